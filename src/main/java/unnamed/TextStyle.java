/*
 * Tracks the running text style while annotated text is walked. apply takes Annotation objects in
 * order and updates the flag bits, color, size, link, transcription and symbol state, plus the
 * position of the last annotation seen. buildFont and getColor turn that state into an lcdui Font
 * and an integer color, and copyTo snapshots it into another TextStyle. Each annotation's type
 * code must match its class, because apply casts according to the code.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextStyle
{
    /**
     * Bit 0x1 is bold, 0x2 italic and 0x4 underline; bits 0x8 and 0x10 each force SIZE_SMALL.
     */
    private byte flags;
    private int color;
    private int size;
    private int fontFace;
    public int position;
    private boolean inLink;
    public boolean transcription;
    private boolean symbols;
    
    public TextStyle() {
        this.position = 0;
        this.reset();
        this.inLink = false;
        this.transcription = false;
        this.symbols = false;
    }
    
    /**
     * position and inLink are left unchanged, so a link stays active across reset.
     */
    public final void reset() {
        this.flags = 0;
        this.color = 0;
        this.size = Font.SIZE_MEDIUM;
        this.fontFace = Font.FACE_PROPORTIONAL;
        this.transcription = false;
        this.symbols = false;
    }
    
    private boolean isBold() {
        return (this.flags & 0x1) != 0x0;
    }
    
    private boolean isItalicBit() {
        return (this.flags & 0x2) != 0x0;
    }
    
    private boolean isUnderlined() {
        // Inside a link, text is underlined whatever the flags say.
        return this.inLink || (this.flags & 0x4) != 0x0;
    }
    
    public final boolean isSmall() {
        return (this.flags & 0x8) != 0x0;
    }
    
    public final boolean isLarge() {
        return (this.flags & 0x10) != 0x0;
    }
    
    public final int getSize() {
        if (this.isSmall() || this.isLarge()) {
            return Font.SIZE_SMALL;
        }
        return this.size;
    }
    
    public final boolean isStyled() {
        return this.transcription || this.symbols;
    }
    
    /**
     * Example: flags 0x3 outside a link give STYLE_BOLD | STYLE_ITALIC, and flags 0x9 give bold at
     * SIZE_SMALL.
     */
    public final Font buildFont() {
        int n = Font.STYLE_PLAIN;
        if (this.isBold()) {
            n = Font.STYLE_BOLD;
        }
        if (this.isItalicBit()) {
            n |= Font.STYLE_ITALIC;
        }
        if (this.isUnderlined()) {
            n |= Font.STYLE_UNDERLINED;
        }
        int size = this.size;
        if (this.isSmall() || this.isLarge()) {
            size = Font.SIZE_SMALL;
        }
        return Font.getFont(this.fontFace, n, size);
    }
    
    public final int getColor() {
        if (this.inLink) {
            // Link text uses this fixed color, overriding any ColorMark.
            return 5592575;
        }
        return this.color;
    }
    
    /**
     * Every field is a primitive, so the target becomes an independent snapshot.
     */
    public final void copyTo(final TextStyle textStyle) {
        textStyle.color = this.color;
        textStyle.fontFace = this.fontFace;
        textStyle.size = this.size;
        textStyle.flags = this.flags;
        textStyle.position = this.position;
        textStyle.inLink = this.inLink;
        textStyle.transcription = this.transcription;
        textStyle.symbols = this.symbols;
    }
    
    /**
     * position is updated for every non-null annotation, including types with no case here, such
     * as BulletMark's 9; those change nothing else.
     */
    public final void apply(final Annotation annotation) {
        if (annotation == null) {
            return;
        }
        this.position = annotation.position;
        switch (annotation.getType()) {
            case 1: {
                this.applyOn((ByteValue)annotation);
                return;
            }
            case 2: {
                this.applySize((FontSizeMark)annotation);
                return;
            }
            case 3: {
                this.applyColor((ColorMark)annotation);
                return;
            }
            case 4: {
                this.applyOff((StyleEndMark)annotation);
                return;
            }
            case 7: {
                this.inLink = true;
                return;
            }
            case 8: {
                this.inLink = false;
                return;
            }
            case 11: {
                this.transcription = true;
                return;
            }
            case 12: {
                this.transcription = false;
                return;
            }
            case 15: {
                this.symbols = true;
                return;
            }
            case 16: {
                this.symbols = false;
                break;
            }
        }
    }
    
    private void applyOn(final ByteValue byteValue) {
        if (byteValue == null) {
            return;
        }
        // Turns on each bit set in value, and StyleEndMark clears the same bits later.
        this.flags |= byteValue.value;
    }
    
    private void applyOff(final StyleEndMark styleEnd) {
        if (styleEnd == null) {
            return;
        }
        // Clears only the bits in value, so any other styles stay on.
        this.flags &= ~styleEnd.value;
    }
    
    private void applyColor(final ColorMark colorMark) {
        if (colorMark == null) {
            return;
        }
        this.color = colorMark.value;
    }
    
    // maps a point size to Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE
    private void applySize(final FontSizeMark fontSize) {
        if (fontSize == null) {
            return;
        }
        // Example: 9 gives SIZE_SMALL, 12 gives SIZE_MEDIUM, and 18 or more gives SIZE_LARGE.
        if ((this.size = fontSize.value) < 10) {
            this.size = Font.SIZE_SMALL;
        }
        else if (this.size < 18) {
            this.size = Font.SIZE_MEDIUM;
        }
        else {
            this.size = Font.SIZE_LARGE;
        }
    }
}

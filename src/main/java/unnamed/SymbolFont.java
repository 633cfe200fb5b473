/*
 * Loads a bitmap symbol font from one of four bundled resources, chosen by size: up to 15 uses
 * symb14.bin, 16 to 18 uses symb17.bin, 19 to 21 uses symb19.bin, and anything larger uses
 * symb24.bin. The header holds eight ints; the third, fifth and eighth give ascent, descent and
 * glyph count.
 */
package unnamed;

import java.io.InputStream;

public final class SymbolFont extends BitmapFont
{
    public final void loadFontForSize(final int n) {
        InputStream inputStream = null;
        if (n <= 15) {
            inputStream = this.getClass().getResourceAsStream("/symb14.bin");
        }
        else if (n <= 18) {
            inputStream = this.getClass().getResourceAsStream("/symb17.bin");
        }
        else if (n <= 21) {
            inputStream = this.getClass().getResourceAsStream("/symb19.bin");
        }
        else {
            inputStream = this.getClass().getResourceAsStream("/symb24.bin");
        }
        // Clearing first makes a reload replace the glyph list instead of extending it.
        this.glyphs.removeAllElements();
        this.readInt(inputStream);
        this.readInt(inputStream);
        this.ascent = this.readInt(inputStream);
        this.readInt(inputStream);
        this.descent = this.readInt(inputStream);
        this.readInt(inputStream);
        this.readInt(inputStream);
        this.glyphCount = this.readInt(inputStream);
        for (int i = 0; i < this.glyphCount; ++i) {
            this.readGlyph(inputStream);
        }
        BitmapFont.closeStream(inputStream);
    }
}

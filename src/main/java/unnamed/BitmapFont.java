/*
 * Loads a bitmap font from one of several bundled resources chosen by pixel size, then measures
 * and draws strings with its glyphs. loadFontForSize reads a header of big-endian ints, keeps
 * ascent, descent and the glyph count, and reads that many glyph records through readGlyph.
 * findGlyph scans the glyph list by character code for both measureText and drawText, and
 * characters without a glyph add no width and draw nothing. Read errors are caught and turn into
 * zero values rather than exceptions.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {
  public int ascent = 0;
  public int descent = 0;
  public int glyphCount = 0;
  public Vector glyphs = new Vector();

  /**
   * Scratch space shared by readShort and readInt, so the two must not run at the same time on one
   * font.
   */
  private byte[] buffer = new byte[4];

  public final int readShort(InputStream in) {
    int result = 0;
    try {
      in.read(buffer, 0, 2);
      int b0 = buffer[0] & 0xff;
      result = b0 << 8;
      int b1 = buffer[1] & 0xff;
      result |= b1;
    } catch (Exception e) {
      result = 0;
    }
    // Turns the unsigned 16-bit value into a signed one: 65535 becomes 65536 - 65535 = 1, then -1,
    // and 32768 becomes -32768.
    if (result >= 32768) {
      result = 65536 - result;
      result = -result;
    }
    return result;
  }

  public final int readInt(InputStream in) {
    int result = 0;
    try {
      in.read(buffer, 0, 4);
      int b0 = buffer[0] & 0xff;
      result = b0 << 8;
      int b1 = buffer[1] & 0xff;
      result |= b1;
      result <<= 8;
      int b2 = buffer[2] & 0xff;
      result |= b2;
      result <<= 8;
      int b3 = buffer[3] & 0xff;
      result |= b3;
    } catch (Exception e) {
      result = 0;
    }
    if (result > Integer.MIN_VALUE) {
      // The expression simplifies to result, so the assembled big-endian int is returned as it is.
      result = -(-1 - result + 1);
    }
    return result;
  }

  public static void closeStream(InputStream in) {
    try {
      in.close();
    } catch (Exception e) {
      System.out.print(e);
    }
  }

  /**
   * A record is eight shorts (16 bytes): total record length, character code, advance, one skipped
   * value, width, rows, x offset and baseline, followed by the bitmap.
   */
  public final void readGlyph(InputStream in) {
    BitmapGlyph g = new BitmapGlyph();
    int bytes = 0;
    int bytes2 = readShort(in);
    g.charCode = readShort(in);
    g.advance = readShort(in);
    readShort(in);
    g.width = readShort(in);
    g.rows = readShort(in);
    g.xOffset = readShort(in);
    g.baseline = readShort(in);
    // The bitmap is whatever the record length leaves after the 16 header bytes: a length of 40
    // gives 24 bitmap bytes, and a length of 16 or less reads no bitmap.
    if (bytes2 > 16) {
      bytes2 -= 16;
      g.bits = new byte[bytes2];
      g.dataLength = bytes2;
      try {
        in.read(g.bits, 0, bytes2);
      } catch (Exception e) {
        g.bits = null;
        g.dataLength = 0;
      }
    }
    glyphs.addElement(g);
  }

  public void loadFontForSize(int size) {
    InputStream in = null;
    // Each size maps to the first bundled file whose threshold it does not exceed: sizes 11 to 13
    // use trans12, 26 and 27 use trans26, and anything above 30 uses trans31.
    if (size <= 10) {
      in = getClass().getResourceAsStream("/trans9.bin");
    } else if (size <= 13) {
      in = getClass().getResourceAsStream("/trans12.bin");
    } else if (size <= 14) {
      in = getClass().getResourceAsStream("/trans14.bin");
    } else if (size <= 15) {
      in = getClass().getResourceAsStream("/trans15.bin");
    } else if (size <= 16) {
      in = getClass().getResourceAsStream("/trans16.bin");
    } else if (size <= 18) {
      in = getClass().getResourceAsStream("/trans17.bin");
    } else if (size <= 20) {
      in = getClass().getResourceAsStream("/trans20.bin");
    } else if (size <= 22) {
      in = getClass().getResourceAsStream("/trans21.bin");
    } else if (size <= 25) {
      in = getClass().getResourceAsStream("/trans24.bin");
    } else if (size <= 27) {
      in = getClass().getResourceAsStream("/trans26.bin");
    } else if (size <= 30) {
      in = getClass().getResourceAsStream("/trans28.bin");
    } else {
      in = getClass().getResourceAsStream("/trans31.bin");
    }
    // Clearing first makes a reload replace the glyph set instead of appending a second copy.
    glyphs.removeAllElements();
    // The header is eight ints, of which only the third, fifth and eighth are kept. If the
    // resource is absent, in is null, each read throws inside its own catch and yields 0, so
    // glyphCount is 0 and no glyph is read.
    readInt(in);
    readInt(in);
    ascent = readInt(in);
    readInt(in);
    descent = readInt(in);
    readInt(in);
    readInt(in);
    glyphCount = readInt(in);
    for (int i = 0; i < glyphCount; i++) {
      readGlyph(in);
    }
    closeStream(in);
  }

  /**
   * Linear search returning the first glyph with the code, so each lookup costs time in proportion
   * to the glyph count.
   */
  public final BitmapGlyph findGlyph(int ch) {
    int count = glyphs.size();
    BitmapGlyph glyph = null;
    for (int i = 0; i < count; i++) {
      if ((glyph = (BitmapGlyph) glyphs.elementAt(i)).charCode == ch) {
        return glyph;
      }
    }
    return null;
  }

  public final int measureText(String text) {
    int total = 0;
    int count = text.length();
    int charCode = 0;
    BitmapGlyph glyph = null;
    for (int i = 0; i < count; i++) {
      charCode = (int) text.charAt(i);
      if ((glyph = findGlyph(charCode)) != null) {
        total += glyph.advance;
      }
    }
    return total;
  }

  public final void drawText(Graphics g, int x, int y, String text) {
    int count = text.length();
    int currentY = y;
    BitmapGlyph glyph = null;
    for (int i = 0; i < count; i++) {
      int charCode = (int) text.charAt(i);
      if ((glyph = findGlyph(charCode)) != null) {
        // Every glyph receives y plus ascent plus descent as its vertical reference, and currentY
        // never changes, so the whole string stays on one line.
        glyph.drawBits(g, x, currentY + getLineHeight());
        x += glyph.advance;
      }
    }
  }

  public final void drawSubstring(Graphics g, int x, int y, String text,
      int offset, int length) {
    // Throws StringIndexOutOfBoundsException when offset + length runs past the end of text.
    drawText(g, x, y, text.substring(offset, offset + length));
  }

  public final int measureSubstring(String text, int offset, int length) {
    return measureText(text.substring(offset, offset + length));
  }

  public final int getLineHeight() {
    return ascent + descent;
  }
}

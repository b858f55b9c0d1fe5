import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Bitmap-font text engine: glyph sheet + packed metrics, with word wrapping. */
public class BitmapFont {
    public static Font font;
    private static int color;
    public static boolean loaded = false;
    private static SpriteImage glyphSheet;
    private static int baseline;
    private static int lineHeight;
    public static int spacing;
    private static int kerning;
    private static int charCount;
    private static int[] charCodes;
    private static int[] charIndices;
    private static short[] glyphX;
    private static short[] glyphY;
    private static byte[] glyphW;
    private static byte[] glyphH;
    private static byte[] glyphBearingX;
    private static byte[] glyphBearingY;
    private static byte[] glyphAdvance;
    private static byte[] kernLeft;
    private static byte[] kernAdvance;


    /** Sets the glyph sheet the bitmap-font text is drawn with. */
    public static void setSheet(SpriteImage sheet, int fillColor) {
        glyphSheet = sheet;
        color = fillColor;
    }

    /** Configures a system font with explicit color and spacing. */
    public static void setFont(Font f, int fillColor, int extraSpacing) {
        font = f;
        color = fillColor;
        spacing = extraSpacing;
        lineHeight = f.getHeight();
        baseline = f.getBaselinePosition();
    }

    /** Loads both the glyph sheet (id) and the text descriptor (descId), switching to bitmap mode. */
    public static void load(int id, int descId) {
        try {
            font = null;
            glyphSheet = new SpriteImage(PatchedResourceLoader.loadResource(id));
            DataInputStream in = new DataInputStream(ResourceLoader.openStream(descId));
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            baseline = in.readUnsignedByte();
            lineHeight = in.readUnsignedByte();
            kerning = in.readByte();
            in.readByte();
            int glyphCount = in.readUnsignedShort();
            int kernCount = in.readUnsignedShort();
            charCount = glyphCount + kernCount;
            charCodes = new int[charCount];
            charIndices = new int[charCount];
            glyphX = new short[glyphCount];
            glyphY = new short[glyphCount];
            glyphW = new byte[glyphCount];
            glyphH = new byte[glyphCount];
            glyphBearingX = new byte[glyphCount];
            glyphBearingY = new byte[glyphCount];
            glyphAdvance = new byte[glyphCount];
            kernLeft = new byte[kernCount];
            kernAdvance = new byte[kernCount];
            char[] glyphChars = in.readUTF().toCharArray();
            for (int i = 0; i < glyphCount; ++i) {
                glyphX[i] = in.readShort();
                glyphY[i] = in.readShort();
                glyphW[i] = in.readByte();
                glyphH[i] = in.readByte();
                glyphBearingX[i] = in.readByte();
                glyphBearingY[i] = in.readByte();
                glyphAdvance[i] = in.readByte();
                in.readByte();
            }
            char[] kernChars = in.readUTF().toCharArray();
            for (int i = 0; i < kernCount; ++i) {
                kernLeft[i] = in.readByte();
                kernAdvance[i] = in.readByte();
            }
            in.close();
            int count = 0;
            int g = 0;
            int k = 0;
            while (count < charCount) {
                if (k == kernCount || g < glyphCount && glyphChars[g] < kernChars[k]) {
                    charCodes[count] = glyphChars[g++];
                    charIndices[count++] = g;
                } else {
                    charCodes[count] = kernChars[k++];
                    charIndices[count++] = -k;
                }
            }
            loaded = true;
        } catch (Exception e) {
            // loading failures are ignored
        }
    }

    /** Looks up the packed glyph-table index for {@code ch} (positive = glyph, negative = kern slot). */
    private static int lookupIndex(char ch) {
        int idx = MathUtil.searchMasked(charCodes, (int) ch, -1, charCount - 1);
        if (idx >= 0) {
            return charIndices[idx];
        }
        return 0;
    }

    /** Returns the line height used by high-level text layout. */
    public static int getLineHeight() {
        return lineHeight;
    }

    /** Sums the width of an entire string. */
    public static int measureString(String str) {
        return measureSubstring(str, 0, str.length());
    }

    /** Sums the width of a substring. */
    public static int measureSubstring(String str, int offset, int count) {
        if (font != null) {
            return font.substringWidth(str, offset, count);
        }
        int width = 0;
        if (str != null) {
            int end = offset + count;
            for (int i = offset; i < end; ++i) {
                width += charWidth(str.charAt(i));
            }
        }
        return width;
    }

    /** Returns the advance width of a single character. */
    public static int charWidth(char c) {
        if (font != null) {
            return font.charWidth(c);
        }
        if (c == 1) {
            return 0;
        }
        if (c == 2) {
            return 1;
        }
        int width = 0;
        int idx = lookupIndex(c);
        if (idx > 0) {
            width = glyphAdvance[idx - 1] + kerning;
        } else if (idx < 0) {
            width = kernAdvance[-1 - idx];
        }
        return width;
    }

    /** Sums the widths of a char range. */
    public static int measureChars(char[] buf, int offset, int count) {
        int width = 0;
        int end = offset + count;
        for (int i = offset; i < end; ++i) {
            width += charWidth(buf[i]);
        }
        return width;
    }

    /** Sums the widths of a whole char array. */
    public static int measureCharArray(char[] buf) {
        return measureChars(buf, 0, buf.length);
    }

    /** Draws a string at (x, y). */
    public static void drawString(Graphics g, String str, int x, int y) {
        drawCharsClipped(g, str.toCharArray(), 0, str.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /** Draws a string with explicit alignment flags. */
    public static void drawStringAligned(Graphics g, String str, int x, int y, int align) {
        drawCharsClipped(g, str.toCharArray(), 0, str.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), align);
    }

    /** Draws a char array with alignment, clipped to the current render clip. */
    public static void drawChars(Graphics g, char[] buf, int x, int y, int align) {
        drawCharsClipped(g, buf, 0, buf.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), align);
    }

    /** Rasterises a char range at (x, y) under the given alignment flags. */
    public static void drawCharsClipped(Graphics g, char[] buf, int offset, int count,
            int x, int y, int clipX, int clipY, int clipW, int clipH,
            int align) {
        try {
            int ypos = y + spacing;
            if (font != null) {
                g.setFont(font);
                g.setColor(color);
                g.drawChars(buf, offset, count, x, ypos, align);
            } else {
                if ((align & Graphics.HCENTER) != 0) {
                    x -= measureChars(buf, offset, count) / 2;
                }
                if ((align & Graphics.RIGHT) != 0) {
                    x -= measureChars(buf, offset, count);
                }
                if ((align & Graphics.BOTTOM) != 0) {
                    ypos -= lineHeight;
                }
                int end = offset + count;
                for (int i = offset; i < end; ++i) {
                    if (buf[i] != 1) {
                        if (buf[i] == 2) {
                            ++x;
                        } else {
                            int hit = lookupIndex(buf[i]);
                            if (hit > 0) {
                                --hit;
                                byte chW = glyphW[hit];
                                byte chH = glyphH[hit];
                                byte chX = glyphBearingX[hit];
                                byte chY = glyphBearingY[hit];
                                byte advance = glyphAdvance[hit];
                                int dstX = x + chX;
                                int dstY = ypos + chY;
                                int left = Math.max(dstX, clipX);
                                int top = Math.max(dstY, clipY);
                                int right = (clipW < 0 ? dstX + chW : Math.min(dstX + chW, clipX + clipW)) - left;
                                int bottom = (clipH < 0 ? dstY + chH : Math.min(dstY + chH, clipY + clipH)) - top;
                                if (right > 0 && bottom > 0) {
                                    g.setClip(left, top, right, bottom);
                                    glyphSheet.draw(g, x + chX - glyphX[hit], ypos + chY - glyphY[hit]);
                                }
                                x += advance + kerning;
                            } else if (hit < 0) {
                                x += kernAdvance[-1 - hit];
                            }
                        }
                    }
                }
                g.setClip(clipX, clipY, clipW, clipH);
            }
        } catch (Exception e) {
            // drawing failures are ignored
        }
    }

    /** Word-wraps {@code source} to fit within {@code width} pixels; returns the chars plus
     *  each line's start index, length and width. */
    public static char[][] wrapText(String source, int width) {
        int i = 0;
        int k = 0;
        int offset = 0;
        int wordStart = 0;
        int len = source.length();
        StringBuffer start = new StringBuffer(200);
        StringBuffer lenBuf = new StringBuffer(200);
        StringBuffer widthBuf = new StringBuffer(200);
        char[] buf = source.toCharArray();
        while (i < len) {
            char c = buf[i];
            switch (c) {
                case '\n':
                    start.append((char) offset);
                    lenBuf.append((char) (i - offset));
                    widthBuf.append((char) k);
                    k = 0;
                    ++i;
                    wordStart = i;
                    offset = i;
                    continue;
                case '\u000b':
                case '\f':
                    if (k == 0) {
                        ++i;
                        continue;
                    }
                case ' ':
                    wordStart = i;
            }
            int prevK = k;
            k += charWidth(c);
            if (k >= width) {
                start.append((char) offset);
                if (offset == wordStart) {
                    widthBuf.append((char) prevK);
                    lenBuf.append((char) (i - offset));
                    wordStart = i;
                    k = charWidth(c);
                } else {
                    widthBuf.append((char) measureChars(buf, offset, wordStart - offset));
                    lenBuf.append((char) (wordStart - offset));
                    if (buf[wordStart] == ' ') {
                        ++wordStart;
                    }
                    k = measureChars(buf, wordStart, i + 1 - wordStart);
                }
                offset = wordStart;
            }
            ++i;
        }
        if (len - offset > 0) {
            start.append((char) offset);
            lenBuf.append((char) (len - offset));
            widthBuf.append((char) measureChars(buf, offset, len - offset));
        }
        return new char[][]{buf, start.toString().toCharArray(),
                    lenBuf.toString().toCharArray(),
                    widthBuf.toString().toCharArray()};
    }
}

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
    private static int letterSpacing;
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
    private static byte[] blankAdvance;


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
            letterSpacing = in.readByte();
            in.readByte();
            int glyphCount = in.readUnsignedShort();
            int blankCount = in.readUnsignedShort();
            charCount = glyphCount + blankCount;
            charCodes = new int[charCount];
            charIndices = new int[charCount];
            glyphX = new short[glyphCount];
            glyphY = new short[glyphCount];
            glyphW = new byte[glyphCount];
            glyphH = new byte[glyphCount];
            glyphBearingX = new byte[glyphCount];
            glyphBearingY = new byte[glyphCount];
            glyphAdvance = new byte[glyphCount];
            kernLeft = new byte[blankCount];
            blankAdvance = new byte[blankCount];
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
            char[] blankChars = in.readUTF().toCharArray();
            for (int i = 0; i < blankCount; ++i) {
                kernLeft[i] = in.readByte();
                blankAdvance[i] = in.readByte();
            }
            in.close();
            int count = 0;
            int glyph = 0;
            int blank = 0;
            while (count < charCount) {
                if (blank == blankCount || glyph < glyphCount && glyphChars[glyph] < blankChars[blank]) {
                    charCodes[count] = glyphChars[glyph++];
                    charIndices[count++] = glyph;
                } else {
                    charCodes[count] = blankChars[blank++];
                    charIndices[count++] = -blank;
                }
            }
            loaded = true;
        } catch (Exception e) {
            // loading failures are ignored
        }
    }

    /** Looks up the packed glyph-table index for {@code ch} (positive = glyph, negative = a char with an advance only, such as the space). */
    private static int lookupIndex(char ch) {
        int idx = MathUtil.searchMasked(charCodes, ch, -1, charCount - 1);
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
            width = glyphAdvance[idx - 1] + letterSpacing;
        } else if (idx < 0) {
            width = blankAdvance[-1 - idx];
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
                            int entry = lookupIndex(buf[i]);
                            if (entry > 0) {
                                --entry;
                                byte chW = glyphW[entry];
                                byte chH = glyphH[entry];
                                byte chX = glyphBearingX[entry];
                                byte chY = glyphBearingY[entry];
                                byte advance = glyphAdvance[entry];
                                int dstX = x + chX;
                                int dstY = ypos + chY;
                                int left = Math.max(dstX, clipX);
                                int top = Math.max(dstY, clipY);
                                int visibleWidth = (clipW < 0 ? dstX + chW : Math.min(dstX + chW, clipX + clipW)) - left;
                                int visibleHeight = (clipH < 0 ? dstY + chH : Math.min(dstY + chH, clipY + clipH)) - top;
                                if (visibleWidth > 0 && visibleHeight > 0) {
                                    g.setClip(left, top, visibleWidth, visibleHeight);
                                    glyphSheet.draw(g, x + chX - glyphX[entry], ypos + chY - glyphY[entry]);
                                }
                                x += advance + letterSpacing;
                            } else if (entry < 0) {
                                x += blankAdvance[-1 - entry];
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
        int lineWidth = 0;
        int lineStart = 0;
        int wordStart = 0;
        int len = source.length();
        StringBuffer lineStarts = new StringBuffer(200);
        StringBuffer lineLengths = new StringBuffer(200);
        StringBuffer lineWidths = new StringBuffer(200);
        char[] chars = source.toCharArray();
        while (i < len) {
            char c = chars[i];
            switch (c) {
                case '\n':
                    lineStarts.append((char) lineStart);
                    lineLengths.append((char) (i - lineStart));
                    lineWidths.append((char) lineWidth);
                    lineWidth = 0;
                    ++i;
                    wordStart = i;
                    lineStart = i;
                    continue;
                case '\u000b':
                case '\f':
                    if (lineWidth == 0) {
                        ++i;
                        continue;
                    }
                case ' ':
                    wordStart = i;
            }
            int prevLineWidth = lineWidth;
            lineWidth += charWidth(c);
            if (lineWidth >= width) {
                lineStarts.append((char) lineStart);
                if (lineStart == wordStart) {
                    lineWidths.append((char) prevLineWidth);
                    lineLengths.append((char) (i - lineStart));
                    wordStart = i;
                    lineWidth = charWidth(c);
                } else {
                    lineWidths.append((char) measureChars(chars, lineStart, wordStart - lineStart));
                    lineLengths.append((char) (wordStart - lineStart));
                    if (chars[wordStart] == ' ') {
                        ++wordStart;
                    }
                    lineWidth = measureChars(chars, wordStart, i + 1 - wordStart);
                }
                lineStart = wordStart;
            }
            ++i;
        }
        if (len - lineStart > 0) {
            lineStarts.append((char) lineStart);
            lineLengths.append((char) (len - lineStart));
            lineWidths.append((char) measureChars(chars, lineStart, len - lineStart));
        }
        return new char[][]{chars, lineStarts.toString().toCharArray(),
                    lineLengths.toString().toCharArray(),
                    lineWidths.toString().toCharArray()};
    }
}

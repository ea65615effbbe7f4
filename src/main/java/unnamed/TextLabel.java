package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A piece of text drawn with the phone's font. A '^' in the text ends a line when the text is
 * laid out by setPosition.
 */
public final class TextLabel {

    /** The font of every label. */
    private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            Font.SIZE_SMALL);
    /** Width of a wide glyph, the unit of the dialog margins. */
    public static short glyphWidth = (short) FONT.charWidth('M');
    /** Distance from the top of one line to the top of the next. */
    public static int lineHeight = FONT.getHeight();
    /** Height of a line above its baseline. */
    public static int ascent = FONT.getBaselinePosition();

    /** The text, line breaks included. */
    public String text;
    /** Width of the text drawn as one line. */
    public int width;
    /** Number of lines after setPosition. */
    public int lineCount = 1;
    /** Width of the widest line after setPosition. */
    public int lineWidth;
    /** The lines after setPosition. */
    private String[] lines;

    /** Creates a label holding text. */
    public TextLabel(String text) {
        this.text = text;
        width = FONT.stringWidth(text);
        lineWidth = width;
    }

    /** Adds another label's text to the end of this one. */
    public void append(TextLabel label) {
        text = text + label.text;
        width = FONT.stringWidth(text);
        lineWidth = width;
    }

    /**
     * Lays the text out from character start on: a line ends at each '^' and, between words,
     * before it grows wider than maxWidth. A single word wider than that keeps a line of its own.
     */
    public void setPosition(int maxWidth, int start) {
        Vector found = new Vector();
        lineWidth = 0;
        int from = start;
        while (from <= text.length()) {
            int end = text.indexOf('^', from);
            if (end < 0)
                end = text.length();
            String rest = text.substring(from, end).trim();
            do {
                int cut = rest.length();
                while (FONT.stringWidth(rest.substring(0, cut)) > maxWidth) {
                    int space = rest.lastIndexOf(' ', cut - 1);
                    if (space <= 0)
                        break;
                    cut = space;
                }
                String line = rest.substring(0, cut).trim();
                found.addElement(line);
                lineWidth = Math.max(lineWidth, FONT.stringWidth(line));
                rest = rest.substring(cut).trim();
            } while (rest.length() > 0);
            from = end + 1;
        }
        lines = new String[found.size()];
        found.copyInto(lines);
        lineCount = lines.length;
    }

    /** Draws the text as one line with its top left corner at (x, y). */
    public void draw(Graphics g, int x, int y) {
        draw(g, x, y, text);
    }

    /** Draws the lines laid out by setPosition from y down, each centred within x..x+width. */
    public void draw(Graphics g, int x, int y, int width) {
        for (int i = 0; i < lines.length; i++)
            draw(g, x + (width - FONT.stringWidth(lines[i])) / 2, y + i * lineHeight, lines[i]);
    }

    /** Draws one line of text with its top left corner at (x, y). */
    private static void draw(Graphics g, int x, int y, String line) {
        // All text is white, to stand out on the dark dialogs and backgrounds.
        g.setFont(FONT);
        g.setColor(0xFFFFFF);
        g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

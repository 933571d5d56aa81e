/*
 * Word-wraps text into lines and draws them with a bitmap font, centred across a screen of the
 * size given at construction. setText builds the line list that draw later walks, so a draw shows
 * the last setText. drawString, called for each line, maps each character to a cell of the font
 * strip and copies that region.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap-font text. A font image is a strip of equal cells for the characters 32 to 126 in
 * order, each cell the image's width / 95 wide and its full height.
 */
final class TextRenderer {
    /**
     * The screen's width and height: draw centres lines on width / 2 and stops past height.
     */
    int width;
    int height;
    /**
     * The lines of the last setText, drawn by draw.
     */
    Vector lines = new Vector();

    TextRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Breaks the text at spaces into lines of at most lineLength characters. A word longer than a
     * line is cut.
     */
    final void setText(String text, int lineLength) {
        this.lines.removeAllElements();
        String line = "";
        int start = 0;
        // The <= lets the piece after the last space be taken. A text ending in a space yields an
        // empty word at the end, which is skipped, and an empty text gives no lines.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            // lineLength must be at least 1, or this loop never shortens the word. With lineLength
            // 4, "abcdefghij" flushes the open line, adds "abcd" and "efgh", and leaves "ij" to
            // start the next line.
            while (word.length() > lineLength) {
                if (line.length() > 0) {
                    this.lines.addElement(line);
                    line = "";
                }
                this.lines.addElement(word.substring(0, lineLength));
                word = word.substring(lineLength);
            }
            // Two spaces in a row give an empty word, which adds nothing.
            if (word.length() == 0) {
                continue;
            }
            if (line.length() == 0) {
                line = word;
            } else if (line.length() + 1 + word.length() <= lineLength) {
                line = line + " " + word;
            } else {
                this.lines.addElement(line);
                line = word;
            }
        }
        if (line.length() > 0) {
            this.lines.addElement(line);
        }
    }

    /**
     * Draws the lines centred on the screen, the first with its top at y. A line that would start
     * below the screen is not drawn.
     */
    final void draw(Graphics graphics, int y, int lineHeight, Image font) {
        for (int index = 0; index < this.lines.size(); ++index) {
            int lineY = y + index * lineHeight;
            // A line whose top is exactly at height is still drawn. Every later line is lower, so
            // the loop can end here.
            if (lineY > this.height) {
                return;
            }
            TextRenderer.drawString(graphics, (String) this.lines.elementAt(index), this.width / 2, lineY, font);
        }
    }

    /**
     * Draws the text centred on x with its top at y. A character outside 32..126 takes the cell
     * of a space.
     */
    static void drawString(Graphics graphics, String text, int x, int y, Image font) {
        // Integer division: a 570-pixel strip gives 6-pixel cells, and any pixels past the 95
        // cells are never used.
        int cellWidth = font.getWidth() / 95;
        // For "AB" at x 120 with 6-pixel cells, left is 114. 'A' is cell 33, which is taken from x
        // 198 of the strip.
        int left = x - text.length() * cellWidth / 2;
        for (int index = 0; index < text.length(); ++index) {
            int cell = text.charAt(index) - 32;
            if (cell < 0 || cell > 94) {
                cell = 0;
            }
            graphics.drawRegion(font, cell * cellWidth, 0, cellWidth, font.getHeight(), Sprite.TRANS_NONE, left + index * cellWidth, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}

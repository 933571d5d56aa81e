/*
 * Checks TextRenderer's word wrapping and its centred drawing. The first test reads the lines that
 * the game's own renderer holds after menu state 1 is set, and checks them against a 20-character
 * limit. The second calls setText directly with a limit of 5. The third draws onto a black image
 * and samples single pixels at the edges of the text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        TextRendererTest.game = Emulator.start(null);
    }

    @Test
    public void aMessagePageWrapsWholeWordsWithinItsLineLength() throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                // Setting menu state 1 is what fills the renderer's lines with the instruction
                // text checked below.
                TextRendererTest.game.menu.setState(1);
            }
        });
        // "navigate.Press" has no space, so the wrapper must keep it as one word.
        String instructions = "Use Key 2 / 4 / 6 / 8 to navigate.Press 5 to kiss. Press 0 to reload. So pop a breath mint & let's get kissing!";
        StringBuffer joined = new StringBuffer();
        String previous = null;
        for (int index = 0; index < TextRendererTest.game.textRenderer.lines.size(); ++index) {
            String line = (String) TextRendererTest.game.textRenderer.lines.elementAt(index);
            assertTrue(line, line.length() <= 20);
            // Each break is needed: the next line's first word does not fit on the line before.
            if (previous != null) {
                String firstWord = line.indexOf(' ') < 0 ? line : line.substring(0, line.indexOf(' '));
                // The +1 counts the space that would join the two lines; if the total stayed
                // within 20, the break would not have been needed.
                assertTrue(previous + "|" + firstWord, previous.length() + 1 + firstWord.length() > 20);
            }
            // Lines are joined with one space each, so this matches only if every break took the
            // place of exactly one space.
            joined.append(index == 0 ? "" : " ").append(line);
            previous = line;
        }
        // Joined again at the breaks, the lines give back the text's words whole and in order.
        assertEquals(instructions, joined.toString());
    }

    @Test
    public void aWordLongerThanALineIsCut() {
        TextRenderer renderer = new TextRenderer(240, 320);
        // "go" fits in 5; the 12-letter word is cut into 5, 5 and 2; "kl end" would be 6
        // characters, so "end" starts a new line.
        renderer.setText("go abcdefghijkl end", 5);
        assertEquals(5, renderer.lines.size());
        assertEquals("go", renderer.lines.elementAt(0));
        assertEquals("abcde", renderer.lines.elementAt(1));
        assertEquals("fghij", renderer.lines.elementAt(2));
        assertEquals("kl", renderer.lines.elementAt(3));
        assertEquals("end", renderer.lines.elementAt(4));
    }

    @Test
    public void textIsCentredOnTheXItIsGiven() throws Exception {
        // The image is filled black first so that any white pixel can only come from the drawn
        // text.
        Image screen = Image.createImage(240, 320);
        Graphics graphics = screen.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // Four cells of 5 px from the white strip, centred on x 100: x 90 to 109.
        TextRenderer.drawString(graphics, "Menu", 100, 40, TextRendererTest.game.fontLight);
        int[] row = new int[240];
        // Reads the single pixel row at y 44, inside the glyphs drawn from y 40.
        screen.getRGB(row, 0, 240, 0, 44, 240, 1);
        // Pixels 89 and 110 stay black on either side of the white span from 90 to 109.
        assertEquals(0, row[89] & 0xffffff);
        assertEquals(0xffffff, row[90] & 0xffffff);
        assertEquals(0xffffff, row[109] & 0xffffff);
        assertEquals(0, row[110] & 0xffffff);
        int[] column = new int[320];
        // Reads the column at the centre x 100: it is black at y 39 above the text, white at 48
        // and black again at 49.
        screen.getRGB(column, 0, 1, 100, 0, 1, 320);
        assertEquals(0, column[39] & 0xffffff);
        assertEquals(0xffffff, column[48] & 0xffffff);
        assertEquals(0, column[49] & 0xffffff);
    }
}

/*
 * Starts a score server process on a free port, points the game's Score-URL at it, and submits a
 * score from the submit prompt. It then opens the Global Scorecard and checks that the posted
 * name, score and country come back as the list's first entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserScreenTest {
    static GameCanvas game;
    static Process server;

    @BeforeClass
    public static void start() throws Exception {
        int port = Emulator.freePort();
        // The stand-in score server, started the way the README starts it.
        BrowserScreenTest.server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "stubs/ScoreServer.java", "" + port).redirectErrorStream(true).redirectOutput(new File("target/score-server.log")).start();
        // The process needs time before it listens, so this tries a connection every 200 ms for up
        // to 60 seconds. The game starts only after that.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                new Socket("localhost", port).close();
                break;
            } catch (Exception e) {
                assertTrue("the score server did not start", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
        // This JAD must be the one the emulator starts with, because Emulator.start honours only
        // its first call in a JVM.
        BrowserScreenTest.game = Emulator.startToMenu(Emulator.jad(port));
    }

    @AfterClass
    public static void stop() {
        // Ends the server process so it does not outlive the tests.
        BrowserScreenTest.server.destroy();
    }

    /**
     * The form's text; each entry ends its own line.
     */
    static String text(BrowserScreen screen) {
        // Each item is a StringItem appended by BrowserScreen.run, so joining their texts gives
        // the list as shown.
        StringBuffer text = new StringBuffer();
        for (int index = 0; index < screen.size(); ++index) {
            text.append(((StringItem) screen.get(index)).getText());
        }
        return text.toString();
    }

    @Test
    public void aSubmittedScoreIsListedByTheScorecard() throws Exception {
        final GameCanvas game = BrowserScreenTest.game;
        // Yes (*) at the submit prompt leads through the country picker to the score screen.
        Emulator.run(new Runnable() {
            public void run() {
                game.totalScore = 2400;
                game.scene = 6;
            }
        });
        Emulator.press(42);
        // Scene 10 is the country picker.
        assertEquals(10, game.scene);
        Emulator.press(-5);
        Emulator.press(-6);
        Emulator.press(53);
        // In the picker, -5 and -6 followed by 5 pick this country.
        assertEquals("Bangladesh", Emulator.midlet.country);
        final MenuScreen screen = game.menuScreen;
        Emulator.waitForScreen(screen);
        Emulator.run(new Runnable() {
            public void run() {
                screen.nameField.setString("Zed");
                screen.commandAction(screen.okCommand, screen);
            }
        });
        // The Alert comes from the posting thread, so alertText waits for it.
        assertEquals("Your score was submitted.", Emulator.alertText());
        assertEquals(1, game.scene);
        // The player dismisses the message, which leads to the game.
        Emulator.midlet.display.setCurrent(game);
        Emulator.waitForScreen(game);

        // The main menu's Global Scorecard page, then * for the list.
        Emulator.press(-6);
        // Four presses of -6 move the main menu's selection to its Global Scorecard entry, which 5
        // opens as state 4.
        Emulator.press(-6);
        Emulator.press(-6);
        Emulator.press(-6);
        Emulator.press(53);
        assertEquals(4, game.menu.state);
        Emulator.press(42);
        Emulator.waitForScreen(game.browser);
        Emulator.waitFor(10000, new Emulator.Condition() {
            public boolean holds() {
                return BrowserScreenTest.text(game.browser).indexOf("Zed") >= 0;
            }
        });
        // The exact text shows that the server held only this entry, ranked 1, with its tabs
        // turned to spaces.
        assertEquals("1. Zed 2400 Bangladesh\n", BrowserScreenTest.text(game.browser));

        // Back shows the game again, still on the scorecard page, whose # leads to the menu.
        Emulator.run(new Runnable() {
            public void run() {
                game.browser.commandAction(game.browser.backCommand, game.browser);
            }
        });
        Emulator.waitForScreen(game);
        // # (35) on the scorecard page leads back to menu state 0.
        Emulator.press(35);
        assertEquals(0, game.menu.state);
    }
}

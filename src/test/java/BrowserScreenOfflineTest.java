/*
 * Runs the game against a Score-URL on a port that nothing listens on, so both the scorecard fetch
 * and the score post fail. Checks the messages the player sees, and that the game still returns to
 * its main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Global Scorecard with no score server answering at Score-URL.
 */
public class BrowserScreenOfflineTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        BrowserScreenOfflineTest.game = Emulator.startToMenu(Emulator.jad(Emulator.freePort()));
    }

    @Test
    public void theScorecardSaysItCouldNotBeRetrieved() throws Exception {
        final GameCanvas game = BrowserScreenOfflineTest.game;
        Emulator.run(new Runnable() {
            public void run() {
                // State 4 is the main menu's Global Scorecard page, from which * opens the list.
                game.menu.setState(4);
            }
        });
        Emulator.press(42);
        Emulator.waitForScreen(game.browser);
        // The form first shows "Connecting...", so the wait is for a single item starting with
        // "The", which only the failure message does.
        Emulator.waitFor(10000, new Emulator.Condition() {
            public boolean holds() {
                return game.browser.size() == 1 && ((StringItem) game.browser.get(0)).getText().startsWith("The");
            }
        });
        assertEquals("The Global Scorecard could not be retrieved.", ((StringItem) game.browser.get(0)).getText());
    }

    @Test
    public void aScoreThatCannotBeSentSaysSoAndStillReturnsToTheMenu() throws Exception {
        final GameCanvas game = BrowserScreenOfflineTest.game;
        Emulator.run(new Runnable() {
            public void run() {
                // Scene 6 is the submit prompt. From there * and then 5 lead through the country
                // picker to the score screen.
                game.totalScore = 300;
                game.scene = 6;
            }
        });
        Emulator.press(42);
        Emulator.press(53);
        final MenuScreen screen = game.menuScreen;
        Emulator.waitForScreen(screen);
        Emulator.run(new Runnable() {
            public void run() {
                screen.commandAction(screen.okCommand, screen);
            }
        });
        assertEquals("Your score could not be submitted.", Emulator.alertText());
        // After OK the game is back on its main menu with the total cleared, even though the post
        // failed.
        assertEquals(1, game.scene);
        assertEquals(0, game.totalScore);
    }
}

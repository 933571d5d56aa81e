/*
 * Checks the start-up path to the main menu, that a second startApp reuses the running canvas and
 * its loop, and how the main menu's selection moves with keys. All tests share one game started
 * without a JAD, so each test sets the state it needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMIDletTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        GameMIDletTest.game = Emulator.startToMenu(null);
    }

    @Test
    public void startsThroughSplashAndIntroToTheMainMenu() throws Exception {
        assertEquals(1, GameMIDletTest.game.scene);
        assertEquals(0, GameMIDletTest.game.menu.state);
        assertSame(GameMIDletTest.game, Emulator.midlet.display.getCurrent());
        // Record stores live in memory, so the table still holds its defaults.
        assertEquals("---", Emulator.midlet.topNames[4]);
        assertEquals(0, Emulator.midlet.topScores[4]);
    }

    @Test
    public void aResumeShowsTheCanvasWithoutASecondLoop() throws Exception {
        final Thread loop = GameMIDletTest.game.thread;
        Emulator.run(new Runnable() {
            public void run() {
                // Calls startApp as a resume would, on the event thread.
                Emulator.midlet.startApp();
            }
        });
        assertSame(loop, GameMIDletTest.game.thread);
        assertSame(GameMIDletTest.game, Emulator.midlet.canvas);
    }

    @Test
    public void menuSelectionMovesWithArrowsAndKeys2And8AndWraps() throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                // Puts the menu back on its first page, since other tests in the class may have
                // left it elsewhere.
                GameMIDletTest.game.menu.setState(0);
            }
        });
        // From entry 0, -1 wraps to the last entry, 6, and -6 wraps back to 0.
        Emulator.press(-1);
        assertEquals(6, GameMIDletTest.game.menu.selected);
        Emulator.press(-6);
        assertEquals(0, GameMIDletTest.game.menu.selected);
        // Keys 8 (56) and 2 (50) move the selection down and up.
        Emulator.press(56);
        Emulator.press(56);
        assertEquals(2, GameMIDletTest.game.menu.selected);
        Emulator.press(50);
        assertEquals(1, GameMIDletTest.game.menu.selected);
        // 5 picks Instructions.
        Emulator.press(53);
        assertEquals(1, GameMIDletTest.game.menu.state);
    }
}

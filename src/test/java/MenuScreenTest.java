/*
 * Drives the running game through the end-of-game score submission and checks the midlet's
 * five-row table, the game's state once it is back on the main menu, and the saved record. start
 * opens the game to the menu once for the whole class, so both tests share one running game and
 * each resets the midlet's tables before it submits. submit sets level, score and scene, presses a
 * key, waits for the menu screen, then fills the name field and fires OK.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreenTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        MenuScreenTest.game = Emulator.startToMenu(null);
    }

    /**
     * Ends a game with the score at the submit prompt, answers No with #, names the score and
     * presses OK.
     */
    static void submit(final int score, final String name) throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                // All three fields are set in one Runnable passed to Emulator.run, before the key
                // press that follows.
                MenuScreenTest.game.level = 3;
                MenuScreenTest.game.totalScore = score;
                MenuScreenTest.game.scene = 6;
            }
        });
        Emulator.press(35);
        final MenuScreen screen = MenuScreenTest.game.menuScreen;
        // The name field is filled only once the menu screen is shown.
        Emulator.waitForScreen(screen);
        Emulator.run(new Runnable() {
            public void run() {
                screen.nameField.setString(name);
                screen.commandAction(screen.okCommand, screen);
            }
        });
    }

    @Test
    public void aScoreIsRecordedInItsPlaceAndTheGameIsBackOnTheMainMenu() throws Exception {
        Emulator.midlet.topNames = new String[]{"A", "B", "C", "D", "E"};
        Emulator.midlet.topScores = new int[]{900, 700, 500, 300, 100};
        // 600 lies between 700 and 500, so it goes in at index 2; C and D move down one row and E,
        // at 100, drops off the five rows.
        MenuScreenTest.submit(600, "Zed");
        assertArrayEquals(new String[]{"A", "B", "Zed", "C", "D"}, Emulator.midlet.topNames);
        assertArrayEquals(new int[]{900, 700, 600, 500, 300}, Emulator.midlet.topScores);
        // After OK the game is reset: scene 1, menu state 0, level 1 and total score 0.
        assertEquals(1, MenuScreenTest.game.scene);
        assertEquals(0, MenuScreenTest.game.menu.state);
        assertEquals(1, MenuScreenTest.game.level);
        assertEquals(0, MenuScreenTest.game.totalScore);
        // The game canvas must be shown again before the record store is read.
        Emulator.waitForScreen(MenuScreenTest.game);
        // The table is kept in the record store, read back when the game starts.
        final String[] saved = new String[3];
        Emulator.run(new Runnable() {
            public void run() {
                try {
                    // Opening with false does not create the store, so a missing store throws and
                    // fails the test.
                    RecordStore store = RecordStore.openRecordStore("scores", false);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    // Record 1 holds the rows in table order, each as a UTF name then an int
                    // score; the first two rows are skipped to reach index 2.
                    in.readUTF();
                    in.readInt();
                    in.readUTF();
                    in.readInt();
                    saved[0] = in.readUTF();
                    saved[1] = "" + in.readInt();
                    store.closeRecordStore();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("Zed", saved[0]);
        assertEquals("600", saved[1]);
    }

    @Test
    public void aScoreBelowTheFifthRowLeavesTheTableAsItWas() throws Exception {
        Emulator.midlet.topNames = new String[]{"A", "B", "C", "D", "E"};
        Emulator.midlet.topScores = new int[]{900, 700, 500, 300, 100};
        // 100 only ties the fifth row's score, and the tie does not push E out, so the table is
        // unchanged.
        MenuScreenTest.submit(100, "Low");
        assertArrayEquals(new String[]{"A", "B", "C", "D", "E"}, Emulator.midlet.topNames);
        assertArrayEquals(new int[]{900, 700, 500, 300, 100}, Emulator.midlet.topScores);
        assertEquals(1, MenuScreenTest.game.scene);
    }
}

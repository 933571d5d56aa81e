/*
 * Drives levels by setting the game's fields on the event thread and letting its loop react. play
 * opens a level's intro and starts it, finish forces the level's time out, and pressAtFrame
 * answers the results screens. The tests check the figures endLevel works out, the scenes each
 * outcome leads to, cursor movement and a scoring kiss. One game is shared by all tests, so each
 * starts its level through play and restores what it changes, such as the sound mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelRunnerTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        LevelRunnerTest.game = Emulator.startToMenu(null);
        // Start Game: the story page, then level 1's intro, which loads the HUD for all levels.
        Emulator.press(53);
        Emulator.press(53);
        Emulator.press(53);
        // Scene 3 is play. Waiting for it ensures the game is inside a level before any test runs.
        LevelRunnerTest.waitForScene(3);
    }

    /**
     * Opens the level's intro with its panel, as finishing the level before does, and starts it
     * with 5.
     */
    static void play(final int level) throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                // Resets what a level starts from, and loads the panel image the intro shows, as
                // finishing the level before would.
                LevelRunnerTest.game.level = level;
                LevelRunnerTest.game.levelScore = 0;
                LevelRunnerTest.game.frameCounter = 0;
                LevelRunnerTest.game.panelImage = LevelRunnerTest.game.loadImage("/r/c" + level + ".png");
                // Scene 4 is the level's intro, which 5 leaves for play.
                LevelRunnerTest.game.scene = 4;
            }
        });
        Emulator.press(53);
        LevelRunnerTest.waitForScene(3);
    }

    static void waitForScene(final int scene) throws Exception {
        Emulator.waitFor(10000, new Emulator.Condition() {
            public boolean holds() {
                return LevelRunnerTest.game.scene == scene;
            }
        });
    }

    /**
     * Sets the game's figures and lets the level's time run out.
     */
    static void finish(final int totalScore, final int levelScore, final int hitCount, final int pressCount) throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                LevelRunnerTest.game.totalScore = totalScore;
                LevelRunnerTest.game.levelScore = levelScore;
                LevelRunnerTest.game.hitCount = hitCount;
                LevelRunnerTest.game.pressCount = pressCount;
                // With no time left, the next update runs endLevel with these figures.
                LevelRunnerTest.game.timeLeft = 0;
            }
        });
    }

    /**
     * Presses 5 once the screen takes keys, which it does at the given frame.
     */
    static void pressAtFrame(final int frame) throws Exception {
        Emulator.waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return LevelRunnerTest.game.frameCounter == frame;
            }
        });
        Emulator.press(53);
    }

    @Test
    public void aLevelThatReachesItsTargetGoesOnToTheNextLevel() throws Exception {
        LevelRunnerTest.play(1);
        // Takes the sums before this level, since earlier tests may already have added to them.
        final int accuracyTotal = LevelRunnerTest.game.accuracyTotal;
        final int hitTotal = LevelRunnerTest.game.hitTotal;
        final int pressTotal = LevelRunnerTest.game.pressTotal;
        // Eight of 10 presses is 80%, a bonus of 800. 1500 meets level 1's target, so totalScore
        // becomes 0 + 1500 + 800 = 2300.
        LevelRunnerTest.finish(0, 1500, 8, 10);
        LevelRunnerTest.waitForScene(100);
        // The summary's sums over the levels.
        assertEquals(accuracyTotal + 80, LevelRunnerTest.game.accuracyTotal);
        assertEquals(hitTotal + 8, LevelRunnerTest.game.hitTotal);
        assertEquals(pressTotal + 10, LevelRunnerTest.game.pressTotal);
        assertEquals(1, LevelRunnerTest.game.courseStatus);
        assertEquals(80, LevelRunnerTest.game.accuracy);
        assertEquals(800, LevelRunnerTest.game.bonus);
        assertEquals(2300, LevelRunnerTest.game.totalScore);
        // The pass scene 100 gives way to scene 5, where 5 at frame 24 opens the next level's
        // intro (scene 4, level 2).
        LevelRunnerTest.waitForScene(5);
        LevelRunnerTest.pressAtFrame(24);
        assertEquals(4, LevelRunnerTest.game.scene);
        assertEquals(2, LevelRunnerTest.game.level);
    }

    @Test
    public void aLevelThatMissesItsTargetFailsToTheSubmitPrompt() throws Exception {
        LevelRunnerTest.play(3);
        // 2999 misses level 3's 3000; more hits than presses still count as 100%.
        LevelRunnerTest.finish(1000, 2999, 12, 10);
        LevelRunnerTest.waitForScene(101);
        assertEquals(-1, LevelRunnerTest.game.courseStatus);
        assertEquals(100, LevelRunnerTest.game.accuracy);
        // The capped 100% gives a bonus of 1000, so the total is 1000 + 2999 + 1000 = 4999.
        assertEquals(1000 + 2999 + 1000, LevelRunnerTest.game.totalScore);
        LevelRunnerTest.waitForScene(5);
        LevelRunnerTest.pressAtFrame(24);
        // After a failed level, 5 leads to scene 7, and 5 there at frame 5 leads to the submit
        // prompt, scene 6.
        assertEquals(7, LevelRunnerTest.game.scene);
        LevelRunnerTest.pressAtFrame(5);
        assertEquals(6, LevelRunnerTest.game.scene);
    }

    @Test
    public void nothingPressedGivesNoAccuracyAndCompletingLevel4LeadsToTheSummaryAndTheSubmitPrompt() throws Exception {
        LevelRunnerTest.play(4);
        Emulator.run(new Runnable() {
            public void run() {
                // Cleared first, so the assertion below proves that passing level 4 loaded the
                // image.
                LevelRunnerTest.game.menuBarImage = null;
            }
        });
        // No presses give accuracy 0 and so a bonus of 0. 4000 meets level 4's target.
        LevelRunnerTest.finish(0, 4000, 0, 0);
        LevelRunnerTest.waitForScene(100);
        assertEquals(0, LevelRunnerTest.game.accuracy);
        assertEquals(0, LevelRunnerTest.game.bonus);
        assertTrue(LevelRunnerTest.game.menuBarImage != null);
        LevelRunnerTest.waitForScene(5);
        LevelRunnerTest.pressAtFrame(24);
        // After the last level, 5 leads to scene 11, the summary.
        assertEquals(11, LevelRunnerTest.game.scene);
        // Then the final message, and the submit prompt.
        Emulator.press(53);
        assertEquals(6, LevelRunnerTest.game.menu.state);
        Emulator.press(53);
        assertEquals(6, LevelRunnerTest.game.scene);
    }

    @Test
    public void theCursorMovesWhileAKeyIsHeldAndStaysOnThePlayArea() throws Exception {
        LevelRunnerTest.play(2);
        Emulator.run(new Runnable() {
            public void run() {
                // Starts from the middle of the play area. 54 is key 6, held by keyPressed with no
                // release.
                LevelRunnerTest.game.cursorX = 120;
                LevelRunnerTest.game.cursorY = 160;
                LevelRunnerTest.game.keyPressed(54);
            }
        });
        // Held right, the cursor runs to the right edge of the play area and stops there.
        Emulator.waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return LevelRunnerTest.game.cursorX == 215;
            }
        });
        Thread.sleep(300);
        assertEquals(215, LevelRunnerTest.game.cursorX);
        Emulator.run(new Runnable() {
            public void run() {
                LevelRunnerTest.game.keyReleased(54);
                // Swaps to -1 for about 200 ms, after which cursorY must be below 160.
                LevelRunnerTest.game.keyPressed(-1);
            }
        });
        Thread.sleep(200);
        Emulator.run(new Runnable() {
            public void run() {
                LevelRunnerTest.game.keyReleased(-1);
            }
        });
        final int stoppedY = LevelRunnerTest.game.cursorY;
        assertTrue(stoppedY < 160);
        // After the release, 200 ms more must leave the cursor where it stopped.
        Thread.sleep(200);
        assertEquals(stoppedY, LevelRunnerTest.game.cursorY);
        assertEquals(215, LevelRunnerTest.game.cursorX);
    }

    /**
     * Puts a scoring pose in level 1's front place (47,155), with the cursor over it, and kisses
     * it with 5.
     */
    static void kissTheFrontTarget() throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                LevelRunnerTest.game.sprites[0][3] = 0;
                LevelRunnerTest.game.sprites[0][1] = 0;
                LevelRunnerTest.game.sprites[0][0] = 50;
                // The other sprite waits without a slot, so it cannot be up in the same place.
                LevelRunnerTest.game.sprites[1][0] = -1;
                LevelRunnerTest.game.sprites[1][3] = -1;
                // The cursor at (50,150) lies close to the front place at (47,155).
                LevelRunnerTest.game.cursorX = 50;
                LevelRunnerTest.game.cursorY = 150;
                LevelRunnerTest.game.keyPressed(53);
            }
        });
        Thread.sleep(300);
        Emulator.run(new Runnable() {
            public void run() {
                LevelRunnerTest.game.keyReleased(53);
            }
        });
    }

    @Test
    public void aKissOnATargetScoresAndUsesAShot() throws Exception {
        LevelRunnerTest.play(1);
        LevelRunnerTest.kissTheFrontTarget();
        // One kiss gives 100 points and one hit, and leaves 5 shots after one is used. The kiss
        // sound's player is started.
        assertEquals(100, LevelRunnerTest.game.levelScore);
        assertEquals(1, LevelRunnerTest.game.hitCount);
        assertEquals(5, LevelRunnerTest.game.shots);
        assertEquals(Player.STARTED, LevelRunnerTest.game.player.getState());
    }

    @Test
    public void withSoundOffAKissScoresWithoutPlayingItsSound() throws Exception {
        LevelRunnerTest.play(1);
        Emulator.run(new Runnable() {
            public void run() {
                // In this test, sound mode 2 is sound off. The finally block restores mode 1 for
                // the other tests sharing the game.
                LevelRunnerTest.game.soundMode = 2;
            }
        });
        try {
            LevelRunnerTest.kissTheFrontTarget();
            assertEquals(100, LevelRunnerTest.game.levelScore);
            // The kiss still scores, but its player is not started.
            assertTrue(LevelRunnerTest.game.player.getState() != Player.STARTED);
        } finally {
            LevelRunnerTest.game.soundMode = 1;
        }
    }
}

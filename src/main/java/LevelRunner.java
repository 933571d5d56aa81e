/*
 * Frame logic that all levels share. A subclass draws and hit-tests the targets. update moves the
 * cursor and, once the time is up, turns the level's hits, presses and points into accuracy,
 * bonus, totals and a pass or fail. It then switches the game to the matching results scene.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One level's play frame. Each level draws and hit-tests its own targets in draw; update moves
 * the cursor and ends the level when its time has run out.
 */
abstract class LevelRunner {
    GameCanvas game;
    /**
     * The points each level must reach, as its intro screen states.
     */
    static final int[] TARGETS = {1500, 2000, 3000, 4000};

    LevelRunner(GameCanvas game) {
        this.game = game;
    }

    abstract void draw(Graphics graphics);

    final void update() {
        this.game.moveCursor();
        if (this.game.timeLeft <= 0) {
            this.endLevel();
        }
    }

    /**
     * Works out the level's figures for the results and leaves play. Play runs only in scene 3,
     * so this happens once a level.
     */
    private void endLevel() {
        if (this.game.pressCount > 0) {
            // An integer percentage capped at 100. Eight hits from 10 presses give 80, and 12 from
            // 10 give 120, which becomes 100. No presses give 0, which also avoids a division by
            // zero.
            this.game.accuracy = Math.min(this.game.hitCount * 100 / this.game.pressCount, 100);
        } else {
            this.game.accuracy = 0;
        }
        // For example 80% gives a bonus of 800, so a level 1 with 1500 points adds 1500 + 800 to
        // totalScore.
        this.game.bonus = this.game.accuracy * 10;
        this.game.courseStatus = this.game.levelScore >= LevelRunner.TARGETS[this.game.level - 1] ? 1 : -1;
        this.game.totalScore += this.game.levelScore + this.game.bonus;
        // Summed over the four levels; the summary shows them divided by 4.
        this.game.accuracyTotal += this.game.accuracy;
        this.game.hitTotal += this.game.hitCount;
        this.game.pressTotal += this.game.pressCount;
        // Restarted so the results screens count their frames from zero.
        this.game.frameCounter = 0;
        switch (this.game.courseStatus) {
        case 1:
            this.game.overlayImage = this.game.loadImage("/r/cc.png");
            if (this.game.level == 4) {
                // Only a passed level 4 loads the summary's image.
                this.game.menuBarImage = this.game.loadImage("/r/sum.png");
            }
            this.game.scene = 100;
            break;
        default:
            this.game.scene = 101;
            break;
        }
    }
}

/*
 * Runs a touch-free J2ME kissing game on one Canvas. A background thread asks for a repaint about
 * every 60 ms, and paint and keyPressed both switch on the scene field, so drawing, per-frame
 * logic and input all move through the same numbered scenes: splash 9, intro 0, menu 1, level
 * intro 4, play 3, results 5, fail 7, submit prompt 6, country picker 10 and totals 11. MainMenu
 * holds the menu pages and CountryScreen holds the country list. loadLevel builds each level as an
 * anonymous LevelRunner that reads and writes the shared sprites table, the poseFrames arrays, the
 * cursor, the shot count and levelScore kept on the canvas. A hit is a rectsOverlap test between
 * the cursor box and a target while fire is held; playSfx then sets a marker that drawFeedback
 * animates, and swaps the single Player from music to a sound effect. Images are loaded when a
 * scene needs them and nulled when it ends, and resetLevel drops level data before the next level
 * loads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Implements Runnable so that startLoop can run this object as the frame thread. All game state
 * lives in package-visible fields, which the inner menu classes and the anonymous level runners
 * read and write directly through their game reference.
 */
public final class GameCanvas extends Canvas implements Runnable {
    GameMIDlet midlet;
    /**
     * Fixed 240 by 320 layout size. Every coordinate in this class assumes these values rather
     * than the size the canvas reports.
     */
    int width = 240;
    int height = 320;
    /**
     * Current screen. The constructor starts it at 9. paint moves it on when a timed animation
     * finishes and keyPressed moves it on after input, and the same value picks both what is drawn
     * and how keys are handled.
     */
    int scene;
    /**
     * Menu pages. The field is nulled when a level starts playing, so every path that needs a menu
     * again (pause, end of level 4, submit prompt) creates one if it finds null.
     */
    MainMenu menu;
    /**
     * fontLight is drawn over the black boxes the code fills and over menu buttons. fontDark is
     * used everywhere else.
     */
    Image fontDark;
    Image fontLight;
    /**
     * One text block shared by the menu pages, the fail path and the submit prompt. setText
     * replaces its content, so the last setText before a draw decides what appears.
     */
    TextRenderer textRenderer;
    MenuScreen menuScreen;
    BrowserScreen browser;
    CountryScreen countryScreen;
    /**
     * The one Player in use: the looping intro music or, after playSfx, a kiss or wrong effect.
     * stopMusic closes whichever one it holds.
     */
    Player player;
    /**
     * MIDI bytes read once at start-up. createPlayer builds a fresh Player from these arrays each
     * time a sound is needed, because stopMusic closes players after use.
     */
    byte[] introMidi;
    byte[] kissMidi;
    byte[] wrongMidi;
    /**
     * Reused for several pictures in turn: the splash picture, the level intro panel (c1 to c4)
     * and part of the fail screen. Each swap sets the field to null before loading the next
     * picture.
     */
    Image panelImage;
    /**
     * Shown by scenes 100 and 7. The fail path loads it at results frame 15, and scenes 100, 101
     * and 7 null it when they end.
     */
    Image overlayImage;
    /**
     * Drawn by scenes 7, 11 and 102. It is nulled when the fail screen or the totals screen is
     * left.
     */
    Image menuBarImage;
    /**
     * Idle menu button image, also drawn behind the PAUSE label in scene 3.
     */
    Image buttonIdle;
    Image titleImage;
    Image backgroundImage;
    /**
     * Frame counter shared by scenes and reset to 0 at each change. The splash runs it to 140 and
     * the intro to 81. The level loader steps it by 5 up to 60. The results screen parks it at 24
     * and the fail screen parks it at 5, and those key handlers wait for exactly these values.
     */
    int frameCounter;
    /**
     * Offset for the intro slide animation. It moves 4 per frame once the animation starts and is
     * set back to 0 when the intro ends.
     */
    int slideOffset;
    /**
     * Level number from 1 to 4. It picks which runner loadLevel builds and which intro text
     * drawLevelInfo shows, and it goes back to 1 after a failure or a return to the main menu.
     */
    int level;
    /**
     * Top-left corner of the cursor image. Hit tests use an 11 by 11 box 4 px inside it, and
     * moveCursor clamps x to -10..215 and y to -10..250.
     */
    int cursorX;
    int cursorY;
    LevelRunner levelRunner;
    /**
     * Score of the current level, negative when penalties outweigh kisses. It is also used as a
     * flag by menu state 30 and the scene 4 keys, and as the direction switch in drawIntro, so it
     * is reset to 0 when play starts.
     */
    int levelScore;
    /**
     * Running score shown on the results, fail and totals screens and passed to menuScreen.setup.
     * In this class only returnToMainMenu clears it.
     */
    int totalScore;
    /**
     * Every random range here is taken as (nextInt() & Integer.MAX_VALUE) % n. Clearing the sign
     * bit keeps the result in 0..n-1; for example, with n = 7, a raw -9 becomes 2147483639 and
     * then 2147483639 % 7.
     */
    Random random = new Random();
    Thread thread;
    /**
     * One int row per target, rebuilt by each level. In level 1, column 0 is the remaining
     * lifetime, column 1 is the pose frame and column 3 is the slot. In levels 2 to 4, column 0 is
     * -1 when hidden, column 1 is the frame set, column 2 is the age, columns 3 and 4 are x and y,
     * and column 5 is the pose frame.
     */
    int[][] sprites;
    /**
     * Pose frame sets reloaded by every level. Entries 0 to 4 come from the shared /r/pe folder
     * and any later entries come from the level's own folder. Most hit tests award points for
     * frames 0 to 4 and take points away for higher frames.
     */
    Image[] poseFrames0;
    Image[] poseFrames1;
    Image[] poseFrames2;
    Image[] poseFrames3;
    Image[] poseFrames4;
    /**
     * Until the intro ends, these two arrays hold intro pictures: 3 in timerDigits and 2 in
     * scoreDigits. drawIntro then nulls them, and loadTimerDigits and loadScoreDigits load the
     * real digit images only because they find null.
     */
    Image[] timerDigits;
    Image[] scoreDigits;
    /**
     * Eight images, one of which drawHud picks from the cursor's horizontal position.
     */
    Image[] manImages;
    /**
     * Like the digit arrays, these three fields hold intro pictures first. After drawIntro nulls
     * them, loadHudImages fills them with the HUD bars and label.
     */
    Image footerImage;
    Image headerImage;
    Image labelImage;
    Image cursorImage;
    Image pressImage;
    Image reloadImage;
    Image lifeImage;
    Image angryImage;
    Image loveImage;
    /**
     * Shots left: 6 when full. Each fire press takes one while the count is 0 or more, so a
     * seventh press brings it to -1. Hit tests need 0 or more, so that press cannot kiss. A reload
     * refills the count one per frame up to 6.
     */
    int shots;
    /**
     * Result of the level just played. Value 1 shows COURSE COMPLETED and lets select go to the
     * next level. Value -1 preloads the fail images and leads to the fail screen.
     */
    int courseStatus;
    /**
     * Per-level counters cleared by loadLevel. pressCount grows on every fire press in play,
     * including empty and reloading presses, while hitCount grows only on scoring kisses.
     */
    int hitCount;
    int pressCount;
    int accuracy;
    int bonus;
    /**
     * Totals shown by scene 11, each divided by 4 there. Keys in scene 11 and returnToMainMenu
     * clear them.
     */
    int accuracyTotal;
    int pressTotal;
    int hitTotal;
    /**
     * While true, scene 3 draws only the PAUSE box, skips the level update and run stops the
     * countdown.
     */
    boolean paused;
    /**
     * Set by the select key on the level intro. paint then runs the 20/40/60 loading sequence and
     * clears it when play begins.
     */
    boolean fadingOut;
    /**
     * True from a fire press until any key is released. Hit tests read it on every frame, so one
     * held press can score on several targets over several frames.
     */
    boolean fireDown;
    /**
     * Reload in progress: drawHud adds one shot per frame until 6. drawIntro also sets it to start
     * its slide animation, and resetLevel clears it before play.
     */
    boolean reloading;
    /**
     * Held direction for moveCursor: 8 moves left, 16 right, 64 down and 128 up, 8 px per call.
     * Zero means no movement, and any key release sets it back to zero.
     */
    int moveDirection;
    /**
     * Marker state: 0 none, 1 kiss, -1 angry. playSfx starts a marker only while this is 0, and
     * drawFeedback returns it to 0 after three frames.
     */
    int feedbackType;
    int feedbackFrame;
    /**
     * Hit point the marker rises from. drawFeedback centres the marker 10 px right of feedbackX
     * with its bottom at feedbackY minus the frame count.
     */
    int feedbackX;
    int feedbackY;
    /**
     * Seconds left in the level, counted down once per second by run and never below 0. loadLevel
     * sets 80, 80, 120 or 180 depending on the level.
     */
    int timeLeft;
    /**
     * Timing for run. frameStart and frameTime pace frames to 60 ms, and secondStart with
     * secondStarted marks the start of each one-second countdown step.
     */
    long frameStart;
    long frameTime;
    long secondStart;
    boolean secondStarted;
    /**
     * 1 means sound on and 2 means sound off. The menu item shows the action selecting it would
     * take, so it reads "Sound off" while this is 1.
     */
    int soundMode;
    /**
     * Last image loadImage created successfully. A failed load returns this instead, so a bad path
     * yields the previous picture rather than null once any image has loaded.
     */
    Image loadedImage;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        this.textRenderer = new TextRenderer(this.width, this.height);
        this.browser = new BrowserScreen(this.midlet);
        // Splash scene. It draws the panelImage loaded at the end of this constructor and counts
        // frames to 140 before the intro starts.
        this.scene = 9;
        this.frameCounter = 0;
        this.level = 1;
        // Must be set before new MainMenu below, because setState(0) reads soundMode to label the
        // sound item.
        this.soundMode = 1;

        // The sound bytes must be read first: prepareMusic builds the intro player from introMidi,
        // and the effect players also come from these arrays.
        this.loadSounds();
        this.prepareMusic();

        this.menu = new MainMenu(0);

        // Fills the footer, header, label and digit fields with intro pictures. The HUD later
        // reuses those fields once drawIntro has nulled them.
        this.loadIntroImages();
        this.lifeImage = this.loadImage("/r/pl/life.png");
        this.fontDark = this.loadImage("/r/t/mb.png");
        this.fontLight = this.loadImage("/r/t/mw.png");
        this.titleImage = this.loadImage("/r/m_t.png");
        this.backgroundImage = this.loadImage("/r/mbg.png");
        // The splash picture. Scene 9 swaps it for another at frame 105 and nulls it at 140.
        this.panelImage = this.loadImage("/r/2.png");
        this.buttonIdle = this.loadImage("/r/btn02.png");
    }

    /** Menu pages: main menu, instructions, top scores, pause menu and message screens. */
    final class MainMenu {
        int selected;
        /**
         * Page id: 0 main, 1 instructions, 2 top scores, 4 global scorecard, 5 about, 6 all levels
         * complete, 10 mode choice, 20 level choice, 30 story intro, 99 pause. draw and onKey both
         * switch on it.
         */
        int state;
        int itemCount;
        Image highlightImage;
        Image arrowImage;
        /**
         * Labels of the current list page. Text-only pages leave the array as it was.
         */
        String[] items;
        private final GameCanvas game;

        MainMenu(int initialState) {
            this.game = GameCanvas.this;
            this.arrowImage = this.game.loadImage("/r/btn.png");
            this.highlightImage = this.game.loadImage("/r/btn01.png");
            this.setState(initialState);
        }

        /**
         * Sets the page and prepares its content: list pages get a new items array and text pages
         * fill the shared textRenderer. itemCount is taken from whatever items holds, so after a
         * text page it keeps the length of the last list.
         */
        final void setState(int newState) {
            this.state = newState;
            switch (this.state) {
            case 0:
                this.items = new String[]{"Start Game", "Instructions", "", "Top Score",
                    "Global Scorecard", "About Pixelwave", "Exit"};
                // The sound label is rebuilt from soundMode every time the main page is entered,
                // so it stays in step after the pause menu or a return from a game.
                switch (this.game.soundMode) {
                case 1:
                    this.items[2] = "Sound off";
                    break;
                case 2:
                    this.items[2] = "Sound on";
                    break;
                default:
                    break;
                }
                break;
            case 1:
                // The number passed with each text is a TextRenderer setting that this class
                // passes through unchanged.
                this.game.textRenderer.setText("Use Key 2 / 4 / 6 / 8  to navigate.Press 5 to kiss. Press 0 to reload. So pop a breath mint & let's get kissing! ", 20);
                break;
            case 4:
                this.game.textRenderer.setText("Retrieval of Global Scorecard depends on carrier network and handset compatibility", 20);
                break;
            case 5:
                this.game.textRenderer.setText("Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.pixelwave.example. What r u waiting for? Get Hooked!", 20);
                break;
            case 6:
                this.game.textRenderer.setText("Congratulation!All Mission Completed!Thanks For Playing", 20);
                break;
            case 10:
                this.items = new String[]{"Main Menu", "Story Mode", "Action Mode"};
                break;
            case 20:
                this.items = new String[]{"Main Menu", "Level 1", "Level 2", "Level 3", "Level 4"};
                break;
            case 30:
                this.game.levelScore = 1;
                break;
            case 99:
                this.items = new String[]{"Continue", "New Game", "Main Menu", "Exit"};
                break;
            default:
                break;
            }

            // Each page change puts the highlight back on the first item, so every list opens at
            // its top entry.
            this.itemCount = this.items.length;
            this.selected = 0;
        }

        /**
         * Clears the whole screen to black, then draws the shared background and title before the
         * page content. List pages, text pages and the two fixed-layout pages each draw
         * differently.
         */
        final void draw(Graphics graphics) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.game.width, this.game.height);
            this.game.drawBackground(graphics);

            switch (this.state) {
            case 0:
            case 10:
            case 20:
            case 99:
                this.drawItems(graphics, this.items);
                break;
            case 1:
            case 5:
            case 6:
            case 30:
                this.drawMessage(graphics);
                break;
            case 2:
                TextRenderer.drawString(graphics, "Top Score", this.game.width / 2, 120, this.game.fontDark);
                TextRenderer.drawString(graphics, "Top 5", 55, 140, this.game.fontDark);
                TextRenderer.drawString(graphics, "Name", 115, 140, this.game.fontDark);
                TextRenderer.drawString(graphics, "Score", 163, 140, this.game.fontDark);
                for (int row = 0; row < 5; ++row) {
                    graphics.fillRect(40, 152 + 17 * row, 160, 1);
                }
                for (int row = 0; row < 5; ++row) {
                    TextRenderer.drawString(graphics, row + 1 + "", 60, 39 + 17 * row + 120, this.game.fontDark);
                }
                for (int row = 0; row < 5; ++row) {
                    // Reads five entries from the MIDlet's topNames and topScores, so both arrays
                    // must hold at least five; appending "" turns each into a string.
                    TextRenderer.drawString(graphics, this.game.midlet.topNames[row] + "", 115, 39 + 17 * row + 120, this.game.fontDark);
                }
                for (int row = 0; row < 5; ++row) {
                    TextRenderer.drawString(graphics, this.game.midlet.topScores[row] + "", 162, 39 + 17 * row + 120, this.game.fontDark);
                }
                break;
            case 4:
                this.game.textRenderer.draw(graphics, 120, 14, this.game.fontDark);
                // The two labels name the keys onKey accepts on this page: # goes back and * opens
                // the web scorecard.
                TextRenderer.drawString(graphics, "Back_#(", this.game.width - 50, this.game.height - 25, this.game.fontDark);
                TextRenderer.drawString(graphics, "Continue_*(", 60, this.game.height - 25, this.game.fontDark);
                break;
            default:
                break;
            }
        }

        /**
         * Rows are 25 px apart from y 100, centred on the screen.
         */
        private void drawItems(Graphics graphics, String[] labels) {
            for (int index = 0; index < labels.length; ++index) {
                if (index == this.selected) {
                    // The selected row gets the highlight button and an arrow. The arrow moves one
                    // pixel further left for each character of the label; for example, "Exit" puts
                    // it at 120 - 4 - 40 = 76.
                    graphics.drawImage(this.highlightImage, this.game.width / 2, 100 + index * 25, Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.drawString(graphics, labels[index], this.game.width / 2, 104 + index * 25, this.game.fontLight);
                    graphics.drawImage(this.arrowImage, this.game.width / 2 - labels[index].length() - 40, 104 + index * 25, Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawImage(this.game.buttonIdle, this.game.width / 2, 100 + index * 25, Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.drawString(graphics, labels[index], this.game.width / 2, 104 + index * 25, this.game.fontLight);
                }
            }
        }

        /**
         * Draws the text block of a text page. State 30 sets its long story text here on every
         * draw, with a different width argument than the other pages, so it always shows that text
         * whatever was set before.
         */
        private void drawMessage(Graphics graphics) {
            switch (this.state) {
            case 30:
                this.game.textRenderer.setText("Welcome to the Casanova Academy of Kissing? Where some of the best kissers of the world have graduated from. Now it's your turn! No more turning the other cheek when it's to a kiss. Put on your best pout. Get out there & earn your degree as the best pecker in the world! So pop a breath mint & let's get kissing!", 26);
                break;
            default:
                break;
            }
            switch (this.state) {
            case 5:
                // The about page draws with 16 where the other pages use 15; both values go
                // straight to TextRenderer.draw.
                this.game.textRenderer.draw(graphics, 105, 16, this.game.fontDark);
                break;
            default:
                this.game.textRenderer.draw(graphics, 105, 15, this.game.fontDark);
                break;
            }
        }

        /**
         * Key handling for the current page. Text pages and the web scorecard have their own keys
         * here; every list page goes through handleKey.
         */
        final void onKey(int key) {
            switch (this.state) {
            case 1:
            case 2:
            case 5:
                switch (key) {
                case -20:
                case Canvas.KEY_NUM5:
                    // Assigns state directly instead of calling setState, so the main list and the
                    // current selection are kept. For example, leaving the about page returns with
                    // "About" still highlighted.
                    this.state = 0;
                    break;
                default:
                    break;
                }
                return;
            case 4:
                switch (key) {
                case Canvas.KEY_POUND:
                    this.state = 0;
                    return;
                case Canvas.KEY_STAR:
                    // The star key reloads the browser screen and makes it the displayed screen,
                    // so this canvas stops getting keys until something sets it back.
                    this.game.browser.reload();
                    this.game.midlet.display.setCurrent(this.game.browser);
                    break;
                default:
                    break;
                }
                return;
            case 6:
                // Any key on the completion page leads to the submit prompt (scene 6) and resets
                // level to 1. The text set here is what drawSubmitPrompt shows.
                this.game.textRenderer.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
                this.game.scene = 6;
                this.game.level = 1;
                return;
            default:
                this.handleKey(key);
                break;
            }
        }

        /**
         * Select carries out the highlighted item of the current list. The down keys and up keys
         * move the highlight with wrap-around: with 7 items, down from 6 gives (6 + 1) % 7 = 0,
         * and up from 0 gives -1 + 7 = 6.
         */
        private void handleKey(int key) {
            switch (key) {
            case -20:
            case Canvas.KEY_NUM5:
                switch (this.state) {
                case 0:
                    switch (this.selected) {
                    case 0:
                        this.setState(30);
                        break;
                    case 1:
                        this.setState(1);
                        break;
                    case 2:
                        // Sound toggle. The label switches to the opposite action, and the player
                        // is stopped or started; MediaException is ignored, so a failed start
                        // leaves soundMode changed with no music.
                        switch (this.game.soundMode) {
                        case 1:
                            this.items[2] = "Sound on";
                            this.game.soundMode = 2;
                            try {
                                this.game.player.stop();
                            } catch (MediaException e) {
                            }
                            break;
                        case 2:
                            this.items[2] = "Sound off";
                            this.game.soundMode = 1;
                            try {
                                this.game.player.start();
                            } catch (MediaException e) {
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case 3:
                        this.setState(2);
                        break;
                    case 4:
                        this.setState(4);
                        break;
                    case 5:
                        this.setState(5);
                        break;
                    case 6:
                        this.game.midlet.exit();
                        break;
                    default:
                        break;
                    }
                    break;
                case 10:
                    switch (this.selected) {
                    case 0:
                        this.setState(0);
                        break;
                    case 1:
                        this.setState(30);
                        break;
                    case 2:
                        this.setState(20);
                        break;
                    default:
                        break;
                    }
                    break;
                case 20:
                    switch (this.selected) {
                    case 0:
                        this.setState(0);
                        break;
                    default:
                        // Item 0 is "Main Menu", so items 1 to 4 map straight to level numbers;
                        // for example, selecting "Level 3" sets level 3.
                        this.game.level = this.selected;
                        this.game.levelScore = 0;
                        this.game.scene = 4;
                        break;
                    }
                    break;
                case 30:
                    // Leaving the story intro opens the level intro with the first level panel. It
                    // also closes the music player, which only returnToMainMenu rebuilds.
                    this.game.scene = 4;
                    this.game.levelScore = 0;
                    this.game.panelImage = null;
                    this.game.panelImage = this.game.loadImage("/r/c1.png");
                    this.game.stopMusic();
                    break;
                case 99:
                    switch (this.selected) {
                    case 0:
                        // Continue returns to play and flips paused back, because the key that
                        // opened this pause page flipped it on.
                        this.game.scene = 3;
                        this.game.paused = !this.game.paused;
                        break;
                    case 1:
                        // New Game reopens the level intro of the current level with its score
                        // cleared; level and panelImage are left as they are.
                        this.game.scene = 4;
                        this.game.levelScore = 0;
                        break;
                    case 2:
                        this.game.returnToMainMenu();
                        break;
                    case 3:
                        this.game.midlet.exit();
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
                return;
            case -6:
            case Canvas.KEY_NUM8:
                this.selected = (this.selected + 1) % this.itemCount;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                if (--this.selected < 0) {
                    this.selected += this.itemCount;
                }
                break;
            default:
                break;
            }
        }
    }

    /** Country picker shown before submitting a score online. */
    final class CountryScreen {
        int letterIndex;
        int countryIndex;
        /**
         * One group per letter, in the same order as letters, so letterIndex selects both. Every
         * group ends with "other", and the groups for x and y hold only that entry.
         */
        String[][] countries;
        String[] letters;
        private final GameCanvas game;

        CountryScreen() {
            this.game = GameCanvas.this;
            this.letterIndex = 0;
            this.countryIndex = 0;
            this.letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
            this.countries = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"}, {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"}, {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"}, {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
        }

        final void draw(Graphics graphics) {
            graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            TextRenderer.drawString(graphics, "select your country", this.game.width / 2, 50, this.game.fontDark);
            // At most 15 letters fit; the row scrolls once the selection passes the last one
            for (int index = 0; index < 15; ++index) {
                if (this.letterIndex < 15) {
                    if (index == this.letterIndex) {
                        TextRenderer.drawString(graphics, this.letters[index], 50 + index * 10, 70, this.game.fontLight);
                    } else {
                        TextRenderer.drawString(graphics, this.letters[index], 50 + index * 10, 70, this.game.fontDark);
                    }
                } else if (index == 14) {
                    // Past 'o' the strip shifts so the selection stays in the last place. For
                    // example, letterIndex 20 shows letters 6..20.
                    TextRenderer.drawString(graphics, this.letters[index + (this.letterIndex - 14)], 50 + index * 10, 70, this.game.fontLight);
                } else {
                    TextRenderer.drawString(graphics, this.letters[index + (this.letterIndex - 14)], 50 + index * 10, 70, this.game.fontDark);
                }
            }

            // Lists the current letter's group in rows 10 px apart from y 100, with the selected
            // entry in the light font.
            for (int index = 0; index < this.countries[this.letterIndex].length; ++index) {
                if (index == this.countryIndex) {
                    TextRenderer.drawString(graphics, this.countries[this.letterIndex][index], this.game.width / 2, 100 + index * 10, this.game.fontLight);
                } else {
                    TextRenderer.drawString(graphics, this.countries[this.letterIndex][index], this.game.width / 2, 100 + index * 10, this.game.fontDark);
                }
            }
        }

        final void onKey(int key) {
            switch (key) {
            case -20:
            case Canvas.KEY_NUM5:
                // Stores the chosen name on the MIDlet, then shows menuScreen, which the submit
                // prompt set up for an online submit before opening this picker.
                this.game.midlet.country = this.countries[this.letterIndex][this.countryIndex];
                this.game.showScoreScreen();
                break;
            case -6:
            case Canvas.KEY_NUM8:
                // The country selection wraps within the current letter's group.
                this.countryIndex = this.countryIndex >= this.countries[this.letterIndex].length - 1 ? 0 : this.countryIndex + 1;
                return;
            case -5:
            case Canvas.KEY_NUM6:
                // Changing the letter wraps between 0 and 25 and resets the country, because
                // groups differ in length.
                this.letterIndex = this.letterIndex >= 25 ? 0 : this.letterIndex + 1;
                this.countryIndex = 0;
                return;
            case -2:
            case Canvas.KEY_NUM4:
                // Left moves to the previous letter and wraps from the first letter to the last (0
                // + 25 = 25). The country is reset to the first entry.
                this.letterIndex = this.letterIndex <= 0 ? this.letterIndex + 25 : this.letterIndex - 1;
                this.countryIndex = 0;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                // Up moves to the previous country and wraps from the first to the last entry; in
                // a group of 7, index 0 becomes 6.
                this.countryIndex = this.countryIndex <= 0 ? this.countryIndex + (this.countries[this.letterIndex].length - 1) : this.countryIndex - 1;
                return;
            default:
                break;
            }
        }
    }

    /**
     * Starts the frame thread. A call from any thread other than the current loop thread creates a
     * new thread running run and stores it in thread; a call from inside the loop does nothing.
     */
    final void startLoop() {
        if (Thread.currentThread() != this.thread) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Loads the play images at splash frame 105, while the loading bar is still on screen, and
     * puts the cursor in the middle of the screen.
     */
    private void loadPlayAssets() {
        this.cursorImage = this.loadImage("/r/cursor.png");
        this.pressImage = this.loadImage("/r/press0.png");
        this.reloadImage = this.loadImage("/r/reloading.png");
        this.angryImage = this.loadImage("/r/angry.png");
        this.loveImage = this.loadImage("/r/love.png");
        this.manImages = new Image[8];
        for (int index = 0; index < this.manImages.length; ++index) {
            this.manImages[index] = this.loadImage("/r/man/m" + index + ".png");
        }

        this.cursorX = this.width / 2;
        this.cursorY = this.height / 2;
    }

    /**
     * Reads the three MIDI files into memory. A missing file leaves its array null, because
     * readResource returns null on any error.
     */
    private void loadSounds() {
        this.introMidi = this.readResource("/r/sd/intro.mid");
        this.kissMidi = this.readResource("/r/sd/kiss.mid");
        this.wrongMidi = this.readResource("/r/sd/wrong.mid");
    }

    /**
     * Builds the looping intro music player (loop count -1 means endless). Any MediaException
     * stops the setup partway, and the player is left in whatever state it reached.
     */
    final void prepareMusic() {
        try {
            this.player = null;
            this.player = createPlayer(this.introMidi);
            this.player.prefetch();
            this.player.realize();
            this.player.setLoopCount(-1);
        } catch (MediaException e) {
            return;
        }
    }

    public final void drawHud(Graphics graphics) {
        // Picks the man image from the cursor column. Because cursorX is clamped to -10..215,
        // cursorX / 30 runs from 0 to 7; for example, x = 215 gives 7, and x = -10 gives 0, since
        // integer division rounds toward zero.
        graphics.drawImage(this.manImages[this.cursorX / 30], 100, 197, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(this.headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The footer sits on the bottom edge of the screen.
        graphics.drawImage(this.footerImage, 0, this.height, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.labelImage, 70, 6, Graphics.LEFT | Graphics.TOP);
        // Three-digit timer for 100 seconds or more: 120 draws digits 1, 2 and 0 at x 130, 138 and
        // 146.
        if (this.timeLeft >= 100) {
            graphics.drawImage(this.timerDigits[this.timeLeft / 100], 130, 13, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.timerDigits[this.timeLeft % 100 / 10], 138, 13, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.timerDigits[this.timeLeft % 10], 146, 13, Graphics.LEFT | Graphics.TOP);
        } else if (this.timeLeft >= 0) {
            // Two-digit timer for 0 to 99: 80 draws 0 at x 144 and 8 at x 136. The else branch
            // below draws 00 for any negative value.
            graphics.drawImage(this.timerDigits[this.timeLeft % 10], 144, 13, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.timerDigits[this.timeLeft / 10], 136, 13, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(this.timerDigits[0], 144, 13, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.timerDigits[0], 136, 13, Graphics.LEFT | Graphics.TOP);
        }

        // During a reload the reload image replaces the cursor, and one shot is added on each
        // drawn frame. A reload from 0 shots ends after 6 frames, and one from -1 after 7, both at
        // 6 shots.
        if (this.reloading) {
            graphics.drawImage(this.reloadImage, this.cursorX, this.cursorY, Graphics.LEFT | Graphics.TOP);
            ++this.shots;
            if (this.shots >= 6) {
                this.reloading = false;
            }

            for (int index = 0; index < this.shots; ++index) {
                // One life icon per shot, 8 px apart from x 50.
                graphics.drawImage(this.lifeImage, 50 + index * 8, 275, Graphics.LEFT | Graphics.TOP);
            }
        } else if (this.shots > 0) {
            graphics.drawImage(this.cursorImage, this.cursorX, this.cursorY, Graphics.LEFT | Graphics.TOP);
            for (int index = 0; index < this.shots; ++index) {
                graphics.drawImage(this.lifeImage, 50 + index * 8, 275, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            graphics.drawImage(this.pressImage, this.cursorX, this.cursorY, Graphics.LEFT | Graphics.TOP);
        }

        this.drawScore(graphics);
    }

    /**
     * Loads the ten score digits only if the field is null. It relies on drawIntro having nulled
     * the intro's two-image array; otherwise that array would stay in place.
     */
    private void loadScoreDigits() {
        if (this.scoreDigits == null) {
            this.scoreDigits = new Image[10];
            for (int index = 0; index < this.scoreDigits.length; ++index) {
                this.scoreDigits[index] = this.loadImage("/r/s/" + index + ".png");
            }
        }
    }

    /**
     * Same lazy load for the ten timer digits. The intro's three-image array must already have
     * been cleared by drawIntro.
     */
    private void loadTimerDigits() {
        if (this.timerDigits == null) {
            this.timerDigits = new Image[10];
            for (int index = 0; index < this.timerDigits.length; ++index) {
                this.timerDigits[index] = this.loadImage("/r/tm/" + index + ".png");
            }
        }
    }

    /**
     * Each HUD bar and the label load only when their field is null, so the level 1 images stay in
     * place for later levels.
     */
    private void loadHudImages() {
        if (this.footerImage == null) {
            this.footerImage = this.loadImage("/r/pl/b_d.png");
        }
        if (this.headerImage == null) {
            this.headerImage = this.loadImage("/r/pl/b_u.png");
        }
        if (this.labelImage == null) {
            this.labelImage = this.loadImage("/r/pl/t.png");
        }
    }

    /**
     * Clears the per-level counters and pause, then builds the runner for the level. The first
     * drawn frame of play is the runner's draw. -1 only clears the counters. Only level 1 loads
     * the HUD digits and bars, so levels 2 to 4 expect those fields to be loaded already.
     */
    private void loadLevel(int levelNumber) {
        this.bonus = 0;
        this.accuracy = 0;
        this.pressCount = 0;
        this.hitCount = 0;
        this.paused = false;
        switch (levelNumber) {
        case -1:
            return;
        case 1:
            this.loadTimerDigits();
            this.loadScoreDigits();
            this.loadHudImages();
            this.resetLevel();
            // Level 1 works with eight fixed slots and two sprites. Each sprite holds at most one
            // slot at a time, marked in slotUsed, and is drawn at that slot's fixed spot. Slot 7
            // is a flyer near the top at a random x, drawn behind the scenery.
            this.levelRunner = new LevelRunner(this) {
                // bgImages are backdrop layers, and the y and z images are scenery drawn before
                // and after the slot targets.
                Image[] bgImages;
                Image[] zImages;
                Image[] yImages;
                int index;
                // 1 while a sprite holds that slot, so two sprites never draw at the same spot.
                int[] slotUsed;
                // x of the flyer in slot 7, chosen when a sprite takes that slot.
                int flyX;

                {
                    // Slot 0 uses only the five shared frames, so every kiss there scores.
                    this.game.poseFrames0 = new Image[5];
                    int n;
                    for (n = 0; n < this.game.poseFrames0.length; ++n) {
                        this.game.poseFrames0[n] = this.game.loadImage("/r/pe/p" + n + "0.png");
                    }

                    // Frames 0 to 4 are shared and score, and frames 5 and 6 are this level's
                    // penalty figures. The same layout holds for poseFrames2 and poseFrames3.
                    this.game.poseFrames1 = new Image[7];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames1[n] = this.game.loadImage("/r/pe/p" + n + "1.png");
                    }

                    for (n = 5; n < this.game.poseFrames1.length; ++n) {
                        this.game.poseFrames1[n] = this.game.loadImage("/r/l1/p" + n + "1.png");
                    }

                    this.game.poseFrames2 = new Image[7];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/pe/p" + n + "2.png");
                    }

                    for (n = 5; n < this.game.poseFrames2.length; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/l1/p" + n + "2.png");
                    }

                    this.game.poseFrames3 = new Image[7];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/pe/p" + n + "3.png");
                    }

                    for (n = 5; n < this.game.poseFrames3.length; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/l1/p" + n + "3.png");
                    }

                    // The flyer set: frames 0 and 1 score, and frames 2 and 3 take points away.
                    this.game.poseFrames4 = new Image[4];
                    for (n = 0; n < 2; ++n) {
                        this.game.poseFrames4[n] = this.game.loadImage("/r/pe/p" + n + "4.png");
                    }

                    for (n = 2; n < this.game.poseFrames4.length; ++n) {
                        this.game.poseFrames4[n] = this.game.loadImage("/r/l1/p" + n + "4.png");
                    }

                    this.bgImages = new Image[4];
                    for (n = 0; n < this.bgImages.length; ++n) {
                        this.bgImages[n] = this.game.loadImage("/r/l1/bg" + n + ".png");
                    }
                    this.zImages = new Image[7];
                    for (n = 0; n < this.zImages.length; ++n) {
                        this.zImages[n] = this.game.loadImage("/r/l1/z" + n + ".png");
                    }

                    this.yImages = new Image[7];
                    for (n = 0; n < this.zImages.length; ++n) {
                        this.yImages[n] = this.game.loadImage("/r/l1/y" + n + ".png");
                    }

                    // Eight slot flags, all free at start.
                    this.slotUsed = new int[8];
                    // Two sprites with five columns each. Column 3 is set to -1 first, so a sprite
                    // that fails its first spawn holds no slot.
                    this.game.sprites = new int[2][5];
                    for (n = 0; n < this.game.sprites.length; ++n) {
                        // -1 means no slot, so freeing is skipped until a spawn succeeds.
                        this.game.sprites[n][3] = -1;
                    }

                    for (n = 0; n < this.game.sprites.length; ++n) {
                        this.spawn(n);
                    }
                }

                // Layers are drawn back to front: far backdrop, flyer, a scenery band, the y
                // scenery, slot targets, then the z scenery. Targets therefore show between
                // scenery layers, with the HUD and marker on top.
                final void draw(Graphics graphics) {
                    this.drawBack(graphics);
                    this.drawFlyers(graphics);
                    graphics.drawImage(this.bgImages[3], 0, 59, Graphics.LEFT | Graphics.TOP);
                    this.drawYLayer(graphics);
                    this.drawSlots(graphics);
                    this.drawZLayer(graphics);
                    this.game.drawHud(graphics);
                    this.game.drawFeedback(graphics);
                }

                private void drawBack(Graphics graphics) {
                    graphics.drawImage(this.bgImages[1], 0, 12, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.bgImages[2], 0, -10, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.bgImages[0], 0, 80, Graphics.LEFT | Graphics.TOP);
                }

                private void drawYLayer(Graphics graphics) {
                    graphics.drawImage(this.yImages[6], 31, 73, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.yImages[5], 187, 74, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.yImages[4], 89, 98, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.yImages[3], 200, 110, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.yImages[2], 36, 115, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.yImages[1], 128, 157, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.yImages[0], 37, 204, Graphics.LEFT | Graphics.TOP);
                }

                private void drawZLayer(Graphics graphics) {
                    graphics.drawImage(this.zImages[6], 10, 73, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.zImages[5], 166, 78, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.zImages[4], 90, 100, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.zImages[3], 175, 117, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.zImages[2], 0, 115, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.zImages[1], 128, 157, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.zImages[0], 45, 215, Graphics.LEFT | Graphics.TOP);
                }

                // Picks a free slot for the sprite; on a taken slot the sprite waits (-1) and retries later
                private void spawn(int sprite) {
                    int slot;
                    // A sign-cleared random value modulo 8 always lies in 0..7. So whether the
                    // sprite gets a slot depends only on slotUsed; a taken slot sends it to the
                    // waiting branch.
                    if ((slot = (this.game.random.nextInt() & Integer.MAX_VALUE) % 8) >= 0 && slot <= 7 && this.slotUsed[slot] == 0) {
                        this.game.sprites[sprite][3] = slot;
                        this.slotUsed[slot] = 1;
                        // Lifetime in frames: 28 to 57, with any value from 28 to 34 raised to 30.
                        // It ends up as 30 or 35..57.
                        this.game.sprites[sprite][0] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 30 + 28;

                        if (this.game.sprites[sprite][0] < 35 && this.game.sprites[sprite][0] > 0) {
                            this.game.sprites[sprite][0] = 30;
                        }

                        // The frame range for each slot matches the frame set drawSlots uses
                        // there: slot 0 has 5 frames, slots 1 to 6 have 7, and slot 7 has 4. The
                        // flyer's x is picked in 20..104.
                        switch (slot) {
                        case 0:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 5;
                            break;
                        case 1:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                            break;
                        case 2:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                            break;
                        case 3:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                            break;
                        case 4:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                            break;
                        case 5:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                            break;
                        case 6:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                            break;
                        case 7:
                            this.game.sprites[sprite][1] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 4;
                            this.flyX = (this.game.random.nextInt() & Integer.MAX_VALUE) % 85 + 20;
                            break;
                        default:
                            break;
                        }

                        // The lifetime is drawn again with the same rule, and this value is the
                        // one that counts: 30 or 35 to 57 frames.
                        this.game.sprites[sprite][0] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 30 + 28;
                        if (this.game.sprites[sprite][0] < 35 && this.game.sprites[sprite][0] > 0) {
                            this.game.sprites[sprite][0] = 30;
                        }
                    } else {
                        // -1 marks a sprite waiting for a slot. drawSlots keeps decrementing it
                        // and retries at -22, about 21 frames later. The sprite holds no slot
                        // meanwhile, so the retry cannot free a slot another sprite has taken.
                        this.game.sprites[sprite][0] = -1;
                        this.game.sprites[sprite][3] = -1;
                    }
                }

                // Each sprite's counter is checked and then lowered on every frame. A sprite with
                // 30 is drawn for 30 frames until it reaches 0, then keeps counting down while
                // hidden. When it reaches -22, its slot is freed and spawn is tried again.
                private void drawSlots(Graphics graphics) {
                    for (this.index = 0; this.index < this.game.sprites.length; ++this.index) {
                        if (this.game.sprites[this.index][0]-- > 0) {
                            switch (this.game.sprites[this.index][3]) {
                            case 0:
                                graphics.drawImage(this.game.poseFrames0[this.game.sprites[this.index][1]], 47, 155, Graphics.LEFT | Graphics.TOP);
                                // The hit box is the cursor box (offset 4, 11 by 11) against the
                                // slot's fixed box. A kiss needs fire held and a shot available.
                                // Slot 0 always scores 100, and the counter set to -1 hides the
                                // target at once.
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, 47, 155, 30, 30) && this.game.fireDown && this.game.shots >= 0) {
                                    this.game.levelScore += 100;
                                    this.game.sprites[this.index][0] = -1;
                                    this.game.playSfx(1, 47, 155);
                                    ++this.game.hitCount;
                                }
                                break;
                            case 1:
                                graphics.drawImage(this.game.poseFrames1[this.game.sprites[this.index][1]], 130, 134, Graphics.LEFT | Graphics.TOP);
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, 130, 134, 25, 25) && this.game.fireDown && this.game.shots >= 0) {
                                    // Frames 0 to 4 score 100 and count as hits. Higher frames
                                    // take 75 away and start the angry marker at the slot's
                                    // corner.
                                    if (this.game.sprites[this.index][1] <= 4) {
                                        this.game.levelScore += 100;
                                        this.game.playSfx(1, 130, 134);
                                        ++this.game.hitCount;
                                    } else {
                                        this.game.levelScore -= 75;
                                        this.game.playSfx(-1, 130, 134);
                                    }
                                    this.game.sprites[this.index][0] = -1;
                                }
                                break;
                            case 2:
                                graphics.drawImage(this.game.poseFrames1[this.game.sprites[this.index][1]], 37, 90, Graphics.LEFT | Graphics.TOP);
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, 37, 90, 25, 25) && this.game.fireDown && this.game.shots >= 0) {
                                    if (this.game.sprites[this.index][1] <= 4) {
                                        this.game.levelScore += 100;
                                        this.game.playSfx(1, 37, 90);
                                        ++this.game.hitCount;
                                    } else {
                                        this.game.levelScore -= 75;
                                        this.game.playSfx(-1, 37, 90);
                                    }
                                    this.game.sprites[this.index][0] = -1;
                                }
                                break;
                            case 3:
                                graphics.drawImage(this.game.poseFrames2[this.game.sprites[this.index][1]], 192, 93, Graphics.LEFT | Graphics.TOP);
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, 192, 93, 22, 22) && this.game.fireDown && this.game.shots >= 0) {
                                    if (this.game.sprites[this.index][1] <= 4) {
                                        this.game.levelScore += 100;
                                        this.game.playSfx(1, 192, 93);
                                        ++this.game.hitCount;
                                    } else {
                                        this.game.levelScore -= 75;
                                        this.game.playSfx(-1, 192, 93);
                                    }
                                    this.game.sprites[this.index][0] = -1;
                                }
                                break;
                            case 4:
                                graphics.drawImage(this.game.poseFrames2[this.game.sprites[this.index][1]], 90, 77, Graphics.LEFT | Graphics.TOP);
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, 90, 75, 20, 20) && this.game.fireDown && this.game.shots >= 0) {
                                    if (this.game.sprites[this.index][1] <= 4) {
                                        this.game.levelScore += 100;
                                        this.game.playSfx(1, 90, 77);
                                        ++this.game.hitCount;
                                    } else {
                                        this.game.levelScore -= 75;
                                        this.game.playSfx(-1, 90, 77);
                                    }
                                    this.game.sprites[this.index][0] = -1;
                                }
                                break;
                            case 5:
                                graphics.drawImage(this.game.poseFrames3[this.game.sprites[this.index][1]], 177, 59, Graphics.LEFT | Graphics.TOP);
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, 177, 59, 16, 16) && this.game.fireDown && this.game.shots >= 0) {
                                    if (this.game.sprites[this.index][1] <= 4) {
                                        this.game.levelScore += 100;
                                        this.game.playSfx(1, 177, 59);
                                        ++this.game.hitCount;
                                    } else {
                                        this.game.levelScore -= 75;
                                        this.game.playSfx(-1, 177, 59);
                                    }
                                    this.game.sprites[this.index][0] = -1;
                                }
                                break;
                            case 6:
                                graphics.drawImage(this.game.poseFrames3[this.game.sprites[this.index][1]], 23, 59, Graphics.LEFT | Graphics.TOP);
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, 23, 59, 14, 14) && this.game.fireDown && this.game.shots >= 0) {
                                    if (this.game.sprites[this.index][1] <= 4) {
                                        this.game.levelScore += 100;
                                        this.game.playSfx(1, 23, 59);
                                        ++this.game.hitCount;
                                    } else {
                                        this.game.levelScore -= 75;
                                        this.game.playSfx(-1, 23, 59);
                                    }
                                    this.game.sprites[this.index][0] = -1;
                                }
                                break;
                            default:
                                break;
                            }
                        } else if (this.game.sprites[this.index][0] <= -22) {
                            if (this.game.sprites[this.index][3] >= 0) {
                                this.slotUsed[this.game.sprites[this.index][3]] = 0;
                            }
                            this.spawn(this.index);
                        }
                    }
                }

                // Flyers are only the sprites in slot 7. drawSlots also lowers the counter of the
                // same sprite later in the frame, so a flyer's counter drops by two per frame and
                // it stays visible about half its drawn lifetime.
                private void drawFlyers(Graphics graphics) {
                    for (this.index = 0; this.index < 2; ++this.index) {
                        switch (this.game.sprites[this.index][3]) {
                        case 7:
                            if (this.game.sprites[this.index][0]-- > 0) {
                                graphics.drawImage(this.game.poseFrames4[this.game.sprites[this.index][1]], this.flyX, 40, Graphics.LEFT | Graphics.TOP);
                                if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, this.flyX, 40, 14, 14) && this.game.fireDown && this.game.shots >= 0) {
                                    // Flyer frames 0 and 1 score 100, and frames 2 and 3 take 75
                                    // away.
                                    if (this.game.sprites[this.index][1] <= 1) {
                                        this.game.levelScore += 100;
                                        this.game.playSfx(1, this.flyX, 40);
                                        ++this.game.hitCount;
                                    } else {
                                        this.game.levelScore -= 75;
                                        this.game.playSfx(-1, this.flyX, 40);
                                    }
                                    this.game.sprites[this.index][0] = -1;
                                }
                            } else if (this.game.sprites[this.index][0] <= -22) {
                                if (this.game.sprites[this.index][3] >= 0) {
                                    this.slotUsed[this.game.sprites[this.index][3]] = 0;
                                }
                                this.spawn(this.index);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            };
            // Level 1 lasts 80 seconds.
            this.timeLeft = 80;
            return;
        case 2:
            this.resetLevel();
            // Levels 2 to 4 share one scheme. Each row is a target that appears at a random spot
            // for a limited age, is hidden when it times out or is kissed, and spawns again after
            // a wait. Level 2 adds animated scenery driven by seven small countdown timers.
            this.levelRunner = new LevelRunner(this) {
                Image background;
                // Scenery animation counters. Each counts down to 0 and reloads, and the drawn
                // frame is the counter divided by a step.
                int[] timers;
                Image[] bubbleImages;
                Image[] gImages;
                Image[] lImages;
                Image[] vImages;
                Image[] xImages;

                {
                    this.background = this.game.loadImage("/r/l2/bg.png");
                    this.game.poseFrames0 = new Image[5];
                    int n;
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames0[n] = this.game.loadImage("/r/pe/p" + n + "0.png");
                    }

                    System.out.println("levelScore = " + this.game.levelScore);
                    this.game.poseFrames1 = new Image[7];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames1[n] = this.game.loadImage("/r/pe/p" + n + "1.png");
                    }

                    for (n = 5; n < this.game.poseFrames1.length; ++n) {
                        this.game.poseFrames1[n] = this.game.loadImage("/r/l2/p" + n + "1.png");
                    }

                    this.game.poseFrames2 = new Image[7];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/pe/p" + n + "2.png");
                    }

                    for (n = 5; n < this.game.poseFrames2.length; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/l2/p" + n + "2.png");
                    }

                    System.out.println("levelScore = " + this.game.levelScore);
                    this.game.poseFrames3 = new Image[7];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/pe/p" + n + "3.png");
                    }

                    for (n = 5; n < this.game.poseFrames3.length; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/l2/p" + n + "3.png");
                    }

                    // Only the two shared frames are loaded here, so row 2 always picks a scoring
                    // frame.
                    this.game.poseFrames4 = new Image[2];
                    for (n = 0; n < this.game.poseFrames4.length; ++n) {
                        this.game.poseFrames4[n] = this.game.loadImage("/r/pe/p" + n + "4.png");
                    }

                    System.out.println("levelScore = " + this.game.levelScore);
                    // Timer n starts at n + 9 (9 to 15). draw reloads each one with its own period
                    // after it reaches 0.
                    this.timers = new int[7];
                    for (n = 0; n < this.timers.length; ++n) {
                        this.reset(n);
                    }

                    this.bubbleImages = new Image[2];
                    for (n = 0; n < 2; ++n) {
                        this.bubbleImages[n] = this.game.loadImage("/r/l2/b" + (n + 1) + ".png");
                    }

                    this.gImages = new Image[2];
                    for (n = 0; n < 2; ++n) {
                        this.gImages[n] = this.game.loadImage("/r/l2/g" + (n + 1) + ".png");
                    }

                    System.out.println("levelScore = " + this.game.levelScore);
                    this.lImages = new Image[2];
                    for (n = 0; n < 2; ++n) {
                        this.lImages[n] = this.game.loadImage("/r/l2/l" + (n + 1) + ".png");
                    }

                    this.vImages = new Image[2];
                    for (n = 0; n < 2; ++n) {
                        this.vImages[n] = this.game.loadImage("/r/l2/v" + (n + 1) + ".png");
                    }

                    System.out.println("levelScore = " + this.game.levelScore);
                    this.xImages = new Image[2];
                    for (n = 0; n < 2; ++n) {
                        this.xImages[n] = this.game.loadImage("/r/l2/x" + (n + 1) + ".png");
                    }

                    System.out.println("levelScore = " + this.game.levelScore);
                    // Three rows with six columns: row 0 near the floor, row 1 at y 155..178 with
                    // a frame set chosen by height, and row 2 at y 160..169 using poseFrames4.
                    this.game.sprites = new int[3][6];
                    for (n = 0; n < this.game.sprites.length; ++n) {
                        this.spawn(n);
                    }
                }

                // Column 0 gets 0 or 1, and any value other than -1 means showing. The age starts
                // at 20..29 and x at 20..219. The row's y and frames are then chosen per row.
                private void spawn(int sprite) {
                    this.game.sprites[sprite][0] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 2;
                    this.game.sprites[sprite][2] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 10 + 20;
                    this.game.sprites[sprite][3] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 200 + 20;

                    switch (sprite) {
                    case 0:
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 20 + 155;
                        this.assign(0);
                        break;
                    case 1:
                        // Row 1's height picks the frame set. Below 163 it uses poseFrames3, below
                        // 171 poseFrames2, and otherwise poseFrames1; for example, y 160 calls
                        // assign(3), which sets column 1 to 4.
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 24 + 155;
                        if (this.game.sprites[sprite][4] < 155 + 8) {
                            this.assign(3);
                        } else if (this.game.sprites[sprite][4] < 155 + 16) {
                            this.assign(2);
                        } else {
                            this.assign(1);
                        }
                        break;
                    case 2:
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 10 + 160;
                        this.assign(4);
                        break;
                    default:
                        break;
                    }
                }

                // Sets the pose frame, and for row 1 the frame set, on a fixed row for each kind.
                // Kind 0 writes row 0, kinds 1 to 3 write row 1 and kind 4 writes row 2. Each
                // frame range matches the length of the array that row draws from.
                private void assign(int kind) {
                    switch (kind) {
                    case 0:
                        this.game.sprites[0][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 5);
                        this.game.sprites[0][1] = 1;
                        break;
                    case 1:
                        this.game.sprites[1][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 7);
                        this.game.sprites[1][1] = 2;
                        break;
                    case 2:
                        this.game.sprites[1][5] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                        this.game.sprites[1][1] = 3;
                        break;
                    case 3:
                        this.game.sprites[1][5] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 7;
                        this.game.sprites[1][1] = 4;
                        break;
                    case 4:
                        this.game.sprites[2][5] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 2;
                        break;
                    default:
                        break;
                    }
                }

                private void reset(int timer) {
                    this.timers[timer] = timer + 9;
                }

                final void draw(Graphics graphics) {
                    graphics.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                    // The bubble frame is timers[0] / 5 while the timer cycles 9 down to 0. Values
                    // 5 to 9 show frame 1 and 0 to 4 show frame 0, so the two frames alternate
                    // every 5 frames.
                    graphics.drawImage(this.bubbleImages[this.timers[0] / 5], 88, 125, Graphics.LEFT | Graphics.TOP);
                    if (this.timers[0] <= 0) {
                        this.timers[0] = 9;
                    } else {
                        --this.timers[0];
                    }

                    // timers[5] cycles 15 to 0, and dividing by 8 gives frame 1 for 8 to 15 and
                    // frame 0 for 0 to 7. timers[4] below does the same with a 14 to 0 cycle.
                    graphics.drawImage(this.xImages[this.timers[5] / 8], 138, 137, Graphics.LEFT | Graphics.TOP);
                    if (this.timers[5] <= 0) {
                        this.timers[5] = 15;
                    } else {
                        --this.timers[5];
                    }

                    graphics.drawImage(this.xImages[this.timers[4] / 8], 35, 145, Graphics.LEFT | Graphics.TOP);
                    if (this.timers[4] <= 0) {
                        this.timers[4] = 14;
                    } else {
                        --this.timers[4];
                    }
                    // Rows 2 and 1 are drawn behind the v and g scenery, and row 0 in front of it.
                    this.drawSlot(graphics, 2);
                    this.drawSlot(graphics, 1);
                    // timers[6] cycles 15 to 0, and dividing by 10 gives frame 1 for 10 to 15.
                    // timers[1] below uses 11 to 0 divided by 6.
                    graphics.drawImage(this.vImages[this.timers[6] / 10], 160, 104, Graphics.LEFT | Graphics.TOP);
                    if (this.timers[6] <= 0) {
                        this.timers[6] = 15;
                    } else {
                        --this.timers[6];
                    }
                    graphics.drawImage(this.gImages[this.timers[1] / 6], 0, 162, Graphics.LEFT | Graphics.TOP);
                    if (this.timers[1] <= 0) {
                        this.timers[1] = 11;
                    } else {
                        --this.timers[1];
                    }

                    this.drawSlot(graphics, 0);
                    this.game.drawHud(graphics);
                    this.game.drawFeedback(graphics);
                }

                // Raises the age first. A shown target is drawn while its age is below 60 and is
                // hidden when it gets there. A hidden target waits until its age passes 100 and
                // then respawns. For example, a start age of 25 shows for 34 frames.
                private void drawSlot(Graphics graphics, int sprite) {
                    ++this.game.sprites[sprite][2];
                    switch (this.game.sprites[sprite][0]) {
                    case -1:
                        // A hidden row only counts up. When it respawns the method returns at
                        // once, so the new target cannot be hit on that frame.
                        if (this.game.sprites[sprite][2] > 100) {
                            this.spawn(sprite);
                            return;
                        }
                        break;
                    default:
                        if (this.game.sprites[sprite][2] < 60) {
                            switch (sprite) {
                            case 0:
                                graphics.drawImage(this.game.poseFrames0[this.game.sprites[sprite][5]], this.game.sprites[sprite][3], this.game.sprites[sprite][4], Graphics.LEFT | Graphics.TOP);
                                break;
                            case 1:
                                switch (this.game.sprites[sprite][1]) {
                                case 2:
                                    graphics.drawImage(this.game.poseFrames1[this.game.sprites[sprite][5]], this.game.sprites[sprite][3], this.game.sprites[sprite][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                case 3:
                                    graphics.drawImage(this.game.poseFrames2[this.game.sprites[sprite][5]], this.game.sprites[sprite][3], this.game.sprites[sprite][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                case 4:
                                    graphics.drawImage(this.game.poseFrames3[this.game.sprites[sprite][5]], this.game.sprites[sprite][3], this.game.sprites[sprite][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 2:
                                graphics.drawImage(this.game.poseFrames4[this.game.sprites[sprite][5]], this.game.sprites[sprite][3], this.game.sprites[sprite][4], Graphics.LEFT | Graphics.TOP);
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                        // Reached when the age hits 60. Moving the target to -1000 keeps it out of
                        // the hit test at the end of this method, since the cursor box never goes
                        // below x or y -6.
                        this.game.sprites[sprite][0] = -1;
                        this.game.sprites[sprite][4] = this.game.sprites[sprite][3] = -1000;
                        return;
                    }

                    // A 25 by 25 target box against the cursor box. Frames 0 to 4 score 100, and
                    // higher frames take 75 away.
                    if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, this.game.sprites[sprite][3], this.game.sprites[sprite][4], 25, 25) && this.game.fireDown && this.game.shots >= 0) {
                        if (this.game.sprites[sprite][5] <= 4) {
                            this.game.levelScore += 100;
                            ++this.game.hitCount;
                            // The kiss marker rises from 25 px below the target's top, and the
                            // angry marker from 52 px below.
                            this.game.playSfx(1, this.game.sprites[sprite][3], this.game.sprites[sprite][4] + 25);
                        } else {
                            this.game.levelScore -= 75;
                            this.game.playSfx(-1, this.game.sprites[sprite][3], this.game.sprites[sprite][4] + 52);
                        }
                        this.game.sprites[sprite][0] = -1;
                        this.game.sprites[sprite][4] = this.game.sprites[sprite][3] = -1000;
                        // A kissed target restarts at age 65, so it waits about 36 frames before
                        // passing 100 and respawning, shorter than the 40 to 80 frames of a
                        // timed-out one.
                        this.game.sprites[sprite][2] = 65;
                    }
                }
            };
            this.timeLeft = 80;
            return;
        case 3:
            this.resetLevel();
            // Level 3 uses the level 2 scheme without scenery. Its poseFrames2 and poseFrames3
            // have three penalty frames (5 to 7), its poseFrames4 has five frames, and hidden rows
            // respawn once their age reaches 110.
            this.levelRunner = new LevelRunner(this) {
                Image background;
                int row;

                {
                    this.background = this.game.loadImage("/r/l3/bg.png");
                    this.game.poseFrames0 = new Image[5];
                    int n;
                    for (n = 0; n < this.game.poseFrames0.length; ++n) {
                        this.game.poseFrames0[n] = this.game.loadImage("/r/pe/p" + n + "0.png");
                    }

                    this.game.poseFrames1 = new Image[7];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames1[n] = this.game.loadImage("/r/pe/p" + n + "1.png");
                    }

                    for (n = 5; n < this.game.poseFrames1.length; ++n) {
                        this.game.poseFrames1[n] = this.game.loadImage("/r/l3/p" + n + "1.png");
                    }

                    this.game.poseFrames2 = new Image[8];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/pe/p" + n + "2.png");
                    }

                    for (n = 5; n < this.game.poseFrames2.length; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/l3/p" + n + "2.png");
                    }

                    this.game.poseFrames3 = new Image[8];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/pe/p" + n + "3.png");
                    }

                    for (n = 5; n < this.game.poseFrames3.length; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/l3/p" + n + "3.png");
                    }

                    this.game.poseFrames4 = new Image[5];
                    for (n = 0; n < 2; ++n) {
                        this.game.poseFrames4[n] = this.game.loadImage("/r/pe/p" + n + "4.png");
                    }

                    for (n = 2; n < this.game.poseFrames4.length; ++n) {
                        this.game.poseFrames4[n] = this.game.loadImage("/r/l3/p" + n + "4.png");
                    }

                    this.game.sprites = new int[3][6];
                    for (n = 0; n < this.game.sprites.length; ++n) {
                        this.spawn(n);
                    }
                }

                private void spawn(int sprite) {
                    this.game.sprites[sprite][0] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 2;
                    this.game.sprites[sprite][2] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 10 + 20;
                    this.game.sprites[sprite][3] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 200 + 20;

                    switch (sprite) {
                    case 0:
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 20 + 155;
                        this.assign(0);
                        break;
                    case 1:
                        // Row 1 at y 155..184: below 165 it uses poseFrames3, below 175
                        // poseFrames2, otherwise poseFrames1. For example, y 170 calls assign(2),
                        // which sets column 1 to 3.
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 30 + 155;
                        if (this.game.sprites[sprite][4] < 165) {
                            this.assign(3);
                        } else if (this.game.sprites[sprite][4] < 175) {
                            this.assign(2);
                        } else {
                            this.assign(1);
                        }
                        break;
                    case 2:
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 10 + 110;
                        this.assign(4);
                        break;
                    default:
                        break;
                    }
                }

                private void assign(int kind) {
                    switch (kind) {
                    case 0:
                        this.game.sprites[0][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 5);
                        this.game.sprites[0][1] = 1;
                        break;
                    case 1:
                        this.game.sprites[1][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 7);
                        this.game.sprites[1][1] = 2;
                        break;
                    case 2:
                        // The 8-frame sets give 5 scoring frames and 3 penalty frames.
                        this.game.sprites[1][5] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 8;
                        this.game.sprites[1][1] = 3;
                        break;
                    case 3:
                        this.game.sprites[1][5] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 8;
                        this.game.sprites[1][1] = 4;
                        break;
                    case 4:
                        // Row 2 draws from five frames, of which only 0 and 1 score.
                        this.game.sprites[2][5] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 5;
                        break;
                    default:
                        break;
                    }
                }

                final void draw(Graphics graphics) {
                    graphics.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                    this.drawTargets(graphics);
                    this.game.drawHud(graphics);
                    this.game.drawFeedback(graphics);
                }

                private void drawTargets(Graphics graphics) {
                    // Rows are drawn from 2 down to 0, so row 0 appears in front. Timing follows
                    // level 2: shown while the age is below 60, respawn at 110.
                    for (this.row = 2; this.row >= 0; --this.row) {
                        ++this.game.sprites[this.row][2];
                        switch (this.game.sprites[this.row][0]) {
                        case -1:
                            if (this.game.sprites[this.row][2] >= 110) {
                                this.spawn(this.row);
                                continue;
                            }
                            break;
                        default:
                            if (this.game.sprites[this.row][2] < 60) {
                                switch (this.row) {
                                case 0:
                                    graphics.drawImage(this.game.poseFrames0[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                case 1:
                                    switch (this.game.sprites[1][1]) {
                                    case 2:
                                        graphics.drawImage(this.game.poseFrames1[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                        break;
                                    case 3:
                                        graphics.drawImage(this.game.poseFrames2[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                        break;
                                    case 4:
                                        graphics.drawImage(this.game.poseFrames3[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case 2:
                                    graphics.drawImage(this.game.poseFrames4[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            }
                            this.game.sprites[this.row][0] = -1;
                            this.game.sprites[this.row][4] = this.game.sprites[this.row][3] = -1000;
                            continue;
                        }

                        // Row 0 always scores, since its frames are all shared. Row 1 scores on
                        // frames 0 to 4 and row 2 on frames 0 and 1; other frames take 75 away.
                        if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, this.game.sprites[this.row][3], this.game.sprites[this.row][4], 25, 25) && this.game.fireDown && this.game.shots >= 0) {
                            switch (this.row) {
                            case 0:
                                this.game.levelScore += 100;
                                ++this.game.hitCount;
                                this.game.playSfx(1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 25);
                                break;
                            case 1:
                                if (this.game.sprites[this.row][5] <= 4) {
                                    this.game.levelScore += 100;
                                    ++this.game.hitCount;
                                    this.game.playSfx(1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 25);
                                } else {
                                    this.game.levelScore -= 75;
                                    this.game.playSfx(-1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 52);
                                }
                                break;
                            case 2:
                                if (this.game.sprites[this.row][5] <= 1) {
                                    this.game.levelScore += 100;
                                    ++this.game.hitCount;
                                    this.game.playSfx(1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 25);
                                } else {
                                    this.game.levelScore -= 75;
                                    this.game.playSfx(-1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 52);
                                }
                                break;
                            default:
                                break;
                            }
                            this.game.sprites[this.row][0] = -1;
                            this.game.sprites[this.row][2] = 65;
                            this.game.sprites[this.row][4] = this.game.sprites[this.row][3] = -1000;
                        }
                    }
                }
            };
            // Level 3 lasts 120 seconds.
            this.timeLeft = 120;
            return;
        case 4:
            this.resetLevel();
            // Level 4 has four rows: floor, a middle row whose height picks its frame set, a
            // higher row and a fixed top row at y 27. For most rows the random 0 or 1 in column 0
            // decides whether the pose is a scoring frame or a penalty frame.
            this.levelRunner = new LevelRunner(this) {
                Image background;
                Image foreground;
                Image band;
                int row;

                {
                    this.background = this.game.loadImage("/r/l4/bg.png");
                    this.foreground = this.game.loadImage("/r/l4/bg2.png");
                    this.band = this.game.loadImage("/r/l4/bg1.png");
                    this.game.poseFrames0 = new Image[5];
                    int n;
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames0[n] = this.game.loadImage("/r/pe/p" + n + "0.png");
                    }

                    // Only the five shared frames, so a row 1 target in this set always scores.
                    this.game.poseFrames1 = new Image[5];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames1[n] = this.game.loadImage("/r/pe/p" + n + "1.png");
                    }

                    this.game.poseFrames2 = new Image[8];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/pe/p" + n + "2.png");
                    }

                    for (n = 5; n < this.game.poseFrames2.length; ++n) {
                        this.game.poseFrames2[n] = this.game.loadImage("/r/l4/p" + n + "2.png");
                    }

                    this.game.poseFrames3 = new Image[8];
                    for (n = 0; n < 5; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/pe/p" + n + "3.png");
                    }

                    for (n = 5; n < this.game.poseFrames3.length; ++n) {
                        this.game.poseFrames3[n] = this.game.loadImage("/r/l4/p" + n + "3.png");
                    }

                    this.game.poseFrames4 = new Image[4];
                    for (n = 0; n < 2; ++n) {
                        this.game.poseFrames4[n] = this.game.loadImage("/r/pe/p" + n + "4.png");
                    }

                    for (n = 2; n < this.game.poseFrames4.length; ++n) {
                        this.game.poseFrames4[n] = this.game.loadImage("/r/l4/p" + n + "4.png");
                    }

                    // Four rows, each spawned once. The age rule is: shown while below 66, respawn
                    // at 120.
                    this.game.sprites = new int[4][6];
                    for (n = 0; n < this.game.sprites.length; ++n) {
                        this.spawn(n);
                    }
                }

                private void spawn(int sprite) {
                    this.game.sprites[sprite][0] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 2;
                    this.game.sprites[sprite][2] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 10 + 20;
                    this.game.sprites[sprite][3] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 200 + 20;

                    switch (sprite) {
                    case 0:
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 20 + 155;
                        this.assign(0);
                        break;
                    case 1:
                        // Row 1 at y 145..174: below 155 it uses poseFrames3, below 165
                        // poseFrames2, otherwise poseFrames1.
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 30 + 145;
                        if (this.game.sprites[sprite][4] < 155) {
                            this.assign(3);
                        } else if (this.game.sprites[sprite][4] < 165) {
                            this.assign(2);
                        } else {
                            this.assign(1);
                        }
                        break;
                    case 2:
                        this.game.sprites[sprite][4] = (this.game.random.nextInt() & Integer.MAX_VALUE) % 10 + 110;
                        this.assign(4);
                        break;
                    case 3:
                        this.game.sprites[sprite][4] = 27;
                        this.assign(5);
                        break;
                    default:
                        break;
                    }
                }

                private void assign(int kind) {
                    switch (kind) {
                    case 0:
                        this.game.sprites[0][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 5);
                        break;
                    case 1:
                        this.game.sprites[1][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 5);
                        this.game.sprites[1][1] = 2;
                        break;
                    case 2:
                        // Column 0 decides the outcome: 0 picks a scoring frame 0..4, and 1 picks
                        // a penalty frame 5..7. Both values still count as showing.
                        switch (this.game.sprites[1][0]) {
                        case 0:
                            this.game.sprites[1][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 5);
                            break;
                        case 1:
                            this.game.sprites[1][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 3 + 5);
                            break;
                        default:
                            break;
                        }
                        this.game.sprites[1][1] = 3;
                        break;
                    case 3:
                        switch (this.game.sprites[1][0]) {
                        case 0:
                            this.game.sprites[1][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 5);
                            break;
                        case 1:
                            this.game.sprites[1][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 3 + 5);
                            break;
                        default:
                            break;
                        }
                        this.game.sprites[1][1] = 4;
                        break;
                    case 4:
                        switch (this.game.sprites[2][0]) {
                        case 0:
                            this.game.sprites[2][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 5);
                            break;
                        case 1:
                            this.game.sprites[2][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 3 + 5);
                            break;
                        default:
                            break;
                        }
                        break;
                    case 5:
                        // The top row uses the same coin: 0 picks frame 0 or 1, which score, and 1
                        // picks frame 2 or 3, which take points away.
                        switch (this.game.sprites[3][0]) {
                        case 0:
                            this.game.sprites[3][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 2);
                            break;
                        case 1:
                            this.game.sprites[3][5] = Math.abs((this.game.random.nextInt() & Integer.MAX_VALUE) % 2 + 2);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }

                final void draw(Graphics graphics) {
                    graphics.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                    this.drawTargets(graphics);
                    // The bands and foreground are drawn after the targets, so they cover any
                    // target they overlap, including the top row at y 27.
                    this.drawBands(graphics);
                    this.game.drawHud(graphics);
                    this.game.drawFeedback(graphics);
                }

                private void drawBands(Graphics graphics) {
                    for (this.row = 3; this.row >= 0; --this.row) {
                        // Four band images at y 4, spaced 49 px apart: x 26, 75, 124 and 173.
                        graphics.drawImage(this.band, 26 + 47 * this.row + this.row * 2, 4, Graphics.LEFT | Graphics.TOP);
                    }
                    graphics.drawImage(this.foreground, 0, 40, Graphics.LEFT | Graphics.TOP);
                }

                private void drawTargets(Graphics graphics) {
                    for (this.row = 3; this.row >= 0; --this.row) {
                        ++this.game.sprites[this.row][2];
                        switch (this.game.sprites[this.row][0]) {
                        case -1:
                            if (this.game.sprites[this.row][2] >= 120) {
                                this.spawn(this.row);
                                continue;
                            }
                            break;
                        default:
                            if (this.game.sprites[this.row][2] < 66) {
                                switch (this.row) {
                                case 0:
                                    graphics.drawImage(this.game.poseFrames0[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                case 1:
                                    switch (this.game.sprites[1][1]) {
                                    case 2:
                                        graphics.drawImage(this.game.poseFrames1[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                        break;
                                    case 3:
                                        graphics.drawImage(this.game.poseFrames2[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                        break;
                                    case 4:
                                        graphics.drawImage(this.game.poseFrames3[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case 2:
                                    // Row 2 draws from poseFrames3 as well, matching the 0..7
                                    // frames assign(4) picks.
                                    graphics.drawImage(this.game.poseFrames3[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                case 3:
                                    graphics.drawImage(this.game.poseFrames4[this.game.sprites[this.row][5]], this.game.sprites[this.row][3], this.game.sprites[this.row][4], Graphics.LEFT | Graphics.TOP);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            }
                            this.game.sprites[this.row][0] = -1;
                            this.game.sprites[this.row][4] = this.game.sprites[this.row][3] = -1000;
                            continue;
                        }

                        if (GameCanvas.rectsOverlap(this.game.cursorX + 4, this.game.cursorY + 4, 11, 11, this.game.sprites[this.row][3], this.game.sprites[this.row][4], 25, 25) && this.game.fireDown && this.game.shots >= 0) {
                            // Rows 0 to 2 score on frames 0 to 4 and the top row on frames 0 and
                            // 1; any other frame takes 75 away. Setting the age to 65 gives the
                            // shortest wait before the respawn at 120.
                            switch (this.row) {
                            case 0:
                            case 1:
                            case 2:
                                if (this.game.sprites[this.row][5] <= 4) {
                                    this.game.levelScore += 100;
                                    ++this.game.hitCount;
                                    this.game.playSfx(1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 25);
                                } else {
                                    this.game.levelScore -= 75;
                                    this.game.playSfx(-1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 52);
                                }
                                break;
                            case 3:
                                if (this.game.sprites[this.row][5] <= 1) {
                                    this.game.levelScore += 100;
                                    ++this.game.hitCount;
                                    this.game.playSfx(1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 25);
                                } else {
                                    this.game.levelScore -= 75;
                                    this.game.playSfx(-1, this.game.sprites[this.row][3], this.game.sprites[this.row][4] + 52);
                                }
                                break;
                            default:
                                break;
                            }
                            this.game.sprites[this.row][0] = -1;
                            this.game.sprites[this.row][4] = this.game.sprites[this.row][3] = -1000;
                            this.game.sprites[this.row][2] = 65;
                        }
                    }
                }
            };
            // Level 4 lasts 180 seconds.
            this.timeLeft = 180;
            break;
        default:
            break;
        }
    }

    /**
     * The pause menu's "Main Menu" and the score screen's OK both end the game here: level 1,
     * scores and counts cleared, the music rebuilt, menu state 0 and scene 1.
     */
    final void returnToMainMenu() {
        this.level = 1;
        this.totalScore = 0;
        this.levelScore = 0;
        this.hitTotal = 0;
        this.accuracyTotal = 0;
        this.pressTotal = 0;
        this.resetLevel();
        this.menu.setState(0);
        // playSfx may have replaced the music with an effect player, so the current player is
        // closed and the looping music built again.
        this.stopMusic();
        this.prepareMusic();
        // The rebuilt music starts only when sound is on; otherwise it is left stopped.
        switch (this.soundMode) {
        case 1:
            try {
                this.player.start();
            } catch (MediaException e) {
            }
            break;
        case 2:
            try {
                this.player.stop();
            } catch (MediaException e) {
            }
            break;
        default:
            break;
        }
        this.scene = 1;
    }

    /**
     * Drops every level-specific reference, including the runner, frame sets and sprite table, and
     * asks for garbage collection, so the next level's images fit in memory. It also refills shots
     * to 6 and clears the marker. menuScreen and countryScreen are nulled too; the submit prompt
     * recreates them when needed.
     */
    final void resetLevel() {
        this.levelRunner = null;
        this.poseFrames0 = null;
        this.poseFrames1 = null;
        this.poseFrames2 = null;
        this.poseFrames3 = null;
        this.poseFrames4 = null;
        this.sprites = null;
        this.menuScreen = null;
        this.countryScreen = null;
        this.shots = 6;
        this.reloading = false;
        this.feedbackType = 0;
        this.feedbackY = 0;
        this.feedbackX = 0;
        this.feedbackFrame = 0;

        System.gc();
    }

    /**
     * Puts intro pictures into the HUD fields. drawIntro nulls these fields when the intro ends,
     * which is what makes the HUD loaders fetch the real images later.
     */
    private void loadIntroImages() {
        this.footerImage = this.loadImage("/r/in/ib.png");
        this.headerImage = this.loadImage("/r/in/m_b.png");
        this.labelImage = this.loadImage("/r/in/i_t.png");
        this.scoreDigits = new Image[2];
        for (int index = 0; index < this.scoreDigits.length; ++index) {
            this.scoreDigits[index] = this.loadImage("/r/in/m_i_h" + index + ".png");
        }
        this.timerDigits = new Image[3];
        for (int index = 0; index < this.timerDigits.length; ++index) {
            this.timerDigits[index] = this.loadImage("/r/in/i_k" + index + ".png");
        }
    }

    private void requestRepaint() {
        this.repaint();
    }

    /**
     * Drawing and per-frame logic happen together here, so counters, level updates and scene
     * changes advance once per painted frame, and their speed follows the frame thread's pacing.
     */
    public final void paint(Graphics graphics) {
        switch (this.scene) {
        case 0:
            this.drawIntro(graphics);
            return;
        case 1:
            this.menu.draw(graphics);
            return;
        // Scene 2 draws nothing, so the previous frame stays on screen.
        case 2:
            return;
        case 3:
            if (!this.paused) {
                // The runner draws first and then updates. The next frame therefore shows the
                // update, and hit tests inside draw see the cursor from the previous update.
                this.levelRunner.draw(graphics);
                this.levelRunner.update();
                return;
            }
            // The button is centred on the screen.
            graphics.drawImage(this.buttonIdle, this.width / 2, this.height / 2 - 21, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0xFFFFFF);
            TextRenderer.drawString(graphics, "PAUSE", this.width / 2, this.height / 2 - 15, this.fontDark);
            return;
        case 4:
            this.drawBackground(graphics);
            this.drawLevelIntro(graphics);
            // After select on the level intro, the counter steps by 5 each frame and the black bar
            // grows 10 px per step. At 20 the old level data is released, at 40 the new level
            // loads, and at 60 play begins.
            if (this.fadingOut) {
                // Level assets are released and loaded while the progress bar fills
                this.frameCounter += 5;
                switch (this.frameCounter) {
                case 20:
                    this.resetLevel();
                    break;
                case 40:
                    this.loadLevel(this.level);
                    break;
                case 60:
                    this.scene = 3;
                    this.frameCounter = 0;
                    this.fadingOut = false;
                    // The menu is dropped during play. The pause key builds a new one with the
                    // pause page.
                    this.menu = null;
                    // Cleared here because the scene 4 keys and menu state 30 used levelScore as a
                    // flag.
                    this.levelScore = 0;
                    System.gc();
                    break;
                default:
                    break;
                }
                graphics.setColor(0);
                graphics.fillRect(60, 295, this.frameCounter * 2, 5);
            }
            break;
        case 5:
            // The results screen counts frames. At 15 a failed level preloads the fail pictures.
            // From then on the counter reaches 25 and is set back to 24 on every frame, parking it
            // at 24, and only then does keyPressed accept select.
            ++this.frameCounter;
            this.drawBackground(graphics);
            switch (this.courseStatus) {
            case 1:
                TextRenderer.drawString(graphics, "COURSE COMPLETED", this.width / 2, 120, this.fontDark);
                break;
            default:
                break;
            }
            TextRenderer.drawString(graphics, "ACCURACY", this.width / 2 - 20, 135, this.fontDark);
            TextRenderer.drawString(graphics, "" + this.accuracy + "%", this.width / 2 + 36, 137, this.fontDark);
            TextRenderer.drawString(graphics, "Level Score:", this.width / 2 - 15, 165, this.fontDark);
            graphics.fillRect(this.width / 2 + 20, 161, 50, 15);
            TextRenderer.drawString(graphics, "" + this.levelScore, this.width / 2 + 36, 164, this.fontLight);
            TextRenderer.drawString(graphics, "Bonus:", this.width / 2 - 32, 185, this.fontDark);
            graphics.fillRect(this.width / 2 + 20, 181, 50, 15);
            TextRenderer.drawString(graphics, "" + this.bonus, this.width / 2 + 36, 184, this.fontLight);
            TextRenderer.drawString(graphics, "Total Score:", this.width / 2 - 15, 205, this.fontDark);
            graphics.fillRect(this.width / 2 + 20, 201, 50, 15);
            TextRenderer.drawString(graphics, "" + this.totalScore, this.width / 2 + 36, 204, this.fontLight);
            switch (this.frameCounter) {
            case 15:
                switch (this.courseStatus) {
                case -1:
                    // Preload the game-over screen
                    this.overlayImage = null;
                    this.overlayImage = this.loadImage("/r/go.png");
                    this.panelImage = null;
                    this.panelImage = this.loadImage("/r/go_h.png");
                    this.menuBarImage = null;
                    this.menuBarImage = this.loadImage("/r/in/m_b.png");
                    System.gc();
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            if (this.frameCounter >= 20) {
                switch (this.frameCounter) {
                case 25:
                    --this.frameCounter;
                    break;
                default:
                    break;
                }
                return;
            }
            break;
        case 6:
            this.drawSubmitPrompt(graphics);
            return;
        case 7:
            // The fail screen parks its counter the same way at 5 (up to 6 and back), and the
            // select key waits for 5.
            ++this.frameCounter;
            graphics.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.overlayImage, 18, 13, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.menuBarImage, 89, 42, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.panelImage, 146, 10, Graphics.LEFT | Graphics.TOP);

            TextRenderer.drawString(graphics, "TSK TSK...", this.width / 2 - 65, 92, this.fontDark);
            TextRenderer.drawString(graphics, "YOU FAILED!!", this.width / 2 - 60, 111, this.fontDark);
            TextRenderer.drawString(graphics, "Looks Like you need ", this.width / 2 - 43, 130, this.fontDark);
            TextRenderer.drawString(graphics, "more practice to pass ", this.width / 2 - 38, 142, this.fontDark);
            TextRenderer.drawString(graphics, "with flying colours!!", this.width / 2 - 43, 154, this.fontDark);

            TextRenderer.drawString(graphics, "Your Score", this.width / 2 - 58, 173, this.fontDark);
            graphics.setColor(0);
            graphics.fillRect(31, 188, 55, 16);
            TextRenderer.drawString(graphics, this.totalScore + "", this.width / 2 - 63, 192, this.fontLight);
            switch (this.frameCounter) {
            case 6:
                --this.frameCounter;
                break;
            default:
                break;
            }
            return;
        case 9:
            // Splash screen with loading bar
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.drawImage(this.panelImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Splash progress. With the extra step and the step back below, the counter moves 1
            // per frame up to 10, then 2 per frame until 14, 1 until 59, 2 until about 91 and 1
            // after that. It always lands exactly on 105 and 140.
            ++this.frameCounter;
            if (this.frameCounter < 105) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect((this.width - 100) / 2, this.height - 20, 100, 10);
            }
            if (this.frameCounter <= 105 && this.frameCounter >= 5) {
                if (this.frameCounter > 10 && this.frameCounter <= 90) {
                    ++this.frameCounter;
                }
                if (this.frameCounter > 15 && this.frameCounter <= 60) {
                    --this.frameCounter;
                }
                graphics.setColor(0xFF0000);
                // The red part is frameCounter - 5 px wide, so it fills the 100 px track exactly
                // at 105.
                graphics.fillRect((this.width - 100) / 2, this.height - 20, this.frameCounter - 5, 10);
            }
            switch (this.frameCounter) {
            case 105:
                this.panelImage = null;
                // Frame 105 swaps the splash picture and loads the play images. Frame 140 starts
                // the intro and the music, which a failed start leaves silent.
                this.panelImage = this.loadImage("/r/g2w.png");
                this.loadPlayAssets();
                break;
            case 140:
                this.scene = 0;
                this.frameCounter = 0;
                this.panelImage = null;
                try {
                    this.player.start();
                } catch (MediaException e) {
                }
                break;
            default:
                break;
            }
            return;
        case 10:
            this.countryScreen.draw(graphics);
            return;
        case 11:
            graphics.drawImage(this.menuBarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            // The totals are divided by 4. Counts below 4 are shown as they are, since n % 4
            // equals n there; for example, 3 shows 3 and 10 shows 2.
            TextRenderer.drawString(graphics, "" + this.accuracyTotal / 4 + "%", 120, 134, this.fontDark);
            if (this.hitTotal < 4) {
                TextRenderer.drawString(graphics, this.hitTotal % 4 + "", 120, 164, this.fontDark);
            } else {
                TextRenderer.drawString(graphics, this.hitTotal / 4 + "", 120, 164, this.fontDark);
            }

            if (this.pressTotal < 4) {
                TextRenderer.drawString(graphics, this.pressTotal % 4 + "", 120, 196, this.fontDark);
            } else {
                TextRenderer.drawString(graphics, this.pressTotal / 4 + "", 120, 196, this.fontDark);
            }

            TextRenderer.drawString(graphics, "" + this.totalScore, 120, 225, this.fontDark);
            return;
        case 100:
            // Shows overlayImage for 20 frames and then the results. Scene 101 waits the same 20
            // frames without drawing, and scene 102 keeps drawing menuBarImage.
            graphics.drawImage(this.overlayImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.BOTTOM);
            ++this.frameCounter;
            if (this.frameCounter >= 20) {
                this.scene = 5;
                this.frameCounter = 0;
                this.overlayImage = null;
                return;
            }
            break;
        case 101:
            ++this.frameCounter;
            if (this.frameCounter >= 20) {
                this.scene = 5;
                this.frameCounter = 0;
                this.overlayImage = null;
                return;
            }
            break;
        case 102:
            graphics.drawImage(this.menuBarImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        default:
            break;
        }
    }

    /**
     * The two labels name the keys keyPressed accepts in scene 6: # to skip submitting and * to
     * pick a country first.
     */
    private void drawSubmitPrompt(Graphics graphics) {
        this.drawBackground(graphics);
        this.textRenderer.draw(graphics, 110, 14, this.fontDark);
        TextRenderer.drawString(graphics, "No(#)", this.width - 50, this.height - 25, this.fontDark);
        TextRenderer.drawString(graphics, "Yes(*)", 60, this.height - 25, this.fontDark);
    }

    private void drawLevelIntro(Graphics graphics) {
        switch (this.level) {
        case 1:
        case 2:
        case 3:
        case 4:
            this.drawLevelInfo(graphics);
            break;
        default:
            break;
        }
    }

    /**
     * Draws the intro panel and the text for the current level. The target figures are fixed text
     * here; this method does not compare them with the score.
     */
    private void drawLevelInfo(Graphics graphics) {
        graphics.drawImage(this.panelImage, this.width / 2, 110, Graphics.HCENTER | Graphics.TOP);
        switch (this.level) {
        case 1:
            TextRenderer.drawString(graphics, "  THE CAFE           ", 80, 143, this.fontDark);
            TextRenderer.drawString(graphics, "Your Objective:      ", 90, 158, this.fontDark);
            TextRenderer.drawString(graphics, "Kiss the hot girls and", 95, 170, this.fontDark);
            TextRenderer.drawString(graphics, "to pass score points  ", 95, 182, this.fontDark);
            TextRenderer.drawString(graphics, "with flying colours.  ", 95, 194, this.fontDark);
            TextRenderer.drawString(graphics, "Negative Marks for Kissing... ", 120, 212, this.fontDark);
            TextRenderer.drawString(graphics, "-Ugly waiters       ", 95, 224, this.fontDark);
            TextRenderer.drawString(graphics, "-The fat pimply geek", 98, 236, this.fontDark);
            TextRenderer.drawString(graphics, "-Large & hungry love", 98, 248, this.fontDark);
            TextRenderer.drawString(graphics, " struck aunty.      ", 95, 260, this.fontDark);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(68, 280, 44, 15);
            TextRenderer.drawString(graphics, "Target:             ", 130, 282, this.fontDark);
            graphics.setColor(0);
            graphics.fillRect(68 + 44, 280, 70, 15);
            TextRenderer.drawString(graphics, "1500 points", 130 + 19, 282, this.fontLight);
            return;
        case 2:
            TextRenderer.drawString(graphics, "  DISCO DUDE         ", 80, 143, this.fontDark);
            TextRenderer.drawString(graphics, "Your Objective:      ", 90, 159, this.fontDark);
            TextRenderer.drawString(graphics, "Kiss the hot girls and", 95, 170, this.fontDark);
            TextRenderer.drawString(graphics, "to pass score points  ", 95, 182, this.fontDark);
            TextRenderer.drawString(graphics, "with flying colours.  ", 95, 194, this.fontDark);
            TextRenderer.drawString(graphics, "Negative Marks for Kissing... ", 120, 212, this.fontDark);
            TextRenderer.drawString(graphics, "-Ugly waiters        ", 95, 224, this.fontDark);
            TextRenderer.drawString(graphics, "-Bouncers            ", 96, 236, this.fontDark);
            TextRenderer.drawString(graphics, "-Hippie Male Dancers ", 95, 248, this.fontDark);
            TextRenderer.drawString(graphics, " that look like women.", 100, 260, this.fontDark);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(68, 280, 44, 15);
            TextRenderer.drawString(graphics, "Target:             ", 130, 282, this.fontDark);
            graphics.setColor(0);
            graphics.fillRect(68 + 44, 280, 70, 15);
            TextRenderer.drawString(graphics, "2000 points", 130 + 19, 282, this.fontLight);
            return;
        case 3:
            TextRenderer.drawString(graphics, "  MOVIE JUNKIE       ", 80, 143, this.fontDark);
            TextRenderer.drawString(graphics, "Your Objective:      ", 90, 159, this.fontDark);
            TextRenderer.drawString(graphics, "Kiss the hot girls and", 95, 170, this.fontDark);
            TextRenderer.drawString(graphics, "to pass score points  ", 95, 182, this.fontDark);
            TextRenderer.drawString(graphics, "with flying colours.  ", 95, 194, this.fontDark);
            TextRenderer.drawString(graphics, "Negative Marks for Kissing... ", 120, 212, this.fontDark);
            TextRenderer.drawString(graphics, "-The usher ugly girls", 95, 224, this.fontDark);
            TextRenderer.drawString(graphics, "-The envious old man ", 98, 236, this.fontDark);
            TextRenderer.drawString(graphics, "-The fat lady who can't", 104, 248, this.fontDark);
            TextRenderer.drawString(graphics, " resist your charm.  ", 96, 260, this.fontDark);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(68, 280, 44, 15);
            TextRenderer.drawString(graphics, "Target:             ", 130, 282, this.fontDark);
            graphics.setColor(0);
            graphics.fillRect(68 + 44, 280, 70, 15);
            TextRenderer.drawString(graphics, "3000 points", 130 + 19, 282, this.fontLight);
            return;
        case 4:
            TextRenderer.drawString(graphics, "THE CASANOVA ACADEMY FINALS", 106, 143, this.fontDark);
            TextRenderer.drawString(graphics, "Your Objective:      ", 90, 159, this.fontDark);
            TextRenderer.drawString(graphics, "Kiss the hot girls and", 95, 170, this.fontDark);
            TextRenderer.drawString(graphics, "score points To graduate.", 105, 182, this.fontDark);
            TextRenderer.drawString(graphics, "with flying colours.  ", 95, 194, this.fontDark);
            TextRenderer.drawString(graphics, "Negative Marks for Kissing... ", 120, 212, this.fontDark);
            TextRenderer.drawString(graphics, "-The sweeper         ", 95, 224, this.fontDark);
            TextRenderer.drawString(graphics, "-The watchman,ugly girls", 105, 236, this.fontDark);
            TextRenderer.drawString(graphics, "-The dean of the academy,", 110, 248, this.fontDark);
            TextRenderer.drawString(graphics, " Dr. Mojo            ", 95, 260, this.fontDark);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(68, 280, 44, 15);
            TextRenderer.drawString(graphics, "Target:             ", 130, 282, this.fontDark);
            graphics.setColor(0);
            graphics.fillRect(68 + 44, 280, 70, 15);
            TextRenderer.drawString(graphics, "4000 points", 130 + 19, 282, this.fontLight);
            break;
        default:
            break;
        }
    }

    /**
     * Key handling follows the scene. Play keys only set flags and counters that the frame logic
     * reads; menu, picker and prompt keys are passed on or change scene directly.
     */
    public final void keyPressed(int key) {
        switch (this.scene) {
        case 1:
            this.menu.onKey(key);
            return;
        case 3:
            switch (key) {
            case -22:
                // This play key toggles pause without leaving scene 3; run's countdown also stops
                // while paused.
                this.paused = !this.paused;
                break;
            case -21:
                // The other play key opens the pause page. paused is flipped so that the page's
                // Continue item can flip it back, and scene 1 sends the next keys to the menu.
                if (this.menu == null) {
                    this.menu = new MainMenu(99);
                } else {
                    this.menu.setState(99);
                }
                this.paused = !this.paused;
                this.scene = 1;
                break;
            case -20:
            case Canvas.KEY_NUM5:
                // fireDown stays set until any key is released. Hit tests read it on every frame
                // it is set. A press during a reload spends no shot, so it cannot kiss either.
                this.fireDown = !this.reloading;
                // Every press counts toward pressCount, even with no shots or during a reload.
                ++this.pressCount;
                if (this.shots >= 0 && !this.reloading) {
                    --this.shots;
                }
                break;
            case -6:
            case Canvas.KEY_NUM8:
                this.moveDirection = 64;
                break;
            case -5:
            case Canvas.KEY_NUM6:
                this.moveDirection = 16;
                break;
            case -2:
            case Canvas.KEY_NUM4:
                this.moveDirection = 8;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                this.moveDirection = 128;
                break;
            case Canvas.KEY_NUM0:
                // A reload starts only when a shot is missing and none is already running. drawHud
                // then refills one shot per frame.
                if (this.shots < 6 && !this.reloading) {
                    this.reloading = true;
                }
                break;
            default:
                break;
            }
            return;
        case 4:
            switch (key) {
            case -20:
            case Canvas.KEY_NUM5:
                // Select starts the timed loading sequence that paint runs.
                this.fadingOut = true;
                break;
            case -6:
            case Canvas.KEY_NUM8:
                this.levelScore = 1;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                this.levelScore = 0;
                break;
            default:
                break;
            }
            return;
        case 5:
            switch (key) {
            case -20:
            case Canvas.KEY_NUM5:
                switch (this.courseStatus) {
                case -1:
                    // On a failure, select works only once the results counter is parked at 24. It
                    // opens the fail screen with level back to 1 and the submit text prepared.
                    if (this.frameCounter == 24) {
                        this.scene = 7;
                        this.level = 1;
                        this.frameCounter = 0;
                        this.textRenderer.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
                    }
                    return;
                case 1:
                    switch (this.frameCounter) {
                    case 24:
                        // On a pass, select moves to the next level's intro with that level's
                        // panel. After level 4 it opens the totals screen instead, making sure a
                        // menu exists for it.
                        ++this.level;
                        if (this.level <= 4) {
                            this.levelScore = 0;
                            this.scene = 4;
                            switch (this.level) {
                            case 2:
                                this.panelImage = null;
                                this.panelImage = this.loadImage("/r/c2.png");
                                break;
                            case 3:
                                this.panelImage = null;
                                this.panelImage = this.loadImage("/r/c3.png");
                                break;
                            case 4:
                                this.panelImage = null;
                                this.panelImage = this.loadImage("/r/c4.png");
                                break;
                            default:
                                break;
                            }
                        } else {
                            if (this.menu == null) {
                                this.menu = new MainMenu(0);
                            }
                            this.scene = 11;
                            this.overlayImage = null;
                        }
                        this.frameCounter = 0;
                        return;
                    default:
                        return;
                    }
                default:
                    return;
                }
            default:
                break;
            }
            return;
        case 6:
            // The submit prompt may be reached after the menu and menuScreen were nulled, so both
            // are created if missing. # opens menuScreen set up without a country. * sets it up
            // for a country and opens the picker, whose select shows menuScreen.
            if (this.menu == null) {
                this.menu = new MainMenu(0);
            }
            if (this.menuScreen == null) {
                this.menuScreen = new MenuScreen(this.midlet);
            }
            switch (key) {
            case -22:
            case Canvas.KEY_POUND:
                this.menuScreen.setup(false, this.totalScore);
                this.midlet.display.setCurrent(this.menuScreen);
                break;
            case -21:
            case Canvas.KEY_STAR:
                if (this.countryScreen == null) {
                    this.countryScreen = new CountryScreen();
                }
                this.menuScreen.setup(true, this.totalScore);
                this.scene = 10;
                break;
            default:
                break;
            }
            this.frameCounter = 0;
            return;
        case 7:
            switch (key) {
            case -20:
            case Canvas.KEY_NUM5:
                // Select on the fail screen works only once its counter is parked at 5. It frees
                // the three fail pictures and opens the submit prompt, which draws the text set on
                // the way in.
                if (this.frameCounter == 5) {
                    this.frameCounter = 0;
                    this.scene = 6;
                    this.menuBarImage = null;
                    this.overlayImage = null;
                    this.panelImage = null;
                }
                break;
            default:
                break;
            }
            return;
        case 10:
            this.countryScreen.onKey(key);
            return;
        case 11:
            // Any key leaves the totals screen for the completion page and clears the totals. That
            // page's key then leads to the submit prompt.
            this.menu.setState(6);
            if (this.menuScreen == null) {
                this.menuScreen = new MenuScreen(this.midlet);
            }
            this.scene = 1;
            this.menuBarImage = null;
            this.hitTotal = 0;
            this.accuracyTotal = 0;
            this.pressTotal = 0;
            break;
        default:
            break;
        }
    }

    /**
     * Any release stops both movement and fire, whichever key was released. Holding a direction
     * while releasing fire stops the movement too.
     */
    public final void keyReleased(int key) {
        this.moveDirection = 0;
        this.fireDown = false;
    }

    /**
     * A marker rises one pixel per frame for three frames. The next frame clears feedbackType,
     * which lets playSfx start another marker.
     */
    final void drawFeedback(Graphics graphics) {
        switch (this.feedbackType) {
        case -1:
            if (this.feedbackFrame < 3) {
                ++this.feedbackFrame;
                // The marker's bottom centre sits at the hit point.
                graphics.drawImage(this.angryImage, this.feedbackX + 10, this.feedbackY - this.feedbackFrame, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            }
            this.feedbackType = 0;
            return;
        case 1:
            if (this.feedbackFrame < 3) {
                ++this.feedbackFrame;
                graphics.drawImage(this.loveImage, this.feedbackX + 10, this.feedbackY - this.feedbackFrame, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            }
            this.feedbackType = 0;
            break;
        default:
            break;
        }
    }

    /**
     * Stops and closes the current player and drops it, so the next sound or music needs a new
     * Player. It is synchronized with the static createPlayer on a different lock.
     */
    final synchronized void stopMusic() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (MediaException e) {
            }
            this.player.close();
            this.player = null;
        }
    }

    // Shows a kiss (1) or angry (-1) marker at the given spot and, with sound on, plays the
    // matching sound
    final void playSfx(int type, int x, int y) {
        // A new marker and sound start only while no marker is showing. A hit during another hit's
        // three marker frames still changes the score, but gets no marker or sound of its own.
        switch (this.feedbackType) {
        case 0:
            this.feedbackX = x;
            this.feedbackY = y;
            this.feedbackFrame = 0;
            this.feedbackType = type;
            // Closes whatever is playing, including the music, before building the effect player.
            // Music is built again only in returnToMainMenu.
            this.stopMusic();
            switch (type) {
            case -1:
                this.player = createPlayer(this.wrongMidi);
                break;
            case 1:
                this.player = createPlayer(this.kissMidi);
                break;
            default:
                break;
            }

            // With sound off (soundMode 2) the effect is loaded but not played.
            switch (this.soundMode) {
            case 1:
                try {
                    this.player.start();
                } catch (MediaException e) {
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Draws the score's size in digit images and a minus sign when it is negative. A score of 1000
     * or more uses four digits, for example 1250 gives 1, 2, 5, 0; a smaller one uses three, so
     * -175 gives a minus then 1, 7, 5.
     */
    private void drawScore(Graphics graphics) {
        if (Math.abs(this.levelScore) >= 1000) {
            graphics.drawImage(this.scoreDigits[Math.abs(this.levelScore) / 1000], 160, 275, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.scoreDigits[Math.abs(this.levelScore) / 100 % 10], 167, 275, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.scoreDigits[Math.abs(this.levelScore) / 10 % 10], 174, 275, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.scoreDigits[Math.abs(this.levelScore) % 10], 181, 275, Graphics.LEFT | Graphics.TOP);
            if (this.levelScore < 0) {
                TextRenderer.drawString(graphics, "-", 150, 273, this.fontDark);
            }
        } else {
            graphics.drawImage(this.scoreDigits[Math.abs(this.levelScore) / 100], 160, 275, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.scoreDigits[Math.abs(this.levelScore) / 10 % 10], 167, 275, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.scoreDigits[Math.abs(this.levelScore) % 10], 174, 275, Graphics.LEFT | Graphics.TOP);
            if (this.levelScore < 0) {
                TextRenderer.drawString(graphics, "-", 150, 273, this.fontDark);
            }
        }
    }

    /**
     * Moves the cursor 8 px in the held direction, then clamps it to -10..215 across and -10..250
     * down. The clamp keeps drawHud's cursorX / 30 inside the eight man images.
     */
    public final void moveCursor() {
        switch (this.moveDirection) {
        case 8:
            this.cursorX -= 8;
            break;
        case 16:
            this.cursorX += 8;
            break;
        case 64:
            this.cursorY += 8;
            break;
        case 128:
            this.cursorY -= 8;
            break;
        default:
            break;
        }

        if (this.cursorX < -10) {
            this.cursorX = -10;
        } else if (this.cursorX > 215) {
            this.cursorX = 215;
        }

        if (this.cursorY < -10) {
            this.cursorY = -10;
        } else if (this.cursorY > 250) {
            this.cursorY = 250;
        }
    }

    // Intro animation; levelScore is reused here as the animation direction
    private void drawIntro(Graphics graphics) {
        graphics.drawImage(this.footerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(this.headerImage, 98, 45, Graphics.LEFT | Graphics.TOP);
        ++this.frameCounter;
        // Frames 21 to 30 show the second head picture and set reloading, which starts the slide
        // animation below. It then keeps running until the intro ends.
        if (this.frameCounter <= 20 || this.frameCounter > 30) {
            graphics.drawImage(this.scoreDigits[0], 153, 15, Graphics.LEFT | Graphics.TOP);
        } else {
            this.reloading = true;
            graphics.drawImage(this.scoreDigits[1], 153, 15, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(this.labelImage, 20, 176, Graphics.LEFT | Graphics.TOP);
        if (this.reloading) {
            // Direction values 0 and 1 move the offset forward 4 per frame and 2 moves it back.
            // Setting 2 at 220 and 1 at 164 makes it swing between those two values, both
            // reachable in steps of 4 from 0.
            switch (this.levelScore) {
            case 0:
            case 1:
                this.slideOffset += 4;
                break;
            case 2:
                this.slideOffset -= 4;
                break;
            default:
                break;
            }

            if (this.slideOffset <= 30) {
                graphics.drawImage(this.timerDigits[0], 177 - this.slideOffset, 51, Graphics.LEFT | Graphics.TOP);
            } else if (this.slideOffset <= 60) {
                graphics.drawImage(this.timerDigits[0], 177 - this.slideOffset, 51, Graphics.LEFT | Graphics.TOP);
                // Second and third pictures trail the first with their own offsets: at offset 60,
                // the second is drawn at x 177 - 15 = 162 and y 51 + 10 = 61.
                graphics.drawImage(this.timerDigits[0], 177 - (this.slideOffset - 30) / 2, 51 + (this.slideOffset - 30) / 3, Graphics.LEFT | Graphics.TOP);
            } else if (this.slideOffset <= 90) {
                graphics.drawImage(this.timerDigits[0], 177 - this.slideOffset, 51, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[0], 177 - (this.slideOffset - 30) / 2, 51 + (this.slideOffset - 30) / 3, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[0], 177 - (this.slideOffset - 80) / 2, 51 + (this.slideOffset - 60) / 3, Graphics.LEFT | Graphics.TOP);
            } else if (this.slideOffset <= 120) {
                graphics.drawImage(this.timerDigits[1], 77, 51, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[0], 177 - (this.slideOffset - 80) / 2, 51 + (this.slideOffset - 60) / 3, Graphics.LEFT | Graphics.TOP);
            } else if (this.slideOffset <= 140) {
                graphics.drawImage(this.timerDigits[2], 77, 51, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[0], 177 - (this.slideOffset - 80) / 2, 51 + (this.slideOffset - 60) / 3, Graphics.LEFT | Graphics.TOP);
            } else if (this.slideOffset <= 160) {
                graphics.drawImage(this.timerDigits[1], 77, 51, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[1], 157, 71, Graphics.LEFT | Graphics.TOP);
            } else if (this.slideOffset <= 180) {
                graphics.drawImage(this.timerDigits[0], 77, 51, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[2], 157, 71, Graphics.LEFT | Graphics.TOP);
                switch (this.slideOffset) {
                case 164:
                    this.levelScore = 1;
                    break;
                default:
                    break;
                }
            } else if (this.slideOffset <= 200) {
                graphics.drawImage(this.timerDigits[1], 77, 51, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[1], 157, 71, Graphics.LEFT | Graphics.TOP);
            } else if (this.slideOffset <= 220) {
                graphics.drawImage(this.timerDigits[2], 77, 51, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.timerDigits[0], 157, 71, Graphics.LEFT | Graphics.TOP);
                switch (this.slideOffset) {
                case 220:
                    this.levelScore = 2;
                    break;
                default:
                    break;
                }
            }
        }
        // After 80 frames the intro hands over to the menu and nulls its pictures, so the HUD
        // loaders later fetch the real digits and bars.
        if (this.frameCounter > 80) {
            this.scene = 1;
            this.slideOffset = 0;
            this.frameCounter = 0;
            this.scoreDigits = null;
            this.timerDigits = null;
            this.labelImage = null;
            this.headerImage = null;
            this.footerImage = null;
        }
    }

    /**
     * Endless frame loop. Each pass asks for a repaint and sleeps the rest of 60 ms. repaint only
     * queues a paint, so frameTime mostly measures the request, and the sleep sets the pace at
     * about 16 frames per second.
     */
    public final void run() {
        while (true) {
            this.frameStart = System.currentTimeMillis();
            if (!this.secondStarted) {
                this.secondStart = System.currentTimeMillis();
                this.secondStarted = true;
            }
            this.requestRepaint();
            this.frameTime = System.currentTimeMillis() - this.frameStart;
            if (this.frameTime < 60L) {
                try {
                    Thread.sleep(60L - this.frameTime);
                } catch (InterruptedException e) {
                }
            }
            // Count down the level timer once per second unless paused
            if (System.currentTimeMillis() - this.secondStart >= 1000L) {
                if (!this.paused) {
                    if (this.timeLeft-- <= 0) {
                        this.timeLeft = 0;
                    }
                }
                this.secondStarted = false;
            }
        }
    }

    /**
     * Edges are inclusive, so boxes that only touch still count. For example, a at (0,0,11,11) and
     * b at x 11 overlap, since 11 <= 0 + 11. Callers pass the cursor hot box first: cursor + 4,
     * 11 by 11.
     */
    static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (by + bh < ay) {
            return false;
        } else if (by > ay + ah) {
            return false;
        } else if (bx + bw < ax) {
            return false;
        } else {
            return bx <= ax + aw;
        }
    }

    /**
     * Shared backdrop with the title centred 10 px from the top, used by the menu, the level
     * intro, the results and the submit prompt.
     */
    final void drawBackground(Graphics graphics) {
        graphics.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(this.titleImage, this.width / 2, 10, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Builds a MIDI player from the bytes. Any failure, including null data, is printed and
     * returns null, and callers store that null in player.
     */
    private static synchronized Player createPlayer(byte[] data) {
        try {
            return Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Copies the resource one byte at a time into memory. Any exception, including a missing
     * resource, returns null instead of the data.
     */
    private byte[] readResource(String path) {
        byte[] data = null;

        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int read;
            while ((read = in.read()) > -1) {
                out.write(read);
            }
            data = out.toByteArray();
            in.close();
            out.close();
        } catch (Exception e) {
        }
        return data;
    }

    // On failure the previously loaded image is returned
    final Image loadImage(String path) {
        // Any creation failure is ignored, so the method returns the last image that did load; it
        // returns null only if no image has loaded yet.
        try {
            this.loadedImage = Image.createImage(path);
        } catch (Exception e) {
        }
        return this.loadedImage;
    }

    /**
     * Shows the score screen the submit prompt prepared, after the country picker has stored its
     * choice.
     */
    public final void showScoreScreen() {
        this.midlet.display.setCurrent(this.menuScreen);
    }
}

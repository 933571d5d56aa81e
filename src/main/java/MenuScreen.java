/*
 * Lets the player name a finished game's score. setup loads the score and clears the name. OK
 * records the score in the shared Top Score table and sends the game back to its main menu. When
 * the game was played online, OK also starts a thread that posts the score through
 * BrowserScreen.request. The post runs after the form is gone, so it reads the name field and the
 * score left by that same OK press.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The score screen after a game: the player names the score, which goes into the Top Score table
 * and, when online, to the Global Scorecard.
 */
final class MenuScreen extends Form implements CommandListener, Runnable {
    GameMIDlet midlet;
    boolean online;
    int score;
    StringItem scoreItem;
    TextField nameField;
    Command okCommand;

    MenuScreen(GameMIDlet midlet) {
        super("Your Score");
        this.midlet = midlet;
        this.scoreItem = new StringItem("Score: ", "");
        this.nameField = new TextField("Name", "", 12, TextField.ANY);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.append(this.scoreItem);
        this.append(this.nameField);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    /**
     * Must be called before the form is shown for each game. Clearing the name field keeps the
     * last player's name from being offered.
     */
    final void setup(boolean online, int score) {
        this.online = online;
        this.score = score;
        this.scoreItem.setText("" + score);
        this.nameField.setString("");
    }

    public void commandAction(Command command, Displayable displayable) {
        // Recorded before leaving, even when the name is empty. A score too low for the table is
        // ignored.
        this.record(this.nameField.getString());
        // The canvas is shown before the sending thread's Alert, so the name field gives up the
        // handset's text input and the menu gets its keys back; the Alert queues behind this switch.
        this.midlet.canvas.returnToMainMenu();
        this.midlet.display.setCurrent(this.midlet.canvas);
        if (this.online) {
            new Thread(this).start();
        }
    }

    /**
     * Sends the name, score and country to the Global Scorecard, one field a line, then tells
     * whether it was accepted over the main menu.
     */
    public void run() {
        Alert alert;
        try {
            // With name Zed, score 2400 and country Bangladesh the body is
            // "Zed\n2400\nBangladesh\n". A null country is sent as the text null, as string
            // concatenation gives.
            BrowserScreen.request(this.midlet.getAppProperty("Score-URL"), this.nameField.getString() + "\n" + this.score + "\n" + this.midlet.country + "\n");
            alert = new Alert("Global Scorecard", "Your score was submitted.", null, AlertType.CONFIRMATION);
        } catch (Exception e) {
            alert = new Alert("Global Scorecard", "Your score could not be submitted.", null, AlertType.ERROR);
        }
        // Queued like the switch to the canvas, so it comes after it and returns to the canvas.
        this.midlet.display.setCurrent(alert);
    }

    /**
     * A score that ranks among the five takes its place, best first; the rows below it move down
     * and the last drops out.
     */
    private void record(String name) {
        // row walks up from below the table while the score beats the row above, so a tie stays
        // below the earlier score. With 900, 700, 500, 300, 100 and a new 500, row stops at 3: 300
        // moves to row 4, 100 drops out and the new 500 goes into row 3.
        int row = 5;
        while (row > 0 && this.score > this.midlet.topScores[row - 1]) {
            --row;
        }
        // No row was beaten, so nothing changes and nothing is saved. Against the default zeros, a
        // score of 0 never enters.
        if (row == 5) {
            return;
        }
        for (int below = 4; below > row; --below) {
            this.midlet.topNames[below] = this.midlet.topNames[below - 1];
            this.midlet.topScores[below] = this.midlet.topScores[below - 1];
        }
        this.midlet.topNames[row] = name;
        this.midlet.topScores[row] = this.score;
        // Saved only after a change. The arrays are shared, so the menu sees the new table at
        // once.
        this.midlet.saveScores();
    }
}

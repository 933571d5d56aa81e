/*
 * Starts the game once: it builds the display, the Top Score table and the game canvas, and keeps
 * them for the other screens to reach through this object. The table is two parallel five-row
 * arrays, best first. It is read from a record store at start and written back by saveScores
 * whenever a score screen changes it. Both methods use the same layout, five pairs of a UTF name
 * and an int score in one record, so a change to one must be made to the other.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet that starts the game. It also holds what the screens share: the display, the Top
 * Score table kept on the phone and the country picked for an online score.
 */
public class GameMIDlet extends MIDlet {
    Display display;
    /**
     * Kept for the screens that hand the display back to the game.
     */
    GameCanvas canvas;
    /**
     * Uses the same row index as topScores; row 0 holds the best score.
     */
    String[] topNames;
    int[] topScores;
    /**
     * Written by the country picker and posted with an online score.
     */
    String country;

    protected void startApp() {
        // A resume only shows the canvas again; its loop is still running.
        if (this.canvas == null) {
            this.display = Display.getDisplay(this);
            this.loadScores();
            this.canvas = new GameCanvas(this);
            this.display.setCurrent(this.canvas);
            this.canvas.startLoop();
        } else {
            this.display.setCurrent(this.canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    final void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * With no record yet the table holds five rows of "---" and 0.
     */
    private void loadScores() {
        // The defaults are set before the read, so a missing record or a failed read still leaves
        // a full table. If a read fails part way, the rows already read keep their stored values.
        this.topNames = new String[]{"---", "---", "---", "---", "---"};
        this.topScores = new int[5];
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                // Record 1 is the only record: the first record added to a new store gets ID 1,
                // and saveScores only ever writes that one.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int row = 0; row < 5; ++row) {
                    this.topNames[row] = in.readUTF();
                    this.topScores[row] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }

    final void saveScores() {
        // Store errors are swallowed, so the table in memory stays updated even when it could not
        // be written.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int row = 0; row < 5; ++row) {
                out.writeUTF(this.topNames[row]);
                out.writeInt(this.topScores[row]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                // Overwrites the one record, or on the first save adds it so that it becomes
                // record 1.
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }
}

/*
 * Shows the score server's list of entries on a form, fetched over HTTP on a thread of its own,
 * and holds the HTTP helper that the score screen also uses to post a score. reload clears the
 * form to a "Connecting..." line and starts run, which replaces it with one numbered line per
 * entry or with a failure message. Back hands the display back to the game canvas. request is
 * static, so it needs no screen and serves both the GET here and the POST of a score.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The Global Scorecard: the score server's entries, best first. The server's address is the
 * MIDlet attribute Score-URL.
 */
final class BrowserScreen extends Form implements CommandListener, Runnable {
    GameMIDlet midlet;
    Command backCommand;

    BrowserScreen(GameMIDlet midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        this.backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    /**
     * Must be called each time the list is to be shown. Every call starts a new thread, and each
     * thread clears the form before it writes, so the last one to finish decides what is shown.
     */
    final void reload() {
        this.deleteAll();
        this.append("Connecting...");
        new Thread(this).start();
    }

    public void run() {
        String entries;
        try {
            // Any failure ends in the same message: opening the connection, a non-200 answer or a
            // decoding error.
            entries = BrowserScreen.request(this.midlet.getAppProperty("Score-URL"), null);
        } catch (Exception e) {
            entries = null;
        }
        this.deleteAll();
        if (entries == null) {
            this.append("The Global Scorecard could not be retrieved.");
            return;
        }
        // The server answers one entry a line, name, score and country split by tabs.
        int rank = 0;
        int start = 0;
        // Each pass takes the text up to the next newline. A last entry without a trailing newline
        // still counts, because end falls back to the text's length. For example
        // "Zed\t2400\tBangladesh\n" becomes the one item "1. Zed 2400 Bangladesh\n".
        while (start < entries.length()) {
            int end = entries.indexOf('\n', start);
            if (end < 0) {
                end = entries.length();
            }
            String entry = entries.substring(start, end);
            start = end + 1;
            // Empty lines, including blank ones between entries, are skipped and take no rank.
            if (entry.length() > 0) {
                // The trailing newline puts each entry on its own line in the form.
                this.append(++rank + ". " + entry.replace('\t', ' ') + "\n");
            }
        }
        // rank counts only appended entries, so an empty answer, or one of blank lines only, gives
        // this message.
        if (rank == 0) {
            this.append("No scores yet.");
        }
    }

    /**
     * Back is the only command added, so any command returns to the game. A fetch still running
     * finishes and fills the form unseen.
     */
    public void commandAction(Command command, Displayable displayable) {
        this.midlet.display.setCurrent(this.midlet.canvas);
    }

    /**
     * GETs the url, or POSTs body to it when body is set, and returns the answer's text. An
     * answer other than 200 throws IOException.
     */
    static String request(String url, String body) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            // With a body the request becomes a POST, and its bytes are written before the
            // response code is asked for.
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = connection.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int read;
            // Reads until read gives -1 at the end of the stream, or 0, and keeps the whole answer
            // in memory before decoding it. A multi-byte UTF-8 character split across two reads is
            // therefore still decoded whole.
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            connection.close();
        }
    }
}

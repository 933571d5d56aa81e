/*
 * Test harness that starts the game once per JVM in a headless emulator and lets tests drive it.
 * start and startToMenu bring the game to its main menu. run, press and the wait methods are how
 * tests change state, send keys and observe results. Every change a test makes to game fields goes
 * through run onto the emulator's event thread, while the waits poll from the test thread.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, on the handset descriptor, and runs the tests'
 * steps on the emulator's event thread, between the game's own paints.
 */
final class Emulator {
    /**
     * Set by the first start and shared by every test class in the JVM.
     */
    static GameMIDlet midlet;
    static GameCanvas game;

    private Emulator() {
    }

    /**
     * Starts GameMIDlet once a JVM, with the attributes of the given JAD file when it is set.
     */
    static synchronized GameCanvas start(String jad) throws Exception {
        // Later calls return the running game and ignore jad, so the Score-URL of the first class
        // to start stays for the whole JVM.
        if (Emulator.midlet == null) {
            if (jad == null) {
                // Record stores are kept in memory, so each JVM starts with an empty Top Score
                // table. The system class loader makes the MIDlet's classes the same ones the
                // tests use, which the cast to GameMIDlet below needs.
                Headless.main(new String[]{"--device", "handset/device.xml", "--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            } else {
                Headless.main(new String[]{"--device", "handset/device.xml", "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad, "GameMIDlet"});
            }
            Emulator.midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            Emulator.game = Emulator.midlet.canvas;
        }
        return Emulator.game;
    }

    /**
     * Writes a JAD that points Score-URL at a server on this machine's port.
     */
    static String jad(int port) throws IOException {
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // The JAD gives the MIDlet attributes and a Score-URL with path /scores on localhost at
        // the given port. Tests use it to aim the game at a server, or at nothing.
        out.write("MIDlet-1: Kissing Game, , GameMIDlet\nMIDlet-Name: Kissing Game\nMIDlet-Vendor: Game Team\nMIDlet-Version: 1.0\nScore-URL: http://localhost:" + port + "/scores\n");
        out.close();
        return file.getPath();
    }

    /**
     * A port that nothing listens on now.
     */
    static int freePort() throws IOException {
        // Port 0 lets the system choose a free port. The socket is closed at once, so the port is
        // free when returned, but nothing holds it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Starts the game and waits until the splash and the intro have led to the main menu.
     */
    static GameCanvas startToMenu(String jad) throws Exception {
        final GameCanvas game = Emulator.start(jad);
        Emulator.waitFor(40000, new Condition() {
            public boolean holds() {
                // Scene 1 with menu state 0 is the main menu's first page.
                return game.scene == 1 && game.menu.state == 0;
            }
        });
        return game;
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 20 ms on the calling thread and throws AssertionError after millis, so a timeout
     * fails the test like an assertion.
     */
    static void waitFor(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the display shows the screen; the display switches on its own thread.
     */
    static void waitForScreen(final Displayable screen) throws Exception {
        Emulator.waitFor(10000, new Condition() {
            public boolean holds() {
                return Emulator.midlet.display.getCurrent() == screen;
            }
        });
    }

    /**
     * Waits for the display to show an Alert and gives its text.
     */
    static String alertText() throws Exception {
        Emulator.waitFor(10000, new Condition() {
            public boolean holds() {
                return Emulator.midlet.display.getCurrent() instanceof Alert;
            }
        });
        // Reads the message of the first Alert that becomes current.
        return ((Alert) Emulator.midlet.display.getCurrent()).getString();
    }

    /**
     * Runs the step on the event thread, where the game's keys and paints run, and waits for it.
     */
    static void run(final Runnable step) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        // callSerially queues the step on the event thread. The latch lets the test thread wait
        // until it has run.
        Display.getDisplay(Emulator.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Throwable e) {
                    // A throw is caught and kept, so the latch is still counted down. The test
                    // thread then rethrows it instead of waiting out the 10 seconds.
                    failure[0] = e;
                }
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the step");
        }
        // Errors, including failed assertions inside the step, are rethrown as they are; anything
        // else is wrapped in a RuntimeException.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    /**
     * Presses and releases a key as the handset sends it.
     */
    static void press(final int key) throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                // Pressed and released in one step, so no key stays held. Tests that need a held
                // key call keyPressed and keyReleased themselves.
                Emulator.game.keyPressed(key);
                Emulator.game.keyReleased(key);
            }
        });
    }
}

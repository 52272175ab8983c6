/*
 * Runs the MIDlet once under the microemulator's headless mode and keeps the midlet and its canvas
 * in static fields, so every test shares one running program and finds it as the last test left
 * it. Keys go through the emulated display's DisplayAccess, each followed by a 150 ms pause; the
 * canvas's screen is read from its currentState field by reflection, and waitFor polls a condition
 * every 20 ms for up to 10 s.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the program as the README's start without a window does, and drives it by key codes. */
public class Emulator {
    static Main midlet;
    static GameCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Main"});
            midlet = (Main) MIDletBridge.getCurrentMIDlet();
            // Polls because the canvas is made current only once Main.startApp has run.
            waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        }
        return canvas;
    }

    // Leaves the intro with a key and waits for the title menu.
    static GameCanvas title() throws Exception {
        start();
        if (state() < GameConstants.STATE_TITLE)
            press(-5);
        // Asking for inGame false as well rules out the title shown as the menu over a running
        // game.
        waitFor(() -> state() == GameConstants.STATE_TITLE && !GameCanvas.inGame);
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void down(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        Thread.sleep(150);
    }

    static void up(int keyCode) throws Exception {
        display().keyReleased(keyCode);
        Thread.sleep(150);
    }

    static void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            down(keyCode);
            up(keyCode);
        }
    }

    // The screen the canvas shows, as a GameConstants STATE_ code.
    static int state() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("currentState");
        f.setAccessible(true);
        return f.getInt(canvas);
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

/*
 * Selecting the title's exit item shows the exit screen for about two seconds, after which the
 * MIDlet is no longer current and the canvas has stopped running.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

public class ExitTest {

    @Test
    public void exitShowsThanksThenEndsTheMidlet() throws Exception {
        GameCanvas canvas = Emulator.title();
        // From item 1, -3 wraps the menu to item 4, which -5 selects.
        Emulator.press(-3, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_EXIT);
        long shown = System.currentTimeMillis();
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
        assertEquals(2000, System.currentTimeMillis() - shown, 500);
        assertFalse(canvas.running);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

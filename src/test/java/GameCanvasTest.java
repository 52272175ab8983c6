/*
 * Drives the out-of-play screens of the shared canvas by key codes: the title menu, the help pages
 * and the sound screen, whose choice is saved in the record store "Game" and read by a fresh
 * canvas. Each test ends by stepping the menu back to item 1, where the next test expects it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens out of play, from the title's keys. */
public class GameCanvasTest {

    @Test
    public void titleMenuMovesLeftAndRightWithWrap() throws Exception {
        GameCanvas canvas = Emulator.title();
        // -4 steps menuIndex up and -3 down, both wrapping within 1 to 4: three ups reach 4, and a
        // fourth wraps to 1.
        Emulator.press(-4, -4, -4);
        assertEquals(4, canvas.menuIndex);
        Emulator.press(-4);
        assertEquals(1, canvas.menuIndex);
        Emulator.press(-3);
        assertEquals(4, canvas.menuIndex);
        // Up and down move only the menu over play.
        Emulator.press(-1, -2);
        assertEquals(4, canvas.menuIndex);
        Emulator.press(-4);
    }

    @Test
    public void helpPagesTurnWithWrapAndSelectReturns() throws Exception {
        GameCanvas canvas = Emulator.title();
        Emulator.press(-4, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_HELP);
        assertEquals(0, canvas.pageIndex);
        // Pages run 0 to 4 and wrap both ways: -3 from 0 gives 4, then two -4 give 0 and 1.
        Emulator.press(-3);
        assertEquals(4, canvas.pageIndex);
        Emulator.press(-4, -4);
        assertEquals(1, canvas.pageIndex);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        // Leaving the help keeps the menu on item 2, the help's own item.
        assertEquals(2, canvas.menuIndex);
        Emulator.press(-3);
    }

    @Test
    public void soundSettingIsSavedAndReadAtTheNextStart() throws Exception {
        GameCanvas canvas = Emulator.title();
        Emulator.press(-4, -4, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_SOUND);
        // Back does nothing here, and moving alone saves nothing.
        Emulator.press(-7, -2);
        assertTrue(canvas.soundOn);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        // The -2 above chose off without saving; only select applied it.
        assertFalse(canvas.soundOn);
        RecordStore store = RecordStore.openRecordStore("Game", false);
        assertEquals(0, store.getRecord(1)[0]);
        // One record after the write shows that record 1 was replaced or added once, not appended
        // as another.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        assertFalse(startAgain().soundOn);

        Emulator.press(-5, -1, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE && canvas.soundOn);
        assertTrue(startAgain().soundOn);
        Emulator.press(-3, -3);
    }

    // A second canvas run through its intro and loading by its own frames, as at the next start.
    private static GameCanvas startAgain() {
        GameCanvas next = new GameCanvas(Emulator.midlet, Display.getDisplay(Emulator.midlet));
        for (int i = 0; i < 70; i++) {
            next.changeState();
            next.tick();
        }
        return next;
    }
}

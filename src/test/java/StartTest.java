import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startShowsThreeLogosThenLoadsAndOpensTheTitle() throws Exception {
        GameCanvas canvas = Emulator.start();
        // One logo every 20 frames, then loading: about six seconds without a key.
        for (int i = 2; i >= 0; i--) {
            int countdown = 20 * (i + 1);
            Emulator.waitFor(() -> Emulator.state() == 0 && GameCanvas.countdown == countdown);
            assertSame(canvas.loader.loadImage(GameConstants.LOGO_NAMES[i]), canvas.titleImage);
        }
        Emulator.waitFor(() -> Emulator.state() == 3);
        assertEquals(canvas.loadTotal, canvas.loadProgress);
        assertEquals(1, canvas.menuIndex);
        assertSame(canvas.loader.loadImage("Title"), canvas.titleImage);
        assertEquals(20, canvas.menuItemHeight);
        assertTrue(canvas.soundOn);
    }
}

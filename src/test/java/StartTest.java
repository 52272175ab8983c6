/*
 * Starts the emulated game and polls it until the title screen opens, recording each new image
 * shown during the intro. It then checks that three logos appeared, that loading finished, and
 * that the title menu opened with its starting values.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startShowsThreeLogosThenLoadsAndOpensTheTitle() throws Exception {
        GameCanvas canvas = Emulator.start();
        // The intro runs about six seconds without a key, then loading opens the title.
        Vector logos = new Vector();
        Emulator.waitFor(() -> {
            Image image = canvas.titleImage;
            // Images are recorded only in the intro state and only once each, so the list holds
            // distinct logos in display order.
            if (Emulator.state() == GameConstants.STATE_INTRO && image != null && !logos.contains(image))
                logos.addElement(image);
            return Emulator.state() == GameConstants.STATE_TITLE;
        });
        assertEquals(3, logos.size());
        // Logos appear in reverse order: the first shown must match LOGO_NAMES[2], the last
        // LOGO_NAMES[0].
        for (int i = 0; i < 3; i++)
            assertSame(canvas.loader.loadImage(GameConstants.LOGO_NAMES[2 - i]), logos.elementAt(i));
        assertEquals(canvas.loadTotal, canvas.loadProgress);
        assertEquals(1, canvas.menuIndex);
        assertSame(canvas.loader.loadImage("Title"), canvas.titleImage);
        assertEquals(20, canvas.menuItemHeight);
        assertTrue(canvas.soundOn);
    }
}

/*
 * Starts the MIDlet and waits until the splash timer passes 10, then checks pixels from a
 * screenshot of the logo screen. It then moves to the main menu and checks that screen's colours
 * the same way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import cysavio.CysaVioMidlet;

public class StartTest {
    @Test
    public void splashGivesWayToTheMainMenu() throws Exception {
        CysaVioMidlet midlet = Game.midlet();
        final GameScreen screen = midlet.canvas;
        // The canvas must be the first Displayable shown at start.
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return GameScreen.splashTimer > 10;
            }
        });
        BufferedImage shown = Game.screenshot();
        // the logo, centred on white
        assertEquals(11, ((Number) Game.get(screen, "screenState")).intValue());
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB value is compared.
        assertEquals(0xFFFFFF, shown.getRGB(5, 5) & 0xFFFFFF);
        assertEquals(0x5A5A5A, shown.getRGB(88, 110) & 0xFFFFFF);

        Game.atMainMenu();
        // This waits for a repaint so that the screenshot shows the menu and not the splash.
        Thread.sleep(200);
        shown = Game.screenshot();
        // the menu background, with "Gioca" picked in blue, the other items and the soft-key labels in white
        assertEquals(0x1E1E32, shown.getRGB(88, 30) & 0xFFFFFF);
        assertTrue(Game.rowsShow(shown, 60, 75, 0x0000FF));
        assertTrue(Game.rowsShow(shown, 80, 135, 0xFFFFFF));
        assertTrue(Game.rowsShow(shown, 203, 218, 0xFFFFFF));
    }
}

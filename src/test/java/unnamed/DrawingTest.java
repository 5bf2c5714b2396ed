/*
 * Paints two drawing classes into off-screen images and checks single pixels: the text canvas's
 * background, and where a windowed image lands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawingTest {
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void theTextCanvasFillsTheWholeScreenWithItsBackground() throws Exception {
        Game.midlet();
        GameCanvas canvas = new GameCanvas();
        canvas.backgroundColor = 0x123456;
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        // The bottom row is checked, so the fill must reach the canvas's full height.
        assertEquals(0x123456, pixel(screen, canvas.getWidth() / 2, canvas.getHeight() - 1));
    }

    @Test
    public void aWindowedImageWithNoOffsetIsCentredOnTheWindowOrigin() throws Exception {
        Game.midlet();
        Image red = Image.createImage(10, 10);
        Graphics g = red.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 10, 10);
        ScrollingImage sprite = new ScrollingImage(Image.createImage(red), 50, 60, 40, 40);
        Image screen = Image.createImage(176, 220);
        sprite.draw(screen.getGraphics());
        // A 10x10 image centred on (50, 60) covers x 45 to 54 and y 55 to 64, so (52, 62) must be
        // red.
        assertEquals(0xFF0000, pixel(screen, 52, 62));
    }
}

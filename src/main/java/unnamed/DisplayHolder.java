package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Switches the screen shown through the stored Display.
 */
public class DisplayHolder {
    private Display display;

    public DisplayHolder(Display display) {
        this.display = display;
    }

    public void show(Canvas canvas) {
        // A canvas that is already shown stays as it is: setting it again would hide and show it,
        // and hiding pauses the game.
        if (this.display.getCurrent() != canvas) {
            this.display.setCurrent(canvas);
        }
    }
}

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
        this.display.setCurrent(canvas);
    }
}

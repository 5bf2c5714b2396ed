// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain MIDP 2 Canvas
// switched to full-screen mode, so the game gets the whole display as on a Nokia handset.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

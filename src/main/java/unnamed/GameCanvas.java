/*
 * Full-screen canvas that paints either a picture screen or a text box, and routes keys. With
 * message null, paint fills the background, stacks up to three centered images and centers the
 * lines array. With a message set, it draws the items vector line by line, reveals the current
 * line up to charCount characters and adds scroll arrows. Soft keys go to navigator, and every key
 * is turned into a game action for actionHandler when one is set.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
    public int backgroundColor = 0;
    /**
     * Colors are 0xRRGGBB: 16777215 is white, and the background's 0 is black.
     */
    public int foregroundColor = 16777215;
    private Image topImage = null;
    private Image middleImage = null;
    private Image bottomImage = null;
    private Font font = null;
    private String title = null;
    private String message = null;
    private String[] lines = null;
    public Vector items = null;
    private GameActionHandler actionHandler = null;
    /**
     * Canvas size and center are read once at construction, so a 176-pixel-wide canvas gives
     * centerX 88 for every later paint.
     */
    private int canvasWidth = getWidth();
    private int canvasHeight = getHeight();
    private int centerX = this.canvasWidth / 2;
    private int centerY = this.canvasHeight / 2;
    private int boxX = 0;
    private int boxY = 0;
    private int boxWidth = 0;
    private int unusedPosR = 0;
    private int unusedPosV = 0;
    private int unusedPosB3 = 0;
    private Random random = new Random();
    private int unusedPosA = 0;
    private int unusedPosT = 0;
    private int unusedPosY = 0;
    private int unusedPosD = 0;
    private int unusedPosH = 1;
    private int unusedPosQ = 1;
    private int unusedPosW = 0;
    private int rowSpacing = 1;
    private int showScrollArrows = 1;
    private int topIndex = 0;
    private int unusedPosZ = 0;
    private int visibleRows = 0;
    private int selection = 0;
    private int cursorIndex = -1;
    private int charCount = 0;
    private int boxHeight = 0;
    private boolean unusedFlag = false;
    public boolean firedFlag = false;
    public GameScreen navigator;

    public int getSelection() {
        return this.selection;
    }

    public void paint(Graphics graphics) {
        // Opening the clip to the whole canvas stops a narrower clip left from earlier drawing
        // from cutting off this paint.
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        if (this.message == null) {
            int imageY = 0;
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            if (this.topImage != null) {
                // Anchor 17 is HCENTER|TOP. imageY then marks the top image's bottom, so the
                // middle image stacks right under it.
                graphics.drawImage(this.topImage, this.centerX, 0, 17);
                imageY = 0 + this.topImage.getHeight();
            }
            if (this.middleImage != null) {
                if (this.topImage != null) {
                    graphics.drawImage(this.middleImage, this.centerX, imageY, 17);
                } else {
                    // Without a top image, the middle image is centered on the screen, since
                    // anchor 3 is HCENTER|VCENTER.
                    graphics.drawImage(this.middleImage, this.centerX, this.centerY, 3);
                }
            }
            if (this.bottomImage != null) {
                // Anchor 33 is HCENTER|BOTTOM, pinning the image to the canvas bottom.
                graphics.drawImage(this.bottomImage, this.centerX, this.canvasHeight, 33);
            }
            if (this.lines != null) {
                graphics.setColor(this.foregroundColor);
                int lineHeight = graphics.getFont().getHeight();
                // The block of lines is centered vertically: 3 lines of height 12 give
                // halfTextHeight 18, so the first line's top sits 18 pixels above centerY.
                int halfTextHeight = (this.lines.length * lineHeight) / 2;
                for (int line = 0; line < this.lines.length; line++) {
                    graphics.drawString(this.lines[line], this.centerX, (this.centerY - halfTextHeight) + (line * lineHeight), 17);
                }
                return;
            }
        } else if (this.cursorIndex > 0 || this.charCount > 0) {
            // Reached only when a message is set and either the cursor is past the first item or a
            // character is revealed. The title bar is drawn only when title is set.
            if (this.title != null) {
                graphics.setColor(this.foregroundColor);
                graphics.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                graphics.setColor(this.backgroundColor);
                graphics.setColor(this.backgroundColor);
                graphics.drawRect(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight);
                graphics.drawString(this.title, this.centerX, 1, 17);
            }
            graphics.setColor(this.foregroundColor);
            if (this.cursorIndex < 0) {
                this.cursorIndex = 0;
            }
            // rowsAbove counts the earlier items on the cursor's page, which are drawn above it:
            // with visibleRows 4 and cursorIndex 6, items 4 and 5 fill rows 0 and 1, and item 6
            // goes in row 2. visibleRows must be nonzero here, because a remainder by zero throws
            // ArithmeticException.
            int rowsAbove = this.cursorIndex % this.visibleRows;
            if (rowsAbove > this.visibleRows) {
                rowsAbove = this.visibleRows;
            }
            for (int row = 0; row < rowsAbove; row++) {
                // Anchor 36 is LEFT|BOTTOM. Row r's bottom sits boxHeight × (r + 1 + rowSpacing)
                // below boxY.
                graphics.drawString((String) this.items.elementAt(this.cursorIndex - (rowsAbove - row)), this.boxX, this.boxY + (this.boxHeight * (row + 1 + this.rowSpacing)), 36);
            }
            // The current line is drawn only up to the number of characters revealed so far.
            if (this.cursorIndex < this.items.size()) {
                // charCount must not exceed the current item's length, or substring throws
                // StringIndexOutOfBoundsException.
                graphics.drawString(((String) this.items.elementAt(this.cursorIndex)).substring(0, this.charCount), this.boxX, this.boxY + (this.boxHeight * (rowsAbove + 1 + this.rowSpacing)), 36);
            }
            if (this.showScrollArrows > 0) {
                int showUpArrow = 1;
                int showDownArrow = 1;
                // The up arrow is hidden at topIndex 0, and the down arrow is hidden once topIndex
                // reaches getSelection() - 1.
                if (this.topIndex == 0) {
                    showUpArrow = 0;
                }
                if (this.topIndex >= getSelection() - 1) {
                    showDownArrow = 0;
                }
                // Arrows are at most 5 pixels tall and sit at the canvas bottom: with canvasHeight
                // 160 and boxHeight 12, arrowSize is 5 and arrowY is 155.
                int arrowSize = this.boxHeight > 5 ? 5 : this.boxHeight;
                int arrowX = this.centerX;
                int arrowY = this.canvasHeight - arrowSize;
                if (showUpArrow != 0) {
                    for (int step = arrowSize; step >= 0; step--) {
                        // Lines widen as y grows, which draws an upward-pointing triangle to the
                        // left of center.
                        graphics.drawLine((arrowX - step) - arrowSize, (arrowY + step) - 2, (arrowX + step) - arrowSize, (arrowY + step) - 2);
                    }
                }
                if (showDownArrow != 0) {
                    int step = arrowSize;
                    while (step >= 0) {
                        // Here lines widen as y shrinks, which gives a downward-pointing triangle
                        // to the right of center.
                        graphics.drawLine((arrowX - step) + arrowSize, (arrowY - step) + 3, (arrowX + step) + arrowSize, (arrowY - step) + 3);
                        step--;
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    public void keyPressed(int keyCode) {
        // -6 and -7 are the FullCanvas soft-key codes. navigator must be set before they are
        // pressed, and these keys still reach actionHandler below.
        switch (keyCode) {
            case -7:
                this.navigator.onSoftKey(3);
                break;
            case -6:
                this.navigator.onSoftKey(2);
                break;
        }
        if (this.actionHandler != null) {
            this.actionHandler.handlePress(getGameAction(keyCode));
        }
    }

    public void keyReleased(int keyCode) {
        if (this.actionHandler != null) {
            this.actionHandler.handleRelease(getGameAction(keyCode));
        }
    }

    public void keyRepeated(int keyCode) {
        if (this.actionHandler != null) {
            this.actionHandler.handleRepeat(getGameAction(keyCode));
        }
    }
}

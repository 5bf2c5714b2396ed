/*
 * Draws one image centered on a movable point, clipped to a fixed window, and repaints only when
 * dirty and visible. setOffset and shiftOffset move the point relative to the window and always
 * mark a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingImage {
    private boolean visible = true;
    private boolean dirty;
    private int minX;
    private int originX;
    private int minY;
    private int maxX;
    private int maxY;
    public int offsetX;
    public int offsetY;
    private int drawX;
    private int drawY;
    private Image image;

    public ScrollingImage(Image image, int x, int y, int windowWidth, int windowHeight) {
        this.image = image;
        this.minX = x;
        this.originX = x;
        this.minY = y;
        // Edges are stored as absolute positions, and draw recomputes the clip size as maxX - minX
        // and maxY - minY.
        this.maxX = this.minX + windowWidth;
        this.maxY = this.minY + windowHeight;
        this.offsetX = 0;
        this.offsetY = 0;
        this.drawX = x;
        this.drawY = y;
        this.dirty = true;
        this.visible = true;
    }

    public void draw(Graphics graphics) {
        if (this.dirty && this.visible) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(this.minX, this.minY, this.maxX - this.minX, this.maxY - this.minY);
            if (null != this.image) {
                // Anchor 3 is HCENTER|VCENTER, so drawX and drawY give the image's center. A null
                // image draws nothing but still clears dirty.
                graphics.drawImage(this.image, this.drawX, this.drawY, 3);
            }
            this.dirty = false;
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void setOffset(int x, int y) {
        if (this.offsetX != x) {
            this.offsetX = x;
            this.drawX = this.offsetX + this.minX;
        }
        if (this.offsetY != y) {
            this.offsetY = y;
            this.drawY = this.offsetY + this.minY;
        }
        // dirty is set even when both offsets are unchanged, so each call forces the next draw.
        this.dirty = true;
    }

    public void shiftOffset(int x, int y) {
        if (this.offsetX != x) {
            this.offsetX = x;
            // X is measured from originX, the first x, not from minX. Each change of offsetX also
            // moves minX one pixel left, which widens the clip window on the left and shifts where
            // setOffset later places the image.
            this.drawX = this.offsetX + this.originX;
            this.minX--;
        }
        if (this.offsetY != y) {
            this.offsetY = y;
            this.drawY = this.offsetY + this.minY;
        }
        this.dirty = true;
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            this.dirty = true;
        }
    }
}

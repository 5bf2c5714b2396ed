/*
 * Animates and draws one frame of a horizontal sprite strip. The image is split into `columns`
 * equal-width frames, and one column at a time is shown through a clip. Callers place the sprite
 * with setOffsetX and setOffsetY, which turn offsets into screen coordinates inside a window
 * starting at originX, originY and work out how much of the frame fits. advance walks the current
 * row of the frames table while state is 2. draw repaints only when dirty and visible and then
 * clears dirty, so each mutator that changes the look sets dirty again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    public byte state;
    public int frameTick;
    public int frameIndex;
    public boolean visible;
    public boolean dirty;
    public byte facing;
    public byte animationCount;
    public int columns;
    /**
     * Each row is one animation: element 0 holds the highest frame index n, and elements 1 to n
     * hold the strip columns shown in turn, as read by advance.
     */
    public byte[][] frames;
    public int originX;
    public int originY;
    public int maxX;
    public int maxY;
    public int offsetX;
    public int offsetY;
    public int frameDelay;
    public int holdTicks;
    public int pauseTicks;
    public int clipOffsetX;
    public int clipWidth;
    public int clipHeight;
    public int frameWidth;
    public int frameHeight;
    public int halfWidth;
    public int halfHeight;
    public int screenX;
    public int screenY;
    public int drawWidth;
    public int drawHeight;
    public byte frameColumn;
    public byte frameRow;
    private Image image;

    public AnimatedSprite(Image image, int columns, byte animationCount, byte[][] frames, int originX, int originY, int windowWidth, int windowHeight) {
        this.image = image;
        this.originX = originX;
        this.originY = originY;
        this.animationCount = animationCount;
        this.columns = columns;
        this.frames = frames;
        // windowWidth and windowHeight are stored as absolute edges in maxX and maxY. For example,
        // originX 10 with windowWidth 100 gives a right edge of 110.
        this.maxX = this.originX + windowWidth;
        this.maxY = this.originY + windowHeight;
        // Integer division splits the strip evenly: a 120-pixel-wide image with 4 columns gives
        // frames 30 wide, and any remainder pixels are never shown. The full image height is one
        // frame, so the strip has a single row.
        this.frameWidth = this.image.getWidth() / columns;
        this.frameHeight = this.image.getHeight();
        this.halfWidth = this.frameWidth / 2;
        this.halfHeight = this.frameHeight / 2;
        this.frameIndex = 0;
        // reset must run after the frame size is known, because it copies frameWidth and
        // frameHeight into the clip and draw sizes. It also sets dirty so the first draw paints.
        reset();
    }

    public void reset() {
        this.facing = 0;
        this.frameColumn = 0;
        this.frameRow = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.frameDelay = 0;
        this.holdTicks = 0;
        this.pauseTicks = 0;
        this.clipOffsetX = 0;
        this.clipWidth = this.frameWidth;
        this.clipHeight = this.frameHeight;
        // screenX and screenY are zeroed along with the offsets. setOffsetX and setOffsetY
        // recompute only when the value changes, so passing an offset of 0 after reset leaves the
        // sprite at screen position 0.
        this.screenX = 0;
        this.screenY = 0;
        this.drawWidth = this.frameWidth;
        this.drawHeight = this.frameHeight;
        this.visible = true;
        this.dirty = true;
    }

    public void draw(Graphics graphics) {
        // Both flags must be set. After painting, dirty is cleared, so later calls draw nothing
        // until a change marks the sprite dirty again.
        if (this.dirty && this.visible) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int oldClipWidth = graphics.getClipWidth();
            int oldClipHeight = graphics.getClipHeight();
            // Strips with exactly 30 columns are clipped 3 pixels narrower than a frame; every
            // other count uses the full frame width.
            if (this.columns == 30) {
                graphics.setClip(this.screenX, this.screenY, this.frameWidth - 3, this.frameHeight);
            } else {
                graphics.setClip(this.screenX, this.screenY, this.frameWidth, this.frameHeight);
            }
            // Anchor 20 is TOP|LEFT. Shifting the whole strip left by frameWidth*frameColumn lines
            // the chosen column up with the clip: with frameWidth 16, column 2 and screenX 50, the
            // image starts at x 18, so strip pixels 32 to 47 show.
            graphics.drawImage(this.image, this.screenX - (this.frameWidth * this.frameColumn), this.screenY, 20);
            this.dirty = false;
            // Restoring the caller's clip keeps this sprite's frame-sized clip from cutting off
            // whatever is drawn next.
            graphics.setClip(clipX, clipY, oldClipWidth, oldClipHeight);
        }
    }

    // In state 2 steps one frame per call; at the end it restarts when looping, otherwise switches to state 1.
    public void advance(boolean loop) {
        switch (state) {
            case 2:
                frameTick++;
                if (frameTick >= 1) {
                    frameTick = 0;
                    dirty = true;
                    this.frameIndex++;
                    // Example with row {3, 4, 5, 6}: indices 1 to 3 show columns 4, 5 and 6. The
                    // next call makes the index 4, which is past the count 3, so looping returns
                    // to index 1 and column 4.
                    if (frameIndex > frames[frameRow][0]) {
                        if (loop) {
                            frameIndex = 1;
                            frameColumn = frames[frameRow][1];
                            break;
                        } else {
                            // Without looping, the last column stays on screen. State is set
                            // directly here, so unlike setState, frameTick is not reset and
                            // visible is left as it is.
                            state = 1;
                            frameIndex = 0;
                            break;
                        }
                    } else {
                        frameColumn = frames[frameRow][frameIndex];
                        break;
                    }
                } else {
                    dirty = true;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Only a real change resets the tick, marks a repaint and forces the sprite visible; setting
     * the current state again leaves a hidden sprite hidden.
     */
    public void setState(byte newState) {
        if (this.state != newState) {
            frameTick = 0;
            this.state = newState;
            dirty = true;
            visible = true;
        }
    }

    public short getState() {
        return state;
    }

    public void setOffsetX(int x) {
        if (this.offsetX != x) {
            offsetX = x;
            // offsetX places the frame's horizontal center relative to originX: originX 10,
            // halfWidth 8 and offsetX 20 give screenX 22.
            screenX = (offsetX + originX) - halfWidth;
            dirty = true;
            if (screenX >= originX) {
                // Past the right edge, the visible width is trimmed to the window: maxX 110,
                // clipWidth 16 and screenX 100 give drawWidth 10. A width of zero or less means
                // nothing is inside, so dirty is cleared to skip drawing.
                if (screenX + clipWidth > maxX) {
                    drawWidth = maxX - screenX;
                    if (drawWidth <= 0) {
                        drawWidth = 0;
                        dirty = false;
                        return;
                    }
                    return;
                }
                return;
            }
            // Left of the window, only the part right of originX counts: clipWidth 16, screenX 4
            // and originX 10 give drawWidth 10.
            drawWidth = (clipWidth + screenX) - originX;
            if (drawWidth <= 0) {
                drawWidth = 0;
                dirty = false;
            }
        }
    }

    public void setOffsetY(int y) {
        if (this.offsetY != y) {
            offsetY = y;
            // Unlike X, offsetY places the frame's bottom edge, because the full frameHeight is
            // subtracted: originY 20, frameHeight 24 and offsetY 30 give screenY 26.
            screenY = (offsetY + originY) - frameHeight;
            dirty = true;
            if (screenY >= originY) {
                // Height is trimmed at the window's bottom and top edges the same way width is in
                // setOffsetX, and a non-positive result clears dirty.
                if (screenY + clipHeight > maxY) {
                    drawHeight = maxY - screenY;
                    if (drawHeight <= 0) {
                        drawHeight = 0;
                        dirty = false;
                        return;
                    }
                    return;
                }
                return;
            }
            drawHeight = (clipHeight + screenY) - originY;
            if (drawHeight <= 0) {
                drawHeight = 0;
                dirty = false;
            }
        }
    }

    public void setImage(Image image, int columns, byte animationCount, byte[][] frames) {
        this.image = image;
        this.animationCount = animationCount;
        this.columns = columns;
        this.frames = frames;
        // The origin and window are kept, while the frame size is recomputed from the new image.
        // reset then returns row, column and offsets to 0.
        this.frameWidth = this.image.getWidth() / columns;
        this.frameHeight = this.image.getHeight();
        this.halfWidth = this.frameWidth / 2;
        this.halfHeight = this.frameHeight / 2;
        this.frameIndex = 0;
        reset();
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getHalfWidth() {
        return halfWidth;
    }

    public int getHalfHeight() {
        return halfHeight;
    }

    public void setFacing(byte facing) {
        if (this.facing != facing) {
            // Facing is stored without setting dirty, so changing it alone triggers no repaint.
            this.facing = facing;
        }
    }

    public byte getFacing() {
        return this.facing;
    }

    public void setDirty(boolean dirty) {
        // Sets the flag without checks, letting a caller force a repaint or suppress the next one.
        this.dirty = dirty;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            dirty = true;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setFrameColumn(byte frameColumn) {
        // Unchanged or out-of-range columns are ignored, so the draw shift never points past the
        // strip.
        if (this.frameColumn != frameColumn && frameColumn >= 0 && frameColumn < this.columns) {
            this.frameColumn = frameColumn;
            dirty = true;
        }
    }

    public void setAnimation(byte frameRow, boolean restart) {
        // A new row must differ from the current one and be below animationCount. frameIndex 0
        // makes the next advance move to index 1, the row's first column. The shown column is not
        // changed here.
        if (this.frameRow != frameRow && frameRow >= 0 && frameRow < this.animationCount) {
            this.frameRow = frameRow;
            dirty = true;
            frameIndex = 0;
        } else if (restart) {
            // With restart, an unchanged or rejected row still rewinds to the start.
            frameIndex = 0;
        }
    }

    public byte getAnimation() {
        return frameRow;
    }

    public static boolean containsFlag(byte flag, byte flags) {
        // True when every bit of flag is present in flags: flag 3 with flags 7 gives true, and
        // with flags 5 gives false. A flag of 0 always gives true.
        return (flag & flags) == flag;
    }

    public static byte rotateForward(byte direction) {
        // Steps through the cycle 1, 9, 11, 2, 3 and back to 1; rotateBackward walks the same
        // cycle in reverse, and any other value maps to 0.
        switch (direction) {
            case 1:
                return 9;
            case 2:
                return 3;
            case 3:
                return 1;
            case 9:
                return 11;
            case 11:
                return 2;
            default:
                return 0;
        }
    }

    public static byte rotateBackward(byte direction) {
        switch (direction) {
            case 1:
                return 3;
            case 2:
                return 11;
            case 3:
                return 2;
            case 9:
                return 1;
            case 11:
                return 9;
            default:
                return 0;
        }
    }
}

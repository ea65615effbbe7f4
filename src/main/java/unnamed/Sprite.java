package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame at a time out of an image strip of equal frames laid side by side: the tiles, the
 * hint icons and the level art.
 */
public final class Sprite {

    /** The frames side by side. */
    private Image image;
    /** Width of one frame; its height is the image's. */
    private final int frameWidth;
    /** Graphics anchor that says which point of the frame the position is. */
    private final int anchor;
    /** The frame drawn. */
    public int index;
    /** Horizontal position. */
    private int x;
    /** Vertical position. */
    private int y;
    /** True while drawing is limited to the clip rectangle. */
    private boolean clipped;
    /** Left edge of the clip rectangle. */
    private int clipX;
    /** Top edge of the clip rectangle. */
    private int clipY;
    /** Width of the clip rectangle. */
    private int clipWidth;
    /** Height of the clip rectangle. */
    private int clipHeight;

    /** Creates a sprite over the frames of image, placed by the given Graphics anchor. */
    public Sprite(Image image, int frameWidth, int anchor) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.anchor = anchor;
    }

    /** Shows the picture of a level, from its first frame. */
    public void setArt(LevelArt art) {
        image = art.image;
        index = 0;
    }

    /** Moves on to the next frame, back to the first after the last. */
    public void advance() {
        index = (index + 1) % (image.getWidth() / frameWidth);
    }

    /** Shows the given frame: 1–15 a numbered tile, 16–19 a hint arrow. */
    public void setTile(int frame) {
        index = frame;
    }

    /** Sets where the anchor point of the frame is drawn. */
    public void setPosition(short x, short y) {
        this.x = x;
        this.y = y;
    }

    /** Limits drawing to a rectangle of the screen until resetClip. */
    public void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
        clipped = true;
    }

    /** Lets drawing use the whole screen again. */
    public void resetClip() {
        clipped = false;
    }

    /** Draws the current frame at the position. */
    public void draw(Graphics g) {
        draw(g, x, y);
    }

    /** Draws the current frame at (x, y). */
    public void draw(Graphics g, int x, int y) {
        if (clipped)
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Transform 0 draws the frame as it is in the image (Sprite.TRANS_NONE of the phone).
        g.drawRegion(image, index * frameWidth, 0, frameWidth, image.getHeight(), 0, x, y, anchor);
        if (clipped)
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws raw pixels, such as the translucent dialog background.
 */
public final class ImageDrawer {

    /** Draws w×h ARGB pixels at (x, y), blending each by its alpha. */
    public static void draw(Graphics g, int[] argb, int offset, int scanlength, int x, int y, int w,
            int h) {
        g.drawRGB(argb, offset, scanlength, x, y, w, h, true);
    }
}

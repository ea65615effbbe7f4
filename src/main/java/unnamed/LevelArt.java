package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The picture of one level, shown through the board as tiles leave and in level selection.
 */
public final class LevelArt {

    /** The picture of each level, by level index; six, so extended levels have one too. */
    public static LevelArt[] levelArts;

    /** The animation frames side by side, each as wide as the layout (176 px). */
    final Image image;

    /** Wraps a loaded picture. */
    public LevelArt(Image image) {
        this.image = image;
    }
}

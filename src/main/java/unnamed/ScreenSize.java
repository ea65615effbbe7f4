package unnamed;

/**
 * The size of the phone's screen and the settings read with it at start.
 */
public final class ScreenSize {

    /** Width of the canvas in full-screen mode, in pixels. */
    public static short width;
    /** Height of the canvas in full-screen mode, in pixels. */
    public static short height;
    /** True when the menus play music (the Menu-Music application property). */
    public static boolean menuMusic;
}

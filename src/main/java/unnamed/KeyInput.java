package unnamed;

/**
 * Keys pressed and not yet handled. GameCanvas sets a flag on each press; the game clears it
 * when it acts on it.
 */
public final class KeyInput {

    /** Up was pressed. */
    public static boolean keyUp;
    /** Down was pressed. */
    public static boolean keyDown;
    /** Left was pressed. */
    public static boolean keyLeft;
    /** Right was pressed. */
    public static boolean keyRight;
    /** Select (fire) was pressed. */
    public static boolean keySelect;
    /** The left soft key was pressed. */
    public static boolean keySoft;
    /** The right soft key was pressed. */
    public static boolean keyAux;

    /** Forgets every press not handled yet. */
    public static void clearKeys() {
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keySelect = false;
        keySoft = false;
        keyAux = false;
    }
}

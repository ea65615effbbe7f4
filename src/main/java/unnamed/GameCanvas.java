package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: it turns key presses into KeyInput flags, shows the menu screens and the
 * game, and holds the art, text and sounds that FifteenPuzzle draws and plays.
 */
public final class GameCanvas extends Canvas {

    /** Screen id of the game itself, whose update and paint are FifteenPuzzle's. */
    public static final byte GAME = 0;
    /** Screen id of the game menu, opened by select or a pause in play. */
    public static final byte GAME_MENU = 8;
    /** Screen id of the title, shown at start and after a restart. */
    public static final byte TITLE = 12;
    /** Screen id of the saved scores, shown after a save. */
    public static final byte SAVED_SCORES = 17;

    /** True when the screen must be painted again. */
    public static boolean needsRepaint;
    /** True when the screen is cleared before the next paint. */
    public static boolean needsClear;
    /** True when there are six levels instead of five (the Extended-Levels property). */
    public static boolean extendedLevels;
    /** True from the solve of the last level until play resumes. */
    public static boolean gameWon;
    /** Horizontal centre of the screen. */
    public static int centerX;
    /** Vertical centre of the screen. */
    public static int centerY;
    /** Height of curtainImage, the part of the screen it covers from the bottom. */
    public static int curtainHeight;
    /** How far backgroundImage slides in from above: its height. */
    public static int slideDistance;
    /** Where the game menu's item stands. */
    public static Integer menuY;
    /** The background of play. */
    public static Image backgroundImage;
    /** The curtain that rises from the bottom as a level opens. */
    public static Image curtainImage;
    /** The current level's picture. */
    public static Sprite levelSprite;
    /** The tiles 1–15 and the hint arrows 16–19. */
    public static Sprite tiles;
    /** The hint icon of each level, by level index. */
    public static Sprite hintIcon;
    /** The game's texts, by line of the labels resource. */
    public static TextLabel[] labels;
    /** The game's sounds. */
    public static Sounds sounds;
    /** The screen shown. */
    static byte screen;
    /** Where the shown screen's item stands; null to centre it. */
    private static Integer itemY;

    /** Turns a key press into its KeyInput flag. */
    protected void keyPressed(int keyCode) {
        // Soft keys have no game action; phones send them as -6 (left) and -7 (right).
        if (keyCode == -6) {
            KeyInput.keySoft = true;
            return;
        }
        if (keyCode == -7) {
            KeyInput.keyAux = true;
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                KeyInput.keyUp = true;
                break;
            case DOWN:
                KeyInput.keyDown = true;
                break;
            case LEFT:
                KeyInput.keyLeft = true;
                break;
            case RIGHT:
                KeyInput.keyRight = true;
                break;
            case FIRE:
                KeyInput.keySelect = true;
                break;
        }
    }

    /** When the phone takes the screen during play, opens the game menu as a pause does. */
    protected void hideNotify() {
        if (screen == GAME && FifteenPuzzle.isInputReady())
            showScreen(GAME_MENU, menuY);
    }

    /** Shows screen id; y is where its item stands, or null. */
    public static void showScreen(byte id, Integer y) {
        screen = id;
        itemY = y;
        needsClear = true;
        needsRepaint = true;
    }

    /** Runs one tick of the shown screen. */
    public static void update() {
        if (screen == GAME) {
            FifteenPuzzle.update();
            return;
        }
        boolean chosen = KeyInput.keySelect || KeyInput.keyAux;
        // Other keys do nothing on a menu; they are dropped so that they do not act once play
        // resumes.
        KeyInput.clearKeys();
        if (!chosen)
            return;
        if (screen == SAVED_SCORES)
            showScreen(GAME_MENU, menuY);
        else
            resume();
    }

    /** Paints the shown screen. */
    protected void paint(Graphics g) {
        if (screen == GAME) {
            if (needsClear)
                drawBackground(g);
            FifteenPuzzle.paint(g);
            return;
        }
        needsClear = false;
        drawBackground(g);
        int y = itemY == null ? centerY : itemY.intValue();
        if (screen == TITLE) {
            drawCentred(g, labels[0], y - 2 * TextLabel.lineHeight);
            drawCentred(g, labels[1], y);
        } else if (screen == GAME_MENU) {
            drawCentred(g, labels[10], y);
        } else {
            String colon = FifteenPuzzle.colonLabel.text;
            drawCentred(g, new TextLabel(labels[3].text + colon + FifteenPuzzle.bestScore),
                    y - TextLabel.lineHeight);
            drawCentred(g, new TextLabel(labels[4].text + colon + FifteenPuzzle.attempts), y);
        }
        drawMenuBar(g, null, labels[13]);
        needsRepaint = false;
    }

    /** Draws a label centred on the screen with its top at y. */
    private static void drawCentred(Graphics g, TextLabel label, int y) {
        label.draw(g, centerX - (label.width >> 1), y);
    }

    /** Fills the screen with the backdrop colour. */
    public static void drawBackground(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /** Draws labels[left] and labels[right] at the bottom corners; -1 draws none. */
    public static void drawHint(Graphics g, int left, int right) {
        drawMenuBar(g, left < 0 ? null : labels[left], right < 0 ? null : labels[right]);
    }

    /** Draws what the soft keys do at the bottom corners: soft left, aux right; null draws none. */
    public static void drawMenuBar(Graphics g, TextLabel soft, TextLabel aux) {
        int y = ScreenSize.height - TextLabel.lineHeight;
        if (soft != null)
            soft.draw(g, 2, y);
        if (aux != null)
            aux.draw(g, ScreenSize.width - aux.width - 2, y);
    }

    /** Puts the level picture back to its first frame. */
    public static void resetLayer() {
        levelSprite.index = 0;
    }

    /** Starts the whole game over: no best score, the tutorial, level 0. */
    public static void restart() {
        FifteenPuzzle.resetBest();
        FifteenPuzzle.tutorialMode = true;
        FifteenPuzzle.levelIndex = 0;
    }

    /** Goes from a menu back into play: the game in progress, or else a new board. */
    public static void resume() {
        sounds.stop();
        gameWon = false;
        showScreen(GAME, null);
        if (ScoreStore.isActive()) {
            FifteenPuzzle.resumeGame();
        } else {
            ScoreStore.setActive(true);
            FifteenPuzzle.startGame();
        }
    }
}

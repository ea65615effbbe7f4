package phone;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.FifteenPuzzle;
import unnamed.GameCanvas;
import unnamed.LevelArt;
import unnamed.ScoreStore;
import unnamed.ScreenSize;
import unnamed.Sounds;
import unnamed.Sprite;
import unnamed.TextLabel;

/**
 * The MIDlet the phone starts: it loads and wires the game's parts, shows the title and runs the
 * game loop.
 */
public final class Midlet extends MIDlet implements Runnable {

    /** Now, in ms, for all game timing; refreshed at every tick of the game loop. */
    public static long clock;
    /** The phone's display. */
    private static Display display;
    /** The game's canvas, created at the first start. */
    private static GameCanvas canvas;
    /** True while the game loop runs. */
    private static boolean running;

    /** Runs the phone's vibrator for ms milliseconds. */
    public static void vibrate(int ms) {
        display.vibrate(ms);
    }

    /** Sets the game up at the first start and shows its canvas. */
    protected void startApp() throws MIDletStateChangeException {
        if (canvas == null) {
            display = Display.getDisplay(this);
            GameCanvas.extendedLevels = "true".equals(getAppProperty("Extended-Levels"));
            ScreenSize.menuMusic = "true".equals(getAppProperty("Menu-Music"));
            canvas = new GameCanvas();
            canvas.setFullScreenMode(true);
            ScreenSize.width = (short) canvas.getWidth();
            ScreenSize.height = (short) canvas.getHeight();
            GameCanvas.centerX = ScreenSize.width >> 1;
            GameCanvas.centerY = ScreenSize.height >> 1;
            GameCanvas.menuY = new Integer(GameCanvas.centerY);
            try {
                GameCanvas.labels = readLabels("/labels.txt");
                GameCanvas.backgroundImage = Image.createImage("/background.png");
                GameCanvas.curtainImage = Image.createImage("/curtain.png");
                GameCanvas.tiles = new Sprite(Image.createImage("/tiles.png"), 38,
                        Graphics.TOP | Graphics.LEFT);
                Image icons = Image.createImage("/hints.png");
                GameCanvas.hintIcon = new Sprite(icons, icons.getHeight(), Graphics.TOP | Graphics.LEFT);
                FifteenPuzzle.hintIconSize = (short) icons.getHeight();
                LevelArt.levelArts = new LevelArt[6];
                for (int i = 0; i < LevelArt.levelArts.length; i++)
                    LevelArt.levelArts[i] = new LevelArt(Image.createImage("/level" + i + ".png"));
            } catch (IOException e) {
                throw new MIDletStateChangeException(e.toString());
            }
            GameCanvas.curtainHeight = GameCanvas.curtainImage.getHeight();
            GameCanvas.slideDistance = GameCanvas.backgroundImage.getHeight();
            // Level pictures are 176 px wide frames, the width of FifteenPuzzle's layout, placed by
            // their bottom centre.
            GameCanvas.levelSprite = new Sprite(null, 176, Graphics.BOTTOM | Graphics.HCENTER);
            GameCanvas.sounds = new Sounds();
            ScoreStore.load();
            // The clock seeds the shuffle, so it is set before the puzzle is made.
            clock = System.currentTimeMillis();
            new FifteenPuzzle();
            FifteenPuzzle.initStaticData();
            GameCanvas.showScreen(GameCanvas.TITLE, null);
            running = true;
            new Thread(this).start();
        }
        display.setCurrent(canvas);
    }

    /** Reads one label a line from a UTF-8 text resource; the line number is the label's index. */
    private static TextLabel[] readLabels(String name) throws IOException {
        InputStreamReader in = new InputStreamReader(Midlet.class.getResourceAsStream(name), "UTF-8");
        Vector found = new Vector();
        StringBuffer line = new StringBuffer();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == '\n') {
                found.addElement(new TextLabel(line.toString()));
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        in.close();
        TextLabel[] labels = new TextLabel[found.size()];
        found.copyInto(labels);
        return labels;
    }

    /** Nothing to do: a pause in play is handled when the canvas is hidden. */
    protected void pauseApp() {
    }

    /** Stops the game loop. */
    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /** The game loop: updates the shown screen and repaints it when it changed. */
    public void run() {
        while (running) {
            clock = System.currentTimeMillis();
            GameCanvas.update();
            if (GameCanvas.needsRepaint) {
                canvas.repaint();
                canvas.serviceRepaints();
            }
            try {
                // About 50 ticks a second, enough for the 50 ms steps of the effects.
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

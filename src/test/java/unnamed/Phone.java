package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet in MicroEmulator's headless mode and plays it through the phone's keys. The
 * MIDlet's classes come from the test's class loader, so tests see the game's static state.
 */
final class Phone {

    /** Starts the MIDlet with extra emulator arguments and waits for the title on its canvas. */
    static void start(String... args) {
        List<String> all = new ArrayList<>(Arrays.asList("--appclassloader", "system"));
        all.addAll(Arrays.asList(args));
        all.add("phone.Midlet");
        Headless.main(all.toArray(new String[0]));
        waitUntil("the title screen", () -> GameCanvas.screen == GameCanvas.TITLE
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
    }

    /** Presses and releases a key of the phone, then gives the game loop time to act on it. */
    static void press(ButtonName name) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        input.buttonPressed(J2SEDeviceButtonsHelper.getButton(name), '\0');
        input.buttonReleased(J2SEDeviceButtonsHelper.getButton(name), '\0');
        pause(150);
    }

    /** Waits up to 15 s for a condition. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            pause(10);
        }
    }

    /** Waits until the board takes moves: the curtain and the reveal are over. */
    static void waitForBoard() {
        waitUntil("the board", () -> GameCanvas.screen == GameCanvas.GAME && FifteenPuzzle.isInputReady()
                && FifteenPuzzle.pendingEffect == 0 && FifteenPuzzle.effectType == 0);
    }

    /** From a menu, starts play on a level outside the tutorial. */
    static void startLevel(int level) {
        FifteenPuzzle.tutorialMode = false;
        FifteenPuzzle.levelIndex = (byte) level;
        press(ButtonName.SELECT);
        waitForBoard();
    }

    /** Lays the board out solved but for tile 12, which sits below the blank: DOWN solves it. */
    static void oneMoveFromSolved() {
        for (int column = 0; column < 4; column++)
            for (int row = 0; row < 4; row++)
                FifteenPuzzle.board[column][row] = (byte) (row * 4 + column + 1);
        FifteenPuzzle.board[3][2] = -1;
        FifteenPuzzle.board[3][3] = 12;
        FifteenPuzzle.blankCol = 3;
        FifteenPuzzle.blankRow = 2;
    }

    /** Solves the board with one move; returns the end effect, once the first dialog shows. */
    static byte solve() {
        oneMoveFromSolved();
        press(ButtonName.DOWN);
        waitUntil("the end effect", () -> FifteenPuzzle.effectType > 1);
        byte effect = FifteenPuzzle.effectType;
        waitUntil("the first dialog", () -> FifteenPuzzle.effectType == 0 && FifteenPuzzle.pendingEffect == 0);
        return effect;
    }

    /** Text of one of FifteenPuzzle's private status labels, as the player sees it. */
    static String label(String field) {
        try {
            Field f = FifteenPuzzle.class.getDeclaredField(field);
            f.setAccessible(true);
            return ((TextLabel) f.get(null)).text;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of GameCanvas.labels[index]. */
    static String text(int index) {
        return GameCanvas.labels[index].text;
    }

    /** Sleeps, giving the game loop time. */
    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.press;
import static unnamed.Phone.waitUntil;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

/** Pause, resume and level selection, played in this order in one emulator session on level 2. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        Phone.startLevel(2);
    }

    /** Select pauses into the game menu; continuing resumes the board without the pause. */
    @Test
    public void aPauseAndResume() {
        byte[][] board = copy(FifteenPuzzle.board);
        press(ButtonName.SELECT);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.screen);
        Phone.pause(2500);
        press(ButtonName.SELECT);
        Phone.waitForBoard();
        Phone.pause(100);
        assertTrue(FifteenPuzzle.elapsedMs < 2000);
        assertArrayEquals(board, FifteenPuzzle.board);
    }

    /** When the phone takes the screen during play, the game menu opens. */
    @Test
    public void bPhoneTakingTheScreenPauses() {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("Call"));
        waitUntil("the game menu", () -> GameCanvas.screen == GameCanvas.GAME_MENU);
        display.setCurrent(canvas);
        Phone.pause(200);
        press(ButtonName.SELECT);
        Phone.waitForBoard();
    }

    /** The soft key browses the levels reached; select on the current one plays on. */
    @Test
    public void cLevelSelection() {
        byte[][] board = copy(FifteenPuzzle.board);
        press(ButtonName.SOFT1);
        waitUntil("level selection", () -> FifteenPuzzle.effectType == 0 && FifteenPuzzle.pendingEffect == 0
                && !FifteenPuzzle.isInputReady());
        assertEquals(2, FifteenPuzzle.menuCursor);
        press(ButtonName.LEFT);
        assertEquals(2, FifteenPuzzle.menuCursor);
        press(ButtonName.RIGHT);
        press(ButtonName.SOFT1);
        press(ButtonName.SOFT1);
        assertEquals(0, FifteenPuzzle.menuCursor);
        // Select on an earlier level steps forward rather than playing it.
        press(ButtonName.SELECT);
        assertEquals(1, FifteenPuzzle.menuCursor);
        press(ButtonName.SOFT2);
        assertEquals(2, FifteenPuzzle.menuCursor);
        press(ButtonName.SELECT);
        Phone.waitForBoard();
        assertEquals(2, FifteenPuzzle.levelIndex);
        assertArrayEquals(board, FifteenPuzzle.board);
    }

    /** A copy of a board. */
    private static byte[][] copy(byte[][] board) {
        byte[][] copy = new byte[4][];
        for (int i = 0; i < 4; i++)
            copy[i] = board[i].clone();
        return copy;
    }
}

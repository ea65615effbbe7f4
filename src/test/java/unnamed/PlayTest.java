package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.press;
import static unnamed.Phone.waitUntil;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.impl.ButtonName;

/** Start, new game, moving tiles and the tutorial, played in order in one emulator session. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /** Phone.start waits for the title on the canvas; the canvas fills the default device's screen. */
    @Test
    public void aStartShowsTheTitleOnTheFullScreenCanvas() {
        assertEquals(GameCanvas.TITLE, GameCanvas.screen);
        assertEquals(176, ScreenSize.width);
        assertEquals(220, ScreenSize.height);
    }

    @Test
    public void bShuffledBoardsAreAlwaysSolvable() {
        for (int deal = 0; deal < 200; deal++) {
            FifteenPuzzle.startGame();
            assertEquals(-1, FifteenPuzzle.board[3][3]);
            // Read row by row; with the blank bottom right, a board is solvable when the count
            // of pairs out of order is even.
            int[] tiles = new int[15];
            for (int i = 0; i < 15; i++)
                tiles[i] = FifteenPuzzle.board[i % 4][i / 4];
            int inversions = 0;
            for (int i = 0; i < 15; i++)
                for (int j = i + 1; j < 15; j++)
                    if (tiles[j] < tiles[i])
                        inversions++;
            assertEquals("deal " + deal, 0, inversions % 2);
        }
    }

    @Test
    public void cNewGameOpensTheTutorial() {
        press(ButtonName.SELECT);
        waitUntil("the curtain", () -> FifteenPuzzle.pendingEffect == 1);
        waitUntil("the reveal", () -> FifteenPuzzle.effectType == 1);
        Phone.waitForBoard();
        assertTrue(FifteenPuzzle.tutorialMode);
        assertTrue(Phone.label("timeLabel").endsWith("%"));
    }

    @Test
    public void dArrowKeysSlideTheTileBesideTheBlank() {
        // The blank starts bottom right: no tile lies right of it or below it.
        press(ButtonName.RIGHT);
        press(ButtonName.DOWN);
        Phone.pause(600);
        assertEquals(0, FifteenPuzzle.moves);
        byte above = FifteenPuzzle.board[3][2];
        long start = System.currentTimeMillis();
        press(ButtonName.UP);
        waitUntil("the move", () -> FifteenPuzzle.moves == 1);
        assertTrue(System.currentTimeMillis() - start >= 500);
        assertEquals(above, FifteenPuzzle.board[3][3]);
        assertEquals(-1, FifteenPuzzle.board[3][2]);
        assertEquals(3, FifteenPuzzle.blankCol);
        assertEquals(2, FifteenPuzzle.blankRow);
    }

    @Test
    public void eTilesAtHomeCountTowardsTheTutorialPercentAndSolveIt() {
        Phone.oneMoveFromSolved();
        waitUntil("14 of 15 tiles home", () -> "93%".equals(Phone.label("timeLabel")));
        press(ButtonName.DOWN);
        waitUntil("all tiles home", () -> "100%".equals(Phone.label("timeLabel")));
        waitUntil("the end of the tutorial", () -> !FifteenPuzzle.tutorialMode);
        assertEquals(0, FifteenPuzzle.levelIndex);
        assertFalse(ScoreStore.isActive());
    }

    /** Dialog text, as paintDialog lays it out: lines end at each '^' and between words. */
    @Test
    public void textBreaksAtCaretsAndBetweenWords() {
        TextLabel label = new TextLabel("Level failed ^ ^(time up)");
        label.setPosition(1000, 0);
        assertEquals(3, label.lineCount);
        assertEquals(new TextLabel("Level failed").width, label.lineWidth);
        int narrow = new TextLabel("Level failed").width - 1;
        label.setPosition(narrow, 0);
        assertEquals(4, label.lineCount);
        assertTrue(label.lineWidth <= narrow);
    }
}

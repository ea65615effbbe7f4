package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.label;
import static unnamed.Phone.press;
import static unnamed.Phone.text;
import static unnamed.Phone.waitUntil;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.impl.ButtonName;

/** Solving, saving, failing and restarting, played in this order in one emulator session. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /** Solving a level scores it, unlocks it and goes on to the next. */
    @Test
    public void aSolvingScoresUnlocksAndGoesOnToTheNextLevel() {
        Phone.startLevel(0);
        // Level 0 goes on to level 1, whose end effect is the spring (3).
        assertEquals(3, Phone.solve());
        int score = (int) (FifteenPuzzle.elapsedMs / 1000) + 1;
        assertEquals(score, FifteenPuzzle.bestScore);
        assertTrue(FifteenPuzzle.dialogText.text.startsWith(text(84)));
        assertTrue(FifteenPuzzle.dialogText.text.endsWith(text(83) + ": " + score));
        press(ButtonName.SELECT);
        assertEquals(text(80), FifteenPuzzle.dialogText.text);
        press(ButtonName.SOFT2);
        assertEquals(text(86), FifteenPuzzle.dialogText.text);
        assertTrue(ScoreStore.isUnlocked(0));
        press(ButtonName.SELECT);
        assertNull(FifteenPuzzle.dialogText);
        press(ButtonName.SELECT);
        assertEquals(text(90), FifteenPuzzle.dialogText.text);
        assertEquals(1, FifteenPuzzle.levelIndex);
        assertEquals(1, FifteenPuzzle.attempts);
    }

    /** Select at the final message saves the new best, and the next start reads it back. */
    @Test
    public void bSelectSavesTheNewBestAndStartReadsItBack() {
        int best = FifteenPuzzle.bestScore;
        press(ButtonName.SELECT);
        assertEquals(GameCanvas.SAVED_SCORES, GameCanvas.screen);
        FifteenPuzzle.resetBest();
        ScoreStore.setUnlocked(0, false);
        ScoreStore.load();
        assertEquals(best, FifteenPuzzle.bestScore);
        assertEquals(1, FifteenPuzzle.attempts);
        assertTrue(ScoreStore.isUnlocked(0));
        press(ButtonName.SELECT);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.screen);
    }

    /** A solve with no new best and a level unlocked before skips both dialogs and the save. */
    @Test
    public void cNothingNewSkipsItsDialogsAndTheSave() {
        Phone.startLevel(0);
        FifteenPuzzle.bestScore = 0;
        Phone.solve();
        press(ButtonName.SELECT);
        assertNull(FifteenPuzzle.dialogText);
        press(ButtonName.SELECT);
        press(ButtonName.SELECT);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.screen);
    }

    /** A timed level: the timer counts down, and the level fails when it passes zero. */
    @Test
    public void dTimedLevelFailsWhenTimeIsUp() {
        Phone.startLevel(0);
        assertEquals("05:00", label("timeLabel"));
        waitUntil("the timer", () -> "04:59".equals(label("timeLabel")));
        FifteenPuzzle.playStart -= FifteenPuzzle.levelTimes[0];
        waitUntil("the failure", () -> FifteenPuzzle.dialogText.text.startsWith(text(85)));
        assertTrue(FifteenPuzzle.dialogText.text.endsWith("(" + text(87) + ")"));
        press(ButtonName.SELECT);
        assertEquals(text(90), FifteenPuzzle.dialogText.text);
        press(ButtonName.SELECT);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.screen);
        assertEquals(0, FifteenPuzzle.levelIndex);
    }

    /** A move-limited level: the last allowed move wins if it solves, else the level fails. */
    @Test
    public void eMoveLimitedLevelFailsOnTheLastMoveUnlessItSolves() {
        Phone.startLevel(1);
        assertEquals("120", label("movesLabel"));
        FifteenPuzzle.moves = 119;
        ScoreStore.setUnlocked(1, true);
        Phone.solve();
        assertTrue(FifteenPuzzle.dialogText.text.startsWith(text(84)));
        press(ButtonName.SELECT);
        press(ButtonName.SELECT);
        press(ButtonName.SELECT);
        Phone.startLevel(1);
        FifteenPuzzle.moves = 119;
        press(ButtonName.UP);
        waitUntil("the failure", () -> FifteenPuzzle.dialogText.text.startsWith(text(85)));
        assertEquals("0", label("movesLabel"));
        assertTrue(FifteenPuzzle.dialogText.text.endsWith("(" + text(88) + ")"));
        press(ButtonName.SELECT);
        assertEquals(text(90), FifteenPuzzle.dialogText.text);
    }

    /** The soft key at the final message starts the whole game over. */
    @Test
    public void fSoftKeyAtTheFinalMessageRestarts() {
        press(ButtonName.SOFT1);
        assertEquals(GameCanvas.TITLE, GameCanvas.screen);
        assertTrue(FifteenPuzzle.tutorialMode);
        assertEquals(0, FifteenPuzzle.levelIndex);
        assertEquals(100000, FifteenPuzzle.bestScore);
        press(ButtonName.SELECT);
        Phone.waitForBoard();
        assertTrue(FifteenPuzzle.tutorialMode);
    }
}

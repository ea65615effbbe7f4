package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.press;
import static unnamed.Phone.text;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.impl.ButtonName;

/** Six levels, then winning the game, in this order in one session with extended levels on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtendedLevelsTest {

    @BeforeClass
    public static void startPhone() throws IOException {
        File jad = File.createTempFile("extended", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), "Extended-Levels: true\n".getBytes("UTF-8"));
        Phone.start("--propertiesjad", jad.getPath());
    }

    /** Six levels, so solving level 4 goes on to level 5. */
    @Test
    public void aSixLevels() {
        assertEquals(6, FifteenPuzzle.levelTypes.length);
        Phone.startLevel(4);
        // Level 5's end effect is the explosion (7).
        assertEquals(7, Phone.solve());
        assertEquals(5, FifteenPuzzle.levelIndex);
        assertFalse(GameCanvas.gameWon);
        // New best, unlock, blank, final message; then save and the game menu.
        for (int i = 0; i < 6; i++)
            press(ButtonName.SELECT);
        assertEquals(GameCanvas.GAME_MENU, GameCanvas.screen);
    }

    /** Solving the last level returns play to the tutorial at level 0, once. */
    @Test
    public void bSolvingTheLastLevelWinsTheGame() {
        Phone.startLevel(5);
        FifteenPuzzle.bestScore = 0;
        Phone.solve();
        assertTrue(GameCanvas.gameWon);
        press(ButtonName.SELECT);
        assertNull(FifteenPuzzle.dialogText);
        press(ButtonName.SELECT);
        Phone.waitForBoard();
        assertTrue(FifteenPuzzle.tutorialMode);
        assertEquals(0, FifteenPuzzle.levelIndex);
        assertFalse(GameCanvas.gameWon);
        Phone.solve();
        press(ButtonName.SELECT);
        press(ButtonName.SELECT);
        assertEquals(text(90), FifteenPuzzle.dialogText.text);
        assertEquals(0, FifteenPuzzle.levelIndex);
    }
}

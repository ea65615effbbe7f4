package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * Fifteen Puzzle game logic and rendering.
 *
 * Board state is stored as a 4×4 grid where blank = -1 and tiles = 1..15.
 */
public final class FifteenPuzzle {

    /** Lowest recorded solve score (moves + elapsed seconds). */
    public static int bestScore = 100000;
    /** Score for the current or last solve attempt. */
    private static int score = 0;
    /** Number of finished attempts, solved or failed. */
    public static int attempts = 0;
    /** Set when a new best score was just set. */
    private static boolean newBest = false;

    /** The puzzle grid; each cell 1–15 is a tile, -1 is the empty space. */
    public static byte[][] board = null;

    /** Current state machine value. */
    private static byte state = 0;
    /** Upper bound on tiles to reveal during the initialization effect. */
    private static int revealLimit;
    /** Random source for tile selection and target assignment. */
    private static Random random = null;
    /** Which tiles (0–14) are still available for random selection. */
    private static boolean[] freeTiles = null;

    /** Column of the empty space. */
    public static int blankCol = 0;
    /** Row of the empty space. */
    public static int blankRow = 0;
    /** Number of moves made this attempt. */
    public static int moves = 0;
    /** Elapsed play time in milliseconds. */
    public static long elapsedMs = 0L;
    /** Formatted countdown time or completion percentage displayed in the status bar. */
    private static TextLabel timeLabel = null;
    /** Remaining moves display for move-limited levels. */
    private static TextLabel movesLabel = null;
    /** Phase counter within the end-of-level animation sequence. */
    private static byte endPhase;
    /** Timestamp (ms) when the current phase transition started. */
    private static long phaseStart = 0L;
    /** Timestamp (ms) when the current slide animation began. */
    private static long slideStart = 0L;
    /** Source cell (first index) of the sliding tile. */
    private static int slideFromCol;
    /** Source cell (second index) of the sliding tile. */
    private static int slideFromRow;
    /** Destination cell (first index) of the sliding tile (always the blank cell). */
    private static int slideToCol;
    /** Destination cell (second index) of the sliding tile (always the blank cell). */
    private static int slideToRow;
    /** True while the sliding-tile animation is in progress. */
    private static boolean sliding = false;
    /** Timestamp of the last animation tick. */
    public static long lastStepTime;
    /** Timestamp when the current curtain transition started. */
    public static long effectStart;
    /** Effect id currently playing (0 = none). */
    public static byte effectType;
    /** Curtain transition in progress (0 = none, 1 = opening, 2 = closing). */
    public static byte pendingEffect;
    /** Y pixel offset of the puzzle board on screen. */
    private static short boardOriginY = 0;
    /** X pixel offset of the puzzle board on screen. */
    private static short boardOriginX = 0;
    /** Index of the current/active level (0-based). */
    public static byte levelIndex = 0;
    /** Index used by the level-selection browse cursor. */
    public static byte menuCursor;
    /** True while playing the first (tutorial) level. */
    public static boolean tutorialMode = true;
    /** Accumulated play clock excluding pauses. */
    public static long playClock;
    /** Reference timestamp for elapsed play-time tracking. */
    public static long playStart;
    /** Per-level type flags: 1=timed, 2=move-limited, 3=both. */
    public static byte[] levelTypes = null;
    /** Per-level time limits in milliseconds (0 if untimed). */
    public static int[] levelTimes = null;
    /** Per-level move count limits (0 if unlimited). */
    public static byte[] levelMoves = null;
    /** Translucent fill used to draw dialog backgrounds. */
    public static int[] pixelBuffer = null;
    /** True when a level was just unlocked. */
    private static boolean levelUnlocked;
    /** Hint icon index displayed alongside dialogs. */
    private static byte hintIndex = -1;
    /** Rendered pixel size of a hint icon. */
    public static short hintIconSize;
    /** Current message drawn in the result dialog. */
    public static TextLabel dialogText;
    /** Per-tile random order (scatter effect) or fall speed (spring effect). */
    private static byte[] tileTargets = null;
    /** Spiral order in which cells disappear during the slide effect. */
    private static byte[] slideOrder = null;
    /** Explosion direction (1–8) for each cell. */
    private static byte[] explodeDirections = null;
    /** Progress counter used across multiple effect variants. */
    public static byte stepCount;
    /** Per-cell horizontal render offsets used during spread/scatter effects. */
    private static short[] offsetX = null;
    /** Per-cell vertical render offsets used during scatter/spring effects. */
    private static short[] offsetY = null;
    /** Number of cells still animating (-1 once the effect has finished). */
    public static byte animPending;
    /** State to restore when the current effect completes. */
    public static byte resumeState;
    /** True when the game is waiting for the player to save a new best/unlock. */
    public static boolean awaitingSave;
    /** Pre-cached " " separator label. */
    public static TextLabel spaceLabel;
    /** Pre-cached ": " separator label. */
    public static TextLabel colonLabel;
    /** Pre-cached "(" label. */
    public static TextLabel openParenLabel;
    /** Pre-cached ")" label. */
    public static TextLabel closeParenLabel;
    /** Pre-cached " ^" line-break label used in multi-line dialogs. */
    public static TextLabel caretSeparator;
    /** Pre-cached empty label for clearing display fields. */
    public static TextLabel emptyLabel;
    /** Pre-cached "<<" arrow. */
    public static TextLabel leftArrowLabel;
    /** Pre-cached ">>" arrow. */
    public static TextLabel rightArrowLabel;
    /** Y offset from board origin to the top edge of the tile area. */
    public static short tileOffsetY;
    /** Y offset from board origin to the primary status row (timer/moves). */
    public static short statusY;
    /** Y offset from board origin to the secondary status row (moves in combined mode). */
    public static short statusY2;

    /** Creates the puzzle engine, allocates the board and effect arrays, and positions the board. */
    public FifteenPuzzle() {
        random = new Random();
        // Seeded from the current clock so each run gives a different shuffle.
        random.setSeed(Midlet.clock);
        board = new byte[4][4];
        freeTiles = new boolean[15];
        tileTargets = new byte[15];
        offsetX = new short[16];
        offsetY = new short[16];
        // Cell indices are column*4+row. The order runs up the right column (15..12), left along
        // the top row, down the left column, right along the bottom row, then inward through 10,
        // 9, 5, 6.
        slideOrder = new byte[] { 0xF, 0xE, 0xD, 0xC, 0x8, 0x4, 0x0, 0x1, 0x2, 0x3, 0x7, 0xB, 0xA, 0x9, 0x5, 0x6 };
        // Indexed by cell column*4+row. Values name a direction: 1 up-left, 2 up, 3 up-right, 4
        // left, 5 right, 6 down-left, 7 down-right, 8 down. Negative x is left and negative y is
        // up.
        explodeDirections = new byte[] { 1, 4, 4, 6, 2, 1, 6, 8, 2, 3, 7, 8, 3, 5, 5, 7 };
        // Centres a 176×204 layout. The board starts 12 px right of boardOriginX and tileOffsetY
        // px below boardOriginY; four 38 px cells give the 152 px square that paintBoard clips the
        // level art to.
        boardOriginX = (short) (ScreenSize.width - 176 >> 1);
        boardOriginY = (short) (ScreenSize.height - 204 >> 1);
        // One 32×32 block is reused for every part of a dialog background. Each pixel is
        // 0x80000000, which read as 0xAARRGGBB is black at alpha 0x80.
        pixelBuffer = new int[1024];
        int i = pixelBuffer.length;
        while (--i >= 0)
            pixelBuffer[i] = -2147483648;
    }

    /**
     * Creates the shared labels and the level data (5 or 6 levels, depending on whether
     * extended levels are enabled) and picks the layout offsets for the current screen size.
     */
    public static void initStaticData() {
        spaceLabel = new TextLabel(" ");
        colonLabel = new TextLabel(": ");
        openParenLabel = new TextLabel("(");
        closeParenLabel = new TextLabel(")");
        caretSeparator = new TextLabel(" ^");
        emptyLabel = new TextLabel("");
        leftArrowLabel = new TextLabel("<<");
        rightArrowLabel = new TextLabel(">>");
        if (GameCanvas.extendedLevels) {
            levelTypes = new byte[] { 1, 2, 1, 2, 3, 3 };
            levelTimes = new int[] { 240000, 0, 120000, 0, 90000, 90000 };
            levelMoves = new byte[] { 0, 120, 0, 100, 80, 80 };
        } else {
            // The three level tables are parallel and indexed by levelIndex. Type 1 uses only
            // levelTimes (ms), type 2 only levelMoves, type 3 both.
            levelTypes = new byte[] { 1, 2, 1, 3, 3 };
            levelTimes = new int[] { 300000, 0, 180000, 90000, 90000 };
            levelMoves = new byte[] { 0, 120, 0, 80, 80 };
        }
        GameCanvas.levelSprite.setArt(LevelArt.levelArts[levelIndex]);
        GameCanvas.levelSprite.setPosition((short) GameCanvas.centerX, ScreenSize.height);
        // Defaults for screen sizes not listed below. Each case overrides them for one exact width
        // and height.
        tileOffsetY = 11;
        statusY = 179;
        statusY2 = 196;
        switch (ScreenSize.width) {
            case 128:
                if (ScreenSize.height == 116) {
                    tileOffsetY = 15;
                    statusY = 175;
                    statusY2 = 192;
                }
                if (ScreenSize.height == 142) {
                    tileOffsetY = 11;
                    statusY = 173;
                    statusY2 = 189;
                }
                if (ScreenSize.height == 149) {
                    tileOffsetY = 9;
                    statusY = 175;
                    statusY2 = 191;
                    break;
                }
                break;
            case 176:
                if (ScreenSize.height == 204) {
                    tileOffsetY = 6;
                    statusY = 173;
                    statusY2 = 189;
                }
                if (ScreenSize.height == 205) {
                    tileOffsetY = 7;
                    statusY = 174;
                    statusY2 = 190;
                }
                if (ScreenSize.height == 208) {
                    tileOffsetY = 7;
                    statusY = 174;
                    statusY2 = 191;
                    break;
                }
                break;
            case 240:
                if (ScreenSize.height == 299) {
                    tileOffsetY = 15;
                    statusY = 183;
                    statusY2 = 200;
                    break;
                }
                break;
        }
    }

    /** Resets best score to the sentinel and clears attempt counter. */
    public static void resetBest() {
        // 100000 stands for no best yet; any score below it becomes the best.
        bestScore = 100000;
        attempts = 0;
    }

    /** Generates a new shuffled puzzle and begins a fresh attempt. */
    public static void startGame() {
        int i = freeTiles.length;
        while (--i >= 0)
            freeTiles[i] = true;
        // Cells are filled column by column with board[3][3] last. After 15 tiles the sixteenth
        // pick finds nothing free and returns -1, so the blank always starts in the bottom-right
        // cell, which the next two lines record.
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board[0].length; y++)
                board[x][y] = pickFreeTile();
        }
        blankRow = 3;
        blankCol = 3;
        fixParity();
        moves = 0;
        elapsedMs = 0L;
        playStart = Midlet.clock;
        playClock = Midlet.clock;
        updateTimeLabel();
        updateMovesLabel();
        revealLimit = 0;
        slideStart = Midlet.clock - 50L;
        state = 0;
        GameCanvas.levelSprite.setArt(LevelArt.levelArts[levelIndex]);
        GameCanvas.needsRepaint = true;
    }

    /** Resumes an existing board after a pause, preserving move/time state. */
    public static void resumeGame() {
        // Restarts the interval from now so the time spent paused is not added to the play clock.
        phaseStart = Midlet.clock;
        updateTimeLabel();
        updateMovesLabel();
        state = 1;
        GameCanvas.needsRepaint = true;
    }
    /** Picks a random free tile and marks it used; returns -1 if none available. */
    private static byte pickFreeTile() {
        int i = freeTiles.length;
        byte x;
        // Starts at a random slot and walks forward, wrapping, to the next free one. i counts the
        // slots tried, so when all 15 are taken the loop stops after one full circle. If even one
        // slot is free, the walk reaches it before i hits 0 because it is at most 14 steps away.
        for (x = (byte) (Math.abs(random.nextInt()) % freeTiles.length); !freeTiles[x]; ) {
            if (++x >= freeTiles.length)
                x = 0;
            if (--i == 0)
                break;
        }
        if (i == 0)
            return -1;
        freeTiles[x] = false;
        // Slots 0–14 map to tile numbers 1–15.
        return (byte) (x + 1);
    }

    /** Counts inversions and swaps corner cells if the permutation parity is odd (ensures solvable board). */
    private static void fixParity() {
        // Sums, for every tile in reading order (top row first, left to right), how many later
        // tiles carry a smaller number. With the blank in the bottom-right corner, a position can
        // be solved only when this total is even.
        int inversionTotal = 0;
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board[0].length; y++) {
                if (board[y][x] != -1) {
                    byte val = board[y][x];
                    int inversions = 0;
                    for (int x2 = x; x2 < board.length; x2++) {
                        for (int y2 = x2 == x ? y : 0; y2 < board[0].length; y2++) {
                            if (board[y2][x2] != -1 && board[y2][x2] < val)
                                inversions++;
                        }
                    }
                    inversionTotal += inversions;
                }
            }
        }
        // An odd total is made even by swapping the two leftmost tiles of the top row, board[0][0]
        // and board[1][0]. Neither can be the blank, which startGame leaves at [3][3], and
        // swapping any two tiles flips the parity.
        if (inversionTotal % 2 != 0) {
            byte temp = board[0][0];
            board[0][0] = board[1][0];
            board[1][0] = temp;
        }
    }
    /** Starts a slide animation if the target cell contains the blank; returns true if accepted. */
    private static boolean beginSlide(int fromX, int fromY, int toX, int toY) {
        // The board is not touched here; the swap happens in completeMove once the 500 ms
        // animation ends.
        if (board[toX][toY] == -1) {
            slideFromCol = fromX;
            slideFromRow = fromY;
            slideToCol = toX;
            slideToRow = toY;
            slideStart = Midlet.clock;
            sliding = true;
            return true;
        }
        return false;
    }

    /** Swaps the tile to the target position, updates blank tracking, move count, feedback, and completion check. */
    private static void completeMove(int fromX, int fromY, int toX, int toY) {
        // The blank moves to the tile's old cell.
        board[toX][toY] = board[fromX][fromY];
        board[fromX][fromY] = -1;
        blankCol = fromX;
        blankRow = fromY;
        moves++;
        updateMovesLabel();
        // In the tutorial the time label shows the completion percentage, which can change with
        // every move.
        if (tutorialMode)
            updateTimeLabel();
        GameCanvas.needsRepaint = true;
        // Home rule used throughout: the first index is the column and the second the row, and
        // tile n belongs at column (n-1)%4, row (n-1)/4. Example: board[2][1] is home for 1*4+2+1
        // = 7. The phone vibrates only when the moved tile lands on its home cell.
        if (board[toX][toY] == toY * board.length + (toX + 1))
            Midlet.vibrate(500);
        int placed = 0;
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board[0].length; y++) {
                if (board[x][y] == y * board.length + (x + 1))
                    placed++;
            }
        }
        // The puzzle is done when all 15 tiles are home; the blank never counts, since -1 is never
        // a home value. freeTiles.length doubles as the tile count.
        if (placed == freeTiles.length) {
            phaseStart = Midlet.clock;
            endPhase = 0;
            state = 2;
            GameCanvas.needsRepaint = true;
        }
    }
    /** Each frame: advances play clock, animates slides and effects, handles pause/level-complete/game-over transitions. */
    public static void update() {
        switch (state) {
            case 0:
                // transition into level
                slideFromCol = 3;
                slideFromRow = 3;
                // Pushes the deadline one second later. A level fails when playClock passes
                // playStart plus the limit, and playClock starts at the current clock, so a 90000
                // ms level allows 91 s of counted play.
                playStart = Midlet.clock + 1000L;
                playClock = Midlet.clock;
                setPendingEffect((byte) 1);
                resumeState = 1;
                state = 1;
                GameCanvas.needsRepaint = true;
                return;
            case 1:
                // while playing
                if (effectType != 0 || pendingEffect != 0) {
                    // while special effect
                    phaseStart = Midlet.clock;
                } else {
                    // while normal play
                    // Time is added in chunks of just over a second, each chunk the whole interval
                    // since phaseStart, so nothing is dropped. The timer label refreshes at the
                    // same rate.
                    long elapsed = Midlet.clock - phaseStart;
                    if (elapsed > 1000L) {
                        elapsedMs += elapsed;
                        playClock += elapsed;
                        phaseStart = Midlet.clock;
                        updateTimeLabel();
                        GameCanvas.needsRepaint = true;
                    }
                }
                // While a tile slides, input and the limit checks wait. update returns until 500
                // ms have passed, then commits the move and carries on in the same tick, unless
                // the move solved the puzzle: then no key or limit check may follow it.
                if (sliding) {
                    // while a tile is sliding
                    if (Midlet.clock - slideStart > 500L) {
                        // end sliding
                        completeMove(slideFromCol, slideFromRow, slideToCol, slideToRow);
                        sliding = false;
                        GameCanvas.needsRepaint = true;
                        if (state == 2)
                            return;
                    } else {
                        GameCanvas.needsRepaint = true;
                        return;
                    }
                }
                // Effects and curtains also return before key handling, so no key is read until
                // they end.
                if (effectType > 0) {
                    // while effect
                    switch (effectType) {
                        case 1:
                            // expand
                            if (Midlet.clock - lastStepTime > 50L) {
                                // small animation delay
                                lastStepTime = Midlet.clock;
                                // one tile uncovered each animation tick
                                if (++revealLimit >= freeTiles.length)
                                    finishEffect();
                                GameCanvas.needsRepaint = true;
                            }
                            return;
                        case 5:
                            // spread
                            if (Midlet.clock - lastStepTime <= 50L)
                                return;
                            lastStepTime = Midlet.clock;
                            offsetX[0] = (short) (offsetX[0] + 10);
                            if (animPending == -1)
                                finishEffect();
                            GameCanvas.needsRepaint = true;
                            return;
                        case 2:
                            // scatter
                            if ((Midlet.clock - lastStepTime) > 50L) {
                                lastStepTime = Midlet.clock;
                                stepCount++;
                                if (stepCount == tileTargets.length)
                                    finishEffect();
                                GameCanvas.needsRepaint = true;
                            }
                            return;
                        case 3:
                            // spring
                            if ((Midlet.clock - lastStepTime) > 50L) {
                                lastStepTime = Midlet.clock;
                                // Only the first 15 offsets move. Spring runs only after a solve,
                                // when cell 15 (column 3, row 3) holds the blank and is never
                                // drawn.
                                int i = tileTargets.length;
                                while (--i >= 0) {
                                    if (offsetY[i] < ScreenSize.height)
                                        offsetY[i] = (short) (offsetY[i] + tileTargets[i]);
                                }
                                if (animPending == -1)
                                    finishEffect();
                                GameCanvas.needsRepaint = true;
                            }
                            return;
                        case 4:
                            // slide
                            if ((Midlet.clock - lastStepTime) > 50L) {
                                lastStepTime = Midlet.clock;
                                stepCount++;
                                if (stepCount > slideOrder.length)
                                    finishEffect();
                                GameCanvas.needsRepaint = true;
                            }
                            return;
                        case 6:
                            // zoom
                            if ((Midlet.clock - lastStepTime) > 50L) {
                                lastStepTime = Midlet.clock;
                                offsetX[0] = (short) (offsetX[0] + 2);
                                if (animPending == -1)
                                    finishEffect();
                                GameCanvas.needsRepaint = true;
                            }
                            return;
                        case 7:
                            // explode
                            if ((Midlet.clock - lastStepTime) > 50L) {
                                lastStepTime = Midlet.clock;
                                int i = explodeDirections.length;
                                while (--i >= 0) {
                                    // Each tick moves every cell stepCount pixels further in its
                                    // direction, and stepCount grows by one per tick. After n
                                    // ticks a cell has travelled 1+2+…+n pixels, so after 4 ticks
                                    // it has moved 10 px.
                                    byte direction = explodeDirections[i];
                                    if (direction == 1 || direction == 4 || direction == 6)
                                        offsetX[i] = (short) (offsetX[i] - stepCount);
                                    if (direction == 3 || direction == 5 || direction == 7)
                                        offsetX[i] = (short) (offsetX[i] + stepCount);
                                    if (direction == 1 || direction == 2 || direction == 3)
                                        offsetY[i] = (short) (offsetY[i] - stepCount);
                                    if (direction == 6 || direction == 7 || direction == 8)
                                        offsetY[i] = (short) (offsetY[i] + stepCount);
                                }
                                stepCount++;
                                if (animPending == -1)
                                    finishEffect();
                                GameCanvas.needsRepaint = true;
                            }
                            return;
                    }
                    return;
                } else if (pendingEffect > 0) {
                    if ((Midlet.clock - effectStart) > 500L)
                        resolvePending();
                    GameCanvas.needsRepaint = true;
                    return;
                }
                // Each key flag is cleared before it is handled so one press triggers one action.
                if (KeyInput.keySelect) {
                    // pause
                    KeyInput.keySelect = false;
                    GameCanvas.showScreen(GameCanvas.GAME_MENU, GameCanvas.menuY);
                    if (ScreenSize.menuMusic)
                        GameCanvas.sounds.play(0, -1);
                    return;
                }
                if (KeyInput.keyRight) {
                    // slide tile to the right
                    KeyInput.keyRight = false;
                    // blankCol is the blank's column (first index). This key moves the tile to the
                    // right of the blank left into it. The sound plays only when such a tile
                    // exists.
                    if (blankCol < board.length - 1) {
                        GameCanvas.sounds.play(1, 1);
                        beginSlide(blankCol + 1, blankRow, blankCol, blankRow);
                    }
                    return;
                }
                if (KeyInput.keyLeft) {
                    // slide tile to the left
                    KeyInput.keyLeft = false;
                    // Moves the tile to the left of the blank rightwards into it.
                    if (blankCol > 0) {
                        GameCanvas.sounds.play(1, 1);
                        beginSlide(blankCol - 1, blankRow, blankCol, blankRow);
                    }
                    return;
                }
                if (KeyInput.keyDown) {
                    // slide tile downwards
                    KeyInput.keyDown = false;
                    // blankRow is the blank's row (second index). This key moves the tile below
                    // the blank up into it.
                    if (blankRow < board[0].length - 1) {
                        GameCanvas.sounds.play(1, 1);
                        beginSlide(blankCol, blankRow + 1, blankCol, blankRow);
                    }
                    return;
                }
                if (KeyInput.keyUp) {
                    // slide tile upwards
                    KeyInput.keyUp = false;
                    // Moves the tile above the blank down into it.
                    if (blankRow > 0) {
                        GameCanvas.sounds.play(1, 1);
                        beginSlide(blankCol, blankRow - 1, blankCol, blankRow);
                    }
                    return;
                }
                if (KeyInput.keySoft) {
                    // Level Select
                    KeyInput.clearKeys();
                    KeyInput.keySoft = false;
                    // Level selection is reached only outside the tutorial. Scatter runs, the
                    // closing curtain hands over to state 3, and the cursor starts on the current
                    // level.
                    if (!tutorialMode) {
                        startEffect((byte) 2);
                        menuCursor = levelIndex;
                        resumeState = 3;
                    }
                    return;
                }
                // Limits are checked only in normal play outside the tutorial, after the keys have
                // been handled.
                if (tutorialMode || effectType != 0 || sliding)
                    return;
                // check game over status
                if ((levelTypes[levelIndex] == 1 || levelTypes[levelIndex] == 3)
                        && playClock > levelTimes[levelIndex] + playStart)
                    failLevel((byte) 1);
                if ((levelTypes[levelIndex] == 2 || levelTypes[levelIndex] == 3) && moves >= levelMoves[levelIndex])
                    failLevel((byte) 2);
                return;
            case 2:
                // check game completion status
                if (endPhase == 0 && (Midlet.clock - phaseStart) > 1000L) {
                    // finalize game completion
                    attempts++;
                    GameCanvas.sounds.play(3, 1);
                    GameCanvas.resetLayer();
                    ScoreStore.setActive(false);
                    // levelLimit is the last index of the level tables: 5 of 6 with extended
                    // levels, 4 of 5 without.
                    int levelLimit = 5;
                    if (!GameCanvas.extendedLevels)
                        levelLimit = 4;
                    if (!tutorialMode) {
                        // compute score and unlock the level
                        score = (int) (elapsedMs / 1000L + moves);
                        newBest = false;
                        if (score < bestScore) {
                            bestScore = score;
                            newBest = true;
                        }
                        // Unlocks the level just completed, before levelIndex is advanced below.
                        // The last level (index levelLimit) is never marked here.
                        if (levelIndex < levelLimit && !ScoreStore.isUnlocked(levelIndex)) {
                            ScoreStore.setUnlocked(levelIndex, true);
                            levelUnlocked = true;
                        }
                    }
                    lastStepTime = Midlet.clock;
                    dialogText = new TextLabel(GameCanvas.labels[84].text);
                    if (!tutorialMode) {
                        dialogText.append(caretSeparator);
                        dialogText.append(caretSeparator);
                        dialogText.append(GameCanvas.labels[81]); // Time
                        dialogText.append(colonLabel);
                        dialogText.append(formatTime(elapsedMs));
                        dialogText.append(caretSeparator);
                        dialogText.append(new TextLabel("+")); // plus sign
                        dialogText.append(caretSeparator);
                        dialogText.append(GameCanvas.labels[82]); // Moves
                        dialogText.append(colonLabel);
                        dialogText.append(new TextLabel(Integer.toString(moves)));
                        dialogText.append(caretSeparator);
                        dialogText.append(new TextLabel("----------")); // line separator
                        dialogText.append(caretSeparator);
                        dialogText.append(GameCanvas.labels[83]); // Score
                        dialogText.append(colonLabel);
                        dialogText.append(new TextLabel(Integer.toString(score)));
                        endPhase++;
                    } else {
                        // The tutorial skips the score, best-score and unlock dialogs.
                        endPhase = 3;
                    }
                    if (tutorialMode) {
                        // leave tutorial
                        tutorialMode = false;
                        startEffect((byte) 2);
                    } else {
                        if (levelIndex < levelLimit)
                            levelIndex++;
                        else
                            GameCanvas.gameWon = true;
                        GameCanvas.levelSprite.setArt(LevelArt.levelArts[levelIndex]);
                        // levelIndex is already 1 or more here, so level ends use effects 3–7.
                        // Effect 2 is used only for leaving the tutorial and for opening level
                        // selection. On the last level levelIndex stays put, giving effect
                        // 2+levelLimit.
                        startEffect((byte) (2 + levelIndex));
                    }
                    GameCanvas.needsRepaint = true;
                    KeyInput.clearKeys();
                    // The effect plays inside state 1. resumeState 2 brings update back to the
                    // results state afterwards so it can step through the dialogs.
                    state = 1;
                    resumeState = 2;
                    return;
                }
                if (endPhase > 0) {
                    // while ending sequences
                    if (Midlet.clock - lastStepTime > 83L) {
                        GameCanvas.levelSprite.advance();
                        lastStepTime = Midlet.clock;
                        GameCanvas.needsRepaint = true;
                    }
                    if (endPhase == 10) {
                        // while highest score/end of game
                        if (KeyInput.keySelect) {
                            KeyInput.clearKeys();
                            KeyInput.keySelect = false;
                            // Scores are saved only when this solve gave a new best or an unlock;
                            // otherwise select just returns to screen 8.
                            if (awaitingSave && (newBest || levelUnlocked)) {
                                awaitingSave = false;
                                newBest = false;
                                levelUnlocked = false;
                                ScoreStore.scores.reset(2);
                                ScoreStore.save((byte) 100, ScoreStore.scores);
                                GameCanvas.showScreen(GameCanvas.SAVED_SCORES, null);
                            } else {
                                GameCanvas.showScreen(GameCanvas.GAME_MENU, GameCanvas.menuY);
                            }
                            GameCanvas.sounds.stop();
                            if (ScreenSize.menuMusic)
                                GameCanvas.sounds.play(0, -1);
                        }
                        if (KeyInput.keySoft) {
                            KeyInput.clearKeys();
                            KeyInput.keySoft = false;
                            newBest = false;
                            levelUnlocked = false;
                            GameCanvas.restart();
                            GameCanvas.showScreen(GameCanvas.TITLE, null);
                        }
                        GameCanvas.needsRepaint = true;
                    } else if (KeyInput.keyAux || KeyInput.keySelect) {
                        // next level/new high score/end
                        KeyInput.clearKeys();
                        KeyInput.keyAux = false;
                        KeyInput.keySelect = false;
                        // One press steps through the phases in order and stops at the first that
                        // has something to show. A phase with nothing to show (no new best, no
                        // unlock) falls through to the next check in the same press.
                        if (endPhase == 1) {
                            endPhase++;
                            if (newBest) {
                                dialogText = GameCanvas.labels[80];
                                return;
                            }
                        }
                        if (endPhase == 2) {
                            endPhase++;
                            if (levelUnlocked) {
                                dialogText = GameCanvas.labels[86];
                                // levelIndex has already been advanced, so levelIndex - 1 is the
                                // level just completed.
                                hintIndex = (byte) (levelIndex - 1);
                                return;
                            }
                        }
                        if (endPhase == 3) {
                            endPhase++;
                            dialogText = null;
                            // A null dialogText makes paintDialog draw nothing. awaitingSave marks
                            // a solved, not failed, end so that endPhase 10 can offer saving.
                            awaitingSave = true;
                            return;
                        }
                        if (endPhase == 4) {
                            // After a won game with awaitingSave set, play returns to the tutorial
                            // at level 0.
                            if (GameCanvas.gameWon && awaitingSave) {
                                tutorialMode = true;
                                levelIndex = 0;
                                GameCanvas.resetLayer();
                                GameCanvas.resume();
                                return;
                            }
                            hintIndex = -1;
                            dialogText = GameCanvas.labels[90];
                            int levelLimit = 5;
                            if (!GameCanvas.extendedLevels)
                                levelLimit = 4;
                            // On the last level the final message gets label 91 appended in
                            // parentheses.
                            if (levelIndex == levelLimit) {
                                dialogText = new TextLabel(GameCanvas.labels[90].text);
                                dialogText.append(spaceLabel);
                                dialogText.append(openParenLabel);
                                dialogText.append(GameCanvas.labels[91]);
                                dialogText.append(closeParenLabel);
                            }
                            endPhase = 10;
                        }
                    }
                }
                return;
            case 3:
                // level selection
                if (Midlet.clock - lastStepTime > 83L) {
                    GameCanvas.levelSprite.advance();
                    lastStepTime = Midlet.clock;
                    GameCanvas.needsRepaint = true;
                }
                if (KeyInput.keySelect || KeyInput.keyAux) {
                    // level selected
                    KeyInput.clearKeys();
                    KeyInput.keyAux = false;
                    KeyInput.keySelect = false;
                    // Selecting resumes play only when the cursor is on the current level. On an
                    // earlier level it steps the cursor forward instead, so earlier levels can
                    // only be browsed here.
                    if (menuCursor == levelIndex) {
                        GameCanvas.levelSprite.setArt(LevelArt.levelArts[levelIndex]);
                        setPendingEffect((byte) 1);
                        resumeState = 1;
                        state = 1;
                        GameCanvas.needsRepaint = true;
                    } else if (menuCursor < levelIndex) {
                        menuCursor++;
                        GameCanvas.levelSprite.setArt(LevelArt.levelArts[menuCursor]);
                        GameCanvas.needsRepaint = true;
                    }
                }
                // Left moves toward higher indexes and right or soft toward lower ones. The cursor
                // stays within 0..levelIndex.
                if (KeyInput.keyLeft) {
                    // go to next level
                    KeyInput.clearKeys();
                    KeyInput.keyLeft = false;
                    if (menuCursor < levelIndex) {
                        menuCursor++;
                        GameCanvas.levelSprite.setArt(LevelArt.levelArts[menuCursor]);
                        GameCanvas.needsRepaint = true;
                    }
                }
                if (KeyInput.keySoft && !KeyInput.keyAux || KeyInput.keyRight) {
                    // go to previous level
                    KeyInput.clearKeys();
                    KeyInput.keyRight = false;
                    KeyInput.keySoft = false;
                    if (menuCursor > 0) {
                        menuCursor--;
                        GameCanvas.levelSprite.setArt(LevelArt.levelArts[menuCursor]);
                        GameCanvas.needsRepaint = true;
                    }
                }
                return;
        }
    }
    /** Converts milliseconds to "MM:SS" zero-padded string for timer display. */
    private static TextLabel formatTime(long time) {
        // Example: 125000 ms is 125 s; 125 / 60 = 2 and 125 % 60 = 5, shown as "02:05".
        long minutes = time / 1000L / 60L;
        long seconds = time / 1000L % 60L;
        return new TextLabel((minutes < 10L ? "0" : "") + minutes + (seconds < 10L ? ":0" : ":") + seconds);
    }

    /** Returns completion percentage as a label string ("42%") for the tutorial mode display. */
    private static TextLabel completionPercentLabel() {
        byte filled = 0;
        int i = board[0].length;
        while (--i >= 0) {
            int x = board.length;
            while (--x >= 0) {
                // Same home rule with row i and column x: value i*4 + x + 1.
                if (board[x][i] == (i << 2) + x + 1)
                    filled++;
            }
        }
        if (filled != 0)
            filled = (byte) (filled * 100 / 15);
        return new TextLabel(filled + "%");
    }

    /** Sets the timer label — remaining time for timed levels, "" for untimed, or completion% for tutorial. */
    private static void updateTimeLabel() {
        if (tutorialMode) {
            timeLabel = completionPercentLabel();
            return;
        }
        if (levelTypes[levelIndex] == 1 || levelTypes[levelIndex] == 3) {
            // Remaining time is the limit minus counted play time. Because playStart sits one
            // second ahead from the level start, that second is added to the shown value.
            timeLabel = formatTime(levelTimes[levelIndex] - (playClock - playStart));
            return;
        }
        timeLabel = emptyLabel;
    }

    /** Sets the move-status label — remaining moves for move-limited levels, or "" for unlimited. */
    private static void updateMovesLabel() {
        if (!tutorialMode && (levelTypes[levelIndex] == 2 || levelTypes[levelIndex] == 3)) {
            // Remaining moves. levelMoves is a byte array, so a limit above 127 would not fit.
            movesLabel = new TextLabel(Integer.toString(levelMoves[levelIndex] - moves));
            return;
        }
        movesLabel = emptyLabel;
    }

    /** Transitions to the result state with a failure dialog (time-up or move-limit-reached). @param type 1 = time up, 2 = move limit. */
    private static void failLevel(byte type) {
        attempts++;
        GameCanvas.resetLayer();
        ScoreStore.setActive(false);
        dialogText = new TextLabel(GameCanvas.labels[85].text);
        dialogText.append(caretSeparator);
        dialogText.append(caretSeparator);
        dialogText.append(openParenLabel);
        if (type == 1)
            dialogText.append(GameCanvas.labels[87]);
        if (type == 2)
            dialogText.append(GameCanvas.labels[88]);
        dialogText.append(closeParenLabel);
        phaseStart = Midlet.clock;
        // A failure goes straight to the final message. awaitingSave false stops endPhase 10 from
        // saving and keeps the game-won reset at endPhase 4 from firing.
        endPhase = 4;
        awaitingSave = false;
        state = 2;
        GameCanvas.needsRepaint = true;
    }

    /** Initializes and starts a visual effect (expand, scatter, spring, slide, spread, zoom, explode). */
    private static void startEffect(byte id) {
        effectType = id;
        lastStepTime = Midlet.clock;
        switch (id) {
            case 1:
                revealLimit = 0;
                break;
            case 2:
                stepCount = 0;
                int i = freeTiles.length;
                while (--i >= 0)
                    freeTiles[i] = true;
                for (i = tileTargets.length; --i >= 0; )
                    tileTargets[i] = pickFreeTile();
                break;
            case 3:
                animPending = 0;
                i = freeTiles.length;
                while (--i >= 0)
                    freeTiles[i] = true;
                for (i = tileTargets.length; --i >= 0; ) {
                    offsetY[i] = 0;
                    // Each cell gets a fall speed of 12–21 pixels per tick.
                    tileTargets[i] = (byte) (12 + Math.abs(random.nextInt()) % 10);
                }
                break;
            case 4:
                stepCount = 0;
                break;
            case 5:
            case 6:
                animPending = 0;
                offsetX[0] = 0;
                break;
            case 7:
                // Starts at 1 so the first tick already moves every tile by one pixel.
                stepCount = 1;
                animPending = 0;
                i = offsetX.length;
                while (--i >= 0) {
                    offsetX[i] = 0;
                    offsetY[i] = 0;
                }
                break;
        }
    }

    /** Starts a curtain transition (1 = opening, 2 = closing). */
    private static void setPendingEffect(byte effect) {
        pendingEffect = effect;
        effectStart = Midlet.clock;
    }

    /** Called when the active effect completes — closes the curtain or returns to the resume state. */
    private static void finishEffect() {
        // Every effect except the tile reveal ends with the closing curtain, whose end in
        // resolvePending applies resumeState. The reveal switches straight to resumeState.
        if (effectType > 1) {
            setPendingEffect((byte) 2);
        } else {
            state = resumeState;
        }
        effectType = 0;
        lastStepTime = Midlet.clock;
    }

    /** Ends a curtain transition: after opening, starts the expand effect; otherwise returns to the resume state. */
    private static void resolvePending() {
        // An opening curtain is always followed by the tile reveal (effect 1).
        if (pendingEffect == 1) {
            GameCanvas.sounds.play(4, 1);
            startEffect((byte) 1);
        } else {
            state = resumeState;
        }
        pendingEffect = 0;
        effectStart = Midlet.clock;
    }

    /** Returns true if the given cell value should still be rendered during the current start/end effect (not yet processed by the effect's iteration). */
    private static boolean isTileAllowed(byte value) {
        boolean allowed = true;
        byte[] lookup = null;
        if (effectType == 2)
            lookup = tileTargets;
        if (effectType == 4)
            lookup = slideOrder;
        // A value is hidden once it appears among lookup[0..stepCount]. For scatter the entries
        // and the value are tile numbers; for slide they are cell indices column*4+row. This is
        // only valid while effectType is 2 or 4, since lookup is otherwise null. slideOrder must
        // hold every cell 0–15: at stepCount 16 the loop would read index 16 unless a match breaks
        // out first.
        for (int i = 0; i <= stepCount; i++) {
            if (value == lookup[i]) {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    /** Returns true when the game is active, no effect is running, and no slide animation is in progress — i.e., the player can make a move. */
    public static boolean isInputReady() {
        return state == 1 && effectType == 0 && !sliding;
    }
    /** Main render method — dispatches to phase-specific draw logic based on current state and sub-phase flags. */
    public static void paint(Graphics g) {
        GameCanvas.needsClear = false;
        TextLabel soft = null;
        TextLabel aux = null;
        switch (state) {
            case 0:
                // level intro
                if (GameCanvas.needsRepaint) {
                    paintBackground(g, false);
                    if (!tutorialMode)
                        GameCanvas.levelSprite.draw(g);
                    int y = (boardOriginY + tileOffsetY);
                    int x = (boardOriginX + 12);
                    int i = board.length;
                    while (--i >= 0) {
                        int j = board[0].length;
                        while (--j >= 0) {
                            // startGame sets revealLimit to 0, so in state 0 no tile passes this
                            // test and only the background shows.
                            if (board[i][j] > 0 && board[i][j] < revealLimit) {
                                GameCanvas.tiles.setTile(board[i][j]);
                                GameCanvas.tiles.setPosition((short) (x + i * 38), (short) (y + j * 38));
                                GameCanvas.tiles.draw(g);
                            }
                        }
                    }
                    GameCanvas.needsRepaint = false;
                }
                return;
            case 1:
                // playing
                if (GameCanvas.needsRepaint) {
                    if (!tutorialMode && pendingEffect > 0) {
                        paintBackground(g, true);
                    } else {
                        paintBackground(g, false);
                    }
                    if (pendingEffect == 0)
                        paintBoard(g, true);
                    if (effectType == 0 && pendingEffect == 0)
                        paintLabels(g);
                    GameCanvas.needsRepaint = false;
                }
                return;
            case 2:
                // results
                if (GameCanvas.needsRepaint) {
                    if (endPhase == 0) {
                        paintBackground(g, false);
                        paintBoard(g, false);
                        paintLabels(g);
                    } else {
                        paintBackground(g, true);
                        paintDialog(g, dialogText, null);
                        if (endPhase != 10) {
                            GameCanvas.drawHint(g, -1, 13);
                        } else {
                            GameCanvas.drawHint(g, 9, 10);
                        }
                    }
                    GameCanvas.needsRepaint = false;
                }
                return;
            case 3:
                // level selection
                if (GameCanvas.needsRepaint) {
                    paintBackground(g, true);
                    if (menuCursor == levelIndex) {
                        aux = GameCanvas.labels[13];
                    } else {
                        aux = rightArrowLabel;
                    }
                    if (menuCursor > 0) {
                        soft = leftArrowLabel;
                    } else {
                        soft = null;
                    }
                    GameCanvas.drawMenuBar(g, soft, aux);
                    GameCanvas.needsRepaint = false;
                }
                return;
        }
    }
    /** Draws the background, optionally the level art, and the background and curtain images. */
    private static void paintBackground(Graphics g, boolean withCurtain) {
        GameCanvas.drawBackground(g);
        if (withCurtain)
            GameCanvas.levelSprite.draw(g);
        // The game background and curtain images are drawn only while playing or during the
        // one-second pause after a solve.
        if (state == 1 || (state == 2 && endPhase == 0)) {
            // while playing/recently completed game
            if (pendingEffect > 0) {
                long t = Midlet.clock - effectStart;
                short curtainY = 0;
                short backgroundY = 0;
                if (pendingEffect == 1) {
                    backgroundY = (short) (-GameCanvas.slideDistance + GameCanvas.slideDistance * t / 500L);
                    curtainY = (short) (ScreenSize.height - GameCanvas.curtainHeight * t / 500L);
                } else {
                    // Closing reverses it: the background moves from 0 to -slideDistance and the
                    // curtain drops from height - curtainHeight back to the bottom edge.
                    curtainY = (short) (ScreenSize.height - GameCanvas.curtainHeight);
                    backgroundY = (short) (-GameCanvas.slideDistance * t / 500L);
                    curtainY = (short) (curtainY + (ScreenSize.height - curtainY) * t / 500L);
                }
                // MIDP treats anchor 0 as TOP|LEFT.
                g.drawImage(GameCanvas.backgroundImage, 0, backgroundY, 0);
                g.drawImage(GameCanvas.curtainImage, 0, curtainY, 0);
            } else {
                g.drawImage(GameCanvas.backgroundImage, 0, 0, 0);
                g.drawImage(GameCanvas.curtainImage, 0, ScreenSize.height - GameCanvas.curtainHeight, 0);
            }
        }
    }
    /** Renders the 4×4 board: empty slots, tiles with reveal masking, slide interpolation, and directional hints. */
    private static void paintBoard(Graphics g, boolean hints) {
        int top = (boardOriginY + tileOffsetY);
        int left = (boardOriginX + 12);
        if (effectType == 0) {
            // while board
            if (sliding)
                paintEmptySlot(g, (short) slideToCol, (short) slideToRow);
            int i = board.length;
            while (--i >= 0) {
                int j = board[0].length;
                while (--j >= 0) {
                    // The source cell of a sliding tile is drawn as an empty slot; the tile itself
                    // is drawn at its interpolated position below.
                    if (board[i][j] > 0
                            && (!sliding || i != slideFromCol || j != slideFromRow)) {
                        GameCanvas.tiles.setTile(board[i][j]);
                        GameCanvas.tiles.setPosition((short) (left + i * 38), (short) (top + j * 38));
                        GameCanvas.tiles.draw(g);
                    } else {
                        paintEmptySlot(g, (short) i, (short) j);
                    }
                    if (sliding) {
                        long t = Midlet.clock - slideStart;
                        short x, y;
                        // Linear over the 500 ms slide. Example: at t = 250 the tile is 19 px,
                        // half a cell, from its source.
                        x = (short) (left + slideFromCol * 38
                                + (slideToCol - slideFromCol) * 38 * t / 500L);
                        y = (short) (top + slideFromRow * 38
                                + (slideToRow - slideFromRow) * 38 * t / 500L);
                        GameCanvas.tiles.setTile(board[slideFromCol][slideFromRow]);
                        GameCanvas.tiles.setPosition(x, y);
                        GameCanvas.tiles.draw(g);
                    }
                }
            }
            if (!sliding && hints) {
                // Arrow tiles 16–19 sit on the edges of the blank cell, one on each side that has
                // a neighbouring tile: 16 bottom, 17 top, 18 right, 19 left.
                int x = left + blankCol * 38;
                int y = top + blankRow * 38;
                if (blankRow < board[0].length - 1) {
                    GameCanvas.tiles.setTile(16);
                    GameCanvas.tiles.setPosition((short) (x + 19), (short) (y + 38));
                    GameCanvas.tiles.draw(g);
                }
                if (blankRow > 0) {
                    GameCanvas.tiles.setTile(17);
                    GameCanvas.tiles.setPosition((short) (x + 19), (short) y);
                    GameCanvas.tiles.draw(g);
                }
                if (blankCol < board.length - 1) {
                    GameCanvas.tiles.setTile(18);
                    GameCanvas.tiles.setPosition((short) (x + 38), (short) (y + 19));
                    GameCanvas.tiles.draw(g);
                }
                if (blankCol > 0) {
                    GameCanvas.tiles.setTile(19);
                    GameCanvas.tiles.setPosition((short) x, (short) (y + 19));
                    GameCanvas.tiles.draw(g);
                }
            }
            return;
        }
        // Outside the tutorial, the level art shows through the 152×152 board area as tiles leave
        // during effects.
        if (!tutorialMode) {
            GameCanvas.levelSprite.setClip(boardOriginX + 12,
                    boardOriginY + tileOffsetY, 152, 152);
            GameCanvas.levelSprite.draw(g);
            GameCanvas.levelSprite.resetClip();
        }
        // while effect
        switch (effectType) {
            case 1:
                // expand
                int i = board.length;
                while (--i >= 0) {
                    int j = board[0].length;
                    while (--j >= 0) {
                        // The reveal shows only tiles numbered below revealLimit, which update
                        // raises by one every 50 ms.
                        if (board[i][j] > 0 && board[i][j] < revealLimit) {
                            GameCanvas.tiles.setTile(board[i][j]);
                            GameCanvas.tiles.setPosition((short) (left + i * 38), (short) (top + j * 38));
                            GameCanvas.tiles.draw(g);
                        }
                    }
                }
                return;
            case 2:
                // scatter
                i = board.length;
                while (--i >= 0) {
                    int j = board[0].length;
                    while (--j >= 0) {
                        if (board[i][j] > 0 && isTileAllowed(board[i][j])) {
                            GameCanvas.tiles.setTile(board[i][j]);
                            GameCanvas.tiles.setPosition((short) (left + i * 38), (short) (top + j * 38));
                            GameCanvas.tiles.draw(g);
                        }
                    }
                }
                return;
            case 3:
                // spring
                animPending = 0;
                i = board.length;
                while (--i >= 0) {
                    int j = board[0].length;
                    while (--j >= 0) {
                        if (board[i][j] > 0) {
                            short y = (short) (top + j * 38 + offsetY[(i << 2) + j]);
                            if (y < ScreenSize.height) {
                                GameCanvas.tiles.setTile(board[i][j]);
                                GameCanvas.tiles.setPosition((short) (left + i * 38), y);
                                GameCanvas.tiles.draw(g);
                                animPending++;
                            }
                        }
                    }
                }
                // animPending is counted here by paint, not by update: it is the number of tiles
                // still on screen, or -1 once none are. update ends the spring, spread and explode
                // effects only on -1, so they finish only while paint keeps running.
                if (animPending == 0)
                    animPending = -1;
                return;
            case 4:
                // slide
                i = board.length;
                while (--i >= 0) {
                    int j = board[0].length;
                    while (--j >= 0) {
                        if (board[i][j] > 0 && isTileAllowed((byte) ((i << 2) + j))) {
                            GameCanvas.tiles.setTile(board[i][j]);
                            GameCanvas.tiles.setPosition((short) (left + i * 38), (short) (top + j * 38));
                            GameCanvas.tiles.draw(g);
                        }
                    }
                }
                return;
            case 5:
                // spread
                animPending = 0;
                i = board[0].length;
                while (--i >= 0) {
                    int j = board.length;
                    while (--j >= 0) {
                        if (board[j][i] > 0) {
                            short x = (short) (left + j * 38);
                            // Even rows slide right and odd rows left by offsetX[0], which grows
                            // 10 px per tick. A tile counts as still visible until it has fully
                            // left the screen.
                            if (i % 2 == 0) {
                                x = (short) (x + offsetX[0]);
                                if (x < ScreenSize.width) {
                                    GameCanvas.tiles.setTile(board[j][i]);
                                    GameCanvas.tiles.setPosition(x, (short) (top + i * 38));
                                    GameCanvas.tiles.draw(g);
                                    animPending++;
                                }
                            } else {
                                x = (short) (x - offsetX[0]);
                                if (x + 38 > 0) {
                                    GameCanvas.tiles.setTile(board[j][i]);
                                    GameCanvas.tiles.setPosition(x, (short) (top + i * 38));
                                    GameCanvas.tiles.draw(g);
                                    animPending++;
                                }
                            }
                        }
                    }
                }
                if (animPending == 0)
                    animPending = -1;
                return;
            case 6:
                // zoom
                i = board.length;
                while (--i >= 0) {
                    int j = board[0].length;
                    while (--j >= 0) {
                        if (board[i][j] > 0) {
                            short x = (short) (left + i * 38);
                            // Each tile is clipped to a strip 38 - offsetX[0] wide, centred on its
                            // cell, so it narrows by 2 px per tick.
                            short w2 = (short) (x + (offsetX[0] >> 1));
                            short w = (short) (38 - offsetX[0]);
                            GameCanvas.tiles.setTile(board[i][j]);
                            GameCanvas.tiles.setPosition(x, (short) (top + j * 38));
                            if (w > 0) {
                                GameCanvas.tiles.setClip(w2, 0, w, ScreenSize.height);
                                GameCanvas.tiles.draw(g);
                                GameCanvas.tiles.resetClip();
                            } else {
                                // Once one tile's visible width 38 - offsetX[0] reaches zero, all
                                // tiles have reached it. offsetX[0] grows by 2 per tick, so this
                                // happens on the 19th tick.
                                animPending = -1;
                                return;
                            }
                        }
                    }
                }
                return;
            case 7:
                // explode
                animPending = 0;
                i = board[0].length;
                while (--i >= 0) {
                    int j = board.length;
                    while (--j >= 0) {
                        if (board[j][i] > 0) {
                            // Offsets are indexed by cell column*4+row, matching explodeDirections.
                            short x = (short) (left + j * 38 + offsetX[(j << 2) + i]);
                            short y = (short) (top + i * 38 + offsetY[(j << 2) + i]);
                            // A tile counts as visible while any part of it is on screen.
                            if (x <= ScreenSize.width && (x + 38) >= 0 && y <= ScreenSize.height
                                    && (y + 38) >= 0) {
                                GameCanvas.tiles.setTile(board[j][i]);
                                GameCanvas.tiles.setPosition(x, y);
                                GameCanvas.tiles.draw(g);
                                animPending++;
                            }
                        }
                    }
                }
                if (animPending == 0)
                    animPending = -1;
                return;
        }
    }
    /** Draws timer and move-count status labels. */
    private static void paintLabels(Graphics g) {
        timeLabel.draw(g, boardOriginX + 67 - (timeLabel.width >> 1), boardOriginY + statusY);
        if (tutorialMode) {
            // while tutorial mode
            GameCanvas.labels[92].draw(g, boardOriginX + 100, boardOriginY + statusY);
        } else if (levelTypes[levelIndex] == 1 || levelTypes[levelIndex] == 3) {
            GameCanvas.labels[81].draw(g, boardOriginX + 100, boardOriginY + statusY);
        }
        if (tutorialMode)
            return;
        // Move-limited levels show remaining moves on the primary row. Combined levels (type 3)
        // put them on the second row because the timer takes the first.
        if (levelTypes[levelIndex] == 2) {
            movesLabel.draw(g, boardOriginX + 67 - (movesLabel.width >> 1), boardOriginY + statusY);
            GameCanvas.labels[82].draw(g, boardOriginX + 100, boardOriginY + statusY);
        } else if (levelTypes[levelIndex] == 3) {
            movesLabel.draw(g, boardOriginX + 67 - (movesLabel.width >> 1), boardOriginY + statusY2);
            GameCanvas.labels[82].draw(g, boardOriginX + 100, boardOriginY + statusY2);
        }
    }
    /** Draws the level-art background over a single empty cell during movement. */
    private static void paintEmptySlot(Graphics g, short col, short row) {
        GameCanvas.levelSprite.setClip(boardOriginX + 12 + col * 38,
                boardOriginY + tileOffsetY + row * 38, 38, 38);
        GameCanvas.levelSprite.draw(g);
        GameCanvas.levelSprite.resetClip();
    }
    /** Draws a centered dialog with up to two text lines and an optional hint icon. */
    private static void paintDialog(Graphics g, TextLabel line1, TextLabel line2) {
        // A null dialogText, as left at endPhase 4 after a solve, draws nothing.
        if (line1 == null && line2 == null)
            return;
        TextLabel label = new TextLabel(line1.text);
        if (line2 != null) {
            label.append(caretSeparator);
            label.append(line2);
        }
        short gap = TextLabel.glyphWidth;
        short margin = (short) (TextLabel.glyphWidth << 2);
        if (hintIndex >= 0)
            label.setPosition(ScreenSize.width - margin - 32 - gap - hintIconSize, 0);
        else
            label.setPosition(ScreenSize.width - margin - 32, 0);
        short dx = 0, dy = 0, ax;
        // Text height is the first line's ascent plus lineHeight for each further line.
        short dh = (short) ((label.lineCount - 1) * TextLabel.lineHeight + TextLabel.ascent);
        dy = (short) (GameCanvas.centerY - (dh >> 1));
        short dw = (short) (label.lineWidth + (margin >> 1));
        if (hintIndex >= 0) {
            dx = (short) (GameCanvas.centerX - (label.lineWidth + gap + hintIconSize >> 1) - gap);
            dw += 3 * gap + hintIconSize;
            ax = (short) (GameCanvas.centerX - (dw >> 1));
        } else {
            ax = dx = (short) (GameCanvas.centerX - (label.lineWidth >> 1));
        }
        paintDialogFrame(g, dw, dh);
        label.draw(g, dx, dy, label.lineWidth);
        if (hintIndex >= 0) {
            short dx2 = (short) (ax + (label.lineWidth + hintIconSize + gap));
            short dy2 = (short) (dy + (dh - hintIconSize >> 1) - 1);
            g.setColor(15330329);
            g.fillRect(dx2 - 1, dy2 - 1, hintIconSize + 3, hintIconSize + 3);
            g.setColor(11448586);
            g.drawRect(dx2 - 2, dy2 - 2, hintIconSize + 4, hintIconSize + 4);
            GameCanvas.hintIcon.index = hintIndex;
            GameCanvas.hintIcon.draw(g, dx2, dy2);
        }
    }
    /** Draws a bordered dialog frame with translucent fill, rounding the size up to 32-pixel blocks. @param w target width @param h target height */
    private static void paintDialogFrame(Graphics g, short w, short h) {
        short dx = 0;
        short dy = 0;
        // Rounds each side up to whole 32 px blocks. Example: a width of 70 becomes 96 and is
        // drawn as three blocks.
        if (w % 32 != 0)
            w = (short) ((w / 32 + 1) * 32);
        dx = (short) (GameCanvas.centerX - (w >> 1));
        if (h % 32 != 0)
            h = (short) ((h / 32 + 1) * 32);
        dy = (short) (GameCanvas.centerY - (h >> 1));
        short blocksWide = (short) (w / 32);
        short blocksHigh = (short) (h / 32);
        int i = blocksWide;
        while (--i >= 0) {
            int j = blocksHigh;
            while (--j >= 0) {
                ImageDrawer.draw(g, pixelBuffer, 0, 32, dx + i * 32, dy + j * 32, 32, 32);
            }
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(11448586);
        g.drawRect(dx, dy, w, h);
        g.setColor(15330329);
        g.drawRect(dx - 1, dy - 1, w + 2, h + 2);
    }
}

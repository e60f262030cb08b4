/*
 * Runs a timed title scene on a Canvas. update() is the per-frame driver: it steps the scene
 * counter cellCount2, lets updateLayout() move the offsets in animationTable, repaints through
 * paintScene(), then overlays bands, lines and menu items chosen by blinkPhase. drawStage() is a
 * separate staged animation that advances blinkPhase itself and draws icon groups placed from
 * per-phase offset tables. startGame() picks the starting phase and difficulty, and handleKey7()
 * either speeds the staged animation up or restarts the scene. cellCount2, blinkPhase,
 * animationTable and the clip fields are shared by all of these, so the order of calls within a
 * frame matters.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2 extends Canvas implements Runnable {
    Thread thread;
    /**
     * labelIds, dirtyFlagsK, altIconIds and releaseIds hold image ids that are passed to the draw
     * calls. The highest indexes used set their minimum lengths: 9 for labelIds, 23 for
     * dirtyFlagsK and altIconIds, and 24 for releaseIds.
     */
    public final int[] labelIds;
    public final int[] dirtyFlagsK;
    public final int[] altIconIds;
    public final int[] releaseIds;

    public int score;
    public int bonusTimer;

    /**
     * offsetY, clipWidth and screenHeight2 are written just before each resetClip() call.
     * paintScene() also reuses screenHeight2 as the vertical base for its sprites, so later code
     * sees whatever clip height was set last.
     */
    int offsetY;
    int clipWidth;
    int centerX;
    int centerY;
    int halfWidth;
    int halfHeight;
    /**
     * startGame() and handleKey7() clear this, so the next paintScene() rebuilds the border into
     * the buffer instead of flushing the stored copy.
     */
    boolean initialized;
    int animationState;
    int pendingState;
    int endTimer;
    int doCount;
    /**
     * Scene step. Below 110 it advances five per frame through the layout steps. From 1001 to 1009
     * it drives the staggered bounce, and at 1100 and above it toggles between an even value and
     * the next odd one.
     */
    int cellCount2;
    int saveKey;
    int speedLevel;
    int animFrame;
    int difficulty;
    int currentStep;
    /**
     * Positive values drive drawStage() (up to 113) and the banner and menu phases in update().
     * Zero and negative values count down through the intro bands and lines.
     */
    int blinkPhase;
    /**
     * Rows are [x, y] offset pairs. Row 3 shifts the side sprites, row 0 the bottom corners, and
     * row 1 the group drawn when battleActive is 5. Row 2 places dirtyFlagsK[16], measured in from
     * the right and bottom edges.
     */
    int[][] animationTable;
    int battleActive;
    int tick;
    int[] bestScores;
    int animFrame2;
    int enemyCount;
    int bannerHeight;
    int bannerOffset;
    int tryCount;
    int[] spriteX2;
    int[] buffer;
    final int[] anchors;
    final int[] bases;
    public final int baseX2;
    /**
     * This array is read with its index clamped to 8, so it needs at least nine entries. The last
     * entry is the offset each group keeps once the bounce has played out.
     */
    int[] sequence;
    int screenWidth2;
    int screenHeight2;
    int backgroundTiles;
    int screenHeight;
    int animTick3;
    int blinkPhase2;
    int blinkPhase3;
    int blocked;
    int seed;

    /**
     * Advances blinkPhase once per call and draws the icons for that phase. Each group appears at
     * its own start phase and disappears at 115. Coordinates come from per-group rows of
     * ShortPairTable.pairTable and ImageTable.frames, indexed by the phase, which can reach 113.
     */
    void drawStage() {
        int dx, dy;

        // advance the animation, faster once it has been skipped
        if (blinkPhase < 113) {
            // handleKey7() sets animationState to 1, but the +5 step only applies from phase 11.
            // The cap makes the last jump land exactly on 113, e.g. 110 becomes 113 rather than
            // 115. Once the phase reaches 113, the outer test stops all further advancing.
            if (animationState == 1 && blinkPhase >= 11) {
                blinkPhase += 5;
                if (blinkPhase > 112)
                    blinkPhase = 113;
            } else if (animationState == 0)
                blinkPhase++;
        }
        // Widens the clip to 297 by 213 with no top offset for this drawing. At the end the clip
        // is set to the fixed values 8, 288 and 202, not to whatever the caller had before.
        offsetY = 0;
        clipWidth = 297;
        screenHeight2 = 213;
        resetClip();
        // Clears the whole backgroundTiles by screenHeight area on every call, so every icon below
        // is redrawn from scratch each frame.
        fillRectRaw(0, 0, backgroundTiles, screenHeight, 0x28, 0x2e, 0x37);
        if (blinkPhase >= 11 && blinkPhase < 115) {
            // Each position is halfWidth or halfHeight plus this group's table offset at the
            // current phase.
            dx = halfWidth + ShortPairTable.pairTable[0][blinkPhase][0];
            dy = halfHeight + ShortPairTable.pairTable[0][blinkPhase][1];
            drawIcon(dx, dy, releaseIds[0]);
            if (blinkPhase >= 21)
                drawIcon(halfWidth + ShortPairTable.pairTable[1][blinkPhase][0], halfHeight + ShortPairTable.pairTable[1][blinkPhase][1], releaseIds[1]);
            if (blinkPhase >= 26)
                drawIcon(halfWidth + ShortPairTable.pairTable[2][blinkPhase][0], halfHeight + ShortPairTable.pairTable[2][blinkPhase][1], releaseIds[2]);
        }
        if (blinkPhase >= 33 && blinkPhase < 115) {
            drawIcon(halfWidth + ShortPairTable.pairTable[3][blinkPhase][0], halfHeight + ShortPairTable.pairTable[3][blinkPhase][1], releaseIds[3]);
            drawIcon(halfWidth + ShortPairTable.pairTable[4][blinkPhase][0], halfHeight + ShortPairTable.pairTable[4][blinkPhase][1] - 2, releaseIds[4]);
        }
        if (blinkPhase >= 46 && blinkPhase < 115) {
            drawIcon(halfWidth + ShortPairTable.pairTable[9][blinkPhase][0], halfHeight + ShortPairTable.pairTable[9][blinkPhase][1], releaseIds[9]);
            drawIcon(halfWidth + ShortPairTable.pairTable[10][blinkPhase][0], halfHeight + ShortPairTable.pairTable[10][blinkPhase][1], releaseIds[10]);
            // Groups 11 and 12 each show on a single phase (52, then 53), which gives a two-frame
            // flash.
            if (blinkPhase == 52)
                drawIcon(halfWidth + ShortPairTable.pairTable[11][blinkPhase][0], halfHeight + ShortPairTable.pairTable[11][blinkPhase][1], releaseIds[11]);
            if (blinkPhase == 53)
                drawIcon(halfWidth + ShortPairTable.pairTable[12][blinkPhase][0], halfHeight + ShortPairTable.pairTable[12][blinkPhase][1], releaseIds[12]);
            // Over phases 52 to 55, frames group 0 shows on all four phases and group 1 only on 53
            // and 55. Group 2 takes over from 56.
            if (blinkPhase >= 52 && blinkPhase <= 55)
                drawIcon(halfWidth + ImageTable.frames[0][blinkPhase][0], halfHeight + ImageTable.frames[0][blinkPhase][1], releaseIds[13]);
            if (blinkPhase == 53 || blinkPhase == 55)
                drawIcon(halfWidth + ImageTable.frames[1][blinkPhase][0], halfHeight + ImageTable.frames[1][blinkPhase][1], releaseIds[14]);
            if (blinkPhase >= 56)
                drawIcon(halfWidth + ImageTable.frames[2][blinkPhase][0], halfHeight + ImageTable.frames[2][blinkPhase][1], releaseIds[15]);
        }
        if (blinkPhase >= 46 && blinkPhase < 115) {
            drawIcon(halfWidth + ImageTable.frames[3][blinkPhase][0], halfHeight + ImageTable.frames[3][blinkPhase][1], releaseIds[16]);
            drawIcon(halfWidth + ImageTable.frames[4][blinkPhase][0], halfHeight + ImageTable.frames[4][blinkPhase][1], releaseIds[17]);
            // Group 5 is drawn on 52 and 54 and then steadily from 56, so it alternates with
            // frames group 1 above.
            if (blinkPhase == 52 || blinkPhase == 54 || blinkPhase >= 56)
                drawIcon(halfWidth + ImageTable.frames[5][blinkPhase][0], halfHeight + ImageTable.frames[5][blinkPhase][1], releaseIds[18]);
        }
        if (blinkPhase >= 60 && blinkPhase < 115) {
            drawIcon(halfWidth + ImageTable.frames[6][blinkPhase][0], halfHeight + ImageTable.frames[6][blinkPhase][1], releaseIds[19]);
            // Groups 7 and 8 hand over at 75: group 7 covers 70 to 74, and group 8 shows from 75
            // on.
            if (blinkPhase >= 70 && blinkPhase <= 74)
                drawIcon(halfWidth + ImageTable.frames[7][blinkPhase][0], halfHeight + ImageTable.frames[7][blinkPhase][1], releaseIds[20]);
            if (blinkPhase >= 75)
                drawIcon(halfWidth + ImageTable.frames[8][blinkPhase][0], halfHeight + ImageTable.frames[8][blinkPhase][1], releaseIds[21]);
        }
        // This tiled overlay has no upper bound, so it stays once phase 91 is reached and covers
        // everything drawn before it. Groups 9 and 10 and the labels are drawn after it and remain
        // on top.
        if (blinkPhase >= 91) {
            drawTiledRegion(24, 0, 0, backgroundTiles, screenHeight, 127, 0, 0, 0x00);
        }
        if (blinkPhase >= 76 && blinkPhase < 115) {
            drawIcon(halfWidth + ImageTable.frames[9][blinkPhase][0], halfHeight + ImageTable.frames[9][blinkPhase][1], releaseIds[22]);
        }
        if (blinkPhase >= 90 && blinkPhase < 115) {
            // Group 10 gets fixed extra offsets of +3 and +10 on top of its table values.
            drawIcon(halfWidth + ImageTable.frames[10][blinkPhase][0] + 3, halfHeight + 10 + ImageTable.frames[10][blinkPhase][1], releaseIds[23]);
        }
        if (blinkPhase >= 100) {
            // The fourth argument grows with the phase: 0 at 100 and 13 at the cap of 113.
            drawSpriteAlpha(0, halfHeight - 63 + 14, labelIds[8], blinkPhase - 100, 0, 0, 0);
        }
        // Once the animation has settled, labelIds[7] is hidden whenever blinkPhase3 is a multiple
        // of 3, so it shows on two ticks out of every three.
        if (blinkPhase >= 110 && (blinkPhase3 % 3) != 0) {
            drawIcon(halfWidth - 91, halfHeight + 35 + 20, labelIds[7]);
        }

        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    /**
     * Applies the offset change for the current value of cellCount2 only. Callers must increment
     * cellCount2 before each call and call it exactly once per step, because skipping or repeating
     * a step changes the accumulated offsets. Every third step from 5 to 41 raises row 0 and rocks
     * row 1. Steps 52 to 55 place row 2, and 60 to 71 scroll row 3 along with rows 0 and 1.
     */
    void updateLayout() {
        switch (cellCount2) {
            case 5:
                // Steps 5, 8, ..., 41 include seven +2 steps and six -2 steps, so row 1 ends 2
                // higher and row 0 ends 13 higher.
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 8:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 11:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 14:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 17:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 20:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 23:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 26:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 29:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 32:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            case 35:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
                break;
            case 38:
                animationTable[0][1]++;
                animationTable[1][1] -= 2;
                break;
            // There is no break here, so step 41 falls into the 42 to 51 case and also sets
            // animationTable[1][0] to 64.
            case 41:
                animationTable[0][1]++;
                animationTable[1][1] += 2;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                // Steps 42 to 51 all assign the same value, so the result is the same whichever of
                // them the counter lands on.
                animationTable[1][0] = 64;
                break;
            case 52:
                animationTable[1][1]--;
                // Row 2 is assigned, not added to, so stepping through 52 to 55 always ends at
                // (69, 40) regardless of earlier values.
                animationTable[2][0] = 22;
                animationTable[2][1] = 20;
                break;
            case 53:
                animationTable[2][0] = 58;
                animationTable[2][1] = 33;
                break;
            case 54:
                animationTable[2][0] = 66;
                animationTable[2][1] = 38;
                break;
            case 55:
                animationTable[2][0] = 69;
                animationTable[2][1] = 40;
                break;
            case 60:
                // Row 3 gains 2+2+2+2+10+20+30+20+10+5+4+1 = 108 over steps 60 to 71. This exactly
                // cancels the -108 that startGame() writes before fast-forwarding, leaving row 3
                // at 0.
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                // Row 2's y drops by 20 on steps 60 and 61 only, taking it from 40 to 0. That
                // moves dirtyFlagsK[16] from screenHeight2 - 40 down to screenHeight2.
                animationTable[2][1] -= 20;
                break;
            case 61:
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                animationTable[2][1] -= 20;
                break;
            case 62:
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                break;
            case 63:
                animationTable[3][1] += 2;
                animationTable[0][1] += 2;
                animationTable[1][1] += 10;
                break;
            case 64:
                animationTable[3][1] += 10;
                animationTable[0][1] += 10;
                animationTable[1][1] += 20;
                break;
            case 65:
                animationTable[3][1] += 20;
                animationTable[0][1] += 20;
                animationTable[1][1] += 30;
                break;
            case 66:
                animationTable[3][1] += 30;
                animationTable[1][1] += 20;
                break;
            case 67:
                animationTable[3][1] += 20;
                break;
            case 68:
                animationTable[3][1] += 10;
                break;
            case 69:
                animationTable[3][1] += 5;
                break;
            case 70:
                animationTable[3][1] += 4;
                break;
            case 71:
                animationTable[3][1]++;
                break;
            // Steps 56 to 59, and every step past 71, leave the table unchanged.
            default:
                break;
        }
    }

    // paint scene
    void paintScene() {
        int y, dy;
        int oy;

        // The clip height is 10/14 of screenHeight plus one, e.g. 320 gives 229. screenHeight2
        // then also serves as the baseline for the sprites below.
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();

        // The first call after initialized is cleared draws the border strips into the buffer
        // between beginBuffer() and endBuffer(). Later calls only flushBuffer(), so the border is
        // not redrawn every frame.
        if (!initialized) {
            beginBuffer();
            initialized = true;
            // Draws a tile every 4 pixels across 240 pixels of width, in a row at y 0 and another
            // at y 150.
            for (int j = 0; j < 240; j += 4) {
                drawIcon(j, 0, dirtyFlagsK[0]);
                drawIcon(j, 150, dirtyFlagsK[22]);
                if (screenHeight > 297)
                    fillRectRaw(0, 297, backgroundTiles, screenHeight, 72, 216, 248);
            }
            endBuffer();
        } else {
            flushBuffer();
        }
        // The left-side sprites sit at fixed heights below animationTable[3][1], so the scroll in
        // steps 60 to 71 moves them together.
        drawSprite(0, animationTable[3][1], dirtyFlagsK[2]);
        drawSprite(0, animationTable[3][1] + 33, dirtyFlagsK[4]);
        drawSprite(9, animationTable[3][1] + 78, dirtyFlagsK[6]);
        drawSprite(0, animationTable[3][1] + 120, dirtyFlagsK[8]);
        // The right-side sprites are placed relative to screenWidth2, in a column opposite the
        // left one.
        drawSprite(screenWidth2 - 76, animationTable[3][1], dirtyFlagsK[3]);
        drawSprite(screenWidth2 - 54, animationTable[3][1] + 16, dirtyFlagsK[5]);
        drawSprite(screenWidth2 - 70, animationTable[3][1] + 102, dirtyFlagsK[7]);
        drawSprite(screenWidth2 - 30, animationTable[3][1] + 101, dirtyFlagsK[9]);
        drawSprite(screenWidth2 - 43, animationTable[3][1] + 147, dirtyFlagsK[10]);
        drawSprite(screenWidth2 - 9, animationTable[3][1] + 175, dirtyFlagsK[11]);
        // dirtyFlagsK[1] is drawn four times: twice plain on the left, and twice mirrored and
        // anchored on screenWidth2 on the right.
        y = screenHeight2 + animationTable[0][1] - 34;
        dy = 2;
        drawSprite(0, y + dy, dirtyFlagsK[1]);
        drawSprite(19, screenHeight2 + animationTable[0][1] - 19, dirtyFlagsK[1]);
        drawSpriteMirrored(screenWidth2, y + dy, dirtyFlagsK[1], 1);
        drawSpriteMirrored(screenWidth2 - 29, screenHeight2 + animationTable[0][1] - 17, dirtyFlagsK[1], 1);
        // This group is drawn only when battleActive is 5. startGame() sets battleActive to -1.
        if (battleActive == 5) {
            // From step 52 these x values shift left by 1, or by 4 for dirtyFlagsK[12]. The extra
            // draws with the -16 argument start at step 41.
            drawSprite(77 - ((cellCount2 >= 52) ? 1 : 0), screenHeight2 + animationTable[1][1], dirtyFlagsK[13]);
            if (cellCount2 >= 41)
                drawSprite(77 - ((cellCount2 >= 52) ? 1 : 0), screenHeight2 + animationTable[1][1], dirtyFlagsK[13], -16);
            drawSprite(77 - ((cellCount2 >= 52) ? 4 : 0), screenHeight2 + animationTable[1][1] + ((cellCount2 >= 52) ? 2 : 0) - 109, dirtyFlagsK[12]);
            if (cellCount2 >= 41)
                drawSprite(77 - ((cellCount2 >= 52) ? 4 : 0), screenHeight2 + animationTable[1][1] + ((cellCount2 >= 52) ? 2 : 0) - 109, dirtyFlagsK[12], -16);
            // Before step 41, dirtyFlagsK[17] shows only while row 1 is nonzero. For example, row
            // 1 is 2 after step 5 and back to 0 after step 8, so the sprite appears and vanishes
            // in turn.
            if (cellCount2 < 41 && animationTable[1][1] != 0)
                drawSprite(77 - ((cellCount2 >= 52) ? 4 : 0), screenHeight2 + animationTable[1][1] + 4, dirtyFlagsK[17]);
            if (cellCount2 == 52)
                drawSprite(73, screenHeight2 + animationTable[1][1] + 5, dirtyFlagsK[17], -16);
            if (cellCount2 >= 52) {
                drawSprite(81, screenHeight2 + animationTable[1][1] + 3, dirtyFlagsK[18], -16);
            }
            if (cellCount2 >= 52) {
                drawSprite(77, screenHeight2 + animationTable[1][1] + 3, dirtyFlagsK[19], -16);
            }
        }
        drawSprite(screenWidth2 - animationTable[2][0], screenHeight2 - animationTable[2][1], dirtyFlagsK[16]);

        // past step 1000 each group bounces along the sequence offsets
        if (cellCount2 >= 72) {
            // The start values 1001 to 1006 stagger the bounce. At step 1005, for example, this
            // group uses sequence[0] while the 1001 groups are already at sequence[4]. Clamping
            // the index at 8 holds the final offset from 1009 upward.
            oy = cellCount2 >= 1005 ? sequence[min(cellCount2 - 1005, 8)] : 0;
            // The fourth argument counts down after the group appears: 3 at step 72, 1 at step 74,
            // and clamped to 0 from 75 on.
            drawTiledTinted(centerX - 30, 55 + oy, altIconIds[cellCount2 % 2], max(0, 75 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 75) {
            oy = cellCount2 >= 1006 ? sequence[min(cellCount2 - 1006, 8)] : 0;
            // (cellCount2 - 1) % 2 picks the opposite parity from the group above. Five steps per
            // frame flip the parity every frame, so the two alternate out of step.
            drawTiledTinted(centerX - 46, 82 + oy, altIconIds[2 + (cellCount2 - 1) % 2], max(0, 78 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 83) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            // These plain sprites with the -16 argument start between steps 83 and 95. Tinted
            // copies at nearby offsets follow one to three steps later.
            drawSprite(centerX - 37, 51 + oy, altIconIds[4], -16);
        }
        if (cellCount2 >= 85) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            drawSprite(centerX - 8, 50 + oy, altIconIds[5], -16);
        }
        if (cellCount2 >= 91) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawSprite(centerX - 47, 75 + oy, altIconIds[7], -16);
            drawSprite(centerX - 57, 75 + oy, altIconIds[8], -16);
            drawSprite(centerX - 42, 87 + oy, altIconIds[22], -16);
        }
        if (cellCount2 >= 92) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawSprite(centerX + 14, 74 + oy, altIconIds[9], -16);
            drawSprite(centerX + 14, 85 + oy, altIconIds[9], -16);
            drawSprite(centerX + 14, 96 + oy, altIconIds[9], -16);
        }
        if (cellCount2 >= 94) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawSprite(centerX - 74, 57 + oy, altIconIds[10], -16);
            drawSprite(centerX - 75, 50 + oy, altIconIds[13], -16);
            drawSprite(centerX - 82, 72 + oy, altIconIds[14], -16);
            drawSprite(centerX + 56, 54 + oy, altIconIds[15], -16);
        }
        if (cellCount2 >= 95) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawSprite(centerX + 55, 61 + oy, altIconIds[12], -16);
        }
        if (cellCount2 >= 84) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            drawTiledTinted(centerX - 38, 48 + oy, altIconIds[4], max(0, 87 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 86) {
            oy = cellCount2 >= 1001 ? sequence[min(cellCount2 - 1001, 8)] : 0;
            drawTiledTinted(centerX - 8, 48 + oy, altIconIds[5], max(0, 89 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 93) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX - 48, 73 + oy, altIconIds[7], max(0, 96 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 94) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX - 58, 73 + oy, altIconIds[8], max(0, 97 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 12, 72 + oy, altIconIds[9], max(0, 97 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 12, 83 + oy, altIconIds[9], max(0, 97 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 12, 94 + oy, altIconIds[9], max(0, 97 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 92) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX - 43, 85 + oy, altIconIds[22], max(0, 95 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 91) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            // altIconIds[6] here and altIconIds[11] further down are drawn with a fixed 127 rather
            // than a countdown.
            drawTiledTinted(centerX + 18, 74 + oy, altIconIds[6], 127, 0, 0, 0x00);
        }
        if (cellCount2 >= 92) {
            oy = cellCount2 >= 1002 ? sequence[min(cellCount2 - 1002, 8)] : 0;
            drawTiledTinted(centerX + 16, 73 + oy, altIconIds[6], max(0, 95 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 97) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX + 55, 52 + oy, altIconIds[15], max(0, 100 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 93) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX + 41, 47 + oy, altIconIds[11], 127, 0, 0, 0x00);
        }
        if (cellCount2 >= 95) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX - 75, 55 + oy, altIconIds[10], max(0, 98 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX + 39, 46 + oy, altIconIds[11], max(0, 98 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 96) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX + 56, 59 + oy, altIconIds[12], max(0, 99 - cellCount2), 0, 0, 0x00);
        }
        if (cellCount2 >= 97) {
            oy = cellCount2 >= 1003 ? sequence[min(cellCount2 - 1003, 8)] : 0;
            drawTiledTinted(centerX - 76, 48 + oy, altIconIds[13], max(0, 100 - cellCount2), 0, 0, 0x00);
            drawTiledTinted(centerX - 83, 70 + oy, altIconIds[14], max(0, 100 - cellCount2), 0, 0, 0x00);
            // From step 97, when the last group appears, every paint sets endTimer to 3 if
            // pendingState is 2.
            if (pendingState == 2) {
                endTimer = 3;
            }
        }
    }

    /**
     * Only keyCode -5 is handled. Past phase 110 it restarts: cellCount2 at 1100 skips the layout
     * steps and the bounce, blinkPhase returns to 10, and clearing initialized forces the border
     * to be rebuilt. Within phases 11 to 110 it sets animationState, so drawStage() advances by 5.
     */
    void handleKey7(int keyCode) {
        if (keyCode == -5) {
            if (blinkPhase > 110) {
                cellCount2 = 1100;
                blinkPhase = 10;
                pendingState = 3;
                initialized = false;
            } else if (blinkPhase >= 11 && blinkPhase <= 110) {
                animationState = 1;
            }
            // Independently of the phase, a matching saveKey sets difficulty from blocked: 0 gives
            // 1, 1 gives 2, and any other value leaves difficulty unchanged.
            if (blocked == 0) {
                if (saveKey == 671289) difficulty = 1;
            } else if (blocked == 1 && saveKey == 671289) {
                difficulty = 2;
            }
        }
    }

    /**
     * Sets defaults from saveKey and blocked, then lets doCount override them. doCount 2 starts
     * the phase at -1, 4 to 10 force difficulty 0 to 6, and 13 fast-forwards the scene. Any other
     * value keeps blinkPhase at 10.
     */
    void startGame() {
        battleActive = -1;
        difficulty = 0;
        if (saveKey == 671289) {
            if (blocked == 0)
                difficulty = 1;
            else
                difficulty = 2;
            battleActive = -1;
        }
        blinkPhase = 10;
        bannerHeight = 0;
        bannerOffset = 0;
        switch (doCount) {
            case 2:
                blinkPhase = -1;
                break;
            case 4:
                difficulty = 0;
                break;
            case 5:
                difficulty = 1;
                break;
            case 6:
                difficulty = 2;
                break;
            case 7:
                difficulty = 3;
                break;
            case 8:
                difficulty = 4;
                break;
            case 9:
                difficulty = 5;
                break;
            case 10:
                difficulty = 6;
                break;
            case 13:
                // fast-forward the scene to step 97
                cellCount2 = 0;
                animationTable[3][1] = -108;
                animationTable[0][1] = 0;
                animationTable[1][1] = 0;
                animationTable[2][0] = 0;
                animationTable[2][1] = 0;
                // The post-increment makes the body see steps 1 to 97, and the loop exits with
                // cellCount2 at 98, so update() continues with steps 99 to 103. The paintScene()
                // calls here also run its step-97 pendingState check.
                for (;cellCount2++ < 97;) {
                    updateLayout();
                    paintScene();
                }
                blinkPhase = 0;
                difficulty = 0;
                break;
        }
        // Forces paintScene() to rebuild the border on the next frame.
        initialized = false;
    }

    /**
     * One frame: step cellCount2, paint the scene, draw the overlay for the current blinkPhase,
     * then move blinkPhase.
     */
    void update() {
        // Runs five steps per frame, calling updateLayout() after each one so no step's offset
        // change is lost. 0 becomes 5 after steps 1 to 5. The counter can pass 110, e.g. from 108
        // it runs to 113.
        if (cellCount2 < 110) {
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
            cellCount2++;
            updateLayout();
        } else {
            // At 1100 and above the counter alternates between a pair such as 1100 and 1101, so
            // the % 2 choices in paintScene() keep flipping while the bounce indexes stay clamped
            // at 8. Between 110 and 1099 the low bit is flipped instead, e.g. 110 and 111.
            if (cellCount2 >= 1100) {
                if (cellCount2 % 2 != 0)
                    cellCount2--;
                else
                    cellCount2++;
            } else
                cellCount2 ^= 1;
        }
        paintScene();
        // Phases -2 to -9 are reached as blinkPhase counts down by one per frame through the
        // decrement at the end of this method.
        switch (blinkPhase) {
            case -9:
                // The ++ here cancels the end-of-frame decrement, so blinkPhase holds at -9 while
                // cellCount2 is above 100.
                drawIntro2();
                blinkPhase++;
                break;
            case -8:
                int dy = centerY + 27;
                fillScaledRect(0, dy, screenWidth2, 17, 0xff, 0xff, 0xff);
                drawTiledTinted(labelIds[7], 0, dy - 5, screenWidth2, 8, 0, 0, 0, 0x00);
                drawTiledTinted(labelIds[8], 0, dy + 13, screenWidth2, 8, 0, 0, 0, 0x00);
                break;
            case -7:
                dy = centerY + 27;
                drawTiledTinted(labelIds[7], 0, dy, screenWidth2, 8, 0, 0, 0, 0x00);
                drawTiledTinted(labelIds[8], 0, dy + 8, screenWidth2, 8, 0, 0, 0, 0x00);
                break;
            case -6:
                dy = centerY + 30;
                drawTiledTinted(labelIds[8], 0, dy + 2, screenWidth2, 8, 0, 0, 0, 0x00);
                drawTiledTinted(labelIds[7], 0, dy, screenWidth2, 5, 0, 0, 0, 0x00);
                break;
            case -5:
                // As the phase falls from -2 to -5, the white line lengthens. With screenWidth2 at
                // 240, its end is at 59, 134, 183 and then 240.
                drawLineColor(0, centerY + 35, screenWidth2, centerY + 35, colorWhite());
                break;
            case -4:
                drawLineColor(0, centerY + 35, screenWidth2 / 7 * 6 - 21, centerY + 35, colorWhite());
                break;
            case -3:
                drawLineColor(0, centerY + 35, screenWidth2 / 3 * 2 - 26, centerY + 35, colorWhite());
                break;
            case -2:
                drawLineColor(0, centerY + 35, screenWidth2 / 3 - 21, centerY + 35, colorWhite());
                break;
        }
        // Below -9 the counter jumps to 1001 and is incremented. Together with the low-bit flip
        // earlier in the frame, it advances two per frame: 111 becomes 1002, then 1003 becomes
        // 1004, and so on until 1009 becomes 1010. That ends the bounce at 1100 and sets
        // blinkPhase to 1. paintScene() sees 1003, 1005, 1007 and 1009 on the way.
        if (blinkPhase < -9) {
            if (cellCount2 >= 110 && cellCount2 < 1000) {
                cellCount2 = 1001;
            }
            if (cellCount2 >= 1001) {
                cellCount2++;
            }
            if (cellCount2 == 1010) {
                cellCount2 = 1100;
                blinkPhase = 1;
            }
        }
        // Over phases 1 to 5 the banner height and offset step through 168/-42, 112/-28, 56/-14,
        // 28/0 and 14/0, then drop to 0/0. The +2 here and the end-of-frame decrement give a net
        // +1 per frame until phase 10. After that the phase alternates between 9 and 10.
        if (blinkPhase > 0) {
            switch (blinkPhase) {
                default:
                    bannerHeight = 0;
                    bannerOffset = 0;
                    break;
                case 1:
                    bannerHeight = 42 * 4;
                    bannerOffset = -42;
                    break;
                case 2:
                    bannerHeight = 28 * 4;
                    bannerOffset = -28;
                    break;
                case 3:
                    bannerHeight = 14 * 4;
                    bannerOffset = -14;
                    break;
                case 4:
                    bannerHeight = 28;
                    bannerOffset = 0;
                    break;
                case 5:
                    bannerHeight = 14;
                    bannerOffset = 0;
                    break;
            }
            drawMenuItems();
            if (blinkPhase < 10) {
                blinkPhase += 2;
            }
        }
        if (cellCount2 > 100) {
            blinkPhase--;
        }
    }

    /**
     * The two labels move apart or together as blinkPhase2 changes: one sits at centerY + 19 +
     * blinkPhase2 and the other at centerY + 43 - blinkPhase2. At 12 both sit at centerY + 31.
     */
    void drawIntro2() {
        int dx, dy;

        fillScaledRect(0, centerY + 26, screenWidth2, 18, 0xff, 0xff, 0xff);
        drawTiledTinted(labelIds[7], 0, centerY + 19 + blinkPhase2, screenWidth2, 8, 0, 0, 0, 0x00);
        drawTiledTinted(labelIds[8], 0, centerY + 43 - blinkPhase2, screenWidth2, 8, 0, 0, 0, 0x00);
        dx = centerX - 69;
        dy = centerY + 29;
        // blink: visible two ticks out of four
        if (animTick3 % 4 < 2)
            drawSprite(dx, dy, labelIds[6]);
    }
}

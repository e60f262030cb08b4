/*
 * Renders up to 25 game-object slots whose data sits in parallel per-slot arrays, inside a Canvas
 * that also runs as a Runnable. drawLayer walks every slot and skips free ones (active value -1)
 * and those whose frames entry differs from its argument. For the rest it switches on the slot's
 * enemyKinds value to pick a drawing recipe. Most recipes place images at mapY plus cellX
 * horizontally and mapX plus cellY vertically, and use the slot's delays counter to pick the
 * animation step. Some kinds follow the player fields, another entry reached through enemyCells or
 * chaseTarget, or fixed screen points around centerX and centerY. A few cases write shared fields
 * or read input while drawing, so calling drawLayer changes state as well as painting.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Per-object data lives in arrays indexed by slot number. drawLayer reads slots 0 to 24, so every
 * per-slot array it touches must hold at least 25 entries.
 */
public class GameState2 extends Canvas implements Runnable {
    /**
     * Target of the translate calls in kinds 44 and 77. Each shift of -27 is undone with +27
     * before the case ends, so later draws keep their positions.
     */
    Graphics graphics;
    /**
     * Vertical base for kind 43's fixed layout, whose pieces sit from 39 above it to 84 below it.
     */
    int laneTop;
    /**
     * Vertical base for kind 80, which draws its two images 10 pixels above this value.
     */
    int groundY;
    /**
     * Set to false by kind 44 each time it draws its dialogue box.
     */
    boolean running = true;
    /**
     * Kinds 44 and 77 set this to false while they draw and to true afterwards, so after either
     * case it is true whatever it held before.
     */
    boolean noBlend = false;
    /**
     * Passed to drawSpriteAlpha together with the current dialogue line. Kind 44 resets it to 0
     * whenever it moves on to the next line.
     */
    public int cursor;
    /**
     * Reset to 0 by kind 44 at the same moment as cursor, when the dialogue advances.
     */
    public int attackPower;
    /**
     * Zeroed by kind 27 on its steps 1 and 3.
     */
    public int activeCount;
    /**
     * Image ids used by most kinds, read either at fixed indexes or at a fixed base plus delays.
     * Kind 39 adds a code symbol to 55, and kind 39 also reads entry 93.
     */
    public final int[] spriteIds;
    /**
     * Only entry 21 is read here. Several kinds draw it beside or under an object.
     */
    public final int[] frameIds;
    /**
     * Kinds 60 and 62 read entries 8 and 10, computed as 8 plus the kind minus 60.
     */
    public final int[] iconIds2;
    /**
     * Indexed by the dialogue's case id to fill the slot drawn beside the text. This happens for
     * every id except 999.
     */
    public final int[] buttonIds;
    /**
     * Kind 71 draws entry 41 as a base, and entries 42 to 44 as overlays that flags switches on.
     */
    public final int[] iconIds3;
    /**
     * Only entry 40 is read, by kind 42 in place of the slot's own image.
     */
    public final int[] badgeImages;
    /**
     * Digit images for the countdown of kinds 60 and 62. Entry n is drawn for decimal digit n, so
     * the array needs ten entries.
     */
    public final int[] bulletIds;
    /**
     * Reset to 0 by kind 44's level-4 branch when a dialogue closes.
     */
    public int elapsed;
    /**
     * Reset to 0 together with elapsed in kind 44's level-4 branch.
     */
    public int bonusTimer;
    /**
     * Kind 44's level-4 branch writes 6 into entry 6.
     */
    public int[] iconIndices;
    /**
     * Kind 72 adds the entry at animTick3 % 4 to base 11 in spriteIds, so this array needs four
     * entries.
     */
    public int[] frameOffsets;
    /**
     * Holds the flip argument that kind 72 pairs with the frameOffsets entry for the same
     * animTick3 % 4 step.
     */
    public int[] frameFlips;
    /**
     * Kind 77 draws its full-screen tiles starting at minus this value vertically.
     */
    int offsetY;
    /**
     * Horizontal screen anchor for kinds 27, 39, 71, 82 and 83. Those kinds ignore mapY and mapX.
     */
    int centerX;
    /**
     * Vertical screen anchor, paired with centerX in the same kinds.
     */
    int centerY;
    /**
     * Horizontal shift applied to all ten kind-27 images. Kind 27 writes it and it keeps its value
     * until the next write.
     */
    int attackChance;
    /**
     * Vertical shift applied to all ten kind-27 images, written alongside attackChance.
     */
    int attackRight;
    /**
     * Fourth drawing argument shared by all ten kind-27 images, set per step to 1, 2 or 3.
     */
    int cursorDy;
    int modeValue;
    /**
     * Kind 71 reads entries 0 to 2. Each nonzero entry enables the matching overlay image.
     */
    int[] flags;
    int counter;
    /**
     * Kind 44 treats -5 or 53 as the confirm key and writes -1 once it has handled a press.
     */
    int keyCode;
    /**
     * Added to the x coordinate of most map-relative draws.
     */
    int mapY;
    /**
     * Added to the y coordinate of most map-relative draws. Kinds 19, 24 and 30 start their tiled
     * columns at mapX + 2.
     */
    int mapX;
    /**
     * Selects the categoryTouched entry in kind 43. Kind 44's follow-up branch runs only when this
     * equals 4.
     */
    int level;
    /**
     * Kind 44's level-4 branch requires this to equal 30.
     */
    int cellCode;
    int currentIndex;
    /**
     * When a dialogue closes, kind 44 sets it or moves it ahead, depending on stageCode.
     */
    int actionCounter;
    /**
     * Kind 44 compares it against exact values to decide what follows a closed dialogue.
     */
    int stageCode;
    /**
     * Player facing used by kinds 24, 26, 28, 31 and 67. A value of 0 takes the first of each
     * offset pair, and any other value takes the mirrored one.
     */
    int facing2;
    /**
     * Player x used by the kinds that draw at the player instead of at the slot's cell.
     */
    int playerX;
    /**
     * Player y used with playerX, both for positions and for the height of the tiled columns.
     */
    int playerLane;
    /**
     * Kind 43 draws its extra pieces only while the entry for the current level is at most 1.
     */
    int[] categoryTouched;
    int[] valueTable;
    /**
     * Index into spriteX2, ys and spriteFacing. Kind 30 draws at that entry instead of at the
     * slot's own cell.
     */
    int chaseTarget;
    /**
     * Cleared when a kind-44 dialogue closes, then set back to 1 for stage codes 2110000, 720000,
     * 170000, 890000 and 980000.
     */
    int flagDone;
    /**
     * Cleared when a kind-44 dialogue closes.
     */
    int attackFlag;
    /**
     * Kind 39 draws its panel only from 100 upward. Values 100 to 107 reveal the four symbols one
     * step at a time.
     */
    int difficulty;
    /**
     * When nonzero, places kind 39's marker at 24 pixels per step.
     */
    int tryCount;
    /**
     * Holds four entries. Kind 39 adds each one to 55 to choose that symbol's image.
     */
    int[] codeSymbols;
    /**
     * Kind 44's level-4 branch runs only when entry 0 differs from 23.
     */
    int[] blockedLanes;
    /**
     * Kind 44's level-4 branch sets entry 0 to 6.
     */
    int[] cellValues;
    /**
     * Kind 68 reads the entry of the linked index as its animation step. Kind 44 zeroes entry 0.
     */
    int[] attackTicks;
    /**
     * Facing of an entry reached through chaseTarget in kind 30. A value of 0 takes the first
     * offset of each pair.
     */
    int[] spriteFacing;
    /**
     * X positions of entries reached through enemyCells or chaseTarget, used by kinds 14, 15, 30
     * and 68. Kinds 14 and 15 also read it at the slot's own index.
     */
    int[] spriteX2;
    /**
     * Y positions matching spriteX2, used by the same kinds.
     */
    int[] ys;
    /**
     * Kinds 32 to 38 read this through enemyCells as a horizontal distance from the cell, with its
     * direction set by cellDir.
     */
    int[] durations;
    /**
     * A value of -1 marks a free slot that drawLayer skips. Kind 44 writes -1 to free its own slot
     * when the dialogue ends.
     */
    int[] active;
    /**
     * Chooses the drawing recipe for each slot.
     */
    int[] enemyKinds;
    /**
     * The slot's default image, used by every kind that draws the object itself.
     */
    int[] imageIds;
    /**
     * Passed as the fourth drawing argument for the object in many kinds.
     */
    int[] objectLayer;
    /**
     * Slot facing, used as the flip argument. Kinds 16, 74 and 75 flip it with ^ 1, which assumes
     * the value is 0 or 1.
     */
    int[] cellDir;
    /**
     * Per-slot step counter. Each kind reads it in its own range: small steps, thresholds of 1000
     * and above, or modulo cycles.
     */
    int[] delays;
    /**
     * Per slot, an index into spriteX2, ys, durations and attackTicks for kinds that follow
     * another entry. Kind 44 uses it instead as the index of the last dialogue line.
     */
    int[] enemyCells;
    /**
     * Per-slot x added to mapY. Kind 44 uses it as the current dialogue line, kinds 60 and 62 use
     * it as a 15-pixel column number, and kind 72 uses it as a raw screen x.
     */
    int[] cellX;
    /**
     * Per-slot y added to mapX. Kind 72 uses it as a raw screen y.
     */
    int[] cellY;
    /**
     * Extra x offset in kinds 45 to 50 and 66. Kind 71 reuses it as a loop counter.
     */
    int[] blinkIds;
    /**
     * Extra y offset added to the object in many kinds. Effects drawn beside the object, such as
     * frameIds[21], usually leave it out.
     */
    int[] colorBuffer;
    /**
     * Compared with drawLayer's argument. A slot is drawn only in the call whose argument matches
     * its entry.
     */
    int[] frames;
    final int[][] grid;
    public final int baseValue;
    /**
     * Vertical offset table read by kinds 31, 67 and 70. Kinds 31 and 70 read up to index 9, so it
     * needs at least ten entries.
     */
    final int[] wobbleA;
    /**
     * Second offset table, indexed exactly like wobbleA for the paired image.
     */
    final int[] wobbleB;
    /**
     * Kind 44 draws its box only while this is 0. Key handling in kind 44 runs regardless of this
     * value.
     */
    int helpIndex;
    /**
     * Base for the dialogue rows: minus bannerY gives the y of the slot image, and minus seed
     * gives the y of the text.
     */
    int screenHeight2;
    /**
     * Width argument of kind 77's full-screen tiling.
     */
    int backgroundTiles;
    /**
     * Height argument of kind 77's tiling. Kind 44 also uses it for initLayout, as screenHeight -
     * 79.
     */
    int screenHeight;
    /**
     * Shared animation tick. Its value mod 4 picks frames in kinds 17, 31, 67, 70 and 72.
     */
    int animTick3;
    /**
     * Added to 175 to choose kind 13's image. Kinds 17 and 43 double it for the seventh argument,
     * and kind 43 pairs it with 1 - blinkPhase2.
     */
    int blinkPhase2;
    int[] caseTable;
    int seed;
    int bannerY;

    // Draws every active object whose layer equals the given one.
    void drawLayer(int frame) {
        // The slot count is fixed at 25. A slot whose frames value differs from the argument is
        // left alone here and is drawn only by a call made with its own value.
        for (int slot = 0; slot < 25; slot++) {
            if ((this.active[slot] == -1) || (frame != this.frames[slot])) {
                continue;
            }

            // Kind values with no case below, such as 23, 51 to 59, 61, 76, 78 and 79, draw
            // nothing.
            int kind = this.enemyKinds[slot];
            switch (kind) {
                case 1:
                    // Plain object: the slot's image at its position, with objectLayer as the
                    // fourth argument and cellDir as the flip.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 2:
                case 3:
                case 4:
                    // While delays is below 1000 the x includes mapY. From 1000 upward mapY is
                    // dropped, so x is cellX alone, while y still includes mapX.
                    drawSpriteRotated((delays[slot] < 1000 ? mapY: 0) + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 5:
                case 6:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 7:
                case 8:
                case 9:
                case 73:
                case 81:
                    // First draws frameIds[21] 6 pixels to the right when cellDir is 1, or 6 to
                    // the left otherwise, without the colorBuffer lift. Then it draws the object
                    // over it with fourth argument 0.
                    drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? 6 : -6), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, cellDir[slot], 0);
                    break;
                case 10:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 11:
                    // Steps 1 to 3 move from spriteIds 0 alone, to 0 and 1 both drawn with fourth
                    // argument 127, to 1 alone. Any other step draws nothing.
                    switch (delays[slot]) {
                        case 1:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[0]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[0], 127, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[1], 127, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], this.spriteIds[1], 127, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 12:
                    if (delays[slot] >= 16) {
                        // From step 16 the index is 45 + delays - 15, so step 16 shows entry 46
                        // and step 20 shows entry 50. Below 16 only frameIds[21] is drawn.
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[45 + delays[slot] - 15], 0, 0, 0, 0);
                        break;
                    } else {
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot], this.frameIds[21], 1, 0, 0, 0);
                        break;
                    }
                case 13:
                    // The image is Assets.images[175 + blinkPhase2], so the phase chooses between
                    // neighbouring images.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot], Assets.images[175 + blinkPhase2], 0, 0, 0, 0);
                    break;
                case 14:
                case 15:
                    // Rising phase, steps below 9. Pieces are placed relative to the entry linked
                    // through enemyCells and climb 15 pixels per step; at step 4 the top image
                    // sits 100 pixels above that entry's ys. The x adds a quarter of the gap
                    // between this slot's spriteX2 and cellX entries.
                    if (delays[slot] < 9) {
                        // randomRange is called on every draw, so the jitter changes each frame.
                        // Every piece after this one gets its own random x and y.
                        drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 3) - 1 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 40, Assets.images[194]);
                        drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 38 + randomRange(0, 5), this.spriteIds[89]);
                        // Pieces join one step apart: steps above 1, 2 and 3 add spriteIds 90, 91
                        // and 92 beneath the first two.
                        if (delays[slot] > 1) {
                            drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 21 + randomRange(0, 5), this.spriteIds[90]);
                        }
                        if (delays[slot] > 2) {
                            drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 - 8 + randomRange(0, 5), this.spriteIds[91]);
                        }
                        if (delays[slot] > 3) {
                            drawSprite(mapY + spriteX2[enemyCells[slot]] + randomRange(0, 5) - 2 + (spriteX2[slot] - cellX[slot]) / 4, mapX + ys[enemyCells[slot]] - delays[slot] * 15 + 4 + randomRange(0, 5), this.spriteIds[92]);
                        }
                    } else if (delays[slot] > 9) {
                        drawSpriteRotated(mapY + cellX[slot] - 7, mapX + cellY[slot], this.frameIds[21], 1, 0, 0, 0);
                        if (delays[slot] < 20) {
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] - (20 - delays[slot]) * 15 - 5, Assets.images[194], 0, 0, 0, 2);
                        }
                        if (delays[slot] < 21) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 7 - randomRange(0, 5), this.spriteIds[89]);
                        }
                        if (delays[slot] < 22) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 24 - randomRange(0, 5), this.spriteIds[90]);
                        }
                        if (delays[slot] < 23) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 37 - randomRange(0, 5), this.spriteIds[91]);
                        }
                        if (delays[slot] < 24) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] - (20 - delays[slot]) * 15 - 49 - randomRange(0, 5), this.spriteIds[92]);
                        }
                    }
                    // Only kind 15 continues after landing. Steps 20 to 100 hold the landed pose,
                    // and from step 101 the index delays - 55 plays frames starting at entry 46.
                    if (enemyKinds[slot] == 15) {
                        if (delays[slot] >= 20 && delays[slot] < 101) {
                            drawSpriteRotated(mapY + cellX[slot] - 7, mapX + cellY[slot], this.frameIds[21], 1, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot] - 5, mapX + cellY[slot] - 3, Assets.images[194], 0, 0, 0, 1);
                        }
                        if (delays[slot] >= 101) {
                            drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] + randomRange(0, 5) - 12, this.spriteIds[delays[slot] - 55]);
                        }
                    }
                    // Both kinds add one more jittered piece on steps 20 to 23. It takes the id
                    // stored at spriteIds[delays] and adds 26 to that id.
                    if (delays[slot] >= 20 && delays[slot] <= 23) {
                         drawSprite(mapY + cellX[slot] + randomRange(0, 5) - 2, mapX + cellY[slot] + randomRange(0, 5) - 12, this.spriteIds[delays[slot]] + 26);
                    }
                    break;
                case 16: 
                    // Fourth argument is 0 on steps 2 to 5 and 3 otherwise. The flip is the
                    // opposite of cellDir.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], Assets.images[196], ((delays[slot] >= 2 && delays[slot] <= 5) ? 0: 3), 0, (cellDir[slot] ^ 1), 0);
                    break;
                case 17: 
                    // The steps pair up as mirror images (1 with 27, 2 with 26, 3 with 25, 4 with
                    // 24), so images 186 to 189 play forward near the start and backward near the
                    // end.
                    switch (delays[slot]) {
                        case 1:
                        case 27:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, Assets.images[186]);
                            break;
                        case 2:
                        case 26:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, Assets.images[187]);
                            break;
                        case 3:
                        case 25:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, Assets.images[188]);
                            break;
                        case 4:
                        case 24:
                            drawSprite(mapY + cellX[slot] - 11, mapX + cellY[slot] - 55, Assets.images[189]);
                            break;
                        default:
                            break;
                    }
                    if (delays[slot] >= 7 && delays[slot] <= 20) {
                        // Draws the same frame with flip 0 and then flip 1, giving a symmetric
                        // pair. animTick3 % 4 cycles through four frames starting at entry 62.
                        drawSpriteRotated(mapY + cellX[slot] - 4, mapX + cellY[slot] - 50, this.spriteIds[62 + animTick3 % 4], 0, 0, 0, (blinkPhase2 * 2));
                        drawSpriteRotated(mapY + cellX[slot] - 4, mapX + cellY[slot] - 50, this.spriteIds[62 + animTick3 % 4], 0, 0, 1, (blinkPhase2 * 2));
                    }
                    if (delays[slot] >= 5 && delays[slot] <= 22) {
                        // Overlay shown on steps 5 to 22, a wider window than the pair above, with
                        // its own four frames from entry 84.
                        drawSprite(mapY + cellX[slot] - 4, mapX + cellY[slot] - 50, this.spriteIds[84 + animTick3 % 4]);
                    }
                    break;
                case 18:
                    // Four windows of three steps each, every one 6 pixels further along the
                    // facing: steps 1 to 3 at 0, 2 to 4 at 6, 3 to 5 at 12, 4 to 6 at 18. The
                    // stack therefore moves out while older copies drop away.
                    if (delays[slot] >= 1 && delays[slot] <= 3) {
                        drawSpriteMirrored(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[43], cellDir[slot]);
                        // The middle piece is tiled between end images 43 and 45. When cellDir is
                        // nonzero its x gets 5 pixels more to the left than the end pieces get.
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 0: -5), mapX + cellY[slot] + colorBuffer[slot] + 4, 5, 5, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] + 9, spriteIds[45], cellDir[slot]);
                    }
                    if (delays[slot] >= 2 && delays[slot] <= 4) {
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 6: -6), mapX + cellY[slot] + colorBuffer[slot] - 2, spriteIds[43], cellDir[slot]);
                        // The tiled middle grows taller step by step, 5, 9 and then 13 pixels. The
                        // top end rises 2 pixels each step to match.
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 6: -11), mapX + cellY[slot] + colorBuffer[slot] + 2, 5, 9, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 6: -6), mapX + cellY[slot] + colorBuffer[slot] + 11, spriteIds[45], cellDir[slot]);
                    }
                    if (delays[slot] >= 3 && delays[slot] <= 5) {
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 12: -12), mapX + cellY[slot] + colorBuffer[slot] - 4, spriteIds[43], cellDir[slot]);
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 12: -17), mapX + cellY[slot] + colorBuffer[slot], 5, 13, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 12: -12), mapX + cellY[slot] + colorBuffer[slot] + 13, spriteIds[45], cellDir[slot]);
                    }
                    if (delays[slot] >= 4 && delays[slot] <= 6) {
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 18: -18), mapX + cellY[slot] + colorBuffer[slot] - 4, spriteIds[43], cellDir[slot]);
                        drawTiledTinted(spriteIds[44], mapY + cellX[slot] + (cellDir[slot] == 0 ? 18: -23), mapX + cellY[slot] + colorBuffer[slot], 5, 13, 0, 0, 0, 0);
                        drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 0 ? 18: -18), mapX + cellY[slot] + colorBuffer[slot] + 13, spriteIds[45], cellDir[slot]);
                    }
                    break;
                case 19:
                    // Each step draws an end image beside the object and a tiled column that
                    // starts at mapX + 2 and is cellY - 9 tall, so it ends 7 pixels above the
                    // slot's y. The column narrows from 30 to 26 to 14 as the steps advance.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: 8), mapX + cellY[slot] + 2, spriteIds[25], 1, 0, cellDir[slot], 0);
                            drawTiledTinted(spriteIds[24], mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: -21), mapX + 2, 30, cellY[slot] - 9, 1, 0, 0, 0);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: 6), mapX + cellY[slot] + 2, spriteIds[27], 2, 0, cellDir[slot], 0);
                            drawTiledTinted(spriteIds[26], mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: -19), mapX + 2, 26, cellY[slot] - 9, 2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + 2, spriteIds[29], 3, 0, cellDir[slot], 0);
                            drawTiledTinted(spriteIds[28], mapY + cellX[slot] + (cellDir[slot] == 0 ? 0: -13), mapX + 2, 14, cellY[slot] - 9, 3, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 20:
                    if (delays[slot] < 12) {
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, 0, 0);
                    } else {
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 12, spriteIds[34 + delays[slot]], 0, 0, 0, 0);
                    }
                    break;
                case 21:
                case 84:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 22:
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot], frameIds[21], 1, 0, 0, 0);
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 24:
                    // coordinates scaled by 1.4
                    switch (delays[slot]) {
                        // Follows the player (playerX, playerLane, facing2) rather than the slot's
                        // cell. Only the At and Region calls are scaled by 14/10 with truncating
                        // division: a base of 100 facing 0 gives (92 * 14) / 10 = 128. The plain
                        // drawSpriteRotated call stays unscaled.
                        case 1:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -8: 8)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[25], 1, 0, facing2, 0);
                            // Column height is (playerLane - 9) * 14 / 10 + 1. For example,
                            // playerLane 59 gives 700 / 10 + 1 = 71.
                            drawTiledRegion(spriteIds[24], ((mapY + playerX + (facing2 == 0 ? -8: -21)) * 14) / 10, ((mapX + 2) * 14) / 10, 42, ((playerLane - 9) * 14) / 10 + 1, 1, 0, 0, 0);
                            drawSpriteRotated(mapY + playerX, mapX + playerLane + 2, spriteIds[22], 0, 0, facing2, 0);
                            break;
                        case 2:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -6: 6)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[27], 2, 0, facing2, 0);
                            drawTiledRegion(spriteIds[26], ((mapY + playerX + (facing2 == 0 ? -6: -19)) * 14) / 10, ((mapX + 2) * 14) / 10, 37, ((playerLane - 9) * 14) / 10 + 1, 2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotatedAt((mapY + playerX) * 14 / 10, (mapX + playerLane + 2) * 14 / 10, spriteIds[29], 3, 0, facing2, 0);
                            drawTiledRegion(spriteIds[28], ((mapY + playerX + (facing2 == 0 ? 0: -13)) * 14) / 10, ((mapX + 2) * 14) / 10, 19, ((playerLane - 9) * 14) / 10 + 1, 3, 0, 0, 0);
                            drawSpriteRotated(mapY + playerX, mapX + playerLane - 9, spriteIds[22], 2, 0, facing2, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 25:
                    // Same three steps as kind 24, but anchored on the slot's own cellX, cellY and
                    // cellDir instead of the player.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteRotatedAt(((mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: 8)) * 14) / 10, ((mapX + cellY[slot] + 2) * 14) / 10, spriteIds[25], 1, 0, cellDir[slot], 0);
                            drawTiledRegion(spriteIds[24], ((mapY + cellX[slot] + (cellDir[slot] == 0 ? -8: -21)) * 14) / 10, mapX + 2, 42, ((cellY[slot] - 9) * 14) / 10 + 1, 1, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + 2, spriteIds[22], 0, 0, cellDir[slot], 0);
                            break;
                        case 2:
                            drawSpriteRotatedAt(((mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: 6)) * 14) / 10, ((mapX + cellY[slot] + 2) * 14) / 10, spriteIds[27], 2, 0, cellDir[slot], 0);
                            drawTiledRegion(spriteIds[26], ((mapY + cellX[slot] + (cellDir[slot] == 0 ? -6: -19)) * 14) / 10, ((mapX + 2) * 14) / 10, 37, ((cellY[slot] - 9) * 14) / 10 + 1, 2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot] + 2) * 14 / 10, spriteIds[29], 3, 0, cellDir[slot], 0);
                            drawTiledRegion(spriteIds[28], ((mapY + cellX[slot] + (cellDir[slot] == 0 ? 0: -13)) * 14) / 10, ((mapX + 2) * 14) / 10, 19, ((cellY[slot] - 9) * 14) / 10 + 1, 3, 0, 0, 0);
                            drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] - 9, spriteIds[22], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 26:
                    // A 15-step pattern over the three kind-24 frames. Steps 1, 3, 7, 9 and 13 use
                    // the first, even steps use the second, and steps 5, 11 and 15 use the third.
                    // Any other step draws nothing from this switch.
                    switch (delays[slot]) {
                        case 1:
                        case 3:
                        case 7:
                        case 9:
                        case 13:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -8: 8)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[25], 1, 0, facing2, 0);
                            drawTiledRegion(spriteIds[24], ((mapY + playerX + (facing2 == 0 ? -8: -21)) * 14) / 10, ((mapX + 2) * 14) / 10, 42, ((playerLane - 9) * 14) / 10 + 1, 1, 0, 0, 0);
                            break;
                        case 2:
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                        case 14:
                            drawSpriteRotatedAt(((mapY + playerX + (facing2 == 0 ? -6: 6)) * 14) / 10, ((mapX + playerLane + 2) * 14) / 10, spriteIds[27], 2, 0, facing2, 0);
                            drawTiledRegion(spriteIds[26], ((mapY + playerX + (facing2 == 0 ? -6: -19)) * 14) / 10, ((mapX + 2) * 14) / 10, 36, ((playerLane - 9) * 14) / 10 + 1, 2, 0, 0, 0);
                            break;
                        case 5:
                        case 11:
                        case 15:
                            drawSpriteRotatedAt((mapY + playerX) * 14 / 10, (mapX + playerLane + 2) * 14 / 10, spriteIds[29], 3, 0, facing2, 0);
                            drawTiledRegion(spriteIds[28], ((mapY + playerX + (facing2 == 0 ? 0: -13)) * 14) / 10, mapX + 2, 20, ((playerLane - 9) * 14) / 10 + 1, 3, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                    // A separate switch adds spriteIds[22] on steps 1, 6 and 11 (low, fourth
                    // argument 0) and on steps 3, 8 and 13 (11 pixels higher, fourth argument 2).
                    // This is independent of the frame chosen above.
                    switch (delays[slot]) {
                        case 1:
                        case 6:
                        case 11:
                            drawSpriteRotated(mapY + playerX, mapX + playerLane + 2, spriteIds[22], 0, 0, facing2, 0);
                            break;
                        case 3:
                        case 8:
                        case 13:
                            drawSpriteRotated(mapY + playerX, mapX + playerLane - 9, spriteIds[22], 2, 0, facing2, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 27:
                    // Steps 1 to 4 set the shared offsets and the fourth argument for the whole
                    // formation. Other steps reuse whatever the fields already hold, because the
                    // values persist between calls.
                    switch (delays[slot]) {
                        case 1:
                            activeCount = 0;
                            attackChance = -88;
                            attackRight = -101;
                            cursorDy = 1;
                            break;
                        case 2:
                            attackChance = -92;
                            attackRight = -111;
                            cursorDy = 2;
                            break;
                        case 3:
                            activeCount = 0;
                            attackChance = -92;
                            attackRight = -115;
                            cursorDy = 3;
                            break;
                        case 4:
                            attackChance = -92;
                            attackRight = -119;
                            cursorDy = 3;
                            break;
                        default:
                            break;
                    }
                    // Ten copies of spriteIds[30] at fixed points around centerX and centerY. On
                    // step 2 the first copy lands at centerX - 61, centerY - 23.
                    drawSpriteRotated(centerX + 31 + attackChance, centerY + 88 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 71 + attackChance, centerY + 97 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 116 + attackChance, centerY + 85 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 157 + attackChance, centerY + 96 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 26 + attackChance, centerY + 133 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 67 + attackChance, centerY + 123 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 111 + attackChance, centerY + 130 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 152 + attackChance, centerY + 122 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 67 + attackChance, centerY + 169 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    drawSpriteRotated(centerX + 152 + attackChance, centerY + 168 + attackRight, spriteIds[30], cursorDy, 0, 0, 0);
                    break;
                case 28:
                    // Draws image 16 + delays, mirrored by the player's facing2 rather than the
                    // slot's cellDir.
                    drawSpriteMirrored(mapY + cellX[slot], mapX + cellY[slot], this.spriteIds[16 + delays[slot]], facing2);
                    break;
                case 29:
                    // Six layered draws at one scaled point. Images 31, 32 and 33 go at the base,
                    // then 33 and 32 again 46 pixels higher with seventh argument 2, then 34 on
                    // top. The extra -1 shifts only the raised 33.
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[31], cellDir[slot], 0, 0, 0);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[32], cellDir[slot], 0, 0, 0);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[33], cellDir[slot], 0, 0, 0);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10 - 1, (mapX + cellY[slot]) * 14 / 10 - 46, spriteIds[33], cellDir[slot], 0, 0, 2);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10 - 46, spriteIds[32], cellDir[slot], 0, 0, 2);
                    drawSpriteRotatedAt((mapY + cellX[slot]) * 14 / 10, (mapX + cellY[slot]) * 14 / 10, spriteIds[34], cellDir[slot], 0, 0, 0);
                    break;
                case 30:
                    {
                        // Draws at the entry chosen by chaseTarget, so every kind-30 slot appears
                        // at the same place. Steps 1 to 3 narrow the column to 30, 26 and 14.
                        // Steps 4 to 6 keep width 14, alternate the fourth argument between 1 and
                        // 3, and raise spriteIds[41] 3 pixels per step (-1, -4, -7, -10 from step
                        // 3).
                        switch (delays[slot]) {
                            case 1:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -8: 8), mapX + ys[chaseTarget] + 2, spriteIds[36], 1, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[35], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -8: -21), mapX + 2, 30, ys[chaseTarget] - 9, 1, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 8, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 2:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -6: 6), mapX + ys[chaseTarget] + 2, spriteIds[38], 2, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[37], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? -6: -19), mapX + 2, 26, ys[chaseTarget] - 9, 2, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 3:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 3, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 3, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 1, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 4:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 1, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 1, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 4, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 5:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 3, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 3, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 7, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            case 6:
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] + 2, spriteIds[40], 1, 0, spriteFacing[chaseTarget], 0);
                                drawTiledTinted(spriteIds[39], mapY + spriteX2[chaseTarget] + (spriteFacing[chaseTarget] == 0 ? 0: -13), mapX + 2, 14, ys[chaseTarget] - 9, 1, 0, 0, 0);
                                drawSpriteRotated(mapY + spriteX2[chaseTarget], mapX + ys[chaseTarget] - 10, spriteIds[41], 0, 0, spriteFacing[chaseTarget], 0);
                                break;
                            default:
                                    break;
                        }
                        break;
                    }

                case 31:
                    if (delays[slot] >= 1 && delays[slot] <= 10) {
                        // Ten-step windows start at steps 1, 3, 4, 5, 5, 7 and 8. Each reads
                        // wobbleA and wobbleB at delays minus its start (0 to 9) and sits at a
                        // fixed offset mirrored by facing2. The index 52 - animTick3 % 4 / 2 * 2
                        // gives 52 on ticks 0 and 1 and 50 on ticks 2 and 3, while windows using
                        // 50 + ... get the opposite.
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleA[delays[slot] - 1], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleB[delays[slot] - 1], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 3 && delays[slot] <= 12) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleA[delays[slot] - 3], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleB[delays[slot] - 3], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 4 && delays[slot] <= 13) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleA[delays[slot] - 4], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleB[delays[slot] - 4], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 5 && delays[slot] <= 14) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 4: -4), mapX + playerLane - 5 - wobbleA[delays[slot] - 5], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 4: -4), mapX + playerLane - 5 - wobbleB[delays[slot] - 5], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 5 && delays[slot] <= 14) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 24: -24), mapX + playerLane - 14 - wobbleA[delays[slot] - 5], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 24: -24), mapX + playerLane - 14 - wobbleB[delays[slot] - 5], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 7 && delays[slot] <= 16) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 10: -10), mapX + playerLane - 6 - wobbleA[delays[slot] - 7], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 10: -10), mapX + playerLane - 6 - wobbleB[delays[slot] - 7], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 8 && delays[slot] <= 17) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? -10: 10), mapX + playerLane - 8 - wobbleA[delays[slot] - 8], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? -10: 10), mapX + playerLane - 8 - wobbleB[delays[slot] - 8], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    break;
                case 32:
                    // Steps 1 to 3 move from spriteIds 0 mirrored, to 1 plus 0 with fourth
                    // argument 2, to 1 alone with fourth argument 2.
                    switch (delays[slot]) {
                        case 1:
                            // Kinds 32 to 38 offset x by the durations entry of the linked index:
                            // left of cellX when cellDir is 1, right otherwise. With durations 20
                            // and cellDir 1, this step gives cellX - 18; with cellDir 0 it gives
                            // cellX + 18.
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 44, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 44, this.spriteIds[1], cellDir[slot]);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 44, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] - 2: durations[enemyCells[slot]] + 2), mapX + cellY[slot] - 45, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 33:
                    // Same three-step pattern as kind 32, with a 6-pixel trim on the distance and
                    // the images 51 pixels above the cell.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 51, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 51, this.spriteIds[1], cellDir[slot]);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 51, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 2: durations[enemyCells[slot]] - 2), mapX + cellY[slot] - 52, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 34:
                    // Same pattern with trims of 10 and then 6, at heights 31 and 32.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 10: durations[enemyCells[slot]] - 10), mapX + cellY[slot] - 31, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 10: durations[enemyCells[slot]] - 10), mapX + cellY[slot] - 31, this.spriteIds[1], cellDir[slot]);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 10: durations[enemyCells[slot]] - 10), mapX + cellY[slot] - 31, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 6: durations[enemyCells[slot]] - 6), mapX + cellY[slot] - 32, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 35:
                    // Step 2 draws both images through drawSpriteRotated with fourth argument 2,
                    // rather than mirroring image 0.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[0], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 9: durations[enemyCells[slot]] - 9), mapX + cellY[slot] - 38, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                        }
                    break;
                case 36:
                    // On step 2 image 1 uses fourth argument 0, and only on step 3 does it switch
                    // to 2.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[1], 0, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 1: durations[enemyCells[slot]] - 1), mapX + cellY[slot] - 29, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 37:
                    // Same shape as kind 36, but 14 pixels further out and about 20 higher.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 47, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 47, this.spriteIds[1], 0, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 11: durations[enemyCells[slot]] - 11), mapX + cellY[slot] - 49, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 38:
                    // Three pairs of steps, each a mirrored spriteIds 0 followed by spriteIds 1
                    // with fourth argument 2. The distance trims grow 4, 14, 18 and the heights
                    // grow 27, 37, 39.
                    switch (delays[slot]) {
                        case 1:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 2:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 4: durations[enemyCells[slot]] - 4), mapX + cellY[slot] - 27, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        case 3:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 4:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 14: durations[enemyCells[slot]] - 14), mapX + cellY[slot] - 37, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;

                        case 5:
                            drawSpriteMirrored(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 18: durations[enemyCells[slot]] - 18), mapX + cellY[slot] - 39, this.spriteIds[0], cellDir[slot]);
                            break;
                        case 6:
                            drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -durations[enemyCells[slot]] + 18: durations[enemyCells[slot]] - 18), mapX + cellY[slot] - 39, this.spriteIds[1], 2, 0, cellDir[slot], 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 39:
                    // The panel appears only from 100 upward: a filled scaled rectangle, then a
                    // second rectangle inset by one pixel on each side.
                    if (difficulty >= 100) {
                        fillScaledRect(centerX - 48, centerY - 53, 98,  27, 244, 227, 184);
                
                        this.drawRectScaled(centerX - 47, centerY - 52, 96,  25, 185, 121, 137);
                
                        if (difficulty > 100) {
                            // Each symbol shows plain at one value and in mode 16 from the next.
                            // Symbol 0 is plain at 100 and moded above. Symbols 1 to 3 are plain
                            // at 102, 104, 106 and moded from 103, 105, 107. At difficulty 103 the
                            // first two are moded and the third is still hidden.
                            drawSpriteWithMode(centerX - 45, centerY - 50, this.spriteIds[55 + codeSymbols[0]], 16);
                        } else {
                            drawSprite(centerX - 45, centerY - 50, this.spriteIds[55 + codeSymbols[0]]);
                        }
                
                        if (difficulty > 101) {
                            if (difficulty > 102) {
                                drawSpriteWithMode(centerX - 21, centerY - 50, this.spriteIds[55 + codeSymbols[1]], 16);
                            } else {
                                drawSprite(centerX - 21, centerY - 50, this.spriteIds[55 + codeSymbols[1]]);
                            }
                        }
                
                        if (difficulty > 103) {
                            if (difficulty > 104) {
                                drawSpriteWithMode(centerX + 3, centerY - 50, this.spriteIds[55 + codeSymbols[2]], 16);
                            } else {
                                drawSprite(centerX + 3, centerY - 50, this.spriteIds[55 + codeSymbols[2]]);
                            }
                        }
                
                        if (difficulty > 105) {
                            if (difficulty > 106) {
                                drawSpriteWithMode(centerX + 27, centerY - 50, this.spriteIds[55 + codeSymbols[3]], 16);
                            } else {
                                drawSprite(centerX + 27, centerY - 50, this.spriteIds[55 + codeSymbols[3]]);
                            }
                        }
                
                        // The marker moves 24 pixels per try: tryCount 1 gives centerX - 37 and 2
                        // gives centerX - 13. This matches the 24-pixel spacing of the symbols
                        // from centerX - 45.
                        if (tryCount != 0) {
                            drawSprite(centerX - 61 + 24 * tryCount, centerY - 42, this.spriteIds[93]);
                        }
                    }
                    break;
                case 40:
                    // On step 12, spriteIds[65] is drawn 8 pixels above the position. The object
                    // is drawn afterwards, on top of it.
                    switch (delays[slot]) {
                        case 12:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 8, this.spriteIds[65]);
                            break;
                        default:
                            break;
                    }
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot]);
                    break;
                case 41:
                    switch (delays[slot]) {
                        case 12:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 8, this.spriteIds[65]);
                            break;
                        default:
                            break;
                    }
                    // Kind 41 matches kind 40 except that the object sits 6 pixels further left
                    // and 8 pixels higher.
                    drawSprite(mapY + cellX[slot] - 6, mapX + cellY[slot] + colorBuffer[slot] - 8, imageIds[slot]);
                    break;
                case 42:
                    switch (delays[slot]) {
                        case 7:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - 8, this.spriteIds[65]);
                            break;
                        default:
                            break;
                    }
                    // The overlay step here is 7. The body is badgeImages[40], 6 pixels left and
                    // 15 up, instead of the slot's own image.
                    drawSpriteRotated(mapY + cellX[slot] - 6, mapX + cellY[slot] + colorBuffer[slot] - 15, badgeImages[40], objectLayer[slot], 0, cellDir[slot], 0);
                    break;
                case 43:
                    // Fixed layout relative to mapY and laneTop that ignores the slot's cell.
                    // Images 60 and 59 are stacked at two anchors.
                    drawSpriteRotated(mapY + 177, laneTop, this.spriteIds[60], 2, 0, 0, 0);
                    drawSprite(mapY + 177, laneTop, this.spriteIds[59]);
                    if (categoryTouched[level] <= 1) {
                        drawSprite(mapY + 153, laneTop - 39, this.spriteIds[61]);
                        drawSprite(mapY + 153, laneTop - 13, this.spriteIds[61]);
                        // The two blinking pieces take blinkPhase2 * 2 and (1 - blinkPhase2) * 2,
                        // so they swap values as the phase flips between 0 and 1.
                        drawSpriteRotated(mapY + 125, laneTop + 7, this.spriteIds[62], 0, 0, 0, (blinkPhase2 * 2));
                        drawSpriteRotated(mapY + 125, laneTop + 33, this.spriteIds[62], 0, 0, 0, ((1 - blinkPhase2) * 2));
                    }
                    drawSpriteRotated(mapY + 93, laneTop + 84, this.spriteIds[60], 2, 0, 0, 0);
                    drawSprite(mapY + 93, laneTop + 84, this.spriteIds[59]);
                    if (categoryTouched[level] <= 1) {
                        drawSprite(mapY + 69, laneTop + 45, this.spriteIds[61]);
                        drawSprite(mapY + 69, laneTop + 71, this.spriteIds[61]);
                    }
                    break;
                case 44:
                    // confirm key (-5 or '5') advances the dialogue
                    if (keyCode == -5 || keyCode == 53) {
                        // A confirm press advances only once isTextFinished reports the current
                        // line complete.
                        boolean isTextFinished = this.isTextFinished();
                        if (isTextFinished) {
                            // cellX holds the current line and enemyCells the last one. Moving
                            // past the last line closes the dialogue.
                            cellX[slot]++;
                            cursor = 0;
                            this.attackPower = 0;
                            if (cellX[slot] > enemyCells[slot]) {
                                attackFlag = 0;
                                this.flagDone = 0;
                                // Freeing the slot ends the dialogue. The stage checks below then
                                // set actionCounter and flagDone for particular stageCode values.
                                active[slot] = -1;
                                if (stageCode == 2110000) {
                                    actionCounter = 10;
                                    this.flagDone = 1;
                                }
                                if (stageCode == 720000 || stageCode == 170000) {
                                    actionCounter = 10000;
                                    this.flagDone = 1;
                                }
                                // Level-4 follow-up. It is skipped for stageCode 175000 and
                                // requires cellCode 30 and blockedLanes[0] other than 23. It
                                // restarts entry 0 of cellValues and attackTicks, sets
                                // iconIndices[6], and zeroes both timers.
                                if (stageCode != 175000 && level == 4 && cellCode == 30 && this.blockedLanes[0] != 23) {
                                    cellValues[0] = 6;
                                    attackTicks[0] = 0;
                                    this.iconIndices[6] = 6;
                                    this.elapsed = 0;
                                    bonusTimer = 0;
                                }
                                // For 890000 the counter jumps ahead by 2, but only from 15, 52 or
                                // 59. Any other value is left unchanged.
                                if (stageCode == 890000) {
                                    this.flagDone = 1;
                                    if (actionCounter == 15) {
                                        actionCounter = 17;
                                    }
                                    if (actionCounter == 52) {
                                        actionCounter = 54;
                                    }
                                    if (actionCounter == 59) {
                                        actionCounter = 61;
                                    }
                                }
                        
                                if (stageCode == 980000) {
                                    this.flagDone = 1;
                                    actionCounter = 2;
                                }
                                // This break leaves the kind switch at once, so the key reset and
                                // the box drawing below are skipped for this frame.
                                break;
                            }
                        }
                        // The press is consumed here whether or not the line advanced.
                        keyCode = -1;
                    }
                    // Drawing happens only when helpIndex is 0. The -27 translate is paired with
                    // +27 at the end so later draws keep their positions.
                    if (helpIndex == 0) {
                        this.running = false;
                        this.noBlend = false;
                        this.graphics.translate(0, -27);
                        this.initLayout(screenHeight - 64 - 15, 79, 1);
                        // A case id of 999 is passed to drawSlot unchanged. Any other id is first
                        // looked up in buttonIds.
                        this.drawSlot(2, this.screenHeight2 - this.bannerY, DialogueData.caseIds[cellX[slot]] == 999 ? 999 : buttonIds[DialogueData.caseIds[cellX[slot]]]);
                        // With id 999 the text starts at centerX - 81 and spans 162 pixels.
                        // Otherwise it starts at x 46 and spans 126.
                        if (DialogueData.caseIds[cellX[slot]] == 999) {
                            drawSpriteAlpha(centerX - 0x51, this.screenHeight2 - this.seed, 162, 38, DialogueData.childDialogue[cellX[slot]], this.cursor, this.colorWhite());
                        } else {
                            drawSpriteAlpha(46, this.screenHeight2 - this.seed, 126, 38, DialogueData.childDialogue[cellX[slot]], this.cursor, this.colorWhite());
                        }
                        this.drawStatusIcons(1, 0, 0);
                        this.graphics.translate(0, 27);
                        this.noBlend = true;
                    }
                    break;
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:    
                    // Below 1000 the object draws with the blinkIds x offset. Steps 1011 and 1012
                    // swap in spriteIds 50 and 51, lowered by half of
                    // getImageDimension(imageIds[slot], 2). Other values from 1000 upward draw
                    // normally again.
                    if (delays[slot] < 1000) {
                        drawSprite(mapY + cellX[slot] + blinkIds[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot]);
                        break;
                    }
                    switch (delays[slot]) {
                        case 1011:
                        case 1012:
                            drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] + (this.getImageDimension(imageIds[slot], 2) >> 1), this.spriteIds[50 + delays[slot] - 1011]);
                            break;
                        default:
                            drawSprite(mapY + cellX[slot] + blinkIds[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot]);
                            break;
                    }
                    break;
                case 60:
                case 62:
                    // Here cellX is a column number, 15 pixels per column at fixed y 31 and 46,
                    // ignoring mapY and mapX. The icon uses fourth argument 2 whenever delays is a
                    // multiple of 6, and 0 otherwise.
                    drawSpriteRotated(15 * cellX[slot], 31, this.iconIds2[8 + enemyKinds[slot] - 60], delays[slot] % 6 == 0 ? 2 : 0, 0, 0, 0);
                    drawTiledTinted(24, 15 * cellX[slot], 46, 15, 6, 2, 0, 0, 0);
                    // countdown digits of 150 - delay
                    if (delays[slot] < 50) {
                        // Three digits (thousands, hundreds, tens) are drawn while 150 - delays is
                        // above 100, two while it is above 10, then one. For example, step 30
                        // gives 120, drawn as 0, 1, 2, and step 100 gives 50, drawn as 0, 5.
                        drawSprite(15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 1000 % 10]);
                        drawSprite(5 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 100 % 10]);
                        drawSprite(10 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 10 % 10]);
                    } else if (delays[slot] < 140) {
                        drawSprite(3 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 100 % 10]);
                        drawSprite(8 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 10 % 10]);
                    } else {
                        drawSprite(5 + 15 * cellX[slot], 46, bulletIds[(150 - delays[slot]) / 10 % 10]);
                    }
                    break;
                case 63:
                    // Kinds 63, 64 and 65 draw a frame at base 45, 88 or 83 plus delays, all at
                    // the lifted slot position.
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[45 + delays[slot]]);
                    break;
                case 64:
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[88 + delays[slot]]);
                    break;
                case 65:
                    drawSprite(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[83 + delays[slot]]);
                    break;    
                case 66:
                    // Draws fixed spriteIds[88] with the blinkIds x offset, whatever delays holds.
                    drawSprite(mapY + cellX[slot] + blinkIds[slot], mapX + cellY[slot] + colorBuffer[slot], spriteIds[88]);
                    break;
                case 67:
                    // A shorter form of kind 31: three windows of seven steps each, reading wobble
                    // entries 0 to 6.
                    if (delays[slot] >= 1 && delays[slot] <= 7) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleA[delays[slot] - 1], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 8: -8), mapX + playerLane - wobbleB[delays[slot] - 1], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 3 && delays[slot] <= 9) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleA[delays[slot] - 3], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 1: -1), mapX + playerLane - 15 - wobbleB[delays[slot] - 3], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    if (delays[slot] >= 4 && delays[slot] <= 10) {
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleA[delays[slot] - 4], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                        drawSpriteRotated(mapY + playerX + (facing2 == 0 ? 16: -16), mapX + playerLane - 10 - wobbleB[delays[slot] - 4], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, facing2, 0);
                    }
                    break;
                case 68:
                    // Follows the attackTicks of the linked entry. The tiled height is 8 * min(5,
                    // ...): tick 3 gives 8, ticks 7 to 15 give 40, and tick 19 gives 8, so it
                    // grows and shrinks symmetrically.
                    if (attackTicks[enemyCells[slot]] >= 3 && attackTicks[enemyCells[slot]] <= 19) {
                        this.drawTiledTinted(Assets.images[198], mapY + spriteX2[enemyCells[slot]] - 10, mapX + ys[enemyCells[slot]] - 43, 12, 8 * min(5, attackTicks[enemyCells[slot]] >= 15 ? 20 - attackTicks[enemyCells[slot]] : attackTicks[enemyCells[slot]] - 2), 0, 0, 0, 0);
                    }
                    // Through tick 7 the base piece and image 190 show. Ticks 8 to 13 alternate
                    // images 191 and 192, rising 4 pixels per tick; tick 11 sits 44 pixels above
                    // ys.
                    if (attackTicks[enemyCells[slot]] <= 7) {
                        drawSpriteRotated(mapY + spriteX2[enemyCells[slot]], mapX + ys[enemyCells[slot]] + 9, frameIds[21], 1, 0, 0, 0);
                        drawSprite(mapY + spriteX2[enemyCells[slot]], mapX + ys[enemyCells[slot]] - 25, Assets.images[190]);
                    }
                    switch (attackTicks[enemyCells[slot]]) {
                        case 8:
                        case 10:
                        case 12:
                            drawSprite(mapY + spriteX2[enemyCells[slot]] - 13, mapX + ys[enemyCells[slot]] - 32 - 4 * (attackTicks[enemyCells[slot]] - 8), Assets.images[191]);
                            break;
                        case 9:
                        case 11:
                        case 13:
                            drawSprite(mapY + spriteX2[enemyCells[slot]] - 13, mapX + ys[enemyCells[slot]] - 32 - 4 * (attackTicks[enemyCells[slot]] - 8), Assets.images[192]);
                            break;
                        default:
                            break;
                    }
                    break;
                case 69:        
                    // Two copies of image 195, 59 pixels apart horizontally and both 6 up, drawn
                    // with seventh argument 1.
                    drawSpriteRotated(mapY + cellX[slot] - 54, mapX + cellY[slot] - 6, Assets.images[195], 0, 0, 0, 1);
                    drawSpriteRotated(mapY + cellX[slot] + 5, mapX + cellY[slot] - 6, Assets.images[195], 0, 0, 0, 1);
                    break;
                case 70:
                    // The effect repeats every 28 steps. Seven ten-step windows start at 1, 4, 6,
                    // 8, 11, 14 and 17 within each cycle, each reading wobble entries 0 to 9 with
                    // the flip fixed at 0.
                    if (delays[slot] % 28 >= 1 && delays[slot] % 28 <= 10) {
                        drawSpriteRotated(mapY + cellX[slot] + 8, mapX + cellY[slot] - wobbleA[delays[slot] % 28 - 1], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 8, mapX + cellY[slot] - wobbleB[delays[slot] % 28 - 1], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 4 && delays[slot] % 28 <= 13) {
                        drawSpriteRotated(mapY + cellX[slot] + 1, mapX + cellY[slot] - 15 - wobbleA[delays[slot] % 28 - 4], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 1, mapX + cellY[slot] - 15 - wobbleB[delays[slot] % 28 - 4], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 6 && delays[slot] % 28 <= 15) {
                        drawSpriteRotated(mapY + cellX[slot] + 16, mapX + cellY[slot] - 10 - wobbleA[delays[slot] % 28 - 6], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 16, mapX + cellY[slot] - 10 - wobbleB[delays[slot] % 28 - 6], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 8 && delays[slot] % 28 <= 17) {
                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] - 5 - wobbleA[delays[slot] % 28 - 8], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] - 5 - wobbleB[delays[slot] % 28 - 8], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 11 && delays[slot] % 28 <= 20) {
                        drawSpriteRotated(mapY + cellX[slot] + 24, mapX + cellY[slot] - 14 - wobbleA[delays[slot] % 28 - 11], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 24, mapX + cellY[slot] - 14 - wobbleB[delays[slot] % 28 - 11], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 14 && delays[slot] % 28 <= 23) {
                        drawSpriteRotated(mapY + cellX[slot] + 10, mapX + cellY[slot] - 6 - wobbleA[delays[slot] % 28 - 14], spriteIds[52 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] + 10, mapX + cellY[slot] - 6 - wobbleB[delays[slot] % 28 - 14], spriteIds[53 - animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    if (delays[slot] % 28 >= 17 && delays[slot] % 28 <= 26) {
                        drawSpriteRotated(mapY + cellX[slot] - 10, mapX + cellY[slot] - 8 - wobbleA[delays[slot] % 28 - 17], spriteIds[50 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                        drawSpriteRotated(mapY + cellX[slot] - 10, mapX + cellY[slot] - 8 - wobbleB[delays[slot] % 28 - 17], spriteIds[51 + animTick3 % 4 / 2 * 2], 1, 0, 0, 0);
                    }
                    break;
                case 71:
                    // The fourth argument steps down 3, 2, 1, 0 as delays passes 3, 5 and 7. The
                    // base and every overlay use the same value.
                    drawSpriteRotated(centerX - 23, centerY - 60, iconIds3[41], delays[slot] < 3 ? 3 : (delays[slot] < 5 ? 2 : (delays[slot] < 7 ? 1 : 0)), 0, 0, 0);
                    // blinkIds[slot] is reused as the loop counter, so it holds 3 when this case
                    // ends.
                    for (blinkIds[slot] = 0; blinkIds[slot] < 3; blinkIds[slot]++) {
                        if (flags[blinkIds[slot]] != 0) {
                            drawSpriteRotated(centerX - 23, centerY - 60, iconIds3[42 + blinkIds[slot]], delays[slot] < 3 ? 3 : (delays[slot] < 5 ? 2 : (delays[slot] < 7 ? 1 : 0)), 0, 0, 0);
                        }
                    }
                    break;
                case 72:
                    // Drawn at cellX, cellY as given, without mapY or mapX. Frames follow
                    // animTick3 % 4 through frameOffsets and frameFlips. The fourth argument
                    // becomes 1, 2 and 3 as delays passes 25, 27 and 28.
                    drawSpriteRotated(cellX[slot], cellY[slot], this.spriteIds[11 + frameOffsets[animTick3 % 4]], delays[slot] > 28 ? 3 : (delays[slot] > 27 ? 2 : (delays[slot] > 25 ? 1 : 0)), 0, frameFlips[animTick3 % 4], 0);
                    break;
                case 74:
                    drawSpriteRotated(mapY + cellX[slot] + (cellDir[slot] == 1 ? -12: 12), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                    // A trail of 13 copies, 10 pixels apart, running right from the cell. The
                    // farthest four use fourth argument 3, the next four use 2, the next four use
                    // 1, and the copy at the cell uses 0. All copies face opposite to cellDir.
                    drawSpriteRotated(mapY + cellX[slot] + 120, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 110, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 100, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 90, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 3, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 80, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 70, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 60, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 50, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 2, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 40, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 30, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 20, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot] + 10, mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 1, 0, (cellDir[slot] ^ 1), 0);
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                    break;
                case 75:
                    drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                    // On steps 20 to 22 the base piece and the image are repeated 34 pixels left
                    // and right and about 21 to 35 pixels above and below, forming a cross around
                    // the cell.
                    if (delays[slot] == 20 || delays[slot] == 21 || delays[slot] == 22) {
                        drawSpriteRotated(mapY + cellX[slot] + 4 - (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                        drawSpriteRotated(mapY + cellX[slot] + 4 + (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot], this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);
                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] - (delays[slot] == 20 ? 21: 22), this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);

                        drawSpriteRotated(mapY + cellX[slot] + 4, mapX + cellY[slot] + (delays[slot] == 20 ? 21: 22), this.frameIds[21], objectLayer[slot], 0, cellDir[slot], 0);

                        drawSpriteRotated(mapY + cellX[slot] - (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                        drawSpriteRotated(mapY + cellX[slot] + (delays[slot] == 26 ? 17 : 34), mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                        
                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] - (delays[slot] == 26 ? 17 : 35), imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);

                        drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot] + (delays[slot] == 26 ? 17 : 35), imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                    }
                    // The central image is drawn last on every step, over the cross pieces.
                    drawSpriteRotated(mapY + cellX[slot], mapX + cellY[slot] + colorBuffer[slot], imageIds[slot], 0, 0, (cellDir[slot] ^ 1), 0);
                    break;
                case 77:
                    {
                        // Full-screen pass that tiles image 595 over backgroundTiles by
                        // screenHeight. It shifts up 27 and turns noBlend off while it draws, then
                        // restores both.
                        this.graphics.translate(0, -27);
                        this.noBlend = false;
                        // phase = delays / 3 % 8 advances every 3 steps and repeats every 24.
                        // Phases 4 and 5 draw nothing. The fourth argument is 1, 1, 2, 3 for
                        // phases 0 to 3 and 3, 2 for phases 6 and 7; step 21 gives phase 7 and
                        // value 2.
                        if (delays[slot] / 3 % 8 < 4 || delays[slot] / 3 % 8 > 5) {
                            this.drawTiledRegion(595, 0, -this.offsetY, backgroundTiles, this.screenHeight, delays[slot] / 3 % 8 >= 6 ? 9 - delays[slot] / 3 % 8 : (delays[slot] / 3 % 8 == 0 ? 1 : delays[slot] / 3 % 8), 0, 0, 0);
                        }
                        this.noBlend = true;
                        this.graphics.translate(0, 27);
                        break;
                    }
                case 80:
                    // Two fixed images at mapY + 260 and mapY + 276, 10 pixels above groundY. The
                    // values 28 and 30 are passed directly as ids.
                    drawSprite(mapY + 260, groundY - 10, 28);
                    drawSprite(mapY + 276, groundY - 10, 30);
                    break;
                case 82:

                    // A box 100 wide and 28 tall above the center. The text goes at centerY - 46,
                    // with a blank second line at centerY - 33.
                    drawScaledBox(centerX - 50, centerY - 50, centerX + 50,  centerY - 22, 0);

                    drawText(this.centerX, centerY - 46, "成功救出小孙子.", colorWhite(), 0);

                    drawText(this.centerX, centerY - 33, " ", this.colorWhite(), 0);
                    break;
                case 83:
                    // A narrower box, 86 wide and 15 tall, holding a single line of text.
                    drawScaledBox(centerX - 43, centerY - 50, centerX + 43, centerY - 35, 0);
                    drawText(this.centerX, centerY - 46, "气力不足.", colorWhite(), 0);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Draws a game screen on a Canvas: HUD pieces (four unit badges, coin and level bars, counters, a
 * sliding unit queue) and a panel with tabs picked by difficulty, namely a 16-cell bag with six
 * back slots, and a 77-cell board laid out as 7 rows of 11. drawMain paints its background into a
 * buffer once while initialized is false and only flushes it on later frames, so anything that
 * changes the layout clears initialized. Several draw methods switch offsetY, clipWidth and
 * screenHeight2 to a temporary layout, then restore 8, 288 and 202 before returning. drawInventory
 * also carries out a pending item use when confirmRequest is set. One item runs explorePath to
 * mark board cells within abortCode steps of anchorCell, and enterPhase resets that state
 * according to battleMode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameState2 extends Canvas implements Runnable {
    Font font;
    Graphics graphics;

    /**
     * Each entry serves twice in drawInventory: as the coins2 cost of a kind-17 bag cell, and as
     * the bulletIds index of the cost digit drawn there, so every value must stay a valid
     * bulletIds index.
     */
    public final int[] requiredScrews = {2, 1, 0, 0, 0, 0, 1, 2,  2, 1, 0, 0, 0, 0, 1, 2};//背包格子对应的螺栓数
    /**
     * Plays the same cost and digit role for the six back slots, which are read at index
     * comboCount - 18.
     */
    public final int[] backSlotIndex = {0, 1, 2, 3, 4, 5};

    /**
     * Kinds 5 and 7 in drawInventory write 150 at index kind - 4, so only entries 1 and 3 are set
     * here.
     */
    public int[] cooldowns = new int[4];
    public int itemCount, cursor, attackPower, defensePower;
    public int cursorCell = 0;
    /**
     * Start cell of the board search in explorePath; enterPhase sets it to -1.
     */
    public int anchorCell = 0;
    public final int[] iconRefs;
    public final int[] spriteIds;
    public final int[] iconIds2;
    public final int[] buttonIds;
    public final int[] badgeImages;
    public final int[] bulletIds;
    public final int[] digitsWide;
    public final int maxSlots;
    /**
     * phaseFlag is the number of live queue entries held in the parallel queueUnits,
     * queueUnitTypes and queueTimers arrays. equippedSlot and score each hold a back-slot index,
     * or -1 when toggled off.
     */
    public int equippedSlot, score, phaseFlag, queueUnits[], queueUnitTypes[], queueTimers[], scrollOffset, frameOffsets[], frameFlips[];

    int offsetY, clipWidth, centerX, centerY;
    boolean initialized;
    int cursorDy;
    int moveLeftFlag;
    int barOffset;

    String caption;
    int doCount;
    int animFrame;
    int bits;
    int difficulty, currentStep, dialogChoice;
    int comboCount;
    int blinkPhase;
    int battleActive, battleMode, cameraY, abortCode;
    /**
     * One flag per board cell (77); 1 means the cell is marked, either by explorePath or for every
     * cell when abortCode is 50.
     */
    int[] cellVisible;
    int level, cellCode, tick;
    int hitCount;
    int actionCounter, stageCode;
    int counter, state, nextState2;
    int[] gridHeight;
    int maxHp, health, boostBar;
    int coins2, coins, attempts, experience;
    int activeUnit, altFlag, playerX, chargeCount;
    int[] statValues;
    int themeId, animFrame2, flagDone, alive, attackFlag;
    int[] blockedLanes;
    int[] laneStates;
    int[] lanePositions;
    int[] laneTimers;
    int[] laneTypes;
    int[] active;
    int[] enemyKinds;
    int[] laneFlags;
    public final int screenWidth3;
    /**
     * Indexed by level, then by LevelData.indices of a cell; 0 makes the cell unreachable, and
     * explorePath only steps out of cells whose value is above 1.
     */
    int[][] cellFlags;
    int dialogType, confirmRequest;
    public final int boardHeight, baseX2, boardOffsetY, baseY;
    int[] bagSlots;
    int[] slotKinds;
    String titleText, subtitleText, statusText;
    String itemLabel;
    int labelWidth, helpIndex, screenWidth2, screenHeight2, backgroundTiles, screenHeight, animTick3, blinkPhase2,
            blinkPhase3, seed, bannerY;
    int lastKey;
    /**
     * Stacks indexed by lastKey search depth: the cell reached at each depth and the next
     * direction still to try there.
     */
    int[] pathCells;
    int[] pathDirections;
    int animationPhase;

    void drawSlots() {
        // Temporary layout for the badge strip: offsetY 0 and a height of screenHeight * 10 / 14 +
        // 1, which gives 229 for a height of 320.
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        // cycle the blink phase
        switch (blinkPhase) {
        case 0:
            blinkPhase = 2;
            break;

        case 1:
            blinkPhase = 3;
            break;

        case 2:
            blinkPhase = 1;
            break;

        default:
            blinkPhase = 0;
            break;
        }
        // Columns sit 26 px apart starting at x 139; the selection frame is drawn only for
        // activeUnit, and not at all when themeId holds that constant or battleActive is 2.
        for (int i2 = 0; i2 < 4; i2++) {
            if (themeId != 8357571 && battleActive != 2) {
                if (activeUnit == i2) {
                    drawIcon(144 + 26 * i2, 0, badgeImages[15]);
                    drawIcon(135 + 26 * i2, 10, badgeImages[17 + blinkPhase2]);
                    // The boost icon appears only when boostBar is at least 125 and only while
                    // blinkPhase2 is 0, so it flashes.
                    if (boostBar >= 125 && blinkPhase2 == 0) {
                        drawIcon(139 + 26 * i2, 14, badgeImages[33 + 2 * i2]);
                    }
                }
            }
            // A positive gridHeight draws a bar 3 + 4 * (h - 1) px wide, so 1 gives 3 px and 3
            // gives 11 px; zero or less tints a 19 x 19 box over the icon instead.
            if (gridHeight[i2] > 0) {
                setClipClamped(139 + 26 * i2, 39, 3 + 4 * (gridHeight[i2] - 1), 3);
                drawTiledRegion(badgeImages[22], 139 + 26 * i2, 39, 3 + 4 * (gridHeight[i2] - 1), 3, 0, 0, 0, 0);
            } else {
                setClipClamped(139 + 26 * i2, 14, 19, 19);
                drawTiledRegion(24, 139 + 26 * i2, 14, 19, 19, 2, 0, 0, 0);
            }
            resetClip();
        }

        // Restores the standard layout that the other draw methods expect.
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    void drawProgress() {
        // The coin count splits into a level, coins / 100, and the progress within that level,
        // coins % 100; a value of 250 shows level 2 and a bar of 50 * 183 / 100 = 91 px.
        int l = coins % 100;
        if (l > 0) {
            drawIcon(29, 246, badgeImages[26]);
            int k = l * 183 / 100;
            drawTiledRegion(badgeImages[27], 30, 246, k, 4, 0, 0, 0, 0);
            if (k == 183) {
                drawSpriteRotatedAt(213, 246, badgeImages[26], 0, 0, 1, 0);
            }
        }
        // attempts is the shown value that chases coins; j and barOffset are their bar widths out
        // of 130 px. For coins 250 and attempts 210, j is 65 and barOffset is 13, so attempts
        // grows by 52 / 4 + 1 = 14 to 224, and the +1 keeps it moving when the gap is small.
        int j = coins % 100 * 130 / 100;
        barOffset = attempts % 100 * 130 / 100;
        if (coins != attempts) {
            attempts += (j - barOffset) / 4 + 1;
        }
        // Clips to the shorter of the target width and the shown width, so the bar grows smoothly
        // instead of jumping.
        setScaledClip(centerX - 67, screenHeight2 - 16 - 13 + 3, (centerX - 67) + min(j, barOffset),
                (screenHeight2 - 16 - 13) + 5);
        drawSprite(centerX - 67, screenHeight2 - 16 - 13 + 3, badgeImages[26]);
        int i = coins % 100 * 130 / 100;
        // barOffset is reused as the loop cursor, overwriting the width kept just above, and tiles
        // 5 px segments: a width of 65 takes 13 segments.
        barOffset = 0;
        while (barOffset < i) {
            drawSprite(centerX - 66 + barOffset, screenHeight2 - 16 - 13 + 3, badgeImages[27]);
            barOffset += 5;
        }

        if (i == 130) {
            drawSpriteMirrored(centerX + 70 - 7, screenHeight2 - 16 - 13 + 3, badgeImages[26], 1);
        }
        resetClip();
        drawNumberRight(bulletIds[0], coins / 100, 1, 237, 244);
        // The coins2 row is drawn under the temporary layout and the standard one is restored
        // afterwards.
        offsetY = 8;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        drawNumberRow(digitsWide[0], coins2, 3, 2, 42, 277);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    void drawStats() {
        offsetY = 8;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        // counter is shown as counter / 600 and then (counter % 600) / 10, so 1234 gives 2 and 3.
        drawNumberRow(bulletIds[0], counter / 600, 2, 1, 105, 285);
        drawNumberRow(bulletIds[0], (counter % 600) / 10, 2, 1, 124, 285);
        drawNumberRow(bulletIds[11], experience, 10, 1, 237, 285);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    void drawCounters() {
        // A compact form of drawProgress that draws at the top of the screen with offsetY 0.
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        resetClip();
        int i = coins % 100;
        if (i > 0) {
            drawTiledRegion(badgeImages[26], 163, 7, 2, 4, 0, 0, 0, 0);
            // The fill is i * 54 / 100 px, drawn 6 px narrower: progress 50 gives k = 27 and a 21
            // px fill.
            int k = i * 54 / 100;
            drawTiledRegion(badgeImages[27], 164, 7, k - 6, 4, 0, 0, 0, 0);

            if (k == 100) {
                drawSpriteRotatedAt(153, 8, badgeImages[26], 0, 0, 1, 0);
            }
        }
        drawNumberRight(bulletIds[0], coins / 100, 1, 238, 6);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
        // Unlike drawProgress, the coins2 row is drawn after the standard layout has been
        // restored.
        drawNumberRow(digitsWide[0], coins2, 3, 2, 178, 26);
    }

    void drawQueue() {
        // scrollOffset rises by one per frame up to 100; entries count from the newest backwards
        // against it, so they appear one per frame.
        if (scrollOffset < 100) {
            scrollOffset++;
        }

        // Pass 0 moves timers on, removes finished entries and draws the settled units. Pass 1
        // then draws the entries being removed on top, so they stay visible.
        for (int i = 0; i < 2; i++) {
            for (int i1 = phaseFlag - 1; i1 >= 0; i1--) {
                int xpos = 0;
                if (i == 0 && queueTimers[i1] > 0) {
                    // A positive timer counts up each frame; past 8 the entry is removed and the
                    // later entries move down one place. The loop runs downward, so the moved
                    // entries have already been visited in this pass.
                    if (++queueTimers[i1] > 8) {
                        queueTimers[i1] = 0;
                        phaseFlag--;

                        for (int i4 = i1; i4 < phaseFlag; i4++) {
                            // Copying stops at index 29, because it reads i4 + 1.
                            if (i4 < 29) {
                                queueUnits[i4] = queueUnits[i4 + 1];
                                queueUnitTypes[i4] = queueUnitTypes[i4 + 1];
                                queueTimers[i4] = queueTimers[i4 + 1];
                            }
                        }
                    }
                }

                if (phaseFlag >= 1) {
                    // The queue ends at the left edge of the newest unit's width, less 3 px, and
                    // spacing shrinks as it fills: 5 entries are 10 px apart, 20 entries are 3 px
                    // apart, more than 24 are 2 px apart.
                    xpos = -getImageDimension(ImageTable.imageIds[199 + queueUnits[phaseFlag - 1]], 1) - 3;
                }
                if (phaseFlag <= 5) {
                    xpos -= 10 * i1;
                } else if (phaseFlag <= 7) {
                    xpos -= 8 * i1;
                } else if (phaseFlag <= 10) {
                    xpos -= 6 * i1;
                } else if (phaseFlag <= 13) {
                    xpos -= 5 * i1;
                } else if (phaseFlag <= 17) {
                    xpos -= 4 * i1;
                } else if (phaseFlag <= 24) {
                    xpos -= 3 * i1;
                } else {
                    xpos -= 2 * i1;
                }
                // i2 is how many frames this entry has been shown: the newest entry gets
                // scrollOffset and each older one gets one less. Because i1 falls, i2 falls too,
                // so once it reaches 0 every remaining entry is also hidden.
                int i2 = scrollOffset - ((phaseFlag - 1) - i1);
                if (i2 <= 0) {
                    break;
                }
                // A newly shown entry slides in from 40 px right over four frames, then settles at
                // the computed spot.
                switch (i2) {
                case 1:
                    xpos += 40;
                    break;

                case 2:
                    xpos += 30;
                    break;

                case 3:
                    xpos += 20;
                    break;

                case 4:
                    xpos += 10;
                    break;

                default:
                    break;
                }
                // The draw mode is 3 on odd timer frames, 2 for settled units whose lane in
                // blockedLanes holds 22, and 0 otherwise.
                if (i == 0 && queueTimers[i1] <= 0) {
                    drawSpriteRotated(screenWidth2 + xpos
                            - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 1) : 0),
                            33 - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 2) >> 2 : 0),
                            ImageTable.imageIds[199 + queueUnits[i1]],
                            queueTimers[i1] > 0 && queueTimers[i1] % 2 == 1 ? 3
                                    : i2 >= 5 && blockedLanes[queueUnitTypes[i1]] == 22 ? 2 : 0,
                            i2 == 4 ? 0 : 0, 0, 0);
                }
                if (i == 1 && queueTimers[i1] > 0) {
                    drawSpriteRotated(screenWidth2 + xpos
                            - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 1) : 0),
                            33 - (i2 == 4 ? getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 2) >> 2 : 0),
                            ImageTable.imageIds[199 + queueUnits[i1]],
                            queueTimers[i1] > 0 && queueTimers[i1] % 2 == 1 ? 3
                                    : i2 >= 5 && blockedLanes[queueUnitTypes[i1]] == 22 ? 2 : 0,
                            i2 == 4 ? 0 : 0, 0, 0);

                    // On even timer frames a marker is drawn at the unit's centre, shifted 3 px up
                    // and left, so it flashes while the unit is removed.
                    if (queueTimers[i1] % 2 == 0) {
                        drawSprite(screenWidth2 + xpos
                                + (getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 1) >> 1) - 3, 33
                                + (getImageDimension(ImageTable.imageIds[199 + queueUnits[i1]], 2) >> 1) - 3,
                                spriteIds[93]);
                    }
                }
            }

        }

    }

    boolean isReachable(int i) {
        // Only cells 0 to 76 exist; a cell is enterable when its LevelData.indices entry is not -1
        // and its cellFlags value is nonzero.
        if (i < 0 || i >= 77) {
            return false;
        }
        if (LevelData.indices[level][i] != -1 && cellFlags[level][LevelData.indices[level][i]] != 0) {
            return true;
        }
        return false;
    }

    // depth-first search marking the cells reachable within abortCode steps
    void explorePath() {
        // Stops before depth 8, which caps the recursion; with four directions and no visited
        // check, the calls stay bounded by that depth.
        if (lastKey > 6) {
            return;
        }

        lastKey++;
        pathDirections[lastKey] = 0;

        while (pathDirections[lastKey] < 4) {
            // Direction 0 steps -11 (one row up), 1 steps +1, 2 steps -1 and 3 steps +11 (one row
            // down).
            pathCells[lastKey] = pathCells[lastKey - 1]
                    + (pathDirections[lastKey] != 0 ? pathDirections[lastKey] != 1 ? pathDirections[lastKey] != 2 ? 11
                            : -1 : 1 : -11);
            // A step is refused when it would go deeper than abortCode, when the cell it leaves
            // has a flag of 1 or less, or when the target cell is not enterable. With abortCode 6,
            // cells up to six steps from pathCells[0] are marked.
            if (abortCode < lastKey || cellFlags[level][LevelData.indices[level][pathCells[lastKey - 1]]] <= 1
                    || !isReachable(pathCells[lastKey])) {
                pathDirections[lastKey]++;
            } else {
                cellVisible[pathCells[lastKey]] = 1;
                explorePath();
                pathDirections[lastKey]++;
            }
        }
        // Pops this depth so the caller's loop goes on with its own next direction.
        lastKey--;
    }

    void enterPhase() {
        // Forces drawMain to rebuild its cached background.
        initialized = false;
        // tick keeps the previous cellCode, which item kind 18 in drawInventory later restores.
        tick = cellCode;
        cellCode = hitCount;
        // Modes 0 to 2 set abortCode to 3, reset the level and pick tab 0, 1 or 3. Modes 3 to 5
        // set abortCode to 0 without a reset. All modes keep an abortCode of 50.
        switch (battleMode) {
        case 0:
            if (abortCode != 50) {
                abortCode = 3;
            }
            resetLevel2();
            difficulty = 0;
            break;

        case 1:
            if (abortCode != 50) {
                abortCode = 3;
            }
            resetLevel2();
            difficulty = 1;
            break;

        case 2:
            if (abortCode != 50) {
                abortCode = 3;
            }
            resetLevel2();
            difficulty = 3;
            break;

        case 3:
            if (abortCode != 50) {
                abortCode = 0;
            }
            difficulty = 0;
            break;

        case 4:
            if (abortCode != 50) {
                abortCode = 0;
            }
            difficulty = 1;
            break;

        case 5:
            if (abortCode != 50) {
                abortCode = 0;
            }
            difficulty = 3;
            break;

        default:
            break;
        }
        dialogChoice = 0;
        cursor = 0;
        attackPower = 0;
        defensePower = 0;
        // abortCode 50 marks every board cell; any other value clears all of them.
        for (int k = 0; k < 77; k++) {
            if (abortCode == 50) {
                cellVisible[k] = 1;
            } else {
                cellVisible[k] = 0;
            }
        }

        // Clears the search start and both arrow nudges.
        anchorCell = -1;
        cursorDy = moveLeftFlag = 0;
    }

    void drawMain() {
        resetClip();
        // The background, headers and the tab-0 frames are drawn into the buffer only on the first
        // frame after initialized is cleared; later frames just flush it.
        if (!initialized) {
            beginBuffer();
            initLayout();
            setScaledClip(0, 30, screenWidth2, screenHeight2 - 30 - 16);
            drawRoundHeader();
            setClipClamped(0, 30, backgroundTiles, screenHeight - 30 - 30 - 30 + 1);
            drawTiledTinted(24, 0, 30, screenWidth2, screenHeight2 - 30 - 30 + 8, 1, 0, 0, 0);
            resetClip();
            drawTiledTinted(badgeImages[1], 0, 31, screenWidth2, 2, 0, 0, 0, 0);
            drawTiledTinted(badgeImages[1], 0, 58, screenWidth2, 2, 0, 0, 0, 0);
            drawTiledTinted(badgeImages[0], 0, 32, screenWidth2, 27, 0, 0, 0, 0);
            switch (difficulty) {
            case 0:
                graphics.translate(-3, 6);
                drawScaledBox(centerX - 80, 77, centerX + 79, 121, 0);
                drawScaledBox(8, 121, 167, 143, 0);
                fillRectRaw(14, 172, 217, 26, 0, 0, 0);
                int j = centerX - 38;
                int k = 65;
                drawScaledBox(j, k, centerX + 38 - 1, 77, 0);
                drawSprite(centerX, k + 2, iconIds2[1]);
                graphics.translate(0, 7);
                drawScaledBox(centerX - 80, 141, centerX + 79, 166, 0);
                drawSprite((centerX - 80) + 4, 147, iconIds2[2]);
                graphics.translate(0, -7);
                graphics.translate(3, -6);
                break;

            default:
                break;
            }

            initialized = true;
            endBuffer();
        } else {
            flushBuffer();
        }
        drawStatus();
        drawSprite(0, 32, iconRefs[0]);
        drawSpriteRotatedAt(240, 44, iconRefs[0], 0, 0, 1, 0);
        // Three tabs at x 47, 121 and 195, each 74 px apart; the one matching difficulty uses the
        // selected icon.
        for (int i1 = 0; i1 < 3; i1++) {
            drawIcon(114 + (i1 - 1) * 74, 43, badgeImages[14]);
            drawIcon((121 + (i1 - 1) * 74) - getImageDimension(iconRefs[1], 1) / 2, 51,
                    i1 == difficulty ? iconRefs[1] : iconRefs[2]);
            drawIcon(121 + (i1 - 1) * 74, 62, iconRefs[3 + i1]);
            drawIcon(121 + (i1 - 1) * 74, 62, iconRefs[6 + i1]);
        }

        drawIcon(116 + (difficulty - 1) * 74, 44, badgeImages[15]);
        drawIcon(84 + (difficulty - 1) * 74, 50, iconRefs[11 + blinkPhase3]);
        resetClip();
        // The side arrows are drawn shifted by moveLeftFlag or cursorDy for a single frame, then
        // reset, which gives a short nudge after a key press.
        if (abortCode != 50) {
            drawSprite(4 - moveLeftFlag, 55, iconRefs[9]);
            if (moveLeftFlag > 0) {
                moveLeftFlag = 0;
            }
            drawSprite((screenWidth2 - 4 + cursorDy) - getImageDimension(iconRefs[10], 1), 55, iconRefs[10]);
            if (cursorDy > 0) {
                cursorDy = 0;
            }
        }
        switch (difficulty) {
        case 0:
            graphics.translate(-3, 6);
            drawInventory();
            graphics.translate(3, -6);
            break;

        case 1:
            graphics.translate(0, 6);
            drawBoard();
            // i2 starts as the Manhattan distance from anchorCell to the cell one row above
            // cursorCell, then is corrected near the top row. For anchor 25 and cursor 48 the
            // distance from 25 to 37 is 1 + 1 = 2; because 48 lies past row end 32, 2 is added,
            // giving 4.
            int i2 = abs(anchorCell / 11 - (cursorCell - 11) / 11)
                    + abs(anchorCell % 11 - (cursorCell - 11) % 11);
            if (cursorCell < 11 && anchorCell < 11 && cursorCell <= anchorCell && cursorCell != 0) {
                i2 -= 10;
            } else if (cursorCell < 11 && anchorCell < 11 && cursorCell > anchorCell && cursorCell != 0) {
                i2 = 12 - i2;
            } else if (cursorCell < 11 && anchorCell > 11 && cursorCell < anchorCell && cursorCell != 0) {
                i2 = 14 - i2;
            }
            if (cursorCell > (anchorCell / 11 + 1) * 11 - 1) {
                i2 += 2;
            }
            graphics.setColor(0xffffff);
            // Shows abortCode + 1 - i2 against abortCode with a label; anchor 25, cursor 48 and
            // abortCode 6 show 3/6.
            graphics.drawString((new StringBuffer()).append("\u884C\u52A8\u529B:").append(abortCode + 1 - i2)
                    .append("/").append(abortCode).toString(), 155, 240, 0);
            graphics.translate(0, -6);
            // The board panel is drawn only while bit value 4 of bits is clear.
            if ((bits & 4) == 0) {
                setPanelLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - bannerY, buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - seed, 126, 38, GameData.storyIntro[58], cursor, colorWhite());
                drawStatusIcons(1, 0, 0);
            }
            break;

        case 2:
            graphics.translate(0, 7);
            drawMenu2();
            graphics.translate(0, -7);
            break;

        default:
            break;
        }
    }

    void drawInventory() {

        // A pending use runs once for the selected cell comboCount: 0 to 15 are bag cells, and 18
        // and above are back slots read at comboCount - 18.
        if (confirmRequest != 0) {
            if (confirmRequest == 1) {
                int j = comboCount;
                switch (comboCount >= 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) {
                case 5:
                case 7:
                    // Kinds 5 and 7 set cooldown 1 or 3, drop each of the 25 active entries whose
                    // kind is 60 + kind - 4 (decrementing itemCount), spawn effect 59 + kind - 4
                    // and use up the cell.
                    cooldowns[bagSlots[comboCount] - 4] = 150;
                    for (int k = 0; k < 25; k++) {
                        if (active[k] != -1 && enemyKinds[k] == 60 + bagSlots[j] - 4) {
                            active[k] = -1;
                            itemCount--;
                        }
                    }

                    spawnEffect(59 + bagSlots[j] - 4, itemCount, 0, 0, 0);
                    itemCount++;
                    bagSlots[j] = -1;
                    break;

                case 6:
                    // Heals 250, capped at maxHp.
                    health += 250;
                    if (health > maxHp) {
                        health = maxHp;
                    }
                    bagSlots[j] = -1;
                    break;

                case 8:
                    // Refused with a message dialog while abortCode is 6 or more, or 0. Otherwise
                    // the board tab opens with a budget of 6 steps and the search is seeded from
                    // anchorCell at depth 0.
                    if (abortCode >= 6) {
                        titleText = "\u6B63\u5728\u4F7F\u7528\u4E2D.";
                        subtitleText = " ";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    if (abortCode == 0) {
                        titleText = "\u6218\u6597\u4E2D\u4E0D\u80FD\u4F7F\u7528.";
                        subtitleText = " ";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    difficulty = 1;
                    initialized = false;
                    abortCode = 6;
                    for (int l = 0; l < 77; l++) {
                        cellVisible[l] = 0;
                    }

                    lastKey = 0;
                    pathCells[0] = anchorCell;
                    cellVisible[anchorCell] = 1;
                    explorePath();
                    bagSlots[j] = -1;
                    break;

                case 9:
                case 10:
                case 11:
                case 12:
                    // Kinds 9 to 12 toggle equippedSlot, and 13 to 16 toggle score, on back slot j
                    // - 18: selecting the same slot again sets -1.
                    if (equippedSlot == j - 18) {
                        equippedSlot = -1;
                    } else {
                        equippedSlot = j - 18;
                    }
                    setupLeftSlot();
                    break;

                case 13:
                case 14:
                case 15:
                case 16:
                    if (score == j - 18) {
                        score = -1;
                    } else {
                        score = j - 18;
                    }
                    setupRightSlot();
                    break;

                case 17:
                    // Kind 17 removes the cell when coins2 covers its cost, for example 2 for bag
                    // cell 0. Otherwise it opens a message dialog that includes the cost.
                    if (coins2 >= (j >= 16 ? backSlotIndex[j - 18] : requiredScrews[j])) {
                        coins2 -= j < 16 ? requiredScrews[j] : backSlotIndex[j - 18];
                        if (j < 16) {
                            bagSlots[j] = -1;
                        } else {
                            slotKinds[j - 18] = -1;
                        }
                    } else {
                        titleText = (new StringBuffer()).append("\u7F3A\u5C11 ")
                                .append(j >= 16 ? backSlotIndex[j - 18] : requiredScrews[j]).append("\u4e2a\u87ba\u6813.")
                                .toString();
                        subtitleText = " ";
                        statusText = "";
                        dialogType = 2;
                    }
                    break;

                case 18:
                    // Refused while abortCode is 50, and with abortCode 0 on one fixed cellCode
                    // per level 0 to 4.
                    if (abortCode == 50) {
                        titleText = "\u6B63\u5728\u4F7F\u7528\u4E2D.";
                        subtitleText = "";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    if (abortCode == 0
                            && (level == 0 && cellCode == 34 || level == 1 && cellCode == 40
                                    || level == 2 && cellCode == 46 || level == 3 && cellCode == 18
                                    || level == 4 && cellCode == 30)) {
                        titleText = "\u4E0D\u80FD\u4F7F\u7528.";
                        subtitleText = "";
                        statusText = "";
                        dialogType = 2;
                        break;
                    }
                    // Leaves the level, sets abortCode 50 so the next enterPhase marks every cell,
                    // and restores the cellCode that enterPhase saved in tick.
                    helpIndex = 1;
                    changeLevel(-1);
                    abortCode = 50;
                    cellCode = tick;
                    switch (battleMode) {
                    case 3:
                    case 4:
                    case 5:
                        // Modes 3 to 5 only reposition the player from cameraY; other modes reset
                        // the level and units and empty the queue.
                        playerX = -cameraY + 45;
                        break;

                    default:
                        resetLevel2();
                        resetUnits();
                        phaseFlag = 0;
                        break;
                    }
                    if (state == 32) {
                        nextState2 = 0;
                    }
                    battleActive = 1;
                    initialized = false;
                    actionCounter = 0;
                    // Levels 3 and above use 55000 instead of 50000.
                    stageCode = 50000;
                    if (level >= 3) {
                        stageCode = 55000;
                    }
                    attackFlag = flagDone = alive = 1;
                    break;

                default:
                    break;
                }
            }
            // Cleared on every path so the action runs once per request.
            confirmRequest = 0;
        }
        // The description is the item name, "::", the cost (kind 17 only) and then the item text;
        // labelWidth is its length plus 2.
        if ((comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) != -1) {
            itemLabel = GameData.itemNames[comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]];
            itemLabel = (new StringBuffer()).append(itemLabel).append("::").toString();
            if ((comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) == 17) {
                caption = (new StringBuffer())
                        .append("")
                        .append(comboCount > 16 ? backSlotIndex[comboCount - 18] : requiredScrews[comboCount])
                        .toString();
                if ((comboCount > 16 ? slotKinds[comboCount - 18] : bagSlots[comboCount]) == 17) {
                    itemLabel = (new StringBuffer()).append(itemLabel).append("\u9700\u8981").append(caption)
                            .toString();
                } else {
                    itemLabel = (new StringBuffer()).append(itemLabel).append(caption).toString();
                }
            }
            itemLabel = (new StringBuffer())
                    .append(itemLabel)
                    .append(
                            GameData.itemDescriptions[comboCount > 16 ? slotKinds[comboCount - 18]
                                    : bagSlots[comboCount]]).toString();
            labelWidth = itemLabel.length() + 2;
            setScaledClip(11, 124, 153, 144);
            // scrolling label, drawn twice so that it wraps around
            drawText(11 - (animTick3 > 15 ? animTick3 - 15 : 0) * 2, 127, itemLabel, colorWhite(), 1);
            drawText(11 - (animTick3 > 15 ? animTick3 - 15 : 0) * 2 + font.stringWidth(itemLabel), 127, itemLabel,
                    colorWhite(), 1);

            resetClip();
            // Restarts the scroll after one full label width, so the two copies join seamlessly.
            if ((animTick3 - 15) * 2 > font.stringWidth(itemLabel)) {
                animTick3 = 0;
            }
        }
        // Two rows of eight cells at a 27 px pitch: cell 9 sits at x 42, y 140.
        for (int j1 = 0; j1 < 16; j1++) {
            drawIcon(15 + j1 % 8 * 27, 113 + j1 / 8 * 27, badgeImages[16]);
            if (bagSlots[j1] != -1) {
                if (bagSlots[j1] == 17) {
                    drawTiledRegion(badgeImages[0], 17 + j1 % 8 * 27, 115 + j1 / 8 * 27, 21, 21, 0, 0, 0, 0);
                }
                drawIcon(18 + j1 % 8 * 27, 115 + j1 / 8 * 27, iconIds2[bagSlots[j1] + 3]);
                if (bagSlots[j1] == 18) {
                    drawIcon(18 + j1 % 8 * 27, 115 + j1 / 8 * 27, iconIds2[22 + chargeCount]);
                }
                // Locked kind-17 cells are tinted, and the selected one blinks its cost digit on
                // three of every four ticks.
                if (bagSlots[j1] == 17) {
                    setClipClamped(17 + j1 % 8 * 27, 115 + j1 / 8 * 27, 21, 21);
                    drawTiledRegion(24, 17 + j1 % 8 * 27, 115 + j1 / 8 * 27, 21, 21, 127, 0, 0, 0);
                    resetClip();
                    if (animTick3 % 4 != 0 && j1 == comboCount) {
                        drawIcon(24 + j1 % 8 * 27, 121 + j1 / 8 * 27, bulletIds[requiredScrews[comboCount]]);
                    }
                }
            }
        }

        graphics.translate(0, 7);
        // Back slots form one row at y 203, shifted 7 px down with the translate; locked ones
        // blink their cost, and the equipped or score slot blinks a marker.
        for (int k1 = 0; k1 < 6; k1++) {
            drawIcon(69 + k1 * 27, 203, badgeImages[16]);
            if (slotKinds[k1] == 17) {
                setClipClamped(71 + k1 * 27, 205, 21, 21);
                drawTiledRegion(badgeImages[0], 71 + k1 * 27, 205, 21, 21, 0, 0, 0, 0);
                setClipClamped(71 + k1 * 27, 205, 91 + k1 * 27, 225);
                drawIcon(72 + k1 * 27, 205, badgeImages[28]);
                setClipClamped(71 + k1 * 27, 205, 21, 21);
                drawTiledRegion(24, 71 + k1 * 27, 205, 21, 21, 127, 0, 0, 0);
                resetClip();
                if (animTick3 % 4 != 0 && k1 == comboCount - 18) {
                    drawIcon(78 + k1 * 27, 211, bulletIds[backSlotIndex[k1]]);
                }
            } else if (slotKinds[k1] != -1) {
                setClipClamped(71 + k1 * 27, 205, 91 + k1 * 27, 225);
                drawIcon(71 + k1 * 27, 203, iconIds2[slotKinds[k1] + 3]);
                if (animTick3 % 4 != 0 && (equippedSlot == k1 || score == k1)) {
                    drawIcon(69 + k1 * 27, 203, iconIds2[30]);
                }
                resetClip();
            }
        }

        graphics.translate(0, -7);
        // The cursor is drawn only while no dialog is open. Back slots add 43 px, so comboCount 18
        // lands at x 68 and y 209, over back slot 0.
        if (dialogType == 0) {
            switch (animationPhase) {
            case 0:
                animationPhase = 2;
                break;

            case 1:
                animationPhase = 3;
                break;

            case 2:
                animationPhase = 1;
                break;

            default:
                animationPhase = 0;
                break;
            }
            drawIcon(15 + comboCount % 8 * 27 - 1, 112 + comboCount / 8 * 27 + (comboCount <= 16 ? 0 : 43),
                    badgeImages[17 + blinkPhase2]);
            drawIcon(19 + comboCount % 8 * 27, 105 + comboCount / 8 * 27 + (comboCount <= 16 ? 0 : 43),
                    badgeImages[14]);
            drawIcon(21 + comboCount % 8 * 27, 106 + comboCount / 8 * 27 + (comboCount <= 16 ? 0 : 43),
                    badgeImages[15]);
        } else {
            // Steps animTick3 back on each frame a dialog is open.
            animTick3--;
        }
    }
}

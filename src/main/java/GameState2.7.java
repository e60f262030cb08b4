/*
 * Holds the state and rules of a three-lane MIDP canvas game, mostly as scalar fields plus
 * parallel per-cell arrays that all share one cell index. Drawing helpers place digits, outlined
 * text, clipped icons and background strips through the canvas draw calls. Combat helpers turn a
 * cell's type into movement amounts, weapon damage on currentValues, deductions from health
 * through addGold, and entries appended to the unit queue counted by phaseFlag. Mode changes go
 * through setMode, which is gated by stateReady and stateTimer. addGold also zeroes flashTimer2,
 * so a deduction interrupts a key sequence that matchKeySequence has in progress.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2 extends Canvas implements Runnable {
    Renderer renderer;
    int laneTop;
    int laneMid;
    int laneBottom;
    int baseDelay = 1166;
    int hitDamage = 2;
    /**
     * When cooldowns[1] is positive, trySpawn rolls two drops instead of one.
     */
    public int[] cooldowns = new int[4];
    public int drawState;
    public int cursor;
    public int attackPower;
    public int defensePower;
    public int activeCount;
    public final int[] iconIds3;
    public final int[] costTable;
    public final int[] damageTable;
    /**
     * Count of filled entries in the three queue arrays, and the index registerUnit writes the
     * next entry to.
     */
    public int phaseFlag;
    /**
     * Parallel queue arrays: unit kind, source cell, and a timer that registerUnit sets to 1 when
     * the unit is removed.
     */
    public int[] queueUnits;
    public int[] queueUnitTypes;
    public int[] queueTimers;
    boolean pausedRequest;
    int offsetY;
    int clipWidth;
    int attackRange;
    int doCount;
    int[] flags;
    public final int screenWidth;
    int blinkPhase;
    int targetIndex;
    int subCursor;
    int sceneState;
    int level;
    int counter;
    int baseIndex;
    int state;
    int nextState2;
    int[] gridHeight;
    int boostMax;
    int health;
    int boostBar;
    int coins2;
    int experience;
    int cursorX;
    int blinkTimer;
    int blinkId;
    int actionValue;
    int actionFlags;
    int pendingCost;
    int facing2;
    int playerX;
    int playerLane;
    int chargeCount;
    /**
     * Key codes that matchKeySequence compares against; five matches in a row complete the
     * sequence.
     */
    final int[] secretCode;
    int codeProgress;
    int flashTimer2;
    int themeId;
    int animIndex;
    int flagDone;
    int stateTimer;
    boolean stateReady;
    int[] blockedLanes;
    int[] weaponKinds;
    int[] hitPoints;
    int[] currentValues;
    int[] cellTypes;
    int[] cellValues;
    int[] cellPositions;
    int[] cellActive;
    int[] cellBlocked;
    int[] cellStacks;
    int[] spriteFacing;
    int[] spriteX2;
    int[] ys;
    int[] cellCooldown;
    int[] baseX;
    int[] active;
    int[] enemyKinds;
    int[] enemyCells;
    int[] auxValues;
    public final int displayHeight;
    /**
     * Sixteen item slots, where -1 marks an empty slot; changeLevel places item 18 into the first
     * empty one.
     */
    int[] bagSlots;
    String message;
    int screenHeight2;
    int backgroundTiles;
    int screenHeight;
    int animTick3;
    int blinkPhase2;
    int laneOffset;
    int currentScreen;
    int digitCount7;
    int digitCount6;
    int digitValue;
    int digitCount8;
    int auxValue;

    /**
     * Always draws exactly `digits` digits, most significant first, with leading zeros: value 42
     * with digits 3 draws 0, 4, 2. Digits above `digits` are dropped because each position is
     * taken modulo 10. Each digit advances x by that digit sprite's width plus gap.
     */
    void drawNumber2(int iconBase, int value, int digits, int gap, int x, int y) {
        digitCount7 = 0;
        digitCount6 = 0;
        do {
            digitCount6++;
        } while (value / power(10, digitCount6) > 0);
        digitCount7 = digits - 1;
        while (digitCount7 >= 0) {
            digitValue = (value / power(10, digitCount7)) % 10;
            drawSprite(x, y, iconBase + digitValue);
            x = x + getImageDimension(iconBase + digitValue, 1) + gap;
            digitCount7--;
        }
    }

    /**
     * Multiplies by base exp times, so any exp of zero or less yields 1; the result lives in the
     * digitCount8 field and wraps on int overflow, e.g. at 10^10.
     */
    int power(int base, int exp) {
        digitCount8 = 1;
        while (exp > 0) {
            digitCount8 = base * digitCount8;
            exp--;
        }
        return digitCount8;
    }

    /**
     * Returns how far a cell moves. Types 34, 37 and 39, and blocked cells, instead move their
     * distance into pendingCost (negated when facing2 is 0) and return 0. Example: type 5 with
     * dist 1 gives -1, which the final clamp turns into 0.
     */
    int moveCost(int cell, int dist) {
        switch (cellTypes[cell]) {
            case 34:
            case 37:
            case 39:
                pendingCost = facing2 == 0 ? -dist : dist;
                dist = 0;
                break;

            case 18:
                dist = 0;
                break;

            case 31:
            case 32:
                dist -= 2;
                break;

            case 5:
            case 6:
            case 11:
            case 12:
            case 19:
            case 20:
                dist -= 2;
                break;

            case 7:
            case 8:
            case 10:
                // Only distances above 1 get the bonus, so a distance of 1 stays 1.
                if (dist > 1) dist += 2;
                break;
        }
        if (cellBlocked[cell] > 0) {
            pendingCost = facing2 == 0 ? -dist : dist;
            dist = 0;
        }
        // State 14 discards any pendingCost set above and lets a cell on the far side of playerX,
        // relative to facing2, return a negative distance.
        if (state == 14) {
            pendingCost = 0;
            if ((facing2 == 0 && spriteX2[cell] < playerX) || (facing2 == 1 && spriteX2[cell] > playerX))
                return -dist;
        }
        // For this theme value the distance is cut to a third but kept at least 1 unless it was 0:
        // dist 7 gives 2, dist 2 gives 1. Cells on the far side of the player get the negative
        // value.
        if (themeId == 8357571) {
            if (dist == 0) return 0;
            dist /= 3;
            if (dist == 0) dist = 1;
            if ((facing2 == 0 && spriteX2[cell] < playerX) || (facing2 == 1 && spriteX2[cell] > playerX))
                return -dist;
        }
        return dist > 0 ? dist : 0;
    }

    /**
     * Draws the text in black at the four one-pixel neighbours and then in the given colour on
     * top, which gives a one-pixel outline. The coloured pass must come last or the black copies
     * would cover it.
     */
    void markNeighbors(int x, int y, String text, int color, int extra) {
        drawText(x - 1, y, text, colorBlack(), extra);
        drawText(x + 1, y, text, colorBlack(), extra);
        drawText(x, y + 1, text, colorBlack(), extra);
        drawText(x, y - 1, text, colorBlack(), extra);
        drawText(x, y, text, color, extra);
    }

    int getStat(int cell) {
        // Capped at 15, e.g. position 12 plus baseIndex 5 gives 15.
        return min(15, cellPositions[cell] + baseIndex);
    }

    void addGold(int amount) {
        flashTimer2 = 0;
        health += amount;
        // Resetting flashTimer2 makes matchKeySequence reject the next key unless it is the first
        // key of the sequence.
        clampHealth();
    }

    void startMode(int mode) {
        setMode(mode, 1, 1);
    }

    void setMode(int screen, int unused1, int unused2) {
        // Requests are dropped while a transition is running, that is while stateReady is false
        // and stateTimer is positive.
        if (!stateReady && stateTimer > 0) return;
        currentScreen = screen;
        switch (currentScreen) {
            case 1:
                pausedRequest = true;
                break;

            default:
                pausedRequest = false;
                break;
        }
        stateTimer = 0;
        stateReady = true;
    }

    void drawSlot(int col, int row, int icon) {
        // 999 means an empty slot, which draws nothing and leaves defensePower unchanged.
        if (icon == 999) return;
        // defensePower steps a reveal animation: each call opens a taller clip band centred on the
        // slot (4, 10, 20, then 36 pixels), and the full 55-pixel area from step 4 on. Grid
        // coordinates are scaled by 14/10, so col 10 maps to x 15.
        if (defensePower == 0) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 2, 52, 4);
        else if (defensePower == 1) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 5, 52, 10);
        else if (defensePower == 2) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 10, 52, 20);
        else if (defensePower == 3) setClipClamped(col * 14 / 10 + 1, row * 14 / 10 + 26 - 18, 52, 36);
        else setClipClamped(col * 14 / 10 + 1, row * 14 / 10, 52, 55);
        drawIcon(col * 14 / 10 + 26, row * 14 / 10 + 53, icon);
        // Stops counting at 9 so the value cannot grow without bound across repeated draws.
        if (defensePower <= 8) defensePower++;
        resetClip();
    }

    /**
     * Sets offsetY, clipWidth and screenHeight2 to full-screen values only while this background
     * and the 15-pixel bottom bar are drawn, then restores the fixed values 8, 288 and 202. The
     * draw calls depend on that temporary state.
     */
    void initLayout(int top, int span, int unused) {
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = screenHeight * 10 / 14 + 1;
        setClipClamped(0, top, backgroundTiles, span);
        drawSpriteAlpha(0, top, baseDelay, 0, 0, 0, 0);
        fillRectRaw(0, screenHeight - 15, 240, 15, 8, 8, 16);
        resetClip();
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
    }

    /**
     * Kind 0 bobs two sprites by blinkPhase2, kind 1 adds zero to three dots as animTick3 cycles
     * through 0 to 3, and kind 2 adds a tinted tile while blinkPhase2 is nonzero. Any other kind
     * draws nothing.
     */
    void drawIcons(int x, int y, int kind) {
        switch (kind) {
            case 0:
                drawSprite(x, y, iconIds3[29]);
                if (blinkPhase2 != 0)
                    drawSprite(x + 14, y + 6 - blinkPhase2, iconIds3[27]);
                else
                    drawSprite(x + 14, y + 8 - blinkPhase2, iconIds3[33]);
                drawSprite(x + 14, y + 20 - blinkPhase2, iconIds3[28]);
                break;

            case 1:
                drawSprite(x, y, iconIds3[30]);
                if (animTick3 % 4 >= 1) drawSprite(x + 6, y + 8, iconIds3[28]);
                if (animTick3 % 4 >= 2) drawSprite(x + 16, y + 8, iconIds3[28]);
                if (animTick3 % 4 >= 3) drawSprite(x + 26, y + 8, iconIds3[28]);
                break;

            case 2:
                drawSprite(x, y, iconIds3[30]);
                drawSprite(x + 12, y, iconIds3[32]);
                if (blinkPhase2 != 0) {
                    drawTiledTinted(861, (x + 15) * 14 / 10 - 2, (y + 6) * 14 / 10, 9, 9, 2, 0, 0, 0);
                }
                break;
        }
    }

    int getHeight2(int cell) {
        switch (cellTypes[cell]) {
            case 18:
                return baseX[cell] + 2;

            case 29:
            case 30:
            case 38:
                return baseX[cell];

            case 39:
            case 40:
                return baseX[cell] + 4;

            case 25:
            case 26:
            case 27:
            case 28:
                return baseX[cell] + 2;
        }
        // Every type not listed above uses an offset of 3.
        return baseX[cell] + 3;
    }

    /**
     * Maps cellTypes to a unit kind from 0 to 15; types without a mapping, such as 18 or 33, are
     * ignored. With add 0, every queue entry for this cell gets timer 1. Otherwise a new entry is
     * appended, so registering the same cell twice gives two entries.
     */
    void registerUnit(int cell, int add) {
        int kind = -1;
        switch (cellTypes[cell]) {
            case 0:
                kind = 0;
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                kind = 1;
                break;

            case 5:
            case 6:
            case 31:
            case 32:
                kind = 2;
                break;

            case 7:
            case 8:
                kind = 3;
                break;

            case 10:
                kind = 5;
                break;

            case 9:
                kind = 4;
                break;

            case 13:
            case 14:
            case 15:
                kind = 7;
                break;

            case 16:
            case 17:
                kind = 8;
                break;

            case 19:
            case 20:
                kind = 9;
                break;

            case 21:
            case 22:
                kind = 10;
                break;

            case 23:
                kind = 11;
                break;

            case 24:
                kind = 12;
                break;

            case 25:
                kind = 13;
                break;

            case 26:
                kind = 14;
                break;

            case 27:
            case 28:
                kind = 15;
                break;

            case 11:
            case 12:
                kind = 6;
                break;
        }
        if (kind != -1) {
            if (add == 0) {
                int idx = 0;
                for (idx = 0; idx < phaseFlag; idx++) {
                    if (queueUnitTypes[idx] == cell) queueTimers[idx] = 1;
                }
            } else {
                queueUnits[phaseFlag] = kind;
                queueUnitTypes[phaseFlag] = cell;
                queueTimers[phaseFlag] = 0;
                phaseFlag++;
            }
        }
    }

    void changeLevel(int delta) {
        int slot = 0;
        int spare = 0;
        // chargeCount is clamped to the range 0 to 3.
        chargeCount += delta;
        if (chargeCount < 0) chargeCount = 0;
        if (chargeCount > 3) chargeCount = 3;
        // attackRange ends as 1 only when item 18 was already in the bag. When it has to be added,
        // the value stays 0, and if no slot is empty nothing is added.
        attackRange = 0;
        for (slot = 0; slot < 16; slot++) {
            if (bagSlots[slot] == 18) attackRange = 1;
        }
        if (attackRange == 0) {
            for (slot = 0; slot < 16; slot++) {
                if (bagSlots[slot] == -1) {
                    bagSlots[slot] = 18;
                    return;
                }
            }
        }
    }

    void resetCooldown(int cell) {
        // Types 25 to 28 and 30 are handed to animateEnemy instead of having their cooldown
        // cleared.
        if (cellTypes[cell] == 25 || cellTypes[cell] == 26
                || cellTypes[cell] == 27 || cellTypes[cell] == 28
                || cellTypes[cell] == 30) {
            animateEnemy(cell);
        } else cellCooldown[cell] = 0;
    }

    void killUnit(int cell) {
        if (boostBar > boostMax) boostBar = boostMax;
        // Saturating add: each kill is worth 10 plus the kills so far (10, then 11, then 12, and
        // so on), and experience stops at Integer.MAX_VALUE instead of wrapping.
        if (experience < (Integer.MAX_VALUE - (10 + cursorX))) {
            experience += 10 + cursorX;
        } else {
            experience = Integer.MAX_VALUE;
        }
        cursorX++;
        blinkTimer = 1;
        blinkId = cursorX;
        actionFlags |= 1;
        hitPoints[cell] = 0;
        cellActive[cell] = 1;
        // Runs last so the renderer sees the zeroed hit points and the active flag.
        renderer.updateEntity(cell);
    }

    void applyPenalty(int cell) {
        // Deducts an amount that depends on the cell type, 80 by default.
        switch (cellTypes[cell]) {
            case 5:
            case 31:
                addGold(-90);
                break;
            case 6:
            case 32:
                addGold(-120);
                break;
            case 11:
                addGold(-60);
                break;
            case 23:
            case 24:
                // Types 23 and 24 deduct nothing; they switch to state 27 and push the player 10
                // pixels against the facing direction (+10 when facing2 is 0).
                state = 27;
                playerX += facing2 == 0 ? 10 : -10;
                break;
            case 25:
                addGold(-25);
                state = 29;
                break;
            case 33:
                // cellValues outside 6 to 10 deduct nothing for type 33.
                switch (cellValues[cell]) {
                    case 6:
                        addGold(-100);
                        break;
                    case 7:
                        addGold(-60);
                        break;
                    case 8:
                        addGold(-80);
                        break;
                    case 9:
                        addGold(-50);
                        break;
                    case 10:
                        addGold(-80);
                        break;
                }
                break;
            case 35:
                switch (cellValues[cell]) {
                    case 10:
                        addGold(-50);
                        break;
                    default:
                        addGold(-100);
                        break;
                }
                break;
            case 34:
            case 37:
                addGold(-100);
                break;
            case 18:
                addGold(-25);
                break;

            case 17:
            case 20:
                addGold(-100);
                break;

            case 26:
            case 8:
                addGold(-120);
                break;

            default:
                addGold(-80);
                break;
        }
    }

    void applyWeaponPenalty(int cell) {
        boolean ok = true;
        // Type 11 and 12 targets take a fixed deduction and skip the kind-based amounts below, but
        // only when the target index is below 20.
        if (enemyCells[cell] < 20) {
            if (cellTypes[enemyCells[cell]] == 11) {
                addGold(-60);
                ok = false;
            } else if (cellTypes[enemyCells[cell]] == 12) {
                addGold(-80);
                ok = false;
            }
        }
        if (ok == true)
            switch (enemyKinds[cell]) {
                case 7:
                    switch (cellTypes[enemyCells[cell]]) {
                        case 2:
                        case 14:
                            // A target with blockedLanes equal to 1 costs 30 less.
                            if (blockedLanes[enemyCells[cell]] == 1) {
                                addGold(-40);
                            } else addGold(-70);
                            break;
                        case 3:
                        case 4:
                        case 15:
                            if (blockedLanes[enemyCells[cell]] == 1) {
                                addGold(-60);
                            } else addGold(-90);
                            break;
                        default:
                            addGold(-80);
                            break;
                    }
                    break;
                case 9:
                    addGold(-15);
                    break;
                case 16:
                    addGold(-20);
                    break;
                case 74:
                    addGold(-40);
                    break;
                default:
                    addGold(-80);
                    break;
            }
    }

    void trySpawn(int x, int y, int cell) {
        int count = 1;
        if (cooldowns[1] > 0) count = 2;
        while (count > 0) {
            // The rate table holds ten entries per cell type; entries 8 and 9 give tier odds out
            // of 10000. With entry 8 at 500 and entry 9 at 1500, a roll of 300 gives tier 4, 1200
            // gives tier 3 and 5000 gives tier 2.
            int roll = randomRange(0, 10000);
            int tier = 2;
            if (roll < AnimTable.rates[cellTypes[cell] * 10 + 9]
                    + AnimTable.rates[cellTypes[cell] * 10 + 8]) tier = 3;
            if (roll < AnimTable.rates[cellTypes[cell] * 10 + 8]) tier = 4;
            spawnEffect(tier, x, y, 0, cell);
            count--;
        }
        // Entry 7 is the coin chance. The first drop on a level whose flag is 1 is forced, and
        // setting the flag to 2 keeps it to one time.
        int rate = AnimTable.rates[cellTypes[cell] * 10 + 7];
        if (flags[level] == 1) {
            flags[level] = 2;
            rate = 10000;
        }
        if (randomRange(0, 10000) < rate) {
            // The coin count stops at 999, but the effect still spawns.
            if (coins2 < 999) coins2++;
            spawnEffect(42, x, y, 0, 0);
        }
    }

    void fireWeapon(int cell) {
        int dx = 0;
        // Each kind except 18 spawns effect 1 thirty pixels ahead of the player and subtracts
        // hitDamage times a per-kind factor, with larger factors under the special theme. Kind 18
        // spawns effect 38 at the cell's own sprite and deals no damage.
        switch (weaponKinds[cell]) {
            case 4:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                currentValues[cell] -= hitDamage * (themeId == 8357571 ? 80 : 20);
                break;
            case 17:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                dx = hitDamage * damageTable[gridHeight[1]];

                // repeated stacks weaken the hit
                if (cellStacks[cell] > 1) {
                    // Each stack beyond the first halves the hit: with 3 stacks, 80 becomes 20.
                    dx >>= (cellStacks[cell] - 1);
                }
                currentValues[cell] -= dx;

                if (activeCount != 2) {
                    activeCount = 2;
                }
                break;
            case 5:
            case 6:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                currentValues[cell] -= hitDamage * (themeId == 8357571 ? 80 : 25);
                break;

            case 16:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                // No damage is applied while state is 36.
                if (state != 36)
                    currentValues[cell] -= hitDamage * (themeId == 8357571 ? 100 : costTable[gridHeight[0]]);
                break;
            case 18:
                spawnEffect(38, spriteX2[cell], ys[cell],
                        spriteFacing[cell], cell);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                spawnEffect(1, playerX + (facing2 == 0 ? 30 : -30),
                        playerLane, facing2, 0);
                currentValues[cell] -= hitDamage * (themeId == 8357571 ? 140 : (blockedLanes[cell] == 10 ? 20 : 35));
                activeCount = 0;
                break;
        }
        // Health is floored at 0, whatever kind was used.
        if (currentValues[cell] < 0) currentValues[cell] = 0;
    }

    void matchKeySequence(int key) {
        // Only keys 1 to 254 are considered; other keys leave progress as it is.
        if (key > 0 && key < 255) {
            // Each key after the first has to arrive while flashTimer2 is still positive, and a
            // match sets it back to 2.
            if (secretCode[codeProgress] == key &&
                    (flashTimer2 > 0 || codeProgress == 0)) {
                codeProgress++;
                flashTimer2 = 2;
                if (codeProgress < 5) return;
                // On the fifth match the next state is set to 36, and the fall-through resets
                // progress for another run.
                nextState2 = 36;
            }
            // A wrong key clears progress without counting itself, even if it equals the first
            // code key.
            codeProgress = 0;
        }
    }

    /**
     * Does nothing while flagDone is set or when already on a lane. Otherwise it snaps to the
     * first lane within 17 pixels below its line, checking top to bottom, so the lanes must be in
     * increasing order: with lanes at 40 and 80, position 50 goes to 40 and 60 goes to 80.
     */
    void snapLane() {
        if (flagDone != 0) return;
        if (playerLane == laneTop || playerLane == laneMid
                || playerLane == laneBottom)
            return;
        if (playerLane <= laneTop + 17) playerLane = laneTop;
        else if (playerLane <= laneMid + 17) playerLane = laneMid;
        else playerLane = laneBottom;
    }

    void reset() {
        sceneState = 0;
        cursor = 0;
        attackPower = 0;
        drawState = 0;
        // Clears the selection fields, restarts blinkPhase at 4, and marks the first 25 entries of
        // active as empty with -1, so active needs at least 25 entries.
        blinkPhase = 4;
        subCursor = 0;
        for (int i1 = 0; i1 < 25; i1++) {
            active[i1] = -1;
        }
    }
}

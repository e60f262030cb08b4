/*
 * Advances pooled game objects one step at a time. Each object lives in a slot shared across
 * parallel arrays: its kind, a step counter, a position, an image, a layer, a direction and a
 * signed per-slot value. updateObject picks the behaviour by kind and moves the step counter
 * through a fixed script. Along the way it checks collisions through tryHitBy, spawns follow-up
 * objects through spawnEffect, and changes shared player and score fields. A slot is freed by
 * writing -1 into its active entry. Every timing below is counted in calls to updateObject for
 * that slot, so scripts only play at the intended speed when it is called once per slot per frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class GameState2 extends Canvas implements Runnable {
    Font font;
    EntityUpdater renderer;
    int laneTop;
    int laneMid;
    int laneBottom;
    public int activeCount;
    /**
     * Coin value per collectible kind, indexed by kind minus 2: kind 2 gives 1, kind 3 gives 10
     * and kind 4 gives 100, so only kinds 2 to 4 may index it.
     */
    public final int[] scoreSteps = {1, 10, 100};
    public final int[] spriteIds;
    public final int[] frameIds;
    public final int[] iconIds2;
    /**
     * Shared scratch slots used by scripted kinds: entry 5 holds the slot index that kinds 78 to
     * 80 drive through renderer.updateAi, entries 0 and 1 hold a position set alongside it, and
     * entries 2 and 3 hold the landing point that kind 75 records on its first step.
     */
    public int[] iconIndices;
    /**
     * Read at the step counter modulo 4 for kinds 2 to 4 and added to the sprite base, so it needs
     * at least four entries.
     */
    public int[] frameOffsets;
    /**
     * Read at the step counter modulo 4 into cellDir for kinds 2 to 4, so the facing flips on the
     * same four-step cycle as frameOffsets.
     */
    public int[] frameFlips;
    int keyCode;
    int cameraY;
    int abortCode;
    int tick;
    int crateCount;
    int gemCount;
    int boxCount;
    int flag;
    int state;
    int maxHp;
    int armorLevel;
    /**
     * Raised by collecting kinds 45 to 47 and never left above maxHp by that code.
     */
    int health;
    /**
     * Raised by a quarter of armorLevel when kind 48 is collected, and clamped to armorLevel.
     */
    int boostBar;
    /**
     * Collected coin total, kept at or below 99999 by the collect step of kinds 2 to 4.
     */
    int coins;
    int playerX;
    int playerLane;
    int bobOffset;
    int animId;
    int themeId;
    int bannerHeight;
    int bannerOffset;
    /**
     * Counter owned by kind 39 rather than a per-slot step counter, so every kind 39 slot updated
     * in a frame advances the same value.
     */
    int difficulty3;
    int[] blockedLanes;
    int[] cellValues;
    int[] attackTicks;
    int[] spriteX2;
    int[] ys;
    int[] cellCooldown;
    int[] baseX;
    /**
     * Per-slot liveness entry; updateObject only ever writes -1 to it, which is how each script
     * ends.
     */
    int[] active;
    /**
     * Per-slot kind; selects the branch in updateObject and, for kinds 2 to 4 and 45 to 50, also
     * feeds index arithmetic (kind minus 2, kind minus 45).
     */
    int[] enemyKinds;
    int[] imageIds;
    int[] objectLayer;
    int[] cellDir;
    /**
     * Per-slot step counter. Most kinds pre-increment it and compare the new value, so the first
     * call sees 1 when it starts at 0; kind 66 counts down, and kinds 2 to 4 and 45 to 50 jump it
     * past 1000 to start a second phase.
     */
    int[] delays;
    /**
     * Per-slot parameter whose meaning depends on kind: the low byte and upper bits for kinds 2 to
     * 4, a slot or lane index for several attack kinds, a target y after the first step of kind 8,
     * and a target x for kind 73.
     */
    int[] enemyCells;
    int[] cellX;
    int[] cellY;
    int[] blinkIds;
    /**
     * Per-slot signed value that each kind ramps or sets step by step; the collect phases bring it
     * back to 0 or down by a fixed total.
     */
    int[] colorBuffer;
    int[] frames;
    String statusText;
    int screenWidth2;
    int screenHeight2;

    /**
     * Advances the object at the given slot by one tick according to its kind;
     * setting its active entry to -1 removes it.
     */
    void updateObject(int index) {
        // The label lets the kind 73 branch leave this whole switch from inside its nested switch
        // and skip the shared image update that follows it.
        l1: switch (this.enemyKinds[index]) {
            case 1:
                // Three-step script: the first image on step 1, the second image on layer 2 on
                // step 2, then removal on step 3.
                switch (++this.delays[index]) {
                    case 1:
                        this.imageIds[index] = this.spriteIds[0];
                        break;
                    case 2:
                        this.objectLayer[index] = 2;
                        this.imageIds[index] = this.spriteIds[1];
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3:
            case 4:
                this.delays[index]++;
                // Picks one of three images per kind: base 5 plus 3 per kind above 2, plus a
                // four-step frame offset. For example, kind 3 on step 6 reads spriteIds[8 +
                // frameOffsets[2]].
                this.imageIds[index] = this.spriteIds[5 + 3 * (this.enemyKinds[index] - 2) + this.frameOffsets[this.delays[index] % 4]];
                this.cellDir[index] = this.frameFlips[this.delays[index] % 4];
                if (this.delays[index] >= 2 && this.delays[index] <= 6) {
                    // The low byte of enemyCells minus 7 is a signed horizontal speed applied on
                    // steps 2 to 6. A byte of 10 moves +3 per step, and a byte of 0 moves -7.
                    this.cellX[index] += (this.enemyCells[index] & 0xff) - 7;
                }
                if (this.delays[index] >= 7 && this.delays[index] <= 9) {
                    // On steps 7 to 9 the speed is halved by an arithmetic shift, which rounds
                    // toward negative infinity: a byte of 10 gives +1, and a byte of 0 gives -7 >>
                    // 1 = -4.
                    this.cellX[index] += (this.enemyCells[index] & 0xff) - 7 >> 1;
                }
                // Keeps the x position at least 8 from the left edge and, below, at most
                // screenWidth2 times flag minus 8, so the pickup cannot drift off the playfield.
                if (this.cellX[index] < 8) {
                    this.cellX[index] = 8;
                }
                if (this.cellX[index] > this.screenWidth2 * this.flag - 8) {
                    this.cellX[index] = this.screenWidth2 * this.flag - 8;
                }
                // Collection is skipped while state is 34, and it can only happen once, because
                // delays is moved to 1000. The next call sees 1001 and starts the fly-to-counter
                // phase. cameraY is added to x so that phase can work in the shifted coordinates.
                // The break leaves the outer switch, so nothing else runs on the collect step.
                if (this.state != 34 && this.delays[index] < 1000 && tryHitBy(index, 4, 4)) {
                    this.delays[index] = 1000;
                    this.cellX[index] += this.cameraY;
                    this.frames[index] = 5;
                    this.objectLayer[index] = 0;
                    break;
                }
                // The bits above the low byte pick one of three bounce profiles, applied on steps
                // 1 to 9. Each profile sums to +11 by step 9; for profile 0 the running total goes
                // -10, -14, -16, -6, +6, +11, +8, +8, +11. Each profile also removes the slot on
                // step 36 if it is never collected.
                switch (this.enemyCells[index] >> 8) {
                    case 0:
                        switch (this.delays[index]) {
                            case 1:
                                this.colorBuffer[index] -= 10;
                                break;
                            case 2:
                                this.colorBuffer[index] -= 4;
                                break;
                            case 3:
                                this.colorBuffer[index] -= 2;
                                break;
                            case 4:
                                this.colorBuffer[index] += 10;
                                break;
                            case 5:
                                this.colorBuffer[index] += 12;
                                break;
                            case 6:
                                this.colorBuffer[index] += 5;
                                break;
                            case 7:
                                this.colorBuffer[index] -= 3;
                                break;
                            case 9:
                                this.colorBuffer[index] += 3;
                                break;
                            case 36:
                                this.active[index] = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (this.delays[index]) {
                            case 1:
                                this.colorBuffer[index] -= 12;
                                break;
                            case 2:
                                this.colorBuffer[index] -= 9;
                                break;
                            case 3:
                                this.colorBuffer[index] -= 5;
                                break;
                            case 4:
                                this.colorBuffer[index] += 11;
                                break;
                            case 5:
                                this.colorBuffer[index] += 16;
                                break;
                            case 6:
                                this.colorBuffer[index] += 10;
                                break;
                            case 7:
                                this.colorBuffer[index] -= 4;
                                break;
                            case 9:
                                this.colorBuffer[index] += 4;
                                break;
                            case 36:
                                this.active[index] = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.delays[index]) {
                            case 1:
                                this.colorBuffer[index] -= 4;
                                break;
                            case 2:
                                this.colorBuffer[index] -= 2;
                                break;
                            case 3:
                                this.colorBuffer[index]--;
                                break;
                            case 4:
                                this.colorBuffer[index] += 6;
                                break;
                            case 5:
                                this.colorBuffer[index] += 9;
                                break;
                            case 6:
                                this.colorBuffer[index] += 3;
                                break;
                            case 7:
                                this.colorBuffer[index] -= 2;
                                break;
                            case 9:
                                this.colorBuffer[index] += 2;
                                break;
                            case 36:
                                this.active[index] = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // On odd steps from 27 to 35 the layer is set to 3. Nothing in this branch sets it
                // back before removal on step 36, so it stays 3 from step 27 onward.
                if (this.delays[index] >= 26 && this.delays[index] <= 36 && this.delays[index] % 2 == 1) {
                    this.objectLayer[index] = 3;
                }
                // After collection, steps 1001 to 1006 ease the signed value back to 0 by 4 per
                // step from either side. They also move x toward 10 and y toward screenHeight2
                // minus 36 by dividing the remaining distance by 6, 5, 4, 3, 2 and then 1, so step
                // 1006 lands exactly on the target.
                if (this.delays[index] > 1000) {
                    switch (this.delays[index]) {
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                        case 1006:
                            if (this.colorBuffer[index] > 0) {
                                this.colorBuffer[index] -= 4;
                                if (this.colorBuffer[index] < 0) {
                                    this.colorBuffer[index] = 0;
                                }
                            }
                            if (this.colorBuffer[index] < 0) {
                                this.colorBuffer[index] += 4;
                                if (this.colorBuffer[index] > 0) {
                                    this.colorBuffer[index] = 0;
                                }
                            }
                            // Worked example: x 70 moves 60/6 = 10 to 60 on step 1001, then 50/5 =
                            // 10 to 50, and so on until it reaches 10 on step 1006.
                            this.cellX[index] -= (this.cellX[index] - 10) / (1007 - this.delays[index]);
                            this.cellY[index] += (this.screenHeight2 - 36 - this.cellY[index]) / (1007 - this.delays[index]);
                            break;
                        // Steps 1007 to 1012 lift the object by 4, 3, 2, 1, 1 and 1 pixels (12 in
                        // total), and switch it to layer 2 and then layer 3.
                        case 1007:
                            this.colorBuffer[index] = 0;
                            this.cellY[index] -= 4;
                            break;
                        case 1008:
                            this.cellY[index] -= 3;
                            break;
                        case 1009:
                            this.cellY[index] -= 2;
                            break;
                        case 1010:
                            this.cellY[index]--;
                            this.objectLayer[index] = 2;
                            break;
                        case 1011:
                            this.cellY[index]--;
                            this.objectLayer[index] = 3;
                            break;
                        case 1012:
                            this.cellY[index]--;
                            this.objectLayer[index] = 3;
                            break;
                        // Reached on step 1013, which credits the coins and frees the slot, so it
                        // runs once.
                        default:
                            // Spawns a kind 72 effect when this award carries the coin count into
                            // a new hundred and the total stays within the cap. For example, 195
                            // coins plus 10 gives 95 + 10 = 105, which is at least 100, so the
                            // effect appears; 150 plus 10 does not.
                            if (this.coins % 100 + this.scoreSteps[this.enemyKinds[index] - 2] >= 100 && this.coins + this.scoreSteps[this.enemyKinds[index] - 2] <= 99999) {
                                spawnEffect(72, this.screenWidth2 - 13, this.screenHeight2 - 30 + 10, 0, 0);
                            }
                            // The per-kind tallies are raised even when the coin total is already
                            // at its cap, because the clamp below only limits coins.
                            this.coins += this.scoreSteps[this.enemyKinds[index] - 2];
                            if (this.enemyKinds[index] == 2) {
                                this.crateCount++;
                            } else if (this.enemyKinds[index] == 3) {
                                this.gemCount++;
                            } else {
                                this.boxCount++;
                            }
                            if (this.coins > 99999) {
                                this.coins = 99999;
                            }
                            this.active[index] = -1;
                            break;
                    }
                }
                break;
            // Kinds 5 and 6 are three-step flashes that differ only in their two images. Each sets
            // the signed value to -5 and reverses its facing on step 1, then frees the slot on
            // step 3.
            case 5:
                switch (++this.delays[index]) {
                    case 1:
                        this.colorBuffer[index] = -5;
                        this.imageIds[index] = this.spriteIds[2];
                        this.cellDir[index] ^= 1;
                        break;
                    case 2:
                        this.imageIds[index] = this.spriteIds[3];
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (++this.delays[index]) {
                    case 1:
                        this.colorBuffer[index] = -5;
                        this.imageIds[index] = this.spriteIds[14];
                        this.cellDir[index] ^= 1;
                        break;
                    case 2:
                        this.imageIds[index] = this.spriteIds[15];
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Travelling object: the facing flips once on step 1, then every call moves it 10 plus
            // half of getStat(enemyCells), to the right when cellDir is 1 and to the left
            // otherwise. If getStat gives 8, it moves 14 pixels per call.
            case 7:
                if (++this.delays[index] == 1) {
                    this.imageIds[index] = this.spriteIds[16];
                    this.cellDir[index] ^= 1;
                }
                this.cellX[index] += (this.cellDir[index] == 1) ? (10 + (getStat(this.enemyCells[index]) >> 1)) : (-10 - (getStat(this.enemyCells[index]) >> 1));
                // It lives for 46 steps. A hit jumps the counter to 46 and puts the object on
                // layer 2, so the next call frees it. An abortCode of 50 frees it at once.
                if (this.delays[index] <= 46) {
                    if (tryHitBy(index, 10, 0)) {
                        this.delays[index] = 46;
                        this.objectLayer[index] = 2;
                    }
                } else {
                    this.active[index] = -1;
                }
                if (this.abortCode == 50) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Lane-jumping attack: on step 1, enemyCells is read as an index into ys and then
            // overwritten with the target lane's y. Steps 1 to 8 move it 7 pixels forward and
            // trace a fixed signed arc from -31 down to -42 and back to -4; step 9 snaps y onto
            // the target lane and zeroes the value.
            case 8:
                switch (++this.delays[index]) {
                    case 1:
                        // If the source lane is the top lane and the player is lower, or the
                        // source is the bottom lane and the player is higher, the target is the
                        // middle lane, one lane away. Otherwise the target is the player's nearest
                        // lane, using 18-pixel bands: with lanes 40, 80 and 120 and the player at
                        // 95, 95 < 58 fails and 95 < 98 holds, so the middle lane is chosen.
                        if ((this.ys[this.enemyCells[index]] == this.laneTop && this.playerLane > this.laneTop) || (this.ys[this.enemyCells[index]] == this.laneBottom && this.playerLane < this.laneBottom)) {
                            this.enemyCells[index] = this.laneMid;
                        } else {
                            this.enemyCells[index] = ((this.playerLane < this.laneTop + 18) ? this.laneTop : ((this.playerLane < this.laneMid + 18) ? this.laneMid : this.laneBottom));
                        }
                        this.imageIds[index] = this.spriteIds[42];
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -31;
                        break;
                    case 2:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -38;
                        break;
                    case 3:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -42;
                        break;
                    case 4:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -40;
                        break;
                    case 5:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -35;
                        break;
                    case 6:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -28;
                        break;
                    case 7:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -18;
                        break;
                    case 8:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.colorBuffer[index] = -4;
                        break;
                    case 9:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 7 : -7;
                        this.cellY[index] = this.enemyCells[index];
                        this.colorBuffer[index] = 0;
                        break;
                    case 10:
                        this.imageIds[index] = this.spriteIds[46];
                        break;
                    case 11:
                        this.imageIds[index] = this.spriteIds[47];
                        break;
                    case 12:
                        this.imageIds[index] = this.spriteIds[48];
                        break;
                    case 13:
                        this.imageIds[index] = this.spriteIds[49];
                        break;
                    case 14:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                // While travelling, y steps 4 pixels toward the target lane and stops when equal.
                // Step 9 still snaps it in case the distance was not a multiple of 4.
                if (this.delays[index] >= 1 && this.delays[index] <= 8) {
                    this.cellY[index] += (this.enemyCells[index] > this.cellY[index]) ? 4 : ((this.enemyCells[index] < this.cellY[index]) ? -4 : 0);
                }
                // The wide 14-pixel check runs only when step 10 is reached normally. An early
                // 6-pixel hit below sets the counter to 10 after this check, so the next call sees
                // 11 and the wide check is skipped.
                if (this.delays[index] == 10) {
                    tryHitBy(index, 14, 14);
                }
                if (this.delays[index] < 10 && tryHitBy(index, 6, 6)) {
                    this.delays[index] = 10;
                    this.imageIds[index] = this.spriteIds[46];
                }
                if (this.abortCode == 50) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Charging attack: steps 1 and 2 use table images 176 and 175 and move 5 pixels; steps
            // 3 to 6 use spriteIds 46 to 49 and move 9 pixels with the signed value held at -22.
            // The slot is freed on step 7.
            case 9:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                        this.imageIds[index] = ImageTable.sprites[177 - this.delays[index]];
                        this.cellX[index] += (this.cellDir[index] == 0) ? 5 : -5;
                        this.colorBuffer[index] = -16;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        this.imageIds[index] = this.spriteIds[43 + this.delays[index]];
                        this.cellX[index] += (this.cellDir[index] == 0) ? 9 : -9;
                        this.colorBuffer[index] = -22;
                        // While the lane in blockedLanes is marked 1, step 4 is rewound to 3, so
                        // the charge repeats its first frame and moves an extra half of getStat
                        // each call. It is released once it passes bannerHeight minus 30 going
                        // left (cellDir 1) or bannerOffset plus screenWidth2 plus 30 going right.
                        if (this.delays[index] == 4 && this.blockedLanes[this.enemyCells[index]] == 1) {
                            this.delays[index] = 3;
                            this.cellX[index] += (this.cellDir[index] == 0) ? (getStat(this.enemyCells[index]) >> 1) : (-(getStat(this.enemyCells[index]) >> 1));
                            if ((this.cellDir[index] == 1 && this.cellX[index] < this.bannerHeight - 30) || (this.cellDir[index] == 0 && this.cellX[index] > this.bannerOffset + this.screenWidth2 + 30)) {
                                this.delays[index] = 4;
                                break;
                            }
                        }
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                // tryHitBy runs on every step from 3 to 6, because it is evaluated before the lane
                // test. A hit while the lane is blocked and the counter is still 3 moves the
                // counter to 4, so the next call continues to step 5 instead of being held.
                if (this.delays[index] >= 3 && this.delays[index] <= 6 && tryHitBy(index, 11, 11) && this.blockedLanes[this.enemyCells[index]] == 1 && this.delays[index] == 3) {
                    this.delays[index] = 4;
                }
                if (this.abortCode == 50) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Two-step flash: layer 0 with its image on step 1, layer 3 on step 2, then freed on
            // step 3.
            case 10:
                switch (++this.delays[index]) {
                    case 1:
                        this.objectLayer[index] = 0;
                        this.imageIds[index] = this.spriteIds[20];
                        break;
                    case 2:
                        this.objectLayer[index] = 3;
                        break;
                    case 3:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Kinds 11, 12 and 14 strike once with a 17-pixel box and are freed four steps later:
            // on steps 1 and 4, 15 and 19, and 20 and 24 respectively, so the strike is delayed by
            // different amounts.
            case 11:
                if (++this.delays[index] == 1) {
                    tryHitBy(index, 17, 17);
                }
                if (this.delays[index] == 4) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 12:
                if (++this.delays[index] == 15) {
                    tryHitBy(index, 17, 17);
                }
                if (this.delays[index] == 19) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Slides left an eighth of the screen width on each of steps 1 to 7, about
            // seven-eighths of the width in total, and is freed on step 8.
            case 13:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        this.cellX[index] -= this.screenWidth2 / 8;
                        break;
                    case 8:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                if (++this.delays[index] == 20) {
                    tryHitBy(index, 17, 17);
                }
                if (this.delays[index] == 24) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Within this method the counter stops at 25 and the object stays. Removal only
            // happens once the counter is 100 or more: it then counts five more calls and is freed
            // at 105.
            case 15:
                if (this.delays[index] < 25) {
                    this.delays[index]++;
                }
                if (this.delays[index] >= 100) {
                    this.delays[index]++;
                    if (this.delays[index] >= 105) {
                        this.active[index] = -1;
                        break;
                    }
                    break;
                }
                break;
            // Sweeping strike: a 53-pixel-wide, zero-height check on step 2, then 30 pixels of
            // movement plus a check on each of steps 3 to 5, covering 90 pixels; freed on step 7.
            case 16:
                switch (++this.delays[index]) {
                    case 2:
                        tryHitBy(index, 53, 0);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 30 : -30;
                        tryHitBy(index, 53, 0);
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                if (++this.delays[index] == 28) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Jumps 38 pixels forward on step 1 and takes its signed value from cellCooldown of
            // the slot in enemyCells, minus 25; freed on step 7.
            case 18:
                switch (++this.delays[index]) {
                    case 1:
                        this.cellX[index] += (this.cellDir[index] == 0) ? 38 : -38;
                        this.colorBuffer[index] = -25 + this.cellCooldown[this.enemyCells[index]];
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (++this.delays[index] == 4) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // On step 1 it copies cellCooldown of the linked slot. With cellDir 1 it skips
            // straight to step 12 with 6 added, so the 11-pixel strike below fires on the same
            // call; otherwise the strike waits until step 12. Either way it is freed on step 16.
            case 20:
                if (++this.delays[index] == 1) {
                    this.colorBuffer[index] = this.cellCooldown[this.enemyCells[index]];
                    if (this.cellDir[index] == 1) {
                        this.delays[index] = 12;
                        this.colorBuffer[index] += 6;
                    }
                }
                if (this.delays[index] == 12) {
                    tryHitBy(index, 11, 11);
                }
                if (this.delays[index] == 16) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 21:
                switch (++this.delays[index]) {
                    case 1:
                        this.imageIds[index] = this.spriteIds[19];
                        break;
                    case 3:
                        this.objectLayer[index] = 2;
                        this.imageIds[index] = this.spriteIds[18];
                        break;
                    case 4:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // The image comes from baseX of the linked slot plus 4 or 5, alternating across steps
            // 1 to 3 while the layer rises from 1 to 3; freed on step 4.
            case 22:
                switch (++this.delays[index]) {
                    case 1:
                        this.objectLayer[index] = 1;
                        this.colorBuffer[index] = this.cellCooldown[this.enemyCells[index]];
                        this.imageIds[index] = this.baseX[this.enemyCells[index]] + 4;
                        break;
                    case 2:
                        this.objectLayer[index] = 2;
                        this.imageIds[index] = this.baseX[this.enemyCells[index]] + 5;
                        break;
                    case 3:
                        this.objectLayer[index] = 3;
                        this.imageIds[index] = this.baseX[this.enemyCells[index]] + 4;
                        break;
                    case 4:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                if (++this.delays[index] == 4) {
                    this.active[index] = -1;
                }
                if (this.delays[index] == 1) {
                    break;
                }
            case 24:
            case 25:
                if (++this.delays[index] == 5) {
                    this.active[index] = -1;
                }
                if (this.delays[index] == 1) {
                    break;
                }
            case 26:
                if (++this.delays[index] == 16) {
                    this.active[index] = -1;
                }
                if (this.delays[index] == 1) {
                    break;
                }
            // Kinds 27, 28, 29, 53 to 58, 63 to 65, 67, 82, 83 and others below are plain timers
            // that only count calls and free the slot on a fixed step.
            case 27:
                if (++this.delays[index] == 5) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 28:
                if (++this.delays[index] == 3) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 29:
                if (++this.delays[index] == 2) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // On steps 1, 3 and 5 it sets the shared activeCount to 2, then frees the slot on step
            // 7.
            case 30:
                switch (++this.delays[index]) {
                    case 1:
                    case 3:
                    case 5:
                        this.activeCount = 2;
                        break;
                    case 7:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                if (++this.delays[index] == 18) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                if (++this.delays[index] == 4) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 38:
                if (++this.delays[index] == 7) {
                    this.active[index] = -1;
                }
                break;
            // Counts the shared difficulty3 up to 30, then jumps it to 100. The odd values 101,
            // 103 and 105 step to the next even value, 107 jumps to 990, and from 990 it counts up
            // and frees the slot at 999. Within this method, 100 and the even values 102, 104 and
            // 106 do not advance. The slot is also freed whenever state is not 30.
            case 39:
                if (this.difficulty3 < 30) {
                    this.difficulty3++;
                    if (this.difficulty3 >= 30) {
                        this.difficulty3 = 100;
                    }
                }
                switch (this.difficulty3) {
                    case 101:
                    case 103:
                    case 105:
                        this.difficulty3++;
                        break;
                    case 107:
                        this.difficulty3 = 990;
                        break;
                    default:
                        break;
                }
                if (this.difficulty3 >= 990 && ++this.difficulty3 == 999) {
                    this.active[index] = -1;
                }
                if (this.state != 30) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Decelerating drift of the signed value: -4 on each of steps 1 to 4, -2 on each of
            // steps 5 to 7 and -1 on each of steps 8 to 10, -25 in total; freed on step 15.
            case 40:
            case 41:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.colorBuffer[index] -= 4;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        this.colorBuffer[index] -= 2;
                        break;
                    case 8:
                    case 9:
                    case 10:
                        this.colorBuffer[index]--;
                        break;
                    case 15:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Eases x toward 20 minus cameraY and y toward screenHeight2 minus 5, dividing the
            // remaining distance by 6 down to 1 over steps 1 to 6 so it lands exactly on step 6;
            // freed on step 12.
            case 42:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        this.cellX[index] -= (this.cameraY + this.cellX[index] - 20) / (7 - this.delays[index]);
                        this.cellY[index] += (this.screenHeight2 - 5 - this.cellY[index]) / (7 - this.delays[index]);
                        break;
                    case 12:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            // Pickups: on step 1 the image is chosen by kind minus 45 from iconIds2, starting at
            // entry 3. The offset fields are derived from getImageDimension fields 1 to 4 of that
            // image.
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                if (++this.delays[index] == 1) {
                    this.imageIds[index] = this.iconIds2[3 + this.enemyKinds[index] - 45];
                    this.blinkIds[index] = getImageDimension(this.imageIds[index], 3) - (getImageDimension(this.imageIds[index], 1) >> 1);
                    this.colorBuffer[index] = getImageDimension(this.imageIds[index], 4) - getImageDimension(this.imageIds[index], 2);
                }
                // A hit moves the counter to 1001, and the else branch below still runs on the
                // same call, so the first fade step happens at once. Kinds 45 to 47 heal 15%, 30%
                // and 50% of maxHp: with maxHp 100 that is 15, 30 and 50. Multiplying before
                // dividing keeps small values, since maxHp 30 gives 90/20 = 4. Kind 48 adds a
                // quarter of armorLevel to boostBar. Kinds 49 and 50 change no stat.
                if (this.delays[index] < 1000 && tryHitBy(index, 4, 4)) {
                    this.delays[index] = 1001;
                    this.frames[index] = 5;
                    this.objectLayer[index] = 0;
                    switch (this.enemyKinds[index] - 45) {
                        case 0:
                            this.health += 3 * this.maxHp / 20;
                            if (this.health > this.maxHp) {
                                this.health = this.maxHp;
                            }
                            break;
                        case 1:
                            this.health += 3 * this.maxHp / 10;
                            if (this.health > this.maxHp) {
                                this.health = this.maxHp;
                            }
                            break;
                        case 2:
                            this.health += this.maxHp / 2;
                            if (this.health > this.maxHp) {
                                this.health = this.maxHp;
                            }
                            break;
                        case 3:
                            this.boostBar += this.armorLevel / 4;
                            if (this.boostBar > this.armorLevel) {
                                this.boostBar = this.armorLevel;
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Before collection the layer alternates between 0 on odd steps and 1 on even
                // steps. After collection the signed value falls by 4, 4, 4, 4, 2, 2, 2, 1, 1, 1
                // (-25 in total), and the slot is freed on step 1013.
                if (this.delays[index] < 1000) {
                    this.objectLayer[index] = 0;
                    if (this.delays[index] % 2 == 0) {
                        this.objectLayer[index] = 1;
                        break;
                    }
                    break;
                }
                else {
                    switch (this.delays[index]) {
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                            this.colorBuffer[index] -= 4;
                            break;
                        case 1005:
                        case 1006:
                        case 1007:
                            this.colorBuffer[index] -= 2;
                            break;
                        case 1008:
                        case 1009:
                        case 1010:
                            this.colorBuffer[index]--;
                            break;
                        case 1013:
                            this.active[index] = -1;
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                if (++this.delays[index] == 2) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 60:
            case 62:
                if (++this.delays[index] == 150) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 63:
            case 64:
            case 65:
                if (++this.delays[index] == 5) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Counts down instead of up and alternates blinkIds between -1 on odd values and 1 on
            // even values from 6 down to 1. It is freed once the counter reaches 0 or below, so a
            // slot that starts at 0 is freed on its first call.
            case 66:
                switch (--this.delays[index]) {
                    case 1:
                    case 3:
                    case 5:
                        this.blinkIds[index] = -1;
                        break;
                    case 2:
                    case 4:
                    case 6:
                        this.blinkIds[index] = 1;
                        break;
                    default:
                        break;
                }
                if (this.delays[index] <= 0) {
                    this.active[index] = -1;
                    break;
                }
                break;
            case 67:
                if (++this.delays[index] == 11) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Lives only while the linked slot's attackTicks is below 20, with no step counter of
            // its own.
            case 68:
                if (this.attackTicks[this.enemyCells[index]] >= 20) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Kinds 70, 71 and 77 only count calls; this method never frees them.
            case 70:
            case 71:
            case 77:
                this.delays[index]++;
                break;
            // Hop spawned by the coin-award code: it rises 10, 10, 10, 5, 5, 1, 1 pixels and falls
            // 1, 1, 5, 5, 10, 10, 10, so it is back at its start y after step 14. It then waits
            // and is freed on step 31.
            case 72:
                if (++this.delays[index] == 31) {
                    this.active[index] = -1;
                }
                if (this.delays[index] <= 3) {
                    this.cellY[index] -= 10;
                    break;
                }
                if (this.delays[index] <= 5) {
                    this.cellY[index] -= 5;
                    break;
                }
                if (this.delays[index] <= 7) {
                    this.cellY[index]--;
                    break;
                }
                if (this.delays[index] <= 9) {
                    this.cellY[index]++;
                    break;
                }
                if (this.delays[index] <= 11) {
                    this.cellY[index] += 5;
                    break;
                }
                if (this.delays[index] <= 14) {
                    this.cellY[index] += 10;
                    break;
                }
                break;
            // Approach phase while the counter is 0: it moves left 10 pixels per call until it is
            // within 30 of the target x in enemyCells, or until it passes 30 pixels beyond the
            // player's x plus cameraY. Either condition starts the strike on the next call.
            case 73:
                if (this.delays[index] == 0) {
                    if (this.cellX[index] - 30 > this.enemyCells[index]) {
                        this.cellX[index] -= 10;
                    }
                    else {
                        this.delays[index] = 1;
                    }
                    if (this.cellX[index] - 30 < this.playerX + this.cameraY) {
                        this.delays[index] = 1;
                    }
                }
                // Strike phase: steps 2 to 4 move 6 pixels and steps 5 to 7 move 3, leaving
                // through the label so the image is untouched. Step 8 checks a 14-pixel box. Steps
                // 8 to 11 leave only the inner switch, so they fall to the shared update that sets
                // the value to -30 and the image to spriteIds 46 to 49. The slot is freed on step
                // 12.
                if (this.delays[index] >= 1) {
                    switch (++this.delays[index]) {
                        case 2:
                        case 3:
                        case 4: {
                            this.cellX[index] -= 6;
                            break l1;
                        }
                        case 5:
                        case 6:
                        case 7: {
                            this.cellX[index] -= 3;
                            break l1;
                        }
                        case 8: {
                            tryHitBy(index, 14, 14);
                            break;
                        }
                        case 9:
                        case 10:
                        case 11:
                            break;
                        case 12: {
                            this.active[index] = -1;
                            break l1;
                        }
                        default:
                            break l1;
                    }
                    this.colorBuffer[index] = -30;
                    this.imageIds[index] = this.spriteIds[38 + this.delays[index]];
                    break;
                }
                break;
            // Moves left 40 pixels per call and checks a tall 14 by 120 box each time; freed once
            // x is below -135.
            case 74:
                this.cellX[index] -= 40;
                tryHitBy(index, 14, 120);
                if (this.cellX[index] < -135) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Step 1 records the landing point (player x plus 12, and the player's nearest lane by
            // the same 18-pixel bands), so later player movement does not change it. It then falls
            // into the fade: -15 per step over steps 1 to 8, -120 in total. Step 11 moves to the
            // recorded point, and the fall-through into steps 11 to 18 adds the 120 back.
            case 75:
                switch (++this.delays[index]) {
                    case 1:
                        this.iconIndices[2] = this.playerX + 12;
                        this.iconIndices[3] = ((this.playerLane < this.laneTop + 18) ? this.laneTop : ((this.playerLane < this.laneMid + 18) ? this.laneMid : this.laneBottom));
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        this.colorBuffer[index] -= 15;
                        break;
                    case 11:
                        this.cellX[index] = this.iconIndices[2];
                        this.cellY[index] = this.iconIndices[3];
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        this.colorBuffer[index] += 15;
                        break;
                    // Steps 19 to 22 widen the strike: 17 pixels, then 34, then 51 pixels plus two
                    // 17-pixel checks 35 pixels above and below. The y position is put back after
                    // each pair, so it ends where it started.
                    case 19:
                        tryHitBy(index, 17, 17);
                        break;
                    case 20:
                        tryHitBy(index, 34, 34);
                        break;
                    case 21:
                    case 22:
                        tryHitBy(index, 51, 51);
                        this.cellY[index] -= 35;
                        tryHitBy(index, 17, 17);
                        this.cellY[index] += 70;
                        tryHitBy(index, 17, 17);
                        this.cellY[index] -= 35;
                        break;
                    default:
                        break;
                }
                // The image cycles through spriteIds 84 to 87 with the counter modulo 4 on every
                // call, including the step that frees the slot on 23.
                this.imageIds[index] = this.spriteIds[84 + this.delays[index] % 4];
                if (this.delays[index] == 23) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Scripted input: applyKeyAction receives -4 on steps 1 and 2, 57 on steps 6 to 13 and
            // -3 on step 16. From then on, each call raises the counter to 17 and puts it back to
            // 16, so the script holds there, no key is sent again, and this method never frees the
            // slot.
            case 76:
                switch (++this.delays[index]) {
                    case 1:
                    case 2:
                        this.keyCode = -4;
                        applyKeyAction(this.keyCode);
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        this.keyCode = 57;
                        applyKeyAction(this.keyCode);
                        break;
                    case 16:
                        this.keyCode = -3;
                        applyKeyAction(this.keyCode);
                        break;
                    case 17:
                        this.delays[index]--;
                        break;
                    default:
                        break;
                }

                break;
            // From step 2 it primes the slot held in iconIndices entry 5 (cellValues 6,
            // attackTicks 2) with a start point ahead of the player. It then drives that slot
            // through renderer.updateAi on steps 2 to 20; this method never frees it.
            case 78:
                if (++this.delays[index] == 2) {
                    this.cellValues[this.iconIndices[5]] = 6;
                    this.attackTicks[this.iconIndices[5]] = 2;
                    this.iconIndices[0] = this.playerX + 50;
                    this.iconIndices[1] = this.playerLane - 10;
                }
                if (this.delays[index] >= 2 && this.delays[index] <= 20) {
                    this.renderer.updateAi(this.iconIndices[5]);
                    break;
                }
                break;
            // Steps 9 to 13 move the player 4 right and 2 up per step while bobOffset deepens to
            // -45. Step 14 lifts the player 35 more and clears the bob, for a net move of 20 right
            // and 45 up. Step 18 primes the linked slot at x -60, on its own ys lane, and steps 18
            // to 35 drive it through updateAi.
            case 79:
                switch (++this.delays[index]) {
                    case 9:
                        this.animId = this.frameIds[(this.themeId == 8357571) ? 27 : 3];
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -10;
                        break;
                    case 10:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -20;
                        break;
                    case 11:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -30;
                        break;
                    case 12:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -40;
                        break;
                    case 13:
                        this.playerX += 4;
                        this.playerLane -= 2;
                        this.bobOffset = -45;
                        break;
                    case 14:
                        this.playerLane -= 35;
                        this.bobOffset = 0;
                        break;
                    case 18:
                        this.cellValues[this.iconIndices[5]] = 6;
                        this.attackTicks[this.iconIndices[5]] = 2;
                        this.iconIndices[0] = -60;
                        this.iconIndices[1] = this.ys[this.iconIndices[5]];
                        break;
                    default:
                        break;
                }
                if (this.delays[index] >= 18 && this.delays[index] <= 35) {
                    this.renderer.updateAi(this.iconIndices[5]);
                    break;
                }
                break;
            // Step 1 places the linked slot at x -60 on the middle lane and drives it through
            // updateAi on steps 1 to 17. The player reappears at x 45, 8 above the middle lane, on
            // step 15, then moves 4 left and 2 down per step on steps 16 to 19. It ends at x 29 on
            // the middle lane with the bob cleared.
            case 80:
                switch (++this.delays[index]) {
                    case 1:
                        this.cellValues[this.iconIndices[5]] = 6;
                        this.attackTicks[this.iconIndices[5]] = 2;
                        this.spriteX2[this.iconIndices[5]] = -60;
                        this.ys[this.iconIndices[5]] = this.laneMid;
                        this.iconIndices[0] = 65;
                        this.iconIndices[1] = this.laneMid - 10;
                        break;
                    case 15:
                        this.animId = this.frameIds[(this.themeId == 8357571) ? 27 : 3];
                        this.playerX = 45;
                        this.playerLane = this.laneMid - 8;
                        this.bobOffset = -40;
                        break;
                    case 16:
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = -30;
                        break;
                    case 17:
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = -20;
                        break;
                    case 18:
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = -10;
                        break;
                    case 19:
                        this.animId = this.frameIds[(this.themeId == 8357571) ? 24 : 0];
                        this.playerX -= 4;
                        this.playerLane += 2;
                        this.bobOffset = 0;
                        break;
                    default:
                        break;
                }
                if (this.delays[index] >= 1 && this.delays[index] <= 17) {
                    this.renderer.updateAi(this.iconIndices[5]);
                    break;
                }
                break;
            case 82:
            case 83:
                if (++this.delays[index] == 25) {
                    this.active[index] = -1;
                    break;
                }
                break;
            // Fades in from -100 to 0 in steps of 20 over steps 1 to 6. Step 6 also swaps the
            // image and spawns a kind 27 effect at x 0 on the player's lane; step 8 swaps the
            // image again and step 12 frees the slot. Each image choice depends on whether themeId
            // equals the one value tested.
            case 84:
                switch (++this.delays[index]) {
                    case 1:
                        this.imageIds[index] = this.frameIds[(this.themeId == 8357571) ? 3 : 27];
                        this.colorBuffer[index] = -100;
                        break;
                    case 2:
                        this.colorBuffer[index] = -80;
                        break;
                    case 3:
                        this.colorBuffer[index] = -60;
                        break;
                    case 4:
                        this.colorBuffer[index] = -40;
                        break;
                    case 5:
                        this.colorBuffer[index] = -20;
                        break;
                    case 6:
                        this.colorBuffer[index] = 0;
                        this.imageIds[index] = this.frameIds[(this.themeId == 8357571) ? 20 : 32];
                        spawnEffect(27, 0, this.playerLane, 0, 0);
                        break;
                    case 8:
                        this.imageIds[index] = this.frameIds[(this.themeId == 8357571) ? 0 : 24];
                        break;
                    case 12:
                        this.active[index] = -1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}

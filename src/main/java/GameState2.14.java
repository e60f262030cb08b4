/*
 * Advances up to twenty enemy slots by one game tick, using a per-frame state machine over
 * parallel per-slot arrays. updateSprites first moves the shared timers. For each slot it then
 * wakes dormant enemies that come near the visible window, and for active ones it dispatches on
 * the action code in cellValues and the kind in cellTypes to walk, turn, back off, hop, lunge,
 * home in or roll an attack. Player position (playerX, playerLane, facing2) and the window
 * (bannerHeight, screenWidth2) are read from fields, and intermediate results pass through the
 * shared tempValue and attackRange fields. Only action codes 5 to 10 reach renderer.updateAi;
 * every other branch ends the slot's turn with continue.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Per-enemy data lives in parallel int arrays indexed by slot, and updateSprites reads slots 0 to
 * 19, so each of those arrays needs at least 20 entries; player and window values are plain fields
 * read during the update.
 */
public class GameState2 extends Canvas implements Runnable {
    /**
     * Receives updateAi(slot) once per tick for each processed slot whose action code is between 5
     * and 10, after this class has settled that code.
     */
    Renderer renderer;
    int laneTop;
    int laneMid;
    int laneBottom;
    /**
     * Frame values used by kind 40. Index 24 is assigned when each of its moves finishes, 25
     * during its lunge and lane hops, and 26 during its backward move.
     */
    public final int[] frameIds;
    public int score;
    /**
     * Incremented once per updateSprites call, except while level is 4 and state is 30, when the
     * increment is undone so the value holds still.
     */
    public int frameTimer;
    /**
     * One counter for all slots, advanced every call. A kind-33 enemy that starts an attack after
     * it passes 140 resets it and upgrades the attack to code 9.
     */
    public int elapsed;
    /**
     * Works like elapsed but with a 180 threshold, and is checked only on a tick when the elapsed
     * threshold has also fired; passing it upgrades the attack to code 10.
     */
    public int bonusTimer;
    /**
     * Scratch value shared by every slot within a tick: a walk speed, then a per-mille attack
     * chance, or for kind 33 under code 2 the backward step. Each use writes it before reading.
     */
    int tempValue;
    /**
     * Scratch horizontal threshold: an attack starts only when the gap between spriteX2 and
     * playerX is strictly below it. Each roll sets it before comparing.
     */
    int attackRange;
    /**
     * Checked together with state: level 4 with state 30 stops frameTimer from advancing while the
     * other timers run on.
     */
    int level;
    int state;
    int auxIndex;
    /**
     * While this equals 890000, kind 40 stays in code 0 without calling decideEnemyAction.
     */
    int stageCode;
    /**
     * While this is 30, dormant enemies stay dormant even inside the wake-up range.
     */
    int screenMode;
    int extraState;
    /**
     * Player facing. 0 puts the reference point used for hits and turnarounds on the +x side of
     * playerX; any other value puts it on the −x side.
     */
    int facing2;
    /**
     * Player horizontal position, compared with each enemy's spriteX2 for turning, homing and
     * attack range.
     */
    int playerX;
    /**
     * Player vertical position. Equality with ys[slot] counts as sharing the enemy's lane for most
     * attack rolls.
     */
    int playerLane;
    /**
     * Left edge of the horizontal window the enemy logic treats as visible. The window spans
     * bannerHeight to bannerHeight + screenWidth2, and attack chances drop to zero outside it.
     */
    int bannerHeight;
    /**
     * When 1, updateSprites still advances the timers but returns before touching any slot.
     */
    int attackFlag;
    /**
     * Per-slot activity marker. 22 means dormant until the enemy nears the window, and 0 means
     * active and allowed to attack. -1 is written when a kind-29 or kind-30 enemy leaves or
     * reaches the player, and it drops the slot from all further processing here.
     */
    int[] blockedLanes;
    /**
     * Enemy kind per slot. It selects walk speed, attack range, attack chance and which fixed move
     * sequence each action code runs.
     */
    int[] cellTypes;
    /**
     * Action code per slot. 0 lets decideEnemyAction choose, 1 and 12 move toward the player, 2
     * moves away, 3 lowers ys by 35 and 4 raises it by 35. 5 is entered when a roll succeeds in
     * range, 6 to 10 go to the renderer, and 11 runs a charge or a scripted frame sequence.
     */
    int[] cellValues;
    /**
     * Per-slot tick counter for the current action. General kinds under codes 1, 12 and 2 count it
     * down as a duration, while the fixed sequences of codes 3, 4 and 11, kind 40 and kind 30
     * count it up from 0.
     */
    int[] attackTicks;
    /**
     * A slot is processed only while this is zero or negative.
     */
    int[] cellBlocked;
    /**
     * Per-slot attack cooldown. It is decremented on every processed tick whose code is not 5, and
     * general-kind attack rolls need it at zero or below; a successful roll sets 5 for kinds 16 to
     * 22.
     */
    int[] objFlags;
    /**
     * 0 moves the enemy toward +x, 1 toward −x.
     */
    int[] spriteFacing;
    /**
     * Enemy horizontal position, moved by every walking, turning, lunging and charging branch.
     */
    int[] spriteX2;
    /**
     * Enemy vertical position, compared with playerLane; codes 3 and 4 shift it by 35 per hop.
     */
    int[] ys;
    /**
     * Per-slot offset written tick by tick during fixed moves: negative while a move runs and 0
     * when it ends. Under code 0, kind 29 lowers it by 15 every tick.
     */
    int[] cellCooldown;
    /**
     * First frame of the enemy's sprite; anchorX is set to baseX plus a small offset to pick the
     * frame.
     */
    int[] baseX;
    /**
     * Frame currently used for the slot, rewritten by most action branches.
     */
    int[] anchorX;
    /**
     * For kind 40: under code 2 it picks the vertical drift (0 none, 1 toward +y, anything else
     * toward −y); under codes 3 and 4 it is added to spriteX2 each tick.
     */
    int[] enemySubState;
    int[] buffer;
    int auxCounter;
    String message;
    int screenWidth2;
    /**
     * Animation table per slot, swapped at fixed ticks while kinds 36 and 37 run code 11.
     */
    int[][] objFrames;
    int auxMode;

    /**
     * Advances every slot by one tick and is meant to be called once per frame. The timers move
     * first, so they keep counting even while attackFlag pauses the slots.
     */
    void updateSprites() {
        int spare = 0;
        frameTimer++;
        elapsed++;
        bonusTimer++;
        // Undoing the increment keeps frameTimer constant on level 4 state 30, while elapsed and
        // bonusTimer still advance.
        if (level == 4 && state == 30) {
            frameTimer--;
        }
        // Paused tick: the timers have already advanced, but no enemy moves, turns or rolls.
        if (attackFlag == 1) {
            return;
        }
        // Advance each enemy slot according to its current action state
        for (int slot = 0; slot < 20; slot++) {
            // Dormant slot: it wakes once spriteX2 is within 30 of either window edge. For
            // example, with bannerHeight 100 and screenWidth2 176, any spriteX2 from 70 to 306
            // wakes it.
            if (blockedLanes[slot] == 22) {
                if (this.screenMode != 30
                        && this.spriteX2[slot] >= this.bannerHeight - 30
                        && this.spriteX2[slot] <= this.bannerHeight + this.screenWidth2 + 30) {
                    this.blockedLanes[slot] = 0;
                }
            } else if (cellBlocked[slot] <= 0 && blockedLanes[slot] == 0) {
                // Codes 0 and 1 first get the moveEnemy step, before the action-specific logic
                // below.
                switch (cellValues[slot]) {
                    case 0:
                    case 1:
                        moveEnemy(slot);
                        break;
                    default:
                        break;
                }
                // The attack cooldown runs down on every tick except while code 5 is being
                // resolved. It is decremented only while positive, so from a positive value it
                // stops at 0.
                if (cellValues[slot] != 5 && objFlags[slot] > 0) {
                    objFlags[slot]--;
                }
                // Every branch below ends with continue except codes 5 to 10. Those break out of
                // the switch so the slot reaches renderer.updateAi.
                switch (cellValues[slot]) {
                    case 0:
                        switch (cellTypes[slot]) {
                            // Kinds 25 to 28 choose their next action and advance their animation
                            // on every code-0 tick.
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                                decideEnemyAction(slot);
                                animateEnemy(slot);
                                continue;
                            // Kind 29 travels straight at 3 per tick in its facing direction. It
                            // is removed 50 beyond either window edge, or after spawning effect 20
                            // when it is in the player's lane within 15 of the point 10 ahead of
                            // the player.
                            case 29:
                                animateEnemy(slot);
                                this.anchorX[slot] = this.baseX[slot];
                                this.cellCooldown[slot] -= 15;
                                this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 3 : -3;
                                if (this.spriteX2[slot] < this.bannerHeight - 50 || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2 + 50) {
                                    this.blockedLanes[slot] = -1;
                                }
                                // Worked case: with playerX 120 and facing2 0 the point is 130, so
                                // an enemy at 118 (gap 12) triggers but one at 115 (gap 15) does
                                // not.
                                if (this.playerLane == this.ys[slot]
                                        && abs(this.playerX + (this.facing2 == 0 ? 10 : -10) - this.spriteX2[slot]) < 15) {
                                    spawnEffect(20, this.spriteX2[slot], this.ys[slot], 1, slot);
                                    this.blockedLanes[slot] = -1;
                                }
                                continue;
                            // Kind 40 decides its own action unless stageCode is 890000, in which
                            // case it stays idle in place.
                            case 40:
                                if (this.stageCode != 890000) {
                                    decideEnemyAction(slot);
                                }
                                continue;
                            default:
                                decideEnemyAction(slot);
                                continue;
                        }
                    case 1:
                    case 12:
                        // Kind 40 lunge, which expects attackTicks at 0 on entry. Tick 1 shows
                        // frame 25, ticks 2 and 3 jump 26 then 4 in the facing direction (30 in
                        // all), and tick 3 restores frame 24 and returns to code 0.
                        if (this.cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[25];
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 26 : -26;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 4 : -4;
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else if (this.cellTypes[slot] == 30) {
                            // Capture needs a horizontal gap under 25 from the point 9 ahead of
                            // the player, a vertical gap under 4, and the player exactly on one of
                            // the three lanes. The enemy then snaps to the player's lane, and
                            // effect 20 is spawned 6 toward −x from it.
                            if (abs(this.spriteX2[slot] - (this.playerX + (this.facing2 == 0 ? 9 : -9))) < 25
                                    && abs(this.ys[slot] - this.playerLane) < 4
                                    && (this.playerLane == this.laneTop
                                    || this.playerLane == this.laneMid
                                    || this.playerLane == this.laneBottom)) {
                                this.ys[slot] = this.playerLane;
                                spawnEffect(20, this.spriteX2[slot] - 6, this.ys[slot], 0, slot);
                                this.blockedLanes[slot] = -1;
                            }
                            // Closes in by at most 2 per axis per tick without overshooting. For
                            // example, ys 50 against playerLane 49 would step to 48, so it is
                            // clamped to 49.
                            if (this.ys[slot] > this.playerLane) {
                                this.ys[slot] -= 2;
                                if (this.ys[slot] < this.playerLane) {
                                    this.ys[slot] = this.playerLane;
                                }
                            } else if (this.ys[slot] < this.playerLane) {
                                this.ys[slot] += 2;
                                if (this.ys[slot] > this.playerLane) {
                                    this.ys[slot] = this.playerLane;
                                }
                            }
                            if (this.spriteX2[slot] > this.playerX) {
                                this.spriteX2[slot] -= 2;
                                if (this.spriteX2[slot] < this.playerX) {
                                    this.spriteX2[slot] = this.playerX;
                                }
                            } else if (this.spriteX2[slot] < this.playerX) {
                                this.spriteX2[slot] += 2;
                                if (this.spriteX2[slot] > this.playerX) {
                                    this.spriteX2[slot] = this.playerX;
                                }
                            }
                            // Repeating 8-tick cycle of offsets: -11, -12, -12, -10, -9, -8, -8.
                            // On tick 8 the counter resets to 0 with -10, so the next tick starts
                            // the cycle again.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.cellCooldown[slot] = -11;
                                    break;
                                case 2:
                                case 3:
                                    this.cellCooldown[slot] = -12;
                                    break;
                                case 4:
                                    this.cellCooldown[slot] = -10;
                                    break;
                                case 5:
                                    this.cellCooldown[slot] = -9;
                                    break;
                                case 6:
                                case 7:
                                    this.cellCooldown[slot] = -8;
                                    break;
                                default:
                                    this.attackTicks[slot] = 0;
                                    this.cellCooldown[slot] = -10;
                                    break;
                            }
                            continue;
                        } else {
                            // Here attackTicks is a countdown. When it reaches 0 or below the slot
                            // returns to code 0, but the movement and rolls below still run on
                            // this tick.
                            if (--this.attackTicks[slot] <= 0) {
                                this.cellValues[slot] = 0;
                            }
                            switch (this.cellTypes[slot]) {
                                // Kinds 25 to 28 walk toward the player at 2 per tick and roll for
                                // an attack every tick.
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                    animateEnemy(slot);
                                    // Turnaround: once the enemy passes 5 beyond the point 5 ahead
                                    // of the player, it is pushed 18 further, flips facing and
                                    // switches to code 2. It still takes this tick's 2-unit step
                                    // in the old direction.
                                    if (this.spriteFacing[slot] == 1) {
                                        if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] -= 18;
                                            this.spriteFacing[slot] = 0;
                                            this.cellValues[slot] = 2;
                                        }
                                        this.spriteX2[slot] -= 2;
                                    } else {
                                        if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] += 18;
                                            this.spriteFacing[slot] = 1;
                                            this.cellValues[slot] = 2;
                                        }
                                        this.spriteX2[slot] += 2;
                                    }
                                    // Per-mille chance. With aggressionLevel 2 the roll must come
                                    // under 142 + 100 = 242, and the chance is zeroed while the
                                    // enemy is outside the visible window.
                                    this.tempValue = 142 + 50 * aggressionLevel(slot);
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    // An attack also needs the slot active and in the player's
                                    // lane. The range depends on kind, from 60 for kind 28 up to
                                    // 200 for kind 27, and a gap inside it switches to code 5 with
                                    // attackTicks reset.
                                    if (randomRange(0, 1000) < this.tempValue && this.blockedLanes[slot] == 0 && this.playerLane == this.ys[slot]) {
                                        switch (this.cellTypes[slot]) {
                                            case 25:
                                                this.attackRange = 70;
                                                break;
                                            case 26:
                                                this.attackRange = 80;
                                                break;
                                            case 27:
                                                this.attackRange = 200;
                                                break;
                                            case 28:
                                                this.attackRange = 60;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                            this.cellValues[slot] = 5;
                                            this.attackTicks[slot] = 0;
                                        }
                                    }
                                    continue;
                                // Kind 35 under code 1: as attackTicks counts down through 9 to 5
                                // the offset runs -5, -7, -6, -4, and at 5 the frame, offset and
                                // code reset to rest. It moves 8 per tick in the facing direction
                                // on every tick, including the last one.
                                case 35:
                                    switch (this.attackTicks[slot]) {
                                        case 5:
                                            this.anchorX[slot] = this.baseX[slot];
                                            this.cellValues[slot] = 0;
                                            this.cellCooldown[slot] = 0;
                                            this.tempValue = 0;
                                            break;
                                        case 6:
                                            this.cellCooldown[slot] = -4;
                                            break;
                                        case 7:
                                            this.cellCooldown[slot] = -6;
                                            break;
                                        case 8:
                                            this.cellCooldown[slot] = -7;
                                            break;
                                        case 9:
                                            this.anchorX[slot] = this.baseX[slot] + 1;
                                            this.cellCooldown[slot] = -5;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] -= 8;
                                        continue;
                                    }
                                    this.spriteX2[slot] += 8;
                                    continue;
                                // General kinds: the frame alternates every 2 ticks via
                                // (attackTicks % 4) / 2, so ticks 4 and 5 give baseX + 1 and ticks
                                // 6 and 7 give baseX. Kind 18 keeps its frame, and kind 33
                                // alternates baseX with SpriteTable.frames[222].
                                default:
                                    switch (this.cellTypes[slot]) {
                                        case 18:
                                            break;
                                        case 33:
                                            if (this.attackTicks[slot] % 4 / 2 == 0) {
                                                this.anchorX[slot] = this.baseX[slot];
                                                break;
                                            }
                                            this.anchorX[slot] = SpriteTable.frames[222];
                                            break;
                                        default:
                                            if (this.attackTicks[slot] % 4 / 2 == 0) {
                                                this.anchorX[slot] = this.baseX[slot] + 1;
                                                break;
                                            }
                                            this.anchorX[slot] = this.baseX[slot];
                                            break;
                                    }
                                    // Walk speed per kind, defaulting to 2; kind 18 gets 0 and
                                    // does not move.
                                    this.tempValue = 2;
                                    switch (this.cellTypes[slot]) {
                                        case 3:
                                        case 4:
                                        case 6:
                                        case 15:
                                        case 17:
                                        case 32:
                                            this.tempValue = 4;
                                            break;
                                        case 5:
                                        case 11:
                                        case 19:
                                        case 31:
                                            this.tempValue = 1;
                                            break;
                                        case 7:
                                        case 9:
                                            this.tempValue = 3;
                                            break;
                                        case 8:
                                        case 33:
                                            this.tempValue = 5;
                                            break;
                                        case 18:
                                            this.tempValue = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Same turnaround rule as kinds 25 to 28, but tested after the
                                    // step. Kind 18 never turns, and kind 33 also sets attackTicks
                                    // to 10, which its code-2 branch then counts down from 9.
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] -= this.tempValue;
                                        switch (this.cellTypes[slot]) {
                                            case 18:
                                                break;
                                            case 33:
                                                if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] -= 18;
                                                    this.spriteFacing[slot] = 0;
                                                    this.cellValues[slot] = 2;
                                                    this.attackTicks[slot] = 10;
                                                }
                                                break;
                                            default:
                                                if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] -= 18;
                                                    this.spriteFacing[slot] = 0;
                                                    this.cellValues[slot] = 2;
                                                }
                                                break;
                                        }
                                    } else {
                                        this.spriteX2[slot] += this.tempValue;
                                        switch (this.cellTypes[slot]) {
                                            case 18:
                                                break;
                                            case 33:
                                                if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] += 18;
                                                    this.spriteFacing[slot] = 1;
                                                    this.cellValues[slot] = 2;
                                                    this.attackTicks[slot] = 10;
                                                }
                                                break;
                                            default:
                                                if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                                    this.spriteX2[slot] += 18;
                                                    this.spriteFacing[slot] = 1;
                                                    this.cellValues[slot] = 2;
                                                }
                                                break;
                                        }
                                    }
                                    // Chance per kind. Lane-bound kinds need playerLane equal to
                                    // ys and get 142 + 50 per aggression level. Kinds 11, 12, 19,
                                    // 20 and 24 accept a ys gap up to 35 at 71 + 30 per level, and
                                    // kind 33's chance is 1000 while in lane.
                                    this.tempValue = 0;
                                    switch (this.cellTypes[slot]) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 10:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 21:
                                        case 22:
                                        case 31:
                                        case 32:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 142 + 50 * aggressionLevel(slot);
                                            }
                                            break;
                                        case 11:
                                        case 12:
                                        case 19:
                                        case 20:
                                        case 24:
                                            if (abs(this.playerLane - this.ys[slot]) <= 35) {
                                                this.tempValue = 71 + 30 * aggressionLevel(slot);
                                            }
                                            break;
                                        case 33:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 1000;
                                            }
                                            break;
                                        default:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 142 + 50 * aggressionLevel(slot);
                                            }
                                            break;
                                    }
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    // The roll also needs the cooldown at zero or below. For kinds
                                    // 16 to 22 a successful roll sets a 5-tick cooldown, which
                                    // blocks further rolls until objFlags counts back down to 0.
                                    if (randomRange(0, 1000) < this.tempValue && this.objFlags[slot] <= 0) {
                                        switch (this.cellTypes[slot]) {
                                            case 16:
                                            case 17:
                                            case 18:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 22:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 5;
                                                }
                                                break;
                                            case 27:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 20;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Range defaults to 50 and varies by kind up to 220. For
                                        // example, kind 13 with the player 130 away passes (130 <
                                        // 140) and switches to code 5.
                                        if (this.blockedLanes[slot] == 0) {
                                            this.attackRange = 50;
                                            switch (this.cellTypes[slot]) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 10:
                                                case 21:
                                                case 22:
                                                    this.attackRange = 120;
                                                    break;
                                                case 5:
                                                case 6:
                                                    this.attackRange = 60;
                                                    break;
                                                case 11:
                                                case 12:
                                                case 16:
                                                case 17:
                                                    this.attackRange = 90;
                                                    break;
                                                case 13:
                                                case 14:
                                                case 15:
                                                    this.attackRange = 140;
                                                    break;
                                                case 18:
                                                case 19:
                                                case 20:
                                                    this.attackRange = 100;
                                                    break;
                                                case 23:
                                                    this.attackRange = 220;
                                                    break;
                                                case 24:
                                                    this.attackRange = 65;
                                                    break;
                                                case 31:
                                                case 32:
                                                case 33:
                                                    this.attackRange = 70;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                                this.cellValues[slot] = 5;
                                                this.attackTicks[slot] = 0;
                                            }
                                        }
                                    }
                                    continue;
                            }
                        }
                    // Code 2 moves the enemy away from the player, mirroring the structure of code
                    // 1 with lower attack chances.
                    case 2:
                        // Kind 40 backward move, counted up from 0. ticks 2 and 3 move 20 then 10
                        // against its facing (30 in all), while ys drifts 5, 25 and 5 in the
                        // direction enemySubState picks. Tick 3 then restores frame 24 and returns
                        // to code 0.
                        if (this.cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[26];
                                    this.ys[slot] += this.enemySubState[slot] == 0 ? 0 : (this.enemySubState[slot] == 1 ? 5 : -5);
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? -20 : 20;
                                    this.ys[slot] += this.enemySubState[slot] == 0 ? 0 : (this.enemySubState[slot] == 1 ? 25 : -25);
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? -10 : 10;
                                    this.ys[slot] += this.enemySubState[slot] == 0 ? 0 : (this.enemySubState[slot] == 1 ? 5 : -5);
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else {
                            // Same countdown as in code 1, but when the move ends it also clears
                            // cellCooldown.
                            if (--this.attackTicks[slot] <= 0) {
                                this.cellValues[slot] = 0;
                                this.cellCooldown[slot] = 0;
                            }
                            switch (this.cellTypes[slot]) {
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                    animateEnemy(slot);
                                    // Facing flips at the same turnaround point as in code 1, but
                                    // the code stays 2. The 2-unit step goes against the facing,
                                    // so the enemy backs away.
                                    if (this.spriteFacing[slot] == 1) {
                                        if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] -= 18;
                                            this.spriteFacing[slot] = 0;
                                        }
                                        this.spriteX2[slot] += 2;
                                    } else {
                                        if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] += 18;
                                            this.spriteFacing[slot] = 1;
                                        }
                                        this.spriteX2[slot] -= 2;
                                    }
                                    // The chance while backing off is lower: 83 + 30 per
                                    // aggression level, which gives 143 at level 2.
                                    this.tempValue = 83 + 30 * aggressionLevel(slot);
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    if (randomRange(0, 1000) < this.tempValue && this.blockedLanes[slot] == 0 && this.playerLane == this.ys[slot]) {
                                        switch (this.cellTypes[slot]) {
                                            case 25:
                                                this.attackRange = 70;
                                                break;
                                            case 26:
                                                this.attackRange = 80;
                                                break;
                                            case 27:
                                                this.attackRange = 200;
                                                break;
                                            case 28:
                                                this.attackRange = 60;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                            this.cellValues[slot] = 5;
                                            this.attackTicks[slot] = 0;
                                        }
                                    }
                                    continue;
                                // Kind 33 retreat after its turnaround. As attackTicks counts down
                                // from 10, ticks 9, 8 and 7 step back 9, 8 and 6 (23 in all) with
                                // offsets -7, -6 and -4. Tick 6 restores the frame, zeroes the
                                // step and returns to code 0.
                                case 33:
                                    switch (this.attackTicks[slot]) {
                                        case 6:
                                            this.anchorX[slot] = this.baseX[slot];
                                            this.cellValues[slot] = 0;
                                            this.cellCooldown[slot] = 0;
                                            this.tempValue = 0;
                                            break;
                                        case 7:
                                            this.cellCooldown[slot] = -4;
                                            this.tempValue = 6;
                                            break;
                                        case 8:
                                            this.cellCooldown[slot] = -6;
                                            this.tempValue = 8;
                                            break;
                                        case 9:
                                            this.anchorX[slot] = this.baseX[slot] + 2;
                                            this.cellCooldown[slot] = -7;
                                            this.tempValue = 9;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Steps go against the facing direction, so after a turnaround
                                    // the enemy moves away from the player.
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] += this.tempValue;
                                        continue;
                                    }
                                    this.spriteX2[slot] -= this.tempValue;
                                    continue;
                                // Kind 35 under code 2 uses the same countdown, offsets and frames
                                // as under code 1, but moves 8 per tick against its facing.
                                case 35:
                                    switch (this.attackTicks[slot]) {
                                        case 5:
                                            this.anchorX[slot] = this.baseX[slot];
                                            this.cellValues[slot] = 0;
                                            this.cellCooldown[slot] = 0;
                                            this.tempValue = 0;
                                            break;
                                        case 6:
                                            this.cellCooldown[slot] = -4;
                                            break;
                                        case 7:
                                            this.cellCooldown[slot] = -6;
                                            break;
                                        case 8:
                                            this.cellCooldown[slot] = -7;
                                            break;
                                        case 9:
                                            this.anchorX[slot] = this.baseX[slot] + 1;
                                            this.cellCooldown[slot] = -5;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.spriteFacing[slot] == 1) {
                                        this.spriteX2[slot] += 8;
                                        continue;
                                    }
                                    this.spriteX2[slot] -= 8;
                                    continue;
                                // General kinds back away at their walk speed. Here they only flip
                                // facing at the turnaround point, and the test comes before the
                                // step.
                                default:
                                    if (this.attackTicks[slot] % 4 / 2 == 0) {
                                        this.anchorX[slot] = this.baseX[slot] + 1;
                                    } else {
                                        this.anchorX[slot] = this.baseX[slot];
                                    }
                                    this.tempValue = 2;
                                    switch (this.cellTypes[slot]) {
                                        case 3:
                                        case 4:
                                        case 6:
                                        case 15:
                                        case 17:
                                        case 32:
                                            this.tempValue = 4;
                                            break;
                                        case 5:
                                        case 11:
                                        case 19:
                                        case 31:
                                            this.tempValue = 1;
                                            break;
                                        case 7:
                                        case 9:
                                            this.tempValue = 3;
                                            break;
                                        case 8:
                                        case 33:
                                            this.tempValue = 5;
                                            break;
                                        case 18:
                                            this.tempValue = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.spriteFacing[slot] == 1) {
                                        if (this.spriteX2[slot] - 5 < this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] -= 18;
                                            this.spriteFacing[slot] = 0;
                                        }
                                        this.spriteX2[slot] += this.tempValue;
                                    } else {
                                        if (this.spriteX2[slot] + 5 > this.playerX + (this.facing2 == 0 ? 5 : -5)) {
                                            this.spriteX2[slot] += 18;
                                            this.spriteFacing[slot] = 1;
                                        }
                                        this.spriteX2[slot] -= this.tempValue;
                                    }
                                    // Chances are lower than under code 1: 83 + 30 per level for
                                    // in-lane kinds, and 51 + 20 per level for kinds accepting a
                                    // ys gap up to 35. Other kinds get a flat 50 while in lane,
                                    // and kind 15 falls into that flat group here.
                                    this.tempValue = 0;
                                    switch (this.cellTypes[slot]) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 10:
                                        case 13:
                                        case 14:
                                        case 16:
                                        case 17:
                                        case 21:
                                        case 22:
                                        case 31:
                                        case 32:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 83 + 30 * aggressionLevel(slot);
                                            }
                                            break;
                                        case 11:
                                        case 12:
                                        case 19:
                                        case 20:
                                        case 24:
                                            if (abs(this.playerLane - this.ys[slot]) <= 35) {
                                                this.tempValue = 51 + 20 * aggressionLevel(slot);
                                            }
                                            break;
                                        default:
                                            if (this.playerLane == this.ys[slot]) {
                                                this.tempValue = 50;
                                            }
                                            break;
                                    }
                                    if (this.spriteX2[slot] < this.bannerHeight || this.spriteX2[slot] > this.bannerHeight + this.screenWidth2) {
                                        this.tempValue = 0;
                                    }
                                    // Same cooldown handling and range table as under code 1,
                                    // applied to the lower chances above.
                                    if (randomRange(0, 1000) < this.tempValue && this.objFlags[slot] <= 0) {
                                        switch (this.cellTypes[slot]) {
                                            case 16:
                                            case 17:
                                            case 18:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 22:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 5;
                                                }
                                                break;
                                            case 27:
                                                if (this.objFlags[slot] == 0) {
                                                    this.objFlags[slot] = 20;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (this.blockedLanes[slot] == 0) {
                                            this.attackRange = 50;
                                            switch (this.cellTypes[slot]) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 10:
                                                case 21:
                                                case 22:
                                                    this.attackRange = 120;
                                                    break;
                                                case 5:
                                                case 6:
                                                    this.attackRange = 60;
                                                    break;
                                                case 11:
                                                case 12:
                                                case 16:
                                                case 17:
                                                    this.attackRange = 90;
                                                    break;
                                                case 13:
                                                case 14:
                                                case 15:
                                                    this.attackRange = 140;
                                                    break;
                                                case 18:
                                                case 19:
                                                case 20:
                                                    this.attackRange = 100;
                                                    break;
                                                case 23:
                                                    this.attackRange = 220;
                                                    break;
                                                case 24:
                                                    this.attackRange = 65;
                                                    break;
                                                case 31:
                                                case 32:
                                                    this.attackRange = 70;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (abs(this.spriteX2[slot] - this.playerX) < this.attackRange) {
                                                this.cellValues[slot] = 5;
                                                this.attackTicks[slot] = 0;
                                            }
                                        }
                                    }
                                    continue;
                            }
                        }
                    // Code 3 lowers ys by 35 in total over a fixed sequence counted up from 0,
                    // then returns to code 0.
                    case 3:
                        // Kind 40: ys drops by 5, 25 and 5 while spriteX2 moves by enemySubState
                        // each tick. It shows frame 25 until the last tick restores 24.
                        if (cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[25];
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] -= 5;
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] -= 25;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] -= 5;
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else if (this.cellTypes[slot] == 23
                                || this.cellTypes[slot] == 24) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 7;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot] -= 7;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    continue;
                                default:
                                    continue;
                            }
                            this.ys[slot] -= 7;
                            this.cellCooldown[slot] = 0;
                            continue;
                        } else {
                            // Other kinds follow an eased profile: ys drops by 10, 12, 7, 5 and 1
                            // (35 in all) with offsets -10, -9, -8, -4 and 0. Frame baseX + 2 is
                            // used until the last tick.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 2;
                                    this.ys[slot] -= 10;
                                    this.cellCooldown[slot] = -10;
                                    break;
                                case 2:
                                    this.ys[slot] -= 12;
                                    this.cellCooldown[slot] = -9;
                                    break;
                                case 3:
                                    this.ys[slot] -= 7;
                                    this.cellCooldown[slot] = -8;
                                    break;
                                case 4:
                                    this.ys[slot] -= 5;
                                    this.cellCooldown[slot] = -4;
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot]--;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        }
                    // Code 4 mirrors code 3 and raises ys by 35 in total; every path below adds
                    // what code 3 subtracts.
                    case 4:
                        if (cellTypes[slot] == 40) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.frameIds[25];
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] += 5;
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] += 25;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.enemySubState[slot];
                                    this.ys[slot] += 5;
                                    this.anchorX[slot] = this.frameIds[24];
                                    this.cellValues[slot] = 0;
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        } else if (this.cellTypes[slot] == 23
                                || this.cellTypes[slot] == 24) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 7;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot] += 7;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    continue;
                                default:
                                    continue;
                            }
                            this.ys[slot] += 7;
                            this.cellCooldown[slot] = 0;
                            continue;
                        } else {
                            // ys grows by 1, 5, 7, 12 and 10 with offsets -4, -8, -9, -10 and 0,
                            // which is the code-3 profile in reverse order.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 2;
                                    this.ys[slot]++;
                                    this.cellCooldown[slot] = -4;
                                    break;
                                case 2:
                                    this.ys[slot] += 5;
                                    this.cellCooldown[slot] = -8;
                                    break;
                                case 3:
                                    this.ys[slot] += 7;
                                    this.cellCooldown[slot] = -9;
                                    break;
                                case 4:
                                    this.ys[slot] += 12;
                                    this.cellCooldown[slot] = -10;
                                    break;
                                case 5:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.ys[slot] += 10;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        }
                    // Code 5 settles which attack code applies. Kind 33 gets 6 or 7 by a two-way
                    // random pick, upgraded to 9 once elapsed has passed 140, and to 10 when
                    // bonusTimer has also passed 180; each upgrade resets its timer.
                    case 5:
                        switch (this.cellTypes[slot]) {
                            case 33:
                                this.cellValues[slot] = 6;
                                if (randomRange(0, 2) == 0) {
                                    this.cellValues[slot] = 7;
                                }
                                if (this.elapsed > 140) {
                                    this.elapsed = 0;
                                    this.cellValues[slot] = 9;
                                    if (this.bonusTimer > 180) {
                                        this.bonusTimer = 0;
                                        this.cellValues[slot] = 10;
                                    }
                                }
                                break;
                        }
                    // Codes 5 to 10 leave the switch so the slot reaches renderer.updateAi. Under
                    // code 5, kinds other than 33 pass through with the code unchanged.
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        break;
                    // Code 11 counts attackTicks up from 0 and expects it at 0 on entry.
                    case 11:
                        // Kinds 36 and 37 play a scripted sequence by swapping objFrames tables at
                        // set ticks. Ticks not listed keep the current table, and tick 46 ends the
                        // sequence by returning to code 0.
                        if (cellTypes[slot] == 36 || cellTypes[slot] == 37) {
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    objFrames[slot] = AnimTable.idleFrames;
                                    break;
                                case 14:
                                    objFrames[slot] = AnimTable.hitFrames;
                                    break;
                                case 15:
                                case 22:
                                case 24:
                                case 26:
                                    objFrames[slot] = AnimTable.attackFrames;
                                    break;
                                case 21:
                                case 23:
                                case 25:
                                case 27:
                                    objFrames[slot] = AnimTable.walkFrames;
                                    break;
                                case 28:
                                    objFrames[slot] = AnimTable.deathFrames;
                                    break;
                                case 29:
                                    objFrames[slot] = AnimTable.jumpFrames;
                                    break;
                                case 30:
                                    objFrames[slot] = AnimTable.fallFrames;
                                    break;
                                case 31:
                                    objFrames[slot] = AnimTable.crouchFrames;
                                    break;
                                case 32:
                                    objFrames[slot] = AnimTable.spinFrames;
                                    break;
                                case 33:
                                    objFrames[slot] = AnimTable.dashFrames;
                                    break;
                                case 34:
                                    objFrames[slot] = AnimTable.spinFrames;
                                    break;
                                case 35:
                                    objFrames[slot] = AnimTable.blockFrames;
                                    break;
                                case 36:
                                    objFrames[slot] = AnimTable.shootFrames;
                                    break;
                                case 37:
                                    objFrames[slot] = AnimTable.stunFrames;
                                    break;
                                case 38:
                                    objFrames[slot] = AnimTable.castFrames;
                                    break;
                                case 39:
                                    objFrames[slot] = AnimTable.dieFrames;
                                    break;
                                case 40:
                                    objFrames[slot] = AnimTable.summonFrames;
                                    break;
                                case 41:
                                    objFrames[slot] = AnimTable.parryFrames;
                                    break;
                                case 46:
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        } else {
                            // Other kinds charge 10 per tick in the facing direction on ticks 2 to
                            // 6 and 5 on tick 7 (55 in all). They use frame baseX + 2 while the
                            // offset eases from -24 to 0, then return to code 0.
                            switch (++this.attackTicks[slot]) {
                                case 1:
                                    this.anchorX[slot] = this.baseX[slot] + 2;
                                    this.cellCooldown[slot] = -24;
                                    break;
                                case 2:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -24;
                                    break;
                                case 3:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -23;
                                    break;
                                case 4:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -22;
                                    break;
                                case 5:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -14;
                                    break;
                                case 6:
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 10 : -10;
                                    this.cellCooldown[slot] = -5;
                                    break;
                                case 7:
                                    this.anchorX[slot] = this.baseX[slot];
                                    this.spriteX2[slot] += this.spriteFacing[slot] == 0 ? 5 : -5;
                                    this.cellCooldown[slot] = 0;
                                    this.cellValues[slot] = 0;
                                    break;
                            }
                            continue;
                        }
                    // Any other code does nothing this tick and does not reach the renderer.
                    default:
                        continue;
                }
                // Reached only for codes 5 to 10, after the code-5 step above has set the final
                // attack code for this tick.
                renderer.updateAi(slot);
            }
        }
    }
}

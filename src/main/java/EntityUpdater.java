/**
 * Advances one entity slot per call and draws stage backgrounds, reading and writing the parallel
 * per-entity arrays and counters held in the shared GameState2. updateEntity first turns any
 * pending request in animIds into the current state code in blockedLanes. It then runs one tick of
 * that state, using hitPoints as the state's tick counter, and finally clamps the x position to
 * the field edges. State 1 hands each tick to updateAttack, which steps the attack chosen by
 * cellTypes and cellValues with attackTicks as its counter, and reports completion by setting
 * cellValues back to 0. Many branches share scratch slots in iconIndices and game-wide timers such
 * as elapsed and bonusTimer, so changing one attack can change another. drawScene does not touch
 * entity state; it paints the layered background picked by a code and scales horizontal positions
 * by 14/10.
 */
public class EntityUpdater {
    /**
     * The only field: the GameState2 passed to the constructor, stored as given. Every write below
     * goes straight into that shared object, so other code sees the change as soon as the call
     * returns.
     */
    GameState2 game;

    /**
     * A null argument is stored without a check and only fails at the first update or draw call.
     */
    public EntityUpdater(GameState2 game) {
        this.game = game;
    }

    /**
     * Runs one tick for slot i in three phases: consume a pending request from animIds, advance
     * the current state held in blockedLanes, then clamp spriteX2 to the field. hitPoints is
     * reused as the tick counter of the current state. Every path into a new state resets it, and
     * the state branches react to exact counter values, so skipping or doubling an increment
     * changes which frame, hit or exit happens. anchorX holds the frame to draw, set to baseX plus
     * an offset or to an entry from frameIds or ImageTable.imageIds. i is not bounds-checked
     * here.
     */
    void updateEntity(int i) {
        // Holds the result of the recovery roll in the heavy-hit request branch. It starts at 0 on
        // every call, so a roll never carries over to the next tick.
        int flag = 0;
        // State -1 marks an empty slot, because every vanish path writes -1 to remove an entity.
        // State 22 is skipped as well. For both, no counters, requests or clamping run.
        if (game.blockedLanes[i] == -1 || game.blockedLanes[i] == 22) {
            return;
        }
        // cellActive counts up by one per tick once something else sets it positive, so it works
        // as an age counter. A value of 0 keeps it idle.
        if (game.cellActive[i] > 0) {
            game.cellActive[i]++;
        }
        // cellBlocked is a countdown; state 13 starts it at 20, 10 or 2. Values above 6 change
        // nothing else. During the last six ticks flags2 alternates, 1 on even and -1 on odd
        // remaining counts, and reaching 0 leaves flags2 at -1. Example: from 7 the following
        // ticks give 6→1, 5→-1, 4→1, 3→-1, 2→1, 1→-1, 0→-1.
        if (game.cellBlocked[i] > 0) {
            game.cellBlocked[i]--;
            switch (game.cellBlocked[i]) {
                case 0:
                    game.flags2[i] = 0;
                    game.flags2[i] = -1;
                    break;
                case 1:
                case 3:
                case 5:
                    game.flags2[i] = -1;
                    break;

                case 2:
                case 4:
                case 6:
                    game.flags2[i] = 1;
                    break;
            }
        }
        // animIds holds a request posted by this class or by other code, and it is consumed
        // exactly once. The branches below may rewrite it to 0, 19, 23 or -1. Afterwards it is
        // copied into blockedLanes and cleared, so the rewritten value is the state that actually
        // starts.
        if (game.animIds[i] != -1) {
            switch (game.animIds[i]) {
                // Request 0 returns to the idle state. While a cellBlocked countdown is still
                // running, it only swaps in the getHeight2 frame and leaves flags2, the cooldown
                // and objTouch as they are. Once the countdown is over, it restores the base frame
                // and clears those.
                case 0:
                    if (game.cellBlocked[i] > 0) {
                        // getHeight2 supplies the frame shown while the countdown lasts; the break
                        // skips the full reset below, so the reset happens on a later request 0.
                        game.anchorX[i] = game.getHeight2(i);
                        break;
                    }
                    game.anchorX[i] = game.baseX[i];
                    game.flags2[i] = 0;
                    game.resetCooldown(i);
                    game.objTouch[i] = 0;
                    break;
                // Light and slide hit requests. Types 36, 37 and 30 never take these hits: they
                // call fireWeapon and the request is rewritten to 0. Every other type zeroes
                // hitPoints so the hit state counts its own ticks from 1. It also clears
                // cellValues, the selector updateAttack uses to pick and to end an attack, which
                // drops any attack in progress.
                case 2:
                case 4:
                case 5:
                case 6:
                case 15:
                case 16:
                case 17:
                case 18:
                    if (game.cellTypes[i] == 36 || game.cellTypes[i] == 37 || game.cellTypes[i] == 30) {
                        game.fireWeapon(i);
                        game.animIds[i] = 0;
                        break;
                    }
                    // From here on the entity will enter the hit state named by the request,
                    // because animIds is left untouched for the copy below.
                    game.hitPoints[i] = 0;
                    game.cellValues[i] = 0;
                    game.objTouch[i] = 0;
                    game.resetCooldown(i);
                    // A spawn happens only when all four conditions hold: themeId equals 8357571,
                    // the game state is not 36, a randomRange(0, 2) draw gives 0, and buffer[i]
                    // still has a count. Then one unit of buffer is spent on trySpawn 9 pixels
                    // ahead of the entity: facing 0 adds 9 and facing 1 subtracts 9.
                    if (game.themeId == 8357571 && game.state != 36
                            && game.randomRange(0, 2) == 0 && game.buffer[i] > 0) {
                        game.buffer[i]--;
                        game.trySpawn(game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 9 : -9), game.ys[i], i);
                    }
                    break;
                // Request 3. Type 23 and 24 entities in the middle of their cellValues 5 attack
                // absorb the hit instead. They show effect 32, lose 30 currentValues, and the
                // request becomes 0, so no hit state starts. Every other non-weapon type resets
                // its counters and enters state 3. This branch does not call resetCooldown, and
                // its buffer spawn does not test game state 36.
                case 3:
                    if (game.cellTypes[i] == 36 || game.cellTypes[i] == 37
                            || game.cellTypes[i] == 30) {
                        game.fireWeapon(i);
                        game.animIds[i] = 0;
                        break;
                    }
                    if ((game.cellTypes[i] == 23 || game.cellTypes[i] == 24)
                            && game.cellValues[i] == 5) {
                        game.spawnEffect(32, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        game.currentValues[i] -= 30;
                        game.animIds[i] = 0;
                    } else {
                        game.hitPoints[i] = 0;
                        game.cellValues[i] = 0;
                    }
                    game.objTouch[i] = 0;
                    if (game.themeId == 8357571
                            && game.randomRange(0, 2) == 0 && game.buffer[i] > 0) {
                        game.buffer[i]--;
                        game.trySpawn(game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 9 : -9), game.ys[i], i);
                    }
                    break;
                // Requests 9 to 14 are the heavy hits. After the common reset, an entity whose
                // currentValues is still above 0 rolls a per-type chance to recover instead.
                // currentValues has not been reduced yet at this point, because the damage of
                // these states lands on their first tick.
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    if (game.cellTypes[i] == 36 || game.cellTypes[i] == 37
                            || game.cellTypes[i] == 30) {
                        game.fireWeapon(i);
                        game.animIds[i] = 0;
                        break;
                    }
                    game.hitPoints[i] = 0;
                    game.cellValues[i] = 0;
                    game.objTouch[i] = 0;
                    game.resetCooldown(i);
                    if (game.themeId == 8357571
                            && game.randomRange(0, 2) == 0 && game.buffer[i] > 0) {
                        game.buffer[i]--;
                        game.trySpawn(game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 9 : -9), game.ys[i], i);
                    }
                    // Entities already at or below 0 get no recovery roll and go straight into the
                    // hit state.
                    if (game.currentValues[i] <= 0) {
                        break;
                    }
                    // The per-type chance is a threshold compared with randomRange(0, 1000). Types
                    // 5 and 7 use 150, and type 0 also uses 150 but only from level 1 up. Types 9,
                    // 11 and 34 use 200, type 12 uses 333, and types 17, 20 and 25 use 400. Types
                    // 26, 32, 33, 35 and 40 use 500, and the last group uses 300. Types not listed
                    // never recover.
                    flag = 0;
                    switch (game.cellTypes[i]) {
                        case 0:
                            if (game.level >= 1
                                    && game.randomRange(0, 1000) < 150) {
                                flag = 1;
                            }
                            break;
                        case 7:
                        case 5:
                            if (game.randomRange(0, 1000) < 150) {
                                flag = 1;
                            }
                            break;
                        case 11:
                        case 9:
                        case 34:
                            if (game.randomRange(0, 1000) < 200) {
                                flag = 1;
                            }
                            break;
                        case 12:
                            if (game.randomRange(0, 1000) < 333) {
                                flag = 1;
                            }
                            break;
                        case 25:
                        case 20:
                        case 17:
                            if (game.randomRange(0, 1000) < 400) {
                                flag = 1;
                            }
                            break;
                        case 35:
                        case 33:
                        case 32:
                        case 26:
                        case 40:
                            if (game.randomRange(0, 1000) < 500) {
                                flag = 1;
                            }
                            break;
                        case 31:
                        case 24:
                        case 23:
                        case 22:
                        case 21:
                        case 19:
                        case 16:
                        case 8:
                        case 6:
                            if (game.randomRange(0, 1000) < 300) {
                                flag = 1;
                            }
                            break;
                    }
                    // A successful roll rewrites the request to 19, so the entity enters state 19
                    // instead of the hit state. dropFlag becomes 5 and the entity is pushed by
                    // moveCost(i, 8), toward positive x when facing2 is 0. The frame returns to
                    // base, with +7 for types 33 and 34 and +11 for type 35.
                    if (flag == 1) {
                        game.dropFlag = 5;
                        game.spriteX2[i] += (game.facing2 == 0 ? 1 : -1) * game.moveCost(i, 8);
                        game.animIds[i] = 19;
                        game.attackTicks[i] = 0;
                        game.anchorX[i] = game.baseX[i];
                        if (game.cellTypes[i] == 33 || game.cellTypes[i] == 34) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        // Type 35 also acts on the player. playerX moves 9 (negative when facing2
                        // is 0), the game state switches to 26 with nextState2, subState and
                        // cursorX cleared, and attackCount rises. The player animation is taken
                        // from frameIds index 28 under themeId 8357571, or index 4 otherwise. Then
                        // 10 gold is deducted and effect 1 spawns at the player.
                        if (game.cellTypes[i] == 35) {
                            game.anchorX[i] = game.baseX[i] + 11;
                            game.playerX += game.facing2 == 0 ? -9 : 9;
                            game.state = 26;
                            game.nextState2 = -1;
                            game.subState = 0;
                            game.cursorX = 0;
                            game.attackCount++;
                            game.animId = game.frameIds[(game.themeId == 8357571
                                    ? 28 : 4)];
                            game.addGold(-10);
                            game.spawnEffect(1, game.playerX + (game.facing2 == 0 ? 0 : 0), game.playerLane, 0, 0);
                        }
                        // Effect 21 is placed 15 pixels ahead of the entity. The side comes from
                        // spriteFacing, unlike the push above, which uses facing2.
                        game.spawnEffect(21, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 15 : -15), game.ys[i], 0, i);
                    }
                    break;
                // Requests 20, 21 and 23 share this branch, which for most types only restarts
                // hitPoints so the new state counts from 1. Type 40 also raises flagDone. Type 29
                // spawns effect 20 and rewrites the request to -1, so the copy below empties the
                // slot in this same call.
                case 20:
                case 21:
                case 23:
                    switch (game.cellTypes[i]) {
                        default:
                            break;
                        case 40:
                            game.flagDone = 1;
                            break;

                        case 29:
                            game.spawnEffect(20, game.spriteX2[i], game.ys[i] + 1, 1, i);
                            game.animIds[i] = -1;
                            break;
                        // Types 33 to 37 and 39 also end other entities. stageCode and
                        // iconIndices[6] are reset. Then every slot of type 9, 10, 11 or 13 that
                        // is neither empty nor already in state 23 gets currentValues 0 and
                        // request 23, so it starts vanishing on its own next update.
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 39:
                            game.stageCode = 170000;
                            game.iconIndices[6] = 0;
                            // Scans the 20 entity slots. The test against 23 keeps a slot that is
                            // already vanishing from being restarted, because a fresh request 23
                            // would zero its counter again.
                            for (int i2 = 0; i2 < 20; i2++) {
                                switch (game.cellTypes[i2]) {
                                    default:
                                        break;

                                    case 9:
                                    case 10:
                                    case 11:
                                    case 13:
                                        if (game.blockedLanes[i2] != -1 && game.blockedLanes[i2] != 23) {
                                            game.currentValues[i2] = 0;
                                            game.animIds[i2] = 23;
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                    // Every request in this group zeroes the counter, so state 21 and state 23
                    // count from 1 on their first tick.
                    game.hitPoints[i] = 0;
                    break;
            }
            // The request becomes the current state and is then cleared. The state switches below
            // run in this same call, so a newly entered state gets its tick 1 immediately, not one
            // call later.
            game.blockedLanes[i] = game.animIds[i];
            game.animIds[i] = -1;
        }
        // In the hit and slide states, every type except 36 and 37 also gets moveEnemy each tick,
        // before the state's own step. State 17 is not in this list, although the clamp below
        // treats it as pushed.
        switch (game.blockedLanes[i]) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                if (game.cellTypes[i] != 37 && game.cellTypes[i] != 36) {
                    game.moveEnemy(i);
                }
                break;
        }
        // The per-state step. Most states increment hitPoints first and then act on exact counts,
        // so counts that are not named do nothing. A state whose exit count is never reached keeps
        // the entity in that state.
        switch (game.blockedLanes[i]) {
            default:
                break;
            // State 0 animates type 18. Its frame steps back one offset per tick: base+4, +3,
            // +2, +1, base. Any other value, including base itself, is replaced by frameIds[22].
            case 0:
                // Types 30, 36 and 37 take hits through fireWeapon and never enter a hit state
                // whose settleUnit would start their fall, so at 0 health they request it here.
                if (game.currentValues[i] <= 0 && (game.cellTypes[i] == 30 || game.cellTypes[i] == 36 || game.cellTypes[i] == 37)) {
                    game.animIds[i] = 23;
                }
                if (game.cellTypes[i] == 18) {
                    if (game.anchorX[i] == game.baseX[i] + 4) {
                        game.anchorX[i] = game.baseX[i] + 3;
                    } else if (game.anchorX[i] == game.baseX[i] + 3) {
                        game.anchorX[i] = game.baseX[i] + 2;
                    } else if (game.anchorX[i] == game.baseX[i] + 2) {
                        game.anchorX[i] = game.baseX[i] + 1;
                    } else if (game.anchorX[i] == game.baseX[i] + 1) {
                        game.anchorX[i] = game.baseX[i];
                    } else {
                        game.anchorX[i] = game.frameIds[22];
                    }
                }
                break;
            // State 1 is the wait-then-attack loop driven by hitPoints. From 0 it jumps to a
            // random start from randomRange(1, 35) and counts up. At 40 it arms attack 5 and moves
            // to 41, where updateAttack runs every tick until the attack sets cellValues back to
            // 0. That returns the counter to 0 for a new random wait. Example: a start of 12 waits
            // 28 ticks before the attack is armed.
            case 1:
                switch (game.hitPoints[i]) {
                    case 0:
                        game.hitPoints[i] = game.randomRange(1, 35);
                        break;
                    case 40:
                        game.hitPoints[i]++;
                        game.cellValues[i] = 5;
                        game.attackTicks[i] = 0;
                        break;
                    case 41:
                        updateAi(i);
                        if (game.cellValues[i] == 0) {
                            game.hitPoints[i] = 0;
                        }
                        break;
                    default:
                        game.hitPoints[i]++;
                        break;
                }
                break;
            // State 2 is a two-tick flinch. On tick 1 it shows the getHeight2 frame and recoils by
            // moveCost(i, 8), toward positive x when facing2 is 0. On tick 2 it restores the base
            // frame, slides by twice moveCost(i, 2), requests state 0 and calls settleUnit.
            case 2:
                switch (++game.hitPoints[i]) {
                    case 1:
                        game.anchorX[i] = game.getHeight2(i);
                        game.spriteX2[i] += (game.facing2 == 0 ? 1 : -1) * game.moveCost(i, 8);
                        break;
                    case 2:
                        game.anchorX[i] = game.baseX[i];
                        game.spriteX2[i] += (game.facing2 == 0 ? 2 : -2) * game.moveCost(i, 2);
                        game.animIds[i] = 0;
                        game.settleUnit(i);
                        break;
                    default:
                        break;
                }
                break;
            // States 3 and 4 share one sequence. On tick 1 they spawn effect 32, take 20 from
            // currentValues (80 under themeId 8357571), switch to the getHeight2 frame and knock
            // back by moveCost(i, 5). Tick 2 holds. On tick 3 they restore the base frame and
            // slide by moveCost(i, 2), and on tick 4 they call settleUnit.
            case 3:
            case 4:
                game.hitPoints[i]++;
                switch (game.hitPoints[i]) {
                    default:
                        break;

                    case 4:
                        game.settleUnit(i);
                        break;

                    case 3:
                        game.anchorX[i] = game.baseX[i];
                        int k2 = game.moveCost(i, 2);
                        game.spriteX2[i] += game.facing2 == 0 ? k2 : -k2;
                        break;

                    case 1:
                        game.spawnEffect(
                                game.blockedLanes[i] == 4 ? 32 : 32, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        game.currentValues[i] -= game.themeId == 8357571 ? 80 : 20;
                        game.anchorX[i] = game.getHeight2(i);
                        game.spriteX2[i] += game.facing2 == 0 ? game.moveCost(i, 5) : -game.moveCost(i, 5);
                        break;
                }
                break;
            // State 5 has the same shape, with effect 33, a loss of 25 (80 under the theme value)
            // and a moveCost(i, 8) knockback. On tick 2, types 25 and 28 may counter when a
            // randomRange(0, 1000) draw is below 400. They request state 21, which takes over on
            // the next call before ticks 3 and 4 run.
            case 5:
                game.hitPoints[i]++;
                switch (game.hitPoints[i]) {
                    default:
                        break;
                    case 4:
                        game.settleUnit(i);
                        break;
                    case 3:
                        game.anchorX[i] = game.baseX[i];
                        int j3 = game.moveCost(i, 2);
                        game.spriteX2[i] += (game.facing2 == 0) ? j3 : -j3;
                        break;
                    case 2:
                        if ((game.cellTypes[i] == 25 || game.cellTypes[i] == 28)
                                && game.randomRange(0, 1000) < 400) {
                            switch (game.cellTypes[i]) {
                                default:
                                    break;

                                case 28:
                                case 25:
                                    game.animIds[i] = 21;
                                    game.cellValues[i] = 0;
                                    game.attackTicks[i] = 0;
                                    // Counter setup: the attack selector and its counter are
                                    // cleared, and effect 22 appears 10 pixels behind the facing
                                    // side, -10 when facing 0.
                                    game.spawnEffect(22, game.spriteX2[i] + (game.spriteFacing[i] == 0
                                            ? -10 : 10), game.ys[i], game.spriteFacing[i], i);
                                    break;

                            }
                        }
                        break;
                    case 1:
                        game.spawnEffect(33, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        game.currentValues[i] -= game.themeId == 8357571 ? 80 : 25;
                        game.anchorX[i] = game.getHeight2(i);
                        int k3 = game.moveCost(i, 8);
                        game.spriteX2[i] += game.facing2 == 0 ? k3 : -k3;
                        break;
                }
                break;
            // State 6 matches state 5 without the counter chance: effect 34, a loss of 25 or 80,
            // and a knockback of moveCost(i, 10).
            case 6:
                game.hitPoints[i]++;
                switch (game.hitPoints[i]) {
                    default:
                        break;
                    case 4:
                        game.settleUnit(i);
                        break;
                    case 3:
                        game.anchorX[i] = game.baseX[i];
                        int j5 = game.moveCost(i, 2);
                        game.spriteX2[i] += (game.facing2 == 0) ? j5 : -j5;
                        break;
                    case 1:
                        game.spawnEffect(34, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        game.currentValues[i] -= game.themeId == 8357571 ? 80 : 25;
                        game.anchorX[i] = game.getHeight2(i);
                        int k5 = game.moveCost(i, 10);
                        game.spriteX2[i] += game.facing2 == 0 ? k5 : -k5;
                        break;
                }
                break;
            // States 9 to 14 last five ticks. Tick 1 spawns effect 35 and deals 140 under themeId
            // 8357571; otherwise it deals 20 in state 10 and 35 in the others, then knocks back.
            // Ticks 2 and 3 each add moveCost(i, 10). Tick 4 recovers and tick 5 calls settleUnit.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                game.hitPoints[i]++;
                switch (game.hitPoints[i]) {
                    default:
                        break;
                    case 5:
                        game.settleUnit(i);
                        break;
                    case 4:
                        // State 13 starts a cellBlocked countdown on tick 4 instead of recovering.
                        // The start value is 20 by default, 10 for the listed lighter types, and 2
                        // for types 33 to 37, 39 and 40. Frame and position are left as they are.
                        // The countdown at the top of updateEntity then runs it down while the
                        // state goes on to settle on tick 5.
                        if (game.blockedLanes[i] == 13) {
                            game.cellBlocked[i] = 20;
                            switch (game.cellTypes[i]) {
                                case 3:
                                case 4:
                                case 6:
                                case 8:
                                case 12:
                                case 15:
                                case 17:
                                case 32:
                                    game.cellBlocked[i] = 10;
                                    break;

                                case 36:
                                case 37:
                                case 33:
                                case 34:
                                case 35:
                                case 39:
                                case 40:
                                    game.cellBlocked[i] = 2;
                                    break;
                            }
                            break;
                        }
                        game.anchorX[i] = game.baseX[i];
                        int l4 = game.moveCost(i, 4);
                        game.spriteX2[i] += game.facing2 == 0 ? l4 : -l4;
                        break;
                    case 3:
                        // State 11 lands a second hit on tick 3, another 20 or 80 under the theme
                        // value, and activeCount is cleared again.
                        if (game.blockedLanes[i] == 11) {
                            game.currentValues[i] -= game.themeId == 8357571 ? 80 : 20;
                            game.activeCount = 0;
                        }
                        int i4 = game.moveCost(i, 10);
                        game.spriteX2[i] += game.facing2 == 0 ? i4 : -i4;
                        break;
                    case 2:
                        if (game.blockedLanes[i] == 11) {
                        }
                        int j4 = game.moveCost(i, 10);
                        game.spriteX2[i] += game.facing2 == 0 ? j4 : -j4;
                        break;
                    case 1:
                        game.spawnEffect(35, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        game.currentValues[i] -= game.themeId == 8357571
                                ? 140 : (game.blockedLanes[i] == 10 ? 20 : 35);
                        // j adds 7 to the knockback outside state 10. Example: state 9 pushes by
                        // moveCost(i, 22) and state 10 by moveCost(i, 15).
                        int j = 0;
                        if (game.blockedLanes[i] == 10) {
                            j = 0;
                        } else {
                            j += 7;
                        }
                        game.anchorX[i] = game.getHeight2(i);
                        int k1 = game.moveCost(i, 15 + j);
                        game.spriteX2[i] += game.facing2 == 0 ? k1 : -k1;
                        game.activeCount = 0;
                        break;
                }
                break;
            // State 15 takes 5000 from currentValues on tick 1 and pushes by moveCost(i, 12). It
            // then drifts by moveCost(i, 8) on ticks 2 and 3, recovers with a moveCost(i, 2) slide
            // on tick 4, and settles on tick 5.
            case 15:
                game.hitPoints[i]++;
                switch (game.hitPoints[i]) {
                    default:
                        break;
                    case 5:
                        game.settleUnit(i);
                        break;
                    case 4:
                        game.anchorX[i] = game.baseX[i];
                        int offset123 = game.moveCost(i, 2);
                        game.spriteX2[i] += (game.facing2 == 0) ? offset123 : -offset123;
                        break;
                    case 3:
                        int offset121 = game.moveCost(i, 8);
                        game.spriteX2[i] += (game.facing2 == 0) ? offset121 : -offset121;
                        break;
                    case 2:
                        int offset12 = game.moveCost(i, 8);
                        game.spriteX2[i] += (game.facing2 == 0) ? offset12 : -offset12;
                        break;
                    case 1:
                        game.spawnEffect(35, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        game.currentValues[i] -= 5000;
                        game.anchorX[i] = game.getHeight2(i);
                        int offset12a = game.moveCost(i, 8 + 4);
                        game.spriteX2[i] += (game.facing2 == 0) ? offset12a : -offset12a;
                        game.activeCount = 0;
                        break;
                }
                break;
            // State 16 runs 13 ticks. On tick 1 it spawns effect 36 and deals damage, except while
            // the game state is 36: 100 under themeId 8357571, otherwise costTable2 indexed by
            // gridHeight[0]. Each of ticks 1 to 6 slides by moveCost(i, 3). Tick 12 restores the
            // base frame and settles, and tick 13 calls settleUnit again.
            case 16:
                game.hitPoints[i]++;
                if (game.hitPoints[i] == 1) {
                    game.spawnEffect(36, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                    if (game.state != 36) {
                        game.currentValues[i] -= game.themeId == 8357571 ? 100 : game.costTable2[game.gridHeight[0]];
                    }
                    game.anchorX[i] = game.getHeight2(i);
                }
                if (game.hitPoints[i] >= 1 && game.hitPoints[i] <= 6) {
                    game.spriteX2[i] += game.moveCost(i, 3) * (game.facing2 == 0 ? 1 : -1);
                }
                if (game.hitPoints[i] == 12) {
                    game.anchorX[i] = game.baseX[i];
                    game.settleUnit(i);
                }
                if (game.hitPoints[i] == 13) {
                    game.settleUnit(i);
                }
                break;
            // State 17 is a launch that lasts 17 ticks. Tick 1 deals the damage and chooses the
            // vertical drift in cellCols. Ticks 2 to 10 move the entity while cellCooldown walks
            // through -30, -40, -43, -45, -41, -33, -23 and -13 before resetCooldown. Tick 16
            // restores the frame and tick 17 settles.
            case 17:
                game.hitPoints[i]++;
                switch (game.hitPoints[i]) {
                    default:
                        break;
                    case 1:
                        game.spawnEffect(37, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        // The table value is halved once per stack beyond the first. Example: 40
                        // with cellStacks 3 is shifted right by 2, so 10 is subtracted. Stacks of
                        // 0 or 1 take the full value.
                        int a4 = game.damageTable2[game.gridHeight[1]];
                        if (game.cellStacks[i] > 1) {
                            a4 >>= game.cellStacks[i] - 1;
                        }
                        game.currentValues[i] -= a4;
                        game.anchorX[i] = game.getHeight2(i);
                        // cellCols 0 makes ys shrink, 1 makes it grow, and 2 keeps the lane. The
                        // top lane always takes 1 and the bottom lane 0. The middle lane draws
                        // from randomRange(0, 2), forced to 1 when gridRows is 2.
                        if (game.ys[i] == game.laneTop) {
                            game.cellCols[i] = 1;
                        } else if (game.ys[i] == game.laneMid) {
                            game.cellCols[i] = game.randomRange(0, 2);
                            if (game.gridRows == 2) {
                                game.cellCols[i] = 1;
                            }
                        } else if (game.ys[i] == game.laneBottom) {
                            game.cellCols[i] = 0;
                        }
                        // These overrides run after the lane choice, so they win. Types 34 and 39
                        // are set to face 1 with no vertical drift, and gridRows 1 stops
                        // vertical drift for every type.
                        if (game.cellTypes[i] == 34 || game.cellTypes[i] == 39) {
                            game.spriteFacing[i] = 1;
                            game.cellCols[i] = 2;
                        }
                        if (game.gridRows == 1) {
                            game.cellCols[i] = 2;
                        }
                        game.cellCooldown[i] = -10;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 1 : -1);
                        if (game.activeCount != 2) {
                            game.activeCount = 2;
                        }
                        break;
                    case 2:
                        game.cellCooldown[i] = -30;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 10 : -10);
                        break;
                    // Over ticks 3 to 10, ys moves 8, then 4 on each of ticks 4 to 9, then 3, a
                    // total of 35 in the cellCols direction. Horizontally the steps are
                    // moveCost(i, 1) times 1, 10, 10 and 7 on ticks 1 to 4, then 3 per tick.
                    case 3:
                        game.ys[i] += (game.cellCols[i] == 0 ? -8 : (game.cellCols[i] == 1 ? 8 : 0));
                        game.cellCooldown[i] = -40;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 10 : -10);
                        break;
                    case 4:
                        game.ys[i] += (game.cellCols[i] == 0 ? -4 : (game.cellCols[i] == 1 ? 4 : 0));
                        game.cellCooldown[i] = -43;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 7 : -7);
                        break;
                    case 5:
                        game.ys[i] += (game.cellCols[i] == 0 ? -4 : (game.cellCols[i] == 1 ? 4 : 0));
                        game.cellCooldown[i] = -45;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 3 : -3);
                        break;
                    case 6:
                        game.ys[i] += (game.cellCols[i] == 0 ? -4 : (game.cellCols[i] == 1 ? 4 : 0));
                        game.cellCooldown[i] = -41;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 3 : -3);
                        break;
                    case 7:
                        game.ys[i] += (game.cellCols[i] == 0 ? -4 : (game.cellCols[i] == 1 ? 4 : 0));
                        game.cellCooldown[i] = -33;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 3 : -3);
                        break;
                    case 8:
                        game.ys[i] += (game.cellCols[i] == 0 ? -4 : (game.cellCols[i] == 1 ? 4 : 0));
                        game.cellCooldown[i] = -23;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 3 : -3);
                        break;
                    case 9:
                        game.ys[i] += (game.cellCols[i] == 0 ? -4 : (game.cellCols[i] == 1 ? 4 : 0));
                        game.cellCooldown[i] = -13;
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 3 : -3);
                        break;
                    case 10:
                        game.ys[i] += (game.cellCols[i] == 0 ? -3 : (game.cellCols[i] == 1 ? 3 : 0));
                        game.resetCooldown(i);
                        game.spriteX2[i] += game.moveCost(i, 1) * (game.facing2 == 0 ? 3 : -3);
                        break;
                    // Nothing happens between ticks 11 and 15, which keeps the launch frame on
                    // screen before the base frame returns.
                    case 16:
                        game.anchorX[i] = game.baseX[i];
                        break;
                    case 17:
                        game.settleUnit(i);
                        break;
                }
                break;
            // State 18 slides opposite to spriteFacing by moveCost(i, 1) per tick for 4 +
            // gridHeight[2] ticks, restores the frame one tick later and settles the tick after
            // that. Example: with gridHeight[2] at 2 it slides on ticks 1 to 6, restores on tick 7
            // and settles on tick 8.
            case 18:
                flag++;
                game.hitPoints[i]++;
                if (game.hitPoints[i] == 1) {
                    game.spawnEffect(38, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                    game.anchorX[i] = game.getHeight2(i);
                }
                if (game.hitPoints[i] >= 1 && game.hitPoints[i] <= 4 + game.gridHeight[2]) {
                    game.spriteX2[i] += game.moveCost(i, 1) * (game.spriteFacing[i] == 0 ? -1 : 1);
                }
                if (game.hitPoints[i] == 5 + game.gridHeight[2]) {
                    game.anchorX[i] = game.baseX[i];
                }
                if (game.hitPoints[i] == 6 + game.gridHeight[2]) {
                    game.settleUnit(i);
                }
                break;
            // State 19 is a stun whose length depends on getStat(i). Below 5 the limit is fixed at
            // 7. Otherwise it comes from a random range that shrinks as the stat rises: 15 to 30,
            // 10 to 20, 5 to 15, and 4 to 9 from 11 up. The limit is drawn again on every tick and
            // separately for each of the two tests below. With a random limit, the pre-exit frame
            // and the exit therefore come on the first tick a draw falls under the counter, not at
            // a fixed tick.
            case 19:
                game.hitPoints[i]++;
                // The pre-exit frame shows two ticks early: with the fixed limit of 7 it is base+6
                // from hitPoints 5. Types 29 and 33 to 40 keep their current frame.
                if (game.hitPoints[i] + 2 >= (
                        game.getStat(i) < 5 ? 7
                                : game.getStat(i) < 7 ? game.randomRange(15, 30) : game.getStat(i) < 9 ? game.randomRange(10, 20)
                                : game.getStat(i) < 11 ? game.randomRange(5, 15) : game.randomRange(4, 9)
                )) {
                    switch (game.cellTypes[i]) {
                        default:
                            game.anchorX[i] = game.baseX[i] + 6;
                            break;
                        case 29:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 40:
                            break;
                    }
                }
                // Exit: request state 0 and arm the follow-up attack. cellValues picks the attack,
                // and attackTicks is preset so it starts part way through its sequence. Most types
                // get attack 5 starting from tick 5, with per-type presets below.
                if (game.hitPoints[i] >= (
                        game.getStat(i) < 5 ? 7
                                : game.getStat(i) < 7 ? game.randomRange(15, 30) : game.getStat(i) < 9 ? game.randomRange(10, 20)
                                : game.getStat(i) < 11 ? game.randomRange(5, 15) : game.randomRange(4, 9)
                )) {
                    game.animIds[i] = 0;
                    game.cellValues[i] = 5;
                    game.attackTicks[i] = 5;
                    switch (game.cellTypes[i]) {
                        case 16:
                        case 17:
                            game.attackTicks[i] = 11;
                            break;
                        case 24:
                            game.attackTicks[i] = 4;
                            break;
                        case 27:
                        case 28:
                            game.attackTicks[i] = 3;
                            break;
                        // Type 33 escalates. It gets attack 8 normally, attack 9 when elapsed has
                        // passed 140, and attack 10 if bonusTimer has also passed 180. Each
                        // escalation zeroes the timer it used, so the stronger attacks need those
                        // timers to build up again.
                        case 33:
                            game.cellValues[i] = 8;
                            game.attackTicks[i] = 2;
                            if (game.elapsed > 140) {
                                game.elapsed = 0;
                                game.cellValues[i] = 9;
                                game.attackTicks[i] = 3;
                                if (game.bonusTimer > 180) {
                                    game.bonusTimer = 0;
                                    game.cellValues[i] = 10;
                                    game.attackTicks[i] = 2;
                                }
                            }
                            break;
                        case 34:
                            game.cellValues[i] = 6;
                            game.attackTicks[i] = 2;
                            break;
                        case 35:
                            game.cellValues[i] = 10;
                            game.attackTicks[i] = 0;
                            break;
                        case 40:
                            game.cellValues[i] = 6;
                            game.attackTicks[i] = 3;
                            break;
                    }
                }
                // objTouch is 1 only on the first stun tick, when the entity is also pushed 10
                // pixels (positive when facing2 is 0) and activeCount becomes 2. Every later tick
                // clears it.
                game.objTouch[i] = 0;
                if (game.hitPoints[i] == 1) {
                    if (game.facing2 == 0) {
                        game.spriteX2[i] += 10;
                    } else {
                        game.spriteX2[i] -= 10;
                    }
                    game.objTouch[i] = 1;
                    game.activeCount = 2;
                }
                break;
            // State 20 repositions the entity over ten ticks. Tick 1 hides it with frameIds[22].
            // On tick 4 a randomRange(0, 2) draw chooses a lane change, a new x within 100 of the
            // player, or no move. Ticks 5 to 9 alternate frames base+5 and base+4, and tick 10
            // requests state 0.
            case 20:
                game.hitPoints[i]++;
                switch (game.hitPoints[i]) {
                    default:
                        break;

                    case 1:
                        game.anchorX[i] = game.frameIds[22];
                        break;
                    case 4:
                        switch (game.randomRange(0, 2)) {
                            case 0:
                                // An entity already in the player's lane draws lanes until it gets
                                // a different one. A draw of 0 maps to laneTop only when
                                // topLaneOpen is 1 and otherwise to laneBottom; 1 maps to laneMid;
                                // anything else maps to laneBottom. If topLaneOpen and
                                // bottomLaneOpen are both 0, or the lane still matches, the
                                // entity is put within 100 pixels of playerX and aimed at the
                                // player's lane. An entity in another lane is aimed at the
                                // player's lane directly.
                                if (game.ys[i] == game.playerLane) {
                                    do {
                                        game.ys[i] = game.randomRange(0, 3);
                                        if (game.ys[i] == 0 && game.topLaneOpen == 1) {
                                            game.ys[i] = game.laneTop;
                                        } else if (game.ys[i] == 1) {
                                            game.ys[i] = game.laneMid;
                                        } else {
                                            game.ys[i] = game.laneBottom;
                                        }
                                        if (game.ys[i] == game.laneTop && game.topLaneOpen == 0) {
                                        }
                                    } while (game.ys[i] == game.playerLane);
                                    if (game.topLaneOpen == 0 && game.bottomLaneOpen == 0 || game.ys[i] == game.playerLane) {
                                        game.spriteX2[i] = game.playerX + game.randomRange(0, 200) - 100;
                                        game.ys[i] = game.playerLane + 1;
                                    }
                                } else {
                                    game.ys[i] = game.playerLane + 1;
                                }
                                // ys snaps to the first lane whose value plus 18 exceeds it.
                                // Example: with laneTop 100 and laneMid 140, a playerLane of 140
                                // plus 1 gives 141, which is at least 118 and below 158, so it
                                // becomes laneMid.
                                if (game.ys[i] < game.laneTop + 18) {
                                    game.ys[i] = game.laneTop;
                                } else if (game.ys[i] < game.laneMid + 18) {
                                    game.ys[i] = game.laneMid;
                                } else {
                                    game.ys[i] = game.laneBottom;
                                }
                                break;

                            case 1:
                                game.spriteX2[i] = game.playerX + game.randomRange(0, 200) - 100;
                                break;

                            default:
                                break;
                        }
                        game.anchorX[i] = game.baseX[i] + 4;
                        break;

                    case 5:
                    case 7:
                    case 9:
                        game.anchorX[i] = game.baseX[i] + 5;
                        break;
                    case 6:
                    case 8:
                        game.anchorX[i] = game.baseX[i] + 4;
                        break;
                    case 10:
                        game.animIds[i] = 0;
                        break;
                }
                // objTouch steps 3, 2, 2, 1, 1 over ticks 4 to 8 and is 0 on every other tick.
                if (game.hitPoints[i] == 4) {
                    game.objTouch[i] = 3;
                } else if (game.hitPoints[i] >= 5 && game.hitPoints[i] <= 6) {
                    game.objTouch[i] = 2;
                } else if (game.hitPoints[i] >= 7 && game.hitPoints[i] <= 8) {
                    game.objTouch[i] = 1;
                } else {
                    game.objTouch[i] = 0;
                }
                break;
            // State 21 puts the entity 38 pixels behind the player (negative when facing2 is 0),
            // facing the same way, with a hidden frame. Ticks 2 to 5 show it and step objTouch
            // through 3, 2, 1. Tick 8 clears objTouch and spawns effect 18 for type 25, and tick
            // 19 requests state 0.
            case 21:
                game.hitPoints[i]++;
                if (game.hitPoints[i] == 1) {
                    game.spriteX2[i] = game.playerX + (game.facing2 == 0 ? -38 : 38);
                    game.spriteFacing[i] = game.facing2;
                    game.anchorX[i] = game.frameIds[22];
                }
                switch (game.hitPoints[i]) {
                    case 2:
                        game.anchorX[i] = game.baseX[i] + 4;
                        game.objTouch[i] = 3;
                        break;
                    case 3:
                        game.anchorX[i] = game.baseX[i] + 5;
                        game.objTouch[i] = 2;
                        break;
                    case 4:
                        game.anchorX[i] = game.baseX[i] + 4;
                        game.objTouch[i] = 1;
                        break;
                    case 5:
                        game.anchorX[i] = game.baseX[i] + 6;
                        break;

                    case 8:
                        game.objTouch[i] = 0;
                        if (game.cellTypes[i] == 25) {
                            game.spawnEffect(18, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        }
                        break;

                    case 19:
                        game.animIds[i] = 0;
                        break;
                }

                // the dash itself only runs on ticks 8 to 13
                if (game.hitPoints[i] >= 8 && game.hitPoints[i] <= 13) {
                    // For type 25, 25 + 5 × hitPoints already equals 65 at tick 8, so every tick
                    // of the dash passes 65 to tryLunge.
                    if (game.cellTypes[i] == 25) {
                        game.tryLunge(i, game.min(25 + 5 * game.hitPoints[i], 65));
                    }

                    // Type 28 moves 12 pixels per tick toward its facing (facing 1 is negative x),
                    // 72 over the six ticks. It lunges with 20 on ticks 8 to 12 and ends its
                    // attack on tick 13 by clearing cellValues.
                    if (game.cellTypes[i] == 28) {
                        game.spriteX2[i] += game.spriteFacing[i] == 1 ? -12 : 12;

                        if (game.hitPoints[i] == 13) {
                            game.anchorX[i] = game.baseX[i];
                            game.cellValues[i] = 0;
                        } else {
                            game.tryLunge(i, 20);
                        }
                    }
                }
                break;

            // State 23 is the vanish sequence, chosen by type. Types that finish it set both
            // blockedLanes and animIds to -1, which empties the slot. Types 33 to 37 and 39
            // instead hold hitPoints at one value and stay in state 23.
            case 23:
                switch (game.cellTypes[i]) {
                    case 18:
                    case 30:
                        // Types 18 and 30 show a short frame sequence and empty the slot on tick
                        // 8.
                        switch (++game.hitPoints[i]) {
                            default:
                                break;
                            case 1:
                                game.anchorX[i] = game.baseX[i];
                                if (game.cellTypes[i] == 18) {
                                    game.anchorX[i] = game.baseX[i] + 2;
                                }
                                break;
                            case 3:
                                if (game.cellTypes[i] == 18) {
                                    game.anchorX[i] = game.baseX[i] + 1;
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                // spriteIds is read at 42 + hitPoints, so ticks 4 to 7 use
                                // indices 46 to 49.
                                game.anchorX[i] = game.spriteIds[42 + game.hitPoints[i]];
                                break;
                            case 8:
                                game.blockedLanes[i] = -1;
                                game.animIds[i] = -1;
                                break;
                        }
                        break;
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                        // Types 25 to 28 are counted as defeated on tick 3. They then flash their
                        // last frames and linger until tick 57.
                        switch (++game.hitPoints[i]) {
                            default:
                                break;

                            case 1:
                            case 2:
                                game.anchorX[i] = game.baseX[i] + 3;
                                break;
                            case 3:
                                // The collision extents come from typeTable at 10 × type + 5 and
                                // 10 × type + 6. Example: type 26 reads indices 265 and 266.
                                game.durations[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 5];
                                game.leftExtent[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 6];
                                game.anchorX[i] = game.baseX[i] + 4;
                                game.objTouch[i] = 2;
                                // A randomRange(0, 10000) draw below 500 spawns one of the effects
                                // numbered from 45 upward.
                                if (game.randomRange(0, 10000) < 500) {
                                    game.spawnEffect(45 + game.randomRange(0, 4), game.spriteX2[i], game.ys[i], 0, i);
                                }
                                // The per-level count stops at Integer.MAX_VALUE instead of
                                // wrapping to a negative value.
                                if (game.counts2[game.level] < 0x7fffffff) {
                                    game.counts2[game.level]++;
                                }
                                // Each counted defeat moves three game counters together:
                                // actionCounter goes up, missCount and countB go down.
                                game.actionCounter++;
                                game.missCount--;
                                game.countB--;
                                game.registerUnit(i, 0);
                                break;
                            case 4:
                                game.anchorX[i] = game.baseX[i] + 5;
                                game.objTouch[i] = 3;
                                break;
                            case 5:
                                game.anchorX[i] = ImageTable.imageIds[135];
                                game.objTouch[i] = 0;
                                // flags2 gets ±5 by facing, and cellCooldown is nudged by -5 here,
                                // then +2, +3 and +5 on ticks 6 to 8, before being set to 0 on
                                // tick 9.
                                game.flags2[i] = game.spriteFacing[i] == 0 ? 5 : -5;
                                game.cellCooldown[i] -= 5;
                                break;
                            case 6:
                                game.cellCooldown[i] += 2;
                                break;
                            case 7:
                                game.cellCooldown[i] += 3;
                                break;
                            case 8:
                                game.cellCooldown[i] += 5;
                                break;
                            case 9:
                                game.cellCooldown[i] = 0;
                                break;
                            case 57:
                                game.blockedLanes[i] = -1;
                                game.animIds[i] = -1;
                                break;
                        }

                        // blink before vanishing
                        if (game.hitPoints[i] >= 40) {
                            game.objTouch[i] = 0;
                            // Odd ticks from 41 set objTouch to 3 and even ticks leave it at 0,
                            // until tick 57 empties the slot.
                            if (game.hitPoints[i] % 2 == 1) {
                                game.objTouch[i] = 3;
                            }
                        }
                        break;

                    // Types 33 to 35 recoil 10, 7, 4 and 2 pixels opposite their facing over ticks
                    // 3 to 6, and count the defeat once, on tick 3.
                    case 33:
                    case 34:
                    case 35:
                        game.hitPoints[i]++;
                        switch (game.hitPoints[i]) {
                            default:
                                break;
                            case 1:
                                game.anchorX[i] = game.baseX[i] + 3;
                                break;
                            case 3:
                                game.durations[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 5];
                                game.leftExtent[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 6];
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? 10 : -10;
                                game.cellCooldown[i] = -10;
                                game.anchorX[i] = game.baseX[i] + 5;
                                if (game.cellTypes[i] == 35) {
                                    game.anchorX[i] = game.baseX[i] + 4;
                                }
                                game.actionCounter++;
                                game.missCount--;
                                game.countB--;
                                break;
                            case 4:
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? 7 : -7;
                                game.cellCooldown[i] = 0;
                                break;
                            case 5:
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? 4 : -4;
                                game.cellCooldown[i] = -4;
                                break;
                            case 6:
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? 2 : -2;
                                game.cellCooldown[i] = 0;
                                if (game.cellTypes[i] != 34) {
                                    game.anchorX[i] = game.baseX[i] + 6;
                                    if (game.cellTypes[i] == 35) {
                                        game.anchorX[i] = game.baseX[i] + 5;
                                    }
                                }
                                break;
                            case 7:
                                // Stepping back to 6 means every later call increments to 7 and
                                // steps back again. The entity keeps its last frame and stays in
                                // state 23 without emptying its slot.
                                game.hitPoints[i] = game.hitPoints[i] - 1;
                                break;
                        }
                        break;

                    // Types 36 and 37 fade through fadeStep1 to fadeStep12 on ticks 1 to 12, and
                    // step back from 23 to 22 on every later call.
                    case 36:
                    case 37:
                        game.hitPoints[i]++;
                        switch (game.hitPoints[i]) {
                            default:
                                break;

                            case 1:
                                game.objFrames[i] = AnimTable.fadeStep1;
                                game.durations[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 5];
                                game.leftExtent[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 6];
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? 10 : -10;
                                game.cellCooldown[i] = -10;
                                game.anchorX[i] = game.baseX[i] + 5;
                                if (game.cellTypes[i] == 35) {
                                    game.anchorX[i] = game.baseX[i] + 4;
                                }
                                game.actionCounter++;
                                game.missCount--;
                                game.countB--;
                                break;
                            case 2:
                                game.objFrames[i] = AnimTable.fadeStep2;
                                break;
                            case 3:
                                game.objFrames[i] = AnimTable.fadeStep3;
                                break;
                            case 4:
                                game.objFrames[i] = AnimTable.fadeStep4;
                                break;
                            case 5:
                                game.objFrames[i] = AnimTable.fadeStep5;
                                break;
                            case 6:
                                game.objFrames[i] = AnimTable.fadeStep6;
                                break;
                            case 7:
                                game.objFrames[i] = AnimTable.fadeStep7;
                                break;
                            case 8:
                                game.objFrames[i] = AnimTable.fadeStep8;
                                break;
                            case 9:
                                game.objFrames[i] = AnimTable.fadeStep9;
                                break;
                            case 10:
                                game.objFrames[i] = AnimTable.fadeStep10;
                                break;
                            case 11:
                                game.objFrames[i] = AnimTable.fadeStep11;
                                break;
                            case 12:
                                game.objFrames[i] = AnimTable.fadeStep12;
                                break;
                            case 23:
                                game.hitPoints[i] = game.hitPoints[i] - 1;
                                break;
                        }
                        // Effect 64 spawns at a random x within 40 pixels on every tick from 1 to
                        // 22. Because the counter is held at 22, it keeps spawning on every
                        // update.
                        if (game.hitPoints[i] >= 1 && game.hitPoints[i] <= 22) {
                            for (int i3 = 0; i3 < 4; i3++) {
                            }
                            game.spawnEffect(64, game.spriteX2[i] + game.randomRange(0, 80) - 40, game.ys[i], 0, 0);
                        }
                        break;

                    // Type 38 leaves in four ticks. Tick 1 spawns three effect 12 bursts around
                    // it. Tick 3 counts it, with the same effect chance but without the
                    // actionCounter changes. Tick 4 empties the slot.
                    case 38:
                        game.hitPoints[i]++;
                        switch (game.hitPoints[i]) {
                            default:
                                break;
                            case 1:
                                game.spawnEffect(12, game.spriteX2[i] - 10, game.ys[i] - 15, 14, i);
                                game.spawnEffect(12, game.spriteX2[i] + 10 - 3, game.ys[i] - 10, 14 - 1, i);
                                game.spawnEffect(12, game.spriteX2[i], game.ys[i] - 20, 14 - 2, i);
                                break;
                            case 3:
                                if (game.randomRange(0, 10000) < 500) {
                                    game.spawnEffect(45 + game.randomRange(0, 4), game.spriteX2[i], game.ys[i], 0, i);
                                }
                                if (game.counts2[game.level] < 0x7fffffff) {
                                    game.counts2[game.level]++;
                                }
                                break;
                            case 4:
                                game.blockedLanes[i] = -1;
                                game.animIds[i] = -1;
                                break;
                        }
                        break;

                    // Type 39 counts its defeat on tick 3. Then the step back at 4 holds hitPoints
                    // at 3, so it stays in state 23 showing frame base+8.
                    case 39:
                        game.hitPoints[i]++;
                        switch (game.hitPoints[i]) {
                            default:
                                break;

                            case 1:
                                game.anchorX[i] = game.baseX[i] + 4;
                                break;

                            case 3:
                                game.durations[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 5];
                                game.leftExtent[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 6];
                                game.anchorX[i] = game.baseX[i] + 8;
                                game.actionCounter++;
                                game.missCount--;
                                game.countB--;
                                break;

                            case 4:
                                game.hitPoints[i] = game.hitPoints[i] - 1;
                                break;
                        }
                        break;

                    // The default vanish for all other types ends at tick 57, with the same
                    // odd-tick blink as types 25 to 28.
                    default:
                        game.hitPoints[i]++;
                        switch (game.hitPoints[i]) {
                            default:
                                break;
                            case 1:
                                game.anchorX[i] = game.baseX[i] + 4;
                                break;
                            // Tick 3 sets the extents, stops any cellBlocked countdown and counts
                            // the defeat. Type 40 also shifts 8 pixels against its facing with
                            // cellCooldown -7, and on tick 4 it shifts 3 more and resets the
                            // cooldown.
                            case 3:
                                game.durations[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 5];
                                game.leftExtent[i] = AnimTable.typeTable[10 * game.cellTypes[i] + 6];
                                game.anchorX[i] = game.baseX[i] + 5;
                                if (game.cellTypes[i] == 40) {
                                    game.spriteX2[i] += game.spriteFacing[i] == 0 ? -8 : 8;
                                    game.cellCooldown[i] = -7;
                                }
                                game.cellBlocked[i] = 0;
                                // On level 1 with cellCode 40 the defeat instead lowers
                                // iconIndices[0], the count that type 34's cellValues 8 attack
                                // raises for each object it spawns. It also sets buffer to 1 and
                                // skips the drop chance and all counting below.
                                if (game.level == 1 && game.cellCode == 40) {
                                    game.iconIndices[0]--;
                                    game.buffer[i] = 1;
                                }

                                if (game.cellTypes[i] == 33) {
                                    game.actionCounter++;
                                    game.missCount--;
                                    game.countB--;
                                }

                                if (game.level == 1 && game.cellCode == 40) {
                                    break;
                                }
                                if (game.randomRange(0, 10000) < 500) {
                                    game.spawnEffect(45 + game.randomRange(0, 4), game.spriteX2[i], game.ys[i], 0, i);
                                }
                                if (game.counts2[game.level] < 0x7fffffff) {
                                    game.counts2[game.level]++;
                                }
                                game.actionCounter++;
                                game.missCount--;
                                game.countB--;
                                game.registerUnit(i, 0);
                                // When this defeat brings actionCounter to exactly 0 and bonusFlag
                                // is non-zero, the level is marked in categoryTouched and effect
                                // 40 appears 15 pixels ahead of the player.
                                if (game.actionCounter == 0 && game.bonusFlag != 0) {
                                    game.categoryTouched[game.level] = 1;
                                    game.spawnEffect(40, game.playerX + (game.facing2 == 0 ? 15 : -15), game.playerLane, 0, i);
                                }
                                break;

                            case 4:
                                if (game.cellTypes[i] == 40) {
                                    game.anchorX[i] = game.baseX[i] + 6;
                                    game.spriteX2[i] += game.spriteFacing[i] == 0 ? -3 : 3;
                                    game.cellCooldown[i] = 0;
                                }
                                break;

                            case 57:
                                game.blockedLanes[i] = -1;
                                game.animIds[i] = -1;
                                break;
                        }
                        if (game.hitPoints[i] >= 40) {
                            game.objTouch[i] = 0;
                            if (game.hitPoints[i] % 2 == 1) {
                                game.objTouch[i] = 3;
                            }
                        }
                        break;
                }
                break;
        }
        // fieldWidth is the clamp range, screenWidth2 times game.flag. Entities with cellValues 11
        // or 12, and type 29, are never clamped.
        int fieldWidth = game.screenWidth2 * game.flag;
        if (game.cellValues[i] == 11 || game.cellValues[i] == 12 || game.cellTypes[i] == 29) {
            return;
        }
        // While ended is 0, no entity is clamped.
        if (game.ended == 0) {
            return;
        }
        // states that push the entity; an overshoot past the field edge is recorded
        boolean pushed = false;
        // Idle, attack, stun, reposition and vanish states (0, 1 and 19 to 23) are clamped too,
        // but never change pendingCost.
        switch (game.blockedLanes[i]) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                pushed = true;
                break;
            default:
                break;
        }
        // The allowed x range depends on facing: 8 to fieldWidth - 26 for facing 0, and 26 to
        // fieldWidth - 8 for facing 1. pendingCost is signed. A left overshoot is stored as a
        // positive amount only when it exceeds the current value, and a right overshoot as a
        // negative amount only when it is below it. Example: fieldWidth 480, facing 0 and spriteX2
        // 470 give a limit of 454, so a pendingCost of 0 becomes -16 and spriteX2 becomes 454.
        if (game.spriteFacing[i] == 0) {
            if (game.spriteX2[i] < 8) {
                if (pushed && 8 - game.spriteX2[i] > game.pendingCost) {
                    game.pendingCost = 8 - game.spriteX2[i];
                }
                game.spriteX2[i] = 8;
            }
            if (game.spriteX2[i] > fieldWidth - 26) {
                if (pushed && fieldWidth - 26 - game.spriteX2[i] < game.pendingCost) {
                    game.pendingCost = fieldWidth - 26 - game.spriteX2[i];
                }
                game.spriteX2[i] = fieldWidth - 26;
            }
        } else {
            if (game.spriteX2[i] < 26) {
                if (pushed && 26 - game.spriteX2[i] > game.pendingCost) {
                    game.pendingCost = 26 - game.spriteX2[i];
                }
                game.spriteX2[i] = 26;
            }
            if (game.spriteX2[i] > fieldWidth - 8) {
                if (pushed && fieldWidth - 8 - game.spriteX2[i] < game.pendingCost) {
                    game.pendingCost = fieldWidth - 8 - game.spriteX2[i];
                }
                game.spriteX2[i] = fieldWidth - 8;
            }
        }
    }

    /**
     * Advances the attack of slot i by one tick, choosing the routine by cellTypes and, for types
     * 33 to 40, by the attack number in cellValues. Almost every routine pre-increments
     * attackTicks and acts on exact tick values. It writes anchorX as the frame, moves spriteX2
     * and ys directly, and calls tryLunge or spawnEffect on strike ticks. Setting cellValues to 0
     * is the completion the state 1 branch of updateEntity checks, so a routine that never reaches
     * its end tick keeps attacking. The label attack lets inner cases leave the whole switch and
     * skip the code that follows an inner switch.
     */
    void updateAi(int i) {
        attack: switch (game.cellTypes[i]) {
            // Type 18 has a 14-tick wind-up and recovery with frames base to base+3, and strikes
            // on tick 9 to both sides. Effects appear 12 pixels to either side, then tryLunge 220
            // runs with spriteFacing forced to 0 and then to 1, which leaves the entity facing 1.
            // Any tick past 14 ends the attack.
            case 18:
                switch (++game.attackTicks[i]) {
                    case 1:
                    case 14:
                        game.anchorX[i] = game.baseX[i];
                        break;
                    case 2:
                    case 13:
                        game.anchorX[i] = game.baseX[i] + 1;
                        break;
                    case 3:
                    case 12:
                        game.anchorX[i] = game.baseX[i] + 2;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                        game.anchorX[i] = game.baseX[i] + 3;
                        break;
                    case 9:
                        game.spawnEffect(10, game.spriteX2[i] - 12, game.ys[i], game.spriteFacing[i] ^ 1, i);
                        game.spawnEffect(10, game.spriteX2[i] + 12, game.ys[i], game.spriteFacing[i], i);
                        game.spriteFacing[i] = 0;
                        game.tryLunge(i, 220);
                        game.spriteFacing[i] = 1;
                        game.tryLunge(i, 220);
                        break;
                    default:
                        game.anchorX[i] = game.baseX[i];
                        game.cellValues[i] = 0;
                        break;
                }
                break;
            // Type 23 holds five wind-up ticks, then dashes 12 pixels a tick for up to ten ticks,
            // alternating frames base+7 and base+8. The attack ends at tick 16 when nothing was
            // caught.
            case 23:
                if (++game.attackTicks[i] <= 5) {
                    game.anchorX[i] = game.baseX[i] + 6;
                }
                if (game.attackTicks[i] >= 6 && game.attackTicks[i] < 16) {
                    game.spriteX2[i] += game.spriteFacing[i] == 0 ? 12 : -12;
                    if (game.anchorX[i] == game.baseX[i] + 7) {
                        game.anchorX[i] = game.baseX[i] + 8;
                    } else {
                        game.anchorX[i] = game.baseX[i] + 7;
                    }
                    // A successful tryLunge jumps the counter to 101, which also closes the dash
                    // window, and holds playerX 20 pixels ahead of the entity. After that, ticks
                    // 104, 107, 110 and 113 drag both forward by 4, 2, 2 and 2, and tick 116 ends
                    // the attack.
                    if (game.tryLunge(i, 30)) {
                        game.attackTicks[i] = 101;
                        game.playerX = game.spriteFacing[i] == 0 ? game.spriteX2[i] + 20 : game.spriteX2[i] - 20;
                        game.anchorX[i] = game.baseX[i] + 9;
                    }
                }
                switch (game.attackTicks[i]) {
                    case 104:
                        game.spriteX2[i] += game.spriteFacing[i] == 0 ? 4 : -4;
                        game.playerX = game.spriteFacing[i] == 0 ? game.spriteX2[i] + 20 : game.spriteX2[i] - 20;
                        break;
                    case 107:
                    case 110:
                    case 113:
                        game.spriteX2[i] += game.spriteFacing[i] == 0 ? 2 : -2;
                        game.playerX = game.spriteFacing[i] == 0 ? game.spriteX2[i] + 20 : game.spriteX2[i] - 20;
                        break;
                    default:
                        break;
                }
                // Both end ticks share this exit. Any other tick keeps the frame set above.
                if (game.attackTicks[i] != 16 && game.attackTicks[i] != 116) {
                    break;
                }
                game.anchorX[i] = game.baseX[i];
                game.cellValues[i] = 0;
                break;
            // Type 24: enemySubState counts every tick and is reset on tick 1. Values above 100
            // mark a catch.
            case 24:
                game.enemySubState[i]++;
                if (++game.attackTicks[i] <= 5) {
                    if (game.attackTicks[i] == 1) {
                        game.enemySubState[i] = 0;
                    }
                    game.anchorX[i] = game.baseX[i] + 6;
                    if (game.attackTicks[i] == 5) {
                        // Tick 5 picks the direction. attackTicks 5 makes ys grow and 25 makes it
                        // shrink. A randomRange(0, 2) draw times 20 is added to 5, then overridden
                        // to 5 in the top lane, 25 in the bottom lane, and 5 at or before laneMid
                        // when gridRows is 2.
                        game.attackTicks[i] = 5 + game.randomRange(0, 2) * 20;
                        if (game.ys[i] <= game.laneTop) {
                            game.attackTicks[i] = 5;
                        }
                        if (game.ys[i] >= game.laneBottom) {
                            game.attackTicks[i] = 25;
                        }
                        if (game.ys[i] <= game.laneMid && game.gridRows == 2) {
                            game.attackTicks[i] = 5;
                        }
                    }
                }
                // During ticks 5 to 9 or 25 to 29 the entity moves 4 pixels forward and 9, 9, 9,
                // then 8 along ys, 35 in all. The mod 10 maps both windows onto the same cases,
                // and tick 9 or 29 jumps the counter to 100 to close the window.
                if (game.attackTicks[i] >= 5 && game.attackTicks[i] < 10 || game.attackTicks[i] >= 25 && game.attackTicks[i] < 30) {
                    switch (game.attackTicks[i] % 10) {
                        case 6:
                        case 26:
                            if (game.anchorX[i] != game.baseX[i] + 8) {
                                game.anchorX[i] = game.baseX[i] + 7;
                            }
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 4 : -4;
                            game.ys[i] += game.attackTicks[i] < 10 ? 9 : -9;
                            break;
                        case 7:
                        case 27:
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 4 : -4;
                            game.ys[i] += game.attackTicks[i] < 10 ? 9 : -9;
                            break;
                        case 8:
                        case 28:
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 4 : -4;
                            game.ys[i] += game.attackTicks[i] < 10 ? 9 : -9;
                            break;
                        case 9:
                        case 29:
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 4 : -4;
                            game.ys[i] += game.attackTicks[i] < 10 ? 8 : -8;
                            game.attackTicks[i] = 100;
                            break;
                        default:
                            break;
                    }
                    // tryDash is tried only while nothing is caught. Once it succeeds,
                    // enemySubState jumps to 101, and for the rest of the window the player is
                    // held 20 pixels ahead and in the entity's lane.
                    if (game.enemySubState[i] < 100 && game.tryDash(i, 40)) {
                        game.anchorX[i] = game.baseX[i] + 8;
                        game.enemySubState[i] = 101;
                    }
                    if (game.enemySubState[i] > 100) {
                        game.playerX = game.spriteFacing[i] == 0 ? game.spriteX2[i] + 20 : game.spriteX2[i] - 20;
                        game.playerLane = game.ys[i];
                    }
                }
                // After a catch enemySubState keeps counting from 101. At 106, 109, 112 and 115
                // the entity and the player move forward by 4, 2, 2 and 2.
                switch (game.enemySubState[i]) {
                    case 106:
                        game.spriteX2[i] += game.spriteFacing[i] == 0 ? 4 : -4;
                        game.playerX = game.spriteFacing[i] == 0 ? game.spriteX2[i] + 20 : game.spriteX2[i] - 20;
                        break;
                    case 109:
                    case 112:
                    case 115:
                        game.spriteX2[i] += game.spriteFacing[i] == 0 ? 2 : -2;
                        game.playerX = game.spriteFacing[i] == 0 ? game.spriteX2[i] + 20 : game.spriteX2[i] - 20;
                        break;
                    default:
                        break;
                }
                // With nothing caught, the attack ends at tick 11 or from tick 31. The jump to 100
                // meets the second test at once. After a catch it ends when the count reaches 118.
                if ((game.enemySubState[i] < 100 && (game.attackTicks[i] == 11 || game.attackTicks[i] >= 31))
                        || game.enemySubState[i] >= 118) {
                    game.anchorX[i] = game.baseX[i];
                    game.cellValues[i] = 0;
                }
                break;
            // Type 25 holds frame base+6 on ticks 1 to 5. Tick 6 spawns effect 18 and, having no
            // break, falls into the lunge ticks, so ticks 6 to 11 call tryLunge with min(15 + 5 ×
            // tick, 65): 45, 50, 55, 60, 65, 65. Tick 18 ends the attack. Tick 18 and all other
            // ticks leave through break attack, which skips the base+6 frame below.
            case 25:
                switch (++game.attackTicks[i]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 6:
                        game.spawnEffect(18, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        game.tryLunge(i, game.min(15 + 5 * game.attackTicks[i], 65));
                        break;
                    case 18:
                        game.anchorX[i] = game.baseX[i];
                        game.cellValues[i] = 0;
                        break attack;
                    default:
                        break attack;
                }
                game.anchorX[i] = game.baseX[i] + 6;
                break;
            // Type 26 winds up for five ticks, strikes once on tick 6 with tryLunge 200 and effect
            // 19 placed at playerX with the player's facing, and ends on tick 18.
            case 26:
                switch (++game.attackTicks[i]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        game.anchorX[i] = game.baseX[i] + 6;
                        break;
                    case 6:
                        game.anchorX[i] = game.baseX[i] + 7;
                        game.tryLunge(i, 200);
                        game.spawnEffect(19, game.playerX, game.ys[i], game.facing2, i);
                        break;
                    case 18:
                        game.anchorX[i] = game.baseX[i];
                        game.cellValues[i] = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Type 27 spawns object 29 on tick 5, 15 pixels ahead (subtracting -15 adds 15 when
            // facing 0), and ends on tick 8.
            case 27:
                switch (++game.attackTicks[i]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        game.anchorX[i] = game.baseX[i] + 6;
                        break;
                    case 5:
                        game.spawnProp(29, game.spriteX2[i] - (game.spriteFacing[i] == 0 ? -15 : 15), game.ys[i]);
                        break;
                    case 8:
                        game.anchorX[i] = game.baseX[i];
                        game.cellValues[i] = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Type 28 dashes 10 pixels per tick toward its facing on ticks 5 to 9, 50 in all. It
            // lunges with 20 on ticks 5 to 8 and ends on tick 9.
            case 28:
                switch (++game.attackTicks[i]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        game.anchorX[i] = game.baseX[i] + 6;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        game.spriteX2[i] += game.spriteFacing[i] == 1 ? -10 : 10;
                        game.tryLunge(i, 20);
                        break;
                    case 9:
                        game.spriteX2[i] += game.spriteFacing[i] == 1 ? -10 : 10;
                        game.anchorX[i] = game.baseX[i];
                        game.cellValues[i] = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Type 33 picks one of attacks 6 to 10 from cellValues; state 19 arms attacks 8, 9 and
            // 10 for this type.
            case 33:
                switch (game.cellValues[i]) {
                    // Attack 6 shows the wind-up frame on ticks 1 to 3, takes a 10-pixel step with
                    // tryLunge 35 on tick 4, and ends on tick 6.
                    case 6:
                        if (++game.attackTicks[i] <= 3) {
                            game.anchorX[i] = game.baseX[i] + 1;
                        }
                        switch (game.attackTicks[i]) {
                            case 4:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.anchorX[i] = game.baseX[i] + 9;
                                game.tryLunge(i, 35);
                                break;
                            case 6:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 7 strikes twice: on tick 5 it steps 10 and lunges with 35, on tick 8
                    // it steps 15 and lunges with 37. It ends on tick 10.
                    case 7:
                        if (++game.attackTicks[i] <= 5) {
                            game.anchorX[i] = game.baseX[i] + 1;
                        }
                        switch (game.attackTicks[i]) {
                            case 5:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.anchorX[i] = game.baseX[i] + 9;
                                game.tryLunge(i, 35);
                                break;
                            case 7:
                                game.anchorX[i] = game.baseX[i] + 12;
                                break;
                            case 8:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 15 : -15;
                                game.anchorX[i] = game.baseX[i] + 11;
                                game.tryLunge(i, 37);
                                break;
                            case 10:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 8 strikes on tick 4 (10 pixels, lunge 38) and on tick 7 (15 pixels,
                    // lunge 43), and ends on tick 9.
                    case 8:
                        if (++game.attackTicks[i] <= 2) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        switch (game.attackTicks[i]) {
                            case 3:
                                game.anchorX[i] = game.baseX[i] + 1;
                                break;
                            case 4:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.anchorX[i] = game.baseX[i] + 8;
                                game.tryLunge(i, 38);
                                break;
                            case 6:
                                game.anchorX[i] = game.baseX[i] + 12;
                                break;
                            case 7:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 15 : -15;
                                game.anchorX[i] = game.baseX[i] + 10;
                                game.tryLunge(i, 43);
                                break;
                            case 9:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 9 repeats an 18-pixel lunge. On tick 7 the counter goes back to 4, so
                    // ticks 5 to 7 replay as long as spriteX2 stays strictly between 26 and the
                    // field width minus 26. The first pass outside that band ends the attack.
                    case 9:
                        if (++game.attackTicks[i] <= 4) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        switch (game.attackTicks[i]) {
                            case 5:
                                game.anchorX[i] = game.baseX[i] + 1;
                                break;
                            case 6:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 18 : -18;
                                game.anchorX[i] = game.baseX[i] + 8;
                                game.tryLunge(i, 38);
                                break;
                            case 7:
                                game.attackTicks[i] = 4;
                                if (game.spriteX2[i] > 26 && game.spriteX2[i] < game.screenWidth2 * game.flag - 26) {
                                    break;
                                }
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 10 moves between lanes. After six wind-up ticks it sets the counter
                    // to 10 times randomRange(1, 3), forced to 10 in the bottom lane and 20 in the
                    // top lane. From 10 the entity lunges while ys drops by 17 and then 18. From
                    // 20 it lunges while ys rises by 17 and then 18.
                    case 10:
                        if (++game.attackTicks[i] <= 3) {
                            game.anchorX[i] = game.baseX[i] + 4;
                        } else if (game.attackTicks[i] <= 6) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        if (game.attackTicks[i] == 7) {
                            game.attackTicks[i] = 10 * game.randomRange(1, 3);
                            if (game.ys[i] == game.laneBottom) {
                                game.attackTicks[i] = 10;
                            }
                            if (game.ys[i] == game.laneTop) {
                                game.attackTicks[i] = 20;
                            }
                        }
                        switch (game.attackTicks[i]) {
                            case 10:
                                game.anchorX[i] = game.baseX[i] + 1;
                                break;
                            case 11:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.anchorX[i] = game.baseX[i] + 8;
                                game.tryLunge(i, 38);
                                break;
                            case 12:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.ys[i] -= 17;
                                break;
                            case 13:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.ys[i] -= 18;
                                game.tryLunge(i, 38);
                                break;
                            case 14:
                                // The jump to 19 makes the next tick run the 20 sequence, and the
                                // jump to 9 at tick 24 makes it run the 10 sequence again. Each
                                // jump ends the attack instead once spriteX2 leaves the band from
                                // 26 to the field width minus 26.
                                game.attackTicks[i] = 19;
                                if (game.spriteX2[i] > 26 && game.spriteX2[i] < game.screenWidth2 * game.flag - 26) {
                                    break;
                                }
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                            case 20:
                                game.anchorX[i] = game.baseX[i] + 12;
                                break;
                            case 21:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.anchorX[i] = game.baseX[i] + 10;
                                game.tryLunge(i, 43);
                                break;
                            case 22:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.ys[i] += 17;
                                break;
                            case 23:
                                game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                                game.ys[i] += 18;
                                game.tryLunge(i, 43);
                                break;
                            case 24:
                                game.attackTicks[i] = 9;
                                if (game.spriteX2[i] > 26 && game.spriteX2[i] < game.screenWidth2 * game.flag - 26) {
                                    break;
                                }
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                switch (game.cellValues[i]) {
                    // Type 34, attack 6: it strikes once on tick 4 with effect 5 placed 10 pixels
                    // behind and facing the other way, plus tryLunge 50, and ends on tick 6.
                    case 6:
                        if (++game.attackTicks[i] <= 3) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        switch (game.attackTicks[i]) {
                            case 4:
                                game.anchorX[i] = game.baseX[i] + 8;
                                game.spawnEffect(5, game.spriteX2[i] - 10, game.ys[i], game.spriteFacing[i] ^ 1, i);
                                game.tryLunge(i, 50);
                                break;
                            case 6:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 7 alternates frames by the counter mod 6 (below 4 shows base+6,
                    // otherwise base+4) and ends on tick 18 without striking.
                    case 7:
                        if (++game.attackTicks[i] % 6 < 4) {
                            game.anchorX[i] = game.baseX[i] + 6;
                        } else {
                            game.anchorX[i] = game.baseX[i] + 4;
                        }
                        if (game.attackTicks[i] == 18) {
                            game.anchorX[i] = game.baseX[i];
                            game.cellValues[i] = 0;
                        }
                        break;
                    // Attack 8 spawns objects on tick 6: up to two at x screenWidth2, one in the
                    // top lane and one in the bottom lane. Each spawn happens only while
                    // iconIndices[0] is below 3 and raises it by one. The attack ends on tick 20.
                    case 8:
                        if (++game.attackTicks[i] <= 5) {
                            game.anchorX[i] = game.baseX[i] + 1;
                        }
                        switch (game.attackTicks[i]) {
                            case 6:
                                game.anchorX[i] = game.baseX[i] + 2;
                                for (int i2 = 0; i2 < 2; i2++) {
                                    if (game.iconIndices[0] < 3) {
                                        int kkk = game.randomRange(0, 4);
                                        game.spawnProp(
                                                kkk == 0 ? 9 : (kkk == 1 ? 10 : (kkk == 2 ? 11 : 13)), game.screenWidth2, i2 == 0 ? game.laneTop : game.laneBottom);
                                        game.iconIndices[0]++;
                                    }
                                }
                                break;
                            case 20:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 9: every tick except 4 and 22 falls to the default branch. That
                    // branch replaces the wind-up frame with base+9+blinkPhase2 and spawns effect
                    // 10. Tick 22 ends the attack.
                    case 9:
                        if (++game.attackTicks[i] <= 3) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        switch (game.attackTicks[i]) {
                            case 4:
                                game.anchorX[i] = game.baseX[i] + 9;
                                break;
                            case 22:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                            default:
                                game.anchorX[i] = game.baseX[i] + 9 + game.blinkPhase2;
                                game.spawnEffect(10, game.spriteX2[i], game.ys[i], game.spriteFacing[i] ^ 1, i);
                                if (game.attackTicks[i] >= 7 && game.attackTicks[i] <= 18) {
                                    // Ticks 7 to 18 fill a grid using slot = tick - 7. The column
                                    // comes from slot mod 4 (4/6, 3/6, 2/6, 1/6 of screenWidth2)
                                    // and the lane from slot / 4 (bottom, middle, top). Example:
                                    // tick 12 gives slot 5, column 3/6, laneMid.
                                    int slot = game.attackTicks[i] - 7;
                                    game.spawnEffect(11,
                                            slot % 4 == 0 ? game.screenWidth2 * 4 / 6
                                                    : slot % 4 == 1 ? game.screenWidth2 * 3 / 6
                                                    : slot % 4 == 2 ? game.screenWidth2 * 2 / 6 : game.screenWidth2 * 1 / 6,
                                            slot / 4 == 0 ? game.laneBottom : slot / 4 == 1 ? game.laneMid : game.laneTop, 0, i);
                                }
                                break;
                        }
                        break;
                    // Attack 10 has the same frame and end handling as attack 9, but effect 10
                    // appears on odd default ticks only. Ticks 7 to 18 spawn effect 11 in one lane
                    // at a time, taking the column from the tick mod 4: 3 gives 1/6, 0 gives 2/6,
                    // 1 gives 3/6 and 2 gives 4/6 of screenWidth2. Example: ticks 7 to 10 land at
                    // 1/6, 2/6, 3/6 and 4/6.
                    case 10:
                        if (++game.attackTicks[i] <= 3) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        switch (game.attackTicks[i]) {
                            case 4:
                                game.anchorX[i] = game.baseX[i] + 9;
                                break;
                            case 22:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                            default:
                                game.anchorX[i] = game.baseX[i] + 9 + game.blinkPhase2;
                                if (game.attackTicks[i] % 2 == 1) {
                                    game.spawnEffect(10, game.spriteX2[i], game.ys[i], game.spriteFacing[i] ^ 1, i);
                                }
                                if (game.attackTicks[i] >= 7 && game.attackTicks[i] <= 18) {
                                    // Ticks 7, 11 and 15 start a new sweep and store the lane for
                                    // it in iconIndices[4], derived from playerLane.
                                    if (game.attackTicks[i] == 7 || game.attackTicks[i] == 11 || game.attackTicks[i] == 15) {
                                        game.iconIndices[4] = game.laneBottom;
                                        if (game.playerLane < game.laneTop + 18) {
                                            game.iconIndices[4] = game.laneTop;
                                        } else if (game.playerLane < game.laneMid + 18) {
                                            game.iconIndices[4] = game.laneMid;
                                        }
                                    }
                                    game.spawnEffect(11, (game.attackTicks[i] % 4 == 3 ? game.screenWidth2 / 6
                                                    : game.attackTicks[i] % 4 == 0 ? game.screenWidth2 * 2 / 6
                                                            : game.attackTicks[i] % 4 == 1 ? game.screenWidth2 * 3 / 6
                                                                    : game.screenWidth2 * 4 / 6), game.iconIndices[4], 0, i);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 35:
                switch (game.cellValues[i]) {
                    // Type 35, attack 6: it steps forward 5, 5, 5, 4 and 3 pixels (22 in all),
                    // strikes with effect 5 and tryLunge 45 on tick 3, and ends on tick 5.
                    case 6:
                        switch (++game.attackTicks[i]) {
                            case 1:
                                game.anchorX[i] = game.baseX[i] + 1;
                                game.cellCooldown[i] = -5;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? -5 : 5;
                                break;
                            case 2:
                                game.anchorX[i] = game.baseX[i] + 2;
                                game.cellCooldown[i] = -7;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? -5 : 5;
                                break;
                            case 3:
                                game.anchorX[i] = game.baseX[i] + 6;
                                game.cellCooldown[i] = -6;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? -5 : 5;
                                game.spawnEffect(5, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 18 : -18), game.ys[i], game.spriteFacing[i] ^ 1, i);
                                game.tryLunge(i, 45);
                                break;
                            case 4:
                                game.cellCooldown[i] = -4;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? -4 : 4;
                                break;
                            case 5:
                                game.anchorX[i] = game.baseX[i];
                                game.cellCooldown[i] = 0;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? -3 : 3;
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 7 strikes once on tick 4, with effect 10 placed 30 pixels ahead and
                    // tryLunge 220, and ends on tick 7.
                    case 7:
                        switch (++game.attackTicks[i]) {
                            case 1:
                                game.anchorX[i] = game.baseX[i] + 7;
                                break;
                            case 4:
                                game.anchorX[i] = game.baseX[i] + 8;
                                game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 30 : -30), game.ys[i], game.spriteFacing[i] ^ 1, i);
                                game.tryLunge(i, 220);
                                break;
                            case 7:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                        }
                        break;
                    // Attack 8 first crosses to a screen edge in seven ticks. For facing 1 each
                    // step divides the remaining distance by 7, 6, 5, 4, 3 and 2, so the steps
                    // come out nearly equal, and tick 7 sets spriteX2 to screenWidth2 - 8 (8 for
                    // facing 0). Example, facing 1, screenWidth2 240, spriteX2 100: steps of 18,
                    // 19, 19, 19, 19 and 19 reach 213, and tick 7 sets 232.
                    case 8:
                        switch (++game.attackTicks[i]) {
                            case 1:
                                game.anchorX[i] = game.baseX[i] + 1;
                                game.cellCooldown[i] = -5;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 7 : -(8 + game.spriteX2[i]) / 7;
                                break attack;
                            case 2:
                                game.cellCooldown[i] = -9;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 6 : -(8 + game.spriteX2[i]) / 6;
                                break attack;
                            case 3:
                                game.cellCooldown[i] = -10;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 5 : -(8 + game.spriteX2[i]) / 5;
                                break attack;
                            case 4:
                                game.cellCooldown[i] = -11;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 4 : -(8 + game.spriteX2[i]) / 4;
                                break attack;
                            case 5:
                                game.cellCooldown[i] = -8;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 3 : -(8 + game.spriteX2[i]) / 3;
                                break attack;
                            case 6:
                                game.cellCooldown[i] = -4;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 2 : -(8 + game.spriteX2[i]) / 2;
                                break attack;
                            case 7:
                                game.anchorX[i] = game.baseX[i] + 11;
                                game.cellCooldown[i] = 0;
                                game.spriteX2[i] = game.spriteFacing[i] == 1 ? game.screenWidth2 - 8 : 8;
                                break attack;
                            case 11:
                                game.anchorX[i] = game.baseX[i] + 1;
                                game.cellCooldown[i] = -12;
                                // pick 7 distinct slots out of 12
                                for (int slot = 0; slot < 7; slot++) {
                                    int prev;
                                    // The inner loop stops at the first earlier slot that holds
                                    // the same value. prev reaches slot only when the new draw is
                                    // unused, so a duplicate is drawn again. The seven values land
                                    // in iconIndices[0] to [6].
                                    do {
                                        game.iconIndices[slot] = game.randomRange(0, 12);
                                        for (prev = 0; prev < slot && game.iconIndices[slot] != game.iconIndices[prev]; prev++) {
                                        }
                                    } while (prev != slot);
                                }
                                break attack;
                            // Even ticks 12 to 24 spawn effect 12 from slot (tick - 12) >> 1, so
                            // tick 12 uses slot 0 and tick 24 slot 6. The slot's value gives the
                            // column, value mod 4 plus 1 (plus 1 more when facing 0) in sixths of
                            // screenWidth2, and the lane, value / 4 for top, middle or bottom.
                            // Example: value 6 with facing 1 gives column 3/6 and laneMid.
                            case 12:
                            case 14:
                            case 16:
                            case 18:
                            case 20:
                            case 22:
                            case 24:
                                game.anchorX[i] = game.baseX[i] + 12;
                                game.cellCooldown[i] = -24;
                                game.spawnEffect(12, game.screenWidth2 * (game.iconIndices[(game.attackTicks[i] - 12) >> 1] % 4 + 1 + (game.spriteFacing[i] == 0 ? 1 : 0)) / 6,
                                        (game.iconIndices[(game.attackTicks[i] - 12) >> 1] / 4 == 0 ? game.laneTop : (game.iconIndices[(game.attackTicks[i] - 12) >> 1] / 4 == 1 ? game.laneMid : game.laneBottom)), (game.attackTicks[i] - 12) >> 1, i);
                                break attack;
                            case 13:
                            case 15:
                            case 17:
                            case 19:
                            case 21:
                            case 23:
                            case 25:
                                game.anchorX[i] = game.baseX[i] + 1;
                                break attack;
                            case 26:
                                game.cellCooldown[i] = -15;
                                break attack;
                            case 27:
                                game.cellCooldown[i] = -5;
                                break attack;
                            // Only ticks 28 and 36 leave the inner switch with a plain break and
                            // reach the shared end code below. Every other tick uses break attack,
                            // which skips it, so tick 28 is where attack 8 ends.
                            case 28:
                                game.anchorX[i] = game.baseX[i] + 11;
                                game.cellCooldown[i] = 0;
                                break;
                            case 36:
                                break;
                            default:
                                break attack;
                        }
                        game.anchorX[i] = game.baseX[i];
                        game.cellValues[i] = 0;
                        break;
                    // Attack 9 crosses to the edge as attack 8 does, then alternates frames base+9
                    // and base+10 on ticks 9 to 16. Tick 9 also spawns effect 13, 30 pixels in
                    // from the edge, and falls through to its frame. Tick 28 ends the attack.
                    case 9:
                        switch (++game.attackTicks[i]) {
                            case 1:
                                game.anchorX[i] = game.baseX[i] + 1;
                                game.cellCooldown[i] = -5;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 7 : -(8 + game.spriteX2[i]) / 7;
                                break;
                            case 2:
                                game.cellCooldown[i] = -9;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 6 : -(8 + game.spriteX2[i]) / 6;
                                break;
                            case 3:
                                game.cellCooldown[i] = -10;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 5 : -(8 + game.spriteX2[i]) / 5;
                                break;
                            case 4:
                                game.cellCooldown[i] = -11;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 4 : -(8 + game.spriteX2[i]) / 4;
                                break;
                            case 5:
                                game.cellCooldown[i] = -8;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 3 : -(8 + game.spriteX2[i]) / 3;
                                break;
                            case 6:
                                game.cellCooldown[i] = -4;
                                game.spriteX2[i] += game.spriteFacing[i] == 1 ? (game.screenWidth2 - 8 - game.spriteX2[i]) / 2 : -(8 + game.spriteX2[i]) / 2;
                                break;
                            case 7:
                                game.anchorX[i] = game.baseX[i] + 11;
                                game.cellCooldown[i] = 0;
                                game.spriteX2[i] = game.spriteFacing[i] == 1 ? game.screenWidth2 - 8 : 8;
                                break;
                            case 9:
                                game.spawnEffect(13, game.spriteFacing[i] == 1 ? game.screenWidth2 - 30 : 30, game.ys[i], 0, i);
                            case 11:
                            case 13:
                            case 15:
                                game.anchorX[i] = game.baseX[i] + 9;
                                break;
                            case 10:
                            case 12:
                            case 14:
                            case 16:
                                game.anchorX[i] = game.baseX[i] + 10;
                                break;
                            case 28:
                                game.anchorX[i] = game.baseX[i];
                                game.cellValues[i] = 0;
                                break;
                            default:
                                break;
                        }
                        // Ticks 16 to 19 spawn effect 12 columns moving away from the edge the
                        // entity stands at. For facing 1 they sit at 4/6, 3/6, 2/6 and 1/6 of
                        // screenWidth2, for facing 0 at 2/6, 3/6, 4/6 and 5/6, alternating the
                        // middle lane with the top and bottom pair.
                        switch (game.attackTicks[i]) {
                            default:
                                break;
                            case 16:
                                game.spawnEffect(12, game.screenWidth2 * (game.spriteFacing[i] == 1 ? 4 : 2) / 6, game.laneMid, 14, i);
                                break;
                            case 17:
                                game.spawnEffect(12, game.screenWidth2 * (game.spriteFacing[i] == 1 ? 3 : 3) / 6, game.laneTop, 14, i);
                                game.spawnEffect(12, game.screenWidth2 * (game.spriteFacing[i] == 1 ? 3 : 3) / 6, game.laneBottom, 14, i);
                                break;
                            case 18:
                                game.spawnEffect(12, game.screenWidth2 * (game.spriteFacing[i] == 1 ? 2 : 4) / 6, game.laneMid, 14, i);
                                break;
                            case 19:
                                game.spawnEffect(12, game.screenWidth2 * (game.spriteFacing[i] == 1 ? 1 : 5) / 6, game.laneTop, 14, i);
                                game.spawnEffect(12, game.screenWidth2 * (game.spriteFacing[i] == 1 ? 1 : 5) / 6, game.laneBottom, 14, i);
                                break;
                        }
                        break;
                    // Attack 10 strikes five times, on ticks 3, 5, 7, 10 and 12, each with effect
                    // 5 18 pixels ahead and tryLunge 45, while alternating frames. It ends on tick
                    // 14.
                    case 10:
                        switch (++game.attackTicks[i]) {
                            default:
                                break;

                            case 1:
                                game.anchorX[i] = game.baseX[i] + 1;
                                game.cellCooldown[i] = -5;
                                break;

                            case 2:
                            case 4:
                            case 6:
                            case 8:
                            case 11:
                                game.anchorX[i] = game.baseX[i] + 2;
                                game.cellCooldown[i] = -8;
                                break;

                            case 3:
                            case 5:
                            case 7:
                            case 10:
                            case 12:
                                game.anchorX[i] = game.baseX[i] + 6;
                                game.cellCooldown[i] = -8;
                                game.spawnEffect(5, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 18 : -18), game.ys[i], game.spriteFacing[i] ^ 1, i);
                                game.tryLunge(i, 45);
                                break;

                            case 13:
                                game.cellCooldown[i] = -4;
                                break;

                            case 14:
                                game.anchorX[i] = game.baseX[i];
                                game.cellCooldown[i] = 0;
                                game.cellValues[i] = 0;
                                break;
                        }
                        // This 5-pixel step runs on every tick of attack 10, including the end
                        // tick, so it moves 70 pixels in all toward the facing (negative for
                        // facing 1).
                        game.spriteX2[i] += game.spriteFacing[i] == 1 ? -5 : 5;
                        break;
                    default:
                        break;
                }
                break;
            case 36:
            case 37:
                switch (game.cellValues[i]) {
                    // Types 36 and 37, attack 6, warp onto the player. Tick 1 stores a target x
                    // near playerX, with a randomRange(0, 20) spread, in iconIndices[0]. It stores
                    // the target lane in iconIndices[1]: laneMid when playerLane is at most
                    // laneMid + 17, laneBottom otherwise. Other frames come from AnimTable
                    // objFrames sequences rather than anchor offsets.
                    case 6:
                        switch (++game.attackTicks[i]) {
                            case 1:
                                game.objFrames[i] = AnimTable.baseFrames;
                                game.iconIndices[0] = game.playerX + (game.facing2 == -5 ? 0 : -15) + game.randomRange(0, 20);
                                game.iconIndices[1] = game.playerLane <= game.laneMid + 17 ? game.laneMid : game.laneBottom;
                                break;
                            case 4:
                                game.objFrames[i] = AnimTable.warpStep1;
                                break;
                            case 5:
                                game.objFrames[i] = AnimTable.warpStep2;
                                break;
                            case 6:
                                game.objFrames[i] = AnimTable.warpStep3;
                                // Ticks 6 to 14 move by the remaining distance divided by 10 down
                                // to 2, so each step is about a tenth of the starting gap. Tick 15
                                // snaps onto the target. Example: from x 100 to a target of 200
                                // the entity reaches 190 by tick 14 and 200 on tick 15.
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 10;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 10;
                                break;
                            case 7:
                                game.objFrames[i] = AnimTable.warpStep4;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 9;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 9;
                                break;
                            case 8:
                                game.objFrames[i] = AnimTable.warpStep5;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 8;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 8;
                                break;
                            case 9:
                                game.objFrames[i] = AnimTable.warpStep6;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 7;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 7;
                                break;
                            case 10:
                                game.objFrames[i] = AnimTable.warpStep7;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 6;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 6;
                                break;
                            case 11:
                                game.objFrames[i] = AnimTable.warpStep8;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 5;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 5;
                                break;
                            case 12:
                                game.objFrames[i] = AnimTable.warpStep9;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 4;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 4;
                                break;
                            case 13:
                                game.objFrames[i] = AnimTable.warpStep10;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 3;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 3;
                                break;
                            case 14:
                                game.objFrames[i] = AnimTable.warpStep11;
                                game.spriteX2[i] += (game.iconIndices[0] - game.spriteX2[i]) / 2;
                                game.ys[i] += (game.iconIndices[1] - game.ys[i]) / 2;
                                break;
                            // On arrival it lunges with 40 from 12 pixels left of the target with
                            // its current facing, then from 12 pixels right with facing 0, and
                            // ends on the target facing 1 with activeCount cleared.
                            case 15:
                                game.objFrames[i] = AnimTable.warpStep12;
                                game.spriteX2[i] = game.iconIndices[0] - 12;
                                game.ys[i] = game.iconIndices[1];
                                game.tryLunge(i, 40);
                                game.spriteX2[i] = game.iconIndices[0] + 12;
                                game.spriteFacing[i] = 0;
                                game.tryLunge(i, 40);
                                game.spriteX2[i] = game.iconIndices[0];
                                game.spriteFacing[i] = 1;
                                game.activeCount = 0;
                                // Checks the 25 effect slots. Any effect of type 15 with
                                // active 0 in the same lane and within 45 pixels gets its
                                // timer set to 100, and this attack switches to attack 7 starting
                                // from tick 0.
                                for (int i2 = 0; i2 < 25; i2++) {
                                    if (game.active[i2] == 0 && game.enemyKinds[i2] == 15 && game.cellY[i2] == game.ys[i]
                                            && game.cellX[i2] >= game.spriteX2[i] - 45
                                            && game.cellX[i2] <= game.spriteX2[i] + 45) {
                                        game.delays[i2] = 100;
                                        game.cellValues[i] = 7;
                                        game.attackTicks[i] = 0;
                                    }
                                }
                                break;
                            case 16:
                                game.objFrames[i] = AnimTable.warpStep13;
                                break;
                            case 17:
                                game.objFrames[i] = AnimTable.baseFrames;
                                game.cellCooldown[i] = 0;
                                break;
                            case 20:
                                game.cellValues[i] = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Attack 7 brightens through fadeStep4, fadeStep8 and fadeStep12 on ticks 1 to
                    // 3, holds until tick 22, and fades back down on ticks 23 to 34. On tick 34 it
                    // returns to baseFrames, and it ends on tick 40.
                    case 7:
                        switch (++game.attackTicks[i]) {
                            case 1:
                                game.objFrames[i] = AnimTable.fadeStep4;
                                break;
                            case 2:
                                game.objFrames[i] = AnimTable.fadeStep8;
                                break;
                            case 3:
                                game.objFrames[i] = AnimTable.fadeStep12;
                                break;
                            case 23:
                                game.objFrames[i] = AnimTable.fadeStep11;
                                break;
                            case 24:
                                game.objFrames[i] = AnimTable.fadeStep10;
                                break;
                            case 25:
                                game.objFrames[i] = AnimTable.fadeStep9;
                                break;
                            case 26:
                                game.objFrames[i] = AnimTable.fadeStep8;
                                break;
                            case 27:
                                game.objFrames[i] = AnimTable.fadeStep7;
                                break;
                            case 28:
                                game.objFrames[i] = AnimTable.fadeStep6;
                                break;
                            case 29:
                                game.objFrames[i] = AnimTable.fadeStep5;
                                break;
                            case 30:
                                game.objFrames[i] = AnimTable.fadeStep4;
                                break;
                            case 31:
                                game.objFrames[i] = AnimTable.fadeStep3;
                                break;
                            case 32:
                                game.objFrames[i] = AnimTable.fadeStep2;
                                break;
                            case 33:
                                game.objFrames[i] = AnimTable.fadeStep1;
                                break;
                            case 34:
                                game.objFrames[i] = AnimTable.baseFrames;
                                // Two rows of eleven effect 12 bursts, 8 pixels apart from -40 to
                                // +40 around the entity. The first row alternates ys and ys + 1
                                // with argument 14. The second row sits at ys + 1 and alternates
                                // 13 and 12.
                                game.spawnEffect(12, game.spriteX2[i] - 40, game.ys[i], 14, i);
                                game.spawnEffect(12, game.spriteX2[i] - 32, game.ys[i] + 1, 14, i);
                                game.spawnEffect(12, game.spriteX2[i] - 24, game.ys[i], 14, i);
                                game.spawnEffect(12, game.spriteX2[i] - 16, game.ys[i] + 1, 14, i);
                                game.spawnEffect(12, game.spriteX2[i] - 8, game.ys[i], 14, i);
                                game.spawnEffect(12, game.spriteX2[i], game.ys[i] + 1, 14, i);
                                game.spawnEffect(12, game.spriteX2[i] + 8, game.ys[i], 14, i);
                                game.spawnEffect(12, game.spriteX2[i] + 16, game.ys[i] + 1, 14, i);
                                game.spawnEffect(12, game.spriteX2[i] + 24, game.ys[i], 14, i);
                                game.spawnEffect(12, game.spriteX2[i] + 32, game.ys[i] + 1, 14, i);
                                game.spawnEffect(12, game.spriteX2[i] + 40, game.ys[i], 14, i);
                                game.spawnEffect(12, game.spriteX2[i] - 40, game.ys[i] + 1, 13, i);
                                game.spawnEffect(12, game.spriteX2[i] - 32, game.ys[i] + 1, 12, i);
                                game.spawnEffect(12, game.spriteX2[i] - 24, game.ys[i] + 1, 13, i);
                                game.spawnEffect(12, game.spriteX2[i] - 16, game.ys[i] + 1, 12, i);
                                game.spawnEffect(12, game.spriteX2[i] - 8, game.ys[i] + 1, 13, i);
                                game.spawnEffect(12, game.spriteX2[i], game.ys[i] + 1, 12, i);
                                game.spawnEffect(12, game.spriteX2[i] + 8, game.ys[i] + 1, 13, i);
                                game.spawnEffect(12, game.spriteX2[i] + 16, game.ys[i] + 1, 12, i);
                                game.spawnEffect(12, game.spriteX2[i] + 24, game.ys[i] + 1, 13, i);
                                game.spawnEffect(12, game.spriteX2[i] + 32, game.ys[i] + 1, 12, i);
                                game.spawnEffect(12, game.spriteX2[i] + 40, game.ys[i] + 1, 13, i);
                                break;
                            case 40:
                                game.cellValues[i] = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Attack 8 fades up over ticks 1 to 11 and back down over ticks 30 to 40; each
                    // pair of ticks sharing a frame sums to 41. It draws seven distinct slots on
                    // tick 12 and ends on tick 42.
                    case 8:
                        switch (++game.attackTicks[i]) {
                            case 1:
                            case 40:
                                game.objFrames[i] = AnimTable.fadeStep2;
                                break;
                            case 2:
                            case 39:
                                game.objFrames[i] = AnimTable.fadeStep3;
                                break;
                            case 3:
                            case 38:
                                game.objFrames[i] = AnimTable.fadeStep4;
                                break;
                            case 4:
                            case 37:
                                game.objFrames[i] = AnimTable.fadeStep5;
                                break;
                            case 5:
                            case 36:
                                game.objFrames[i] = AnimTable.fadeStep6;
                                break;
                            case 6:
                            case 35:
                                game.objFrames[i] = AnimTable.fadeStep7;
                                break;
                            case 7:
                            case 34:
                                game.objFrames[i] = AnimTable.fadeStep8;
                                break;
                            case 8:
                            case 33:
                                game.objFrames[i] = AnimTable.fadeStep9;
                                break;
                            case 9:
                            case 32:
                                game.objFrames[i] = AnimTable.fadeStep10;
                                break;
                            case 10:
                            case 31:
                                game.objFrames[i] = AnimTable.fadeStep11;
                                break;
                            case 11:
                            case 30:
                                game.objFrames[i] = AnimTable.fadeStep12;
                                break;
                            case 12:
                                // pick 7 distinct slots out of 12
                                for (int slot = 0; slot < 7; slot++) {
                                    int prev;
                                    do {
                                        game.iconIndices[slot] = game.randomRange(0, 12);
                                        for (prev = 0; prev < slot && game.iconIndices[slot] != game.iconIndices[prev]; prev++) {
                                        }
                                    } while (prev != slot);
                                }
                                break;
                            // Ticks 13, 16, 18, 20, 22, 24 and 26 use slot (tick - 13) >> 1,
                            // giving slots 0 to 6 in order. Tick 20 (slot 3) spawns effect 15 and
                            // the others spawn effect 14. The slot's value gives the column, value
                            // mod 6 plus 1 in sevenths of screenWidth2, and the lane: laneBottom
                            // for 0 to 5, laneMid for 6 to 11. Example: value 8 gives 3/7 of the
                            // width in laneMid.
                            case 13:
                            case 16:
                            case 18:
                            case 22:
                            case 24:
                            case 26:
                                game.spawnEffect(14, game.screenWidth2 * (game.iconIndices[(game.attackTicks[i] - 13) >> 1] % 6 + 1) / 7,
                                        game.iconIndices[(game.attackTicks[i] - 13) >> 1] / 6 != 0 ? game.laneMid : game.laneBottom, 0, i);
                                break;
                            case 20:
                                game.spawnEffect(15, game.screenWidth2 * (game.iconIndices[(game.attackTicks[i] - 13) >> 1] % 6 + 1) / 7,
                                        game.iconIndices[(game.attackTicks[i] - 13) >> 1] / 6 != 0 ? game.laneMid : game.laneBottom, 0, i);
                                break;
                            case 42:
                                game.cellValues[i] = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Attack 9 acts on tick 3, using iconIndices[0] as a counter. It counts slots
                    // in state 0 holding type 38, stopping once the count passes 1. Only when
                    // fewer than two exist does it spawn two type 38 objects, 30 pixels to either
                    // side. It ends on tick 6.
                    case 9:
                        if (++game.attackTicks[i] == 3) {
                            game.iconIndices[0] = 0;
                            for (int i2 = 0; i2 < 20; i2++) {
                                if (game.blockedLanes[i2] == 0 && game.cellTypes[i2] == 38 && ++game.iconIndices[0] > 1) {
                                    break;
                                }
                            }
                            if (game.iconIndices[0] < 2) {
                                game.spawnProp(38, game.spriteX2[i] - 30, game.ys[i]);
                                game.spawnProp(38, game.spriteX2[i] + 30, game.ys[i]);
                            }
                        }
                        if (game.attackTicks[i] == 6) {
                            game.cellValues[i] = 0;
                        }
                        break;
                    // Attack 10 records on tick 1 which side the player is on: 1 when the entity
                    // is to the right of playerX. On each of ticks 10 to 19 it fires three effect
                    // 16 shots toward that side, at ys, ys - 6 and ys - 12. It ends on tick 32.
                    case 10:
                        switch (++game.attackTicks[i]) {
                            case 1:
                                game.iconIndices[0] = game.spriteX2[i] > game.playerX ? 1 : 0;
                                game.objFrames[i] = AnimTable.baseFrames;
                                game.spawnEffect(17, game.spriteX2[i], game.ys[i], 0, i);
                                break;
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                game.spawnEffect(16, game.spriteX2[i] + (game.iconIndices[0] == 0 ? 15 : -15), game.ys[i], game.iconIndices[0], i);
                                game.spawnEffect(16, game.spriteX2[i] + (game.iconIndices[0] == 0 ? 7 : -7), game.ys[i] - 6, game.iconIndices[0], i);
                                game.spawnEffect(16, game.spriteX2[i], game.ys[i] - 12, game.iconIndices[0], i);
                                break;
                            case 32:
                                game.cellValues[i] = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Type 38, attack 5, is a four-tick move in the direction held in enemySubState: 0 is
            // negative x, 1 positive x, 2 and 3 along ys. That covers 42 pixels horizontally or 35
            // along ys. Any other attack number spawns effect 16 on tick 1 and ends on tick 8.
            case 38:
                if (game.cellValues[i] == 5) {
                    switch (++game.attackTicks[i]) {
                        case 1:
                            // On tick 1 a vertical mover reverses at the ends: 2 becomes 3 at
                            // laneMid and 3 becomes 2 at laneBottom, so it shuttles between those
                            // two lanes.
                            if (game.enemySubState[i] == 2 && game.ys[i] == game.laneMid) {
                                game.enemySubState[i] = 3;
                            } else if (game.enemySubState[i] == 3 && game.ys[i] == game.laneBottom) {
                                game.enemySubState[i] = 2;
                            }
                            switch (game.enemySubState[i]) {
                                case 0:
                                    game.spriteX2[i] -= 10;
                                    break;
                                case 1:
                                    game.spriteX2[i] += 10;
                                    break;
                                case 2:
                                    game.ys[i] -= 8;
                                    break;
                                case 3:
                                    game.ys[i] += 8;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                        case 3:
                            switch (game.enemySubState[i]) {
                                case 0:
                                    game.spriteX2[i] -= 10;
                                    break;
                                case 1:
                                    game.spriteX2[i] += 10;
                                    break;
                                case 2:
                                    game.ys[i] -= 9;
                                    break;
                                case 3:
                                    game.ys[i] += 9;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:
                            switch (game.enemySubState[i]) {
                                case 0:
                                    game.spriteX2[i] -= 12;
                                    break;
                                case 1:
                                    game.spriteX2[i] += 12;
                                    break;
                                case 2:
                                    game.ys[i] -= 9;
                                    break;
                                case 3:
                                    game.ys[i] += 9;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Tick 5 checks whether the entity has reached the player. That is
                        // spriteX2 below playerX + 20 while facing 1, or above playerX - 20 while
                        // facing 0. If so, it moves 10 further in its facing direction and flips
                        // spriteFacing.
                        case 5:
                            if (game.spriteFacing[i] == 1 && game.spriteX2[i] - 10 < game.playerX + 10
                                    || game.spriteFacing[i] == 0 && game.spriteX2[i] + 10 > game.playerX - 10) {
                                if (game.spriteFacing[i] == 1) {
                                    game.spriteX2[i] -= 10;
                                } else {
                                    game.spriteX2[i] += 10;
                                }
                                game.spriteFacing[i] ^= 1;
                            }
                            break;
                        case 8:
                            game.cellValues[i] = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (++game.attackTicks[i]) {
                    case 1:
                        game.spawnEffect(16, game.spriteX2[i], game.ys[i], game.spriteFacing[i], i);
                        break;
                    case 8:
                        game.cellValues[i] = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Type 39 switches between attacks 6 and 7 on game-wide timers instead of attackTicks:
            // bonusTimer decides when to switch and elapsed paces the spawns. Every switch zeroes
            // both timers and writes the new attack number into iconIndices[6].
            case 39:
                switch (game.cellValues[i]) {
                    case 6:
                        if (game.elapsed > 88) {
                            game.anchorX[i] = game.baseX[i] + 5;
                            if (game.frameTimer % 2 == 1) {
                                game.anchorX[i] = game.baseX[i] + 6;
                            }
                        } else {
                            game.anchorX[i] = game.baseX[i];
                            if (game.frameTimer % 2 == 1) {
                                game.anchorX[i] = game.baseX[i] + 1;
                            }
                        }
                        // While bonusTimer is below 200, iconIndices[0] to [2] serve as one
                        // countdown per lane. When a countdown reaches 0 it reloads from
                        // randomRange(8, 35) and spawns effect 73 15 pixels past the right edge in
                        // its lane. Once bonusTimer reaches 200, the code below moves to attack 7.
                        if (game.bonusTimer < 200) {
                            for (int i2 = 0; i2 < 3; i2++) {
                                if (--game.iconIndices[i2] <= 0) {
                                    game.iconIndices[i2] = game.randomRange(8, 35);
                                    game.spawnEffect(73, game.screenWidth2 + 15, (i2 == 0 ? game.laneTop : (i2 == 1 ? game.laneMid : game.laneBottom)), 1, game.randomRange(0, game.screenWidth2 * 2 / 3));
                                }
                            }
                            if (game.elapsed >= 100) {
                                // When elapsed reaches 100 it restarts from a random 0 to 49
                                // rather than 0, which staggers the next effect 74.
                                game.elapsed = game.randomRange(0, 49);
                                int lane = game.randomRange(0, 3);
                                game.spawnEffect(74, game.screenWidth2 + 15, (lane == 0 ? game.laneTop : (lane == 1 ? game.laneMid : game.laneBottom)), 1, 0);
                            }
                            break;
                        }
                        game.cellValues[i] = 7;
                        game.attackTicks[i] = 0;
                        game.iconIndices[6] = 7;
                        game.elapsed = 0;
                        game.flagDone = 0;
                        game.bonusTimer = 0;
                        break;
                    // Attack 7 alternates two sprites by frameTimer parity and switches to a
                    // second pair once elapsed reaches 45. At 55 it spawns effect 75 and rewinds
                    // elapsed to a random 0 to 15. When bonusTimer passes 200 it returns to attack
                    // 6.
                    case 7:
                        game.anchorX[i] = ImageTable.imageIds[215];
                        if (game.frameTimer % 2 == 0) {
                            game.anchorX[i] = ImageTable.imageIds[216];
                        }
                        if (game.bonusTimer > 200) {
                            game.cellValues[i] = 6;
                            game.attackTicks[i] = 0;
                            game.iconIndices[6] = 6;
                            game.elapsed = 0;
                            game.bonusTimer = 0;
                            break;
                        }
                        if (game.elapsed >= 45) {
                            game.anchorX[i] = ImageTable.imageIds[220];
                            if (game.frameTimer % 2 == 0) {
                                game.anchorX[i] = ImageTable.imageIds[221];
                            }
                        }
                        if (game.elapsed >= 55) {
                            game.elapsed = game.randomRange(0, 15);
                            game.spawnEffect(75, game.spriteX2[i], game.ys[i], 0, i);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Type 40 checks attacks 6, 7 and 8 in separate if blocks, in that order. Each one
            // only ever clears cellValues when it ends, so at most one of them runs per call.
            case 40:
                if (game.cellValues[i] == 6) {
                    switch (++game.attackTicks[i]) {
                        case 1:
                        case 2:
                        case 3:
                            game.anchorX[i] = game.frameIds[35];
                            break;
                        case 4:
                            game.anchorX[i] = game.frameIds[36];
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 26 : -26), game.ys[i],
                                    game.spriteFacing[i] ^ 1, 0);
                            // When stageCode is 890000 the lunge is skipped, but the effect still
                            // appears.
                            if (game.stageCode != 890000) {
                                game.tryLunge(i, 200);
                            }
                            game.anchorX[i] = game.frameIds[36];
                            break;
                        case 5:
                        case 6:
                            game.anchorX[i] = game.frameIds[36];
                            break;
                        case 7:
                            game.cellValues[i] = 0;
                            break;
                        default:
                            break;
                    }
                }
                // Attack 7 is a charge. When within 70 pixels of the player it jumps to tick 10,
                // unless stageCode is 890000, in which case it keeps charging until it passes the
                // player. If it has already passed the player on its facing side, cellValues is
                // cleared, but the counter still advances in this call.
                if (game.cellValues[i] == 7) {
                    if (game.abs(game.spriteX2[i] - game.playerX) <= 70) {
                        if (game.spriteFacing[i] == 1 && game.spriteX2[i] < game.playerX) {
                            game.cellValues[i] = 0;
                        }
                        if (game.spriteFacing[i] == 0 && game.spriteX2[i] > game.playerX) {
                            game.cellValues[i] = 0;
                        }
                        if (game.stageCode != 890000 && game.attackTicks[i] < 10) {
                            game.attackTicks[i] = 10;
                        }
                    }
                    if (game.attackTicks[i] < 10) {
                        // While the counter stays below 10 it cycles 0 to 3 to pick frameIds 31 to
                        // 34, and the entity moves 10 pixels a tick. The increment below then
                        // brings it back to between 1 and 4.
                        game.attackTicks[i] %= 4;
                        switch (game.attackTicks[i]) {
                            case 0:
                                game.anchorX[i] = game.frameIds[31];
                                break;
                            case 1:
                                game.anchorX[i] = game.frameIds[32];
                                break;
                            case 2:
                                game.anchorX[i] = game.frameIds[33];
                                break;
                            case 3:
                                game.anchorX[i] = game.frameIds[34];
                                break;
                            default:
                                break;
                        }
                        game.spriteX2[i] += game.spriteFacing[i] == 0 ? 10 : -10;
                    }
                    // After the jump, tick 11 shows the strike frame, tick 12 lunges with 50,
                    // ticks 12 and 13 each step 8, and tick 16 ends the attack.
                    switch (++game.attackTicks[i]) {
                        case 11:
                            game.anchorX[i] = game.frameIds[43];
                            break;
                        case 12:
                            game.anchorX[i] = game.frameIds[44];
                            game.tryLunge(i, 50);
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 8 : -8;
                            break;
                        case 13:
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 8 : -8;
                            break;
                        case 14:
                        case 15:
                            game.anchorX[i] = game.frameIds[24];
                            break;
                        case 16:
                            game.cellValues[i] = 0;
                            break;
                        default:
                            break;
                    }
                }
                // Attack 8 strikes both ways on ticks 4, 7, 11, 15 and 18. Each strike calls
                // tryLunge 200 facing one way, then the other, restores spriteFacing, and spawns
                // two effect 10 bursts. Tick 21 ends the attack.
                if (game.cellValues[i] == 8) {
                    switch (++game.attackTicks[i]) {
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                            game.anchorX[i] = game.frameIds[37];
                            break;
                        case 4:
                        case 7:
                            game.tryLunge(i, 200);
                            game.spriteFacing[i] ^= 1;
                            game.tryLunge(i, 200);
                            game.spriteFacing[i] ^= 1;
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? -17 : 17), game.ys[i],
                                    game.spriteFacing[i], -1);
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 25 : -25), game.ys[i],
                                    game.spriteFacing[i] ^ 1, -1);
                            game.anchorX[i] = game.frameIds[38];
                            break;
                        case 8:
                            game.anchorX[i] = game.frameIds[38];
                            break;
                        case 9:
                        case 10:
                            game.anchorX[i] = game.frameIds[39];
                            break;
                        case 11:
                            game.tryLunge(i, 200);
                            game.spriteFacing[i] ^= 1;
                            game.tryLunge(i, 200);
                            game.spriteFacing[i] ^= 1;
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? -7 : 7), game.ys[i],
                                    game.spriteFacing[i], -1);
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 23 : -23), game.ys[i],
                                    game.spriteFacing[i] ^ 1, -1);
                        // Ticks 11, 15 and 18 have no break, so after striking they fall into this
                        // frame case or the one for ticks 19 and 20.
                        case 12:
                            game.anchorX[i] = game.frameIds[40];
                            break;
                        case 13:
                        case 14:
                        case 16:
                        case 17:
                            game.anchorX[i] = game.frameIds[41];
                            break;
                        case 15:
                        case 18:
                            game.tryLunge(i, 200);
                            game.spriteFacing[i] ^= 1;
                            game.tryLunge(i, 200);
                            game.spriteFacing[i] ^= 1;
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? -3 : 3), game.ys[i],
                                    game.spriteFacing[i], -1);
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 0 ? 38 : -38), game.ys[i],
                                    game.spriteFacing[i] ^ 1, -1);
                        case 19:
                        case 20:
                            game.anchorX[i] = game.frameIds[42];
                            break;
                        case 21:
                            game.anchorX[i] = game.frameIds[24];
                            game.cellValues[i] = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Default attack for all other types: frame base+6 for five ticks and base+7 for ticks
            // 6 to 8. Per-type frames, strike ticks and end tick follow.
            default:
                if (++game.attackTicks[i] <= 5) {
                    game.anchorX[i] = game.baseX[i] + 6;
                }
                if (game.attackTicks[i] >= 6 && game.attackTicks[i] <= 8) {
                    game.anchorX[i] = game.baseX[i] + 7;
                }
                // Type-specific frames after tick 8. Types 5, 31, 6 and 32 instead step 3 pixels
                // forward during their strike windows.
                switch (game.cellTypes[i]) {
                    case 3:
                    case 4:
                    case 9:
                    case 13:
                    case 14:
                    case 15:
                        if (game.attackTicks[i] >= 9 && game.attackTicks[i] <= 11) {
                            game.anchorX[i] = game.baseX[i] + 6;
                        }
                        if (game.attackTicks[i] >= 12 && game.attackTicks[i] <= 14) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        break;
                    case 5:
                    case 31:
                        if (game.attackTicks[i] >= 6 && game.attackTicks[i] <= 8) {
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 3 : -3;
                        }
                        break;
                    case 6:
                    case 32:
                        if (game.attackTicks[i] >= 6 && game.attackTicks[i] <= 8
                                || game.attackTicks[i] >= 12 && game.attackTicks[i] <= 14) {
                            game.spriteX2[i] += game.spriteFacing[i] == 0 ? 3 : -3;
                        }
                        break;
                    case 11:
                    case 12:
                        switch (game.attackTicks[i]) {
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 13:
                            case 15:
                                game.anchorX[i] = game.baseX[i] + 6;
                                break;
                            case 12:
                            case 14:
                                game.anchorX[i] = game.baseX[i] + 7;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                    case 17:
                        if (game.attackTicks[i] >= 9 && game.attackTicks[i] <= 11
                                || game.attackTicks[i] >= 15 && game.attackTicks[i] <= 17) {
                            game.anchorX[i] = game.baseX[i] + 6;
                        }
                        if (game.attackTicks[i] >= 12 && game.attackTicks[i] <= 14
                                || game.attackTicks[i] >= 18 && game.attackTicks[i] <= 22) {
                            game.anchorX[i] = game.baseX[i] + 7;
                        }
                        break;
                    case 21:
                    case 22:
                        switch (game.attackTicks[i]) {
                            case 6:
                            case 8:
                                game.anchorX[i] = game.baseX[i] + 7;
                                break;
                            case 7:
                            case 9:
                                game.anchorX[i] = game.baseX[i] + 6;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                // tick on which the attack fires
                int v1 = 6;
                // v1 equals the current tick only on strike ticks, so a type fires more than once
                // by setting v1 to the tick it is on. Types 3, 4, 6, 9, 13, 14, 15 and 32 fire on
                // 6 and 12. Types 11 and 12 fire on 12 and 14, types 16 and 17 on 6, 12 and 18,
                // and types 21 and 22 on 6 and 8. All others fire only on 6.
                switch (game.cellTypes[i]) {
                    case 3:
                    case 4:
                    case 6:
                    case 9:
                    case 13:
                    case 14:
                    case 15:
                    case 32:
                        if (game.attackTicks[i] == 12) {
                            v1 = 12;
                        }
                        break;
                    case 11:
                    case 12:
                        // Types 11 and 12 lock their target lane on tick 1 by snapping playerLane
                        // with the +18 rule into enemySubState. The effect 11 shot lands in that
                        // lane 60 pixels ahead, or 80 on the tick-14 strike.
                        if (game.attackTicks[i] == 1) {
                            game.enemySubState[i] = (game.playerLane < game.laneTop + 18) ? game.laneTop : ((game.playerLane < game.laneMid + 18) ? game.laneMid : game.laneBottom);
                        }
                        v1 = 12;
                        if (game.attackTicks[i] == 14) {
                            v1 = 14;
                        }
                        break;
                    case 16:
                    case 17:
                        if (game.attackTicks[i] == 12) {
                            v1 = 12;
                        }
                        if (game.attackTicks[i] == 18) {
                            v1 = 18;
                        }
                        break;
                    case 21:
                    case 22:
                        if (game.attackTicks[i] == 8) {
                            v1 = 8;
                        }
                        break;
                    default:
                        break;
                }

                if (game.attackTicks[i] == v1) {
                    // Effects are placed 35, 28, 32 or 36 pixels ahead by type, with facing 1 on
                    // the negative side. The melee types also call tryLunge: 40 for most, 220 for
                    // types 10, 16 and 17.
                    switch (game.cellTypes[i]) {
                        case 0:
                        case 7:
                        case 8:
                            game.spawnEffect(5, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -35 : 35), game.ys[i], game.spriteFacing[i], i);
                            game.tryLunge(i, 40);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 13:
                        case 14:
                        case 15:
                            game.spawnEffect(6, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -35 : 35), game.ys[i], game.spriteFacing[i], i);
                            game.spawnEffect(7, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -5 : 5), game.ys[i], game.spriteFacing[i], i);
                            break;
                        case 5:
                        case 6:
                        case 31:
                        case 32:
                            game.tryLunge(i, 40);
                            break;
                        case 9:
                            game.spawnEffect(6, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -35 : 35), game.ys[i], game.spriteFacing[i], i);
                            game.tryLunge(i, 40);
                            break;
                        case 10:
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -28 : 28), game.ys[i], game.spriteFacing[i] ^ 1, i);
                            game.tryLunge(i, 220);
                            break;
                        case 11:
                        case 12:
                            game.spawnEffect(10, game.spriteX2[i] + (
                                    game.spriteFacing[i] == 1 ? -36 : 36), game.ys[i], game.spriteFacing[i] ^ 1, i);
                            game.spawnEffect(11, game.spriteX2[i]
                                    + (game.spriteFacing[i] == 1 ? -1 : 1) * (60 + (v1 == 14 ? 20 : 0)), game.enemySubState[i], 0, i);
                            break;
                        case 16:
                        case 17:
                            game.spawnEffect(10, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -28 : 28), game.ys[i], game.spriteFacing[i] ^ 1, i);
                            game.tryLunge(i, 220);
                            break;
                        case 19:
                        case 20:
                            game.spawnEffect(8, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -28 : 28), game.ys[i], game.spriteFacing[i], i);
                            break;
                        case 21:
                        case 22:
                            game.spawnEffect(9, game.spriteX2[i] + (game.spriteFacing[i] == 1 ? -32 : 32), game.ys[i], game.spriteFacing[i], i);
                            break;
                        default:
                            break;
                    }
                }
                // tick on which the attack ends
                int v2 = 9;
                // v2 is 9 by default, 20 for the listed multi-strike types and for 11 and 12, and
                // 23 for 16 and 17. While the entity is in state 1, the first group drops back to
                // 9, which ends the attack before its tick-12 strike.
                switch (game.cellTypes[i]) {
                    case 3:
                    case 4:
                    case 6:
                    case 9:
                    case 13:
                    case 14:
                    case 15:
                    case 21:
                    case 22:
                    case 32:
                        v2 = 20;
                        if (game.blockedLanes[i] == 1) {
                            v2 = 9;
                        }
                        break;
                    case 11:
                    case 12:
                        v2 = 20;
                        break;
                    case 16:
                    case 17:
                        v2 = 23;
                        break;
                    default:
                        break;
                }

                // The attack ends on the first tick at or past v2. The base frame returns and
                // cellValues is cleared, which lets state 1 start a new wait.
                if (game.attackTicks[i] >= v2) {
                    game.anchorX[i] = game.baseX[i];
                    game.cellValues[i] = 0;
                }
                break;
        }
    }

    /**
     * Paints the background for codeId with the GameState2 drawing helpers; unknown codes draw
     * nothing. Horizontal positions and widths are scaled by 14/10 with integer division, so a
     * cameraY of 50 gives 70. Repeating props use (cameraY + offset) % 206, scaled the same way,
     * and are redrawn every 288 pixels. 206 × 14 / 10 is 288, so one wrap of the camera spans
     * exactly one repeat step.
     */
    void drawScene(int codeId) {
        switch (codeId) {
            // Codes 0 and 2 draw full-screen art. They open the clip to offsetY 0, clipWidth
            // screenHeight and height screenHeight × 10 / 14 + 1 (320 gives 229), draw, then set
            // offsetY 8, clipWidth 288 and screenHeight2 202, whatever the values were before the
            // call. resetClip follows each change.
            case 0:
                game.offsetY = 0;
                game.clipWidth = game.screenHeight;
                game.screenHeight2 = game.screenHeight * 10 / 14 + 1;
                game.resetClip();
                game.clearScreen();
                game.drawSprite(0, 0, game.iconIds3[22]);
                game.drawIcon(0, 150, game.iconIds3[45]);
                game.offsetY = 8;
                game.clipWidth = 288;
                game.screenHeight2 = 202;
                game.resetClip();
                break;

            case 2:
                game.offsetY = 0;
                game.clipWidth = game.screenHeight;
                game.screenHeight2 = game.screenHeight * 10 / 14 + 1;
                game.resetClip();
                // Sixty tiles 4 pixels apart cover x 0 to 236 along the top and at y 150. When
                // screenHeight exceeds 297, the strip below 297 is filled with one color on each
                // pass of the loop.
                for (int i = 0; i < 240; i += 4) {
                    game.drawIcon(i, 0, game.dirtyFlagsK[0]);
                    game.drawIcon(i, 150, game.dirtyFlagsK[22]);
                    if (game.screenHeight > 297) {
                        game.fillRectRaw(0, 297, game.backgroundTiles, game.screenHeight, 72, 216, 248);
                    }
                }
                // Corner and edge sprites: the left ones sit at fixed x, the right ones are offset
                // from screenWidth2, and the lower ones from screenHeight2, so they follow the
                // clip height set above.
                game.drawSprite(0, game.screenHeight2 - 34, game.dirtyFlagsK[1]);
                game.drawSprite(19, game.screenHeight2 - 19, game.dirtyFlagsK[1]);
                game.drawSpriteMirrored(game.screenWidth2, game.screenHeight2 - 34, game.dirtyFlagsK[1], 1);
                game.drawSpriteMirrored(game.screenWidth2 - 29, game.screenHeight2 - 17, game.dirtyFlagsK[1], 1);
                game.drawSprite(0, 0, game.dirtyFlagsK[2]);
                game.drawSprite(0, 33, game.dirtyFlagsK[4]);
                game.drawSprite(9, 78, game.dirtyFlagsK[6]);
                game.drawSprite(0, 120, game.dirtyFlagsK[8]);
                game.drawSprite(game.screenWidth2 - 76, 0, game.dirtyFlagsK[3]);
                game.drawSprite(game.screenWidth2 - 54, 16, game.dirtyFlagsK[5]);
                game.drawSprite(game.screenWidth2 - 70, 102, game.dirtyFlagsK[7]);
                game.drawSprite(game.screenWidth2 - 30, 101, game.dirtyFlagsK[9]);
                game.drawSprite(game.screenWidth2 - 43, 147, game.dirtyFlagsK[10]);
                game.drawSprite(game.screenWidth2 - 9, 175, game.dirtyFlagsK[11]);
                game.drawSprite(0, game.screenHeight2 - 174, game.dirtyFlagsK[20]);
                game.offsetY = 8;
                game.clipWidth = 288;
                game.screenHeight2 = 202;
                game.resetClip();
                break;

            // Code 26 layers three bands and then rows of props with their own periods. One row
            // tiles every 64 pixels with cameraY % 46, another every 25 with % 18, and another
            // every 21 with % 15.
            case 26:
                game.drawTiledRegion(game.dirtyFlagsK[0], 0, 0, (game.screenWidth2 - 1) * 14 / 10, 126, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetF[1], game.cameraY * 14 / 10, game.boxY + 91,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 58, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetF[2], game.cameraY * 14 / 10, game.boxY + 149,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 46, 0, 0, 0, 0);
                for (int i = 0; i < (game.screenWidth2 + 46) * 14 / 10; i += 64) {
                    game.drawIcon(game.cameraY % 46 * 14 / 10 + i, game.boxY + 196 - 1, game.imageSetF[19]);
                }
                // The bottom row draws 49 tiles 10 pixels apart (i from 0 while i × 10 < 490),
                // choosing each image from bounceTable with i % 15.
                for (int i = 0; i * 10 < 490; i++) {
                    game.drawIcon(game.cameraY % 30 + i * 10, game.boxY
                            + (game.screenHeight2 - 30 - 29) * 14 / 10 + 3, game.imageSetF[game.bounceTable[i % 15]]);
                }
                for (int i = 0; i < (game.screenWidth2 * 2 + 36) * 14 / 10; i += 25) {
                    game.drawIcon(game.cameraY % 18 * 14 / 10 + i, game.boxY + 77, game.imageSetF[7]);
                }
                game.drawIcon((game.cameraY + 44) * 14 / 10, game.boxY + 84, game.imageSetF[8]);
                game.drawIcon((game.cameraY + 72) * 14 / 10, game.boxY + 84, game.imageSetF[8]);
                game.drawTiledRegion(game.imageSetF[11], (game.cameraY + 140) * 14 / 10, game.boxY + 63, 112, 5, 0, 0,
                        0, 0);
                game.drawIcon((game.cameraY + 132) * 14 / 10, game.boxY + 63, game.imageSetF[9]);
                game.drawIcon((game.cameraY + 144) * 14 / 10, game.boxY + 63, game.imageSetF[10]);
                game.drawIcon((game.cameraY + 102) * 14 / 10, game.boxY + 116, game.imageSetF[13]);
                game.drawIcon((game.cameraY + 116) * 14 / 10, game.boxY + 110, game.imageSetF[14]);
                // The same prop images are drawn again through drawSpriteRotatedAt with arguments
                // 0, 0, 1, 0 at offsets 209 to 309.
                game.drawSpriteRotatedAt((game.cameraY + 309) * 14 / 10, game.boxY + 84, game.imageSetF[8], 0, 0, 1,
                        0);
                game.drawSpriteRotatedAt((game.cameraY + 281) * 14 / 10, game.boxY + 84, game.imageSetF[8], 0, 0, 1,
                        0);
                game.drawSpriteRotatedAt((game.cameraY + 221) * 14 / 10, game.boxY + 63, game.imageSetF[9], 0, 0, 1,
                        0);
                game.drawSpriteRotatedAt((game.cameraY + 209) * 14 / 10, game.boxY + 63, game.imageSetF[10], 0, 0, 1,
                        0);
                game.drawSpriteRotatedAt((game.cameraY + 251) * 14 / 10, game.boxY + 116, game.imageSetF[13], 0, 0, 1,
                        0);
                game.drawSpriteRotatedAt((game.cameraY + 237) * 14 / 10, game.boxY + 110, game.imageSetF[14], 0, 0, 1,
                        0);
                game.drawSpriteRotatedAt((game.cameraY + 297) * 14 / 10, game.boxY + 127, game.imageSetF[17], 0, 0, 1,
                        0);
                for (int i = 0; i < (game.screenWidth2 * 2 + 30) * 14 / 10; i += 21) {
                    game.drawIcon(game.cameraY % 15 * 14 / 10 + i, game.boxY + 134, game.imageSetF[15]);
                }
                game.drawIcon((game.cameraY + 56) * 14 / 10, game.boxY + 127, game.imageSetF[17]);
                game.drawIcon((game.cameraY + 152) * 14 / 10, game.boxY + 109, game.imageSetF[18]);
                break;

            // Codes 3 and 7 share one scene: imageSetA bands 0, 2 and 1, then seven props repeated
            // every 288 pixels until (screenWidth2 + 30) × 14 / 10 is passed.
            case 3:
            case 7:
                // Bands start at cameraY × 14 / 10 and are (screenWidth2 - cameraY) × 14 / 10
                // wide, so their right end stays near screenWidth2 × 14 / 10 whatever the camera.
                // Example: cameraY 50 and screenWidth2 240 give x 70 and width 266, ending at 336.
                game.drawTiledRegion(game.imageSetA[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 150, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[2], game.cameraY * 14 / 10, game.boxY - 5, (game.screenWidth2 - game.cameraY) * 14 / 10, 95, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[1], game.cameraY * 14 / 10, game.boxY + 78 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 11, 0, 0, 0, 0);
                // Each pass shifts the whole prop group by i, and the % 206 keeps each prop's own
                // offset inside one 288-pixel period.
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 8) % 206 * 14 / 10 + i, game.boxY + 23, game.imageSetA[3]);
                    game.drawIcon((game.cameraY + 104) % 206 * 14 / 10 + i, game.boxY + 23, game.imageSetA[3]);
                    game.drawIcon((game.cameraY + 32) % 206 * 14 / 10 + i, game.boxY + 23, game.imageSetA[4]);
                    game.drawTiledRegion(game.imageSetA[7], (game.cameraY + 128) % 206 * 14 / 10 + i, game.boxY + 5, 50, 84, 0, 0, 0, 0);
                    game.drawIcon((game.cameraY + 5) % 206 * 14 / 10 + i, game.boxY + 58, game.imageSetA[5]);
                    game.drawIcon((game.cameraY + 21) % 206 * 14 / 10 + i, game.boxY + 63, game.imageSetA[5]);
                    game.drawIcon((game.cameraY + 88) % 206 * 14 / 10 + i, game.boxY + 53, game.imageSetA[6]);
                }
                break;

            // Code 4 keeps the ground and edge bands of code 3 with a different backdrop
            // (imageSetA[8]) and prop set.
            case 4:
                game.drawTiledRegion(game.imageSetA[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 150, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[8], game.cameraY * 14 / 10, game.boxY - 5, (game.screenWidth2 - game.cameraY) * 14 / 10, 95, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[1], game.cameraY * 14 / 10, game.boxY + 78 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 11, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 12) % 206 * 14 / 10 + i, game.boxY + 29, game.imageSetA[9]);
                    game.drawIcon((game.cameraY + 70) % 206 * 14 / 10 + i, game.boxY + 29, game.imageSetA[9]);
                    game.drawIcon((game.cameraY + 106) % 206 * 14 / 10 + i, game.boxY + 42, game.imageSetA[11]);
                    game.drawIcon((game.cameraY + 0) % 206 * 14 / 10 + i, game.boxY + 89, game.imageSetA[13]);
                    game.drawIcon((game.cameraY + 94) % 206 * 14 / 10 + i, game.boxY + 89, game.imageSetA[13]);
                    game.drawTiledRegion(game.imageSetA[10], (game.cameraY + 153) % 206 * 14 / 10 + i, game.boxY + 35, 8, 43, 0, 0, 0, 0);
                    game.drawIcon((game.cameraY + 52) % 206 * 14 / 10 + i, game.boxY + 61, game.imageSetA[12]);
                }
                break;

            // Code 5 stacks two 50-high ground bands, repeats a prop group that also redraws a
            // 30-high imageSetA[22] band on each pass, and adds a lower band pair at boxY 186 and
            // 229.
            case 5:
                game.drawTiledRegion(game.imageSetA[20], game.cameraY * 14 / 10, game.boxY + 89,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 50, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[0], game.cameraY * 14 / 10, game.boxY + 140 - 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 50, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[14], game.cameraY * 14 / 10, game.boxY - 5,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 95, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 4) % 206 * 14 / 10 + i, game.boxY + 43, game.imageSetA[15]);
                    game.drawIcon((game.cameraY + 81) % 206 * 14 / 10 + i, game.boxY + 43, game.imageSetA[15]);
                    game.drawIcon((game.cameraY + 106) % 206 * 14 / 10 + i, game.boxY + 16, game.imageSetA[16]);
                    game.drawIcon((game.cameraY + 140) % 206 * 14 / 10 + i, game.boxY + 35, game.imageSetA[18]);
                    game.drawIcon((game.cameraY + 94) % 206 * 14 / 10 + i, game.boxY + 60, game.imageSetA[19]);
                    game.drawIcon((game.cameraY + 42) % 206 * 14 / 10 + i, game.boxY + 65, game.imageSetA[19]);
                    game.drawIcon((game.cameraY + 16) % 206 * 14 / 10 + i, game.boxY + 81, game.imageSetA[17]);
                    game.drawIcon((game.cameraY + 29) % 206 * 14 / 10 + i, game.boxY + 89, game.imageSetA[17]);
                    game.drawIcon((game.cameraY + 125) % 206 * 14 / 10 + i, game.boxY + 88, game.imageSetA[17]);
                    // This band is not wrapped by % 206, so each copy starts at the scaled camera
                    // x plus i.
                    game.drawTiledRegion(game.imageSetA[22], game.cameraY * 14 / 10 + i, game.boxY + 109,
                            (game.screenWidth2 - game.cameraY) * 14 / 10, 30, 0, 0, 0, 0);
                    game.drawIcon((game.cameraY + 34) % 206 * 14 / 10 + i, game.boxY + 117, game.imageSetA[21]);
                    game.drawIcon((game.cameraY + 100) % 206 * 14 / 10 + i, game.boxY + 117, game.imageSetA[21]);
                }
                game.drawTiledRegion(game.imageSetA[23], game.cameraY * 14 / 10, game.boxY + 186,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 43, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[1], game.cameraY * 14 / 10, game.boxY + 229,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 11, 0, 0, 0, 0);
                break;

            // Code 6 is code 5 with a 100-high lower ground band and without the bottom band pair.
            case 6:
                game.drawTiledRegion(game.imageSetA[20], game.cameraY * 14 / 10, game.boxY + 89,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 50, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[0], game.cameraY * 14 / 10, game.boxY + 140 - 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 100, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[14], game.cameraY * 14 / 10, game.boxY - 5,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 95, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 4) % 206 * 14 / 10 + i, game.boxY + 43, game.imageSetA[15]);
                    game.drawIcon((game.cameraY + 81) % 206 * 14 / 10 + i, game.boxY + 43, game.imageSetA[15]);
                    game.drawIcon((game.cameraY + 106) % 206 * 14 / 10 + i, game.boxY + 16, game.imageSetA[16]);
                    game.drawIcon((game.cameraY + 140) % 206 * 14 / 10 + i, game.boxY + 35, game.imageSetA[18]);
                    game.drawIcon((game.cameraY + 94) % 206 * 14 / 10 + i, game.boxY + 60, game.imageSetA[19]);
                    game.drawIcon((game.cameraY + 42) % 206 * 14 / 10 + i, game.boxY + 65, game.imageSetA[19]);
                    game.drawIcon((game.cameraY + 16) % 206 * 14 / 10 + i, game.boxY + 81, game.imageSetA[17]);
                    game.drawIcon((game.cameraY + 29) % 206 * 14 / 10 + i, game.boxY + 89, game.imageSetA[17]);
                    game.drawIcon((game.cameraY + 125) % 206 * 14 / 10 + i, game.boxY + 88, game.imageSetA[17]);
                    game.drawTiledRegion(game.imageSetA[22], game.cameraY * 14 / 10 + i, game.boxY + 109,
                            (game.screenWidth2 - game.cameraY) * 14 / 10, 30, 0, 0, 0, 0);
                    game.drawIcon((game.cameraY + 34) % 206 * 14 / 10 + i, game.boxY + 117, game.imageSetA[21]);
                    game.drawIcon((game.cameraY + 100) % 206 * 14 / 10 + i, game.boxY + 117, game.imageSetA[21]);
                }
                break;

            // Code 8 uses imageSetB for the usual three bands and seven props repeated every 288
            // pixels.
            case 8:
                game.drawTiledRegion(game.imageSetB[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetB[2], game.cameraY * 14 / 10, game.boxY - 5, (game.screenWidth2 - game.cameraY) * 14 / 10, 95, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetB[1], game.cameraY * 14 / 10, game.boxY + 77 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 12, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 114) % 206 * 14 / 10 + i, game.boxY + 22, game.imageSetB[3]);
                    game.drawIcon((game.cameraY + 135) % 206 * 14 / 10 + i, game.boxY + 22, game.imageSetB[3]);
                    game.drawIcon((game.cameraY + 156) % 206 * 14 / 10 + i, game.boxY + 22, game.imageSetB[3]);
                    game.drawIcon((game.cameraY + 50) % 206 * 14 / 10 + i, game.boxY + 4, game.imageSetB[4]);
                    game.drawIcon((game.cameraY + 93) % 206 * 14 / 10 + i, game.boxY + 4, game.imageSetB[4]);
                    game.drawIcon((game.cameraY + 61) % 206 * 14 / 10 + i, game.boxY + (3 - 1), game.imageSetB[5]);
                    game.drawIcon((game.cameraY + 10) % 206 * 14 / 10 + i, game.boxY + 22, game.imageSetB[6]);
                }
                break;

            // Code 9 draws ground from boxY 140, then 23 drawIcon calls at one fixed point, then
            // edge bands at boxY 113 and 128 and two props per 288-pixel pass.
            case 9:
                game.drawTiledRegion(game.imageSetB[0], game.cameraY * 14 / 10, game.boxY + 140,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 100, 0, 0, 0, 0);
                // 0x17 is 23. Each call passes i + 1, so the third argument runs from 1 to 23.
                for (int i = 0; i < 0x17; i++) {
                    game.drawIcon(123, game.boxY - 21 + 74, i + 1);
                }
                game.drawTiledRegion(game.imageSetB[1], game.cameraY * 14 / 10, game.boxY + 127 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 12, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetB[14], game.cameraY * 14 / 10, game.boxY + 112 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 15, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 126) % 206 * 14 / 10 + i, game.boxY + 0, game.imageSetB[13]);
                    game.drawIcon((game.cameraY + 106) % 206 * 14 / 10 + i, game.boxY + 116, game.imageSetB[15]);
                }
                break;

            // Code 10 is code 8 with imageSetB 7 and 8 for the edge and backdrop and its own
            // props.
            case 10:
                game.drawTiledRegion(game.imageSetB[0], game.cameraY * 14 / 10, game.boxY + 89,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetB[8], game.cameraY * 14 / 10, game.boxY - 5,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 95, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetB[7], game.cameraY * 14 / 10, game.boxY + 77 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 12, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 81) % 206 * 14 / 10 + i, game.boxY + 21, game.imageSetB[11]);
                    game.drawIcon((game.cameraY + 103) % 206 * 14 / 10 + i, game.boxY + 21, game.imageSetB[11]);
                    game.drawIcon((game.cameraY + 125) % 206 * 14 / 10 + i, game.boxY + 21, game.imageSetB[11]);
                    game.drawIcon((game.cameraY + 147) % 206 * 14 / 10 + i, game.boxY + 21, game.imageSetB[11]);
                    game.drawIcon((game.cameraY + 15) % 206 * 14 / 10 + i, game.boxY + 2 + 2, game.imageSetB[9]);
                    game.drawIcon((game.cameraY + 58) % 206 * 14 / 10 + i, game.boxY + 2 + 2, game.imageSetB[9]);
                    game.drawIcon((game.cameraY + 26) % 206 * 14 / 10 + i, game.boxY + 2, game.imageSetB[10]);
                }
                break;

            // Code 11 is code 9 plus a second edge pair at boxY 192 and 207 and the imageSetA[23]
            // band at 219.
            case 11:
                game.drawTiledRegion(game.imageSetB[0], game.cameraY * 14 / 10, game.boxY + 140,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 100, 0, 0, 0, 0);
                for (int i = 0; i < 0x17; i++) {
                    game.drawIcon(123, game.boxY - 21 + 74, i + 1);
                }
                game.drawTiledRegion(game.imageSetB[1], game.cameraY * 14 / 10, game.boxY + 127 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 12, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetB[14], game.cameraY * 14 / 10, game.boxY + 112 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 15, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 126) % 206 * 14 / 10 + i, game.boxY + 0, game.imageSetB[13]);
                    game.drawIcon((game.cameraY + 106) % 206 * 14 / 10 + i, game.boxY + 116, game.imageSetB[15]);
                }
                game.drawTiledRegion(game.imageSetB[1], game.cameraY * 14 / 10, game.boxY + 207,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 12, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetB[14], game.cameraY * 14 / 10, game.boxY + 191 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 15, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[23], game.cameraY * 14 / 10, game.boxY + 219,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 43, 0, 0, 0, 0);
                break;

            // Codes 12 and 28 share the imageSetC scene. Code 13 differs only in the backdrop
            // image (imageSetC[3]) and its y.
            case 12:
            case 28:
                game.drawTiledRegion(game.imageSetC[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[1], game.cameraY * 14 / 10, game.boxY + 78, (game.screenWidth2 - game.cameraY) * 14 / 10, 11, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[2], game.cameraY * 14 / 10, game.boxY - 11 + 1,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 88, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawTiledRegion(game.imageSetC[4], (game.cameraY + 4) % 206 * 14 / 10 + i, game.boxY + 72, 88, 22, 0, 0, 0, 0);
                    game.drawTiledRegion(game.imageSetC[5], (game.cameraY + 3) % 206 * 14 / 10 + i, game.boxY + 67, 88, 18, 0, 0, 0, 0);
                    game.drawIcon((game.cameraY + 128) % 206 * 14 / 10 + i, game.boxY + 71, game.imageSetC[6]);
                    game.drawIcon((game.cameraY + 146) % 206 * 14 / 10 + i, game.boxY + 71, game.imageSetC[6]);
                    game.drawIcon((game.cameraY + 138) % 206 * 14 / 10 + i, game.boxY + 54, game.imageSetC[6]);
                }
                break;

            case 13:
                game.drawTiledRegion(game.imageSetC[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[1], game.cameraY * 14 / 10, game.boxY + 78, (game.screenWidth2 - game.cameraY) * 14 / 10, 11, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[3], game.cameraY * 14 / 10, game.boxY - 11, (game.screenWidth2 - game.cameraY) * 14 / 10, 89, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawTiledRegion(game.imageSetC[4], (game.cameraY + 4) % 206 * 14 / 10 + i, game.boxY + 72, 88, 22, 0, 0, 0, 0);
                    game.drawTiledRegion(game.imageSetC[5], (game.cameraY + 3) % 206 * 14 / 10 + i, game.boxY + 67, 88, 18, 0, 0, 0, 0);
                    game.drawIcon((game.cameraY + 128) % 206 * 14 / 10 + i, game.boxY + 71, game.imageSetC[6]);
                    game.drawIcon((game.cameraY + 146) % 206 * 14 / 10 + i, game.boxY + 71, game.imageSetC[6]);
                    game.drawIcon((game.cameraY + 138) % 206 * 14 / 10 + i, game.boxY + 54, game.imageSetC[6]);
                }
                break;

            // Code 14 replaces the repeating props with fixed bands (imageSetA[23], imageSetC[7]
            // and imageSetC[5]).
            case 14:
                game.drawTiledRegion(game.imageSetC[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[1], game.cameraY * 14 / 10, game.boxY + 78, (game.screenWidth2 - game.cameraY) * 14 / 10, 11, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[2], game.cameraY * 14 / 10, game.boxY - 11, (game.screenWidth2 - game.cameraY) * 14 / 10, 89, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[23], game.cameraY * 14 / 10, game.boxY + 71,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 43, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[7], game.cameraY * 14 / 10, game.boxY + 95, (game.screenWidth2 - game.cameraY) * 14 / 10, 44, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[5], game.cameraY * 14 / 10, game.boxY + 56, (game.screenWidth2 - game.cameraY) * 14 / 10, 18, 0, 0, 0, 0);
                break;

            case 15:
                game.drawTiledRegion(game.imageSetC[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[1], game.cameraY * 14 / 10, game.boxY + 78, (game.screenWidth2 - game.cameraY) * 14 / 10, 11, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[2], game.cameraY * 14 / 10, game.boxY - 11, (game.screenWidth2 - game.cameraY) * 14 / 10, 89, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetA[23], game.cameraY * 14 / 10, game.boxY + 71,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 43, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[7], game.cameraY * 14 / 10, game.boxY + 95, (game.screenWidth2 - game.cameraY) * 14 / 10, 44, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetC[5], game.cameraY * 14 / 10, game.boxY + 56, (game.screenWidth2 - game.cameraY) * 14 / 10, 18, 0, 0, 0, 0);

                // Code 15 is code 14 with one more imageSetC[7] band at boxY 196.
                game.drawTiledRegion(game.imageSetC[7], game.cameraY * 14 / 10, game.boxY + 194 + 2,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 44, 0, 0, 0, 0);
                break;

            // Codes 16 and 29 share the imageSetD scene, with five props per 288-pixel pass.
            case 16:
            case 29:
                game.drawTiledRegion(game.imageSetD[0], game.cameraY * 14 / 10, game.boxY + 88, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetD[1], game.cameraY * 14 / 10, game.boxY + 21, (game.screenWidth2 - game.cameraY) * 14 / 10, 68, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 51) % 206 * 14 / 10 + i, game.boxY + 15 - 4, game.imageSetD[2]);
                    game.drawIcon((game.cameraY + 12) % 206 * 14 / 10 + i, game.boxY + 22 - (1), game.imageSetD[3]);
                    game.drawIcon((game.cameraY + 140) % 206 * 14 / 10 + i, game.boxY + 22 - (1), game.imageSetD[3]);
                    game.drawIcon((game.cameraY + 44) % 206 * 14 / 10 + i, game.boxY + 65, game.imageSetD[4]);
                    game.drawIcon((game.cameraY + 117) % 206 * 14 / 10 + i, game.boxY + 42, game.imageSetD[5]);
                }
                break;

            // Code 17 places props without the % 206 wrap, stepping by 302 up to (4 × screenWidth2
            // + 30) × 14 / 10, so its props scroll straight with cameraY instead of wrapping.
            case 17:
                game.drawTiledRegion(game.imageSetD[0], game.cameraY * 14 / 10, game.boxY + 88, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetD[1], game.cameraY * 14 / 10, game.boxY + 21, (game.screenWidth2 - game.cameraY) * 14 / 10, 68, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 * 4 + 30) * 14 / 10; i += 302) {
                    game.drawIcon((game.cameraY + 23) * 14 / 10 + i, game.boxY + 44, game.imageSetD[5]);
                    game.drawIcon((game.cameraY + 55) * 14 / 10 + i, game.boxY + 23, game.imageSetD[7]);
                    game.drawIcon((game.cameraY + 108) * 14 / 10 + i, game.boxY + 12, game.imageSetD[2]);
                    game.drawIcon((game.cameraY - 17) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);
                    game.drawIcon((game.cameraY + 22) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);
                    game.drawIcon((game.cameraY + 61) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);
                    game.drawIcon((game.cameraY + 159) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);

                    game.drawSpriteRotatedAt((game.cameraY + 51) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10], 0, 0, 1, 0);
                    game.drawIcon((game.cameraY + 51) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY + 52) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 38) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);
                    game.drawIcon((game.cameraY + 98) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10]);
                    game.drawIcon((game.cameraY + 75) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY + 70) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 85) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);
                    game.drawIcon((game.cameraY + 20) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10]);
                    game.drawIcon((game.cameraY - 3) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY - 8) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 7) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);
                    game.drawIcon((game.cameraY + 196) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10]);
                    game.drawIcon((game.cameraY + 173) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY + 168) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 183) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);

                    game.drawIcon((game.cameraY + 10) * 14 / 10 + i, game.boxY + (91 - 1), game.imageSetD[14]);
                    game.drawIcon((game.cameraY + 16) * 14 / 10 + i, game.boxY + 99, game.imageSetD[6]);
                    game.drawIcon((game.cameraY + 68) * 14 / 10 + i, game.boxY + (91 - 1), game.imageSetD[14]);
                    game.drawIcon((game.cameraY + 74) * 14 / 10 + i, game.boxY + 99, game.imageSetD[6]);
                }
                break;

            // Code 18 is code 17 plus the lower groups below.
            case 18:
                game.drawTiledRegion(game.imageSetD[0], game.cameraY * 14 / 10, game.boxY + 88, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetD[1], game.cameraY * 14 / 10, game.boxY + 21, (game.screenWidth2 - game.cameraY) * 14 / 10, 68, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 * 4 + 30) * 14 / 10; i += 302) {
                    game.drawIcon((game.cameraY + 23) * 14 / 10 + i, game.boxY + 44, game.imageSetD[5]);
                    game.drawIcon((game.cameraY + 55) * 14 / 10 + i, game.boxY + 23, game.imageSetD[7]);
                    game.drawIcon((game.cameraY + 108) * 14 / 10 + i, game.boxY + 12, game.imageSetD[2]);
                    game.drawIcon((game.cameraY - 17) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);
                    game.drawIcon((game.cameraY + 22) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);
                    game.drawIcon((game.cameraY + 61) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);
                    game.drawIcon((game.cameraY + 159) * 14 / 10 + i, game.boxY + 70, game.imageSetD[8]);

                    game.drawSpriteRotatedAt((game.cameraY + 51) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10], 0, 0, 1, 0);
                    game.drawIcon((game.cameraY + 51) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY + 52) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 38) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);
                    game.drawIcon((game.cameraY + 98) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10]);
                    game.drawIcon((game.cameraY + 75) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY + 70) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 85) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);
                    game.drawIcon((game.cameraY + 20) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10]);
                    game.drawIcon((game.cameraY - 3) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY - 8) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 7) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);
                    game.drawIcon((game.cameraY + 196) * 14 / 10 + i, game.boxY + 56, game.imageSetD[10]);
                    game.drawIcon((game.cameraY + 173) * 14 / 10 + i, game.boxY + 58, game.imageSetD[9]);
                    game.drawIcon((game.cameraY + 168) * 14 / 10 + i, game.boxY + 79, game.imageSetD[11]);
                    game.drawIcon((game.cameraY + 183) * 14 / 10 + i, game.boxY + 81, game.imageSetD[12]);

                    game.drawIcon((game.cameraY + 10) * 14 / 10 + i, game.boxY + (91 - 1), game.imageSetD[14]);
                    game.drawIcon((game.cameraY + 16) * 14 / 10 + i, game.boxY + 99, game.imageSetD[6]);
                    game.drawIcon((game.cameraY + 68) * 14 / 10 + i, game.boxY + (91 - 1), game.imageSetD[14]);
                    game.drawIcon((game.cameraY + 74) * 14 / 10 + i, game.boxY + 99, game.imageSetD[6]);
                }

                // Eight prop groups 243 pixels apart along boxY 187 and 196. Each group draws
                // three pairs 58 camera units apart.
                for (int i = 0; i < 8; i++) {
                    game.drawIcon((game.cameraY + -3) * 14 / 10 + 243 * i, game.boxY + (180 + 7), game.imageSetD[14]);
                    game.drawIcon((game.cameraY + 3) * 14 / 10 + 243 * i, game.boxY + 196, game.imageSetD[6]);
                    game.drawIcon((game.cameraY + 55) * 14 / 10 + 243 * i, game.boxY + (180 + 7), game.imageSetD[14]);
                    game.drawIcon((game.cameraY + 61) * 14 / 10 + 243 * i, game.boxY + 196, game.imageSetD[6]);
                    game.drawIcon((game.cameraY + 113) * 14 / 10 + 243 * i, game.boxY + (180 + 7), game.imageSetD[14]);
                    game.drawIcon((game.cameraY + 119) * 14 / 10 + 243 * i, game.boxY + 196, game.imageSetD[6]);
                }
                break;

            // Code 19 is code 9 without the second edge band. Its edge band is drawn inside the
            // repeat loop, each copy shifted by i.
            case 19:
                game.drawTiledRegion(game.imageSetB[0], game.cameraY * 14 / 10, game.boxY + 140,
                        (game.screenWidth2 - game.cameraY) * 14 / 10, 100, 0, 0, 0, 0);
                for (int i = 0; i < 0x17; i++) {
                    game.drawIcon(123, game.boxY - 21 + 74, i + 1);
                }
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawTiledRegion(game.imageSetB[1], game.cameraY * 14 / 10 + i, game.boxY + 127 + 1,
                            (game.screenWidth2 - game.cameraY) * 14 / 10, 12, 0, 0, 0, 0);
                    game.drawIcon((game.cameraY + 106) % 206 * 14 / 10 + i, game.boxY + 116, game.imageSetB[15]);
                }
                break;

            // Codes 20 to 23 use imageSetE. Code 20 draws two bands and a prop pair per pass, one
            // of them through drawSpriteRotatedAt.
            case 20:
                game.drawTiledRegion(game.imageSetE[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[1], game.cameraY * 14 / 10, game.boxY + 39, (game.screenWidth2 - game.cameraY) * 14 / 10, 50, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 96) % 206 * 14 / 10 + i, game.boxY + 44, game.imageSetE[2]);
                    game.drawSpriteRotatedAt((game.cameraY + 128) % 206 * 14 / 10 + i, game.boxY + 44, game.imageSetE[2], 0, 0, 1, 0);
                }
                break;

            // Code 21 swaps the middle band for imageSetE[3] and repeats three props.
            case 21:
                game.drawTiledRegion(game.imageSetE[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[3], game.cameraY * 14 / 10, game.boxY + 42, (game.screenWidth2 - game.cameraY) * 14 / 10, 47, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 20) % 206 * 14 / 10 + i, game.boxY + 65, game.imageSetE[4]);
                    game.drawIcon((game.cameraY + 125) % 206 * 14 / 10 + i, game.boxY + 65, game.imageSetE[4]);
                    game.drawIcon((game.cameraY + 96) % 206 * 14 / 10 + i, game.boxY + 64 - 1, game.imageSetE[5]);
                }

                break;

            // Code 22 adds an imageSetE[6] band over code 21's bands and draws no props.
            case 22:
                game.drawTiledRegion(game.imageSetE[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[3], game.cameraY * 14 / 10, game.boxY + 42, (game.screenWidth2 - game.cameraY) * 14 / 10, 47, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[6], game.cameraY * 14 / 10, game.boxY + 58, (game.screenWidth2 - game.cameraY) * 14 / 10, 82, 0, 0, 0, 0);
                break;

            // Code 23 is code 22 plus two lower bands at boxY 182 and 191.
            case 23:
                game.drawTiledRegion(game.imageSetE[0], game.cameraY * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[3], game.cameraY * 14 / 10, game.boxY + 42, (game.screenWidth2 - game.cameraY) * 14 / 10, 47, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[6], game.cameraY * 14 / 10, game.boxY + 58, (game.screenWidth2 - game.cameraY) * 14 / 10, 82, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[7], game.cameraY * 14 / 10, game.boxY + 182, (game.screenWidth2 - game.cameraY) * 14 / 10, 9, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[1], game.cameraY * 14 / 10, game.boxY + 191, (game.screenWidth2 - game.cameraY) * 14 / 10, 50, 0, 0, 0, 0);
                break;

            // Code 27 draws two UI images at fixed positions, the second 6 pixels right and 5
            // lower.
            case 27:
                game.drawSprite(0, 8, game.iconIds3[0]);
                game.drawSprite(0 + 6, 13, game.iconIds3[19]);
                break;

            // Code 1 clears to black and draws one sprite at the center point. While blinkPhase2
            // is non-zero, it also draws a tinted 55 × 35 overlay above the sprite.
            case 1:
                game.fillScreen(0, 0, 0);
                game.drawSprite(game.centerX, game.centerY - 5, game.dirtyFlagsK[21]);
                if (game.blinkPhase2 != 0) {
                    game.drawTiledTinted(24, game.centerX - 27, game.centerY - 52, 55, 35, 64, 0, 0, 0);
                }
                break;

            // Code 25 is code 21 shifted by frameTimer. Band x is (cameraY - frameTimer × 10)
            // scaled by 14/10, like the widths, so it keeps pace with the props.
            // Example: frameTimer 3 and cameraY 0 move each band start 42 pixels left. The
            // props subtract frameTimer × 10 before the % 206, and in Java that remainder is
            // negative when the sum is negative.
            case 25:
                game.drawTiledRegion(game.imageSetE[0], (game.cameraY - game.frameTimer * 10) * 14 / 10, game.boxY + 89, (game.screenWidth2 - game.cameraY + game.frameTimer * 10) * 14 / 10, 151, 0, 0, 0, 0);
                game.drawTiledRegion(game.imageSetE[3], (game.cameraY - game.frameTimer * 10) * 14 / 10, game.boxY + 42, (game.screenWidth2 - game.cameraY + game.frameTimer * 10) * 14 / 10, 47, 0, 0, 0, 0);
                for (int i = 0; i <= (game.screenWidth2 + 30) * 14 / 10; i += 288) {
                    game.drawIcon((game.cameraY + 20 - game.frameTimer * 10) % 206 * 14 / 10 + i, game.boxY + 65, game.imageSetE[4]);
                    game.drawIcon((game.cameraY + 125 - game.frameTimer * 10) % 206 * 14 / 10 + i, game.boxY + 65, game.imageSetE[4]);
                    game.drawIcon((game.cameraY + 96 - game.frameTimer * 10) % 206 * 14 / 10 + i, game.boxY + 64, game.imageSetE[5]);
                }
                break;

            default:
                break;
        }
    }
}

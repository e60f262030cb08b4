/*
 * Runs the per-frame logic of a canvas game: a helper unit that trails the player and performs
 * scripted actions, a horizontally scrolling camera, lane snapping for enemies, and per-slot
 * entity updates. updatePlayer treats comboPhase as a state machine: it picks a target or advances
 * a frame counter according to leftUnitType, then eases the helper's position (highlightOffsetX,
 * playerY) toward a goal. updateCamera first clamps playerX inside the world, then eases cameraY
 * toward it. Entity data lives in parallel arrays indexed by slot, and these arrays are read and
 * written by both the helper logic and moveEnemy.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2 extends Canvas implements Runnable {
    /**
     * updateAllEnemies hands every slot to this object, so it must be set before that method runs.
     */
    EntityUpdater renderer;
    /**
     * With fireCount, checked only at type-12 phase 3: if fire is held and the count is nonzero,
     * the action is cancelled back to idle.
     */
    boolean fireHeld = false;
    int fireCount = 0;

    ////////////// Logic //////////////
    final int L_EXIT = 30;
    final int L_ACTION = 34;

    ////////////// Level //////////////
    public int activeCount = 0;
    public final int levelCount;
    /**
     * Entries 17 + leftUnitType give the helper's base animation; entries 31 to 34 are the action
     * frames for the strike, grab, dash and spin.
     */
    public final int[] iconIds2;

    ////////////// Player //////////////
    public int comboPhase;  // 0 = off, 1 = idle, 2..99 = action in progress, 10000 = returning
    public int leftUnitType;
    public final int maxRows;
    /**
     * For type 9 it steps through a strike cycle 0, 1, 2; at idle it wraps 0..7 and indexes
     * frameIndices and frameTable.
     */
    public int leftTick = 0;
    public int animTick2 = 0, animFrame3 = 0;
    public int facing = 0;
    int facing2 = 0;
    int alive = 0;
    int playerX = 0;
    /**
     * Helper x position; playerY is the helper's y, and highlightHeight is its vertical draw
     * offset.
     */
    public int highlightOffsetX = 0;
    public int playerY = 0;
    public int highlightHeight = 0;
    public int frameCode;
    public int[] frameTable;
    /**
     * Read with leftTick at idle, so it needs at least 8 entries.
     */
    public int[] frameIndices;
    public int auxValue;
    /**
     * Scratch value holding the camera step for the current frame.
     */
    int attackRange = 0;
    int currentStep = 0;

    /////////////  ScreenY /////////
    int cameraY = 0;
    int boxY = 0;
    int tick = 0;

    /**
     * World width measured in screens; multiplied by screenWidth2.
     */
    int flag = 0;

    ////////////// Stage //////////////
    int state;
    int altFlag = 0;
    ////////////// Scroll //////////////
    int clampEnabled;
    /**
     * When 1, the camera is kept inside the world edges.
     */
    int actionFlag = 0;

    int bannerHeight = 0, bannerOffset = 0;

    /**
     * Resting y the helper eases back to when it is not acting.
     */
    int playerLane;

    int[] ys;  //敌人y

    int[] animIds;
    int[] hitPoints;
    /**
     * Grows by 2 on every frame moveEnemy shifts the entity between lanes.
     */
    int[] attackTicks;

    int[] spriteX2;

    /**
     * Kind code per slot: -1 means empty, 23 is the type-9 target kind, and kinds 22, 23 and 3 are
     * immune to the type-11 dash.
     */
    int[] blockedLanes;

    ////////////// List形式敌人 //////////////

    int[] buffer, active,

            enemyKinds, objectLayer,

    ////////////// Animation //////////////
    delays, cellX, cellY,

    ////////////// Effect //////////////
    frames;

    /**
     * moveEnemy assumes laneTop < laneMid < laneBottom and spacing wider than 17.
     */
    int laneTop, laneMid, laneBottom;
    int screenWidth2;


    /**
     * Skipped while comboPhase is 0 or state is L_ACTION; otherwise it picks a target, advances
     * the active action or eases back to the follow point, then sets the animation frame.
     */
    void updatePlayer() {
        //PLAYER STATE
        if (comboPhase != 0 && state != L_ACTION) {
            // Resets the base animation every frame; the action branches below overwrite it.
            animTick2 = iconIds2[17 + leftUnitType];
            animFrame3 = 0;
            if (comboPhase == 1) {
                // The first qualifying slot becomes the target; later slots replace it only if
                // they are closer in x. For example, with highlightOffsetX 100, a slot at 130
                // beats one at 60.
                if (leftUnitType == 9) {
                    // pick the nearest entity of kind 23 as target
                    for (int index = 0; index < 20; index++) {
                        if (blockedLanes[index] == 23 && hitPoints[index] >= 3 && buffer[index] > 0) {
                            if (comboPhase == 1) {
                                comboPhase = 2 + index;
                                leftTick = 0;
                            } else if (abs(spriteX2[index] - highlightOffsetX) < abs(spriteX2[comboPhase - 2] - highlightOffsetX)) {
                                comboPhase = 2 + index;
                                leftTick = 0;
                            }
                        }
                    }
                } else if (leftUnitType == 10) {//切换攻击对象
                    // Searches 25 slots. A slot qualifies when active is 0, delays is strictly
                    // between 8 and 1000, and the kind is 2, 3 or 4.
                    for (int index = 0; index < 25; index++) {
                        if (active[index] == 0 && delays[index] > 8 && delays[index] < 1000 &&
                                (enemyKinds[index] == 2 || enemyKinds[index] == 3 || enemyKinds[index] == 4)) {
                            if (comboPhase == 1) {
                                comboPhase = 2 + index;
                            } else if (abs(cellX[index] - highlightOffsetX) < abs(cellX[comboPhase - 2] - highlightOffsetX)) {
                                comboPhase = 2 + index;
                            }
                        }
                    }
                }
            }
            if (comboPhase == 10000) {
                // Returning ends once the helper is within 8 px of the follow point: 20 px left of
                // the player when facing is 0, right otherwise.
                if (abs(highlightOffsetX - (playerX + 20 * (facing == 0 ? -1 : 1))) < 8) {
                    comboPhase = 1;
                }
            }
            if ((comboPhase) > 1 && (comboPhase) < 100) {
                if (leftUnitType == 9) {
                    // Gives up and returns to idle once the target changes kind or its buffer
                    // reaches 0.
                    if (blockedLanes[comboPhase - 2] == 23 && buffer[comboPhase - 2] > 0) {
                        int x = (spriteX2[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 8 : -8)));
                        int y = (ys[comboPhase - 2] - playerY);
                        // Moves half the remaining gap, clamped to 1..10 px: a gap of 30 gives 10,
                        // a gap of 5 gives 2, a gap of 1 gives 1.
                        highlightOffsetX += (x > 0 ? 1 : (x < 0 ? -1 : 0)) * max(1, min(10, abs(x) >> 1));
                        playerY += (y > 0 ? 1 : (y < 0 ? -1 : 0)) * max(1, min(10, abs(y) >> 1));

                        if (ys[comboPhase - 2] == playerY) {
                            // Once the rows match, the strike runs 0, 1, 2 and back: 0 waits until
                            // x < 8 (any negative gap counts), 1 shows the frame, 2 spends one
                            // buffer unit, spawns, and adds an effect.
                            if (leftTick == 0) {
                                x = (spriteX2[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 8 : -8)));
                                if (x < 8) leftTick = 1;
                            } else if (leftTick == 1) {
                                animTick2 = iconIds2[31];
                                leftTick = 2;
                            } else {
                                leftTick = 0;
                                animTick2 = iconIds2[31];
                                buffer[comboPhase - 2]--;
                                trySpawn(highlightOffsetX + (facing == 0 ? 11 : (-11)), playerY, comboPhase - 2);
                                spawnEffect(1, highlightOffsetX + (facing == 0 ? (8) : (-8)), playerY, facing, -30);
                            }
                        }
                    } else {
                        comboPhase = 1;
                    }
                } else if (leftUnitType == 10) {
                    // A slot of -1 or a consumed slot (delays at 1000) ends the action.
                    if (active[comboPhase - 2] == -1 || (active[comboPhase - 2] == 0 && delays[comboPhase - 2] >= 1000)) {
                        comboPhase = 1;
                    } else {
                        int x = (cellX[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 6 : -6)));
                        int y = (cellY[comboPhase - 2] - playerY);
                        highlightOffsetX += (x > 0 ? 1 : (x < 0 ? -1 : 0)) * max(1, min(10, abs(x) >> 1));
                        playerY += (y > 0 ? 1 : (y < 0 ? -1 : 0)) * max(1, min(10, abs(y) >> 1));

                        if (cellY[comboPhase - 2] == playerY) {
                            if ((cellX[comboPhase - 2] - (highlightOffsetX + (facing == 0 ? 6 : -6))) < 6) {
                                animTick2 = iconIds2[32];

                                // Setting delays to 1000 marks the slot consumed, so the check
                                // above sends the helper back to idle on the next frame.
                                delays[comboPhase - 2] = 1000;
                                frames[comboPhase - 2] = 5;
                                objectLayer[comboPhase - 2] = 0;
                            }
                        }
                    }


                } else if (leftUnitType == 11) {
                    // Dash timeline: phases 3–4 snap to the lane, 5 steps 8 px, and 6–20 dash 20
                    // px per frame (300 px in all). Phase 21 returns to the player and lifts 150
                    // px, 22–40 wait, and anything past 40 goes back to idle.
                    comboPhase++;
                    if (comboPhase == 3 || comboPhase == 4) {
                        playerY = playerLane;
                        highlightHeight -= 5;
                        facing = facing2;
                    } else if (comboPhase == 5) {
                        highlightHeight -= 5;
                        highlightOffsetX += facing == 0 ? (8) : (-8);
                    } else if (comboPhase >= 6 && comboPhase <= 20) {
                        highlightOffsetX += facing == 0 ? (20) : (-20);
                        animTick2 = iconIds2[33];
                        for (int index = 0; index < 20; index++) {
                            if (blockedLanes[index] != -1 && blockedLanes[index] != 23 && blockedLanes[index] != 22 && ys[index] == playerY && blockedLanes[index] != 3) {
                                // Hits entities in the same row whose x is within 12 px of the
                                // helper's front edge.
                                if (abs(spriteX2[index] - (highlightOffsetX + (facing == 0 ? (12) : (-12)))) < 12) {
                                    animIds[index] = 3;
                                    activeCount = 2;
                                }
                            }
                        }
                    } else if (comboPhase == 21) {
                        highlightOffsetX = playerX;
                        playerY -= 150;
                    } else if (comboPhase > 40) {
                        comboPhase = 1;
                    }
                } else if (leftUnitType == 12) {
                    // Spin timeline: phase 3 shifts and may cancel, 4–20 move 20 px against facing
                    // while rising 20 px, and 21–40 wait. Past 40 the helper jumps a full screen
                    // off to one side and enters the returning state.
                    comboPhase++;
                    {
                        if (comboPhase == 3) {
                            highlightOffsetX += 20;
                            highlightHeight -= 10;
                            animTick2 = iconIds2[34];
                            if (fireHeld && fireCount != 0) {
                                comboPhase = 1;
                            }
                        } else if (comboPhase >= 4 && comboPhase <= 20) {
                            highlightOffsetX += facing == 0 ? (-20) : (20);
                            highlightHeight -= 20;
                            // Loops animFrame3 through 0..3 as the phase advances.
                            animFrame3 = (comboPhase + 1) % 4;
                        } else if (comboPhase > 40) {
                            highlightOffsetX = highlightOffsetX > playerX ? screenWidth2 : -screenWidth2;
                            playerY = playerLane;
                            comboPhase = 10000;
                        }
                    }
                }
            } else {
                // Idle and returning: the follow point is 20 px behind the player. Each step is
                // half the gap, capped at 10 px for x and 12 px for y, and clamped so it never
                // overshoots; a gap of 7 gives a step of 3.
                facing = facing2;
                int targetX = (playerX + 20 * (facing == 0 ? -1 : 1));
                if (highlightOffsetX != targetX) {
                    if (highlightOffsetX > targetX) {
                        highlightOffsetX -= max(1, min(10, ((highlightOffsetX - targetX) >> 1)));
                        if (highlightOffsetX < targetX) highlightOffsetX = targetX;
                    } else if (highlightOffsetX < targetX) {
                        highlightOffsetX += max(1, min(10, ((targetX - highlightOffsetX) >> 1)));
                        if (highlightOffsetX > targetX) highlightOffsetX = targetX;
                    }
                }
                int targetY = playerLane;
                if (playerY != targetY) {
                    if (playerY > targetY) {
                        playerY -= max(1, min(12, ((playerY - targetY) >> 1)));
                        if (playerY < targetY) playerY = targetY;
                    } else if (playerY < targetY) {
                        playerY += max(1, min(12, ((targetY - playerY) >> 1)));
                        if (playerY > targetY) playerY = targetY;
                    }
                }
            }
            //animation
            if (comboPhase == 1 || comboPhase == 10000) {
                // Idle and returning loop an 8-frame bob taken from frameIndices.
                leftTick = (leftTick + 1) % 8;
                highlightHeight = frameIndices[leftTick];
            } else if (leftUnitType == 9) {
                // During a type-9 action the helper is lifted 1 px, or 7 px on the strike frame.
                highlightHeight = -1;
                if (leftTick == 1) highlightHeight = -7;
            }

            frameCode = frameTable[leftTick];
        }
    }


    /**
     * Clamping must run before the camera step, because that step reads playerX.
     */
    void updateCamera() {
        // 跟随视角
        int worldWidth = screenWidth2 * flag;

        // keep the player inside the world
        if (clampEnabled != 0) {
            // The margins flip with facing: 8 px on the trailing side and 26 px on the leading
            // side.
            if (facing2 == 0) {
                if (playerX < 8) {
                    playerX = 8;
                }
                if (playerX > worldWidth - 26) {
                    playerX = worldWidth - 26;
                }
            } else {
                if (playerX < 26) {
                    playerX = 26;
                }
                if (playerX > worldWidth - 8) {
                    playerX = worldWidth - 8;
                }
            }
        }
        // move the camera toward the player, halving large steps
        if (alive == 0) {
            // While alive is 0, the player's screen x is kept between one third and one half of
            // the screen when facing is 0, and between one half and two thirds otherwise. Gaps
            // over 10 are halved per frame, so 30 moves 15 and 8 moves 8.
            if (facing2 == 0) {
                if (cameraY + playerX < screenWidth2 / 3) {
                    attackRange = screenWidth2 / 3 - (cameraY + playerX);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY += attackRange;
                }
                if (cameraY + playerX > screenWidth2 >> 1) {
                    attackRange = cameraY + playerX - (screenWidth2 >> 1);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY -= attackRange;
                }
            } else {
                if (cameraY + playerX < screenWidth2 >> 1) {
                    attackRange = (screenWidth2 >> 1) - (cameraY + playerX);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY += attackRange;
                }
                if (cameraY + playerX > screenWidth2 - screenWidth2 / 3) {
                    attackRange = cameraY + playerX - (screenWidth2 - screenWidth2 / 3);
                    if (attackRange > 10) attackRange /= 2;
                    cameraY -= attackRange;
                }
            }
        } else if (state == L_EXIT) {
            // Exit mode pushes the player toward the one-third mark when facing is 0, or the
            // two-thirds mark otherwise.
            if (facing2 == 0) {
                if (cameraY + playerX > screenWidth2 / 3) {
                    attackRange = cameraY + playerX - screenWidth2 / 3;
                    if (attackRange > 10) attackRange /= 2;
                    cameraY -= attackRange;
                }
            }
            else if (cameraY + playerX < screenWidth2 / 3 * 2) {
                attackRange = screenWidth2 / 3 * 2 - (cameraY + playerX);
                if (attackRange > 10) attackRange /= 2;
                cameraY += attackRange;
            }
        }
        // Keeps the camera within [screenWidth2 - worldWidth, 0]; for a width of 240 and flag 3,
        // that is [-480, 0].
        if (actionFlag == 1) {
            if (cameraY > 0) cameraY = 0;
            if (cameraY < -worldWidth + screenWidth2) cameraY = -worldWidth + screenWidth2;
        }
        // Banner position follows the scroll offset, and bannerOffset copies boxY.
        bannerHeight = -cameraY;
        bannerOffset = 0 + boxY;
    }

    /**
     * Pulls an entity toward a lane at 3 px per frame. From up to 17 px below a lane it rises to
     * that lane; further down it sinks to the next lane, clamped so it never overshoots. With
     * laneTop 40, y 50 becomes 47 and y 60 becomes 63. Entities above laneTop or below laneBottom
     * are left alone.
     */
    void moveEnemy(int index) {
        //上升下降
        if (ys[index] == laneTop || ys[index] == laneMid || ys[index] == laneBottom) return;

        if (ys[index] > laneTop && ys[index] <= laneTop + 17) {
            attackTicks[index] += 2;
            ys[index] -= 3;
            if (ys[index] < laneTop) ys[index] = laneTop;

        } else if (ys[index] > laneTop + 17 && ys[index] < laneMid) {
            attackTicks[index] += 2;
            ys[index] += 3;
            if (ys[index] > laneMid) ys[index] = laneMid;

        } else if (ys[index] > laneMid && ys[index] <= laneMid + 17) {
            attackTicks[index] += 2;
            ys[index] -= 3;
            if (ys[index] < laneMid) ys[index] = laneMid;

        } else if (ys[index] > laneMid + 17 && ys[index] < laneBottom) {
            attackTicks[index] += 2;
            ys[index] += 3;
            if (ys[index] > laneBottom) ys[index] = laneBottom;

        }
    }


    /**
     * Updates slots 0..19 in order through the renderer.
     */
    void updateAllEnemies() {
        int total = 0;
        for (int index = 0; index < 20; index++) {
            renderer.updateEntity(index);
        }
    }

}

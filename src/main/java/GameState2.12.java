/*
 * Runs the player's per-tick action sequences for a Canvas screen. advanceAction reads the running
 * action from state and its step counter from subState, then moves that counter on. For each step
 * it sets a frame from frameIds, shifts playerX, playerLane and bobOffset, spawns effects, and
 * applies damage, healing or gold changes. A sequence reports that it has finished by writing
 * nextState2: usually 0, or another action id when a combo chains or health has run out. Moves
 * that hit enemies scan twenty enemy slots held in parallel arrays (blockedLanes, spriteX2, ys,
 * currentValues and others) and only touch slots inside the strip that starts at bannerHeight and
 * is screenWidth2 wide. The death sequence (34) saves a copy of coins, cuts them, saves through
 * game and then waits on confirmRequest for a revive answer.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2 extends Canvas implements Runnable
{
	/**
	 * Gets storeSave calls at the first and fifth death steps and after a revive, so it must be
	 * set before state 34 runs.
	 */
	SaveManager game;
    /**
     * Multiplies the per-tick damage of the homing shot in state 16: each tick in its damage
     * window removes hitDamage * damageTable[gridHeight[2]], e.g. 2 * 15 = 30.
     */
    int hitDamage = 2; // 玩家伤害倍率
    // ===== 常量定义 =====
    private static final int MAX_GIRDS = 20;
    
    /**
     * Reset to 0 whenever the death sequence finishes without a revive.
     */
    public int cursor;
/**
 * Set to 2 on the last dash step of state 15 and whenever state 16 deals damage; set to 0 just
 * before state 36 hits its targets.
 */
public int activeCount;
    // ===== 游戏数组 =====
    public final int[] frameIds;           // 动画帧图片数组
    /**
     * Used by the combo chain as an index into slotKinds, and only when it lies in 0 to 5.
     */
    public int score;
    
    /**
     * Indexed by gridHeight[2]; the same index also lengthens the damage window of state 16, so a
     * higher entry hits both harder and for more ticks.
     */
    public final int[] damageTable;        // 攻击伤害
    /**
     * Indexed by gridHeight[3]; its entry is added five times per heal sequence (state 17).
     */
    public final int[] healTable;          // 回血数据
    
    // ===== 游戏状态 =====
    int centerX;
    /**
     * Scratch aim X for the homing shot of state 16, recomputed on every tracking step from the
     * locked enemy's sprite.
     */
    int attackChance;
    /**
     * Scratch aim Y for the same shot, taken from the locked enemy's ys entry.
     */
    int attackRight;
    /**
     * Set to 12 when a revive is accepted but none are left.
     */
    int endTimer;
    /**
     * Set to 4 together with endTimer when no revives are left.
     */
    int dialogMode;
    int actionKind;
    /**
     * During the last fall frame of death (state 34, step 6), -7 holds the body in place instead
     * of sliding it back 2 pixels.
     */
    int keyCode;
    /**
     * Holds the scroll position negated: state 15 compares -cameraY with the player's X and eases
     * it 10 pixels per tick.
     */
    int cameraY;
    /**
     * When 50, the second group of level/cell triggers at the end of state 33 is skipped.
     */
    int abortCode;
    /**
     * level and cellCode together pick which trigger fires when the walk of state 33 stops.
     */
    int level;
    int cellCode;
    int tick;
    /**
     * Reset to 0 each time stageCode is rewritten by a trigger or by death.
     */
    int actionCounter;
    /**
     * Given fixed codes by the state 33 triggers and by death; 980000 suppresses the death burst
     * and is never overwritten by it.
     */
    int stageCode;

    /**
     * Selects the branch of advanceAction; 0, 13 and 35 have no branch, so a call then changes
     * nothing.
     */
    int state;						// 动画标识
    /**
     * Written by advanceAction to end or chain a sequence; this method never copies it into state,
     * and the revive path sets state directly instead.
     */
    int nextState2;						// 下一个动作状态
    /**
     * Most branches increment it first, so a sequence's first call sees step 1 only if it was 0
     * before, as the revive path sets explicitly; some branches decrement it to wait on a step.
     */
    int subState;					// 动画帧计数 

    /**
     * Index 2 sets the damage level and window length of state 16; index 3 sets the heal amount of
     * state 17.
     */
    int[] gridHeight;
    
    /**
     * health is capped here after every heal and reset to this value on revive.
     */
    int maxHp;							//人物最大生命    
    /**
     * Hurt sequences 26 to 29 request death (34) once this is 0 or below.
     */
    int health;						//当前血量
    
    int bonusTick;
    /**
     * Cut at death step 5 to four fifths when at least 10, otherwise reduced by one.
     */
    int coins;
    
    /**
     * Copy of coins taken just before the death cut, handed back on revive.
     */
    int savedGold;
    
    /**
     * Set to 1 at the end of the hurt sequences 26, 27 and 28.
     */
    int cooldown;
    
    /**
     * Value 3 lets states 1 to 6 chain at step 3 and is consumed (set to 0) when they do; hurt and
     * death clear it, and states 24/25 repeat while it is nonzero after collectItems.
     */
    int actionFlags;
    
    /**
     * In states 7 to 12 it instead holds a value from randomRange(3, 5), where 3 selects frames
     * 17/18 and a 5-pixel lift.
     */
    int difficulty2;						//总计拳击动画有两个阶段 第一阶段 difficulty=1 第二阶段difficulty=2
    /**
     * While nonzero, states 20 to 23 wait one more tick at step 5 before ending; step 6 clears it.
     */
    int pending;
    /**
     * Set to 1 whenever the death sequence finishes without a revive.
     */
    int altFlag;

    
    /**
     * States 18 and 19 multiply it by 3 to offset effect ids, so it must be exactly 0 or 1.
     */
    int facing2; //判定人物朝左还是朝右的0朝右1朝左
    int playerX;						//场景当前坐标
    /**
     * Raised 35 pixels by states 20/21 and lowered 35 by 22/23; it is the Y of most spawned
     * effects.
     */
    int playerLane;					// 使用这个作为垂直参考
    /**
     * -1 on every other walking frame and 0 otherwise, in states 30, 32 and 33.
     */
    int flip;
    /**
     * Also serves as the loop counter for the ten death-burst effects, which is why it is set back
     * to 0 right after each burst.
     */
    int bobOffset;						//跟随下一行移动的坐标的动画用到的变量
    int animId;						// 动画当前帧
    
    /**
     * Indexed by level; 0 and 1 pick different stage codes in the second state 33 trigger.
     */
    int[] categoryTouched;
    int themeId;
    int animStart;
    
    /**
     * Number of in-view slots found by state 16; 0 sends the shot straight to its wind-down.
     */
    int candidateCount;
    /**
     * Entry 0 is set to -1 before each scan, so it stays -1 when nothing is found, and it is the
     * only entry read back as the target.
     */
    int[] candidates;	//锁定记录范围的敌人
    
    /**
     * Slot of the locked enemy, or -1 when the scan found none; the damage block checks it is not
     * negative before indexing.
     */
    int chaseTarget; //选择的敌人对象
    /**
     * curX/curY: current point of the homing shot, starting at the player and closing on the
     * target.
     */
    int curX;
    int curY;
    /**
     * prevX with enemyCount as its Y: the shot point one step back; -1 means no point yet.
     */
    int prevX;
    int enemyCount;
    /**
     * prevX2 with lastAction as its Y: the shot point two steps back; -1 means no point yet.
     */
    int prevX2;
    int lastAction;

    /**
     * flagDone, clampEnabled, alive and attackFlag are raised together at death step 1 and again
     * when the revive dialog opens; a revive lowers all but clampEnabled.
     */
    int flagDone; 
    
    int clampEnabled;

    int alive;
    int actionFlag;
    /**
     * Left edge of the strip that area attacks test enemy X against; the strip runs screenWidth2
     * pixels to the right.
     */
    int bannerHeight;
    
    int attackFlag;
    
    /**
     * Set to 1 on revive.
     */
    int ended;
    
    /**
     * Must be at least 107 before the walk of state 30 can turn into the lunge of state 31.
     */
    int difficulty3;
    
    /**
     * Per-slot marker; -1 and 23 exclude a slot from every area attack.
     */
    int[] blockedLanes;
    
    /**
     * Per-slot value reduced by the damage of state 16 and never left below 0.
     */
    int[] currentValues;
    
    /**
     * Types 36 and 37 shift the homing aim 43 pixels left and 31 up.
     */
    int[] cellTypes;
    /**
     * Decides on which side of the enemy sprite the aim offset is added: 0 adds it one way,
     * anything else mirrors it.
     */
    int[] spriteFacing;
    int[] spriteX2;
    
    /**
     * Aim Y of each slot for the homing shot.
     */
    int[] ys;
    /**
     * Image ids passed to getImageDimension to size the aim offset.
     */
    int[] anchorX;
    
    /**
     * Set to 4 to show the revive question; death step 7 treats 0 as no dialog open.
     */
    int dialogType;
    
    /**
     * Answer to the revive dialog: 1 accepts, 2 declines, 0 still waiting; reset to 0 once
     * handled.
     */
    int confirmRequest;
    /**
     * While nonzero, the death sequence skips both the dialog and the burst at step 6 and keeps
     * looping back from step 8.
     */
    int blockedFlag;
    /**
     * Indexed by score; kinds 13 to 16 turn the second combo chain into finishers 9 to 12.
     */
    int[] slotKinds;
    
   
    /**
     * Dialog texts set together with dialogType 4 when a revive is offered.
     */
    String titleText;
    String subtitleText;
    String statusText;
    
    /**
     * Width of the view strip for area attacks and the margin used when the camera follows a
     * left-facing charge.
     */
    int screenWidth2;
    int animTick;
    /**
     * Remaining revives: above 0 offers the dialog, and each accepted revive spends one.
     */
    int arrowFrame;
    
    /**
     * A value of 1 sets blockedFlag to 2 at death step 6.
     */
    int blocked;
    
    int seed;
    
    /**
     * Advances the running action by one step. It returns nothing: results go to fields (animId,
     * playerX, playerLane, bobOffset, nextState2, health, per-slot values) and to helpers such as
     * spawnEffect, tryAdvance, strikeAt and addGold. frameIds is read at fixed indices up to 54,
     * so it needs at least 55 entries. Steps with no case only count up until a threshold check
     * ends the sequence.
     */
    void advanceAction() {
        switch (state) {
            case 1:
            case 2:
                subState++;
                // Steps 1 and 2 show frames 11 and 12; step 3 decides whether the jab chains.
                switch (subState) {
                    case 1:
                        animId = frameIds[11];
                        break;
                    case 2:
                        animId = frameIds[12];
                        break;
                    case 3:
                        // A queued input (actionFlags 3) is consumed here and starts combo stage 1
                        // with a random punch state 3 + randomRange(0, 4); otherwise the jab ends.
                        if (actionFlags != 3) {
                            nextState2 = 0;
                        } else {
                            actionFlags = 0;
                            nextState2 = 3 + randomRange(0, 4);
                            difficulty2 = 1;
                        }
                        break;
                }
                // Ends the jab once subState has gone past 3, so a chained jab ends through its
                // new state rather than here.
                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                // Each punch moves 3 then 10 pixels in the facing direction (state 6 moves 7 then
                // 6) over steps 1 and 2 while switching frames.
                switch (state) {
                    case 3:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[13];
                                playerX += (facing2 == 0) ? 3 : -3;
                                break;
                            case 2:
                                animId = frameIds[14];
                                playerX += (facing2 == 0) ? 10 : -10;
                                break;
                        }
                        break;
                    case 4:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[15];
                                playerX += (facing2 == 0) ? 3 : -3;
                                break;
                            case 2:
                                animId = frameIds[16];
                                playerX += (facing2 == 0) ? 10 : -10;
                                break;
                        }
                        break;
                    case 5:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[50];
                                playerX += (facing2 == 0) ? 3 : -3;
                                break;
                            case 2:
                                animId = frameIds[51];
                                playerX += (facing2 == 0) ? 10 : -10;
                                break;
                        }
                        break;
                    case 6:
                        subState++;
                        switch (subState) {
                            case 1:
                                animId = frameIds[52];
                                playerX += (facing2 == 0) ? 7 : -7;
                                break;
                            case 2:
                                animId = frameIds[53];
                                playerX += (facing2 == 0) ? 6 : -6;
                                break;
                        }
                        break;
                }
                // Step 3 is the chain point. Stage 1 (difficulty2 1) picks a punch different from
                // the running one; stage 2 goes to state 7 or a finisher. A full combo is
                // therefore jab, punch, different punch, then 7 to 12.
                if (subState == 3) {
                    if (difficulty2 == 1) {
                        if (actionFlags != 3) {
                            nextState2 = 0;
                        } else {
                            actionFlags = 0;
                            // Rolls again until the pick differs from the running state, so the
                            // same punch never plays twice in a row.
                            do {
                                nextState2 = 3 + randomRange(0, 4);
                            } while (state == nextState2);
                        }
                        // Moves to stage 2 even when the chain is not taken.
                        difficulty2 = 2;
                    } else {
                        if (actionFlags != 3) {
                            nextState2 = 0;
                        } else {
                            actionFlags = 0;
                            // 7 never equals a running state of 3 to 6, so this loop runs once.
                            do {
                                nextState2 = 7;
                            } while (state == nextState2);
                            // Kinds 13, 14, 15 and 16 replace 7 with 9, 10, 11 and 12; a score
                            // outside 0 to 5 keeps 7.
                            if (score >= 0 && score < 6) {
                                if (slotKinds[score] == 13) nextState2 = 9;
                                if (slotKinds[score] == 14) nextState2 = 10;
                                if (slotKinds[score] == 15) nextState2 = 11;
                                if (slotKinds[score] == 16) nextState2 = 12;
                            }
                            // Rolls the variant now because states 9 to 12 read difficulty2
                            // without rolling it themselves.
                            difficulty2 = randomRange(3, 5);
                        }
                    }
                }
                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            case 7:
            case 8:
                subState++;
                switch (subState) {
                    case 1:
                        // Rolls the variant on every use: 3 plays frames 17/18 and lifts the body
                        // 5 pixels on steps 2 and 3; any other value plays frames 13/54 at ground
                        // level. Forward travel is 8 + 9 + 2 + 8 = 27 pixels.
                        difficulty2 = randomRange(3, 5);
                        if (difficulty2 == 3) {
                            animId = frameIds[17];
                        } else {
                            animId = frameIds[13];
                        }
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;
                    case 2:
                        if (difficulty2 == 3) {
                            animId = frameIds[18];
                        } else {
                            animId = frameIds[54];
                        }
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;
                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;
                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }
                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            // Same movement as states 7/8, using the variant rolled at the chain point, plus
            // effect 63 spawned on the player's lane 35 and then 45 pixels ahead.
            case 9:
                subState++;
                switch (subState) {
                    case 1:
                        // difficulty 3 使用图片 17, 否则使用图片 13
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        // 方向: facing2==0 时 +8，facing2==1 时 -8
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;

                        // The offset is measured from playerX after this step's 9-pixel move.
                        spawnEffect(
                            63,
                            playerX + ((facing2 == 0) ? 35 : -35),
                            playerLane,
                            0, 0
                        );
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;

                        spawnEffect(
                            63,
                            playerX + ((facing2 == 0) ? 45 : -45),
                            playerLane,
                            0, 0
                        );
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            // Step 2 spawns four effect 65 instances around the player: 45 ahead; 15 ahead and 35
            // above; 15 ahead and 35 below; and 15 behind.
            case 10:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;

                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? 45 : -45),
                            playerLane,
                            0, 0
                        );
                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? 15 : -15),
                            playerLane - 35,
                            0, 0
                        );
                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? 15 : -15),
                            playerLane + 35,
                            0, 0
                        );
                        spawnEffect(
                            65,
                            playerX + ((facing2 == 0) ? -15 : 15),
                            playerLane,
                            0, 0
                        );
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            // Finishers 11 and 12 only move and animate; they spawn nothing here.
            case 11:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;

            case 12:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[(difficulty2 == 3) ? 17 : 13];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;

                    case 2:
                        animId = frameIds[(difficulty2 == 3) ? 18 : 54];
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 3:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = (difficulty2 == 3) ? -5 : 0;
                        break;

                    case 4:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }

                if (subState >= 4) {
                    nextState2 = 0;
                }
                break;
                
            // Area burst: attackFlag is up from step 1 to step 13. At step 10 every occupied slot
            // in view is passed to tryAdvance, over the twenty slots counted by MAX_GIRDS.
            case 14:
                subState++;
                switch (subState) {
                    case 1:
                        attackFlag = 1; spawnEffect(23, 0, 0, 0, 0);
                        break;

                    case 4:
                        spawnEffect(24, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        break;

                    case 9:
                        animId = frameIds[20];
                        break;

                    case 10: {
                        spawnEffect(27, 0, playerLane, 0, 0);

                        // 遍历所有敌人
                        for (int i = 0; i < MAX_GIRDS; i++) {
                            // Slots marked -1 or 23 are skipped. The view test is strict and
                            // widened by 10 pixels on each side: with bannerHeight 100 and
                            // screenWidth2 240, an enemy counts when 90 < x < 350.
                            if (blockedLanes[i] != -1 && blockedLanes[i] != 23) {
                                // 在当前视野范围内（x在屏幕附近）
                                if (spriteX2[i] > bannerHeight - 10
                                 && spriteX2[i] < bannerHeight + screenWidth2 + 10) {

                                    // 攻击敌人（伤害系统）
                                    tryAdvance(i);
                                }
                            }
                        }
                        break;
                    }

                    // Case labels run out of order; step 13 lowers attackFlag, and the check below
                    // ends the sequence on that same call.
                    case 13:
                        attackFlag = 0;
                        break;
                }

                if (subState >= 13) {
                    nextState2 = 0;
                }
                break;

            // Charge: steps 4 to 8 pan the camera; steps 9 to 18 dash 120 pixels and strike every
            // tick; steps 19 to 23 bounce back 104 pixels. The player ends 16 pixels ahead.
            case 15:
                subState++;
                switch (subState) {
                    case 1:
                        attackFlag = 1;
                        spawnEffect(23, 0, 0, 0, 0);
                        break;

                    case 4:
                        spawnEffect(24, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        // No break: step 4 also runs the camera pan of steps 5 to 8.
                        alive = 1;
                        // 继续执行 case 5/6/7/8
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // cameraY 可以被看成最左相机 x，screenWidth2 = 屏幕宽度
                        if (facing2 == 0) {
                            // 朝右理想：cameraY ≈ -(playerX - 50)
                            if (-cameraY > playerX - 50) {
                                // Eases -cameraY toward playerX - 50 by 10 per tick and snaps to
                                // it when a step would overshoot; e.g. playerX 200 with cameraY
                                // -100 gives -110, -120 and so on down to -150. Once the first
                                // check has fired, the second cannot, because the two sides are
                                // then equal or still in the same order.
                                cameraY += 10;
                                if (-cameraY < playerX - 50) {
                                    cameraY = -playerX + 50;
                                }
                            }
                            if (-cameraY < playerX - 50) {
                                cameraY -= 10;
                                if (-cameraY > playerX - 50) {
                                    cameraY = -playerX + 50;
                                }
                            }
                        } else {
                            // 朝左理想：cameraY ≈ -(playerX - 屏幕宽 + 50)
                            if (-cameraY < playerX - screenWidth2 + 50) {
                                // Facing left keeps the player 50 pixels inside the right edge
                                // instead: the target -cameraY is playerX - screenWidth2 + 50,
                                // e.g. 300 - 240 + 50 = 110.
                                cameraY -= 10;
                                if (-cameraY > playerX - screenWidth2 + 50) {
                                    cameraY = -playerX + screenWidth2 - 50;
                                }
                            }
                            if (-cameraY > playerX - screenWidth2 + 50) {
                                cameraY += 10;
                                if (-cameraY < playerX - screenWidth2 + 50) {
                                    cameraY = -playerX + screenWidth2 - 50;
                                }
                            }
                        }
                        break;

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
                        // 12 pixels per tick over ten ticks; from step 9, (subState + 3) % 4 runs
                        // 0 to 3, so the frames cycle through 7, 8, 9 and 10.
                        playerX += (facing2 == 0) ? 12 : -12;
                        animId = frameIds[7 + ((subState + 3) % 4)];

                        if (subState == 18) {
                            activeCount = 2;
                        }
                        
                        // Strikes with argument 15 on every dash tick.
                        strikeAt(15);
                        break;

                    case 19:
                        // Recoil of 25, 25, 25, 20 and 9 pixels against the facing, while
                        // bobOffset rises to -30 and falls back to 0.
                        playerX += (facing2 == 0) ? -25 : 25;
                        bobOffset = -25;
                        animId = frameIds[3];
                        break;

                    case 20:
                        playerX += (facing2 == 0) ? -25 : 25;
                        bobOffset = -30;
                        break;

                    case 21:
                        playerX += (facing2 == 0) ? -25 : 25;
                        bobOffset = -23;
                        break;

                    case 22:
                        playerX += (facing2 == 0) ? -20 : 20;
                        bobOffset = -12;
                        break;

                    case 23:
                        playerX += (facing2 == 0) ? -9 : 9;
                        bobOffset = 0;
                        animId = frameIds[0];
                        // alive was raised at step 4, so it covers the whole charge.
                        alive = 0;
                        attackFlag = 0;
                        break;
                }

                if (subState >= 23) {
                    nextState2 = 0;
                }
                break;

            // Homing shot: step 9 locks the first enemy in view; steps 10 to 14 fly a trail toward
            // it; step 15 snaps onto it; step 18 strikes; steps 19 to 22 + gridHeight[2] drain its
            // value.
            case 16: {
            	// 动画
                subState++;

                switch (subState) {

                    case 1:
                        attackFlag = 1;
                        break;

                    case 4:
                        spawnEffect(24, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        break;

                    case 9: {
                        // 初始化候选怪物数组
                        for (int i = 0; i < MAX_GIRDS; i++)
                            candidates[0] = -1;

                        // The loop above writes candidates[0] each time, which leaves -1 as the
                        // target when the scan below finds nothing.
                        animStart = 0;
                        candidateCount = 0;

                        // 找到当前屏幕范围内所有潜在目标
                        for (int i = 0; i < MAX_GIRDS; i++) {
                            if (blockedLanes[i] != -1 && blockedLanes[i] != 23) {
                                // A strict view test with no 10-pixel margin, narrower than in
                                // states 14 and 36.
                                if (spriteX2[i] > bannerHeight
                                 && spriteX2[i] < bannerHeight + screenWidth2) {
                                	// 记录范围的怪物index
                                    candidates[candidateCount++] = i;
                                }
                            }
                        }

                        chaseTarget = candidates[0];

                        // 初始化轨迹参数
                        curX = playerX;
                        curY = playerLane;

                        prevX = -1;
                        enemyCount = -1;

                        prevX2 = -1;
                        lastAction = -1;

                        // 没怪物则跳过阶段
                        if (candidateCount == 0) {
                            // With no target, the sequence jumps to step 25, so the next call
                            // lands on 26 and winds down; the chaseTarget >= 0 check keeps the
                            // damage block off index -1.
                            subState = 25;
                        }
                        break;
                    }

                    // ---------------- Phase 1: 追踪阶段 ----------------
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14: {
                        // 追踪目标坐标计算
                        attackChance = spriteX2[chaseTarget]
                                + (
                                (spriteFacing[chaseTarget] == 0)
                                ? getImageDimension(anchorX[chaseTarget], 3)
                                - (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                : -getImageDimension(anchorX[chaseTarget], 3)
                                + (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                );

                        // The aim X above is the enemy X plus getImageDimension(id, 3) minus half
                        // of getImageDimension(id, 1), with the sign flipped when spriteFacing is
                        // not 0.
                        attackRight = ys[chaseTarget];

                        // 某种怪物特性偏移
                        if (cellTypes[chaseTarget] == 36 || cellTypes[chaseTarget] == 37) {
                            // Types 36 and 37 aim 43 pixels further left and 31 higher.
                            attackChance -= 43;
                            attackRight -= 31;
                        }

                        // 插值飞行到目标
                        curX -= (curX - attackChance) / (15 - subState);
                        curY -= (curY - attackRight) / (15 - subState);

                        // 绘制轨迹效果（残影或特效）
                        if (prevX2 != -1)
                            spawnEffect(29, prevX2, lastAction, 3, 0);

                        // Draws a three-part trail: the point two steps back with argument 3, one
                        // step back with 2 and the current point with 0; a point still at -1 is
                        // not drawn.
                        if (prevX != -1)
                            spawnEffect(29, prevX, enemyCount, 2, 0);

                        spawnEffect(29, curX, curY, 0, 0);

                        // 更新历史坐标
                        prevX2 = prevX;
                        // Shifts the history after drawing, so the next step treats this step's
                        // point as one step back.
                        lastAction = enemyCount;
                        prevX = curX;
                        enemyCount = curY;

                        break;
                    }

                    case 15: {
                        // 最后追踪阶段：精调对准
                        attackChance = spriteX2[chaseTarget]
                                + (
                                (spriteFacing[chaseTarget] == 0)
                                ? getImageDimension(anchorX[chaseTarget], 3)
                                - (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                : -getImageDimension(anchorX[chaseTarget], 3)
                                + (getImageDimension(anchorX[chaseTarget], 1) >> 1)
                                );

                        attackRight = ys[chaseTarget];

                        if (cellTypes[chaseTarget] == 36 || cellTypes[chaseTarget] == 37) {
                            attackChance -= 43;
                            attackRight -= 31;
                        }

                        // 直接跳到目标位置
                        curX -= (curX - attackChance);
                        curY -= (curY - attackRight);

                        // curX and curY are set straight to the aim point. The decrement below
                        // undoes this call's increment, so every later call enters case 15 again
                        // and snaps to the target's current position.
                        spawnEffect(29, curX, curY, 0, 0);

                        // 重复执行直到完全对准
                        subState--;
                        break;
                    }

                    // ---------------- Phase 2: 命中阶段 ----------------
                    case 18:
                        // Step 18 shows frame 20 and spawns effect 30 at the shot. When tryAdvance
                        // returns true the step ends; otherwise it falls into the step 26 code,
                        // which lowers attackFlag and restores frame 0.
                        animId = frameIds[20];

                        spawnEffect(30, curX, curY, 0, 0);

                        if (tryAdvance(chaseTarget))
                            break;

                    case 26:
                        attackFlag = 0;
                        animId = frameIds[0];
                        break;
                }

                // 实际伤害结算阶段（持续多个subState）
                if (subState >= 19
                 && subState <= 22 + gridHeight[2]
                 && chaseTarget >= 0) {

                    // One hit per tick across the window: with gridHeight[2] of 1 it covers steps
                    // 19 to 23, five ticks of hitDamage * damageTable[1], and the value is clamped
                    // at 0.
                    currentValues[chaseTarget]
                            -= hitDamage * damageTable[gridHeight[2]];

                    if (activeCount != 2)
                        activeCount = 2;

                    if (currentValues[chaseTarget] < 0)
                        currentValues[chaseTarget] = 0;
                }

                if (subState >= 26) {
                    nextState2 = 0;
                }

                break;
            }

            // Heal: step 4 shows frame 19, spawns effects 26 and 0x1f, then falls through so the
            // first heal lands on the same tick. Further heals at steps 7, 10, 13 and 15 make five
            // in all.
            case 17:
                subState++;
                switch (subState) {
                    case 4:
                        spawnEffect(26, 0, playerLane, 0, 0);
                        animId = frameIds[19];
                        spawnEffect(0x1f, 0, playerLane, 0, 0);
                        // 连续几个回血
                    case 7:
                    case 10:
                    case 13:
                    case 15:
                        // Each heal is capped at maxHp; e.g. an entry of 20 with health 70 of 100
                        // gives 90, then 100, and stays there.
                        health += healTable[gridHeight[3]]; // 回血数值
                        if (health > maxHp) {
                            health = maxHp;
                        }
                        break;

                    case 21:
                        animId = frameIds[0]; // 恢复动画到0
                        break;
                }

                if (subState >= 21) {
                    nextState2 = 0;
                }
                break;

            // Side step: moves 30 pixels toward +X over three ticks whatever the facing (5 + 8 +
            // 17 facing right, 16 + 10 + 4 facing left, with bobOffset shifted -6, +4, +2 for a
            // net 0). It spawns effects 53 to 55 facing right and 56 to 58 facing left.
            case 18:
                subState++;
                if (subState == 1) {
                    animId = frameIds[(facing2 == 0) ? 1 : 2]; // 根据方向切换
                    if (facing2 == 0) {
                        playerX += 5;
                        } else {
                        playerX += 16;
                        bobOffset -= 6;
                    }
                    // facing2 * 3 picks the second trio of effect ids.
                    spawnEffect(53 + (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 2) {
                    if (facing2 == 0) {
                        playerX += 8;
                        } else {
                        playerX += 10;
                        bobOffset += 4;
                    }
                    spawnEffect(54 + (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 3) {
                    if (facing2 == 0) {
                        playerX += 17;
                    } else {
                        playerX += 4;
                        bobOffset += 2;
                    }
                    spawnEffect(55 + (facing2 * 3), playerX, playerLane, facing2, 0);
                }

                if (subState >= 3) {
                    nextState2 = 0;
                }
                break;

            // Mirror of state 18: moves 30 pixels toward -X, with the frame pair and effect trios
            // swapped, so the effects are 56 to 58 facing right and 53 to 55 facing left.
            case 19:
                subState++;
                if (subState == 1) {
                    animId = frameIds[(facing2 == 0) ? 2 : 1]; // 动画反向
                    if (facing2 == 1) {
                        playerX -= 5;
                    } else {
                        playerX -= 16;
                        // bobOffset is changed relative to its current value, -6 then +4 then +2,
                        // so it ends where it started.
                        bobOffset -= 6;
                    }
                    spawnEffect(56 - (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 2) {
                    if (facing2 == 1) {
                        playerX -= 8;
                    } else {
                        playerX -= 10;
                        bobOffset += 4;
                    }
                    spawnEffect(57 - (facing2 * 3), playerX, playerLane, facing2, 0);
                } else if (subState == 3) {
                    if (facing2 == 1) {
                        playerX -= 17;
                    } else {
                        playerX -= 4;
                        bobOffset += 2;
                    }
                    spawnEffect(58 - (facing2 * 3), playerX, playerLane, facing2, 0);
                }

                if (subState >= 3) {
                    nextState2 = 0;
                }
                break;

            // Jump up: the lane moves 10 + 12 + 7 + 5 + 1 = 35 pixels over steps 1 to 5; state 21
            // also drifts 5 pixels forward every tick.
            case 20:
            case 21:
                if (state == 21) {
                    playerX += (facing2 == 0) ? 5 : -5;
                }
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[3];
                        playerLane -= 10;
                        bobOffset = -10;
                        break;
                    case 2:
                        playerLane -= 12;
                        bobOffset = -9;
                        break;
                    case 3:
                        playerLane -= 7;
                        bobOffset = -8;
                        break;
                    case 4:
                        playerLane -= 5;
                        bobOffset = -4;
                        break;
                    // Step 6 clears pending and shares the landing code; the subState == 5 guard
                    // limits the lane move to step 5. With pending nonzero at step 5, the frame is
                    // kept for one more tick.
                    case 6:
                        pending = 0;
                    case 5:
                        if (subState == 5) {
                            playerLane--;
                            bobOffset = 0;
                        }
                        if (pending == 0) {
                            animId = frameIds[0];
                            nextState2 = 0;
                        }
                        break;
                }
                // Ends at step 6 whether or not pending was set.
                if (subState >= 6) {
                    nextState2 = 0;
                }
                break;

            // Drop down: the lane moves 1 + 5 + 7 + 12 + 10 = 35 pixels, the same distance states
            // 20/21 rise, with the same pending rule at steps 5 and 6.
            case 22:
            case 23:
                if (state == 23) {
                    playerX += (facing2 == 0) ? 5 : -5;
                }
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[3];
                        playerLane++;
                        bobOffset = -4;
                        break;
                    case 2:
                        playerLane += 5;
                        bobOffset = -8;
                        break;
                    case 3:
                        playerLane += 7;
                        bobOffset = -9;
                        break;
                    case 4:
                        playerLane += 12;
                        bobOffset = -10;
                        break;
                    case 6:
                        pending = 0;
                    case 5:
                        if (subState == 5) {
                            playerLane += 10;
                            bobOffset = 0;
                        }
                        if (pending == 0) {
                            animId = frameIds[0];
                            nextState2 = 0;
                        }
                        break;
                }
                if (subState >= 6) {
                    nextState2 = 0;
                }
                break;

            // Pickup loop: step 1 clears actionFlags and step 2 calls collectItems. If actionFlags
            // is nonzero afterwards, subState goes back to 0 and the next call repeats step 1;
            // otherwise the sequence ends.
            case 24:
            case 25:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[11];
                        actionFlags = 0;
                        break;
                    case 2:
                        collectItems();
                        animId = frameIds[2];

                        if (actionFlags == 0) {
                            nextState2 = 0;
                        } else {
                            subState = 0;
                        }
                        break;
                }
                // The reset to 0 at step 2 keeps this check from ending a repeating pickup.
                if (subState >= 3) {
                    nextState2 = 0;
                }
                break;

            // Light hit: snapLane runs every tick, and the player is pushed back 10 then 3 pixels
            // against the facing. At step 2 the sequence ends, or requests death (34) if health is
            // 0 or below.
            case 26:
                snapLane();
                subState++;

                switch (subState) {
                    case 1:
                        bobOffset = 0;
                        actionFlags = 0;
                        if (facing2 == 0) {
                            playerX -= 10;
                        } else {
                            playerX += 10;
                        }
                        break;

                    case 2:
                        cooldown = 1;
                        actionFlags = 0;
                        if (facing2 == 0) {
                            playerX -= 3;
                        } else {
                            playerX += 3;
                        }
                        break;
                }

                if (subState >= 2) {
                    nextState2 = 0;
                    if (health <= 0) {
                        nextState2 = 34;
                    }
                }
                break;

            // Heavy hit: addGold gets -50 at step 1 and -(50 - 3 * subState) at steps 4, 7, 10 and
            // 13, which is -38, -29, -20 and -11, while bobOffset wobbles between -18 and -19.
            // Steps 15 to 17 knock the player back 15, 10 and 5 pixels.
            case 27:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[0x16];
                        actionFlags = 0;
                        bobOffset = -19;
                        addGold(-50);
                        break;
                    case 4:
                    case 7:
                    case 10:
                    case 13:
                        bobOffset = -18;
                        addGold(-(50 - subState * 3));
                        break;
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                        bobOffset = -19;
                        break;
                    case 15:
                        animId = frameIds[4];
                        playerX += (facing2 == 0) ? -15 : 15;
                        bobOffset = -16;
                        // Death is checked only once, on the step where the knock-back starts.
                        if (health <= 0) {
                            nextState2 = 34;
                        }
                        break;
                    case 16:
                        playerX += (facing2 == 0) ? -10 : 10;
                        bobOffset = -13;
                        break;
                    case 17:
                        playerX += (facing2 == 0) ? -5 : 5;
                        bobOffset = -4;
                        cooldown = 1;
                        break;
                }
                if (subState >= 0x11) {
                    nextState2 = 0;
                }
                break;

            // Same as state 27 with the wobble two steps later: -50, then -32, -23, -14 and -5 at
            // steps 6, 9, 12 and 15, with the knock-back on steps 17 to 19.
            case 28:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[0x16];
                        actionFlags = 0;
                        bobOffset = -19;
                        addGold(-50);
                        break;
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                        bobOffset = -18;
                        addGold(-(50 - subState * 3));
                        break;
                    case 7:
                    case 10:
                    case 13:
                    case 16:
                        bobOffset = -19;
                        break;
                    case 17:
                        animId = frameIds[4];
                        playerX += (facing2 == 0) ? -15 : 15;
                        bobOffset = -16;
                        if (health <= 0) {
                            nextState2 = 34;
                        }
                        break;
                    case 18:
                        playerX += (facing2 == 0) ? -10 : 10;
                        bobOffset = -13;
                        break;
                    case 19:
                        playerX += (facing2 == 0) ? -5 : 5;
                        bobOffset = -4;
                        cooldown = 1;
                        break;
                }
                if (subState >= 0x13) {
                    nextState2 = 0;
                }
                break;

            // Flinch: one 3-pixel push back and a death check, then the sequence ends at step 2.
            case 29:
                subState++;
                switch (subState) {
                    case 1:
                        actionFlags = 0;
                        playerX += (facing2 == 0) ? -3 : 3;
                        if (health <= 0) {
                            nextState2 = 34;
                        }
                        break;
                }
                if (subState >= 2) {
                    nextState2 = 0;
                }
                break;

            // This branch increments subState inside the cases, so the walk at steps 13 to 16 can
            // wrap. Steps 0 to 2, 11 and 12 only count up. Steps 3 to 9 glide 10 pixels a tick as
            // bobOffset goes from -34 to -7, and step 10 lands 5 pixels further on and sets
            // clampEnabled.
            case 30:
                switch (subState) {
                    case 3:
                    case 4:
                    case 5:
                        subState++;
                        animId = frameIds[3];
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -34;
                        break;
                    case 6:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -32;
                        break;
                    case 7:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -29;
                        break;
                    case 8:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -20;
                        break;
                    case 9:
                        subState++;
                        playerX += (facing2 == 0) ? 10 : -10;
                        bobOffset = -7;
                        break;
                    case 10:
                        subState++;
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 5 : -5;
                        bobOffset = 0;
                        clampEnabled = 1;
                        break;
                    // Walk loop: 16 wraps to 13, and the frame follows 7 + ((subState + 3) % 4),
                    // giving 8, 9, 10 and 7 for steps 14, 15, 16 and 13. flip is -1 on 14 and 16,
                    // and each tick moves 10 pixels. Only the difficulty3/checkHit test requests
                    // another state.
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        subState++;
                        if (subState == 17) {
                            subState = 13;
                        }
                        animId = frameIds[7 + ((subState + 3) % 4)];
                        if (subState == 14 || subState == 16) {
                            flip = -1;
                        } else {
                            flip = 0;
                        }
                        playerX += (facing2 == 0) ? 10 : -10;
                        if (difficulty3 >= 107 && checkHit(40, 0)) {
                            nextState2 = 31;
                        }
                        break;
                    default:
                        subState++;
                        break;
                }
                break;

            // Lunge: 8, 9, 9, 9, 2 and 8 pixels, 45 in all; step 2 falls into steps 3 and 4, so it
            // both switches to frame 0x12 and moves.
            case 31:
                subState++;
                switch (subState) {
                    case 1:
                        animId = frameIds[0x11];
                        playerX += (facing2 == 0) ? 8 : -8;
                        break;
                    case 2:
                        animId = frameIds[0x12];
                    case 3:
                    case 4:
                        playerX += (facing2 == 0) ? 9 : -9;
                        bobOffset = -5;
                        break;
                    case 5:
                        playerX += (facing2 == 0) ? 2 : -2;
                        bobOffset = -5;
                        break;
                    case 6:
                        animId = frameIds[0];
                        playerX += (facing2 == 0) ? 8 : -8;
                        bobOffset = 0;
                        break;
                }
                if (subState >= 6) {
                    nextState2 = 0;
                }
                break;

            // Walk cycle: subState runs 1, 2, 3, 0, picking frames 8, 9, 10 and 7, with flip -1 on
            // 1 and 3 and 10 pixels per tick. State 32 never ends here; state 33 ends once playerX
            // reaches 45, clamped to that value.
            case 32:
            case 33:
                // 走动或行走动画切帧
                subState++;
                if (subState == 4) {
                    subState = 0;
                }
                animId = frameIds[7 + (subState % 4)];
                if (subState == 1 || subState == 3) {
                    flip = -1;
                } else {
                    flip = 0;
                }
                playerX += (facing2 == 0) ? 10 : -10;

                if (state == 33 && playerX >= 45) {
                    playerX = 45;
                    nextState2 = 0;

                    // ---- 与特定关卡/地图触发事件 ----
                    if ((level == 0 && cellCode == 34)
                            || (level == 1 && cellCode == 40)
                            || (level == 2 && cellCode == 46)
                            || (level == 3 && cellCode == 18)
                            || (level == 4 && cellCode == 30)) {

                        // Only the listed level/cell pairs reach this switch; each level spawns
                        // effect 44 with its own fixed pair of arguments, and level 4 also sets
                        // stageCode to 0.
                        switch (level) {
                            case 0:
                                spawnEffect(44, 0, 0, 0, 6);
                                break;
                            case 1:
                                spawnEffect(44, 15, 0, 0, 22);
                                break;
                            case 2:
                                spawnEffect(44, 31, 0, 0, 38);
                                break;
                            case 3:
                                spawnEffect(44, 69, 0, 0, 73);
                                break;
                            case 4:
                                stageCode = 0;
                                spawnEffect(44, 80, 0, 0, 87);
                                break;
                        }
                    }

                    // ---- 与另一些关卡特定格子触发事件 ----
                    if (abortCode != 50
                            && ((level == 0 && cellCode == 12)
                            || (level == 1 && cellCode == 33)
                            || (level == 2 && cellCode == 41)
                            || (level == 3 && cellCode == 17))) {

                        // Reached only when abortCode is not 50 and a second set of pairs matches.
                        // categoryTouched[level] 0 sets stageCode 720000 and spawns effect 44 with
                        // 104 + 2 * level and 105 + 2 * level (level 2 gives 108 and 109); 1 sets
                        // 630000 with no effect; any other value does nothing.
                        if (categoryTouched[level] == 0) {
                            actionCounter = 0;
                            stageCode = 720000;
                            spawnEffect(44, 104 + (level * 2), 0, 0, 105 + (level * 2));
                        } else if (categoryTouched[level] == 1) {
                            actionCounter = 0;
                            stageCode = 630000;
                        }
                    }
                }
                break;

            // Death: step 1 raises the flags, releases images and saves; steps 2 to 5 fall back 4,
            // 4, 3 and 2 pixels; step 5 copies and cuts coins and saves again; step 6 opens the
            // revive dialog or runs the death burst; steps 7 and 8 wait until the dialog is
            // answered.
            case 34:
                switch (++subState) {
                    case 1:
                        flagDone = 1;
                        clampEnabled = 1;
                        alive = 1;
                        attackFlag = 1;
                        animId = frameIds[4];
                        bobOffset = 0;

                        actionFlags = 0;

                        playerX += (facing2 == 0) ? -5 : 5;

                        	// releaseImages runs before the save, and only on the first step.
                        	releaseImages();
                        	game.storeSave();
                    
                        break;

                    case 2:
                        animId = frameIds[5];
                        bobOffset = -14;
                        playerX += (facing2 == 0) ? -4 : 4;
                        break;

                    case 3:
                        bobOffset = -12;
                        playerX += (facing2 == 0) ? -4 : 4;
                        break;

                    case 4:
                        bobOffset = -6;
                        playerX += (facing2 == 0) ? -3 : 3;
                        break;

                    case 5:
                        animId = frameIds[6];
                        bobOffset = 0;
                        playerX += (facing2 == 0) ? -2 : 2;

                        // The copy keeps the amount before the cut for the revive at step 7; e.g.
                        // 57 coins become 57 * 4 / 5 = 45, and 7 coins become 6.
                        savedGold = coins;
                        if (coins >= 10) {
                            coins = coins * 4 / 5;
                        	} else if (coins < 10) {
                            coins--;
                        }
                        game.storeSave();
                        break;

                    case 6:
                        animId = frameIds[5];
                        bobOffset = 3;

                        // keyCode -7 holds the body still on this last fall frame.
                        if (keyCode != -7) {
                            playerX += (facing2 == 0) ? -2 : 2;
                        }

                        // blockedFlag set here, or already nonzero, skips both the dialog and the
                        // burst below.
                        if (blocked == 1) {
                            blockedFlag = 2;
                        }

                        if (blockedFlag == 0) {

                            // With revives left, the dialog opens with dialogType 4 and the flags
                            // are raised again; step 7 reads the answer.
                            if (arrowFrame > 0) {
                                // 复活提示
                                titleText = "要复活吗?";
                                subtitleText = "";
                                statusText = "";
                                dialogType = 4;
                                actionKind = 0;
                                flagDone = 1;
                                clampEnabled = 1;
                                alive = 1;
                                attackFlag = 1;
                            } else if (arrowFrame <= 0) {

                                // Death burst: ten effects of type 2, 3 or 4, chosen by two
                                // randomRange rolls, with bobOffset as the index 0 to 9 passed as
                                // the last argument. stageCode 980000 suppresses the burst.
                                if (stageCode != 980000) {
                                    for (bobOffset = 0; bobOffset < 10; bobOffset++) {
                                        int effectType =
                                                (randomRange(0, 10) != 0) ? 2 : (randomRange(0, 5) != 0 ? 3 : 4);

                                        spawnEffect(
                                                effectType,
                                                playerX,
                                                playerLane,
                                                0,
                                                bobOffset
                                        );
                                    }
                                }

                                // Resets bobOffset after its use as the loop counter.
                                animId = frameIds[6];
                                bobOffset = 0;

                                // stageCode becomes 80000 unless it already holds 980000;
                                // actionCounter, altFlag and cursor are reset along with it.
                                if (stageCode != 980000) {
                                    stageCode = 80000;
                                }

                                actionCounter = 0;
                                altFlag = 1;
                                cursor = 0;
                            }
                        }
                        break;

                    case 7:
                        // Answer 1 with revives left restores the player; 1 with none left sets
                        // endTimer 12 and dialogMode 4; 2 runs the same burst as step 6. The
                        // answer is cleared once handled.
                        if (confirmRequest != 0) {

                            if (confirmRequest == 1) {

                                if (arrowFrame > 0) {
                                    // ---- 选择复活 ----
                                    flagDone = 0;
                                    clampEnabled = 1;
                                    alive = 0;
                                    actionFlag = 1;
                                    attackFlag = 0;
                                    ended = 1;

                                    arrowFrame--;
                                    // Writes state directly to 0x11, the heal sequence, with
                                    // subState 0 so that it starts at step 1; health and the coins
                                    // from before the cut are restored and saved.
                                    state = 0x11;   // 跳转状态
                                    subState = 0;

                                    health = maxHp;
                                    coins = savedGold;

                                        game.storeSave();
                                    
                                } else if (arrowFrame == 0) {
                                    // ---- 没复活次数 ----
                                    endTimer = 0xc;
                                    dialogMode = 4;
                                }

                            } else if (confirmRequest == 2) {

                                if (stageCode != 980000) {
                                    for (bobOffset = 0; bobOffset < 10; bobOffset++) {
                                        int type = (randomRange(0, 10) != 0)
                                                ? 2 : (randomRange(0, 5) != 0 ? 3 : 4);
                                        spawnEffect(type, playerX, playerLane, 0, bobOffset);
                                    }
                                }

                                animId = frameIds[6];
                                bobOffset = 0;

                                if (stageCode != 980000) {
                                    stageCode = 80000;
                                }

                                actionCounter = 0;
                                altFlag = 1;
                                cursor = 0;
                            }

                            confirmRequest = 0;

                        } else if (confirmRequest == 0 && dialogType == 0) {

                            // This branch handles no answer with no dialog open (dialogType 0) and
                            // runs the burst. When a dialog is open, subState is stepped back so
                            // the next call lands on step 7 again.
                            if (stageCode != 980000) {
                                for (bobOffset = 0; bobOffset < 10; bobOffset++) {
                                    int type = (randomRange(0, 10) != 0)
                                            ? 2 : (randomRange(0, 5) != 0 ? 3 : 4);
                                    spawnEffect(type, playerX, playerLane, 0, bobOffset);
                                }
                            }

                            animId = frameIds[6];
                            bobOffset = 0;

                            if (stageCode != 980000) {
                                stageCode = 80000;
                            }

                            actionCounter = 0;
                            altFlag = 1;
                            cursor = 0;
                        } else {
                            subState--; // 自旋等待选择
                        }
                        break;

                    // With blockedFlag set, subState drops to 6 so the next call runs step 7
                    // again; otherwise it drops to 7 and the next call stays on step 8.
                    case 8:
                        if (blockedFlag > 0) {
                            subState -= 2;
                            break;
                        }

                        subState--;   // 默认自旋等待
                        break;
                }
                break;                

            // Wave: step 1 spawns effect 84 10 pixels ahead; step 6 resets activeCount and passes
            // every in-view slot (10-pixel margin, -1 and 23 skipped) to tryAdvance; step 9 spawns
            // effect 24 at the player; step 12 moves 10 pixels forward and sets themeId and frame
            // 24; step 13 ends the sequence.
            case 36:
                subState++;

                if (subState == 1) {
                    spawnEffect(
                        84,
                        (facing2 == 0) ? playerX + 10 : playerX - 10,
                        playerLane,
                        facing2,
                        0
                    );
                }

                // 对视野范围内的敌人生效
                if (subState == 6) {
                    activeCount = 0;

                    for (int i = 0; i < MAX_GIRDS; i++) {
                        if (blockedLanes[i] != -1 && blockedLanes[i] != 23) {
                            if (spriteX2[i] > bannerHeight - 10
                             && spriteX2[i] < bannerHeight + screenWidth2 + 10) {
                                tryAdvance(i);
                            }
                        }
                    }
                }

                if (subState == 9) {
                    spawnEffect(24, playerX, playerLane, 0, 0);
                }

                if (subState == 12) {
                    playerX += (facing2 == 0) ? 10 : -10;
                    themeId = 8357571;
                    animId = frameIds[24];
                }

                if (subState >= 13) {
                    nextState2 = 0;
                }
                break;

        }
    }
}

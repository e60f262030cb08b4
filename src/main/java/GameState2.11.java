/*
 * A Canvas that plays one step of the player's current action per call to updateState. The action
 * is chosen by state, and subState counts its steps. Each step picks a pose from frameIds into
 * animId, moves playerX and playerLane, sets the draw lift bobOffset and spawns effects through
 * spawnEffect. updateState never changes state itself: it writes the requested next action into
 * nextState2, with 0 when a sequence ends. Horizontal offsets use the positive value when facing2
 * is 0 and the negated value otherwise. boostBar is shared by every action; once it is empty, any
 * pending non-zero transition is redirected to state 36.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Holds all player, stage and object state as plain fields, so every branch of updateState reads
 * and writes them directly.
 */
public class GameState2 extends Canvas implements Runnable {
    GameHost host;
    public int activeMode;
    public int activeCount;
    /**
     * Pose table indexed by a fixed pose number; updateState reads entries 0 and 22 through 44 and
     * stores the chosen value in animId.
     */
    public final int[] frameIds;
    public int score;
    int ptsSanbok_init;
    int iBackgroundTheme;
    int cRoadTrack;
    int iPosition;
    int iPlaytime;
    int cRoadStep;
    /**
     * Current action code, compared against the case labels in updateState; step progress lives in
     * subState.
     */
    int state;
    /**
     * Most actions pre-increment this at the top of their branch, so the first call of an action
     * runs the case 1 code when it starts at 0.
     */
    int nextState2;
    /**
     * Requested follow-up action, written by updateState; 0 ends the current sequence.
     */
    int subState;
    int iPlayerEnergy;
    /**
     * Spent 15 per strike, and 2 per call while iPlaytime is negative; updateState clamps it at 0.
     */
    int boostBar;
    int iMoneyCount;
    int lockTimer;
    int actionFlags;
    int iBasfd;
    int gameOver;
    int facing2;
    int playerX;
    /**
     * Vertical position: hops in states 20 and 22 shift it by 35 in total (10+12+7+5+1), and state
     * 10 offsets effects by ±35 from it.
     */
    int playerLane;
    int flip;
    int bobOffset;
    int animId;
    int[] themeClearState;
    int themeId;
    int unlockControls;
    int haltFlag;
    int iPenaltyToBest2;
    int bannerHeight;
    int iMaxAcc;
    int iGameTime;
    int[] objectKinds;
    int[] spriteX2;
    int[] spriteY2;
    public final int cAniCount;
    /**
     * Read with score as the index only when score is 0..5; values 13 to 16 pick the finisher
     * states 9 to 12.
     */
    int[] slotKinds;
    int screenWidth2;
    int iTick;

    // Advances the player's current action by one animation step.
    void updateState() {
        int i = 0;
        // Each branch owns its own step numbering; a step with no case label leaves pose and
        // position unchanged for that call.
        switch (state) {
        case 1:
        case 2:
        case 3:
        case 4:
            // Three-step strike: wind-up pose 35, then pose 36 with a hit effect 27 px ahead that
            // costs 15 boost, then a decision on the follow-up.
            switch (++subState) {
            case 1:
                animId = frameIds[35];
                break;
            case 2:
                animId = frameIds[36];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 27 : -27), playerLane, facing2 ^ 1, -1);
                boostBar -= 15;
                break;
            case 3:
                // An actionFlags value of exactly 3 is consumed here and chains the strike: states
                // 1 and 2 go to 3, state 3 goes to 4, and state 4 goes to 7 or a finisher. Any
                // other value ends the sequence.
                if (actionFlags == 3) {
                    actionFlags = 0;
                    nextState2 = 3;
                    if (state == 3)
                        nextState2 = 4;
                    if (state == 4) {
                        nextState2 = 7;
                        // The bounds check keeps slotKinds from being indexed out of range. For
                        // example, score 2 with slotKinds[2] == 14 gives state 10; a kind outside
                        // 13..16 keeps 7.
                        if (score >= 0 && score < 6) {
                            if (slotKinds[score] == 13)
                                nextState2 = 9;
                            if (slotKinds[score] == 14)
                                nextState2 = 10;
                            if (slotKinds[score] == 15)
                                nextState2 = 11;
                            if (slotKinds[score] == 16)
                                nextState2 = 12;
                        }
                    }
                } else {
                    nextState2 = 0;
                }
                break;
            }
            // Only reached if the branch runs past step 3, so a chain chosen on step 3 stands.
            if (subState >= 4)
                nextState2 = 0;
            break;

        case 7:
        case 9:
        case 10:
        case 11:
        case 12:
            // Lunge attack: step 1 steps 8 px forward and step 4 steps 8 px back, so playerX ends
            // where it started; step 3 has no case and holds the pose.
            switch (++subState) {
            case 1:
                playerX += facing2 == 0 ? 8 : -8;
                animId = frameIds[41];
                break;
            case 2:
                animId = frameIds[42];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -3 : 3), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 38 : -38), playerLane, facing2 ^ 1, -1);
                // State 10 costs no boost and instead places four type-65 effects in a diamond
                // around a point 15 px ahead: 30 px in front, 30 px behind, and 35 above and
                // below.
                if (state == 10) {
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? 45 : -45), playerLane, 0, 0);
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? 15 : -15), playerLane - 35, 0, 0);
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? 15 : -15), playerLane + 35, 0, 0);
                    spawnEffect(65, playerX
                            + (facing2 == 0 ? -15 : 15), playerLane, 0, 0);
                } else {
                    boostBar -= 15;
                }
                break;
            case 4:
                animId = frameIds[24];
                playerX += facing2 == 0 ? -8 : 8;
                break;
            }
            if (subState >= 4)
                nextState2 = 0;
            break;

        case 8:
            // Case 2 has no break, so step 2 also runs the step-3 code: 9+2 = 11 px in one call.
            // Total forward travel is 8+11+2+8 = 29 px.
            switch (++subState) {
            case 1:
                animId = frameIds[43];
                playerX += facing2 == 0 ? 8 : -8;
                break;
            case 2:
                animId = frameIds[44];
                playerX += facing2 == 0 ? 9 : -9;
                bobOffset = -5;

            case 3:
                playerX += facing2 == 0 ? 2 : -2;
                bobOffset = -5;
                break;
            case 4:
                animId = frameIds[24];
                playerX += facing2 == 0 ? 8 : -8;
                bobOffset = 0;
                break;
            }
            if (subState >= 4)
                nextState2 = 0;
            break;

        case 14:
            // Fourteen-step combo: strike poses on steps 3, 5, 7, 9 and 11 each spawn a pair of
            // type-10 effects, one behind and one in front. Steps 2, 12 and 13 keep the previous
            // pose.
            switch (++subState) {
            case 1:
            case 4:
                animId = frameIds[37];
                break;
            case 3:
            case 5:
                animId = frameIds[38];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -17 : 17), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 25 : -25), playerLane, facing2 ^ 1, -1);
                break;
            case 6:
                animId = frameIds[39];
                break;
            case 7:
                animId = frameIds[40];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -7 : 7), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 23 : -23), playerLane, facing2 ^ 1, -1);
                break;
            case 8:
            case 10:
                animId = frameIds[41];
                break;
            case 9:
            case 11:
                animId = frameIds[42];
                spawnEffect(10, playerX
                        + (facing2 == 0 ? -3 : 3), playerLane, facing2, -1);
                spawnEffect(10, playerX
                        + (facing2 == 0 ? 38 : -38), playerLane, facing2 ^ 1, -1);
                break;
            case 14:
                animId = frameIds[24];
                break;
            }
            if (subState >= 14)
                nextState2 = 0;
            break;

        case 18:
            // Forward dash of 30 px in all (26 then 4), ending on the neutral pose 24.
            switch (++subState) {
            case 1:
                animId = frameIds[25];
                break;
            case 2:
                playerX += facing2 == 0 ? 26 : -26;
                break;
            case 3:
                animId = frameIds[24];
                playerX += facing2 == 0 ? 4 : -4;
                break;
            }
            if (subState >= 3)
                nextState2 = 0;
            break;

        case 19:
            // Backstep of 30 px. actionFlags is cleared on step 1, so only a value set during
            // steps 2 and 3 triggers the turn below.
            switch (++subState) {
            case 1:
                actionFlags = 0;
                animId = frameIds[26];
                break;
            case 2:
                playerX += facing2 == 0 ? -20 : 20;
                break;
            case 3:
                animId = frameIds[24];
                playerX += facing2 == 0 ? -10 : 10;
                // Turn around if requested during the move.
                if (actionFlags != 0) {
                    // The turn also shifts playerX 9 px, toward lower x when turning to facing 0
                    // and higher x when turning to facing 1.
                    if (facing2 == 1) {
                        facing2 = 0;
                        playerX -= 9;
                        bobOffset = 0;
                    } else {
                        facing2 = 1;
                        playerX += 9;
                        bobOffset = 0;
                    }
                }
                break;
            }
            if (subState >= 3)
                nextState2 = 0;
            break;

        case 21:
            // State 21 adds 5 px forward on each call, then falls through into the state-20 hop.
            // Over its five steps it covers 25 px sideways and 35 px up.
            if (state == 21)
                playerX += facing2 == 0 ? 5 : -5;
        case 20: // moves up
            // Rising hop: the lane steps shrink (10, 12, 7, 5, 1) while bobOffset eases from -10
            // back to 0. The last step clears iBasfd and restores pose 24.
            switch (++subState) {
            case 1:
                animId = frameIds[27];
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
            case 5:
                playerLane -= 1;
                bobOffset = 0;
                iBasfd = 0;
                animId = frameIds[24];
                break;
            }
            if (subState >= 5)
                nextState2 = 0;
            break;

        case 23:
            // State 23 combines the same 5 px forward drift with the state-22 descent.
            if (state == 23)
                playerX += facing2 == 0 ? 5 : -5;
        case 22: // moves down
            // Mirror of the rising hop: lane steps of 1, 5, 7, 12 and 10 add up to 35 px down.
            switch (++subState) {
            case 1:
                animId = frameIds[27];
                playerLane += 1;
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
            case 5:
                playerLane += 10;
                bobOffset = 0;
                iBasfd = 0;
                animId = frameIds[24];
                break;
            }
            if (subState >= 5)
                nextState2 = 0;
            break;

        case 26:
            // Two-step knockback of 13 px. It sets lockTimer and goes to state 34 instead of 0
            // when energy is spent.
            switch (++subState) {
            case 1:
                bobOffset = 0;
                actionFlags = 0;
                if (facing2 == 0)
                    playerX -= 10;
                else
                    playerX += 10;
                break;
            case 2:
                lockTimer = 1;
                actionFlags = 0;
                if (facing2 == 0)
                    playerX -= 3;
                else
                    playerX += 3;
                break;
            }
            if (subState >= 2) {
                nextState2 = 0;
                if (iPlayerEnergy <= 0)
                    nextState2 = 34;
            }
            break;

        case 27:
            // Long hit reaction: addGoldDeduct(-50) on step 1, and smaller amounts on later beats
            // while bobOffset alternates between -18 and -19.
            switch (++subState) {
            case 1:
                animId = frameIds[22];
                actionFlags = 0;
                bobOffset = -19;
                addGoldDeduct(-50);
                break;
            case 4:
            case 7:
            case 10:
            case 13:
                bobOffset = -18;
                // The amount shrinks with the step: steps 4, 7, 10 and 13 give -38, -29, -20 and
                // -11. Together with the first -50 that is -148.
                addGoldDeduct(-(50 - subState * 3));
                break;
            case 5:
            case 8:
            case 11:
            case 14:
                bobOffset = -19;
                break;
            case 15:
                animId = frameIds[28];
                playerX += facing2 == 0 ? -15 : 15;
                bobOffset = -16;
                // On step 15, with no energy left, the next action is set to 34. Steps 16 and 17
                // only move the player, and the final check sets 0.
                if (iPlayerEnergy <= 0)
                    nextState2 = 34;
                break;
            case 16:
                playerX += facing2 == 0 ? -10 : 10;
                bobOffset = -13;
                break;
            case 17:
                playerX += facing2 == 0 ? -5 : 5;
                bobOffset = -4;
                lockTimer = 1;
                break;
            }
            if (subState >= 17)
                nextState2 = 0;
            break;

        case 28:
            // Same reaction as state 27, shifted two steps later and ending on step 19.
            switch (++subState) {
            case 1:
                animId = frameIds[22];
                actionFlags = 0;
                bobOffset = -19;
                addGoldDeduct(-50);
                break;
            case 6:
            case 9:
            case 12:
            case 15:
                bobOffset = -18;
                // Steps 6, 9, 12 and 15 give -32, -23, -14 and -5 on top of the first -50.
                addGoldDeduct(-(50 - subState * 3));
                break;
            case 7:
            case 10:
            case 13:
            case 16:
                bobOffset = -19;
                break;
            case 17:
                animId = frameIds[28];
                playerX += facing2 == 0 ? -15 : 15;
                bobOffset = -16;
                if (iPlayerEnergy <= 0)
                    nextState2 = 34;
                break;
            case 18:
                playerX += facing2 == 0 ? -10 : 10;
                bobOffset = -13;
                break;
            case 19:
                playerX += facing2 == 0 ? -5 : 5;
                bobOffset = -4;
                lockTimer = 1;
                break;
            }
            if (subState >= 19)
                nextState2 = 0;
            break;

        case 29:
            // One-step 3 px push; energy is checked only on that step.
            if (++subState == 1) {
                actionFlags = 0;
                playerX += facing2 == 0 ? -3 : 3;
                if (iPlayerEnergy <= 0)
                    nextState2 = 34;

            }
            if (subState >= 2)
                nextState2 = 0;
            break;

        case 30:
            // subState is not pre-incremented here, so each case advances it itself. Steps 0 to 2,
            // 11 and 12 fall to default and only count.
            switch (subState) {
            // Leap: three frames at bobOffset -34, then -32, -29, -20 and -7. It covers 75 px (7 ×
            // 10 + 5) and sets haltFlag on landing.
            case 3:
            case 4:
            case 5:
                subState++;
                animId = frameIds[27];
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -34;
                break;
            case 6:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -32;
                break;
            case 7:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -29;
                break;
            case 8:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -20;
                break;
            case 9:
                subState++;
                playerX += facing2 == 0 ? 10 : -10;
                bobOffset = -7;
                break;
            case 10:
                subState++;
                animId = frameIds[24];
                playerX += facing2 == 0 ? 5 : -5;
                bobOffset = 0;
                haltFlag = 1;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                // Walking loop over frames 13..16.
                subState++;
                if (subState == 17)
                    subState = 13;
                // After the wrap, (subState + 3) % 4 maps 13, 14, 15 and 16 to poses 31, 32, 33
                // and 34, with frames 14 and 16 flipped.
                animId = frameIds[31 + (subState + 3) % 4];
                if (subState == 14 || subState == 16)
                    flip = -1;
                else
                    flip = 0;
                playerX += facing2 == 0 ? 10 : -10;

                // The walk loop never ends on its own; only a hit from checkHit(40, 0), once
                // iGameTime reaches 107, moves it on to state 31.
                if (iGameTime >= 107 && checkHit(40, 0)) {
                    nextState2 = 31;
                }
                break;
            default:
                subState++;
            }

            break;

        case 31:
            // Like state 8, but case 2 falls into cases 3 and 4, so those three steps each move 9
            // px. Travel is 8+27+2+8 = 45 px over six steps.
            switch (++subState) {
            case 1:
                animId = frameIds[43];
                playerX += facing2 == 0 ? 8 : -8;
                break;
            case 2:
                animId = frameIds[44];
            case 3:
            case 4:
                playerX += facing2 == 0 ? 9 : -9;
                bobOffset = -5;
                break;
            case 5:
                playerX += facing2 == 0 ? 2 : -2;
                bobOffset = -5;
                break;
            case 6:
                animId = frameIds[24];
                playerX += facing2 == 0 ? 8 : -8;
                bobOffset = 0;
                break;
            }
            if (subState >= 6)
                nextState2 = 0;
            break;

        case 32:
        case 33:
            // Walk cycle with subState wrapping 0..3 and poses 31 to 34, 10 px per call. State 32
            // has no exit, while state 33 stops once playerX reaches 45.
            subState++;
            if (subState == 4)
                subState = 0;
            animId = frameIds[31 + subState % 4];
            if (subState == 1 || subState == 3)
                flip = -1;
            else
                flip = 0;
            playerX += facing2 == 0 ? 10 : -10;
            // Clamping to 45 stops an overshoot: from 40, a 10 px step would give 50, which is set
            // back to 45.
            if (state == 33 && playerX >= 45) {
                playerX = 45;
                nextState2 = 0;
                // Only these exact theme and track pairs spawn a type-44 effect. The numbers
                // passed differ per theme, and theme 4 also resets cRoadStep.
                if ((iBackgroundTheme == 0 && cRoadTrack == 34)
                        || (iBackgroundTheme == 1 && cRoadTrack == 40)
                        || (iBackgroundTheme == 2 && cRoadTrack == 46)
                        || (iBackgroundTheme == 3 && cRoadTrack == 18)
                        || (iBackgroundTheme == 4 && cRoadTrack == 30)) {
                    switch (iBackgroundTheme) {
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
                        cRoadStep = 0;
                        spawnEffect(44, 80, 0, 0, 87);
                        break;
                    }
                }
                // Skipped when ptsSanbok_init is 50. For themes 0 to 3 at their track, a
                // themeClearState of 0 sets cRoadStep to 720000 and spawns effect 104+2t / 105+2t
                // (theme 2 gives 108 and 109). A value of 1 sets 630000 with no effect.
                if (ptsSanbok_init != 50
                        && ((iBackgroundTheme == 0 && cRoadTrack == 12)
                        || (iBackgroundTheme == 1 && cRoadTrack == 33)
                        || (iBackgroundTheme == 2 && cRoadTrack == 41) || (iBackgroundTheme == 3 && cRoadTrack == 17))) {
                    if (themeClearState[iBackgroundTheme] == 0) {
                        iPlaytime = 0;
                        cRoadStep = 720000;
                        spawnEffect(44, 104 + iBackgroundTheme * 2, 0, 0, 105 + iBackgroundTheme *
                                2);
                    } else {
                        if (themeClearState[iBackgroundTheme] == 1) {
                            iPlaytime = 0;
                            cRoadStep = 630000;
                        }
                    }
                }
            }
            break;

        case 34: // game over
            // Game-over fall: step 1 raises the control flags and calls releaseImages and
            // host.onGameOver exactly once. Steps 2 to 6 slide back 4, 4, 3, 2 and 2 px, so 20 px
            // with the first 5.
            switch (++subState) {
            case 1:
                unlockControls = 1;
                haltFlag = 1;
                iPenaltyToBest2 = 1;
                iMaxAcc = 1;
                animId = frameIds[28];
                bobOffset = 0;
                actionFlags = 0;
                if (facing2 == 0)
                    playerX -= 5;
                else
                    playerX += 5;
                releaseImages();
                host.onGameOver();
                break;
            case 2:
                animId = frameIds[29];
                bobOffset = -14;
                if (facing2 == 0)
                    playerX -= 4;
                else
                    playerX += 4;
                break;
            case 3:
                bobOffset = -12;
                if (facing2 == 0)
                    playerX -= 4;
                else
                    playerX += 4;
                break;
            case 4:
                bobOffset = -6;
                if (facing2 == 0)
                    playerX -= 3;
                else
                    playerX += 3;
                break;
            case 5:
                animId = frameIds[30];
                bobOffset = 0;
                if (facing2 == 0)
                    playerX -= 2;
                else
                    playerX += 2;
                break;
            case 6:
                animId = frameIds[29];
                bobOffset = 3;
                if (facing2 == 0)
                    playerX -= 2;
                else
                    playerX += 2;
                break;
            case 7:
                // When cRoadStep is 980000, the money cut, the burst and the cRoadStep reset are
                // all skipped.
                if (cRoadStep != 980000) {
                    // Integer scaling keeps 80% rounded down, so 37 becomes 148 / 5 = 29.
                    iMoneyCount = iMoneyCount * 4 / 5;
                    bobOffset = 0;
                    // bobOffset is borrowed as the loop counter, which passes 0 to 9 as the last
                    // spawnEffect argument for ten effects. The kind is picked between 2, 3 and 4
                    // from randomRange results.
                    while (bobOffset < 10) {
                        spawnEffect(randomRange(0, 10) != 0 ? 2
                                : (randomRange(0, 5) != 0 ? 3 : 4), playerX, playerLane, 0, bobOffset);
                        bobOffset++;
                    }
                }
                animId = frameIds[30];
                // Needed because the loop leaves bobOffset at 10.
                bobOffset = 0;


                if (cRoadStep != 980000)
                    cRoadStep = 80000;
                iPlaytime = 0;
                gameOver = 1;
                // State 34 never sets nextState2; clearing activeMode and raising gameOver is how
                // it ends.
                activeMode = 0;
                break;
            case 8:
                // Stay on the last frame.
                subState--;
                break;
            }
            break;

        case 36:
            // Special move: it spawns effect 84 on step 1, acts on objects on step 6, spawns
            // effect 24 on step 9, resets the theme and pose on step 12, and ends on step 13.
            if (++subState == 1) {
                spawnEffect(84, playerX
                        + (facing2 == 0 ? 10 : -10), playerLane, facing2, 0);
            }
            if (subState == 6) {
                activeCount = 0;
                // Scans all 20 object slots and calls tryAdvance on each occupied slot (kind not
                // -1) that is not kind 23. The slot's spriteX2 must lie strictly between
                // bannerHeight - 10 and bannerHeight + screenWidth2 + 10.
                for (int kx = 0; kx < 20; kx++)
                    if (objectKinds[kx] != -1 && objectKinds[kx] != 23
                            && spriteX2[kx] > bannerHeight - 10
                            && spriteX2[kx] < bannerHeight + screenWidth2 + 10) {
                        tryAdvance(kx);
                    }
            }
            if (subState == 9) {
                spawnEffect(24, playerX, playerLane, 0, 0);
            }
            if (subState == 12) {
                playerX += facing2 == 0 ? 10 : -10;

                themeId = 0;
                animId = frameIds[0];
            }
            if (subState >= 13)
                nextState2 = 0;
            break;

        }
        // Runs after every branch, including game over, so a negative iPlaytime drains boost on
        // each call.
        if (iPlaytime < 0) {
            boostBar -= 2;
        }
        // Clamp, then redirect any pending non-zero transition to state 36. For example, boostBar
        // 10 after a -15 strike becomes 0, and a chained nextState2 of 4 becomes 36; a plain end
        // (0) is left alone.
        if (boostBar <= 0) {
            boostBar = 0;
            if (state != 36)
                if (nextState2 != 0)
                    nextState2 = 36;
        }
    }

}

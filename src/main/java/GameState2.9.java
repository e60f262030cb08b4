/*
 * Sets up and drives one stage of a lane-based action game on a MIDP Canvas, with all state held
 * in fields and slot-indexed parallel arrays. initStage resets the hero, score and helper state
 * and copies this world's base parameters. It then calls initFrontHelper, initRearHelper,
 * clearEffectSlots and clearObjects and, unless screenId is 50, loadWave, which reads the stage
 * layout and calls spawnEnemy for each entry to fill the 20 shared enemy/object slots. Afterwards
 * initStage picks a scripted opening in scriptState from world, stage, worldProgress and
 * rescuedMasks. handleTutorialKey moves tutorialStep forward on key presses, gated by keyLock,
 * stepTicks, tutorialAction and tutorialInput.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2
  extends Canvas
  implements Runnable
{
  GameMidlet app;
  int laneTopY;
  int laneMidY;
  int laneBottomY;
  int topLaneOpen;
  int midLaneOpen;
  int bottomLaneOpen;
  /**
   * Four timers that initStage zeroes at every stage start, together with activeSlot.
   */
  public int[] slotTimers = new int[4];
  public int activeSlot;
  public int stepFrame;
  public int stepTicks;
  public int stepAnim;
  public int lives;
  /**
   * Per-stage copy of the 47 base parameters for the current world; initStage refills it and may
   * override one entry.
   */
  public int[] stageParams = new int[47];
  public int gridColumn = 0;
  public int gridRow = 0;
  public final int[] tintColors;
  public int frontHelperActive;
  public int frontHelperSlot;
  public int frontHelperType;
  public int frontHelperState;
  public int frontHelperFrame;
  public int frontHelperX;
  public int frontHelperY;
  public int frontHelperTimer;
  public int frontHelperOffset;
  public int rearHelperActive;
  public int rearHelperSlot;
  public int rearHelperType;
  public int rearHelperState;
  public int rearHelperFrame;
  public int rearHelperX;
  public int rearHelperY;
  public int rearHelperTimer;
  public int rearHelperOffset;
  public int eventTimer;
  public int eventStep;
  public int eventFlag;
  /**
   * initStage zeroes the first seven entries per stage; entry 5 keeps the index of the prop
   * spawned for world 4 stage 31.
   */
  public int[] propIndices;
  public int bannerState;
  public int bannerTimer;
  boolean stageOver;
  int cursorCount;
  int pendingCount;
  int cellCount;
  int tutorialInput;
  /**
   * Per-world bitmask of rescue stages; a clear bit makes initStage run the rescue opening for the
   * matching stage.
   */
  int[] rescuedMasks;
  int tutorialFlags;
  /**
   * While nonzero, fire presses in the tutorial are ignored; tutorial steps 0 and 10 set it to -1.
   */
  int keyLock;
  int selectedSlot;
  int tutorialAction;
  int arrivalMode;
  int gameMode;
  int tutorialStep;
  int heroOffsetY;
  int heroOffsetX;
  boolean heroHit;
  int stageTimer;
  int screenId;
  int world;
  int stage;
  int tick;
  int checkpointStage;
  int spawnOffset;
  int heroFrame;
  int dataCursor;
  int heroState;
  int heroVelX;
  int heroVelY;
  int heroTimer;
  int lastWorld;
  int scriptState;
  int hiddenRoute;
  int timeLimit;
  int enemiesLeft;
  int enemiesTotal;
  int spawnRate;
  int spawnTimer;
  int gridColumns;
  int gridRows;
  int heroAction;
  int targetIndex;
  int actionFrame;
  int idleTicks;
  int heroMaxHealth;
  int heroHealth;
  int score;
  int combo;
  int maxCombo;
  int hits;
  int misses;
  int coins;
  int killCount;
  int bonusScore;
  int damageTaken;
  int itemsUsed;
  int bossHits;
  int skipFlag;
  int heroX;
  int heroY;
  int heroSpeedX;
  int heroSpeedY;
  int heroTint;
  /**
   * Per-world value; 2 changes one stage parameter and the opening of the checkpoint stage, and 0
   * enables hiddenRoute on the listed stages.
   */
  int[] worldProgress;
  int holdTimer;
  int shakeTimer;
  int scripted;
  int controlEnabled;
  int autoMove;
  int hudVisible;
  int cameraLocked;
  int heroVisible;
  int sequenceIndex;
  int sequenceTimer;
  int[] comboSequence;
  /**
   * Parallel arrays over 20 slots share one index; enemyState -1 marks a free slot for spawnEnemy.
   */
  int[] enemyState;
  int[] enemyTarget;
  int[] enemyFrame;
  int[] enemyMaxHp;
  int[] enemyHp;
  int[] enemyType;
  int[] enemyAnim;
  int[] enemyAnimTimer;
  int[] enemySpeed;
  int[] enemyVelX;
  int[] enemyVelY;
  int[] enemyHitTimer;
  int[] enemyVariant;
  int[] enemyStun;
  int[] objectActive;
  int[] objectX;
  int[] objectY;
  int[] objectVelX;
  int[] objectVelY;
  int[] objectAttack;
  int[] objectDefense;
  int[] objectBaseTint;
  int[] objectTint;
  int[] objectFlash;
  int[] objectHits;
  int[] objectBehavior;
  /**
   * clearEffectSlots writes -1 to 25 entries, while tutorial step 59 clears only the first 20.
   */
  int[] effectSlots;
  public final int canvasWidth;
  final int[][] layoutTable;
  public final int canvasHeight;
  public final int baseLine;
  int[] inventory;
  int[] equipSlots;
  int viewWidth;
  int[][] objectFrames;
  int randomSeed;

  // Key codes: -5 fire, 53 '5', -3 left, 52 '4', -4 right, 54 '6', -2 down, 56 '8', 35 '#'
  void handleTutorialKey(int key)
  {
    // '#' leaves the tutorial from any step, before the step switch is consulted: sound stops,
    // gameMode becomes 3 and the app is paused.
    if (key == 35) {
      stopSound();
      gameMode = 3;
      app.pauseGame();
      return;
    }
    // Steps without a case fall to default, which advances on fire; listed steps wait for their
    // own key or ignore input.
    switch (tutorialStep) {
      case 0:
        // Step 0 only arms keyLock at -1 and does not advance; while keyLock stays nonzero, later
        // fire presses here do nothing.
        if (key != -5 && key != 53 || !isKeyReady() || keyLock != 0) {
          break;
        }
        keyLock = -1;
        break;
      // These steps ignore every key except '#'.
      case 1:
      case 11:
      case 12:
      case 29:
      case 36:
        break;
      case 10:
        // Like step 0, but without the isKeyReady check.
        if (key != -5 && key != 53 || keyLock != 0) {
          break;
        }
        keyLock = -1;
        break;
      case 37:
        // Step 37 advances to 38 and resets the step counters, but leaves tutorialAction as it
        // was.
        if (key != -5 && key != 53 || !isKeyReady() || keyLock != 0) {
          break;
        }
        tutorialStep++;
        stepFrame = 0;
        stepTicks = 0;
        stepAnim = 0;
        break;
      case 38:
        // Step 38 ends the tutorial by setting gameMode to 3 without the pause call used for '#'.
        if (key != -5 && key != 53 || keyLock != 0) {
          break;
        }
        gameMode = 3;
        break;
      case 40:
        // Steps 40, 42 and 45 each take one direction press after more than 3 ticks in the step;
        // setting tutorialAction to 1 blocks repeats.
        if (key != -3 && key != 52 || stepTicks <= 3 || tutorialAction != 0) {
          break;
        }
        tutorialAction = 1;
        break;
      case 42:
        if (key != -4 && key != 54 || stepTicks <= 3 || tutorialAction != 0) {
          break;
        }
        tutorialAction = 1;
        break;
      case 45:
        if (key != -2 && key != 56 || stepTicks <= 3 || tutorialAction != 0) {
          break;
        }
        tutorialAction = 1;
        break;
      case 49:
        // Steps 49, 51, 52 and 54 record a press as tutorialInput 2, for fire, '3', '1' and '7'
        // respectively, only while tutorialAction is below 3; step 54 also accepts the press from
        // input 3.
        if (stepTicks > 3 && tutorialAction < 3 && tutorialInput <= 1 && (key == -5 || key == 53)) {
          tutorialInput = 2;
        }
        break;
      case 51:
        if (stepTicks > 3 && tutorialAction < 3 && tutorialInput <= 1 && key == 51) {
          tutorialInput = 2;
        }
        break;
      case 52:
        if (stepTicks > 3 && tutorialAction < 3 && tutorialInput <= 1 && key == 49) {
          tutorialInput = 2;
        }
        break;
      case 54:
        if (stepTicks > 3 && tutorialAction < 3 && (tutorialInput <= 1 || tutorialInput == 3) && key == 55) {
          tutorialInput = 2;
        }
        break;
      case 57:
        // Step 57 starts holdTimer at 120 only when tutorialInput is 1 and the timer is idle, so a
        // held or repeated press does not restart it.
        if (key != -5 && key != 53 || tutorialInput != 1 || holdTimer != 0) {
          break;
        }
        holdTimer = 120;
        System.out.println(new StringBuffer().append("heroZ_1_KeyInput_Time=====================").append(holdTimer)
                .toString());
        break;
      case 59:
        if (key != -5 && key != 53 || stepTicks <= 3 || !isKeyReady() || keyLock != 0) {
          break;
        }
        // Step 59 clears 20 effect slots, sets skipFlag, adds 9 to cursorCount, sets bit 0 of
        // tutorialFlags and jumps back to step 35.
        for (int i3 = 0; i3 < 20; i3++) {
          effectSlots[i3] = -1;
        }
        skipFlag = 1;
        cursorCount += 9;
        tutorialFlags |= 1;
        tutorialStep = 35;
        stepFrame = 0;
        stepTicks = 0;
        stepAnim = 0;
        break;
      default:
        if (key != -5 && key != 53 || keyLock != 0 || stepTicks <= 3 || !isKeyReady() || tutorialStep == 51 && stepTicks < 13) {
          break;
        }
        // Leaving step 46 subtracts 35 from pendingCount.
        if (tutorialStep == 46) {
          pendingCount -= 35;
        }
        // Bit 0 of tutorialFlags, set only by step 59 here, decides the exit of step 34: with it
        // clear, 34 goes to 39; with it set, 34 goes to 35.
        if (tutorialStep == 34 && (tutorialFlags & 1) == 0) {
          tutorialStep = 39;
        } else {
          tutorialStep++;
        }
        tutorialAction = 0;
        stepFrame = 0;
        stepTicks = 0;
        // stepAnim is kept when entering step 6, so that step's animation carries on from the
        // previous one.
        if (tutorialStep != 6) {
          stepAnim = 0;
        }
        break;
    }
  }

  /**
   * Needs world, stage, worldProgress, rescuedMasks, arrivalMode, inventory and equipSlots set
   * beforehand, because the resets, the helpers and the chosen opening all read them.
   */
  void initStage()
  {
    stageOver = false;
    stageTimer = 0;
    stepFrame = 0;
    stepTicks = 0;
    stepAnim = 0;
    shakeTimer = 0;
    holdTimer = 0;
    tutorialAction = 0;
    // Health refills to heroMaxHealth and lives always restart at 3.
    heroHealth = heroMaxHealth;
    lives = 3;
    heroHit = false;
    heroState = 0;
    heroVelX = 0;
    heroVelY = 0;
    heroTimer = 0;
    lastWorld = world;
    heroFrame = 0;
    scriptState = 0;
    hiddenRoute = 0;
    heroOffsetY = 0;
    heroOffsetX = 0;
    scripted = 0;
    controlEnabled = 1;
    autoMove = 0;
    hudVisible = 1;
    cameraLocked = 0;
    heroVisible = 1;
    for (int i2 = 0; i2 < 47; i2++) {
      stageParams[i2] = StageData.baseParams[world][i2];
    }
    // With worldProgress 2, worlds 0 to 3 each override one parameter; world 4 keeps its base
    // values.
    if (worldProgress[world] == 2) {
      switch (world) {
        case 0:
          stageParams[12] = 10;
          break;
        case 1:
          stageParams[33] = 14;
          break;
        case 2:
          stageParams[41] = 5;
          break;
        case 3:
          stageParams[17] = 9;
          break;
        default:
          break;
      }
    }
    heroAction = 33;
    actionFrame = 0;
    targetIndex = -1;
    score = 0;
    combo = 0;
    maxCombo = 0;
    hits = 0;
    misses = 0;
    bonusScore = 0;
    coins = 0;
    killCount = 0;
    damageTaken = 0;
    itemsUsed = 0;
    bossHits = 0;
    skipFlag = 0;
    heroX = -20;
    heroY = laneMidY;
    heroSpeedX = 0;
    heroSpeedY = 0;
    heroTint = tintColors[shakeTimer == 8357571 ? 24 : 0];
    for (int i2 = 0; i2 < 4; i2++) {
      slotTimers[i2] = 0;
      activeSlot = 0;
    }
    // 17 marks an empty inventory slot
    for (int i2 = 0; i2 < 16; i2++) {
      // selectedSlot becomes the first of the 16 inventory slots that isn't empty; if all are 17,
      // it keeps its earlier value.
      if (inventory[i2] != 17) {
        selectedSlot = i2;
        break;
      }
    }
    // Helpers are placed relative to heroX and heroY, so they must come after the hero position
    // reset above.
    initFrontHelper();
    initRearHelper();
    clearEffectSlots();
    clearObjects();
    // Screen 50 stops here: no wave, lanes, props or scripted opening.
    if (screenId == 50) {
      return;
    }
    // loadWave must come before the lane flags, because it sets gridRows.
    loadWave();
    topLaneOpen = 1;
    midLaneOpen = 1;
    bottomLaneOpen = 1;
    // Three rows leave all lanes open, two rows close the top lane, and one row leaves only the
    // middle lane.
    if (gridRows == 2) {
      topLaneOpen = 0;
    }
    if (gridRows == 1) {
      topLaneOpen = 0;
      bottomLaneOpen = 0;
    }
    // Lanes are 35 pixels apart, the same step spawnEnemy uses when it places a row at laneTopY +
    // 35 * row.
    laneTopY = 88;
    laneMidY = 123;
    laneBottomY = 158;
    for (int i2 = 0; i2 < 7; i2++) {
      propIndices[i2] = 0;
    }
    eventTimer = 0;
    eventStep = 0;
    eventFlag = 0;
    // Rescue stages that have not been cleared yet in this world
    if (world == 0) {
      switch (stage) {
        case 2:
          // Each rescue stage is tied to one bit; an unrescued stage selects script 2110000 and a
          // cursorCount that is later passed to startEffect, e.g. world 0 stage 27 with bit 4
          // clear gives 126.
          if ((rescuedMasks[world] & 1) == 0) {
            scriptState = 2110000;
            cursorCount = 124;
          }
          break;
        case 10:
          if ((rescuedMasks[world] & 2) == 0) {
            scriptState = 2110000;
            cursorCount = 125;
          }
          break;
        case 18:
          if ((rescuedMasks[world] & 0x10) == 0) {
            scriptState = 2110000;
            cursorCount = 128;
          }
          break;
        case 27:
          if ((rescuedMasks[world] & 4) == 0) {
            scriptState = 2110000;
            cursorCount = 126;
          }
          break;
        case 30:
          if ((rescuedMasks[world] & 8) == 0) {
            scriptState = 2110000;
            cursorCount = 127;
          }
          break;
        case 31:
          if ((rescuedMasks[world] & 0x20) == 0) {
            scriptState = 2110000;
            cursorCount = 129;
          }
          break;
        default:
          break;
      }
    }
    if (world == 1) {
      switch (stage) {
        case 3:
          if ((rescuedMasks[world] & 1) == 0) {
            scriptState = 2110000;
            cursorCount = 130;
          }
          break;
        case 9:
          if ((rescuedMasks[world] & 2) == 0) {
            scriptState = 2110000;
            cursorCount = 131;
          }
          break;
        case 21:
          if ((rescuedMasks[world] & 4) == 0) {
            scriptState = 2110000;
            cursorCount = 132;
          }
          break;
        case 26:
          if ((rescuedMasks[world] & 8) == 0) {
            scriptState = 2110000;
            cursorCount = 133;
          }
          break;
        case 37:
          if ((rescuedMasks[world] & 0x10) == 0) {
            scriptState = 2110000;
            cursorCount = 134;
          }
          break;
        default:
          break;
      }
    }
    if (world == 2) {
      switch (stage) {
        case 3:
          if ((rescuedMasks[world] & 1) == 0) {
            scriptState = 2110000;
            cursorCount = 135;
          }
          break;
        case 9:
          if ((rescuedMasks[world] & 4) == 0) {
            scriptState = 2110000;
            cursorCount = 137;
          }
          break;
        case 13:
          if ((rescuedMasks[world] & 2) == 0) {
            scriptState = 2110000;
            cursorCount = 136;
          }
          break;
        case 24:
          if ((rescuedMasks[world] & 8) == 0) {
            scriptState = 2110000;
            cursorCount = 138;
          }
          break;
        case 35:
          if ((rescuedMasks[world] & 0x10) == 0) {
            scriptState = 2110000;
            cursorCount = 139;
          }
          break;
        case 42:
          if ((rescuedMasks[world] & 0x20) == 0) {
            scriptState = 2110000;
            cursorCount = 140;
          }
          break;
        default:
          break;
      }
    }
    // The rescue opening drops the wave loaded above, locks the camera and starts effect 44 with
    // cursorCount. Its props spawn with objectActive 0, except the last one at viewWidth - 30, and
    // the top prop appears only with three rows. The return skips all later openings.
    if (scriptState == 2110000) {
      clearObjects();
      bannerState = 0;
      scripted = 1;
      cameraLocked = 1;
      heroAction = -1;
      heroTint = tintColors[22];
      startEffect(44, cursorCount, 0, 0, 1);
      if (world == 0) {
        if (gridRows == 3) {
          objectActive[spawnProp(0, viewWidth - 80, laneTopY)] = 0;
        }
        objectActive[spawnProp(stage == 30 ? 6 : 5, viewWidth - 100, laneMidY)] = 0;
        objectActive[spawnProp(1, viewWidth - 80, laneBottomY)] = 0;
        spawnProp(33, viewWidth - 30, laneMidY);
      }
      if (world == 1) {
        if (gridRows == 3) {
          objectActive[spawnProp(9, viewWidth - 80, laneTopY)] = 0;
        }
        objectActive[spawnProp(stage == 21 ? 12 : 11, viewWidth - 100, laneMidY)] = 0;
        objectActive[spawnProp(10, viewWidth - 80, laneBottomY)] = 0;
        spawnProp(34, viewWidth - 30, laneMidY);
      }
      if (world == 2) {
        if (gridRows == 3) {
          objectActive[spawnProp(16, viewWidth - 80, laneTopY)] = 0;
        }
        objectActive[spawnProp(stage == 35 ? 20 : 19, viewWidth - 100, laneMidY)] = 0;
        objectActive[spawnProp(21, viewWidth - 80, laneBottomY)] = 0;
        spawnProp(35, viewWidth - 30, laneMidY);
      }
      return;
    }
    // hiddenRoute is set only on these four stages while the world's progress is still 0.
    if ((world == 0 && stage == 30 || world == 1 && stage == 21 || world == 2 && stage == 35 || world == 3 && stage == 16) && worldProgress[world] == 0) {
      hiddenRoute = 1;
    }
    // Stages that open with script 165000 and a locked camera.
    if (world == 0 && stage == 34 || world == 1 && stage == 40 || world == 2 && stage == 46 || world == 3 && stage == 18
            || world == 4 && stage == 30) {
      scripted = 1;
      cameraLocked = 1;
      scriptState = 165000;
    }
    // These stage numbers equal the parameter indices overridden above for the same world. Control
    // is off; with progress 2 the opening switches to script 630000 with spawnOffset 80, and
    // checkpointStage records the stage.
    if (world == 0 && stage == 12 || world == 1 && stage == 33 || world == 2 && stage == 41 || world == 3 && stage == 17) {
      startEffect(43, 0, 0, 0, 0);
      controlEnabled = 0;
      scripted = 1;
      spawnOffset = -1;
      if (worldProgress[world] == 2) {
        scriptState = 630000;
        spawnOffset = 80;
        heroAction = 32;
      }
      checkpointStage = stage;
    }
    // On a world's first stage, arrivalMode 2 selects script 50000; otherwise the hero starts at y
    // 500 with script 10000, or 15000 in world 4.
    if (stage == 0) {
      scripted = 1;
      if (arrivalMode == 2) {
        scriptState = 50000;
      } else {
        heroAction = 0;
        heroY = 500;
        scriptState = 10000;
        if (world == 4) {
          scriptState = 15000;
        }
      }
    }
    // World 4 stage 31 hides the hero at y -145 and keeps the prop spawned at x -60 in
    // propIndices[5].
    if (world == 4 && stage == 31) {
      scriptState = 890000;
      heroAction = 0;
      scripted = 1;
      controlEnabled = 0;
      heroVisible = 0;
      heroY = -145;
      propIndices[5] = spawnProp(37, -60, heroY);
      startEffect(80, 0, laneTopY, 0, 0);
    }
    if (world == 4 && stage == 32) {
      scriptState = 980000;
      heroAction = 0;
      heroX = 45;
      heroY = laneMidY;
    }
    // Stage-type openings apply only when no earlier check chose a script.
    if (scriptState == 0) {
      // Types 5, 11, 15, 18 and 23 are the same set spawnEnemy uses to pull enemies back to the
      // left.
      switch (StageData.stageTypes[world][stage]) {
        case 5:
        case 11:
        case 15:
        case 18:
        case 23:
          scripted = 1;
          autoMove = 1;
          // World 4 stages 26 to 28 use script 1210000 instead of the combo sequence.
          if (world == 4 && (stage == 26 || stage == 27 || stage == 28)) {
            scriptState = 1210000;
            controlEnabled = 0;
            heroAction = 32;
            break;
          }
          controlEnabled = 0;
          sequenceIndex = 0;
          sequenceTimer = 0;
          // Four combo entries are drawn with random(0, 4) for the hero to follow from
          // sequenceIndex 0.
          comboSequence[0] = random(0, 4);
          comboSequence[1] = random(0, 4);
          comboSequence[2] = random(0, 4);
          comboSequence[3] = random(0, 4);
          heroAction = 30;
          actionFrame = 0;
          // The start position shifts by world, e.g. world 2 gives heroX 10 and heroOffsetY -40.
          heroX = -30 + world * 20;
          heroOffsetY = 0 - world * 20;
          startEffect(39, 0, laneBottomY, 0, 0);
          break;
        default:
          break;
      }
      // These world 4 stages set script 610000 whatever the stage type, and unlike the auto-run
      // opening they keep control enabled.
      if (world == 4) {
        switch (stage) {
          case 8:
          case 9:
          case 16:
          case 17:
          case 24:
          case 25:
          case 29:
            heroAction = 32;
            scriptState = 610000;
            scripted = 1;
            controlEnabled = 1;
            autoMove = 1;
            startEffect(69, 110, laneMidY, 0, 0);
            startEffect(70, 110, laneMidY, 0, 0);
            break;
          default:
            break;
        }
      }
    }
  }

  // Equipment 9..12 gives a helper in front of the hero
  void initFrontHelper()
  {
    // Only slots 0 to 5 are checked; any other value, such as -1, disables the helper.
    if (frontHelperSlot >= 0 && frontHelperSlot < 6) {
      if (equipSlots[frontHelperSlot] >= 9 && equipSlots[frontHelperSlot] <= 12) {
        frontHelperActive = 1;
        frontHelperType = equipSlots[frontHelperSlot];
        frontHelperState = 0;
        frontHelperFrame = 0;
        // The front helper starts 25 pixels ahead of the hero on the same row.
        frontHelperX = heroX + 25;
        frontHelperY = heroY;
        frontHelperTimer = 0;
        frontHelperOffset = -30;
      } else {
        frontHelperActive = 0;
      }
      return;
    }
    frontHelperActive = 0;
  }

  // Equipment 13..16 gives a helper behind the hero
  void initRearHelper()
  {
    // Same slot rule as initFrontHelper, with equipment 13 to 16.
    if (rearHelperSlot >= 0 && rearHelperSlot < 6) {
      if (equipSlots[rearHelperSlot] >= 13 && equipSlots[rearHelperSlot] <= 16) {
        rearHelperActive = 1;
        rearHelperType = equipSlots[rearHelperSlot];
        rearHelperState = 0;
        rearHelperFrame = 0;
        // The rear helper mirrors the front one, starting 25 pixels behind the hero.
        rearHelperX = heroX - 25;
        rearHelperY = heroY;
        rearHelperTimer = 0;
        rearHelperOffset = -30;
      } else {
        rearHelperActive = 0;
      }
      return;
    }
    rearHelperActive = 0;
  }

  /**
   * Resets all 20 slots so spawnEnemy sees them as free (state -1); objectActive is still set to 1
   * and Y is parked on the middle lane.
   */
  void clearObjects()
  {
    for (int i1 = 0; i1 < 20; i1++) {
      enemyState[i1] = -1;
      enemyTarget[i1] = -1;
      enemyHp[i1] = 0;
      enemyType[i1] = -1;
      objectActive[i1] = 1;
      objectX[i1] = 0;
      objectY[i1] = laneMidY;
      objectVelX[i1] = 0;
      objectVelY[i1] = 0;
      objectAttack[i1] = 0;
      objectDefense[i1] = 0;
      // Max HP, speed and animation arrays are left as they are, because spawnEnemy sets them for
      // every slot it fills.
      objectBaseTint[i1] = Palette.colors[0];
      objectTint[i1] = Palette.colors[0];
    }
  }

  // Reads the stage layout: columns, rows, then per cell an enemy count and the enemy types
  void loadWave()
  {
    dataCursor = 0;
    pendingCount = 0;
    spawnOffset = 0;
    enemiesLeft = 0;
    enemiesTotal = 0;
    // dataCursor post-increments on each read, walking one flat stream for this stage.
    gridColumns = readStageData(stage, dataCursor++);
    gridColumn = 0;
    gridRows = readStageData(stage, dataCursor++);
    gridRow = 0;
    cellCount = gridColumns * gridRows;
    cursorCount = 0;
    bannerState = 0;
    bannerTimer = 0;
    // For example, data 2, 1, 1, 5, 0 gives a 2x1 grid: cell 0 spawns type 5 and cell 1 spawns
    // nothing, leaving dataCursor at 5.
    while (cursorCount < cellCount) {
      pendingCount = readStageData(stage, dataCursor++);
      while (pendingCount > 0) {
        int enemyType = readStageData(stage, dataCursor++);
        // gridColumn and gridRow at the time of the call decide where spawnEnemy places the enemy.
        spawnEnemy(enemyType);
        // types 18 and 30 are not counted as enemies
        if (enemyType != 18 && enemyType != 30) {
          // spawnOffset ends as minus the number of counted enemies; spawnEnemy uses the running
          // value to stagger auto-run stages.
          spawnOffset--;
          enemiesLeft++;
          enemiesTotal++;
        }
        pendingCount--;
      }
      // cursorCount is reused here as the cell counter and ends equal to cellCount; initStage may
      // later overwrite it for a rescue opening.
      cursorCount++;
      gridColumn++;
      if (gridColumn >= gridColumns) {
        gridColumn = 0;
        gridRow++;
      }
    }
    // The time limit and spawn rate are fixed, whatever the layout data holds.
    timeLimit = 3000;
    spawnRate = 3;
    spawnTimer = 0;
  }

  void clearEffectSlots()
  {
    for (int i1 = 0; i1 < 25; i1++) {
      effectSlots[i1] = -1;
    }
  }

  /**
   * Returns the first slot with state -1, or 20 with nothing changed when all slots are taken.
   */
  int spawnEnemy(int type)
  {
    int slot = 0;
    while (slot < 20) {
      if (enemyState[slot] != -1) {
        slot++;
        continue;
      }
      enemyState[slot] = 22;
      enemyTarget[slot] = -1;
      // Each type has a 10-entry row in enemyTable; entries 0 to 4 give HP, attack, defense,
      // palette index and behavior.
      enemyMaxHp[slot] = StageData.enemyTable[type * 10];
      enemyHp[slot] = enemyMaxHp[slot];
      enemyType[slot] = type;
      enemyAnim[slot] = 12;
      enemyAnimTimer[slot] = 11 + random(0, 9);
      enemySpeed[slot] = random(0, 6) + 5;
      enemyVelX[slot] = 0;
      enemyVelY[slot] = 0;
      enemyHitTimer[slot] = 0;
      enemyVariant[slot] = random(0, 4);
      enemyStun[slot] = 0;
      objectActive[slot] = 1;
      // Enemies start far to the right: viewWidth 100 and column 1 give x 10200. With fewer than
      // three rows, rows start one lane lower, so row 0 of two rows lands 35 below laneTopY.
      objectX[slot] = viewWidth * (1 + gridColumn) + 10000;
      objectY[slot] = laneTopY + 35 * (gridRow + (gridRows == 3 ? 0 : 1));
      objectVelX[slot] = 0;
      objectVelY[slot] = 0;
      objectAttack[slot] = StageData.enemyTable[type * 10 + 1];
      objectDefense[slot] = StageData.enemyTable[type * 10 + 2];
      objectBaseTint[slot] = Palette.colors[StageData.enemyTable[type * 10 + 3]];
      objectTint[slot] = objectBaseTint[slot];
      objectFlash[slot] = 0;
      objectBehavior[slot] = StageData.enemyTable[type * 10 + 4];
      objectHits[slot] = 0;
      setup: switch (StageData.stageTypes[world][stage]) {
        case 5:
        case 11:
        case 15:
        case 18:
        case 23:
          // On auto-run stage types x becomes viewWidth * (column - 1) - 10 * spawnOffset, e.g.
          // viewWidth 100, column 0 and spawnOffset -3 give -70. Behavior is forced to 1, and all
          // type handling below is skipped.
          objectX[slot] -= 10000 + viewWidth * 2 + spawnOffset * 10;
          objectBehavior[slot] = 1;
          break;
        default:
          // Types 2, 4, 14 and 22 keep their grid row; others get a random lane among those open
          // for the row count.
          switch (enemyType[slot]) {
            case 2:
            case 4:
            case 14:
            case 22:
              break;
            default:
              switch (gridRows) {
                case 1:
                  objectY[slot] = laneMidY;
                  break;
                case 2:
                  objectY[slot] = random(0, 2) == 0 ? laneMidY : laneBottomY;
                  break;
                case 3:
                  objectY[slot] = random(0, 3) == 0 ? laneTopY : random(0, 2) == 0 ? laneMidY : laneBottomY;
                  break;
                default:
                  break;
              }
              break;
          }
          // basic enemies are tougher from the third world on
          switch (enemyType[slot]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
              if (world > 1) {
                // Integer scaling by 3/2, so 5 HP becomes 7.
                enemyMaxHp[slot] = enemyMaxHp[slot] * 3 / 2;
                enemyHp[slot] = enemyHp[slot] * 3 / 2;
              }
              break;
            default:
              break;
          }
          switch (enemyType[slot]) {
            // These types start in state 1, 50 pixels further left; type 4 also gains 3 speed.
            case 2:
            case 4:
            case 14:
            case 22:
              if (enemyType[slot] == 4) {
                enemySpeed[slot] += 3;
              }
              enemyState[slot] = 1;
              enemyFrame[slot] = 0;
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              objectX[slot] -= 50;
              break setup;
            // Types 3 and 8 get only the speed bonus after the switch.
            case 3:
            case 8:
              break;
            // Types 5 and 31 change animation but skip the speed bonus, while 6 and 32 below get
            // both.
            case 5:
            case 31:
              enemyAnim[slot] = 11;
              enemyAnimTimer[slot] = 0;
              break setup;
            case 6:
            case 32:
              enemyAnim[slot] = 11;
              enemyAnimTimer[slot] = 0;
              break;
            case 18:
              // Type 18 takes tint 22 and then falls through into the type 30 handling.
              objectTint[slot] = tintColors[22];
            case 30:
              // The row Y is recomputed, undoing any random lane, and x ends at viewWidth * (1 +
              // column) - 70.
              objectY[slot] = laneTopY + 35 * (gridRow + (gridRows == 3 ? 0 : 1));
              objectX[slot] -= 10070;
              break setup;
            // Special types from here on sit at fixed offsets from the right edge of the view on
            // the middle lane, mostly with speed 15.
            case 33:
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 45;
              objectY[slot] = laneMidY;
              break setup;
            case 34:
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 8;
              objectY[slot] = laneMidY;
              // Type 34 also starts eventTimer at 180.
              eventTimer = 180;
              break setup;
            case 35:
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 56;
              objectY[slot] = laneMidY;
              break setup;
            case 36:
            case 37:
              enemyAnim[slot] = 11;
              enemyAnimTimer[slot] = 0;
              // Types 36 and 37 use the boss frame set and start effect 68 bound to this slot.
              objectFrames[slot] = StageData.bossFrames;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 53;
              objectY[slot] = laneMidY + 20;
              startEffect(68, 0, 0, 0, slot);
              break setup;
            case 39:
              enemyAnim[slot] = 0;
              enemyAnimTimer[slot] = 0;
              enemySpeed[slot] = 15;
              objectX[slot] = viewWidth - 25;
              objectY[slot] = laneMidY;
              break setup;
            case 40:
              enemyAnim[slot] = 0;
              objectBaseTint[slot] = tintColors[24];
              objectTint[slot] = objectBaseTint[slot];
              objectX[slot] = viewWidth - 45;
              objectY[slot] = laneMidY;
              break setup;
            default:
              break setup;
          }
          // Reached only by types 3, 6, 8 and 32, which leave the switch with a plain break.
          enemySpeed[slot] += 3;
          break;
      }
      // Every placed enemy starts with action 1, whichever path set it up.
      setEnemyAction(slot, 1);
      break;
    }
    return slot;
  }
}

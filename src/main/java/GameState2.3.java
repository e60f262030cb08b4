/*
 * Runs the game screen as a state machine on a canvas. A worker thread in run asks for a repaint
 * each frame and sleeps to hold a frame time set by speedLevel. paint first carries out any
 * pending change of state: it runs the exit action of the old mainState, copies endTimer into
 * mainState and runs the entry action of the new one. It then draws that state, any modal dialog
 * and a screen-transition overlay. keyPressed routes keys by the same mainState, but the paused
 * screen, transitions and dialogs take the keys first. The graphics field is replaced at every
 * paint, and the drawing helpers scale a 176x202 layout by 14/10 and draw through that field.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState2 extends Canvas implements Runnable {
    SplashScreen host;
    Font font;
    Thread thread;
    Random random;
    Graphics graphics;
    Image backBuffer;
    Graphics bufferGraphics;
    Graphics savedGraphics;
    SaveManager game;
    SoundPlayer soundPlayer;
    /**
     * When true, initGame queues state 999999 and paint draws the hint screen; fire or 5 then
     * requests state 2.
     */
    boolean fireHeld = false;
    int frameTimer;
    int scrollX;
    int scrollY;
    int menuIndex;
    /**
     * Half the pixel width of the current dialog title, measured again each time a dialog is
     * drawn.
     */
    int textHalfWidth = 0;
    int spriteCount = 1166;
    /**
     * Holds the frame start time, then is overwritten with the time spent in that frame's repaint
     * call.
     */
    long frameStartMs = 0L;
    public int drawState;
    public int charCursor;
    public int choiceState = 0;
    public final int[] imageIds2;
    public final int[] iconIds4;
    public final int[] iconIds3;
    public final int[] frameIds;
    public int selectedItem;
    public int itemCount;
    public int itemPage;
    public int[] itemSlots;
    boolean pausedRequest;
    int offsetY;
    int clipWidth;
    int centerX;
    int centerY;
    int halfWidth;
    int halfHeight;
    /**
     * Selects the exit and entry actions and the per-frame drawing in paint, and the key handler
     * in keyPressed.
     */
    int mainState;
    /**
     * Next state to enter at the start of the next paint; -1 means no change is pending.
     */
    int endTimer;
    /**
     * Set to the state just left on each transition; initGame sets it to -1.
     */
    int doCount;
    int dialogMode;
    int menuCursor;
    int soundOn;
    int speedLevel;
    int[] flags;
    int musicTrack;
    public final int screenWidth2k;
    public final int screenHeight2k;
    int turnCount;
    /**
     * Transition counter: non-zero means paint draws an overlay step and keyPressed ignores every
     * key.
     */
    int animPhase2;
    int difficulty;
    int keyRepeat;
    int currentPage;
    int pageCount;
    int dialogChoice;
    int comboCount;
    /**
     * Yes/no selection of the open dialog, 0 or 1, flipped by the left and right keys.
     */
    int actionKind;
    int pendingSlot;
    int keyCode;
    int nextState;
    int battleMode;
    int level;
    int rowIndex;
    int columnIndex;
    int scoreValue;
    int bonusValue;
    int enemyCount;
    int[] enemyHp;
    int[] enemyAi;
    int flashTimer2;
    int chargeCount;
    int pathfindCount;
    int cellCount2;
    int tryCount;
    int[] enemyMoving;
    int[] enemyNext;
    int[] offsetsX;
    int[] enemyPosY;
    int[] enemyPosX;
    int[] enemyState;
    int[] enemyType;
    public final int mapColumns;
    int dialogType;
    /**
     * Result of closing a dialog: 0 for cancel, actionKind + 1 for a yes/no answer, 4 for a
     * confirm-only dialog.
     */
    int confirmRequest;
    /**
     * Counter kept between 0 and 3 by the dialog key handling; while it is above 0 the cancel key
     * cannot close a yes/no dialog.
     */
    int blockedFlag;
    public final int mapRows;
    public final int tileSize;
    String titleText;
    String subtitleText;
    String messageText;
    String statusText;
    int[][] mapGrid;
    /**
     * Channel masks built with makeColor, so the red mask is the low byte and the blue mask the
     * high byte.
     */
    int colorMaskR;
    int colorMaskG;
    int colorMaskB;
    /**
     * Layout size, 176x202 after initGame; paint widens the height to 213 only while it draws a
     * transition.
     */
    int screenWidth2;
    int screenHeight2;
    /**
     * Device width in pixels, used for full-screen fills, clips and repaint.
     */
    int backgroundTiles;
    int screenHeight;
    int animTick3;
    int blinkPhase2;
    int blinkPhase3;
    int blinkPhase6;
    /**
     * Image cache, load flags and order are indexed by image id; initGame and releaseImages walk
     * ids 0 to 1171.
     */
    Image[] imageCache;
    int[] imageOrder;
    boolean[] imageLoaded;
    int animFrame;
    int blocked;
    /**
     * Set when the canvas is hidden; paint then draws only the resume prompt and keyPressed waits
     * for key -5.
     */
    boolean paused;
    int cursorIndex;
    int animCounter;
    int[] scratch;

    public void hideNotify() {
        // Sound is stopped only when it is enabled, and the paused flag stays set until keyPressed
        // sees key -5.
        if (soundOn == 1) {
            stopSound();
        }
        paused = true;
    }

    public void showNotify() {
    }

    @Override
    public void run() {
        try {
            // Setting thread to null ends the loop after the frame in progress.
            while (thread != null) {
                System.out.println("mainState=========" + mainState);
                System.out.println("stage----------------" + level);
                host.exitGame();
                frameStartMs = System.currentTimeMillis();
                // The repaint area is the whole device screen, not the smaller layout area.
                repaint(0, 0, backgroundTiles, screenHeight);
                frameStartMs = System.currentTimeMillis() - frameStartMs;
                // Target frame length in ms: speedLevel 2 gives 105 - 30 = 75, so a 20 ms frame
                // sleeps 55 ms. When the frame took the target or longer, a fixed 15 ms sleep
                // still gives other threads time.
                int frameDelta = 105 - speedLevel * 15;
                if (frameStartMs < frameDelta) {
                    Thread.sleep(frameDelta - frameStartMs);
                } else {
                    Thread.sleep(15);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseGame() {
        // Called from keyPressed when the paused screen is left; track 1 restarts looping only
        // with sound on and outside state 0.
        stopSound();
        pausedRequest = true;
        if (soundOn == 1 && mainState != 0) {
            soundPlayer.loadPlayers();
            soundPlayer.play(1, true);
        }
    }

    @Override
    public void paint(Graphics g) {
        int stageMode = 0;
        // Kept in a field so that every drawing helper in this frame draws to this Graphics.
        this.graphics = g;
        this.graphics.setFont(this.font);
        // Returns before any state work, so no state change happens and animTick3 does not advance
        // while paused.
        if (this.paused) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.backgroundTiles, this.screenHeight);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("\u6309\u786e\u8ba4\u952e", this.backgroundTiles / 2 - 30, this.screenHeight / 2 - 10, 0);
            this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", this.backgroundTiles / 2 - 30, this.screenHeight / 2 + 10, 0);
            return;
        }
        try {
            // A pending 999999 becomes the current state and clears the pending value. No case of
            // the state switch matches 999999, so only the hint screen is drawn.
            if (this.fireHeld) {
                if (this.endTimer == 999999) {
                    this.mainState = 999999;
                    this.endTimer = -1;
                }
                if (this.endTimer == -1 && this.mainState == 999999) {
                    fillScaledRect(0, 0, this.screenWidth2 - 1, this.screenHeight2 - 1, 0, 0, 0);
                    drawScaledBox(28, this.centerY - 85, 142, this.centerY + 85, 0);
                    for (int j = 0; j < 14; j++) {
                        drawText(42, (this.centerY - 75) + (j * 11), GameText.hintLabels[j], j >= 12 ? this.blinkPhase2 != 0 ? colorRed() : colorYellow() : colorWhite(), 1);
                    }
                }
            }
            // Example: mainState 2 and endTimer 3 run releaseUnusedImages, set doCount to 2 and
            // mainState to 3, then run startGame. After initGame, mainState -1 matches no exit
            // action and endTimer 0 enters state 0 through resetDrawState.
            if (this.endTimer != -1) {
                // leave the current state
                switch (this.mainState) {
                    case 0:
                        releaseImages2();
                        break;
                    case 2:
                        releaseUnusedImages();
                        break;
                    case 4:
                        resetView();
                        break;
                    case 5:
                        initScene();
                        break;
                }
                // The old state is saved before mainState is overwritten, and endTimer is reset so
                // the change runs only once.
                this.doCount = this.mainState;
                this.mainState = this.endTimer;
                this.endTimer = -1;
                // enter the new state
                switch (this.mainState) {
                    case 0:
                        resetDrawState();
                        break;
                    case 2:
                        resetGame();
                        break;
                    case 3:
                        startGame();
                        break;
                    case 4:
                        enterConfirmDialog();
                        break;
                    case 5:
                        leaveDialog();
                        break;
                    case 7:
                        clearDelay();
                        break;
                    case 8:
                        resetRound();
                        break;
                    case 9:
                        resetTurn();
                        break;
                    case 13:
                        enterState();
                        break;
                }
            }
            // Draws the current state each frame. State 10 moves straight to 9999 with no entry
            // action, and drawScene2 first runs on the next frame.
            switch (this.mainState) {
                case 0:
                    render();
                    break;
                case 2:
                    drawStage();
                    break;
                case 3:
                    update();
                    break;
                case 4:
                    drawRestartDialog();
                    break;
                case 5:
                    drawContinueDialog();
                    break;
                case 6:
                    drawHud();
                    break;
                case 7:
                    drawSettingsMenu();
                    break;
                case 8:
                    drawPageList();
                    break;
                case 9:
                    drawHelpPage();
                    break;
                case 10:
                    this.mainState = 9999;
                    break;
                case 13:
                    updateState2();
                    break;
                case 9999:
                    drawScene2();
                    break;
            }
            // The dialog is drawn after the state, on top of it. Types 3, 4 and 6 use a 160-unit
            // box, type 5 a taller box, and every other type a 120-unit box.
            if (this.dialogType != 0) {
                if (this.dialogType == 3) {
                    drawScaledBox(this.centerX - 80, this.centerY - 44, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    // The pixel half width times 10/14 turns it back into layout units, which
                    // drawText then scales again. Example: a 56 px title gives 28, then 20 units,
                    // so the title starts 20 units left of centerX.
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, this.centerY - 22 - 14, this.titleText, colorWhite(), 1);
                } else if (this.dialogType == 4) {
                    drawScaledBox(this.centerX - 80, this.centerY - 44, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    drawSprite((this.centerX - 80) + 5, (this.centerY - 44) + 5 + 0, this.imageIds2[43]);
                    drawText(this.centerX - 74 + 8, this.centerY - 28 + 5 + 14, "x", colorWhite(), 0);
                    drawNumber(this.centerX - 74 + 20, this.centerY - 26 + 5 + 14, this.animFrame, 1, 2, 1);
                    drawText(this.centerX - 74 + 25, this.centerY - 32 + 5 - 14, this.titleText, colorWhite(), 1);
                    drawText(this.centerX - 74 + 25, this.centerY - 30 + 5 + 0, this.subtitleText, colorWhite(), 1);
                } else if (this.dialogType == 5) {
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawScaledBox(this.centerX - 80, this.centerY - 64, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, this.centerY - 42 - 14, this.titleText, colorWhite(), 1);
                    drawText(this.centerX - 74 + 5, this.centerY - 45 + 28, this.statusText, colorWhite(), 1);
                } else if (this.dialogType == 6) {
                    drawScaledBox(this.centerX - 80, this.centerY - 44, (this.centerX + 80) - 1, (this.centerY + 20) - 1, 0);
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, this.centerY - 22 - 14, this.titleText, colorWhite(), 1);
                } else {
                    drawScaledBox(this.centerX - 60, this.centerY - 30, (this.centerX + 60) - 1, (this.centerY + 20) - 1, 0);
                    this.textHalfWidth = this.font.stringWidth(this.titleText) / 2;
                    drawText(this.centerX - this.textHalfWidth * 10 / 14, (this.centerY - 30) + 8 + 0, this.titleText, colorWhite(), 1);
                }
                // In yes/no dialogs the cursor sprite moves 42 layout units for each step of
                // actionKind, and the selected answer is yellow. Types 2 and 6 show only a centred
                // confirm label.
                switch (this.dialogType) {
                    case 1:
                    case 3:
                        drawSpriteRotated((this.centerX - 48) + (actionKind * 42), this.centerY + 4, this.iconIds3[8], 0, 0, 1, 3);
                        drawText(this.centerX - 28, this.centerY + 3 - 5, "\u662f", actionKind == 0 ? colorYellow() : colorWhite(), 1);
                        drawText(this.centerX + 12, this.centerY + 3 - 5, "\u5426", actionKind != 1 ? colorWhite() : colorYellow(), 1);
                        break;
                    case 2:
                    case 6:
                        drawText(this.centerX, this.centerY - 30 + 28, "\u786e\u8ba4", colorWhite(), 0);
                        break;
                    case 4:
                        drawSpriteRotated((this.centerX - 48) + (actionKind * 42), this.centerY + 9 - 5, this.iconIds3[8], 0, 0, 1, 3);
                        drawText(this.centerX - 28, this.centerY + 3 - 5, "\u662f", actionKind == 0 ? colorYellow() : colorWhite(), 1);
                        drawText(this.centerX + 12, this.centerY + 3 - 5, "\u5426", actionKind != 1 ? colorWhite() : colorYellow(), 1);
                        break;
                    case 5:
                        drawSpriteRotated((this.centerX - 48) + (actionKind * 42), this.centerY + 9 - 5, this.iconIds3[8], 0, 0, 1, 3);
                        drawText(this.centerX - 28, this.centerY + 4 - 5, "\u662f", actionKind == 0 ? colorYellow() : colorWhite(), 1);
                        drawText(this.centerX + 12, this.centerY + 4 - 5, "\u5426", actionKind != 1 ? colorWhite() : colorYellow(), 1);
                        break;
                }
            }
            // For the overlay, the offset is dropped and the height raised to 213 so that
            // drawTransition covers the whole display. After it, the values 8, 288 and 202 are put
            // back, and these must match initGame.
            if (this.animPhase2 != 0) {
                // screen transition: draw over the whole display
                this.offsetY = 0;
                this.clipWidth = 297;
                this.screenHeight2 = 213;
                resetClip();
                // Starting at -1 gives steps 3, 2 and 1 on three frames, and the value ends at -4.
                // Values below -3 are left as they are and draw step 0.
                if (this.animPhase2 < 0) {
                    int ok = 0;
                    switch (this.animPhase2) {
                        case -3:
                            ok = 1;
                            this.animPhase2--;
                            break;
                        case -2:
                            ok = 2;
                            this.animPhase2--;
                            break;
                        case -1:
                            ok = 3;
                            this.animPhase2--;
                            break;
                    }
                    drawTransition(24, 0, 0, this.screenWidth2, this.screenHeight2 + 20, ok, 0, 0, 0);
                } else {
                    // Starting at a value N above 3 draws step 0 for N - 3 frames, then steps 1, 2
                    // and 3, and ends at 0, which turns the overlay off.
                    int ok2 = 0;
                    switch (this.animPhase2) {
                        case 1:
                            ok2 = 3;
                            this.animPhase2--;
                            break;
                        case 2:
                            ok2 = 2;
                            this.animPhase2--;
                            break;
                        case 3:
                            ok2 = 1;
                            this.animPhase2--;
                            break;
                        default:
                            this.animPhase2--;
                            break;
                    }
                    drawTransition(24, 0, 0, this.screenWidth2, this.screenHeight2 + 20, ok2, 0, 0, 0);
                }
                this.offsetY = 8;
                this.clipWidth = 288;
                this.screenHeight2 = 202;
                resetClip();
            }
            this.animTick3++;
            // After overflow the tick restarts at 0, so the blink phases below are never negative.
            // Example: tick 7 gives phases 1, 1 and 1.
            if (this.animTick3 < 0) {
                this.animTick3 = 0;
            }
            this.blinkPhase2 = this.animTick3 % 2;
            this.blinkPhase3 = this.animTick3 % 3;
            this.blinkPhase6 = this.animTick3 % 6;
            System.gc();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    void initGame() {
        // Flags are set up before the save is loaded, because loadSave and the writes below use
        // them.
        initFlags();
        // Marks every cached image as not loaded, so loadImage reads each one again on first use.
        for (int i = 0; i < 1172; i++) {
            imageLoaded[i] = false;
        }
        screenWidth2 = getWidth();
        screenHeight2 = getHeight();
        halfWidth = screenWidth2 / 2;
        halfHeight = screenHeight2 / 2;
        offsetY = 8;
        clipWidth = 288;
        // The real device size is kept in backgroundTiles and screenHeight before screenWidth2 and
        // screenHeight2 are turned into the layout size.
        backgroundTiles = screenWidth2;
        screenHeight = screenHeight2;
        // layout size used by the scaled drawing helpers
        screenWidth2 = 176;
        screenHeight2 = 202;
        // The save is loaded, flags 0, 1 and 5 are forced to 1 whatever it held, and the result is
        // written back.
        game.loadSave();
        // With the layout size this gives a centre of 88, 101 in layout units.
        centerX = screenWidth2 >> 1;
        centerY = screenHeight2 >> 1;
        flags[0] = 1;
        flags[1] = 1;
        flags[5] = 1;
        game.storeSave();
        System.out.println("StageClear[5]==========" + this.flags[5]);
        this.dialogChoice = 0;
        this.pendingSlot = 0;
        this.currentPage = 0;
        this.difficulty = 0;
        this.keyRepeat = 0;
        this.actionKind = 0;
        this.comboCount = 0;
        this.dialogType = 0;
        this.confirmRequest = 0;
        this.animPhase2 = 0;
        // mainState -1 with endTimer 0 makes the first paint perform a transition into state 0.
        this.doCount = -1;
        this.mainState = -1;
        this.endTimer = 0;
        this.dialogMode = 0;
        this.nextState = 2;
        this.battleMode = 1;
        // The hint screen replaces the first state when fireHeld is set.
        if (this.fireHeld) {
            this.endTimer = 999999;
        }
        colorMaskR = makeColor(255, 0, 0);
        colorMaskG = makeColor(0, 255, 0);
        colorMaskB = makeColor(0, 0, 255);
        playMusic(100);
        charCursor = 1;
    }

    @Override
    public void keyPressed(int i) {
        this.keyCode = i;
        // The key is recorded as a request for state 2, and handling goes on. State 999999 matches
        // no later case, so nothing else reacts.
        if (this.fireHeld && this.mainState == 999999) {
            switch (keyCode) {
                case -5:
                case 53:
                    endTimer = 2;
                    break;
            }
        }
        // While paused, only key -5 resumes. Every other key is dropped and no state handler sees
        // it.
        if (paused) {
            if (keyCode == -5) {
                pauseGame();
                keyCode = 0;
                paused = false;
            }
            return;
        }
        if (animPhase2 != 0) {
            return;
        }
        // An open dialog takes every key and the method always returns after it, so the state
        // handlers get no input meanwhile.
        if (dialogType != 0) {
            switch (dialogType) {
                case 1:
                case 3:
                case 4:
                case 5:
                    switch (keyCode) {
                        case -7:
                            // The cancel key cannot close the dialog while blockedFlag is above 0.
                            if (this.blockedFlag > 0) {
                                return;
                            }
                            this.dialogType = 0;
                            this.confirmRequest = 0;
                            break;
                        case -5:
                        case 53:
                            this.dialogType = 0;
                            // Yes gives 1 and no gives 2. When blocked is 1 and blockedFlag is 1
                            // or 2, any answer but no raises blockedFlag by one. Example:
                            // blockedFlag 1 and yes gives 2. Any other case resets blockedFlag,
                            // choiceState, actionKind and drawState to 0.
                            this.confirmRequest = actionKind + 1;
                            if (this.blocked == 1) {
                                if (this.blockedFlag > 0 && this.blockedFlag < 3 && this.confirmRequest != 2) {
                                    this.choiceState = 0;
                                    this.actionKind = 0;
                                    this.blockedFlag++;
                                } else {
                                    this.choiceState = 0;
                                    this.actionKind = 0;
                                    this.blockedFlag = 0;
                                    this.drawState = 0;
                                }
                            }
                            break;
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            // The left/right keys and the number keys 4 and 6 toggle between the
                            // two choices.
                            actionKind = (actionKind + 1) % 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            this.dialogType = 0;
                            this.confirmRequest = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            this.dialogType = 0;
                            this.confirmRequest = 4;
                            // Each confirm raises blockedFlag by one, up to a limit of 3.
                            if (this.blockedFlag < 3) {
                                this.blockedFlag++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Routes the key to the handler of the current state. States 0 and 9999 pass it to the
        // host, and states with no handler drop it.
        switch (this.mainState) {
            case 0:
                this.host.handleKeyAction(keyCode);
                return;
            case 2:
                handleKey7(keyCode);
                return;
            case 3:
                handleMenuKey(keyCode);
                return;
            case 4:
                handleRestartKey(keyCode);
                return;
            case 5:
                handleContinueKey(keyCode);
                return;
            case 6:
                handleBackKey(keyCode);
                return;
            case 7:
                handleSettingsKey(keyCode);
                return;
            case 8:
                handlePageListKey(keyCode);
                return;
            case 9:
                handlePageKey(keyCode);
                return;
            case 13:
                handleKey2(keyCode);
                return;
            case 9999:
                host.handleSoftKey(keyCode);
                return;
            default:
                return;
        }
    }

    @Override
    public void keyReleased(int i) {
        // Any key release clears flashTimer2.
        this.flashTimer2 = 0;
    }

    // Map data of the current stage.
    int getStageTile(int row, int col) {
        // Levels 0 to 4 read the matching StageMaps table, and any other level gives tile 0.
        switch (level) {
            case 0:
                return StageMaps.stage1[row][col];
            case 1:
                return StageMaps.stage2[row][col];
            case 2:
                return StageMaps.stage3[row][col];
            case 3:
                return StageMaps.stage4[row][col];
            case 4:
                return StageMaps.stage5[row][col];
            default:
                return 0;
        }
    }

    // Loads /img/<id>.png once and returns the cache index.
    int loadImage(int id) {
        // Returns the id itself as the cache index, so callers read imageCache[id].
        if (imageLoaded[id]) {
            return id;
        }
        String name = "" + id + ".png";
        try {
            // Image 525 is passed through fadeImage with 40 before it is cached.
            if (id == 525) {
                imageCache[id] = fadeImage(Image.createImage("/img/" + name), 40);
            } else {
                imageCache[id] = Image.createImage("/img/" + name);
            }
            imageLoaded[id] = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoaded[id] = true;
        return id;
    }

    int colorBlack() {
        return 0;
    }

    int colorWhite() {
        return 16777215;
    }

    int colorYellow() {
        return 16776960;
    }

    int colorRed() {
        return 16711680;
    }

    /**
     * Returns the signed byte, so stored values 128 to 255 come back negative.
     */
    int byteAt(byte[] data, int index) {
        return data[index];
    }

    // Layout coordinates are scaled by 14/10 to the screen.
    void fillScaledRect(int x, int y, int w, int h, int r, int g, int b) {
        // Integer scaling truncates. Example: x 10, y 10 and w 5 give 14, 22 and 7 pixels with
        // offsetY 8.
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int sw = w * 14 / 10;
        int sh = h * 14 / 10;
        graphics.setColor(r, g, b);
        graphics.fillRect(sx, sy, sw, sh);
    }

    void fillRectOffset(int x, int y, int w, int h, int r, int g, int b) {
        // Position and size are in pixels: only the vertical offset is added.
        int sy = y + offsetY;
        graphics.setColor(r, g, b);
        graphics.fillRect(x, sy, w, h);
    }

    void clearScreen() {
        graphics.setColor(0, 0, 0);
        // The translation is removed for the fill, so it covers the device from its real origin,
        // and is then put back.
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        graphics.translate(-translateX, -translateY);
        graphics.fillRect(0, 0, backgroundTiles, screenHeight);
        graphics.translate(translateX, translateY);
    }

    void beginBufferDraw() {
        // Must be paired with endBufferDraw. A second call before the end would overwrite
        // savedGraphics with the buffer's Graphics and lose the screen.
        savedGraphics = graphics;
        graphics = bufferGraphics;
        resetClip();
    }

    void endBufferDraw() {
        graphics = savedGraphics;
        resetClip();
        // Anchor 20 is TOP|LEFT, so the buffer is copied to the screen's top-left corner.
        graphics.drawImage(backBuffer, 0, 0, 20);
    }

    void drawBuffer() {
        resetClip();
        graphics.drawImage(backBuffer, 0, 0, 20);
    }

    void setScaledClip(int x, int y, int w, int h) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int sw = w * 14 / 10;
        int sh = h * 14 / 10;
        graphics.setClip(sx, sy, sw, sh);
    }

    /**
     * Only the origin is scaled. Width and height are taken as pixels.
     */
    void setScaledClipOrigin(int x, int y, int w, int h) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        graphics.setClip(sx, sy, w, h);
    }

    /**
     * Both corners are inclusive. Example: x1 0 and x2 9 scale to 0 and 12, which gives a width of
     * 13 pixels.
     */
    void setScaledClipBounds(int x1, int y1, int x2, int y2) {
        int sx1 = x1 * 14 / 10;
        int sy1 = y1 * 14 / 10 + offsetY;
        int sx2 = x2 * 14 / 10;
        int sy2 = y2 * 14 / 10 + offsetY;
        graphics.setClip(sx1, sy1, sx2 - sx1 + 1, sy2 - sy1 + 1);
    }

    /**
     * Only the left edge is clipped and nothing is scaled. Example: x -5 and w 20 give x 0 and w
     * 15, and x -30 keeps a width of 1.
     */
    void setClipClamped(int x, int y, int w, int h) {
        int cx = x;
        int cy = y + offsetY;
        int cw = w;
        int ch = h;
        if (cx < 0) {
            cw += cx;
            if (cw <= 0) {
                cw = 1;
            }
            cx = 0;
        }
        graphics.setClip(cx, cy, cw, ch);
    }

    void resetClip() {
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        graphics.translate(-translateX, -translateY);
        // The full device area is set in untranslated coordinates, so the clip stays the same
        // whatever translation is active.
        graphics.setClip(0, 0, backgroundTiles, screenHeight);
        graphics.translate(translateX, translateY);
    }

    void drawText(int x, int y, String text, int color, int align) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        graphics.setColor(color);
        // Align 0 anchors TOP|HCENTER (17), 1 TOP|LEFT (20) and 2 TOP|RIGHT (24). Any other value
        // draws nothing.
        if (align == 0) {
            graphics.drawString(text, sx, sy, 17);
        } else if (align == 1) {
            graphics.drawString(text, sx, sy, 20);
        } else if (align == 2) {
            graphics.drawString(text, sx, sy, 24);
        }
    }

    void drawScaledRect(int x, int y, int w, int h, int r, int g, int b) {
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int sw = w * 14 / 10;
        int sh = h * 14 / 10;
        graphics.setColor(r, g, b);
        graphics.drawRect(sx, sy, sw, sh);
    }

    void drawRectOffset(int x, int y, int w, int h, int r, int g, int b) {
        int sy = y + offsetY;
        graphics.setColor(r, g, b);
        graphics.drawRect(x, sy, w, h);
    }

    int makeColor(int r, int g, int b) {
        // Packs red into the low byte and blue into the high byte. Example: makeColor(255, 0, 0)
        // is 0xFF.
        return r & 0xff | (g & 0xff) << 8 | (b & 0xff) << 16;
    }

    int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    int sign(int value) {
        if (value > 0) {
            return 1;
        }
        if (value == 0) {
            return 0;
        }
        if (value < 0) {
            return -1;
        }
        return value;
    }

    int randomRange(int base, int range) {
        // The result runs from base to base + range - 1. A range of 0 throws ArithmeticException.
        return abs(random.nextInt()) % range + base;
    }

    int max(int first, int second) {
        if (first > second) {
            return first;
        }
        return second;
    }

    int min(int first, int second) {
        if (first < second) {
            return first;
        }
        return second;
    }

    void fillScreen(int r, int g, int b) {
        graphics.setColor(r, g, b);
        graphics.fillRect(0, 0, backgroundTiles, screenHeight);
    }

    void drawScaledLine(int x1, int y1, int x2, int y2, int r, int g, int b) {
        int sx1 = x1 * 14 / 10;
        int sy1 = y1 * 14 / 10 + offsetY;
        int sx2 = x2 * 14 / 10;
        int sy2 = y2 * 14 / 10 + offsetY;
        graphics.setColor(r, g, b);
        graphics.drawLine(sx1, sy1, sx2, sy2);
    }

    void fillArray(int[] array, int from, int to, int value) {
        // from is included and to is excluded.
        for (int i = from; i < to; i++) {
            array[i] = value;
        }
    }

    void playMusic(int track) {
        soundPlayer.selectTrack(track);
    }

    void drawScaledLineColor(int x1, int y1, int x2, int y2, int color) {
        int sx1 = x1 * 14 / 10;
        int sy1 = y1 * 14 / 10 + offsetY;
        int sx2 = x2 * 14 / 10;
        int sy2 = y2 * 14 / 10 + offsetY;
        graphics.setColor(color);
        graphics.drawLine(sx1, sy1, sx2, sy2);
    }

    // kind 1: width, 2: height, 3: width from the sprite table
    int imageSize(int id, int kind) {
        int size = 0;
        // The image is loaded even for kind 3, which reads the width from SpriteInfo.offsets. Any
        // other kind returns 0.
        int index = loadImage(id);
        if (kind == 1) {
            size = imageCache[index].getWidth();
        }
        if (kind == 2) {
            size = imageCache[index].getHeight();
        }
        if (kind == 3) {
            size = SpriteInfo.offsets[id][0];
        }
        return size;
    }

    void releaseImages() {
        // Dropping the references lets the images be garbage collected, and loadImage reads them
        // again on demand.
        for (int i = 0; i < 1172; i++) {
            if (imageLoaded[i]) {
                imageCache[i] = null;
                imageLoaded[i] = false;
            }
        }
    }

    // Lightens (level > 0) or darkens (level < 0) a color in 32 steps; the key color is replaced.
    int blendColor(int color, int keyColor, int level) {
        // The key color is checked first, so it is always replaced, even at level 0.
        if (color == makeColor(32, 144, 32)) {
            return keyColor;
        }
        if (level == 0) {
            return color;
        }
        if (level <= -32) {
            return 0;
        }
        if (level >= 32) {
            return 16777215;
        }
        // Lightening moves each channel toward its mask by level/32, as c + (max - c) * level >>
        // 5. A channel of 64 at level 16 becomes 64 + 191 * 16 / 32 = 159. Darkening scales each
        // channel by (32 + level)/32, so level -16 turns 200 into 100. The masks keep each channel
        // in its own byte and drop any carry.
        return level > 0
                ? (color & colorMaskR) + ((colorMaskR - (color & colorMaskR)) * level >> 5) & colorMaskR | (color & colorMaskG) + ((colorMaskG - (color & colorMaskG)) * level >> 5) & colorMaskG
                | (color & colorMaskB) + ((colorMaskB - (color & colorMaskB)) * level >> 5) & colorMaskB
                : (color & colorMaskR) * (32 + level) >> 5 & colorMaskR & colorMaskR | (color & colorMaskG) * (32 + level) >> 5 & colorMaskG & colorMaskG
                | (color & colorMaskB) * (32 + level) >> 5 & colorMaskB & colorMaskB;
    }

    void drawSprite(int x, int y, int id) {
        int anchorX = 0;
        int anchorY = 0;
        int sx = x * 14 / 10;
        int sy = y * 14 / 10 + offsetY;
        int index = loadImage(id);
        // Ids 803 and 42 move the anchor down 1 pixel, and ids 804 and 43 move it right 2 pixels.
        // Other ids below 863 use their SpriteInfo.offsets entry as given. Ids from 863 up are
        // drawn from their top-left corner.
        if (id == 803) {
            anchorX = SpriteInfo.offsets[id][0];
            anchorY = SpriteInfo.offsets[id][1] + 1;
        } else if (id == 804) {
            anchorX = SpriteInfo.offsets[id][0] + 2;
            anchorY = SpriteInfo.offsets[id][1];
        } else if (id == 42) {
            anchorX = SpriteInfo.offsets[id][0];
            anchorY = SpriteInfo.offsets[id][1] + 1;
        } else if (id == 43) {
            anchorX = SpriteInfo.offsets[id][0] + 2;
            anchorY = SpriteInfo.offsets[id][1];
        } else if (id == 44) {
            anchorX = SpriteInfo.offsets[id][0];
            anchorY = SpriteInfo.offsets[id][1] + 1;
        } else if (id < 863) {
            anchorX = SpriteInfo.offsets[id][0];
            anchorY = SpriteInfo.offsets[id][1];
        } else if (id >= 1128) {
            anchorX = 0;
            anchorY = 0;
        }
        // The anchor offset is subtracted so that the sprite's reference point falls on the scaled
        // position, drawn with anchor TOP|LEFT.
        graphics.drawImage(imageCache[index], sx - anchorX, sy - anchorY, 20);
    }
}

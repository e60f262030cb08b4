/*
 * Runs the menu and dialog screens of a canvas game: the main menu, settings, help and info pages,
 * and the restart and continue confirmations. Key handlers never draw. They only set shared int
 * fields such as endTimer, dialogMode, dialogChoice, nextState and the page cursors, and the
 * drawing methods read those fields on later frames. enterState turns the chosen dialogMode into
 * either a fresh game or a resumed one and records the target in nextState. updateState2 consumes
 * that target once, runs its setup, and then draws the screen for battleActive every frame, while
 * handleKey2 routes keys by the same value. Settings are copied into settingValues and written
 * with game.storeHeader, and progress is written with game.storeSave.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState2 extends Canvas implements Runnable {
    SplashScreen host;
    Thread thread;
    Graphics graphics;
    SaveManager game;
    MusicPlayer soundPlayer;
    /**
     * Read by handleMenuKey: the fire-through path that stores the save and sets exitState runs
     * only while this is true.
     */
    boolean fireHeld = false;
    int viewWidth;
    int viewHeight;
    int tickCount;
    int savedDn = 0;
    int savedGc = 0;
    int savedInt = 0;
    /**
     * Not read or written by any method here.
     */
    int seedValue = 1166;
    /**
     * Reset to 0 together with the page counters by resetTurn and resetRound.
     */
    public int cursor;
    public int attackPower;
    public int charCursor;
    public final int[] spriteIds;
    public final int[] labelIds;
    public final int[] iconIds3;
    public final int[] altIconIds;
    public final int baseOffset;
    public int equippedSlot;
    public int selectedItem;
    public int[] itemCounts;
    public int score;
    public int activeItem;
    public int[] itemStates;
    public int[] itemTimers;
    int[] enemyStates;
    int offsetY;
    int clipWidth;
    int centerX;
    int centerY;
    boolean initialized;
    int attackRange;
    String caption;
    int[] settingValues;
    /**
     * Value -1 lets handleMenuKey act; the dialog and page handlers write 3, 13, difficulty + 4 or
     * doCount into it to request the next step.
     */
    int exitState;
    /**
     * Also holds a step value such as 3, difficulty + 4 or doCount.
     */
    int endTimer;
    /**
     * Set to 3 by the main menu's save path and copied into endTimer when the settings, back or
     * page screens are left with key -7.
     */
    int doCount;
    /**
     * 0 makes enterState build a fresh game and 1 makes it resume, following the restart and
     * continue dialogs.
     */
    int dialogMode;
    int cellCursor;
    // holds 671289 when a saved game exists
    int saveKey;
    int soundOn;
    int difficulty4;
    int speedLevel;
    int pendingCount;
    int[] stageMarks;
    int[] flags;
    int animStep;
    int animFrame;
    int[] collected;
    int bits;
    public final int maxItems;
    int completed;
    int actionLevel;
    int animPhase2;
    /**
     * Also serves as the highlighted main menu row; handleMenuKey keeps it in 0..6 and
     * drawMenuItems compares each row index against it.
     */
    int difficulty;
    /**
     * Also serves as the settings row cursor: 0 is the sound row and 1 is the speed row.
     */
    int keyRepeat;
    int currentPage;
    int currentStep;
    /**
     * Cursor of the yes/no dialogs: 0 is the first option and 1 is the second.
     */
    int dialogChoice;
    /**
     * handleMenuKey reads it as a gate: -9 waits for any key other than 255, other negative values
     * and 20..22 ignore keys, and every other value allows navigation.
     */
    int blinkPhase;
    int cellIndex;
    /**
     * Current screen state; updateState2 draws by it and handleKey2 routes keys by it.
     */
    int battleActive;
    /**
     * A pending screen state, or -1 when none; updateState2 consumes it and sets it back to -1.
     */
    int nextState;
    /**
     * Receives the previous battleActive each time updateState2 applies a transition.
     */
    int bgSet;
    int battleMode;
    int experience;
    int cellCode;
    int frameIndex;
    int hitCount;
    int stepIndex;
    int[] levels;
    int[] counts;
    int[] counts2;
    int maxHp;
    int armorLevel;
    int health;
    int boostBar;
    int animBar;
    int bonusTick;
    int animCounter;
    int stepCounter;
    int turnCount;
    int chargeCount;
    int[] categoryTouched;
    int[] effectValues;
    int effectIndex;
    int effectTimer;
    int bannerHeight;
    int bannerOffset;
    int[] tileTypes;
    int[] tileValues;
    int[] tileStates;
    int[] tileFlags;
    public final int tileCount;
    int[][] cellFlags;
    final int[][] mapData;
    public final int mapWidth;
    final int[] mapRows;
    public final int mapHeight;
    int[] bestScores;
    int[] slotKinds;
    String message;
    String title;
    int[][] layout;
    int screenHeight2;
    int blinkFrame;
    int menuIndex;
    int blocked;
    Image dialogImage;
    int menuSubMode;
    /**
     * digitCount2, digitCount and digitValue are scratch fields shared by all number drawers, so
     * each call overwrites the values left by the last one.
     */
    int digitCount2;
    int digitCount;
    int digitValue;
    int scrollIndex;
    int counter;
    int lastKeyCode;

    /**
     * Draws the main menu rows 36 pixels apart: seven rows when blocked is 0, otherwise eight rows
     * starting 5 pixels higher. The row equal to difficulty gets its own label pair
     * labelIds[i*2+11] and labelIds[i*2+12] plus the blinking markers, and every other row uses
     * the plain pair labelIds[9] and labelIds[10]. For example, with difficulty 3 the fourth row
     * (i2 = 108) uses labelIds[17] and labelIds[18].
     */
    void drawMenuItems() {
        int i;
        int i2;
        if (this.blocked == 0) {
            i2 = 0;
            for (i = 0; i < 7; i++) {
                if (this.difficulty == i) {
                    // In the seven-row layout, row 6 would index labelIds[23] and [24], so it
                    // reuses 11 and 14 instead.
                    if (i == 6) {
                        drawIcon(this.bannerHeight + 57, i2 + 45, this.labelIds[11]);
                        drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 75, this.labelIds[11], 0, 0, 0, 2);
                        drawTiledRegion(this.labelIds[14], this.bannerHeight + 57, i2 + 47, 176, 27, 0, 0, 0, 0);
                    } else {
                        drawIcon(this.bannerHeight + 57, i2 + 45, this.labelIds[i * 2 + 11]);
                        drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 75, this.labelIds[i * 2 + 11], 0, 0, 0, 2);
                        drawTiledRegion(this.labelIds[(i * 2) + 12], this.bannerHeight + 57, i2 + 47, 176, 27, 0, 0, 0, 0);
                    }
                    // altIconIds[blinkFrame] is drawn at one marker position, and (blinkFrame ^ 1)
                    // + 2 picks the opposite frame at another: blinkFrame 0 gives index 3 and 1
                    // gives index 2.
                    drawIcon(this.bannerOffset + -14, i2 + 26, this.altIconIds[this.blinkFrame]);
                    drawIcon(this.bannerOffset + 9, i2 + 49, this.altIconIds[22]);
                    drawIcon(this.bannerHeight + 49, i2 + 44, this.altIconIds[(this.blinkFrame ^ 1) + 2]);
                    drawIcon(this.bannerHeight + 55, i2 + 49, this.altIconIds[22]);
                    drawIcon(this.bannerHeight + 90, i2 + 48, this.labelIds[i]);
                    if (i == 2) {
                        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the image is
                        // centered on x 138 and its bottom edge sits on y 144.
                        this.graphics.drawImage(this.dialogImage, 138, 144, 33);
                    }
                } else {
                    drawIcon(this.bannerHeight + 57, i2 + 45, this.labelIds[9]);
                    drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 75, this.labelIds[9], 0, 0, 0, 2);
                    drawTiledRegion(this.labelIds[10], this.bannerHeight + 57, i2 + 47, 176, 27, 0, 0, 0, 0);
                    drawIcon(this.bannerHeight + 49, i2 + 44, this.altIconIds[3]);
                    drawIcon(this.bannerHeight + 90, i2 + 48, this.labelIds[i]);
                }
                i2 += 36;
            }
            return;
        }
        i2 = 0;
        for (i = 0; i < 8; i++) {
            if (this.difficulty == i) {
                // In the eight-row layout, rows 6 and 7 share the label pair 15 and 16.
                if (i < 6) {
                    drawIcon(this.bannerHeight + 57, i2 + 40, this.labelIds[11 + (i * 2)]);
                    drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 70, this.labelIds[11 + (i * 2)], 0, 0, 0, 2);
                    drawTiledRegion(this.labelIds[(i * 2) + 12], this.bannerHeight + 57, i2 + 42, 176, 27, 0, 0, 0, 0);
                } else {
                    drawIcon(this.bannerHeight + 57, i2 + 40, this.labelIds[15]);
                    drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 70, this.labelIds[15], 0, 0, 0, 2);
                    drawTiledRegion(this.labelIds[16], this.bannerHeight + 57, i2 + 42, 176, 27, 0, 0, 0, 0);
                }
                drawIcon(this.bannerOffset + -14, i2 + 21, this.altIconIds[this.blinkFrame]);
                drawIcon(this.bannerOffset + 9, i2 + 44, this.altIconIds[22]);
                drawIcon(this.bannerHeight + 49, i2 + 39, this.altIconIds[(this.blinkFrame ^ 1) + 2]);
                drawIcon(this.bannerHeight + 55, i2 + 44, this.altIconIds[22]);
                drawIcon(this.bannerHeight + 90, i2 + 43, this.labelIds[i]);
            } else {
                drawIcon(this.bannerHeight + 57, i2 + 40, this.labelIds[9]);
                drawSpriteRotatedAt(this.bannerHeight + 232, i2 + 70, this.labelIds[9], 0, 0, 0, 2);
                drawTiledRegion(this.labelIds[10], this.bannerHeight + 57, i2 + 42, 176, 27, 0, 0, 0, 0);
                drawIcon(this.bannerHeight + 49, i2 + 39, this.altIconIds[3]);
                drawIcon(this.bannerHeight + 90, i2 + 43, this.labelIds[i]);
            }
            i2 += 36;
        }
    }

    /**
     * Acts on main menu keys only while no step is pending (endTimer is -1) and blinkPhase allows
     * it. Up and down wrap difficulty over seven entries, and fire stores difficulty + 4 in
     * endTimer as the chosen action.
     */
    void handleMenuKey(int i) {
        if (this.endTimer != -1) return;
        if (this.blinkPhase == -9) {
            // During the -9 phase, any key except 255 moves the phase on to -10.
            if (i != 255) {
                this.blinkPhase = -10;
            }
        } else if (this.blinkPhase < 0) {
        } else {
            if (this.blinkPhase < 20 || this.blinkPhase > 22) {
                switch (i) {
                    case -1:
                    case 50:
                        // Adding 6 and taking mod 7 steps back one row with wrap: 0 becomes 6 and
                        // 3 becomes 2.
                        this.difficulty = ((this.difficulty + 6) % 7);
                        break;
                    case -2:
                    case 56:
                        this.difficulty = ((this.difficulty + 1) % 7);
                        break;
                    case -5:
                    case 53:
                        // Row 0 gives 4 and row 1 gives 5; both continue into the save path below,
                        // and every other row returns with only endTimer set.
                        this.endTimer = this.difficulty + 4;
                        if (this.endTimer != 4 && this.endTimer != 5) {
                            return;
                        }
                        // falls through for the first two entries
                    case 42:
                        // This case is reached either from fire on rows 0 and 1 or from key 42
                        // (Canvas.KEY_STAR) directly. If fireHeld is false it returns, and on the
                        // fire path endTimer keeps the 4 or 5 written above.
                        if (!this.fireHeld) {
                            return;
                        }
                        // flags[5] is set before storeSave so the written save includes it.
                        this.flags[5] = 1;
                        this.game.storeSave();
                        this.exitState = 8;
                        this.doCount = 3;
                        this.currentPage = 15;
                        this.attackPower = 14;
                        return;
                    default:
                }
            }
        }
    }

    /**
     * Reloads the save and puts the cursor on the second option, so pressing fire right away in
     * the restart dialog cancels instead of restarting.
     */
    void enterConfirmDialog() {
        game.loadSave();
        dialogChoice = 1;
    }

    /**
     * The menu row is reset to 0 only when the dialog closed on its first option. The three view
     * sizes are set before resetClip is called.
     */
    void resetView() {
        if (dialogChoice == 0) {
            difficulty = 0;
        }
        clearScreen();
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    /**
     * Shows the restart warning only when a save exists (saveKey is 671289). With no save there is
     * nothing to lose, so it goes straight to a fresh game by setting endTimer 13 and dialogMode
     * 0.
     */
    void drawRestartDialog() {
        update();
        if (saveKey == 671289) {
            drawScaledBox(centerX - 70, centerY - 10, centerX + 69, centerY + 50, 0);
            drawScaledBox(centerX - 24, centerY - 23, centerX + 23, centerY - 11, 0);
            drawSprite(centerX - 17, centerY - 20, this.spriteIds[18]);
            // The cursor x is centerX - 48 for choice 0, next to the first option at -25, and
            // centerX - 8 for choice 1, next to the second option at +15.
            drawSpriteFrame(centerX - 48 + (dialogChoice * 40), centerY + 38, this.iconIds3[8], 0, 0, 1, 3);
            drawString(centerX - 49, centerY - 2, "之前的存档将丢失.", colorWhite(), 1);
            drawString(centerX - 49, centerY + 14, "确认要重新开始吗?", colorWhite(), 1);
            drawString(centerX - 25, centerY + 33, "是", dialogChoice == 0 ? colorYellow() : colorWhite(), 0);
            drawString((centerX + 15), (centerY + 33), "否", dialogChoice == 1 ? colorYellow() : colorWhite(), 0);
            return;
        }
        endTimer = 13;
        dialogMode = 0;
    }

    /**
     * Works only while a save exists, matching drawRestartDialog. Key -7, or fire on the second
     * option, sets endTimer 3. Fire on the first option sets endTimer 13 with dialogMode 0, which
     * enterState treats as a fresh game.
     */
    void handleRestartKey(int i) {
        if (saveKey == 671289) {
            switch (i) {
                case -7:
                    endTimer = 3;
                    return;
                case -5:
                case 53:
                    if (dialogChoice == 0) {
                        endTimer = 13;
                        dialogMode = 0;
                        return;
                    } else {
                        endTimer = 3;
                        return;
                    }
                case -4:
                case -3:
                case 52:
                case 54:
                    // With only two options, left and right both toggle: (0 + 1) % 2 = 1 and (1 +
                    // 1) % 2 = 0.
                    dialogChoice = (dialogChoice + 1) % 2;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Reloads the save and puts the cursor on the first option before the continue dialog.
     */
    void leaveDialog() {
        game.loadSave();
        dialogChoice = 0;
    }

    void initScene() {
        clearScreen();
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
    }

    /**
     * Mirror of drawRestartDialog. When no save exists it asks whether to start a new game; when a
     * save exists it skips the question and requests a resume with endTimer 13 and dialogMode 1.
     */
    void drawContinueDialog() {
        update();
        if (saveKey != 671289) {
            drawScaledBox(centerX - 70, centerY - 10, centerX + 69, centerY + 50, 0);
            drawScaledBox(centerX - 24, centerY - 23, centerX + 23, centerY - 11, 0);
            drawSprite(centerX - 17, centerY - 20, this.spriteIds[18]);
            drawSpriteFrame(centerX - 48 + (dialogChoice * 40), centerY + 38, this.iconIds3[8], 0, 0, 1, 3);
            drawString(centerX - 49, centerY - 2, "没有保存的游戏.", colorWhite(), 1);
            drawString(centerX - 49, centerY + 14, "要重新开始游戏吗?", colorWhite(), 1);
            drawString(centerX - 25, centerY + 33, "是", dialogChoice == 0 ? colorYellow() : colorWhite(), 0);
            drawString((centerX + 15), (centerY + 33), "否", dialogChoice == 1 ? colorYellow() : colorWhite(), 0);
            return;
        }
        endTimer = 13;
        dialogMode = 1;
    }

    /**
     * Works only when no save exists. Fire on the first option starts a fresh game (dialogMode 0),
     * and fire on the second option or key -7 sets endTimer 3.
     */
    void handleContinueKey(int i) {
        if (saveKey != 671289) {
            switch (i) {
                case -7:
                    endTimer = 3;
                    break;
                case -5:
                case 53:
                    if (dialogChoice == 0) {
                        endTimer = 13;
                        dialogMode = 0;
                        return;
                    } else {
                        endTimer = 3;
                        return;
                    }
                case -4:
                case -3:
                case 52:
                case 54:
                    dialogChoice = (dialogChoice + 1) % 2;
                    return;

            }
        }
    }

    /**
     * Puts the settings cursor back on the first row.
     */
    void clearDelay() {
        this.keyRepeat = 0;
    }

    /**
     * Drawing is handed to the host object: it loads the exit images first and then paints with
     * this canvas's Graphics.
     */
    void drawScene2() {
        this.host.loadExitImages();
        this.host.paintMode(this.graphics);
    }

    void drawHud() {
        this.host.paintMain(this.graphics);
    }

    /**
     * Draws the settings box: a cursor at 19-pixel steps (centerY - 14 for the sound row, centerY
     * + 5 for the speed row), the two labels with the selected one highlighted, and the current
     * values. The sound value is chosen from soundOn, and the speed value maps speedLevel 2, 1 and
     * any other value to three labels.
     */
    void drawSettingsMenu() {
        int i = 0;
        update();
        drawScaledBox(centerX - 80 + 10, centerY - 30, centerX + 79 - 10, centerY + 60 + 10, 0);
        drawScaledBox(centerX - 24, centerY - 43, centerX + 23, centerY - 31, 0);
        drawSprite(centerX - 5, centerY - 38, this.spriteIds[8]);
        drawSpriteFrame(centerX - 44, centerY - 14 + (19 * this.keyRepeat), this.iconIds3[8], 0, 0, 1, 3);
        while (i < 2) {
            drawText(centerX - 24, (centerY - 20) + (i * 19), GameText.settingLabels[i], i == this.keyRepeat ? colorYellow() : colorWhite(), 1);
            i++;
        }
        if (this.soundOn == 0) {
            this.caption = "关";
        } else {
            this.caption = "开";
        }
        // After the loop i is 2, so this comparison and the one on the next line use 2, not the
        // value row index.
        drawText(centerX + 30, centerY - 20, this.caption, i == this.keyRepeat ? colorYellow() : colorWhite(), 1);
        drawText(centerX + 30, (centerY - 20) + 19, this.speedLevel == 2 ? "快" : this.speedLevel == 1 ? "中" : "慢", i == this.keyRepeat ? colorYellow() : colorWhite(), 1);
        drawText((centerX + 69) - 3, centerY + 55, "返回", colorWhite(), 2);
    }

    /**
     * Key -7 returns to the step saved in doCount, and key -6 clears the host's exitPending flag.
     */
    void handleBackKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -6:
                this.host.exitPending = false;
                return;
        }
    }

    /**
     * Up and down both toggle between the two rows. Left and right change the value of the
     * selected row. Every value change is copied into settingValues[3..5] and written through
     * storeHeader.
     */
    void handleSettingsKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -2:
            case 56:
                this.keyRepeat = (this.keyRepeat + 1) % 2;
                return;
            case -1:
            case 50:
                this.keyRepeat = (this.keyRepeat + 1) % 2;
                return;
            case -4:
            case -3:
            case 52:
            case 54:
                switch (this.keyRepeat) {
                    case 0:
                        // Turning sound off calls stopSound. Turning it on reloads the players
                        // before play(1, true), so sound can resume after being stopped.
                        if (this.soundOn == 1) {
                            System.out.println("55555555555555555555555555555");
                            this.soundOn = 0;
                            stopSound();
                            break;
                        }
                        this.soundOn = 1;
                        this.soundPlayer.loadPlayers();
                        this.soundPlayer.play(1, true);
                        break;
                    case 1:
                        // Left (-3 or 52) adds 2 and right adds 1, mod 3, which is one step down
                        // or up with wrap. For example, 0 with left becomes 2 and 2 with right
                        // becomes 0.
                        this.speedLevel = ((i == -3 || i == 52 ? 2 : 1) + this.speedLevel) % 3;
                        break;
                }
                this.settingValues[3] = this.soundOn;
                this.settingValues[4] = this.difficulty4;
                this.settingValues[5] = this.speedLevel;
                this.game.storeHeader();
                return;
            default:
        }
    }

    /**
     * Prepares the info pages: the page counters go to 0 and attackPower is set to 18.
     */
    void resetTurn() {
        this.currentPage = 0;
        this.attackPower = 18;
        this.cursor = 0;
        this.currentStep = 0;
    }

    /**
     * Draws info page currentStep: its heading, its wrapped body in a 138 by 102 box, and a
     * "page/total" line using companyInfo.length. charCursor is reset first so the text is drawn
     * from its start.
     */
    void drawHelpPage() {
        update();
        drawScaledBox(centerX - 80, centerY - 80, centerX + 79, centerY + 90, 0);
        drawScaledBox(centerX - 24, centerY - 93, centerX + 23, centerY - 81, 0);
        drawSprite(centerX - 10, centerY - 91, this.spriteIds[19]);
        this.charCursor = 0;
        drawText(centerX - 60, (centerY - 52) - 7, GameText.publisherLabels[this.currentStep], colorYellow(), 1);
        drawWrappedText(centerX - 60, centerY - 34, 138, 102, GameText.companyInfo[this.currentStep], 0, colorWhite());
        // The page number is shown 1-based: step 0 reads "1/" followed by the total.
        drawText(centerX, centerY + 59, new StringBuffer().append("").append(this.currentStep + 1).append("/").append(GameText.companyInfo.length).toString(), colorWhite(), 0);
        drawText(centerX, centerY + 74, "←前页  右键:返回  下页→", colorWhite(), 0);
    }

    /**
     * Pages through the info screen. When blocked is 0, left and right cycle 0..3 with wrap (0
     * back becomes 3, 3 forward becomes 0). Otherwise both keys only swap between pages 0 and 3,
     * and a middle page does not move. Key -7 leaves to doCount.
     */
    void handlePageKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -3:
            case 52:
                if (this.blocked == 0) {
                    this.currentStep = this.currentStep - 1;
                    if (this.currentStep < 0) {
                        this.currentStep = 3;
                        return;
                    }
                    return;
                } else if (this.currentStep == 0) {
                    this.currentStep = 3;
                    return;
                } else if (this.currentStep == 3) {
                    this.currentStep = 0;
                    return;
                } else {
                    return;
                }
            case -4:
            case 54:
                if (this.blocked == 0) {
                    this.currentStep = this.currentStep + 1;
                    if (this.currentStep > 3) {
                        this.currentStep = 0;
                        return;
                    }
                    return;
                } else if (this.currentStep == 0) {
                    this.currentStep = 3;
                    return;
                } else if (this.currentStep == 3) {
                    this.currentStep = 0;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Prepares the help list: page 0, attackPower 18, sub-mode 0 and cursor 0.
     */
    void resetRound() {
        this.currentPage = 0;
        this.attackPower = 18;
        this.menuSubMode = 0;
        this.cursor = 0;
    }

    /**
     * Draws help page currentPage with its category title and wrapped body. When menuSubMode is 5
     * the body is left out and only the page counter and key hint are drawn.
     */
    void drawPageList() {
        update();
        drawScaledBox(centerX - 80, centerY - 80, centerX + 79, centerY + 90, 0);
        drawScaledBox(centerX - 24, centerY - 93, centerX + 23, centerY - 81, 0);
        drawSprite(centerX - 10, centerY - 91, this.spriteIds[17]);
        if (this.menuSubMode != 5) {
            this.charCursor = 0;
            drawText(centerX - 70 + 7, (centerY - 52) - 7, GameText.helpCategories[this.currentPage], colorYellow(), 1);
            drawWrappedText(centerX - 70 + 7, centerY - 34, 138, 102, GameText.helpBodies[this.currentPage], 0, colorWhite());
        }
        drawText(centerX, centerY + 59, new StringBuffer().append("").append(this.currentPage + 1).append("/").append(GameText.helpCategories.length).toString(), colorWhite(), 0);
        drawText(centerX, centerY + 74, "←前页  右键:返回  下页→", colorWhite(), 0);
    }

    /**
     * Cycles the help pages over a fixed 16: adding 15 mod 16 steps back, so 0 becomes 15, and
     * adding 1 steps forward, so 15 becomes 0.
     */
    void handlePageListKey(int i) {
        switch (i) {
            case -7:
                this.endTimer = this.doCount;
                return;
            case -3:
            case 52:
                this.currentPage = (this.currentPage + 15) % 16;
                return;
            case -4:
            case 54:
                this.currentPage = (this.currentPage + 1) % 16;
                return;
            default:
                return;
        }
    }

    /**
     * Turns the closed dialog into a game start. Mode 0 wipes the save and sets up a new game with
     * its starting values. Mode 1 picks a resume target from experience and cellCode. In both
     * cases the result goes into nextState for updateState2 to apply.
     */
    void enterState() {
        int i = 0;
        this.cellCursor = 0;
        this.turnCount = 0;
        switch (this.dialogMode) {
            case 0:
                // keep the audio and speed settings across the reset
                this.savedDn = this.soundOn;
                this.savedGc = this.difficulty4;
                this.savedInt = this.speedLevel;
                // resetSave happens between saving and restoring the three audio and speed values,
                // so those settings survive the wipe and are written back with storeHeader.
                this.game.resetSave();
                this.soundOn = this.savedDn;
                this.difficulty4 = this.savedGc;
                this.speedLevel = this.savedInt;
                this.settingValues[3] = this.soundOn;
                this.settingValues[4] = this.difficulty4;
                this.settingValues[5] = this.speedLevel;
                this.game.storeHeader();
                this.nextState = 0;
                this.experience = 0;
                this.hitCount = 0;
                this.cellCode = 0;
                this.levels[0] = 2;
                this.levels[1] = 2;
                this.levels[2] = 2;
                this.levels[3] = 2;
                this.counts[0] = 3;
                this.counts[1] = 3;
                this.counts[2] = 3;
                this.counts[3] = 3;
                this.counts2[0] = 10;
                this.counts2[1] = 10;
                this.counts2[2] = 10;
                this.counts2[3] = 10;
                this.maxHp = 700;
                this.health = 700;
                this.animBar = 700;
                this.armorLevel = 700;
                this.boostBar = 0;
                this.bonusTick = 0;
                this.slotKinds[0] = 9;
                this.equippedSlot = 0;
                // equippedSlot 0 and score 1 are set just before each slot setup call and are
                // replaced with -1 further down, once the slots are built.
                setupLeftSlot();
                this.score = 1;
                setupRightSlot();
                // storeSave runs before the map flags, stage marks and best scores below are
                // cleared.
                this.game.storeSave();
                this.stepCounter = 0;
                int col;
                // attackRange is used as the row counter for clearing the 5 by 47 cellFlags grid,
                // so it is left at 5 afterwards.
                this.attackRange = i;
                while (this.attackRange < 5) {
                    for (col = 0; col < 47; col++) {
                        this.cellFlags[this.attackRange][col] = 0;
                    }
                    this.attackRange++;
                }
                this.categoryTouched[0] = 0;
                this.categoryTouched[1] = 0;
                this.categoryTouched[2] = 0;
                this.categoryTouched[3] = 0;
                this.categoryTouched[4] = 0;
                this.pendingCount = 0;
                this.stageMarks[0] = 0;
                this.stageMarks[1] = 0;
                this.stageMarks[2] = 0;
                this.stageMarks[3] = 0;
                this.stageMarks[4] = 0;
                this.flags[0] = 1;
                this.flags[1] = 1;
                this.flags[2] = 0;
                this.flags[3] = 0;
                this.flags[4] = 0;
                this.flags[5] = 1;
                this.animStep = 0;
                this.animFrame = 0;
                this.bits = 0;
                // A best score of 17 is kept across a new game; any other value goes back to -1.
                this.bestScores[0] = this.bestScores[0] == 17 ? 17 : -1;
                this.bestScores[1] = this.bestScores[1] == 17 ? 17 : -1;
                this.bestScores[2] = this.bestScores[2] == 17 ? 17 : -1;
                this.bestScores[3] = this.bestScores[3] == 17 ? 17 : -1;
                this.bestScores[4] = this.bestScores[4] == 17 ? 17 : -1;
                this.bestScores[5] = this.bestScores[5] == 17 ? 17 : -1;
                this.bestScores[6] = this.bestScores[6] == 17 ? 17 : -1;
                this.bestScores[7] = this.bestScores[7] == 17 ? 17 : -1;
                this.bestScores[8] = this.bestScores[8] == 17 ? 17 : -1;
                this.bestScores[9] = this.bestScores[9] == 17 ? 17 : -1;
                this.bestScores[10] = this.bestScores[10] == 17 ? 17 : -1;
                this.bestScores[11] = this.bestScores[11] == 17 ? 17 : -1;
                this.bestScores[12] = this.bestScores[12] == 17 ? 17 : -1;
                this.bestScores[13] = this.bestScores[13] == 17 ? 17 : -1;
                this.bestScores[14] = this.bestScores[14] == 17 ? 17 : -1;
                this.bestScores[15] = this.bestScores[15] == 17 ? 17 : -1;
                this.chargeCount = 3;
                changeLevel(0);
                this.completed = 0;
                this.actionLevel = 0;
                this.collected[0] = 0;
                this.collected[1] = 0;
                this.collected[2] = 0;
                this.equippedSlot = -1;
                this.score = -1;
                return;
            case 1:
                // With experience 4, cellCode advances 30 to 31 and 31 to 32, each through state 1
                // with battleMode 6. At 32 the target becomes state 5.
                if (this.experience == 4 && this.cellCode == 30) {
                    this.nextState = 1;
                    this.battleMode = 6;
                    this.cellCode = 31;
                } else if (this.experience == 4 && this.cellCode == 31) {
                    this.nextState = 1;
                    this.battleMode = 6;
                    this.cellCode = 32;
                } else if (this.experience == 4 && this.cellCode == 32) {
                    this.nextState = 5;
                } else if (this.experience == -1) {
                    this.experience = 0;
                    this.nextState = 3;
                } else {
                    this.nextState = 2;
                    this.battleMode = 1;
                }
            default:
        }
    }

    /**
     * Called every frame. When a target is pending, it runs that state's setup once and then moves
     * battleActive to the target. It then draws the current state. With no pending target only the
     * draw switch runs.
     */
    void updateState2() {
        if (this.nextState != -1) {
            switch (this.nextState) {
                case 0:
                    reset();
                    this.animPhase2 = 4;
                    break;
                case 1:
                    // State 1 calls resetLevel2 only for battleMode 6; in every case it clears
                    // initialized and sets battleMode to -1.
                    switch (this.battleMode) {
                        case 6:
                            resetLevel2();
                            this.animPhase2 = 4;
                            break;
                    }
                    this.initialized = false;
                    this.battleMode = -1;
                    break;
                case 2:
                    enterPhase();
                    this.animPhase2 = 4;
                    break;
                case 3:
                    initSession();
                    // Here battleActive still holds the state being left. Leaving state 0 sets it
                    // to 4, which the next line copies into bgSet; leaving any other state only
                    // sets animPhase2.
                    if (this.battleActive != 0) {
                        this.animPhase2 = 4;
                        break;
                    }
                    this.battleActive = 4;
                    break;
                case 4:
                    resetLevel();
                    this.animPhase2 = 4;
                    break;
                case 5:
                    resetSceneState();
                    this.animPhase2 = 4;
                    break;
            }
            // bgSet records the state being left, and nextState goes back to -1 so the setup above
            // runs only once per transition.
            this.bgSet = this.battleActive;
            this.battleActive = this.nextState;
            this.nextState = -1;
        }
        switch (this.battleActive) {
            case 0:
                drawScene();
                return;
            case 1:
                updateGame();
                return;
            case 2:
                drawMain();
                return;
            case 3:
                paintMenu();
                return;
            case 4:
                drawScreen();
                return;
            case 5:
                renderScene();
                return;
            default:

        }
    }

    /**
     * Sends each key to the handler for the current state.
     */
    void handleKey2(int i) {
        switch (this.battleActive) {
            case 0:
                handleKey6(i);
                return;
            case 1:
                handleKey(i);
                return;
            case 2:
                // In state 2 with difficulty 1, keys are held back until bit 4 of bits is set.
                // That happens on fire (-5 or 53) once attackPower is above 3 and the text has
                // finished. From the next key on, keys reach handleKey3.
                if (this.difficulty == 1 && (this.bits & 4) == 0) {
                    if ((i == -5 || i == 53) && this.attackPower > 3 && isTextFinished()) {
                        this.bits |= 4;
                        return;
                    }
                    return;
                }
                handleKey3(i);
                return;
            case 3:
                handleKey4(i);
                return;
            case 4:
                handleKey5(i);
                return;
            case 5:
                handleFireKey(i);
                return;
            default:
        }
    }

    /**
     * Returns the index after cellIndex, or -1 once that index would reach 299. For example, 297
     * gives 298 and 298 gives -1.
     */
    int nextCell() {
        if (this.cellIndex + 1 < 299) {
            return this.cellIndex + 1;
        }
        return -1;
    }

    /**
     * Draws value right-aligned, ending at rightX: digits go from lowest to highest, and each one
     * moves left by its image width plus xAdvance. The digit image is baseId + digit. The do-while
     * counts at least one digit, so 0 draws a single zero. Taking pow10(10, n) as 10^n, 407 counts
     * 3 digits (407/10 = 40, 407/100 = 4, 407/1000 = 0). The value is expected to be non-negative,
     * since the digit math uses / and %.
     */
    void drawNumberRightRaw(int baseId, int value, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / pow10(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < this.digitCount) {
            this.digitValue = (value / pow10(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawSprite(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

    /**
     * Same right-aligned layout as drawNumberRightRaw, but each digit is drawn with drawIcon
     * instead of drawSprite.
     */
    void drawNumberRight(int baseId, int value, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / pow10(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < this.digitCount) {
            this.digitValue = (value / pow10(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawIcon(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

    /**
     * Draws value left-aligned from x, starting with the highest digit (digitCount - 1) down to
     * the lowest. Each step moves right by that digit's image width plus xAdvance, so 407 draws 4,
     * then 0, then 7. Each digit is drawn with drawSprite.
     */
    void drawNumberLeftRaw(int baseId, int value, int xAdvance, int x, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / pow10(10, this.digitCount)) > 0);
        this.digitCount2 = this.digitCount - 1;
        while (this.digitCount2 >= 0) {
            this.digitValue = (value / pow10(10, this.digitCount2)) % 10;
            this.drawSprite(x, y, baseId + this.digitValue);
            x = x + this.getImageDimension(baseId + this.digitValue, 1) + xAdvance;
            this.digitCount2--;
        }
    }

    /**
     * Same left-aligned layout as drawNumberLeftRaw, but each digit is drawn with drawIcon.
     */
    void drawNumberLeft(int baseId, int value, int xAdvance, int x, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / pow10(10, this.digitCount)) > 0);
        this.digitCount2 = this.digitCount - 1;
        while (this.digitCount2 >= 0) {
            this.digitValue = (value / pow10(10, this.digitCount2)) % 10;
            this.drawIcon(x, y, baseId + this.digitValue);
            x = x + this.getImageDimension(baseId + this.digitValue, 1) + xAdvance;
            this.digitCount2--;
        }
    }

    /**
     * Draws exactly digits places right-aligned at rightX, whatever the length of value. Places
     * above the value's own length come out as 0, so 7 with digits 3 draws 007. Places below a
     * longer value are cut off, so 1234 with digits 2 draws 34.
     */
    void drawNumberRowRaw(int baseId, int value, int digits, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / pow10(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < digits) {
            this.digitValue = (value / pow10(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawSprite(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

    /**
     * Same fixed-width layout as drawNumberRowRaw, but each digit is drawn with drawIcon.
     */
    void drawNumberRow(int baseId, int value, int digits, int xAdvance, int rightX, int y) {
        this.digitCount2 = 0;
        this.digitCount = 0;
        do {
            this.digitCount++;
        } while ((value / pow10(10, this.digitCount)) > 0);
        this.digitCount2 = 0;
        while (this.digitCount2 < digits) {
            this.digitValue = (value / pow10(10, this.digitCount2)) % 10;
            int x = rightX - this.getImageDimension(baseId + this.digitValue, 1);
            this.drawIcon(x, y, baseId + this.digitValue);
            rightX = x - xAdvance;
            this.digitCount2++;
        }
    }

}

/*
 * Runs a scripted tutorial on a Canvas one frame at a time. Each call to drawScene clears the
 * screen, paints the step chosen by sceneState, and may move sceneState on. All steps share a few
 * integer fields as scratch state: blinkPhase counts frames or presses, attackChance and
 * attackRight hold the character's x and y, cursorDy and animId hold its pose, and moveLeftFlag
 * counts the frames of each press. Many steps only redraw and wait for another writer of
 * sceneState, blinkPhase, moveLeftFlag or animPhase2, while the rest advance once their own count
 * is reached. Steps 51 to 56 also update live object slots and draw layers after the step itself.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * drawScene reads and writes the fields below on every call without any synchronisation. Whatever
 * else changes sceneState, blinkPhase, moveLeftFlag, flashTimer2 or animPhase2 between calls is
 * what moves the steps that never advance on their own.
 */
public class GameState2 extends Canvas implements Runnable {

    Graphics g;
    /**
     * Backdrop painter that most steps call first: with 1 in step 0, with 2 in steps 1 to 10, and
     * with 0 from step 12 on. Steps 11 and 36 to 38 use paintMenu instead.
     */
    EntityUpdater dialogEngine;
    int timer;
    /**
     * Set to 0 on the frame step 36 hands over to step 37. Every frame of step 37 then forces it
     * to -1, so the 0 lasts only until step 37 first draws.
     */
    public int drawState;
    /**
     * Passed as an argument to every drawSpriteAlpha text call and reset to 0 on most
     * self-advancing transitions; drawScene never increments it.
     */
    public int cursor;
    /**
     * Cleared together with cursor when steps 0, 40, 42, 45, 49, 51, 52, 54 and 57 advance; not
     * otherwise read in drawScene.
     */
    public int attackPower;
    /**
     * Zeroed on every frame of the key-prompt steps 40, 42, 45, 49, 51, 52 and 54, and of steps 57
     * to 59.
     */
    public int charCursor;
    /**
     * Cleared on exit from steps 40, 42, 45, 49, 51, 52, 54 and 57, alongside cursor and
     * attackPower.
     */
    public int defensePower;
    /**
     * Read at indexes 24 to 29 in step 57, as three pairs of a head sprite and a tiled column for
     * the release effect frames.
     */
    public final int[] spriteIds;
    /**
     * Character pose table. Index 0 is the pose most moves return to, and index 21 is the base
     * sprite drawn at the character position on every character frame. Indexes 1, 2, 3, 11, 12 and
     * 24 are the poses shown during moves.
     */
    public final int[] frameIds;
    /**
     * Images drawn by drawSlot next to the dialog text. Steps 2 to 10 alternate images 6 and 3,
     * steps 13 to 28 alternate 3 and 7, and later steps use 4 or 7.
     */
    public final int[] buttonIds;
    /**
     * Index 31 in step 1 and index 23 in step 12 are drawn with a frame argument from 0 to 3 by
     * the blink ramp; index 20 is the sliding sprite of step 35.
     */
    public final int[] iconIds3;
    int[] attackFrames;
    /**
     * centerX and centerY anchor the prompt boxes, the tutorial pointer and the character's
     * starting point in step 29.
     */
    int centerX;
    int centerY;
    /**
     * Character x. Step 29 sets it absolutely; afterwards only relative nudges change it, so each
     * later move starts wherever the previous one left the character.
     */
    int attackChance;
    /**
     * Character base y. Step 29 sets it to centerY + 30, moves push it down, and step 35 parks it
     * at 1000.
     */
    int attackRight;
    /**
     * Vertical offset added to attackRight for the pose sprite only. A negative value lifts the
     * pose above the base sprite, which stays at attackRight.
     */
    int cursorDy;
    /**
     * Per-press frame counter for steps 49 to 57. Step 45 leaves it at 0 and 1 means idle. Once
     * set to 2 it rises by one per frame until the step's end value (5, or 4 in step 54), which
     * resets it to 1 and counts one finished press in blinkPhase.
     */
    int moveLeftFlag;
    int doCount;
    /**
     * Handshake value. Steps 0, 11 and 35 set it to -1 at a fixed frame, and steps 0, 10, 11 and
     * 35 advance when they read -4, writing 4 back first. drawScene itself never moves it from -1
     * to -4.
     */
    int animPhase2;
    int currentStep;
    int dialogChoice;
    /**
     * Counter whose meaning depends on the step: frames in steps 0, 1, 11, 12, 29, 35 and 36, move
     * frames in 40, 42 and 45, finished presses in 49 to 54, and release frames in 57.
     * Self-advancing steps usually zero it for the next step.
     */
    int blinkPhase;
    /**
     * Set to 4, with dialogChoice 0, before every paintMenu call in steps 11 and 36 to 38.
     */
    int bgSet;
    /**
     * Current tutorial step, 0 to 59; the print at the top of drawScene logs it on every frame.
     */
    int sceneState;
    /**
     * Added to cellX in step 57 to give the screen x of the column effect.
     */
    int cameraY;
    /**
     * Top y of the column effect in step 57; the head sprite sits cellY + 2 below it.
     */
    int boxY;
    int charIndex;
    int flag;
    /**
     * Mirror argument for the character from step 50 on. Step 49 sets it to 1 on exit, the first
     * press of step 51 turns it to 0, and steps 52 and 54 turn it back to 1.
     */
    int facing2;
    /**
     * Pose sprite id drawn above the base sprite. Steps copy it from frameIds, and most moves end
     * by restoring frameIds[0].
     */
    int animId;
    int[] rowCounts;
    /**
     * Charge counter of step 57. While above 0 it counts down there, the meter is drawn between
     * 100 and 116, and reaching exactly 100 triggers the release. Steps 54 and 57 clear it on
     * exit.
     */
    int flashTimer2;
    int animFrame2;
    int tryCount;
    /**
     * Object slot table used in steps 51 to 56. Slots whose entry is -1 are skipped, and slot 0 is
     * never updated.
     */
    int[] active;
    /**
     * cellDir, cellX and cellY are read only at slot 0, in step 57. cellDir chooses the mirror and
     * the side the offsets go to; cellX and cellY place the effect.
     */
    int[] cellDir;
    int[] cellX;
    int[] cellY;
    public final int CELL_SIZE2;
    int screenWidth2;
    int screenHeight2;
    /**
     * Used only as the first argument of initLayout, as screenHeight - 64 - 15, which is
     * screenHeight - 79. Every other y in drawScene is measured from screenHeight2.
     */
    int screenHeight;
    /**
     * Distance above screenHeight2 at which drawSpriteAlpha places the dialog text.
     */
    int seed;
    /**
     * Distance above screenHeight2 at which drawSlot places the image beside the dialog.
     */
    int bannerY;
    int progress;

    // Tutorial sequence: each sceneState draws one step with its dialog and key prompt.
    void drawScene() {
        // index is never changed below, so step 57 reads the cell arrays only at slot 0.
        int index = 0;
        // The screen is cleared before any step draws, so every step repaints its whole picture
        // each frame, including steps that only wait.
        clearScreen();
        System.out.println("sceneState=====================" + sceneState);
        switch (sceneState) {
            // Opening step: counts frames in blinkPhase and raises the -1 request only on the
            // frame it equals 110. It moves to step 1 once animPhase2 reads -4, clearing cursor
            // and attackPower on the way.
            case 0:
                this.dialogEngine.drawScene(1);
                // Every dialog step repeats the same sequence: initLayout, an optional drawSlot
                // image, drawSpriteAlpha for its storyIntro line, then drawStatusIcons(1, 0, 3).
                // Keep this order when adding a step.
                initLayout(screenHeight - 64 - 15, 79, 1);
                // Text starts at x 4 with width 168, ending at 172. That is the same right edge as
                // the 46 plus 126 box used once a drawSlot image sits to its left.
                drawSpriteAlpha(4, screenHeight2 - this.seed, 168, 38, GameText.storyIntro[0], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                this.blinkPhase++;
                if (this.blinkPhase == 110) {
                    this.animPhase2 = -1;
                }
                // Writing 4 back after seeing -4 stops the next step's own -4 check from firing on
                // the same value.
                if (this.animPhase2 == -4) {
                    this.animPhase2 = 4;
                    this.sceneState = 1;
                    this.cursor = 0;
                    this.attackPower = 0;
                }
                break;
            // Icon ramp with no dialog. Subtraction binds tighter than the shift. Below blinkPhase
            // 8 nothing is drawn. From 8 to 18 the frame is (14 - b) >> 1 clamped at 0, so 8 gives
            // 3, 12 gives 1 and 14 to 18 give 0. From 19 to 24, (b - 17) >> 1 capped at 3 gives 1,
            // 1, 2, 2, 3, 3. Frames 25 and 26 draw nothing, and a count above 26 moves to step 2.
            case 1:
                this.dialogEngine.drawScene(2);
                if (this.blinkPhase >= 8 && this.blinkPhase <= 18) {
                    drawSpriteRotated(this.screenWidth2 - 150, 12, this.iconIds3[31], max(14 - this.blinkPhase >> 1, 0), 0, 0, 0);
                }
                if (this.blinkPhase >= 19 && this.blinkPhase <= 24) {
                    drawSpriteRotated(this.screenWidth2 - 150, 12, this.iconIds3[31], min(this.blinkPhase - 17 >> 1, 3), 0, 0, 0);
                }
                this.blinkPhase++;
                if (this.blinkPhase > 26) {
                    this.sceneState = 2;
                }
                break;
            // Steps 2 to 10 show storyIntro[1] to [9] in turn. The drawSlot image alternates 6 and
            // 3, and the pointer alternates between variant 0 and variant 1. None of these steps
            // changes sceneState except 10.
            case 2:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[1], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                // Pointer variant 0 sits at centerX - 66 and 170 above screenHeight2. Variant 1,
                // used by odd steps, sits at centerX + 7 and 5 pixels lower.
                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 3:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[2], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            case 4:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[3], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 5:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[4], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            case 6:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[5], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 7:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[6], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            case 8:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[7], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                break;
            case 9:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[8], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX + 7, screenHeight2 - 165, 1);
                break;
            // Last alternating page. It also waits for animPhase2 to read -4, then zeroes
            // blinkPhase so step 11's ten-frame count starts from 0.
            case 10:
                this.dialogEngine.drawScene(2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[6]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[9], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                drawIcons(this.centerX - 66, screenHeight2 - 170, 0);
                if (this.animPhase2 == -4) {
                    this.animPhase2 = 4;
                    this.sceneState = 11;
                    this.blinkPhase = 0;
                }
                break;
            // Title card: menu backdrop and a caption centred on centerX, with releaseImages
            // called every frame. The request goes out at frame 10, and the step moves to 12 with
            // blinkPhase reset once -4 comes back.
            case 11:
                this.bgSet = 4;
                this.dialogChoice = 0;
                paintMenu();
                drawText(this.centerX, screenHeight2 - 31, "神马秘密兵器研究所", colorWhite(), 0);
                releaseImages();
                this.blinkPhase++;
                if (this.blinkPhase == 10) {
                    this.animPhase2 = -1;
                }
                if (this.animPhase2 == -4) {
                    this.animPhase2 = 4;
                    this.sceneState = 12;
                    this.blinkPhase = 0;
                }
                break;
            // Same ramp as step 1, here with iconIds3[23] near the lower right. blinkPhase arrives
            // at 0 from step 11, so the icon first shows on the ninth frame, and sceneState
            // becomes 13 at the end of the 27th frame.
            case 12:
                this.dialogEngine.drawScene(0);
                fillScaledRect(0, screenHeight2 - 2, this.screenWidth2, screenHeight2, 31, 50, 50);
                if (this.blinkPhase >= 8 && this.blinkPhase <= 18) {
                    drawSpriteRotated(this.screenWidth2 - 130, screenHeight2 - 36, this.iconIds3[23], max(14 - this.blinkPhase >> 1, 0), 0, 0, 0);
                }
                if (this.blinkPhase >= 19 && this.blinkPhase <= 24) {
                    drawSpriteRotated(this.screenWidth2 - 130, screenHeight2 - 36, this.iconIds3[23], min(this.blinkPhase - 17 >> 1, 3), 0, 0, 0);
                }

                this.blinkPhase++;
                if (this.blinkPhase > 26) {
                    this.sceneState = 13;
                }
                break;
            // Steps 13 to 28 page through storyIntro[10] to [25], alternating drawSlot images 3
            // and 7. They draw no pointer and never advance on their own.
            case 13:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[10], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 14:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[11], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 15:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[12], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 16:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[13], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 17:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[14], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 18:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[15], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 19:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[16], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 20:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[17], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 21:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[18], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 22:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[19], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 23:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[20], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 24:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[21], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 25:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[22], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 26:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[23], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 27:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[24], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 28:
                this.dialogEngine.drawScene(0);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[25], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Walk-in. When the incremented blinkPhase is 1, the character is placed at (centerX +
            // 88, centerY + 30), lifted 24, in pose frameIds[3]. x then drops 11 per frame to
            // centerX + 33 on frame 6, the lift goes 24, 24, 24, 20, 10, 0, and the pose returns
            // to frameIds[0]. The positions are set only on count 1, so the walk-in plays this way
            // only if blinkPhase enters at 0.
            case 29:
                this.dialogEngine.drawScene(0);
                this.blinkPhase++;
                switch (this.blinkPhase) {
                    case 1:
                        this.attackChance = this.centerX + 88;
                        this.attackRight = this.centerY + 30;
                        this.cursorDy = -24;
                        this.animId = this.frameIds[3];
                        break;
                    case 2:
                        this.attackChance = this.centerX + 77;
                        break;
                    case 3:
                        this.attackChance = this.centerX + 66;
                        break;
                    case 4:
                        this.attackChance = this.centerX + 55;
                        this.cursorDy = -20;
                        break;
                    case 5:
                        this.attackChance = this.centerX + 44;
                        this.cursorDy = -10;
                        break;
                    case 6:
                        this.attackChance = this.centerX + 33;
                        this.cursorDy = 0;
                        this.animId = this.frameIds[0];
                        break;
                    // Frames 7 to 9 match no case and just redraw the resting character. Frame 10
                    // hands over to step 30 without resetting blinkPhase.
                    case 10:
                        this.sceneState = 30;
                        break;
                }
                // Base sprite frameIds[21] goes at the character position, then the pose sprite is
                // drawn cursorDy above it. Both stay unmirrored until facing2 takes over in step
                // 50.
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                break;
            // Steps 30 to 34 keep drawing the character where the walk-in left it while paging
            // storyIntro[26] to [30].
            case 30:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[4]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[26], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 31:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[27], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 32:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[28], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 33:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[3]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[29], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 34:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[30], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Exit move, acting on the incremented blinkPhase. On counts 9 to 14 the character
            // steps left 5 per frame and drops 1, 5, 7, 12, 12, 12 (49 in all), with a lift
            // peaking at 10. On count 15 it is parked at y 1000 for the rest of the step.
            case 35:
                this.dialogEngine.drawScene(0);
                blinkPhase++;
                switch (blinkPhase) {
                    case 9:
                        animId = frameIds[3];
                        attackChance -= 5;
                        attackRight += 1;
                        cursorDy = -4;
                        break;
                    case 10:
                        attackChance -= 5;
                        attackRight += 5;
                        cursorDy = -8;
                        break;
                    case 11: {
                        attackChance -= 5;
                        attackRight += 7;
                        cursorDy = -9;
                        break;
                    }
                    case 12:
                        attackChance -= 5;
                        attackRight += 12;
                        cursorDy = -10;
                        break;
                    case 13:
                        attackChance -= 5;
                        attackRight += 12;
                        break;
                    case 14:
                        attackChance -= 5;
                        attackRight += 12;
                        break;
                    case 15:
                        attackRight = 1000;
                        break;
                    // Count 30 raises the request; the step ends only when animPhase2 reads -4.
                    case 30:
                        animPhase2 = -1;
                        break;
                }
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                // A second sprite slides in from x -127. While blinkPhase is at most 18, x =
                // min((b - 1) * 15, 145) - 127: b = 1 gives -127, b = 10 gives 8, and from 11 on
                // it holds at 18. After that, x = (b - 18) * 15 + 18 continues from that stop, so
                // b = 19 gives 33 and b = 30 gives 198.
                if (blinkPhase <= 18) {
                    int sx1 = min((blinkPhase - 1) * 15, 145) - 127;
                    // Odd frames add 2 pixels of shake, but only up to frame 5 and after frame 18;
                    // frames 6 to 18 sit still.
                    int sy1 = screenHeight2 + 20 + (blinkPhase <= 5 ? blinkPhase % 2 * 2 : 0);
                    drawSprite(sx1, sy1, iconIds3[20]);
                } else {
                    int sx1 = (blinkPhase - 18) * 15 + 145 - 127;
                    int sy1 = screenHeight2 + 20 + blinkPhase % 2 * 2;
                    drawSprite(sx1, sy1, iconIds3[20]);
                }
                // Zeroes blinkPhase so step 36's ten-frame wait starts from 0.
                if (animPhase2 == -4) {
                    animPhase2 = 4;
                    this.sceneState = 36;
                    blinkPhase = 0;
                }
                break;
            // Menu backdrop alone for 10 frames, then step 37 with drawState set to 0.
            case 36:
                bgSet = 4;
                dialogChoice = 0;
                paintMenu();
                blinkPhase++;
                if (blinkPhase == 10) {
                    sceneState = 37;
                    drawState = 0;
                }
                break;
            // Steps 37 and 38 draw the dialog 13 pixels higher and the status icons 7 pixels
            // higher than elsewhere. Each shift of the Graphics origin is undone right after, so
            // nothing drawn later inherits the offset.
            case 37:
                bgSet = 4;
                dialogChoice = 0;
                // Forced to -1 on every frame of this step.
                drawState = -1;
                paintMenu();
                this.g.translate(0, -13);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[31], this.cursor, colorWhite());
                this.g.translate(0, 13);

                this.g.translate(0, -7);
                drawStatusIcons(1, 0, 3);
                this.g.translate(0, 7);
                break;
            case 38:
                bgSet = 4;
                dialogChoice = 0;
                paintMenu();
                this.g.translate(0, -13);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[4]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[32], this.cursor, colorWhite());
                this.g.translate(0, 13);

                this.g.translate(0, -7);
                drawStatusIcons(1, 0, 3);
                this.g.translate(0, 7);
                break;
            // Draws the character at its stored position before the dialog, as steps 30 to 34 do,
            // with storyIntro[38] and image 4.
            case 39:
                this.dialogEngine.drawScene(0);
                drawSpriteRotated(this.attackChance, this.attackRight, this.frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(this.attackChance, this.attackRight + this.cursorDy, this.animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[4]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[38], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Left-key lesson. While blinkPhase is 0 nothing moves and the prompt box shows;
            // drawScene never raises it from 0, so it must be set to 1 elsewhere to start the
            // move. Three frames then move the character left 5, 8 and 17 (30 in all) in pose
            // frameIds[1]. The fourth restores frameIds[0], clears the counters and moves to step
            // 41.
            case 40:
                switch (blinkPhase) {
                    case 1:
                        blinkPhase++;
                        animId = frameIds[1];
                        System.out.println("tv0===================================" + attackChance);
                        attackChance -= 5;
                        break;
                    case 2:
                        blinkPhase++;
                        System.out.println("tv0===================================" + attackChance);
                        attackChance -= 8;
                        break;
                    case 3:
                        blinkPhase++;
                        System.out.println("tv0===================================" + attackChance);
                        attackChance -= 17;
                        break;
                    case 4:
                        // Zeroing blinkPhase here means step 42's move waits on the same 0-to-1
                        // trigger as this one.
                        animId = frameIds[0];
                        sceneState = 41;
                        blinkPhase = 0;
                        cursor = 0;
                        attackPower = 0;
                        defensePower = 0;
                        break;
                }

                dialogEngine.drawScene(0);
                // Checked after the switch so the prompt is not drawn on the hand-over frame. The
                // box spans x centerX - 60 to centerX + 54 and y centerY - 40 to centerY - 21,
                // with the text 5 pixels below its top.
                if (sceneState == 40 && blinkPhase == 0) {
                    drawScaledBox (centerX - 60, centerY - 40, centerX + 60 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按方向键←", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);

                charCursor = 0;

                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[39], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 41:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[40], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Right-key lesson, the mirror of step 40. x grows 16, 10 and 4, giving back the 30
            // pixels step 40 took. cursorDy moves -6, +4, +2, a hop that nets 0, and the pose is
            // frameIds[2] during the move.
            case 42:
                switch (blinkPhase) {
                    case 1:
                        blinkPhase++;
                        animId = frameIds[2];
                        attackChance += 16;
                        cursorDy -= 6;

                        break;
                    case 2:
                        blinkPhase++;
                        attackChance += 10;
                        cursorDy += 4;
                        break;
                    case 3:
                        blinkPhase++;
                        attackChance += 4;
                        cursorDy += 2;
                        break;
                    case 4:
                        animId = frameIds[0];
                        sceneState = 43;
                        blinkPhase = 0;
                        cursor = 0;
                        attackPower = 0;
                        defensePower = 0;
                        break;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 42 && blinkPhase == 0) {
                    drawScaledBox (centerX - 60, centerY - 40, centerX + 60 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按方向键→", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);

                charCursor = 0;

                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[41], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 43:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[42], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 44:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[43], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Down-key lesson. y grows 1, 5, 7, 12 and 10 (35 in all) with a lift of 4, 8, 9, 10,
            // then 0, and the pose is frameIds[3] until the fifth frame restores frameIds[0].
            case 45:
                switch (blinkPhase) {
                    case 1:
                        blinkPhase++;
                        animId = frameIds[3];
                        attackRight += 1;
                        cursorDy = -4;
                        break;
                    case 2:
                        blinkPhase++;
                        attackRight += 5;
                        cursorDy = -8;
                        break;
                    case 3:
                        blinkPhase++;
                        attackRight += 7;
                        cursorDy = -9;
                        break;
                    case 4:
                        blinkPhase++;
                        attackRight += 12;
                        cursorDy = -10;
                        break;
                    case 5:
                        blinkPhase++;
                        animId = frameIds[0];
                        attackRight += 10;
                        cursorDy = 0;
                        break;
                    case 6:
                        // The exit sets moveLeftFlag to 0 ahead of the press-counting steps that
                        // start at 49.
                        sceneState = 46;
                        blinkPhase = 0;
                        cursor = 0;
                        attackPower = 0;
                        defensePower = 0;
                        moveLeftFlag = 0;
                        break;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 45 && blinkPhase == 0) {
                    drawScaledBox (centerX - 60, centerY - 40, centerX + 60 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按方向键↓", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[44], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 46:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[45], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 47:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[46], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 48:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[47], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Confirm-key lesson. Each press plays from moveLeftFlag: at 2 pose frameIds[11], at 3
            // frameIds[12], at 4 no change. At 5 the pose resets, the counter returns to 1, and
            // blinkPhase counts one finished press.
            case 49:
                if (moveLeftFlag == 2) {
                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[12];
                }
                if (moveLeftFlag == 5) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                // The increment runs after the checks, so a counter set to 2 between frames is
                // seen as 2 once before becoming 3. At 0 or 1 it stays put.
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                // On the frame the third press finishes, moveLeftFlag is already 1, so blinkPhase
                // goes from 3 to 4 and step 50 is entered within the same frame.
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                        blinkPhase = 4;
                    }
                }
                // The moveLeftFlag != 0 guard keeps the step from leaving while the counter still
                // holds the 0 that step 45 left.
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 50;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                    // Steps 50 to 59 pass facing2 as the mirror argument, starting from 1.
                    facing2 = 1;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 49 && blinkPhase < 3) {

                    // The prompt shows while fewer than three presses have finished. The box spans
                    // centerX - 52 to centerX + 46.
                    drawScaledBox (centerX - 52, centerY - 40, centerX + 52 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按确认键.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, 1, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, 1);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[48], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            case 50:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[49], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            // Number-key lesson with the same three-frame press counter as step 49. On the first
            // frame of a press, a character facing 1 is turned to 0 and shifted 9 pixels left;
            // step 52 undoes that shift when it turns back.
            case 51:
                if (moveLeftFlag == 2) {
                    if (facing2 == 1) {
                        facing2 = 0;
                        attackChance += -9;
                    }

                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[12];
                }
                if (moveLeftFlag == 5) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                            blinkPhase = 4;
                    }
                }
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 52;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 51 && blinkPhase < 3) {
                    drawScaledBox (centerX - 50, centerY - 40, centerX + 50 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按数字键3.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[50], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            // Turns back to facing 1 with +9 on the first frame of a press. After three presses it
            // advances to step 53.
            case 52:
                if (moveLeftFlag == 2) {
                    if (facing2 == 0) {
                        facing2 = 1;
                        attackChance += 9;
                    }
                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[12];
                }
                if (moveLeftFlag == 5) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                        blinkPhase = 4;
                    }
                }
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 53;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;

                    // spawnEffect runs once, only on the hand-over frame, 20 pixels left of the
                    // character. Steps 51 to 56 also run the object update and layer drawing at
                    // the end of drawScene.
                    spawnEffect(81, attackChance - 20, attackRight, 0, 0);
                }

                dialogEngine.drawScene(0);
                if (sceneState == 52 && blinkPhase < 3) {
                    drawScaledBox (centerX - 50, centerY - 40, centerX + 50 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按数字键1.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[51], this.cursor, colorWhite());

                drawStatusIcons(1, 0, 3);
                break;
            case 53:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[59], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            // Shorter press. At 2 the character turns to facing 1 and shows frameIds[11]. At 3 it
            // shows frameIds[2] and spawns two effects. At 4 the press ends, so each press shows
            // two frames before returning to 1.
            case 54:
                if (moveLeftFlag == 2) {
                    if (facing2 == 0) {
                        facing2 = 1;
                        attackChance += 9;
                    }

                    animId = frameIds[11];
                }
                if (moveLeftFlag == 3) {
                    animId = frameIds[2];
                    // Which effects spawn depends on finished presses: with blinkPhase 0 or 1,
                    // effects 1 and 4; with 2, effect 41 replaces 4, at the same offsets. flag is
                    // set to 1 only while blinkPhase is 0.
                    switch (blinkPhase) {
                        case 0:
                            flag = 1;
                            spawnEffect(1, attackChance - 18, attackRight + 20, 0, 0);
                            spawnEffect(4, attackChance - 20, attackRight + 1, 0, 0);
                            break;
                        case 1:
                            spawnEffect(1, attackChance - 18, attackRight + 20, 0, 0);
                            spawnEffect(4, attackChance - 20, attackRight + 1, 0, 0);
                            break;
                        case 2:
                            spawnEffect(1, attackChance - 18, attackRight + 20, 0, 0);
                            spawnEffect(41, attackChance - 20, attackRight + 1, 0, 0);
                            break;
                    }

                }
                // Ends the press at 4, one value earlier than steps 49 to 52, which use 5.
                if (moveLeftFlag == 4) {
                    animId = frameIds[0];
                    moveLeftFlag = 1;
                    blinkPhase++;
                }
                if (moveLeftFlag >= 2) {
                    moveLeftFlag++;
                }
                if (blinkPhase == 3) {
                    if (moveLeftFlag == 1) {
                        blinkPhase = 4;
                    }
                }
                // Unlike steps 49 to 52, the exit leaves moveLeftFlag at 1 and clears flashTimer2,
                // the state the charge step 57 checks for.
                if (blinkPhase == 4 && moveLeftFlag != 0) {
                    animId = frameIds[0];
                    sceneState = 55;
                    moveLeftFlag = 1;
                    blinkPhase = 0;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                    flashTimer2 = 0;
                }

                dialogEngine.drawScene(0);
                if (sceneState == 54 && blinkPhase < 3) {
                    drawScaledBox (centerX - 50, centerY - 40, centerX + 50 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请按数字键7.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[52], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 55:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[53], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                break;
            case 56:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[54], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                break;
            // Charge lesson. With moveLeftFlag at 1, flashTimer2 only counts down here, and
            // reaching exactly 100 starts the release with moveLeftFlag 2 and blinkPhase 0. The
            // counter arrives at 0 from step 54, so it has to be raised above 100 elsewhere for
            // the release to happen.
            case 57:
                if (moveLeftFlag == 1) {
                    System.out.println("11111111111111111111111111111111111111111111111");
                    if (flashTimer2 > 0) {
                        flashTimer2--;
                    }
                    if (flashTimer2 == 100) {
                        flashTimer2 = 0;
                        moveLeftFlag = 2;
                        blinkPhase = 0;
                    }
                }
                // Release: the character faces 1 and blinkPhase counts frames. The pose becomes
                // frameIds[24] from frame 6, and after frame 8 moveLeftFlag 3 sends the step to 58
                // within the same frame.
                if (moveLeftFlag == 2) {
                    facing2 = 1;
                    blinkPhase++;

                    if (blinkPhase > 5) {
                        animId = frameIds[24];
                    }
                    if (blinkPhase > 8) {
                        moveLeftFlag = 3;
                    }
                }
                if (moveLeftFlag == 3) {
                    sceneState = 58;
                    cursor = 0;
                    attackPower = 0;
                    defensePower = 0;
                    flashTimer2 = 0;

                }

                dialogEngine.drawScene(0);
                // The prompt shows on every frame this step is still current; the box spans
                // centerX - 70 to centerX + 64.
                if (sceneState == 57) {
                    drawScaledBox (centerX - 70, centerY - 40, centerX + 70 - 6, centerY - 40 + 18 + 1, 0);
                    drawText(centerX, centerY - 40 + 5, "请长按确认键和数字键5.", colorWhite(), 0);
                }

                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                // Meter shown while flashTimer2 is 100 to 116: a 46 by 5 frame at (x + 20, y +
                // 56), with a fill 3 high whose width is (120 - flashTimer2) * 44 / 20. So 116
                // gives 8, 110 gives 22 and 100 gives the full 44. Each part is clipped to its own
                // rectangle before drawing.
                if (flashTimer2 >= 100 && flashTimer2 <= 116) {
                    int tempcx = this.attackChance + 20;
                    int tempcy = this.attackRight + 56;
                    int currentWidth = 46;
                    int currentHeight = 5;
                    setClipClamped(tempcx, tempcy, currentWidth, currentHeight);
                    drawTiledRegion(24, tempcx, tempcy, currentWidth, currentHeight, 0, 0, 0, 0);
                    setClipClamped(tempcx + 1, tempcy + 1, (120 - flashTimer2) * 44 / 20, 3);
                    drawTiledRegion(861, tempcx + 1, tempcy + 1, (120 - flashTimer2) * 44 / 20, 3, 0, 0, 0, 0);
                    resetClip();
                }

                // Column effect for release frames 1 to 3. Each frame pairs a head sprite at boxY
                // + cellY + 2 with a tiled column from boxY + 2, cellY - 9 tall, narrowing 30, 26,
                // 14 with frame argument 1, 2, 3. cellDir picks the mirror and the offset side:
                // frame 1 puts the head 8 left for direction 0 and 8 right otherwise.
                if (moveLeftFlag == 2) {
                    switch (blinkPhase) {
                        case 1:
                            drawSpriteRotated(this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -8 : 8) + 5, this.boxY + this.cellY[index] + 2, this.spriteIds[25], 1, 0, this.cellDir[index], 0);
                            drawTiledTinted(this.spriteIds[24],
                                    this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -8 : -21) + 5, this.boxY + 2,
                                    30, this.cellY[index] - 9,
                                    1, 0, 0, 0);
                            break;
                        case 2:
                            drawSpriteRotated(this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -6 : 6) + 5, this.boxY + this.cellY[index] + 2, this.spriteIds[27], 2, 0, this.cellDir[index], 0);
                            drawTiledTinted(this.spriteIds[26],
                                    this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? -6 : -19) + 5, this.boxY + 2,
                                    26, this.cellY[index] - 9,
                                    2, 0, 0, 0);
                            break;
                        case 3:
                            drawSpriteRotated(this.cameraY + this.cellX[index] + 5, this.boxY + this.cellY[index] + 2, this.spriteIds[29], 3, 0, this.cellDir[index], 0);
                            drawTiledTinted(this.spriteIds[28],
                                    this.cameraY + this.cellX[index] + (this.cellDir[index] == 0 ? 0 : -13) + 5, this.boxY + 2,
                                    14, this.cellY[index] - 9,
                                    3, 0, 0, 0);
                            break;
                    }
                }

                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[55], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);

                break;
            case 58:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[56], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
            case 59:
                dialogEngine.drawScene(0);
                drawSpriteRotated(attackChance, attackRight, frameIds[21], 1, 0, facing2, 0);
                drawSpriteMirrored(attackChance, attackRight + cursorDy, animId, facing2);
                initLayout(screenHeight - 64 - 15, 79, 1);
                charCursor = 0;
                drawSlot(2, screenHeight2 - this.bannerY, this.buttonIds[7]);
                drawSpriteAlpha(46, screenHeight2 - this.seed, 126, 38, GameText.storyIntro[57], this.cursor, colorWhite());
                drawStatusIcons(1, 0, 3);
                break;
        }
        // Object pass for steps 51 to 56, after the step's own drawing. Every slot 1 to 9 whose
        // active entry is not -1 is updated first, then layers 0 to 5 are drawn in ascending
        // order, so all objects move before any layer is drawn.
        if (sceneState >= 51 && sceneState <= 56) {
            for (int a = 1; a < 10; a++) {
                if (this.active[a] != -1) {
                    updateObject(a);
                }
            }
            drawLayer(0);
            drawLayer(1);
            drawLayer(2);
            drawLayer(3);
            drawLayer(4);
            drawLayer(5);
        }
    }
}

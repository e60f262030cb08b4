/*
 * Runs a map screen where the player picks one of several nodes and confirms it, and also resets
 * per-stage values. handleKey4 changes the selected node in hitCount and starts a confirm sequence
 * by setting choiceState to 10. paintMenu is called once per frame. It moves choiceState forward,
 * draws the map, and acts on particular choiceState values. Input is locked through flagDone and
 * animPhase2, and visited nodes are stored as bits in difficulty. resetLevel sets health, timers
 * and the four progress bars before a stage begins.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameState2 extends Canvas
    implements Runnable
{

    /**
     * Keys are handled only while animPhase2 is 0 and no unvisited node's intro is being shown at
     * choiceState 10 or above. Number-pad digits and negative key codes share each case. Selection
     * moves only among nodes 0, 3, 4 and 5, so nodes 1 and 2 can never be reached from here.
     */
    void handleKey4(int i)
    {
        if(animPhase2 == 0 && (choiceState < 10 || hitCount == 0 || (difficulty & 1 << hitCount) == 0))
        {
            if(flagDone != 0)
            {
                return;
            }
            switch(i)
            {
            default:
                break;

            case -4: // '\uFFFC'
            case 54: // '6'
                // Movement is allowed below choiceState 10 or from 13 on, except during an
                // unvisited node's text at 13 or 14. Moving resets choiceState to 0, which
                // restarts the label's opening animation in paintMenu.
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (difficulty & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        hitCount = 3;
                        break;

                    case 4: // '\004'
                        hitCount = 0;
                        break;
                    }
                }
                break;

            case -3: // '\uFFFD'
            case 52: // '4'
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (difficulty & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        // Node 4 can be reached only once animStep is set, which only the '*'
                        // cheat in this class does. Until then, node 0 goes to node 3.
                        hitCount = animStep != 0 ? 4 : 3;
                        break;

                    case 3: // '\003'
                        hitCount = 0;
                        break;

                    case 4: // '\004'
                        hitCount = 3;
                        break;
                    }
                }
                break;

            case -2: // '\uFFFE'
            case 56: // '8'
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (difficulty & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        hitCount = animStep != 0 ? 4 : 3;
                        break;

                    case 5: // '\005'
                        hitCount = 0;
                        break;
                    }
                }
                break;

            case -1: // '\uFFFF'
            case 50: // '2'
                if((choiceState < 10 || choiceState >= 13) && (hitCount == 0 || (difficulty & 1 << hitCount) != 0 || choiceState != 13 && choiceState != 14))
                {
                    choiceState = 0;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        // Node 5 needs animFrame, which is set by the '#' cheat. Without it this
                        // key leads from node 0 to node 3.
                        hitCount = animFrame != 0 ? 5 : 3;
                        break;

                    case 3: // '\003'
                        hitCount = 0;
                        break;

                    case 4: // '\004'
                        hitCount = 0;
                        break;
                    }
                }
                break;

            case -5: // '\uFFFB'
            case 53: // '5'
                // Starting the sequence hides the description (drawState -1) and clears the panel
                // counters. paintMenu then moves choiceState 10, 11, 12, 13 and so on.
                if(choiceState < 10)
                {
                    choiceState = 10;
                    defensePower = 0;
                    cursor = attackPower = 0;
                    drawState = -1;
                }
                if(blocked == 0)
                {
                    // The node is marked visited only when its intro text has finished at step 13.
                    // Setting choiceState back to 13 lets paintMenu take the visited path on the
                    // next frame. That path goes 14, then animPhase2 -1, then 16, then the
                    // transition.
                    if(hitCount != 0 && (difficulty & 1 << hitCount) == 0 && choiceState == 13 && isTextFinished())
                    {
                        difficulty |= 1 << hitCount;
                        choiceState = 13;
                        defensePower = 0;
                    }
                } else
                {
                    // While blocked is non-zero, only node 1 can be confirmed. Confirming any node
                    // above 1 sets blockedFlag instead, which stops paintMenu from acting on
                    // confirmRequest 1.
                    if(hitCount != 1 || (difficulty & 1 << hitCount) != 0)
                    {
                        if(hitCount > 1)
                            blockedFlag = 1;
                    } else
                    {
                        if(choiceState == 13 && isTextFinished())
                        {
                            difficulty |= 1 << hitCount;
                            choiceState = 13;
                            defensePower = 0;
                        }
                        break;
                    }
                }
                break;

            case -6: // '\uFFFA'
                // Cancel leaves an unvisited node's intro and returns to free movement. Otherwise,
                // while idle, it opens dialog type 1 with the first choice preselected.
                if(hitCount != 0 && (difficulty & 1 << hitCount) == 0 && (choiceState == 13 || choiceState == 14))
                {
                    choiceState = 0;
                    drawState = defensePower = 0;
                } else
                if(choiceState < 10)
                {
                    titleText = "\u8981\u79FB\u52A8\u5230\u4E3B\u83DC\u5355\u5417?";
                    subtitleText = " ";
                    statusText = "";
                    dialogType = 1;
                    dialogChoice = 0;
                }
                break;

            case 42: // '*'
                // These two keys work only while fireHeld is true. Each one sets the flag that
                // opens node 4 (animStep) or node 5 (animFrame).
                if(fireHeld)
                {
                    completed = 4;
                    animStep = 1;
                }
                break;

            case 35: // '#'
                if(fireHeld)
                {
                    actionLevel = 2;
                    animFrame = 1;
                }
                break;
            }
        }
    }

    /**
     * pauseTicks is 32 only when health was below maxHp, and it is set before health is refilled.
     */
    void resetLevel()
    {
        cursor = 0;
        bonusTick = 0;
        stageResult = -1;
        pauseTicks = 0;
        if(health != maxHp)
            pauseTicks = 32;
        boostBar = health = maxHp;
        flashTimer = 0;
        animBar = 0;
        displayBar2 = armorLevel;
        animPhase = 0;
        for(int i = 0; i < 4; i++)
        {
            barOffsets[i] = 0;
            activeLevels[i] = gridHeight[i];
            // The fill is a 0–86 scale measured between the bounds of the current level. For
            // example, bounds 100 and 200 with count 150 give 86*50/100 = 43. max(1, …) prevents
            // division by zero when two bounds are equal. gridHeight[i]+1 must stay inside
            // levelBounds.
            barFill[i] = (86 * (counts[i] - levelBounds[gridHeight[i]])) / max(1, levelBounds[gridHeight[i] + 1] - levelBounds[gridHeight[i]]);
        }

        stageCode = 0;
        delays[0] = 0;
        initialized = false;
    }

    void paintMenu()
    {
        // A pending request is always cleared. Only request 1 with blockedFlag below 1 sets exit
        // values, and a saveKey match also fixes stageResult to 1 or 2 depending on blocked.
        if(confirmRequest != 0)
        {
            if(confirmRequest == 1 && blockedFlag < 1)
            {
                cellCount2 = 1100;
                blinkPhase = 10;
                exitState = 3;
                stageResult = 0;
                if(saveKey == 671289)
                {
                    if(blocked == 0)
                        stageResult = 1;
                    else
                        stageResult = 2;
                    battleActive = -1;
                }
                initialized = false;
            }
            confirmRequest = 0;
        }
        // In the idle phase choiceState stops at 3, which is enough for the label to open fully.
        // From 10 on it counts up every frame and works as the sequence timer.
        choiceState = choiceState >= 10 ? choiceState + 1 : min(3, choiceState + 1);
        offsetY = 0;
        clipWidth = screenHeight;
        screenHeight2 = (10 * screenHeight) / 14 + 1;
        resetClip();
        drawSprite(centerX - 88, 0, iconIds3[0]);
        fillScaledRect(0, 0, screenWidth2, 22, 36, 73, 170);
        fillRectRaw(0, screenHeight - 30, 240, 30, 36, 36, 85);
        initLayout(screenHeight - 64 - 30, 64, 1);
        offsetY = 8;
        clipWidth = 288;
        screenHeight2 = 202;
        resetClip();
        graphics.translate(0, 10);
        drawSprite((centerX - 82) - 17, 8, iconIds3[19]);
        int i;
        for(i = 0; i < 4; i++)
            if(i != 1 && i != 2)
                drawSprite((centerX - 68) + MenuLayout.nodeCoords[i * 2], MenuLayout.nodeCoords[i * 2 + 1] + 14, iconIds3[i + 1]);

        // The badge for the selected node among 1–3 blinks, showing its alternate frame one tick
        // in every four.
        for(i = 0; i < 3; i++)
            if(hitCount == i + 1)
                drawSpriteRotated((centerX - 88) + MenuLayout.badgeCoords[i * 2], MenuLayout.badgeCoords[i * 2 + 1], iconIds3[i + 36], animTick3 % 4 != 0 ? 0 : 1, 0, 0, 0);

        if(hitCount == 4)
            drawSprite(50, 110, 1167);
        else
        if(hitCount == 5)
            drawSprite(83, 10, 1168);
        graphics.translate(0, -10);
        if(animStep != 0 && choiceState < 10)
            drawSprite(36, 106, 1169);
        if(animFrame != 0 && choiceState < 10)
            drawSprite((centerX - 30) + 10, 17, 1170);
        if(battleActive == 3)
        {
            graphics.translate(0, 9);
            drawSprite((centerX - 83) + 21, -4, iconIds3[12]);
            drawSprite((centerX - 83) + 14, -4, iconIds3[11]);
            drawSprite(centerX - 83, -4, iconIds3[9]);
            drawSprite((centerX - 83) + 7, -4, iconIds3[10]);
            drawSprite((centerX - 83) + 28, -4, iconIds3[13]);
            drawSprite(centerX + 2, -4, iconIds3[14]);
            graphics.translate(0, -9);
            graphics.translate(0, -7);
            drawStatusIcons(2, 0, 0);
            graphics.translate(0, 7);
        }
        graphics.translate(0, 10);
        // The label banner opens by 15 px per step up to half of levelWidths[hitCount]. For node 0
        // (width 58), step 1 gives 15 and step 2 gives min(30, 29) = 29.
        drawTiledTinted(iconIds3[6], MenuLayout.labelCoords[hitCount * 2] - min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1] - 3, min(choiceState * 15, levelWidths[hitCount] / 2) * 2 + 5, -1, 0, 0, 0, 0);
        // The clip matches the open banner so the node's label is revealed only as far as the
        // banner has opened.
        setScaledClip((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] - min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1] - 3, (centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + min(choiceState * 15, levelWidths[hitCount] / 2) - 1, (MenuLayout.labelCoords[hitCount * 2 + 1] + getImageDimension(iconIds3[6], 2)) - 4);
        int labelOffsetX = 0;
        int arrowOffsetX = 0;
        int arrowOffsetY = 0;
        if(hitCount == 4)
        {
            labelOffsetX = 5;
            arrowOffsetX = 0;
            arrowOffsetY = -36;
        } else
        if(hitCount == 5)
        {
            labelOffsetX = -17;
            arrowOffsetX = -6;
            arrowOffsetY = -30;
        }
        drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + labelOffsetX, MenuLayout.labelCoords[hitCount * 2 + 1] - 1, iconIds3[hitCount <= 3 ? 15 + hitCount : 35 + hitCount]);
        resetClip();
        drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] - min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1], iconIds3[5]);
        drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + min(choiceState * 15, levelWidths[hitCount] / 2), MenuLayout.labelCoords[hitCount * 2 + 1], iconIds3[7]);
        // abs(2 - tick%4) runs 2, 1, 0, 1, so the arrow bobs by up to 2 px above the label.
        if(choiceState < 10)
            drawSprite((centerX - 88) + MenuLayout.labelCoords[hitCount * 2] + arrowOffsetX, (arrowOffsetY + MenuLayout.labelCoords[hitCount * 2 + 1] - getImageDimension(iconIds3[hitCount + 1], 2) / 14 * 10) - abs(2 - animTick3 % 4), iconIds3[8]);
        setScaledClip(0, 0, screenWidth2 - 1, 147);
        if(choiceState < 10)
            drawSpriteMirrored((centerX - 88) + MenuLayout.nodeCoords[keyRepeat * 2], MenuLayout.nodeCoords[keyRepeat * 2 + 1], iconIds3[21], MenuLayout.nodeCoords[hitCount] - MenuLayout.nodeCoords[keyRepeat] < 0 ? 0 : 1);
        if(choiceState >= 10)
        {
            // flagDone stops handleKey4 through step 16. During an unvisited intro it is cleared
            // again further down so that confirm and cancel still work.
            if(choiceState <= 16)
                flagDone = 1;
            else
                flagDone = 0;
            markerFromX = MenuLayout.nodeCoords[keyRepeat * 2];
            markerToX = MenuLayout.nodeCoords[hitCount * 2];
            markerFromY = MenuLayout.nodeCoords[keyRepeat * 2 + 1];
            // For example, at choiceState 11, going from x 20 to x 50 draws at 20 + 30*1/3 = 30.
            // From 13 on, the marker sits on the target.
            markerToY = MenuLayout.nodeCoords[hitCount * 2 + 1];
            // slide the marker from the previous node to the selected one over three steps
            drawSpriteMirrored((centerX - 88) + markerFromX + (((markerToX - markerFromX) * min(3, choiceState - 10)) / 3), markerFromY + (((markerToY - markerFromY) * min(3, choiceState - 10)) / 3), iconIds3[21], MenuLayout.nodeCoords[hitCount] - MenuLayout.nodeCoords[keyRepeat] < 0 ? 0 : 1);
        }
        resetClip();
        if(blocked == 0)
        {
            // bit n of difficulty marks node n as already visited
            if(hitCount != 0 && (difficulty & 1 << hitCount) == 0)
            {
                // At step 14 the state is pushed back to 13 each frame, which holds the intro open
                // until the text finishes and fire is pressed. hitCount selects which buttonIds
                // slot is drawn, and node 5's slot is placed 60 px lower.
                if(choiceState == 14)
                {
                    flagDone = 0;
                    choiceState--;
                    i = hitCount;
                    switch(hitCount)
                    {
                    default:
                        break;

                    case 1: // '\001'
                        i = 5;
                        break;

                    case 2: // '\002'
                        i = 2;
                        break;

                    case 3: // '\003'
                        i = 0;
                        break;

                    case 4: // '\004'
                        i = 1;
                        break;

                    case 5: // '\005'
                        i = 9;
                        break;
                    }
                    graphics.translate(0, -10);
                    drawSlot(MenuLayout.labelCoords[hitCount * 2] - 20, (MenuLayout.labelCoords[hitCount * 2 + 1] - 44) + (i != 9 ? 0 : 60), buttonIds[i]);
                    // defensePower falls by one every frame the intro is held. Fire and cancel
                    // reset it to 0.
                    defensePower--;
                    drawSlot(2, screenHeight2 - bannerY - 10, buttonIds[7]);
                    drawSpriteAlpha(46, screenHeight2 - seed - 10, 126, 38, MenuText.navTexts[(33 + hitCount) - 1], cursor, colorWhite());
                    graphics.translate(0, 10);
                }
            } else
            {
                if(choiceState == 16)
                {
                    flagDone = 0;
                    // Step 16 hands off to the next mode: state 4 for node 0, otherwise state 1
                    // with level set to the node index minus one.
                    nextState = hitCount != 0 ? 1 : 4;
                    battleMode = 6;
                    battleStep = 0;
                    cellCode = 0;
                    if(hitCount != 0)
                        level = hitCount - 1;
                }
                if(choiceState == 14)
                    animPhase2 = -1;
            }
        }
        graphics.translate(0, -10);
        // drawState is -1 from the moment fire is pressed, so the description is drawn only while
        // no sequence has started or after a cancel.
        if(drawState == 0)
        {
            if(hitCount == 0)
                drawSpriteAlpha(centerX - 75, 168, 156, 38, MenuText.moveTargets[0], 0, colorWhite());
            else
            {
                drawText(centerX, 165, MenuText.moveTargets[hitCount], colorWhite(), 0);
                // completionPercents is indexed from node 1, so hitCount 0 never reads it.
                rateText = "\u5B8C\u6210\u7387: " + completionPercents[hitCount - 1] + "%";
                drawText(centerX, 183, rateText, colorWhite(), 0);
            }
            drawState = 0;
        }
    }

    Graphics graphics;
    boolean fireHeld = false;
    public int drawState;
    public int cursor;
    public int attackPower;
    public int defensePower;
    public int choiceState = 0;
    /**
     * Indexed by hitCount. Half of each value is how far the label banner opens on each side.
     */
    public int[] levelWidths = {
        58, 38, 44, 52, 57, 55, 130
    };
    public final int buttonIds[];
    public final int iconIds3[];
    public int completionPercents[];
    int offsetY;
    int clipWidth;
    int centerX;
    boolean initialized;
    int markerFromX;
    int markerToX;
    int markerFromY;
    int markerToY;
    int exitState;
    int pendingValue;
    int cellCount2;
    int saveKey;
    /**
     * Bit n is set once node n has been confirmed. No code in this class clears these bits.
     */
    int difficulty;
    int animStep;
    int animFrame;
    int completed;
    int actionLevel;
    /**
     * Any non-zero value makes handleKey4 ignore every key.
     */
    int animPhase2;
    int stageResult;
    int keyRepeat;
    int jumpTarget;
    /**
     * The currently selected node. It also indexes MenuLayout coordinates, levelWidths and the
     * icon tables.
     */
    int hitCount;
    int dialogChoice;
    int blinkPhase;
    int battleActive;
    int nextState;
    int battleMode;
    int level;
    int cellCode;
    int indexValue;
    int battleStep;
    int stageCode;
    int gridHeight[];
    int counts[];
    int maxHp;
    int armorLevel;
    int health;
    int flashTimer;
    int boostBar;
    int animBar;
    int displayBar2;
    int altValue;
    int paletteData[];
    String rateText;
    int animValue;
    /**
     * Non-zero while paintMenu is playing a sequence. handleKey4 returns at once while it is set.
     */
    int flagDone;
    int retryCount;
    int delays[];
    int bonusTick;
    int dialogType;
    int confirmRequest;
    int blockedFlag;
    final int costTable[][];
    final int levelBounds[];
    /**
     * Bar lengths from 0 to 86, worked out in resetLevel for four tracks.
     */
    int barFill[];
    String titleText;
    String subtitleText;
    String statusText;
    int screenWidth2;
    int screenHeight2;
    int screenHeight;
    int animTick3;
    int blocked;
    int seed;
    int bannerY;
    int updateValue;
    int animPhase;
    int pauseTicks;
    int barOffsets[];
    int activeLevels[];
}

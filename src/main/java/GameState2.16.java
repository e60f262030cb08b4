/*
 * Runs the game's scripted sequences and map progress. update2 advances a frame counter,
 * animCounter, through a script chosen by stageCode; the script fires effects, moves the player,
 * scrolls the camera and finally sets nextState and battleMode to hand control on. While
 * animCounter is negative no script runs: the countdown in counter ticks and parked sprite slots
 * are brought back into play. Scripts call beginStep when a cell is finished; it scores the run
 * into rankIndex and experience, marks the cell and its neighbours in cellFlags through
 * markNeighbors, and saves. checkHit and checkHitAt test a one-dimensional attack span against a
 * sprite slot on the same lane. All methods share state through instance fields, so the order in
 * which a script sets them matters.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class GameState2 extends Canvas implements Runnable {
	Font font;

	SaveManager game;
	int laneMid;
	int laneBottom;
	public int cursor;
	public int attackPower;
	
	/**
	 * Bit 0x01 opens the cell to the left in the 11-wide grid, 0x02 the row above, 0x04 the cell
	 * to the right and 0x08 the row below. The array is indexed by cell code, so cell codes used
	 * with it must stay below 47.
	 */
	public int moveMasks[] = new int[47]; // neighbour bits per cell

	/**
	 * The scripts reset animId to entry 0, or to entry 24 when themeId equals 8357571. The 55000,
	 * 15000 and 610000 scripts switch it to entry 22 near their end.
	 */
	public final int frameIds[];
	/**
	 * The 890000 script keeps its actor's slot index in entry 5 and writes a position into entries
	 * 0 and 1.
	 */
	public int iconIndices[];
	
	/**
	 * The scripts only lower this value, and never below -screenWidth2. The 890000 script also
	 * keeps it at or below 0 on every tick.
	 */
	int cameraY;
	int centerX;
	
	/**
	 * Selects which script update2 runs while animCounter is not negative; any code without its
	 * own case runs the default script.
	 */
	int stageCode;
	int hitCount;
	int attackCount;
	int stepCount;
	
	int keyCode;
	
	int animId;         //current frame ID to draw
	int animFrame2;
	int nextState;      //the next state's ID to change
	int nextState2;
	/**
	 * Every script sets this to -1 a few frames before its hand-off through nextState; the 170000
	 * script sets it to 4 when it restarts play.
	 */
	int animPhase2;
	int alive;
	int clampEnabled;
	/**
	 * Revived slots are placed relative to this value: 40 before it, or screenWidth2 + 25 after
	 * it.
	 */
	int bannerHeight;
	
	int level;            //the current level the player is playing
	int cellCode;           //the current cell the player is playing
	int animCounter;         //the animation's counter
	/**
	 * rangeMin and rangeMax hold the target box from the last checkHit or checkHitAt call whose
	 * lanes matched; a call with different lanes leaves them unchanged.
	 */
	int rangeMin;
	int rangeMax;
	
	/**
	 * Set together with nextState at each script ending: 1 alongside nextState 2, and 6 alongside
	 * nextState 1.
	 */
	int battleMode;
	int bonusFlag;
	
	int menuState;
	int blockedFlag;
	/**
	 * missCount and reviveLimit both cap the revive loop, compared against the running total in
	 * countB. When killCount equals missCount, every revived slot enters from the right.
	 */
	int missCount;
	int killCount;
	int reviveLimit;
	
	/**
	 * The 10000 and 15000 endings set this to 1, but only for cell 0 when abortCode is not 50.
	 */
	int autoEquipFlag;
	int counter;      //the timer variable
	int flagDone;
	int eventCursorA;
	int countA;        //the first counter
	/**
	 * The revive loop never resets countB, so it keeps the running total of revived slots across
	 * calls; countA only counts rounds within one call.
	 */
	int countB;        //the second counter
	
	int playerX;               //player x position
	int playerLane;               //player lane
	int facing2;         //the player's facing
	
	int state;
	
	int saveKey;
	int stepMarker;
	/**
	 * Only changes in beginStep, where it grows by the sum of four rankValues entries.
	 */
	int experience;
	int actionFlag;
	int abortCode;
	int jumpIndex;
	int indexValue;
	int auxValue;
	int baseValue;
	
	/**
	 * Per-level flag words. beginStep sets bit 0 of flags[0] to flags[4] when a step is scored on
	 * one particular cell of that level; the 980000 script sets flags[5] to 1.
	 */
	int[] flags;
	/**
	 * Per-level bitmask. The 2110000 script ORs in one bit chosen by the current cell, so repeated
	 * runs on the same cell leave it unchanged.
	 */
	int[] clearMasks;
	int[] categoryTouched;
	/**
	 * Per-slot status for up to 20 slots: 22 marks a slot waiting to re-enter, which the revive
	 * loop turns into 0. The scripts also write -1 and test for 23.
	 */
	int[] blockedLanes;
	int[] cellTypes;
	int[] spriteActions;
	int[] attackTicks;
	int[] spriteFacing;
	int[] spriteX2;
	/**
	 * Lane of each slot. checkHit and checkHitAt register a hit only when this equals the tested
	 * lane exactly.
	 */
	int[] ys;
	/**
	 * durations and leftExtent give a slot's reach on each side. With spriteFacing 1 the box runs
	 * from x - durations to x + leftExtent; otherwise from x - leftExtent to x + durations.
	 */
	int[] durations;
	int[] leftExtent;
	int[] baseX;
	int[] anchorX;
	/**
	 * Four ranks from 0 to 4, computed in beginStep from steps, time and attacks, plus their
	 * integer average; each one is used as an index into rankValues.
	 */
	int[] rankIndex;
	/**
	 * Needs at least five entries, because every rank from 0 to 4 is used as an index.
	 */
	final int[] rankValues;

	
	/**
	 * cellFlags[level][cell] is 0 when not reached and 1 when opened by a neighbour. Once a step
	 * on the cell is scored it holds the best average rank plus 2 (2 to 6); beginStep and
	 * markNeighbors only ever raise it.
	 */
	int[][] cellFlags;
	int bits;
	int boostBar;
	int dialogType;
	int completed;
	
	
	int flashTimer2;
	int themeId;
	int actionLevel;
	
	String label;
	
	int screenWidth2;
	int screenHeight2;

	/**
	 * Attack span from the last matching checkHit or checkHitAt call: hitEnd is the low edge and
	 * hitStart the high edge.
	 */
	int hitStart;
	int hitEnd;

    /**
     * Advances one step of game time. The flash countdown always runs; then either the free-play
     * branch runs (animCounter below 0) or the script chosen by stageCode does. A script
     * pre-increments animCounter and reacts to specific frame numbers, and most scripts return
     * directly from their case.
     */
    void update2(){
        if(flashTimer2 > 0) flashTimer2--;
        // The decrement comes first, so this branch fires on the tick the timer moves from 101 to
        // 100; it then zeroes the timer, ending the countdown there.
        if(flashTimer2==100)
        {
            flashTimer2 = 0;
            // Either condition sends nextState2 to 36 instead of spawning effect 83.
            if(boostBar >=125 || themeId == 8357571) nextState2 = 36;
            else  spawnEffect(83, 0,0,0,0);
        }
        
        if(animCounter < 0)
        {
            // The countdown only runs with no dialog open and blockedFlag clear, and it stops at 0
            // rather than going negative.
            if(dialogType == 0 && blockedFlag == 0 && counter > 0) counter--;
            
            // Cells of these five types skip the revive pass entirely.
            switch(AnimTable.types[level][cellCode])
            {
                case 5:
                case 11:
                case 15:
                case 18:
                case 23:
                break;
                
                default:
                if(missCount > 0)
                {
                    // bring back waiting enemies, at most 20 rounds
                    for(countA = 0;reviveLimit > countB && ++countA <= 20 && missCount > countB;)
                    {
                        // Each round scans the 20 slots for the first one parked with status 22
                        // and revives it; i += 20 ends the scan, so a round revives at most one
                        // slot. Rounds stop when countB reaches reviveLimit or missCount, or after
                        // 20 rounds even if nothing was found.
                        for(int i = 0;i < 20;i++)
                        {
                            if(blockedLanes[i] != 22) continue;
                       
                            // Slots of these cell types stay parked.
                            switch(cellTypes[i])
                            {
                                case 2:
                                case 4:
                                case 14:
                                case 18:
                                case 22:
                                case 30:
                                case 33:
                                case 34:
                                case 35:
                                case 36:
                                case 37:
                                case 39:
                                break;
                                
                                default:
                                // While state is 30 nothing is revived, but each round still
                                // counts toward the limit of 20.
                                if(state != 30)
                                {
                                    // When killCount equals missCount the slot always enters at
                                    // bannerHeight + screenWidth2 + 25. Otherwise a 0 from
                                    // randomRange(0,2) also sends it there, and any other result
                                    // puts it at bannerHeight - 40 facing 0. With bannerHeight 0
                                    // and screenWidth2 176, that is x 201 or x -40.
                                    if(killCount == missCount) spriteX2[i] = (bannerHeight + screenWidth2) + 25;
                                    else if(randomRange(0,2) == 0) spriteX2[i] = (bannerHeight + screenWidth2) + 25;
                                    else{
                                        spriteFacing[i] = 0;
                                        spriteX2[i] = bannerHeight - 40;
                                    }
                                     blockedLanes[i] = 0;
                                     countB++;
                                     i += 20;
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
        else{
            switch(stageCode)
            {
                // Shortest script: frame 27 sets animPhase2 to -1 and frame 31 hands off with
                // nextState 4.
                case 80000:
                {
                    switch(++animCounter)
                    {
                        case 27:
                        animPhase2 = -1;
                        break;
                                            
                        case 31:
                        nextState = 4;
                        break;
                    }
                }
                return;
                
                case 50000:
                {
                    switch(++animCounter)
                    {
                        // Frame 1 jumps straight to 20, skipping frames 2 to 19, so the script
                        // reaches its end at frame 61 some 41 ticks later.
                        case 1:
                        animCounter = 20;
                        playerLane = laneMid;
                        break;
                        
                        case 39:
                            keyCode = -2;
			applyKeyAction(keyCode);
                        break;
                        
                        // There is no case for frame 42, so the player moves on five of the frames
                        // 40 to 45: 25 in x and 15 in lane in total.
                        case 40:
                        case 41:
                        case 43:
                        case 44:
                        case 45:
                        playerX += 5;
                        playerLane+=3;
                        break;
                        
                        case 46:
                        playerLane+=100;
                        break;
                        
                        case 57:
                        animPhase2 = -1;
                        break;
                                            
                        case 61:
                        nextState = 2;
                        battleMode = 1;
                        // nextState stays 2 unless the cell is 0 and abortCode is not 50, which
                        // picks 3. With abortCode 50, cellCode goes back to hitCount, which
                        // beginStep last set to the cell it scored.
                        if(cellCode != 0 || abortCode == 50) {/* do nothing */}
                                            else nextState = 3;
                        if(abortCode == 50)
                        {
                            cellCode = hitCount;
                        }
                        break;
                    }
                }
                return;
                
                case 55000:
                {
                    switch(++animCounter)
                    {
                        case 5:
                        spawnEffect(24, 110, laneMid, 0, 0);
                        break;
                                            
                        case 7:
                        animId = frameIds[22];
                        break;
                        
                        case 15:
                        animPhase2 = -1;
                        break;
                                            
                        // Same hand-off as the 50000 script, reached at frame 21 instead of 61.
                        case 21:
                        nextState = 2;
                        battleMode = 1;
                        if(cellCode != 0 || abortCode == 50) {/* do nothing */}
                                            else nextState = 3;
                        if(abortCode == 50)
                        {
                            cellCode = hitCount;
                        }
                        break;
                    }
                }
                return;
                
                case 10000:
                case 15000:
                {
                    switch(++animCounter)
                    {
                        // Frame 1 jumps to 30, so the walk at frame 43 starts 13 ticks after the
                        // script begins.
                        case 1:
                        animCounter = 30;
			beginStep();
                        break;
                        
                        case 43:
                        // The player is placed at x 70 on the bottom lane before stepping left.
                        playerX = 70;
                        playerLane = laneBottom;
			keyCode = -1;
			applyKeyAction(keyCode);
                        break;
                        
                        // Frame 48 sets menuState to 57 only when bit 2 of bits is clear, then
                        // falls through to the step-left code. Frames 44 to 48 therefore move the
                        // player 25 left in total, from 70 to 45, clearing cursor and attackPower
                        // each time.
                        case 48:
                        if((bits & 2) == 0)
                        {
                            menuState = 57;
                        }
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        playerX -= 5;
                        cursor = 0;
                        attackPower = 0;
                        break;
                                    
                        case 51:
                        state = 32;
                        break;
                    }
                    
                    // The two codes share frames up to 51 and differ only in how they end.
                    if(stageCode == 10000)
                    {
                        switch(animCounter)
                        {
                            case 57:
                            animPhase2 = -1;
                            break;
                            
                            case 61:
                            nextState = 2;
                            battleMode = 1;
                            if(cellCode == 0 && abortCode != 50)
                            {
                                autoEquipFlag = 1;
                            }
                            break;
                        }
                    }
                    
                    else{
                        // Checked on every tick of the 15000 script: once playerX passes 80 it is
                        // pinned there and nextState2 is reset.
                        if(playerX > 80)
                        {
                            playerX = 80;
                            nextState2 = 0;
                        }
                        switch(animCounter)
                        {
                            case 65:
                            spawnEffect(70, playerX, playerLane, 0, 0);
                            break;
                            
                            case 70:
                            spawnEffect(24, playerX, playerLane, 0, 0);
                            break;
                            
                            case 72:
                            animId = frameIds[22];
                            break;
                            
                            case 78:
                            animPhase2 = -1;
                            break;
                        
                            case 82:
                            nextState = 2;
                            battleMode = 1;
                            
                            if(cellCode == 0 && abortCode != 50)
                            {
                                autoEquipFlag = 1;
                            }
                            break;
                        }
                    }
                }
                return;
                
                case 170000:
                {
                    switch(++animCounter)
                    {
                        // eventCursorA is raised on frame 1 and cleared again on frame 61.
                        case 1:
                        beginStep();
                       
                        eventCursorA = 1;
                        break;
                        
                        
                        case 57:
                        animPhase2 = -1;
                        break;
                                           
                        case 61:
                         // Frame 61 restarts play with the player at x 60 on the middle lane
                         // facing 0, and slot 0 given reach 10 on each side. Per level, slot 0
                         // also gets an image from ImageTable and an x offset from the right edge.
                         // Levels 3 and 4 keep slot 0's previous image and facing, and level 3
                         // moves the player to x 45.
                         animPhase2 = 4;
                         eventCursorA = 0;
                         flagDone = 1;
                        themeId = 0;
                        facing2 = 0;
                        playerX = 60;
                        playerLane = laneMid;
                        nextState2 = 0;
                        durations[0] = 10;
                        leftExtent[0] = 10;
                        
                        switch(level)
                        {
                            case 0:
                            anchorX[0] = ImageTable.images[142];
                            spriteFacing[0] = 1;
                            spriteX2[0] = screenWidth2-45;
                            ys[0] = laneMid;
                            break;
                            
                            case 1:
                            anchorX[0] = ImageTable.images[157];
                            spriteFacing[0] = 1;
                            spriteX2[0] = screenWidth2-45;
                            ys[0] = laneMid;
                            break;
                            
                            case 2:
                            anchorX[0] = ImageTable.images[173];
                            spriteFacing[0] = 1;
                            spriteX2[0] = screenWidth2-56;
                            ys[0] = laneMid;
                            break;
                            
                            case 3:
                            playerX = 45;
                            spriteX2[0] = screenWidth2-53;
                            ys[0] = laneMid;
                            break;
                            
                            case 4:
                            spriteX2[0] = screenWidth2-45;
                            ys[0] = laneMid;
                            break;
                        }
                        
                        break;
                        
                        case 65:
                        // Effect 44 takes a pair of values chosen by level, with cell 17 of level
                        // 3 overriding. For example, level 2 passes 39 and 48, and any level above
                        // 3 passes 88 and 100.
                        spawnEffect(44, (level == 3 && cellCode == 17) ?  67 : (level == 0 ? 7 : (level == 1 ? 23 : (level == 2 ? 39 : (level == 3 ? 74 : 88)))), 0,
                                   0, (level == 3 && cellCode == 17) ?  68 :( level == 0 ? 14 : (level == 1 ? 30 : (level == 2 ? 48 : (level == 3 ? 79 : 100)))));
                        break;
                        
                        case 66:
                        // Frame 66 steps back to 65, so the script waits here on every tick. The
                        // ++ in this method alone never carries animCounter into the 10000 range
                        // used below.
                        animCounter--;
                        break;
                    }
                    
                    // These 10000-range frames run only once animCounter has been set that high.
                    // Level 3 has its own sequence: two bursts of effect 70, the -3 key action,
                    // effect 25, and an ending with nextState 4 at 10027.
                    if(level == 3)
                    {
                        switch(animCounter)
                        {
                            
                            case 10010:
                            spawnEffect(70, screenWidth2-95, laneMid, 0, 1);
                            spawnEffect(70, screenWidth2-33, laneMid+2, 0, 1);
                            break;
                            
                            case 10011:
                            spawnEffect(70, screenWidth2-73, laneMid+3, 0, 1);
                            spawnEffect(70, screenWidth2-55, laneMid+1, 0, 1);
                            break;
                            
                            case 10012:
                            keyCode = -3;
			applyKeyAction(keyCode);
                            break;

                            case 10018:
                            spawnEffect(25, screenWidth2-93, laneMid, 0, 1);
                            spawnEffect(25, screenWidth2-63, laneMid, 0, 1);
                            spawnEffect(25, screenWidth2-33, laneMid, 0, 1);
                            break;
                            
                            case 10021:
                            animPhase2 = -1;
                            break;
                        
                            case 10027:
                            nextState = 4;
                            break;
                        }
                    }
                    
                    else{
                        switch(animCounter)
                        {
                            // Levels other than 4 end early at 10011. Level 4 runs on to 10053,
                            // which sets cellCode to 31 with battleMode 6.
                            case 10007:
                            if(level != 4) animPhase2 = -1;
                            break;
                    
                            case 10011:
                            if(level != 4) nextState = 4;
                            break;
                            
                            case 10045:
                            animPhase2 = -1;
                            break;
                    
                            case 10053:
                            nextState = 1;
                            battleMode = 6;
                            cellCode = 31;
                            break;
                        }
                    }
                    
                    // On level 4, cell 30, every tick from frame 10007 spawns effect-63 particles:
                    // 5 minus the start value from randomRange(0,4). They land at random points
                    // kept 10 from the sides and 40 from the top and bottom, and the active slots
                    // are refreshed afterwards.
                    if(level == 4 && cellCode == 30 && animCounter >= 10007)
                    {
                        for(int i = randomRange(0,4);i < 5;i++)
                        {
                            spawnEffect(63, randomRange(10, screenWidth2-1-10), randomRange(40, screenHeight2-1-40), 0, 0);
                        }
                        updateActiveSlots();
                    }
                }
                return;
                
                case 610000:
                {
                    switch(++animCounter)
                    {
                        case 1:
                        // Frame 1 waits, stepping the counter back each tick, until playerX passes
                        // 110; only then is the step scored and the player pinned at 110.
                        if(playerX > 110)
                        {
                            beginStep();
                            playerX = 110;
                            nextState2 = 0;
                            break;
                        }
                        animCounter--;
                        break;
                        
                        case 7:
                        spawnEffect(24, 110, laneMid, 0, 0);
                        break;
                        
                        case 9:
                        animId = frameIds[22];
                        break;
                        
                        case 17:
                        animPhase2 = -1;
                        break;
                                            
                        case 21:
                        nextState = 2;
                        battleMode = 1;
                        // Paired cells swap into each other (8 and 9, 16 and 17, 24 and 25), and
                        // the new cell is scored with beginStep, which adds no experience while
                        // stageCode is 610000. Cell 29 moves to 30 without scoring: cell 30 is
                        // opened directly with flag 1 and hitCount becomes 30.
                        switch(cellCode)
                        {
                            case 8:
                            cellCode = 9;
			    beginStep();
                            break;
                                            
                            case 9:
                            cellCode = 8;
			    beginStep();
                            break;
                            
                            case 16:
                            cellCode = 17;
			    beginStep();
                            break;
                                            
                            case 17:
                            cellCode = 16;
			    beginStep();
                            break;
                            
                            case 24:
                            cellCode = 25;
			    beginStep();
                            break;
                                            
                            case 25:
                            cellCode = 24;
			    beginStep();
                            break;
                            
                            case 29:
                            cellCode = 30;
			    hitCount = 30;
			    cellFlags[level][30] = 1;
                            break;
                        }
                        break;
                    }
                }
                return;
                
                case 630000:
                {
                    switch(++animCounter)
                    {
                        case 1:
			beginStep();
                        break;
                        
                        case 10:
                        spawnEffect(40, playerX+8, playerLane-20, facing2, 0);
                        
                        break;
                        
                        case 20:
                        // Frame 20 marks the level's category with 2 and rewrites one cell's
                        // neighbour mask; for example, level 0 cell 12 gets 10 (0x02 plus 0x08,
                        // the rows above and below). It then reopens neighbours of the current
                        // cell. Level 4 leaves the masks untouched.
                        categoryTouched[level] = 2;
                        switch(level)
                        {
                            case 0:
                            moveMasks[12] = 10;
                            break;
                            
                            case 1:
                            moveMasks[33] = 14;
                            break;
                            
                            case 2:
                            moveMasks[41] = 5;
                            break;
                            
                            case 3:
                            moveMasks[17] = 9;
                            break;
                        }
                        markNeighbors();
                        break;
                        
                        case 25:
                        state = 32;
                        break;
                        
                        case 40:
                        // Jumps from 40 to 95, skipping frames 41 to 94, so the ending at 96 and
                        // 100 follows within a few ticks.
                        animCounter = 95;
                        break;
                        
                        case 96:
                        animPhase2 = -1;
                        break;
                        
                        case 100:
                        nextState = 2;
                        battleMode = 1;
                        break;
                    }
                }
                return;
                
                case 720000:
                {
                    // Unlike the other scripts, this one switches before incrementing and only
                    // increments from frame 50 on. After frame 0 moves it to 1 it stays there
                    // until animCounter is raised to 50 or more. Both endings, 56 with 60 and
                    // 10006 with 10010, are then reached by counting up.
                    switch(animCounter)
                    {
                        case 0:
                        animCounter = 1;
			beginStep();
                        break;
                        
                        case 56:
                        case 10006:
                        animPhase2 = -1;
                        break;
                        
                        case 60:
                        case 10010:
                        nextState = 2;
                        battleMode = 1;
                        break;
                    }
                    if(animCounter >= 50) animCounter++;
                }
                return;
                
                case 1210000:
                {
                    // Scores the step on frame 1, then ends at frames 20 and 26.
                    if(++animCounter == 1) beginStep();
                    if(animCounter == 20) animPhase2 = -1;
                    if(animCounter == 26)
                    {
                        nextState = 2;
                        battleMode = 1;
                    }
                }
                break;
                
                case 2110000:
                {
                    // Reaching 6 drops back to 5, so this script holds at 5; frames 16 and 20 are
                    // reached only once animCounter is set past that.
                    if(++animCounter == 6) animCounter = 5;
                    if(animCounter == 16) animPhase2 = -1;
                    if(animCounter == 20)
                    {
                        // saveKey gets one bit picked from the current level and cell, which is
                        // then ORed into clearMasks. For example, level 1, cell 21 gives 4, so
                        // clearMasks[1] gains the bit 4. On levels above 2, or on cells not
                        // listed, saveKey keeps whatever value it held before.
                        if(level == 0)
                        {
                            switch(cellCode)
                            {
                                case 2:
                                saveKey = 1;
                                break;
                                        
                                case 10:
                                saveKey = 2;
                                break;
                                        
                                case 18:
                                saveKey = 16;
                                break;
                                
                                case 27:
                                saveKey = 4;
                                break;
                            
                                case 30:
                                saveKey = 8;
                                break;
                                        
                                case 31:
                                saveKey = 32;
                                break;
                            }
                        }
                        
                        if(level == 1)
                        {
                            switch(cellCode)
                            {
                                case 3:
                                saveKey = 1;
                                break;
                                        
                                case 9:
                                saveKey = 2;
                                break;
                                        
                                case 21:
                                saveKey = 4;
                                break;
                                
                                case 26:
                                saveKey = 8;
                                break;
                            
                                case 37:
                                saveKey = 16;
                                break;
                            }
                        }
                        
                        if(level == 2)
                        {
                            switch(cellCode)
                            {
                                case 3:
                                saveKey = 1;
                                break;
                                        
                                case 9:
                                saveKey = 4;
                                break;
                                        
                                case 13:
                                saveKey = 2;
                                break;
                                
                                case 24:
                                saveKey = 8;
                                break;
                            
                                case 35:
                                saveKey = 16;
                                break;
                                        
                                case 42:
                                saveKey = 32;
                                break;
                            }
                        }
                            clearMasks[level] |= saveKey;
                            
                            // Hands off every time frame 20 is reached, whether or not a new bit
                            // was recorded.
                            nextState = 1;
                            battleMode = 6;
                    }
                }
                return;
                
                case 890000:
                {
                    switch(++animCounter)
                    {
                        case 1:
			beginStep();
                        break;
                        
                        case 15:
                        // Frames 15 to 16, 52 to 53 and 59 to 60 each spawn effect 44 once and
                        // then hold by stepping back every tick until the counter is moved
                        // elsewhere.
                        spawnEffect(44, 112, 0, 0, 112);
                        break;
                        
                        case 16:
                        animCounter--;
                        break;
                        
                        case 18:
			// iconIndices[5] must hold a valid slot index by this frame; frame 55 replaces it with
			// a fresh slot from spawnObject.
			spriteActions[iconIndices[5]] = 6;
                        attackTicks[iconIndices[5]] = 2;
                        iconIndices[0] = -95;
                        iconIndices[1] = laneMid-10;
                        break;
                        
                        case 28:
                        alive = 0;
                        clampEnabled = 0;
                        state = 32;
                        break;
                        
                        case 34:
                        actionFlag = 0;
                        break;
                        
                        // Frame 48 removes the actor slot and resets the player frame, then falls
                        // through to frames 49 to 51. cameraY therefore drops 15 on each of four
                        // frames (60 in all) and never goes below -screenWidth2.
                        case 48:
                        blockedLanes[iconIndices[5]] = -1;
                        state = 0;
                        animId = frameIds[themeId == 8357571 ? 24 : 0];
                        
                        case 49:
                        case 50:
                        case 51:
                        alive = 1;
                        cameraY -= 15;
                        if(cameraY < -screenWidth2) cameraY = -screenWidth2;
                        break;
                        
                        case 52:
                        spawnEffect(44, 113, 0, 0, 113);
                        break;
                        
                        case 53:
                        animCounter--;
                        break;
                        
                        case 55:
                        // Frame 55 places a new object at screenWidth2*2 + 15 on the middle lane
                        // and activates its slot, then falls through to frame 58 to reset its
                        // action.
                        iconIndices[5] = spawnObject(40, screenWidth2*2+15, laneMid);
                        
                        blockedLanes[iconIndices[5]] = 0;
                        
                        case 58:
                        spriteActions[iconIndices[5]] = 1;
                        attackTicks[iconIndices[5]] = 0;
                        break;
                        
                        case 59:
                        spawnEffect(44, 114, 0, 0, 115);
                        break;
                        
                        case 60:
                        animCounter--;
                        break;
                        
                        case 62:
                        case 67:
                        spriteActions[iconIndices[5]] = 6;
                        attackTicks[iconIndices[5]] = 0;
                        alive = 0;
                        keyCode = -3;
			applyKeyAction(keyCode);
                        break;
                        
                        case 72:
                        // Frame 72 turns the player and moves them 10, then shares the -3 key
                        // action of frames 63 and 71.
                        facing2 = 1;
                        playerX += 10;
                        
                        case 63:
                        case 71:
                        alive = 0;
                        keyCode = -3;
			applyKeyAction(keyCode);
                        break;
                        
                        case 64:
                        spriteActions[iconIndices[5]] = 1;
                        attackTicks[iconIndices[5]] = 0;
                        break;
                        
                        case 69:
                        spriteActions[iconIndices[5]] = 7;
                        attackTicks[iconIndices[5]] = 0;
                        break;
                        
                        case 83:
                        // Frame 83 raises actionFlag before the -4 key action, then resets the
                        // actor's action and copies baseX into its anchorX.
                        actionFlag = 1;
                        keyCode = -4;
			applyKeyAction(keyCode);
                        spriteActions[iconIndices[5]] = 0;
                        anchorX[iconIndices[5]] = baseX[iconIndices[5]];
                        break;
                        
                        case 84:
                        facing2 = 0;
                        playerX -= 9;
                        break;
                        
                        case 98:
                        animPhase2 = -1;
                        break;
                        
                        case 105:
                        nextState = 1;
                        battleMode = 6;
                        cellCode = 32;
                        break;
                    }
                    
                    // Sprites update only inside the two action windows, frames 18 to 32 and 55 to
                    // 91.
                    if((animCounter >= 18 && animCounter <= 32) || (animCounter >= 55 && animCounter <= 91)) updateSprites();
                    if(cameraY > 0) cameraY = 0;
                }
                break;
                
                case 980000:
                {
                    switch(++animCounter)
                    {
                        case 1:
                        // flags[5] is set here. State 34 picks effect values 116 instead of 123,
                        // and frame 2 holds the script on that effect.
                        flags[5] = 1;
			beginStep();
                        if(state == 34)
                        {
                            spawnEffect(44, 116, 0, 0, 116);
                        }
			else spawnEffect(44, 123, 0, 0, 123);
                        break;
                        
                        case 2:
                        animCounter--;
                        break;
                        
                        case 3:
                        spawnEffect(82, 0, 0, 0, 0);
                        // Slot 0 is left alone when its status is 23. Otherwise frames 3 to 5
                        // restart its action 2, update it twice with ticks reset, and then mark it
                        // -1.
                        if(blockedLanes[0] != 23)
                        {
                            spriteActions[0] = 2;
                            attackTicks[0] = 0;
                            updateSprites();
                        }
                        break;
                        
                        case 4:
                        if(blockedLanes[0] != 23)
                        {
                            attackTicks[0] = 0;
                            updateSprites();
                        }
                        break;
                        
                        case 5:
                            if(blockedLanes[0] != 23)
                        {
                            blockedLanes[0] = -1;
                        }
                            break;
                        
                        case 9:
                        if(state == 34)
                        {
                            state = 0;
                            animId = frameIds[themeId == 8357571 ? 24 : 0];
                        }
                        if(facing2 == 1)
                        {
                            facing2 = 0;
                            playerX -= 9;
                        }
                        break;
                        
                        case 20:
                        case 64:
                        state = 32;
                        clampEnabled = 0;
                        alive = 0;
                        break;
                        
                        case 34:
                        // Holds at frame 34 until playerX reaches screenWidth2 + 45, so from here
                        // the script's pace depends on the player's position.
                        if(playerX < screenWidth2+45) animCounter--;
                        break;
                        
                        case 35:
                        state = 0;
                        animId = frameIds[themeId == 8357571 ? 24 : 0];
                        alive = 1;
                        break;
                        
                        case 40:
                        case 50:
                        // Frames 40 and 44, and again 50 and 54, turn the player right by 9 and
                        // back again, for a net move of zero.
                        facing2 = 1;
                        playerX += 9;
                        break;
                        
                        case 44:
                        case 54:
                        facing2 = 0;
                        playerX -= 9;
                        break;
                        
                        case 78:
                        animPhase2 = -1;
                        break;
                        
                        case 88:
                        nextState = 5;
                        break;
                    }
                    
                    // From frame 20, actionFlag is cleared once playerX reaches centerX. From
                    // frame 22, cameraY drops 10 per tick and never goes below -screenWidth2.
                    if(animCounter >= 20 && playerX >= centerX) actionFlag = 0;
                    if(animCounter >= 22)
                    {
                        cameraY -= 10;
                        if(cameraY < -screenWidth2) cameraY = -screenWidth2;
                    }
                }
                break;
                
                
                default:
                {
                    switch(++animCounter)
                    {
                        // With bonusFlag set, frame 1 leaves eventCursorA as it is. Frame 20 then
                        // opens menuState 65, clears the flag and resets the counter to 0, so the
                        // next tick runs frame 1 again and scores the step a second time.
                        case 1:
                        beginStep();
                        if(bonusFlag == 1) break;
                        eventCursorA = 1;
                        break;
                        
                        case 20:
                        if(bonusFlag == 1)
                        {
			    menuState = 65;
                            bonusFlag = 0;
                            animCounter = 0;
                            break;
                        }
                        
                        // Without the bonus, frame 20 falls through into this check, so it runs at
                        // frames 20 and 25; these five cell types clear eventCursorA.
                        case 25:
                        switch(AnimTable.types[level][cellCode])
                        {
                            case 5:
                            case 11:
                            case 15:
                            case 18:
                            case 23:
                            eventCursorA = 0;
                            break;
                        }
                        break;
                        
                        case 57:
                        animPhase2 = -1;
                        break;
                        
                        case 61:
    	                nextState = 2;
                        battleMode = 1;
                        break;
                    }
                }
                return;
            }
        }
    }
    
    /**
     * Scores the cell just played, records progress and saves. It is called at the start of most
     * scripts and again when the 610000 script swaps cells. In order, it updates the per-level
     * flag bits, the completion flag, the four ranks, experience, hitCount and cellFlags, opens
     * neighbouring cells, releases images and stores the save.
     */
    void beginStep()
    {
	 System.out.println("1111111111111111111111111111111111111111111111111111111111111");
		if(level == 0 && cellCode == 34)
                {
                    flags[0] = flags[0] | 1;
                }
                
                if(level == 1 && cellCode == 40)
                {
                    flags[1] = flags[1] | 1;
                }
                
                if(level == 2 && cellCode == 46)
                {
                    flags[2] = flags[2] | 1;
                }
                
                // Level 3, cell 18 also raises actionLevel from 0 to 1; a higher value is left as
                // it is.
                if(level == 3 && cellCode == 18)
                {
                    flags[3] = flags[3] | 1;
                    if(actionLevel == 0) actionLevel = 1;
                }
                
		if(level == 4 && cellCode == 30)
                {
                    flags[4] = flags[4] | 1;
                }
                
                // completed only moves from 0 to 1, and it depends on the flags of levels 0 to 2,
                // not those of levels 3 and 4.
                if(flags[0] != 0 && flags[1] != 0 && flags[2] != 0 && completed == 0) completed = 1;
                
                // Five steps per rank, capped at 4: stepCount 13 gives 2, and stepCount 30 caps at
                // 4.
                rankIndex[0] = min(4, stepCount/5);
                // Rounds counter up to units of 300: counter 301 gives (301 + 299) / 300 = 2, and
                // counter 0 gives 0.
                rankIndex[1] = min(4, (counter+(60*5)-1)/(60*5));
                
                // Fewer attacks rank higher: attackCount 3 gives (8 - 3) / 2 = 2, and attackCount
                // 10 gives -1, which is clamped to 0.
                rankIndex[2] = min(4, max(0, (8-attackCount)/2));
                // Integer division rounds down: ranks 4, 2 and 1 give 7 / 3 = 2.
                rankIndex[3] = (rankIndex[0] + rankIndex[1] + rankIndex[2])/(1 + 2); // average of the three ranks
            
                // Cell 0, the 610000 swap script and the listed cell types earn no experience.
                // Otherwise four rankValues entries are added; for example, ranks 2, 2, 2 and 2
                // add rankValues[2] four times.
                if(cellCode != 0 && stageCode != 610000)
                {
                    if(!(AnimTable.types[level][cellCode] == 5 || AnimTable.types[level][cellCode] == 7 || AnimTable.types[level][cellCode] == 11 ||
                    AnimTable.types[level][cellCode] == 15 || AnimTable.types[level][cellCode] == 28 || AnimTable.types[level][cellCode] == 18 ||
                    AnimTable.types[level][cellCode] == 29 || AnimTable.types[level][cellCode] == 23)) experience += rankValues[rankIndex[0]] + rankValues[rankIndex[1]]
                    + rankValues[rankIndex[2]] + rankValues[rankIndex[3]];
                    
                }
                
                stepMarker = 671289;
                // hitCount remembers the scored cell; the 50000 and 55000 scripts restore cellCode
                // from it when abortCode is 50.
                hitCount = cellCode;
                // The cell keeps its best mark: with average rank 2 it becomes at least 4, and a
                // later weaker run leaves it as it was.
                if(cellFlags[level][cellCode] < rankIndex[3]+2) cellFlags[level][cellCode] = rankIndex[3]+2;
                
                animFrame2 = 0;
                markNeighbors();
                if(AnimTable.types[level][cellCode] != 7 && AnimTable.types[level][cellCode] != 28 && AnimTable.types[level][cellCode] != 29)
		 {
		 
		 }
	   // Images are released and the save is stored last, after every field above has its new
	   // value.
	   releaseImages();
           game.storeSave();
    }
    /**
     * Looks up every grid position that holds cellCode in the 11 by 7 layout
     * AnimTable.cells[level]. For each direction bit set in moveMasks[cellCode], the neighbour's
     * cellFlags entry becomes 1, but only if it is still 0, so scored cells keep their rank marks.
     */
    void markNeighbors(){
     // open the cells next to the current one that its mask allows
     for(int m = 0; m < 11*7; m++)
                   {
                        // Example: with cellCode at position 25 and mask 10, the cells at
                        // positions 14 and 36 are opened.
                        if(cellCode == AnimTable.cells[level][m])
                        {
                            // 0x02 reads m - 11 and 0x08 reads m + 11, one row up or down; 0x01
                            // and 0x04 read m - 1 and m + 1 in the same row. Positions are not
                            // range-checked, so a mask may only set bits whose neighbour lies on
                            // the grid; 0x01 at a row start would reach the last cell of the row
                            // above.
                            if((moveMasks[cellCode] & 0x02) == 0x02 && cellFlags[level][AnimTable.cells[level][m - 11]] == 0) cellFlags[level][AnimTable.cells[level][m - 11]] = 1;
                            if((moveMasks[cellCode] & 0x08) == 0x08 && cellFlags[level][AnimTable.cells[level][m + 11]] == 0) cellFlags[level][AnimTable.cells[level][m + 11]] = 1;
                            if((moveMasks[cellCode] & 0x01) == 0x01 && cellFlags[level][AnimTable.cells[level][m - 1]] == 0) cellFlags[level][AnimTable.cells[level][m - 1]] = 1;
                            if((moveMasks[cellCode] & 0x04) == 0x04 && cellFlags[level][AnimTable.cells[level][m + 1]] == 0) cellFlags[level][AnimTable.cells[level][m + 1]] = 1;
                        }
                    }
    }
    /**
     * Tests whether the player's attack, span long and reaching forward from playerX in the facing
     * direction, overlaps slot idx on the same lane. As a side effect it leaves the spans in
     * hitStart, hitEnd, rangeMin and rangeMax.
     */
    boolean checkHit(int span, int idx){
        
                if(playerLane == ys[idx])
                {
		    // Facing 0 reaches right: playerX 50 with span 20 gives 50 to 70, while facing 1 gives
		    // 30 to 50.
		    if(facing2 == 0)
		    {
                        hitStart = playerX + span;
                        hitEnd = playerX;
  			
		    }
		    else
		    {
                    	hitStart = playerX;
			hitEnd = playerX - span;
                    }
                            
                    // A slot facing 1 extends durations to its left and leftExtent to its right;
                    // otherwise the two sides swap.
                    if(spriteFacing[idx] == 1)
                    {
                        rangeMin = spriteX2[idx]-durations[idx];
                        rangeMax = spriteX2[idx]+leftExtent[idx];
                    }
                        
                    else{
                        rangeMin = spriteX2[idx]-leftExtent[idx];
                        rangeMax = spriteX2[idx]+durations[idx];
                    }
		
                    // Strict overlap test, so spans that only touch do not hit. Attack 50 to 70
                    // against a slot at x 75, facing 0, with leftExtent 10 and durations 10 gives
                    // a box of 65 to 85; since 70 > 65 and 50 < 85, it hits. A box starting at 70
                    // would miss.
                    if(hitStart > rangeMin && hitEnd < rangeMax) return true;
                }
                
		
                return false;
    }
    /**
     * Same test as checkHit, but for an attack from pos on lane instead of the player's own
     * position; the direction still comes from the player's facing2.
     */
    boolean checkHitAt(int span, int idx, int pos, int lane){
        
                if(lane == ys[idx])
                {
                    if(facing2 == 0)
		    {
                        hitStart = pos + span;
                        hitEnd = pos;
  			
		    }
		    else
		    {
                    	hitStart = pos;
			hitEnd = pos - span;
                    }
                            
                    if(spriteFacing[idx] == 1)
                    {
                        rangeMin = spriteX2[idx]-durations[idx];
                        rangeMax = spriteX2[idx]+leftExtent[idx];
                    }
                        
                    else{
                        rangeMin = spriteX2[idx]-leftExtent[idx];
                        rangeMax = spriteX2[idx]+durations[idx];
                    }
                    // As in checkHit, spans whose edges only touch count as a miss.
                    if(hitStart > rangeMin && hitEnd < rangeMax) 
		    {
			return true;
		    }
                }
                		
                return false;
    }
}

/*
 * Draws one frame of a lane-based scene in depth order. renderFrame first calls drawLayer2(-1),
 * then walks five depth bands; for each band it draws the matching effects, then every occupied
 * slot and the player whose vertical position falls in that band, then drawLayer. drawSprite
 * handles slot indices 0–19 and the player at index 20. For the player it also moves the follower
 * and advances its animation, so it changes state each time it runs. It reads the shared field
 * layer, which renderFrame sets, and adds cameraY to horizontal and boxY to vertical positions.
 * drawLayer2 draws up to 25 effect entries tagged with a band.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2 extends Canvas implements Runnable
{
        /**
         * Three vertical thresholds that split depth into five bands: exactly laneTop, strictly
         * between laneTop and laneMid, exactly laneMid, strictly between laneMid and laneBottom,
         * and exactly laneBottom. A slot or player whose y is above laneTop or below laneBottom
         * matches no band, so renderFrame never draws it.
         */
        int laneTop;
        int laneMid;
        int laneBottom;
        public final int[] spriteIds;
        public final int[] frameIds;
        public final int[] iconIds;
        public final int[] markerIds;
        public int comboPhase;
        public int animTick2;
        public int facing;
        public int animFrame3;
        public int highlightOffsetX;
        public int playerY;
        public int frameCode;
        public int highlightHeight;
        public int hasScroll;
        public int rightUnitType;
        public int rightFrame;
        public int animPhase;
        public int rightX;
        public int rightBaseX;
        public int animOffsetX;
        public int animOffsetY;
        /**
         * Indexed by animPhase, which cycles 0–7, so both tables need at least eight entries.
         */
        public final int[] animXTable;
        public final int[] animYTable;
        public final int spriteLimit;
        int centerX;
        int centerY;
        /**
         * Loop counter kept as a field and used only by drawSprite's multi-part case.
         */
        int partIndex;
        /**
         * Current depth band (0–4), set by renderFrame's loop and read by drawSprite to repeat the
         * band test for the player.
         */
        int layer;
        String text;
        int currentStep;
        int cameraY;
        int boxY;
        int tick;
        int stageCode;
        int state;
        int facing2;
        int playerX;
        int playerLane;
        int flip;
        int bobOffset;
        int animId;
        int flashTimer2;
        int themeId;
        int animFrame2;
        /**
         * Per-slot entries for the 20 drawable slots; -1 marks an empty slot that renderFrame
         * skips, and 23 switches drawSprite from a health bar to a marker above the sprite.
         */
        int[] blockedLanes;
        int[] hitBoxes;
        int[] currentValues;
        int[] cellTypes;
        int[] attackTicks;
        int[] cellActive;
        int[] cellBlocked;
        int[] spriteFacing;
        int[] spriteX2;
        /**
         * Per-slot vertical position, compared with the lane thresholds to choose the slot's band.
         */
        int[] ys;
        int[] flags2;
        int[] cellCooldown;
        int[] anchorX;
        int[] objTouch;
        int[] enemySubState;
        int[] buffer;
        /**
         * 25 effect entries for drawLayer2: an active value of -1 means unused, frames holds the
         * band the effect belongs to, and enemyKinds chooses what is drawn.
         */
        int[] active;
        int[] enemyKinds;
        int[] cellDir;
        int[] delays;
        int[] cellX;
        int[] cellY;
        int[] frames;
        public final int screenWidth3;
        public final int baseX2;
        int screenWidth2;
        int animTick3;
        /**
         * Per-slot part list for cell types 36 and 37. Element 0 is the part count, and part p
         * uses elements 5p+1 to 5p+5, so a row needs at least 5*count+1 entries.
         */
        int[][] objFrames;
        int seed;

    void renderFrame()
    {

        // Band -1 is drawn before any sprite, so those effects always sit underneath everything
        // else.
        drawLayer2(-1);

        for(layer = 0; layer < 5; layer++)
        {
            drawLayer2(layer);

            // Index 20 stands for the player and uses playerLane as its depth. Within a band the
            // slots are drawn in index order and the player comes last, so the player overlaps
            // slots in the same band.
            for(int i = 0; i <= 20; i++)
            {
                int playerFlip;
                if(i < 20)
                {
                    if(blockedLanes[i] != -1)
                    {
                        playerFlip = ys[i];
                    } else {
                        // Empty slots are skipped before the band test, so their ys values are
                        // never read.
                        continue;
                    }
                } else {
                    playerFlip = playerLane ;
                }
                // The five cases do not overlap, so each slot and the player is drawn at most once
                // per frame.
                switch(layer)
                {
                    case 0:
                        if(laneTop == playerFlip)
                            drawSprite(i);
                        break;
                    case 1:
                        if(laneTop < playerFlip && playerFlip < laneMid)
                            drawSprite(i);
                        break;
                    case 2:
                        if(laneMid == playerFlip)
                            drawSprite(i);
                        break;
                    case 3:
                        if(laneMid < playerFlip && playerFlip < laneBottom)
                            drawSprite(i);
                        break;
                    case 4:
                        if(laneBottom == playerFlip)
                            drawSprite(i);
                        break;
                }
            }

            // Called after the band's sprites, so its output lies on top of them.
            drawLayer(layer);
        }

    }

    void drawSprite(int index)
    {
        {
            char[] scratch = new char[21];
            char[] scratch2 = new char[21];
            // Player path. The band test below repeats the one in renderFrame. The code after that
            // switch (follower, overlay, timer bar) runs whenever index 20 is drawn, whatever the
            // band.
            if(index == 20)
            {
                switch(layer)
                {
                    case 0:
                        if(laneTop == playerLane)
                        {
                            // The frameIds[21] image goes at the player's feet without bobOffset
                            // and is left out when animId equals frameIds[22]. The body is then
                            // drawn over it with bobOffset added, so only the body bobs.
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 1:
                        if(laneTop < playerLane && playerLane < laneMid)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 2:
                        if(laneMid == playerLane)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 3:
                        if(laneMid < playerLane && playerLane < laneBottom)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                    case 4:
                        if(laneBottom == playerLane)
                        {
                            if(animId != frameIds[22]) {
                                drawSpriteRotated(cameraY + playerX + flip, boxY + playerLane, frameIds[21], 1, 0, facing2, 0);
                            }
                            drawSpriteMirrored(cameraY + playerX + flip, boxY + playerLane + bobOffset, animId, facing2);
                        }
                        break;
                }

                // Overlay driven by comboPhase. It is suppressed in state 34 and on stage 2110000.
                if(comboPhase != 0 && state != 34 && stageCode != 2110000) {
                    drawSpriteRotated(cameraY + highlightOffsetX + frameCode, boxY + playerY + highlightHeight, animTick2, 0, 0, facing, animFrame3);
                }

                if(hasScroll != 0 )
                {
                    // The follower's horizontal target is 20 units ahead of the player: +20 when
                    // facing2 is 0, −20 otherwise.
                    int cameraDesiredX = playerX + 20 * ((facing2 == 0) ? 1 : -1);
                    // Eases toward the target by half the remaining distance, clamped to 1–10 per
                    // frame, and snaps when it passes. Example: rightX 100, target 130 steps to
                    // 110, 120, 125, 127, 128, 129, 130.
                    if(rightX != cameraDesiredX)
                    {
                        if(rightX > cameraDesiredX)
                        {
                            rightX -= max(1,min(10,(rightX - cameraDesiredX)>>1));
                            if(rightX < cameraDesiredX)
                                rightX = cameraDesiredX;
                        } else if(rightX < cameraDesiredX)
                        {
                            rightX += max(1,min(10,(cameraDesiredX - rightX)>>1));
                            if(rightX > cameraDesiredX)
                                rightX = cameraDesiredX;
                        }
                    }

                    // Vertical follow uses the same half-distance, 1–10 step rule, aiming directly
                    // at playerLane with no offset.
                    int desiredX2 = playerLane;
                    if(rightBaseX != desiredX2)
                    {
                        if(rightBaseX > desiredX2)
                        {
                            rightBaseX -= max(1,min(10,(rightBaseX - desiredX2)>>1));
                            if(rightBaseX < desiredX2)
                                rightBaseX = desiredX2;
                        } else if(rightBaseX < desiredX2)
                        {
                            rightBaseX += max(1,min(10,(desiredX2 - rightBaseX)>>1));
                            if(rightBaseX > desiredX2)
                                rightBaseX = desiredX2;
                        }
                    }
                    // The offsets are read before animPhase is advanced, so this frame uses the
                    // current phase.
                    animOffsetX = animXTable[animPhase];
                    animOffsetY = animYTable[animPhase];

                    // Each unit type owns four consecutive spriteIds starting at 68 for type 13
                    // (type 14 uses 72–75). rightUnitType must be at least 13, or the index goes
                    // negative and the array access throws. Over the 8-phase cycle the four frames
                    // play twice.
                    switch(animPhase % 4)
                    {
                        case 0:
                            rightFrame = spriteIds[68 + 4 * (rightUnitType - 13)];
                            break;
                        case 1:
                            rightFrame = spriteIds[69 + 4 * (rightUnitType - 13)];
                            break;
                        case 2:
                            rightFrame = spriteIds[70 + 4 * (rightUnitType - 13)];
                            break;
                        case 3:
                            rightFrame = spriteIds[71 + 4 * (rightUnitType - 13)];
                            break;
                    }
                    // Advances once per call. renderFrame draws the player at most once per frame,
                    // and only while playerLane lies inside a band.
                    animPhase = (animPhase + 1) % 8;

                    // On stage 2110000 the follower still moves and animates but is not drawn.
                    if(stageCode != 2110000) {
                        drawImage(cameraY + rightX + animOffsetX, boxY + rightBaseX + animOffsetY, rightFrame);
                    }
                }
                // Timer bar shown while flashTimer2 is 100–116. Unlike the sprite calls, the bar
                // coordinates are multiplied by 14/10. The frame starts 21 units left when facing2
                // is 1, otherwise 9, and measures 46 by 5.
                if(flashTimer2 >= 100 && flashTimer2 <= 116)
                {
                    setClipClamped((cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10, (boxY + playerLane + 5) *14/10, 46, 5);
                    drawTiledRegion(24, (cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10, (boxY + playerLane + 5) *14/10, 46, 5, 0,0,0,0);

                    // The fill width is (120 - flashTimer2) * 44 / 20, so it shrinks from 44 at
                    // 100 to 22 at 110 and 8 at 116. It is inset by one on each side inside the
                    // frame.
                    setClipClamped((cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10 + 1, (boxY + playerLane + 5) *14/10 + 1, (120-flashTimer2) *44/20, 3);
                    drawTiledRegion(861, (cameraY + playerX + ((facing2 == 1) ? -21 : -9)) *14/10 + 1, (boxY + playerLane + 5) *14/10 + 1, (120-flashTimer2) *44/20, 3,0,0,0,0);
                    resetClip();
                }
                // Returns so the slot-only overlays, markers and bars below never apply to the
                // player.
                return;
            }
            else
                switch(cellTypes[index]) {
                    case 0:
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 12:
                    case 15:
                    case 17:
                    case 20:
                    case 31:
                    case 32:
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -12 : 12), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index] ^ 1, 0);
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index] ^ 1, 0);
                        break;
                    default:
                        // Default draws the offset image and then falls into case 18, giving the
                        // same result as the listed group. Case 18 alone draws only the body.
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -12 : 12), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index] ^ 1, 0);
                        // falls through to draw the body sprite

                    case 18:
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index] ^ 1, 0);
                        break;
                    case 29:
                        // Type 29 uses an 8-unit offset instead of 12.
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -8 : 8), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index] ^ 1, 0);
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index] ^ 1, 0);
                        break;
                    case 36:
                    case 37:
                        // Each part's position is its slot position plus the part offsets, minus
                        // 134 and 141, then scaled by 14/10. Parts whose flip flag (element +4) is
                        // 1 are shifted by getImageDimension(image, 1) - 1. The image is
                        // imageIds[177] plus element +1.
                        for(partIndex = 0; partIndex < objFrames[index][0]; partIndex++) {
                            drawSpriteRotatedAt(((cameraY + spriteX2[index] + objFrames[index][partIndex * 5 + 2]) - 134) * 14/10 + ((objFrames[index][partIndex * 5 + 4] == 1)? getImageDimension(Assets.imageIds[177] + objFrames[index][partIndex * 5 + 1],1) - 1 : 0), ((boxY + ys[index] + objFrames[index][partIndex * 5 + 3]) - 141) * 14/10, Assets.imageIds[177] + objFrames[index][partIndex * 5 + 1], objFrames[index][partIndex * 5 + 5], 0, objFrames[index][partIndex * 5 + 4], 0);
                        }
                        break;
                    case 40:
                        // Type 40 uses a 2-unit offset whose sign is reversed from the other
                        // types. It passes spriteFacing without the XOR, so it mirrors opposite to
                        // them.
                        drawSpriteRotated(cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? 2 : -2), boxY + ys[index], frameIds[21], 1, 0, spriteFacing[index], 0);
                        drawSpriteRotated(cameraY + spriteX2[index] + flags2[index], boxY + ys[index] + cellCooldown[index], anchorX[index], objTouch[index], 0, spriteFacing[index], 0);
                        break;
                }

            // Overlays for types 23 and 24, drawn only while their per-slot counter is within a
            // fixed window.
            switch(cellTypes[index])
            {
                default:
                    break;
                case 23:
                    // Window 101–115. If the player currently shows frameIds[22], the player is
                    // redrawn with frameIds[28] when themeId is 8357571, otherwise with
                    // frameIds[4].
                    if(attackTicks[index] >= 101 && attackTicks[index] < 116)
                    {
                        if(animId == frameIds[22]) {
                            drawSpriteMirrored(cameraY + playerX , boxY + playerLane  + bobOffset, frameIds[themeId == 8357571? 28 : 4], facing2);
                        }

                            // On every third tick (101, 104, …, 113) the imageIds[102] overlay is
                            // drawn one unit lower than on the other ticks, so it jitters.
                            switch(attackTicks[index]) {
                                case 101:
                                case 104:
                                case 107:
                                case 110:
                                case 113:
                                    drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index] + 1, Assets.imageIds[102], 0, 0, spriteFacing[index] ^ 1, 0);
                                    break;
                                default:
                                    drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index], Assets.imageIds[102], 0, 0, spriteFacing[index] ^ 1, 0);
                                    break;
                            }

                    }
                    break;
                case 24:
                    // Window 101–117. The player is redrawn the same way, and the imageIds[112]
                    // overlay drops one unit on ticks 101, 106, 109, 112 and 115.
                    if(enemySubState[index] >= 101 && enemySubState[index] < 118)
                    {
                        if(animId == frameIds[22]) {
                            drawSpriteMirrored(cameraY + playerX , boxY + playerLane  + bobOffset, frameIds[themeId == 8357571? 28 : 4], facing2);
                        }

                        switch (enemySubState[index]) {
                            case 101:
                            case 106:
                            case 109:
                            case 112:
                            case 115:
                                drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index] + 1, Assets.imageIds[112], 0, 0, spriteFacing[index] ^ 1, 0);
                                break;
                            default:
                                drawSpriteRotated(cameraY + spriteX2[index], boxY + ys[index] + cellCooldown[index], Assets.imageIds[112], 0, 0, spriteFacing[index] ^ 1, 0);
                                break;
                        }
                    }
                    break;

            }

            // Any positive cellBlocked value adds the spriteIds[88] image at the body's horizontal
            // offset. It is placed at the slot's base y, ignoring cellCooldown.
            if(cellBlocked[index] > 0)
            {
                drawSpriteMirrored(cameraY + spriteX2[index] + flags2[index], boxY + ys[index], spriteIds[88], spriteFacing[index]);
            }

            // A slot whose body image is frameIds[22] gets neither a marker nor a bar.
            if(anchorX[index] != frameIds[22])
            {
                // The marker sits 35 units above the slot and rises one more unit on odd
                // animTick3. It is centred using half the difference between entries 5 and 6 of
                // the type's 10-entry AnimData record, with the sign set by spriteFacing.
                if(blockedLanes[index] == 23)
                {
                    // With buffer at or below zero, spriteIds[4] is shown except for the listed
                    // types. With a positive buffer, the marker alternates between markerIds[0]
                    // and markerIds[1] by animTick3 parity.
                    if(buffer[index] <= 0)
                    {
                        switch(cellTypes[index])
                        {
                            case 18:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 39:
                                break;
                            default:
                                drawImage(cameraY + spriteX2[index] + (((AnimData.data[(cellTypes[index] * 10) + 5] - AnimData.data[(cellTypes[index] * 10) + 6])/2) * ((spriteFacing[index] == 0) ? 1 : -1)) , boxY + ys[index] - 35 - (animTick3 % 2), spriteIds[4]);
                                break;
                        }
                    } else {
                        drawImage(cameraY + spriteX2[index] + (((AnimData.data[(cellTypes[index] * 10) + 5] - AnimData.data[(cellTypes[index] * 10) + 6])/2) * ((spriteFacing[index] == 0) ? 1 : -1)), boxY + ys[index] - 35 - (animTick3 % 2), markerIds[animTick3 % 2]);
                    }
                }
                // The health bar is skipped for marker slots and for type 29. It uses the same 46
                // by 5 frame and 14/10 scaling as the player's timer bar.
                if(blockedLanes[index] != 23 && cellTypes[index] != 29)
                {
                    setClipClamped((cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10, (boxY + ys[index] + 5) *14/10, 46, 5);
                    // The fifth style argument is 0 while cellActive is between 1 and 25,
                    // otherwise 3, and it applies to both frame and fill.
                    drawTiledRegion(24, (cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10, (boxY + ys[index] + 5) *14/10, 46, 5, (((cellActive[index] != 0) && (cellActive[index]<=25)) ? 0 : 3),0,0,0);
                    // The fill is drawn only for a positive value, with width currentValues * 44 /
                    // hitBoxes; for example 30 of 60 gives 22. A zero hitBoxes with a positive
                    // value throws ArithmeticException, and a value above hitBoxes draws wider
                    // than the frame.
                    if(currentValues[index] > 0) {
                        setClipClamped((cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10 + 1, (boxY + ys[index] + 5) *14/10 + 1, currentValues[index]*44/hitBoxes[index], 3);
                        drawTiledRegion(861, (cameraY + spriteX2[index] + ((spriteFacing[index] == 1) ? -21 : -9)) *14/10 + 1, (boxY + ys[index] + 5) *14/10 + 1, currentValues[index]*44/hitBoxes[index], 3, (((cellActive[index] != 0) && (cellActive[index]<=25)) ? 0 : 3),0,0,0);
                    }
                    resetClip();
                }
            }
        }
    }

    /**
     * The parameter layer hides the field of the same name. renderFrame passes -1 and then each
     * band in turn, and only entries whose frames value equals it are drawn.
     */
    void drawLayer2(int layer)
    {
        for(int i = 0; i < 25; i++)
        {
            if(active[i] != -1 && layer == frames[i]) {
                switch(enemyKinds[i]) {
                    case 23:
                        // A tinted band 149 tall and screenWidth2 wide, starting 74 above centerY.
                        drawTiledTinted(spriteIds[21], 0, centerY - 74, screenWidth2, 149,0,0,0,0);
                        // Step 1 draws one 160-wide line centred on centerX, 27 above playerLane,
                        // through a scaled clip that is reset straight afterwards.
                        if(delays[i] == 1) {
                            setScaledClip(centerX - 80, playerLane - 27, 160,1);
                            drawTiledTinted(861, centerX - 80, playerLane - 27, 160,1, 0,0,0,0);
                            resetClip();
                        }
                        // Step 2 draws the same row as broken segments around centerX, with the
                        // last piece running out to screenWidth2.
                        if(delays[i] == 2) {
                            drawTiledTinted(861, 0, playerLane - 27,centerX - 59,1, 0,0,0,0);
                            drawTiledTinted(861, centerX - 56, playerLane - 27,4,1, 0,0,0,0);
                            drawTiledTinted(861, centerX - 50, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX - 39, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 56, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 63, playerLane - 27,1,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 70, playerLane - 27,4,1, 0,0,0,0);
                            drawTiledTinted(861, centerX + 77, playerLane - 27,screenWidth2,1, 0,0,0,0);
                        }
                    break;
                    case 24:
                        // Type 24 is drawn at the player's position only on steps 2 and 4. Step 4
                        // lifts it 9 units and passes 3 instead of 1 as the fourth argument.
                        switch(delays[i]) {
                            case 2:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane , spriteIds[23], 1, 0,facing2,0);
                                break;
                            case 4:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane - 9, spriteIds[23], 3, 0, facing2,0);
                                break;
                        }
                    break;
                    case 25:
                        // Same two steps as type 24, but placed at the entry's own cellX/cellY and
                        // mirrored by cellDir.
                        switch(delays[i]) {
                            case 2:
                                drawSpriteRotated(cameraY + cellX[i], boxY + cellY[i], spriteIds[23], 1, 0,cellDir[i],0);
                                break;
                            case 4:
                                drawSpriteRotated(cameraY + cellX[i], boxY + cellY[i] - 9, spriteIds[23], 3, 0,cellDir[i],0);
                                break;
                        }
                    break;
                    case 26:
                        // The type 24 pattern repeated every 5 steps: 2, 7, 12 at rest and 4, 9,
                        // 14 raised.
                        switch(delays[i]) {
                            case 2:
                            case 7:
                            case 12:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane , spriteIds[23], 1, 0, facing2,0);
                                break;
                            case 4:
                            case 9:
                            case 14:
                                drawSpriteRotated(cameraY + playerX, boxY + playerLane - 9, spriteIds[23], 3, 0,facing2,0);
                                break;
                        }
                    break;

                    case 53:
                        // Types 53–58 sit at the entry's position but mirror their offsets with
                        // the player's facing2: the offsets are negative when facing2 is 0 for
                        // 53–55 and positive for 56–58.
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -15 : 15), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);
                    break;
                    case 54:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -15 : 15), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);

                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -26 : 26), boxY + cellY[i] - 13, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 55:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? -38 : 38), boxY + cellY[i] - 13, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 56:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 27 : -27), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);
                    break;
                    case 57:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 28 : -28), boxY + cellY[i] - 7, spriteIds[66], 0, 0,facing2,0);

                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 37 : -37), boxY + cellY[i] - 12, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 58:
                        drawSpriteRotated(cameraY + cellX[i] + ((facing2 == 0) ? 29 : -29), boxY + cellY[i] - 15, spriteIds[67], 2, 0,facing2,0);
                    break;
                    case 69:
                        // A fixed composite: iconIds[8] at the centre, four frameIds[21] images
                        // around it, and two imageIds[195] sprites above, each with a last
                        // argument of 1.
                        drawImage (cameraY + cellX[i], boxY + cellY[i], iconIds[8]);
                           drawImage (cameraY + cellX[i]-19, boxY + cellY[i]-22, frameIds[21]);
                           drawImage (cameraY + cellX[i]+40, boxY + cellY[i]-22, frameIds[21]);
                           drawImage (cameraY + cellX[i]-39, boxY + cellY[i]+10, frameIds[21]);
                           drawImage (cameraY + cellX[i]+20, boxY + cellY[i]+10, frameIds[21]);
                            drawSpriteRotated (cameraY + cellX[i]-34, boxY + cellY[i]-38, Assets.imageIds[195], 0, 0, 0, 1);
                           drawSpriteRotated (cameraY + cellX[i]+25, boxY + cellY[i]-38, Assets.imageIds[195], 0, 0, 0, 1);
                    break;
                }
            }
        }

    }

}

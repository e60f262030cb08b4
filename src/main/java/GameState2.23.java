/*
 * Draws one frame of a multi-phase hub screen on a Canvas and applies the purchases confirmed
 * since the previous frame. The first frame after initialized is cleared paints a static backdrop
 * into a buffer, and later frames only flush that buffer. Then the code for the current phase
 * draws its animated parts: phases -1 and 0 show dialogue, phase 1 picks one of four options, and
 * phase 2 opens a panel for the chosen option (difficulty 0 to 3). A confirmRequest set elsewhere
 * is applied at the top of each panel, the changes are written through game.storeSave(), and the
 * request is cleared. Many int fields are shared between panels and reused for unrelated jobs, so
 * their meaning depends on the phase and panel.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds all hub state in fields so that drawScreen, which reads and updates them every frame, and
 * the other members of the class share one copy across frames.
 */
public class GameState2 extends Canvas implements Runnable {

   Font font;
   Graphics graphics;
   SaveManager game;
   EntityUpdater renderer;
   /**
    * Bolt cost to unlock each of the 16 bag cells, indexed by comboCount. It is read only when
    * that cell holds the locked kind 17, and it also selects the bulletIds icon that blinks on the
    * cell.
    */
   public final int[] requiredScrews = {2, 1, 0, 0, 0, 0, 1, 2, 2, 1, 0, 0, 0, 0, 1, 2};
   /**
    * Bolt cost to unlock each of the six back slots, indexed by comboCount when slotKinds holds
    * 17. Like requiredScrews, it also indexes bulletIds for the blinking cost icon.
    */
   public final int[] backSlotIndex = {0, 1, 2, 3, 4, 5};
   /**
    * When drawState is -1, charCursor is set to 0, and in phase 0 it also lets the dialogue move
    * on to phase 1.
    */
   public int drawState;
   public int cursor;
   public int charCursor;
   public final int cellCount;
   public final int[] rowLengths;
   public final int[] spriteIds;
   public final int[] iconIds2;
   public final int[] imageIds2;
   public final int[] buttonIds;
   public final int[] iconIds4;
   public final int[] iconIds3;
   public final int[] badgeImages;
   public final int[] bulletIds;
   /**
    * Back slot that holds a left item (kinds 9 to 12). The slot drawn with a blinking marker
    * matches either this field or score.
    */
   public int equippedSlot;
   public int animTick2;
   public int[] frameTable;
   public int[] frameIndices;
   /**
    * In the shop panel this is reused as the back-slot index of the equipped right item (kinds 13
    * to 16), not as a points total.
    */
   public int score;
   public int animPhase;
   int centerX;
   int centerY;
   /**
    * Cleared after a purchase so that the next frame rebuilds the cached backdrop with the new
    * values.
    */
   boolean initialized;
   int attackChance;
   int attackRight;
   int cursorDy;
   int moveLeftFlag;
   /**
    * Reused as the loop counter over the token icons between two thresholds.
    */
   int attackRange;
   int doCount;
   int speedLevel;
   int needRedraw;
   int animFrame;
   int bits;
   int completed;
   int actionLevel;
   int difficulty;
   int currentStep;
   int comboCount;
   int pendingSlot;
   int blinkPhase;
   int tick;
   int stageCode;
   int bufferLength;
   int[] colors;
   int[] counts;
   int maxHp;
   int armorLevel;
   int health;
   int animBar;
   int displayBar2;
   int coins2;
   int coins;
   int altFlag;
   int chargeCount;
   int[] bestScores;
   int animFrame2;
   int tryCount;
   int[] buffer;
   int[] delays;
   int phase;
   int dialogType;
   int confirmRequest;
   /**
    * Pairs of x, y offsets from the centre. Row n places option n's button, row n+5 its label, and
    * row n+10 its tinted icon. Row difficulty is also the start point of the sprite that flies
    * into the corner.
    */
   final int[][] costTable;
   /**
    * Cumulative token counts per level. A level's bar can fill only once colors reaches
    * thresholds[level], and the tokens shown for a level are those between thresholds[level] and
    * thresholds[level+1].
    */
   final int[] thresholds;
   /**
    * Cumulative counts per level. Progress on a bar is counts minus levelBounds[level], out of the
    * width of the span up to levelBounds[level+1].
    */
   final int[] levelBounds;
   /**
    * Width in pixels of each animated progress bar, between 0 and 119. It is kept between frames
    * so the bar eases toward its target instead of jumping.
    */
   int[] barFill;
   /**
    * Pairs per hundred steps above 500. The even entry is the bolt price in coins2 and the odd
    * entry is the coin price, for the next +100 of maxHp or armorLevel.
    */
   final int[] purchaseCosts;
   final int[] chargeCosts;
   final int[] itemCoinCosts;
   final int[] extraCosts;
   public final int baseX2;
   public final int baseY;
   /**
    * Sixteen bag cells, eight per row. -1 is empty and 17 is locked. Any other value v draws
    * iconIds2[v+3], and 18 also gets a charge overlay.
    */
   int[] bagSlots;
   /**
    * Six back slots with the same coding as bagSlots. Values 9 to 16 come from shop items and
    * equip the left or right side.
    */
   int[] slotKinds;
   String titleText;
   String subtitleText;
   String statusText;
   int screenWidth2;
   int screenHeight2;
   int backgroundTiles;
   int screenHeight;
   int animTick3;
   int blinkPhase2;
   int[] caseIds;
   int seed;
   int bannerY;
   int flashTimer;
   int pauseTicks;
   /**
    * Vertical slide offset of each upgrade row, from -39 to 0. It moves 3 pixels per frame once
    * animTick3 passes 5.
    */
   int[] barOffsets;
   int textIndex;
   /**
    * Current level of each of the four upgrade rows, from 0 to 5. It rises by one when that row's
    * bar fills.
    */
   int[] activeLevels;
   /**
    * Frame counter. It drives the two-frame shop icon swap through tickCount % 4 >> 1.
    */
   int tickCount;

   /**
    * Renders a single frame and applies at most one pending confirmation per call. Since it
    * mutates animation counters such as animBar, barFill, barOffsets, flashTimer and blinkPhase,
    * calling it more than once per tick speeds those animations up.
    */
   void drawScreen() {
      int index = 0;
      // The counter advances on every call, including frames that only flush the cached backdrop.
      this.tickCount++;
      // The static layer is drawn only once between beginBuffer and endBuffer. Anything that
      // changes per frame must therefore be drawn after this block, or it would freeze until
      // initialized is cleared.
      if (!this.initialized) {
         this.initialized = true;
         this.beginBuffer();
         this.renderer.drawScene(0);
         if (this.phase == 2) {
            this.drawBackdrop();
            this.drawResult();
         }

         if (this.phase == 2) {
            // Covers the play area below the header and above the footer in phase 2. Each
            // following panel frame is drawn over it.
            this.drawTiledTinted(24, 0, 29, this.screenWidth2, this.screenHeight2 - 30 - 30 - 1, 127, 0, 0, 0);
            // Draws the static frame of the panel for the chosen option. Every translate is paired
            // with an opposite one, so the graphics origin returns to 0,0 before endBuffer.
            switch(this.difficulty) {
            case 0:
               this.graphics.translate(0, 10);
               this.drawInnerFrame(7, 54, 236, 197);

               int n;
               for(n = 0; n < 4; ++n) {
                  this.drawSprite(this.centerX - 79, this.centerY - 58 + n * 25, this.imageIds2[19 + n]);
                  this.drawSprite(this.centerX - 79, this.centerY - 47 + n * 25, this.imageIds2[31]);
               }

               this.graphics.translate(0, -10);
               break;
            case 1:
               this.graphics.translate(0, 12);
               this.drawInnerFrame(3, 47, 237, 126);

               for(n = 0; n < 4; ++n) {
                  this.drawIcon(26 + n * 58, 49, this.badgeImages[14]);
                  this.drawIcon(20 + n * 58, 57, this.badgeImages[16]);
                  this.drawIcon(20 + n * 58, 101, this.iconIds4[17]);
               }

               this.graphics.translate(0, -12);
               // The second offset is applied only after the first has been undone, so the two
               // boxes sit 17 pixels down, not 29.
               this.graphics.translate(0, 17);
               this.drawScaledBox(8, 100, 167, 144, 0);
               this.drawScaledBox(50, 88, 125, 100, 0);
               this.drawSprite(88, 90, this.iconIds2[1]);
               this.graphics.translate(0, -17);
               break;
            case 2:
               this.drawInnerFrame(6, 73, 237, 174);

               // Draws two coloured tiles, one per stat row (maxHp then armorLevel), 35 pixels
               // apart. Each tile has a white outline and a badge.
               for(n = 0; n < 2; ++n) {
                  if (n == 0) {
                     this.fillScaledRect(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 146, 182, 255);
                     this.drawRectScaled(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 255, 255, 255);
                  } else if (n == 1) {
                     this.fillScaledRect(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 255, 146, 85);
                     this.drawRectScaled(this.centerX - 77, this.centerY - 42 + n * 35, 23, 23, 255, 255, 255);
                  }

                  this.drawSprite(this.centerX - 74, this.centerY - 37 + n * 35, this.badgeImages[n + 9]);
                  this.drawSpriteRotated(this.centerX - 82, this.centerY - 35 + n * 35 + 10, this.badgeImages[14], 0, 0, 0, 3);
               }
               break;
            case 3:
               this.graphics.translate(0, 16);
               this.drawInnerFrame(4, 48, 236, 160);

               for(n = 0; n < 4; ++n) {
                  this.drawIcon(28 + n * 57, 49, this.badgeImages[14]);
               }

               this.drawScaledBox(this.centerX - 80, this.centerY + 18, this.centerX + 79, this.centerY + 43, 0);
               this.drawSprite(this.centerX - 75, this.centerY + 24, this.iconIds2[2]);
               this.graphics.translate(0, -16);
               break;
            default:
               break;
            }
         }

         this.endBuffer();
      } else {
         // Frames after the first reuse the cached backdrop, so the panel frame above is not
         // redrawn every tick.
         this.flushBuffer();
      }

      // The bars and counters are refreshed every frame in phase 2 because they change when
      // purchases are made.
      if (this.phase == 2) {
         this.drawBars();
         this.drawCounters();
      }

      int n;
      switch(this.phase) {
      case -1:
      case 0:
         if (this.completed >= 2 && this.completed <= 3) {
            // delay counter picks the fade step of the overlay sprites
            if (this.delays[0] < 100) {
               this.delays[0]++;
            }

            // Values above 9000 count down by one per frame, while values below 100 count up. This
            // makes a single counter drive both a fade in and a fade out.
            if (this.delays[0] > 9000) {
               this.delays[0]--;
            }

            // The overlay is skipped between 101 and 9988. For example, at 50 it is drawn fully,
            // and at 9990 it is drawn at fade step 3.
            if (this.delays[0] <= 100 || this.delays[0] > 9988) {
               for(n = 0; n < 4; ++n) {
                  // The fade step falls as the counter moves away from the edge: below 4 it is 3,
                  // below 7 it is 2, below 10 it is 1, then 0. On the high side the cut points are
                  // 9992, 9995 and 9998. For example, a counter of 5 gives step 2.
                  this.drawSpriteRotated(this.centerX - 23, this.centerY - 60, this.iconIds3[41 + n], this.delays[0] >= 4 && (this.delays[0] < 9000 || this.delays[0] >= 9992) ? (this.delays[0] >= 7 && (this.delays[0] < 9000 || this.delays[0] >= 9995) ? (this.delays[0] >= 10 && (this.delays[0] < 9000 || this.delays[0] >= 9998) ? 0 : 1) : 2) : 3, 0, 0, 0);
               }
            }
         }

         // When completed is 1 to 3, a stage dialogue from childDialogues[49 + stageCode] is
         // shown. The portrait is buttonIds[7] for codes 0, 2, 4, 5, 7, 9 and 11, and buttonIds[4]
         // for the other codes up to 12. Codes outside 0 to 12 draw no portrait.
         if (this.completed >= 1 && this.completed <= 3) {
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            switch(this.stageCode) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
               break;
            case 1:
            case 3:
            case 6:
            case 8:
            case 10:
            case 12:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[4]);
               break;
            default:
               break;
            }

            this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.childDialogues[49 + this.stageCode], this.cursor, this.colorWhite());
            this.drawStatusIcons(1, 0, 0);
         } else if (this.actionLevel == 1) {
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            switch(this.stageCode) {
            case 0:
            case 2:
            case 4:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
               break;
            case 1:
            case 3:
            case 5:
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[4]);
               break;
            default:
               break;
            }

            this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.childDialogues[117 + this.stageCode], this.cursor, this.colorWhite());
            this.drawStatusIcons(1, 0, 0);
         } else {
            // Picks the prompt. A nonzero altFlag gives 31, and phase -1 gives 30. In phase 0 it
            // gives pauseTicks, plus 1 when needRedraw is 0. For example, phase 0 with needRedraw
            // 0 and pauseTicks 0 gives 1.
            this.textIndex = this.altFlag != 0 ? 31 : (this.phase == 0 ? (this.needRedraw == 0 ? 1 + this.pauseTicks : this.pauseTicks) : 30);
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // charCursor is forced to 1 while the text is drawn, then set from drawState, so
            // drawWrappedText always sees 1 here.
            this.charCursor = 1;
            this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[this.textIndex], this.cursor, this.colorWhite());
            if (this.drawState == -1) {
               this.charCursor = 0;
            } else {
               this.charCursor = 1;
            }

            this.drawStatusIcons(1, 0, 6);
            // Moves to phase 1 only when drawState is -1 and the prompt is one of 0, 1, 32 or 33.
            // Other prompts keep phase 0 or -1 until altFlag, pauseTicks or needRedraw change.
            if (this.drawState == -1 && (this.textIndex == 0 || this.textIndex == 1 || this.textIndex == 32 || this.textIndex == 33)) {
               ++this.phase;
            }
         }
         break;
      case 1:
         // Four option buttons, each with a drop rectangle offset by 4 pixels. When animTick3 is
         // 0, the chosen button (difficulty == n) is drawn on top of that rectangle, giving a
         // pressed look.
         for(n = 0; n < 4; ++n) {
            this.fillScaledRect(this.centerX + this.costTable[n][0] + 4, this.centerY + this.costTable[n][1] + 4, 23, 23, 0, 109, 170);
            this.drawSprite(this.centerX + this.costTable[n][0] + (this.difficulty == n && this.animTick3 == 0 ? 4 : 0), this.centerY + this.costTable[n][1] + (this.difficulty == n && this.animTick3 == 0 ? 4 : 0), this.imageIds2[n]);
            // Only the chosen option's label alternates with the image four entries further on,
            // following blinkPhase2.
            this.drawSprite(this.centerX + this.costTable[n + 5][0], this.centerY + this.costTable[n + 5][1], this.imageIds2[n + 9 + 4 * (this.difficulty == n ? this.blinkPhase2 : 0)]);
            // The chosen option's icon goes through tint steps 5 - animTick3, clamped at 0. For
            // example, animTick3 2 gives step 3 and 5 or more gives 0. Other icons stay at step 3.
            this.drawSpriteRotatedTinted(this.centerX + this.costTable[n + 10][0], this.centerY + this.costTable[n + 10][1], this.imageIds2[n + 5], this.difficulty == n ? this.max(0, 5 - this.animTick3) : 3, 0, 0, 0);
         }

         this.resetClip();
         this.initLayout(this.screenHeight - 64 - 15, 79, 1);
         this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
         // With no option chosen (difficulty -1), the phase 0 prompt stays. Otherwise prompt 2 +
         // difficulty describes the option.
         this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[this.difficulty == -1 ? this.textIndex : 2 + this.difficulty], this.cursor, this.colorWhite());
         if (this.drawState == -1) {
            this.charCursor = 0;
         } else {
            this.charCursor = 1;
         }

         // The last argument to drawStatusIcons is 1 only when difficulty is a valid option index,
         // 0 to 3.
         if (this.difficulty >= 0 && this.difficulty < 4) {
            this.drawStatusIcons(4, 0, 1);
         } else {
            this.drawStatusIcons(4, 0, 0);
         }
         break;
      case 2:
         int delay;
         int cx;
         // The panel for the chosen option: 0 is the four upgrade bars, 1 is the charge slots and
         // bag, 2 is the maxHp and armorLevel upgrade, and 3 is the shop.
         switch(this.difficulty) {
         case 0:
            if (this.confirmRequest != 0) {
               // Adds one token to the selected row if it is still below the next level's
               // threshold, for one coins2. The animated bar restarts from 0, and the request is
               // cleared even when nothing is bought.
               if (this.confirmRequest == 1 && this.colors[this.comboCount] < this.thresholds[this.activeLevels[this.comboCount] + 1]) {
                  ++this.colors[this.comboCount];
                  --this.coins2;
                  this.barFill[this.comboCount] = 0;
                  this.game.storeSave();
               }

               this.confirmRequest = 0;
            }

            for(n = 0; n < 4; ++n) {
               // Target bar width for this row, with progress scaled to 119 pixels. For example,
               // bounds of 100 and 300 with counts 200 give 100 * 119 / 200 = 59.
               delay = (this.counts[n] - this.levelBounds[this.activeLevels[n]]) * 119 / (this.levelBounds[this.activeLevels[n] + 1] - this.levelBounds[this.activeLevels[n]]);
               cx = this.barFill[n];
               this.graphics.translate(0, 10);
               // Level pips are drawn 4 pixels wide per level by clipping one icon to 4 * level.
               if (this.activeLevels[n] > 0) {
                  this.setClipClamped(44, 81 + n * 35, 4 * this.activeLevels[n], 7);
                  this.drawIcon(44, 82 + n * 35, this.badgeImages[22]);
                  this.resetClip();
               }

               // The bar animates only once the row holds enough tokens for its current level, or
               // at the top level 5.
               if (this.thresholds[this.activeLevels[n]] <= this.colors[n] || this.activeLevels[n] >= 5) {
                  if (delay > cx) {
                     // Closes half of the remaining gap each frame, at least 1 pixel. For example,
                     // from 0 toward 59 it goes 29, 44, 51 and so on.
                     cx += this.max(1, delay - cx >> 1);
                  }

                  // A full bar below level 5 raises the level, starts flashTimer at 20 and empties
                  // the bar. At level 5 the bar is left full.
                  if (cx >= 119 && this.activeLevels[n] < 5) {
                     this.flashTimer = 20;
                     ++this.activeLevels[n];
                     if (this.activeLevels[n] < 5) {
                        cx = 0;
                     }
                  }
               }

               this.drawSprite(this.centerX - 11, this.centerY - 44 + n * 25, this.badgeImages[24]);
               this.setScaledClip(this.centerX - 6, this.centerY - 44 + n * 25, 78, 4);
               this.drawTiledTinted(this.badgeImages[25], this.centerX - 6, this.centerY - 44 + n * 25, 78, 83, 0, 0, 0, 0);
               this.resetClip();
               this.drawSpriteMirrored(this.centerX + 76, this.centerY - 44 + n * 25, this.badgeImages[24], 1);
               // The target width is drawn first with the tinted call. The eased width cx is then
               // drawn over it in the plain style, so the unfilled gap stands out.
               if (delay > 0) {
                  this.setClipClamped(108, 80 + n * 35, (this.counts[n] - this.levelBounds[this.activeLevels[n]]) * 119 / (this.levelBounds[this.activeLevels[n] + 1] - this.levelBounds[this.activeLevels[n]]), 84 + n * 35);
                  this.drawSpriteRotatedAt(108, 80 + n * 35, this.badgeImages[26], 127, 0, 0, 0);
                  this.drawTiledRegion(this.badgeImages[27], 115, 80 + n * 35, 106, 4, 127, 0, 0, 0);
                  this.drawSpriteRotatedAt(227, 80 + n * 35, this.badgeImages[26], 127, 0, 1, 0);
               }

               if (cx > 0) {
                  this.setClipClamped(108, 80 + n * 35, cx, 84 + n * 35);
                  this.drawIcon(108, 80 + n * 35, this.badgeImages[26]);
                  this.drawTiledRegion(this.badgeImages[27], 115, 80 + n * 35, 106, 4, 0, 0, 0, 0);
                  this.drawSpriteRotatedAt(227, 80 + n * 35, this.badgeImages[26], 0, 0, 1, 0);
               }

               this.resetClip();
               this.drawSprite(this.centerX - 10, this.centerY - 58 + n * 25, this.badgeImages[23]);
               this.drawLineScaled(this.centerX + 59, this.centerY - 52 + n * 25, this.centerX + 54, this.centerY - 47 + n * 25, 255, 190, 0);
               // Shows progress as two numbers, the amount into the current level and the size of
               // that level's span. The min keeps the upper bound index at 5 or below.
               this.drawNumber(this.centerX + 52, this.centerY - 52 + n * 25, this.counts[n] - this.levelBounds[this.activeLevels[n]], 0, 1, 1);
               this.drawNumber(this.centerX + 72, this.centerY - 52 + n * 25, this.levelBounds[this.min(5, this.activeLevels[n] + 1)] - this.levelBounds[this.activeLevels[n]], 0, 1, 1);
               this.drawNumber(this.centerX - 60 - 2, this.centerY - 46 + n * 25, this.activeLevels[n], 1, 0, 1);
               this.drawSprite(this.centerX - 38, this.centerY - 61 + n * 25, this.badgeImages[14]);
               this.graphics.translate(3, 0);
               this.drawIcon(65, 63 + n * 35, this.badgeImages[16]);
               // Bit 256 of bits marks the bar panel as active. When it is set, the selected row's
               // image alternates every two animTick3 steps and that row gets a cursor.
               if ((this.bits & 256) != 0) {
                  this.drawIcon(68, 66 + n * 35, this.imageIds2[23 + n + (n == this.comboCount ? this.animTick3 % 4 / 2 : 0) * 4]);
                  if (n == this.comboCount) {
                     // Steps blinkPhase through 0, 2, 1, 3 and back to 0, moving one step per
                     // drawn frame.
                     switch(this.blinkPhase) {
                     case 0:
                        this.blinkPhase = 2;
                        break;
                     case 1:
                        this.blinkPhase = 3;
                        break;
                     case 2:
                        this.blinkPhase = 1;
                        break;
                     default:
                        this.blinkPhase = 0;
                     }

                     this.drawSprite(this.centerX - 36 - 2, this.centerY - 60 + n * 25, this.badgeImages[15]);
                     this.drawIcon(64, 62 + n * 35, this.badgeImages[17 + this.blinkPhase2]);
                  }
               } else {
                  this.drawIcon(68, 66 + n * 35, this.imageIds2[23 + n]);
               }

               this.graphics.translate(-3, 0);
               // After the first 5 animation ticks, a row slides up to -39 when its tokens exactly
               // equal the next threshold, and slides back to 0 otherwise. This moves 3 pixels per
               // frame.
               if (this.animTick3 > 5) {
                  if (this.colors[n] == this.thresholds[this.activeLevels[n] + 1]) {
                     this.barOffsets[n] -= 3;
                     if (this.barOffsets[n] < -39) {
                        this.barOffsets[n] = -39;
                     }
                  } else {
                     this.barOffsets[n] += 3;
                     if (this.barOffsets[n] > 0) {
                        this.barOffsets[n] = 0;
                     }
                  }
               }

               this.setClipClamped(0, 54 + n * 35 + 4, this.backgroundTiles, 36);
               this.drawTiledRegion(this.imageIds2[54], 100, 54 + n * 35 + this.barOffsets[n] + 1, 130, 36, 0, 0, 0, 0);
               this.drawIcon(100, 56 + n * 35 + this.barOffsets[n] + 1, this.imageIds2[53]);
               this.drawSpriteRotatedAt(235, 56 + n * 35 + this.barOffsets[n] + 1, this.imageIds2[53], 0, 0, 1, 0);
               this.setClipClamped(108, 88 + n * 35 + this.barOffsets[n], 120, 2);
               this.drawTiledRegion(this.imageIds2[55], 108, 88 + n * 35 + this.barOffsets[n], 120, 2, 0, 0, 0, 0);
               this.setClipClamped(0, 54 + n * 35, this.backgroundTiles, 36);
               // Draws one token socket for each token between this level's threshold and the
               // next, filling those already held. For example, thresholds of 2 and 5 with colors
               // 3 give three sockets, with the first filled.
               if (this.activeLevels[n] < 5) {
                  for(this.attackRange = 0; this.attackRange < this.thresholds[this.activeLevels[n] + 1] - this.thresholds[this.activeLevels[n]]; ++this.attackRange) {
                     this.drawIcon(112 + this.attackRange * 23, 63 + n * 35 + this.barOffsets[n], this.imageIds2[32]);
                     if (this.colors[n] - this.thresholds[this.activeLevels[n]] > this.attackRange) {
                        this.drawIcon(110 + this.attackRange * 23, 61 + n * 35 + this.barOffsets[n], this.iconIds2[20]);
                     }
                  }
               } else if (this.activeLevels[n] == 5) {
                  this.drawIcon(128, 65 + n * 35 + this.barOffsets[n], this.badgeImages[42]);
               }

               this.resetClip();
               // Rows are tinted unless they are the selected row while bit 256 is set. The
               // centre-relative coordinates are scaled by 14/10, so centerX 120 gives (120 - 81)
               // * 14 / 10 = 54.
               if (n != this.comboCount || (this.bits & 256) == 0) {
                  this.setClipClamped((this.centerX - 81) * 14 / 10, (this.centerY - 62 + n * 25) * 14 / 10 + 1, 225, 36);
                  this.drawTiledRegion(24, (this.centerX - 81) * 14 / 10, (this.centerY - 62 + n * 25) * 14 / 10 + 1, 225, 36, 127, 0, 0, 0);
                  this.resetClip();
               }

               // Stores the eased width so the next frame continues the animation from here.
               this.barFill[n] = cx;
               this.graphics.translate(0, -10);
            }

            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // While flashTimer is nonzero after a level-up, prompt 11 + comboCount replaces prompt
            // 7 + comboCount. The timer drops by one per frame and stops at 0.
            this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[(this.flashTimer == 0 ? 7 : 11) + this.comboCount], this.cursor, this.colorWhite());
            --this.flashTimer;
            if (this.flashTimer < 0) {
               this.flashTimer = 0;
            }

            this.drawStatusIcons(4, 0, 6);
            // Without bit 256, a second dialogue box with storyIntro[64] is drawn over the one
            // above it.
            if ((this.bits & 256) == 0) {
               this.initLayout(this.screenHeight - 64 - 15, 79, 1);
               this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
               this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.storyIntro[64], this.cursor, this.colorWhite());
               this.drawStatusIcons(4, 0, 0);
            }
            break;
         case 1:
            if (this.confirmRequest != 0) {
               // With pendingSlot negative, a confirmation calls changeLevel(5) and spends
               // chargeCosts[0] coins.
               if (this.pendingSlot < 0) {
                  if (this.confirmRequest == 1) {
                     this.changeLevel(5);
                     this.coins -= this.chargeCosts[0];
                     this.game.storeSave();
                  }
               } else if (this.confirmRequest == 1) {
                  // Confirming on a locked bag cell (17) tries to unlock it for its requiredScrews
                  // cost in coins2. If there are too few, it fills the message fields with the
                  // required count and sets dialogType 2.
                  if (this.bagSlots[this.comboCount] == 17) {
                     if (this.coins2 >= this.requiredScrews[this.comboCount]) {
                        this.coins2 -= this.requiredScrews[this.comboCount];
                        this.bagSlots[this.comboCount] = -1;
                     } else {
                        // The title line is built from two literals around the required bolt
                        // count.
                        this.titleText = (new StringBuffer()).append("缺少").append(this.requiredScrews[this.comboCount]).append("个螺栓.").toString();
                        this.subtitleText = "";
                        this.statusText = "";
                        this.dialogType = 2;
                     }
                  } else {
                     // Otherwise the chosen charge item pendingSlot is stored as kind pendingSlot
                     // + 4, and chargeCosts[pendingSlot] coins are spent. The cursor returns to
                     // that item's column and pendingSlot is cleared to leave bag placement.
                     this.bagSlots[this.comboCount] = this.pendingSlot + 4;
                     this.coins -= this.chargeCosts[this.pendingSlot];
                     this.comboCount = this.pendingSlot;
                     this.pendingSlot = -1;
                  }

                  // The save is written after every confirmed action in this branch, including a
                  // failed unlock that changed nothing but the dialog.
                  this.game.storeSave();
               }

               this.confirmRequest = 0;
            }

            this.graphics.translate(0, 12);
            // In this panel flashTimer works as a scroll offset, so column n shows item n +
            // flashTimer. Prices are shown divided by 100.
            for(n = 0; n < 4; ++n) {
               this.drawIcon(23 + n * 58, 59, this.iconIds2[7 + n + this.flashTimer]);
               this.drawIcon(30 + n * 58, 84, this.imageIds2[33 + n + this.flashTimer]);
               this.drawNumber(this.centerX - 77 + n * 41, this.centerY - 25, this.chargeCosts[n + this.flashTimer] / 100, 0, 2, 1);
               // These four fields are reused as the left, top, right and bottom edges of the
               // current column's frame, used for the corners or the shade.
               this.attackChance = 5 + n * 58;
               this.attackRight = 49;
               this.cursorDy = 61 + n * 58;
               this.moveLeftFlag = 124;
               // Separators are drawn only between columns, so the last of the four has none.
               if (n < 3) {
                  this.drawTiledRegion(this.badgeImages[1], this.cursorDy - 3, this.attackRight, 3, this.moveLeftFlag - this.attackRight + 1, 0, 0, 0, 0);
               }

               // The highlighted column follows pendingSlot while an item is being placed, and
               // comboCount otherwise, each shifted by the scroll offset.
               if ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot) - this.flashTimer == n) {
                  this.drawCorners(this.attackChance, this.attackRight, this.cursorDy, this.moveLeftFlag);
                  this.drawIcon(26 + n * 58, 49, this.badgeImages[14]);
                  this.drawIcon(28 + n * 58, 49, this.badgeImages[15]);
               } else {
                  this.setClipClamped(this.attackChance - 1, this.attackRight - 1, this.cursorDy - this.attackChance + 2, this.moveLeftFlag - this.attackRight + 2);
                  this.drawTiledRegion(24, this.attackChance - 1, this.attackRight - 1, this.cursorDy - this.attackChance + 2, this.moveLeftFlag - this.attackRight + 2, 127, 0, 0, 0);
                  this.resetClip();
               }
            }

            this.graphics.translate(0, -12);
            this.graphics.translate(0, 17);

            // Bag grid of 16 cells, 8 per row on a 27-pixel pitch. For example, cell 9 lands at
            // column 1, row 1, which is x 42 and y 172.
            for(n = 0; n < 16; ++n) {
               this.drawIcon(15 + n % 8 * 27, 145 + n / 8 * 27, this.badgeImages[16]);
               if (this.bagSlots[n] != -1) {
                  if (this.bagSlots[n] == 17) {
                     this.setClipClamped(18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19);
                     this.drawTiledRegion(this.badgeImages[0], 18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19, 0, 0, 0, 0);
                  }

                  this.setClipClamped(18 + n % 8 * 27, 148 + n / 8 * 27, 37 + n % 8 * 27, 183 + n / 8 * 27);
                  // Cell contents are clipped to the cell before the icon iconIds2[kind + 3] is
                  // drawn.
                  this.drawIcon(18 + n % 8 * 27, 147 + n / 8 * 27, this.iconIds2[this.bagSlots[n] + 3]);
                  this.resetClip();
                  // Kind 18 also shows the charge level as iconIds2[22 + chargeCount].
                  if (this.bagSlots[n] == 18) {
                     this.drawIcon(18 + n % 8 * 27, 147 + n / 8 * 27, this.iconIds2[22 + this.chargeCount]);
                  }

                  if (this.bagSlots[n] == 17) {
                     this.setClipClamped(18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19);
                     this.drawTiledRegion(24, 18 + n % 8 * 27, 148 + n / 8 * 27, 19, 19, 127, 0, 0, 0);
                     this.resetClip();
                     // On a locked cell that is the placement target, the bolt cost icon blinks
                     // and is hidden on every fourth animTick3 value.
                     if (this.animTick3 % 4 != 0 && this.pendingSlot >= 0 && n == this.comboCount) {
                        this.drawIcon(25 + n % 8 * 27, 152 + n / 8 * 27, this.bulletIds[this.requiredScrews[this.comboCount]]);
                     }
                  }
               }
            }

            this.drawSprite(this.centerX - 88, this.centerY - 60, this.imageIds2[10 + this.blinkPhase2 * 4]);
            this.drawSprite(this.centerX + 72, this.centerY - 60, this.imageIds2[11 + this.blinkPhase2 * 4]);
            // Cursors are drawn only when no dialog is up. While dialogType is nonzero, animTick3
            // is stepped back each frame.
            if (this.dialogType == 0) {
               switch(this.blinkPhase) {
               case 0:
                  this.blinkPhase = 2;
                  break;
               case 1:
                  this.blinkPhase = 3;
                  break;
               case 2:
                  this.blinkPhase = 1;
                  break;
               default:
                  this.blinkPhase = 0;
               }

               // The cursor sits on the charge column when not placing, and on the target bag cell
               // while placing.
               if (this.pendingSlot < 0) {
                  this.graphics.translate(0, -5);
                  this.drawIcon(19 + (this.comboCount - this.flashTimer) * 58, 56, this.badgeImages[17 + this.blinkPhase2]);
                  this.graphics.translate(0, 5);
               } else {
                  this.drawIcon(14 + this.comboCount % 8 * 27, 144 + this.comboCount / 8 * 27, this.badgeImages[17 + this.blinkPhase2]);
                  this.drawIcon(21 + this.comboCount % 8 * 27, 137 + this.comboCount / 8 * 27, this.badgeImages[14]);
                  this.drawIcon(23 + this.comboCount % 8 * 27, 138 + this.comboCount / 8 * 27, this.badgeImages[15]);
               }
            } else {
               --this.animTick3;
            }

            this.graphics.translate(0, -17);
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // While placing (pendingSlot 0 or more), the fixed prompt 34 is used instead of the
            // per-column prompt 15 + comboCount.
            this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[this.pendingSlot < 0 ? 15 + this.comboCount : 34], this.cursor, this.colorWhite());
            this.drawStatusIcons(4, 0, 6);
            break;
         case 2:
            if (this.confirmRequest != 0) {
               // comboCount 0 upgrades maxHp and also raises health by 100. Any other value
               // upgrades armorLevel. Both stop at 1000, and prices come from the pair for the
               // current hundred above 500. For example, maxHp 700 uses purchaseCosts[4] bolts and
               // purchaseCosts[5] coins.
               if (this.confirmRequest == 1) {
                  if (this.comboCount == 0) {
                     if (this.maxHp < 1000) {
                        this.coins2 -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2];
                        this.coins -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1];
                        this.maxHp += 100;
                        this.health += 100;
                     }
                  } else if (this.armorLevel < 1000) {
                     this.coins2 -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2];
                     this.coins -= this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1];
                     this.armorLevel += 100;
                  }

                  this.game.storeSave();
                  // Forces the cached backdrop to be redrawn, because the static counters now show
                  // old values.
                  this.initialized = false;
               }

               this.confirmRequest = 0;
            }

            for(n = 0; n < 2; ++n) {
               // A stat below 1000 shows its next price pair, with the coin price divided by 100.
               // At 1000 a single badge takes the place of the price.
               if ((n == 0 ? this.maxHp : this.armorLevel) < 1000) {
                  this.drawSprite(this.centerX + 9, this.centerY - 44 + n * 35, this.imageIds2[n + 38]);
                  this.drawSprite(this.centerX + 27, this.centerY - 44 + n * 35, this.imageIds2[40]);
                  this.drawSprite(this.centerX + 9, this.centerY - 34 + n * 35, this.badgeImages[28]);
                  this.drawSprite(this.centerX + 40, this.centerY - 30 + n * 35, this.badgeImages[23]);
                  this.attackRight = this.centerY - 27 + n * 35;
                  this.drawNumber(this.centerX + 28, this.attackRight, this.purchaseCosts[((n == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2], 0, 0, 1);
                  this.drawNumber(this.centerX + 63, this.attackRight, this.purchaseCosts[((n == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1] / 100, 0, 0, 1);
               } else {
                  this.drawSprite(this.centerX + 11, this.centerY - 35 + n * 35, this.badgeImages[42]);
               }

               // Row frame edges, reused as in the charge panel. The selected row gets corners and
               // the other row is shaded.
               this.attackChance = 8;
               this.attackRight = 75 + n * 49;
               this.cursorDy = 235;
               this.moveLeftFlag = 123 + n * 49;
               if (this.comboCount == n) {
                  this.drawCorners(this.attackChance, this.attackRight, this.cursorDy, this.moveLeftFlag);
                  this.drawSpriteRotated(this.centerX - 82, this.centerY - 35 + n * 35 + 10, this.badgeImages[14], 0, 0, 0, 3);
                  this.drawSpriteRotatedAt(8, 104 + n * 49, this.badgeImages[15], 0, 0, 0, 3);
               } else {
                  this.setClipClamped(this.attackChance, this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 1);
                  this.drawTiledRegion(24, this.attackChance, this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 1, 127, 0, 0, 0);
                  this.resetClip();
               }
            }

            this.setClipClamped(59, 90, 60, 5);
            this.drawTiledRegion(this.badgeImages[1], 59, 90, 60, 5, 0, 0, 0, 0);
            if (this.maxHp > 500) {
               // The lower track shows the part of maxHp above 500, at 60 pixels per 500. For
               // example, maxHp 800 fills 36 pixels.
               this.setClipClamped(59, 100, (this.maxHp - 500) * 60 / 500, 5);
               this.drawTiledRegion(this.badgeImages[1], 59, 100, (this.maxHp - 500) * 60 / 500, 5, 0, 0, 0, 0);
            }

            if (this.maxHp > 0) {
               // The gauge uses two lines of 42 pixels per 500. The top line holds up to 500 and
               // the second line holds the remainder. The +1 keeps a sliver visible at small
               // values.
               this.setScaledClip(this.centerX - 46, this.centerY - 37, this.min(500, this.maxHp) * 42 / 500 + 1, 3);
               this.drawSprite(this.centerX - 46, this.centerY - 37, this.badgeImages[11]);
            }

            if (this.maxHp > 500) {
               this.setScaledClip(this.centerX - 46, this.centerY - 30, (this.maxHp - 500) * 42 / 500 + 1, 3);
               this.drawSprite(this.centerX - 46, this.centerY - 30, this.badgeImages[11]);
            }

            // animBar trails health. The strip between them is drawn in the tinted style and
            // shrinks as animBar catches up.
            if (this.animBar < this.health) {
               this.setScaledClipSimple(this.centerX - 46 + this.min(500, this.health) * 42 / 500, this.centerY - 37, (this.health - this.animBar) * 42 / 500, 4);
               this.drawSpriteRotated(this.centerX - 46, this.centerY - 37, this.badgeImages[11], 127, 0, 0, 0);
               if (this.animBar > 500) {
                  this.setScaledClipSimple(this.centerX - 46 + this.max(0, (this.health - 500) * 42 / 500), this.centerY - 30, (this.health - this.animBar) * 42 / 500, 4);
                  this.drawSpriteRotated(this.centerX - 46, this.centerY - 30, this.badgeImages[11], 127, 0, 0, 0);
               }

               // Catches up by at most 8 per frame. For example, a gap of 20 closes as 8, 8, then
               // 4.
               this.animBar += this.min(8, this.health - this.animBar);
            }

            this.resetClip();
            this.setClipClamped(59, 139, 60, 5);
            this.drawTiledRegion(this.badgeImages[1], 59, 139, 60, 5, 0, 0, 0, 0);
            if (this.armorLevel > 500) {
               this.setClipClamped(59, 148, (this.armorLevel - 500) * 60 / 500, 5);
               this.drawTiledRegion(this.badgeImages[1], 59, 148, (this.armorLevel - 500) * 60 / 500, 5, 0, 0, 0, 0);
            }

            if (this.armorLevel > 0) {
               this.setScaledClip(this.centerX - 46, this.centerY - 2, this.min(500, this.armorLevel) * 42 / 500 + 1, 5);
               this.drawSprite(this.centerX - 46, this.centerY - 2, this.badgeImages[12]);
            }

            if (this.armorLevel > 500) {
               this.setScaledClip(this.centerX - 46, this.centerY + 4, (this.armorLevel - 500) * 42 / 500 + 1, 5);
               this.drawSprite(this.centerX - 46, this.centerY + 4, this.badgeImages[12]);
            }

            // displayBar2 trails armorLevel in the same way, using the armour gauge rows.
            if (this.displayBar2 < this.armorLevel) {
               this.setScaledClip(this.centerX - 46 + this.min(500, this.armorLevel) * 42 / 500, this.centerY - 2, (this.armorLevel - this.displayBar2) * 42 / 500, 5);
               this.drawSpriteRotated(this.centerX - 46, this.centerY - 2, this.badgeImages[12], 127, 0, 0, 0);
               if (this.displayBar2 > 500) {
                  this.setScaledClip(this.centerX - 46 + this.max(0, (this.armorLevel - 500) * 42 / 500), this.centerY + 4, (this.armorLevel - this.displayBar2) * 42 / 500, 5);
                  this.drawSpriteRotated(this.centerX - 46, this.centerY + 4, this.badgeImages[12], 127, 0, 0, 0);
               }

               this.displayBar2 += this.min(8, this.armorLevel - this.displayBar2);
            }

            this.resetClip();
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[20 + this.comboCount], this.cursor, this.colorWhite());
            this.drawStatusIcons(4, 0, 6);
            break;
         case 3:
            if (this.confirmRequest != 0) {
               if (this.confirmRequest == 1) {
                  if (this.pendingSlot < 0) {
                     // Buying bolts is allowed only when the cursor is on items 3 to 5 and enough
                     // coins are held. Those items add 1, 3 or 10 to coins2 for
                     // itemCoinCosts[item] coins.
                     if (this.comboCount >= 0 && this.comboCount < 3 && this.coins >= this.itemCoinCosts[this.comboCount + 3]) {
                        if (this.comboCount + 3 == 3) {
                           ++this.coins2;
                        } else if (this.comboCount + 3 == 4) {
                           this.coins2 += 3;
                        } else if (this.comboCount + 3 == 5) {
                           this.coins2 += 10;
                        }

                        this.coins -= this.itemCoinCosts[this.comboCount + 3];
                     }
                  } else if (this.slotKinds[this.comboCount] == 17) {
                     if (this.coins2 >= this.backSlotIndex[this.comboCount]) {
                        this.coins2 -= this.backSlotIndex[this.comboCount];
                        this.slotKinds[this.comboCount] = -1;
                     } else {
                        this.titleText = (new StringBuffer()).append("缺少").append(this.backSlotIndex[this.comboCount]).append("个螺栓.").toString();
                        this.subtitleText = "";
                        this.statusText = "";
                        this.dialogType = 2;
                     }
                  } else {
                     // The placed item becomes kind pendingSlot + 3. Kinds 9 to 12 set
                     // equippedSlot and 13 to 16 set score, and each calls its matching setup
                     // method.
                     this.slotKinds[this.comboCount] = this.pendingSlot - 6 + 9;
                     switch(this.slotKinds[this.comboCount]) {
                     case 9:
                     case 10:
                     case 11:
                     case 12:
                        this.equippedSlot = this.comboCount;
                        this.setupLeftSlot();
                        break;
                     case 13:
                     case 14:
                     case 15:
                     case 16:
                        this.score = this.comboCount;
                        this.setupRightSlot();
                     }

                     // This is paid in bolts (coins2) from extraCosts, and the cursor goes back to
                     // the shop column of the placed item, pendingSlot - 3.
                     this.coins2 -= this.extraCosts[this.pendingSlot];
                     this.comboCount = this.pendingSlot - 3;
                     this.pendingSlot = -1;
                  }

                  this.game.storeSave();
               }

               this.confirmRequest = 0;
            }

            this.graphics.translate(0, 16);
            // Column n shows shop item n + flashTimer + 3. Items below 3 show fixed amounts 25, 50
            // and 120, and items 3 to 5 show bolt packs of 1, 3 and 10.
            for(n = 0; n < 4; ++n) {
               if (n + this.flashTimer + 3 < 3) {
                  this.drawIcon(23 + n * 57, 68, this.badgeImages[23]);
                  this.drawText2(23 + n * 57, 87, "x", this.colorWhite(), 0);
                  if (n + this.flashTimer == 0) {
                     this.drawNumberAlt(36 + n * 57, 90, 25, 1, 2, 1);
                  } else if (n + this.flashTimer == 1) {
                     this.drawNumberAlt(36 + n * 57, 90, 50, 1, 2, 1);
                  } else if (n + this.flashTimer == 2) {
                     this.drawNumberAlt(36 + n * 57, 90, 120, 1, 2, 1);
                  }
               } else if (n + this.flashTimer + 3 < 6) {
                  this.drawIcon(23 + n * 57, 62, this.badgeImages[28]);
                  this.drawText2(23 + n * 57, 87, "x", this.colorWhite(), 0);
                  if (n + this.flashTimer + 3 == 3) {
                     this.drawNumberAlt(36 + n * 57, 93, 1, 1, 2, 1);
                  } else if (n + this.flashTimer + 3 == 4) {
                     this.drawNumberAlt(36 + n * 57, 93, 3, 1, 2, 1);
                  } else if (n + this.flashTimer + 3 == 5) {
                     this.drawNumberAlt(36 + n * 57, 93, 10, 1, 2, 1);
                  }
               } else if (n + this.flashTimer + 3 < 10) {
                  // Items 6 to 9 alternate between two icons five entries apart every two ticks.
                  // Each is centred by subtracting half of the image dimension returned for
                  // argument 1.
                  this.drawIcon(45 + n * 57 - (this.getImageDimension(this.iconIds2[22 + (n + this.flashTimer - 2 + 3) + 5 * (this.tickCount % 4 >> 1)], 1) >> 1), 95, this.iconIds2[22 + (n + this.flashTimer - 2 + 3) + 5 * (this.tickCount % 4 >> 1)]);
               } else {
                  // Items from 10 on use four-frame sprites from spriteIds, starting at 68 with
                  // four per item. They are offset by frameTable and frameIndices over an 8-step
                  // cycle.
                  this.drawIcon(37 + n * 57 + this.frameTable[this.animTick3 % 8], 89 + this.frameIndices[this.animTick3 % 8], this.spriteIds[68 + 4 * (n + this.flashTimer - 6 - 4 + 3) + this.animTick3 % 4]);
               }

               if (n + this.flashTimer + 3 > 5) {
                  this.drawIcon(34 + n * 57, 105, this.imageIds2[39 + (n + this.flashTimer + 3 < 6 ? 1 : n + this.flashTimer + 3)]);
               } else if (n + this.flashTimer + 3 > 2) {
                  this.drawIcon(34 + n * 57, 105, this.imageIds2[43 + (n + this.flashTimer + 3 < 6 ? 1 : n + this.flashTimer + 3)]);
               } else if (n + this.flashTimer + 3 < 3) {
                  this.drawIcon(34 + n * 57 - (this.getImageDimension(this.iconIds4[17], 1) >> 1), 105, this.iconIds4[17]);
               }

               // The label row shows fixed price strings for items 0 to 2, coin prices divided by
               // 100 for items 3 to 5, and bolt prices for the rest.
               if (n + this.flashTimer + 3 == 0) {
                  this.drawText2(45 + n * 57 - 10, 132, "300원", this.colorWhite(), 0);
               } else if (n + this.flashTimer + 3 == 1) {
                  this.drawText2(45 + n * 57 - 10, 132, "500원", this.colorWhite(), 0);
               } else if (n + this.flashTimer + 3 == 2) {
                  this.drawText2(45 + n * 57 - 10, 132, "1000원", this.colorWhite(), 0);
               } else if (n + this.flashTimer + 3 < 6) {
                  this.drawIcon(10 + n * 57, 127, this.badgeImages[23]);
                  this.drawNumberAlt(48 + n * 57, 133, this.itemCoinCosts[n + this.flashTimer + 3] / 100, 1, 2, 1);
               } else {
                  this.drawIcon(12 + n * 57, 127, this.badgeImages[28]);
                  this.drawNumberAlt(48 + n * 57, 133, this.extraCosts[n + this.flashTimer + 3], 2, 2, 1);
               }

               // Column frame edges, reused as in the other panels. Columns are 57 pixels apart in
               // this panel.
               this.attackChance = 6 + n * 57;
               this.attackRight = 50;
               this.cursorDy = 63 + n * 57;
               this.moveLeftFlag = 158;
               if (n < 3) {
                  this.setClipClamped(this.cursorDy, this.attackRight, 2, this.moveLeftFlag - this.attackRight + 1);
                  this.drawTiledRegion(this.badgeImages[1], this.cursorDy, this.attackRight, 2, this.moveLeftFlag - this.attackRight + 1, 0, 0, 0, 0);
                  this.resetClip();
               }

               // The highlighted column follows pendingSlot - 3 while placing, and comboCount
               // otherwise. The shade's left edge shifts by one pixel depending on which side of
               // the cursor the column lies.
               if ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot - 3) == n + this.flashTimer) {
                  this.drawCorners(this.attackChance, this.attackRight, this.cursorDy, this.moveLeftFlag);
                  this.drawIcon(28 + n * 57, 49, this.badgeImages[14]);
                  this.drawIcon(30 + n * 57, 50, this.badgeImages[15]);
               } else {
                  this.setClipClamped(this.attackChance + ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot) > n + this.flashTimer ? 0 : 1), this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 2);
                  this.drawTiledRegion(24, this.attackChance + ((this.pendingSlot < 0 ? this.comboCount : this.pendingSlot) > n + this.flashTimer ? 0 : 1), this.attackRight, this.cursorDy - this.attackChance + 1, this.moveLeftFlag - this.attackRight + 2, 127, 0, 0, 0);
                  this.resetClip();
               }
            }

            this.drawSprite(this.centerX - 88, this.centerY - 60, this.imageIds2[10 + this.blinkPhase2 * 4]);
            this.drawSprite(this.centerX + 72, this.centerY - 60, this.imageIds2[11 + this.blinkPhase2 * 4]);

            // Six back slots in one row, 27 pixels apart, drawn with the same kind coding as the
            // bag.
            for(n = 0; n < 6; ++n) {
               this.drawIcon(71 + n * 27, 172, this.badgeImages[16]);
               if (this.slotKinds[n] != -1) {
                  if (this.slotKinds[n] == 17) {
                     this.drawTiledRegion(this.badgeImages[0], 74 + n * 27, 175, 19, 19, 0, 0, 0, 0);
                  }

                  this.setClipClamped(74 + n * 27, 175, 92 + n * 27, 210);
                  this.drawIcon(73 + n * 27, 172, this.iconIds2[this.slotKinds[n] + 3]);
                  this.resetClip();
                  if (this.slotKinds[n] == 17) {
                     this.setClipClamped(74 + n * 27, 175, 19, 19);
                     this.drawTiledRegion(24, 74 + n * 27, 175, 19, 19, 127, 0, 0, 0);
                     this.resetClip();
                     if (this.animTick3 % 4 != 0 && this.pendingSlot >= 0 && n == this.comboCount) {
                        this.drawIcon(81 + n * 27, 179, this.bulletIds[this.backSlotIndex[this.comboCount]]);
                     }
                  } else if (this.animTick3 % 4 != 0 && (this.equippedSlot == n || this.score == n)) {
                     this.drawIcon(71 + n * 27, 172, this.iconIds2[30]);
                  }
               }
            }

            if (this.dialogType == 0) {
               switch(this.blinkPhase) {
               case 0:
                  this.blinkPhase = 2;
                  break;
               case 1:
                  this.blinkPhase = 3;
                  break;
               case 2:
                  this.blinkPhase = 1;
                  break;
               default:
                  this.blinkPhase = 0;
               }

               // While placing, the cursor is drawn on the back slot comboCount. When not placing,
               // the corners drawn above already mark the selection.
               if (this.pendingSlot >= 0) {
                  this.drawIcon(70 + this.comboCount % 8 * 27, 171, this.badgeImages[17 + this.blinkPhase2]);
                  this.drawIcon(77 + this.comboCount % 8 * 27, 166, this.badgeImages[14]);
                  this.drawIcon(79 + this.comboCount % 8 * 27, 166, this.badgeImages[15]);
               }
            } else {
               --this.animTick3;
            }

            this.graphics.translate(0, -16);
            this.initLayout(this.screenHeight - 64 - 15, 79, 1);
            this.drawSlot(2, this.screenHeight2 - this.bannerY, this.buttonIds[7]);
            // The prompt is shown only when not placing. Items below 6 use 38 + comboCount, and
            // later items use 19 + comboCount.
            if (this.pendingSlot < 0) {
               if (this.comboCount + 3 < 6) {
                  this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[35 + this.comboCount + 3], this.cursor, this.colorWhite());
               } else {
                  this.drawWrappedText(46, this.screenHeight2 - this.seed, 126, 38, GameText.hubPrompts[21 + this.comboCount - 5 + 3], this.cursor, this.colorWhite());
               }
            }

            this.drawStatusIcons(4, 0, 6);
         }

         // This runs after every panel, so charCursor follows drawState whichever option is open.
         if (this.drawState == -1) {
            this.charCursor = 0;
         } else {
            this.charCursor = 1;
         }

         // The chosen option's icon moves from its costTable position to 60, -92 from the centre
         // over five animTick3 steps. The step is divided by 5 before it is multiplied, so a start
         // x of -40 gives 20 per step and lands at 0 when animTick3 is 2.
         this.drawSprite(this.centerX + (this.animTick3 >= 5 ? 60 : this.costTable[this.difficulty][0] + (60 - this.costTable[this.difficulty][0]) / 5 * this.animTick3), this.centerY + (this.animTick3 >= 5 ? -92 : this.costTable[this.difficulty][1] + (-92 - this.costTable[this.difficulty][1]) / 5 * this.animTick3), this.imageIds2[this.difficulty < 4 ? this.difficulty : 43]);
      }

   }
}

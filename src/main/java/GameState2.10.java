/*
 * Runs a canvas game whose player, menu and object state live in scalar fields and twenty-entry
 * parallel arrays. spawnObject fills the first free object slot from the ten-entry row of
 * AnimTable for its type. updateGame runs once per frame: it may raise a menu state from progress
 * bits, advances the simulation only while menuState is zero, and always paints. updateState3 runs
 * first in that simulation step and applies the single queued request in nextState2 against the
 * current state, adjusting facing, playerX and subState. Every path through it resets nextState2
 * to -1, so each request is used once.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2 extends Canvas implements Runnable {
   int laneTop;
   int laneMid;
   int laneBottom;
   int centerReady;
   int frameCounter;
   int centerLockRight;
   /**
    * Four counters, each lowered by one per updateState3 call and held at zero.
    */
   public int[] cooldowns = new int[4];
   public final int maxRows;
   public final int[] frameIds;
   public int comboPhase;
   public int leftUnitType;
   public int playerY;
   int[] values;
   int tick;
   int[] counts2;
   int bits;
   int menuState;
   int abortCode;
   int level;
   int stage;
   int attempts;
   int actionCounter;
   int state;
   int nextState2;
   int subState;
   int health;
   int boostBar;
   int altFlag;
   int lastAction;
   int dropFlag;
   int activeUnit;
   int actionFlags;
   int pending;
   int centerX;
   int facing2;
   int playerX;
   int playerLane;
   int flip;
   int bobOffset;
   int animId;
   int flashTimer2;
   int themeId;
   int bottomMargin;
   /**
    * Per-slot marker where -1 means the slot is free; spawnObject claims a slot by setting 0.
    */
   int[] blockedLanes;
   int[] animIds;
   int[] hitBoxes;
   int[] currentValues;
   int[] cellTypes;
   int[] cellValues;
   int[] attackTicks;
   int[] cellPositions;
   int[] cellActive;
   int[] cellBlocked;
   int[] objFlags;
   int[] objSpeed;
   int[] cellStacks;
   int[] spriteFacing;
   int[] spriteX2;
   int[] ys;
   int[] flags2;
   int[] cellCooldown;
   int[] durations;
   int[] leftExtent;
   int[] baseX;
   int[] anchorX;
   int[] objTouch;
   int[] buffer;
   int dialogType;
   public final int levelCount;
   public final int maxColumns;
   public final int slotCount;
   /**
    * Per-slot frame array; in the shown code only type 37 assigns one, AnimTable.frames.
    */
   int[][] objFrames;
   int seed;

   // Returns the slot used, or 20 when every slot is taken.
   int spawnObject(int type, int x, int y) {
      // slot is declared outside the loop so its final value is the return; with no free slot the
      // loop ends at 20.
      int slot;
      for(slot = 0; slot < 20; ++slot) {
         if (this.blockedLanes[slot] == -1) {
            this.blockedLanes[slot] = 0;
            this.animIds[slot] = -1;
            // AnimTable holds ten entries per type, and entries 0 to 4 of that row give the
            // starting value, duration, leftExtent, image index and buffer; type 3, for example,
            // reads table[30] through table[34].
            this.hitBoxes[slot] = AnimTable.table[type * 10];
            this.currentValues[slot] = this.hitBoxes[slot];
            this.cellTypes[slot] = type;
            this.cellValues[slot] = 12;
            this.attackTicks[slot] = 10;
            // Starting position is randomRange(0, 6) shifted up by 5; type 37 later overrides it
            // with 15.
            this.cellPositions[slot] = this.randomRange(0, 6) + 5;
            this.cellActive[slot] = 0;
            this.cellBlocked[slot] = 0;
            this.objFlags[slot] = 0;
            this.objSpeed[slot] = this.randomRange(0, 4);
            this.cellStacks[slot] = 0;
            this.spriteX2[slot] = x;
            this.ys[slot] = y;
            this.flags2[slot] = 0;
            // The type switch below runs after this call, so type 29's cellCooldown of -15
            // replaces whatever it stored.
            this.resetCooldown(slot);
            // Facing is 0 when the player is strictly right of the spawn x, otherwise 1, including
            // equal x.
            this.spriteFacing[slot] = this.playerX > x ? 0 : 1;
            this.durations[slot] = AnimTable.table[type * 10 + 1];
            this.leftExtent[slot] = AnimTable.table[type * 10 + 2];
            this.baseX[slot] = ImageTable.ids[AnimTable.table[type * 10 + 3]];
            this.anchorX[slot] = this.baseX[slot];
            this.objTouch[slot] = 0;
            this.buffer[slot] = AnimTable.table[type * 10 + 4];
            // Per-type overrides run after the defaults above, so they replace them for that slot.
            switch(type) {
            case 29:
               this.cellCooldown[slot] = -15;
               this.cellValues[slot] = 0;
               break;
            case 37:
               this.cellValues[slot] = 0;
               this.attackTicks[slot] = 0;
               this.objFrames[slot] = AnimTable.frames;
               this.cellPositions[slot] = 15;
               break;
            case 38:
               this.cellValues[slot] = 0;
               break;
            case 40:
               this.baseX[slot] = this.frameIds[24];
               this.anchorX[slot] = this.baseX[slot];
               break;
            default:
               break;
            }

            // On level 1 stage 40 the starting value is halved by integer division, e.g. 15
            // becomes 7, and currentValues is copied again to match.
            if (this.level == 1 && this.stage == 40) {
               this.hitBoxes[slot] /= 2;
               this.currentValues[slot] = this.hitBoxes[slot];
            }
            // Leaves after the first free slot, so one call fills at most one slot.
            break;
         }
      }

      return slot;
   }

   void updateGame() {
      // Each check needs its bit in bits clear; they run in order and each overwrites menuState,
      // so when several hold the last true one wins, e.g. low health gives 62 even if the boost
      // check also passed.
      if ((this.bits & 32) == 0 && this.counts2[0] >= 2) {
         this.menuState = 61;
      }

      if ((this.bits & 8) == 0 && this.counts2[0] >= 1) {
         this.menuState = 59;
      }

      if ((this.bits & 16) == 0 && this.boostBar >= 125) {
         this.menuState = 60;
      }

      if ((this.bits & 64) == 0 && this.health <= 250) {
         this.menuState = 62;
      }

      if ((this.bits & 128) == 0 && this.abortCode == 50 && this.actionCounter == 38) {
         this.menuState = 63;
      }

      // Simulation runs only while no menu state is set; paintFrame below still runs every frame.
      if (this.menuState == 0) {
         this.updateState3();
         // themeId 8357571 selects updateState and checkAttackHits; any other value uses
         // updateBoard and checkAttackHitsAndMove.
         if (this.themeId == 8357571) {
            this.updateState();
         } else {
            this.updateBoard();
         }

         this.updatePlayer();
         this.updateCamera();
         // Enemies, sprites and hit checks pause once actionCounter reaches 10.
         if (this.actionCounter < 10) {
            this.updateAllEnemies();
            this.updateSprites();
            if (this.themeId == 8357571) {
               this.checkAttackHits();
            } else {
               this.checkAttackHitsAndMove();
            }
         }

         this.updateActiveSlots();
         this.update2();
      }

      this.paintFrame();
   }

   void updateState3() {
      // While dropFlag is positive, requests 1 and 2 from state 0 are ignored and request 13 is
      // refused.
      if (this.dropFlag > 0) {
         --this.dropFlag;
      }

      for(int i = 0; i < 4; ++i) {
         if (this.cooldowns[i] > 0) {
            --this.cooldowns[i];
         }
      }

      // Dispatches on the queued request; -1, meaning none, matches no case and only reaches the
      // clearing at the end.
      switch(this.nextState2) {
      case 0:
         this.animId = this.frameIds[this.themeId == 8357571 ? 24 : 0];
         this.actionFlags = 0;
         this.flip = 0;
         this.bobOffset = 0;
         // Leaving state 1 or 2 outside theme 8357571 moves playerX 3 toward facing: +3 for facing
         // 0, -3 for facing 1.
         if (this.themeId != 8357571 && (this.state == 1 || this.state == 2)) {
            if (this.facing2 == 0) {
               this.playerX += 3;
            } else {
               this.playerX -= 3;
            }
         }

         this.state = this.nextState2;

         // No break after this loop; control falls into the default case's break.
         for(int i = 0; i < 20; ++i) {
            this.cellStacks[i] = 0;
         }
      case 17:
      default:
         break;
      case 1:
      case 2:
         // Any request 1 or 2 made in state 32 goes to state 8 regardless of direction.
         if (this.state == 32) {
            this.state = 8;
            this.subState = 0;
         } else {
            switch(this.state) {
            case 0:
               if (this.dropFlag > 0) {
                  break;
               }

               this.state = this.nextState2;
               this.subState = 0;
               // Request 2 ends with facing 0 and request 1 with facing 1; turning shifts playerX
               // by 9, e.g. facing 1 at x 100 with request 2 gives facing 0 at x 91.
               if (this.nextState2 == 2) {
                  if (this.facing2 == 1) {
                     this.facing2 = 0;
                     this.playerX -= 9;
                  }
                  break;
               }

               if (this.facing2 == 0) {
                  this.facing2 = 1;
                  this.playerX += 9;
               }
               break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
               // Bit 2 of actionFlags is set only when the request matches facing (2 with facing
               // 0, 1 with facing 1) and subState is 1 to 3.
               if (this.facing2 == 0 && this.nextState2 != 2 || this.facing2 == 1 && this.nextState2 != 1 || this.subState < 1 || this.subState > 3) {
                  break;
               }

               this.actionFlags |= 2;
               break;
            case 20:
            case 22:
               // States 20 and 22 turn toward the request with the same 9-pixel shift, then fall
               // through to set pending like 21 and 23.
               if (this.nextState2 == 1) {
                  if (this.facing2 == 0) {
                     this.playerX += 9;
                  }

                  this.facing2 = 1;
               } else {
                  if (this.facing2 == 1) {
                     this.playerX -= 9;
                  }

                  this.facing2 = 0;
               }
            case 21:
            case 23:
               this.pending = 1;
               if (this.themeId != 8357571) {
                  this.animId = this.frameIds[23];
               }
            }

            // After the state handling, comboPhase moves from 1 to 2 when leftUnitType is 11,
            // playerLane equals one of the three lanes and playerY is within 6 of it.
            if (this.leftUnitType == 11 && this.comboPhase == 1 && (this.playerLane == this.laneTop || this.playerLane == this.laneMid || this.playerLane == this.laneBottom) && abs(this.playerY - this.playerLane) < 7) {
               this.comboPhase = 2;
            }
         }
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 31:
         // These requests are taken unconditionally and restart subState.
         this.state = this.nextState2;
         this.subState = 0;
         break;
      case 13:
         // Needs state 0 or 32, dropFlag at zero and at least 125 boost; 125 is spent, e.g. 300
         // leaves 175.
         if ((this.state == 0 || this.state == 32) && this.dropFlag <= 0 && this.boostBar >= 125) {
            this.boostBar -= 125;
            if (this.themeId == 8357571) {
               this.state = 14;
            } else {
               // activeUnit 0 to 3 selects states 14 to 17; theme 8357571 always uses 14.
               switch(this.activeUnit) {
               case 0:
                  this.state = 14;
                  break;
               case 1:
                  this.state = 15;
                  break;
               case 2:
                  this.state = 16;
                  break;
               case 3:
                  this.state = 17;
               }
            }

            this.subState = 0;
         }
         break;
      case 18:
      case 19:
         if (this.themeId == 8357571) {
            // In theme 8357571, state 32 drops request 18 and returns to idle state 0 on request
            // 19.
            if (this.state == 32) {
               if (this.nextState2 == 18) {
                  this.nextState2 = -1;
                  return;
               }

               this.animId = this.frameIds[this.themeId == 8357571 ? 24 : 0];
               this.bobOffset = 0;
               this.state = 0;
               break;
            }

            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
               break;
            }

            // Repeating 18 early (subState up to 2) enters 32; repeating 19 with subState up to 3
            // sets bit 1 of actionFlags.
            if (this.state == 18 && this.nextState2 == 18 && this.subState <= 2) {
               this.state = 32;
               this.subState = 0;
            }

            if (this.state == 19 && this.nextState2 == 19 && this.subState <= 3) {
               this.actionFlags |= 1;
            }
            break;
         }

         // Outside theme 8357571, state 32 keeps its state for the request matching facing (18
         // with facing 0, 19 with facing 1) and returns to idle for any other.
         if (this.state == 32) {
            if (this.nextState2 != 18 || this.facing2 != 0) {
               if (this.nextState2 != 19 || this.facing2 != 1) {
                  this.animId = this.frameIds[this.themeId == 8357571 ? 24 : 0];
                  this.bobOffset = 0;
                  this.state = 0;
                  break;
               }

               this.nextState2 = -1;
               return;
            }

            this.nextState2 = -1;
         } else if (this.state == 0) {
            this.state = this.nextState2;
            this.subState = 0;
         } else {
            // A repeat matching facing within subState 2 enters 32; a repeat against facing within
            // subState 3 turns the player, sets animId to frameIds[1] and shifts playerX instead.
            if (this.state == 18 && this.nextState2 == 18 && this.facing2 == 0 || this.state == 19 && this.nextState2 == 19 && this.facing2 == 1) {
               if (this.subState <= 2) {
                  this.state = 32;
                  this.subState = 0;
               }
            }

            if (this.state == 18 && this.nextState2 == 18 && this.facing2 == 1 || this.state == 19 && this.nextState2 == 19 && this.facing2 == 0) {
               if (this.subState > 3) {
                  break;
               }

               if (this.state == 18) {
                  this.facing2 = 0;
                  this.animId = this.frameIds[1];
                  if (this.state == 1) {
                     this.playerX -= 18;
                  } else {
                     this.playerX -= 20;
                  }

                  this.bobOffset = 0;
                  break;
               }

               this.facing2 = 1;
               this.animId = this.frameIds[1];
               if (this.state == 1) {
                  this.playerX += 18;
               } else {
                  this.playerX += 20;
               }

               this.bobOffset = 0;
            }
         }
         break;
      case 20:
         // Request 20 needs playerLane below laneTop in value, with laneMid gated by centerReady
         // and laneBottom by frameCounter; from state 0 it enters 20, from a facing-matched 18 or
         // 19 early or from 32 it becomes 21.
         if (this.playerLane > this.laneTop && (this.playerLane != this.laneMid || this.centerReady != 0) && (this.playerLane != this.laneBottom || this.frameCounter != 0)) {
            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
            } else if ((this.state == 18 && this.facing2 == 0 || this.state == 19 && this.facing2 == 1 || this.state == 32) && (this.subState <= 2 || this.state == 32)) {
               this.state = 21;
               this.subState = 0;
            }
         }
         break;
      case 22:
         // Request 22 needs playerLane above laneBottom in value, gated by frameCounter on laneTop
         // and centerLockRight on laneMid.
         if (this.playerLane < this.laneBottom && (this.playerLane != this.laneTop || this.frameCounter != 0) && (this.playerLane != this.laneMid || this.centerLockRight != 0)) {
            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
            }

            // Checked after the state 0 branch, which sets state 22 and so never also matches
            // here; from 18 or 19 with subState up to 1, or from 32, the state becomes 23.
            if ((this.state == 18 || this.state == 19 || this.state == 32) && (this.subState <= 1 || this.state == 32)) {
               this.state = 23;
               this.subState = 0;
            }
         }
         break;
      case 24:
      case 25:
         // In theme 8357571 requests 24 and 25 only turn the player (25 to facing 0, 24 to facing
         // 1) without changing state.
         if (this.themeId == 8357571) {
            if (this.nextState2 == 25) {
               if (this.facing2 == 1) {
                  this.facing2 = 0;
                  this.playerX -= 9;
               }
            } else if (this.facing2 == 0) {
               this.facing2 = 1;
               this.playerX += 9;
            }
         } else {
            if (this.state == 32) {
               this.animId = this.frameIds[0];
               this.bobOffset = 0;
               this.state = 0;
               break;
            }

            if (this.state == 0) {
               this.state = this.nextState2;
               this.subState = 0;
               if (this.nextState2 == 25) {
                  if (this.facing2 == 1) {
                     this.facing2 = 0;
                     this.playerX -= 9;
                  }
               } else if (this.facing2 == 0) {
                  this.facing2 = 1;
                  this.playerX += 9;
               }
            }

            // Also true right after entering from state 0; assigns exactly 1, clearing any other
            // actionFlags bits.
            if (this.state == 24 || this.state == 25) {
               this.actionFlags = 1;
            }
         }
         break;
      case 34:
         this.state = this.nextState2;
         this.subState = 0;
         break;
      case 36:
         // Request 36 is refused in the listed states; otherwise it is entered with flashTimer2
         // reset to 0; both paths clear the request and return here.
         switch(this.state) {
         case -1:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 20:
         case 21:
         case 22:
         case 23:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 33:
         case 34:
         case 36:
            this.nextState2 = -1;
            return;
         default:
            this.state = this.nextState2;
            this.subState = 0;
            this.flashTimer2 = 0;
            this.nextState2 = -1;
            return;
         }
      }

      // Shared clearing for every case that breaks out of the switch.
      this.nextState2 = -1;
   }
}

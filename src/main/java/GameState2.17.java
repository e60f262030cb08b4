/*
 * Runs the per-frame combat and drawing logic of a Canvas game over fixed pools: 20 unit slots
 * indexed by lane, whose kind sits in blockedLanes, and 25 effect slots held in active,
 * enemyKinds, cellX, cellY and related arrays. The strike methods scan the unit slots for hits and
 * pass each hit to tryAdvance or setActing, which set animIds, may add to timea, and end in
 * killUnit. tryLunge, tryDash and tryHitBy test the reverse direction, a unit or effect
 * overlapping the player, and put the player into a reaction state. Effects are created through
 * spawnEffect or spawnNextSprite, which both fill a free slot via initSprite. paintFrame draws one
 * frame, and activeCount, set to 2 on every hit, is stepped by drawRoundHeader to choose boxY from
 * steps.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameState2 extends Canvas implements Runnable
{

	Graphics graphics;
	EntityUpdater renderer;
	int tick;
	int laneTop;
	int laneMid;
	int laneBottom;
	int startValue = 1166;
	boolean running = true;
	
	int scoreMultiplier = 1;
	
	boolean noBlend = false;
	/**
	 * Entry 3 doubles every timea gain in tryAdvance while it is above zero.
	 */
	public int[] cooldowns = new int[4];
	public int cursor;
	public int attackPower;
	/**
	 * Set to 2 by every successful strike or hit; drawRoundHeader then steps it to 3 and holds it
	 * there, using it as an index into steps.
	 */
	public int activeCount;
	public final int cellCount;
	public final int[] layoutRows;
	public final int[] spriteIds;
	
	public final int[] frameIds;
	
	public final int[] buttonIds;
	public final int[] badgeImages;
	public int comboPhase;
	public int leftUnitType;
	public int elapsed;
	public int[] iconIndices;
	public int[] frameOffsets;
	public final int spriteLimit;
	boolean initialized;
	String caption;
	int animFrame;
	int keyCode;
	int cameraY;
	int boxY;
	int menuState;
	int level;
	int cellCode;

	int counter;
	int phase;
	int state;
	int nextState2;

	int subState;
	int[] gridHeight;
	int maxHp;
	int timeb;

	int timea;
	int total;
	int attackStep;
	int fAtt;
	int actionFlags;
	int difficulty2;
	int altFlag;
	int facing2;
	int playerY;
	int playerLane;

	int animId;
	int[] bestScores;
	int themeId;
	int mark;
	/**
	 * Per-slot kind for the 20 unit slots: the strike scans skip -1 and 23, 22 makes tryAdvance
	 * refuse, 19 pushes the unit back, and only 23 is examined by collectItems.
	 */
	int[] blockedLanes;
	int[] animIds;
	int[] hitPoints;
	int[] currentValues;
	int[] cellTypes;
	int[] cellValues;
	int[] attackTicks;
	int[] cellBlocked;
	int[] cellStacks;
	int[] spriteFacing;
	int[] spriteX2;
	int[] ys;
	int[] cellCooldown;
	int[] durations;
	int[] leftExtent;
	int[] baseX;

	int[] anchorX;
	int[] buffer;
	final int[] steps;
	/**
	 * -1 marks a free effect slot; spawnEffect and spawnNextSprite look for that value, and
	 * initSprite sets it to 0.
	 */
	int[] active;
	int[] enemyKinds;
	int[] imageIds;
	int[] objectLayer;
	int[] cellDir;
	int[] delays;
	int[] enemyCells;
	int[] cellX;
	int[] cellY;
	int[] blinkIds;
	int[] colorBuffer;
	/**
	 * Row class from initSprite: 0, 2 and 4 for exactly the top, middle and bottom lane, 1 and 3
	 * for the gaps between them, 5 below the bottom lane and -1 above the top lane, unless a kind
	 * overrides it.
	 */
	int[] frames;
	public final int baseX2;
	public final int boardOffsetY;
	public final int bottomMargin;
	int screenWidth;
	int screenHeight;
	int panelBottom;
	int spacing;
	int textTop;
	int bannerY;

	/**
	 * Scratch overlap bounds shared by the hit tests; each test rewrites all four before
	 * comparing, so values left from an earlier call never matter.
	 */
	int hitStart;
	int hitEnd;
	int rangeMin;
	int rangeMax;

	/**
	 * Hits at most one unit: the slot that checkHit accepts and whose spriteX2 is closest to
	 * playerY. The probe point is mirrored across the screen when facing2 is 0. Example:
	 * screenWidth 240, cameraY 20, playerY 80 gives a probe of 240 - 100 + 10 = 150; with facing2
	 * 1 it is 110.
	 */
	void strikeNearest() {
		// Sentinel distance; if it survives the scan, no slot was hit and nothing changes.
		int bestDist = 99999999;
		int bestLane = 0;
		
		for(int lane = 0; lane < 20; ++lane) {
			switch (this.blockedLanes[lane]) {
			case -1:
			case 23:
				break;
			default:
				if (this.checkHit(this.facing2 == 0
							? this.screenWidth - (this.cameraY + this.playerY) + 10
							: this.cameraY + this.playerY + 10, lane)
						&& bestDist > this.abs(this.spriteX2[lane] - this.playerY)) {
					bestDist = this.abs(this.spriteX2[lane] - this.playerY);
					bestLane = lane;
				}
			}
		}

		if (bestDist != 99999999) {
			// activeCount is raised even when tryAdvance later refuses the hit and the method
			// returns early.
			this.activeCount = 2;
	
				// State 10 bypasses tryAdvance's guards and timea gain: setActing always kills the
				// unit.
				if (this.state == 10) {
					this.setActing(bestLane);
				} else if (!this.tryAdvance(bestLane)) {
					return;
				}

				if (this.state == 7 || this.state == 8 || this.state == 9 || this.state == 10 || this.state == 11
						|| this.state == 12) {
					// Only state 9 adds effect 63, placed 15 pixels to the side given by
					// spriteFacing (positive when 0), after the unit has already been killed.
					if (this.state == 9) {
						this.spawnEffect(63, this.spriteX2[bestLane] + (this.spriteFacing[bestLane] == 0 ? 15 : -15),
								this.ys[bestLane], 0, 0);
					}
				}
		}
	}

	/**
	 * Hits every eligible slot that checkHit accepts at pos, unlike strikeNearest, which takes
	 * one. A refused hit ends only that slot's switch, so the scan continues with the next slot
	 * and activeCount is not raised for it.
	 */
	void strikeAt(int pos) {
		int index = 0;

		for(int lane = 0; lane < 20; ++lane) {
			switch (this.blockedLanes[lane]) {
			case -1:
			case 23:
				break;
			default:
				if (this.checkHit(pos, lane)) {
					if (this.state == 10) {
						this.setActing(lane);
					} else if (!this.tryAdvance(lane)) {
						break;
					}

					this.activeCount = 2;
				}
			}
		}

	}
	
	/**
	 * Same scan as strikeAt, with checkHitAt receiving span and width as extra arguments for the
	 * overlap test.
	 */
	void strikeInRange(int pos, int span, int width) {
		int index = 0;
		
		for(int lane = 0; lane < 20; ++lane) {
			switch (this.blockedLanes[lane]) {
			case -1:
			case 23:
				break;
			default:
				if (this.checkHitAt(pos, lane, span, width)) {
					if (this.state == 10) {
						this.setActing(lane);
					} else if (!this.tryAdvance(lane)) {
						break;
					}

					this.activeCount = 2;
				}
			}
		}

	}

	/**
	 * Decides whether a struck unit dies; false leaves it alive. The first switch applies per-type
	 * guards, most of which push the unit 8 pixels along facing2 and spawn effect 21 beside it
	 * before refusing. The second switch adds to timea by state and sets the death animation, then
	 * killUnit runs. Example: scoreMultiplier 2, state 4, cooldowns[3] 3 gives timea += 2 * 7 * 2
	 * = 28.
	 */
	boolean tryAdvance(int lane) {
		if (this.blockedLanes[lane] == 22) {
			return false;
		} else {
			switch (this.state) {
			case 1:
			case 2:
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
			case 20:
			case 21:
			case 22:
			case 23:
			case 31:
				// Kind 19 always deflects in these states, whatever the cell type.
				if (this.blockedLanes[lane] == 19) {
					this.actionFlags = 1;
					this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
					this.spawnEffect(21,
							this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
							this.ys[lane], 0, lane);
					return false;
				}

				switch (this.cellTypes[lane]) {
				case 23:
				case 24:
					// Types 23 and 24 refuse only when cellValues is 5 and attackTicks has reached
					// 6; otherwise execution falls into default and the hit proceeds.
					if (this.cellValues[lane] == 5) {
						if (this.attackTicks[lane] >= 6) {
							return false;
						}
					}
				default:
					break;
				case 29:
					return false;
				case 33:
						// Each value has its own attackTicks window: value 8 deflects at 3 or
						// below, value 9 at 5 or below, and value 10 at 10 or below and again at
						// exactly 20.
						switch (this.cellValues[lane]) {
						case 8:
							if (this.attackTicks[lane] <= 3) {
								this.actionFlags = 1;
							}
							break;
						case 9:
							if (this.attackTicks[lane] <= 5) {
								this.actionFlags = 1;
							}
							break;
						case 10:
							if (this.attackTicks[lane] > 10 && this.attackTicks[lane] != 20) {
								break;
							}
							this.actionFlags = 1;
							break;
						}

						if (this.actionFlags == 1) {
							this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
							this.spawnEffect(21,
									this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
									this.ys[lane], 0, lane);
							return false;
						}
					break;
				case 34:
					switch (this.cellValues[lane]) {
					case  6:
					case  8:
					case  9:
					case 10:
						this.actionFlags = 1;
						break;
					}

					if (this.actionFlags == 1) {
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
					break;
				case 35:
					switch (this.cellValues[lane]) {
					case  6:
					case 10:
						if (this.attackTicks[lane] == 2) {
							this.actionFlags = 1;
						}
						break;
					// Value 8 has three bands: 10 or below deflects, 11 to 26 refuses with no
					// effect, and above 26 lets the hit through.
					case  8:
						if (this.attackTicks[lane] <= 10) {
							this.actionFlags = 1;
							break;
						}
						if (this.attackTicks[lane] <= 26) {
							return false;
						}
						break;
					case  9:
						if (this.attackTicks[lane] <= 16) {
							this.actionFlags = 1;
						}
						break;
					}

					if (this.actionFlags == 1) {
						this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
					break;
				case 39:
					// The check reads iconIndices[6] and elapsed rather than the unit's own
					// counters; when it matches, moveCost is applied with 10 instead of a push.
					if (	this.iconIndices[6] == 6 && this.elapsed > 88
								|| this.iconIndices[6] == 7 && this.elapsed >= 45) {
						this.moveCost(lane, 10);
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
					break;
				case 40:
					switch (this.cellValues[lane]) {
					case 8:
						this.spriteX2[lane] += this.facing2 == 0 ? 8 : -8;
						this.spawnEffect(21,
								this.spriteX2[lane] + (this.spriteFacing[lane] == 0 ? 15 : -15),
								this.ys[lane], 0, lane);
						return false;
					}
				}
				break;
			default:
				break;
			}

			switch (this.state) {
			case 1:
			case 2:
				this.timea += this.scoreMultiplier * 5 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 4;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				this.timea += this.scoreMultiplier * 7 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = this.difficulty2 == 1 ? 5 : 6;
				break;
			case 7:
				this.timea += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 9;
				break;
			case 8:
				// With this themeId, state 8 kills without adding to timea.
				if (this.themeId != 8357571) {
					this.timea += this.scoreMultiplier * 5 * (this.cooldowns[3] > 0 ? 2 : 1);
				}

				this.animIds[lane] = 10;
				break;
			case 9:
				this.timea += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 11;
				break;
			case 10:
				this.timea += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 12;
				break;
			case 11:
				this.timea += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 13;
				break;
			case 12:
				this.timea += this.scoreMultiplier * 10 * (this.cooldowns[3] > 0 ? 2 : 1);
				// State 12 also adds 20 to timeb, capped at maxHp, and spawns effect 67 at the
				// player position. Example: maxHp 100 and timeb 90 end at 100.
				this.timeb += 20;
				if (this.timeb > this.maxHp) {
					this.timeb = this.maxHp;
				}

				this.spawnEffect(67, this.playerY, this.playerLane, 0, 0);
				this.animIds[lane] = 14;
				break;
			case 14:
				this.animIds[lane] = 16;
				break;
			case 15:
				// State 15 counts hits per slot in cellStacks and refuses once the count reaches
				// gridHeight[1] + 1; with gridHeight[1] 2 and a count starting at 0, three hits
				// succeed and the fourth is refused.
				if (this.cellStacks[lane] >= this.gridHeight[1] + 1) {
					return false;
				}

				++this.cellStacks[lane];
				this.animIds[lane] = 17;
				break;
			case 16:
				this.animIds[lane] = 18;
				break;
			case 20:
			case 21:
			case 22:
			case 23:
				this.timea += this.scoreMultiplier * 5 * (this.cooldowns[3] > 0 ? 2 : 1);
				this.animIds[lane] = 4;
				break;
			case 31:
				this.animIds[lane] = 15;
				break;
			case 36:
				this.animIds[lane] = 16;
			}

			// Every path that reaches here kills the unit, including states with no case above,
			// which leave animIds unchanged.
			this.killUnit(lane);
			return true;
		}
	}

	/**
	 * Kill path used in state 10: no guards and no timea gain; animIds is set to 12 only when the
	 * kind is not 22, and killUnit runs either way.
	 */
	void setActing(int lane) {
		if (this.blockedLanes[lane] != 22) {
			this.animIds[lane] = 12;
		}

		this.killUnit(lane);
	}

	/**
	 * Tests whether the unit in lane reaches the player, who must be on exactly the same row, and
	 * on a hit puts the player into state 26. The player's box spans 21 pixels, and the unit's
	 * reach extends from spriteX2 in the direction given by spriteFacing. Example: facing2 0 and
	 * playerY 100 give 117 and 96; a unit at 110 facing 1 with reach 20 gives 90 to 110, and since
	 * 117 > 90 and 96 < 110 it counts as a hit.
	 */
	boolean tryLunge(int lane, int reach) {
		switch (this.state) {
		case -1:
		case 14:
		case 15:
		case 16:
		case 17:
		case 27:
		case 28:
		case 34:
		case 36:
			return false;
		default:
			switch (this.blockedLanes[lane]) {
			case -1:
				return false;
			default:
				if (this.playerLane == this.ys[lane]) {
					if (this.facing2 == 0) {
						this.hitStart = this.playerY + 17;
						this.hitEnd = this.playerY - 4;
					} else {
						this.hitStart = this.playerY + 4;
						this.hitEnd = this.playerY - 17;
					}

					if (this.spriteFacing[lane] == 1) {
						this.rangeMin = this.spriteX2[lane] - reach;
						this.rangeMax = this.spriteX2[lane];
					} else {
						this.rangeMin = this.spriteX2[lane];
						this.rangeMax = this.spriteX2[lane] + reach;
					}

					if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
						// Type 29 reports a hit to the caller without changing any player state.
						if (this.cellTypes[lane] == 29) {
							return true;
						}

						// When leftUnitType is 12 and comboPhase is 1, a hit from any type except
						// 23 or 24 is turned aside: comboPhase moves to 2, effect 21 appears in
						// front of the player, and false is returned.
						if (this.leftUnitType == 12 && this.comboPhase == 1) {
							boolean unshielded = this.cellTypes[lane] != 23
								&& this.cellTypes[lane] != 24;

							boolean parried = unshielded;

							if (parried) {
								this.comboPhase = 2;
								this.spawnEffect(21,
										this.playerY + (this.facing2 == 0 ? 15 : -15), this.playerLane, 0, 0);
								return false;
							}
						}

						this.activeCount = 2;
						// A player facing away is shifted 9 pixels while turning; facing2 is then
						// set to the opposite of spriteFacing in every case.
						if (this.spriteFacing[lane] == 1) {
							if (this.facing2 == 1) {
								this.facing2 = 0;
								this.playerY -= 9;
							}
						} else if (this.facing2 == 0) {
							this.facing2 = 1;
							this.playerY += 9;
						}

						this.facing2 = this.spriteFacing[lane] ^ 1;
						this.state = 26;
						this.nextState2 = -1;
						this.subState = 0;
						this.attackStep = 0;
						++this.fAtt;
						// The frameIds index depends only on themeId: 28 for that value, otherwise
						// 4.
						this.animId = this.frameIds[this.themeId == 8357571 ? 28 : 4];
						this.applyPenalty(lane);
						this.spawnEffect(1,
								this.playerY + (this.facing2 == 0 ? 0 : 0), this.playerLane, 0, 0);
						// Snap the player back onto the nearest lane
						if (this.playerLane != this.laneTop && this.playerLane != this.laneMid
								&& this.playerLane != this.laneBottom) {
							// A row less than 18 past a lane snaps up to that lane. Example:
							// laneTop 40, laneMid 80 and playerLane 60 is not below 58 but is
							// below 98, so it becomes laneMid.
							if (this.playerLane < this.laneTop + 18) {
								this.playerLane = this.laneTop;
							} else if (this.playerLane < this.laneMid + 18) {
								this.playerLane = this.laneMid;
							} else {
								this.playerLane = this.laneBottom;
							}
						}

						return true;
					}

					return false;
				}

			}

			return false;

		}

	}

	/**
	 * Like tryLunge, but it accepts a row difference of up to 8, has no type-29 case, calls
	 * neither applyPenalty nor the lane snap, and leaves the player in state 27, pushed 10 pixels
	 * along the new facing.
	 */
	boolean tryDash(int lane, int reach) {
		switch (this.state) {
		case -1:
		case 14:
		case 15:
		case 16:
		case 17:
		case 27:
		case 28:
		case 34:
		case 36:
			return false;
		default:
			switch (this.blockedLanes[lane]) {
			case -1:
				return false;
			default:
				if (this.abs(this.playerLane - this.ys[lane]) <= 8) {
					if (this.facing2 == 0) {
						this.hitStart = this.playerY + 17;
						this.hitEnd = this.playerY - 4;
					} else {
						this.hitStart = this.playerY + 4;
						this.hitEnd = this.playerY - 17;
					}

					if (this.spriteFacing[lane] == 1) {
						this.rangeMin = this.spriteX2[lane] - reach;
						this.rangeMax = this.spriteX2[lane];
					} else {
						this.rangeMin = this.spriteX2[lane];
						this.rangeMax = this.spriteX2[lane] + reach;
					}

					if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
						if (this.leftUnitType == 12 && this.comboPhase == 1) {
							boolean unshielded = this.cellTypes[lane] != 23
								&& this.cellTypes[lane] != 24;

							boolean parried = unshielded;

							if (parried) {
								this.comboPhase = 2;
								this.spawnEffect(21,
										this.playerY + (this.facing2 == 0 ? 15 : -15), this.playerLane, 0, 0);
								return false;
							}
						}

						this.activeCount = 2;
						this.facing2 = this.spriteFacing[lane] ^ 1;
						this.state = 26;
						this.nextState2 = -1;
						this.subState = 0;
						this.attackStep = 0;
						++this.fAtt;
						this.animId = this.frameIds[this.themeId == 8357571 ? 28 : 4];
						this.state = 27;
						this.playerY += this.facing2 == 0 ? 10 : -10;
						this.spawnEffect(1,
								this.playerY + (this.facing2 == 0 ? 0 : 0), this.playerLane, 0, 0);
						return true;
					}

					return false;
				}

			}

			return false;
		}
	}

	/**
	 * Hit test for an effect slot rather than a unit slot. It uses cellX, cellY and cellDir;
	 * reachA and reachB give the reach on the two sides and are swapped when cellDir is not 1.
	 * Example: cellX 50, cellDir 1, reachA 10, reachB 4 gives a range of 40 to 54.
	 */
	boolean tryHitBy(int unit, int reachA, int reachB) {
		switch (this.state) {
		case -1:
		case 14:
		case 15:
		case 16:
		case 17:
		case 27:
		case 28:
		case 34:
		case 36:
			return false;
		default:
			if (this.playerLane == this.cellY[unit]) {
				if (this.facing2 == 0) {
					this.hitStart = this.playerY + 17;
					this.hitEnd = this.playerY - 4;
				} else {
					this.hitStart = this.playerY + 4;
					this.hitEnd = this.playerY - 17;
				}

				if (this.cellDir[unit] == 1) {
					this.rangeMin = this.cellX[unit] - reachA;
					this.rangeMax = this.cellX[unit] + reachB;
				} else {
					this.rangeMin = this.cellX[unit] - reachB;
					this.rangeMax = this.cellX[unit] + reachA;
				}

				if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
					// These kinds report a hit without changing the player's state.
					switch (this.enemyKinds[unit]) {
					case 2:
					case 3:
					case 4:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
					case 50:
						return true;
					default:
						// During the combo window the hit is absorbed; unlike in tryLunge, true is
						// returned, and effect 21 goes into a free slot after unit.
						if (this.leftUnitType == 12 && this.comboPhase == 1) {
							this.comboPhase = 2;
							this.spawnNextSprite(21,
									this.playerY + (this.facing2 == 0 ? 15 : -15), this.playerLane, 0, 0, unit);
							return true;
						}

						this.activeCount = 2;
						// Kind 14 keeps the current facing, kind 7 faces the same way as cellDir,
						// and every other kind faces opposite to it.
						if (this.enemyKinds[unit] != 14) {
							this.facing2 = this.cellDir[unit] ^ 1;
						}

						if (this.enemyKinds[unit] == 7) {
							this.facing2 = this.cellDir[unit];
						}

						this.state = 26;
						this.nextState2 = -1;
						this.subState = 0;
						this.attackStep = 0;
						++this.fAtt;
						this.animId = this.frameIds[this.themeId == 8357571 ? 28 : 4];
						this.applyWeaponPenalty(unit);
						this.spawnNextSprite(1,
								this.playerY + (this.facing2 == 0 ? 0 : 0), this.playerLane, 0, 0, unit);
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Only kind-23 slots on the player's row with hitPoints of at least 3 are checked, against a
	 * 22-pixel box in front of the player and a range built from durations and leftExtent. Each
	 * overlapping call spawns effect 1 and, while buffer is positive, spends one unit of it on a
	 * trySpawn 21 pixels ahead, so buffer caps how many spawns one slot yields.
	 */
	void collectItems() {
		int count = 0;

			for(int i = 0; i < 20; ++i) {
				switch (this.blockedLanes[i]) {
				case 23:
					if (this.playerLane == this.ys[i] && this.hitPoints[i] >= 3) {
						if (this.facing2 == 0) {
							this.hitStart = this.playerY + 22;
							this.hitEnd = this.playerY;
						} else {
							this.hitStart = this.playerY;
							this.hitEnd = this.playerY - 22;
						}

						if (this.spriteFacing[i] == 1) {
							this.rangeMin = this.spriteX2[i] - this.durations[i];
							this.rangeMax = this.spriteX2[i] + this.leftExtent[i];
						} else {
							this.rangeMin = this.spriteX2[i] - this.leftExtent[i];
							this.rangeMax = this.spriteX2[i] + this.durations[i];
						}

						if (this.hitStart > this.rangeMin && this.hitEnd < this.rangeMax) {
							this.activeCount = 2;
							this.spawnEffect(1,
									this.playerY + (this.facing2 == 0 ? 13 : -13), this.playerLane + 10, 0, i);
							if (this.buffer[i] > 0) {
								--this.buffer[i];
								this.trySpawn(this.playerY + (this.facing2 == 0 ? 21 : -21), this.playerLane, i);
							}
						}
					}
				default:
				}
			}

	}

	/**
	 * Floors timeb at 0; no upper bound is applied here, unlike the maxHp cap in tryAdvance.
	 */
	void clampHealth() {
		if (this.timeb < 0) {
			this.timeb = 0;
		}

	}

	/**
	 * A slot whose currentValues is zero or below gets animIds 23 and has anchorX reset to baseX;
	 * any positive value returns it to animIds 0.
	 */
	void settleUnit(int unit) {
		if (this.currentValues[unit] <= 0) {
			this.animIds[unit] = 23;
			this.anchorX[unit] = this.baseX[unit];
		} else {
			this.animIds[unit] = 0;
		}

	}

	/**
	 * Takes the first free slot of 25; when every slot is in use, the request is dropped with no
	 * error.
	 */
	void spawnEffect(int kind, int x, int y, int dir, int source) {
		for(int slot = 0; slot < 25; ++slot) {
			if (this.active[slot] == -1) {
				this.initSprite(kind, x, y, dir, source, slot);
				return;
			}
		}

	}

	/**
	 * Fills every per-slot field before the kind switch, so kinds without a case still start from
	 * zeroed counters and a row class. source is stored in enemyCells, and several kinds also use
	 * it as an index into the unit arrays, so for those it must be a valid unit slot.
	 */
	void initSprite(int kind, int x, int y, int dir, int source, int slot) {
		this.active[slot] = 0;
		this.enemyKinds[slot] = kind;
		this.objectLayer[slot] = 0;
		this.cellDir[slot] = dir;
		this.delays[slot] = 0;
		this.cellX[slot] = x;
		this.cellY[slot] = y;
		this.blinkIds[slot] = 0;
		this.colorBuffer[slot] = 0;
		this.enemyCells[slot] = source;
		this.frames[slot] = -1;
		// Classify the row relative to the three lanes
		if (this.laneTop == y) {
			this.frames[slot] = 0;
		} else if (this.laneTop < y && y < this.laneMid) {
			this.frames[slot] = 1;
		} else if (this.laneMid == y) {
			this.frames[slot] = 2;
		} else if (this.laneMid < y && y < this.laneBottom) {
			this.frames[slot] = 3;
		} else if (this.laneBottom == y) {
			this.frames[slot] = 4;
		} else if (this.laneBottom < y) {
			this.frames[slot] = 5;
		}

		// Kind-specific setup: colorBuffer gets a start value, sometimes randomised, and some
		// kinds force frames to 5.
		switch (kind) {
		case 1:
			this.colorBuffer[slot] = -40;
			// A negative source overrides the default -40 for kind 1.
			if (source < 0) {
				this.colorBuffer[slot] = source;
			}
			break;
		case 2:
		case 3:
		case 4:
			this.colorBuffer[slot] = -10;
			// The image index steps by 3 per kind: kind 2 uses spriteIds[5], kind 3 spriteIds[8]
			// and kind 4 spriteIds[11].
			this.imageIds[slot] = this.spriteIds[5
					+ 3 * (this.enemyKinds[slot] - 2)];
			// Packs two random values, one in the low bits and one shifted up by 8, because <<
			// binds tighter than |.
			this.enemyCells[slot] = this.randomRange(0, 14)
					| this.randomRange(0, 3) << 8;
			break;
		case 5:
			if (this.cellTypes[source] == 35) {
				this.colorBuffer[slot] = -18;
			}
			break;
		case 10:
			// Kind 10 takes its start value from the source unit's type when source is a unit
			// slot, otherwise from subState in state 14, otherwise from state.
			if (source >= 0 && source < 20) {
				switch (this.cellTypes[source]) {
				case 10:
				case 16:
				case 17:
					this.colorBuffer[slot] = -21;
					break;
				case 11:
				case 12:
					this.colorBuffer[slot] = -25;
					break;
				case 18:
					this.colorBuffer[slot] = -14;
					break;
				case 34:
					if (this.attackTicks[source] % 2 == 1) {
						// Odd and even attackTicks place the effect 29 or 13 pixels along cellDir,
						// negative when cellDir is 0.
						this.cellX[slot] += this.cellDir[slot] == 0 ? -29 : 29;
						this.colorBuffer[slot] = -18;
					} else {
						this.cellX[slot] += this.cellDir[slot] == 0 ? -13 : 13;
						this.colorBuffer[slot] = -16;
					}
					break;
				case 35:
					this.colorBuffer[slot] = -26;
					break;
				case 40:
					if (this.cellValues[source] == 8) {
						switch (this.attackTicks[source]) {
						case 4:
						case 7:
							if (this.cellDir[slot] == this.spriteFacing[source]) {
								this.colorBuffer[slot] = -23;
							} else {
								this.colorBuffer[slot] = -26;
							}
							break;
						case 11:
							if (this.cellDir[slot] == this.spriteFacing[source]) {
								this.colorBuffer[slot] = -20;
							} else {
								this.colorBuffer[slot] = -24;
							}
							break;
						case 15:
						case 18:
							this.colorBuffer[slot] = -23;
						}
					} else {
						this.colorBuffer[slot] = -26;
					}
					break;
				default:
					break;
				}
			} else if (this.state == 14) {
				switch (this.subState) {
				case 3:
				case 5:
					if (this.cellDir[slot] == this.facing2) {
						this.colorBuffer[slot] = -23;
					} else {
						this.colorBuffer[slot] = -26;
					}
					break;
				case 7:
					if (this.cellDir[slot] == this.facing2) {
						this.colorBuffer[slot] = -20;
					} else {
						this.colorBuffer[slot] = -24;
					}
					break;
				case 9:
				case 11:
					this.colorBuffer[slot] = -23;
				}
			} else {
				this.colorBuffer[slot] = -26;
				if (this.state == 7 || this.state == 12 || this.state == 10 || this.state == 9
						|| this.state == 11) {
					this.colorBuffer[slot] = -23;
				}
			}
			break;
		case 11:
			// Randomised start: a randomRange return of 5 gives -23.
			this.colorBuffer[slot] = -28 + this.randomRange(0, 18);
			break;
		case 12:
			this.colorBuffer[slot] = -18 + this.randomRange(0, 18);
			// Kind 12 moves dir into delays and clears cellDir.
			this.delays[slot] = dir;
			this.cellDir[slot] = 0;
			if (this.cellTypes[source] == 38) {
				this.frames[slot] = 5;
			}
			break;
		case 16:
			this.colorBuffer[slot] = this.cellTypes[source] == 38 ? -22 : -42;
			break;
		case 20:
			this.imageIds[slot] = this.baseX[source];
			break;
		case 21:
			this.colorBuffer[slot] = -20;
			this.frames[slot]++;
			break;
		case 22:
			this.colorBuffer[slot] = this.cellCooldown[source];
			break;
		case 23:
			this.frames[slot] = -1;
			break;
		case 40:
			// Kind 40 sets its image and then falls into the shared case that sets frames to 5.
			this.imageIds[slot] = this.spriteIds[63];
		case 27:
		case 29:
		case 42:
		case 43:
		case 60:
		case 62:
		case 68:
		case 82:
		case 83:
			this.frames[slot] = 5;
			break;
		case 30:
			this.frames[slot]++;
			this.frames[slot] = 5;
			break;
		case 41:
			this.imageIds[slot] = this.badgeImages[40];
			this.frames[slot] = 5;
			break;
		case 44:
			// Kind 44 also resets caption, attackPower and keyCode, and cursor, which paintFrame
			// passes to drawWrappedText.
			this.caption = "";
			this.cursor = 0;
			this.attackPower = 0;
			this.frames[slot] = 5;
			this.keyCode = -1;
			break;
		case 63:
		case 65:
			this.colorBuffer[slot] = -24;
			break;
		case 64:
			// Same base as kinds 63 and 65, shifted by randomRange(0, 30) - 15; a return of 15
			// keeps -24.
			this.colorBuffer[slot] = -24 + this.randomRange(0, 30) - 15;
			break;
		case 66:
			this.delays[slot] = this.cellBlocked[source];
			break;
		case 71:
		case 72:
		case 77:
			this.frames[slot] = 5;
			break;
		case 73:
			this.imageIds[slot] = ImageTable.images[137];
			this.colorBuffer[slot] = -16;
			break;
		case 74:
			this.imageIds[slot] = ImageTable.images[220];
			this.colorBuffer[slot] = -5;
			break;
		case 75:
			this.imageIds[slot] = this.spriteIds[84];
			this.colorBuffer[slot] = -15;
			break;
		case 81:
			this.imageIds[slot] = ImageTable.images[135];
			this.frames[slot] = 5;
			break;
		default:
			break;
		}

	}

	/**
	 * Same as spawnEffect, but it searches only the slots after slot, so with slot 24 nothing is
	 * created.
	 */
	void spawnNextSprite(int kind, int x, int y, int dir, int source, int slot) {
		for(int next = slot + 1; next < 25; ++next) {
			if (this.active[next] == -1) {
				this.initSprite(kind, x, y, dir, source, next);
				break;
			}
		}

	}

	/**
	 * The first call builds the layout between beginBuffer and endBuffer and sets initialized;
	 * every later call uses flushBuffer instead. Each translate is undone in turn, so graphics
	 * ends the frame at its original origin.
	 */
	void paintFrame() {
		if (!this.initialized) {
			this.beginBuffer();
			this.initialized = true;
			this.initLayout();
			this.endBuffer();
		} else {
			this.flushBuffer();
		}

		// noBlend stays true for the status, header and scene and is cleared only before
		// drawStageOverlay.
		this.noBlend = true;
		this.drawStatus();
		// Clips out the top 30 and bottom 16 pixels; for example, screenHeight 320 leaves a
		// 274-pixel band.
		this.setScaledClip(0, 30, this.screenWidth, this.screenHeight - 30 - 16);
		this.drawRoundHeader();
		this.graphics.translate(0, 27);
		this.renderFrame();
		this.drawLayer(5);
		this.graphics.translate(0, -27);
		this.updateBlinkEffect();
		this.graphics.translate(0, 27);
		this.noBlend = false;
		this.drawStageOverlay();
		this.graphics.translate(0, -27);
		this.drawOverlay();
		// A non-zero menuState selects the storyIntro text shown in the panel, with cursor passed
		// to the text drawer.
		if (this.menuState != 0) {
			this.drawPanel(this.panelBottom - 64 - 15, 79, 1);
			this.drawSlot(2, this.screenHeight - this.bannerY, this.buttonIds[7]);
			this.drawWrappedText(46, this.screenHeight - this.textTop, 126, 38,
					GameText.storyIntro[this.menuState], this.cursor, this.colorWhite());
			this.drawStatusIcons(1, 0, 0);
		} else {
			if (this.running) {
				this.graphics.translate(0, -51);
				this.fillRectRaw(0, this.panelBottom - 15 - 8, 36, 15, 60, 103, 215);
				this.drawStatusIcons(2, 0, 0);
				this.graphics.translate(0, 51);
			}

			// running is reset to true every frame after the check, so a false value suppresses
			// the icon box for one frame only.
			this.running = true;
		}

	}

	/**
	 * Draws the static parts, with the intro and shop shifted down 20 pixels.
	 */
	void initLayout() {
		this.clearScreen();
		this.drawHeader();
		this.drawMenu();
		this.graphics.translate(0, 20);
		this.drawIntro();
		this.drawShop();
		this.graphics.translate(0, -20);
	}

	/**
	 * Progress is drawn 20 pixels down and stats 15 pixels down, each offset undone right after.
	 */
	void drawStatus() {
		this.drawBars();
		this.drawSlots();
		this.graphics.translate(0, 20);
		this.drawProgress();
		this.graphics.translate(0, -20);
		this.graphics.translate(0, 15);
		this.drawStats();
		this.graphics.translate(0, -15);
	}

	/**
	 * Picks boxY from steps. activeCount advances by one per call until it reaches 3, then holds;
	 * a strike resets it to 2, so the next two frames use steps[2] and then steps[3].
	 */
	void drawRoundHeader() {
		int[] steps = this.steps;
		int activeCount;
		// Advance through the step table, holding at the last entry
		if (this.activeCount < 3) {
			activeCount = this.activeCount;
			this.activeCount = activeCount + 1;
		} else {
			activeCount = 3;
		}

		this.boxY = steps[activeCount];
		this.graphics.translate(0, 28);
		// The scene comes from AnimTable.animations, indexed by level and cellCode, and is drawn
		// 28 pixels down.
		this.renderer.drawScene(AnimTable.animations[this.level][this.cellCode]);
		this.graphics.translate(0, -28);
	}
}

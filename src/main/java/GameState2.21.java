/*
 * Renders a map of rooms on an 11-column by 7-row grid and a pause menu with sound/speed settings
 * and paged help text, and turns key codes into cursor, menu and inventory actions. handleKey3 is
 * the single input entry point: it first applies mode-switch keys, then dispatches on difficulty,
 * where 2 drives the menu, 0 the item grid and 1 the board cursor. drawBoard and handleKey3 share
 * cursorCell, anchorCell, cellCode and tick, and drawBoard calls handleKey3 itself to auto-step
 * the cursor. drawMenu2 consumes confirmRequest once per frame, and initSession resets cursors,
 * computes per-level completion percentages and stores the save.
 */
import javax.microedition.lcdui.Canvas;

public class GameState2 extends Canvas implements Runnable {

	SaveManager game;
	MusicPlayer soundPlayer;
	boolean debugMode = false;

	public int drawState;
	public int cursor;
	public int attackPower;
	public int charCursor;
	public int defensePower;

	/**
	 * Direction bits per room code, read in handleKey3: 1 allows left, 2 up, 4 right and 8 down.
	 * Indexed by cellCode, so room codes must stay below 47.
	 */
	public int[] moveMasks = new int[47];

	/**
	 * Grid indices 0..76 with column i%11 and row i/11; anchorCell is the cell movement range is
	 * measured from, and -1 means drawBoard should re-anchor on the current cell.
	 */
	public int cursorCell = 0;
	public int anchorCell = 0;
	public int cursor2 = 0;
	public final int[] headerImages;
	public final int[] iconIds2;
	public final int[] cellImages;
	public final int[] iconIds3;
	public final int[] badgeImages;
	public int equippedSlot;
	public int score;
	/**
	 * Five entries, one per level 0..4, each an integer percentage filled by initSession.
	 */
	public int[] completionPercents;
	/**
	 * Element 0 is the divisor for the completion percentage; element i+1 equal to 1 means
	 * cellFlags[level][i] counts only as 0 or 1, otherwise its raw value is added.
	 */
	public int[] weaponCapacity;
	public int[] armorCapacity;
	public int[] accessoryCapacity;
	public int[] consumableCapacity;
	public int[] materialCapacity;

	int centerX;
	int centerY;
	boolean initialized;
	int attackChance;
	int attackRight;
	int cursorDy;
	int moveLeftFlag;
	String caption;
	int settingValues[];
	int exitState;
	int auxCounter;
	int auxIndex;
	int stateTimer;
	int saveKey;
	int soundOn;
	int difficulty4;
	int speedLevel;
	int completed;
	int animTick3;
	/**
	 * Selects the branch handleKey3 runs: 2 is the menu, 0 the item grid and 1 the board cursor;
	 * keys 49 and 51 cycle it.
	 */
	int difficulty;
	int keyRepeat;
	int currentPage;
	int stepCount;
	/**
	 * 0..3 is the highlighted menu row, 4 the settings page, 5 the help pages and 6 the
	 * return-to-main-menu confirmation.
	 */
	int dialogChoice;
	/**
	 * Item grid cursor: 0..15 are two rows of eight bag slots, 18..23 are slotKinds entries; 16
	 * and 17 are never kept.
	 */
	int comboCount;
	int actionKind;
	int keyCode;
	int blinkPhase;
	int battleActive;
	int nextState;
	int battleMode;
	boolean dialogOpen;
	/**
	 * Movement range: the Manhattan distance from anchorCell that the cursor may reach. A value of
	 * 50 also skips the cellVisible checks and the fog drawing.
	 */
	int tick;
	int[] cellVisible;
	int level;
	int cellCode;
	int eatTimer;
	int flagDone;
	int chargeCount;
	int autoEquipFlag;
	int[] levelStates;
	int[] cellGoals;
	int animFrame2;
	int choiceState;
	int[] pathFlags;
	int[] pathCells2;
	/**
	 * Per level, per room state: 0 is not drawn, 1 draws the plain tile, and above 1 draws the
	 * explored room art.
	 */
	int[][] cellFlags;
	int dialogType;
	int confirmRequest;
	int blockedFlag;
	public final int boardWidth;
	public final int boardHeight;
	int[] bagSlots;
	int[] slotKinds;
	String titleText;
	String subtitleText;
	String statusText;
	String label;
	int cursorBlink;
	int blinkPhase6;
	int blocked;
	int seed;
	int turn;
	int lastKey;
	int[] pathCells;

	/**
	 * Draws every non-empty cell of the current level; when it reaches the cell whose room matches
	 * the active room, it updates cursorCell, draws the cursor and badges above it, and may
	 * re-anchor and auto-step.
	 */
	void drawBoard() {
		for (int i4 = 0; i4 < 77; i4++) {
			if (AnimTable.cellRooms[level][i4] != -1) {
				// The active room is eatTimer while tick is below 1, otherwise cellCode.
				if (AnimTable.cellRooms[level][i4] == (tick < 1 ? eatTimer : cellCode)) {
					cursorCell = i4;
					// Re-anchoring happens only once after anchorCell is set to -1; unless tick is
					// 50, it also restarts the path at this cell, marks it visible and calls
					// explorePath.
					if (anchorCell == -1) {
						anchorCell = cursorCell;
						if (tick != 50) {
							lastKey = 0;
							pathCells[0] = anchorCell;
							cellVisible[anchorCell] = 1;
							explorePath();
						}
						// Tries up, down, left, then right through the board key handler and stops
						// at the first move that leaves the anchor; the flag is cleared first so
						// this runs once.
						if (autoEquipFlag != 0) {
							autoEquipFlag = 0;
							keyCode = -1;
							handleKey3(keyCode);
							if (anchorCell == cursorCell) {
								keyCode = -2;
								handleKey3(keyCode);
								if (anchorCell == cursorCell) {
									keyCode = -3;
									handleKey3(keyCode);
									if (anchorCell == cursorCell) {
										keyCode = -4;
										handleKey3(keyCode);
									}
								}
							}
						}
					}
					// Tiles are bottom-aligned: x is 111+(col-5)*19 and y is 154+(row-2)*19 minus
					// the image height. For cell 0 this gives x 16 before the blink offset, and y
					// 116 minus the height. blinkPhase6 below 3 picks frame 19 with a 1-pixel
					// shift, otherwise frame 20 with 2.
					drawIcon(((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 1 : 2), cellImages[(blinkPhase6 < 3) ? 19 : 20]);
					// With tick 50 the badges sit about 13 to 18 pixels above the cursor frame and
					// iconIds2[21] is added; otherwise they sit 4 to 5 pixels above it.
					if (tick == 50) {
						drawIcon((((112 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[14], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 13, iconIds2[21]);
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[14], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 18, badgeImages[14]);
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[15], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 17, badgeImages[15]);
					} else {
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[14], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 5, badgeImages[14]);
						drawIcon((((111 + ((i4 % 11) - 5) * 19) - ((blinkPhase6 < 3) ? 1 : 2)) + (getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 1) / 2)) - (getImageDimension(badgeImages[15], 1) / 2), ((154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[(blinkPhase6 < 3) ? 19 : 20], 2)) + ((blinkPhase6 < 3) ? 0 : 1) - 4, badgeImages[15]);
					}
				}
				if (cellFlags[level][AnimTable.cellRooms[level][i4]] == 1) {
					// Unrevealed cells are drawn through drawSpriteClipped with -16 unless tick is
					// 50.
					if (tick != 50 && cellVisible[i4] == 0) {
						drawSpriteClipped(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[15], 2), cellImages[15], -16);
					} else {
						drawIcon(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[15], 2), cellImages[15]);
					}
				}
				if (cellFlags[level][AnimTable.cellRooms[level][i4]] > 1) {
					// Room 0 always uses image 18 at a fixed offset; room types 7, 28 and 29
					// switch between images 16 and 17 once levelStates for the level exceeds 1.
					if (AnimTable.cellRooms[level][i4] == 0) {
						drawIcon(112 + ((i4 % 11) - 5) * 19, 137 + ((i4 / 11) - 2) * 19, cellImages[18]);
					} else if (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] == 7 || AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] == 28 || AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] == 29) {
						drawIcon(112 + ((i4 % 11) - 5) * 19, 137 + ((i4 / 11) - 2) * 19, cellImages[(levelStates[level] > 1) ? 16 : 17]);
					} else {
						if (tick == 50 || cellVisible[i4] != 0) {
							// Each level owns three consecutive room images: type 9 gives (9-3)%5
							// = 1, so image 1+3*level, and type 7 would be capped at 2 by min.
							drawIcon(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level], 2), cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level]);
						} else {
							drawSpriteClipped(112 + ((i4 % 11) - 5) * 19, (154 + ((i4 / 11) - 2) * 19) - getImageDimension(cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level], 2), cellImages[min(2, (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]] - 3) % 5) + 3 * level], -16);
						}
						// While animFrame2 is non-negative, the anchor cell plays an overlay that
						// advances one frame each time animTick3 is 0 and stops at 9 by setting
						// -1; attackChance is reused here as the per-cell flag passed to the draw
						// call.
						if (animFrame2 >= 0 && i4 == anchorCell) {
							if (animTick3 == 0) {
								animFrame2++;
							}
							attackChance = 1;
							if (animFrame2 >= 9) {
								animFrame2 = -1;
							}
						} else {
							attackChance = 0;
						}
						// attackRight is reused as the overlay image index: the room's flag plus
						// 19, forced to 26 for the listed room types and, on level 4, for the
						// listed rooms.
						attackRight = cellFlags[level][AnimTable.cellRooms[level][i4]] + 19;
						switch (AnimTable.roomTypes[level][AnimTable.cellRooms[level][i4]]) {
						case 5:
						case 11:
						case 15:
						case 18:
						case 23:
							attackRight = 26;
							break;
						}
						if (level == 4) {
							switch (AnimTable.cellRooms[level][i4]) {
							case 8:
							case 9:
							case 16:
							case 17:
							case 24:
							case 25:
							case 29:
								attackRight = 26;
								break;
							}
						}
						drawSpriteRotatedAt(116 + ((i4 % 11) - 5) * 19, 148 + ((i4 / 11) - 2) * 19, cellImages[attackRight], 0, attackChance, 0, 0);
					}
				}
			}
		}
	}

	/**
	 * Draws the pause dialog for the current dialogChoice, then applies any pending confirmRequest
	 * and the back key on the confirmation page.
	 */
	void drawMenu2() {
		int i4 = 0;
		// Pages 0..3 and 6 share the four-item list; the pointer is hidden on the confirmation
		// page so only the list shows.
		if (dialogChoice < 4 || dialogChoice == 6) {
			drawScaledBox(centerX - 80, centerY - 25, centerX + 79, centerY + 65, 0);
			if (dialogChoice != 6) {
				// The pointer moves 19 pixels per row, the same spacing as the item text.
				drawSpriteRotated(centerX - 40, (-12 + centerY + 1) + dialogChoice * 19, iconIds3[8], 0, 0, 1, 3);
			}
			for (i4 = 0; i4 < 4; i4++) {
				drawText(centerX - 20, -17 + centerY + i4 * 19, GameText.menuItems[i4], (i4 != dialogChoice) ? colorWhite() : colorYellow(), 1);
			}
		} else if (dialogChoice == 4) {
			// The settings page has two rows: row 0 shows the sound state from soundOn and row 1
			// the speed from speedLevel (2, 1 or anything else).
			drawScaledBox(centerX - 80, centerY - 25, centerX + 79, centerY + 65, 0);
			drawScaledBox(centerX - 24, centerY - 38, centerX + 23, centerY - 26, 0);
			drawSprite(centerX - 5, centerY - 33, headerImages[8]);
			drawSpriteRotated(centerX - 44, centerY + 1 - 10 + keyRepeat * 19, iconIds3[8], 0, 0, 1, 3);
			for (i4 = 0; i4 < 2; i4++) {
				drawText(centerX - 24, -15 + centerY + i4 * 19, GameText.settingLabels[i4], (i4 != keyRepeat) ? colorWhite() : colorYellow(), 1);
			}
			if (soundOn == 0) {
				caption = "关";
			} else {
				caption = "开";
			}
			drawText(centerX + 30, -15 + centerY, caption, (i4 != keyRepeat) ? colorWhite() : colorYellow(), 1);
			drawText(centerX + 30, centerY + 9 - 5, (speedLevel == 2) ? "快" : (speedLevel == 1) ? "中" : "慢", (i4 != keyRepeat) ? colorWhite() : colorYellow(), 1);
			drawText((centerX + 79) - 3, centerY + 50, "返回", colorWhite(), 2);
		} else if (dialogChoice == 5) {
			// Help pages are indexed by currentPage, and the counter shows currentPage+1 over the
			// number of help titles.
			drawScaledBox(centerX - 80, centerY - 80, centerX + 79, centerY + 90, 0);
			drawScaledBox(centerX - 24, centerY - 93, centerX + 23, centerY - 81, 0);
			drawSprite(centerX - 10, centerY - 91, headerImages[17]);
			// charCursor is reset on every help frame.
			charCursor = 0;
			drawText(((-70 + centerX) + 5), -62 + centerY, GameText.helpTitles[currentPage], colorWhite(), 1);
			drawSpriteAlpha((-70 + centerX) + 7, -34 + centerY, 138, 102, GameText.helpTexts[currentPage], 0, colorWhite());
			drawText(centerX, centerY + 64, "" + (currentPage + 1) + "/" + GameText.helpTitles.length, colorWhite(), 0);
			drawText(centerX, centerY + 74, "←前页  右键:返回  下页→", colorWhite(), 0);
		}
		// confirmRequest is handled in the draw pass: the list returns to row 3, and a value of 1
		// with blockedFlag below 1 starts the exit with stateTimer 1100 and exitState 3.
		if (confirmRequest != 0) {
			dialogChoice = 3;
			if (confirmRequest == 1 && blockedFlag < 1) {
				stateTimer = 1100;
				blinkPhase = 10;
				exitState = 3;
				difficulty = 0;
				// The value compared here is the one initSession writes before saving; when it
				// matches, the next mode depends on blocked and battleActive becomes -1.
				if (saveKey == 671289) {
					if (blocked == 0) {
						difficulty = 1;
					} else {
						difficulty = 2;
					}
					battleActive = -1;
				}
				initialized = false;
			}
			// Cleared after handling so the request acts on only one frame.
			confirmRequest = 0;
		}
		if (dialogChoice == 6) {
			switch (keyCode) {
			case -7:
				dialogChoice = 3;
				break;
			}
		}
	}

	/**
	 * Processes one key code in three passes over the same key: 49 and 51 cycle the mode, -7 backs
	 * out, and then the handler for the resulting mode runs, so one key can act in more than one
	 * pass.
	 */
	void handleKey3(int key) {
		switch (key) {
		case 49:
			if (dialogChoice != 4 && dialogChoice != 5) {
				if (tick != 50) {
					// Adding 2 mod 3 steps backwards (0 to 2, 1 to 0, 2 to 1), while key 51 adds
					// 1. Both passes are skipped on the settings and help pages and when tick is
					// 50.
					difficulty = (difficulty + 2) % 3;
					moveLeftFlag = 1;
					initialized = false;
					if (difficulty == 2) {
						dialogChoice = 0;
					}
				}
			}
			break;
		case 51:
			if (dialogChoice != 4 && dialogChoice != 5) {
				if (tick != 50) {
					difficulty = (difficulty + 1) % 3;
					cursorDy = 1;
					initialized = false;
					if (difficulty == 2) {
						dialogChoice = 0;
					}
				}
			}
			break;
		}
		switch (key) {
		case -7:
			// On the settings or help page, -7 only sets comboCount here; the page itself is left
			// in the mode-2 pass below.
			if (difficulty == 2 && dialogChoice >= 4) {
				comboCount = 1;
			} else {
				switch (battleMode) {
				case 3:
				case 4:
				case 5:
					// While battleMode is 3 to 5, backing out restores the room from eatTimer and
					// requests state 1 with battleMode 7.
					cellCode = eatTimer;
					nextState = 1;
					battleMode = 7;
					break;
				default:
					difficulty = 1;
					initialized = false;
					break;
				}
			}
			break;
		}
		switch (difficulty) {
		case 2:
			if (dialogChoice < 4) {
				switch (key) {
				case -2:
				case -1:
				case 50:
				case 56:
					// Up keys add 3 and down keys add 1 modulo 4, so row 0 moving up becomes row
					// 3.
					dialogChoice = (dialogChoice + ((key != -1 && key != 50) ? 1 : 3)) % 4;
					break;
				case 53:
				case -5:
					switch (dialogChoice) {
					case 0:
						if (tick < 1) {
							cellCode = eatTimer;
							nextState = 1;
							battleMode = 7;
						} else {
							difficulty = 1;
						}
						break;
					case 1:
						dialogChoice = 4;
						keyRepeat = 0;
						break;
					case 2:
						dialogChoice = 5;
						currentPage = 0;
						attackPower = 18;
						break;
					case 3:
						dialogChoice = 6;
						titleText = "要移动到主菜单吗?";
						subtitleText = " ";
						statusText = "";
						dialogType = 1;
						actionKind = 0;
						break;
					}
					// Returning stops the same select key from reaching the settings or help
					// handler below, which would otherwise toggle sound at once after choosing row
					// 1.
					return;
				}
			}
			switch (dialogChoice) {
			case 4:
				switch (key) {
				case -5:
				case 53:
				case -4:
				case 54:
				case -3:
				case 52:
					switch (keyRepeat) {
					case 0:
						// Switching sound on reloads the players before playing track 1 in a loop.
						if (soundOn == 1) {
							soundOn = 0;
							stopSound();
						} else {
							soundOn = 1;
							soundPlayer.loadPlayers();
							soundPlayer.play(1, true);
						}
						break;
					case 1:
						// Left keys add 2 and the rest add 1 modulo 3, so speed 0 moving left
						// becomes 2.
						speedLevel = (speedLevel + ((key == -3 || key == 52) ? 2 : 1)) % 3;
						break;
					}
					// Every change on this page copies the three settings into settingValues and
					// writes them out through storeHeader.
					settingValues[3] = soundOn;
					settingValues[4] = difficulty4;
					settingValues[5] = speedLevel;
					game.storeHeader();
					break;
				case -1:
				case 50:
					// There are only two rows, so up and down both toggle between 0 and 1.
					keyRepeat = (keyRepeat + 1) % 2;
					break;
				case -2:
				case 56:
					keyRepeat = (keyRepeat + 1) % 2;
					break;
				case -7:
					dialogChoice = 1;
					break;
				}
				break;
			case 5:
				switch (key) {
				case -4:
					// Paging wraps over 16 pages; adding 15 steps back, so page 0 moving left
					// becomes page 15.
					currentPage = (currentPage + 1) % 16;
					break;
				case 54:
					currentPage = (currentPage + 1) % 16;
					break;
				case -3:
					currentPage = (currentPage + 15) % 16;
					break;
				case 52:
					currentPage = (currentPage + 15) % 16;
					break;
				case -7:
					dialogChoice = 2;
					break;
				}
				break;
			}
			break;
		case 0:
			switch (key) {
			case -2:
			case -1:
			case 50:
			case 56:
				// Down adds 8 and up adds 16 modulo 24, which steps one row: 3 down gives 11, then
				// 19, then 27 mod 24 = 3. Landing on 16 or 17 snaps to 18.
				comboCount = (comboCount + ((key != -1 && key != 50) ? 8 : 16)) % 24;
				if (comboCount == 16 || comboCount == 17) {
					comboCount = 18;
				}
				cursorBlink = 0;
				break;
			case -4:
			case -3:
			case 52:
			case 54:
				// The row base comboCount/8*8 is kept and the column changes modulo 8: right adds
				// 1, left adds 23 (one step back). From 18 left adds 21 instead, so 16+(39%8) = 23
				// wraps past the missing 16 and 17.
				comboCount = comboCount / 8 * 8 + (comboCount + ((key != -3 && key != 52) ? 1 : (comboCount == 18) ? 21 : 23)) % 8;
				if (comboCount == 16 || comboCount == 17) {
					comboCount = 18;
				}
				cursorBlink = 0;
				break;
			case 53:
			case -5:
				// A negative cursor is only reset to 0, without opening a prompt.
				if (comboCount < 0) {
					comboCount = 0;
				} else {
					// Item code 17 opens the expand prompt and -1 is an empty slot that does
					// nothing; other codes open an equip, use or message prompt.
					if (((comboCount >= 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]) == 17) {
						titleText = "要扩充物品箱吗?";
						subtitleText = "";
						dialogType = 1;
						actionKind = 0;
					} else if (((comboCount >= 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]) != -1) {
						if (comboCount >= 16) {
							// A slot matching equippedSlot or score gets the unequip wording, any
							// other the equip wording.
							if ((equippedSlot != comboCount - 18) && (score != comboCount - 18)) {
								titleText = "要装备\'" + GameText.itemNames[(comboCount > 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]] + "\'吗?";
							} else {
								titleText = "要解除\'" + GameText.itemNames[(comboCount > 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]] + "\'吗?";
							}
							subtitleText = "";
							dialogType = 1;
							actionKind = 0;
						} else if ((comboCount > 16) ? (slotKinds[comboCount - 18] != 0) : (bagSlots[comboCount] == 18) && (chargeCount == 0)) {
							titleText = "电量不足.";
							subtitleText = " ";
							statusText = "";
							dialogType = 2;
						} else {
							titleText = "要使用\'" + GameText.itemNames[(comboCount > 16) ? slotKinds[comboCount - 18] : bagSlots[comboCount]] + "\'吗?";
							subtitleText = " ";
							dialogType = 1;
							actionKind = 0;
						}
					}
				}
				break;
			}
			break;
		case 1:
			if (!dialogOpen) {
				switch (key) {
				case -1:
				case 50:
					// Each direction needs its bit in moveMasks for the current room (here 2 for
					// up), then checks range, exploration, the grid bounds, a non-empty target and
					// visibility.
					if ((moveMasks[cellCode] & 2) == 2) {
						// Distance is summed from rows (i/11) and columns (i%11). With anchor 27,
						// tick 1 and cursor 28, moving right to 29 gives |2-2|+|5-7| = 2, which is
						// more than 1, so the move is refused.
						if (abs(anchorCell / 11 - (cursorCell - 11) / 11) + abs(anchorCell % 11 - (cursorCell - 11) % 11) <= tick) {
							// At least one of the two rooms must already be explored (flag above
							// 1).
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell - 11]] > 1) {
								if (cursorCell - 11 >= 0) {
									if (AnimTable.cellRooms[level][cursorCell - 11] != -1) {
										if (tick == 50 || cellVisible[cursorCell - 11] != 0) {
											cursorCell -= 11;
											// The cursor position and cellCode are always updated
											// together, so later lookups by room stay in step.
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case -2:
				case 56:
					if ((moveMasks[cellCode] & 8) == 8) {
						if ((abs(anchorCell / 11 - (cursorCell + 11) / 11) + abs(anchorCell % 11 - (cursorCell + 11) % 11)) <= tick) {
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell + 11]] > 1) {
								if ((cursorCell + 11) < 77) {
									if (AnimTable.cellRooms[level][cursorCell + 11] != -1) {
										if (tick == 50 || cellVisible[cursorCell + 11] != 0) {
											cursorCell += 11;
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case -3:
				case 52:
					if ((moveMasks[cellCode] & 1) == 1) {
						if ((abs(anchorCell / 11 - (cursorCell - 1) / 11) + abs(anchorCell % 11 - (cursorCell - 1) % 11)) <= tick) {
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell - 1]] > 1) {
								if ((cursorCell - 1) >= 0) {
									if (AnimTable.cellRooms[level][cursorCell - 1] != -1) {
										if (tick == 50 || cellVisible[cursorCell - 1] != 0) {
											cursorCell--;
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case -4:
				case 54:
					if ((moveMasks[cellCode] & 4) == 4) {
						if ((abs(anchorCell / 11 - (cursorCell + 1) / 11) + abs(anchorCell % 11 - (cursorCell + 1) % 11)) <= tick) {
							if (cellFlags[level][AnimTable.cellRooms[level][cursorCell]] > 1 || cellFlags[level][AnimTable.cellRooms[level][cursorCell + 1]] > 1) {
								if ((cursorCell + 1) < 77) {
									if (AnimTable.cellRooms[level][cursorCell + 1] != -1) {
										if (tick == 50 || cellVisible[cursorCell + 1] != 0) {
											cursorCell++;
											cellCode = AnimTable.cellRooms[level][cursorCell];
										}
									}
								}
							}
						}
					}
					break;
				case 35:
					// Keys 35 and 42 act only when debugMode is set.
					if (!debugMode) {
						break;
					}
					levelStates[level] = 1;
					break;
				case 42:
					if (!debugMode) {
						break;
					}
					beginStep();
					tick = 50;
					explorePath();
					cellFlags[level][cellCode] = 2;
					anchorCell = cursorCell;
					animFrame2 = 0;
					break;
				case -5:
				case 53:
					// With blocked set, rooms 11 and up only raise blockedFlag. Otherwise room 0
					// at tick 50 requests state 3, and any other room resets the turn and requests
					// state 1. tick then drops to 3.
					if (blocked == 0) {
						if (cellCode == 0 && tick == 50) {
							nextState = 3;
						} else {
							resetTurn();
							nextState = 1;
							switch (battleMode) {
							case 3:
							case 4:
							case 5:
								cellCode = eatTimer;
								battleMode = 7;
								break;
							default:
								battleMode = 6;
								break;
							}
						}
						tick = 3;
					} else if (cellCode >= 11) {
						blockedFlag = 1;
					} else {
						if (cellCode == 0 && tick == 50) {
							nextState = 3;
						} else {
							resetTurn();
							nextState = 1;
							switch (battleMode) {
							case 3:
							case 4:
							case 5:
								cellCode = eatTimer;
								battleMode = 7;
								break;
							default:
								battleMode = 6;
								break;
							}
						}
						tick = 3;
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Resets the menu cursors, picks the starting row from level and battleActive, recomputes the
	 * five completion percentages from cellFlags, then marks and stores the save.
	 */
	void initSession() {
		choiceState = 0;
		cursor2 = 0;
		blinkPhase = 0;
		cursor = 0;
		drawState = 0;
		defensePower = 0;
		keyRepeat = 0;
		// A battleActive of 1 or 2 keeps the current level and uses level+1 as the initial row;
		// any other value clears level to -1, which makes the row 0.
		if (battleActive == 1 || battleActive == 2) {
			keyRepeat = level + 1;
		} else {
			level = -1;
		}
		dialogChoice = level + 1;
		if (battleActive == 0 || battleActive == 4) {
			dialogChoice = 0;
		}
		completionPercents[0] = 0;
		int idx;
		for (idx = 0; idx < this.weaponCapacity.length - 1; idx++) {
			// For capacity {4,1,1,2} and flags {2,0,3}, the first two slots count as 1 and 0 and
			// the third adds 3, giving 4.
			completionPercents[0] = completionPercents[0] + ((weaponCapacity[idx + 1] == 1) ? ((cellFlags[0][idx] == 0) ? 0 : 1) : cellFlags[0][idx]);
		}
		// Integer percentage, truncated: 4*100/4 = 100. Element 0 of the capacity array must not
		// be 0, or the division throws.
		completionPercents[0] = completionPercents[0] * 100 / weaponCapacity[0];
		completionPercents[1] = 0;
		for (idx = 0; idx < this.armorCapacity.length - 1; idx++) {
			completionPercents[1] = completionPercents[1] + ((armorCapacity[idx + 1] == 1) ? ((cellFlags[1][idx] == 0) ? 0 : 1) : cellFlags[1][idx]);
		}
		completionPercents[1] = completionPercents[1] * 100 / armorCapacity[0];
		completionPercents[2] = 0;
		for (idx = 0; idx < this.accessoryCapacity.length - 1; idx++) {
			completionPercents[2] = completionPercents[2] + ((accessoryCapacity[idx + 1] == 1) ? ((cellFlags[2][idx] == 0) ? 0 : 1) : cellFlags[2][idx]);
		}
		completionPercents[2] = completionPercents[2] * 100 / accessoryCapacity[0];
		completionPercents[3] = 0;
		for (idx = 0; idx < this.consumableCapacity.length - 1; idx++) {
			completionPercents[3] = completionPercents[3] + ((consumableCapacity[idx + 1] == 1) ? ((cellFlags[3][idx] == 0) ? 0 : 1) : cellFlags[3][idx]);
		}
		completionPercents[3] = completionPercents[3] * 100 / consumableCapacity[0];
		completionPercents[4] = 0;
		for (idx = 0; idx < this.materialCapacity.length - 1; idx++) {
			completionPercents[4] = completionPercents[4] + ((materialCapacity[idx + 1] == 1) ? ((cellFlags[4][idx] == 0) ? 0 : 1) : cellFlags[4][idx]);
		}
		completionPercents[4] = completionPercents[4] * 100 / materialCapacity[0];
		level = -1;
		// This marker is what drawMenu2 checks when choosing the mode after an exit confirmation;
		// it is set before storeSave writes the save.
		saveKey = 671289;
		game.storeSave();
	}
}

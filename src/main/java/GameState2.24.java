/*
 * Handles key presses for a phased menu and shop screen, and draws framed boxes and digit sprites
 * on a Canvas. handleKey5 branches on phase, then on difficulty (the chosen shop item), then on
 * the key code. It changes shared fields such as comboCount, pendingSlot, coins, coins2 and
 * flashTimer. For questions and notices it fills titleText, subtitleText and statusText and sets
 * dialogType, leaving the answer to other code. Purchases that finish at once call
 * game.storeSave(). The drawing helpers clip to each edge and tile images from badgeImages or
 * imageIds2, and drawNumber and drawNumberAlt split digits with power.
 */
import javax.microedition.lcdui.Canvas;

// 游戏画布：商店菜单的按键处理与界面绘制
public class GameState2 extends Canvas implements Runnable {
	SaveManager game;            // 存档管理器
	/**
	 * When true, in phase 2 key 42 (KEY_STAR) adds 1050 coins and key 35 (KEY_POUND) adds one to
	 * coins2, before the normal key handling runs.
	 */
	boolean fireHeld = false;    // 调试开关（* 键加金币，# 键加螺栓）
	public int cursor;
	public int attackPower;
	public int defensePower;
	/**
	 * drawInnerFrame tiles index 17 and drawCorners tiles index 18.
	 */
	public final int[] imageIds2;// 图像 ID 表
	/**
	 * drawFrame tiles index 0 as the fill, index 1 on the top and bottom edges and index 2 on the
	 * left and right edges.
	 */
	public final int[] badgeImages; // 边框图像 ID 表
	/**
	 * Indexed by one decimal digit 0 to 9; drawNumber uses digitsWide instead when style is 2.
	 */
	public final int[] bulletIds; // 数字图像表
	public final int[] digitsWide; // 宽数字图像表
	boolean initialized;
	String caption;              // 数字转换用的字符串
	int mode;
	int needRedraw;
	int animStep;
	int animFrame;
	int bits;                    // 位标志
	int completed;
	int actionLevel;
	int difficulty;              // 当前选中的菜单项
	int comboCount;              // 当前选中项索引
	int actionKind;
	/**
	 * In shop item 1 this holds the chosen goods index while comboCount moves over bag slots. In
	 * item 3 it holds the goods index plus 3.
	 */
	int pendingSlot;             // 待处理的物品，-1 表示无
	int nextState;
	int tick;
	int stageCode;
	/**
	 * Per-row level in shop item 0, capped at 5; it rises by one when counts reaches
	 * levelBounds[level + 1].
	 */
	int[] gridHeight;
	int[] counts;
	int maxHp;                   // 最大 HP
	int armorLevel;
	int coins2;                  // 螺栓数量
	int coins;                   // 金币数量
	int altFlag;
	int chargeCount;             // 充电次数
	int animFrame2;
	int[] delays;
	int phase;                   // 当前阶段
	int dialogType;              // 对话框类型（1=是否询问,2=提示）
	int blockedFlag;             // 阻断标志
	final int[][] costTable;
	final int[] levelBounds;     // 等级边界表
	/**
	 * Read in pairs: index (stat - 500) / 100 * 2 is the bolt cost and the next index is the coin
	 * cost.
	 */
	final int[] purchaseCosts;   // 升级所需螺栓/金币表
	final int[] chargeCosts;     // 商品金币价格表
	final int[] itemCoinCosts;   // 物品金币费用表
	final int[] extraCosts;      // 螺栓价格表
	int[] bagSlots;              // 物品栏槽位数组
	int[] slotKinds;             // 槽位种类数组
	String titleText;            // 标题文本
	String subtitleText;         // 副标题文本
	String statusText;           // 状态文本
	int animTick3;
	int mark;
	int blocked;
	int seed;
	/**
	 * Used as the first visible row of the scrolling goods lists in shop items 1 and 3.
	 */
	int flashTimer;              // 列表滚动偏移
	int[] barOffsets;
	int[] activeLevels;

	// 处理菜单与商店界面的按键
	void handleKey5(int key) {
		// Reused as the index of the scans that look for a free slot.
		int slot = 0;
		switch (this.phase) {
			case -1:
			case 0:
				switch (key) {
					case 53:
					case -5:
					case -7:
						// While completed is 1 to 3, each confirm waits for isTextFinished and
						// then advances stageCode. Stages 5, 10 and 13 move completed to 2, 3 and
						// 4, and 4 leaves this branch.
						if (this.completed >= 1 && this.completed <= 3) {
							if (isTextFinished() == true) {
								this.stageCode++;
								this.cursor = 0;
								this.attackPower = 0;
								if (this.stageCode == 5) {
									this.completed = 2;
									this.animStep = 1;
								}

								if (this.stageCode == 10) {
									this.completed = 3;
									this.delays[0] = 10000;
								}

								if (this.stageCode == 13) {
									this.completed = 4;
								}
							}
						} else if (this.actionLevel == 1) {
							if (this.isTextFinished() == true) {
								this.stageCode++;
								this.cursor = 0;
								this.attackPower = 0;
								if (this.stageCode == 6) {
									this.actionLevel = 2;
									this.animFrame = 1;
								}
							}
						} else if (this.isTextFinished() == true) {
							if (this.phase == -1) {
								this.nextState = 3;
							}

							this.phase++;
							this.animTick3 = 0;
							if (this.phase != -1) {
								this.needRedraw = 1;
							}

							this.altFlag = 0;
						}
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (key) {
					// Leaves the menu: difficulty 4 and phase -1, images released and progress
					// saved.
					case -7:
						this.cursor = 0;
						this.difficulty = 4;
						this.phase = -1;
						this.releaseImages();
						this.game.storeSave();
						break;
					case -5:
					case 53:
						// A difficulty of -1 means no item is chosen, so confirm does nothing.
						if (this.difficulty == -1) {
							return;
						}

						// Entering phase 2 clears the selection, any pending goods and the scroll
						// offset, so each shop opens on its first row.
						this.phase++;
						this.comboCount = 0;
						this.pendingSlot = -1;
						this.animTick3 = 0;
						this.flashTimer = 0;
						this.cursor = 0;
						this.attackPower = 0;
						this.initialized = false;
						break;
					case -4:
					case 54:
						// Items 2 and 3 can be chosen only while blocked is 0; otherwise
						// blockedFlag is set to 1 for other code to show.
						if (this.blocked == 0) {
							this.cursor = 0;
							this.difficulty = 2;
							this.animTick3 = 0;
						} else {
							this.blockedFlag = 1;
						}
						break;
					case -3:
					case 52:
						this.cursor = 0;
						this.difficulty = 1;
						this.animTick3 = 0;
						break;
					case -2:
					case 56:
						if (this.blocked == 0) {
							this.cursor = 0;
							this.difficulty = 3;
							this.animTick3 = 0;
							this.releaseImages();
						} else {
							this.blockedFlag = 1;
						}
						break;
					case -1:
					case 50:
						this.cursor = 0;
						this.difficulty = 0;
						this.animTick3 = 0;
						break;
					default:
						break;
				}
				break;
			case 2:
				if (this.fireHeld == true) {
					if (key == 42) {
						this.coins += 1050;
					}

					if (key == 35) {
						this.coins2++;
					}
				}

				switch (this.difficulty) {
					case 0:
						// Until bit 256 is set, every key returns early. Only a confirm after
						// attackPower has passed 3 and the text has finished sets the bit.
						if ((this.bits & 256) == 0) {
							if ((key == -5 || key == 53) && this.attackPower > 3 && this.isTextFinished() == true) {
								this.cursor = 0;
								this.attackPower = 0;
								this.defensePower = 0;
								this.bits |= 256;
							}

							return;
						}

						switch (key) {
							case -7:
								--this.phase;
								this.initialized = false;
								this.game.storeSave();
								break;
							case 53:
							case -5:
								// A row at level 5 is at its maximum, so confirm is ignored.
								if (this.gridHeight[this.comboCount] >= 5) {
									return;
								}

								// With barOffsets at -39 or below, confirm spends 100 coins for
								// one count while counts is under levelBounds[activeLevels + 1].
								// The level rises once counts equals the next boundary.
								if (this.barOffsets[this.comboCount] <= -39) {
									if (this.levelBounds[this.activeLevels[this.comboCount] + 1] > this.counts[this.comboCount]) {
										if (this.coins < 100) {
											this.titleText = "金币不足.";
											this.subtitleText = "";
											this.statusText = "";
											this.dialogType = 2;
										} else {
											this.coins -= 100;
											++this.counts[this.comboCount];
											if (this.counts[this.comboCount] == this.levelBounds[this.gridHeight[this.comboCount] + 1]) {
												++this.gridHeight[this.comboCount];
											}

											this.game.storeSave();
										}
									}
								} else if (this.barOffsets[this.comboCount] == 0 && this.gridHeight[this.comboCount] < 5) {
									if (this.coins2 > 0) {
										this.titleText = "要使用螺栓吗?";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 1;
										this.actionKind = 0;
									} else {
										this.titleText = "螺栓不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
									}
								}
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								// Key 50 or -1 steps by 3 mod 4, which moves back one row (0 ->
								// 3). The other keys step forward by 1.
								this.comboCount = (this.comboCount + (key != -1 && key != 50 ? 1 : 3)) % 4;
								break;
							default:
								break;
						}
						break;
					case 1:
						switch (key) {
							case -7:
								// With goods pending, this key cancels the slot choice and puts
								// the cursor back on the goods row instead of leaving the shop.
								if (this.pendingSlot < 0) {
									--this.phase;
								} else {
									this.comboCount = this.pendingSlot;
									this.pendingSlot = -1;
								}

								this.initialized = false;
								this.game.storeSave();
								break;
							case -5:
							case 53:
								if (this.pendingSlot < 0) {
									// The coin check runs before any branch, so the radio charge
									// also needs chargeCosts[0] coins.
									if (this.coins < this.chargeCosts[this.comboCount]) {
										this.titleText = "金币不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										return;
									}

									// Goods 0 is the radio charge, allowed only while chargeCount
									// is below 3.
									if (this.comboCount == 0) {
										if (this.chargeCount < 3) {
											this.titleText = "要充电'无线电'吗?";
											this.subtitleText = "";
											this.dialogType = 1;
											this.actionKind = 0;
										} else {
											this.titleText = "不能再充电了.";
											this.subtitleText = "";
											this.statusText = "";
											this.dialogType = 2;
										}
										return;
									}

									// Remembers the goods and moves the cursor into the 16-slot
									// bag, starting on the first slot that holds -1.
									this.pendingSlot = this.comboCount;

									// 先找空槽位，没有空槽位时再找第一个非 17 的槽位
									for (slot = 0; slot < 16 && this.bagSlots[slot] != -1; ++slot) {
									}

									// If no slot holds -1, the cursor goes to the first slot that
									// does not hold 17.
									if (slot == 16) {
										for (slot = 0; slot < 16 && this.bagSlots[slot] == 17; ++slot) {
										}
									}

									this.comboCount = slot;
									return;
								}

								// A slot holding 17 offers expansion, -1 takes the goods at once,
								// 18 cannot be replaced, and any other value asks whether to
								// replace.
								if (this.bagSlots[this.comboCount] == 17) {
									this.titleText = "要扩充物品箱吗?";
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								} else if (this.bagSlots[this.comboCount] == -1) {
									// Bag entries store the goods index plus 4 (goods 2 becomes
									// 6), the same offset used to look up GameText.itemNames
									// below.
									this.bagSlots[this.comboCount] = this.pendingSlot + 4;
									this.coins -= this.chargeCosts[this.pendingSlot];
									this.comboCount = this.pendingSlot;
									this.pendingSlot = -1;
									this.game.storeSave();
								} else if (this.bagSlots[this.comboCount] == 18) {
									this.titleText = "不能替换'无线电'.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
								} else {
									this.titleText = new StringBuffer().append("要替换为'").append(GameText.itemNames[this.pendingSlot + 4]).append("'吗?").toString();
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								}
								break;
							case -4:
							case 54:
								if (this.pendingSlot < 0) {
									// The five-goods list shows four rows from flashTimer, so
									// moving down past row flashTimer + 3 scrolls by one. Wrapping
									// from 4 to 0 resets the scroll.
									if (this.comboCount >= this.flashTimer + 3) {
										++this.flashTimer;
									}

									if (this.comboCount == 4) {
										this.flashTimer = 0;
									}

									// In this case the key is never -3 or 52, so the step is
									// always +1.
									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 4)) % 5;
								} else {
									// In the bag the move wraps within the current 8-slot row:
									// slot 15 gives 8 + (7 + 1) % 8 = 8.
									this.comboCount = this.comboCount / 8 * 8 + (this.comboCount % 8 + (-3 != key && 52 != key ? 1 : 7)) % 8;
								}
								break;
							case -3:
							case 52:
								if (this.pendingSlot < 0) {
									if (this.comboCount <= this.flashTimer) {
										--this.flashTimer;
									}

									if (this.comboCount == 0) {
										// Wrapping from 0 to 4 sets the scroll to 1, so rows 1 to
										// 4 show.
										this.flashTimer = 1;
									}

									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 4)) % 5;
								} else {
									this.comboCount = this.comboCount / 8 * 8 + (this.comboCount % 8 + (-3 != key && 52 != key ? 1 : 7)) % 8;
								}
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								if (this.pendingSlot >= 0) {
									// Switches between the two 8-slot bag rows, keeping the
									// column: 3 becomes 11 and 11 becomes 3.
									this.comboCount = (this.comboCount + 8) % 16;
								}
								break;
							default:
								break;
						}
						break;
					case 2:
						switch (key) {
							case -7:
								--this.phase;
								this.initialized = false;
								this.game.storeSave();
								break;
							case -5:
							case 53:
								// Row 0 reads maxHp and row 1 reads armorLevel; either stops at
								// 1000.
								if ((this.comboCount == 0 ? this.maxHp : this.armorLevel) >= 1000) {
									this.titleText = "不能再升级了.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
									return;
								}

								// For example maxHp 700 gives (700 - 500) / 100 * 2 = 4, so the
								// bolt cost is purchaseCosts[4] and the coin cost
								// purchaseCosts[5].
								if (this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2] > this.coins2) {
									this.titleText = "螺栓不足.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
									return;
								}

								if (this.purchaseCosts[((this.comboCount == 0 ? this.maxHp : this.armorLevel) - 500) / 100 * 2 + 1] > this.coins) {
									this.titleText = "金币不足.";
									this.subtitleText = "";
									this.statusText = "";
									this.dialogType = 2;
									return;
								}

								if (this.comboCount == 0) {
									this.titleText = "要升级体力吗?";
								} else {
									this.titleText = "要升级气力吗?";
								}

								this.subtitleText = "";
								this.dialogType = 1;
								this.actionKind = 0;
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								// Toggles between the two rows 0 and 1.
								this.comboCount = (this.comboCount + 1) % 2;
								break;
							default:
								break;
						}
						break;
					case 3:
						switch (key) {
							case -7:
								// When mode is 1 this key neither cancels nor leaves the screen,
								// but still saves.
								if (this.mode != 1) {
									if (this.pendingSlot < 0) {
										--this.phase;
									} else {
										// Undoes the +3 offset, putting the cursor back on the
										// goods row it came from.
										this.comboCount = this.pendingSlot - 3;
										this.pendingSlot = -1;
									}
								}

								this.initialized = false;
								this.game.storeSave();
								break;
							case -5:
							case 53:
								if (this.pendingSlot < 0) {
									// Costs are read at comboCount + 3, the same offset stored in
									// pendingSlot.
									if (this.coins2 < this.extraCosts[this.comboCount + 3]) {
										this.titleText = "螺栓不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										return;
									}

									if (this.coins < this.itemCoinCosts[this.comboCount + 3]) {
										this.titleText = "金币不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										return;
									}

									// Goods 0 to 2 buy bolts, refused once coins2 reaches 999.
									if (this.comboCount >= 0 && this.comboCount < 3) {
										if (this.coins2 < 999) {
											this.titleText = "要购买螺栓吗?";
											this.subtitleText = "";
											this.dialogType = 1;
											this.actionKind = 0;
										} else {
											this.titleText = "不能再购买螺栓了.";
											this.subtitleText = "";
											this.statusText = "";
											this.dialogType = 2;
										}
										return;
									}

									this.pendingSlot = this.comboCount + 3;

									// 先找空槽位，没有空槽位时再找第一个非 17 的槽位
									for (slot = 0; slot < 6 && this.slotKinds[slot] != -1; ++slot) {
									}

									// If none of the six slots holds -1, the cursor goes to the
									// first one that does not hold 17.
									if (slot == 6) {
										for (slot = 0; slot < 6 && this.slotKinds[slot] == 17; ++slot) {
										}
									}

									this.comboCount = slot;
									return;
								}

								if (this.slotKinds[this.comboCount] == 17) {
									this.titleText = "要扩充物品箱吗?";
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								} else if (this.slotKinds[this.comboCount] == -1) {
									// Without enough bolts the choice is dropped and the cursor
									// returns to goods index pendingSlot, that is, the stored
									// comboCount + 3.
									if (this.coins2 < this.extraCosts[this.pendingSlot]) {
										this.titleText = "螺栓不足.";
										this.subtitleText = "";
										this.statusText = "";
										this.dialogType = 2;
										this.comboCount = this.pendingSlot;
										this.pendingSlot = -1;
									} else {
										// pendingSlot - 6 + 9 is pendingSlot + 3: goods 5 has
										// pendingSlot 8 and uses name 11.
										this.titleText = new StringBuffer().append("要购买'").append(GameText.itemNames[this.pendingSlot - 6 + 9]).append("'吗?").toString();
										this.subtitleText = "";
										this.dialogType = 1;
										this.actionKind = 0;
									}
								} else {
									this.titleText = new StringBuffer().append("要替换为'").append(GameText.itemNames[this.pendingSlot - 6 + 9]).append("'吗?").toString();
									this.subtitleText = "";
									this.dialogType = 1;
									this.actionKind = 0;
								}
								break;
							case -4:
							case 54:
								if (this.pendingSlot < 0) {
									// The 11-goods list shows four rows. Wrapping from 10 to 0
									// resets the scroll, and wrapping back from 0 to 10 sets it to
									// 7 so rows 7 to 10 show.
									if (this.comboCount == 10) {
										this.flashTimer = 0;
									} else if (this.comboCount >= this.flashTimer + 3) {
										++this.flashTimer;
									}

									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 10)) % 11;
								} else {
									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 5)) % 6;
								}

								// Each move clears cursor and attackPower so the text for the new
								// row starts over.
								this.cursor = 0;
								this.attackPower = 0;
								break;
							case -3:
							case 52:
								if (this.pendingSlot < 0) {
									if (this.comboCount == 0) {
										this.flashTimer = 7;
									} else if (this.comboCount <= this.flashTimer) {
										--this.flashTimer;
									}

									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 10)) % 11;
								} else {
									this.comboCount = (this.comboCount + (-3 != key && 52 != key ? 1 : 5)) % 6;
								}

								this.cursor = 0;
								this.attackPower = 0;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

	}

	// 用边框图块绘制带底色的矩形框
	void drawFrame(int x, int y, int w, int h) {
		// w and h are the right and bottom coordinates, so x = 10 and w = 50 give a 41-pixel edge.
		// Each edge is 2 pixels thick and is clipped before tiling.
		this.setClipClamped(x, y, w - x + 1, 2);
		this.drawTiledRegion(this.badgeImages[1], x, y, w - x + 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x, h - 1, w - x + 1, 2);
		this.drawTiledRegion(this.badgeImages[1], x, h - 1, w - x + 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x, y, 2, h - y + 1);
		this.drawTiledRegion(this.badgeImages[2], x, y, 2, h - y + 1, 0, 0, 0, 0);
		this.setClipClamped(w - 1, y, 2, h - y + 1);
		this.drawTiledRegion(this.badgeImages[2], w - 1, y, 2, h - y + 1, 0, 0, 0, 0);
		// The fill is inset by one pixel and overlaps the inner half of each edge.
		this.setClipClamped(x + 1, y + 1, w - x - 1, h - y - 1);
		this.drawTiledRegion(this.badgeImages[0], x + 1, y + 1, w - x - 1, h - y - 1, 0, 0, 0, 0);
		this.resetClip();
	}

	/**
	 * Tiles a 2-pixel imageIds2[17] border that leaves out the corner pixels, then draws drawFrame
	 * shrunk by one pixel on every side so it sits inside that border.
	 */
	void drawInnerFrame(int x, int y, int w, int h) {
		this.setClipClamped(x + 1, y, w - x - 1, 2);
		this.drawTiledRegion(this.imageIds2[17], x + 1, y, w - x - 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x + 1, h - 1, w - x - 1, 2);
		this.drawTiledRegion(this.imageIds2[17], x + 1, h - 1, w - x - 1, 2, 0, 0, 0, 0);
		this.setClipClamped(x, y + 1, 2, h - y - 1);
		this.drawTiledRegion(this.imageIds2[17], x, y + 1, 2, h - y - 1, 0, 0, 0, 0);
		this.setClipClamped(w - 1, y + 1, 2, h - y - 1);
		this.drawTiledRegion(this.imageIds2[17], w - 1, y + 1, 2, h - y - 1, 0, 0, 0, 0);
		this.resetClip();
		x = x + 1;
		y = y + 1;
		w = w - 1;
		h = h - 1;
		this.drawFrame(x, y, w, h);
	}

	// 坐标按 1.4 倍缩放后绘制方框
	void drawScaledBox(int x, int y, int w, int h, int v) {
		// Integer scaling truncates: 25 becomes 35 and 7 becomes 9, because 98 / 10 is 9.
		x = x * 14 / 10;
		y = y * 14 / 10;
		w = w * 14 / 10;
		h = h * 14 / 10;
		this.setClipClamped(x, y, w - x + 1, h - y + 1);
		this.drawTiledRegion(this.badgeImages[0], x, y, w - x + 1, h - y + 1, v, 0, 0, 0);
		this.resetClip();
		// The rectangle is inset by one pixel inside the tiled area.
		this.drawRectRaw(x + 1, y + 1, w - x - 2, h - y - 2, 36, 36, 85);
	}

	/**
	 * Tiles all four 2-pixel edges with imageIds2[18] and sets no clip first, unlike drawFrame.
	 */
	void drawCorners(int x, int y, int w, int h) {
		this.drawTiledRegion(this.imageIds2[18], x, y, 2, h - y + 1, 0, 0, 0, 0);
		this.drawTiledRegion(this.imageIds2[18], w - 1, y, 2, h - y + 1, 0, 0, 0, 0);
		this.drawTiledRegion(this.imageIds2[18], x, y, w - x + 1, 2, 0, 0, 0, 0);
		this.drawTiledRegion(this.imageIds2[18], x, h - 1, w - x + 1, 2, 0, 0, 0, 0);
	}

	// 逐位绘制数字；align: 0=左对齐, 1=右对齐, 2=居中
	void drawNumber(int x, int y, int n, int style, int align, int spacing) {
		int offset = 0;
		int start = 0;
		// The decimal text serves only to count the digits.
		this.caption = new StringBuffer().append("").append(n).toString();
		int length = this.caption.length();
		// Centering first measures the total width (digit widths plus spacing), starts at minus
		// half of it, then draws left-aligned. Three 6-pixel digits with spacing 1 give 21, so the
		// start is -10.
		if (align == 2) {
			int original = n;
			align = 0;

			for (int k = 0; k < length; ++k) {
				int digitImage;
				if (style == 2) {
					if (align == 0) {
						// Left alignment takes the highest digit first. For 305: 305 / 100 = 3
						// leaves 5, then 5 / 10 = 0, then 5 / 1 = 5.
						digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
					} else {
						digitImage = this.digitsWide[n % 10];
					}
				} else if (align == 0) {
					digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.bulletIds[n % 10];
				}

				// Right alignment instead peels digits from the lowest with % 10 and / 10.
				n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
				offset += this.getImageDimension(digitImage, 1) + spacing;
			}

			n = original;
			start = -offset / 2;
			offset = 0;
		}

		for (int k = 0; k < length; ++k) {
			int digitImage;
			if (style == 2) {
				if (align == 0) {
					digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				digitImage = this.bulletIds[n % 10];
			}

			n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
			// In right alignment the width of the following digit sets how far back digit k is
			// drawn, so the layout is exact when all digit images are equally wide.
			int nextImage;
			if (style == 2) {
				if (align == 0) {
					nextImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					nextImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				nextImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				nextImage = this.bulletIds[n % 10];
			}

			this.drawSprite(start + x - (align == 0 ? 0 : this.getImageDimension(digitImage, 1)) + (align == 0 ? offset : -k * this.getImageDimension(nextImage, 1)), y, digitImage);
			offset += this.getImageDimension(digitImage, 1) + spacing;
		}

	}

	// 与 drawNumber 相同，但用 drawIcon 绘制每一位
	void drawNumberAlt(int x, int y, int n, int style, int align, int spacing) {
		// Lays out digits with exactly the same steps as drawNumber; only the per-digit draw call
		// is drawIcon.
		int offset = 0;
		int start = 0;
		this.caption = new StringBuffer().append("").append(n).toString();
		int length = this.caption.length();
		if (align == 2) {
			int original = n;
			align = 0;

			for (int k = 0; k < length; ++k) {
				int digitImage;
				if (style == 2) {
					if (align == 0) {
						digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
					} else {
						digitImage = this.digitsWide[n % 10];
					}
				} else if (align == 0) {
					digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.bulletIds[n % 10];
				}

				n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
				offset += this.getImageDimension(digitImage, 1) + spacing;
			}

			n = original;
			start = -offset / 2;
			offset = 0;
		}

		for (int k = 0; k < length; ++k) {
			int digitImage;
			if (style == 2) {
				if (align == 0) {
					digitImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					digitImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				digitImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				digitImage = this.bulletIds[n % 10];
			}

			n = align == 0 ? n % this.power(10, length - k - 1) : n / 10;
			int nextImage;
			if (style == 2) {
				if (align == 0) {
					nextImage = this.digitsWide[n / this.power(10, length - k - 1)];
				} else {
					nextImage = this.digitsWide[n % 10];
				}
			} else if (align == 0) {
				nextImage = this.bulletIds[n / this.power(10, length - k - 1)];
			} else {
				nextImage = this.bulletIds[n % 10];
			}

			this.drawIcon(start + x - (align == 0 ? 0 : this.getImageDimension(digitImage, 1)) + (align == 0 ? offset : -k * this.getImageDimension(nextImage, 1)), y, digitImage);
			offset += this.getImageDimension(digitImage, 1) + spacing;
		}

	}

	/**
	 * Repeated multiplication; exp 0 returns 1. drawNumber passes at most 9 here, since an int has
	 * at most 10 digits, and 10^9 fits in an int.
	 */
	int power(int base, int exp) {
		int result = 1;

		for (int k = 0; k < exp; ++k) {
			result *= base;
		}

		return result;
	}
}

/*
 * Draws and drives a scripted cutscene on a MIDP Canvas. drawCutscene is called once per frame and
 * advances blinkPhase, which selects the stage: an animated opening, a stretch handed to
 * updateScene and renderScene, a still composition with a fading overlay, and finally three
 * dialogue boxes. drawWrappedText wraps one page of dialogue into textLines and reveals it line by
 * line through attackPower, storing in drawState where the next page begins. handleCutsceneKey
 * reads that through isTextFinished to turn pages, move to the next dialogue entry, or after the
 * last one start endFlash and then request nextState 2. resetSceneState puts the shared counters
 * back to their starting values.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState2 extends Canvas implements Runnable {

	Font font;
	Graphics graphics;
	MusicPlayer soundPlayer;
	EntityUpdater renderer;
	String textLines[] = new String[20];
	public int drawState;
	public int cursor;
	public int attackPower;
	public int charCursor;
	public int defensePower;
	public final int[] imageIds;
	public final int[] portraitIds;
	public final int[] miscIconIds;
	public final int[] statusIconIds;
	public final int[] layerIds;
	public final int[] objectIds;
	public final int[] backgroundIds;
	public int[] valueTable;
	public int[] iconIndices;
	int menuSelection;
	boolean menuOpen;
	boolean soundLooping;
	int menuMode;
	int centerX;
	int centerY;
	boolean init;
	int flashLevel;
	int scanRow;
	int nextState;
	int sceneTimer;
	int extraCount;
	int paused;
	int blinkPhase;
	int endFlash;
	int[][] animationTable;
	int level;
	int itemIndex;
	int playerX;
	int playerLane;
	int[] attributes;
	int animCounter;
	int tryCount;
	int[] entityData;
	int[] regionData;
	int[] groupData;
	final int[] sceneValues;
	public final int baseValue;
	final int[][] frameTable;
	int screenWidth2;
	int screenHeight2;
	int backgroundTiles;
	int screenHeight;
	int blinkPhase2;
	int loadStage;
	int stateFlag;
	int textBoxOffset;
	int portraitOffset;
	int animationPhase;
	String[] dialogueTexts;
	int dialogueIndex;

	// Wraps text into textLines and draws it; "/x" sequences in the text are control codes.
	void drawWrappedText(int x, int y, int width, int height, String text, int startIndex, int color) {
		// u is the scan position in text, v counts filled lines, and limit counts consumed
		// characters so that drawState can point at the start of the next page.
		int u = startIndex;
		int v = 0;
		int limit = startIndex;
		// Box sizes are scaled to screen units: width 126 gives maxWidth 163 and height 38 gives
		// maxHeight 53.
		int maxWidth = width * 13 / 10;
		int maxHeight = height * 14 / 10;
		// A box that is too small, or a start at or past the end of the text, skips wrapping. v
		// then stays 0, nothing is drawn, and drawState is derived from startIndex alone.
		if (maxWidth >= 6 && maxHeight >= 12 && u < text.length()) {
			// All 20 slots are cleared so that lines from the previous page cannot be drawn again.
			for (int i = 0; i < 20; i++) {
				textLines[i] = "";
			}
			try {
				int lineWidth = maxWidth;
				String token = null;
				graphics.setColor(color);
				int slashIdx;
				do {
					// v4 classifies the control code: 0 for none or unknown, 1 for an effect
					// trigger that produces no text, 2 for a line break, 3 for a break plus a
					// blank line, and 4 for stop.
					int v4 = 0;
					slashIdx = text.indexOf("/", u);
					if (slashIdx == -1) {
						token = text.substring(u, text.length());
					} else {
						// A slash as the last character makes charAt throw; the catch below ends
						// wrapping and keeps the lines found so far.
						switch (text.charAt(slashIdx + 1)) {
							case '1':
								// Effects fire only on the first frame of a page, while
								// attackPower is 0. The method runs every frame, so without this
								// check they would spawn repeatedly.
								if (attackPower == 0)
									spawnEffect(71, 0, 0, 0, level);
								v4 = 1;
								break;
							case 'a':
								if (attackPower == 0)
									spawnEffect(76, playerX, playerLane, 0, 0);
								v4 = 1;
								break;
							case 'b':
								if (attackPower == 0)
									spawnEffect(77, 0, 0, 0, 0);
								v4 = 1;
								break;
							case 'c':
								if (attackPower == 0) {
									iconIndices[5] = spawnObject(37, screenWidth2 + 60, playerLane);
									spawnEffect(78, 0, 0, 0, 0);
								}
								v4 = 1;
								break;
							case 'd':
								if (attackPower == 0)
									spawnEffect(79, 0, 0, 0, 0);
								v4 = 1;
								break;
							default:
								break;
						}
						if (text.charAt(slashIdx + 1) == 'n') { // Forces a line break
							v4 = 2;
						}
						if (text.charAt(slashIdx + 1) == 'm') { // Forces a line break followed by an empty line
							v4 = 3;
						}
						if (text.charAt(slashIdx + 1) == 'p') { // Stops the text here
							v4 = 4;
							// This leaves the outer loop at once, before the text in front of the
							// code is taken as a token.
							break;
						}
						if (v4 > 1) {
							// The text before the slash becomes the token, and u skips the
							// two-character code. limit counts the code as well, so drawState
							// stays an index into text.
							token = text.substring(u, slashIdx);
							u = slashIdx + 2;
							limit += 2;
						} else if (v4 == 1) {
							// Effect codes are stepped over without emitting a line. continue
							// re-tests slashIdx and searches again from the new u.
							u += 2;
							limit += 2;
							continue;
						}
					}
					do {
						if (font.stringWidth(token) <= lineWidth) {
							textLines[v++] = token;
							limit += token.length();
							break;
						}
						// A token that is too wide is split at the first prefix whose width
						// reaches lineWidth, and n-1 characters are kept. For example, if "ABCDE"
						// reaches the limit at n=4, "ABC" is stored and "DE" loops again.
						int length = token.length();
						for (int n = 1; n <= length; n++) {
							if (font.substringWidth(token, 0, n) >= lineWidth) {
								textLines[v++] = token.substring(0, n - 1);
								token = token.substring(n - 1, length);
								limit += n - 1;
								break;
							}
						}
					} while (v < 9 && v < (maxHeight + 1) / 13 - 1);
					token = null;
					if (v4 == 3) {
						textLines[v++] = "";
					} else if (v4 == 4) {
						break;
					}
					// When the box is full, any remaining text is left for the next page via
					// limit.
					if (v >= 9 || v >= (maxHeight + 1) / 13 - 1) {
						break;
					}
				} while (slashIdx >= 0);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		// v becomes the index of the last filled line, and lines are drawn from the bottom up.
		v--;
		for (; v >= 0; v--) {
			// Line v appears once attackPower reaches 2v+2, so one new line is revealed every two
			// frames.
			if (v <= attackPower / 2 - 1)
				drawText2(x * 14 / 10, y * 14 / 10 + 8 + 20 * v - (font.getHeight() - 2), textLines[v], color, 1);
		}

		// The draw loop always leaves v at -1, so this tests both counters above 2. blinkPhase2
		// picks between the two icons of the prompt.
		if (charCursor != 0 && defensePower > v * 2 + 4 && attackPower > v * 2 + 4)
			if (blinkPhase2 == 0)
				drawIcon(x * 14 / 10 + maxWidth - 15, y * 14 / 10 - 9, 25);
			else
				drawIcon(x * 14 / 10 + maxWidth - 15, y * 14 / 10 - 9, 26);
		// charCursor is set only after drawing, so the prompt can never show on the very first
		// call.
		charCursor = 1;
		// -1 means everything has been consumed. Otherwise this is the index where the next page
		// starts.
		drawState = limit >= text.length() ? -1 : limit;
		attackPower++;
	}

	boolean isTextFinished() {
		if (drawState == -1) {
			return true;
		} else {
			// When text remains, cursor moves to the next page and attackPower resets. The reveal
			// restarts, and effect codes on that page can fire.
			cursor = drawState;
			attackPower = 0;
			return false;
		}
	}

	void drawStatusIcons(int fire, int aim, int lightning) {
		int statusIcon = 0;
		int iconX = 0;
		int drawIconId = -1;
		// Slot 0 is drawn at x 4, slot 1 is centred using half of getImageDimension(id, 1), and
		// slot 2 is right-aligned with a 4-pixel margin. A nonzero code outside 1 to 6 reuses the
		// previous id.
		for (int slot = 0; slot < 3; ++slot) {
			if (slot == 0) {
				statusIcon = fire;
				iconX = 4;
			}
			else if (slot == 1) {
				statusIcon = aim;
				iconX = backgroundTiles / 2;
			}
			else if (slot == 2) {
				statusIcon = lightning;
				iconX = backgroundTiles;
			}
			if (statusIcon != 0) {
				switch(statusIcon) {
					case 1:
						drawIconId = statusIconIds[24];
						break;
					case 2: 
						drawIconId = statusIconIds[25];
						break;
					case 3: 
						drawIconId = statusIconIds[26];
						break;
					case 4: 
						drawIconId = statusIconIds[34];
						break;
					case 5:
						drawIconId = statusIconIds[35];
						break;
					case 6:
						drawIconId = miscIconIds[6];
						break;
					default:
						break;
				}
				if (slot == 1) {
					iconX -= getImageDimension(drawIconId, 1) >> 1;
				}
				else if (slot == 2) {
					iconX -= getImageDimension(drawIconId, 1) + 4;
				}
				drawIcon(iconX, screenHeight - 14 - 8, drawIconId);
			}
		}
	}

	void resetSceneState() {
		blinkPhase = 0;
		animationPhase = 0;
		sceneTimer = 0;
		cursor = 0;
		attackPower = 0;
		drawState = 0;
		// Every counter used by drawCutscene, drawWrappedText and the key handler returns to its
		// starting value, so the cutscene replays from the opening.
		animationTable[3][1] = -108;
		animationTable[0][1] = 0;
		animationTable[1][1] = 0;
		animationTable[2][0] = 0;
		animationTable[2][1] = 0;
		init = false;
	}

	void drawCutscene() {
		if (paused == 0) {
			blinkPhase++;
			// Hold the opening frames until loading has progressed far enough
			if (blinkPhase < 36 && loadStage < 2) {
				blinkPhase--;
			}
		}
		// blinkPhase stages: 0 to 35 is the opening, 36 to 98 the scene update, 99 to 120 the
		// still frame, and 121 onward the dialogue.
		if (blinkPhase < 36) {
			fillRectRGB(0, 0, screenWidth2, screenHeight2, 0, 0, 0);
			drawBand(0, 65, screenWidth2 - 1, 76);
			drawImageArea(backgroundIds[0], 0, 0, screenWidth2, screenHeight2, 0, 0, 0, 0);
			for (int i = 0; i < 8; i++) {
				drawSprite(i * 45, 73 + blinkPhase / 3, backgroundIds[1]);
			}
			drawImageArea(layerIds[20], 0, 105, screenWidth2, 36, 0, 0, 0, 0);
			drawSprite(centerX - 81 + blinkPhase / 3 * 2, 114 - blinkPhase / 3 * 2, layerIds[12]);
			drawSprite(centerX + 64 - blinkPhase / 3 * 2, 61 - blinkPhase / 3 * 2, objectIds[13]);
			// Every 3 frames the sprite id cycles 27, 28, 29, 28.
			drawSprite(centerX - 7, 133, 27 + (blinkPhase / 3 % 4 == 0 ? 0 : blinkPhase / 3 % 4 == 1 ? 1 : blinkPhase / 3 % 4 == 2 ? 2 : 1));
			drawOverlay();
		} else if (blinkPhase < 99) {
			updateScene();
			renderScene();
			// sceneTimer stops at 95 while this stage continues to 98.
			if (blinkPhase < 95) {
				sceneTimer++;
			}
		} else if (blinkPhase < 121) {
			fillRectRGB(0, 0, screenWidth2, screenHeight2, 0, 0, 0);
			drawBand(0, 65, screenWidth2 - 1, 76);
			drawImageArea(backgroundIds[0], 0, 0, screenWidth2, screenHeight2, 0, 0, 0, 0);
			for (int i = 0; i < 8; i++) {
				drawSprite(i * 45, 82, backgroundIds[1]);
			}
			drawImageArea(layerIds[20], 0, 105, screenWidth2, 36, 0, 0, 0, 0);
			drawSprite(centerX - 29, 92, layerIds[12]);
			drawSprite(centerX + 42, 39, objectIds[13]);
			drawSprite(centerX - 7, 133, 28);
			drawSprite(centerX + 16, 131, imageIds[21]);
			drawSprite(centerX + 29, 132, imageIds[45]);
			if (blinkPhase > 100) {
				drawSprite(centerX - 3, 103, imageIds[46]);
				drawSprite(centerX, 82, imageIds[47]);
				drawSprite(centerX + 4, 83, imageIds[48]);
			}
			drawOverlay();
			if (blinkPhase >= 112) {
				// The overlay level steps down every 3 frames: 3 at frame 112, 2 at frame 115, 1
				// from frame 118.
				drawImageArea(861, 0, 0, screenWidth2, screenHeight2, 4 - (blinkPhase - 109) / 3, 0, 0, 0);
			}
		} else {
			renderer.drawScene(0);
			if (blinkPhase > 131) {
				switch (dialogueIndex) {
					case 0:
						drawDialogFrame(screenHeight - 64 - 15, 79, 1);
						drawPortrait(2, screenHeight2 - portraitOffset, portraitIds[4]);
						drawWrappedText(46, screenHeight2 - textBoxOffset, 126, 38, dialogueTexts[0], cursor, getTextColor());
						break;
					case 1:
						drawDialogFrame(screenHeight - 64 - 15, 79, 1);
						drawPortrait(2, screenHeight2 - portraitOffset, portraitIds[6]);
						drawWrappedText(46, screenHeight2 - textBoxOffset, 126, 38, dialogueTexts[1], cursor, getTextColor());
						break;
					case 2:
						drawDialogFrame(screenHeight - 64 - 15, 79, 1);
						drawPortrait(2, screenHeight2 - portraitOffset, portraitIds[4]);
						drawWrappedText(46, screenHeight2 - textBoxOffset, 126, 38, dialogueTexts[2], cursor, getTextColor());
						break;
					default:
						break;
				}
			}
			if (endFlash > 0) {
				endFlash++;
				graphics.translate(0, -8);
				fillRectRGB(0, 0, 240, 320, 255, 255, 255);
				graphics.translate(0, 8);
				drawSprite(centerX - 22, 98, imageIds[49]);
			}
		}
		// Each test post-increments animationPhase. Starting from 0, all three match in turn,
		// leaving flashLevel at 2 and animationPhase at 3.
		if (blinkPhase < 36 && (blinkPhase % 9 == 0 || blinkPhase % 9 == 7)) {
			if (blinkPhase % 9 == 0) {
				if (animationPhase++ == 0) {
					flashLevel = 0;
				}
				if (animationPhase++ == 1) {
					flashLevel = 1;
				}
				if (animationPhase++ == 2) {
					flashLevel = 2;
				}
			}
			if (blinkPhase % 9 == 7) {
				if (animationPhase++ == 0) {
					flashLevel = 2;
				}
				if (animationPhase++ == 1) {
					flashLevel = 1;
				}
				if (animationPhase++ == 2) {
					flashLevel = 0;
				}
			}
			if (animationPhase == 2) {
				animationPhase = 0;
			}
			if (flashLevel == 2) {
				// Dotted pattern above and below the center
				for (int dotX = centerX - 80; dotX < centerX + 80; dotX += 2) {
					scanRow = centerY - 90;
					while (scanRow < centerY - 64) {
						drawLine(dotX, scanRow, dotX + 1, scanRow, getDotColor());
						scanRow += 2;
					}
					scanRow = centerY + 64;
					while (scanRow < centerY + 90) {
						drawLine(dotX, scanRow, dotX + 1, scanRow, getDotColor());
						scanRow += 2;
					}
				}
			}
		}
	}

	void handleCutsceneKey(int keyCode) {
		// The keys accepted are -5 and 53 (the '5' key), and only from frame 131, the first frame
		// of the dialogue stage.
		if (blinkPhase >= 131 && (keyCode == -5 || keyCode == 53)) {
			if (endFlash > 0) {
				nextState = 2;
			} else if (attackPower > 3 && isTextFinished()) {
				dialogueIndex++;
				cursor = 0;
				attackPower = 0;
				if (dialogueIndex > 2) {
					// After the third entry the white flash starts, and the next press sets
					// nextState 2.
					endFlash = 1;
				}
			}
		}
	}

	void resetMenuState() {
		menuMode = 3;
		menuOpen = false;
		menuSelection = 1;
		soundLooping = false;
	}

	void playSound(int soundId, boolean soundLooping, int unusedParam) {
		// The looping flag is stored before delegating so that the state stays in step with the
		// player.
		this.soundLooping = soundLooping;
		soundPlayer.play(soundId, soundLooping);
	}

	void stopSound() {
		soundPlayer.stop();
	}

	Image fadeImage(Image src, int alphaLevel)
	{
		// Gets the ARGB pixels and replaces the alpha of every non-transparent pixel with a fixed
		// value chosen by band. For example, alphaLevel 45 gives 159. Fully transparent pixels are
		// never changed, and an alphaLevel of 100 or more leaves the alpha byte 0.
		int[] image = new int[src.getWidth() * src.getHeight()];
		src.getRGB(image, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		int newAlphaByte = 0;
		if (alphaLevel < 20)
			newAlphaByte = 63;//255 / 4
		else if (alphaLevel < 40)
			newAlphaByte = 255 / 2 - 16;
		else if (alphaLevel < 60)
			newAlphaByte = 159;
		else if (alphaLevel < 80)
			newAlphaByte = 191;
		else if (alphaLevel < 100)
			newAlphaByte = 223;
		
		for (int i = 0; i < image.length; ) {
			if ((image[i] & 0xFF000000) != 0) {
				image[i] = (newAlphaByte << 24) | (image[i] & 0xFFFFFF);
			}
			i++;
		}
		
		Image newImage = Image.createRGBImage(image, src.getWidth(), src.getHeight(), true);
		image = null;
		return newImage;
	}

}

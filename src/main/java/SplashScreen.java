/*
 * Runs a splash sequence and an exit screen, both drawn from images loaded lazily under
 * /img/logo/. A logo with two sprites shows while frame is below 40. Either soft key then loads
 * the background images and jumps frame to 40, which starts a three-stage animation that ends by
 * setting canvas.endTimer and the sound state. A separate exit flow uses mode, the exit images and
 * exitPending to choose between going back, confirming, and shutting the MIDlet down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen {

	GameState gameState;

	GameState2 canvas;

	Image logo;

	int width = 240;

	int height = 320;

	Loader loader;

	int keyCode;

	public int frame = 0;

	/**
	 * exitGame acts only while this is false; the left soft key in MODE_EXIT clears it.
	 */
	boolean exitPending = true;

	/**
	 * Cleared on the first paint past the logo stage, after which handleKeyAction ignores all
	 * keys.
	 */
	boolean active = true;

	/**
	 * Computed once from the initial field values, so the centre is (120, 160).
	 */
	int centerX = width / 2;
	int centerY = height / 2;

	Image background;

	Image[] tallyImages;

	Image[] spinnerImages;

	Image[] sprites = new Image[2];

	/**
	 * Indices into spinnerImages. They start at 0, 1, 2 so the three slots always show different
	 * frames.
	 */
	int phaseA = 0;

	int phaseB = 1;

	int phaseC = 2;

	String[] links = {
			"\u0237\ufffd\ufffd\ufffd\u02f3\ufffd",
			"http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.example" };

	static final int MODE_CONFIRM = 0;

	static final int MODE_EXIT = 1;

	int mode;

	Image exitImage;

	Image[] buttons;

	int pendingIndex = 0;

	/**
	 * Reset to 0 by loadBackground.
	 */
	int backgroundIndex;

	public SplashScreen(GameState2 canvas) {
		this.canvas = canvas;
		loader = new Loader(canvas);
	}

	// -6 / -7: left / right soft key
	void handleKeyAction(int keyCode) {
		// Both soft keys leave the logo stage. Only the right key is stored in keyCode, which
		// later turns sound off.
		if (active) {
			if (keyCode == -6) {
				canvas.confirmStart();
				releaseSprites();
				loadBackground();
				// Setting frame to 40 makes the next paintAnimation call take the post-logo
				// branch.
				frame = 40;
			} else if (keyCode == -7) {
				this.keyCode = keyCode;
				releaseSprites();
				loadBackground();
				frame = 40;
			}
			
		}
	}

	public void paintMain(Graphics g) {
		loadExitImages();
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		g.drawImage(exitImage, width / 2, height / 2,
				Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(buttons[1], 0, height, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(buttons[0], width, height, Graphics.BOTTOM | Graphics.RIGHT);

	}

	public void paintAnimation(Graphics g) {

		if (frame < 40) {
			paintLogo(g);
			// 应该播放logo
			paintSprites(g);
		} else {
			active = false;
			// Incremented before the checks, so the first post-logo paint sees 41. Stage 1 covers
			// frames 41–54, stage 2 covers 55–74, stage 3 covers 75–94, and the final branch runs
			// from 95 on.
			frame++;
			g.drawImage(background,centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
			if (frame < 55){
				// logo后的动画阶段1
				g.drawImage(tallyImages[0], centerX - tallyImages[0].getWidth()
						- 2, centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(tallyImages[1],centerX + 2, centerY + 12,
						Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(tallyImages[2], centerX + tallyImages[2].getWidth()
						+ 6, centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
				
			}
			else if(frame < 75){
				// logo后的动画阶段2转动动画
				g.drawImage(spinnerImages[phaseA], centerX
						- spinnerImages[0].getWidth() - 2, centerY + 12,
						Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(spinnerImages[phaseB], centerX + 2, centerY + 12,
						Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(spinnerImages[phaseC], centerX
						+ spinnerImages[0].getWidth() + 6, centerY + 12,
						Graphics.VCENTER | Graphics.HCENTER);
				// Each paint advances every phase mod 3, so (0,1,2) becomes (1,2,0) and then
				// (2,0,1).
				phaseA = (phaseA + 1) % 3;
				if (phaseA == 0)
					phaseA = 0;
				phaseB = (phaseB + 1) % 3;
				if (phaseB == 0)
					phaseB = 0;
				phaseC = (phaseC + 1) % 3;
				if (phaseC == 0)
					phaseC = 0;
			}
			else if (frame < 95){
				// logo后的动画阶段3
				g.drawImage(tallyImages[3], centerX - tallyImages[3].getWidth()
						- 20, centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(tallyImages[0],centerX + 2, centerY + 12,
						Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(tallyImages[4], centerX + tallyImages[4].getWidth()
						+ 7, centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
				
			}
			else {
					
				// This branch repeats on every later paint because frame keeps growing. If the
				// right key was stored, sound is off; otherwise it is on and player track 1 is
				// started with the boolean flag true.
				canvas.endTimer = 2;
				if (keyCode == -7) {
					
					canvas.soundOn = 0;
				} else {
					
					canvas.soundOn = 1;
					if (canvas.soundOn == 1) {
						canvas.soundPlayer.play(1, true);
					} else {
						canvas.login();
					}
				}
				
			}
		
		}
	}

	public void paintSprites(Graphics g) {
		g.drawImage(sprites[0], centerX - sprites[0].getWidth() / 2, height
				- 55, Graphics.TOP | Graphics.LEFT);
		g.drawImage(sprites[1], centerX - sprites[1].getWidth() / 2, height
				- 100, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Loading errors are swallowed here. Sprites come from s0.png and s1.png, and sprites[0] being
	 * non-null counts as already loaded.
	 */
	public void loadSprites() {
		try {
			if (logo == null) {

				logo = Image.createImage("/img/1160.png");
			}
			if (sprites[0] == null) {
				for (int i = 0; i < 2; i++) {
					sprites[i] = loadImage("s" + i);
				}
			}
		} catch (Exception e) {

		}
	}

	public void releaseSprites() {
		sprites = null;
	}

	/**
	 * Returns null and prints a message when the resource cannot be created, so callers may hold
	 * null entries.
	 */
	public Image loadImage(String fileName) {
		Image img = null;
		try {
			img = Image.createImage("/img/logo/" + fileName + ".png");
		} catch (Exception e) {
			System.out.println("load_Image:" + fileName + " don't exist!");
		}
		return img;
	}

	public void paintMode(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		// paintMode does not call loadExitImages itself, so buttons must already be loaded.
		// Confirm mode uses buttons 0 (left) and 1 (right); exit mode uses buttons 3 (left) and 2
		// (right).
		switch (mode) {
		case MODE_CONFIRM:
			g.setColor(0xffffff);
			g.drawString("确定退出", width / 2, height / 2 - 10, Graphics.HCENTER
					| Graphics.TOP);
			g.drawImage(buttons[0], 0, height, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(buttons[1], width, height, Graphics.BOTTOM
					| Graphics.RIGHT);
			break;
		case MODE_EXIT:
			g.drawImage(exitImage, width / 2, height / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(buttons[3], 0, height, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(buttons[2], width, height, Graphics.BOTTOM
					| Graphics.RIGHT);

		}
	}

	// -6 / -7: left / right soft key
	public void handleSoftKey(int keyCode) {
		// In confirm mode, left sets endTimer to 3 and drops the exit images, while right switches
		// to exit mode. In exit mode, left clears exitPending and right exits the MIDlet at once.
		switch (keyCode) {
		case -6:
			switch (mode) {
			case MODE_CONFIRM:
				GameState2 canvas = this.canvas;
				GameState gameState = this.gameState;
				canvas.endTimer = 3;
				releaseExitImages();
				break;
			case MODE_EXIT:
				exitPending = false;
				break;
			}
			break;
		case -7:
			switch (mode) {
			case MODE_CONFIRM:
				mode = MODE_EXIT;
				int i = 0;
				break;
			case MODE_EXIT:
				canvas.midlet.exitApp();
				break;
			}
		}
	}

	/**
	 * Arrays are rebuilt only when null, so a call after releaseExitImages reloads exit.png and
	 * 00.png–03.png.
	 */
	public void loadExitImages() {
		if (exitImage == null) {
			exitImage = loadImage("exit");
		}
		if (buttons == null) {
			buttons = new Image[4];
			for (int i = 0; i < 4; i++) {
				buttons[i] = loadImage("0" + i);
			}
		}
	}

	public void releaseExitImages() {

		exitImage = null;
		buttons = null;
	}

	/**
	 * Tally images load from 0.png–4.png and spinner images from 5.png–7.png.
	 */
	public void loadBackground() {
		try {

			background = loadImage("bg");
			tallyImages = new Image[5];
			for (int i = 0; i < tallyImages.length; i++) {
				tallyImages[i] = loadImage("" + i);
			}
			spinnerImages = new Image[3];
			for (int i = 0; i < spinnerImages.length; i++) {
				spinnerImages[i] = loadImage("" + (i + 5));
			}
		} catch (Exception e) {

		}
		backgroundIndex = 0;
	}

	public void releaseBackground() {
		background = null;
		tallyImages = null;
		spinnerImages = null;
	}

	public void paintLogo(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		// The logo sits 3 px right of centre, with its top at height / 8 = 40.
		g.drawImage(logo, width / 2 + 3, height / 8, Graphics.HCENTER
				| Graphics.TOP);
	}

	public void exitGame() {
		// Resetting exitPending to true keeps a repeated call from running the shutdown twice.
		// destroyApp clears the canvas thread and releases resources before notifyDestroyed.
		if (!exitPending) {
			try {
				canvas.midlet.platformRequest("http://games.example");
			} catch (Exception e) {
			}
			exitPending = true;
			canvas.midlet.destroyApp(true);
			// 完全退出
			canvas.midlet.notifyDestroyed();

		}
	}

}

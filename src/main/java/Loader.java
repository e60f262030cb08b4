/**
 * Only constructed by SplashScreen, which keeps it in its loader field and never calls it; it
 * holds the canvas it was given.
 */
public class Loader {

	GameState2 canvas;

	public Loader(GameState2 canvas) {
		this.canvas = canvas;
	}

}

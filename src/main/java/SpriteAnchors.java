public class SpriteAnchors {
	// Anchor offsets {x, y} of every image id 0 to 1171. The GameState2 draw methods subtract
	// them from the draw position; imageSize kind 3 returns the x value.
	public static final int[][] offsets = new int[1172][2];
}

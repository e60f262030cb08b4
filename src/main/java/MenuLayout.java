public class MenuLayout {
	// World map positions {x, y} per node 0 to 5 (node 0 the lab, nodes 1 to 5 the levels), read
	// by GameState2's world map drawing: the node marks, the blinking badges of nodes 1 to 3 and
	// the name labels.
	public static final int[] nodeCoords = {80, 90, 30, 50, 130, 50, 80, 30, 40, 120, 120, 120};
	public static final int[] badgeCoords = {30, 40, 130, 40, 80, 20};
	public static final int[] labelCoords = {88, 140, 40, 40, 136, 40, 88, 20, 48, 110, 128, 110};
}

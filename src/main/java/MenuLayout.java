public class MenuLayout {
	// World map positions {x, y} per node 0 to 5 (node 0 the lab, nodes 1 to 5 the levels), read
	// by GameState2's world map drawing: the node marks, the blinking badges of nodes 1 to 3 and
	// the name labels. From node 0, node 3 lies right and below, node 4 left and below and node 5
	// straight above, where its sprite is drawn, as the map's arrow keys move among them.
	public static final int[] nodeCoords = {80, 90, 30, 50, 130, 50, 120, 120, 40, 120, 83, 10};
	public static final int[] badgeCoords = {30, 40, 130, 40, 120, 110};
	public static final int[] labelCoords = {88, 140, 40, 40, 136, 40, 128, 110, 48, 110, 91, 40};
}

public class MenuText {
	// World map texts read by GameState2's world map drawing: entry 0 describes the lab node,
	// entries 1 to 5 name the level nodes.
	public static final String[] moveTargets = {
		"回到研究所,可以整理装备和购买道具.",
		"第一关",
		"第二关",
		"第三关",
		"第四关",
		"第五关"
	};
}

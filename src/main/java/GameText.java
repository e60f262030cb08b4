public class GameText {
	// Texts GameState2 shows: the start notice, the pause menu, settings, help and about pages,
	// the tutorial and story lines, the lab prompts and the item names and descriptions.

	// Start notice, 14 rows; rows 12 and 13 blink.
	public static final String[] hintLabels = {
		"操作说明",
		"方向键: 移动",
		"确认键: 攻击,确定",
		"数字键1,3,7: 技能",
		"长按确认键和5: 蓄力",
		"右软键: 返回",
		"左软键: 背包",
		"*键: 必杀技",
		"",
		"打倒所有敌人就能过关.",
		"收集螺栓可以买道具.",
		"",
		"请按确认键",
		"开始游戏"
	};

	// Pause menu rows.
	public static final String[] menuItems = {"继续游戏", "设置", "帮助", "主菜单"};

	// Settings rows.
	public static final String[] settingLabels = {"声音", "速度"};

	// About pages: heading and body, 4 pages.
	public static final String[] publisherLabels = {"开发", "发行", "版本", "客服"};
	public static final String[] companyInfo = {
		"本游戏由开发组制作.",
		"本游戏由发行商发行.",
		"版本 1.0",
		"如有问题请联系客服."
	};

	// Help pages: title and body, 16 pages.
	public static final String[] helpTitles = {
		"游戏目的", "移动", "攻击", "连击", "蓄力", "技能", "体力", "气力",
		"道具", "螺栓", "金币", "地图", "评价", "研究所", "升级", "存档"
	};
	public static final String[] helpTexts = {
		"打倒敌人,救出被绑架的孩子.",
		"用方向键在三条路线上移动.",
		"按确认键攻击前方的敌人.",
		"连续攻击可以打出连击.",
		"长按确认键和5键可以蓄力攻击.",
		"按数字键1,3,7使用技能.",
		"体力为零时游戏结束.",
		"使用技能会消耗气力. 气力到125时按*键使用必杀技.",
		"在研究所可以装备和使用道具. 战斗中按左软键打开背包.",
		"打倒敌人会掉落螺栓.",
		"金币可以在研究所购物.",
		"在地图上选择要去的房间.",
		"过关后根据表现给出评价.",
		"在研究所可以整理装备,购物和升级.",
		"用螺栓和金币升级体力和气力.",
		"每过一关游戏会自动保存."
	};

	// Tutorial and story lines 0 to 57, world map node texts 33 to 37 (levels 1 to 5), the
	// board hint 58, in-stage hints 57 and 59 to 63 and 65, and the lab hint 64.
	public static final String[] storyIntro = {
		"欢迎来到神马秘密兵器研究所.",
		"这里显示你的体力.",
		"这里显示你的气力.",
		"这里显示螺栓的数量.",
		"这里显示金币的数量.",
		"这里显示剩下的敌人.",
		"这里显示剩下的时间.",
		"这里是技能栏.",
		"这里是道具栏.",
		"明白了吗?我们开始训练吧.",
		"先来练习移动.",
		"用方向键左右移动.",
		"用方向键上下换路线.",
		"很好.",
		"接下来练习攻击.",
		"按确认键攻击.",
		"连续按可以打出连击.",
		"很好.",
		"接下来练习技能.",
		"按数字键1使用技能.",
		"按数字键3使用技能.",
		"按数字键7使用技能.",
		"技能会消耗气力.",
		"气力会慢慢恢复.",
		"很好.",
		"接下来练习蓄力.",
		"长按确认键和数字键5.",
		"松开就能放出蓄力攻击.",
		"蓄力攻击威力很大.",
		"很好.",
		"接下来和敌人实战吧.",
		"打倒所有敌人.",
		"做得好!",
		"第一关.敌人不多,小心前进.",
		"第二关.敌人变多了.",
		"第三关.敌人变强了.",
		"第四关.要小心陷阱.",
		"第五关.最后的战斗.",
		"敌人掉落了螺栓.",
		"走过去就能捡起来.",
		"螺栓可以在研究所使用.",
		"有时会掉落金币.",
		"金币可以用来购物.",
		"很好.",
		"体力减少了.",
		"可以使用道具恢复.",
		"在道具栏选择道具.",
		"按确认键使用.",
		"很好.",
		"有些敌人会防御.",
		"从背后攻击更有效.",
		"很好.",
		"训练就到这里.",
		"去地图上选择房间吧.",
		"过关后会打开相邻的房间.",
		"训练结束了.",
		"祝你好运!",
		"打倒所有敌人就能过关.",
		"选择一个房间出发吧.",
		"得到了道具.可以在道具栏使用.",
		"气力满了,可以使用技能.",
		"又得到了道具.",
		"体力不足!快使用道具.",
		"按确认键继续.",
		"在这里可以整理装备和购物.",
		"获得了奖励!"
	};

	// Lab prompts: 0, 1, 32 and 33 greetings, 2 to 6 the options, 7 to 14 the equipment rows,
	// 15 to 19 the goods, 20 and 21 the upgrades, 22 to 29 and 38 to 40 the bolt shop, 30
	// leaving, 31 after a script, 34 placing goods.
	public static final String[] hubPrompts = {
		"要做什么?",
		"欢迎回到研究所.要做什么?",
		"整理装备.",
		"购买道具.",
		"升级体力和气力.",
		"用螺栓交换物品.",
		"出发吧.",
		"选择要装备的武器.",
		"选择要装备的盾.",
		"选择要装备的铠甲.",
		"选择要使用的道具.",
		"升级了!选择要装备的武器.",
		"升级了!选择要装备的盾.",
		"升级了!选择要装备的铠甲.",
		"升级了!选择要使用的道具.",
		"回复少量体力.",
		"回复大量体力.",
		"回复气力.",
		"解除中毒.",
		"对所有敌人造成伤害.",
		"提升体力上限.",
		"提升气力上限.",
		"提升攻击力.",
		"提升防御力.",
		"提升移动速度.",
		"提升防御力.",
		"吸引螺栓.",
		"看得更远.",
		"更容易得到金币.",
		"扩充物品箱.",
		"路上小心.",
		"又有新的任务了.",
		"体力已经恢复了.要做什么?",
		"欢迎回来.体力已经恢复了.",
		"请选择要放入的位置.",
		"",
		"",
		"",
		"给无线电充电.",
		"恢复电池的电量.",
		"护身符可以保护你."
	};

	// Item kinds 0 to 18; the item box shows name::description. As drawInventory uses them: 5 and
	// 7 bombs, 6 heal, 8 radar, 9 to 12 front helpers, 13 to 16 rear helpers, 17 a locked cell,
	// 18 the radio.
	public static final String[] itemNames = {
		"短剑", "长剑", "铁盾", "皮甲", "回复药", "炸弹", "回复药", "大炸弹", "雷达", "前卫A",
		"前卫B", "前卫C", "前卫D", "后卫A", "后卫B", "后卫C", "后卫D", "扩充", "无线电"
	};
	public static final String[] itemDescriptions = {
		"普通的剑.",
		"攻击力高的剑.",
		"可以挡住攻击.",
		"轻便的铠甲.",
		"回复少量体力.",
		"对所有敌人造成伤害.",
		"回复250体力.",
		"对所有敌人造成大量伤害.",
		"显示附近的房间.",
		"在前方帮助战斗.",
		"在前方帮助战斗.",
		"在前方帮助战斗.",
		"在前方帮助战斗.",
		"在后方帮助战斗.",
		"在后方帮助战斗.",
		"在后方帮助战斗.",
		"在后方帮助战斗.",
		"个螺栓,扩充物品箱.",
		"可以和研究所联络."
	};
}

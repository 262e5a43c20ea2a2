/*
 * Holds static tables and shared values for other code: place names, a speed limit, a screen
 * rectangle, three fonts with metrics derived at class load, story, rank and troop text, and item
 * and skill rows. Each item kind comes as parallel arrays of added stats, info and text, so a row
 * index names the same entry in all of them. groupIds and the kindIds tables refer to entries by
 * those row indices, so rows must not be reordered on their own.
 */
package com.game.core;

/**
 * 全局静态数据与状态类（GameData.java）
 *
 * <p>集中存放游戏静态配置与运行时共享变量，无业务逻辑：</p>
 * <ul>
 *   <li>场景名称列表 {@link #placeNames}：各地图的显示名</li>
 *   <li>速度上限 {@link #speedLimit}</li>
 *   <li>屏幕参数 {@link #screenSize}</li>
 *   <li>字体：三套预设</li>
 *   <li>剧情文本 {@link #storyTexts}</li>
 *   <li>武将等级名称 {@link #rankNames} 与兵种名称 {@link #troopNames}</li>
 *   <li>分隔符字符串 {@link #separator}</li>
 *   <li>物品与技能数据行 {@link #baseStats0}、{@link #rowStats} 等</li>
 * </ul>
 */
public final class GameData
{
	// 场景名称数据
	public static final String[] placeNames = new String[] {
		"",
		"九宫山室内",
		"九宫山",
		"九宫山脚下",
		"城镇",
		"美人坡",
		"上古迷阵",
		"九阴村",
		"九阴村野外",
		"九阴洞",
		"金轮国野外",
		"金轮国",
		"金轮国皇宫",
		"室内",
		"商店",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		""
	};

	/**
	 * Mutable static shared by every user of this class.
	 */
	public static short speedLimit = 50;
	
	public static final int[] screenSize = {
		0, 
		0, 
		480, // width
		800 // height
	};
	
	/**
	 * The three fonts are created once at class load; the metrics below all come from
	 * STYLE_DEFAULT.
	 */
	public static final javax.microedition.graphics.Font STYLE_DEFAULT = javax.microedition.graphics.Font.getFont(0, 0, 8);
	
	public static final javax.microedition.graphics.Font STYLE_CENTER = javax.microedition.graphics.Font.getFont(0, 1, 0);
	public static final javax.microedition.graphics.Font STYLE_WIDE = javax.microedition.graphics.Font.getFont(64, 1, 16);
	
	/**
	 * Ascent of the default font minus 1.
	 */
	public static final int centerX = STYLE_DEFAULT.getAscent() - 1;
	// 字符宽度 = “宽”字的宽度
	public static final int charWidth = STYLE_DEFAULT.stringWidth("宽");
	/**
	 * Holds the default font's leading, not a screen size.
	 */
	private static final int screenHeight = STYLE_DEFAULT.getLeading();
	/**
	 * Leading minus half of centerX, rounded down: leading 20 and centerX 15 give 20 - 7 = 13.
	 */
	public static final int baseY = screenHeight - (centerX >> 1);

    public static String separator = "  ";
    
    /**
     * Each entry is a one-string array; both entries hold the same text.
     */
    public static String[][] storyTexts = new String[][] {
    	{"战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》"},
    	{"战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》"},
    };
    
	/**
	 * Six rank names, indexed from 0.
	 */
	public static final String[] rankNames = new String[] {
		"列兵", "军士长", "士官长", "准将", "统帅", "大元帅"
	};
	
	public static final String[] troopNames = new String[] {
		"民兵", "长矛兵", "刀盾兵", "弓箭手", "火弓手", "劲弩手", "攻城弩车"
	};

	/*
	 * Item and skill rows. Kind 0 and kind 1 items are equipment: baseStats is what an item adds,
	 * per Card.itemCodes index, and stats is {rarity, cost, required level, category}. Kind 2 rows
	 * are the skills and potions: rowStats is what a row adds (skills: [3] mp cost, [5] attack),
	 * rowInfo is {kind, category, rank, 0, 0, 0, cost, 0, cooldown in seconds}. Categories: 0
	 * weapon, 1 ring, 2 armour, 3 helmet, 4 boots or potion, 5 skill.
	 */
	public static final short[][] baseStats0 = {
		{ 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0 },
		{ 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0 }
	};

	/**
	 * Row 2 reads rarity 1, cost 700, level 4, category 0 (weapon); the same row of baseStats0
	 * adds 20 at index 5, and texts0 row 2 describes attack +20.
	 */
	public static final short[][] stats0 = {
		{ 1, 100, 1, 0 },
		{ 1, 300, 2, 0 },
		{ 1, 700, 4, 0 },
		{ 1, 120, 1, 2 },
		{ 1, 400, 3, 2 },
		{ 1, 150, 1, 3 },
		{ 1, 200, 2, 4 },
		{ 1, 250, 2, 1 }
	};

	/**
	 * Name and description, one per row, in the same order as baseStats0 and stats0; all three
	 * arrays have eight rows.
	 */
	public static final String[][] texts0 = {
		{ "木弓", "攻击+5" },
		{ "铁弓", "攻击+12" },
		{ "长弓", "攻击+20" },
		{ "皮甲", "防御+3" },
		{ "锁子甲", "防御+8" },
		{ "铁盔", "生命上限+30" },
		{ "战靴", "速度+1" },
		{ "护符", "暴击+5" }
	};

	/**
	 * Kind 1 equipment, four rows matching stats1 and texts1.
	 */
	public static final short[][] baseStats1 = {
		{ 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0 },
		{ 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0 },
		{ 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
	};

	/**
	 * Rows 0 and 1 are rings, row 2 is category 3 and row 3 is category 4, per the category list
	 * above.
	 */
	public static final short[][] stats1 = {
		{ 1, 350, 2, 1 },
		{ 1, 350, 2, 1 },
		{ 1, 60, 1, 3 },
		{ 1, 500, 3, 4 }
	};

	public static final String[][] texts1 = {
		{ "力量戒指", "攻击+8" },
		{ "守护戒指", "防御+6" },
		{ "法力项链", "魔法上限+20" },
		{ "疾风披风", "速度+2" }
	};

	/**
	 * Rows 0 to 19 are skills in four groups of five ranks, where mp cost rises by 2 and attack by
	 * 5 per rank, so row 7 costs 16 and adds 18. Rows 20 to 22 are potions, with their value at
	 * index 1, index 3 and index 1 in turn.
	 */
	public static final short[][] rowStats = {
		{ 0, 0, 0, 10, 0, 5, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 12, 0, 10, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 14, 0, 15, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 16, 0, 20, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 18, 0, 25, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 12, 0, 8, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 14, 0, 13, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 16, 0, 18, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 18, 0, 23, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 20, 0, 28, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 16, 0, 12, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 18, 0, 17, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 20, 0, 22, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 22, 0, 27, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 24, 0, 32, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 24, 0, 20, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 26, 0, 25, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 28, 0, 30, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 30, 0, 35, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 32, 0, 40, 0, 0, 0, 0, 0, 0 },
		{ 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
	};

	/**
	 * Skill rows carry rank 0 to 4 in [2] and cooldowns of 4, 5, 6 and 8 by group; potion rows are
	 * category 4 with costs 50, 40 and 120 in [6].
	 */
	public static final short[][] rowInfo = {
		{ 2, 5, 0, 0, 0, 0, 0, 0, 4 },
		{ 2, 5, 1, 0, 0, 0, 0, 0, 4 },
		{ 2, 5, 2, 0, 0, 0, 0, 0, 4 },
		{ 2, 5, 3, 0, 0, 0, 0, 0, 4 },
		{ 2, 5, 4, 0, 0, 0, 0, 0, 4 },
		{ 2, 5, 0, 0, 0, 0, 0, 0, 5 },
		{ 2, 5, 1, 0, 0, 0, 0, 0, 5 },
		{ 2, 5, 2, 0, 0, 0, 0, 0, 5 },
		{ 2, 5, 3, 0, 0, 0, 0, 0, 5 },
		{ 2, 5, 4, 0, 0, 0, 0, 0, 5 },
		{ 2, 5, 0, 0, 0, 0, 0, 0, 6 },
		{ 2, 5, 1, 0, 0, 0, 0, 0, 6 },
		{ 2, 5, 2, 0, 0, 0, 0, 0, 6 },
		{ 2, 5, 3, 0, 0, 0, 0, 0, 6 },
		{ 2, 5, 4, 0, 0, 0, 0, 0, 6 },
		{ 2, 5, 0, 0, 0, 0, 0, 0, 8 },
		{ 2, 5, 1, 0, 0, 0, 0, 0, 8 },
		{ 2, 5, 2, 0, 0, 0, 0, 0, 8 },
		{ 2, 5, 3, 0, 0, 0, 0, 0, 8 },
		{ 2, 5, 4, 0, 0, 0, 0, 0, 8 },
		{ 2, 4, 0, 0, 0, 0, 50, 0, 0 },
		{ 2, 4, 0, 0, 0, 0, 40, 0, 0 },
		{ 2, 4, 0, 0, 0, 0, 120, 0, 0 }
	};

	/**
	 * Row order matches rowStats and rowInfo, and each description repeats the numbers in those
	 * rows.
	 */
	public static final String[][] rowTexts = {
		{ "火焰箭Ⅰ", "耗魔10，攻击+5" },
		{ "火焰箭Ⅱ", "耗魔12，攻击+10" },
		{ "火焰箭Ⅲ", "耗魔14，攻击+15" },
		{ "火焰箭Ⅳ", "耗魔16，攻击+20" },
		{ "火焰箭Ⅴ", "耗魔18，攻击+25" },
		{ "冰霜箭Ⅰ", "耗魔12，攻击+8" },
		{ "冰霜箭Ⅱ", "耗魔14，攻击+13" },
		{ "冰霜箭Ⅲ", "耗魔16，攻击+18" },
		{ "冰霜箭Ⅳ", "耗魔18，攻击+23" },
		{ "冰霜箭Ⅴ", "耗魔20，攻击+28" },
		{ "雷霆Ⅰ", "耗魔16，攻击+12" },
		{ "雷霆Ⅱ", "耗魔18，攻击+17" },
		{ "雷霆Ⅲ", "耗魔20，攻击+22" },
		{ "雷霆Ⅳ", "耗魔22，攻击+27" },
		{ "雷霆Ⅴ", "耗魔24，攻击+32" },
		{ "流星Ⅰ", "耗魔24，攻击+20" },
		{ "流星Ⅱ", "耗魔26，攻击+25" },
		{ "流星Ⅲ", "耗魔28，攻击+30" },
		{ "流星Ⅳ", "耗魔30，攻击+35" },
		{ "流星Ⅴ", "耗魔32，攻击+40" },
		{ "生命药水", "生命+50" },
		{ "魔法药水", "魔法+30" },
		{ "大生命药水", "生命+150" }
	};

	// the rows of each skill, rank 0 to 4
	public static final short[][] groupIds = {
		{ 0, 1, 2, 3, 4 },
		{ 5, 6, 7, 8, 9 },
		{ 10, 11, 12, 13, 14 },
		{ 15, 16, 17, 18, 19 }
	};

	// what the shop sells to each job (0-9), by kind
	public static final short[][] kindIds0 = {
		{ 0, 1, 2, 3, 4, 5, 6, 7 },
		{ 0, 1, 3, 5, 6, 7 },
		{ 0, 1, 2, 3, 4, 5, 6, 7 },
		{ 0, 1, 3, 5, 6, 7 },
		{ 0, 1, 2, 3, 4, 5, 6, 7 },
		{ 0, 1, 3, 5, 6, 7 },
		{ 0, 1, 2, 3, 4, 5, 6, 7 },
		{ 0, 1, 3, 5, 6, 7 },
		{ 0, 1, 2, 3, 4, 5, 6, 7 },
		{ 0, 1, 3, 5, 6, 7 }
	};

	/**
	 * Every job is offered all four kind 1 rows.
	 */
	public static final short[][] kindIds1 = {
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3 }
	};

	/**
	 * Every job is offered the three potion rows, 20 to 22 of rowStats.
	 */
	public static final short[][] kindIds2 = {
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 },
		{ 20, 21, 22 }
	};
}

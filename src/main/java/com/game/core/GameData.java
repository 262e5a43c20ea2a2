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

	public static short speedLimit = 50;
	
	/**
	 * Only indices 2 and 3 are set: width 480, height 800.
	 */
	public static final int[] screenSize = {
		0, 
		0, 
		480, // width
		800 // height
	};
	
	public static final javax.microedition.graphics.Font STYLE_DEFAULT = javax.microedition.graphics.Font.getFont(0, 0, 8);
	
	public static final javax.microedition.graphics.Font STYLE_CENTER = javax.microedition.graphics.Font.getFont(0, 1, 0);
	public static final javax.microedition.graphics.Font STYLE_WIDE = javax.microedition.graphics.Font.getFont(64, 1, 16);
	
	/**
	 * Static fields initialize in declaration order, so STYLE_DEFAULT must stay above every field
	 * derived from it.
	 */
	public static final int centerX = STYLE_DEFAULT.getAscent() - 1;
	// 字符宽度 = “宽”字的宽度
	public static final int charWidth = STYLE_DEFAULT.stringWidth("宽");
	private static final int screenHeight = STYLE_DEFAULT.getLeading();
	/**
	 * Example: screenHeight 30 and centerX 21 give 30 - (21 >> 1) = 30 - 10 = 20.
	 */
	public static final int baseY = screenHeight - (centerX >> 1);

    /**
     * Two spaces, and not final, so any code can reassign it.
     */
    public static String separator = "  ";
    
    public static String[][] storyTexts = new String[][] {
    	{"战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》"},
    	{"战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》"},
    };
    
	/**
	 * Six ranks, valid indices 0 to 5; troopNames has seven, 0 to 6.
	 */
	public static final String[] rankNames = new String[] {
		"列兵", "军士长", "士官长", "准将", "统帅", "大元帅"
	};
	
	public static final String[] troopNames = new String[] {
		"民兵", "长矛兵", "刀盾兵", "弓箭手", "火弓手", "劲弩手", "攻城弩车"
	};
}

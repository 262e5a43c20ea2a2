package com.game.core;

/**
 * Index 0..9 of scoreThresholds and goldRewards line up with the ten rows of enemyStats, so all
 * three must keep the same length.
 */
public class GameTables {
	
	
	public static int[][] enemyStats={
		{50,60,10},		{60,80,5},		{65,60,10},		{70,55,10},		{80,40,15},
		{85,30,20},		{60,100,5},		{75,60,10},		{90, 80,10},		{100,80,20},
	};
	public static int[] scoreThresholds={
		1000, 1500, 2000, 2500, 3000, 3500, 4000, 5000, 6500, 9000	};
	public static int[] goldRewards={
		200,500,1000,1500,2000,2500,3000,4000,5000,6000
	};

	// 技能伤害数据
	public static final int skillDamage[][] = { 
		{ 110,120,130,150,180,220 },
		{ 20,30,40,60,90,130 },
		{ 70,80,95,120,155,200 },
		{ 100,120,150,220,300,1000 }
	};

	/**
	 * Cooldowns fall along each row as the column rises.
	 */
	public static final int skillCooldown[][] = { 
		{ 500,490,480,460,445,420 },
		{ 610,600,590,580,565,550 },
		{ 725,715,705,690,675,660 },
		{ 950,940,930,915,900,890 }
	};

	/**
	 * Each value doubles the one before it, and each row starts at twice the row above: 250, 500,
	 * 1000, 2000.
	 */
	public static final int skillPower[][] = { 
		{ 250,500,1000,2000,4000,8000 },
		{ 500,1000,2000,4000,8000,16000 },
		{ 1000,2000,4000,8000,16000,32000 },
		{ 2000,4000,8000,16000,32000,64000 }
	};
	public static int[][] unitStats={
	{30,100,100},	
	{60, 80,40},
	{70, 60,40},
	{100,40,30}
};
	public static int[] levelBonus={
		100,200,350,500
	};
	
	public static int[] bonusCaps={
		4,8,100,1000
	};
}

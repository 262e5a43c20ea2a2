/*
 * Drives enemy waves for the current stage. start or nextWave loads a wave's table from StageData
 * into spawn events, and tick counts a timer each frame. Whenever the timer passes endTime,
 * spawnDue creates the enemies whose group matches the number of spawns so far. All state is
 * static and shared: loadWave sets startTime, endTime and triggerIndex, which tick then reads.
 * tick can also fire a stage trigger early in the wave and raise the cutscene flag.
 */
package com.game.core;

import java.util.Vector;

public class WaveSpawner {

	public static int timer; // 计时器
	public static int waveCount = 10; // 波的总数
	public static int waveIndex; // 波的序号
	public static int startTime = -50; // 计时器的起始值,为负数
	public static int endTime = 20; // 计时器到达此值时出兵
	public static int tickCount; // 当前波已出兵的次数
	public static Vector events = new Vector(); // 待生成的敌人事件
	public static int triggerIndex; // 触发器序号,0 表示无
	public static int remaining; // 本波剩余的敌人数
	
	// 载入: 从与关卡有关的波数据进行载入
	public static void start() {
		waveIndex = 0;
		tickCount = 0;
		// events is cleared only here; nextWave appends the new wave's events to any still
		// pending.
		events.clear();
		// 波总数取自关卡的波数据
		waveCount = StageData.waves[Game.stage].length;
		loadWave(waveIndex);
		// 初始的波设置完毕,计时器从负数开始计时
		timer = startTime;
	}

	// 载入波: 为每个敌人生成一个事件,位置带随机偏移
	private static void loadWave(int index) {
		// Row 0 of a wave is a header (type, spawn delay, countdown, duration, trigger); rows 1 to
		// size are spawn groups whose columns are enemy kinds.
		int size = StageData.waves[Game.stage][index].length - 1;
		int waveType = StageData.waves[Game.stage][index][0][0];
		int spawnDelay = StageData.waves[Game.stage][index][0][1];
		int countdown = StageData.waves[Game.stage][index][0][2];
		int duration = StageData.waves[Game.stage][index][0][3];
		triggerIndex = StageData.waves[Game.stage][index][0][4];

		// 开始时间为负数,最大为 -10
		startTime = -countdown;
		// Example: countdown 5 gives -5, which is lowered to -10; countdown 30 keeps -30.
		if (startTime > -10) {
			startTime = -10;
		}
		// Integer ticks between spawns: duration 100 and delay 8 give 12. A spawn delay of 0
		// throws ArithmeticException.
		endTime = duration / spawnDelay;
		int offset;
		int type;
		for (int i = 0; i < size; i++) {
			int kindCount = StageData.waves[Game.stage][index][i + 1].length;
			for (int kind = 0; kind < kindCount; kind++) {
				if (StageData.waves[Game.stage][index][i + 1][kind] > 0) {
					// 随机偏移 -4..4,并限制在 1 与 Screen.getMaxTile() - 1 之间
					offset = MathUtil.random.nextInt() % 5;
					type = StageData.enemyBase[kind][0] + offset;
					if (type <= 0) {
						type = 1;
					}
					if (type >= Screen.getMaxTile() - 1) {
						type = Screen.getMaxTile() - 1;
					}
					// 每个数组对应一个生成事件
					int[] atts = { StageData.waves[StageData.currentStage == Game.stage ? Game.stage : Game.stage][index][i + 1][kind], type,
							StageData.enemyBase[kind][1], StageData.enemyBase[kind][2],
							spawnDelay, i, StageData.enemyBase[kind][3],waveType};
					// 把该波事件加入向量池中
					events.addElement(atts);
				}
			}
		}
		// 把敌人的总数进行统计
		WaveSpawner.remaining = events.size();
	}

	public static boolean nextWave() {
		boolean okay = false;
		// On the last wave this returns false and leaves all state untouched.
		if (waveIndex < waveCount - 1) {
			waveIndex++;
			tickCount = 0;
			loadWave(waveIndex);
			// 初始的波设置完毕,计时器从负数开始计时
			timer = startTime;
			okay = true;
		}
		return okay;
	}

	// 生成到期的敌人
	public static void spawnDue() {
		int k = 0;
		while (k < events.size()) {
			int[] desc = (int[]) events.elementAt(k);
			// Only events whose group equals the number of spawns so far are created.
			if (tickCount == desc[5]) {
				// 通过槽中类型生成新的敌人
				Walker t = (Walker) Game.getSlot(Game
						.spawnTemplate(Game.level.stats[25 + desc[0] - 1]));
				t.addFlags(16);
				t.addFlags(8);
				t.setDirection((short) desc[3]);
				// Directions 0 and 1 take a reach and state 2; other directions start in state 1.
				if (desc[3] == 1 || desc[3] == 0) {
					t.reach = desc[6];
					t.setState((short) 2);
				} else {
					t.setState((short) 1);
				}
				t.setLevel(desc[7], desc[4]);
				t.setPosition((short) desc[1], (short) desc[2]);
				t.homeX = (short) desc[1];
				t.homeY = (short) desc[2];
				Game.rebuildActorLists();
				events.removeElementAt(k);
				// k is not advanced after a removal, since the next event has shifted into slot k.
				continue;
			}
			k++;
		}
	}

	// 每帧推进计时器,到时出兵
	public static void tick() {
		// Fires on the tenth call of the wave, while timer is still startTime+9. triggerIndex is
		// 1-based, and 0 means none.
		if (timer == startTime + 9 && triggerIndex > 0 && Game.triggers != null) {
			Game.triggers[triggerIndex - 1].trigger();
		}
		timer++;
		// Example: with startTime -10 and endTime 12, the first spawn comes on the 23rd call, then
		// every 13 calls as the timer restarts from 0.
		if (timer > endTime) {
			timer = 0;
			spawnDue();
			tickCount++;
			// 开始剧情
			if (Game.stage == 0 && waveIndex == 3 && tickCount == 4
					&& !Game.stageFlags[4]) {
				Game.cutscene = true;
			}

		}
	}
}

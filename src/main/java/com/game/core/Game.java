/*
 * Runs the game from one Canvas. A thread started in showNotify calls tick and repaint every
 * GameData.speedLimit ms, and all world data is static so that actors and helpers can reach it
 * directly. tick, paint, hideNotify's save and the pointer hooks all lock Game.class, so an update
 * never overlaps a draw or a touch. A stage loads in five loadStep calls, after which updateWorld
 * drives the actors, bullets, waves and results, and changeState delays the won and lost screens.
 * Progress goes to the "save" record store after each load and whenever the canvas is hidden, and
 * reload resumes from it.
 */
package com.game.core;

import android.app.AlertDialog;

import com.zentavel.defwar.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.graphics.Canvas;
import javax.microedition.graphics.Font;
import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Picture;
import javax.microedition.midlet.MIDlet;
import javax.microedition.storage.RecordStore;

/**
 * The world and its view. Everything the actors share is static here; the one instance is the
 * canvas, and its own thread updates the world every GameData.speedLimit ms.
 *
 * States: 0 loading, 1 playing, 2 stage won, 3 help/menu/status screen, 5 stage lost, 12 cutscene.
 */
public class Game extends Canvas implements Runnable
{
	public static Game instance;
	public static int state = 0;
	// state that changeState puts in after pendingTicks updates
	private static int pendingState = -1;
	/**
	 * tick counts this down once per update. When it reaches 0, pendingState is applied and set
	 * back to -1.
	 */
	private static int pendingTicks;
	/**
	 * Non-null only while an update thread has been started, which is what isRunning reports.
	 */
	private Thread loop;
	private boolean running;
	private static javax.microedition.media.Sound music;

	// loading: mode 1 steps through loadStep, progress 0..100, shownProgress follows on screen
	public static int loadMode = 1;
	public static int loadProgress = 100;
	public static int shownProgress = 100;
	public static int levelId;
	private static int loadStepIndex;

	// stage
	public static int stage = 0;
	public static boolean stageCleared;
	public static boolean[] stageFlags = new boolean[8];
	/**
	 * One rating per stage, 0 to 3 stars, sized from StageData.waves so that every stage index has
	 * a slot.
	 */
	public static int[] stageRatings = new int[StageData.waves.length];
	public static boolean cutscene;
	public static int cutsceneTime;
	public static int cutsceneTick;
	public static int sceneIndex;
	/**
	 * Indexed [sceneIndex][path]. initLevel builds only scene 0.
	 */
	public static byte[][][] pathScripts = new byte[1][0][];
	public static DialogScript[] triggers;
	public static short[][] savePoints = new short[8][3];
	public static short[] switchStates = new short[16];
	public static short[] variables = new short[32];
	public static int beaconCount;
	public static short primaryBeaconId = -1;
	public static short primaryBeaconParam;
	public static short secondaryBeaconId = -1;
	public static short secondaryBeaconParam;
	public static boolean timerActive;
	public static int timeBonusLevel;
	public static int hpBonusLevel;
	public static int[] starIds = { 0, -1, -1 };
	public static int[] itemIds = { 0, -1, -1, -1 };
	public static int[] bonusCooldowns = new int[4];
	// the stage's spawn table: stats[25 + type - 1] is the actor template of enemy type `type`
	public static Actor level;
	// the actors the map placed, and a saved game to go on with
	private static Actor[] placed = new Actor[0];
	/**
	 * Read by reload and applied by finishLoading once the stage it names has loaded, then
	 * cleared.
	 */
	private static byte[] pendingSave;
	// a bonus stage's controller, its tick count and the hero's hp at the last tick
	private static BonusStage bonusStage;
	private static int bonusTicks;
	private static int bonusHp;

	// actors: slots in actors, and the lists rebuildActorLists rebuilds from them
	public static Actor[] actors = new Actor[128];
	/**
	 * These lists hold slot numbers into actors. Only entries below their count are valid, and
	 * only until the next rebuildActorLists.
	 */
	public static int[] actorIndices = new int[128];
	public static int actorCount;
	public static int[] enemyIndices = new int[128];
	public static int enemyCount;
	public static int[] allyIndices = new int[128];
	public static int allyCount;
	public static int[] targetIds = new int[128];
	public static int targetCount;
	public static HeroPlayer hero;
	public static HeroPlayer player;
	public static HeroPlayer[] heroes = new HeroPlayer[1];
	public static int currentHero;
	/**
	 * One row per skill slot. castSkillEffect stores the capped rank in entry 2.
	 */
	public static int[][] heroSkills = new int[4][3];

	// per actor type: kind bits (1 ally, 2 enemy, 4 object, 8 target, 32 hero, 64 solid) and class
	public static final byte[] typeFlags = { 32, 1, 2, 2, 2, 2, 4, 0, 0, 0, 0, 0, 64, 0, 0, 0, 2, 0, 0, 1 };
	/**
	 * Maps an actor type, data[0], to a class case in spawnActor. Type 19 reuses class 4.
	 */
	public static final short[] typeParams = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 4 };
	// per job: {sheet, price, starting level}
	public static final short[][] classTable = { { 0, 0, 1 }, { 1, 0, 1 }, { 2, 0, 1 }, { 3, 0, 1 }, { 4, 0, 1 },
		{ 5, 0, 1 }, { 6, 0, 1 }, { 7, 0, 1 }, { 8, 0, 1 }, { 9, 0, 1 } };
	// byte widths of each script command's parameters, by command id (10 line, 16 variable, 26 pause)
	public static final byte[][] paramSizes = new byte[27][];

	// sheets and images
	public static SpriteSheet[] spriteSheets;
	public static short effectAtlas = 10;
	public static int effectLayer = 11;
	public static int effectSheetIndex = 12;
	public static int auraSprite = 13;
	public static int spriteIndex = 14;
	public static Picture hpBarFill;
	public static Picture hpBarBackground;
	public static Picture damageFont;
	public static Picture specialFont;
	public static Picture auraImageA;
	public static Picture auraImageB;
	public static Picture auraImageC;
	public static Picture auraImageD;
	public static Picture[] fireFrames;
	public static Picture[] trailFrames;
	public static Picture[] sparkFrames;
	public static Picture[] smokeFrames;
	public static boolean showHpBars = true;

	// score and combo
	public static int score;
	public static int comboCount;
	public static int comboTimer;
	/**
	 * The combo popup is drawn only while this is 2 or more.
	 */
	public static int comboShown;
	public static AnimatedSprite comboPopup;

	// selection, view and screen effects
	public static Actor selectedActor;
	public static String selectedName;
	public static int selectedType;
	/**
	 * Counts updates since the selection. updateWorld clears selectedActor once three seconds'
	 * worth have passed.
	 */
	public static int selectTimer;
	public static boolean selectionActive;
	public static boolean altMode;
	public static int viewMode;
	public static boolean flagA;
	public static boolean flagB;
	/**
	 * While above 0, the HUD's HP line turns red. updateWorld counts it down.
	 */
	public static int warningTicks;
	/**
	 * Set with effectTicks by triggerEffect. Type 4 shakes the camera in drawWorld while the ticks
	 * last.
	 */
	private static int effectType;
	private static int effectTicks;

	// the play screen's buttons: the four skills, and help, menu and status
	private static Sprite[] skillButtons;
	private static Sprite[] menuButtons;
	private static Sprite backButton;
	/**
	 * The skill button held down, whose flag mask stays in Input.rawInput until the pointer is
	 * released; -1 when none is held.
	 */
	private static int heldSkill = -1;
	// the panel that slides in before a page opens, and the skill effects in flight
	private static AnimatedSprite panel;
	private static Picture panelImage;
	private static Picture skillImage;
	private static java.util.Vector skillEffects = new java.util.Vector();
	// state 3: the page (0 help, 1 menu, 2 status), the menu's tab, and the status page's skill
	// last tapped (-1 none)
	public static int infoPage;
	public static int menuTab;
	private static int statusSkill = -1;
	// the worn slot whose choices are listed (-1 none), and what it holds
	private static int wornSlot = -1;
	private static Card wornCard;
	// the menu's tabs: the worn slots, the bag, the potions, and the two shops
	private static final int[] tabModes = { 0, 6, 5, 9, 10 };
	private static final String[] tabNames = { "装备", "背包", "物品", "兵器铺", "饰品店" };
	// help: one line a cell, paged by drag with a dot per page
	private static ScrollGrid helpGrid;
	// a touch on the play screen re-aims only once it has moved past the tracker's threshold
	private static DragTracker aimDrag = new DragTracker();
	/**
	 * Gets the measured frame rate from run once per nominal second.
	 */
	private static FrameTimer frameTimer = new FrameTimer();
	private static Picture[] dots;
	private static final String[] pageNames = { "帮助", "菜单", "状态" };
	// the worn slots that menu mode 0 lists: hero stats 25, 26, 29 and 30
	private static final String[] slotNames = { "头盔", "兵器", "靴子", "饰物" };
	private static final String[] helpLines = { "点击上方：英雄瞄准并射击", "左右键移动，连按两下冲刺", "技能键 1 3 7 9 或右下按钮施放技能",
		"敌人走到底部会攻击英雄", "击败全部波次即可过关", "击败敌人得到金钱、经验和物品", "金钱可在商店购买装备" };

	static {
		// Only commands 10, 16 and 26 have widths, and every other entry stays null. Command 10's
		// parameters take 1+1+1+1+2 = 6 bytes.
		paramSizes[10] = new byte[] { 1, 1, 1, 1, 2 };
		paramSizes[16] = new byte[] { 1, 1, 2 };
		paramSizes[26] = new byte[] { 2 };
	}

	/**
	 * The instance is stored before reload because the loading steps pass it to the loaders.
	 */
	public Game()
	{
		super();
		instance = this;
		SoundManager.initialize();
		reload();
	}

	// shown: the loop runs while the game is on screen
	@Override
	public void showNotify()
	{
		// The null check keeps a repeated show from starting a second thread. Music resumes only
		// if a track is already loaded.
		if (loop == null) {
			running = true;
			loop = new Thread(this);
			loop.start();
			if (music != null) {
				SoundManager.playMusic(music);
			}
		}
	}

	// hidden: the loop stops, the music too, and the game is kept
	@Override
	public void hideNotify()
	{
		// running is cleared before the interrupt, so the loop ends whether it is sleeping or
		// mid-update. join waits at most one second.
		running = false;
		if (loop != null) {
			loop.interrupt();
			try {
				loop.join(1000);
			} catch (InterruptedException e) {
			}
			loop = null;
		}
		SoundManager.stopMusic();
		// The save takes the same lock as tick, so it never sees a half-done update. Nothing is
		// saved in state 0, while loading.
		synchronized (Game.class) {
			if (state != 0) {
				saveGame();
			}
		}
	}

	public boolean isRunning()
	{
		return loop != null;
	}

	@Override
	public void run()
	{
		// rest is the sleep before the next update: speedLimit minus the time the last tick and
		// repaint took, at least 1 ms. At speedLimit 40, a 15 ms update sleeps 25 ms.
		long rest = GameData.speedLimit;
		long second = System.currentTimeMillis();
		int frames = 0;
		while (running) {
			try {
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException e) {
				// The interrupt from hideNotify ends the thread here.
				return;
			}
			long start = System.currentTimeMillis();
			tick();
			repaint();
			// After 1000 / speedLimit frames (25 at 40 ms), the real rate is measured over the
			// wall time that passed and the count starts again.
			if (++frames == 1000 / GameData.speedLimit) {
				frameTimer.setFps(frames * 1000.0 / Math.max(1, System.currentTimeMillis() - second));
				second = System.currentTimeMillis();
				frames = 0;
			}
			rest = GameData.speedLimit - (System.currentTimeMillis() - start);
		}
	}

	/**
	 * One update of the world, by state.
	 */
	public void tick()
	{
		synchronized (Game.class) {
			// Keys are latched first so that every handler in this update sees one consistent key
			// state.
			Input.latch();
			// The delayed state is applied before the state's own update. A pendingTicks of 3
			// applies it on the third tick.
			if (pendingState >= 0 && --pendingTicks <= 0) {
				setState(pendingState);
				pendingState = -1;
			}
			switch (state) {
			case 0:
				// The bar grows 5 per tick toward the real progress, and play starts only once
				// both values have reached 100.
				if (shownProgress < loadProgress) {
					shownProgress = Math.min(loadProgress, shownProgress + 5);
				} else if (loadProgress >= 100) {
					setState(1);
				}
				break;
			case 1:
			case 12:
				updateWorld();
				break;
			case 3:
				// Only the menu page (1) takes key input, and the key mask 16384 uses the selected
				// entry.
				if (infoPage == 1) {
					MenuCursor.instance.moveSelection();
					if (Input.isKeyPressed(16384)) {
						useSelected();
					}
				}
				break;
			}
		}
	}

	private void updateWorld()
	{
		// a cutscene: only the actors on its paths move; it ends when every path has ended
		if (cutscene && state == 1) {
			// A cutscene raised during play switches to state 12 and restarts its clocks before
			// anything moves.
			setState(12);
			cutsceneTime = 0;
			cutsceneTick = 0;
		}
		if (cutscene) {
			boolean moving = false;
			for (int i = 0; i < actors.length; i++) {
				moving |= actors[i] != null && actors[i].animIndex >= 0;
			}
			if (!moving) {
				cutscene = false;
				// stageFlags[4] is set when a cutscene ends and is written with the save.
				stageFlags[4] = true;
				setState(1);
			}
		}
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			if (a == null) {
				continue;
			}
			if (cutscene) {
				// During a cutscene, actors with no path, or with an index past the current
				// scene's list, stand still.
				if (a.animIndex >= 0 && a.animIndex < pathScripts[sceneIndex].length) {
					a.updateAnimFrame();
					a.stepAnimation();
				}
				continue;
			}
			a.update();
			// walkers step their own animation while hurt
			if (!(a instanceof Mobile) || a.attrs[3] != 6) {
				// Every other actor steps its own animation here after its update.
				a.stepAnimation();
			}
		}
		// the cutscene's clock: one script time unit every 3 ticks
		if (cutscene) {
			++cutsceneTick;
			if (cutsceneTick % 3 == 0) {
				++cutsceneTime;
			}
		}
		Bullet.updateAll();
		if (!cutscene && level != null) {
			// Waves run only outside cutscenes and only after initLevel has built the spawn table.
			WaveSpawner.tick();
		}
		if (comboTimer > 0) {
			--comboTimer;
		}
		if (comboPopup != null) {
			comboPopup.update();
		}
		if (panel != null) {
			panel.update();
		}
		for (int i = skillEffects.size() - 1; i >= 0; i--) {
			AnimatedSprite effect = (AnimatedSprite) skillEffects.elementAt(i);
			effect.update();
			if (!effect.running) {
				skillEffects.removeElementAt(i);
			}
		}
		if (warningTicks > 0) {
			--warningTicks;
		}
		if (effectTicks > 0) {
			--effectTicks;
		}
		if (timerActive) {
			// BonusStage.elapsed counts whole seconds: at speedLimit 40 it rises every 25 ticks.
			if (++bonusTicks % (1000 / GameData.speedLimit) == 0) {
				++BonusStage.elapsed;
			}
			// Any hp lost since the last tick puts the bonus stage into state 1.
			if (hero.stats[4] < bonusHp && bonusStage != null) {
				bonusStage.setState((short) 1);
			}
			bonusHp = hero.stats[4];
		}
		// At speedLimit 40 the limit is 75, so the selection clears when the timer reaches 76.
		if (selectedActor != null && ++selectTimer > 3000 / GameData.speedLimit) {
			selectedActor = null;
		}
		if (pendingState >= 0) {
			// a result is on its way
		} else if (hero != null && hero.attrs[3] == 8 && hero.isHidden() && state == 1) {
			SoundManager.playSound(52);
			stageRatings[stage] = 0;
			changeState(5, 500);
		} else if (stageCleared && state == 1) {
			stageCleared = false;
			// A cleared wave moves on to the next one. The stage is won only when nextWave reports
			// that none is left.
			if (!WaveSpawner.nextWave()) {
				// rating: 3 stars at full hp, 2 above half, 1 otherwise; a bonus stage rates itself
				if (!timerActive) {
					// With 100 max hp, 60 hp gives 2 stars and 50 gives 1, because 100 is not
					// above 100.
					stageRatings[stage] = hero.stats[4] >= hero.stats[5] ? 3 : (hero.stats[4] * 2 > hero.stats[5] ? 2 : 1);
				}
				SoundManager.playSound(51);
				changeState(2, 500);
			}
		}
		// Rebuilt last, so fallen actors leave their slots before the next draw and the next tick.
		rebuildActorLists();
	}

	public static void setState(int newState)
	{
		// Input is reset on every change, so keys held across a screen change start fresh.
		state = newState;
		Input.reset();
		switch (newState) {
		case 1:
			// each stage has its own music
			if (music == null) {
				// A track loads only when none is held. Result screens and startLevel release it,
				// so each stage picks its own: stage 5 plays bgmFiles[2].
				music = SoundManager.loadMusic(SoundManager.bgmFiles[1 + stage % 4]);
				SoundManager.playMusicTrack(music, -1);
			}
			Sprite.hudVisible = false;
			break;
		// Both result states stop the music and build the two result buttons.
		case 2:
		case 5:
			stopMusic();
			showResult(newState == 2);
			break;
		default:
			Sprite.hudVisible = false;
			break;
		}
	}

	private static void stopMusic()
	{
		if (music != null) {
			SoundManager.stopMusic();
			SoundManager.releasePlayer(music);
			music = null;
		}
	}

	/**
	 * Puts the state in after delay ms, counted in updates.
	 */
	public static void changeState(int newState, int delay)
	{
		pendingState = newState;
		// A delay shorter than one tick applies at once. 500 ms at speedLimit 40 becomes 12 ticks.
		pendingTicks = delay / GameData.speedLimit;
		if (pendingTicks <= 0) {
			setState(newState);
			pendingState = -1;
		}
	}

	// the result screen: its two buttons lead on (next stage or retry) or back to the stage
	private static void showResult(boolean won)
	{
		// The result screen replaces every sprite, and its buttons are slots 0 and 1, which
		// pressResult reads as button numbers.
		Sprite.disposeAll(Sprite.sprites);
		Picture button = Picture.load("button.png");
		Sprite.sprites[0] = Sprite.create(button);
		Sprite.sprites[0].setPosition(150, 520);
		Sprite.sprites[1] = Sprite.create(button);
		Sprite.sprites[1].setPosition(330, 520);
		// the way on is there only after a win with a stage still to come
		Sprite.sprites[0].setDisabled(!won || stage + 1 >= StageData.waves.length);
		Sprite.titleImage = Picture.load(won ? "win.png" : "lose.png");
		// The stars are the first characters of a three-star string, clamped to 0..3, so a rating
		// of 2 shows two stars.
		Sprite.titleText = won ? "胜利  " + score + "  " + "★★★".substring(0, Math.max(0, Math.min(3, stageRatings[stage]))) : "失败";
		Sprite.hudVisible = true;
	}

	// result buttons: 0 the next stage, 1 the stage again
	private static void pressResult(int button)
	{
		Sprite.hudVisible = false;
		// Either button reloads a stage from scratch through startLevel.
		startLevel(button == 0 ? stage + 1 : stage);
	}

	/**
	 * Starts loading a stage: LoadingThread runs the steps and the loading bar shows their progress.
	 */
	public static void startLevel(int id)
	{
		synchronized (Game.class) {
			// State 0 is set under the lock, so tick and paint switch to the loading bar before
			// any loading starts.
			stopMusic();
			levelId = id;
			loadProgress = 0;
			shownProgress = 0;
			loadStepIndex = 0;
			setState(0);
		}
		// The thread starts outside the lock because each loadStep takes the same lock.
		new LoadingThread().start();
	}

	// one loading step; five in all
	public static void loadStep()
	{
		synchronized (Game.class) {
			// The index advances before the step runs, so progress after step k is 20 × (k + 1).
			// The fifth call reaches 100 and finishes loading.
			switch (loadStepIndex++) {
			case 0:
				loadLevel(instance, levelId);
				break;
			case 1:
				initLevel(instance);
				break;
			case 2:
				loadImages(instance);
				break;
			case 3:
				Screen.init();
				break;
			default:
				finishLoading();
				break;
			}
			loadProgress = Math.min(100, loadStepIndex * 20);
		}
	}

	/**
	 * Reads the stage: the map blocks, the sprite sheets with their frame images.
	 */
	public static void loadLevel(Game game, int id)
	{
		stage = id;
		MapLoader.load();
		// Sheets and frames are read once per process, and later stages reuse them.
		if (spriteSheets == null) {
			try {
				InputStream in = Game.class.getResourceAsStream("/bin/sprites.bin");
				DataInputStream ds = new DataInputStream(in);
				// The file holds a sheet count and the sheets, then a frame count and, for each
				// frame, an image name, a module count and four shorts per module.
				spriteSheets = new SpriteSheet[ds.readShort()];
				for (int i = 0; i < spriteSheets.length; i++) {
					spriteSheets[i] = SpriteSheet.load(ds);
				}
				Frame[] frames = new Frame[ds.readShort()];
				for (int i = 0; i < frames.length; i++) {
					String name = ds.readUTF();
					// The module count times 4 shorts: 3 modules read 12 values.
					short[] modules = new short[ds.readShort() << 2];
					for (int k = 0; k < modules.length; k++) {
						modules[k] = ds.readShort();
					}
					frames[i] = new Frame(Picture.load(name), modules);
				}
				SpriteSheet.setFrames(frames);
				ds.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the stage's actors: the hero first, then everything MapLoader places.
	 */
	public static void initLevel(Game game)
	{
		// the hero goes on from stage to stage: what he has is kept before the stage is cleared
		byte[] carried = null;
		// The old hero's state is written out before the slots are cleared and a new hero is
		// spawned in his place.
		if (hero != null) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				hero.save(new DataOutputStream(bytes));
				carried = bytes.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		Bullet.clearAll();
		selectedActor = null;
		beaconCount = 0;
		score = 0;
		comboCount = 0;
		comboTimer = 0;
		stageCleared = false;
		cutscene = false;
		cutsceneTime = 0;
		cutsceneTick = 0;
		// slotKeys gets one entry only when it is empty: the first slot id, or 0 if that id is
		// negative.
		if (BonusStage.slotKeys.isEmpty()) {
			BonusStage.slotKeys.addElement(String.valueOf(Math.max(HeroPlayer.slotIds[0], 0)));
		}
		// the map's objects come first, so that they update before the hero in a tick
		if (MapLoader.spawnData != null && stage < MapLoader.spawnData.length) {
			// Each spawn row is {template, x, y}.
			placed = new Actor[MapLoader.spawnData[stage].length];
			for (int i = 0; i < MapLoader.spawnData[stage].length; i++) {
				short[] row = MapLoader.spawnData[stage][i];
				Actor a = spawnActor(StageData.templates[row[0]]);
				placed[i] = a;
				a.setPosition(row[1], row[2]);
				// The spawn point is also kept as the actor's home.
				a.homeX = row[1];
				a.homeY = row[2];
			}
		}
		// The cast holds only if template 0's type has typeParams entry 0.
		hero = (HeroPlayer) spawnActor(StageData.templates[0]);
		player = hero;
		heroes[0] = hero;
		if (carried != null) {
			try {
				// load overwrites attrs, so the newly spawned attrs are kept aside and put back,
				// which keeps the new position.
				short[] start = hero.attrs;
				hero.load(new DataInputStream(new ByteArrayInputStream(carried)));
				// back at the start, on his feet and healed, with his allies
				hero.attrs = start;
				// Full hp is restored after loading, so carried damage never outlasts the stage.
				hero.stats[4] = hero.stats[5];
				hero.tickStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Skill 0 is always learned, even on the first stage.
		if (!SkillData.isLearned(0)) {
			SkillData.promote((byte) 0);
		}
		bonusStage = null;
		java.util.Vector dialogs = new java.util.Vector();
		for (int i = 0; i < actors.length; i++) {
			// If several BonusStage actors exist, only the last one found is kept.
			if (actors[i] instanceof BonusStage) {
				bonusStage = (BonusStage) actors[i];
			} else if (actors[i] instanceof DialogScript) {
				dialogs.addElement(actors[i]);
			}
		}
		// the waves' triggers start the stage's dialogs, in the order they were placed
		triggers = new DialogScript[dialogs.size()];
		dialogs.copyInto(triggers);
		// the cutscenes' paths, one byte array each
		pathScripts = new byte[1][MapLoader.pathData == null ? 0 : MapLoader.pathData.length][];
		for (int i = 0; i < pathScripts[0].length; i++) {
			short[] path = MapLoader.pathData[i];
			pathScripts[0][i] = new byte[path.length];
			for (int k = 0; k < path.length; k++) {
				// Path values are narrowed to bytes, so a value outside -128..127 wraps.
				pathScripts[0][i][k] = (byte) path[k];
			}
		}
		sceneIndex = 0;
		// Only a stage with a bonus controller runs the timer and hp checks in updateWorld.
		timerActive = bonusStage != null;
		bonusTicks = 0;
		bonusHp = hero.stats[4];
		BonusStage.elapsed = 0;
		level = new Npc();
		// Slots below 25 stay 0. Three enemy types fill stats[25..27] of a 28-entry array.
		level.stats = new int[25 + StageData.enemyTypes[stage].length];
		for (int i = 0; i < StageData.enemyTypes[stage].length; i++) {
			level.stats[25 + i] = StageData.enemyTypes[stage][i];
		}
		rebuildActorLists();
	}

	/**
	 * Loads the images that the screens and effects draw.
	 */
	public static void loadImages(Game game)
	{
		// hpBarFill stands for the whole set: every image and button is loaded once and kept for
		// later stages.
		if (hpBarFill == null) {
			hpBarFill = Picture.load("hpbar.png");
			hpBarBackground = Picture.load("hpbar_bg.png");
			damageFont = Picture.load("digits_red.png");
			specialFont = Picture.load("digits_gold.png");
			auraImageA = Picture.load("aura_a.png");
			auraImageB = Picture.load("aura_b.png");
			auraImageC = Picture.load("aura_c.png");
			auraImageD = Picture.load("aura_d.png");
			fireFrames = new Picture[] { Picture.load("fire.png") };
			trailFrames = new Picture[] { Picture.load("trail.png") };
			sparkFrames = new Picture[] { Picture.load("spark.png") };
			smokeFrames = new Picture[] { Picture.load("smoke.png") };
			comboPopup = new AnimatedSprite(Picture.load("combo.png"), 1);
			panelImage = Picture.load("panel.png");
			skillImage = Picture.load("skill.png");
			Picture skill = Picture.load("skill_button.png");
			Picture menu = Picture.load("menu_button.png");
			skillButtons = new Sprite[4];
			for (int i = 0; i < skillButtons.length; i++) {
				skillButtons[i] = Sprite.create(skill);
				// Skill buttons sit 52 px apart from x 300 on the bottom row.
				skillButtons[i].setPosition(300 + i * 52, 770);
			}
			menuButtons = new Sprite[3];
			for (int i = 0; i < menuButtons.length; i++) {
				menuButtons[i] = Sprite.create(menu);
				// Menu buttons sit 62 px apart from x 300 near the top.
				menuButtons[i].setPosition(300 + i * 62, 70);
			}
			backButton = Sprite.create(menu);
			backButton.setPosition(240, 730);
			dots = new Picture[] { Picture.load("dot.png"), Picture.load("dot_on.png") };
			SkillData.loadNames();
		}
	}

	/**
	 * A skill's effect leaves the hero; at the end of its flight SpawnEffectAction strikes with the
	 * skill's damage at its rank.
	 */
	public static void castSkillEffect(int slot)
	{
		// slot indexes skillButtons, so it must be in 0..3.
		skillButtons[slot].flash(1.4f, 6);
		currentHero = slot;
		// A rank of 7 is stored as 5.
		heroSkills[slot][2] = Math.min(SkillData.getRank(slot), 5);
		AnimatedSprite effect = new AnimatedSprite(new Picture[] { skillImage });
		// The effect moves from 70 to 30 above the hero's y in 4 steps, and the listener runs when
		// the move ends.
		effect.moveTo(hero.attrs[8], hero.attrs[9] - 70, hero.attrs[8], hero.attrs[9] - 30, 4);
		effect.setMoveEndListener(new SpawnEffectAction(effect));
		effect.start();
		skillEffects.addElement(effect);
		// the fourth skill also calls an ally, who goes on with the hero until he falls
		if (slot == 3 && hero.spellData.isEmpty()) {
			// The ally is added only while spellData is empty, so it is added once. It is template
			// 26 with two more entries appended.
			short[] template = StageData.templates[26];
			short[] ally = new short[template.length + 2];
			System.arraycopy(template, 0, ally, 0, template.length);
			ally[template.length] = 5;
			ally[template.length + 1] = 1;
			hero.spellData.put("1", ally);
			hero.applyBonus(5);
			hero.tickStatus();
		}
	}

	// a page opens once the panel has slid in
	private static void openPage(int page)
	{
		infoPage = page;
		panel = new AnimatedSprite(new Picture[] { panelImage });
		// The panel moves from y 400 to -300 over 4 steps while its alpha rises from 0 to 255.
		panel.moveTo(240, 400, 240, -300, 4);
		panel.tweenAlpha(0, 255, 4);
		panel.setMoveEndListener(page == 0 ? new ShowHelpAction() : (page == 1 ? (Action) new ShowMenuAction() : new ShowStatusAction()));
		panel.start();
		if (page == 1) {
			menuTab = 0;
			wornSlot = -1;
			// The menu always opens on tab 0 with no worn slot chosen.
			MenuCursor.instance.setMode(tabModes[0], true);
		} else if (page == 0) {
			// A new grid is built each time help opens, so paging restarts at the first line.
			helpGrid = ScrollGrid.create(2, new short[] { 60, 160, 360, 400 }, helpLines.length, 4, 1);
			helpGrid.setOrigin(60, 170);
			helpGrid.setCellSize(360, 90);
			helpGrid.setItemSize(360, 80);
			helpGrid.setImages(dots);
		}
	}

	// the menu's choice: equip or take off, use, or buy
	private static void useSelected()
	{
		MenuCursor menu = MenuCursor.instance;
		Card card = menu.selected();
		// Tab 0 takes two presses: the first picks a worn slot and the second decides what it
		// wears.
		if (menuTab == 0) {
			if (wornSlot < 0) {
				// a worn slot: choose what goes there
				wornSlot = menu.cursor() + menu.scrollOffset();
				wornCard = card;
				menu.setMode(1 + wornSlot, true);
			} else {
				// the first row holds what the slot wears, or nothing: choosing it takes it off
				if (card == null || hero.isEquipped(card)) {
					hero.unequipItem(wornCard);
				} else {
					hero.equipItem(card);
				}
				wornSlot = -1;
				menu.setMode(0, false);
			}
			return;
		}
		// Outside tab 0, an empty row does nothing.
		if (card == null) {
			return;
		}
		switch (menuTab) {
		case 1:
			if (hero.isEquipped(card)) {
				hero.unequipItem(card);
			} else {
				hero.equipItem(card);
			}
			break;
		case 2:
			hero.useBuff(card);
			break;
		default:
			// The shops add a new card of the same kind and id only when the money covers the
			// cost. Otherwise nothing changes.
			if (hero.getMoney() >= card.getCost()) {
				hero.addMoney(-card.getCost());
				hero.addItem(Card.create(card.attributes[0], card.getId()));
			}
			break;
		}
		// The lists are rebuilt after a change so that counts and equipped marks stay current.
		MenuCursor.instance.rebuild();
	}

	// the status page: a skill is learned or raised with skill points
	private static void promoteSkill(int skill)
	{
		// The price is that of the next rank: index 0 for an unlearned skill, otherwise rank + 1.
		// A skill at rank 1 costs skillPower[skill][2].
		int rank = SkillData.isLearned(skill) ? SkillData.getRank(skill) + 1 : 0;
		if (!SkillData.isMaxRank(skill) && hero.getSp() >= GameTables.skillPower[skill][rank]) {
			hero.addSp(-GameTables.skillPower[skill][rank]);
			SkillData.promote((byte) skill);
		}
	}

	public static void finishLoading()
	{
		// Waves start before the save is restored because restore replays nextWave to reach the
		// saved wave.
		WaveSpawner.start();
		if (pendingSave != null) {
			restore(pendingSave);
			pendingSave = null;
		}
		Input.reset();
		// Saving right away makes the new stage the resume point.
		saveGame();
	}

	/**
	 * Keeps the game: the stage reached, its wave, score and story, the actors the map placed, and
	 * the hero with his slots.
	 */
	public static void saveGame()
	{
		// There is nothing to save before a hero exists.
		if (hero == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The stage comes first as a big-endian int, which reload reads from the first four
			// bytes without parsing the rest.
			out.writeInt(stage);
			out.writeInt(WaveSpawner.waveIndex);
			out.writeInt(score);
			MathUtil.writeInts(stageRatings, out);
			MathUtil.writeShorts(variables, out);
			MathUtil.writeShorts(switchStates, out);
			for (int i = 0; i < stageFlags.length; i++) {
				out.writeBoolean(stageFlags[i]);
			}
			// a placed actor that has left its slot (fallen) is kept as gone
			out.writeInt(placed.length);
			for (int i = 0; i < placed.length; i++) {
				// A placed actor counts as present only while its slot still holds it, since
				// rebuildActorLists empties the slot of a dead, hidden actor.
				boolean present = actors[placed[i].cachedIndex] == placed[i];
				out.writeBoolean(present);
				if (present) {
					placed[i].save(out);
				}
			}
			hero.save(out);
			hero.saveSlots(out);
			// Each save replaces the single "game" record.
			RecordStore.open("save", true).putRecord("game", bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// the saved game read back over the stage just loaded
	private static void restore(byte[] saved)
	{
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
			// The stage number is skipped because reload already loaded that stage from it.
			in.readInt();
			int wave = in.readInt();
			score = in.readInt();
			// These arrays are replaced rather than filled, so their lengths come from the save.
			stageRatings = MathUtil.readInts(in);
			variables = MathUtil.readShorts(in);
			switchStates = MathUtil.readShorts(in);
			for (int i = 0; i < stageFlags.length; i++) {
				stageFlags[i] = in.readBoolean();
			}
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				if (!in.readBoolean()) {
					// A placed actor saved as gone is removed from its slot again.
					actors[placed[i].cachedIndex] = null;
				} else {
					placed[i].load(in);
				}
			}
			hero.load(in);
			hero.loadSlots(in);
			hero.tickStatus();
			// Waves are replayed with one nextWave per saved wave, then the wave timer restarts
			// from its start time.
			for (int i = 0; i < wave; i++) {
				WaveSpawner.nextWave();
			}
			WaveSpawner.timer = WaveSpawner.startTime;
			rebuildActorLists();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts an actor in the first free slot, which becomes its index.
	 */
	public static void register(Actor a)
	{
		// When all 128 slots are full, the actor is not stored and its cachedIndex is left
		// unchanged.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] == null) {
				actors[i] = a;
				a.cachedIndex = i;
				return;
			}
		}
	}

	/**
	 * Creates an actor from a copy of its data: the class comes from the type's typeParams entry.
	 */
	public static Actor spawnActor(short[] data)
	{
		Actor a;
		// A type-19 row maps to class 4 and becomes a Soldier, while class 15 and any unlisted
		// class become a plain Npc.
		switch (typeParams[data[0]]) {
		case 0:
			a = new HeroPlayer();
			break;
		case 1:
			a = new Tower();
			break;
		case 2:
			a = new Walker();
			break;
		case 3:
			a = new Chaser();
			break;
		case 4:
			a = new Soldier();
			break;
		case 5:
			a = new Guardian();
			break;
		case 6:
			a = new Mine();
			break;
		case 7:
			a = new Beacon();
			break;
		case 8:
			a = new SavePoint();
			break;
		case 9:
			a = new StatusTrigger();
			break;
		case 10:
			a = new DialogScript();
			break;
		case 11:
			a = new BonusStage();
			break;
		case 12:
			a = new Barrier();
			break;
		case 13:
			a = new Gate();
			break;
		case 14:
			a = new Switch();
			break;
		case 16:
			a = new Monster();
			break;
		case 17:
			a = new Loot();
			break;
		case 18:
			// SelectAction takes its parameter from entry 16 of the template.
			a = new SelectAction(data[16]);
			break;
		default:
			a = new Npc();
			break;
		}
		// The template is copied, so an actor changing its attrs never alters StageData.templates.
		short[] attrs = new short[data.length];
		System.arraycopy(data, 0, attrs, 0, data.length);
		// no cutscene path unless the actor's class names one
		a.animIndex = -1;
		a.init(attrs);
		return a;
	}

	/**
	 * Spawns an actor from its template and gives its slot.
	 */
	public static int spawnTemplate(int template)
	{
		return spawnActor(StageData.templates[template]).cachedIndex;
	}

	public static Actor getSlot(int slot)
	{
		return slot >= 0 && slot < actors.length ? actors[slot] : null;
	}

	public static Actor findActor(int id)
	{
		for (int i = 0; i < actors.length; i++) {
			// The match is on attrs[1]. When ids repeat, the lowest slot wins.
			if (actors[i] != null && actors[i].attrs[1] == id) {
				return actors[i];
			}
		}
		return null;
	}

	/**
	 * Rebuilds the lists from the slots: dead, hidden actors leave their slot; the rest go in
	 * actorIndices, or targetIds for pure targets, and by kind in enemyIndices and allyIndices.
	 */
	public static void rebuildActorLists()
	{
		actorCount = 0;
		enemyCount = 0;
		allyCount = 0;
		targetCount = 0;
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			if (a == null) {
				continue;
			}
			// This is the only place a fallen actor leaves its slot.
			if (a.attrs[3] == 8 && a.isHidden()) {
				actors[i] = null;
				continue;
			}
			// A target that is also an enemy goes into actorIndices and enemyIndices, not
			// targetIds.
			if (a.isKind(8) && !a.isKind(2)) {
				targetIds[targetCount++] = i;
			} else {
				actorIndices[actorCount++] = i;
			}
			if (a.isKind(2)) {
				enemyIndices[enemyCount++] = i;
			}
			if (a.isKind(1)) {
				allyIndices[allyCount++] = i;
			}
		}
	}

	public static void addScore(int points)
	{
		score += points;
	}

	public static short readShort(byte high, byte low)
	{
		// low is masked so its sign does not spread: high 1 and low -1 give 511.
		return (short) ((high << 8) | (low & 0xff));
	}

	/**
	 * Runs the actor's event script once: each command of StageData.events[attrs[5]] is
	 * {variable, operation, value}; operation 1 sets, 0 adds.
	 */
	public static void processEvent(Actor a)
	{
		if (a.attrs[5] < StageData.events.length) {
			short[] script = StageData.events[a.attrs[5]];
			// Commands are read three shorts at a time, and a trailing partial command is ignored.
			// {3, 0, 5} adds 5 to variables[3].
			for (int i = 0; i + 2 < script.length; i += 3) {
				if (script[i + 1] == 1) {
					variables[script[i]] = script[i + 2];
				} else {
					variables[script[i]] += script[i + 2];
				}
			}
		}
		// The actor is marked done even when its event index is out of range.
		a.done = true;
	}

	public static boolean canTrigger(Actor a)
	{
		// Only the game state matters here; the actor argument is not read.
		return state == 1 && !cutscene;
	}

	public static String getText(int id)
	{
		return StageData.texts[id];
	}

	public static short[] getTextRegions(int id)
	{
		// a copy: a sign of type 1 is marked as used in it while the line is shown
		return (short[]) StageData.textRegions[id].clone();
	}

	// sign colours: 0 plain (the dialog's own text colour), then red, green, blue and gold
	public static int getSignColor(short sign)
	{
		final int[] colors = { 7755272, 0xff4040, 0x40ff40, 0x4080ff, 0xffd040 };
		// Signs outside 0..4 fall back to the plain colour.
		return colors[sign >= 0 && sign < colors.length ? sign : 0];
	}

	public static Font getSignFont(short sign)
	{
		// Sign 0 uses the game's own style, and any other sign uses the platform default font.
		return sign == 0 ? GameData.STYLE_DEFAULT : Font.getDefaultFont();
	}

	// a sign's glyph is its colour: the text from the sign on is drawn in it
	public static void drawSignGlyph(Graphics g, Font font, short sign)
	{
		g.setColor(getSignColor(sign));
	}

	public static String getName(int id)
	{
		// An id out of range gives an empty name.
		return id >= 0 && id < GameData.troopNames.length ? GameData.troopNames[id] : "";
	}

	public static void beginSelection(Actor[] list, int start)
	{
		selectionActive = true;
		selectedActor = list[start];
		// The timer restarts, so each selection lasts the full three seconds.
		selectTimer = 0;
	}

	public static void endSelection()
	{
		selectionActive = false;
	}

	public static void triggerEffect(int type, int duration)
	{
		effectType = type;
		// The duration is in ms and is turned into ticks: 200 ms at speedLimit 40 is 5 ticks.
		effectTicks = duration / GameData.speedLimit;
	}

	// a beam from (x, y) along the angle: every target it crosses is hit by the hero
	public static void spawnBlast(int x, int y, double angle, int length)
	{
		// The beam is sampled every 26 px, so a length of 100 checks points at 0, 26, 52 and 78.
		for (int step = 0; step * 26 < length; step++) {
			int px = (int) (x + step * 26 * Math.cos(angle));
			int py = (int) (y + step * 26 * Math.sin(angle));
			for (int i = actorCount - 1; i >= 0; i--) {
				Actor a = actors[actorIndices[i]];
				// A target covering several sample points is hit once for each of them.
				if (a != null && a.isTargetable() && MathUtil.pointInBox(px, py, a.getCollisionBox())) {
					a.onHitBy(hero);
				}
			}
		}
	}

	public static void drawIcon(Graphics g, byte set, int id, int x, int y, boolean flip)
	{
		spriteSheets[effectSheetIndex].drawSprite(g, id, 0, x, y, flip);
	}

	// the aim rings of jobs 2 and 8: behind the body, in front of it, and over the head
	public static void drawRing(Graphics g, int x, int y, double angle, Picture image)
	{
		// Anchor 3 centres the ring 30 px above the point, turned 90 degrees past the aim.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y - 30, 3, 1.0f, (float) Math.toDegrees(angle) + 90.0f);
	}

	public static void drawRingFront(Graphics g, int x, int y, double angle, Picture image)
	{
		// The ring sits 30 px out along the aim from the point 30 px above (x, y).
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, (float) (x + 30 * Math.cos(angle)), (float) (y - 30 + 30 * Math.sin(angle)), 3, 1.0f, (float) Math.toDegrees(angle) + 90.0f);
	}

	public static void drawRingTop(Graphics g, int x, int y, double angle, Picture image)
	{
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y - 70, 3, 1.0f, (float) Math.toDegrees(angle) + 90.0f);
	}

	/**
	 * Keeps a setting: one record per name, the value as four bytes.
	 */
	public static void putSetting(String name, int value)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(value);
			// A setting's record is replaced each time it is written.
			RecordStore.open("settings", true).putRecord(name, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getSetting(String name, int defaultValue)
	{
		byte[] data = RecordStore.open("settings", true).getRecord(name);
		// A missing record, or one shorter than four bytes, gives the default.
		if (data == null || data.length < 4) {
			return defaultValue;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readInt();
		} catch (IOException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads the settings and goes on with the saved game, or starts a new one. A reset asked for
	 * (def_monkey_Config 1) first puts back the default settings and drops the saved game.
	 */
	public static void reload()
	{
		if (getSetting("def_monkey_Config", 0) == 1) {
			putSetting("music", 1);
			putSetting("sound", 1);
			// The save is wiped with an empty record, which the check below treats as no save.
			RecordStore.open("save", true).putRecord("game", new byte[0]);
			putSetting("def_monkey_Config", 0);
		}
		SoundManager.musicEnabled = getSetting("music", 1) != 0;
		SoundManager.effectsEnabled = getSetting("sound", 1) != 0;
		// a new game's story and skills; a saved game puts back its own
		variables = new short[32];
		switchStates = new short[16];
		stageFlags = new boolean[8];
		stageRatings = new int[StageData.waves.length];
		score = 0;
		SkillData.resetProgress();
		// hero is cleared, so initLevel carries nothing over and spawns a fresh hero.
		hero = null;
		byte[] saved = RecordStore.open("save", true).getRecord("game");
		// Only a non-empty record counts as a saved game.
		pendingSave = saved != null && saved.length > 0 ? saved : null;
		// The stage to load is the save's first four bytes, read big-endian as saveGame wrote
		// them.
		startLevel(pendingSave == null ? 0 : ((saved[0] & 0xff) << 24 | (saved[1] & 0xff) << 16 | (saved[2] & 0xff) << 8 | (saved[3] & 0xff)));
	}

	// the reset-config dialog: its positive button writes the default settings and reloads
	public static void showResetDialog()
	{
		new AlertDialog.Builder(CMIDlet.midlet)
				.setMessage("恢复默认设置？")
				.setPositiveButton("确定", new ResetConfigListener())
				.setNegativeButton("取消", new CancelListener())
				.create().show();
	}

	@Override
	protected void paint(Graphics g)
	{
		synchronized (Game.class) {
			// one clip level of our own, which Graphics.setClip(...) replaces for the hp bars
			g.pushClip(0, 0, 480, 800);
			// The whole 480 × 800 screen is cleared each frame before the state draws.
			g.setColor(0x203020);
			g.fillRect(0, 0, 480, 800);
			// State 3 draws the world under the page. Every other state except loading adds the
			// buttons and the result HUD.
			switch (state) {
			case 0:
				drawLoading(g);
				break;
			case 3:
				drawWorld(g);
				drawPage(g);
				break;
			default:
				drawWorld(g);
				drawButtons(g);
				Sprite.drawHud(g);
				if (Sprite.hudVisible) {
					g.setColor(0xffffff);
					// The next-stage label appears only when button 0 is enabled.
					if (!Sprite.sprites[0].disabled) {
						g.drawString("下一关", 150, 508, 17);
					}
					g.drawString("重试", 330, 508, 17);
					// the last stage won: the war's closing text
					if (state == 2 && stage + 1 >= StageData.waves.length) {
						// The closing text is picked by the current language.
						drawWrapped(g, GameData.storyTexts[MIDlet.languageType][0], 40, 120, 400, 0xffffff);
					}
				}
				break;
			}
		}
	}

	// the text in lines as wide as the width holds, a new line at each '&'
	private static void drawWrapped(Graphics g, String text, int x, int y, int width, int color)
	{
		// Characters per line come from the width of one wide glyph: 400 px with 20 px glyphs
		// gives 20 per line, and narrow characters still count as wide.
		int perLine = width / g.getFont().charWidth('宽');
		String[] parts = text.split("&");
		for (int i = 0; i < parts.length; i++) {
			for (int k = 0; k < parts[i].length(); k += perLine) {
				MathUtil.drawOutlinedText(g, parts[i].substring(k, Math.min(parts[i].length(), k + perLine)), x, y, 20, color, 0);
				// Each line advances by the font size plus 8 px.
				y += g.getFont().getSize() + 8;
			}
		}
	}

	private void drawLoading(Graphics g)
	{
		g.setColor(0xffffff);
		g.setFont(Font.getDefaultFont());
		g.drawString("载入中 " + shownProgress + "%", 240, 360, 17);
		g.drawRect(80, 400, 320, 20);
		g.setColor(0x40c040);
		// The bar's inner width is 316 px, so 50% fills 158.
		g.fillRect(82, 402, 316 * shownProgress / 100, 16);
	}

	private void drawButtons(Graphics g)
	{
		// The buttons exist only after loadImages, and they are drawn only while playing.
		if (skillButtons == null || state != 1) {
			return;
		}
		g.setFont(Font.getDefaultFont());
		for (int i = 0; i < skillButtons.length; i++) {
			// An unlearned skill hides its button but still shows its number in grey.
			skillButtons[i].setHidden(!SkillData.isLearned(i));
			skillButtons[i].draw(g);
			g.setColor(SkillData.isLearned(i) ? 0xffffff : 0x808080);
			g.drawString(String.valueOf(i + 1), skillButtons[i].getX(), skillButtons[i].getY() - 10, 17);
		}
		for (int i = 0; i < menuButtons.length; i++) {
			// A menu button stays highlighted while its panel is sliding in.
			menuButtons[i].setSelected(panel != null && panel.running && infoPage == i);
			menuButtons[i].draw(g);
			g.setColor(0xffffff);
			g.drawString(pageNames[i], menuButtons[i].getX(), menuButtons[i].getY() - 10, 17);
		}
		for (int i = 0; i < skillEffects.size(); i++) {
			AnimatedSprite effect = (AnimatedSprite) skillEffects.elementAt(i);
			effect.drawAt(g, effect.getX(), effect.getY());
		}
		if (panel != null && panel.running) {
			panel.drawAt(g, panel.getX(), panel.getY());
		}
		if (selectedActor != null) {
			g.setColor(0xffd040);
			g.drawRect(selectedActor.attrs[8] - 24, selectedActor.attrs[9] - 60, 48, 64);
			g.drawString("选中：" + selectedName, 240, 100, 17);
		}
		// the bonus stage's counts, under the buttons
		if (timerActive) {
			g.setColor(0xffd040);
			// timeLeft is in ticks and is shown in seconds: 250 ticks at 40 ms show 10.
			g.drawString("剩余 " + BonusStage.remaining + "   时间 " + BonusStage.timeLeft * GameData.speedLimit / 1000 + "   坚持 "
					+ Math.max(0, BonusStage.limit - BonusStage.elapsed), 240, 96, 17);
		}
	}

	// state 3: the open page on its panel, with the way back
	private void drawPage(Graphics g)
	{
		g.drawImage(panelImage, 240, 400, 3);
		g.setFont(Font.getDefaultFont());
		g.setColor(0xffd040);
		g.drawString(pageNames[infoPage], 240, 116, 17);
		g.setColor(0xffffff);
		switch (infoPage) {
		case 0:
			java.util.Vector cells = helpGrid.layoutItems();
			short[] bounds = helpGrid.getBounds();
			// The help lines are clipped to the grid's bounds, then setClip restores the full
			// screen for the dots and settings.
			g.pushClip(bounds[0], bounds[1], bounds[2], bounds[3]);
			for (int i = 0; i < cells.size(); i++) {
				int[] cell = (int[]) cells.elementAt(i);
				g.drawString(helpLines[cell[4]], cell[0], cell[1], 20);
			}
			g.setClip(0, 0, 480, 800);
			helpGrid.draw(g);
			g.setColor(0xa0e0ff);
			g.drawString("音乐：" + (SoundManager.musicEnabled ? "开" : "关"), 60, 576, 20);
			g.drawString("音效：" + (SoundManager.effectsEnabled ? "开" : "关"), 60, 616, 20);
			g.drawString("恢复默认设置", 60, 656, 20);
			break;
		case 1:
			for (int i = 0; i < tabModes.length; i++) {
				g.setColor(i == menuTab ? 0xffd040 : 0xa0a0a0);
				g.drawString(tabNames[i], 96 + i * 72, 150, 17);
			}
			MenuCursor menu = MenuCursor.instance;
			for (int i = 0; i < menu.visibleCount(); i++) {
				Card card = menu.itemAt(menu.scrollOffset() + i);
				g.setColor(i == menu.cursor() ? 0xffd040 : 0xffffff);
				// On tab 0 before a slot is chosen, each row starts with its slot name. While
				// choosing for a slot, an empty first row reads as the take-off entry.
				String line = (i == menu.cursor() ? "> " : "  ") + (menuTab == 0 && wornSlot < 0 ? slotNames[i] + "：" : "")
						+ (card == null ? (wornSlot >= 0 && menu.scrollOffset() + i == 0 ? "卸下" : "--") : card.getName());
				// Tabs 0..2 show the level and the equipped mark, and the shops show the price.
				if (card != null && menuTab < 3) {
					line += " x" + card.getLevel() + (hero.isEquipped(card) ? "  已装备" : "");
				} else if (card != null) {
					line += "  " + card.getCost() + "金";
				}
				g.drawString(line, 60, 200 + i * 40, 20);
			}
			Card selected = menu.selected();
			g.setColor(0xa0e0ff);
			if (selected != null) {
				g.drawString(selected.getDescription(), 60, 640, 20);
			}
			g.drawString("金 " + hero.getMoney(), 60, 670, 20);
			break;
		default:
			// The rank name index is level - 1, capped at the table's last entry: with 4 names,
			// level 9 uses index 3.
			String[] lines = { GameData.rankNames[Math.min(hero.stats[0], GameData.rankNames.length) - 1] + "  等级 " + hero.stats[0] + "   经验 " + hero.stats[10] + "/" + hero.stats[23],
				"生命 " + hero.stats[4] + "/" + hero.stats[5] + "   魔法 " + hero.stats[6] + "/" + hero.stats[7],
				"攻击 " + hero.getAttack() + "   防御 " + hero.stats[9], "技能点 " + hero.getSp() + "   金 " + hero.getMoney(),
				"信标 " + beaconCount + "   存档点 " + savePoints[0][2] + "   变量 " + variables[0] + "   开关 " + switchStates[1] };
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], 60, 160 + i * 36, 20);
			}
			// each skill: its rank's letter in its colour, its name and the price of its next rank
			for (int i = 0; i < 4; i++) {
				// An unlearned skill has rank -1, so the price column reads index 0, the learning
				// price that promoteSkill charges.
				int rank = SkillData.isLearned(i) ? SkillData.getRank(i) : -1;
				if (rank >= 0) {
					g.setColor(SkillData.rankColors[rank]);
					g.drawString(SkillData.rankLetters[rank], 60, 340 + i * 40, 20);
				}
				g.setColor(rank >= 0 ? 0xffffff : 0x808080);
				g.drawString(SkillData.getName(i) + (rank >= 0 ? "" : " 未学")
						+ (SkillData.isMaxRank(i) ? "" : "   升级 " + GameTables.skillPower[i][rank + 1] + " 点"), 88, 340 + i * 40, 20);
			}
			// the skill last tapped, described
			if (statusSkill >= 0) {
				drawWrapped(g, SkillData.getDescription(statusSkill), 60, 510, 360, 0xa0e0ff);
			}
			break;
		}
		backButton.draw(g);
		g.setColor(0xffffff);
		g.drawString("返回", 240, 720, 17);
	}

	private void drawWorld(Graphics g)
	{
		// Effect 4 shifts the camera +2 px on odd ticks and -2 px on even ones while effectTicks
		// counts down.
		int shake = effectTicks > 0 && effectType == 4 ? (effectTicks % 2) * 4 - 2 : 0;
		Screen.cameraX = shake;
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			// flag 16 shows an actor; a cutscene's walkers get it when their path starts
			if (a != null && a.hasFlags(16) && !(a instanceof DialogScript) && !(a.isHidden() && a.attrs[3] == 8)) {
				// Only slot number and position are queued here. Screen draws the queued items
				// afterwards.
				Screen.addSortItem((short) i, (byte) 1, a.attrs[8], a.attrs[9], (short) 0);
			}
		}
		Bullet.flushLabels();
		Screen.drawSortItems(g);
		for (int i = 0; i < actors.length; i++) {
			// Dialog boxes are drawn after the sorted actors so they sit over the world.
			if (actors[i] instanceof DialogScript) {
				((DialogScript) actors[i]).drawDialogBox(g);
			}
		}
		// The camera shift is undone before the HUD so the text does not shake.
		Screen.cameraX = 0;
		if (hero != null) {
			g.setColor(warningTicks > 0 ? 0xff4040 : 0xffffff);
			g.setFont(Font.getDefaultFont());
			g.drawString("HP " + hero.stats[4] + "/" + hero.stats[5] + "  MP " + hero.stats[6], 8, 8, 20);
			g.setColor(0xffffff);
			g.drawString("分数 " + score + "  金 " + hero.getMoney(), 472, 8, 24);
			// placeNames is indexed by stage + 1, and the wave is shown counting from 1.
			g.drawString("第" + (stage + 1) + "关 " + GameData.placeNames[stage + 1] + "  波 " + (WaveSpawner.waveIndex + 1) + "/" + WaveSpawner.waveCount, 8, 32, 20);
		}
		if (comboPopup != null && comboPopup.running && comboShown >= 2) {
			comboPopup.drawAt(g, 240, 300);
			MathUtil.drawDigits(g, specialFont, String.valueOf(comboShown), new int[] { 200, 320, 80, 20 });
		}
	}

	// keys: the hooks keep Input.rawInput, the loop latches it once a tick
	@Override
	protected void keyPressed(int key)
	{
		// No lock is taken: only the bitmask changes, and tick latches it at the start of an
		// update.
		Input.rawInput |= Input.keyMask(key);
	}

	@Override
	protected void keyReleased(int key)
	{
		Input.rawInput &= ~Input.keyMask(key);
	}

	// pointer pressed: buttons first, then a tower rises, else the hero aims at the point
	@Override
	protected void pointerPressed(int x, int y)
	{
		synchronized (Game.class) {
			// While a result screen is up, touches go only to its buttons.
			if (Sprite.hudVisible) {
				Sprite.hitTestAll(x, y);
			} else if (state == 3) {
				backButton.tryPress(x, y);
				if (infoPage == 0) {
					helpGrid.onPress(x, y);
				}
			} else if (state == 1 && hero != null) {
				aimDrag.start(x, y);
				heldSkill = Sprite.findHit(skillButtons, x, y);
				if (heldSkill >= 0) {
					// Holding a skill button keeps that skill's flag in rawInput until release, as
					// if its key were held.
					Input.rawInput |= HeroPlayer.flagMasks[heldSkill];
				} else if (!raiseTower(x, y) && Sprite.findHit(menuButtons, x, y) < 0) {
					hero.handlePoint(x, y);
				}
			}
		}
	}

	// a tower at the point rises one level, short of its last, for its price at the level it has;
	// false when no tower is there
	private static boolean raiseTower(int x, int y)
	{
		Tower tower = null;
		for (int i = 0; i < actors.length; i++) {
			// When towers overlap, the last one in slot order that contains the point wins.
			if (actors[i] instanceof Tower && MathUtil.pointInBox(x, y, actors[i].getBounds())) {
				tower = (Tower) actors[i];
			}
		}
		if (tower == null) {
			return false;
		}
		// The price is read before the level changes.
		int price = tower.computePrice(false);
		if (tower.isMaxLevel()) {
			hero.addFloatText(-1, "已是最高级");
		} else if (hero.getMoney() < price) {
			hero.addFloatText(-1, "金钱不足");
		} else {
			hero.addMoney(-price);
			tower.onStep((short) (tower.stats[0] + 1), true);
		}
		// True whenever a tower was tapped, even if it could not rise, so the tap never aims the
		// hero.
		return true;
	}

	// pointer dragged
	@Override
	protected void pointerDragged(int x, int y)
	{
		synchronized (Game.class) {
			// The tracker sees every drag whatever the state, so its threshold is measured from
			// the press.
			boolean[] moved = aimDrag.move(x, y);
			if (state == 1 && hero != null && (moved[0] || moved[1])) {
				hero.updateAim(x, y);
			} else if (state == 3 && infoPage == 0) {
				helpGrid.onDrag(x, y);
			}
		}
	}

	// pointer released: a button pressed and let go on does its work
	@Override
	protected void pointerReleased(int x, int y)
	{
		synchronized (Game.class) {
			if (Sprite.hudVisible) {
				int pressed = Sprite.findPressed(Sprite.sprites, x, y);
				if (pressed >= 0) {
					pressResult(pressed);
				}
			} else if (state == 3) {
				releasePage(x, y);
			} else if (state == 1) {
				// letting go stops the hero's aim, or the cast of a skill's button
				if (hero != null && hero.attrs[3] == 5) {
					// Hero state 5 ends on release, at the release point.
					hero.resetState(x, y);
				}
				if (heldSkill >= 0) {
					// Release drops the held skill's flag, so the skill is no longer held.
					Input.rawInput &= ~HeroPlayer.flagMasks[heldSkill];
					Sprite.findPressed(skillButtons, x, y);
					heldSkill = -1;
				}
				int page = Sprite.findPressed(menuButtons, x, y);
				if (page >= 0) {
					openPage(page);
				}
			}
		}
	}

	// on a page: back, a tab, a row of the menu (tapped again it is used), or a skill to raise
	private static void releasePage(int x, int y)
	{
		// Back returns to play at once.
		if (backButton.tryRelease(x, y)) {
			setState(1);
			return;
		}
		if (infoPage == 0) {
			helpGrid.onRelease(x, y);
			// the settings: music, sound, and the reset
			if (y >= 570 && y < 600) {
				// The tap bands 570..600, 610..640 and 650..680 cover the setting lines drawn at y
				// 576, 616 and 656.
				SoundManager.musicEnabled = !SoundManager.musicEnabled;
				putSetting("music", SoundManager.musicEnabled ? 1 : 0);
				if (SoundManager.musicEnabled) {
					SoundManager.playMusic(music);
				} else {
					SoundManager.stopMusic();
				}
			} else if (y >= 610 && y < 640) {
				SoundManager.effectsEnabled = !SoundManager.effectsEnabled;
				putSetting("sound", SoundManager.effectsEnabled ? 1 : 0);
			} else if (y >= 650 && y < 680) {
				showResetDialog();
			}
		}
		MenuCursor menu = MenuCursor.instance;
		if (infoPage == 1 && y >= 136 && y < 176 && x >= 60 && x < 420) {
			// Tabs are 72 px wide from x 60, so x 200 picks tab 1 and the last reachable tab is 4.
			menuTab = (x - 60) / 72;
			wornSlot = -1;
			menu.setMode(tabModes[menuTab], true);
		} else if (infoPage == 1 && y >= 200 && y < 200 + menu.visibleCount() * 40) {
			// Rows are 40 px tall from y 200. The first tap on a row moves the cursor there, and a
			// second tap uses the entry.
			int row = (y - 200) / 40;
			if (row == menu.cursor()) {
				useSelected();
			} else {
				menu.setCursor(row);
			}
		} else if (infoPage == 2 && y >= 340 && y < 500) {
			// Skill rows are 40 px tall from y 340, so y 420 is skill 2, and the tap also tries to
			// raise that skill.
			statusSkill = (y - 340) / 40;
			promoteSkill(statusSkill);
		}
	}
}

/*
 * play() seeds the random source, makes every media source playable, and calls start(), which
 * builds the activity and stops its loop. It then splits each script line on whitespace for step,
 * which sends touch or key events, steps ticks and prints a status line. ticks waits for loading,
 * advances the shadow clock by one speedLimit, ticks the game and paints into the one screen
 * bitmap, which shot saves. screen, canvas and graphics are made once and kept across restarts;
 * controller and game are replaced by each start().
 */
package com.game.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zentavel.defwar.CMIDlet;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.time.Duration;

import javax.microedition.graphics.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start command: launches CMIDlet in Robolectric, then plays the input script named by the
 * system property "script", one command a line: tap X Y [TICKS], drag X1 Y1 X2 Y2, key CODE [TICKS], wait TICKS,
 * shot FILE.png, and pause, resume, restart, dialog yes|no|other for the activity and its dialogs.
 * The game's own loop is stopped and each tick is stepped here, so a run is repeatable. Each step
 * is printed.
 */
@RunWith(GameTestRunner.class)
public class Play {
	private ActivityController<CMIDlet> controller;
	/**
	 * Re-read by every start(), so after a restart it is the new view.
	 */
	private Game game;
	private Bitmap screen;
	private Canvas canvas;
	private Graphics graphics;

	@Test
	public void play() throws Exception {
		screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
		graphics = new Graphics(canvas);
		// the same chances every run
		MathUtil.random.setSeed(1);
		// the device plays every sound file it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		String path = System.getProperty("script");
		// Without a script the run only starts the game.
		if (path == null || path.isEmpty()) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				step(line.split("\\s+"));
			}
		}
	}

	private void start() {
		// the game's loop starts on resume: it is stopped at once, and ticks are stepped here
		controller = Robolectric.buildActivity(CMIDlet.class).create().start().postCreate(null).resume();
		game = CMIDlet.display;
		game.hideNotify();
		controller.visible();
		System.out.println("started " + CMIDlet.midlet.getClass().getName() + ", state " + Game.state + ", loading shown " + Game.shownProgress + "%");
	}

	private void step(String[] w) throws Exception {
		switch (w[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
			// The optional third number is how many ticks the touch is held; the default is 1.
			ticks(w.length > 3 ? num(w[3]) : 1);
			touch(MotionEvent.ACTION_UP, num(w[1]), num(w[2]));
			break;
		case "drag":
			int x1 = num(w[1]), y1 = num(w[2]), x2 = num(w[3]), y2 = num(w[4]);
			touch(MotionEvent.ACTION_DOWN, x1, y1);
			// Eight moves, one tick apart, each at i/8 of the way by integer division. From 0 to
			// 100 the x values run 12, 25, 37, 50, 62, 75, 87, 100.
			for (int i = 1; i <= 8; i++) {
				ticks(1);
				touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
			}
			touch(MotionEvent.ACTION_UP, x2, y2);
			break;
		case "key":
			int code = num(w[1]);
			// Keys go through the activity's dispatchKeyEvent, so its own key handling applies.
			CMIDlet.midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			ticks(w.length > 2 ? num(w[2]) : 1);
			CMIDlet.midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "wait":
			ticks(num(w[1]));
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			// the loop is back; it is stopped again so that the script keeps stepping the ticks
			System.out.println("  loop " + (game.isRunning() ? "running" : "stopped") + " after resume");
			game.hideNotify();
			break;
		case "restart":
			// the activity is left and the program started again
			controller.pause().stop().destroy();
			start();
			break;
		case "dialog":
			// a button of the dialog on screen: yes, no or other
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// Any word other than yes or no picks the neutral button.
			dialog.getButton(w[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE
					: (w[1].equals("no") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL)).performClick();
			// Idling the main looper runs what the click posted before the status is printed.
			ShadowLooper.idleMainLooper();
			break;
		case "shot":
			try (OutputStream out = new FileOutputStream(w[1])) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + w[0]);
		}
		// Stage and wave are printed counting from 1. Hero details appear only while a hero
		// exists.
		System.out.println(String.join(" ", w) + "  -> state " + Game.state + ", stage " + (Game.stage + 1)
				+ ", wave " + (WaveSpawner.waveIndex + 1) + ", score " + Game.score
				+ (Game.hero != null ? ", hero at " + Game.hero.attrs[8] + "," + Game.hero.attrs[9] + " hp " + Game.hero.stats[4] + " mp " + Game.hero.stats[6] + "/" + Game.hero.stats[7] + ", level " + Game.hero.stats[0] + ", money " + Game.hero.getMoney() : "")
				+ (game.isRunning() ? ", loop running" : "") + (SoundManager.effectsEnabled ? "" : ", sound off"));
	}

	private void paint() {
		// the framework's save and restore around a view's draw
		int saved = canvas.save();
		game.paint(graphics);
		canvas.restoreToCount(saved);
	}

	private void ticks(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// loading runs on its own thread: let it finish first, so that a run repeats
			while (Game.state == 0 && Game.loadProgress < 100) {
				Thread.sleep(5);
			}
			// Advancing the clock by speedLimit per tick gives the game exactly one frame of time
			// for each tick.
			ShadowSystemClock.advanceBy(Duration.ofMillis(GameData.speedLimit));
			game.tick();
			// as on the device, every update is drawn
			paint();
		}
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The down and event times are the same, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int num(String s) {
		// A word that is not a number throws NumberFormatException and ends the run.
		return Integer.parseInt(s);
	}
}

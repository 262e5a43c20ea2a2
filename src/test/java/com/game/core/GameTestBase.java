/*
 * A shared harness for tests that need the running game. startGame builds CMIDlet through
 * Robolectric, takes its Game display, stops the game's own loop with hideNotify and then calls
 * game.tick() directly until Game.state leaves 0 or 400 ticks pass. Loading is polled through
 * loadProgress before each tick, and startLevel uses the same wait. paint renders one frame into a
 * 480×800 bitmap, and stopGame tears the activity down after every test.
 */
package com.game.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zentavel.defwar.CMIDlet;

import javax.microedition.graphics.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts CMIDlet as the program does, stops the game's own loop and steps its ticks here.
 */
@RunWith(GameTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<CMIDlet> controller;
	protected Game game;

	// the device plays every sound file it is given
	@Before
	public void mediaPlays() {
		// Every media source reports a 1000 ms duration and no preparation delay, so sounds can
		// play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	protected Game startGame() throws InterruptedException {
		// the game's loop starts on resume: it is stopped at once, and ticks are stepped here
		controller = Robolectric.buildActivity(CMIDlet.class).create().start().postCreate(null).resume();
		game = CMIDlet.display;
		game.hideNotify();
		controller.visible();
		for (int i = 0; i < 400 && Game.state == 0; i++) {
			// Each tick waits until loading reports 100.
			while (Game.loadProgress < 100) {
				Thread.sleep(5);
			}
			game.tick();
		}
		return game;
	}

	// a stage loaded through the program's loading, then on screen
	protected void startLevel(int id) throws InterruptedException {
		Game.startLevel(id);
		while (Game.loadProgress < 100) {
			Thread.sleep(5);
		}
		// 22 ticks take the newly loaded stage onto the screen.
		ticks(22);
	}

	protected void ticks(int n) {
		for (int i = 0; i < n; i++) {
			game.tick();
		}
	}

	protected Bitmap paint() {
		// The 480×800 size matches the pixel positions that GameplayTest checks.
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		game.paint(new Graphics(canvas));
		return screen;
	}

	@After
	public void stopGame() {
		if (controller != null) {
			// Pausing first runs pauseApp and hideNotify before the activity is destroyed.
			controller.pause().stop().destroy();
		}
	}
}

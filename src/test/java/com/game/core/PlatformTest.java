/*
 * Builds CMIDlet with Robolectric's activity controller and checks the platform classes the game
 * rests on. These are the Game view set as MIDlet.myView, the StatsAgent session flag following
 * pause and resume, the three buttons of the back-key dialog, records kept by RecordStore, and
 * drawing through Graphics and Picture onto bitmaps. Each test sets up its own activity before
 * using any of these.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;

import com.game.ads.AdControl;
import com.stats.agent.StatsAgent;
import com.zentavel.defwar.CMIDlet;

import java.util.Locale;

import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Picture;
import javax.microedition.midlet.MIDlet;
import javax.microedition.storage.RecordStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The platform layer as the game uses it: the activity's life cycle, the exit dialog, records,
 * drawing with Graphics and Picture.
 */
public class PlatformTest extends GameTestBase {

	@Test
	public void startShowsTheGameFullScreenAndPauseStopsItsLoop() throws Exception {
		controller = Robolectric.buildActivity(CMIDlet.class).setup();
		CMIDlet midlet = controller.get();
		assertTrue(MIDlet.myView instanceof Game);
		assertTrue(((Game) MIDlet.myView).isRunning());
		assertTrue(StatsAgent.sessionOpen);
		controller.pause();
		assertFalse(CMIDlet.display.isRunning());
		assertFalse(StatsAgent.sessionOpen);
		controller.resume();
		assertTrue(CMIDlet.display.isRunning());
		// Only a nonzero set of window flags is checked.
		assertTrue(midlet.getWindow().getAttributes().flags != 0);
		// each draw paints on the canvas it brings
		for (int i = 0; i < 2; i++) {
			Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			CMIDlet.display.draw(new Canvas(screen));
			assertTrue(screen.getPixel(240, 400) != 0);
		}
	}

	@Test
	public void backKeyAsksAndItsButtonsExitOrRateOrCancel() throws Exception {
		controller = Robolectric.buildActivity(CMIDlet.class).setup();
		CMIDlet midlet = controller.get();
		midlet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Neutral starts an ACTION_VIEW intent for the store listing, and negative leaves the
		// activity running. Positive sets AdControl.exiting and finishes. The dialog is fetched
		// anew after each back press.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent rate = shadowOf(midlet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.zentavel.defwar", rate.getDataString());

		midlet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(midlet.isFinishing());

		midlet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AdControl.exiting);
		assertTrue(midlet.isFinishing());
	}

	@Test
	public void chineseLocaleSelectsLanguageOne() throws Exception {
		Locale before = Locale.getDefault();
		try {
			// The locale is set before setup because the language is chosen then. The finally
			// block restores it for later tests.
			Locale.setDefault(Locale.CHINA);
			controller = Robolectric.buildActivity(CMIDlet.class).setup();
			assertFalse(CMIDlet.isEnglish());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aRecordIsKeptAcrossStoresAndAMissingOneIsNull() throws Exception {
		controller = Robolectric.buildActivity(CMIDlet.class).setup();
		RecordStore.open("game", true).putRecord("7", new byte[] { 1, 2, 3 });
		// A second open reads the record, so records are kept in storage, not in the store object.
		RecordStore other = RecordStore.open("game", true);
		byte[] data = other.getRecord("7");
		assertEquals(3, data.length);
		assertEquals(3, data[2]);
		// The data starts at offset 1 and takes 2 bytes, so record 8 begins with 8.
		other.setRecord(8, new byte[] { 9, 8, 7, 6 }, 1, 2);
		assertEquals(8, RecordStore.open("game", true).getRecordById(8)[0]);
		assertNull(RecordStore.open("game", true).getRecord("missing"));
		// a record whose file can't be written is not reported as kept
		new java.io.File(controller.get().getFilesDir(), "game9").mkdirs();
		assertFalse(RecordStore.open("game", true).putRecord("9", new byte[] { 1 }));
	}

	@Test
	public void imagesAndTextLandWhereTheAnchorsSay() throws Exception {
		controller = Robolectric.buildActivity(CMIDlet.class).setup();
		Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(screen));
		Picture image = Picture.create(20, 10);
		image.getGraphics().fillRect(0, 0, 20, 10);
		// anchor 3 centres the image on the point, 40 puts its bottom-right corner there
		g.drawImage(image, 100, 100, 3);
		assertEquals(Color.BLACK, screen.getPixel(91, 96));
		assertEquals(0, screen.getPixel(89, 100));
		g.drawImage(image, 50, 50, 40);
		assertEquals(Color.BLACK, screen.getPixel(31, 41));
		assertEquals(0, screen.getPixel(51, 45));
		// a zero alpha byte still means opaque
		g.setColor(0xff0000);
		assertEquals(0xffff0000, g.getColor());
		// Anchor 20 at 150,20 is expected to put the glyph inside the 20 by 20 box searched below
		// and to the right.
		g.drawString("W", 150, 20, 20);
		boolean drawn = false;
		for (int x = 150; x < 170; x++) {
			for (int y = 20; y < 40; y++) {
				drawn |= screen.getPixel(x, y) == 0xffff0000;
			}
		}
		assertTrue(drawn);
	}

	@Test
	public void cropAndTransformsTurnTheImage() throws Exception {
		controller = Robolectric.buildActivity(CMIDlet.class).setup();
		Picture image = Picture.create(30, 10);
		// Transform 5 swaps the sides, turning 30x10 into 10x30. Transform 2 keeps the cropped
		// width of 20. transform returns null for 9, and a scale of 2.0 doubles the height from 10
		// to 20.
		Picture turned = Picture.crop(image, 0, 0, 30, 10, 5);
		assertEquals(10, turned.getWidth());
		assertEquals(30, turned.getHeight());
		Picture mirrored = Picture.crop(image, 0, 0, 20, 10, 2);
		assertEquals(20, mirrored.getWidth());
		assertNotNull(Picture.transform(image.bitmap, 4));
		assertNull(Picture.transform(image.bitmap, 9));
		assertEquals(20, Picture.scaleAndRotate(image.bitmap, 2.0f, 0.0f).getHeight());
	}
}

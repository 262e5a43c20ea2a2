/*
 * Builds a Sound whose player plays the raw resource named by the path without its extension, so
 * "bgm.mid" looks up raw resource "bgm".
 */
package javax.microedition.media;

import android.content.Context;
import android.media.MediaPlayer;

import javax.microedition.midlet.MIDlet;

public class SoundLoader {
	public static Sound load(final Context context, String path){
		Sound sound = new Sound();
		int index = path.lastIndexOf(".");
		// The test is index > 0, so a name that starts with its only dot, like ".x", is kept
		// whole.
		if (index > 0) path = path.substring(0, index);
		try {
			sound.player = MediaPlayer.create(context, MIDlet.context.getResources().getIdentifier(path, "raw", MIDlet.packageName));
		} catch (SecurityException e) {
			e.printStackTrace();
			sound = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			sound = null;
		}
		return sound;
	}
}

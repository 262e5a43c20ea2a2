/*
 * Forwards playback calls to the player field, which must be set before any call, as SoundLoader
 * does.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

public class Sound {
	public MediaPlayer player;
	public void play() {
		player.start();
	}
	public void loop(int loops) {
		player.setLooping(true);
	}
	public void pause() {
		player.pause();
	}
	public void stop() {
		player.pause();
	}
}

/*
 * Plays sound effects through an Android SoundPool and background music through separate Sound
 * players, each gated by its own enabled flag. initialize must run before any effect call, because
 * it builds the pool and the maps that playSound and stopSound read. Effects are addressed by
 * their index in seFiles: loadedIds maps an index to the pool's sample id, and playingIds maps it
 * to the stream id of its latest play. Music goes through one shared currentPlayer, which the play
 * methods set and stopMusic and releasePlayer read.
 */
package com.game.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zentavel.defwar.CMIDlet;
import com.zentavel.defwar.R;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
	public static boolean musicEnabled = true;
	public static boolean effectsEnabled = true;
	public static javax.microedition.media.Sound currentPlayer;
	public static final String bgmFiles[] = {
		"bgm001.ogg", "bgm010.ogg", "bgm011.ogg", "bgm012.ogg", "bgm013.ogg"
	};

	public static final String seFiles[] = {
		"bt.ogg", "se001.ogg", "se002.ogg", "se003.ogg", "se004.ogg", "se005.ogg", "se006.ogg", "se007.ogg", "se008.ogg", "se009.ogg", "se010.ogg", "w01attack.ogg", "w02attack.ogg", "w03attack.ogg", "w04attack.ogg", 
		"w05attack.ogg", "w06attack.ogg", "w07attack.ogg", "w08attack.ogg", 
		"w09attack.ogg", "w10attack.ogg", "t01attack.ogg", "t02attack.ogg", "t03attack.ogg", "t04attack.ogg", "t05attack.ogg", "t06attack.ogg", "t07attack.ogg", "t08attack.ogg", 
		"t09attack.ogg", "t10attack.ogg", "ah01.ogg", "ah02.ogg", "ah03.ogg", "bang01.ogg", "bang02.ogg", "bang03.ogg", "bigbang01.ogg", "bigbang02.ogg", "bigbang03.ogg", "d07die.ogg", "d10die.ogg", "d11die.ogg", 
		"skill01.ogg", "skill02.ogg", "skill03.ogg", "skill04.ogg", "skill05.ogg", "skill06.ogg", "skill07.ogg", "skill08.ogg", "youwin.ogg", "youlost.ogg"

	};
	/**
	 * These are indices into seFiles: 31 to 33 are the ah01 to ah03 files, and the medium and
	 * heavy sets below likewise pick the bang and bigbang files.
	 */
	public static final int lightDeathSounds[] = {
		31, 32, 33
	};
	public static final int mediumDeathSounds[] = {
		34, 35, 36
	};
	public static final int heavyDeathSounds[] = {
		37, 38, 39
	};
	private static SoundPool soundPool;
	private static Map loadedIds;
	private static Map playingIds;
	private static int systemVolume;
	
	/**
	 * Returns null when music is disabled or loading throws, and playMusic then ignores it.
	 */
	public static final javax.microedition.media.Sound loadMusic(String s)
	{
		javax.microedition.media.Sound player = null;
		if(musicEnabled)
			try {
				player  = javax.microedition.media.SoundLoader.load(CMIDlet.midlet, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return player;
	}
	
	public static void initialize()
	{
		initSoundPool();
	}

	public static void playSound(int index)
	{
		if(!effectsEnabled)
			return;
		// An index whose file failed to load has no entry, so the call does nothing.
		Integer loadedId = (Integer)loadedIds.get(index);
		if(loadedId != null)
		{
			int soundId = soundPool.play(loadedId.intValue(), systemVolume, systemVolume, 1, 0, 1.0F);
			// Only the newest stream per index is remembered, so stopSound halts just that one.
			playingIds.put(index, soundId);
		}
	}
	
	public static void playSoundLooped(int index, int loop)
	{
		if(!effectsEnabled)
			return;
		Integer loadedId = (Integer)loadedIds.get(index);
		if(loadedId != null)
		{
			int soundId;
			// loop follows SoundPool: 0 plays once, n repeats n more times, and -1 loops until
			// stopped.
			soundId = soundPool.play(loadedId.intValue(), systemVolume, systemVolume, 1, loop, 1.0F);
			playingIds.put(index, soundId);
		}
	}
	
	public static final void playMusic(javax.microedition.media.Sound player)
	{
		if(musicEnabled && player != null)
		{
			player.play();
			currentPlayer = player;
		}
	}
	
	public static final void playMusicTrack(javax.microedition.media.Sound player, int loopCount)
	{
		// Recorded even when music is off or the player is null, so stopMusic and releasePlayer
		// still see it.
		currentPlayer = player;
		if(musicEnabled){
			if(player == null){
				System.out.println("playSound:player is null!");
			}else{
				player.loop(loopCount);
				player.play();
			}
		}
	}
	
	public static final void stopMusic()
	{
		// Pauses without clearing currentPlayer.
		if(currentPlayer!=null)
			currentPlayer.pause();
	}
	
	public static void stopSound(int index)
	{
		Integer playingId = (Integer)playingIds.get(index);
		if(playingId != null)
		{
			soundPool.stop(playingId.intValue());
		}
	}
	
	public static final void releasePlayer(javax.microedition.media.Sound player)
	{
		if(player == null){
			System.out.println("stopSound:player is null!");
		}else{
			try {
				player.stop();
				// Cleared only when this player was the current one.
				if(currentPlayer == player)
					currentPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void initSoundPool()
	{
		// One stream per effect file lets every effect sound at the same time.
		soundPool = new SoundPool(seFiles.length, 3, 100);
		loadedIds = new HashMap();
		playingIds = new HashMap();
		
		try {
			// A single try wraps the loop, so the first missing resource stops the loading of it
			// and of every later file.
			for (int i = 0; i < seFiles.length; i++) {
				String filename = seFiles[i];
				int flg = filename.lastIndexOf(".");
				// Strips the extension, e.g. "se001.ogg" becomes the field name "se001".
				if(flg>0) filename = filename.substring(0, flg);
				// resource id looked up by the file name without extension
				int soundId = R.raw.class.getDeclaredField(filename).getInt(filename);
				loadedIds.put(i, soundPool.load(CMIDlet.midlet, soundId, 1));
				playingIds.put(i, soundPool.load(CMIDlet.midlet, soundId, 1));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		AudioManager mgr = (AudioManager)CMIDlet.midlet.getSystemService(Context.AUDIO_SERVICE);
		// Read once here, so later volume changes are not picked up by playSound.
		systemVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}

package com.game.lang;

import android.content.Context;

import javax.microedition.midlet.MIDlet;

/**
 * The game's language, held in MIDlet.languageType: 0 is the default, 1 Chinese.
 */
public class Language {

	public static void init(Context context) {
		setLanguage(0);
	}

	public static void setLanguage(int type) {
		MIDlet.languageType = type;
	}
}

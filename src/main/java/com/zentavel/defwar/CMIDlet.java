/*
 * Runs the game as a MIDlet: the constructor stores the instance in the static midlet, onCreate
 * sets the language and starts stats tracking, and startApp builds the Game once and shows it.
 * destroyApp reports the end and clears both statics.
 */
package com.zentavel.defwar;

import android.os.Bundle;

import com.game.core.Game;
import com.game.lang.Language;
import com.stats.agent.StatsAgent;

import java.util.Locale;

import javax.microedition.graphics.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{
	/**
	 * Created the first time startApp runs and reused on later starts until destroyApp sets it to
	 * null.
	 */
	public static Game display;
	
	public static CMIDlet midlet;
	
	public CMIDlet()
	{
		super();
		
		// Assigned before initMIDlet because that call is handed CMIDlet.midlet.
		midlet = this;
		
		super.initMIDlet(CMIDlet.midlet, "com.zentavel.defwar");		
	}
		
	public static boolean isEnglish()
	{
		return languageType == 0;
	}
	
		
	@Override
	public void pauseApp() {
	}


	@Override
	public void startApp() {
		if (display == null)
		{
			display = new Game();
		}

		Display.getDisplay(CMIDlet.midlet).setCurrent(display);
		
		// Raises Debug0.debugCount by four on every start.
		Debug0.showDebug0();
	}
    
    @Override
    public void destroyApp(boolean force) {
        midlet.notifyDestroyed();
        midlet = null;
        display = null;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Language.init(this);
		
		String langName = Locale.getDefault().getLanguage();
		// Only a default language of zh selects language 1; any other locale keeps the language
		// Language.init set.
		if(langName.equals("zh")){
			Language.setLanguage(1);
		}

		StatsAgent.setDebugMode(true);
		StatsAgent.setCrashReporting(false);
		StatsAgent.start(this);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
		StatsAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatsAgent.onResume(this);
	}
    
}

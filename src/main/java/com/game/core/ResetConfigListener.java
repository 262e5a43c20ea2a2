/*
 * On a dialog click, disables ads, saves 1 under def_monkey_Config, then reloads the game.
 */
package com.game.core;

import android.content.DialogInterface;
import com.game.ads.AdControl;

class ResetConfigListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		AdControl.setEnabled(false);
		Game.putSetting("def_monkey_Config",1);
		Game.reload();
	}

}

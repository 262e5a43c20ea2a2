/*
 * Dialog button listener whose click handler does nothing.
 */
package com.game.core;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

}

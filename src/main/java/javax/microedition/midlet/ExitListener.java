/*
 * Dialog click handler that ends the app: it marks the ad control as exiting before finishing the
 * MIDlet.
 */
package javax.microedition.midlet;

import android.content.DialogInterface;

import com.game.ads.AdControl;

class ExitListener implements DialogInterface.OnClickListener {
	final MIDlet midlet;

	/** Creates a new instance of ExitListener */
	ExitListener(final MIDlet midlet) {
		this.midlet = midlet;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		AdControl.setExiting(true);
		midlet.finish();
	}
}

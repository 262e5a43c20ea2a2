/*
 * Dialog click handler that asks the MIDlet to open the store details page for MIDlet.packageName
 * through a market URI; a failure is only printed.
 */
package javax.microedition.midlet;

import android.content.DialogInterface;

import javax.microedition.exception.MicroEditionException;

class RateListener implements DialogInterface.OnClickListener {
	
	final MIDlet midlet;

	/** Creates a new instance of RateListener */
	RateListener(final MIDlet midlet) {
		this.midlet = midlet;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			final String url = "market://details?id=" + MIDlet.packageName;
			midlet.platformRequest(url);
		} catch (final MicroEditionException e) {
			e.printStackTrace();
		}
	}
}

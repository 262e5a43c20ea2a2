/*
 * Dialog click handler that keeps the MIDlet it was built with; a click does nothing.
 */
package javax.microedition.midlet;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	final MIDlet midlet;
	
	/** Creates a new instance of CancelListener */
	CancelListener(final MIDlet midlet) {
		this.midlet = midlet;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}

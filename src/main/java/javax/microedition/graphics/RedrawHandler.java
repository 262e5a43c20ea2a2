/*
 * A Handler that, on message 0, invalidates MIDlet.myView on the looper the handler belongs to, so
 * posting 0 from any thread asks for a redraw on that looper.
 */
package javax.microedition.graphics;

import android.os.Handler;
import android.os.Message;

import javax.microedition.midlet.MIDlet;

class RedrawHandler extends Handler {
	
	final Canvas view;
	
	RedrawHandler(Canvas view){
		this.view=view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Only message 0 is acted on, and it redraws MIDlet.myView rather than view.
		switch (msg.what) {
			case 0:
			{
				MIDlet.myView.invalidate();
			}
			break;
		}
		super.handleMessage(msg);
	}
}

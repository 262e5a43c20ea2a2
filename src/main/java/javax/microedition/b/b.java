package javax.microedition.b;

import android.os.Handler;
import android.os.Message;

import javax.microedition.midlet.MIDlet;

class b extends Handler {
	
	final a_2 a;
	
	b(a_2 view){
		this.a=view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Only message 0 is acted on, and it redraws MIDlet.myView rather than a.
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

package javax.microedition.b;

import android.view.Display;

import javax.microedition.midlet.MIDlet;

/*
 *窗口管理器
 * */
public class c {
	
	public Display b;
	
	public MIDlet a;
	
    /**
     * Builds a new c on every call, and midlet must be non-null.
     */
    public static c a(MIDlet midlet) {
    	c m = new c();

    	m.a = midlet;
    	m.b = midlet.getWindowManager().getDefaultDisplay();       
        
    	return m;
    }
    
    // shows the given canvas
    public void a(a_2 canvas){
    	a.setCurrent(canvas);
    }
	

}

/*
 * Pairs a MIDlet with its window's default Android display; getDisplay builds that pair, and
 * setCurrent passes a canvas on to the MIDlet to put on screen.
 */
package javax.microedition.graphics;

import javax.microedition.midlet.MIDlet;

/*
 *窗口管理器
 * */
public class Display {
	
	public android.view.Display display;
	
	public MIDlet midlet;
	
    /**
     * Builds a new Display on every call, and midlet must be non-null.
     */
    public static Display getDisplay(MIDlet midlet) {
    	Display m = new Display();

    	m.midlet = midlet;
    	m.display = midlet.getWindowManager().getDefaultDisplay();       
        
    	return m;
    }
    
    // shows the given canvas
    public void setCurrent(Canvas canvas){
    	// All view switching, including the hide and show notices, happens in MIDlet.setCurrent.
    	midlet.setCurrent(canvas);
    }
	

}

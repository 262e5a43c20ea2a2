package javax.microedition.graphics;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

/**
 * Subclasses paint in paint(Graphics) and override the empty input hooks. screenWidth and
 * screenHeight are static, so every new view overwrites them with the display size at that moment.
 */
public abstract class Canvas extends View
{

		// screen width
		public static  int screenWidth = 0;
		

		// screen height
		public static  int screenHeight = 0;

	    
	    // paints the screen with the given graphics
	    protected abstract void paint(Graphics g);
	    
	    private android.graphics.Canvas lastCanvas;
	    
	    private Graphics graphics;
	    
	    // requests a repaint
	    public void repaint(){
	    	postInvalidate();
	    }
		
		
		
	    public Canvas(){
	    	super(MIDlet.context);
	        		        
	        // MIDlet.context must already be an Activity, or this cast fails.
	        android.view.Display display = ((Activity) MIDlet.context).getWindowManager().getDefaultDisplay(); 
	        
	        screenWidth = display.getWidth();
	        screenHeight = display.getHeight();   
			
			setFocusable(true);
			setFocusableInTouchMode(true);

			
			// A software layer keeps Canvas.clipPath working for Graphics' circle clip where
			// hardware acceleration lacks it.
			if (Build.VERSION.SDK_INT >= 11) {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
	    }
	    
	    Handler redrawHandler = new RedrawHandler(this);
		
		   @Override
	       public void onDraw(android.graphics.Canvas canvas){
	       			
	       		// The Graphics wrapper is made anew whenever a draw brings another canvas, and is
	       		// reused while the canvas stays the same.
	       		if(graphics==null || lastCanvas != canvas)
	       		{
	       			graphics = new Graphics(canvas);
	       		}
	    	    lastCanvas = canvas;
	       		
	       		paint(graphics);
	       }
		
		public void showNotify(){
			
		}
		
		public void hideNotify(){
			
		}
	    
	    // key pressed
	    protected void keyPressed(int key)
	    {
	    	
	    }
	    
	    // key released
	    protected void keyReleased(int key)
	    {
	    	
	    }
	    
	    // pointer dragged
	    protected void pointerDragged(int x, int y) {
	    	onPointerDragged(x, y);
	    }
	    // pointer held, for each touching pointer
	    protected void pointerHeld(int id, int x, int y) {
	    	onPointerHeld(id, x, y);
	    }
	    // pointer pressed
	    protected void pointerPressed(int x, int y) {
	    	
	    }
	    // pointer released
	    protected void pointerReleased(int x, int y) {
	    	
	    }
	    protected void onPointerHeld(int id, int x, int y) {
	    }
	    protected void onPointerDragged(int x, int y) {

	    }
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			this.keyPressed(keyCode);
			
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			
			this.keyReleased(keyCode);
			
			return super.onKeyUp(keyCode, event);
		}
		
		@Override
		protected void onRestoreInstanceState(Parcelable state) {		
			// state must be a Bundle. Any other Parcelable throws ClassCastException.
			super.onRestoreInstanceState(((Bundle)state).getParcelable("cwj"));
		}
		@Override
		protected Parcelable onSaveInstanceState() {
			super.onSaveInstanceState();
			Bundle state = new Bundle();
			return state;
		}
		
		
		// minimum interval between pointer inputs, in milliseconds
		private static long pointerInterval = 10L;
		
		
		// time after which the next pointer input is handled
		private static long nextPointerTime;
		
		@Override
			public boolean onTouchEvent(MotionEvent event) {
				// getAction is compared unmasked, so only the first pointer's down and the last
				// pointer's up match.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					pointerPressed((int)event.getX(), (int)event.getY());
				}else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(nextPointerTime < System.currentTimeMillis())
					{
						pointerDragged((int)event.getX(), (int)event.getY());
					}
				}
				
		        // Pointer callbacks run at most once per pointerInterval ms and for at most 6
		        // pointers. Because nextPointerTime is static, every view shares this limit. After an
		        // event at 1000, later events are skipped up to 1010 and handled from 1011.
		        if(nextPointerTime < System.currentTimeMillis())
		        {
		        	int pointerCount = event.getPointerCount() > 6 ? 6 : event.getPointerCount();
					for(int i=0; i<pointerCount; i++)
					{
						pointerHeld(event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
					}
					
					nextPointerTime = System.currentTimeMillis()+pointerInterval;
		        }
			
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					pointerReleased((int)event.getX(), (int)event.getY());
				}
				
				// Returning true consumes every event, so the view keeps receiving the whole
				// gesture.
				return true;
			} 
		
		
		public void setFullScreenMode(boolean full) 
		{
	        if (full) 
	        {
				Activity act = (Activity) MIDlet.context;
				act.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				act.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Android throws unless this runs before the activity's content is set.
				act.requestWindowFeature(Window.FEATURE_NO_TITLE);	
	        } 
	    }
}

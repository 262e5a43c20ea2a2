package javax.microedition.b;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

/**
 * Subclasses paint in a(e) and override the empty input hooks. hA and hB are static, so every new
 * view overwrites them with the display size at that moment.
 */
public abstract class a_2 extends View
{

		// screen width
		public static  int hA = 0;
		

		// screen height
		public static  int hB = 0;

	    
	    // paints the screen with the given graphics
	    protected abstract void a(e g);
	    
	    private Canvas b_3;
	    
	    private e a;
	    
	    // requests a repaint
	    public void S(){
	    	postInvalidate();
	    }
		
		
		
	    public a_2(){
	    	super(MIDlet.context);
	        		        
	        // MIDlet.context must already be an Activity, or this cast fails.
	        Display display = ((Activity) MIDlet.context).getWindowManager().getDefaultDisplay(); 
	        
	        hA = display.getWidth();
	        hB = display.getHeight();   
			
			setFocusable(true);
			setFocusableInTouchMode(true);

			
			// A software layer keeps Canvas.clipPath working for e's circle clip where hardware
			// acceleration lacks it.
			if (Build.VERSION.SDK_INT >= 11) {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
	    }
	    
	    Handler hC = new b(this);
		
		   @Override
	       public void onDraw(Canvas canvas){
	       			
	       		// The e wrapper is made anew whenever a draw brings another canvas, and is reused
	       		// while the canvas stays the same.
	       		if(a==null || b_3 != canvas)
	       		{
	       			a = new e(canvas);
	       		}
	    	    b_3 = canvas;
	       		
	       		a(a);
	       }
		
		public void a(){
			
		}
		
		public void b(){
			
		}
	    
	    // key pressed
	    protected void a(int key)
	    {
	    	
	    }
	    
	    // key released
	    protected void b(int key)
	    {
	    	
	    }
	    
	    // pointer dragged
	    protected void b(int x, int y) {
	    	r(x, y);
	    }
	    // pointer held, for each touching pointer
	    protected void b(int id, int x, int y) {
	    	a(id, x, y);
	    }
	    // pointer pressed
	    protected void a(int x, int y) {
	    	
	    }
	    // pointer released
	    protected void c(int x, int y) {
	    	
	    }
	    protected void a(int id, int x, int y) {
	    }
	    protected void r(int x, int y) {

	    }
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			this.a(keyCode);
			
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			
			this.b(keyCode);
			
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
		private static long d = 10L;
		
		
		// time after which the next pointer input is handled
		private static long c_3;
		
		@Override
			public boolean onTouchEvent(MotionEvent event) {
				// getAction is compared unmasked, so only the first pointer's down and the last
				// pointer's up match.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					a((int)event.getX(), (int)event.getY());
				}else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(c_3 < System.currentTimeMillis())
					{
						b((int)event.getX(), (int)event.getY());
					}
				}
				
		        // Pointer callbacks run at most once per d ms and for at most 6 pointers. Because
		        // c_3 is static, every view shares this limit. After an event at 1000, later
		        // events are skipped up to 1010 and handled from 1011.
		        if(c_3 < System.currentTimeMillis())
		        {
		        	int pointerCount = event.getPointerCount() > 6 ? 6 : event.getPointerCount();
					for(int i=0; i<pointerCount; i++)
					{
						b(event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
					}
					
					c_3 = System.currentTimeMillis()+d;
		        }
			
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					c((int)event.getX(), (int)event.getY());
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

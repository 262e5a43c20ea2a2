package javax.microedition.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

public class e
{
    private Paint b = new Paint();
    private Canvas a;
    private d c;

    public e(Canvas canvas) {
        a = canvas;

        // Setting the default font means c is never null when text drawing reads its ascent.
        a(d.e());
    }  
    
    // set color, opaque when no alpha is given
    public void a(int rgb){
    	// A zero alpha byte means opaque: 0x00FF0000 becomes 0xFFFF0000, so no fully transparent
    	// color can be set here.
    	if((rgb & 0xFF000000)!=0)
    	{
            b.setColor(rgb);
    	}else
    	{
    		b.setColor(0xFF000000|rgb);
    	}
    }
    
    public void c(int layer)
    {
    	
    }
    
    // fill rect
    public void a(int x,int y,int width ,int height){
    	// The paint is shared, so each draw sets the style it needs. width and height become the
    	// right and bottom edges.
    	b.setStyle(Paint.Style.FILL);
    	a.drawRect(x, y, x+width, y+height, b);
    }
    
    // draw char
    public void a(char ch,int x,int y,int anchor){
    	a("" + ch, x, y, anchor);
    }
    
    // draw string, anchored by the anchor flags
    public void a(String str,int x,int y,int anchor){
    	// drawText takes y as the baseline. The default case, 17 and 24 treat y as the top and add
    	// the ascent, so size 18 at y 100 draws on baseline 118. The cases 36, 33 and 40 use y as
    	// the baseline.
    	switch(anchor)
    	{
    	default:
    		{
    			y += c.c();
    			b.setTextAlign(Paint.Align.LEFT);
    		}
    		break;
    	case 17:
    		{
    			y += c.c();
    			b.setTextAlign(Paint.Align.CENTER);
    		}
    		break;
    	case 24:
    		{
    			y += c.c();
    			b.setTextAlign(Paint.Align.RIGHT);
    		}
    		break;
    	case 36:
    		{
    			b.setTextAlign(Paint.Align.LEFT);
    		}
    		break;
    	case 33:
    		{
    			b.setTextAlign(Paint.Align.CENTER);
    		}
    		break;
    	case 40:
    		{
    			b.setTextAlign(Paint.Align.RIGHT);
    		}
    		break;
    	}
        a.drawText(str, x, y, b);
    }
    // stroke alpha
    public void b(int strokeAlpha){
    	// This also switches to stroke style. The alpha lasts until a(int) next sets a color.
    	b.setStyle(Paint.Style.STROKE);
    	b.setAlpha(strokeAlpha);
	}
    // set font
    public void a(d f){ 
    	c = f;
    	b.setTypeface(c.a());
    	int textSize = c.b();
    	b.setTextSize(textSize);
    }
    // font
    public d b(){
        return c;
    }
    // draw rect
    public void b(int x,int y,int  width,int height){
    	b.setStyle(Paint.Style.STROKE);
    	a.drawRect(x, y, x+width, y+height, b);
    }
        
    // clip rect
    public void e(int x,int y,int  width,int height){
    	a.clipRect(x, y, x+width, y+height);
    }
    
    // reset clip
    public void c(int x,int y,int  width,int height){
		// This needs an earlier save, such as one from d(...), because Canvas.restore throws when
		// there is none. The save count ends unchanged.
		a.restore();
    	a.save();
    	a.clipRect(x, y, x+width, y+height);
    }
    
    // push clip
    public void d(int x,int y,int width,int height){
    	// Each call adds one save level, and c(...) only replaces the top one.
    	a.save();
    	a.clipRect(x, y, x+width, y+height);
    }
    
    // clip x
    public int c(){
    	return a.getClipBounds().left;
    }
    
    // clip y
    public int d(){
    	return a.getClipBounds().top;
    }
    
    // clip width
    public int e(){
    	return a.getClipBounds().width();
    }
    
    // clip height
    public int f(){
    	return a.getClipBounds().height();
    }
    
    // color
    public int a(){
    	return b.getColor();
    }
    // clip circle
    public void a(float x,float y,float r,Region.Op op){
    	  Path path = new Path();  
          path.reset();  
          path.addCircle(x, y, r,Path.Direction.CCW);  
          a.clipPath(path, op);  
    }
    
    /**
     * 计算2点之间的弧度
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public static double a(float x1, float y1, float x2, float y2)
    {
    	// Returns radians in [-π, π] with y growing downward, so (0,0) to (0,10) gives π/2. Equal
    	// points give NaN.
    	float distance = (float)Math.sqrt(( Math.pow(x2-x1, 2) + Math.pow(y1-y2, 2) ));
    	float angle = (float)Math.acos((x2-x1)/distance);
    	
    	if(y2<y1)
    	{
    		return -angle;
    	}
    	
    	return angle;
    }
    
    /**
     * 计算一个圆圈上的点坐标
     * @param originX
     * @param originY
     * @param range
     * @param angle
     * @return
     */
    public static double[] a(float originX, float originY, float range, double angle)
    {
    	// The angle is in radians, so origin (5,5), range 10 and angle π/2 give about (5,15).
    	return new double[]{(float)(range*Math.cos(angle))+originX, (float)(range*Math.sin(angle))+originY};
    }

    // draw image, anchored by the anchor flags; b() is the image width, c() its height
    public void a(f image, int x, int y, int anchor)
    {
    	// The default case takes x and y as the top-left corner. Halves use int division, so width
    	// 7 shifts by 3.
    	switch(anchor)
    	{
    	default:
    		break;
    	case 17:
    		{
    			x -= image.b()/2;
    		}
    		break;
    	case 24:
    		{
    			x -= image.b();
    		}
    		break;
    	case 6:
    		{
    			y -= image.c()/2;
    		}
    		break;
    	case 36:
    		{
    			y -= image.c();
    		}
    		break;
    	case 33:
    		{
    			x -= image.b()/2;
    			y -= image.c();
    		}
    		break;
    	case 40:
    		{
    			x -= image.b();
    			y -= image.c();
    		}
    		break;
    	case 10:
    		{
    			x -= image.b();
    			y -= image.c()/2;
    		}
    		break;
    	case 3:
    		{
    			x -= image.b()/2;
    			y -= image.c()/2;
    		}
    		break;
    	}
    	
        a.drawBitmap(image.a, x, y, b);
    }
    
    // draw image scaled into the given area
    public void a(f image,int x,int y,int tox,int toy)
    {
        // setFlags leaves anti-aliasing as the only flag, so bitmap filtering must be set after
        // it. Both settings stay on for later draws. tox and toy are edges, not sizes.
        b.setAntiAlias(true);   
        b.setFlags(Paint.ANTI_ALIAS_FLAG);    
        //设置渲染模式   
        b.setFilterBitmap(true);  
        // 绘制指定范围的图片  
        a.drawBitmap(image.a, null, new Rect(x,y,tox,toy), b);  
    }


    // draw region, transformed, scaled and rotated
    public void a(f image,int srcx,int srcy,int width,  
            int height,int transform,float toX, float toY, int anchor,float scale,float rotate)
    {
    	Bitmap src;
    	
    	// A region covering the whole image uses the bitmap itself and ignores srcx and srcy. Any
    	// other region is copied and must lie inside the image.
    	if(image.b()==width&&image.c()==height)
    	{
    		src = image.a;
    	}
    	else
    	{
    		src = Bitmap.createBitmap(image.a, srcx, srcy, width, height);
    	}
    	
    	// f.a(Bitmap, int) numbers its transforms differently
        switch(transform){          
           // Values outside 1 to 7 leave src untransformed.
           case 1:
          	 src = f.a(src,5);
              break;
           case 2:
          	 src = f.a(src,4);
              break;
           case 3:
          	 src = f.a(src,2);
              break;
           case 4:
          	 src = f.a(src,6);
              break;
           case 5:
          	 src = f.a(src,1);
              break;
           case 6:
          	 src = f.a(src,3);
              break;
           case 7:
          	 src = f.a(src,7);
              break;
        }
        
        if(scale!=1f||rotate!=0f)
        {
          src = f.a(src,scale,rotate);
          
          int dstWidth = src.getWidth();
          int dstHeight = src.getHeight();
          
          // With rotation, the anchor's offset from the region's center is turned by rotate
          // degrees, and the bitmap is then centred on that point. The offsets use the size before
          // scaling.
          if(rotate!=0f)
          {
        	  // offset of the anchor point from the region's center
        	  float x = 0f;
        	  float y = 0f;
        	  
          	switch(anchor)
        	{
        	default:
        		break;
        	case 3:
        		{
        		}
        		break;
        	case 6:
        		{
        			x += width/2;
        		}
        		break;
        	case 10:
        		{
        			x -= width/2;
        		}
        		break;
        	case 17:
        		{
        			y += height/2;
        		}
        		break;
        	case 20:
        		{
        			x += width/2;
        			y += height/2;
        		}
        		break;
        	case 24:
        		{
        			x -= width/2;
        			y += height/2;
        		}
        		break;
        	case 33:
        		{
        			y -= height/2;
        		}
        		break;
        	case 36:
        		{
        			x += width/2;
        			y -= height/2;
        		}
        		break;
        	case 40:
        		{
        			x -= width/2;
        			y -= height/2;
        		}
        		break;
        	}
        	
        	// The guard avoids the NaN angle of a zero offset. For example, anchor 6 with width 40
        	// gives (20,0), and rotate 90 turns that into about (0,20).
        	if(x!=0||y!=0)
        	{
	        	double rt = a(0f, 0f, x, y)+Math.toRadians(rotate);
	        	
	        	double [] offset = a(0f, 0f, (float) Math.sqrt( Math.pow(x, 2) + Math.pow(y, 2) ), rt);
	        	
	        	toX += (float)offset[0];
	        	toY += (float)offset[1];
        	}
        	
        	toX -= dstWidth/2;
        	toY -= dstHeight/2;
          }
          
          // From here on, anchor math uses the size of the transformed bitmap.
          width = dstWidth;
          height = dstHeight;
        }
        
        // Rotated draws were already positioned above, so this table applies only without
        // rotation.
        if(rotate==0f)
        {
        	switch(anchor)
        	{
        	default:
        		break;
        	case 17:
        		{
        			toX -= width/2;
        		}
        		break;
        	case 24:
        		{
        			toX -= width;
        		}
        		break;
        	case 6:
        		{
        			toY -= height/2;
        		}
        		break;
        	case 36:
        		{
        			toY -= height;
        		}
        		break;
        	case 33:
        		{
        			toX -= width/2;
        			toY -= height;
        		}
        		break;
        	case 40:
        		{
        			toX -= width;
        			toY -= height;
        		}
        		break;
        	case 10:
        		{
        			toX -= width;
        			toY -= height/2;
        		}
        		break;
        	case 3:
        		{
        			toX -= width/2;
        			toY -= height/2;
        		}
        		break;
        	}
        }
        
        a.drawBitmap(src,toX,toY,b);
    }    
    	
}

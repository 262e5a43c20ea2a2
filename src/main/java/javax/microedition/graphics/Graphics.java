/*
 * Draws onto an Android Canvas with int coordinates and numeric anchor codes, using one shared
 * Paint. Every draw reads the paint's current color, style, alpha, typeface and text size, so
 * setColor, setFont, setStrokeAlpha and drawImageScaled change all later draws until something
 * resets them. Switch tables handle the text and image anchors. drawRegion adds cropping, a
 * transform code that is renumbered for Picture.transform, and scale-and-rotate placement built on
 * angleBetween and pointOnCircle. The clip helpers wrap canvas save, clipRect and restore, so
 * their save levels must stay balanced.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

public class Graphics
{
    /**
     * One Paint is reused by every call, so each method sets the style it needs and does not
     * assume one.
     */
    private Paint paint = new Paint();
    private Canvas canvas;
    /**
     * drawString reads the ascent from this field, and the constructor makes sure it is set before
     * any text is drawn.
     */
    private Font font;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;

        // Setting the default font means font is never null when text drawing reads its ascent.
        setFont(Font.getDefaultFont());
    }  
    
    // set color, opaque when no alpha is given
    public void setColor(int rgb){
    	// A zero alpha byte means opaque: 0x00FF0000 becomes 0xFFFF0000, so no fully transparent
    	// color can be set here.
    	if((rgb & 0xFF000000)!=0)
    	{
            paint.setColor(rgb);
    	}else
    	{
    		paint.setColor(0xFF000000|rgb);
    	}
    }
    
    public void setLayer(int layer)
    {
    	
    }
    
    // fill rect
    public void fillRect(int x,int y,int width ,int height){
    	// The paint is shared, so each draw sets the style it needs. width and height become the
    	// right and bottom edges.
    	paint.setStyle(Paint.Style.FILL);
    	canvas.drawRect(x, y, x+width, y+height, paint);
    }
    
    // draw char
    public void drawChar(char ch,int x,int y,int anchor){
    	// A one-char string makes the char follow the same anchor table as drawString.
    	drawString("" + ch, x, y, anchor);
    }
    
    // draw string, anchored by the anchor flags
    public void drawString(String str,int x,int y,int anchor){
    	// drawText takes y as the baseline. The default case, 17 and 24 treat y as the top and add
    	// the ascent, so size 18 at y 100 draws on baseline 118. The cases 36, 33 and 40 use y as
    	// the baseline.
    	switch(anchor)
    	{
    	// Anchors not listed below fall here and act as left-aligned with y at the top of the
    	// text.
    	default:
    		{
    			y += font.getAscent();
    			paint.setTextAlign(Paint.Align.LEFT);
    		}
    		break;
    	case 17:
    		{
    			y += font.getAscent();
    			paint.setTextAlign(Paint.Align.CENTER);
    		}
    		break;
    	case 24:
    		{
    			y += font.getAscent();
    			paint.setTextAlign(Paint.Align.RIGHT);
    		}
    		break;
    	// This case and the next two leave y untouched, so it is the baseline, and only choose the
    	// alignment.
    	case 36:
    		{
    			paint.setTextAlign(Paint.Align.LEFT);
    		}
    		break;
    	case 33:
    		{
    			paint.setTextAlign(Paint.Align.CENTER);
    		}
    		break;
    	case 40:
    		{
    			paint.setTextAlign(Paint.Align.RIGHT);
    		}
    		break;
    	}
        // The paint's alignment decides whether x is the left end, the centre or the right end of
        // the text.
        canvas.drawText(str, x, y, paint);
    }
    // stroke alpha
    public void setStrokeAlpha(int strokeAlpha){
    	// This also switches to stroke style. The alpha lasts until setColor next sets a color.
    	paint.setStyle(Paint.Style.STROKE);
    	// Paint.setAlpha replaces only the alpha byte of the color, so getColor afterwards returns
    	// the new alpha with the old RGB.
    	paint.setAlpha(strokeAlpha);
	}
    // set font
    public void setFont(Font f){ 
    	font = f;
    	// The typeface and size are copied into the paint here, so text draws use whatever font
    	// was set most recently.
    	paint.setTypeface(font.getTypeface());
    	int textSize = font.getSize();
    	paint.setTextSize(textSize);
    }
    // font
    public Font getFont(){
        return font;
    }
    // draw rect
    public void drawRect(int x,int y,int  width,int height){
    	paint.setStyle(Paint.Style.STROKE);
    	canvas.drawRect(x, y, x+width, y+height, paint);
    }
        
    // clip rect
    public void clipRect(int x,int y,int  width,int height){
    	// clipRect intersects with the current clip, so repeated calls can only shrink it. Only a
    	// restore, as in setClip, widens it again.
    	canvas.clipRect(x, y, x+width, y+height);
    }
    
    // reset clip
    public void setClip(int x,int y,int  width,int height){
		// This needs an earlier save, such as one from pushClip(...), because Canvas.restore throws
		// when there is none. The save count ends unchanged.
		canvas.restore();
    	canvas.save();
    	canvas.clipRect(x, y, x+width, y+height);
    }
    
    // push clip
    public void pushClip(int x,int y,int width,int height){
    	// Each call adds one save level, and setClip(...) only replaces the top one.
    	canvas.save();
    	canvas.clipRect(x, y, x+width, y+height);
    }
    
    // clip x
    public int getClipX(){
    	// Reads the bounds of the current clip. After clipCircle this is the circle's bounding
    	// box.
    	return canvas.getClipBounds().left;
    }
    
    // clip y
    public int getClipY(){
    	return canvas.getClipBounds().top;
    }
    
    // clip width
    public int getClipWidth(){
    	return canvas.getClipBounds().width();
    }
    
    // clip height
    public int getClipHeight(){
    	return canvas.getClipBounds().height();
    }
    
    // color
    public int getColor(){
    	// The result includes the alpha byte, so setColor(0x00FF0000) reads back as 0xFFFF0000.
    	return paint.getColor();
    }
    // clip circle
    public void clipCircle(float x,float y,float r,Region.Op op){
    	  // The circle is combined with the current clip by op. No save is made here, so the clip
    	  // lasts until a restore.
    	  Path path = new Path();  
          path.reset();  
          path.addCircle(x, y, r,Path.Direction.CCW);  
          canvas.clipPath(path, op);  
    }
    
    /**
     * 计算2点之间的弧度
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public static double angleBetween(float x1, float y1, float x2, float y2)
    {
    	// Returns radians in [-π, π] with y growing downward, so (0,0) to (0,10) gives π/2. Equal
    	// points give NaN.
    	float distance = (float)Math.sqrt(( Math.pow(x2-x1, 2) + Math.pow(y1-y2, 2) ));
    	// acos of the x part over the distance gives an unsigned angle, and the y test below picks
    	// its sign.
    	float angle = (float)Math.acos((x2-x1)/distance);
    	
    	// A point above the start takes the negative half, so (0,0) to (0,-10) gives -π/2.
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
    public static double[] pointOnCircle(float originX, float originY, float range, double angle)
    {
    	// The angle is in radians, so origin (5,5), range 10 and angle π/2 give about (5,15).
    	return new double[]{(float)(range*Math.cos(angle))+originX, (float)(range*Math.sin(angle))+originY};
    }

    // draw image, anchored by the anchor flags; getWidth() is the image width, getHeight() its height
    public void drawImage(Picture image, int x, int y, int anchor)
    {
    	// The default case takes x and y as the top-left corner. Halves use int division, so width
    	// 7 shifts by 3.
    	switch(anchor)
    	{
    	default:
    		break;
    	// 17 centres on x and 24 aligns right. 6 and 36 move y to the middle and the bottom. 33,
    	// 40, 10 and 3 combine the two, so with anchor 3 a 40×20 image at (100,100) is drawn from
    	// (80,90).
    	case 17:
    		{
    			x -= image.getWidth()/2;
    		}
    		break;
    	case 24:
    		{
    			x -= image.getWidth();
    		}
    		break;
    	case 6:
    		{
    			y -= image.getHeight()/2;
    		}
    		break;
    	case 36:
    		{
    			y -= image.getHeight();
    		}
    		break;
    	case 33:
    		{
    			x -= image.getWidth()/2;
    			y -= image.getHeight();
    		}
    		break;
    	case 40:
    		{
    			x -= image.getWidth();
    			y -= image.getHeight();
    		}
    		break;
    	case 10:
    		{
    			x -= image.getWidth();
    			y -= image.getHeight()/2;
    		}
    		break;
    	case 3:
    		{
    			x -= image.getWidth()/2;
    			y -= image.getHeight()/2;
    		}
    		break;
    	}
    	
        // The shared paint is used, so an alpha left by setStrokeAlpha also fades the image.
        canvas.drawBitmap(image.bitmap, x, y, paint);
    }
    
    // draw image scaled into the given area
    public void drawImageScaled(Picture image,int x,int y,int tox,int toy)
    {
        // setFlags leaves anti-aliasing as the only flag, so bitmap filtering must be set after
        // it. Both settings stay on for later draws. tox and toy are edges, not sizes.
        paint.setAntiAlias(true);   
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);    
        //设置渲染模式   
        paint.setFilterBitmap(true);  
        // 绘制指定范围的图片  
        canvas.drawBitmap(image.bitmap, null, new Rect(x,y,tox,toy), paint);  
    }


    // draw region, transformed, scaled and rotated
    public void drawRegion(Picture image,int srcx,int srcy,int width,  
            int height,int transform,float toX, float toY, int anchor,float scale,float rotate)
    {
    	// Holds either the image's own bitmap or a cropped copy, and is replaced by each later
    	// transform step.
    	Bitmap src;
    	
    	// A region covering the whole image uses the bitmap itself and ignores srcx and srcy. Any
    	// other region is copied and must lie inside the image.
    	if(image.getWidth()==width&&image.getHeight()==height)
    	{
    		src = image.bitmap;
    	}
    	else
    	{
    		src = Bitmap.createBitmap(image.bitmap, srcx, srcy, width, height);
    	}
    	
    	// Picture.transform(Bitmap, int) numbers its transforms differently
        switch(transform){          
           // Values outside 1 to 7 leave src untransformed.
           case 1:
          	 src = Picture.transform(src,5);
              break;
           case 2:
          	 src = Picture.transform(src,4);
              break;
           case 3:
          	 src = Picture.transform(src,2);
              break;
           case 4:
          	 src = Picture.transform(src,6);
              break;
           case 5:
          	 src = Picture.transform(src,1);
              break;
           case 6:
          	 src = Picture.transform(src,3);
              break;
           case 7:
          	 src = Picture.transform(src,7);
              break;
        }
        
        // scale and rotate go to Picture.scaleAndRotate together. Only 1 and 0 together skip that
        // call, which keeps the region's own size.
        if(scale!=1f||rotate!=0f)
        {
          src = Picture.scaleAndRotate(src,scale,rotate);
          
          // The size of the returned bitmap is read back, not computed, and it drives the centring
          // below.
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
        	  
          	// Each case sets the vector from (toX,toY) to the region's centre, using the region
          	// size before scaling and int halves. Anchor 20 puts the centre half a width right and
          	// half a height down. Anchor 3 and unlisted anchors leave it at zero, which means the
          	// anchor is the centre.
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
	        	// The vector's own angle from the origin plus the rotation converted to radians.
	        	double rt = angleBetween(0f, 0f, x, y)+Math.toRadians(rotate);
	        	
	        	// Gives a vector of the same length turned to the new angle, so the centre swings
	        	// around (toX,toY) as the image turns.
	        	double [] offset = pointOnCircle(0f, 0f, (float) Math.sqrt( Math.pow(x, 2) + Math.pow(y, 2) ), rt);
	        	
	        	toX += (float)offset[0];
	        	toY += (float)offset[1];
        	}
        	
        	// Centres the scaled and rotated bitmap on the moved point, so its top-left sits half
        	// its size up and to the left.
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
        	// The same anchor table as drawImage, but on float positions and, after a scale, on
        	// the scaled size.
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
        
        // The shared paint's alpha and its filtering from drawImageScaled also apply here.
        canvas.drawBitmap(src,toX,toY,paint);
    }    
    	
}

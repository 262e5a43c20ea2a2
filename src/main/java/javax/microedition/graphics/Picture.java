/*
 * Wraps Android bitmaps for a graphics layer. Static helpers scale, rotate or mirror a bitmap, or
 * decode one from an app asset. The factory methods put a bitmap into a Picture, record its width
 * and height, and give null when no bitmap could be made. crop cuts a region and maps its own
 * transform codes onto the codes of transform. getGraphics draws into the held bitmap, clipped to
 * the stored size.
 */
package javax.microedition.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Picture
 */
public class Picture {

	/**
     * Scales and then rotates a bitmap.
     *
     * @return	a new bitmap, or null if it could not be created
     */
    public static Bitmap scaleAndRotate(Bitmap source, float scaleValue, float angle) {
    	Bitmap newBitmap = null;
    	try {
    		final int width = source.getWidth();
        	final int height = source.getHeight();
			
			final Matrix matrix = new Matrix();
			// Post-concatenation scales first and then rotates; createBitmap sizes the result to
			// the bounds of the mapped rectangle, so a 100x50 source with scale 2 and angle 90
			// gives 100x200.
			matrix.postScale(scaleValue, scaleValue);
			matrix.postRotate(angle);
			newBitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		} catch (Exception e) {
		}
    	// Any exception inside the try, including a null source, leaves newBitmap null.
    	return newBitmap;
    }
	
    /**
     * 1-3 rotate by 90, 180 and 270 degrees; 4 mirrors horizontally;
     * 5-7 mirror and then rotate by 180, 270 and 90 degrees.
     * Any other value or a failure gives null.
     */
	public static Bitmap transform(Bitmap source, final int baseSide) {
		Bitmap bitmap = null;
		try {
			final int width = source.getWidth();
			final int height = source.getHeight();
			
			final Matrix matrix = new Matrix();
			// There is no default branch, so a code outside 1-7 returns the initial null.
			switch (baseSide) {
				case 1:
					matrix.postRotate(90);
					bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
					break;
				case 2:
					matrix.postRotate(180);
					bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
					break;
				case 3:
					matrix.postRotate(270);
					bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
					break;
				case 4:
					bitmap = flipHorizontal(source, width, height);
					break;
				case 5:
					bitmap = flipHorizontal(source, width, height);
					matrix.postRotate(180);
					// The flipped bitmap keeps the source size, so the source width and height
					// still fit it here and in cases 6 and 7.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					break;
				case 6:
					bitmap = flipHorizontal(source, width, height);
					matrix.postRotate(270);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					break;
				case 7:
					bitmap = flipHorizontal(source, width, height);
					matrix.postRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					break;
			}
		} catch (final Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Mirrors src into a new ARGB_8888 bitmap of the same size by drawing it through a matrix.
	 */
	private static Bitmap flipHorizontal(Bitmap src, int width, int height) {
		Canvas dc = new Canvas();
		Paint paint = new Paint();
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		dc.setBitmap(bm);
		Camera camera = new Camera();
		Matrix matrix = new Matrix();
		// Turning the camera 180 degrees about Y maps x to -x and keeps y, so the image lands left
		// of the origin.
		camera.rotateY(180);
		camera.getMatrix(matrix);
		// The shift brings the mirrored image back into view: x=0 ends at width and x=width ends
		// at 0.
		matrix.postTranslate(width, 0);
		dc.save();
		dc.drawBitmap(src, matrix, paint);
		dc.restore();
		return bm;
	}

	/**
	 * Needs MIDlet.context to be set; an IOException is printed and gives null, and undecodable
	 * data also leaves null.
	 */
	public static Bitmap readAsset(final String path) {
		final AssetManager assets = MIDlet.context.getResources().getAssets(); 
		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			stream = assets.open(path);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public Bitmap bitmap;
	/**
	 * Package-private sizes filled in by the factory methods; getWidth and getHeight return these
	 * rather than asking the bitmap.
	 */
	int width;
	int height;
	
	public static Picture create(int width, int height) {
		Picture picture = new Picture();		
		// A new ARGB_8888 bitmap starts fully transparent.
		picture.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if(picture.bitmap != null) {
			picture.width = width;
			picture.height = height;
		}else {
			picture = null;
		}
		return picture;
	}

	/**
	 * Copies the region starting at (x, y) of size width by height, then applies a transform code:
	 * 1 mirrors and turns 180, 2 mirrors, 3 turns 180, 4 mirrors and turns 270, 5 turns 90, 6
	 * turns 270, 7 mirrors and turns 90, and any other code keeps the plain copy.
	 */
	public static Picture crop(Picture image,int x, int y, int width,
        int height, int transform) {
		Picture srcImage = new Picture();		
		srcImage.bitmap = Bitmap.createBitmap(image.bitmap, x, y, width, height);
		srcImage.width = width;
		srcImage.height = height;
			
		switch(transform){
			case 1:
				srcImage.bitmap = Picture.transform(srcImage.bitmap, 5);
				// Sizes are read again because quarter turns swap them; a 30x10 crop with code 5
				// becomes 10x30.
				srcImage.width = srcImage.bitmap.getWidth();
				srcImage.height = srcImage.bitmap.getHeight();
				break;
			case 2:
				// Mirroring keeps the crop size, so width and height stay as set.
				srcImage.bitmap = Picture.transform(srcImage.bitmap, 4);
				break;
			case 3:
				srcImage.bitmap = Picture.transform(srcImage.bitmap, 2);
				srcImage.width = srcImage.bitmap.getWidth();
				srcImage.height = srcImage.bitmap.getHeight();
				break;
			case 4:
				srcImage.bitmap = Picture.transform(srcImage.bitmap, 6);
				srcImage.width = srcImage.bitmap.getWidth();
				srcImage.height = srcImage.bitmap.getHeight();
                break;
			case 5:
				srcImage.bitmap = Picture.transform(srcImage.bitmap, 1);
				srcImage.width = srcImage.bitmap.getWidth();
				srcImage.height = srcImage.bitmap.getHeight();
                break;
			case 6:
				srcImage.bitmap = Picture.transform(srcImage.bitmap, 3);
				srcImage.width = srcImage.bitmap.getWidth();
				srcImage.height = srcImage.bitmap.getHeight();
                break;
			case 7:
				srcImage.bitmap = Picture.transform(srcImage.bitmap, 7);
				srcImage.width = srcImage.bitmap.getWidth();
				srcImage.height = srcImage.bitmap.getHeight();
                break;
			default:
				break;
		}
		
		// Case 2 skips reading the size, so a failed mirror reaches here with a null bitmap and
		// the result becomes null.
		if(srcImage.bitmap == null) {
			srcImage = null;
		}
		
		return srcImage;
	}

	public static Picture fromBytes(final byte[] buf, final int offset, final int len) {
		Picture picture = new Picture();
		// Decodes only the len bytes that start at offset; unreadable data gives a null bitmap and
		// so a null Picture.
		picture.bitmap = BitmapFactory.decodeByteArray(buf, offset, len);
		if(picture.bitmap != null) {
			picture.width = picture.bitmap.getWidth();
			picture.height = picture.bitmap.getHeight();
		}else {
			picture = null;
		}
		return picture;
	}

	public static Picture load(String filename) {
		// Every load goes through the app assets.
		return Picture.loadFromAsset(filename);
	}
	
	public static Picture loadFromAsset(String filename) {
		Picture picture = new Picture();
		picture.bitmap = Picture.readAsset(filename);
		if(picture.bitmap != null) {
			picture.width = picture.bitmap.getWidth();
			picture.height = picture.bitmap.getHeight();
		}else {
			picture = null;
		}
		return picture;
	}
	
	/**
	 * Each call makes a new Canvas on this same bitmap, so drawing through any returned Graphics
	 * changes this picture; the clip is the stored width and height.
	 */
	public Graphics getGraphics() {
		final Canvas canvas = new Canvas(bitmap);
		final Graphics g = new Graphics(canvas);
		g.pushClip(0, 0, width, height);
		return g;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
}

package javax.microedition.b;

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
 * f
 */
public class f {

	/**
     * Scales and then rotates a bitmap.
     *
     * @return	a new bitmap, or null if it could not be created
     */
    public static Bitmap a(Bitmap source, float scaleValue, float angle) {
    	// Any exception, including from a null source or a non-positive scale, is swallowed and
    	// null is returned.
    	Bitmap newBitmap = null;
    	try {
    		final int width = source.getWidth();
        	final int height = source.getHeight();
			
			final Matrix matrix = new Matrix();
			// Post-concatenation applies the scale first and the rotation second, so rotation acts
			// on the scaled image.
			matrix.postScale(scaleValue, scaleValue);
			matrix.postRotate(angle);
			// createBitmap sizes the result from the matrix, so a 90 or 270 degree turn swaps
			// width and height.
			newBitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		} catch (Exception e) {
		}
    	return newBitmap;
    }
	
    /**
     * 1-3 rotate by 90, 180 and 270 degrees; 4 mirrors horizontally;
     * 5-7 mirror and then rotate by 180, 270 and 90 degrees.
     * Any other value or a failure gives null.
     */
	public static Bitmap a(Bitmap source, final int baseSide) {
		Bitmap bitmap = null;
		try {
			final int width = source.getWidth();
			final int height = source.getHeight();
			
			final Matrix matrix = new Matrix();
			// Codes outside 1 to 7 leave bitmap null.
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
					// The mirrored bitmap keeps the source size, so the source width and height
					// still cover all of it.
					bitmap = flipHorizontal(source, width, height);
					matrix.postRotate(180);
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
	 * Always returns an ARGB_8888 bitmap of the given size, whatever the source config.
	 */
	private static Bitmap flipHorizontal(Bitmap src, int width, int height) {
		Canvas dc = new Canvas();
		Paint paint = new Paint();
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		dc.setBitmap(bm);
		Camera camera = new Camera();
		Matrix matrix = new Matrix();
		// A 180 degree Y turn maps x to -x, placing the image left of the origin; the translate by
		// width moves it back into 0..width.
		camera.rotateY(180);
		camera.getMatrix(matrix);
		matrix.postTranslate(width, 0);
		dc.save();
		dc.drawBitmap(src, matrix, paint);
		dc.restore();
		return bm;
	}

	/**
	 * Needs MIDlet.context to be set. Returns null when the asset cannot be opened or decoded.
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
	
	public Bitmap a;
	int width;
	int height;
	
	/**
	 * Returns null instead of a picture without a bitmap, so width and height are always set on
	 * success.
	 */
	public static f create(int width, int height) {
		f picture = new f();		
		picture.a = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if(picture.a != null) {
			picture.width = width;
			picture.height = height;
		}else {
			picture = null;
		}
		return picture;
	}

	public static f a(f image,int x, int y, int width,
        int height, int transform) {
		f srcImage = new f();		
		srcImage.a = Bitmap.createBitmap(image.a, x, y, width, height);
		srcImage.width = width;
		srcImage.height = height;
			
		// These codes differ from transform(): 2 is a plain mirror, 3 a 180 turn, 5 and 6 a 90 and
		// 270 turn, and 1, 4 and 7 mirror and rotate.
		switch(transform){
			case 1:
				srcImage.a = f.a(srcImage.a, 5);
				srcImage.width = srcImage.a.getWidth();
				srcImage.height = srcImage.a.getHeight();
				break;
			case 2:
				// A mirror keeps the size, so width and height are not refreshed here.
				srcImage.a = f.a(srcImage.a, 4);
				break;
			case 3:
				srcImage.a = f.a(srcImage.a, 2);
				// Sizes are re-read because 90 and 270 degree turns swap them.
				srcImage.width = srcImage.a.getWidth();
				srcImage.height = srcImage.a.getHeight();
				break;
			case 4:
				srcImage.a = f.a(srcImage.a, 6);
				srcImage.width = srcImage.a.getWidth();
				srcImage.height = srcImage.a.getHeight();
                break;
			case 5:
				srcImage.a = f.a(srcImage.a, 1);
				srcImage.width = srcImage.a.getWidth();
				srcImage.height = srcImage.a.getHeight();
                break;
			case 6:
				srcImage.a = f.a(srcImage.a, 3);
				srcImage.width = srcImage.a.getWidth();
				srcImage.height = srcImage.a.getHeight();
                break;
			case 7:
				srcImage.a = f.a(srcImage.a, 7);
				srcImage.width = srcImage.a.getWidth();
				srcImage.height = srcImage.a.getHeight();
                break;
			default:
				break;
		}
		
		if(srcImage.a == null) {
			srcImage = null;
		}
		
		return srcImage;
	}

	/**
	 * Returns null when the bytes do not decode to an image.
	 */
	public static f fromBytes(final byte[] buf, final int offset, final int len) {
		f picture = new f();
		picture.a = BitmapFactory.decodeByteArray(buf, offset, len);
		if(picture.a != null) {
			picture.width = picture.a.getWidth();
			picture.height = picture.a.getHeight();
		}else {
			picture = null;
		}
		return picture;
	}

	public static f load(String filename) {
		return f.loadFromAsset(filename);
	}
	
	public static f loadFromAsset(String filename) {
		f picture = new f();
		picture.a = f.readAsset(filename);
		if(picture.a != null) {
			picture.width = picture.a.getWidth();
			picture.height = picture.a.getHeight();
		}else {
			picture = null;
		}
		return picture;
	}
	
	public e getGraphics() {
		// Each call makes a new Canvas over the same bitmap, clipped to the picture's bounds.
		final Canvas canvas = new Canvas(a);
		final e g = new e(canvas);
		g.d(0, 0, width, height);
		return g;
	}
	
	public int b() {
		return width;
	}
	
	public int c() {
		return height;
	}
	
}

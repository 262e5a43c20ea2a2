package javax.microedition.b;

import android.graphics.Typeface;

public class d {

    private static final d e = new d(null, 18);
    // size
    private int b;
    // height
    private int c;
    // ascent
    private int d;
    private android.graphics.Typeface a = Typeface.DEFAULT;

    public d(android.graphics.Typeface typeface, int size) {
        // The field initializer has already set a, so typeface is always stored here, null
        // included.
        if (this.a != null) {
            this.a = typeface;
        }
        this.b = size;
        // Ascent and height both equal the size, so size 18 gives 18 for each.
        this.d=this.b;
        this.c=this.d;
    }

    public static d a(int fontFace, int fontStyle, int fontSize) {
        Typeface typeface = null;
        d font = null;
        // Face 0 and style 0 get a new font: size 8 (small) is 18, 0 (medium) 24 and 16 (large)
        // 36. Every other call returns the shared default e.
        if (fontFace == 0 && fontStyle == 0 && fontSize == 8) {
            typeface = android.graphics.Typeface.defaultFromStyle(Typeface.NORMAL);
            font = new d(typeface, 18);
        }else if (fontFace == 0 && fontStyle == 0 && fontSize == 0) {
                typeface = android.graphics.Typeface.defaultFromStyle(Typeface.NORMAL);
                font = new d(typeface, 24);
            } else if (fontFace == 0 && fontStyle == 0 && fontSize == 16) {
                typeface = android.graphics.Typeface.defaultFromStyle(Typeface.NORMAL);
                font = new d(typeface, 36);
            } else {
                font = e;
            }
        
        return font;
    }

    // default font
    public static d e() {
        return e;
    }

    // ascent
    public int c() {
        return d;
    }

    // leading
    public int d() {
        int leading = 2;
        return leading;
    }
    
    // width of a char
    public int a(char cc){
    	
    	int width = b;
    	
    	return width;
    }
    
    // width of a string
    public int a(String str){
    	
    	// Every char counts as the full size, so "abc" at size 18 is 54 wide.
    	int width = b * str.length();
    	
    	return width;
    }


    public Typeface a() {
        return a;
    }

    // size
    public int b() {
        return b;
    }

}

/*
 * Models a font as one typeface and a pixel size, and derives every metric from that size: ascent
 * and height equal it, each char is that wide, and leading is fixed at 2. getFont turns three code
 * combinations into new fonts and returns one shared default for all other codes. Graphics.setFont
 * copies the typeface and size into its paint, so a Font acts only as a value holder.
 */
package javax.microedition.graphics;

import android.graphics.Typeface;

public class Font {

    /**
     * Returned by getDefaultFont and by every unmatched getFont call, so callers can share this
     * instance. It is built with a null typeface.
     */
    private static final Font defaultFont = new Font(null, 18);
    // size
    private int size;
    // height
    private int height;
    // ascent
    private int ascent;
    private android.graphics.Typeface typeface = Typeface.DEFAULT;

    public Font(android.graphics.Typeface typeface, int size) {
        // The field initializer has already set typeface, so the given typeface is always stored
        // here, null included.
        if (this.typeface != null) {
            this.typeface = typeface;
        }
        this.size = size;
        // Ascent and height both equal the size, so size 18 gives 18 for each.
        this.ascent=this.size;
        this.height=this.ascent;
    }

    public static Font getFont(int fontFace, int fontStyle, int fontSize) {
        Typeface typeface = null;
        Font font = null;
        // Face 0 and style 0 get a new font: size 8 (small) is 18, 0 (medium) 24 and 16 (large)
        // 36. Every other call returns the shared defaultFont.
        if (fontFace == 0 && fontStyle == 0 && fontSize == 8) {
            typeface = android.graphics.Typeface.defaultFromStyle(Typeface.NORMAL);
            font = new Font(typeface, 18);
        }else if (fontFace == 0 && fontStyle == 0 && fontSize == 0) {
                typeface = android.graphics.Typeface.defaultFromStyle(Typeface.NORMAL);
                font = new Font(typeface, 24);
            } else if (fontFace == 0 && fontStyle == 0 && fontSize == 16) {
                typeface = android.graphics.Typeface.defaultFromStyle(Typeface.NORMAL);
                font = new Font(typeface, 36);
            } else {
                font = defaultFont;
            }
        
        return font;
    }

    // default font
    public static Font getDefaultFont() {
        return defaultFont;
    }

    // ascent
    public int getAscent() {
        return ascent;
    }

    // leading
    public int getLeading() {
        // The leading is 2 pixels for every size.
        int leading = 2;
        return leading;
    }
    
    // width of a char
    public int charWidth(char cc){
    	
    	// Each char counts as a square of the font size, the same rule stringWidth applies per
    	// char.
    	int width = size;
    	
    	return width;
    }
    
    // width of a string
    public int stringWidth(String str){
    	
    	// Every char counts as the full size, so "abc" at size 18 is 54 wide.
    	int width = size * str.length();
    	
    	return width;
    }


    /**
     * Can be null for defaultFont, because the constructor stores the null it was given.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    // size
    public int getSize() {
        return size;
    }

}

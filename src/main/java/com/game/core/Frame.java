/*
 * Holds one image and a table of x, y, w, h module rectangles, and derives a w, h size table from
 * it. A module is drawn by cropping it from the image on first use and caching that crop per
 * module. drawModule maps the caller's transform code through TRANSFORM_TO_REGION before passing
 * it to drawRegion with scale and rotation. copyFrom lets a frame built without a table borrow
 * another frame's table later. The sizes, the slice cache and the table are always replaced
 * together in setModules.
 */
package com.game.core;

import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Picture;

/**
 * One image of the shared frame array, cut into modules. Each module is sliced out of the image
 * once, on first draw, and the slice is reused after that.
 */
public class Frame {
    // Picture.transform(Bitmap, int) code -> Graphics.drawRegion transform code
    private static final int[] TRANSFORM_TO_REGION = {0, 5, 3, 6, 2, 1, 4, 7};

    private Picture image;
    // x, y, w, h per module inside image
    private short[] modules;
    // cached module slices, filled lazily
    private Picture[] slices;
    // w, h per module
    public short[] sizes;

    /**
     * A null modules table leaves the frame without one until copyFrom gives it the source's.
     */
    public Frame(Picture image, short[] modules) {
        this.image = image;
        setModules(modules);
    }

    /**
     * Every new table gets a fresh, empty slice cache, so crops made for an earlier table are
     * never reused.
     */
    private void setModules(short[] table) {
        modules = table;
        if (table == null) {
            sizes = null;
            slices = null;
            return;
        }
        // Four shorts per module: a 12-entry table gives 3 modules and a 6-entry sizes array. A
        // length that is not a multiple of 4 drops its trailing entries.
        int count = table.length >> 2;
        sizes = new short[count << 1];
        for (int i = 0; i < count; i++) {
            sizes[i << 1] = table[(i << 2) + 2];
            sizes[(i << 1) + 1] = table[(i << 2) + 3];
        }
        slices = new Picture[count];
    }

    public int getWidth(int module) {
        // A frame with no table reports every size as 0.
        return sizes == null ? 0 : sizes[module << 1];
    }

    public int getHeight(int module) {
        return sizes == null ? 0 : sizes[(module << 1) + 1];
    }

    public void drawModule(Graphics g, int module, int x, int y, int anchor, int transform) {
        drawModule(g, module, x, y, anchor, transform, 1.0f, 0.0f);
    }

    public void drawModule(Graphics g, int module, int x, int y, int anchor, int transform, float scale, float rotation) {
        Picture slice = getSlice(module);
        if (slice == null) {
            return;
        }
        // Codes outside 0..7 fall back to 0; code 1, for example, is passed on as 5.
        int code = transform >= 0 && transform < TRANSFORM_TO_REGION.length ? TRANSFORM_TO_REGION[transform] : 0;
        // The whole cached slice is the region, so the source offset is always 0, 0.
        g.drawRegion(slice, 0, 0, slice.getWidth(), slice.getHeight(), code, x, y, anchor, scale, rotation);
    }

    /**
     * Runs on every sprite draw. Only a frame without its own table takes the source's, once;
     * its slices are still cut from its own image.
     */
    public void copyFrom(Frame source, int param) {
        // Once a frame has sizes, later calls do nothing, even when a different source is passed.
        if (sizes == null && source != null && source.modules != null) {
            setModules(source.modules);
        }
    }

    // Null when there is no image, the module is unknown or its rectangle leaves the image.
    private Picture getSlice(int module) {
        if (image == null || image.bitmap == null || slices == null || module < 0 || module >= slices.length) {
            return null;
        }
        Picture slice = slices[module];
        if (slice == null) {
            int base = module << 2;
            int x = modules[base];
            int y = modules[base + 1];
            int w = modules[base + 2];
            int h = modules[base + 3];
            // The rectangle is checked only when no slice is cached yet. A failing one is not
            // stored, so it is checked and rejected again on every draw.
            if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > image.getWidth() || y + h > image.getHeight()) {
                return null;
            }
            // A module that covers the whole image reuses the image itself instead of cropping a
            // copy.
            if (x == 0 && y == 0 && w == image.getWidth() && h == image.getHeight()) {
                slice = image;
            } else {
                slice = Picture.crop(image, x, y, w, h, 0);
            }
            slices[module] = slice;
        }
        return slice;
    }
}

package com.game.core;

import javax.microedition.b.e;
import javax.microedition.b.f;

/**
 * One image of the shared frame array, cut into modules. Each module is sliced out of the image
 * once, on first draw, and the slice is reused after that.
 */
public class Frame {
    // f.a(Bitmap, int) transform code -> e's transform code
    private static final int[] TRANSFORM_TO_E = {0, 5, 3, 6, 2, 1, 4, 7};

    private f image;
    // x, y, w, h per module inside image
    private short[] modules;
    // cached module slices, filled lazily
    private f[] slices;
    // w, h per module
    public short[] sizes;

    /**
     * A null modules table leaves the frame without one until copyFrom gives it the source's.
     */
    public Frame(f image, short[] modules) {
        this.image = image;
        setModules(modules);
    }

    private void setModules(short[] table) {
        modules = table;
        if (table == null) {
            sizes = null;
            slices = null;
            return;
        }
        int count = table.length >> 2;
        sizes = new short[count << 1];
        for (int i = 0; i < count; i++) {
            sizes[i << 1] = table[(i << 2) + 2];
            sizes[(i << 1) + 1] = table[(i << 2) + 3];
        }
        slices = new f[count];
    }

    public int getWidth(int module) {
        return sizes == null ? 0 : sizes[module << 1];
    }

    public int getHeight(int module) {
        return sizes == null ? 0 : sizes[(module << 1) + 1];
    }

    public void drawModule(e g, int module, int x, int y, int anchor, int transform) {
        drawModule(g, module, x, y, anchor, transform, 1.0f, 0.0f);
    }

    public void drawModule(e g, int module, int x, int y, int anchor, int transform, float scale, float rotation) {
        f slice = getSlice(module);
        if (slice == null) {
            return;
        }
        int code = transform >= 0 && transform < TRANSFORM_TO_E.length ? TRANSFORM_TO_E[transform] : 0;
        g.a(slice, 0, 0, slice.b(), slice.c(), code, x, y, anchor, scale, rotation);
    }

    /**
     * Runs on every sprite draw. Only a frame without its own table takes the source's, once;
     * its slices are still cut from its own image.
     */
    public void copyFrom(Frame source, int param) {
        if (sizes == null && source != null && source.modules != null) {
            setModules(source.modules);
        }
    }

    // Null when there is no image, the module is unknown or its rectangle leaves the image.
    private f getSlice(int module) {
        if (image == null || image.a == null || slices == null || module < 0 || module >= slices.length) {
            return null;
        }
        f slice = slices[module];
        if (slice == null) {
            int base = module << 2;
            int x = modules[base];
            int y = modules[base + 1];
            int w = modules[base + 2];
            int h = modules[base + 3];
            if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > image.b() || y + h > image.c()) {
                return null;
            }
            if (x == 0 && y == 0 && w == image.b() && h == image.c()) {
                slice = image;
            } else {
                slice = f.a(image, x, y, w, h, 0);
            }
            slices[module] = slice;
        }
        return slice;
    }
}

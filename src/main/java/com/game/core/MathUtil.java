/*
 * Holds shared stateless helpers: angle and distance math on a 256-step circle, box and rectangle
 * hit tests, tile line-of-sight, chance rolls on one Random, length-prefixed array serialization
 * where -1 marks null, and bitmap digit and outlined text drawing. Each reader pairs with one
 * writer, so a stream must be read back in the order and with the methods it was written with.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Picture;

/**
 * Static geometry, random, stream and small drawing helpers.
 * Boxes are {left, top, right, bottom}; angles run 0..255 per turn, 0 = +x, 64 = +y (down).
 */
public class MathUtil {

    /**
     * rollChance, rollOdds and randomInt all share this one generator, so every call advances the
     * same sequence.
     */
    public static Random random = new Random();

    /**
     * A zero vector gives 0 rather than an arbitrary direction.
     */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // atan2 is scaled by 128/pi: dx 0, dy 5 gives 64; dx -1, dy 0 gives 128; dx 1, dy -1 gives
        // -32, which the mask turns into 224.
        long a = Math.round(Math.atan2(dy, dx) * 128.0 / Math.PI);
        // -128..128 folds into 0..255
        return (int) (a & 0xFF);
    }

    /**
     * The result is truncated, so (3, 4) gives 5 but (1, 1) gives 1; the squares are summed as int
     * and overflow once a component passes about 46340.
     */
    public static int distance(int dx, int dy) {
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * projectX and projectY undo angleOf for a given length: projectX(10, 64) is 0 and
     * projectY(10, 64) is 10, with y growing downward.
     */
    public static int projectX(int length, int angle) {
        return (int) Math.round(length * Math.cos(angle * Math.PI / 128.0));
    }

    public static int projectY(int length, int angle) {
        return (int) Math.round(length * Math.sin(angle * Math.PI / 128.0));
    }

    /**
     * The corners may come in either order, and every edge is inclusive.
     */
    public static boolean pointInRect(int x, int y, int x0, int y0, int x1, int y1) {
        return x >= Math.min(x0, x1) && x <= Math.max(x0, x1)
                && y >= Math.min(y0, y1) && y <= Math.max(y0, y1);
    }

    /**
     * All four edges are inclusive here, while inBounds leaves out the right and bottom edges.
     */
    public static boolean pointInBox(int x, int y, short[] box) {
        return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
    }

    public static boolean inBounds(int x, int y, short[] area) {
        return x >= area[0] && x < area[2] && y >= area[1] && y < area[3];
    }

    // rect is {x, y, width, height}
    public static boolean contains(int x, int y, short[] rect) {
        return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
    }

    /**
     * The test is inclusive, so boxes that share only an edge still count as overlapping.
     */
    public static boolean overlaps(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /**
     * The box is moved in place, and the short cast wraps silently if a coordinate leaves
     * -32768..32767.
     */
    public static void offsetBox(short[] box, int dx, int dy) {
        box[0] = (short) (box[0] + dx);
        box[1] = (short) (box[1] + dy);
        box[2] = (short) (box[2] + dx);
        box[3] = (short) (box[3] + dy);
    }

    // Line of sight: samples every 8 pixels or less after the start, up to and including the end.
    public static boolean inRange(int x1, int y1, int x2, int y2) {
        // The start tile is never tested, and a zero-length line gets 0 steps and returns true.
        // For a 20-pixel line, steps is ceil(2.5) = 3 and the samples land at 6, 13 and 20 pixels;
        // any nonzero tile blocks.
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps = (int) Math.ceil(Math.sqrt((double) dx * dx + (double) dy * dy) / 8.0);
        for (int i = 1; i <= steps; i++) {
            int x = x1 + (int) ((long) dx * i / steps);
            int y = y1 + (int) ((long) dy * i / steps);
            if (Screen.getTile(x, y) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A target on the origin always counts. Otherwise it must be within range and, unless arc
     * covers a full turn, within arc/2 of facing on either side: with facing 0 and arc 64, a
     * target straight down (angle 64) is 64 away, over 32, so it is outside.
     */
    public static boolean inDirectionalArea(int facing, int x, int y, int arc, int range, int tx, int ty) {
        int dx = tx - x;
        int dy = ty - y;
        if (dx == 0 && dy == 0) {
            return true;
        }
        if (distance(dx, dy) > range) {
            return false;
        }
        if (arc >= 256) {
            return true;
        }
        int diff = (angleOf(dx, dy) - facing) & 0xFF;
        // This takes the shorter way round: facing 4 and target angle 250 give 246, which becomes
        // 10.
        if (diff > 128) {
            diff = 256 - diff;
        }
        return diff <= arc / 2;
    }

    /**
     * A percent of 0 never succeeds, and 100 or more always does.
     */
    public static boolean rollChance(int percent) {
        return random.nextInt(100) < percent;
    }

    /**
     * Random.nextInt throws when outOf is 0 or below.
     */
    public static boolean rollOdds(int chances, int outOf) {
        return random.nextInt(outOf) < chances;
    }

    /**
     * An n of 0 or below, where Random.nextInt would throw, returns 0.
     */
    public static int randomInt(int n) {
        return n <= 0 ? 0 : random.nextInt(n);
    }

    /**
     * Reads an int length and then that many shorts, the layout writeShorts produces; a negative
     * length gives null.
     */
    public static short[] readShorts(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        short[] data = new short[length];
        for (int i = 0; i < length; i++) {
            data[i] = in.readShort();
        }
        return data;
    }

    public static void writeShorts(short[] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(data.length);
        for (int i = 0; i < data.length; i++) {
            out.writeShort(data[i]);
        }
    }

    /**
     * Uses the same length-prefixed layout as readShorts but with 4-byte values, and pairs with
     * writeInts.
     */
    public static int[] readInts(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        int[] data = new int[length];
        for (int i = 0; i < length; i++) {
            data[i] = in.readInt();
        }
        return data;
    }

    public static void writeInts(int[] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(data.length);
        for (int i = 0; i < data.length; i++) {
            out.writeInt(data[i]);
        }
    }

    // Rows of small values (-128..127), one byte each; a null table or row is stored as -1.
    public static short[][] readBytes(DataInputStream in) throws IOException {
        int rows = in.readInt();
        if (rows < 0) {
            return null;
        }
        short[][] data = new short[rows][];
        for (int r = 0; r < rows; r++) {
            int length = in.readInt();
            // A negative row length leaves that row null and consumes nothing more for it.
            if (length < 0) {
                continue;
            }
            data[r] = new short[length];
            for (int i = 0; i < length; i++) {
                data[r][i] = in.readByte();
            }
        }
        return data;
    }

    public static void writeBytes(short[][] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(data.length);
        for (int r = 0; r < data.length; r++) {
            if (data[r] == null) {
                out.writeInt(-1);
                continue;
            }
            out.writeInt(data[r].length);
            for (int i = 0; i < data[r].length; i++) {
                // writeByte keeps only the low 8 bits, so 200 is written and later read back as
                // -56.
                out.writeByte(data[r][i]);
            }
        }
    }

    // Big-endian signed value of width bytes; the first byte keeps its sign.
    public static int readBits(byte[] data, int pos, int width) {
        if (width <= 0) {
            return 0;
        }
        int value = data[pos];
        for (int i = 1; i < width; i++) {
            // With bytes 0xFF, 0x01 and width 2, value starts at -1, shifts to -256 and ORs in 1
            // to give -255; pos + width must stay inside data.
            value = (value << 8) | (data[pos + i] & 0xFF);
        }
        return value;
    }

    /**
     * The value is narrowed to short, so 70000 fills the row with 4464.
     */
    public static short[] createRow(int length, int value) {
        short[] row = new short[length];
        for (int i = 0; i < length; i++) {
            row[i] = (short) value;
        }
        return row;
    }

    // font is a strip of 11 glyphs "0123456789-"; rect is {x, y, width, height}.
    public static void drawDigits(Graphics g, Picture font, String text, int[] rect) {
        if (text == null || text.length() == 0) {
            return;
        }
        // Without a font, the text is drawn as a string at the horizontal centre of rect and at
        // its top.
        if (font == null) {
            g.drawString(text, rect[0] + rect[2] / 2, rect[1], 17);
            return;
        }
        String glyphs = "0123456789-";
        int glyphW = font.getWidth() / 11;
        int glyphH = font.getHeight();
        // Each character gets an equal cell: rect width 60 for "123" gives 20-pixel cells, and a
        // 110-pixel strip gives 10-pixel glyphs placed 5 pixels into each cell.
        int cellW = rect[2] / text.length();
        int drawY = rect[1] + (rect[3] - glyphH) / 2;
        for (int i = 0; i < text.length(); i++) {
            int index = glyphs.indexOf(text.charAt(i));
            // A character not in the strip is skipped but keeps its cell, so the other characters
            // stay in place.
            if (index < 0) {
                continue;
            }
            int drawX = rect[0] + i * cellW + (cellW - glyphW) / 2;
            g.drawRegion(font, index * glyphW, 0, glyphW, glyphH, 0, (float) drawX, (float) drawY, 20, 1.0f, 0.0f);
        }
    }

    /**
     * The text is drawn four times in outlineColor, one pixel left, right, up and down, then once
     * in color on top; the previous colour is restored so callers see no change.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        int oldColor = g.getColor();
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setColor(oldColor);
    }
}

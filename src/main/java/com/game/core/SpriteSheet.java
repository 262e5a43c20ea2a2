/*
 * Loads and draws packed sprite sheets whose images live in one static Frame array shared by every
 * sheet, so setFrames must come before drawing. Each action is a run of frames in frameData, and
 * each frame names a composed part. A part's tiles in packed point through entries to a Frame and
 * one of its modules, with an offset and a transform. drawSprite picks the original or a
 * replacement Frame for each image slot and records it in currentIndex. findFrame resolves tiles
 * through that choice, so the latest drawSprite also governs later drawFrame calls. advanceState
 * steps [frame, tick] states by per-frame durations.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteSheet {
    /**
     * Shared by all sheets; ids and sublistsB index into it.
     */
    private static Frame[] frames;
    /**
     * Returned by getBox and overwritten by its next call on any sheet, so callers must copy a box
     * they keep.
     */
    private static short[] bufferB = new short[4];
    private static short[] bufferA = new short[4];
    private short[] boxesB;
    private short extraCount;
    private byte[] frameBox;
    /**
     * Number of image slots, not of animation frames.
     */
    public short frameCount;
    public short pairCount;
    /**
     * Frame count of each action.
     */
    public byte[] stripBytes;
    /**
     * Offset, in shorts, of each action's frames within frameData.
     */
    public short[] lengths;
    /**
     * Two shorts per frame. The first holds the part index in bits 0–9 and the duration in bits
     * 10–14; the second holds four flag nibbles.
     */
    public short[] frameData;
    /**
     * Frame chosen for each slot by the latest drawSprite.
     */
    private short[] currentIndex;
    /**
     * Default part states, all zero, used when drawSprite gets none.
     */
    private short[] states;
    /**
     * Original Frame index of each slot.
     */
    private short[] ids;
    private short[][] sublistsA;
    /**
     * Replacement Frame indexes per slot, picked by the high byte of a part state.
     */
    private short[][] sublistsB;
    private short entryCount;
    /**
     * High 16 bits are a Frame id, low 16 a module index.
     */
    private int[] entries;
    private short partFrameCount;
    private byte[] boxIndices;
    /**
     * Tiles per part; startIndex gives where each part's tiles begin in packed.
     */
    private byte[] tileCounts;
    private short[] startIndex;
    private short packedCount;
    /**
     * Per tile: transform in bits 28–30, entry index in 18–27, x offset in 9–17, y offset in 0–8.
     */
    private int[] packed;
    private byte[] actionBytes;
    private short frameDataCount;
    private short boxCountA;
    private short boxCountB;
    /**
     * Four shorts per box, like boxesB; getBox type 1 reads here.
     */
    private short[] boxesA;

    /**
     * Angle from src to dest in radians: the acos of the x component over the distance, negated
     * when dest is above src, so results lie from -π to π. From (0,0) to (0,5) it gives π/2.
     * Coinciding points divide by zero and give NaN.
     */
    public static double angleBetween(float srcX, float srcY, float destX, float destY) {
        float dx = destX - srcX;
        float radians = (float) Math.acos(dx / (float) Math.sqrt(Math.pow(dx, 2.0) + Math.pow(srcY - destY, 2.0)));
        return destY < srcY ? -radians : radians;
    }

    /**
     * Reads sections in a fixed order: slot ids, two variant lists per slot (short length, then
     * byte length), entries, part tables, packed tiles, action tables, frame data, two box tables
     * and a final byte block. It ends with createStates so the default states exist.
     */
    public static SpriteSheet load(DataInputStream stream) throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        sheet.frameCount = stream.readShort();
        sheet.ids = new short[sheet.frameCount];
        sheet.currentIndex = new short[sheet.frameCount];
        sheet.sublistsA = new short[sheet.frameCount][];
        sheet.sublistsB = new short[sheet.frameCount][];
        for (int i = 0; i < sheet.frameCount; i++) {
            sheet.ids[i] = stream.readShort();
            sheet.currentIndex[i] = sheet.ids[i];
        }
        for (int i2 = 0; i2 < sheet.frameCount; i2++) {
            short len = stream.readShort();
            sheet.sublistsA[i2] = new short[len];
            for (int k = 0; k < len; k++) {
                sheet.sublistsA[i2][k] = stream.readShort();
            }
        }
        for (int i3 = 0; i3 < sheet.frameCount; i3++) {
            byte len2 = stream.readByte();
            sheet.sublistsB[i3] = new short[len2];
            for (int k2 = 0; k2 < len2; k2++) {
                sheet.sublistsB[i3][k2] = stream.readShort();
            }
        }
        sheet.entryCount = stream.readShort();
        sheet.entries = new int[sheet.entryCount];
        for (int i4 = 0; i4 < sheet.entryCount; i4++) {
            sheet.entries[i4] = stream.readInt();
        }
        sheet.partFrameCount = stream.readShort();
        // Two box indexes per part: the first for boxesA, the second for boxesB.
        sheet.boxIndices = new byte[sheet.partFrameCount << 1];
        stream.readFully(sheet.boxIndices);
        sheet.tileCounts = new byte[sheet.partFrameCount];
        stream.readFully(sheet.tileCounts);
        sheet.startIndex = new short[sheet.partFrameCount + 1];
        for (int i5 = 0; i5 < sheet.startIndex.length; i5++) {
            sheet.startIndex[i5] = stream.readShort();
        }
        sheet.packedCount = stream.readShort();
        sheet.packed = new int[sheet.packedCount];
        for (int i6 = 0; i6 < sheet.packedCount; i6++) {
            sheet.packed[i6] = stream.readInt();
        }
        sheet.pairCount = stream.readShort();
        sheet.actionBytes = new byte[sheet.pairCount];
        stream.readFully(sheet.actionBytes);
        sheet.stripBytes = new byte[sheet.pairCount];
        stream.readFully(sheet.stripBytes);
        sheet.lengths = new short[sheet.pairCount + 1];
        for (int i7 = 0; i7 < sheet.lengths.length; i7++) {
            sheet.lengths[i7] = stream.readShort();
        }
        sheet.frameDataCount = stream.readShort();
        // Two shorts per frame.
        sheet.frameData = new short[sheet.frameDataCount << 1];
        for (int i8 = 0; i8 < sheet.frameData.length; i8++) {
            sheet.frameData[i8] = stream.readShort();
        }
        sheet.boxCountA = stream.readShort();
        sheet.boxCountB = stream.readShort();
        // Four shorts per box.
        sheet.boxesA = new short[sheet.boxCountA << 2];
        sheet.boxesB = new short[sheet.boxCountB << 2];
        for (int i9 = 0; i9 < sheet.boxesA.length; i9++) {
            sheet.boxesA[i9] = stream.readShort();
        }
        for (int i10 = 0; i10 < sheet.boxesB.length; i10++) {
            sheet.boxesB[i10] = stream.readShort();
        }
        sheet.extraCount = stream.readShort();
        sheet.frameBox = new byte[sheet.extraCount * 5];
        stream.readFully(sheet.frameBox);
        sheet.createStates();
        return sheet;
    }

    public static void setFrames(Frame[] newFrames) {
        frames = newFrames;
    }

    /**
     * Returns [x, y] at the given angle and radius from the centre: radius 10 at angle 0 gives
     * (centerX + 10, centerY).
     */
    public static double[] pointOnCircle(float centerX, float centerY, float radius, double angle) {
        return new double[]{(float) (radius * Math.cos(angle)) + centerX, (float) (radius * Math.sin(angle)) + centerY};
    }

    public static Frame[] getFrames() {
        return frames;
    }

    /**
     * Finds id among the original slot ids and returns that slot's current choice, so a replaced
     * slot draws its replacement. id must be one of ids: otherwise index reaches frameCount and
     * currentIndex throws ArrayIndexOutOfBoundsException.
     */
    private Frame findFrame(int id) {
        int index;
        for (index = 0; index < frameCount && ids[index] != id; index++) {
        }
        return frames[currentIndex[index]];
    }

    /**
     * Number of frames in the action, stored in a signed byte.
     */
    public int getFrameCount(int action) {
        return stripBytes[action];
    }

    public void drawSprite(javax.microedition.graphics.Graphics g, int action, int frame, int x, int y, boolean flip) {
        drawSprite(g, action, frame, x, y, flip, 1.0F, 0.0F);
    }

    public void drawSprite(javax.microedition.graphics.Graphics g, int action, int frame, int x, int y, boolean flip, float scale, float rotation) {
        drawSprite(g, action, frame, x, y, flip, this.states, scale, rotation);
    }

    public void drawSprite(javax.microedition.graphics.Graphics g, int action, int frame, int x, int y, boolean flip, short[] partStates) {
        drawSprite(g, action, frame, x, y, flip, partStates, 1.0F, 0.0F);
    }

    /**
     * A null partStates falls back to the sheet's defaults. Each slot's chosen Frame is filled by
     * copyFrom from the original, with the low byte as parameter. drawFrame then draws through the
     * updated currentIndex.
     */
    public void drawSprite(javax.microedition.graphics.Graphics g, int action, int frame, int x, int y, boolean flip, short[] partStates, float scale, float rotation) {
        if (partStates == null) {
            partStates = this.states;
        }
        for (int i = 0; i < frameCount; i++) {
            // high byte picks the replacement part (0 = original), low byte is passed to the frame
            int variant = partStates[i] >> 8 & 0xff;
            int param = partStates[i] & 0xff;
            short id;
            if (variant == 0) {
                id = ids[i];
            } else {
                // State 0x0203 picks sublistsB[i][1] with parameter 3.
                id = sublistsB[i][variant - 1];
            }
            currentIndex[i] = id;
            frames[currentIndex[i]].copyFrom(frames[ids[i]], param);
        }
        drawFrame(g, action, frame, x, y, flip, scale, rotation);
    }

    /**
     * Draws one composed part by index directly, skipping the action lookup, with no scale or
     * rotation.
     */
    public void drawPartFrame(javax.microedition.graphics.Graphics g, int part, int x, int y, boolean flip) {
        for (int k = 0; k < tileCounts[part]; k++) {
            int index = startIndex[part] + k;
            int entry = packed[index] >> 18 & 0x3ff;
            int offsetX = packed[index] >> 9 & 0x1ff;
            int offsetY = packed[index] & 0x1ff;
            int transform = packed[index] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if ((offsetX & 0x100) != 0) {
                // 0x1F0 (496) becomes -16.
                offsetX |= 0xfffffe00;
            }
            if ((offsetY & 0x100) != 0) {
                offsetY |= 0xfffffe00;
            }
            int frameId = entries[entry] >> 16 & 0xffff;
            int module = entries[entry] & 0xffff;
            Frame frame = findFrame(frameId);
            if (flip) {
                // mirror the transform horizontally
                if (transform == 0) {
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                } else if (transform == 2) {
                    transform = 5;
                } else if (transform == 5) {
                    transform = 2;
                } else if (transform == 1) {
                    transform = 6;
                } else if (transform == 3) {
                    transform = 7;
                }
                if (transform != 6 && transform != 7) {
                    // Mirrors about the origin: a tile spanning x 10 to 26 (offset 10, width 16)
                    // moves to -26 to -10. Transforms 6 and 7 are rotated, so their on-screen
                    // width is the module height.
                    offsetX = -offsetX - frame.getWidth(module);
                } else {
                    offsetX = -offsetX - frame.getHeight(module);
                }
            }
            frame.drawModule(g, module, offsetX + x, y + offsetY, 20, transform);
        }
    }

    public void drawAnimation(javax.microedition.graphics.Graphics g, int action, short[] animState, int x, int y, boolean flip) {
        drawFrame(g, action, animState[0], x, y, flip);
        advanceState((short) action, animState);
    }

    public void drawAnimation(javax.microedition.graphics.Graphics g, int action, short[] animState, int x, int y, boolean flip, float scale, float rotation) {
        drawFrame(g, action, animState[0], x, y, flip, scale, rotation);
        advanceState((short) action, animState);
    }

    public void drawAnimation(javax.microedition.graphics.Graphics g, int action, short[] animState, int x, int y, boolean flip, short[] partStates) {
        drawSprite(g, action, animState[0], x, y, flip, partStates);
    }

    // animState[0] is the frame, animState[1] the ticks spent on it
    public void advanceState(short action, short[] animState) {
        animState[1]++;
        // With duration 3 the frame advances on every third call, and duration 0 advances on each
        // call. Passing the action's frame count wraps to frame 0.
        if (animState[1] >= (frameData[lengths[action] + (animState[0] << 1)] >> 10 & 0x1f)) {
            animState[1] = 0;
            animState[0]++;
            if (animState[0] >= stripBytes[action]) {
                animState[0] = 0;
            }
        }
    }

    /**
     * Sets one bit per Frame index, originals and replacements, in 64-bit words: index 70 sets bit
     * 6 of usedBits[1]. The array must reach the highest index.
     */
    public void markUsedFrames(long[] usedBits) {
        for (int i = 0; i < ids.length; i++) {
            usedBits[ids[i] / 64] |= 1L << ids[i] % 64;
            for (int k = 0; k < sublistsB[i].length; k++) {
                usedBits[sublistsB[i][k] / 64] |= 1L << sublistsB[i][k] % 64;
            }
        }
    }

    /**
     * True when the frame's second short is non-zero, that is when any nibble read by getLowNibble
     * through getHighNibble is set.
     */
    public boolean hasFrameFlags(int action, int frame) {
        return frameData[lengths[action] + ((frame << 1) + 1)] != 0;
    }

    /**
     * Type 1 reads the part's first box index into boxesA, and type 2 its second into boxesB;
     * other types give null. The index byte is read unsigned, from 0 to 255.
     */
    public short[] getBox(byte type, int action, int frame) {
        int part = frameData[lengths[action] + (frame << 1)] >> 0 & 0x3ff;
        short[] box;
        switch (type) {
            case 1:
                {
                    int offset = (boxIndices[part << 1] & 0xff) << 2;
                    System.arraycopy(boxesA, offset, bufferA, 0, 4);
                    box = bufferA;
                    break;
                }
            case 2:
                {
                    int offset = (boxIndices[(part << 1) + 1] & 0xff) << 2;
                    System.arraycopy(boxesB, offset, bufferB, 0, 4);
                    box = bufferB;
                    break;
                }
            default:
                box = null;
                break;
        }
        return box;
    }

    /**
     * Bits 0–3 of the frame's second short.
     */
    public int getLowNibble(int action, int frame) {
        return frameData[lengths[action] + ((frame << 1) + 1)] & 0xf;
    }

    public void drawFrame(javax.microedition.graphics.Graphics g, int action, int frame, int x, int y, boolean flip) {
        drawFrame(g, action, frame, x, y, flip, 1.0F, 0.0F);
    }

    /**
     * Finds the frame's part and draws its tiles as drawPartFrame does, also passing scale and
     * rotation to each module.
     */
    public void drawFrame(javax.microedition.graphics.Graphics g, int action, int frame, int x, int y, boolean flip, float scale, float rotation) {
        int part = this.frameData[this.lengths[action] + (frame << 1)] >> 0 & 0x3ff;
        for (int k = 0; k < tileCounts[part]; k++) {
            int index = this.startIndex[part] + k;
            int entry = packed[index] >> 18 & 0x3ff;
            int offsetX = packed[index] >> 9 & 0x1ff;
            int offsetY = packed[index] & 0x1ff;
            int transform = packed[index] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if ((offsetX & 0x100) != 0) {
                offsetX |= 0xfffffe00;
            }
            if ((offsetY & 0x100) != 0) {
                offsetY |= 0xfffffe00;
            }
            int frameId = entries[entry] >> 16 & 0xffff;
            int module = entries[entry] & 0xffff;
            Frame sprite = findFrame(frameId);
            if (flip) {
                // mirror the transform horizontally
                if (transform == 0) {
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                } else if (transform == 2) {
                    transform = 5;
                } else if (transform == 5) {
                    transform = 2;
                } else if (transform == 1) {
                    transform = 6;
                } else if (transform == 3) {
                    transform = 7;
                }
                if (transform != 6 && transform != 7) {
                    offsetX = -offsetX - sprite.getWidth(module);
                } else {
                    offsetX = -offsetX - sprite.getHeight(module);
                }
            }
            if (rotation != 0.0F) {
                // rotate the module centre around the sprite origin
                short width = sprite.sizes[module << 1];
                short height = sprite.sizes[(module << 1) + 1];
                // width / 2 is integer division, so odd sizes round down.
                float centerX = offsetX + width / 2;
                float centerY = offsetY + height / 2;
                double angle = angleBetween(0.0F, 0.0F, centerX, centerY) + Math.toRadians(rotation);
                double[] point = pointOnCircle(0.0F, 0.0F, (float) Math.sqrt(Math.pow(centerX, 2.0) + Math.pow(centerY, 2.0)), angle);
                // The point is the module's centre, hence anchor 3 here instead of 20. A centre
                // exactly at the origin gives NaN, and casting NaN to int yields 0, so that module
                // is drawn at (x, y).
                sprite.drawModule(g, module, (int) point[0] + x, (int) point[1] + y, 3, transform, scale, rotation);
            } else {
                sprite.drawModule(g, module, offsetX + x, offsetY + y, 20, transform, scale, rotation);
            }
        }
    }

    /**
     * Creates the default states lazily, all zero, meaning original Frames with parameter 0.
     * Returns a copy the caller owns and can change without touching the defaults.
     */
    public short[] createStates() {
        if (states == null) {
            states = new short[frameCount];
        }
        short[] copy = new short[frameCount];
        System.arraycopy(states, 0, copy, 0, frameCount);
        return copy;
    }

    /**
     * Bits 4–7 of the frame's second short.
     */
    public int getSecondNibble(int action, int frame) {
        return (frameData[lengths[action] + ((frame << 1) + 1)] & 0xf0) >> 4;
    }

    /**
     * Drops the drawing and box tables, so later draws and frame queries throw
     * NullPointerException. ids and sublistsB remain for markUsedFrames.
     */
    public void release() {
        entries = null;
        boxIndices = null;
        tileCounts = null;
        packed = null;
        actionBytes = null;
        stripBytes = null;
        frameData = null;
        boxesA = null;
        boxesB = null;
        frameBox = null;
    }

    /**
     * Bits 8–11 of the frame's second short.
     */
    public int getThirdNibble(int action, int frame) {
        return (frameData[lengths[action] + ((frame << 1) + 1)] & 0xf00) >> 8;
    }

    /**
     * Bits 12–15 of the frame's second short; masking after promotion keeps the result 0 to 15
     * even for a negative short.
     */
    public int getHighNibble(int action, int frame) {
        return (frameData[lengths[action] + ((frame << 1) + 1)] & 0xf000) >> 12;
    }

    /**
     * Bits 10–14 of the frame's first short, 0 to 31, the tick count advanceState compares
     * against.
     */
    public int getFrameDuration(int action, int frame) {
        return frameData[lengths[action] + (frame << 1)] >> 10 & 0x1f;
    }
}

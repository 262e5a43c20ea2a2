package com.game.core;

import java.util.Arrays;

/**
 * Map and camera. The map is a single screen of 30 x 50 tiles, 16 x 16 pixels each, with a
 * collision grid (0 = free) and two occupancy layers (-1 = empty). Before init() the grid reads
 * free and the layers empty.
 */
public class Screen {
    private static final int TILE_W = 16;
    private static final int TILE_H = 16;
    private static final int COLS = 30;
    private static final int ROWS = 50;

    private static Screen instance;
    // collision code per tile, row by row
    private static byte[] grid;
    // occupancy layers 0 and 1, row by row
    private static byte[][] layers;

    // depth-sorted draw queue
    private static int itemCount;
    private static short[] itemIds = new short[64];
    private static byte[] itemTypes = new byte[64];
    private static short[] itemXs = new short[64];
    private static short[] itemYs = new short[64];
    // y, z and insertion order packed so a plain sort is stable
    private static long[] itemKeys = new long[64];

    // world position of the view's top-left
    public static int cameraX;
    public static int cameraY;
    // visible world area {left, top, right, bottom}
    public static short[] area = {0, 0, 480, 800};

    private Screen() {
    }

    public static Screen getInstance() {
        if (instance == null) {
            instance = new Screen();
        }
        return instance;
    }

    /**
     * Resets the camera, clears the grid and layers, then marks the current stage's collision
     * rectangles. The area array is reset in place, so held references stay valid.
     */
    public static void init() {
        getInstance();
        cameraX = 0;
        cameraY = 0;
        if (area == null || area.length < 4) {
            area = new short[4];
        }
        area[0] = 0;
        area[1] = 0;
        area[2] = (short) getWidth();
        area[3] = (short) getHeight();

        grid = new byte[COLS * ROWS];
        byte[][] cells = new byte[2][COLS * ROWS];
        Arrays.fill(cells[0], (byte) -1);
        Arrays.fill(cells[1], (byte) -1);
        layers = cells;
        itemCount = 0;

        short[][][] rects = MapLoader.rectData;
        int stage = Game.stage;
        if (rects == null || stage < 0 || stage >= rects.length || rects[stage] == null) {
            return;
        }
        for (int i = 0; i < rects[stage].length; i++) {
            short[] row = rects[stage][i];
            if (row == null || row.length < 5) {
                continue;
            }
            markRect(row[0], row[1], row[2], row[3], (byte) row[4]);
        }
    }

    // Gives every tile the rectangle touches the code; parts off the map are skipped.
    private static void markRect(int x, int y, int w, int h, byte code) {
        if (w <= 0 || h <= 0 || x + w <= 0 || y + h <= 0) {
            return;
        }
        int col0 = x < 0 ? 0 : x / TILE_W;
        int row0 = y < 0 ? 0 : y / TILE_H;
        int col1 = Math.min((x + w - 1) / TILE_W, COLS - 1);
        int row1 = Math.min((y + h - 1) / TILE_H, ROWS - 1);
        for (int r = row0; r <= row1; r++) {
            for (int c = col0; c <= col1; c++) {
                grid[r * COLS + c] = code;
            }
        }
    }

    public static int getWidth() {
        return GameData.screenSize[2];
    }

    public static int getHeight() {
        return GameData.screenSize[3];
    }

    public static int getMapWidth() {
        return COLS * TILE_W;
    }

    public static int getMapHeight() {
        return ROWS * TILE_H;
    }

    public static int tileWidth() {
        return TILE_W;
    }

    public static int tileHeight() {
        return TILE_H;
    }

    // largest spawn x plus one
    public static int getMaxTile() {
        return getMapWidth();
    }

    // -1 outside the map
    private static int cellIndex(int x, int y) {
        if (x < 0 || y < 0 || x >= getMapWidth() || y >= getMapHeight()) {
            return -1;
        }
        return y / TILE_H * COLS + x / TILE_W;
    }

    /**
     * Collision code under pixel (x, y); 0 = free, also outside the map.
     */
    public static int getTile(int x, int y) {
        byte[] cells = grid;
        int index = cellIndex(x, y);
        if (cells == null || index < 0) {
            return 0;
        }
        return cells[index];
    }

    /**
     * Occupancy of layer 0 or 1 under pixel (x, y); -1 = empty, also outside the map.
     */
    public static int hitTest(byte layer, int x, int y) {
        byte[][] cells = layers;
        int index = cellIndex(x, y);
        if (cells == null || layer < 0 || layer > 1 || index < 0) {
            return -1;
        }
        return cells[layer][index];
    }

    // Ignored outside the map, for other layers, and before init().
    public static void setCell(byte layer, int x, int y, byte value) {
        byte[][] cells = layers;
        int index = cellIndex(x, y);
        if (cells == null || layer < 0 || layer > 1 || index < 0) {
            return;
        }
        cells[layer][index] = value;
    }

    /**
     * Queues one item for drawSortItems. Type 1 is an actor index, type 2 a bullet slot.
     */
    public static void addSortItem(short id, byte type, short x, short y, short z) {
        if (itemCount == itemKeys.length) {
            int size = itemCount << 1;
            itemIds = Arrays.copyOf(itemIds, size);
            itemTypes = Arrays.copyOf(itemTypes, size);
            itemXs = Arrays.copyOf(itemXs, size);
            itemYs = Arrays.copyOf(itemYs, size);
            itemKeys = Arrays.copyOf(itemKeys, size);
        }
        int n = itemCount;
        itemIds[n] = id;
        itemTypes[n] = type;
        itemXs[n] = x;
        itemYs[n] = y;
        // y in the top 16 bits (signed), z offset to unsigned below it, queue index at the bottom
        itemKeys[n] = ((long) y << 48) + ((long) (z + 32768) << 32) + n;
        itemCount = n + 1;
    }

    /**
     * Draws the queued items by y, then z, then queue order, and empties the queue.
     */
    public static void drawSortItems(javax.microedition.graphics.Graphics g) {
        int count = itemCount;
        try {
            Arrays.sort(itemKeys, 0, count);
            for (int i = 0; i < count; i++) {
                int n = (int) (itemKeys[i] & 0xffffffffL);
                int id = itemIds[n];
                switch (itemTypes[n]) {
                    case 1:
                        {
                            Actor[] actors = Game.actors;
                            if (actors != null && id >= 0 && id < actors.length && actors[id] != null) {
                                actors[id].draw(g, itemXs[n] - cameraX, itemYs[n] - cameraY);
                            }
                            break;
                        }
                    case 2:
                        Bullet.drawSlot(g, id);
                        break;
                    default:
                        break;
                }
            }
        } finally {
            itemCount = 0;
        }
    }
}

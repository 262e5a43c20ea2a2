/*
 * Plays one sprite-sheet action at an offset from the position the caller gives. It counts each
 * wrap of its frame/tick pair back to zero and reports when enough plays are done.
 */
package com.game.core;

/**
 * A one-shot sheet animation drawn on an actor. It ends after a set number of plays.
 */
public class Effect {
    private short sheet;
    private short action;
    // {frame, tick}
    private short[] animState;
    private int offsetX;
    private int offsetY;
    private boolean flip;
    private int played;
    // plays before the effect ends
    public int mode;

    /**
     * played may start above 0, so an effect can begin with some plays already counted.
     */
    public Effect(short sheet, short action, int frame, int tick, int x, int y, boolean flip, int mode, int played) {
        this.sheet = sheet;
        this.action = action;
        this.animState = new short[]{(short) frame, (short) tick};
        this.offsetX = x;
        this.offsetY = y;
        this.flip = flip;
        this.mode = mode < 1 ? 1 : mode;
        this.played = played;
    }

    /**
     * Draws and advances one tick. A wrap back to {0, 0} counts one play. Returns true when
     * finished; a mode below 1 counts as 1.
     */
    public boolean draw(javax.microedition.graphics.Graphics g, int x, int y, int mode) {
        SpriteSheet[] sheets = Game.spriteSheets;
        // A missing sheet ends the effect at once, so the caller drops it instead of keeping a
        // blank effect alive.
        if (sheets == null || sheet < 0 || sheet >= sheets.length || sheets[sheet] == null) {
            return true;
        }
        SpriteSheet s = sheets[sheet];
        s.drawSprite(g, action, animState[0], x + offsetX, y + offsetY, flip);
        // animState is handed to the sheet to advance in place, and the wrap check below reads the
        // new values.
        s.advanceState(action, animState);
        if (animState[0] == 0 && animState[1] == 0) {
            // The check runs after advancing, so a start at {0, 0} is not counted. With mode 2 the
            // effect ends on its second wrap.
            played++;
        }
        return played >= (mode < 1 ? 1 : mode);
    }
}

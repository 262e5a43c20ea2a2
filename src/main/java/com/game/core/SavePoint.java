/*
 * Registers a checkpoint position in Game.savePoints; nothing is saved or loaded per instance.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SavePoint extends Actor {
    @Override
    public void load(DataInputStream stream) {
    }

    @Override
    public void save(DataOutputStream stream) {
    }

    @Override
    public void onInit() {
        // Row attrs[16] gets x, y, and 1 in slot 2.
        short stateID = this.attrs[16];
        Game.savePoints[stateID][2] = 1;
        Game.savePoints[stateID][0] = this.attrs[8];
        Game.savePoints[stateID][1] = this.attrs[9];
    }

    @Override
    public void onStateChanged() {
    }
}

/*
 * A Walker that steps in the direction held in attrs[15] and leaves through state 8 when it
 * reaches the bottom edge or a side edge. In a band just above y 800 it may drop into state 5. Its
 * attack fires single bullets aimed at the hero.
 */
package com.game.core;

public class Chaser extends Walker {
    @Override
    public void setState(short stateId) {
        super.setState(stateId);
    }

    /**
     * Runs only while statusActive[2] is false. Reaching Screen height minus stats[2] switches to
     * state 8. With attrs[15] of 3, each call within the 12 units from 800 - stats[25] gives
     * MathUtil.rollChance(30) a try to switch to state 5.
     */
    @Override
    public void onMove() {
        // Every step is skipped while statusActive[2] is set, so the chaser neither moves nor
        // changes state.
        if (!this.statusActive[2]) {
            tryMove(this.attrs[15]);
            // attrs[9] is the y position here. With a screen height of 800 and stats[2] of 40,
            // reaching y 760 switches to state 8.
            if (this.attrs[9] >= Screen.getHeight() - this.stats[2]) {
                setState((short) 8);
                return;
            }
            switch (this.attrs[15]) {
                case 3:
                    // With stats[25] of 100 the band is 700..712. Each call inside it rolls
                    // rollChance(30) again, so a slow walker gets several tries.
                    if (this.attrs[9] >= 800 - this.stats[25] && this.attrs[9] <= (800 - this.stats[25]) + 12 && MathUtil.rollChance(30)) {
                        setState((short) 5);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onDead() {
        super.onDead();
    }

    @Override
    public void updateAttacks() {
        // Fires one bullet aimed at the hero; its sprite is turned 90 degrees past the aim angle.
        if (isFrameClear() && isPassable()) {
            // The angle runs from the chaser's position to the hero's, and the bullet is launched
            // along it.
            double radian = HeroPlayer.angleBetween(this.attrs[8], this.attrs[9], Game.hero.attrs[8], Game.hero.attrs[9]);
            Bullet bullet = Bullet.create(null, (short) 1029, this.attrs[6], (short) 6, (short) -1, (short) 15, (short) this.attrs[8], (short) this.attrs[9], 0, 0, radian, (short) 30, (short) this.stats[8], this, Game.hero, false, 100);
            if (bullet != null) {
                bullet.setRotation(((float) Math.toDegrees(radian)) + 90.0f);
            }
        }
    }

    @Override
    public void onAttack() {
        if (!this.statusActive[2]) {
            // The attack moves like onMove, but only the side edges end it: direction 0 is checked
            // against the left edge and 1 against the right.
            tryMove(this.attrs[15]);
            // Leaving through the left or right edge, inset by stats[2], switches to state 8.
            if (this.attrs[15] == 0 && this.attrs[8] <= this.stats[2]) {
                setState((short) 8);
            }
            if (this.attrs[15] == 1 && this.attrs[8] >= Screen.getWidth() - this.stats[2]) {
                setState((short) 8);
            }
        }
    }
}

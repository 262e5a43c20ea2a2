/*
 * Runs a leveled tower that waits out a cooldown, picks the first actor in reach and attacks it in
 * the way set by its type in attrs[14]. onInit loads level 0 through onStep, which copies that
 * level's stats and refreshes the frame. onIdle counts idle ticks, calls findTarget and enters
 * state 5; updateAttacks then spawns bullets, hits the target directly or damages along a line,
 * and returns to state 0. Frames come from the static tables by animation set stats[25], row
 * attrs[3] and level, and draw adds a base sprite, a muzzle offset and, for type 3, a clipped
 * beam. computePrice and tickStatus evaluate per-type cubics in the level and both write
 * stats[11].
 */
package com.game.core;

import android.graphics.Region;

public class Tower extends Actor
{
    public short[] extraStats;
    /**
     * isMaxLevel treats level maxLevel - 1 as the top, matching the three level columns of the
     * frame and offset tables.
     */
    byte maxLevel;
    private float scale;
    private float rotation;
    private boolean flipped;
    public short[] drawOffset;
    public short[] hitOffset;
    /**
     * Idle ticks since the last state change; setState zeroes it and onIdle attacks once it
     * reaches stats[2].
     */
    private int cooldown2;
    /**
     * Set by findTarget in onIdle; updateAttacks aims at it and draw points the type 3 beam toward
     * it.
     */
    Actor target2;
    public static final short[][] idleFrames;
    public static final short[][] chargeFrames;
    public static final short[][] shootFrames;
    public static final short[][] hitFrames;
    public static final short[][] castFrames;
    public static final int[][] offsetTable;
    
    public Tower() {
        this.scale = 1.0f;
        this.rotation = 0.0f;
        this.flipped = false;
        this.extraStats = new short[2];
        this.maxLevel = 3;
        this.drawOffset = new short[2];
        this.hitOffset = new short[2];
        this.target2 = null;
    }
    
    /**
     * Cubic in the level with coefficients from row 10 of the type's table, each term divided by
     * 100 on its own: coefficients 100, 0, 50, 200 at level 2 give 8 + 0 + 1 + 2 = 11. Passing
     * true prices level 3 instead of the current level. The result is capped at 32767 and also
     * stored in stats[11].
     */
    public int computePrice(final boolean b) {
        final short n = this.attrs[14];
        int n2 = this.stats[0];
        if (b) {
            n2 = 3;
        }
        final short n3 = GameTables.table[n][10][0];
        final short n4 = GameTables.table[n][10][1];
        final short n5 = GameTables.table[n][10][2];
        final short n6 = GameTables.table[n][10][3];
        final int n7 = n3 * n2 * n2 * n2 / 100 + n4 * n2 * n2 / 100 + n2 * n5 / 100 + n6 / 100;
        final int stats = (n7 > 32767) ? 32767 : n7;
        this.stats[11] = stats;
        return stats;
    }
    
    public void setRotation(final float n) {
        // The comparison is true for -0.0f as well, so negative zero is stored as plain zero.
        this.rotation = ((n == 0.0f) ? 0.0f : n);
    }
    
    /** Samples the line every 26 units and hits targetable actors at each sample point. */
    public void damageAlongLine(final int n, final int n2, final double n3, final int n4) {
        final float n5 = (float)Math.toDegrees(n3) + 90.0f;
        // Sample points step 26 units from the start along the angle while below the length, so a
        // length of 100 samples at 0, 26, 52 and 78. An actor whose box holds several points is
        // hit once per point.
        for (int n6 = 0; n6 * 26.0f < n4; ++n6) {
            final int n7 = (int)((float)n + (float)(n6 * 26.0f * Math.cos(n3)));
            final int n8 = (int)((float)n2 + (float)(n6 * 26.0f * Math.sin(n3)));
            int n9 = Game.actorCount;
            while (--n9 >= 0) {
                final Actor actor;
                if ((actor = Game.actors[Game.actorIndices[n9]]) != null && actor.isTargetable()) {
                    if (MathUtil.pointInBox(n7, n8, actor.getCollisionBox()) && actor.onHitBy(this)) {
                        // The effect is added only when onHitBy reports a hit.
                        actor.addEffect(Game.effectAtlas, (short)13, 0, -50, 2);
                    }
                }
            }
        }
    }
    
    @Override
    public void draw(final javax.microedition.graphics.Graphics g, final int n, int n2) {
        // Row 8 of attrs[3] uses the plain actor draw with no base, scale or rotation.
        if (this.attrs[3] == 8) {
            super.draw(g, n, n2);
        }
        else {
            // Animation sets 4, 10, 13, 14 and 15 draw no base; otherwise the base for the current
            // level is drawn and the turret is raised by that level's offsetTable height, whose
            // rows are sprite sheet id minus 17.
            switch (this.stats[25]) {
                case 4:
                case 10:
                case 13:
                case 14:
                case 15:
                    break;
                default:
                    final short n3 = this.attrs[6];
                    Game.spriteSheets[n3].drawAnimation(g, this.stats[0], this.drawOffset, n, n2, false);
                    n2 -= Tower.offsetTable[this.attrs[6] - 17][this.stats[0]];
                    break;
            }
            super.draw(g, n, n2, this.scale, this.rotation);
            switch (this.attrs[14]) {
                case 3:
                    // Type 3 draws a beam from 60 above the tower to 50 above a visible target.
                    if (this.target2 != null && !this.target2.isHidden()) {
                        final short n4 = this.attrs[8];
                        final int n5 = this.attrs[9] - 60;
                        final short n6 = this.target2.attrs[8];
                        final int n7 = this.target2.attrs[9] - 50;
                        final int min = Math.min(n4, n6);
                        final int min2 = Math.min(n5, n7);
                        // Offsets of 30 across and 40 down give a clip radius of 50, so the beam
                        // image is cut at the target's distance.
                        final int abs = Math.abs(n4 - n6);
                        final int abs2 = Math.abs(n5 - n7);
                        // Clip to a circle reaching from the tower to its target
                        g.clipCircle(n4, n5, (float)Math.sqrt(abs * abs + abs2 * abs2), Region.Op.INTERSECT);
                        final float n8 = (float)Math.toDegrees(HeroPlayer.angleBetween(n4, n5, n6, n7)) + 90.0f;
                        final short n9 = this.attrs[6];
                        // The beam is turned to the aim angle plus 90 degrees and mirrored when
                        // attrs[15] is 1.
                        Game.spriteSheets[n9].drawAnimation(g, 3, this.hitOffset, n4, n5, this.attrs[15] == 1, 1.0f, n8);
                        // The clip is reset to the full 480 by 800 area so later drawing is not
                        // cut.
                        g.setClip(0, 0, 480, 800);
                        break;
                    }
                    break;
            }
        }
    }
    
    @Override
    public void setState(final short n) {
        if (n == 5) {
            if (this.attrs[14] + 21 - 1 >= SoundManager.seFiles.length) {}
        }
        // Every state change restarts the idle cooldown count.
        this.cooldown2 = 0;
        super.setState(n);
    }
    
    @Override
    public void onStep(final short n, final boolean b) {
        // Slot 23 is the reach used by findTarget and the type 3 range check, slot 2 the idle
        // ticks between attacks, and slot 8 is passed on to each bullet. The frame is refreshed
        // because the frame tables are indexed by level.
        final short[] levelStats = getLevelStats(n);
        this.stats[23] = levelStats[1];
        this.stats[8] = levelStats[5];
        this.stats[2] = levelStats[0];
        this.stats[26] = levelStats[2];
        this.stats[27] = levelStats[7];
        this.stats[0] = n;
        this.onStateChanged();
    }
    
    @Override
    public void onIdle() {
        // cooldown2 keeps rising while no target is found, so a target entering reach after the
        // wait is attacked on the next idle call.
        ++this.cooldown2;
        if (this.cooldown2 >= this.stats[2]) {
            // Types 1 to 10 attack; any other type stays idle here. Type 3 also marks its target
            // with an effect on lock-on.
            switch (this.attrs[14]) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    this.target2 = this.findTarget();
                    if (this.target2 != null) {
                        this.setState((short)5);
                        return;
                    }
                    break;
                }
                case 3: {
                    this.target2 = this.findTarget();
                    if (this.target2 != null) {
                        this.setState((short)5);
                        this.target2.addEffect(this.attrs[6], (short)5, 0, -50, 4);
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onInit() {
        // The values set here for slots 2, 8, 23, 26 and 27 are replaced by onStep's level 0
        // values below.
        this.stats = new int[29];
        this.stats[4] = 100;
        this.stats[5] = 100;
        this.stats[23] = 300;
        this.stats[8] = 10;
        this.stats[2] = this.attrs[17];
        this.stats[25] = this.attrs[19];
        this.stats[26] = this.attrs[20];
        this.stats[27] = this.attrs[21];
        // The type read by the price, sound and attack code comes from attrs[22].
        this.attrs[14] = this.attrs[22];
        this.flipped = (this.attrs[23] != 0);
        this.onStep((short)0, true);
        this.setState((short)0);
        // Set after setState, which zeroes cooldown2, so the first idle call can attack at once.
        this.cooldown2 = this.stats[2];
        this.scale = 1.0f;
        this.rotation = 0.0f;
    }
    
    @Override
    public void onStateChanged() {
        this.drawOffset[1] = (this.drawOffset[0] = 0);
        int n = 0;
        // Only these rows use the level as column; rows 1, 8 and any other always use column 0.
        switch (this.attrs[3]) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                n = this.stats[0];
                break;
        }
        // The animation set in stats[25] picks the table: row 5, set 4 and level 1 give
        // shootFrames[5][1] = 4, and unlisted sets fall to idleFrames.
        switch (this.stats[25]) {
            case 4: {
                super.setFrame(Tower.shootFrames[this.attrs[3]][n]);
                break;
            }
            case 10: {
                super.setFrame(Tower.chargeFrames[this.attrs[3]][n]);
                break;
            }
            case 13: {
                super.setFrame(Tower.hitFrames[this.attrs[3]][n]);
                break;
            }
            case 14:
            case 15: {
                super.setFrame(Tower.castFrames[this.attrs[3]][n]);
                break;
            }
            default: {
                super.setFrame(Tower.idleFrames[this.attrs[3]][n]);
                break;
            }
        }
    }
    
    @Override
    public boolean update() {
        return super.update();
    }
    
    @Override
    public void updateAttacks() {
        // target2 is dereferenced here, so it must be set, as onIdle does before entering state 5;
        // the sound id is the tower type plus 20.
        if (this.isFrameClear() && this.isPassable()) {
            SoundManager.playSound(this.attrs[14] + 21 - 1);
            // n6 is the shot count, n7 and n3 go to Bullet.create as its second and fourth
            // arguments and n2 as its twelfth; array holds each shot's angle and array2 its x
            // offset.
            int n6 = 1;
            int n7 = 9;
            int n2 = 40;
            int n3 = this.stats[0] + 9;
            // Shots start at the muzzle, offsetTable height above the tower, and aim 40 above the
            // target.
            final int n4 = Tower.offsetTable[this.attrs[6] - 17][this.stats[0]];
            final double angleBetween = HeroPlayer.angleBetween(this.attrs[8], this.attrs[9] - n4, this.target2.attrs[8], this.target2.attrs[9] - 40);
            this.setRotation((float)Math.toDegrees(angleBetween) + 90.0f);
            final int n8 = 0;
            final double[] array = new double[6];
            final int[] array2 = new int[6];
            array[n8] = angleBetween;
            array2[n8] = 0;
            switch (this.attrs[14]) {
                case 1: {
                    break;
                }
                case 2: {
                    this.setRotation(0.0f);
                    n3 = this.stats[0] + 6;
                    break;
                }
                case 3: {
                    // Type 3 fires no bullet and hits the target directly.
                    this.setRotation(0.0f);
                    n6 = 0;
                    if (this.target2 != null) {
                        this.target2.onHitBy(this);
                        this.target2.addEffect(this.attrs[6], (short)5, 0, -50, 4);
                    }
                    break;
                }
                case 4: {
                    break;
                }
                case 5: {
                    break;
                }
                case 6: {
                    // From level 1 up, two bullets leave 20 units left and right of the tower on
                    // the same angle; level 0 fires one.
                    if (this.stats[0] > 0) {
                        n6 = 2;
                        array2[1] = 20;
                        array2[0] = -20;
                        array[0] = (array[1] = angleBetween);
                        break;
                    }
                    break;
                }
                case 7: {
                    // Type 7 damages along the line at once up to the reach in stats[23] and still
                    // fires one bullet, with 0 as the twelfth argument.
                    n2 = 0;
                    this.damageAlongLine(this.attrs[8], this.attrs[9], angleBetween, this.stats[23]);
                    n7 = 16457;
                    break;
                }
                case 8: {
                    this.setRotation(0.0f);
                    n3 = this.stats[0] + 6;
                    break;
                }
                case 9: {
                    // Spread extra shots evenly around the aim angle, more with each level
                    int n9 = 0;
                    array[0] = angleBetween;
                    n6 = 1;
                    // The loop runs level + 1 times: level 0 fires at a and a + pi, level 1 at a
                    // and a plus or minus 2pi/3, level 2 at a, a plus or minus pi/2 and a + pi.
                    // Any other level matches no branch and fires one shot.
                    do {
                        if (this.stats[0] == 0) {
                            array[1] = 3.141592653589793 + angleBetween;
                            n6 = 2;
                        }
                        if (this.stats[0] == 1 && n9 == 0) {
                            n6 = 3;
                            array[1] = 2.0943951023931953 + angleBetween;
                        }
                        if (this.stats[0] == 1 && n9 == 1) {
                            array[2] = angleBetween - 2.0943951023931953;
                        }
                        if (this.stats[0] == 2 && n9 == 0) {
                            n6 = 4;
                            array[1] = 1.5707963267948966 + angleBetween;
                        }
                        if (this.stats[0] == 2 && n9 == 1) {
                            array[2] = angleBetween - 1.5707963267948966;
                        }
                        if (this.stats[0] == 2 && n9 == 2) {
                            array[3] = 3.141592653589793 + angleBetween;
                        }
                    } while (this.stats[0] >= ++n9);
                    break;
                }
                case 10: {
                    // No bullet: hitOverlapping hits everything overlapping the current frame
                    // box, and its result is not used.
                    n6 = 0;
                    this.setRotation(0.0f);
                    n7 = 9;
                    this.hitOverlapping();
                    break;
                }
            }
            // A null from Bullet.create skips that shot; each created bullet's sprite is turned to
            // its angle plus 90 degrees.
            for (int i = 0; i < n6; ++i) {
                final short n10 = this.attrs[6];
                final short n11 = this.attrs[8];
                final Bullet create = Bullet.create(null, n7, n10, n3, -1, 15, array2[i] + n11, this.attrs[9] - n4, 0, 0, array[i], n2, this.stats[8], this, this.target2, false, 100);
                if (create != null) {
                    create.setRotation((float)Math.toDegrees(array[i]) + 90.0f);
                }
            }
        }
        // When the attack animation ends, type 3 keeps attacking while its target is visible and
        // within stats[23]; other types, and a lost type 3 target, return to idle.
        if (this.isAnimDone()) {
            if (this.attrs[14] == 3) {
                if (this.target2 == null || this.target2.isHidden()) {
                    this.target2 = null;
                    this.setState((short)0);
                }
                else {
                    final int distance = MathUtil.distance(Math.abs(this.attrs[8] - this.target2.attrs[8]), Math.abs(this.attrs[9] - this.target2.attrs[9]));
                    if (distance > this.stats[23]) {
                        this.target2 = null;
                        this.setState((short)0);
                    }
                }
            }
            else {
                this.setState((short)0);
            }
        }
    }
    
    public int tickStatus() {
        final short n2 = this.attrs[14];
        final int n3 = this.stats[0];
        final short n4 = GameTables.table[n2][11][0];
        final short n5 = GameTables.table[n2][11][1];
        final short n6 = GameTables.table[n2][11][2];
        final short n7 = GameTables.table[n2][11][3];
        // Same cubic as computePrice, but it uses row 11 and always the current level.
        final int n8 = n4 * n3 * n3 * n3 / 100 + n5 * n3 * n3 / 100 + n3 * n6 / 100 + n7 / 100;
        final int stats = (n8 > 32767) ? 32767 : n8;
        // computePrice writes the same slot, so the later of the two calls decides stats[11].
        this.stats[11] = stats;
        return stats;
    }
    
    public boolean isMaxLevel() {
        // With maxLevel 3 this is true from level 2.
        return this.stats[0] >= this.maxLevel - 1;
    }
    
    public boolean hitOverlapping() {
        boolean b = false;
        // Type one checks the main actor list; type two checks the heroes and then the ally list.
        // A tower that is neither returns false.
        if (this.isTypeOne()) {
            int n = Game.actorCount;
            while (--n >= 0) {
                final Actor actor;
                // Attacks every overlapping actor rather than the first, and returns true if any
                // onHitBy call did.
                if ((actor = Game.actors[Game.actorIndices[n]]) != null && actor != this && actor.isTargetable() && MathUtil.overlaps(this.getFrameBox(), actor.getCollisionBox()) && actor.onHitBy(this)) {
                    b = true;
                }
            }
        }
        else if (this.isTypeTwo()) {
            for (int i = 0; i < Game.heroes.length; ++i) {
                if (Game.heroes[i] != null && MathUtil.overlaps(this.getFrameBox(), Game.heroes[i].getCollisionBox()) && Game.heroes[i].onHitBy(this)) {
                    b = true;
                }
            }
            int j = Game.allyCount;
            while (--j >= 0) {
                final Actor actor2;
                if ((actor2 = Game.actors[Game.allyIndices[j]]) != null && actor2 != this && actor2.isTargetable() && MathUtil.overlaps(this.getFrameBox(), actor2.getCollisionBox()) && actor2.onHitBy(this)) {
                    b = true;
                }
            }
        }
        return b;
    }
    
    public Actor findTarget() {
        // Scans from the end of the list and returns the first actor in reach, so later entries
        // win when several qualify.
        int i = Game.actorCount;
        while (--i >= 0) {
            final Actor actor;
            if ((actor = Game.actors[Game.actorIndices[i]]) != null && actor != this && actor.isTargetable()) {
                // Animation sets 9 and 11 skip actors whose status 6 is active.
                if (this.stats[25] == 9 && actor.statusActive[6]) {
                    continue;
                }
                if (this.stats[25] == 11 && actor.statusActive[6]) {
                    continue;
                }
                final int n2 = Tower.offsetTable[this.attrs[6] - 17][this.stats[0]];
                // Distance runs from the muzzle point to 50 above the actor and must be strictly
                // below stats[23].
                if (MathUtil.distance(Math.abs(this.attrs[8] - actor.attrs[8]), Math.abs(this.attrs[9] - n2 - (actor.attrs[9] - 50))) < this.stats[23]) {
                    if (this.flipped) {
                        // A flipped tower turns toward the target; the angle is scaled by 360/256,
                        // so 64 becomes 90.
                        this.setRotation(MathUtil.angleOf(actor.attrs[8] - this.attrs[8], actor.attrs[9] - 50 - (this.attrs[9] - n2)) * 360 / 256);
                    }
                    return actor;
                }
                continue;
            }
        }
        return null;
    }
    
    static {
        // Each frame table has a row per attrs[3] value 0 to 8 and a column per level 0 to 2.
        idleFrames = new short[][] { { 3, 4, 5 }, { 3, 4, 5 }, { 3, 4, 5 }, { 3, 4, 5 }, { 3, 4, 5 }, { 6, 7, 8 }, { 3, 4, 5 }, { 3, 4, 5 }, { 12, 12, 12 } };
        chargeFrames = new short[][] { { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 3, 3, 3 } };
        shootFrames = new short[][] { { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 3, 4, 5 }, { 0, 1, 2 }, { 0, 1, 2 }, { 6, 6, 6 } };
        hitFrames = new short[][] { { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 4, 4, 4 } };
        castFrames = new short[][] { { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 3, 4, 5 }, { 0, 1, 2 }, { 0, 1, 2 }, { 9, 9, 9 } };
        // Rows are sprite sheet id minus 17, covering ids 17 to 26, and columns are levels; the
        // last row is all zero.
        offsetTable = new int[][] { { 11, 8, 5 }, { 35, 42, 49 }, { 60, 70, 73 }, { 14, 15, 9 }, { 15, 18, 21 }, { 8, 9, 10 }, { 2, 2, 2 }, { 54, 65, 62 }, { 20, 19, 34 }, new int[3] };
    }
}

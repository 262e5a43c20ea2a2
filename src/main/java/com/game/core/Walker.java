/*
 * A wave walker: placeAt centers it in a tile and records its home, and onInit loads stats from
 * attrs along with a per-type speed. onMove walks direction 3 up to a y limit, onDefend (state 7)
 * walks sideways until it turns back to direction 3 in state 5, and onAttack switches to state 1
 * after reach pixels from home. Entering state 8 updates the wave count, sound, score and combo,
 * and onDead later drops loot.
 */
package com.game.core;

public class Walker extends Actor {
   /**
    * Indexed by attrs[6] - 27, so only types 27 to 45 have an entry; the value goes to setLabelY
    * at init.
    */
   public static final int[] speedTable = new int[] { 70, 70, 72, 70, 80, 78, 95, 75, 68, 95, 100, 110, 115, 130, 125, 120, 80, 80, 80 };
   public boolean finished = false;
   public int tileX = 0;
   public int tileY = 0;
   public int reach = 100;
   /**
    * Rows are states 0 to 8 from attrs[3], and columns are the direction attrs[15].
    */
   public static final short[][] weaponTable = new short[][]{{ 0, 0, 1, 1 }, { 0, 0, 1, 1 }, { 0, 0, 1, 1 }, { 0, 0, 1, 1 }, { 0, 0, 1, 1 }, { 2, 2, 2, 2 }, { 3, 3, 4, 4 }, { 0, 0, 1, 1 }, { 5, 5, 5, 5 }};

   public void boostMaxHp(int steps) {
      for (int i = 0; i < steps; ++i) {
         // Each step scales max health by 140/100, truncating after each division: 100 becomes
         // 140, then 196. Current health is then refilled to the new maximum.
         this.stats[5] = this.stats[5] * 140 / 10 / 10;
      }

      this.stats[4] = this.stats[5];
   }

   public void setPhase(int r, short stateVal) {
      this.attrs[15] = 3;
   }

   @Override
   public void setState(short state) {
      // A request for state 6 while already in state 6 is ignored, so that state is not restarted.
      if (state != 6 || this.attrs[3] != 6) {
         super.setState(state);
         if (state == 8) {
            // Each death lowers the wave's remaining count, and at 0 or below the stage clears
            // unless a cutscene is running.
            --WaveSpawner.remaining;
            if (WaveSpawner.remaining <= 0 && !Game.cutscene) {
               Game.stageCleared = true;
            }

            // Death sound depends on the walker type
            switch(this.attrs[6] - 27) {
            case 0:
            case 1:
            case 2:
               SoundManager.playSound(SoundManager.lightDeathSounds[MathUtil.randomInt(3)]);
               break;
            case 3:
            case 5:
            case 7:
            case 8:
               SoundManager.playSound(SoundManager.mediumDeathSounds[MathUtil.randomInt(3)]);
               break;
            case 4:
            case 11:
            case 12:
               SoundManager.playSound(SoundManager.heavyDeathSounds[MathUtil.randomInt(3)]);
               break;
            case 6:
               SoundManager.playSound(40);
               break;
            case 9:
               SoundManager.playSound(41);
               break;
            case 10:
               SoundManager.playSound(42);
               break;
            default:
               break;
            }

            Game.addScore(this.stats[11]);
            // A kill while comboTimer is positive counts up and resets the timer to 50, and from
            // the second kill on the popup shows the count with a scale tween. Any other kill
            // starts a new count of 1.
            if (Game.comboTimer > 0) {
               ++Game.comboCount;
               Game.comboTimer = 50;
               if (Game.comboCount >= 2) {
                  Game.comboShown = Game.comboCount;
                  Game.comboPopup.start();
                  Game.comboPopup.tweenScaleX(1.5F, 1.0F, 6);
                  Game.comboPopup.setFrameDelay(20);
               }
            } else {
               Game.comboCount = 1;
               Game.comboTimer = 50;
            }
         }

      }
   }

   public void setLevel(int level, int nextLevel) {
      this.stats[0] = level;
      this.stats[2] = nextLevel;
      // Health, stats[8] and stats[9] scale by 1 + 0.1 per level above 1; at level 3, a health of
      // 100 becomes 120, and current health matches the new maximum.
      float factor = 1.0F + (float)(level - 1) * 0.1F;
      this.stats[4] = this.stats[5] = (short)((int)((float)this.stats[5] * factor));
      this.stats[8] = (short)((int)((float)this.stats[8] * factor));
      this.stats[9] = (short)((int)((float)this.stats[9] * factor));
   }

   public void placeAt(int tx, int ty) {
      this.tileX = tx;
      this.tileY = ty;
      // Centers the walker in its tile: with a tile width of 16 and tileX 3, x is 48 + 8 = 56.
      this.attrs[8] = (short)(this.tileX * Screen.tileWidth() + Screen.tileWidth() / 2);
      this.attrs[9] = (short)(this.tileY * Screen.tileHeight() + Screen.tileHeight() / 2);
      // onAttack measures reach from this home x.
      this.homeX = this.attrs[8];
      this.homeY = this.attrs[9];
   }

   @Override
   public void onInit() {
      this.stats = new int[26];
      this.stats[4] = this.stats[5] = this.attrs[16];
      this.stats[2] = this.attrs[17];
      this.stats[8] = this.attrs[18];
      this.stats[25] = this.attrs[20];
      this.stats[11] = this.attrs[21];
      this.stats[0] = 1;
      this.stats[24] = 30;
      this.finished = false;
      // The same attrs[6] - 27 offset selects the death sound in setState.
      int typeIndex = this.attrs[6] - 27;
      this.setLabelY(speedTable[typeIndex]);
   }

   @Override
   public void onStateChanged() {
      super.setFrame(weaponTable[this.attrs[3]][this.attrs[15]]);
   }

   @Override
   public void onMove() {
      if (!this.statusActive[2]) {
         this.tryMove(this.attrs[15]);
         switch(this.attrs[15]) {
         case 3:
            // Moving in direction 3 stops at y = 800 - stats[25]. The walker then turns by which
            // side of x 240 it is on and switches to state 7.
            if (this.attrs[9] >= 800 - this.stats[25]) {
               this.attrs[9] = (short)(800 - this.stats[25]);
               if (this.attrs[8] > 240) {
                  this.setDirection((short)0);
               } else {
                  this.setDirection((short)1);
               }

               this.setState((short)7);
            }
            break;
         default:
            break;
         }

      }
   }

   @Override
   public void onDead() {
      if (this.isAnimDone()) {
         // When the death animation has ended, a positive stats[11] spawns kind 2 loot in mode 1
         // carrying that amount at the death spot; the flag changes below run on each such call.
         if (!this.finished) {
            short x = this.attrs[8];
            short y = this.attrs[9];
            if (this.stats[11] > 0) {
               Loot p = Loot.spawn((byte)2, 0);
               if (p != null) {
                  p.setPosition(x, y);
                  p.setMode((short)1);
                  p.setAmount(this.stats[11]);
               }
            }
         }

         this.removeFlags(128);
         this.addFlags(256);
         this.removeFlags(8);
         this.removeFlags(16);
      }

   }

   @Override
   public void updateAttacks() {
      if (this.isFrameClear() && this.isPassable()) {
         // Every clear, passable frame calls onHitBy on each non-null hero and ignores the result.
         for(int i = 0; i < Game.heroes.length; ++i) {
            if (Game.heroes[i] != null) {
               Game.heroes[i].onHitBy(this);
            }
         }

      }
   }

   @Override
   public void onDefend() {
      if (!this.statusActive[2]) {
         this.tryMove(this.attrs[15]);
         switch(this.attrs[15]) {
         case 0:
            // Moving in direction 0, the walker turns to direction 3 in state 5 with a 20% chance
            // per tick at x 360 or less, and always at x 120 or less. Direction 1 mirrors this
            // with 10% from x 120 and always from x 360.
            if (this.attrs[8] <= 360 && MathUtil.rollChance(20)) {
               this.setDirection((short)3);
               this.setState((short)5);
            } else if (this.attrs[8] <= 120) {
               this.setDirection((short)3);
               this.setState((short)5);
            }
            break;
         case 1:
            if (this.attrs[8] >= 120 && MathUtil.rollChance(10)) {
               this.setDirection((short)3);
               this.setState((short)5);
            } else if (this.attrs[8] >= 360) {
               this.setDirection((short)3);
               this.setState((short)5);
            }
         case 2:
         case 3:
         }

      }
   }

   @Override
   public void onRevive() {
      if (!this.statusActive[2]) {
         if (this.isAnimDone()) {
            // When the animation is done the walker returns to stateBefore; either way the handler
            // for stateBefore 1, 2 or 7 still runs this tick, so movement continues.
            this.setState(this.stateBefore);
         }

         switch(this.stateBefore) {
         case 1:
            this.onMove();
            break;
         case 2:
            this.onAttack();
            break;
         case 7:
            this.onDefend();
         }

      }
   }

   @Override
   public void onAttack() {
      if (!this.statusActive[2]) {
         this.tryMove(this.attrs[15]);
         // After moving reach (100 by default) pixels from home along x, the walker reverses into
         // state 1.
         if (Math.abs(this.homeX - this.attrs[8]) >= this.reach) {
            this.setDirection((short)3);
            this.setState((short)1);
         }

      }
   }
}

/*
 * A fighter actor run as a state machine on attrs[3], facing attrs[15]. onInit copies attrs into
 * stats, and update forces state 8 once stats[4] drops to 0 or below, then defers to Mobile.update
 * and finally to the handlers for states 11, 12 and 13. Movement handlers choose the next state
 * from three directional areas: attack (stats[30], stats[31]), chase (stats[41], stats[42]) and
 * sight (stats[32], stats[33]). In state 5, spareByte picks the frame row and whether a bullet is
 * fired; hit handlers may block into state 7, and onDead drops loot.
 */
package com.game.core;

public class Soldier extends Mobile {
   /**
    * Rows are indexed by state attrs[3] and columns by (offset << 2) + direction, so each offset
    * owns four columns, and only rows 5 and 6 have a second block. State 5 with spareByte 1 facing
    * direction 2 reads index 6, which is frame 10.
    */
   public static final short[][] frameTable = new short[][]{{ 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 7, 8, 9, 9, 10, 11 }, { 15, 15, 16, 17, 18, 18, 19, 20 }, { 12, 12, 13, 14 }, { 21, 21, 22, 23 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }};

   @Override
   public void draw(javax.microedition.graphics.Graphics g, int l, int t) {
      super.draw(g, l, t);
   }

   @Override
   public boolean onHitByAttack(Bullet b) {
      // States 7 and 2 take neither a block nor damage, and neither does state 6 while actionTicks
      // is positive; such hits return false.
      if (this.attrs[3] != 7 && this.attrs[3] != 2 && (this.attrs[3] != 6 || this.actionTicks <= 0)) {
         // Blocking is most likely when facing the hero
         int chance = this.directionTo(Game.hero) == this.attrs[15] ? this.stats[36] : (this.getReverseDir() == this.directionTo(Game.hero) ? this.stats[36] / 3 : this.stats[36] / 3 * 2);
         // A block needs a successful roll and statusActive[2] clear; it enters state 7 and
         // returns false instead of passing the hit to Mobile.
         if (MathUtil.rollChance(chance) && !this.statusActive[2]) {
            this.setState((short)7);
            return false;
         } else {
            return super.onHitByAttack(b);
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean onHitBy(Actor other) {
      if (!this.hasFlags(16)) {
         return false;
      } else if (this.attrs[3] != 7 && this.attrs[3] != 2 && (this.attrs[3] != 6 || this.actionTicks <= 0)) {
         // Same block odds as tryHit, measured against the hero's direction: with stats[36] of 60
         // it is 60 when facing, 20 from behind, 40 from the side. Integer division makes 61 give
         // 40, not 40.6. The soldier then turns toward the actual attacker.
         int chance = this.directionTo(Game.hero) == this.attrs[15] ? this.stats[36] : (this.getReverseDir() == this.directionTo(Game.hero) ? this.stats[36] / 3 : this.stats[36] / 3 * 2);
         if (MathUtil.rollChance(chance) && !this.statusActive[2]) {
            this.setDirection(this.directionTo(other));
            this.setState((short)7);
            return false;
         } else {
            return super.onHitBy(other);
         }
      } else {
         return false;
      }
   }

   @Override
   public void onIdle() {
      // pauseTicks is spent first. Then, inside the chase area with stats[40] above 0, a target
      // also in sight gets a melee attack (state 5, spareByte 0) when cooldown is 0, otherwise
      // state 1; a target out of sight gets a ranged attack (spareByte 1) when cooldown is 0,
      // otherwise nothing changes. Failing that, the attack area leads to state 11, a type-one
      // soldier enters state 13 if tryRetreat agrees, and any other soldier enters state 1.
      if (this.pauseTicks > 0) {
         --this.pauseTicks;
      } else if (this.inChaseRange() && this.stats[40] > 0) {
         if (this.inSightRange()) {
            if (this.cooldown == 0) {
               this.spareByte = 0;
               this.setState((short)5);
            } else {
               this.setState((short)1);
            }
         } else if (this.cooldown == 0) {
            this.spareByte = 1;
            this.setState((short)5);
         }
      } else if (this.inAttackRange()) {
         this.setState((short)11);
      } else if (this.isTypeOne()) {
         if (this.tryRetreat()) {
            this.setState((short)13);
         }
      } else {
         this.setState((short)1);
      }

   }

   @Override
   public void onInit() {
      this.stats = new int[48];
      this.stats[8] = this.attrs[28];
      this.stats[9] = this.attrs[29];
      this.stats[32] = this.attrs[26];
      this.stats[33] = this.attrs[25];
      this.stats[30] = this.attrs[24];
      this.stats[31] = this.attrs[23];
      this.stats[41] = this.stats[30];
      // The chase area reuses stats[30] and takes stats[31] minus 30, so an attack value of 100
      // gives 70, which is also the isTargetNear radius.
      this.stats[42] = this.stats[31] - 30;
      this.stats[2] = this.attrs[22];
      this.stats[3] = this.attrs[50];
      this.stats[21] = this.attrs[51];
      this.stats[35] = this.attrs[30];
      this.stats[38] = this.attrs[31];
      this.stats[34] = this.attrs[32];
      this.stats[37] = this.attrs[33];
      this.stats[36] = this.attrs[34];
      this.stats[18] = this.attrs[44];
      this.stats[19] = this.attrs[46];
      this.stats[20] = this.attrs[48];
      this.stats[4] = this.stats[5] = this.attrs[39];
      this.stats[10] = this.attrs[40];
      this.stats[39] = this.attrs[27];
      this.stats[40] = this.attrs[41];
      this.stats[43] = this.attrs[42];
      this.stats[44] = this.attrs[43];
      super.onInit();
   }

   @Override
   public void onStateChanged() {
      // Only states 5 and 6 use the second column block, chosen by spareByte or idleTimer; every
      // other state reads columns 0 to 3 by direction.
      byte offset = 0;
      switch(this.attrs[3]) {
      case 5:
         offset = this.spareByte;
         break;
      case 6:
         offset = this.idleTimer;
         break;
      default:
         break;
      }

      if (this.idleTimer == 1) {
      }

      super.setFrame(frameTable[this.attrs[3]][(offset << 2) + this.attrs[15]]);
   }

   @Override
   public boolean update() {
      this.tickEffects();
      // The state check keeps setState from being called again on every tick once the soldier is
      // in state 8.
      if (this.stats[4] <= 0 && this.attrs[3] != 8) {
         this.setState((short)8);
      }

      // When Mobile.update reports the tick handled, the soldier's own states are skipped; states
      // 11 and 12 report handled, while 13 reports false.
      if (super.update()) {
         return true;
      } else {
         switch(this.attrs[3]) {
         case 11:
            this.updateRetreat();
            return true;
         case 12:
            this.updateSleep();
            return true;
         case 13:
            this.updateHunt();
         }

         return false;
      }
   }

   @Override
   public void onMove() {
      short oldDirection;
      // A blocked step reverses direction and idles for 10 ticks, but execution goes on, so the
      // range checks below can still replace state 0.
      if (!this.tryMove(this.attrs[15])) {
         oldDirection = this.getReverseDir();
         this.setDirection(oldDirection);
         this.pauseTicks = 10;
         this.setState((short)0);
      }

      // Same chain as onIdle; when none of it applies, each finished animation picks a new heading
      // and a 10-tick pause.
      if (this.inChaseRange() && this.stats[40] > 0) {
         if (this.inSightRange()) {
            if (this.cooldown == 0) {
               this.spareByte = 0;
               this.setState((short)5);
            } else {
               this.setState((short)1);
            }
         } else if (this.cooldown == 0) {
            this.spareByte = 1;
            this.setState((short)5);
         }
      } else if (this.inAttackRange()) {
         this.setState((short)11);
      } else if (this.isAnimDone()) {
         int randomDirection = MathUtil.randomInt(4);
         // isTargetNear is true when the target is closer than stats[42]. In that case half the
         // turns head toward the target, and the rest are random.
         this.setDirection((short)(this.isTargetNear() && MathUtil.rollChance(50) ? this.directionTo(this.getTarget()) : randomDirection));
         this.pauseTicks = 10;
         this.setState((short)0);
      }

   }

   @Override
   public void onDead() {
      ++this.stateTicks;
      // Until stateTicks passes 1 nothing happens; after that, Mobile.onDead runs on every call.
      if (this.stateTicks > 1) {
         Loot p;
         // Drops are made only when the death animation is done and ready is still false.
         if (this.isAnimDone() && !this.ready) {
            // Drops are placed inside the tile the soldier died on
            int x = this.attrs[8] / Screen.tileWidth() * Screen.tileWidth() + 1;
            // Both coordinates snap to the tile corner plus 1: with a tile height of 16 and y at
            // 37, y becomes 32 + 1 = 33.
            int y = this.attrs[9] / Screen.tileHeight() * Screen.tileHeight() + 1;
            int tw = Screen.tileWidth() + x - 2;
            int th = Screen.tileWidth() + y - 2;
            // Each of the three drops rolls separately with chance attrs[35]; kinds 0 and 1 need
            // an id of 0 or more, and kind 2 needs one above 0.
            if (MathUtil.rollChance(this.attrs[35]) && this.attrs[37] >= 0) {
               p = Loot.spawn((byte)0, this.attrs[37]);
               if (p != null) {
                  p.setPosition((short)x, (short)y);
               }
            }

            if (MathUtil.rollChance(this.attrs[35]) && this.attrs[36] >= 0) {
               p = Loot.spawn((byte)1, this.attrs[36]);
               if (p != null) {
                  p.setPosition((short)x, (short)y);
               }
            }

            if (MathUtil.rollChance(this.attrs[35]) && this.attrs[38] > 0) {
               p = Loot.spawn((byte)2, this.attrs[38]);
               if (p != null) {
                  p.setPosition((short)x, (short)y);
               }
            }

            // A positive stats[47] takes bonus stats[45] back from the hero and removes that key
            // from spellData, then is cleared so this runs once.
            if (this.stats[47] > 0) {
               Game.hero.applyBonus(-this.stats[45]);
               Game.hero.spellData.remove(String.valueOf(this.stats[47]));
               this.stats[47] = 0;
            }
         }

         super.onDead();
      }

   }

   @Override
   public void updateAttacks() {
      if (!this.stateChanged && this.getFrameA() > 0) {
         this.animState[1] += this.getFrameA();
      }

      if (this.isFrameClear()) {
         this.moveByFrameDelta();
         if (this.isPassable()) {
            // The hit result is stored in stateChanged, which can hold back the animState[1]
            // advance above on the next tick.
            this.stateChanged = this.checkCollisions();
            // Only a ranged attack with stats[40] exactly 1 fires, once per clear passable frame.
            // The bullet aims from the frame box origin at a point 18 above the target's y.
            // angleFrame picks one of 8 frames, and stats[43] selects a block of 9, so with
            // stats[43] at 2 the bullet starts at frame 18 + f and ends at 26.
            if (this.spareByte == 1 && this.stats[40] == 1) {
               int img = this.isKind(1) ? 9 : 1029;
               short[] box = this.getFrameBox();
               int dx = this.getTarget().attrs[8] - box[0];
               int dy = this.getTarget().attrs[9] - 18 - box[1];
               int angle = MathUtil.angleOf(dx, dy);
               short f = this.angleFrame(angle, 8);
               Bullet.create(null, img, Game.effectLayer, f + this.stats[43] * 9, this.stats[43] * 9 + 8, -1, box[0], box[1], 0, 0, angle, 13, this.stats[8], this, null, false, 100);
            }
         }
      }

      if (this.isAnimDone()) {
         // A finished attack starts the cooldown at stats[35]; the range chains attack again only
         // once cooldown is back at 0.
         this.cooldown = (short)this.stats[35];
         this.setState((short)0);
      }

      super.updateAttacks();
   }

   @Override
   public void onDefend() {
      ++this.stateTicks;
      if (this.stateTicks == 1) {
         this.addFloatText(-1, "\u9632\u5fa1");
      }

      // Defense is raised to the animation's value while stepping back
      short oldDefense = (short)this.stats[2];
      this.stats[2] = Game.spriteSheets[this.attrs[6]].getThirdNibble(this.attrs[7], this.animState[0]);
      this.tryMove(this.getReverseDir());
      this.stats[2] = oldDefense;
      if (this.isAnimDone()) {
         // When the animation ends, stats[37] is the chance of a melee counterattack; otherwise
         // the soldier idles.
         if (MathUtil.rollChance(this.stats[37])) {
            this.spareByte = 0;
            this.setState((short)5);
         } else {
            this.setState((short)0);
         }
      }

   }

   @Override
   public void onRevive() {
      boolean changeState = false;
      ++this.stateTicks;
      // idleTimer values 0 and 1 play the animation once. Value 2 loops it and may end early when
      // the last strip frame shows, animState[1] exceeds 20 and rollOdds(1, 100) passes; otherwise
      // it falls through to default with changeState false.
      switch(this.idleTimer) {
      case 0:
      case 1:
         this.advanceAnimation();
         changeState = false;
         break;
      case 2:
         this.advanceAnimationLoop();
         if (this.animState[0] + 1 >= Game.spriteSheets[this.attrs[6]].stripBytes[this.attrs[7]] && this.animState[1] > 20 && MathUtil.rollOdds(1, 100)) {
            changeState = true;
            break;
         }
      default:
         changeState = false;
      }

      if (changeState || this.stateTicks > 1 && this.isAnimDone()) {
         this.setState((short)0);
         this.idleTimer = 0;
      }

   }

   public void updateHunt() {
      if (!this.tryMove(this.attrs[15])) {
         this.setDirection((short)MathUtil.randomInt(4));
         this.tryMove(this.attrs[15]);
         this.setState((short)13);
      }

      if (this.inChaseRange() && this.stats[40] > 0) {
         if (this.inSightRange()) {
            if (this.cooldown == 0) {
               this.spareByte = 0;
               this.setState((short)5);
            } else {
               this.setState((short)1);
            }
         } else if (this.cooldown == 0) {
            this.spareByte = 1;
            this.setState((short)5);
         }
      } else if (this.inAttackRange()) {
         this.setState((short)11);
      } else if (this.isAnimDone()) {
         if (this.tryRetreat()) {
            this.setState((short)13);
         } else {
            this.pauseTicks = 10;
            this.setState((short)0);
         }
      }

   }

   public void updateRetreat() {
      ++this.stateTicks;
      // The heading is re-aimed at the target only while blinkTimer is 0, and blinkTimer is then
      // loaded with stats[38].
      if ((this.stateTicks >= 1 || this.isAnimDone()) && this.blinkTimer == 0) {
         this.setDirection(this.directionTo(this.getTarget()));
         this.blinkTimer = (byte)this.stats[38];
      }

      boolean moved = this.tryMove(this.attrs[15]);
      // Leaving the attack area or a blocked step ends this state with a 15-tick pause, though the
      // checks below may override it.
      if (!this.inAttackRange() || !moved) {
         this.pauseTicks = 15;
         this.setState((short)0);
      }

      if (this.inChaseRange() && this.stats[40] > 0) {
         if (this.inSightRange()) {
            if (this.cooldown == 0) {
               this.spareByte = 0;
               this.setState((short)5);
            } else {
               this.setState((short)1);
            }
         } else if (this.cooldown == 0) {
            this.spareByte = 1;
            this.setState((short)5);
         }
      }

      if (this.inSightRange() && this.cooldown == 0) {
         this.spareByte = 0;
         this.setState((short)5);
      }

   }

   public void updateSleep() {
   }

   @Override
   public boolean inAttackRange() {
      // Shared guard for the three area tests: false for a type-two soldier whose HeroPlayer
      // target fails MathUtil.inRange, and for any type-one soldier targeting a HeroPlayer.
      // Otherwise the target must lie in the directional area facing attrs[15], here sized by
      // stats[30] and stats[31].
      return this.isTypeTwo() && this.target instanceof HeroPlayer && !MathUtil.inRange(this.attrs[8], this.attrs[9], this.target.attrs[8], this.target.attrs[9]) || this.isTypeOne() && this.target instanceof HeroPlayer ? false : MathUtil.inDirectionalArea(Actor.directionToAngle(this.attrs[15]), this.attrs[8], this.attrs[9], this.stats[30], this.stats[31], this.getTarget().attrs[8], this.getTarget().attrs[9]);
   }

   public boolean inChaseRange() {
      return this.isTypeTwo() && this.target instanceof HeroPlayer && !MathUtil.inRange(this.attrs[8], this.attrs[9], this.target.attrs[8], this.target.attrs[9]) || this.isTypeOne() && this.target instanceof HeroPlayer ? false : MathUtil.inDirectionalArea(Actor.directionToAngle(this.attrs[15]), this.attrs[8], this.attrs[9], this.stats[41], this.stats[42], this.getTarget().attrs[8], this.getTarget().attrs[9]);
   }

   public boolean isTargetNear() {
      int diffx = this.getTarget().attrs[8] - this.attrs[8];
      int diffy = this.getTarget().attrs[9] - this.attrs[9];
      int r = MathUtil.distance(diffx, diffy);
      return this.stats[42] > r;
   }

   @Override
   public boolean inSightRange() {
      return this.isTypeTwo() && this.target instanceof HeroPlayer && !MathUtil.inRange(this.attrs[8], this.attrs[9], this.target.attrs[8], this.target.attrs[9]) || this.isTypeOne() && this.target instanceof HeroPlayer ? false : MathUtil.inDirectionalArea(Actor.directionToAngle(this.attrs[15]), this.attrs[8], this.attrs[9], this.stats[32], this.stats[33], this.getTarget().attrs[8], this.getTarget().attrs[9]);
   }

   public boolean hasBlockerAhead() {
      Actor other = this.findTarget();
      // Tests findTarget's result with stats[31] raised by 30; false when there is no target.
      return other == null ? false : MathUtil.inDirectionalArea(Actor.directionToAngle(this.attrs[15]), this.attrs[8], this.attrs[9], this.stats[30], this.stats[31] + 30, other.attrs[8], other.attrs[9]);
   }

   public boolean hasClearLine() {
      Actor other = this.findTarget();
      return other == null ? false : MathUtil.inDirectionalArea(Actor.directionToAngle(this.attrs[15]), this.attrs[8], this.attrs[9], 256, this.stats[33] + 20, other.attrs[8], other.attrs[9]);
   }

   public boolean tryRetreat() {
      if (!this.isTypeOne()) {
         return false;
      } else {
         Actor a = this.findTarget();
         this.setDirection(this.directionTo(a));
         // Non-type-one soldiers return false. A type-one soldier turns toward findTarget's result
         // and returns true unless that result is the hero; for the hero it needs hasBlockerAhead
         // true and hasClearLine false.
         return !(a instanceof HeroPlayer) || this.hasBlockerAhead() && !this.hasClearLine();
      }
   }

   public Actor findTarget() {
      // stats[44] holds an actor id to follow, and a negative id or a missing actor falls back to
      // Game.hero. The found actor's attrs[17] goes into stats[46], and if that index is positive
      // and its Game.switchStates entry is positive, the hero is returned.
      if (this.stats[44] >= 0) {
         Actor m = Game.findActor(this.stats[44]);
         if (m != null) {
            this.stats[46] = m.attrs[17];
            if (this.stats[46] > 0 && Game.switchStates[this.stats[46]] > 0) {
               return Game.hero;
            }

            // Standing inside the actor's bounds advances stats[44] to its attrs[16], yet this
            // call still returns the current actor.
            if (MathUtil.pointInBox(this.attrs[8], this.attrs[9], m.getBounds())) {
               this.stats[44] = m.attrs[16];
            }

            return m;
         }
      }

      return Game.hero;
   }

   public boolean checkCollisions() {
      boolean hit = false;
      // Type-one soldiers test enemies from the last index down, and type-two soldiers test every
      // hero and then the allies. There is no early exit, so each overlapping target gets onHitBy,
      // and the result is true if any of those calls returned true.
      if (this.isTypeOne()) {
         int index = Game.enemyCount;

         while(true) {
            --index;
            if (index < 0) {
               break;
            }

            Actor a = Game.actors[Game.enemyIndices[index]];
            if (a != null && a != this && a.isTargetable() && MathUtil.overlaps(this.getFrameBox(), a.getCollisionBox()) && a.onHitBy(this)) {
               hit = true;
            }
         }
      } else if (this.isTypeTwo()) {
         int index;
         for(index = 0; index < Game.heroes.length; ++index) {
            if (MathUtil.overlaps(this.getFrameBox(), Game.heroes[index].getCollisionBox()) && Game.heroes[index].onHitBy(this)) {
               hit = true;
            }
         }

         for(index = Game.allyCount - 1; index >= 0; --index) {
            Actor a = Game.actors[Game.allyIndices[index]];
            if (a != null && a != this && a.isTargetable() && MathUtil.overlaps(this.getFrameBox(), a.getCollisionBox()) && a.onHitBy(this)) {
               hit = true;
            }
         }
      }

      return hit;
   }
}

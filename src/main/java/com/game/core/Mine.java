/*
 * Each onIdle call counts a tick, and at stats[23] ticks (copied from attrs[16]) the mine switches
 * to state 5. When that state's animation ends, updateAttacks adds stats[11] to the score and sets
 * state 0.
 */
package com.game.core;

public class Mine extends Actor {
   private int timer;

   @Override
   public void setState(short state) {
      super.setState(state);
      // Every state change restarts the count, so each return to state 0 starts a new countdown.
      this.timer = 0;
   }

   @Override
   public void onIdle() {
      ++this.timer;
      if (this.timer >= this.stats[23]) {
         this.setState((short)5);
      }

   }

   @Override
   public void onInit() {
      this.stats = new int[24];
      this.stats[4] = 100;
      this.stats[5] = 100;
      this.stats[23] = this.attrs[16];
      this.stats[11] = this.attrs[17];
   }

   @Override
   public void onStateChanged() {
      switch(this.attrs[3]) {
      case 0:
         this.setFrame((short)0);
         break;
      case 5:
         this.setFrame((short)1);
      }

   }

   @Override
   public void updateAttacks() {
      if (this.isAnimDone()) {
         Game.addScore(this.stats[11]);
         this.setState((short)0);
      }

   }
}

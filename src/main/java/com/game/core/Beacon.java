/*
 * Registers beacons at init: a nonzero attrs[16] bumps Game.beaconCount and stores attrs[1] and
 * attrs[20] as primary or secondary by attrs[17]; tickStatus returns the slot from attrs[19].
 */
package com.game.core;

public class Beacon extends Actor {
   private int slot = -1;

   @Override
   public void onInit() {
      if (this.attrs[16] != 0) {
         ++Game.beaconCount;
         if (this.attrs[17] != 0) {
            Game.primaryBeaconId = this.attrs[1];
            Game.primaryBeaconParam = this.attrs[20];
         } else {
            Game.secondaryBeaconId = this.attrs[1];
            Game.secondaryBeaconParam = this.attrs[20];
         }
      }

      this.slot = this.attrs[19];
   }

   @Override
   public void onStateChanged() {
   }

   public int tickStatus() {
      return this.slot;
   }
}

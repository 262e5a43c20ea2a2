/*
 * Abstract base for every map actor: it keeps the actor's state in the attrs and stats arrays,
 * runs one tick per update call, moves the actor on the tile map, applies damage and timed status
 * effects, and draws the sprite with its overlays. Each update first ticks statuses and timers. It
 * then lets a script event claim the tick through tryInteract, and otherwise dispatches on
 * attrs[3] to hooks that subclasses override. The movement methods share the targetX/targetY
 * scratch fields. Each lifts the actor's own cell in Screen layer 1, tests the new spot, then
 * writes the saved cell code back. Damage goes through applyDamage and changeHp, then interactWith
 * picks the reaction state. init or load must run first, because attrs and stats start out null.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Base for everything placed on the map. Most state lives in two arrays. attrs: [0] type id into
 * Game.typeFlags and typeParams, [2] flag bits, [3] state 0..8 run by update, [4] mode, [5]
 * script id, [6] sprite sheet index, [7] layer, [8] and [9] position, [10..13] bounds, [14] role
 * id, [15] direction 0..3. stats: [2] speed, [4]/[5] hp and its cap, [6]/[7] mp and its cap, [8]
 * hit power, [9] a value subtracted from incoming damage.
 */
public abstract class Actor {
  /**
   * Shared by all actors: startReturn adds one for each marked return it starts, and moveToGoal
   * subtracts one when that actor clears flag 512 on arrival or after giving up.
   */
  public static byte flagCount;
  public static final byte[] slotIndexes = { 2, 3, 4, 7, 8, 9, 15 };
  /**
   * Animation id per status slot 0..6, drawn from the effect sheet by drawStatusEffects while that
   * slot is active.
   */
  public static final byte[] effectIds = { 0, 0, 19, 0, 0, 0, 17 };
  public static short[] scratchBoxA = new short[4];
  public static short[] scratchBoxB = new short[4];
  // angle for each direction, same values as directionToAngle
  public static final short[] directionAngles = { 128, 0, 192, 64 };

  /**
   * Set by startEffect; drawEffect clears it once both effectParams entries are back to zero.
   */
  private boolean effectActive;
  protected int cachedIndex = -1;
  /**
   * setState fills stateTo and stateFrom with the new and previous state, and resetStateChange
   * sets both to -1 after each script event.
   */
  public int stateTo;
  public int stateFrom;
  String displayName;
  /**
   * Layout is given in the class comment; init keeps the passed array itself and load replaces it.
   */
  public short[] attrs;
  
  public int[] stats;
  /**
   * Passed to drawSprite in place of the sheet box only for kind-32 actors.
   */
  public short[] frameBox;
  
  /**
   * Spawn position captured by init; tryMove also overwrites a Walker's homeX when it halts at a
   * gate or switch.
   */
  protected short homeX;
  protected short homeY;
  /**
   * Set true by every setState; nothing in this class resets it.
   */
  protected boolean stateChanged;
  
  /**
   * Scratch position shared by nudgeTarget, stepDirection, findFreeTarget, tryMove and moveBy;
   * after a move it holds the accepted spot, or the current spot when the move was refused.
   */
  public short targetX;
  public short targetY;
  
  public short stateBefore;
  /**
   * Angle written by faceAwayFrom and read by moveBy to split a distance into x and y parts.
   */
  private int facing;
  /**
   * Index into Game.pathScripts for the current scene; updateAnimFrame sets it to -1 when it meets
   * an entry carrying end flag 8.
   */
  int animIndex;
  public byte[][] frames;
  public byte[][] altFrames;
  public short flags;
  public byte[] bytePool;
  
  /**
   * Goal of a return walk set by startReturn; goalState is the direction taken on arrival.
   */
  public short goalX;
  public short goalY;
  public short goalState;
  /**
   * Blocked steps counted by stepDirection; moveToGoal gives up when the count is exactly 4.
   */
  public int stuckCount;
  /**
   * Facing of the last attacker, copied by interactWith and used as the push direction by
   * knockbackByFrameDelta.
   */
  public short attackDir;
  public byte spareByte;
  /**
   * interactWith sets this to the attacker's frame low nibble for type bits 1 or 2, or to 0 for
   * type bit 4 and on death.
   */
  public byte idleTimer;
  public boolean menuOpen;
  public boolean done;
  public int stateTicks = 0;
  public short pauseTicks = 0;
  public short cooldown;
  /**
   * [0] is the frame index passed to the sprite sheet and [1] a per-frame counter; isAnimDone
   * needs both at zero, and the frame-flag checks pass only while [1] is 0.
   */
  public short[] animState;
  /**
   * Set to 3 when damage lands, then counted down by one on each update.
   */
  public byte hitFlash;
  public byte blinkTimer;
  public short[] boundsBox;
  
  /**
   * Each entry is a String[2] of the text and its age in draw calls kept as a string; the first
   * character of the text picks the drawing style in drawFloatTexts.
   */
  Vector floatingTexts;
  /**
   * -1 means no marker icon; drawMarker skips drawing in that case.
   */
  public int markerId;
  public short spareShort;
  public Vector menuItems;
  public Actor target;
  public boolean ready;
  int pathStep;
  int labelY;
  private short effectId;
  private short[] effectParams;
  /**
   * Status slots 0..6 share one index across these four arrays; applyStatus lets only one slot be
   * active at a time.
   */
  public boolean[] statusActive;
  public int[] statusTimers;
  public short[] statusValues;
  public short[][] statusOffsets;
  /**
   * Effect objects added by addEffect; drawEffects removes each one whose draw returns true.
   */
  private Vector effects;
  
  /**
   * Only per-instance buffers are allocated here; attrs and stats stay null until init or load, so
   * no method that reads them may run first.
   */
  public Actor() {
    cooldown = 0;
    animState = new short[2];
    hitFlash = 0;
    blinkTimer = 0;
    boundsBox = new short[4];
    floatingTexts = new Vector();
    markerId = -1;
    spareShort = 0;
    menuItems = new Vector();
    target = null;
    ready = false;
    pathStep = 0;
    labelY = 75;
    effectParams = new short[2];
    statusActive = new boolean[7];
    statusTimers = new int[7];
    statusValues = new short[7];
    statusOffsets = new short[7][2]; 
    
    effects = new Vector();
  }
  
  /**
   * Moves targetX/targetY one stats[2] step: 0 is -x, 1 is +x, 2 is -y, 3 is +y. A step that would
   * reach past the map edge is dropped, not shortened. With speed 4 and targetX 3, for example, 3
   * > 4 fails and x stays 3. Any other direction changes nothing.
   */
  private final void nudgeTarget(int direction) {
    int speed = stats[2];
    
    switch (direction) {
      case 0:
        if (targetX > speed) {
          targetX -= speed;
        }
        
        return;
      case 1:
        if (targetX < Screen.getMapWidth() - speed) {
          targetX = (short)(targetX + speed);
        }
        
        return;
      case 2:
        if (targetY > speed) {
          targetY -= speed;
        }
        
        return;
      case 3:
        if (targetY < Screen.getMapHeight() - speed) {
          targetY = (short)(targetY + speed);
        }
        
        return;
    } 
  }
  
  /**
   * Reaction after damage. Flag 128, set by changeHp when hp falls to zero, takes the death path:
   * the player is told, and the actor enters state 8. Otherwise the attacker's facing and frame
   * value set attackDir and idleTimer, and the actor enters state 6. With a null attacker and no
   * flag 128 nothing happens.
   */
  private void interactWith(Actor attacker) {
    byte interactionFlags = Game.typeFlags[attrs[0]];
    
    if (hasFlags(128)) {
      Game.player.interactWith(this);
      idleTimer = 0;
      setState((short)8);
      onFacing(attrs[0]);
    } else if (attacker != null) {
      int val = attacker.getFrameValue();
      
      if ((interactionFlags & 0x2) == 2 || (interactionFlags & 0x1) == 1) {
        idleTimer = (byte)val;
      } else if ((interactionFlags & 0x4) == 4) {
        idleTimer = 0;
      } 
      
      attackDir = attacker.attrs[15];
      
      // Re-entering state 6 would call setState again, which resets stateTicks and fires
      // onStateChanged, so a second hit in a row does not restart it.
      if (attrs[3] != 6) {
        setState((short)6);
      }
      
      onTouch(attacker);
    } 
  }
  
  /**
   * One step of a return walk. The step is capped so it never passes goalX or goalY; with x 10,
   * goalX 8, speed 4 and direction 0, target 6 is raised to 8. A target on a nonzero tile is
   * refused and counted in stuckCount. The layer-1 cell code is moved from the old position to
   * wherever the actor ends up.
   */
  private final void stepDirection(short dir) {
    short prevX = attrs[8];
    targetX = prevX;
    short prevY = attrs[9];
    targetY = prevY;
    int tileCode = Screen.hitTest((byte)1, prevX, prevY);
    // The actor's own cell is cleared before testing so it cannot block itself; the saved code is
    // written back below.
    Screen.setCell((byte)1, prevX, prevY, (byte)-1);
    nudgeTarget(dir);
    
    switch (dir) {
      case 0:
        if (targetX < goalX) {
          targetX = goalX;
        }
        
        break;
      case 1:
        if (targetX > goalX) {
          targetX = goalX;
        }
        
        break;
      case 2:
        if (targetY < goalY) {
          targetY = goalY;
        }
        
        break;
      case 3:
        if (targetY > goalY) {
          targetY = goalY;
        }
        
        break;
    } 
    
    if (Screen.getTile(targetX, targetY) != 0) {
      stuckCount++;
      targetX = attrs[8];
      targetY = attrs[9];
    } else {
      attrs[8] = targetX;
      attrs[9] = targetY;
    } 
    
    Screen.setCell((byte)1, targetX, targetY, (byte)tileCode);
  }
  
  public static final boolean isZeroVector(short[] v) {
    return (v[0] == 0 && v[1] == 0);
  }
  
  public static final boolean hasFlag(int attributes, int kindMask) {
    return (attributes & kindMask) != 0;
  }
  
  /**
   * Sorts the angle from MathUtil.angleOf into four buckets centred on directionAngles: 32..96
   * gives 3, 97..160 gives 0, 161..223 gives 2, and every other angle gives 1. An angle of 64
   * gives 3, for example, and 250 gives 1.
   */
  public static final short directionOf(int deltaX, int deltaY) {
    short res = -1;
    int angleIndex = MathUtil.angleOf(deltaX, deltaY);
    
    if (32 <= angleIndex && angleIndex <= 96) {
      res = 3;
    } else if (96 < angleIndex && angleIndex <= 160) {
      res = 0;
    } else if (160 < angleIndex && angleIndex < 224) {
      res = 2;
    } else {
      res = 1;
    } 
    
    return res;
  }
  
  /**
   * Mode 16 splits the circle into 16 sectors of 16 units, with sector 0 covering angles above 248
   * or up to 8. Mode 8 uses sectors of 32 numbered in a different order: 49..80 gives 0, 17..48
   * gives 1, and the wrap-around range gives 2. Angle 100 gives 6 in mode 16 and 7 in mode 8. Any
   * other mode returns -1.
   */
  public static final short angleFrame(int angle, int mode) {
    short index = -1;
    
    switch (mode) {
      case 16:
        if ((8 < angle) && (angle <= 24)) {
          index = 1;
        } else if ((24 < angle) && (angle <= 40)) {
          index = 2;
        } else if ((40 < angle) && (angle <= 56)) {
          index = 3;
        } else if ((56 < angle) && (angle <= 72)) {
          index = 4;
        } else if ((72 < angle) && (angle <= 88)) {
          index = 5;
        } else if ((88 < angle) && (angle <= 104)) {
          index = 6;
        } else if ((104 < angle) && (angle <= 120)) {
          index = 7;
        } else if ((120 < angle) && (angle <= 136)) {
          index = 8;
        } else if ((136 < angle) && (angle <= 152)) {
          index = 9;
        } else if ((152 < angle) && (angle <= 168)) {
          index = 10;
        } else if ((168 < angle) && (angle <= 184)) {
          index = 11;
        } else if ((184 < angle) && (angle <= 200)) {
          index = 12;
        } else if ((200 < angle) && (angle <= 216)) {
          index = 13;
        } else if ((216 < angle) && (angle <= 232)) {
          index = 14;
        } else if ((232 < angle) && (angle <= 248)) {
          index = 15;
        } else {
          index = 0;
        }
        break;
      case 8:
        if ((16 < angle) && (angle <= 48)) {
          index = 1;
        } else if ((48 < angle) && (angle <= 80)) {
          index = 0;
        } else if ((80 < angle) && (angle <= 112)) {
          index = 7;
        } else if ((112 < angle) && (angle <= 144)) {
          index = 6;
        } else if ((144 < angle) && (angle <= 176)) {
          index = 5;
        } else if ((176 < angle) && (angle <= 208)) {
          index = 4;
        } else if ((208 < angle) && (angle <= 240)) {
          index = 3;
        } else {
          index = 2;
        } 
        
        break;
    } 
    
    return index;
  }
  
  /**
   * Runs once per update. Timers count ticks, since applyStatus stores seconds * 1000 /
   * speedLimit. With speedLimit 50 a 3-second slot holds 60 ticks and damages at 40, 20 and 0.
   */
  private final void tickStatus() {
    for (byte slot = 0; slot < statusActive.length; slot++) {
      if (statusActive[slot]) {
        statusTimers[slot] -= 1;
        
        if (statusTimers[slot] <= 0) {
          clearStatus(slot);
        }
        
        // status 1 deals its damage once per second
        if (statusTimers[slot] % (1000 / GameData.speedLimit) == 0) {
          // On the tick that clears the slot the timer is 0, which also passes the modulo test.
          // clearStatus has already zeroed the value, so that pass deals 0 damage.
          // GameData.speedLimit must stay between 1 and 1000, or the divisor above is zero.
          switch (slot) {
            case 1:
              // statusValues holds the per-second damage as a positive number, so its negative
              // lowers hp.
              changeHp(-statusValues[slot]);
              
              if (statusValues[slot] > 0) {
                addFloatText(statusValues[slot], null);
              }
              
              // Flag 128 means this damage tick emptied hp. The slot is cleared and the animation
              // advanced at once, so the actor enters state 8 this tick.
              if (hasFlags(128)) {
                if (!(this instanceof HeroPlayer)) {
                  Game.player.interactWith(this);
                }
                
                setState((short)8);
                statusTimers[slot] = 0;
                clearStatus(slot);
                stepAnimation();
                onFacing(attrs[0]);
              } 
              
              break;
          } 
        }
      } 
    } 
  }
  
  /**
   * Called by tryMove when the blocked tile has code exactly 32. It scans outward both ways along
   * the axis across the current facing until a tile is 0 or has bit 0x40, then returns the current
   * position moved one speed step toward the nearer opening. Facing 1, for example, gives
   * moveState 2 and reactionState 3. If the upward scan stops at -3 and the downward scan at +1,
   * then |-3| >= |1| and the result moves +y by stats[2]. Ties go the reactionState way, and the
   * result is clamped to 1..size-1 on each axis.
   */
  private int[] findFreeTarget() {
    int[] result = new int[2];
    int searchStepX = 0;
    int searchStepY = 0;
    short startX = targetX;
    short startY = targetY;
    result[0] = getX();
    result[1] = getY();
    byte moveState = getDirX();
    byte reactionState = getDirY();
    
    if (moveState == 3 || moveState == 2) {
      while (true) {
        if (moveState == 2) {
          searchStepX -= 1;
        } else {
          searchStepX += 1;
        } 
        
        int tileState = Screen.getTile(startX, startY + searchStepX);
        
        if ((tileState & 0x40) != 0 || tileState == 0) {
          break;
        } 
      } 
      
      while (true) {
        if (moveState == 2) {
          searchStepY += 1;
        } else {
          searchStepY -= 1;
        } 
        
        int tileState = Screen.getTile(startX, startY + searchStepY);
        
        if ((tileState & 0x40) != 0 || tileState == 0) {
          break;
        } 
      } 
    } else if (moveState == 0 || moveState == 1) {
      while (true) {
        if (moveState == 1) {
          searchStepX += 1;
        } else {
          searchStepX -= 1;
        } 
        
        int tileState = Screen.getTile(startX + searchStepX, startY);
        
        if ((tileState & 0x40) != 0 || tileState == 0) {
          break;
        } 
      } 
      
      while (true) {
        if (moveState == 1) {
          searchStepY -= 1;
        } else {
          searchStepY += 1;
        }
        
        int tileState = Screen.getTile(startX + searchStepY, startY);
        
        if ((tileState & 0x40) != 0 || tileState == 0) {
          break;
        } 
      } 
    } 
    
    if (Math.abs(searchStepX) >= Math.abs(searchStepY)) {
      if (reactionState == 0) {
        result[0] -= stats[2];
      } else if (reactionState == 1) {
        result[0] += stats[2];
      } else if (reactionState == 3) {
        result[1] += stats[2];
      } else if (reactionState == 2) {
        result[1] -= stats[2];
      } 
    } else if (moveState == 0) {
      result[0] -= stats[2];
    } else if (moveState == 1) {
      result[0] += stats[2];
    } else if (moveState == 3) {
      result[1] += stats[2];
    } else if (moveState == 2) {
      result[1] -= stats[2];
    } 
    
    // Clamp into the map: values at or below 0 become 1 and values at or past the width become
    // width - 1.
    if (result[0] <= 0) {
      result[0] = 1;
    } else {
      int value = result[0];
      Screen.getInstance();
      
      if (value >= Screen.getMapWidth()) {
        Screen.getInstance();
        result[0] = Screen.getMapWidth() - 1;
      }
    } 
    
    if (result[1] <= 0) {
      result[1] = 1;
    } else {
      int value = result[1];
      Screen.getInstance();
      
      if (value >= Screen.getMapHeight()) {
        Screen.getInstance();
        result[1] = Screen.getMapHeight() - 1;
      }
    } 
    
    return result;
  }
  
  /**
   * Swaps the two horizontal and the two vertical directions: 0 with 1, 2 with 3; any other value
   * gives -1.
   */
  public static final byte opposite(int direction) {
    byte result = -1;
    
    switch (direction) {
      case 0:
        result = 1;
        break;
      case 1:
        result = 0;
        break;
      case 2:
        result = 3;
        break;
      case 3:
        result = 2;
    } 
    
    return result;
  }
  
  /**
   * Direction 1 and every unknown value fall through to angle 0.
   */
  public static final short directionToAngle(int direction) {
    short angle = 0;
    
    switch (direction) {
      case 0:
        angle = 128;
        break;
      case 2:
        angle = 192;
        break;
      case 3:
        angle = 64;
        break;
    } 
    
    return angle;
  }
  
  public void clearMenu() {
    menuOpen = false;
    menuItems.removeAllElements();
  }
  
  /**
   * Fills and returns the one shared boundsBox array, so a caller holding the result sees it
   * change on the next call.
   */
  public short[] getBounds() {
    boundsBox[0] = attrs[10];
    boundsBox[1] = attrs[11];
    boundsBox[2] = attrs[12];
    boundsBox[3] = attrs[13];
    return boundsBox;
  }
  
  /**
   * Returns true only when Game.processEvent set done. update then skips the state handler
   * for this tick. stateTo and stateFrom are reset after every event.
   */
  public boolean tryInteract() {
    boolean result = false;
    
    // Scripts do not run while Game.state is 12.
    if (Game.state != 12) {
      int scriptId = attrs[5];
      
      // A negative script id means no script, and done stops the script from running again for
      // this actor.
      if (scriptId > -1 && !done) {
        Game.processEvent(this);
        resetStateChange();
        
        if (done) {
          result = true;
        }
      } 
    } 
    
    return result;
  }
  
  public void resetStateChange() {
    stateTo = -1;
    stateFrom = -1;
  }
  
  public void onHurt() {}
  
  /**
   * Moves the actor along a cutscene path. The loop moves pathStep back or forward until its
   * entry's time equals Game.cutsceneTime or brackets it with the next entry. On an exact match,
   * and only on every third cutsceneTick, the entry's flags, position and frame are applied.
   */
  void updateAnimFrame() {
    byte[] script = Game.pathScripts[Game.sceneIndex][animIndex];
    // path entries are 9 bytes each: time, frame id, x, y and event flags
    int entryCount = script.length / 9;
    int entryOffset;
    
    while (true) {
      entryOffset = pathStep * 9;
      byte eventFlag = script[entryOffset + 8];
      
      if (Game.cutsceneTime == Game.readShort(script[entryOffset], script[entryOffset + 1])) {
        if (Game.cutsceneTick % 3 == 0) {
          // Event flags 2 or 4 clear visibility flags 16 and 8; without them flag 16 is set. Flag
          // 1 faces direction 1, otherwise direction 3.
          if ((eventFlag & 0x2) != 2 && (eventFlag & 0x4) != 4) {
            addFlags(16);
          } else {
            removeFlags(16);
            removeFlags(8);
          } 
          
          if ((eventFlag & 0x1) == 1) {
            setDirection((short)1);
          } else {
            setDirection((short)3);
          } 
          
          if ((eventFlag & 0x8) == 8) {
            animIndex = -1;
            return;
          } 
          
          int frameId = script[entryOffset + 2] & 0xFF;
          attrs[8] = Game.readShort(script[entryOffset + 4], script[entryOffset + 5]);
          attrs[9] = Game.readShort(script[entryOffset + 6], script[entryOffset + 7]);
          
          if (script[entryOffset + 3] >= 0) {}
          
          short typeParam = Game.typeParams[attrs[0]];
          setFrame((short)frameId);
        }
        
        break;
      } 
      
      // Stop searching once the time is past the last entry or strictly between this entry and the
      // next.
      if (Game.cutsceneTime > Game.readShort(script[script.length - 9], script[script.length - 8])
          || Game.cutsceneTime > Game.readShort(script[entryOffset], script[entryOffset + 1])
              && Game.cutsceneTime < Game.readShort(script[entryOffset + 9], script[entryOffset + 9 + 1])) {
        break;
      }
      
      if (Game.cutsceneTime < Game.readShort(script[entryOffset], script[entryOffset + 1])) {
        pathStep--;
        
        // The time lies before the first entry, so the path has not started yet: the actor is
        // hidden with flag 16 cleared and stays at step 0.
        if (pathStep < 0) {
          removeFlags(16);
          pathStep = 0;
          return;
        }
        
        continue;
      }
      
      if (Game.cutsceneTime >= Game.readShort(script[entryOffset + 9], script[entryOffset + 9 + 1])) {
        pathStep++;
      } 
    } 
    
    // move along the segment between this entry and the next one
    if (pathStep < entryCount - 1) {
      short posX1 = Game.readShort(script[entryOffset + 4], script[entryOffset + 5]);
      short posY1 = Game.readShort(script[entryOffset + 6], script[entryOffset + 7]);
      short posX2 = Game.readShort(script[entryOffset + 9 + 4], script[entryOffset + 9 + 5]);
      short posY2 = Game.readShort(script[entryOffset + 9 + 6], script[entryOffset + 9 + 7]);
      int durationTotal = (Game.readShort(script[entryOffset + 9], script[entryOffset + 9 + 1]) - Game.readShort(script[entryOffset], script[entryOffset + 1])) * 3;
      int timePassed = Game.cutsceneTick - Game.readShort(script[entryOffset], script[entryOffset + 1]) * 3;
      attrs[8] = (short)(posX1 + (posX2 - posX1) * timePassed / durationTotal);
      attrs[9] = (short)(timePassed * (posY2 - posY1) / durationTotal + posY1);
    } 
  }
  
  /**
   * Keeps hp in 0..stats[5] and mp in 0..stats[7]; hp 120 with cap 100 becomes 100. changeHp and
   * changeMp call this after every change.
   */
  public final void clampStats() {
    if (stats[4] < 0) {
      stats[4] = 0;
    } else if (stats[4] > stats[5]) {
      stats[4] = stats[5];
    } 
    
    if (stats[6] < 0) {
      stats[6] = 0;
    } else if (stats[6] > stats[7]) {
      stats[6] = stats[7];
    } 
  }
  
  /**
   * Returns null for a negative sheet index; any exception on lookup is printed and also gives
   * null.
   */
  public final SpriteSheet getSpriteSet() {
    SpriteSheet sheet = null;
    
    try {
      short index = attrs[6];
      if (index < 0) {
        return sheet;
      }
      
      sheet = Game.spriteSheets[index];
      return sheet;
    } catch (Exception e) {
      e.printStackTrace();
    } 
    
    return sheet;
  }
  
  public final boolean isAnimDone() {
    return (animState[0] == 0 && animState[1] == 0);
  }
  
  public final short getX() {
    return attrs[8];
  }
  
  public final short getY() {
    return attrs[9];
  }
  
  /**
   * Advances the current sequence by one step. The frame is held while flag 1024 is set, which
   * resetAnim sets when asked to hold. Status slot 6 also holds it, and slot 0 lets it advance
   * only on ticks where its timer is odd, which halves the speed. Neither status stops a dead
   * actor in state 8 from animating, and in game state 9 a dead actor does not advance at all.
   */
  public final void stepAnimation() {
    if (Game.state == 9 && attrs[3] == 8) {
      return;
    }
    
    if (this instanceof Npc) {
    
    }
    
    if (hasFlags(1024) || (statusActive[6] && attrs[3] != 8)) {
      return;
    }
    
    if (statusActive[0] && (statusTimers[0] & 0x1) == 0 && attrs[3] != 8) {
      return;
    }
    
    short sequenceId = attrs[6];
    short layer = attrs[7];
    
    if (sequenceId >= 0 && layer >= 0) {
      SpriteSheet sheet = Game.spriteSheets[sequenceId];
      
      if (sheet != null) {
        sheet.advanceState(layer, animState);
      }
    } 
  }
  
  public final byte getReverseDir() {
    return opposite(attrs[15]);
  }
  
  /**
   * getDirX and getDirY give the two directions across the current facing: facing 0 or 1 gives the
   * vertical pair, facing 2 or 3 the horizontal pair. findFreeTarget scans along moveState first.
   */
  public final byte getDirX() {
    byte dir = -1;
    
    switch (attrs[15]) {
      case 0:
        dir = 3;
        break;
      case 1:
        dir = 2;
        break;
      case 2:
        dir = 0;
        break;
      case 3:
        dir = 1;
    } 
    
    return dir;
  }
  
  public final byte getDirY() {
    byte dirY = -1;
    
    switch (attrs[15]) {
      case 0:
        dirY = 2;
        break;
      case 1:
        dirY = 3;
        break;
      case 2:
        dirY = 1;
        break;
      case 3:
        dirY = 0;
    } 
    
    return dirY;
  }
  
  public final short[] getFrameBox() {
    return getBoxAt(attrs[6], attrs[7], animState[0], attrs[8], attrs[9]);
  }
  
  /**
   * Box type 1 of the current frame. For facing 1 it is mirrored by negating and swapping left and
   * right, so [-5, top, 10, bottom] becomes [-10, top, 5, bottom]. It is then offset to the world
   * position.
   */
  public final short[] getCollisionBox() {
    short[] rawBox = Game.spriteSheets[attrs[6]].getBox((byte)1, attrs[7], animState[0]);
    
    if (attrs[15] == 1) {
      short temp = rawBox[0];
      rawBox[0] = (short)(rawBox[2] * -1);
      rawBox[2] = (short)(temp * -1);
    } 
    
    MathUtil.offsetBox(rawBox, attrs[8], attrs[9]);
    return rawBox;
  }
  
  /**
   * True only when the frame passes the sheet's flag test and animState[1] is 0.
   */
  public final boolean isFrameClear() {
    boolean result = false;
    
    if (Game.spriteSheets[attrs[6]] != null) {
      boolean flag = Game.spriteSheets[attrs[6]].hasFrameFlags(attrs[7], animState[0]);
      
      if (animState[1] == 0 && flag) {
        result = true;
      } 
    } 
    
    return result;
  }
  
  /**
   * getFrameValue, getFrameA and getFrameB read the low, high and third nibbles of the current
   * frame's data; getFrameB is the distance used by the frame-delta moves below.
   */
  public final int getFrameValue() {
    return Game.spriteSheets[attrs[6]].getLowNibble(attrs[7], animState[0]);
  }
  
  /**
   * Undoes what applyStatus did for the slot. Slots 0, 2 and 6 stored the original speed, which is
   * restored; slot 3 removes its speed bonus, slot 4 its hit power and slot 5 its defence. Slot 1
   * has no stat effect. The slot is zeroed whatever its index.
   */
  public final void clearStatus(byte index) {
    switch (index) {
      case 0:
      case 2:
      case 6:
        stats[2] = statusValues[index];
        break;
      case 3:
        stats[2] -= statusValues[index];
        break;
      case 4:
        stats[8] -= statusValues[index];
        break;
      case 5:
        stats[9] -= statusValues[index];
        break;
    } 
    
    statusActive[index] = false;
    statusTimers[index] = 0;
    statusValues[index] = 0;
  }
  
  /**
   * Every active slot is cleared first, so each stat is restored before a new change is applied.
   * For slot 0 with speed 6 and value 4, speed becomes 2 and 6 is stored. With speed 3 and value 5
   * the result -2 is raised to 2.
   */
  protected final void applyStatus(byte index, int seconds, short value) {
    // only one status is active at a time
    for (byte slot = 0; slot < 7; slot++) {
      if (statusActive[slot]) {
        clearStatus(slot);
      }
    } 
    
    statusActive[index] = true;
    statusTimers[index] = seconds * 1000 / GameData.speedLimit;
    
    switch (index) {
      case 0:
        statusValues[index] = (short)stats[2];
        stats[2] = stats[2] - value;
        
        if (stats[2] <= 0) {
          stats[2] = 2;
        }
        
        break;
      case 1:
        statusValues[index] = value;
        break;
      case 2:
      case 6:
        statusValues[index] = (short)stats[2];
        stats[2] = 0;
        break;
      case 3:
        statusValues[index] = value;
        stats[2] += value;
        break;
      case 4:
        statusValues[index] = value;
        stats[8] += value;
        break;
      case 5:
        statusValues[index] = value;
        stats[9] += value;
        break;
    } 
  }
  
  /**
   * Stores the angle from the point (x, y) to this actor, so moveBy then heads directly away from
   * that point.
   */
  public final void faceAwayFrom(int x, int y, boolean flag) {
    int deltaY = attrs[9] - y;
    facing = MathUtil.angleOf(attrs[8] - x, deltaY);
  }
  
  /**
   * A null text shows the negated value, so damage 12 becomes "-12", which drawFloatTexts draws in
   * the damage font. Each entry starts with age "0".
   */
  public final void addFloatText(int value, String text) {
    if (text == null) {
      text = String.valueOf(-value);
    }
    
    if (floatingTexts.size() > 0) {
      Integer.parseInt(((String[])floatingTexts.elementAt(floatingTexts.size() - 1))[1]);
    }
    
    floatingTexts.addElement(new String[] { text, "0" });
  }
  
  /**
   * Reads attrs then stats; save writes them in the same order, and the two must stay matched.
   */
  public void load(DataInputStream stream) throws IOException {
    attrs = MathUtil.readShorts(stream);
    stats = MathUtil.readInts(stream);
  }
  
  public void save(DataOutputStream stream) throws IOException {
    MathUtil.writeShorts(attrs, stream);
    MathUtil.writeInts(stats, stream);
  }
  
  public void draw(javax.microedition.graphics.Graphics g, int x, int y) {
    draw(g, x, y, 1.0F, 0.0F);
  }
  
  /**
   * The sprite is mirrored only when facing 1 and unrotated. Flag 256, the hidden flag set by
   * onDead, suppresses every overlay. The hp bar appears only for living actors of type bit 2
   * while Game.showHpBars is on. Exceptions are printed and not rethrown.
   */
  public void draw(javax.microedition.graphics.Graphics g, int x, int y, float scale, float rotation) {
    try {
      short sheetIndex = attrs[6];
      
      if (sheetIndex >= 0) {
        SpriteSheet sheet = Game.spriteSheets[sheetIndex];
        
        if (sheet != null) {
          if (!isKind(32)) {
            sheet.drawSprite(g, attrs[7], animState[0], x, y, attrs[15] == 1 && rotation == 0.0F, scale, rotation);
          } else {
            sheet.drawSprite(g, attrs[7], animState[0], x, y, attrs[15] == 1 && rotation == 0.0F, frameBox, scale, rotation);
          } 
          
          if (!hasFlags(256)) {
            drawFloatTexts(g, x, y);
            
            if (attrs[3] != 8 && (Game.typeFlags[attrs[0]] & 2) == 2 && Game.showHpBars) {
              drawHpBar(g, x, y);
            }
            
            drawMarker(g, x, y - 25);
            drawEffect(g, x, y - 25);
            drawStatusEffects(g, x, y, attrs[15] == 1);
            drawEffects(g, x, y);
          } 
        } 
      } 
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * Active slots are drawn from 6 down to 0, so slot 0 ends up on top.
   */
  public void drawStatusEffects(javax.microedition.graphics.Graphics g, int x, int y, boolean mirrored) {
    for (byte slot = 6; slot >= 0; slot--) {
      if (statusActive[slot] && Game.spriteSheets[Game.effectSheetIndex] != null) {
        Game.spriteSheets[Game.effectSheetIndex].drawAnimation(g, effectIds[slot], statusOffsets[slot], x, y, mirrored);
      }
    } 
  }
  
  /**
   * onStateChanged runs after attrs[3] and stateBefore are updated but before stateTo and
   * stateFrom are set, so the hook still sees the previous pair.
   */
  public void setState(short state) {
    stateBefore = attrs[3];
    attrs[3] = state;
    stateTicks = 0;
    stateChanged = true;
    onStateChanged();
    stateTo = state;
    stateFrom = stateBefore;
  }
  
  public void addEffect(short sheetId, short frameId, int x, int y, int mode) {
    Effect effect = new Effect(sheetId, frameId, 0, 0, x, y, false, mode, 0);
    effects.addElement(effect);
  }
  
  /**
   * State 4 runs onReturn, which calls moveToGoal on every update until arrival or four blocked
   * steps. Flag 64 marks the walk. A marked walk also sets flags 4, 8 and 512 and adds to
   * flagCount.
   */
  public final void startReturn(short goalX, short goalY, short goalState, boolean marked) {
    this.goalX = goalX;
    this.goalY = goalY;
    this.goalState = goalState;
    stuckCount = 0;
    addFlags(64);
    setState((short)4);
    
    if (marked) {
      addFlags(4);
      addFlags(8);
      addFlags(512);
      flagCount++;
    } 
  }
  
  public void onSignal(short id, boolean enabled) {}
  
  /**
   * Applies a level: stats[0] holds it. HeroPlayer and Tower load their level's values too.
   */
  public void onStep(short level, boolean refill) {
    stats[0] = level;
  }
  
  /**
   * The state is forced to 0 and the actor registered before its home position is recorded; the
   * subclass onInit hook runs last.
   */
  public void init(short[] data) {
    attrs = data;
    attrs[3] = 0;
    Game.register(this);
    homeX = attrs[8];
    homeY = attrs[9];
    onInit();
    displayName = "\u7a7f\u8d8a\u5c0f\u5b50";
    ready = false;
  }
  
  public boolean handlePoint(int x, int y) {
    return false;
  }
  
  /**
   * Damage is attack.attrs[16] minus stats[9]. Kinds 1, 2 and 4 react through interactWith. A
   * pure kind-32 actor either enters state 8 or turns and enters state 6.
   */
  public boolean onHitByAttack(Bullet attack) {
    boolean hit = false;
    
    // Only hittable living actors react: flag 16 set, one of kinds 32, 1, 2 or 4, and not dead in
    // state 8.
    if (hasFlags(16) && (isKind(32) || isKind(1) || isKind(2) || isKind(4)) && attrs[3] != 8) {
      isKind(32);
      // An attack of 30 against defence 12 deals 18 and shows "-18"; an equal pair deals 0, shows
      // no text, but still triggers the reaction below.
      int damage = applyDamage(attack.attrs[16], stats[9]);
      
      if (damage > 0) {
        // Kind-32 targets get "$" text, which drawFloatTexts draws with Game.specialFont.
        if (isKind(32)) {
          addFloatText(0, "$" + String.valueOf(-damage));
        } else {
          addFloatText(damage, null);
        } 
        
        hitFlash = 3;
      } 
      
      if (!isKind(2) && !isKind(1) && !isKind(4)) {
        if (isKind(32)) {
          if (hasFlags(128)) {
            idleTimer = 0;
            setState((short)8);
          } else {
            faceAwayFrom(attack.owner.attrs[8], attack.owner.attrs[9], true);
            setState((short)6);
          } 
        } 
      } else {
        interactWith(attack.owner);
      } 
      
      hit = true;
    } 
    
    return hit;
  }
  
  /**
   * Same as getCollisionBox but for box type 2, with the sheet, frame and position given by the
   * caller; only the mirroring still comes from this actor's facing.
   */
  public final short[] getBoxAt(short sheetIndex, short layer, short frame, short x, short y) {
    short[] box = Game.spriteSheets[sheetIndex].getBox((byte)2, layer, frame);
    
    if (attrs[15] == 1) {
      short temp = box[0];
      box[0] = (short)(box[2] * -1);
      box[2] = (short)(temp * -1);
    } 
    
    MathUtil.offsetBox(box, x, y);
    return box;
  }
  
  /**
   * Kind 8 can also be hit here. A kind-32 attacker strikes with HeroPlayer.getAttack, doubled
   * when the roll on stats[33] succeeds and shown with a "*" prefix; other kind-32 attackers deal
   * 0. Every other attacker uses stats[8].
   */
  public boolean onHitBy(Actor attacker) {
    boolean hit = false;
    
    if (hasFlags(16) && (isKind(32) || isKind(1) || isKind(2) || isKind(4) || isKind(8)) && attrs[3] != 8) {
      int power;
      boolean critical;
      
      if (attacker.isKind(32)) {
        if (attacker instanceof HeroPlayer) {
          power = ((HeroPlayer)attacker).getAttack();
        } else {
          power = 0;
        } 
        
        if (attacker instanceof HeroPlayer && MathUtil.rollChance(attacker.stats[33])) {
          power *= 2;
          critical = true;
        } else {
          critical = false;
        } 
      } else {
        power = attacker.stats[8];
        critical = false;
      } 
      
      int damage = applyDamage(power, stats[9]);
      
      if (damage > 0) {
        if (critical) {
          addFloatText(0, "*" + String.valueOf(-damage));
        } else {
          addFloatText(damage, null);
        } 
        
        hitFlash = 3;
      } 
      
      interactWith(attacker);
      hit = true;
    } 
    
    return hit;
  }
  
  public final int getFrameA() {
    return Game.spriteSheets[attrs[6]].getHighNibble(attrs[7], animState[0]);
  }
  
  public final int getFrameB() {
    return Game.spriteSheets[attrs[6]].getThirdNibble(attrs[7], animState[0]);
  }
  
  /**
   * isPassable, isInteractable, isHittable and isLootable test bits 1, 2, 4 and 8 of the frame's
   * second nibble, each only while animState[1] is 0.
   */
  public final boolean isPassable() {
    int collisionFlag = Game.spriteSheets[attrs[6]].getSecondNibble(attrs[7], animState[0]);
    return (animState[1] == 0 && (collisionFlag & 0x1) != 0);
  }
  
  public final boolean isInteractable() {
    boolean result = true;
    
    if (attrs[6] >= 0 && Game.spriteSheets[attrs[6]] != null) {
      int frameFlags = Game.spriteSheets[attrs[6]].getSecondNibble(attrs[7], animState[0]);
      
      if (animState[1] != 0 || (frameFlags & 0x2) == 0) {
        result = false;
      } 
    } else {
      result = false;
    } 
    
    return result;
  }
  
  public final boolean isHittable() {
    boolean result = false;
    
    if (Game.spriteSheets[attrs[6]] != null) {
      int interactionFlags = Game.spriteSheets[attrs[6]].getSecondNibble(attrs[7], animState[0]);
      
      if (animState[1] == 0 && (interactionFlags & 0x4) != 0) {
        result = true;
      } 
    } 
    
    return result;
  }
  
  public final boolean isLootable() {
    boolean result = false;
    
    if (Game.spriteSheets[attrs[6]] != null) {
      int frameFlags = Game.spriteSheets[attrs[6]].getSecondNibble(attrs[7], animState[0]);
      
      if (animState[1] == 0 && (frameFlags & 0x8) != 0) {
        result = true;
      } 
    } 
    
    return result;
  }
  
  /**
   * Moves one tryMove step in the facing direction using the frame's third nibble as speed, then
   * restores stats[2] so the swap leaves the speed unchanged.
   */
  public final void moveByFrameDelta() {
    short moveSpeed = (short)getFrameB();
    
    if (moveSpeed != 0) {
      short original = (short)stats[2];
      stats[2] = moveSpeed;
      tryMove(attrs[15]);
      stats[2] = original;
    } 
  }
  
  public final void knockbackByFrameDelta() {
    short moveSpeed = (short)getFrameB();
    
    if (moveSpeed != 0) {
      short original = (short)stats[2];
      stats[2] = moveSpeed;
      // Same as moveByFrameDelta, but pushes along the last attacker's facing.
      tryMove(attackDir);
      stats[2] = original;
    } 
  }
  
  public final void advanceByFrameDelta() {
    short moveSpeed = (short)getFrameB();
    
    if (moveSpeed != 0) {
      // Moves along the facing angle rather than one of the four directions.
      moveBy(moveSpeed);
    }
  }
  
  /**
   * Closes the x gap first, then y, one stepDirection per call. It ends when stuckCount reaches
   * exactly 4 or the goal is reached: the actor goes idle, takes goalState as direction and clears
   * flag 64, and a marked walk also gives back its flagCount.
   */
  public void moveToGoal() {
    int desiredIndex = 1;
    
    if (attrs[8] < goalX) {
      desiredIndex = 1;
    } else if (attrs[8] > goalX) {
      desiredIndex = 0;
    } else if (attrs[9] < goalY) {
      desiredIndex = 3;
    } else if (attrs[9] > goalY) {
      desiredIndex = 2;
    } 
    
    if (desiredIndex != attrs[15]) {
      setDirection((short)desiredIndex);
    }
    
    stepDirection(attrs[15]);
    
    if (stuckCount == 4 || (attrs[8] == goalX && attrs[9] == goalY)) {
      setState((short)0);
      setDirection(goalState);
      removeFlags(64);
      
      if (hasFlags(512)) {
        removeFlags(512);
        flagCount--;
      } 
    } 
  }
  
  public boolean isTypeTwo() {
    return isKind(2);
  }
  
  public boolean isTypeOne() {
    return isKind(1);
  }
  
  /**
   * Picks the in-range candidate with the smallest |dx| + |dy|, starting from 10000, so only
   * candidates nearer than that can win. Kind 2 checks every hero slot and then the allies in
   * allyIndices below Game.allyCount. Kind 1 checks the enemies in enemyIndices. Only the ally and
   * enemy lists require isTargetable. With no winner the target is Game.player.
   */
  public void findNearestActor() {
    Actor chosen = null;
    target = null;
    int bestScore = 10000;
    
    if (isTypeTwo()) {
      int index = Game.heroes.length;
      chosen = null;
      
      while (true) {
        --index;
        if (index < 0) {
          // The second loop starts from the ally count, not from the hero index.
          index = Game.allyCount;
          break;
        }
        
        Actor candidate = Game.heroes[index];
        if (candidate == null) {
          continue;
        }
        
        if (!MathUtil.inRange(attrs[8], attrs[9], candidate.attrs[8], candidate.attrs[9])) {
          continue;
        }
        
        int dx = attrs[8] - candidate.attrs[8];
        int dy = attrs[9] - candidate.attrs[9];
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        int score = dy + dx;
        if (score < bestScore) { chosen = candidate; bestScore = score; }
      }
      
      while (--index >= 0) {
        Actor candidate = Game.actors[Game.allyIndices[index]];
        
        if (candidate != null && candidate != this) {
          if (!candidate.isTargetable()) {
            continue;
          }
          
          if (!MathUtil.inRange(attrs[8], attrs[9], candidate.attrs[8], candidate.attrs[9])) {
            continue;
          }
          
          int dx = attrs[8] - candidate.attrs[8];
          int dy = attrs[9] - candidate.attrs[9];
          if (dx < 0) dx = -dx;
          if (dy < 0) dy = -dy;
          int score = dy + dx;
          if (score < bestScore) { chosen = candidate; bestScore = score; }
        }
      }
    } else if (isTypeOne()) {
      int index = Game.enemyCount;
      while (--index >= 0) {
        Actor candidate = Game.actors[Game.enemyIndices[index]];
        
        if (candidate != null && candidate != this) {
          if (!candidate.isTargetable()) {
            continue;
          }
          
          if (!MathUtil.inRange(attrs[8], attrs[9], candidate.attrs[8], candidate.attrs[9])) {
            continue;
          }
          
          int dx = attrs[8] - candidate.attrs[8];
          int dy = attrs[9] - candidate.attrs[9];
          if (dx < 0) dx = -dx;
          if (dy < 0) dy = -dy;
          int score = dy + dx;
          if (score < bestScore) { chosen = candidate; bestScore = score; }
        }
      }
    }
    
    target = (chosen == null) ? Game.player : chosen;
  }
  
  /**
   * Targetable needs flags 16 and 8, not hidden, not dead in state 8, and kind 2 or 8.
   */
  public boolean isTargetable() {
    return hasFlags(16) && hasFlags(8) && !isHidden() && attrs[3] != 8 && (isKind(2) || isKind(8));
  }
  
  public boolean isHidden() {
    return hasFlags(256);
  }
  
  public void onIdle() {}
  
  public final void setAnimState(short loop, short remaining) {
    animState[0] = loop;
    animState[1] = remaining;
  }
  
  /**
   * Jumps to the last frame of the current sequence with the counter at its duration minus one.
   * Passing true sets flag 1024, which holds that frame in stepAnimation until setFrame clears it.
   */
  public final void resetAnim(boolean loop) {
    SpriteSheet sheet = getSpriteSet();
    int loopTotal = sheet.getFrameCount(attrs[7]);
    int lastIndex = loopTotal - 1;
    setAnimState((short)lastIndex, (short)(sheet.getFrameDuration(attrs[7], lastIndex) - 1));
    
    if (loop) {
      addFlags(1024);
    }
  }
  
  public abstract void onInit();
  
  public final void onTouch(Actor hit) {}
  
  /**
   * The fill width is proportional to hp: a 60-pixel bar at 30 of 100 hp gives 60 * 30 / 100 + 1 =
   * 19. Anchor 20 is TOP | LEFT in the MIDP Graphics constants.
   */
  public final void drawHpBar(javax.microedition.graphics.Graphics g, int x, int y) {
    int barWidth = Game.hpBarFill.getWidth();
    int barHeight = Game.hpBarFill.getHeight();
    int left = x - Game.hpBarFill.getWidth() / 2;
    int top = y - labelY;
    int fillWidth = barWidth * stats[4] / stats[5] + 1;
    
    g.drawImage(Game.hpBarBackground, left, top, 20);
    // clip to the filled part of the bar
    g.setClip(left, top, fillWidth, barHeight);
    g.drawImage(Game.hpBarFill, left, top, 20);
    // Restores a full 480 by 800 clip after the partial fill.
    g.setClip(0, 0, 480, 800);
  }
  
  public void setMode(short mode) {
    attrs[4] = mode;
  }
  
  public final void setPosition(short x, short y) {
    attrs[8] = x;
    attrs[9] = y;
  }
  
  public abstract void onStateChanged();
  
  public final short directionTo(Actor other) {
    return directionOf(other.attrs[8] - attrs[8], other.attrs[9] - attrs[9]);
  }
  
  public final void drawMarker(javax.microedition.graphics.Graphics g, int x, int y) {
    if (markerId != -1) {
      Game.drawIcon(g, (byte)0, markerId, x, y, false);
    }
  }
  
  public final void onFacing(short typeId) {}
  
  /**
   * Order matters. Statuses tick first, so a death from poison is seen this tick; timers count
   * down next; then a script event can claim the tick before the state handler runs. Returns false
   * only for a state outside 0..8.
   */
  public boolean update() {
    boolean handled = true;
    
    tickStatus();
    boolean frozen = statusActive[2];
    
    if (blinkTimer > 0) blinkTimer--;
    if (hitFlash > 0) hitFlash--;
    if (cooldown > 0) cooldown--;
    
    if (!tryInteract()) {
      // Frame bit 2 of an actor with flag 2 fires Game.triggerEffect on every tick it is showing.
      if (hasFlags(2) && isInteractable()) {
        Game.triggerEffect(4, 300);
      }
      
      if (this instanceof HeroPlayer) {
        if (isHittable()) {
          if (Game.selectionActive) {
            Game.endSelection();
          } else {
            // The selection list has the player at index 0 followed by every actor slot, null
            // slots included.
            Actor[] trigger = new Actor[Game.actors.length + 1];
            trigger[0] = Game.player;
            
            for (int index = 1; index < trigger.length; index++) {
              trigger[index] = Game.actors[index - 1];
            }
            
            Game.beginSelection(trigger, 1);
          } 
        } 
        
        // Frame bit 8 flips Game.altMode on each tick it is showing.
        if (isLootable()) {
          Game.altMode = !Game.altMode;
        }
      } 
      
      switch (attrs[3]) {
        case 0:
          onIdle();
          break;
        case 1:
          onMove();
          break;
        case 2:
          onAttack();
          break;
        case 3:
          onHurt();
          break;
        case 4:
          onReturn();
          break;
        case 5:
          updateAttacks();
          break;
        case 6:
          onRevive();
          break;
        case 7:
          onDefend();
          break;
        case 8:
          onDead();
          break;
        default:
          handled = false;
      } 
    } 
    
    return handled;
  }
  
  public void onMove() {}
  
  /**
   * Plays the one-shot effect from sheet 2 started by startEffect, advancing it on every draw call
   * until both params are zero again.
   */
  public void drawEffect(javax.microedition.graphics.Graphics g, int x, int y) {
    if (effectActive) {
      SpriteSheet sheet = Game.spriteSheets[2];
      sheet.advanceState(effectId, effectParams);
      sheet.drawSprite(g, effectId, effectParams[0], x, y, false);
      
      if (effectParams[0] == 0 && effectParams[1] == 0) {
        effectActive = false;
      } 
    } 
  }
  
  public final void setDirection(short dir) {
    // Acts only when attrs has a direction slot and the value changes, then calls onStateChanged
    // so subclasses can pick new frames.
    if (attrs.length > 15 && attrs[15] != dir) {
      attrs[15] = dir;
      onStateChanged();
    } 
  }
  
  /**
   * True when the target's position lies inside this actor's bounds from attrs[10..13].
   */
  public boolean isInRangeOf(Actor target) {
    short[] self = getBounds();
    return MathUtil.pointInRect(target.attrs[8], target.attrs[9], self[0], self[1], self[2], self[3]);
  }
  
  /**
   * Waits for the death animation to finish, then clears flag 128, hides the actor with 256 and
   * clears 8 and 16, so targeting and the hit handlers skip it.
   */
  public void onDead() {
    if (isAnimDone()) {
      removeFlags(128);
      addFlags(256);
      removeFlags(8);
      removeFlags(16);
    } 
  }
  
  /**
   * Each call ages the drawn entries by one and raises them 4 pixels per step; an entry is dropped
   * once its age reaches 8. The loop stops after an entry that has risen less than the font
   * ascent, so newer texts neither draw nor age until the one above moves clear. With ascent 16 an
   * entry at age 3 (12 pixels) stops the loop.
   */
  public final void drawFloatTexts(javax.microedition.graphics.Graphics g, int x, int y) {
    byte outOfRange = 0;
    
    for (int index = 0; index < floatingTexts.size(); index++) {
      String[] entry = (String[])floatingTexts.elementAt(index);
      int elapsed = Integer.parseInt(entry[1]);
      
      if (entry[0].startsWith("-")) {
        elapsed++;
        // Text is centred at 15 pixels per character; "-12" is 3 characters, giving a half-width
        // of 22.
        int width = (String.valueOf(entry[0]).length() * 15) >> 1;
        MathUtil.drawDigits(g, Game.damageFont, String.valueOf(entry[0]), new int[] { x - width, y - 25 - elapsed * 4 - 15, width << 1, 15 });
      } else if (entry[0].startsWith("*")) {
        String text = String.valueOf(entry[0]).substring(1, String.valueOf(entry[0]).length());
        elapsed++;
        int width = (text.length() * 12) >> 1;
        MathUtil.drawDigits(g, Game.damageFont, text, new int[] { x - width, y - 25 - elapsed * 4 - 11, width << 1, 11 });
      } else if (entry[0].startsWith("$")) {
        String text = String.valueOf(entry[0]).substring(1, String.valueOf(entry[0]).length());
        elapsed++;
        
        if (elapsed > 4) {
          int width = (text.length() * 12) >> 1;
          MathUtil.drawDigits(g, Game.specialFont, text, new int[] { x - width, y - 25 - elapsed * 4 - 11, width << 1, 11 });
        } else {
          int width = (text.length() * 12) >> 1;
          MathUtil.drawDigits(g, Game.specialFont, text, new int[] { x - width, y - 25 - elapsed * 4 - 11, width << 1, 11 });
        } 
      } else {
        elapsed++;
        
        if (elapsed > 0) {
          MathUtil.drawOutlinedText(g, entry[0], x, y - 20 - elapsed * 4, 33, 15776265, 0);
        }
      } 
      
      // Only the entry at index 0 is removed each call, which relies on the oldest text expiring
      // first.
      if (elapsed >= 8) {
        outOfRange = 1;
      } else {
        entry[1] = String.valueOf(elapsed);
        floatingTexts.setElementAt(entry, index);
      } 
      
      if (elapsed * 4 < g.getFont().getAscent()) {
        break;
      }
    } 
    
    if (outOfRange != 0) {
      floatingTexts.removeElementAt(0);
    }
  }
  
  /**
   * Switches to sequence frameId from its first frame with the counter at zero, and releases any
   * frame hold set by resetAnim.
   */
  public final void setFrame(short frameId) {
    if (hasFlags(1024)) {
      removeFlags(1024);
    }
    
    attrs[7] = frameId;
    animState[1] = 0;
    animState[0] = 0;
  }
  
  /**
   * Deals the first argument minus the second. A negative result becomes 1 while zero stays 0: 5
   * against 8 deals 1, 8 against 8 deals 0.
   */
  public final int applyDamage(int target, int attackerPower) {
    int damage = target - attackerPower;
    
    if (damage < 0) {
      damage = 1;
    }
    
    changeHp(-damage);
    return damage;
  }
  
  public void drawEffects(javax.microedition.graphics.Graphics g, int x, int y) {
    for (int index = 0; index < effects.size(); index++) {
      Effect effect = (Effect)effects.elementAt(index);
      
      if (effect.draw(g, x, y, effect.mode)) {
        // The index is stepped back after a removal so the element that slides into this slot is
        // not skipped.
        effects.removeElementAt(index--);
      }
    } 
  }
  
  public void updateAttacks() {}
  
  public final short directionToPoint(int x, int y) {
    short dirIndex = directionOf(x - attrs[8], y - attrs[9]);
    return dirIndex;
  }
  
  /**
   * Each property is a*L^3/100 + b*L^2/100 + c*L/100 + d/100, each term divided separately. a=2,
   * b=3, c=50, d=500 at level 10 gives 20 + 3 + 5 + 5 = 33. Results over 32767 are logged and then
   * cut to short.
   */
  public short[] getLevelStats(int currentLevel) {
    short[] result = new short[GameTables.propertyCount];
    
    // A negative level or role id returns all zeros.
    if (currentLevel < 0 || attrs[14] < 0) {
      return result;
    }
    
    for (int index = 0; index < result.length; index++) {
      short baseless = GameTables.table[attrs[14]][index][0];
      short growth = GameTables.table[attrs[14]][index][1];
      short multiplier = GameTables.table[attrs[14]][index][2];
      short bonus = GameTables.table[attrs[14]][index][3];
      int value = baseless * currentLevel * currentLevel * currentLevel / 100 + growth * currentLevel * currentLevel / 100 + multiplier * currentLevel / 100 + bonus / 100;
      
      if (value > 32767) {
        System.out.println("\u5c5e\u6027\u503c\u5927\u4e8eshort\u578b\u8303\u56f4\uff0croleId = " + (int)attrs[14] + " ,propertyId = " + index + " , level = " + currentLevel);
      }
      
      result[index] = (short)value;
    } 
    
    return result;
  }
  
  public Actor getTarget() {
    return target;
  }
  
  public final void addFlags(int mask) {
    attrs[2] = (short)(attrs[2] | mask);
  }
  
  public void onDefend() {
    if (isAnimDone()) {
      setState((short)0);
    }
  }
  
  public final void removeFlags(int mask) {
    // XOR with 0xFFFFFFFF inverts the mask, so only those bits are cleared.
    attrs[2] = (short)(attrs[2] & (mask ^ 0xFFFFFFFF));
  }
  
  public void onRevive() {}
  
  public final boolean hasFlags(int mask) {
    return ((attrs[2] & mask) != 0);
  }
  
  public void onReturn() {
    moveToGoal();
  }

  public void onAttack() {}
  
  /**
   * Tests the type flags that attrs[0] selects in Game.typeFlags.
   */
  public final boolean isKind(int sceneId) {
    return hasFlag(Game.typeFlags[attrs[0]], sceneId);
  }
  
  public void setLabelY(int offset) {
    labelY = offset;
  }
  
  public final void setMarker(int markerId) {
    if (this.markerId != markerId) {
      this.markerId = markerId;
    } 
  }
  
  /**
   * Effect ids in sheet 2 start at 21, so index 0 plays id 21. The effect restarts from zero each
   * time.
   */
  public void startEffect(int index) {
    effectActive = true;
    effectId = (short)(index + 21);
    effectParams[0] = 0;
    effectParams[1] = 0;
  }
  
  public boolean canAct() {
    return false;
  }
  
  /**
   * One step of stats[2] in a direction, returning true only when the actor actually moved. Mode
   * 100 skips the tile test and the gate, switch and solid-actor checks, but barriers still apply.
   * A tile code of exactly 32 tries the sideways slide from findFreeTarget.
   */
  public final boolean tryMove(int moveDir) {
    boolean result = true;
    short prevX = attrs[8];
    targetX = prevX;
    short prevY = attrs[9];
    targetY = prevY;
    int saved = Screen.hitTest((byte)1, prevX, prevY);
    Screen.setCell((byte)1, prevX, prevY, (byte)-1);
    nudgeTarget(moveDir);
    
    if (attrs[4] != 100) {
      result = (Screen.getTile(targetX, targetY) == 0);
    }
    
    if (!result && Screen.getTile(targetX, targetY) == 32) {
      int[] alt = findFreeTarget();
      targetX = (short)alt[0];
      targetY = (short)alt[1];
      
      if (Screen.getTile(targetX, targetY) == 0) {
        result = true;
      }
    } 
    
    // Any barrier that refuses the spot ends the scan with no move.
    for (int index = 0; index < Game.actors.length; index++) {
      Actor occupant = Game.actors[index];
      
      if (occupant != null && occupant instanceof Barrier && !((Barrier)occupant).allows(this, targetX, targetY)) {
        result = false;
        break;
      } 
      
      if (attrs[4] != 100) {
        if (occupant != null && occupant instanceof Gate) {
          short[] probe = { 1, 1, 1, 1 };
          short[] box = occupant.getBounds();
          
          // A Walker stepping into a gate stays put. Unless it is a Guardian, it also records its
          // distance to the gate edge, depending on the gate's facing, takes that facing and
          // enters state 2. Gate facing 0, x 40 and box left 30, for example, give reach 11.
          if (MathUtil.pointInRect(targetX, targetY, box[0], box[1], box[2], box[3]) && this instanceof Walker) {
            result = false;
            targetX = attrs[8];
            targetY = attrs[9];
            
            if (!(this instanceof Guardian)) {
              Walker left = (Walker)this;
              
              switch (occupant.attrs[15]) {
                case 0:
                  left.reach = targetX - box[0] + 1;
                  break;
                case 1:
                  left.reach = box[2] - targetX + 1;
                  break;
              } 
              
              left.homeX = attrs[8];
              left.setDirection(occupant.attrs[15]);
              left.setState((short)2);
              result = false;
            } 
            
            break;
          } 
        } 
        
        // Switches are handled the same way as gates.
        if (occupant != null && occupant instanceof Switch) {
          short[] probe = { 1, 1, 1, 1 };
          short[] box = occupant.getBounds();
          
          if (MathUtil.pointInRect(targetX, targetY, box[0], box[1], box[2], box[3]) && this instanceof Walker) {
            result = false;
            targetX = attrs[8];
            targetY = attrs[9];
            
            if (!(this instanceof Guardian)) {
              Walker left = (Walker)this;
              
              switch (occupant.attrs[15]) {
                case 0:
                  left.reach = targetX - box[0] + 1;
                  break;
                case 1:
                  left.reach = box[2] - targetX + 1;
                  break;
              } 
              
              left.homeX = attrs[8];
              left.setDirection(occupant.attrs[15]);
              left.setState((short)2);
              result = false;
            } 
            
            break;
          } 
        } 
        
        // A kind-64 actor with flag 16 blocks any point inside its collision box.
        if (occupant != null && occupant.isKind(64) && occupant.hasFlags(16) && MathUtil.pointInBox(targetX, targetY, occupant.getCollisionBox())) {
          result = false;
          break;
        } 
      } 
    } 
    
    if (!result) {
      targetX = attrs[8];
      targetY = attrs[9];
    } else {
      setPosition(targetX, targetY);
    } 
    
    boolean moved = (prevX != targetX || targetY != prevY);
    if (!moved) {
      result = false;
    }
    
    Screen.setCell((byte)1, targetX, targetY, (byte)saved);
    return result;
  }

  /**
   * Hp at or below zero sets flag 128, which interactWith and tickStatus use to start death; a
   * Monster also drops to mode 0. The clamp then leaves hp at 0. Healing does not clear flag 128.
   */
  public final void changeHp(int delta) {
    stats[4] += delta;
    
    if (stats[4] <= 0) {
      addFlags(128);
      
      if (this instanceof Monster) {
        setMode((short)0);
      } 
    } 
    
    clampStats();
  }
  
  public final void changeMp(int delta) {
    stats[6] += delta;
    clampStats();
  }
  
  public boolean isFrozen() {
    return false;
  }
  
  /**
   * Moves distance pixels along the facing angle. Targets on or past a map edge are pulled to 8
   * pixels inside, so x -3 becomes 8. Barriers and solid kind-64 actors block in every mode, and
   * the tile must be 0. There is no gate handling or sliding here, and the layer-1 cell code
   * follows the actor as in tryMove.
   */
  public final boolean moveBy(int distance) {
    boolean result = false;
    int moveY = MathUtil.projectY(distance, facing);
    int moveX = MathUtil.projectX(distance, facing);
    short prevX = attrs[8];
    targetX = prevX;
    short prevY = attrs[9];
    targetY = prevY;
    int tileCode = Screen.hitTest((byte)1, prevX, prevY);
    Screen.setCell((byte)1, prevX, prevY, (byte)-1);
    targetX = (short)(moveX + targetX);
    targetY = (short)(moveY + targetY);
    
    if (targetX <= 0) {
      targetX = 8;
    } else if (targetX >= Screen.getMapWidth()) {
      targetX = (short)(Screen.getMapWidth() - 8);
    } 
    
    if (targetY <= 0) {
      targetY = 8;
    } else if (targetY >= Screen.getMapHeight()) {
      targetY = (short)(Screen.getMapHeight() - 8);
    } 
    
    byte freeCell = 1;
    
    for (int index = 0; index < Game.actors.length; index++) {
      Actor occupant = Game.actors[index];
      
      if (occupant != null && occupant instanceof Barrier && !((Barrier)occupant).allows(this, targetX, targetY)) {
        freeCell = 0;
        break;
      } 
      
      if (occupant != null && occupant.isKind(64) && occupant.hasFlags(16) && MathUtil.pointInBox(targetX, targetY, occupant.getCollisionBox())) {
        freeCell = 0;
        break;
      } 
    } 
    
    if (freeCell != 0 && Screen.getTile(targetX, targetY) == 0) {
      attrs[8] = targetX;
      attrs[9] = targetY;
      result = true;
    } 
    
    Screen.setCell((byte)1, attrs[8], attrs[9], (byte)tileCode);
    return result;
  }
}

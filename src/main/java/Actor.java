/*
 * Actor is the abstract base for world objects, keeping position in fixed point with 8 fractional
 * bits, velocity, animation state, a 12-entry hit box, a stats array and nine timed status slots.
 * Subclasses supply updateLogic, onFrame and paint. Movement runs stepPhysics, then
 * resolveMovement with resolveCollision and findGroundY, then computeSurroundFlags and
 * applyMovement against the TileMap. The flags computeSurroundFlags writes are static and shared
 * by every actor, so they hold only until the next actor runs it. The persistent record of each
 * actor sits in GameWorld.paramStore at paramBase[actorId]. The static tmpBoxA and tmpBoxB are
 * overwritten by many methods here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor {
   /**
    * Position in the world's actor list. release sets it to -1, and bindSlot only binds while it
    * is negative.
    */
   public int slot;
   /**
    * Selects this actor's record in GameWorld.paramStore through paramBase. A negative id means no
    * record: getParam returns 0 and setParam does nothing.
    */
   public int actorId;
   public int classId;
   public int groupId;
   /**
    * World position with 8 fractional bits. setPosition(10, 3) stores 2560 and 768, and getBox
    * shifts right by 8 to get pixels back.
    */
   public int posX;
   public int posY;
   /**
    * Velocity in the same fixed point. applyMovement adds acceleration to it each step, after the
    * position has moved.
    */
   public int velX;
   public int velY;
   public int accelX;
   public int accelY;
   public int zOrder;
   public int waitTicks;
   public int direction;
   public int animId;
   public int actionId;
   public int frameIndex;
   /**
    * Counts up by getSpeedDivisor in updateAnimation until the frame's delay runs out. setAction
    * may set it to -1.
    */
   public int frameTicks;
   /**
    * Offsets from the position: 0-3 are the body box (left, top, right, bottom), 4-7 the second
    * box, 8 and 9 horizontal anchors, 10 and 11 the body centre. refreshFrame fills them and
    * getBox reads them.
    */
   public short[] hitBox;
   /**
    * Shared scratch boxes. getBox, takeHit, applyDamage and others overwrite them, so a caller
    * must not keep their contents across such calls.
    */
   public static short[] tmpBoxA;
   public static short[] tmpBoxB;
   public int[] extraParams;
   public int cooldown;
   public short[] stats;
   public int stunTicks;
   public boolean onGround;
   public boolean slowed;
   public Actor linkedActor;
   /**
    * Each entry is a String[7] built by addFloatingText and aged by drawFloatingTexts.
    */
   public static Vector floatingTexts;
   public ItemFactory actionTable;
   public String label;
   /**
    * Parallel to bonusAmounts. resetBonuses takes slot 1 back out of stats[5] and slot 2 out of
    * stats[20] while the timer is positive.
    */
   public int[] bonusTimers;
   public int[] bonusAmounts;
   public static byte shakeLevel;
   public int prevDirection;
   public short hitDuration;
   /**
    * setFlag, clearFlag and hasFlag touch only the low 30 bits. bindSlot loads the whole word from
    * param 2 and deactivate writes part of it back.
    */
   public int stateFlags;
   /**
    * Index of this actor's script in the active script group, or -1 for none. While it is set and
    * a script is active, release refuses.
    */
   public int scriptPos;
   public int scriptStep;
   /**
    * Displacement waiting for applyMovement, which clears it after use.
    */
   public int stepX;
   public int stepY;
   /**
    * Body box in world pixels, taken at the start of the collision path in stepPhysics.
    */
   public short[] boundsBox;
   /**
    * Left, top, right and bottom limits in world pixels for resolveCollision. setClip(null) widens
    * them to plus or minus 32767 and clears hasClip.
    */
   public short[] clipRect;
   public boolean hasClip;
   /**
    * stepPhysics takes the collision path only when bit 16777216 is set. Bit 32 stops
    * applyMovement, and bits 1, 8 and 16 change how resolveMovement treats a hit.
    */
   public int moveFlags;
   /**
    * One-shot extra displacement. resolveMovement adds it to the velocity and then zeroes it, and
    * applyPendingMove writes it.
    */
   public int pendingX;
   public int pendingY;
   public boolean facingLeft;
   /**
    * Bits from the last resolveMovement: 4 for a horizontal hit and 8 for a vertical or ground
    * hit, plus 1, 2, 64, 128 and 256 for the probe and slope cases.
    */
   public int hitResult;
   private int[] resolvedBox;
   private int[] originalBox;
   private short[] scratchBox;
   /**
    * Used by resolveCollision to pull a moved edge back to a tile boundary: a left or top edge
    * goes to (tile + 1) * 16 and a right or bottom edge to tile * 16 - 1.
    */
   private static final short[] cornerSign;
   private static final short[] cornerOffset;
   /**
    * Sets of tile numbers: getTileFlags tests 1 << tile against each. getTileFlags also rewrites
    * blockMaskA for every call.
    */
   public static int blockMaskA;
   public static int blockMaskB;
   public static int blockMaskC;
   public boolean hitWall;
   /**
    * Written by computeSurroundFlags and read by applyMovement and checkOnPlatform. Because they
    * are static they describe whichever actor ran computeSurroundFlags last.
    */
   public static boolean slowMotion;
   public static boolean snapX;
   public static boolean hitLeftEdge;
   public static boolean edgeBlockedX;
   public static boolean snapY;
   public static boolean blockedBelow;
   public static boolean blockedAbove;
   public static boolean hazardAbove;
   public static boolean clampedBounds;
   public static boolean outOfBounds;
   public static boolean hazardFlag;
   public static int frameCounter;
   public static boolean inWater;
   public static int waterLineY;
   public boolean lockSlow;
   public static boolean nearTopTile;
   public boolean hasLevelUp;
   public int cycleCounter;
   public short[] spriteFrames;
   public byte[][] animScripts;
   public byte[][] altScripts;
   public short sortKey;
   public short lastCommand;
   public byte[] payload;
   public boolean isTalking;
   public static final byte[] stateCodes;
   public int bonusBits;
   public int bonusBitsAlt;
   public static int tickCount;
   public static int lastTick;
   /**
    * Filled by setupAttackParams: [0] damage, [1] and [2] the sprite knockback values, [3] hit
    * pause, [4] 1 for a strong hit. applyPendingAttack consumes them.
    */
   public short[] actionParams;
   /**
    * Nine status slots sharing one index: actionTimers counts down in tickActions and actionValues
    * holds the periodic amount.
    */
   public boolean[] actionActive;
   public int[] actionTimers;
   public int[] actionValues;
   /**
    * Action of the class-57 sprite drawn for each status slot. -1 draws nothing.
    */
   public static final byte[] actionSprites;
   public short[][] actionSpriteFrames;
   public static final short[] levelUpPos;
   /**
    * Indexed like actionActive. getStatusColor finds a name's colour by matching the very same
    * String object.
    */
   private static String[] statusNames;
   private static int[] statusColors;
   /**
    * -1 means none. Otherwise drawEffect passes effectSlot - 1 to GameWorld.drawEffectIcon.
    */
   public int effectSlot;
   public static final String[] chatLines;
   public boolean onPlatform;
   /**
    * While it is non-null, updateScreenPos leaves the camera alone.
    */
   public static Actor currentActor;

   /**
    * Allocates the fixed-size arrays once per object. slot keeps its default 0 here, so bindSlot
    * refuses this object until slot is set negative.
    */
   public Actor() {
      this.hitBox = new short[12];
      this.extraParams = new int[8];
      this.stats = new short[30];
      this.label = "";
      this.bonusTimers = new int[7];
      this.bonusAmounts = new int[7];
      this.scriptStep = 0;
      this.boundsBox = new short[4];
      this.clipRect = new short[4];
      this.resolvedBox = new int[4];
      this.originalBox = new int[4];
      this.scratchBox = new short[4];
      this.hitWall = false;
      this.cycleCounter = -1;
      this.lastCommand = 0;
      this.actionParams = new short[5];
      this.actionActive = new boolean[9];
      this.actionTimers = new int[9];
      this.actionValues = new int[9];
      this.actionSpriteFrames = new short[9][2];
      this.effectSlot = -1;
   }

   public void reset() {
      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.stunTicks = 0;
      // zOrder comes from a per-class table, so classId must be set before reset.
      this.zOrder = GameWorld.classZOrder[this.classId];
      this.waitTicks = 0;
      // Setting this flag before setAction makes setAction run loadActionFrame, so the action's
      // keyframe velocity replaces the zeros written just above.
      this.setFlag(1090519040);

      for(int i = 0; i < this.extraParams.length; ++i) {
         this.extraParams[i] = 0;
      }

      this.scriptPos = -1;
      this.linkedActor = null;
      this.setAction(this.actionId);
      // Enters the actor into the world's lists, after its action and box are ready.
      GameWorld.linkActor(this);
      this.setFlag(1074266112);
      this.slowed = false;
      this.cooldown = 0;
      this.isTalking = false;
      // Takes back any bonus still applied to stats[5] or stats[20].
      this.resetBonuses();
   }

   /**
    * Claims a free actor object for world entry id. It refuses when the object already has a slot.
    * With force off, it also refuses when the stored flags already hold the -2147483646 bits,
    * which deactivate and updateCutsceneStarter set.
    */
   public final boolean bindSlot(int slotIndex, int id, boolean force) {
      if(this.slot >= 0) {
         return false;
      } else {
         this.actorId = id;
         if(this.actorId >= 0) {
            // The stored flags are loaded before the check below, so a record that deactivate or
            // updateCutsceneStarter marked earlier is refused unless force is true.
            this.stateFlags = this.getParam(2);
            if(!force && this.hasFlag(-2147483646)) {
               return false;
            }

            this.classId = this.getParam(0);
            // Params 8 and 9 hold pixel coordinates, so they are shifted into the fixed-point
            // position.
            this.posX = this.getParam(8) << 8;
            this.posY = this.getParam(9) << 8;
            this.groupId = this.getParam(5);
            this.animId = GameWorld.classAnimIds[this.classId];
            if(Checker.debugEnabled && this.hasFlag(-2147483640) && this.animId > 0 && GameWorld.sprites[this.animId] == null) {
               System.out.println("you are a foolish pig");
               System.out.println(new StringBuffer().append("m_classID>>=").append(this.classId).append("   Animationsi's flag is not seleceted").toString());
            }

            this.actionId = this.getParam(7);
            this.direction = this.getParam(3);
         } else {
            // An object with no record gets this fixed flag word instead of one from paramStore.
            this.stateFlags = -2147483636;
         }

         // slot is written only on the two success paths, so a refused call leaves the object
         // free.
         this.slot = slotIndex;
         return true;
      }
   }

   public final void clearTargets() {
      // Drops every reference the hero holds to this actor, so the hero does not keep aiming at it
      // after deactivate.
      if(GameWorld.hero.leftTarget == this) {
         GameWorld.hero.leftTarget = null;
      }

      if(GameWorld.hero.rightTarget == this) {
         GameWorld.hero.rightTarget = null;
      }

      if(GameWorld.hero.linkedActor == this) {
         GameWorld.hero.linkedActor = null;
      }

      if(this.linkedActor != null) {
         this.linkedActor = null;
      }

   }

   public final void mirror() {
      short left = this.hitBox[0];
      short right = this.hitBox[2];
      // Moves the position so the body box keeps its world place when it is flipped. With left -8,
      // right 12 and posX at pixel 100, posX becomes 104 and the box becomes -12..8, still
      // covering 92..112.
      this.posX += left + right << 8;
      this.setBoxValue(0, -right);
      this.setBoxValue(2, -left);
      short anchorA = this.hitBox[8];
      short anchorB = this.hitBox[9];
      this.setBoxValue(8, -anchorA);
      this.setBoxValue(9, -anchorB);
      short attackLeft = this.hitBox[4];
      // The second box swaps and negates its horizontal edges in the same way. Only the position
      // shift above is tied to the body box.
      this.setBoxValue(4, -this.hitBox[6]);
      this.setBoxValue(6, -attackLeft);
      this.setMoveDirection(-this.getFacingSign());
      this.velX = -this.velX;
      this.accelX = -this.accelX;
   }

   public boolean takeHit(int damage, int kind) {
      // A hit is ignored while stunned or once stats[0] is zero or below.
      if(this.stunTicks <= 0 && this.stats[0] > 0) {
         this.setFlag(1074790400);
         if(Checker.boostEnabled && this.hasClassFlag(1)) {
            damage *= 100;
         }

         // showKind -1 stops applyDamage from adding floating text, because the hit effect spawned
         // below shows the number.
         this.applyDamage(-damage, -1);
         this.getBox(1, tmpBoxA);
         if(kind == 1) {
            // (left + right) << 7 equals the box centre shifted by 8: for left 90 and right 110 it
            // gives 25600, which is pixel 100.
            Actor.spawnHitEffect(1, tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[1] << 8, damage);
         } else {
            Actor.spawnHitEffect(0, tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[1] << 8, damage);
         }

         return true;
      } else {
         return false;
      }
   }

   public final boolean collidesWith(Actor other) {
      if(other != null) {
         // Tests this actor's second box (entries 4-7) against the other actor's body box.
         this.getBox(2, tmpBoxA);
         other.getBox(1, tmpBoxB);
         return GameUtils.rectsIntersect(tmpBoxA, tmpBoxB);
      } else {
         return false;
      }
   }

   public boolean changeDirection(int dir) {
      // -1 means no change and is refused.
      if(dir == -1) {
         return false;
      } else {
         // Restarting cycleCounter and waitTicks makes any timing based on advanceCycle begin
         // again in the new direction.
         this.cycleCounter = -1;
         setWorldParam(this.actorId, (short)3, dir);
         this.prevDirection = this.direction;
         this.direction = dir;
         this.waitTicks = 0;
         return true;
      }
   }

   public final boolean setAction(int newAction) {
      // Both the sprite and the action must be valid. Otherwise nothing changes and false is
      // returned.
      if(this.animId >= 0 && newAction >= 0) {
         Sprite sprite = GameWorld.sprites[this.animId];
         this.actionId = newAction;
         // Under this flag the action plays backwards, so it starts on its last frame.
         if(this.hasFlag(1207959552)) {
            this.frameIndex = sprite.frameCounts[this.actionId] - 1;
         } else {
            this.frameIndex = 0;
         }

         if(this.hasFlag(1342177280)) {
            // A frameTicks of -1 keeps the first frame held, because updateAnimation does not add
            // to the counter under this same flag.
            this.frameTicks = -1;
         } else {
            this.frameTicks = 0;
         }

         // Clears the end flag that updateAnimation raises when an action finishes.
         this.clearFlag(1140850688);
         this.refreshFrame();
         // Keyframe velocity is loaded only when the flag is already set. setAction sets it on
         // exit, so each later call reloads velocity.
         if(this.hasFlag(1090519040)) {
            this.stepY = 0;
            this.stepX = 0;
            this.loadActionFrame();
         }

         this.setFlag(1090519040);
         this.hitDuration = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Advances one tick of frame timing. A frame lasts (delay + hitDuration) * 2 ticks, where delay
    * is the 5-bit field at bit 10 of the frame's cell word. frameTicks grows by 2 per tick
    * normally and by 1 in slow mode or when slowed. For example, delay 3 and hitDuration 0 hold a frame
    * for 6 counts, which is 3 ticks normally.
    */
   public final void updateAnimation() {
      // The flag tested here is the one tryAction sets for status 1, so that status freezes the
      // animation until endAction clears it.
      if(this.animId >= 0 && this.actionId >= 0 && !this.hasFlag(1077936128)) {
         Sprite sprite = GameWorld.sprites[this.animId];
         int delay;
         if(!this.hasFlag(1207959552)) {
            // Under this flag the counter does not advance and the end flag goes up at once. The
            // frame then moves on only if its delay and hitDuration are both zero and frameTicks
            // is not negative.
            if(!this.hasFlag(1342177280)) {
               this.frameTicks += this.getSpeedDivisor();
            } else {
               this.setFlag(1140850688);
            }

            short offset = sprite.pieceStart[this.actionId];
            try {
               delay = sprite.cellData[offset + (this.frameIndex << 1)] >> 10 & '\u001f';
               if(this.frameTicks < (delay + this.hitDuration) * 2) {
                  return;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
               System.out.println(new StringBuffer().append("classID===").append(this.classId).append("&&&m_animationID=").append(this.animId).append("***m_actionID=").append(this.actionId).append("$$$m_actorID==").append(this.actorId).toString());
               System.out.println(new StringBuffer().append("m_actionSequenceID =").append(this.frameIndex).toString());
               System.out.println(new StringBuffer().append("offset =").append(offset).toString());
               System.out.println(new StringBuffer().append("count=").append(sprite.frameCounts[this.actionId]).toString());
            }

            this.frameTicks = 0;
            this.hitDuration = 0;
            ++this.frameIndex;
            // A frame still inside the action becomes current and its boxes are refreshed.
            if(this.frameIndex < sprite.frameCounts[this.actionId]) {
               this.refreshFrame();
               return;
            }

            this.setFlag(1140850688);
            // Past the last frame the end flag is set. Under this flag playback holds on the last
            // frame; otherwise it wraps to frame 0.
            if(this.hasFlag(1107296256)) {
               --this.frameIndex;
               return;
            }

            this.frameIndex = 0;
            this.refreshFrame();
            return;
         }

         // reversed playback
         if(!this.hasFlag(1342177280)) {
            this.frameTicks += this.getSpeedDivisor();
         } else {
            this.setFlag(1140850688);
         }

         // Reversed playback uses the same timing, walks frameIndex down and wraps to the last
         // frame.
         short offset = sprite.pieceStart[this.actionId];
         try {
            delay = sprite.cellData[offset + (this.frameIndex << 1)] >> 10 & '\u001f';
            if(this.frameTicks < (delay + this.hitDuration) * 2) {
               return;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         this.frameTicks = 0;
         this.hitDuration = 0;
         --this.frameIndex;
         if(this.frameIndex >= 0) {
            this.refreshFrame();
            return;
         }

         this.setFlag(1140850688);
         if(this.hasFlag(1107296256)) {
            ++this.frameIndex;
            return;
         }

         this.frameIndex = sprite.frameCounts[this.actionId] - 1;
         this.refreshFrame();
      }

   }

   public final boolean release() {
      if(this.slot < 0) {
         return false;
      } else if(GameWorld.activeScript >= 0 && this.scriptPos >= 0) {
         return false;
      } else if(this.hasFlag(-2147483392)) {
         return false;
      } else {
         // Only slot is cleared. Flags and the stored record stay as they are.
         this.slot = -1;
         return true;
      }
   }

   public final void setMoveDirection(int dir) {
      // Zero leaves the facing bit as it is. faceTowards relies on this, so an actor at the same x
      // keeps its facing.
      if(dir > 0) {
         this.setFlag(-2147483647);
      } else if(dir < 0) {
         this.clearFlag(-2147483647);
      }

   }

   public final int getFacingSign() {
      // Masked by hasFlag, -2147483647 tests bit 0. refreshFrame and loadActionFrame mirror boxes
      // and velocity when that bit is set.
      return this.hasFlag(-2147483647)?1:-1;
   }

   public final void faceTowards(Actor other) {
      this.setMoveDirection(other.posX - this.posX);
   }

   public static int signOf(int value) {
      // Zero maps to -1 and any other value, negative ones included, maps to 1.
      return value == 0?-1:1;
   }

   public final void setPosition(int x, int y) {
      this.posX = x << 8;
      this.posY = y << 8;
   }

   public final boolean isFacing(Actor other) {
      // XOR of the x distance with the facing sign is negative when their signs differ. At x 100
      // facing +1 against an actor at 200, the distance -100 gives a negative result, so this
      // returns true.
      return (this.posX - other.posX ^ this.getFacingSign()) < 0;
   }

   public final boolean hasFlag(int flag) {
      // Only the low 30 bits are compared, and every requested bit must be set. For example
      // -2147483640 becomes 8.
      flag &= 1073741823;
      return (this.stateFlags & flag) == flag;
   }

   public final void setFlag(int flag) {
      this.stateFlags |= flag & 1073741823;
   }

   public final void clearFlag(int flag) {
      this.stateFlags &= ~(flag & 1073741823);
   }

   public final boolean hasClassFlag(int flag) {
      // Unlike hasFlag, any one matching bit in the class table is enough.
      return (GameWorld.classFlags[this.classId] & flag) != 0;
   }

   public final void setParam(short index, int value) {
      if(this.actorId >= 0) {
         // The index is cut to 8 bits and offset by this actor's base. The value is truncated to a
         // short.
         GameWorld.paramStore[(index & 255) + GameWorld.paramBase[this.actorId]] = (short)value;
      }
   }

   public final short getParam(int index) {
      return this.actorId < 0?(short)0:GameWorld.paramStore[(index & 255) + GameWorld.paramBase[this.actorId]];
   }

   public final void updateCutsceneStarter() {
      // Fires when the flag is set or when the hero's body overlaps this actor's stored rectangle,
      // but only while the hero is alive.
      if((this.hasFlag(-2147483616) || this.overlapsStatic(GameWorld.hero)) && GameWorld.hero.stats[0] > 0) {
         if(GameWorld.targetActor != null && GameWorld.targetActor != this) {
            // A different previous target loses its script and is deactivated before this actor
            // takes over.
            GameWorld.targetActor.scriptPos = -1;
            GameWorld.targetActor.deactivate(false);
         }

         // Marks the record so bindSlot refuses it later unless forced.
         this.setFlag(-2147483646);
         GameWorld.activeScript = GameWorld.findScriptGroup(this.actorId);
         GameWorld.targetId = this.actorId;
         GameWorld.targetActor = this;
         // scriptTime -1 restarts the script clock for the new target.
         GameWorld.scriptTime = -1;
      }

   }

   // Script entries are 9 bytes: time, event, text index, x, y, flags.
   public final void stepScript() {
      byte[] script = GameWorld.scriptTable[GameWorld.activeScript][this.scriptPos];
      // Entries are 9 bytes each, so this is the entry count used to stop interpolation at the
      // last entry.
      int scriptLength = script.length / 9;

      int entryOffset;
      byte flags;
      while(true) {
         // The loop moves scriptStep back or forth until scriptTime matches an entry or falls
         // between two.
         entryOffset = this.scriptStep * 9;
         flags = script[entryOffset + 8];
         // On an exact time match, entry floatingTexts are applied only on every third world tick.
         if(GameWorld.scriptTime == GameWorld.readScriptShort(script[entryOffset + 0], script[entryOffset + 0 + 1])) {
            if(GameWorld.tickCounter % 3 == 0) {
               // Flag bit 2 clears actor flag 8 and leaves it set otherwise. Flag bit 1 sets the
               // facing bit.
               if((flags & 2) == 2) {
                  this.clearFlag(-2147483640);
               } else {
                  this.setFlag(-2147483640);
               }

               if((flags & 1) == 1) {
                  this.setFlag(-2147483647);
               } else {
                  this.clearFlag(-2147483647);
               }

               // Flag bit 8 ends the script for this actor at once.
               if((flags & 8) == 8) {
                  this.scriptPos = -1;
                  return;
               }

               // Flag bit 4 removes every actor except the current target.
               if((flags & 4) == 4 && this.actorId != GameWorld.targetId) {
                  this.scriptPos = -1;
                  this.deactivate(false);
                  return;
               }

               // The event byte also becomes the new action at the end of this block.
               int eventId = script[entryOffset + 2] & 255;
               this.posX = GameWorld.readScriptShort(script[entryOffset + 4], script[entryOffset + 4 + 1]) << 8;
               this.posY = GameWorld.readScriptShort(script[entryOffset + 6], script[entryOffset + 6 + 1]) << 8;
               byte selector;
               // A negative text index shows no speech bubble.
               boolean hasText = (selector = script[entryOffset + 3]) >= 0;
               // Only class 39 turns event numbers into world commands.
               if(this.classId == 39) {
                  if(eventId == 1) {
                     GameWorld.setDoorState(true);
                  } else if(eventId == 2) {
                     GameWorld.setDoorState(false);
                  } else if(eventId == 3) {
                     GameWorld.eventCode = 0;
                  } else if(eventId == 7) {
                     GameWorld.speechBubble = null;
                  }

                  if(eventId == 9) {
                     GameWorld.setMapMode(1);
                  } else if(eventId == 10) {
                     GameWorld.setMapMode(2);
                  } else if(eventId == 11) {
                     GameWorld.setMapMode(0);
                  } else if(eventId == 12) {
                     GameWorld.eventFlag = false;
                  } else if(eventId == 13) {
                     GameWorld.eventFlag = true;
                  } else if(this.animId == 3) {
                     GameWorld.clearScene();
                  }
               }

               if(hasText && chatLines[selector] != null) {
                  GameWorld.speechBubble = GameWorld.makeBubble(chatLines[selector], MathTables.font, 160);
               }

               this.setAction(eventId);
            }
            break;
         }

         // The search stops when scriptTime is past the last entry, or lies strictly between this
         // entry and the next.
         if(GameWorld.scriptTime > (GameWorld.readScriptShort(script[script.length - 9 + 0], script[script.length - 9 + 0 + 1]) & '\uffff') || GameWorld.scriptTime > GameWorld.readScriptShort(script[entryOffset + 0], script[entryOffset + 0 + 1]) && GameWorld.scriptTime < GameWorld.readScriptShort(script[entryOffset + 0 + 9], script[entryOffset + 0 + 1 + 9])) {
            break;
         }

         // Before the first entry, actor flag 8 is cleared and the step resets to 0.
         if(GameWorld.scriptTime < GameWorld.readScriptShort(script[entryOffset + 0], script[entryOffset + 0 + 1])) {
            --this.scriptStep;
            if(this.scriptStep < 0) {
               this.clearFlag(-2147483640);
               this.scriptStep = 0;
               return;
            }
         } else if(GameWorld.scriptTime >= GameWorld.readScriptShort(script[entryOffset + 0 + 9], script[entryOffset + 0 + 1 + 9])) {
            ++this.scriptStep;
         }
      }

      // With no velocity or acceleration, the position is interpolated along the script path.
      // Otherwise the actor moves by its own physics.
      if(this.velX == 0 && this.velY == 0 && this.accelX == 0 && this.accelY == 0) {
         // interpolate between this entry and the next one
         if(this.scriptStep < scriptLength - 1) {
            short startX = GameWorld.readScriptShort(script[entryOffset + 4], script[entryOffset + 4 + 1]);
            short startY = GameWorld.readScriptShort(script[entryOffset + 6], script[entryOffset + 6 + 1]);
            short endX = GameWorld.readScriptShort(script[entryOffset + 4 + 9], script[entryOffset + 4 + 9 + 1]);
            short endY = GameWorld.readScriptShort(script[entryOffset + 6 + 9], script[entryOffset + 6 + 9 + 1]);
            // Script times count three world ticks each. With times 10 and 20, x going from 0 to
            // 60 and tickCounter at 45, span is 30, elapsed is 15 and x becomes 30.
            int span = (GameWorld.readScriptShort(script[entryOffset + 0 + 9], script[entryOffset + 0 + 1 + 9]) - GameWorld.readScriptShort(script[entryOffset + 0], script[entryOffset + 0 + 1])) * 3;
            int elapsed = GameWorld.tickCounter - GameWorld.readScriptShort(script[entryOffset + 0], script[entryOffset + 0 + 1]) * 3;
            int linX = startX + (endX - startX) * elapsed / span;
            int linY = startY + (endY - startY) * elapsed / span;
            this.posX = linX << 8;
            this.posY = linY << 8;
         }

      } else {
         this.velX += this.scaleBySpeed(this.accelX);
         this.velY += this.scaleBySpeed(this.accelY);
         this.posX += this.scaleBySpeed(this.velX);
         this.posY += this.scaleBySpeed(this.velY);
      }
   }

   public final boolean overlapsAt(Actor other) {
      this.getBox(1, tmpBoxA);
      // Compares the two body boxes at their current positions.
      other.getBox(1, tmpBoxB);
      return GameUtils.rectsIntersect(tmpBoxA, tmpBoxB);
   }

   public final boolean overlapsStatic(Actor other) {
      other.getBox(1, tmpBoxA);
      // Uses the rectangle stored in params 10-13 rather than this actor's live box, so the test
      // does not depend on where the actor is.
      copyBoxFromWorld(this.actorId, tmpBoxB);
      return GameUtils.rectsIntersect(tmpBoxA, tmpBoxB);
   }

   public final void refreshFrame() {
      Sprite sprite = GameWorld.sprites[this.animId];
      if(sprite == null) {
         System.out.println(new StringBuffer().append("------------------------------对象动画为空！ m_animationID = ").append(this.animId).append(", classId = ").append(this.classId).append(", m_actorID = ").append(this.actorId).toString());
      }

      // Type 1 feeds the body box and type 2 the second box.
      short[] frameA = sprite.getFrameBox((byte)1, this.actionId, this.frameIndex);
      short[] frameB = sprite.getFrameBox((byte)2, this.actionId, this.frameIndex);
      this.setBoxValue(1, frameA[1]);
      this.setBoxValue(3, frameA[3]);
      this.setBoxValue(5, frameB[1]);
      this.setBoxValue(7, frameB[3]);
      this.setBoxValue(11, frameA[1] + frameA[3] >> 1);
      // When the facing bit is set, horizontal edges are negated and swapped. A frame box from -5
      // to 9 becomes -9 to 5.
      if(this.hasFlag(-2147483647)) {
         this.setBoxValue(0, -frameA[2]);
         this.setBoxValue(2, -frameA[0]);
         this.setBoxValue(4, -frameB[2]);
         this.setBoxValue(6, -frameB[0]);
         this.setBoxValue(8, -frameA[0]);
         this.setBoxValue(9, -frameA[2]);
         this.setBoxValue(10, -(frameA[2] + frameA[0] >> 1));
      } else {
         this.setBoxValue(0, frameA[0]);
         this.setBoxValue(2, frameA[2]);
         this.setBoxValue(4, frameB[0]);
         this.setBoxValue(6, frameB[2]);
         this.setBoxValue(8, frameA[0]);
         this.setBoxValue(9, frameA[2]);
         this.setBoxValue(10, frameA[2] + frameA[0] >> 1);
      }

   }

   public final void setBoxValue(int index, int value) {
      this.hitBox[index] = (short)value;
   }

   public final void getBox(int side, short[] out) {
      // Side 1 selects the body box and any other value selects the second box.
      int offset = side == 1?0:4;
      System.arraycopy(this.hitBox, offset, out, 0, 4);
      // Turns the relative offsets into world pixels by adding the pixel position.
      GameUtils.moveRect(out, this.posX >> 8, this.posY >> 8);
   }

   public final void copyBox(int side, short[] out) {
      // Same as getBox but the result stays relative to the position.
      int offset = side == 1?0:4;
      System.arraycopy(this.hitBox, offset, out, 0, 4);
   }

   public final boolean tryUseSkill(boolean specialOnly) {
      // Skills fire only on a hit frame of the current action, at the start of that frame.
      if(!this.canAct()) {
         return false;
      } else {
         int skillId = 0;
         // The success roll is made once, before the skill is chosen.
         int chance = GameUtils.randomInt(0, 100);
         if(!specialOnly) {
            Vector candidates = new Vector(8);

            // Skills 10 to 16 take part while their stat is positive, and the stat value is the
            // weight.
            for(int statIndex = 10; statIndex < 17; ++statIndex) {
               if(this.stats[statIndex] > 0) {
                  candidates.addElement(new Integer(statIndex));
               }
            }

            if(candidates.size() < 1) {
               return false;
            }

            int[] weights = new int[candidates.size()];
            int totalWeight = 0;

            for(int index = 0; index < weights.length; ++index) {
               weights[index] = this.stats[((Integer)candidates.elementAt(index)).intValue()];
               totalWeight += weights[index];
            }

            // weighted random pick among the available skills
            int roll = GameUtils.randomInt(1, totalWeight);
            int running = 0;
            int chosen = 0;

            for(int scan = 0; scan < weights.length; ++scan) {
               // With weights 3 for stat 10 and 5 for stat 12, a roll of 3 picks stat 10 and a
               // roll of 4 picks stat 12.
               if(roll > running && roll <= running + weights[scan]) {
                  chosen = scan;
                  break;
               }

               running += weights[scan];
            }

            skillId = ((Integer)candidates.elementAt(chosen)).intValue();
         } else {
            // The special path uses only skill 17 and needs its level to be at least 1.
            if(this.stats[17] < 1) {
               return false;
            }

            skillId = 17;
         }

         // Element 0 of calcBonus is the success chance, and subtracting 10 turns the stat index
         // into the projectile kind.
         if(chance < ItemFactory.calcBonus(skillId - 10, this.stats[skillId])[0]) {
            skillId -= 10;
            this.spawnProjectile(skillId, this.getEffectDuration(skillId), this.getEffectAmount(skillId), this.getEffectSpeed(skillId));
            return true;
         } else {
            return false;
         }
      }
   }

   public final boolean tryUseSecondarySkill(Actor target) {
      int skillId = 0;
      int chance = GameUtils.randomInt(0, 100);
      Vector candidates = new Vector(8);

      for(int statIndex = 10; statIndex <= 18; ++statIndex) {
         // Only stats 11, 14, 15, 16 and 18 qualify, and one is picked with equal chance.
         if(this.stats[statIndex] > 0 && (statIndex == 14 || statIndex == 11 || statIndex == 16 || statIndex == 15 || statIndex == 18)) {
            candidates.addElement(new Integer(statIndex));
         }
      }

      if(candidates.size() < 1) {
         return false;
      } else {
         skillId = ((Integer)candidates.elementAt(GameUtils.randomInt(0, candidates.size() - 1))).intValue();
         skillId -= 10;
         // The chance uses the level in stats[19] instead of the skill's own stat.
         if(chance < ItemFactory.calcBonus(skillId, this.stats[19])[0]) {
            // The status goes onto the target with this actor's duration and amount.
            target.tryAction(skillId, this.getEffectDuration(skillId), this.getEffectAmount(skillId));
            return true;
         } else {
            return false;
         }
      }
   }

   public final void spawnProjectile(int kind, int duration, int amount, int speed) {
      int offsetY = 0;
      int offsetX = 0;
      this.copyBox(1, tmpBoxA);
      this.copyBox(2, tmpBoxB);
      // && binds tighter than ||, so kind 4 starts at mid-body height only when the shooter is not
      // class 54. Kinds 2 and 7 always start there.
      if(kind == 2 || kind == 4 && this.classId != 54 || kind == 7) {
         offsetY = (tmpBoxA[1] + tmpBoxA[3]) / 2;
      }

      // Class 54 spawns from the centre of its second box. Other classes use a per-kind offset in
      // the facing direction.
      if(this.classId == 54) {
         offsetX = (tmpBoxB[0] + tmpBoxB[2]) / 2;
      } else {
         offsetX = this.getFacingSign() * ActionIds.actionOffsets[kind];
      }

      Actor spawned;
      // The projectile is class 56 and faces like the shooter. Class 54 firing kind 4 uses action
      // 11.
      if((spawned = spawnActor(56, this.classId != 54 || kind != 4?kind:11, this.posX + (offsetX << 8), this.posY + (offsetY << 8), this.getFacingSign() == -1)) != null) {
         spawned.zOrder = 100;
         // extraParams layout: 0 kind, 1 duration, 2 amount, 3 speed signed by facing, 4 is 0 when
         // fired by the hero or class 54 and 1 otherwise.
         spawned.extraParams[0] = kind;
         spawned.extraParams[1] = duration;
         spawned.extraParams[2] = amount;
         spawned.extraParams[3] = speed * this.getFacingSign();
         spawned.extraParams[4] = this == GameWorld.hero || this.classId == 54?0:1;
      }

   }

   public final void loadActionFrame() {
      Sprite sprite = GameWorld.sprites[this.animId];
      byte[] frames = sprite.keyframeData;
      // Keyframes are 5 bytes per action. The first four are pixel velocity and acceleration,
      // shifted into fixed point.
      int base = sprite.keyframeIndex[this.actionId] * 5;
      this.velX = frames[base + 0] << 8;
      this.velY = frames[base + 1] << 8;
      this.accelX = frames[base + 2] << 8;
      this.accelY = frames[base + 3] << 8;
      // With the facing bit set, horizontal velocity and acceleration are negated to match the
      // mirrored box.
      if(this.hasFlag(-2147483647)) {
         this.velX = -this.velX;
         this.accelX = -this.accelX;
      }

   }

   public static short[] copyBoxFromWorld(int index, short[] out) {
      // Params 10 to 13 of the given record hold its static rectangle.
      System.arraycopy(GameWorld.paramStore, GameWorld.paramBase[index] + 10, out, 0, 4);
      return out;
   }

   public static void setWorldParam(int index, short key, int value) {
      // Writes only when the key has bit 16384. The low 8 bits of the key choose the param.
      if((key & 16384) == 16384) {
         GameWorld.paramStore[(key & 255) + GameWorld.paramBase[index]] = (short)value;
      }

   }

   public final void deactivate(boolean flagged) {
      // An actor without a slot is left untouched.
      if(this.slot >= 0) {
         this.setFlag(-2147483520);
         this.clearFlag(-2147483392);
         // This is the bit bindSlot checks, so the record is not rebound unless forced.
         this.setFlag(-2147483646);
         if(flagged) {
            this.setFlag(-2147483584);
         }

         this.velX = 0;
         if(this.actorId >= 0) {
            // Only the bits in mask 805306623 are written back into param 2.
            this.setParam((short)2, this.stateFlags & 805306623);
         }
         int oldSlot = this.slot;
         int nextSlot = GameWorld.nextActor[oldSlot];
         if(GameWorld.actorAt(this.slot) != null) {
            this.clearTargets();
            // If this actor headed the list, the head moves to the next slot so iteration skips
            // it.
            if(GameWorld.headIndex == oldSlot) {
               GameWorld.headIndex = nextSlot;
            }
         }

         this.setParam((short)2, this.stateFlags & 805306623);
         this.isTalking = false;
      }
   }

   public abstract void updateLogic();

   public abstract void onFrame();

   public abstract void paint(Graphics graphics);

   public final void resetMotion() {
      // Clears pending displacement, the last hit result and any clip box before a new movement
      // setup.
      this.moveFlags = 0;
      this.pendingX = 0;
      this.pendingY = 0;
      this.hitResult = 0;
      this.setClip(null);
   }

   public final void setClip(short[] rect) {
      if(rect == null) {
         this.clipRect[0] = -32767;
         this.clipRect[1] = -32767;
         this.clipRect[2] = 32767;
         this.clipRect[3] = 32767;
         this.hasClip = false;
      } else {
         System.arraycopy(rect, 0, this.clipRect, 0, 4);
         this.hasClip = true;
      }
   }

   private void updateBoundsBox() {
      this.getBox(1, this.boundsBox);
   }

   public final void stepPhysics() {
      // Vertical speed for classes 0, 59, 61 and 62 is capped at 20 pixels (5120), or 40 pixels
      // when slowed.
      if((this.classId == 0 || this.classId == 59 || this.classId == 61 || this.classId == 62) && this.velY >= (this.slowed?40:20) << 8) {
         this.velY = (this.slowed?40:20) << 8;
      }

      if((this.moveFlags & 16777216) != 0) {
         // The collision path snapshots the body box, resolves movement into stepX and stepY, then
         // probes the tiles around the box shifted by that step.
         this.updateBoundsBox();
         this.resolveMovement();
         this.getBox(1, tmpBoxA);
         if(this.stepX != 0) {
            tmpBoxA[0] = (short)(tmpBoxA[0] + (this.scaleBySpeed(this.stepX) >> 8));
            tmpBoxA[2] = (short)(tmpBoxA[2] + (this.scaleBySpeed(this.stepX) >> 8));
         }

         if(this.stepY != 0) {
            tmpBoxA[1] = (short)(tmpBoxA[1] + (this.scaleBySpeed(this.stepY) >> 8));
            tmpBoxA[3] = (short)(tmpBoxA[3] + (this.scaleBySpeed(this.stepY) >> 8));
         }

         this.computeSurroundFlags(tmpBoxA, this.getFacingSign());
      } else {
         // Without collision, steps are just the scaled velocity.
         this.hitResult = 0;
         this.stepX = this.scaleBySpeed(this.velX);
         this.stepY = this.scaleBySpeed(this.velY);
      }

      // resolveCollision sets hitWall, and then vertical movement uses the velocity even if
      // collision trimmed it.
      if(this.hitWall) {
         this.stepY = this.scaleBySpeed(this.velY);
      }

      this.applyMovement();
   }

   public final void applyMovement() {
      // Bit 32 freezes position and velocity, and the steps stay for later.
      if((this.moveFlags & 32) == 0) {
         this.posX += this.scaleBySpeed(this.stepX);
         this.posY += this.scaleBySpeed(this.stepY);
         if(snapX || edgeBlockedX) {
            // Masking with -256 drops the fraction, so posX 0x1A80 becomes 0x1A00, a whole pixel,
            // when a side is blocked.
            this.posX &= -256;
         }

         if(blockedBelow || snapY) {
            this.posY &= -256;
         }

         // Velocity integrates after the position moves, so acceleration takes effect from the
         // next step.
         this.velX += this.scaleBySpeed(this.accelX);
         this.velY += this.scaleBySpeed(this.accelY);
         this.stepY = 0;
         this.stepX = 0;
      }
   }

   public final void resolveMovement() {
      this.hitResult = 0;
      // A box with zero width or height is skipped, which leaves stepX and stepY unchanged.
      if(this.boundsBox[0] != this.boundsBox[2] && this.boundsBox[1] != this.boundsBox[3]) {
         int moveX = this.velX + this.pendingX;
         int moveY = this.velY + this.pendingY;
         // An actor resting without vertical speed probes 20 pixels up or down for the ground.
         // Hero and partner states on platforms are left out of this probe.
         if(!GameWorld.hasMode((byte)2) && this.velY == 0 && (this.moveFlags & 1) != 0 && !this.onGround) {
            this.hitResult |= 1;
            if(this != GameWorld.hero || !GameWorld.hero.dirty && !GameWorld.hero.onPlatform) {
               if(this == GameWorld.hero.partner && this.onPlatform) {
                  ;
               } else {
                  moveY = this.facingLeft?-5120:5120;
               }
            }
         }

         // The leading edges are chosen by direction: right edge 2 when moving right, bottom edge
         // 3 when moving down.
         int xIdx = moveX >= 0?2:0;
         int yIdx = moveY >= 0?3:1;
         System.arraycopy(this.boundsBox, 0, this.scratchBox, 0, 4);
         // The scratch box moves by whole pixels. The fraction is kept in moveX and moveY.
         this.scratchBox[xIdx] += moveX >> 8;
         this.scratchBox[yIdx] += moveY >> 8;
         int hitFlags = this.resolveCollision(this.boundsBox, this.scratchBox, xIdx, yIdx);
         this.hitResult |= hitFlags;
         this.resolvedBox[0] = this.scratchBox[0];
         this.resolvedBox[1] = this.scratchBox[1];
         this.resolvedBox[2] = this.scratchBox[2];
         this.resolvedBox[3] = this.scratchBox[3];
         this.originalBox[0] = this.boundsBox[0];
         this.originalBox[1] = this.boundsBox[1];
         this.originalBox[2] = this.boundsBox[2];
         this.originalBox[3] = this.boundsBox[3];
         // dx and dy are how far the leading edges actually moved after collision.
         int dx = this.resolvedBox[xIdx] - this.originalBox[xIdx];
         int dy = this.resolvedBox[yIdx] - this.originalBox[yIdx];
         int ratioX;
         int ratioY;
         // With bit 16 set and a hit, the direction is kept by shrinking the freer axis. Moves of
         // 2560 and 5120 cut to 5 and 8 pixels give ratios 512 and 640, so dx becomes 2560 / 640 =
         // 4 pixels.
         if((this.moveFlags & 16) != 0 && (this.hitResult & 12) != 0) {
            if(dx == 0) {
               dy = 0;
            } else if(dy == 0) {
               dx = 0;
            } else {
               ratioX = moveX / dx;
               ratioY = moveY / dy;
               if(ratioX > 256 && ratioY > 256) {
                  if(ratioX < ratioY) {
                     dx = moveX / ratioY;
                  } else if(ratioX > ratioY) {
                     dy = moveY / ratioX;
                  }
               } else {
                  dx = 0;
                  dy = 0;
               }
            }
         }

         // If the ground probe travelled its full distance without landing, bit 8 of moveFlags
         // stops movement and turns result bit 1 into bit 2. A shorter probe drops bit 1.
         if((this.hitResult & 1) != 0) {
            if(dy == moveY >> 8) {
               if((this.moveFlags & 8) != 0) {
                  dx = 0;
                  dy = 0;
                  this.hitResult &= -2;
                  this.hitResult |= 2;
               }
            } else {
               this.hitResult &= -2;
            }
         }

         // While falling or resting, the ground at the new pixel position may raise dy so the
         // position sits one pixel above the surface.
         if(this.velY >= 0) {
            ratioX = (this.posX >> 8) + dx;
            ratioY = (this.posY >> 8) + dy;
            int ground;
            if((ground = this.findGroundY(ratioX, ratioY)) >= 0) {
               dy += ground - ratioY - 1;
               this.hitResult |= 8;
            }
         }

         // When collision changed nothing in whole pixels, the fixed-point move is kept so
         // fractions are not lost.
         if(moveX >> 8 == dx) {
            this.stepX = moveX;
         } else {
            this.stepX = dx << 8;
         }

         if(moveY >> 8 == dy) {
            this.stepY = moveY;
         } else {
            this.stepY = dy << 8;
         }

         // Pending displacement is used once.
         this.pendingX = 0;
         this.pendingY = 0;
      }

   }

   // Sweeps the tiles between the old and the moved box edges; returns 4 for a horizontal and 8 for a vertical hit.
   public final int resolveCollision(short[] box, short[] moved, int xIdx, int yIdx) {
      int flags = 0;
      // No change on either leading edge means no sweep.
      if(moved[xIdx] == box[xIdx] && moved[yIdx] == box[yIdx]) {
         return 0;
      } else {
         if(this.hasClip) {
            // The clip box is applied before tiles, and leaving it counts as a hit on that axis.
            if(moved[xIdx] < this.clipRect[0] || moved[xIdx] > this.clipRect[2]) {
               moved[xIdx] = this.clipRect[xIdx];
               flags = 4;
            }

            if(moved[yIdx] < this.clipRect[1] || moved[yIdx] > this.clipRect[3]) {
               moved[yIdx] = this.clipRect[yIdx];
               flags |= 8;
            }
         }

         short fromX = box[xIdx];
         short fromY = box[yIdx];
         short farX = box[2 - xIdx];
         short farY = box[4 - yIdx];
         short toX = moved[xIdx];
         short toY = moved[yIdx];
         // Tiles are 16 pixels, so >> 4 converts edges to tile columns and rows.
         int col0 = fromX >> 4;
         int farCol = farX >> 4;
         int toCol = toX >> 4;
         int row0 = fromY >> 4;
         int farRow = farY >> 4;
         int toRow = toY >> 4;
         // dirX is +1 when the right edge leads and -1 for the left. dirY is +1 for the bottom and
         // -1 for the top.
         int dirX = xIdx - 1;
         int dirY = yIdx - 2;
         boolean sameRow = row0 == toRow;
         int col = sameRow?col0 + dirX:farCol;
         int endCol = toCol + dirX;
         int endRow = toRow + dirY;

         while(col != endCol) {
            if(!sameRow) {
               sameRow = col == col0 + dirX;
            }

            boolean edgeRow = !sameRow;
            int row = sameRow?farRow:row0 + dirY;

            while(row != endRow) {
               if(!edgeRow) {
                  edgeRow = row == row0 + dirY;
               }

               int tileFlags = this.getTileFlags(col, row);

               // Tiles along the trailing row that carry flag 512 set hitWall without stopping
               // movement.
               for(int step = 0; step < Math.abs(farCol - endCol); ++step) {
                  int sideFlags;
                  if(dirY == -1) {
                     if(dirX == 1) {
                        sideFlags = this.getTileFlags(farCol + step, farRow);
                     } else {
                        sideFlags = this.getTileFlags(farCol - step, farRow);
                     }
                  } else if(dirX == 1) {
                     sideFlags = this.getTileFlags(farCol + step, row0);
                  } else {
                     sideFlags = this.getTileFlags(farCol - step, row0);
                  }

                  if((sideFlags & 512) != 0) {
                     this.hitWall = true;
                     break;
                  }
               }

               // A vertical hit snaps the edge to the tile boundary. Moving down onto row 6 gives
               // 6 * 16 - 1 = 95, and shortens the row range.
               if(edgeRow && (tileFlags & 8) != 0) {
                  flags |= 8;
                  // Moving up into a tile with flag 512 only marks hitWall and lets the edge
                  // through.
                  if(dirY == -1 && (tileFlags & 512) != 0) {
                     this.hitWall = true;
                  } else {
                     this.hitWall = false;
                     moved[yIdx] = (short)((row + cornerSign[yIdx] << 4) + cornerOffset[yIdx]);
                     endRow = row + dirY;
                  }
                  break;
               }

               // A horizontal hit snaps the edge and ends the sweep at once. Moving left into
               // column 3 puts the edge at 64.
               if(sameRow && (tileFlags & 4) != 0) {
                  moved[xIdx] = (short)((col + cornerSign[xIdx] << 4) + cornerOffset[xIdx]);
                  return flags | 4;
               }

               row += dirY;
            }

            col += dirX;
         }

         return flags;
      }
   }

   public final int getTileFlags(int tileX, int tileY) {
      int tileBit = 1 << TileMap.getTile(tileX, tileY);
      int result = 0;
      // The bit 131072 in blockMaskA counts as vertical blocking for every class except 4, 12, 54
      // and 9. The static mask is rewritten on each call.
      if(this.classId != 4 && this.classId != 12 && this.classId != 54 && this.classId != 9) {
         blockMaskA |= 131072;
      } else {
         blockMaskA &= -131073;
      }

      // The result is 4 for blockMaskB, 8 for blockMaskA and 512 for blockMaskC, combined.
      if((tileBit & blockMaskB) != 0) {
         result = 4;
      }

      if((tileBit & blockMaskA) != 0) {
         result |= 8;
      }

      if((tileBit & blockMaskC) != 0) {
         result |= 512;
      }

      return result;
   }

   public final int findGroundY(int px, int py) {
      int tileX = px >> 4;
      int tileY = py >> 4;
      int tile = TileMap.getTile(tileX, tileY);
      int bit;
      // Tile numbers in bitset 5104 count as ground. The point's tile is tried, then the tile one
      // pixel lower.
      if(((bit = 1 << tile) & 5104) == 0) {
         tileY = py + 1 >> 4;
         tile = TileMap.getTile(tileX, tileY);
         if(((bit = 1 << tile) & 5104) == 0) {
            return -1;
         }
      } else if((bit & 128) != 0) {
         --tileY;
         tile = TileMap.getTile(tileX, tileY);
         if(((bit = 1 << tile) & 5104) == 0) {
            ++tileY;
            tile = TileMap.getTile(tileX, tileY);
            bit = 1 << tile;
         }
      }

      int groundY;
      if((bit & 4976) != 0) {
         // sloped tile: height depends on the position inside the tile
         int inTile = px & 15;
         // The slope direction comes from TileMap.lastTileFlags. Without bit 128 the height is
         // mirrored and result bit 64 is set instead of 128.
         if((TileMap.lastTileFlags & 128) == 0) {
            inTile = 16 - inTile;
            this.hitResult |= 64;
         } else {
            this.hitResult |= 128;
         }

         if((bit & 112) != 0) {
            // Tiles 4 to 6 form a slope rising 16 pixels over three tiles. For tile 5 in row 10 at
            // offset 9, ground is 176 - (16 + 9) / 3 = 168.
            groundY = (tileY + 1 << 4) - ((6 - tile << 4) + inTile) / 3;
         } else if((bit & 768) != 0) {
            // Tiles 8 and 9 rise 16 pixels over two tiles. The remaining slope tile rises one
            // pixel per pixel.
            groundY = (tileY + 1 << 4) - ((9 - tile << 4) + inTile) / 2;
            this.hitResult |= 256;
         } else {
            groundY = (tileY + 1 << 4) - inTile;
         }
      } else {
         // Flat ground is the top pixel row of the tile.
         groundY = tileY << 4;
      }

      return groundY;
   }

   public final void fallStep() {
      // A single step at 100 pixels per tick lets collision drop the actor onto the ground below,
      // and the velocity is cleared after.
      this.velY = 25600;
      this.stepPhysics();
      this.velY = 0;
   }

   public static void clearLevelFlags() {
      clampedBounds = false;
      outOfBounds = false;
      slowMotion = false;
      hitLeftEdge = false;
      snapX = false;
      edgeBlockedX = false;
      snapY = false;
      blockedBelow = false;
      blockedAbove = false;
      hazardFlag = false;
      inWater = false;
      nearTopTile = false;
      hazardAbove = false;
   }

   // Clamps the box to the map and sets the static surrounding flags from the tiles around it.
   public final void computeSurroundFlags(short[] rect, int dir) {
      clearLevelFlags();
      // Box edges are clamped into 2..size-2 pixels. An edge that leaves from the far side also
      // marks outOfBounds.
      if(rect[3] >= TileMap.pixelHeight - 1) {
         clampedBounds = true;
         rect[3] = (short)(TileMap.pixelHeight - 2);
      }

      if(rect[3] <= 1) {
         clampedBounds = true;
         outOfBounds = true;
         rect[3] = 2;
      }

      if(rect[1] <= 1) {
         clampedBounds = true;
         rect[1] = 2;
      }

      if(rect[1] >= TileMap.pixelHeight - 1) {
         clampedBounds = true;
         outOfBounds = true;
         rect[1] = (short)(TileMap.pixelHeight - 2);
      }

      if(rect[0] <= 1) {
         rect[0] = 2;
         clampedBounds = true;
         // At the left map edge a non-hero actor sets edgeBlockedX when facing right and
         // hitLeftEdge when facing left.
         if(this != GameWorld.hero) {
            if(this.getFacingSign() == 1) {
               edgeBlockedX = true;
            } else {
               hitLeftEdge = true;
            }
         }
      }

      if(rect[0] >= TileMap.pixelWidth - 1) {
         clampedBounds = true;
         outOfBounds = true;
         rect[0] = (short)(TileMap.pixelWidth - 2);
      }

      if(rect[2] <= 1) {
         rect[2] = 2;
         clampedBounds = true;
         outOfBounds = true;
      }

      if(rect[2] >= TileMap.pixelWidth - 1) {
         clampedBounds = true;
         rect[2] = (short)(TileMap.pixelWidth - 2);
         if(this != GameWorld.hero) {
            if(this.getFacingSign() == -1) {
               edgeBlockedX = true;
            } else {
               hitLeftEdge = true;
            }
         }
      }

      // Listed classes stop after a clamp, and any actor except the hero stops when out of bounds.
      // Then no tile flags are set.
      if(!clampedBounds || this.classId != 49 && this.classId != 45 && this.classId != 44 && this.classId != 6 && this.classId != 12 && this != GameWorld.hero.partner && this.classId != 18) {
         if(!outOfBounds || this == GameWorld.hero) {
            int tileLeft = rect[0] / 16;
            int tileRight = rect[2] / 16;
            int tileTop = rect[1] / 16;
            int tileBottom = rect[3] / 16;
            int tileMidX = (rect[0] + rect[2]) / 32;
            // Probes sit one pixel outside each edge, so they read the tiles next to the box.
            int probeLeft = (rect[0] - 1) / 16;
            int probeRight = (rect[2] + 1) / 16;
            int probeTop = (rect[1] - 1) / 16;
            int probeBottom = (rect[3] + 1) / 16;
            int startX;
            int endX;
            int nearProbe;
            int farProbe;
            // The leading column follows the facing sign, which is why callers pass getFacingSign.
            if(dir > 0) {
               startX = tileRight;
               endX = tileLeft;
               nearProbe = probeRight;
               farProbe = probeLeft;
            } else {
               startX = tileLeft;
               endX = tileRight;
               nearProbe = probeLeft;
               farProbe = probeRight;
            }

            int rowBase = tileTop * TileMap.widthInTiles;
            int bottomRowBase = tileBottom * TileMap.widthInTiles;
            int bottomIdx = bottomRowBase + tileMidX;
            byte bottomTile;
            // A code-14 tile under the body centre sets slowMotion and skips every other scan.
            if(((bottomTile = TileMap.layer2[bottomIdx]) & 63) == 14) {
               slowMotion = true;
            } else {
               int idxSide = rowBase + nearProbe;

               // The loop visits rows tileTop through tileBottom inclusive, reading the column
               // just past the leading edge.
               for(int row = tileTop - 1; row != tileBottom; idxSide += TileMap.widthInTiles) {
                  ++row;
                  byte sideTile;
                  if(((sideTile = TileMap.layer2[idxSide]) & 127) >= 10) {
                     snapX = true;
                     if((sideTile & 127) == 10) {
                        hitLeftEdge = true;
                     }
                  }

                  if((sideTile & 127) == 3) {
                     inWater = true;
                  }
               }

               // The row under the box is scanned when the bottom probe crosses into it, otherwise
               // the bottom row itself.
               int idxCol = bottomRowBase + startX;
               if(probeBottom > tileBottom) {
                  idxCol += TileMap.widthInTiles;
               }

               // Columns are visited from startX to endX inclusive, stepping against the facing
               // sign.
               for(int col = startX + dir; col != endX; idxCol -= dir) {
                  col -= dir;
                  byte colTile;
                  if((((colTile = TileMap.layer2[idxCol]) & 127) >= 10 || isSlopeTile(colTile)) && !this.hitWall && ((colTile & 127) != 17 || this.classId != 4 && this.classId != 12)) {
                     blockedBelow = true;
                     if((colTile & 127) == 10) {
                        hazardAbove = true;
                     }

                     if(col == startX) {
                        blockedAbove = true;
                     }

                     if((colTile & 63) == 14) {
                        slowMotion = true;
                     }
                  }

                  if((colTile & 127) == 3) {
                     inWater = true;

                     int scan;
                     // Walks up while tiles are non-zero. If the scan stops at row 4, waterLineY
                     // becomes 4 * 16 + 8 = 72.
                     for(scan = idxCol; scan - TileMap.widthInTiles >= 0 && TileMap.layer2[scan - TileMap.widthInTiles] != 0; scan -= TileMap.widthInTiles) {
                        ;
                     }

                     waterLineY = scan / TileMap.widthInTiles * 16 + 8;
                  }

                  if((colTile & 127) == 16) {
                     nearTopTile = true;
                  }
               }

               // The trailing side column sets edgeBlockedX for solid tiles.
               int idxInner = rowBase + farProbe;

               for(int innerRow = tileTop - 1; innerRow != tileBottom; idxInner += TileMap.widthInTiles) {
                  ++innerRow;
                  byte innerTile;
                  if(((innerTile = TileMap.layer2[idxInner]) & 127) >= 10) {
                     edgeBlockedX = true;
                  }

                  if((innerTile & 127) == 3) {
                     inWater = true;
                  }
               }

               // The column past the leading edge only reports water and is bounds-checked against
               // layer2.
               int idxFar = rowBase + startX + dir;

               for(int farRow = tileTop - 1; farRow != tileBottom; idxFar += TileMap.widthInTiles) {
                  ++farRow;
                  byte farTile;
                  if(idxFar >= 0 && idxFar < TileMap.layer2.length) {
                     if(((farTile = TileMap.layer2[idxFar]) & 127) == 3) {
                        inWater = true;
                     }
                  } else {
                     System.out.println(new StringBuffer().append("getSurroundingEnvInfo（），tile_index = ").append(idxFar).toString());
                     break;
                  }
               }

               // The row above the box sets snapY for solid tiles other than code 17.
               int idxAbove = rowBase + startX;
               if(probeTop < tileTop) {
                  idxAbove -= TileMap.widthInTiles;
               }

               for(int colAbove = startX + dir; colAbove != endX; idxAbove -= dir) {
                  colAbove -= dir;
                  byte aboveTile;
                  if(((aboveTile = TileMap.layer2[idxAbove]) & 127) >= 10 && (aboveTile & 127) != 17) {
                     snapY = true;
                  }

                  if((aboveTile & 127) == 16) {
                     nearTopTile = true;
                  }
               }

               return;
            }
         }
      }
   }

   private static boolean isSlopeTile(int tile) {
      // Only the low 6 bits count, so tile codes 4 to 9 are slopes.
      if((tile & 63) >= 4 && (tile & 63) <= 9) {
         return true;
      } else {
         return false;
      }
   }

   public final int computeRelativeX(short ownIndex, Actor other, short otherIndex) {
      // Gives the x that lines this actor's box entry up with the other's. With the other at pixel
      // 100, its entry at 10 and ours at 4, the result is pixel 106 in fixed point.
      return other.posX + (other.hitBox[otherIndex] - this.hitBox[ownIndex] << 8);
   }

   public final int computeHitX(Actor other) {
      // Each side uses anchor 8 when it faces the other actor and anchor 9 when it faces away.
      return this.computeRelativeX(this.isFacing(other)?(short)8:(short)9, other, other.isFacing(this)?(short)8:(short)9);
   }

   public final Actor findActorAt(int reach, int wantedClass) {
      for(int slotIdx = GameWorld.firstActor; slotIdx >= 0; slotIdx = GameWorld.nextActor[slotIdx]) {
         Actor other = GameWorld.actors[slotIdx];
         // The XOR test keeps only actors on the side that the sign of reach points to. A
         // wantedClass of -1 accepts any class.
         if(other.hasClassFlag(4) && other != this && (reach ^ other.posX - this.posX) >= 0 && other.hasFlag(-2147483640) && (other.classId == wantedClass || wantedClass == -1)) {
            this.getBox(1, tmpBoxA);
            other.getBox(1, tmpBoxB);
            // The body box is stretched by reach toward that side before the overlap test.
            if(reach > 0) {
               tmpBoxA[2] += reach;
            } else {
               tmpBoxA[0] += reach;
            }

            if(GameUtils.rectsIntersect(tmpBoxA, tmpBoxB)) {
               return other;
            }
         }
      }

      return null;
   }

   // Takes a free actor slot and initialises it at the given position.
   public static Actor spawnActor(int classId, int actionId, int x, int y, boolean flip) {
      Actor spawned = null;
      // No free slot returns null, so callers must check the result.
      if((spawned = GameWorld.allocActor(-1, true)) == null) {
         return null;
      } else {
         spawned.posX = x;
         spawned.posY = y;
         spawned.classId = classId;
         spawned.actionId = actionId;
         spawned.groupId = -1;
         // A negative class has no animation, which makes setAction do nothing.
         spawned.animId = classId < 0?-1:GameWorld.classAnimIds[spawned.classId];
         spawned.setMoveDirection(flip?-1:1);
         // reset needs classId and facing already set, because it reads the class tables and loads
         // the first frame.
         spawned.reset();
         if(actionId != -1) {
            spawned.setAction(actionId);
         }

         spawned.setFlag(-2147483640);
         return spawned;
      }
   }

   public final boolean advanceCycle(int period) {
      // A negative counter, which changeDirection sets, starts a new cycle. With period 3 the
      // third call returns true.
      if(this.cycleCounter < 0) {
         this.cycleCounter = 0;
      }

      ++this.cycleCounter;
      if(this.cycleCounter < period) {
         return false;
      } else {
         this.cycleCounter = 0;
         return true;
      }
   }

   public final int getSpeedDivisor() {
      if(this.slowed) {
         return 1;
      } else {
         return !GameWorld.slowMode?2:1;
      }
   }

   public final int scaleBySpeed(int value) {
      // Halving uses integer division toward zero, so -3 becomes -1.
      return !GameWorld.slowMode && !this.slowed?value:value / 2;
   }

   public static boolean isLineClear(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      // Takes two samples per 16-pixel tile along the longer axis. dx 64 and dy 16 give 8 steps of
      // 8 pixels.
      int steps = Math.max(Math.abs(dx / 16), Math.abs(dy / 16)) << 1;
      if(steps < 1) {
         steps = 1;
      }

      int stepXv = (dx << 8) / steps;
      int stepYv = (dy << 8) / steps;
      int curX = x1 << 8;
      int curY = y1 << 8;

      for(int i = 0; i < steps; ++i) {
         curX += stepXv;
         curY += stepYv;

         int tile;
         // The start point is not sampled. Any tile of 10 or more except 17 blocks the line.
         if((tile = TileMap.getTile((curX >> 8) / 16, (curY >> 8) / 16)) >= 10 && tile != 17) {
            return false;
         }
      }

      return true;
   }

   public final void setActionAnchored(int action, int anchorX, int anchorY) {
      if(anchorX != -1) {
         // The anchor entry keeps its world place across the change: the position moves by the old
         // offset, then back by the new one. Offsets 10 then 4 shift posX by 6 pixels.
         this.posX += this.hitBox[anchorX] << 8;
      }

      if(anchorY != -1) {
         this.posY += this.hitBox[anchorY] << 8;
      }

      this.setAction(action);
      if(anchorX != -1) {
         this.posX -= this.hitBox[anchorX] << 8;
      }

      if(anchorY != -1) {
         this.posY -= this.hitBox[anchorY] << 8;
      }

   }

   public final boolean isOutsideView(int marginX, int marginY) {
      int x = this.posX >> 8;
      int y = this.posY >> 8;
      return x < GameWorld.viewBounds[0] - marginX || x > GameWorld.viewBounds[2] + marginX || y < GameWorld.viewBounds[1] - marginY || y > GameWorld.viewBounds[3] + marginY;
   }

   public final boolean tryTalk() {
      // Only actors with a group and a record can talk, and success is judged by whether talkTo
      // set isTalking.
      if(this.groupId > -1 && !this.isTalking && this.actorId >= 0) {
         GameWorld.talkTo(this);
         if(this.isTalking) {
            return true;
         }
      }

      return false;
   }

   public final void triggerShake(int first, int second, int third, boolean strong) {
      // Direction 101 is always recorded, and the shared shake level rises only for strong shakes.
      this.changeDirection(101);
      if(strong) {
         ++shakeLevel;
      }

   }

   public void updateScreenPos() {
      if(Actor.currentActor == null) {
         int bits = this.bonusBits;
         // The low byte and the second byte each come from bonusBits when non-zero and from
         // bonusBitsAlt otherwise. The top byte comes from bonusBits.
         int merged = bits & ~0xffffff | ((bits & 255) != 0?bits:this.bonusBitsAlt) & 255 | ((bits & '\uff00') != 0?bits:this.bonusBitsAlt) & '\uff00';
         int x = this.posX >> 8;
         // Each byte is centred on 8. A low byte of 10 raises the camera target 26 pixels, and a
         // second byte of 6 gives an x offset of -22.
         int yMeta = ((merged & 255) - 8) * 13;
         int y = (this.posY >> 8) - yMeta;
         int offsetX = ((merged & '\uff00') - 2048 >> 8) * 11;
         if(this.getFacingSign() == -1 && (this.bonusBits & '\uff00') == 0) {
            offsetX = -offsetX;
         }

         x -= offsetX;
         GameWorld.scrollTo(x, y);
         // bonusBits is cleared after use unless one of the three high bits asks to keep it.
         if((merged & 16777216) == 0 && (merged & 134217728) == 0 && (merged & 33554432) == 0) {
            this.bonusBits = 0;
         }
      }

   }

   public final void setupAttackParams(Actor target, boolean strong) {
      Sprite sprite = GameWorld.sprites[this.animId];
      if(this == GameWorld.hero.partner) {
         // Damage is stats[5], doubled for a strong hit. The hero's partner gains another half
         // when the hero wears rings.
         short power = (short)(strong?this.stats[5] * 2:this.stats[5]);
         if(GameWorld.hero.wearsRings()) {
            power = (short)(power + power / 2);
         }

         target.actionParams[0] = power;
         this.actionParams[0] = power;
      } else {
         this.actionParams[0] = target.actionParams[0] = (short)(strong?this.stats[5] * 2:this.stats[5]);
      }

      this.actionParams[1] = target.actionParams[1] = (short)sprite.getKnockbackY(this.actionId, this.frameIndex);
      this.actionParams[2] = target.actionParams[2] = (short)sprite.getKnockbackX(this.actionId, this.frameIndex);
      // Horizontal knockback points the way the attacker faces.
      if(this.getFacingSign() == -1) {
         target.actionParams[2] = this.actionParams[2] = (short)(-this.actionParams[2]);
      }

      this.actionParams[3] = target.actionParams[3] = (short)sprite.getHitPause(this.actionId, this.frameIndex);
      // The target's current frame is held longer by the hit pause.
      target.hitDuration = this.actionParams[3];
      // Targets of the listed classes keep their facing. Other targets are mirrored to face the
      // attacker.
      if(target.classId != 35 && target.classId != 79 && target.classId != 78 && target.classId != 77 && target.classId != 20 && target.classId != 13 && (target.classId != 89 || target.actionId != 2 && target.actionId != 3) && !target.isFacing(this)) {
         target.mirror();
      }

      target.actionParams[4] = (short)(strong?1:0);
   }

   public final boolean canAct() {
      if(GameWorld.sprites[this.animId].hasHit(this.actionId, this.frameIndex) && this.frameTicks == 0) {
         return true;
      } else {
         return false;
      }
   }

   public final void applyPendingAttack() {
      // Consumes the pending-hit flag so the stored attack lands once.
      if(this.hasFlag(1082130432)) {
         this.clearFlag(1082130432);
         this.hitDuration = this.actionParams[3];
         this.takeHit(this.actionParams[0], this.actionParams[4]);
         // The listed classes take damage without knockback.
         if(this.classId != 71 && this.classId != 70 && this.classId != 35 && this.classId != 79 && this.classId != 20) {
            this.applyPendingMove();
         }
      }

   }

   public final void resetDuration() {
      this.hitDuration = this.actionParams[3];
      if(this.classId == 0) {
         System.out.println(new StringBuffer().append("add ex_dur = ").append(this.hitDuration).toString());
      }

   }

   public final void applyPendingMove() {
      int move = this.actionParams[2] << 8;
      // Without class flag 2 knockback moves the actor at once. With it, knockback waits in
      // pendingX for resolveMovement to check against tiles.
      if(!this.hasClassFlag(2)) {
         this.posX += move;
      } else {
         this.pendingX = move;
      }

   }

   public final Actor spawnEffectActor(int actionId, int x, int y) {
      Actor spawned;
      if((spawned = spawnActor(54, actionId, x, y, this.getFacingSign() == -1)) != null) {
         spawned.zOrder = 100;
         spawned.extraParams[3] = 1;
      }

      return spawned;
   }

   public final boolean noActionActive() {
      for(int i = this.actionActive.length - 1; i >= 0; --i) {
         if(this.actionActive[i]) {
            return false;
         }
      }

      return true;
   }

   public int getEffectDuration(int index) {
      // Element 2 of calcBonus is the duration, 1 the amount and 3 the speed. A negative stats[19]
      // gives 0.
      return this.stats[19] >= 0?ItemFactory.calcBonus(index, this.stats[19])[2]:0;
   }

   public int getEffectAmount(int index) {
      return this.stats[19] >= 0?ItemFactory.calcBonus(index, this.stats[19])[1]:0;
   }

   public int getEffectSpeed(int index) {
      return this.stats[19] >= 0?ItemFactory.calcBonus(index, this.stats[19])[3]:0;
   }

   public boolean tryAction(int actionType, int duration, int amount) {
      // Class 70 only records the pending-hit flag and takes no status.
      if(this.classId == 70) {
         this.setFlag(1074790400);
         return true;
      } else if(this.stats[0] <= 0) {
         return false;
      } else if(!this.noActionActive()) {
         if(actionType == 0 || actionType == 2 || actionType == 3 || actionType == 4) {
            if(this == GameWorld.hero) {
               this.applyDamage(-amount, 0);
            } else {
               this.applyDamage(-amount, 2);
            }
         }

         return true;
      } else {
         this.actionActive[actionType] = true;
         // Durations count in 80-unit ticks, so 2000 lasts 25 ticks.
         this.actionTimers[actionType] = duration / 80;
         this.actionValues[actionType] = amount;
         // The doubling comes after actionValues is stored, so only this immediate hit is doubled.
         if(this != GameWorld.hero && this.stats[6] == actionType) {
            amount *= 2;
         }

         switch(actionType) {
         case 0:
            if(this == GameWorld.hero) {
               this.applyDamage(-amount, 0);
            } else {
               this.applyDamage(-amount, 2);
            }
            break;
         case 1:
            // Status 1 freezes the animation through the flag updateAnimation checks, stops motion
            // and leaves a downward acceleration of 3 pixels per tick squared.
            this.setFlag(1077936128);
            this.accelX = 0;
            this.velX = 0;
            this.velY = 0;
            this.accelY = 768;
            break;
         case 2:
            if(this == GameWorld.hero) {
               this.applyDamage(-amount, 0);
            } else {
               this.applyDamage(-amount, 2);
            }
            break;
         case 3:
            if(this == GameWorld.hero) {
               this.applyDamage(-amount, 0);
            } else {
               this.applyDamage(-amount, 2);
            }
            break;
         case 6:
            this.slowed = true;
            break;
         case 8:
            if(GameWorld.hero == this) {
               this.setFlag(1073743872);
            }
            break;
         default:
            break;
         }

         return true;
      }
   }

   public final void tickActions() {
      if(this.stats[0] <= 0) {
         this.clearActions();
      } else {
         for(byte i = 0; i < this.actionActive.length; ++i) {
            if(this.actionActive[i]) {
               // An expired status ends and the method returns, so the others skip one countdown.
               if(--this.actionTimers[i] <= 0) {
                  this.endAction(i);
                  return;
               }

               // Types 4 and 5 deal their stored amount whenever the remaining time is a multiple
               // of 12. A timer of 25 hits at 24 and 12.
               if((i == 4 || i == 5) && this.actionTimers[i] % 12 == 0) {
                  switch(i) {
                  case 4:
                  case 5:
                     if(this == GameWorld.hero) {
                        this.applyDamage(-this.actionValues[i], 0);
                     } else {
                        this.applyDamage(-this.actionValues[i], 2);
                     }

                     System.out.println(new StringBuffer().append("doAdditionAttack() 持续伤害：").append(this.actionValues[i]).toString());
                  }
               }
            }
         }

      }
   }

   public final void drawActionIcons(Graphics graphics) {
      // Scans from the highest slot and draws only the first active status that has an icon.
      for(byte i = 8; i >= 0; --i) {
         if(this.actionActive[i] && Actor.actionSprites[i] >= 0) {
            Sprite sprite;
            (sprite = GameWorld.sprites[GameWorld.classAnimIds[57]]).advanceFrame(Actor.actionSprites[i], this.actionSpriteFrames[i]);
            this.getBox(1, tmpBoxA);
            int drawX = (tmpBoxA[0] + tmpBoxA[2]) / 2 - GameWorld.cameraX;
            int drawY = (tmpBoxA[1] + tmpBoxA[3]) / 2 - GameWorld.cameraY;
            sprite.draw(graphics, Actor.actionSprites[i], this.actionSpriteFrames[i][0], drawX, drawY, this.hasFlag(-2147483647));
            return;
         }
      }

   }

   public final void endAction(int action) {
      switch(action) {
      case 1:
         this.clearFlag(1077936128);
         break;
      case 6:
         // lockSlow keeps slowed set after status 6 ends.
         if(!this.lockSlow) {
            this.slowed = false;
         }
         break;
      case 8:
         this.clearFlag(1073743872);
      }

      this.actionActive[action] = false;
      this.actionTimers[action] = 0;
      this.actionValues[action] = 0;
   }

   public final void clearActions() {
      for(int i = 0; i < this.actionActive.length; ++i) {
         this.endAction(i);
      }

   }

   public static void spawnHitEffect(int actionId, int x, int y, int value) {
      Actor spawned;
      // Class 58 shows the value stored in extraParams[0].
      if((spawned = spawnActor(58, actionId, x, y, false)) != null) {
         spawned.zOrder = 100;
         spawned.extraParams[0] = value;
      }

   }

   // Entry layout: text, age, style, color, x, y, outline color.
   public static void addFloatingText(String text, int style, int color, int outlineColor, int x, int y) {
      if(text != null) {
         // A leading minus is dropped, so damage shows as its size. Style 2 starts at age 0 and
         // other styles start at -3.
         floatingTexts.addElement(new String[]{text.startsWith("-")?text.substring(1, text.length()):text, style == 2?String.valueOf(0):String.valueOf(-3), String.valueOf(style), String.valueOf(color), String.valueOf(x), String.valueOf(y), String.valueOf(outlineColor)});
      }
   }

   public static void drawFloatingTexts(Graphics graphics) {
      // Runs backwards so removeElementAt does not skip the entry after a removed one.
      for(int index = floatingTexts.size() - 1; index >= 0; --index) {
         String[] entry;
         int age = Integer.parseInt((entry = (String[])floatingTexts.elementAt(index))[1]);
         int x = Integer.parseInt(entry[4]);
         int y = Integer.parseInt(entry[5]);
         int style;
         if((style = Integer.parseInt(entry[2])) != 0) {
            Image font = style == 2?GameWorld.bigFont:(style == 1?GameWorld.midFont:GameWorld.smallFont);
            // Digit fonts hold 10 glyphs per row, so one glyph is a tenth of the image width and
            // the text is centred on x.
            int halfWidth = entry[0].length() * (font.getWidth() / 10) >> 1;
            if(style == 1) {
               // Style 1 stays still until its age turns positive and then rises 30 pixels per
               // frame.
               GameUtils.drawDigits(graphics, font, entry[0], new int[]{0, x - halfWidth - GameWorld.cameraX, y - (age > 0?age * 30:0) - font.getHeight() / 2 - GameWorld.cameraY, halfWidth << 1, 7});
            } else {
               GameUtils.drawDigits(graphics, font, entry[0], new int[]{0, x - halfWidth - GameWorld.cameraX, y - age * 3 - font.getHeight() / 2 - GameWorld.cameraY, halfWidth << 1, 7});
            }

            ++age;
         } else {
            // Style 0 is plain outlined text rising 2 pixels per frame in its two colours.
            GameUtils.drawOutlinedText(graphics, entry[0], x - GameWorld.cameraX, y - age * 2 - GameWorld.cameraY, 33, Integer.parseInt(entry[3]), Integer.parseInt(entry[6]));
            ++age;
         }

         entry[1] = String.valueOf(age);
         // Style 1 goes at age 4 and others at 15. Starting from -3, style 0 is drawn 18 times.
         if(age >= (style == 1?4:15)) {
            floatingTexts.removeElementAt(index);
         }
      }

   }

   public boolean applyDamage(int amount, int showKind) {
      // Damage is refused while stunned or once dead. A zero amount is always refused.
      if(this.stunTicks > 0 && amount < 0 || this.stats[0] <= 0 && amount < 0 || amount == 0) {
         return false;
      } else {
         // With armour in stats[20], damage becomes 40 percent minus a penalty. At -50 and armour
         // 10 the penalty is 30 - 10 = 20, giving -40. At armour 40 the result is -20.
         if(this.stats[20] > 0 && amount < 0) {
            int reduction = 0;
            if((reduction = Math.abs(amount) * 60 / 100 - this.stats[20]) < 0) {
               reduction = 0;
            }

            amount = amount * 40 / 100 - reduction;
         }

         this.stats[0] = (short)(this.stats[0] + amount);
         // A negative showKind skips the floating number. Gains and losses use different colours.
         if(showKind >= 0) {
            this.getBox(1, tmpBoxA);
            if(amount > 0) {
               addFloatingText(String.valueOf(amount), showKind, 3858496, 157716, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
            } else {
               addFloatingText(String.valueOf(amount), showKind, 16711680, 0, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
            }
         }

         // At zero HP the pending-hit flag is set and the freeze flag cleared, so the death can
         // play.
         if(this.stats[0] <= 0) {
            this.setFlag(1074790400);
            this.clearFlag(1077936128);
         }

         // HP is kept within 0..stats[1].
         this.clampHp();
         return true;
      }
   }

   public final void clampHp() {
      if(this.stats[0] < 0) {
         this.stats[0] = 0;
      } else if(this.stats[0] > this.stats[1]) {
         this.stats[0] = this.stats[1];
      }

   }

   public final int checkLevelUp() {
      short level = this.stats[4];
      if(this.isMaxLevel()) {
         return level;
      } else {
         // Levels up when experience in stats[7] reaches the threshold in stats[8]. Only one level
         // per call.
         if(this.stats[7] >= this.stats[8] && this.stats[8] > 0) {
            this.getBox(1, tmpBoxA);
            ++level;
            this.setLevel(level, false);
            this.hasLevelUp = true;
         }

         return level;
      }
   }

   public final boolean isMaxLevel() {
      short level = this.stats[4];
      // The hero caps at 40 and classes 59, 61 and 62 at 30. Other classes have no cap.
      if(this == GameWorld.hero && level >= 40) {
         return true;
      } else if((this.classId == 59 || this.classId == 61 || this.classId == 62) && level >= 30) {
         return true;
      } else {
         return false;
      }
   }

   public final void drawLevelUp(Graphics graphics) {
      if(this.hasLevelUp) {
         Sprite sprite;
         // The class-60 sprite plays action 13 once. When it reports finished, the overlay stops
         // and a floating text appears.
         if((sprite = GameWorld.sprites[GameWorld.classAnimIds[60]]).advanceFrame((short)13, levelUpPos)) {
            this.hasLevelUp = false;
            this.getBox(1, tmpBoxA);
            addFloatingText("升级", 0, 3858496, 157716, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
         } else {
            int drawX = (this.posX >> 8) - GameWorld.cameraX;
            int drawY = (this.posY >> 8) - GameWorld.cameraY;
            sprite.draw(graphics, 13, levelUpPos[0], drawX, drawY, false);
         }
      }
   }

   public final void setLevel(int newLevel, boolean reset) {
      // The cap is checked before the level changes, so the capped level itself can still be
      // reached.
      if(!this.isMaxLevel()) {
         this.stats[4] = (short)newLevel;
         this.stats[7] = 0;
         --newLevel;
         if(this.classId == 0) {
            // Level 1 sets base values. Higher levels add the increment for a single level, so
            // callers must raise levels one at a time.
            if(newLevel == 0) {
               this.stats[8] = 100;
               this.stats[5] = 8;
               this.stats[20] = 1;
               this.stats[22] = 1;
               this.stats[21] = 8;
               this.stats[1] = 100;
               this.stats[0] = 100;
               return;
            }

            this.stats[8] = (short)(this.stats[8] + 40 * newLevel);
            // a * n / 10 - a * (n - 1) / 10 adds a tenth of a per level and carries the remainder.
            // With a = 8 the gains run 0, 1, 1, 1, ... and total 8 over ten levels.
            this.stats[5] = (short)(this.stats[5] + 10 * newLevel / 10 - 10 * (newLevel - 1) / 10);
            this.stats[20] = (short)(this.stats[20] + 8 * newLevel / 10 - 8 * (newLevel - 1) / 10);
            this.stats[22] = (short)(this.stats[22] + 4 * newLevel / 10 - 4 * (newLevel - 1) / 10);
            this.stats[21] = (short)(this.stats[21] + 7 * newLevel / 10 - 7 * (newLevel - 1) / 10);
            this.stats[1] = (short)(this.stats[1] + 18 * newLevel - 18 * (newLevel - 1));
            this.stats[0] = this.stats[1];
            // At the last level experience is set to the threshold.
            if(newLevel == 39) {
               this.stats[7] = this.stats[8];
            }
         } else if(this.classId == 61) {
            if(newLevel == 0) {
               this.stats[8] = 100;
               this.stats[5] = 20;
               this.stats[20] = 5;
               this.stats[22] = 0;
               this.stats[21] = 1;
               this.stats[1] = 100;
               this.stats[0] = 100;
               return;
            }

            this.stats[8] = (short)(this.stats[8] + 60 * newLevel);
            this.stats[5] = (short)(this.stats[5] + 10 * newLevel / 10 - 10 * (newLevel - 1) / 10);
            this.stats[20] = (short)(this.stats[20] + 30 * newLevel / 10 - 30 * (newLevel - 1) / 10);
            this.stats[22] = (short)(this.stats[22] + 5 * newLevel / 10 - 5 * (newLevel - 1) / 10);
            this.stats[21] = (short)(this.stats[21] + 20 * newLevel / 10 - 20 * (newLevel - 1) / 10);
            this.stats[1] = (short)(this.stats[1] + 25 * newLevel - 25 * (newLevel - 1));
            this.stats[0] = this.stats[1];
            if(newLevel == 29) {
               this.stats[7] = this.stats[8];
               return;
            }
         } else if(this.classId == 59) {
            if(newLevel == 0) {
               this.stats[8] = 100;
               this.stats[5] = 10;
               this.stats[20] = 2;
               this.stats[22] = 2;
               this.stats[21] = 5;
               this.stats[1] = 150;
               this.stats[0] = 150;
               return;
            }

            this.stats[8] = (short)(this.stats[8] + 50 * newLevel);
            this.stats[5] = (short)(this.stats[5] + 30 * newLevel / 10 - 30 * (newLevel - 1) / 10);
            this.stats[20] = (short)(this.stats[20] + 20 * newLevel / 10 - 20 * (newLevel - 1) / 10);
            this.stats[22] = (short)(this.stats[22] + 1 * newLevel / 10 - 1 * (newLevel - 1) / 10);
            this.stats[21] = (short)(this.stats[21] + 10 * newLevel / 10 - 10 * (newLevel - 1) / 10);
            this.stats[1] = (short)(this.stats[1] + 36 * newLevel - 36 * (newLevel - 1));
            this.stats[0] = this.stats[1];
            if(newLevel == 29) {
               this.stats[7] = this.stats[8];
               return;
            }
         } else if(this.classId == 62) {
            if(newLevel == 0) {
               this.stats[8] = 100;
               this.stats[5] = 30;
               this.stats[20] = 1;
               this.stats[22] = 10;
               this.stats[21] = 10;
               this.stats[1] = 80;
               this.stats[0] = 80;
               return;
            }

            this.stats[8] = (short)(this.stats[8] + 20 * newLevel);
            this.stats[5] = (short)(this.stats[5] + 20 * newLevel / 10 - 20 * (newLevel - 1) / 10);
            this.stats[20] = (short)(this.stats[20] + 10 * newLevel / 10 - 10 * (newLevel - 1) / 10);
            this.stats[22] = (short)(this.stats[22] + 10 * newLevel / 10 - 10 * (newLevel - 1) / 10);
            this.stats[21] = (short)(this.stats[21] + 30 * newLevel / 10 - 30 * (newLevel - 1) / 10);
            this.stats[1] = (short)(this.stats[1] + 16 * newLevel - 16 * (newLevel - 1));
            this.stats[0] = this.stats[1];
            if(newLevel == 29) {
               this.stats[7] = this.stats[8];
            }
         }

      }
   }

   public final boolean rollCrit() {
      boolean crit = false;
      // Crit chance is half of stats[21] and at most 70, so 30 gives 15.
      int threshold = Math.min(70, this.stats[21] / 2);
      if(GameUtils.randomInt(0, 100) <= threshold) {
         crit = true;
      }

      return crit;
   }

   public final String getStatusName() {
      String name = "正常";

      // The first active status by index names the state.
      for(int i = 0; i < this.actionActive.length; ++i) {
         if(this.actionActive[i]) {
            name = statusNames[i];
            break;
         }
      }

      return name;
   }

   public static int getStatusColor(String name) {
      int color = 16769191;

      int index;
      // Names are compared by reference, so only the String objects from statusNames, as
      // getStatusName returns them, find a colour. Any other string gets the default.
      for(index = 0; index < Actor.statusNames.length && name != Actor.statusNames[index]; ++index) {
         ;
      }

      if(index < Actor.statusNames.length) {
         color = statusColors[index];
      }

      return color;
   }

   public final void selectAsTarget() {
      // Works like updateCutsceneStarter without the overlap test.
      if(GameWorld.hero.stats[0] > 0) {
         if(GameWorld.targetActor != null && GameWorld.targetActor != this) {
            GameWorld.targetActor.scriptPos = -1;
            GameWorld.targetActor.deactivate(false);
         }

         this.setFlag(-2147483646);
         GameWorld.activeScript = GameWorld.findScriptGroup(this.actorId);
         GameWorld.targetId = this.actorId;
         GameWorld.targetActor = this;
         GameWorld.scriptTime = -1;
      }

   }

   public final void setEffectSlot(int effect) {
      if(this.effectSlot != effect) {
         this.effectSlot = effect;
      }

   }

   /**
    * The effect is cleared once drawEffectIcon reports it finished.
    */
   public final void drawEffect(Graphics graphics, int x, int y) {
      // Facing right is passed as the mirror choice.
      if(this.effectSlot != -1 && GameWorld.drawEffectIcon(graphics, this.effectSlot - 1, x, y, this.getFacingSign() == 1)) {
         this.effectSlot = -1;
      }

   }

   public void resetBonuses() {
      for(int i = 0; i < this.bonusTimers.length; ++i) {
         // Only bonuses with time left are taken back out of stats.
         if(this.bonusTimers[i] > 0) {
            this.bonusTimers[i] = 0;
            switch(i) {
            case 1:
               this.stats[5] = (short)(this.stats[5] - this.bonusAmounts[i]);
               break;
            case 2:
               this.stats[20] = (short)(this.stats[20] - this.bonusAmounts[i]);
               break;
            default:
               break;
            }
         }
      }

   }

   public final boolean checkOnPlatform() {
      // Runs only while falling or resting and when the last tile scan found nothing below.
      if(this.velY >= 0 && !blockedBelow) {
         boolean found = false;

         for(int slotIdx = GameWorld.firstActor; slotIdx >= 0; slotIdx = GameWorld.nextActor[slotIdx]) {
            Actor other;
            (other = GameWorld.actors[slotIdx]).getBox(1, tmpBoxA);
            this.getBox(1, tmpBoxB);
            // A class-23 actor works as a platform when this body came from at most 2 pixels below
            // its top during this tick's fall.
            if(other.classId == 23 && GameUtils.rectsIntersect(tmpBoxA, tmpBoxB) && tmpBoxB[3] - (this.velY >> 8) <= tmpBoxA[1] + 2) {
               found = true;
               // posY is set 2 pixels below the platform top.
               this.posY = tmpBoxA[1] + 2 << 8;
               break;
            }
         }

         this.onPlatform = found;
         return found;
      } else {
         return false;
      }
   }

   static {
      tmpBoxA = new short[4];
      tmpBoxB = new short[4];
      slowMotion = false;
      snapX = false;
      hitLeftEdge = false;
      edgeBlockedX = false;
      snapY = false;
      blockedBelow = false;
      blockedAbove = false;
      hazardAbove = false;
      clampedBounds = false;
      outOfBounds = false;
      hazardFlag = false;
      inWater = false;
      waterLineY = 0;
      nearTopTile = false;
      floatingTexts = new Vector();
      // Index 0 or 1 snaps to the far side of the hit tile and index 2 or 3 to the last pixel
      // before it.
      cornerSign = new short[]{1, 1, 0, 0};
      cornerOffset = new short[]{0, 0, -1, -1};
      blockMaskA = 197760;
      blockMaskB = 66560;
      blockMaskC = 131072;
      stateCodes = new byte[]{2, 3, 8, 9, 7};
      tickCount = 0;
      lastTick = 0;
      actionSprites = new byte[]{-1, 9, -1, -1, 0, 4, 11, -1, 6};
      levelUpPos = new short[2];
      statusNames = new String[]{"正常", "冰冻", "正常", "正常", "燃烧", "中毒", "眩晕", "正常", "混乱"};
      statusColors = new int[]{16769191, 3002623, 16769191, 16769191, 16731399, 4174359, 14678074, 16769191, 15485695};
      chatLines = new String[]{"哇靠不会吧", "哇靠不会吧2sd时间否卡健身房空间阿斯科的风景 "};
   }
}

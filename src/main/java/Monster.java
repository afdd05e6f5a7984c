import javax.microedition.lcdui.Graphics;

// 魔物 Actor 子类
// 属性计算、AI 行为、掉落与绘制
public final class Monster extends Actor {

    // 宝箱占用区域在 extraParams 中的下标
    public static int SLOT_LEFT = 0;
    public static int SLOT_TOP = 1;
    public static int SLOT_RIGHT = 2;
    public static int SLOT_BOTTOM = 3;
    // 区域已恢复标记
    public static int SLOT_DONE = 4;
    // 巢穴已孵化标记
    public static int SPAWN_FLAG_INDEX = 0;
    // 首领血条每格代表的 HP
    public static int barScale;
    // 掉落类型
    public static int DROP_COIN = 0;
    /**
     * spawnDrop tests its type argument against DROP_COIN and then DROP_ITEM; any other type
     * leaves the class 60 actor spawned with no mode, action or velocity set.
     */
    public static int DROP_ITEM = 1;
    /**
     * Indexed by coin action minus 6, so coin actions 6 to 11 map to these six values; action 8,
     * for example, is worth 9. spawnDrop and updatePickup both index it this way.
     */
    public static final int[] COIN_VALUES = {1, 3, 9, 10, 20, 30};
    // 掉落物 extraParams 下标
    public static int MODE_INDEX = 0;
    /**
     * For pickup modes 1, 3 and 4 this slot holds the drop code with its hundreds band removed,
     * e.g. code 207 stores 7; mode 2 keeps its item in actionTable instead.
     */
    public static int ITEM_INDEX = 1;
    public static int COIN_VALUE_INDEX = 2;
    /**
     * Latched to 1 after a pickup attempt while the hero overlaps, and cleared by updatePickup
     * once the overlap ends.
     */
    public static int TOUCHED_INDEX = 3;
    // 掉落物存在时长
    public static int COIN_LIFETIME = 120;
    /**
     * Spawned pickups (actorId < 0) are removed after this many ticks; updatePickup starts
     * blinking them 40 ticks earlier by setting cooldown, which paint counts down. With
     * COIN_LIFETIME 120 a coin blinks from tick 80 and vanishes at 120, while placed pickups blink
     * but never expire.
     */
    public static int ITEM_LIFETIME = 320;
    /**
     * Counts ticks while action slot 4 is active; updateAura acts on every third count and resets
     * this to 0 as soon as the slot is inactive.
     */
    public int auraTicks;
    // 属性成长表：每两列为 基础值, 每级增量
    public static final short[][] STAT_TABLE = {{5, 5, 8, 3, 2, 1, 1, 3, 1, 1, 8, 8}, {20, 5, 8, 3, 2, 2, 5, 5, 1, 1, 8, 8},
            {15, 8, 8, 3, 2, 4, 5, 8, 1, 1, 8, 8}, {500, 80, 30, 1, 2, 4, 250, 200, 20, 3, 8, 8},
            {10, 5, 8, 3, 2, 2, 5, 8, 1, 1, 8, 8}, {1500, 10, 10, 3, 2, 0, 100, 10, 1, 1, 8, 8},
            {20, 10, 10, 3, 2, 2, 5, 8, 1, 1, 8, 8}, {1000, 50, 10, 3, 2, 6, 300, 200, 10, 3, 8, 8},
            {10, 7, 10, 2, 2, 4, 8, 10, 2, 1, 8, 8}, {100, 15, 10, 3, 2, 8, 30, 15, 3, 1, 8, 8},
            {1000, 100, 10, 3, 2, 5, 400, 200, 10, 3, 8, 8}, {1000, 150, 10, 3, 2, 6, 100, 300, 10, 3, 8, 8},
            {100, 20, 10, 3, 2, 5, 10, 20, 1, 1, 8, 8}, {10, 5, 10, 3, 2, 5, 1, 10, 1, 1, 8, 8},
            {100, 50, 10, 5, 2, 6, 50, 25, 3, 1, 8, 8}, {1000, 200, 10, 4, 2, 6, 500, 300, 10, 5, 8, 8},
            {10, 20, 10, 3, 2, 0, 100, 150, 10, 3, 8, 8}, {50, 10, 10, 3, 2, 7, 1, 25, 10, 1, 8, 8},
            {20, 5, 10, 3, 2, 5, 8, 15, 2, 1, 8, 8}, {10, 2, 5, 3, 2, 2, 3, 8, 1, 1, 8, 8},
            {100, 50, 10, 3, 2, 2, 50, 30, 5, 2, 8, 8}, {20, 5, 5, 3, 2, 2, 20, 8, 1, 1, 8, 8},
            {100, 50, 10, 3, 2, 4, 100, 30, 10, 1, 8, 8}, {50, 15, 10, 3, 2, 4, 30, 10, 3, 1, 8, 8}};
    // 与 STAT_TABLE 各行对应的魔物种类 ID
    public static final short[] ACTOR_KINDS = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 20, 35, 77, 78, 79, 89, 90,
            91};
    // 种族名称
    public static final String[] kindNames = {"\u91ce\u5cf0", "\u8702\u738b", "\u91ce\u72fc", "\u4eba\u718a", "\u9b3c\u866b",
            "\u9738\u738b\u877e\u8788", "\u91ce\u732a", "\u5c38\u715e", "\u6028\u7075", "\u50f5\u5c38\u5175",
            "\u5927\u5730\u61d2", "\u6c99\u866b", "\u773c\u602a", "\u5996\u86c7", "\u5c38\u602a", "\u5973\u738b",
            "\u9738\u738b\u877e\u8788", "\u673a\u5173", "\u732a\u8138\u8759\u8760", "\u8759\u8760", "\u8702\u5de2",
            "\u5200\u9f7f\u9c7c", "\u94c1\u5934\u9f99\u738b", "\u5de8\u87fe"};
    // 属性名称（名称前缀）
    public static final String[] elementNames = {"\u6495\u88c2", "\u51b0\u971c", "\u62db\u9b54", "\u517d\u738b", "\u70c8\u7130",
            "\u5267\u6bd2", "\u96f7\u9706", "\u55dc\u8840", "\u72c2\u66b4"};
    /**
     * Set by checkBounds, updateBat or updateCrawl when the actor reaches the water line. While it
     * is true onFrame does nothing and paint hides the sprite; drawDrown clears it once its icon
     * is finished and raises flag 1073872896, which the next onFrame turns into deactivation.
     */
    public boolean drowning;
    public static int SIGNAL_ATTACK = 0;
    public static int SIGNAL_CROUCH = 1;
    public static int SIGNAL_STAND = 2;
    public static int SIGNAL_DUCK = 3;
    public static int SIGNAL_SURFACE = 4;

    /**
     * Only classes with class flag 1 get level-based stats. Placed actors (actorId >= 0) read
     * level, drop code and stats[6] from their params; spawned ones get -1 in stats[6], stats[19]
     * and stats[26], so they drop no item unless the spawner writes stats[26] after this call, as
     * updateSpawner, updateHive and updateNest do.
     */
    public final void updateLogic() {
        if (hasClassFlag(1)) {
            if (actorId >= 0) {
                stats[4] = getParam(16398);
                stats[26] = getParam(16399);
                stats[6] = getParam(16400);
            } else {
                stats[6] = -1;
                stats[19] = -1;
                stats[26] = -1;
            }
            short[] values;
            // computeStats gives null when classId is not in ACTOR_KINDS or the level in stats[4]
            // is 0 or less. After reset a spawned actor has level 0, so its stats stay zero until
            // the spawner sets stats[4] and calls updateLogic again.
            if ((values = computeStats()) == null) {
                return;
            }
            // Worked case: class 2 at level 3 gives values {15, 14, 4, 7, 3, 24}, so current and
            // maximum HP become 15, contact damage stats[5] 14, experience stats[23] 7, coin count
            // base stats[25] 3 and stats[24] 24.
            stats[0] = stats[1] = values[0];
            stats[5] = values[1];
            stats[23] = values[3];
            stats[25] = values[4];
            stats[24] = values[5];
            // Param 16401 picks one of the slots 10 to 18 that buildLabel scans for a name prefix;
            // that slot and stats[19] both get a tenth of the third table value. A value of 25
            // stores 2, and anything under 10 stores 0, which leaves the prefix off.
            if (actorId >= 0 && getParam(16401) >= 0) {
                stats[getParam(16401) + 10] = stats[19] = (short) (values[2] / 10);
            }
            // The label is rebuilt after the slot write because buildLabel takes its prefix from
            // the first positive slot in stats[10..18].
            label = buildLabel();
        }
    }

    /**
     * Every stat is zeroed before updateLogic, so computeStats and buildLabel see only what
     * updateLogic reads from params and nothing left from earlier values; per-instance flags, the
     * action table and action slots are cleared afterwards.
     */
    public final void reset() {
        super.reset();
        for (int index = 0; index < stats.length; index++) {
            stats[index] = 0;
        }
        updateLogic();
        // Only classes with class flag 2 get their motion reset and bit 0x1000000 added to
        // moveFlags here.
        if (hasClassFlag(2)) {
            resetMotion();
            moveFlags |= 0x1000000;
        }
        onGround = false;
        lockSlow = false;
        drowning = false;
        actionTable = null;
        auraTicks = 0;
        // Ends action slots 0 to 8, which covers slots 2, 4 and 8 used by updateAura, updateShot
        // and attackTarget.
        for (int index = 0; index < 9; index++) {
            endAction(index);
        }
        onPlatform = false;
    }

    /**
     * Extra work runs only when the base applyDamage reports true. It refreshes the boss bar for
     * the listed classes and, once HP is at or below zero, grants loot and raises flag 1075838976
     * for classes 79, 71, 91 and 13.
     */
    public final boolean applyDamage(int damage, int type) {
        if (super.applyDamage(damage, type)) {
            // Class 5 counts only on level 0, where updateRush builds its bar. The barScale test
            // skips a zero divisor while no bar has been set up; with scale 13, 975 HP shows as
            // 75.
            if ((classId == 5 && GameWorld.currentLevel == 0 || classId == 20 || classId == 17 || classId == 9 || classId == 12
                    || classId == 13) && barScale != 0) {
                GameWorld.setBarValue(stats[0] / barScale);
            }
            // Loot and experience come from dropLoot here, on any successful hit that finds HP at
            // zero or below.
            if (stats[0] <= 0) {
                dropLoot();
                if (classId == 79 || classId == 71 || classId == 91 || classId == 13) {
                    setFlag(1075838976);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs only in game state 4 and while not drowning. The first branch deactivates an actor
     * whose drowning icon has finished in paint; after that come talk, action timers, the re-hit
     * guard, stun, pending attack, optional physics-only ticks, aura, level-up, contact damage,
     * and finally the class routine chosen by the switch.
     */
    public final void onFrame() {
        if (GameWorld.gameState == 4 && !drowning) {
            if (hasFlag(1073872896)) {
                deactivate(false);
                clearFlag(1073872896);
                return;
            }
            // A successful talk resets key input and ends the tick, so no timers, AI or physics
            // run this frame.
            if (tryTalk()) {
                KeyInput.reset();
                return;
            }
            tickActions();
            // stats[28] is the re-hit guard that updateShot sets to 5 along with the attack slot
            // in stats[27]; counting it down here lets the same attack hit this actor again after
            // five ticks.
            if (stats[28] > 0) {
                stats[28]--;
            }
            if (stunTicks > 0) {
                stunTicks--;
            }
            applyPendingAttack();
            // With flag 1077936128 set, classes with class flag 2 only run physics this tick: no
            // aura, level-up check, contact damage or class AI.
            if (hasFlag(1077936128) && hasClassFlag(2)) {
                stepPhysics();
                return;
            }
            updateAura();
            checkLevelUp();
            updateTargetHit();
            // Classes not listed here, such as 7 or 10, run no behaviour of their own beyond the
            // shared steps above.
            switch (classId) {
                case 2:
                case 3:
                    updateChase();
                    break;
                case 4:
                    updateWander();
                    break;
                case 5:
                    updateRush();
                    break;
                case 6:
                    updateCrawl();
                    break;
                case 8:
                    updateAttack();
                    break;
                case 9:
                    updateJump();
                    break;
                case 15:
                    updateDive();
                    break;
                case 39:
                    updateCutsceneStarter();
                    break;
                case 47:
                    updateCharge();
                    break;
                case 53:
                    updateHitSpark();
                    break;
                case 54:
                    updateShot();
                    break;
                case 56:
                    updateShock();
                    break;
                case 57:
                    updateHomingShot();
                    break;
                case 58:
                    updateDamageNumber();
                    break;
                case 60:
                    updatePickup();
                    break;
                case 65:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                    updateHintFlag();
                    break;
                case 68:
                    updateNest();
                    break;
                case 69:
                    updateHurtZone();
                    break;
                case 70:
                    updateBottle();
                    break;
                case 71:
                    updateRock();
                    break;
                case 78:
                    updateBat();
                    break;
                case 79:
                    updateHive();
                    break;
                case 87:
                    updateLinkFlag();
                    break;
                case 88:
                    updateSpawner();
                    break;
                case 89:
                    updateFish();
                    break;
                case 91:
                    updateLeap();
                    break;
                case 92:
                    updateCollapsingPlatform();
                    break;
                default:
                    break;
            }
            // Physics-driven classes are removed when the static Actor.outOfBounds is set at this
            // point; the hero's partner and classes 20 and 18 are kept.
            if (hasClassFlag(2) && Actor.outOfBounds && this != GameWorld.hero.partner
                    && classId != 20 && classId != 18) {
                deactivate(false);
                System.out.println("-----------》出场景，m_classID =  " + classId + "m_actorID = " + actorId);
            }
        }
    }

    /**
     * Shows extraParams[0] as floating text at the top-left corner of box 2 on each tick that box
     * exists, with style 1 for action 1 and 2 otherwise, and removes the actor when flag
     * 1140850688 is set.
     */
    private void updateDamageNumber() {
        getBox(2, tmpBoxA);
        // A box whose opposite edges coincide counts as absent; this test recurs across the class
        // to check whether box 2 or box 1 exists right now.
        if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]) {
            Actor.addFloatingText(
                    String.valueOf(extraParams[0]),
                    actionId == 1 ? 1 : 2,
                    0, 0,
                    tmpBoxA[0], tmpBoxA[1]);
        }
        if (hasFlag(1140850688)) {
            deactivate(false);
        }
    }

    /**
     * Moves sideways by extraParams[3] in actions 0 and 5 and, when flag 1140850688 is set, chains
     * 0 to 8, 2 to 9 and 5 to 10, removing itself from any other action. extraParams[4] chooses
     * the side it hurts: 0 means other flagged actors, anything else only the hero.
     * extraParams[0..2] go to tryAction in the order attackTarget uses: slot number, duration,
     * amount.
     */
    private void updateShock() {
        Hero hero = GameWorld.hero;
        if (actionId == 0 || actionId == 5) {
            posX += extraParams[3];
        }
        if (hasFlag(1140850688)) {
            switch (actionId) {
                case 0:
                    setAction(8);
                    break;
                case 2:
                    setAction(9);
                    break;
                case 5:
                    setAction(10);
                    break;
                default:
                    deactivate(false);
                    break;
            }
        }
        if (extraParams[4] == 0) {
            // Action 7 scans for no targets; on each tick box 2 exists it spawns a class 57 actor
            // there, which updateHomingShot drives, and hands it extraParams[2] as the damage that
            // actor later deals.
            if (actionId == 7) {
                getBox(2, tmpBoxA);
                Actor spawned;
                if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]
                        && (spawned = Actor.spawnActor(57, 7, tmpBoxA[0] << 8, tmpBoxA[1] << 8,
                        getFacingSign() == -1)) != null) {
                    spawned.zOrder = 100;
                    spawned.extraParams[0] = extraParams[2];
                }
                return;
            }
            // A target qualifies when its class has flag bit 1, it is alive, carries flag
            // -2147483640 and is not class 89 or 20; class 70 qualifies regardless of those.
            // collidesWith must hold in both cases.
            for (int index = GameWorld.firstActor; index != -1; index = GameWorld.nextActor[index]) {
                Actor target = GameWorld.actors[index];
                if (((GameWorld.classFlags[target.classId] & 1) != 0 && target.stats[0] > 0
                        && target.hasFlag(-2147483640) && target.classId != 89
                        && target.classId != 20 || target.classId == 70)
                        && collidesWith(target)) {
                    boolean hit = target.tryAction(extraParams[0], extraParams[1], extraParams[2]);
                    // Action 3 adds a 15-pixel knockback (15 << 8 = 3840) in the facing direction,
                    // skipping classes 71, 70, 35, 79 and 89. Physics-driven targets receive it
                    // through pendingX, the others are moved at once.
                    if (actionId == 3 && target.classId != 71
                            && target.classId != 70
                            && target.classId != 35
                            && target.classId != 79
                            && target.classId != 89) {
                        if (!target.hasClassFlag(2)) {
                            target.posX += getFacingSign() * 15 << 8;
                        } else {
                            target.pendingX = getFacingSign() * 15 << 8;
                        }
                    }
                    // Sparks need a hit reported by tryAction and never appear in actions 5 or 10.
                    // In action 1 extraParams[5] becomes 1 after the first spark, so that action
                    // sparks once however many targets or ticks it hits.
                    if (hit && actionId != 5 && actionId != 10
                            && (actionId != 1 || extraParams[5] == 0)) {
                        target.getBox(1, tmpBoxA);
                        Actor spark;
                        // (left + right) << 7 is the box centre in fixed point, and the vertical
                        // sum minus 20 puts the spark 10 pixels above centre; the random term adds
                        // up to 4 pixels of jitter per axis. A box spanning x 100 to 140 gives 120
                        // pixels plus or minus 4.
                        if ((spark = Actor.spawnActor(53,
                                0,
                                tmpBoxA[0] + tmpBoxA[2]
                                + GameUtils.randomInt(-8, 8) << 7,
                                tmpBoxA[3] + tmpBoxA[1] - 20
                                + GameUtils.randomInt(-8, 8) << 7,
                                target.getFacingSign() == -1)) != null) {
                            spark.zOrder = 100;
                        }
                        if (actionId == 1) {
                            extraParams[5] = 1;
                        }
                    }
                }
            }
            return;
        }
        // With extraParams[4] non-zero only the hero is tested: alive, flagged with -2147483640
        // and colliding. A spark appears only when tryAction reports the effect landed.
        if (hero.stats[0] > 0 && hero.hasFlag(-2147483640) && collidesWith(hero)
                && hero.tryAction(extraParams[0], extraParams[1], extraParams[2])) {
            hero.getBox(1, tmpBoxA);
            Actor.spawnActor(53,
                    0, tmpBoxA[0] + tmpBoxA[2] + GameUtils.randomInt(-8, 8) << 7,
                    tmpBoxA[3] + tmpBoxA[1] - 20 + GameUtils.randomInt(-8, 8) << 7,
                    hero.getFacingSign() == -1);
        }
    }

    /**
     * Does nothing while waitTicks is 0, 1 or 2, since the test compares before the increment. In
     * action 7 it re-aims every tick at the centre of the hero's box 1 and moves 10 pixels along
     * that angle; within about 10 pixels (2560) it moves half a step more, switches to action 8
     * and applies extraParams[0] damage to the hero.
     */
    private void updateHomingShot() {
        if (waitTicks++ < 3) {
            return;
        }
        if (actionId == 7) {
            // Straying outside the view by margins 50 and 50 removes the shot before it aims
            // again.
            if (isOutsideView(50, 50)) {
                deactivate(false);
                return;
            }
            Hero hero = GameWorld.hero;
            hero.getBox(1, tmpBoxA);
            // Halving the edge sum and shifting by 8 turns the centre pixel into fixed point: a
            // box from 40 to 60 gives 50 << 8 = 12800.
            int targetX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
            int targetY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
            int angle = GameUtils.getAngle(targetX - posX, targetY - posY);
            velX = GameUtils.cosScale(10, angle) << 8;
            velY = GameUtils.sinScale(10, angle) << 8;
            posX += velX;
            posY += velY;
            if (GameUtils.approxDistance(targetX - posX, targetY - posY) <= 2560) {
                posX += velX / 2;
                posY += velY / 2;
                setAction(8);
                GameWorld.hero.applyDamage(extraParams[0], 0);
            }
            return;
        }
        if (actionId == 8 && hasFlag(1140850688)) {
            deactivate(false);
        }
    }

    /**
     * Patrols inside the box that world data stores for actorId, calling mirror when it passes the
     * right edge moving right or the left edge moving left, then integrates the constant
     * acceleration into velocity and position.
     */
    private void updateCharge() {
        Actor.copyBoxFromWorld(actorId, tmpBoxA);
        if (velX > 0 && posX >= tmpBoxA[2] << 8 || velX < 0 && posX <= tmpBoxA[0] << 8) {
            mirror();
        }
        velX += accelX;
        velY += accelY;
        posX += velX;
        posY += velY;
    }

    /**
     * The first-run flag 1074266112 clears bit 0 of moveFlags. Each time flag 1074790400 arrives
     * in action 0, 2 or 4, the actor steps to the next action, throws coins, possibly an item and
     * possibly a class 15 actor, and clears that flag; actions 1, 3 and 5 then move to 11 when
     * flag 1140850688 is set.
     */
    private void updateBottle() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            moveFlags &= ~1;
        }
        if (hasFlag(1074790400) && (actionId == 0 || actionId == 2 || actionId == 4)) {
            getBox(1, tmpBoxA);
            setAction(actionId + 1);
            // Coin count is random between half of param 16399 and the param itself, so 10 gives 5
            // to 10 coins. The drop origin is the centre of box 1 in fixed point.
            int count = GameUtils.randomInt(getParam(16399) / 2, getParam(16399));
            for (int index = 0; index < count; index++) {
                spawnDrop(DROP_COIN, stats[24], tmpBoxA[0] + tmpBoxA[2] << 7,
                        tmpBoxA[1] + tmpBoxA[3] << 7);
            }
            // Param 16398 is a drop code in the bands spawnDrop decodes; a negative value means no
            // item.
            if (getParam(16398) >= 0) {
                spawnDrop(DROP_ITEM, getParam(16398), tmpBoxA[0] + tmpBoxA[2] << 7,
                        tmpBoxA[1] + tmpBoxA[3] << 7);
            }
            Actor spawned;
            // A class 15 actor is released only when param 16400 equals 1; its level comes from
            // param 16401, and updateLogic must follow that write for its stats to be filled.
            if (getParam(16400) == 1 && (spawned = Actor.spawnActor(15, 0, posX, posY, getFacingSign() == -1)) != null) {
                spawned.stats[4] = getParam(16401);
                spawned.updateLogic();
            }
            clearFlag(1074790400);
        }
        // While in action 1, 3 or 5, param 7 is forced to 11 on every tick, including right after
        // the setParam above.
        if (actionId == 1 || actionId == 3 || actionId == 5) {
            if (hasFlag(1140850688)) {
                setAction(11);
                setParam((short) 7, actionId);
            }
            if (getParam(7) != 11) {
                setParam((short) 7, 11);
                System.out.println("瓶子改动状态...");
            }
        }
    }

    /**
     * On its first run it writes tile value 17 into the map region under box 1 and saves that box.
     * In action 0 it waits for the hero to land on it; in action 1 it writes tile value 0 back
     * into the saved region once box 1 has become empty, and deactivates when flag 1140850688 is
     * set.
     */
    private void updateCollapsingPlatform() {
        if (hasFlag(1074266112)) {
            getBox(1, tmpBoxA);
            TileMap.fillRegion(tmpBoxA, (byte) 17);
            getBox(1, tmpBoxA);
            extraParams[SLOT_LEFT] = tmpBoxA[0];
            extraParams[SLOT_TOP] = tmpBoxA[1];
            extraParams[SLOT_RIGHT] = tmpBoxA[2];
            extraParams[SLOT_BOTTOM] = tmpBoxA[3];
            clearFlag(1074266112);
        }
        setFlag(-2147483392);
        if (actionId == 0) {
            getBox(1, tmpBoxA);
            GameWorld.hero.getBox(1, tmpBoxB);
            // Raising box 1's top by 2 pixels lets a hero whose feet sit exactly on the edge still
            // intersect; velY >= 0 with onGround false limits the trigger to a hero that is not
            // rising and not yet grounded.
            tmpBoxA[1] -= 2;
            if (GameUtils.rectsIntersect(tmpBoxA, tmpBoxB) && GameWorld.hero.velY >= 0 && !GameWorld.hero.onGround) {
                setAction(1);
                return;
            }
        } else if (actionId == 1) {
            getBox(1, tmpBoxA);
            // Both edge pairs equal means box 1 is empty now, so the saved slots supply the
            // region; SLOT_DONE keeps the restore to a single fillRegion call.
            if (extraParams[SLOT_DONE] == 0 && tmpBoxA[1] == tmpBoxA[3]
                    && tmpBoxA[0] == tmpBoxA[2]) {
                // fillRegion takes a short[] box, so the int slots are narrowed back to short.
                short[] region = new short[]{(short) extraParams[SLOT_LEFT], (short) extraParams[SLOT_TOP],
                    (short) extraParams[SLOT_RIGHT], (short) extraParams[SLOT_BOTTOM]};
                TileMap.fillRegion(region, (byte) 0);
                extraParams[SLOT_DONE] = 1;
            }
            if (hasFlag(1140850688)) {
                getBox(1, tmpBoxA);
                deactivate(false);
            }
        }
    }

    /**
     * HP is set from param 16398 on the first run. A hit in actions 0 to 2 chooses action 2 when
     * HP is gone and 1 otherwise; when flag 1140850688 is set, action 1 returns to 0 and action 2
     * goes on to 6 with param 7 written from actionId.
     */
    private void updateRock() {
        if (hasFlag(1074266112)) {
            stats[0] = stats[1] = getParam(16398);
            clearFlag(1074266112);
        }
        if (actionId == 2 || actionId == 1 || actionId == 0) {
            if (hasFlag(1074790400)) {
                if (stats[0] <= 0) {
                    setAction(2);
                } else {
                    setAction(1);
                }
                clearFlag(1074790400);
            }
            if (hasFlag(1140850688)) {
                if (actionId == 1) {
                    setAction(0);
                } else {
                    if (actionId == 2) {
                        setAction(6);
                        setParam((short) 7, actionId);
                    }
                }
                return;
            }
        }
    }

    /**
     * Flag -2147483640 follows hero overlap every tick: set while overlapsStatic holds, cleared
     * otherwise; the actor does nothing else.
     */
    private void updateLinkFlag() {
        if (overlapsStatic(GameWorld.hero)) {
            setFlag(-2147483640);
        } else {
            clearFlag(-2147483640);
        }
    }

    /**
     * Deals param 16398 damage through takeHit to the hero and, when present, the partner on every
     * tick of contact.
     */
    private void updateHurtZone() {
        if (collidesWith(GameWorld.hero)) {
            GameWorld.hero.takeHit(getParam(16398), 0);
        }
        Actor companion;
        if ((companion = GameWorld.hero.partner) == null) {
            return;
        }
        if (collidesWith(companion)) {
            companion.takeHit(getParam(16398), 0);
        }
    }

    /**
     * Param 16399 is the spawn interval; the first run starts the counter at half of it, so with
     * 60 the first spawn comes after 30 ticks off screen and later ones every 60.
     */
    private void updateSpawner() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            waitTicks = getParam(16399) / 2;
        }
        // Spawning happens only while the spawner's world box is off screen; while it is visible
        // the counter is frozen, not reset.
        if (GameUtils.rectsIntersect(GameWorld.viewBounds, Actor.copyBoxFromWorld(actorId, tmpBoxA))) {
            return;
        }
        waitTicks++;
        if (waitTicks >= getParam(16399)) {
            waitTicks = 0;
            int count = 0;
            // Counts every live actor of the spawned class, not only those from this spawner. At
            // or above the cap in param 16400 this interval is skipped, and the counter has
            // already restarted from 0.
            for (int index = GameWorld.firstActor; index >= 0; index = GameWorld.nextActor[index]) {
                if (GameWorld.actors[index].classId == getParam(16398)) {
                    count++;
                }
            }
            if (count >= getParam(16400)) {
                return;
            }
            Actor spawned;
            // The new actor gets its action from param 16401, then level 16402 and drop code
            // 16403; the drop code must come after updateLogic, which sets stats[26] to -1 for
            // spawned actors. A positive param 16404 also calls fallStep on it.
            if ((spawned = Actor.spawnActor(getParam(16398), getParam(16401), posX,
                    posY, getFacingSign() == -1)) != null) {
                spawned.stats[4] = getParam(16402);
                spawned.updateLogic();
                spawned.stats[26] = getParam(16403);
                if (getParam(16404) > 0) {
                    spawned.fallStep();
                }
            }
        }
    }

    /**
     * A flyer whose direction field is its state: 0 approaches a hover point beside and above the
     * hero, 3 winds up, 1 dives, 2 brakes back into 0, 5 is death and 6 is the shooting pose used
     * by class 3. Hits switch to state 5 only once HP is gone.
     */
    private void updateChase() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            // On the first run it starts in state 0 with a fresh hover offset and returns without
            // moving this tick.
            changeDirection(0);
            randomizeOffset();
            // Spawned wasps of class 2 have 1 HP, and no wasp drops anything.
            if (actorId < 0 && classId == 2) {
                stats[0] = 1;
            }
            if (classId == 2) {
                stats[26] = -1;
            }
            return;
        }
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                changeDirection(5);
                if (classId == 2) {
                    setAction(1);
                } else {
                    setAction(4);
                }
            }
            clearFlag(1074790400);
        }
        Actor hero = GameWorld.hero;
        hero.getBox(1, tmpBoxA);
        int centerX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
        int centerY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
        // topY is the dive target, 3 pixels below the top of the hero's box; bottomY is the base
        // for the hover height.
        int topY = tmpBoxA[1] + 3 << 8;
        int bottomY = tmpBoxA[3] << 8;
        // 在目标侧上方悬停的位置
        int hoverX = centerX + ((posX <= centerX ? -extraParams[2] : extraParams[2]) << 8);
        // The hover point lies extraParams[2] pixels to the side the monster is already on and
        // extraParams[3] pixels above the hero's box bottom; randomizeOffset keeps them in 50 to
        // 90 and 60 to 100.
        int hoverY = bottomY - (extraParams[3] << 8);
        setFlag(-2147483392);
        if (stats[0] > 0) {
            faceTowards(hero);
        }
        waitTicks++;
        // Beyond view margins 200 and 150 the monster still faces the hero and counts ticks, but
        // claims no target, spawns nothing and does not move.
        if (isOutsideView(200, 150)) {
            return;
        }
        if (stats[0] > 0) {
            claimTarget();
        }
        // The counter is compared before its increment, so class 3 considers a new class 2 actor
        // every 151 ticks. The new one appears at cameraY in fixed point at level 1, and only
        // while fewer than 5 class 2 actors exist.
        if (classId == 3 && extraParams[0]++ >= 150) {
            extraParams[0] = 0;
            int count = 0;
            for (int index = GameWorld.firstActor; index >= 0; index = GameWorld.nextActor[index]) {
                if (GameWorld.actors[index].classId == 2) {
                    count++;
                }
            }
            Actor spawned;
            if (count < 5 && (spawned = Actor.spawnActor(2, 0, posX, GameWorld.cameraY << 8, getFacingSign() == -1)) != null) {
                spawned.stats[4] = 1;
                spawned.updateLogic();
            }
        }
        switch (direction) {
            case 0: {
                // It keeps steering at 4 pixels per tick while farther than this tick's step plus
                // one pixel, so it stops near the point instead of stepping past it.
                if (GameUtils.approxDistance(hoverX - posX, hoverY - posY)
                        > GameUtils.approxDistance(velX, velY) + 256) {
                    // It freezes in place while the grounded hero has a larger posY than it and a
                    // negative velY.
                    if (hero.onGround && hero.posY > posY && hero.velY < 0) {
                        accelX = 0;
                        velX = 0;
                        accelY = 0;
                        velY = 0;
                        break;
                    }
                    int angle = GameUtils.getAngle(hoverX - posX, hoverY - posY);
                    velX = GameUtils.cosScale(4, angle) << 8;
                    velY = GameUtils.sinScale(4, angle) << 8;
                    break;
                }
                // It attacks only after 20 ticks, and not while the hero is submerged.
                if (hero.stats[0] > 0 && !Hero.submerged && waitTicks >= 20) {
                    // Motion is zeroed on entering state 3, so the wind-up happens in place.
                    changeDirection(3);
                    velY = 0;
                    velX = 0;
                    accelY = 0;
                    accelX = 0;
                }
                break;
            }
            case 1: {
                // The dive counts as passed once it has crossed the hero's centre line vertically
                // in its direction of travel, or, with no vertical speed, is more than 80 pixels
                // (20480) away sideways. A pass ends it once waitTicks is 15, and waitTicks 30
                // ends it regardless.
                boolean passed = posY >= centerY && velY > 0 || posY <= centerY && velY < 0
                        || Math.abs(posX - centerX) > 20480 && velY == 0;
                if (waitTicks >= 15 && passed || waitTicks >= 30) {
                    changeDirection(2);
                    // Braking applies a tenth of the vertical and a 25th of the horizontal speed
                    // against the motion; a 9-pixel dive (2304) loses 230 per tick and stops in
                    // about ten ticks.
                    accelY = -velY / 10;
                    accelX = -velX / 25;
                }
                break;
            }
            case 2:
                // Braking ends when any axis has velocity and acceleration not opposed. A
                // horizontal speed under 25 brakes by 0 after integer division, so that axis ends
                // this state on the next tick.
                if (velY < 0 && accelY <= 0 || velY > 0 && accelY >= 0 || velX < 0 && accelX <= 0
                        || velX > 0 && accelX >= 0) {
                    changeDirection(0);
                    randomizeOffset();
                    accelX = 0;
                    accelY = 0;
                }
                break;
            case 3: {
                // Class 2 winds up until waitTicks is 15. Class 3 skips the wait and goes to state
                // 6 with action 2, which shoots instead of diving.
                if (waitTicks < 15 && classId != 3) {
                    break;
                }
                if (classId == 3) {
                    changeDirection(6);
                    setAction(2);
                    break;
                }
                changeDirection(1);
                // Class 2 dives at 9 pixels per tick toward the point 3 pixels below the top of
                // the hero's box.
                int angle = GameUtils.getAngle(centerX - posX, topY - posY);
                velX = GameUtils.cosScale(9, angle) << 8;
                velY = GameUtils.sinScale(9, angle) << 8;
                break;
            }
            case 5:
                // Class 3 is removed when its death action ends; any class in this state is also
                // removed once outside view margins 10 and 10.
                if (classId == 3 && hasFlag(1140850688)) {
                    deactivate(false);
                }
                if (isOutsideView(10, 10)) {
                    deactivate(false);
                }
                break;
            case 6:
                // On each tick box 2 exists, a class 54 shot with action 48 is fired from its
                // corner at the hero's centre at 9 pixels per tick. extraParams[0] = 1 makes
                // updateShot treat it as hostile to the hero, and extraParams[1] carries this
                // monster's stats[5] as its damage.
                getBox(2, tmpBoxA);
                if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]) {
                    int angle = GameUtils.getAngle(centerX - (tmpBoxA[0] << 8), centerY - (tmpBoxA[1] << 8));
                    Actor shot;
                    if ((shot = Actor.spawnActor(54, 48, tmpBoxA[0] << 8, tmpBoxA[1] << 8, getFacingSign() == -1)) != null) {
                        shot.velX = GameUtils.cosScale(9, angle) << 8;
                        shot.velY = GameUtils.sinScale(9, angle) << 8;
                        shot.zOrder = 100;
                        shot.extraParams[0] = 1;
                        shot.extraParams[1] = stats[5];
                    }
                }
                if (hasFlag(1140850688)) {
                    changeDirection(0);
                    setAction(0);
                    randomizeOffset();
                }
                break;
            default:
                break;
        }
        // Every state ends with this plain integration; this routine does not call stepPhysics.
        velX += accelX;
        velY += accelY;
        posX += velX;
        posY += velY;
    }

    /**
     * Picks a new hover offset each approach: 70 plus or minus 20 pixels sideways in
     * extraParams[2] and 80 plus or minus 20 pixels of height in extraParams[3].
     */
    private void randomizeOffset() {
        extraParams[2] = 70 + GameUtils.randomInt(-20, 20);
        extraParams[3] = 80 + GameUtils.randomInt(-20, 20);
    }

    /**
     * A ground walker whose direction is its state: 0 watches for the hero, 1 advances, 2 is
     * entered within 50 pixels with flag 1107296256 set, 4 follows a hit; both 2 and 4 end when
     * Actor.blockedBelow is set. States 3 and 5 play out an action and return to 0, and 6 is
     * death: action 3, then 5, then removal.
     */
    private void updateWander() {
        if (hasFlag(1074266112)) {
            fallStep();
            clearFlag(1074266112);
            if (actionId == 5) {
                changeDirection(0);
            } else {
                changeDirection(1);
            }
        }
        Actor hero = GameWorld.hero;
        setFlag(-2147483392);
        // Any hit, fatal or not, plays action 3 and sets flag 1107296256; fatal hits lead to state
        // 6, others to state 4.
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                changeDirection(6);
                setAction(3);
            } else {
                changeDirection(4);
                setAction(3);
            }
            setFlag(1107296256);
            clearFlag(1074790400);
        }
        if (stats[0] > 0) {
            claimTarget();
        }
        stepPhysics();
        checkBounds();
        waitTicks++;
        switch (direction) {
            case 0:
                // Action 5 in state 0 is a start pose; once the actor is inside view margin -20, 0
                // it switches to state 5 and action 4.
                if (!isOutsideView(-20, 0) && actionId == 5) {
                    changeDirection(5);
                    setAction(4);
                }
                faceTowards(hero);
                // Sight only counts after 15 ticks and inside view margins 100 and 20. Losing
                // sight resets waitTicks to 0, so the 15 ticks must all be ticks with the hero in
                // sight.
                if (hasLineOfSight(getFacingSign(), 70)) {
                    if (waitTicks >= 15 && !isOutsideView(100, 20)) {
                        changeDirection(1);
                        setAction(0);
                        return;
                    }
                    break;
                }
                waitTicks = 0;
                return;
            case 1: {
                // After state 2 it keeps walking if it faces the hero. Otherwise, within 90 pixels
                // (23040) with blockedAbove set and snapX clear it stays put this tick, and in any
                // other case it turns through state 3.
                if (prevDirection == 2) {
                    if (isFacing(hero)) {
                        changeDirection(1);
                        return;
                    }
                    if (Math.abs(hero.posX - posX) < 23040 && !Actor.snapX && Actor.blockedAbove) {
                        break;
                    }
                    changeDirection(3);
                    setAction(1);
                    return;
                }
                if (hasLineOfSight(getFacingSign(), 70)) {
                    // Within 50 pixels (12800) sideways of the sighted hero it enters state 2 with
                    // action 2; losing sight sends it back to state 0 with action 6.
                    if (Math.abs(hero.posX - posX) <= 12800) {
                        changeDirection(2);
                        setAction(2);
                        setFlag(1107296256);
                        return;
                    }
                    break;
                }
                changeDirection(0);
                setAction(6);
                return;
            }
            case 2:
                if (Actor.blockedBelow) {
                    changeDirection(1);
                    setAction(0);
                    clearFlag(1107296256);
                    return;
                }
                break;
            case 3:
                if (hasFlag(1140850688)) {
                    faceTowards(hero);
                    changeDirection(0);
                    setAction(6);
                    return;
                }
                break;
            case 4:
                if (Actor.blockedBelow) {
                    changeDirection(5);
                    setAction(4);
                    clearFlag(1107296256);
                    return;
                }
                break;
            case 5:
                if (hasFlag(1140850688)) {
                    changeDirection(0);
                    setAction(6);
                    faceTowards(hero);
                    return;
                }
                break;
            case 6:
                if (actionId == 3) {
                    if (hasFlag(1140850688)) {
                        setAction(5);
                        return;
                    }
                    break;
                }
                if (hasFlag(1140850688)) {
                    deactivate(false);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A ground monster with states: 0 watches and winds up, 1 lunges and brakes, 2 is a non-fatal
     * hit reaction, and 3 is death, which plays action 5, then 6, then removal. It always turns to
     * face the hero in state 0.
     */
    private void updateAttack() {
        if (hasFlag(1074266112)) {
            fallStep();
            changeDirection(0);
            clearFlag(1074266112);
        }
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                changeDirection(3);
                setAction(5);
            } else {
                changeDirection(2);
                setAction(4);
            }
            clearFlag(1074790400);
        }
        Hero hero = GameWorld.hero;
        setFlag(-2147483392);
        stepPhysics();
        checkBounds();
        waitTicks++;
        switch (direction) {
            case 0:
                if (!isFacing(hero)) {
                    mirror();
                }
                if (actionId == 1) {
                    if (hasFlag(1140850688)) {
                        if (hasLineOfSight(getFacingSign(), 70)) {
                            changeDirection(1);
                            setAction(2);
                            return;
                        }
                        setAction(0);
                        return;
                    }
                    break;
                }
                if (hasLineOfSight(getFacingSign(), 70)) {
                    // With the hero in sight for 9 ticks it starts wind-up action 1; losing sight
                    // resets the count.
                    if (waitTicks >= 9) {
                        setAction(1);
                        return;
                    }
                    break;
                }
                waitTicks = 0;
                return;
            case 1:
                if (actionId == 2) {
                    // The lunge (action 2) continues while blockedAbove is set and snapX clear.
                    // Once it no longer faces the hero it brakes in action 3 at a 17th of its
                    // speed per tick, e.g. velX 1700 gives accelX -100.
                    if (!Actor.snapX && Actor.blockedAbove) {
                        if (!isFacing(hero)) {
                            clearFlag(1090519040);
                            setAction(3);
                            accelX = -velX / 17;
                            return;
                        }
                        break;
                    }
                    changeDirection(0);
                    setAction(0);
                    return;
                }
                // Braking ends when velocity and acceleration stop opposing each other, or when
                // snapX is set or blockedAbove is clear.
                if (actionId == 3 && (velX < 0 && accelX <= 0 || velX > 0 && accelX >= 0 || Actor.snapX
                        || !Actor.blockedAbove)) {
                    changeDirection(0);
                    setAction(0);
                    return;
                }
                break;
            case 2:
                if (hasFlag(1140850688)) {
                    changeDirection(0);
                    setAction(0);
                    return;
                }
                break;
            case 3:
                if (hasFlag(1140850688)) {
                    if (actionId == 5) {
                        setAction(6);
                        return;
                    }
                    deactivate(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A stationary spawner of class 3 actors that cycles through actions: 0 spawns, 1 reacts to a
     * hit and returns to 0, and 2 to 4 play out death, waiting in 3 for Actor.blockedBelow before
     * its final action and removal.
     */
    private void updateHive() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
        }
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                setAction(2);
            } else {
                setAction(1);
            }
            clearFlag(1074790400);
        }
        waitTicks++;
        stepPhysics();
        setFlag(-2147483392);
        switch (actionId) {
            case 0:
                // Every param 16402 ticks it checks, and spawns only while its world box is on
                // screen, unlike updateSpawner. The counter resets even when nothing spawns.
                if (waitTicks >= getParam(16402)) {
                    waitTicks = 0;
                    Actor.copyBoxFromWorld(actorId, tmpBoxA);
                    if (!GameUtils.rectsIntersect(tmpBoxA, GameWorld.viewBounds)) {
                        return;
                    }
                    int count = 0;
                    for (int index = GameWorld.firstActor; index >= 0; index = GameWorld.nextActor[index]) {
                        if (GameWorld.actors[index].classId == 3) {
                            count++;
                        }
                    }
                    // The cap in param 16403 counts every class 3 actor in the level.
                    if (count >= getParam(16403)) {
                        return;
                    }
                    Actor spawned;
                    if ((spawned = Actor.spawnActor(3, 0, posX, posY, getFacingSign() == -1)) != null) {
                        // The new actor gets level param 16398 and, after updateLogic, drop code
                        // param 16399, which updateLogic would otherwise leave at -1.
                        spawned.stats[4] = getParam(16398);
                        spawned.updateLogic();
                        spawned.stats[26] = getParam(16399);
                        if (spawned.hasClassFlag(2)) {
                            spawned.fallStep();
                        }
                    }
                    return;
                }
                break;
            case 1:
                if (hasFlag(1140850688)) {
                    setAction(0);
                    return;
                }
                break;
            case 2:
                if (hasFlag(1140850688)) {
                    setAction(3);
                    return;
                }
                break;
            case 3:
                if (Actor.blockedBelow) {
                    setAction(4);
                    return;
                }
                break;
            case 4:
                if (hasFlag(1140850688)) {
                    deactivate(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves with stepPhysics and is removed on Actor.hitLeftEdge or on leaving the screen band.
     * Action 0 flies, 1 falls after a fatal hit, 2 and 3 play out its landing and end in removal.
     */
    private void updateBat() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
        }
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                setAction(1);
            }
            clearFlag(1074790400);
        }
        stepPhysics();
        waitTicks++;
        if (Actor.hitLeftEdge) {
            deactivate(false);
            return;
        }
        // The band is cameraX to cameraX + 176 widened by 100 pixels on each side; the actor is
        // removed only beyond it while still moving away, so one heading back is kept.
        if (posX < GameWorld.cameraX - 100 << 8 && velX < 0 || posX > GameWorld.cameraX + 176 + 100 << 8 && velX > 0) {
            deactivate(false);
            return;
        }
        switch (actionId) {
            case 0:
                // On every 15th tick its vertical direction flips when the random roll exceeds 20.
                if (waitTicks % 15 == 0 && GameUtils.randomInt(0, 100) > 20) {
                    velY = -velY;
                    return;
                }
                break;
            case 1:
                if (Actor.blockedBelow) {
                    setAction(2);
                    return;
                }
                // Falling to or past the water line starts the drowning sequence through drowning.
                if (Actor.inWater && posY >= Actor.waterLineY) {
                    drowning = true;
                    stats[0] = 0;
                    accelY = 0;
                    velY = 0;
                    return;
                }
                break;
            case 2:
                if (hasFlag(1140850688)) {
                    setAction(3);
                    return;
                }
                break;
            case 3:
                if (hasFlag(1140850688)) {
                    deactivate(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A ground monster: state 0 watches, 1 moves with flag 1107296256 set until blockedBelow and
     * the action end, 2 attacks at close range, and 3 is death, where action 3 leads to action 4,
     * which damages a hero it touches until removal.
     */
    private void updateLeap() {
        if (hasFlag(1074266112)) {
            fallStep();
            changeDirection(0);
            clearFlag(1074266112);
        }
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                changeDirection(3);
                setAction(3);
            }
            clearFlag(1074790400);
        }
        waitTicks++;
        Hero hero = GameWorld.hero;
        stepPhysics();
        // A param 16402 of 0 runs checkBounds, which adds extra fall speed and the water check for
        // class 91. A non-zero value skips it, and state 1 instead forces velY to 5 pixels per
        // tick while not blockedBelow.
        if (getParam(16402) == 0) {
            checkBounds();
        }
        hasLineOfSight(getFacingSign(), 100);
        switch (direction) {
            case 0:
                // It turns toward the hero from tick 10 and picks its next move from tick 15.
                if (waitTicks >= 10 && !isFacing(hero)) {
                    mirror();
                }
                if (waitTicks >= 15) {
                    // Close range is 60 pixels sideways and 30 vertically (15360 and 7680); inside
                    // it the monster attacks with action 2, otherwise it moves with action 1.
                    if (Math.abs(hero.posX - posX) <= 15360 && Math.abs(hero.posY - posY) <= 7680) {
                        changeDirection(2);
                        setAction(2);
                        return;
                    }
                    changeDirection(1);
                    setAction(1);
                    setFlag(1107296256);
                    return;
                }
                break;
            case 1:
                if (!Actor.blockedBelow && getParam(16402) != 0) {
                    velY = 1280;
                }
                if (Actor.blockedBelow && hasFlag(1140850688)) {
                    changeDirection(0);
                    setAction(0);
                    clearFlag(1107296256);
                    return;
                }
                break;
            case 2:
                if (hasFlag(1140850688)) {
                    changeDirection(0);
                    setAction(0);
                    return;
                }
                break;
            case 3:
                if (actionId == 3) {
                    if (hasFlag(1140850688)) {
                        setAction(4);
                        return;
                    }
                    break;
                }
                if (actionId == 4) {
                    // In action 4 of its death each touching tick deals stats[5] to the hero.
                    if (collidesWith(hero)) {
                        hero.takeHit(stats[5], 0);
                    }
                    if (hasFlag(1140850688)) {
                        deactivate(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A swimmer kept at least 16 pixels below the water line. State 0 drifts with actions 0 and 1,
     * 1 dives at the hero, 2 brakes, and 3 is death; actions 2 and 3 freeze all of its movement
     * and AI.
     */
    private void updateFish() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            if (actionId == 0) {
                setAction(1);
            }
            randomizeFlight();
            changeDirection(0);
        }
        if (hasFlag(1074790400)) {
            clearFlag(1074790400);
            if (stats[0] <= 0) {
                changeDirection(3);
                setActionAnchored(4, 0, 1);
            }
        }
        if (actionId != 2 && actionId != 3) {
            stepPhysics();
            // Clamping posY to 16 pixels below Actor.waterLineY stops the actor from rising out of
            // the water.
            if (posY < Actor.waterLineY + 16 << 8) {
                posY = Actor.waterLineY + 16 << 8;
            }
            waitTicks++;
            Actor hero = GameWorld.hero;
            // A dive needs the hero in range ahead or overlapping, hero.lockSlow set, and no more
            // than 150 pixels (38400) of horizontal distance.
            boolean canDive = (isHeroInRange(getFacingSign(), 100) || overlapsAt(hero)) && hero.lockSlow
                    && Math.abs(posX - hero.posX) <= 38400;
            hero.getBox(1, tmpBoxA);
            int centerX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
            int centerY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
            if (overlapsAt(hero) && !isFacing(hero) && direction == 0) {
                mirror();
            }
            switch (direction) {
                case 0:
                    if (actionId == 0) {
                        if (hasFlag(1140850688) && waitTicks >= 20) {
                            if (canDive) {
                                changeDirection(1);
                                setAction(1);
                                // The dive runs at 10 pixels per tick toward the hero's centre and
                                // lasts a random 9 to 18 ticks, stored in extraParams[0] for state
                                // 1.
                                int angle = GameUtils.getAngle(centerX - posX, centerY - posY);
                                velX = GameUtils.cosScale(10, angle) << 8;
                                velY = GameUtils.sinScale(10, angle) << 8;
                                extraParams[0] = GameUtils.randomInt(9, 18);
                                return;
                            }
                            setAction(1);
                            randomizeFlight();
                            return;
                        }
                        break;
                    }
                    if (actionId == 1) {
                        if (waitTicks >= 20) {
                            randomizeFlight();
                        }
                        if (Actor.snapX) {
                            mirror();
                        }
                        if (canDive) {
                            setAction(0);
                            return;
                        }
                    }
                    break;
                case 1:
                    // When the dive time is up it brakes at a tenth of speed per axis; state 2
                    // then zeroes motion and turns to face the hero.
                    if (waitTicks >= extraParams[0]) {
                        changeDirection(2);
                        accelY = -velY / 10;
                        accelX = -velX / 10;
                        return;
                    }
                    break;
                case 2:
                    if (velY < 0 && accelY <= 0 || velY > 0 && accelY >= 0 || velX < 0 && accelX <= 0
                            || velX > 0 && accelX >= 0) {
                        changeDirection(0);
                        accelX = 0;
                        accelY = 0;
                        velY = 0;
                        velX = 0;
                        if (!isFacing(hero)) {
                            mirror();
                            return;
                        }
                    }
                    break;
                case 3:
                    if (hasFlag(1140850688)) {
                        deactivate(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mirrors when the roll exceeds 30, then picks a heading by the new facing: 64 to 191 when the
     * sign is -1, otherwise 0 to 63 or 192 to 255 evenly. Speed is 4 pixels per tick, and
     * waitTicks restarts so the next change comes 20 ticks later.
     */
    private void randomizeFlight() {
        if (GameUtils.randomInt(0, 100) > 30) {
            mirror();
        }
        int angle = getFacingSign() == -1 ? GameUtils.randomInt(64, 191)
                : GameUtils.randomInt(0, 100) > 50 ? GameUtils.randomInt(0, 63) : GameUtils.randomInt(192, 255);
        velX = GameUtils.cosScale(4, angle) << 8;
        velY = GameUtils.sinScale(4, angle) << 8;
        waitTicks = 0;
    }

    /**
     * A flyer that hovers near the hero and dashes at it. State 0 holds start actions 3 and 1, 1
     * approaches the hover point, 4 winds up, 2 dashes, 3 brakes, 5 splits in two and 6 is death.
     */
    private void updateCrawl() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            if (actionId == 3) {
                changeDirection(0);
            } else {
                changeDirection(1);
                randomizeHover();
            }
            // A spawned actor (actorId < 0) starts with 20 HP, already hovering, with waitTicks at
            // 20 so it can attack as soon as it is in place.
            if (actorId < 0) {
                stats[0] = 20;
                changeDirection(1);
                randomizeHover();
                waitTicks = 20;
            }
            return;
        }
        if (hasFlag(1074790400)) {
            // A hit splits the actor with probability param 16402 in 100, but only while at most 8
            // of its class exist; otherwise only a fatal hit causes death, and a non-fatal hit
            // that fails the roll changes nothing.
            if (GameUtils.randomInt(0, 100) < getParam(16402)) {
                int count = 0;
                for (int index = GameWorld.firstActor; index >= 0; index = GameWorld.nextActor[index]) {
                    if (GameWorld.actors[index].classId == classId) {
                        count++;
                    }
                }
                if (count <= 8) {
                    changeDirection(5);
                    setAction(2);
                    setFlag(1107296256);
                }
            } else if (stats[0] <= 0) {
                changeDirection(6);
                setAction(4);
            }
            clearFlag(1074790400);
        }
        Actor hero = GameWorld.hero;
        hero.getBox(1, tmpBoxA);
        int centerX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
        int centerY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
        int bottomY = tmpBoxA[3] << 8;
        // extraParams[0] is used for both the sideways and the upward hover distance.
        int hoverX = centerX + ((posX <= centerX ? -extraParams[0] : extraParams[0]) << 8);
        int hoverY = bottomY - (extraParams[0] << 8);
        setFlag(-2147483392);
        if (isOutsideView(200, 150)) {
            return;
        }
        // It faces the hero except while dashing or braking, so the dash keeps its original
        // heading.
        if (stats[0] > 0 && direction != 2 && direction != 3) {
            faceTowards(hero);
        }
        waitTicks++;
        if (stats[0] > 0) {
            claimTarget();
        }
        switch (direction) {
            case 0:
                if (actionId == 3) {
                    if (overlapsStatic(hero)) {
                        setAction(1);
                        setFlag(1107296256);
                    }
                    break;
                }
                // When start action 1 ends, the actor jumps to the corner of box 0 and begins
                // hovering, ready to attack at once.
                if (actionId == 1 && hasFlag(1140850688)) {
                    getBox(0, tmpBoxA);
                    posX = tmpBoxA[0] << 8;
                    posY = tmpBoxA[1] << 8;
                    changeDirection(1);
                    randomizeHover();
                    setAction(0);
                    clearFlag(1107296256);
                    waitTicks = 20;
                }
                break;
            case 1: {
                if (GameUtils.approxDistance(hoverX - posX, hoverY - posY)
                        > GameUtils.approxDistance(velX, velY) + 256) {
                    int angle = GameUtils.getAngle(hoverX - posX, hoverY - posY);
                    velX = GameUtils.cosScale(5, angle) << 8;
                    velY = GameUtils.sinScale(5, angle) << 8;
                    break;
                }
                if (hero.stats[0] > 0 && !Hero.submerged && waitTicks >= 20) {
                    changeDirection(4);
                    velY = 0;
                    velX = 0;
                    accelY = 0;
                    accelX = 0;
                }
                break;
            }
            case 2: {
                boolean passed = posY >= centerY && velY > 0 || posY <= centerY && velY < 0
                        || Math.abs(posX - centerX) > 20480 && velY == 0;
                if (waitTicks >= 15 && passed || waitTicks >= 30) {
                    changeDirection(3);
                    // Braking uses a 7th of vertical and a tenth of horizontal speed.
                    accelY = -velY / 7;
                    accelX = -velX / 10;
                }
                break;
            }
            case 3:
                if (velY < 0 && accelY <= 0 || velY > 0 && accelY >= 0 || velX < 0 && accelX <= 0
                        || velX > 0 && accelX >= 0) {
                    changeDirection(1);
                    randomizeHover();
                    accelX = 0;
                    accelY = 0;
                }
                break;
            case 4: {
                // For class 6, the only class dispatched here, the wind-up always lasts until
                // waitTicks reaches 10.
                if (waitTicks < 10 && classId != 3) {
                    break;
                }
                changeDirection(2);
                int angle = GameUtils.getAngle(centerX - posX, centerY - posY);
                // The dash heads at 12 pixels per tick at the hero's centre.
                velX = GameUtils.cosScale(12, angle) << 8;
                velY = GameUtils.sinScale(12, angle) << 8;
                break;
            }
            case 5:
                if (hasFlag(1140850688)) {
                    getBox(0, tmpBoxA);
                    getBox(1, tmpBoxB);
                    changeDirection(1);
                    randomizeHover();
                    // Splitting refills this actor's HP, moves it to box 0's corner and places the
                    // new copy at box 1's corner.
                    stats[0] = stats[1];
                    posX = tmpBoxA[0] << 8;
                    posY = tmpBoxA[1] << 8;
                    setAction(0);
                    clearFlag(1107296256);
                    // 分裂出新个体
                    Actor clone;
                    if ((clone = Actor.spawnActor(classId, 0, tmpBoxB[0] << 8, tmpBoxB[1] << 8, getFacingSign() == -1)) != null) {
                        // The clone takes this actor's level, and updateLogic recomputes its stats
                        // from it.
                        clone.stats[4] = stats[4];
                        clone.updateLogic();
                    }
                }
                break;
            case 6:
                if (hasFlag(1140850688)) {
                    deactivate(false);
                }
                break;
            default:
                break;
        }
        getBox(1, tmpBoxA);
        // The water test runs only while box 1 lies inside the map by more than 1 pixel at the
        // left and top and short of the right and bottom edges.
        if (tmpBoxA[0] > 1 && tmpBoxA[1] > 1 && tmpBoxA[2] < TileMap.pixelWidth && tmpBoxA[3] < TileMap.pixelHeight) {
            computeSurroundFlags(tmpBoxA, getFacingSign());
            if (velY >= 0 && Actor.inWater && posY >= Actor.waterLineY) {
                drowning = true;
                stats[0] = 0;
                accelY = 0;
                velY = 0;
                return;
            }
        }
        velX += accelX;
        velY += accelY;
        posX += velX;
        posY += velY;
    }

    /**
     * extraParams[0] ends as 70 plus or minus 20, which updateCrawl uses as its hover distance.
     */
    private void randomizeHover() {
        extraParams[0] = 60 + GameUtils.randomInt(-20, 20);
        extraParams[0] = 70 + GameUtils.randomInt(-20, 20);
    }

    /**
     * A boss-capable ground monster with states: 0 chooses, 1 moves, 2 attacks in melee, 3 shoots,
     * 4 plays actions 7 and 8 until it lands, and 5 is death. Bit 0 of moveFlags is set on every
     * tick.
     */
    private void updateJump() {
        moveFlags |= 1;
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            if (actorId >= 0) {
                fallStep();
                changeDirection(0);
            } else {
                changeDirection(4);
            }
            // On level 3 this class gets a boss bar on its first run.
            if (GameWorld.currentLevel == 3) {
                setupBossBar();
            }
            // Slots 15 and 19 are set to 5 and the label rebuilt, which can change the name
            // prefix.
            stats[15] = 5;
            stats[19] = 5;
            label = buildLabel();
        }
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                changeDirection(5);
                setAction(9);
            }
            clearFlag(1074790400);
        }
        boolean inSight = hasLineOfSight(getFacingSign(), 90);
        Hero hero = GameWorld.hero;
        stepPhysics();
        if (stats[0] > 0) {
            claimTarget();
        }
        boolean animDone = hasFlag(1140850688);
        // It turns toward the hero only when idle in action 0, alive, not in state 4, at least 10
        // ticks in, with hazardAbove set and the current action done.
        if (!isFacing(hero) && Actor.hazardAbove && actionId == 0 && stats[0] > 0 && direction != 4 && waitTicks >= 10
                && animDone) {
            mirror();
        }
        setFlag(-2147483392);
        waitTicks++;
        switch (direction) {
            case 0:
                if (animDone && waitTicks >= 10) {
                    // extraParams[0] equal to 1, set in state 1, forces the next choice to be the
                    // action 7 move.
                    if (extraParams[0] == 1) {
                        changeDirection(4);
                        setAction(7);
                        extraParams[0] = 0;
                        break;
                    }
                    // Within 40 pixels sideways and facing the hero it attacks in melee.
                    if (Math.abs(hero.posX - posX) <= 10240 && isFacing(hero) && Math.abs(hero.posY - posY) <= 50) {
                        changeDirection(2);
                        setAction(2);
                        break;
                    }
                    // Within 120 pixels with sight it either does action 7 or shoots, with even
                    // odds; otherwise it moves in state 1.
                    if (Math.abs(hero.posX - posX) <= 30720 && inSight) {
                        if (GameUtils.randomInt(0, 100) < 50) {
                            changeDirection(4);
                            setAction(7);
                            extraParams[0] = 0;
                            break;
                        }
                        changeDirection(3);
                        setAction(1);
                        break;
                    }
                    changeDirection(1);
                    setAction(5);
                }
                break;
            case 1:
                if (Actor.hitLeftEdge) {
                    mirror();
                }
                if (actionId == 0) {
                    if (animDone) {
                        setAction(5);
                    }
                } else if (actionId == 5) {
                    if (!animDone) {
                        break;
                    }
                    clearFlag(1090519040);
                    setFlag(1107296256);
                    setAction(6);
                } else if (actionId == 6) {
                    if (!Actor.hazardAbove) {
                        break;
                    }
                    setFlag(1090519040);
                    clearFlag(1107296256);
                    setAction(0);
                }
                // State 1 ends after 30 ticks with hazardAbove set, or earlier when the hero is
                // within 40 pixels and hazardAbove is set.
                if (waitTicks >= 30 && Actor.hazardAbove) {
                    changeDirection(0);
                    setAction(0);
                    break;
                }
                if (Math.abs(hero.posX - posX) <= 10240 && Actor.hazardAbove && Math.abs(hero.posY - posY) <= 50) {
                    changeDirection(0);
                    setAction(0);
                    break;
                }
                // From action 0 with the hero in sight within 120 pixels, a roll under 40 sets the
                // forced-move flag for state 0; otherwise it shoots.
                if (Math.abs(hero.posX - posX) <= 30720 && inSight && actionId == 0) {
                    if (GameUtils.randomInt(0, 100) < 40) {
                        changeDirection(0);
                        setAction(0);
                        extraParams[0] = 1;
                        break;
                    }
                    changeDirection(3);
                    setAction(1);
                }
                break;
            case 2:
                attackTarget(hero);
                if (animDone) {
                    changeDirection(0);
                    setAction(0);
                }
                break;
            case 3: {
                // Same shot spawning as updateChase, with action 51 and no aiming velocity set
                // here.
                getBox(2, tmpBoxA);
                Actor shot;
                if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]
                        && (shot = Actor.spawnActor(54, 51, tmpBoxA[0] << 8, tmpBoxA[1] << 8, getFacingSign() == -1)) != null) {
                    shot.zOrder = 100;
                    shot.extraParams[0] = 1;
                    shot.extraParams[1] = stats[5];
                }
                if (animDone) {
                    changeDirection(0);
                    setAction(0);
                }
                break;
            }
            case 4:
                if (actionId == 7) {
                    if (animDone) {
                        setAction(8);
                    }
                    break;
                }
                // Action 8 ends when hazardAbove is set, and a class 35 effect actor appears at
                // its position.
                if (actionId == 8 && Actor.hazardAbove) {
                    changeDirection(0);
                    setAction(0);
                    spawnEffectActor(35, posX, posY);
                }
                break;
            case 5:
                if (animDone) {
                    // When death action 9 ends, it switches to action 10 and raises flag
                    // 1075838976 on itself and on the first class 68 actor in the list; action 10
                    // ending removes it.
                    if (actionId == 9) {
                        setAction(10);
                        setFlag(1075838976);
                        for (int index = GameWorld.firstActor; index >= 0; index = GameWorld.nextActor[index]) {
                            Actor other = GameWorld.actors[index];
                            if (other.classId == 68) {
                                other.setFlag(1075838976);
                                break;
                            }
                        }
                        break;
                    }
                    deactivate(false);
                }
                break;
            default:
                break;
        }
        // Probes ahead by velocity sign, or facing when still; a flagged blocker within 75 pixels
        // pins posX to computeHitX's result.
        int probeDir;
        if ((probeDir = velX >> 8) == 0) {
            probeDir = getFacingSign();
        }
        Actor blocker;
        if ((blocker = findActorAt(probeDir, 75)) != null && blocker.hasFlag(-2147483640)) {
            posX = computeHitX(blocker);
        }
    }

    /**
     * Actions 0 and 3 wait for the hero; touching spawns another class-68 actor with action + 2
     * and moves on to 1 or 4. Those release one monster after 10 ticks, and actions 2 and 5 are
     * removed outside view margins 30 and 20.
     */
    private void updateNest() {
        waitTicks++;
        setFlag(-2147483392);
        switch (actionId) {
            case 0:
            case 3:
                if (overlapsStatic(GameWorld.hero)) {
                    Actor.spawnActor(classId, actionId + 2, posX, posY, getFacingSign() == -1);
                    setAction(actionId + 1);
                    waitTicks = 0;
                }
                break;
            case 1:
            case 4:
                // SPAWN_FLAG_INDEX limits each nest actor to a single release.
                if (hasFlag(1140850688) && waitTicks > 10 && extraParams[SPAWN_FLAG_INDEX] == 0) {
                    int spawnClass;
                    int spawnAction;
                    if (actionId == 4) {
                        spawnClass = 16;
                        spawnAction = 1;
                    } else {
                        spawnClass = 9;
                        spawnAction = 7;
                    }
                    Actor spawned;
                    // The released monster appears 10 pixels (2560) above the nest; class 16 also
                    // gets fallStep and flag 1107296256.
                    if ((spawned = Actor.spawnActor(spawnClass, spawnAction, posX, posY - 2560, getFacingSign() == -1)) != null) {
                        spawned.stats[4] = getParam(16398);
                        spawned.updateLogic();
                        spawned.stats[26] = getParam(16399);
                        if (spawned.classId == 16) {
                            spawned.fallStep();
                            spawned.setFlag(1107296256);
                        }
                    }
                    extraParams[SPAWN_FLAG_INDEX] = 1;
                }
                break;
            case 2:
            case 5:
                if (isOutsideView(30, 20)) {
                    deactivate(false);
                }
                break;
            default:
                break;
        }
        velX += accelX;
        velY += accelY;
        posX += velX;
        posY += velY;
    }

    /**
     * A ground monster with states 0 idle, 1 walking, 2 attacking and 3 dying. Actions 8 to 10
     * skip all AI and only fly, fall and vanish outside view margins 20 and 20.
     */
    private void updateDive() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            // An actor spawned in action 8, 9 or 10 skips the rest of setup.
            if (actionId == 8 || actionId == 9 || actionId == 10) {
                return;
            }
            fallStep();
            changeDirection(0);
            // Spawned actors (actorId < 0) get slots 15 and 19 set to 5 and a rebuilt label.
            if (actorId < 0) {
                stats[15] = 5;
                stats[19] = 5;
                label = buildLabel();
            }
        }
        if (hasFlag(1074790400)) {
            // On death this actor is removed at once and a copy in action 8 is thrown with random
            // horizontal speed and gravity 650.
            if (stats[0] <= 0) {
                changeDirection(3);
                deactivate(false);
                Actor corpse;
                if ((corpse = Actor.spawnActor(classId, 8, posX, posY, true)) != null) {
                    corpse.velX = GameUtils.randomInt(-7, 7) << 8;
                    corpse.velY = GameUtils.randomInt(-14, -19) << 8;
                    corpse.accelY = 650;
                }
                return;
            }
            clearFlag(1074790400);
        }
        if (actionId != 8 && actionId != 9 && actionId != 10) {
            stepPhysics();
            boolean inSight = hasLineOfSight(getFacingSign(), 70);
            Hero hero = GameWorld.hero;
            if (stats[0] > 0) {
                claimTarget();
            }
            boolean animDone = hasFlag(1140850688);
            // It turns toward the hero only when alive, at least 20 ticks in, within 30 pixels
            // vertically and with flag 1140850688 set.
            if (!isFacing(hero)
                    && stats[0] > 0
                    && waitTicks >= 20
                    && Math.abs(posY - hero.posY) <= 7680
                    && animDone) {
                mirror();
            }
            setFlag(-2147483392);
            checkBounds();
            waitTicks++;
            switch (direction) {
                case 0:
                    if (waitTicks < 10) {
                        return;
                    }
                    // Within 30 pixels (7680) and in sight it attacks; otherwise it walks.
                    if (Math.abs(hero.posX - posX) <= 7680 && inSight) {
                        changeDirection(2);
                        setAction(7);
                        return;
                    }
                    changeDirection(1);
                    setAction(1);
                    return;
                case 1:
                    if (Actor.snapX) {
                        mirror();
                    }
                    if (Math.abs(hero.posX - posX) <= 7680 && inSight) {
                        changeDirection(0);
                        setAction(0);
                        return;
                    }
                    break;
                case 2:
                    attackTarget(hero);
                    if (hasFlag(1140850688)) {
                        changeDirection(0);
                        setAction(0);
                        return;
                    }
                    break;
                case 3:
                    if (hasFlag(1140850688)) {
                        deactivate(false);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // The corpse copy moves before its velocity is updated, so each tick uses the previous
        // tick's speed.
        posX += velX;
        posY += velY;
        velY += accelY;
        if (isOutsideView(20, 20)) {
            deactivate(false);
        }
    }

    /**
     * Picks a per-segment HP so the bar has at most 96 segments: 1000 HP gives 1000 / 13 = 76, so
     * scale 13 and 76 segments; 2000 HP gives 153, so scale 2000 / 96 + 1 = 21 and 95 segments.
     */
    private void setupBossBar() {
        if (stats[1] <= 0) {
            return;
        }
        if (stats[1] / 13 <= 96) {
            barScale = 13;
        } else {
            barScale = stats[1] / 96 + 1;
        }
        int segments = stats[1] / barScale;
        GameWorld.drawBar(true, 40, 205, 0, 0, 10, segments, 10, segments, 16711680, 4, 0, 0);
    }

    /**
     * A boss-capable ground monster with states: 0 watches, 1 walks, 2 and 3 chain attack actions
     * into 4, which does melee and shakes the screen, and 5 is death.
     */
    private void updateRush() {
        moveFlags |= 1;
        if (hasFlag(1074266112)) {
            fallStep();
            clearFlag(1074266112);
            changeDirection(0);
            // The boss bar is set up only on level 0, matching the class 5 test in applyDamage.
            if (GameWorld.currentLevel == 0) {
                setupBossBar();
            }
        }
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                changeDirection(5);
                setAction(5);
            }
            clearFlag(1074790400);
        }
        boolean inSight = hasLineOfSight(getFacingSign(), 100);
        Hero hero = GameWorld.hero;
        if (stats[0] > 0) {
            claimTarget();
        }
        setFlag(-2147483392);
        stepPhysics();
        // checkBounds returns true when drowning starts, and the rest of the tick is skipped.
        if (checkBounds()) {
            return;
        }
        waitTicks++;
        switch (direction) {
            case 0:
                if (waitTicks >= 10 && !isFacing(hero)) {
                    mirror();
                }
                if (inSight && waitTicks >= 15) {
                    // Within 65 pixels sideways and 60 vertically (16640 and 15360) it attacks;
                    // farther away it walks.
                    if (Math.abs(hero.posX - posX) <= 16640 && Math.abs(hero.posY - posY) <= 15360) {
                        if (Math.abs(hero.posY - posY) <= 15360) {
                            changeDirection(2);
                            setAction(1);
                            return;
                        }
                        break;
                    }
                    changeDirection(1);
                    setAction(4);
                    return;
                }
                break;
            case 1:
                if (hasLineOfSight(getFacingSign(), 60)) {
                    if (Math.abs(hero.posX - posX) <= 16640) {
                        changeDirection(2);
                        setAction(1);
                        return;
                    }
                    break;
                }
                // It stops walking when the hero is 100 pixels (25600) away behind it, or when
                // snapX is set or blockedAbove is clear.
                if (Math.abs(hero.posX - posX) >= 25600 && !isFacing(hero) || Actor.snapX || !Actor.blockedAbove) {
                    changeDirection(0);
                    if (!isFacing(hero)) {
                        mirror();
                    }
                    setAction(0);
                    return;
                }
                break;
            case 2:
                if (hasFlag(1140850688)) {
                    changeDirection(3);
                    setAction(2);
                    return;
                }
                break;
            case 3:
                if (hasFlag(1140850688)) {
                    changeDirection(4);
                    setAction(3);
                    return;
                }
                break;
            case 4:
                attackTarget(hero);
                // The screen shakes on each tick box 2 exists during the attack.
                getBox(2, tmpBoxB);
                if (tmpBoxB[0] != tmpBoxB[2] && tmpBoxB[1] != tmpBoxB[3]) {
                    GameWorld.shakeScreen(5, 300);
                }
                if (hasFlag(1140850688)) {
                    changeDirection(0);
                    setAction(0);
                    if (!isFacing(hero)) {
                        mirror();
                        return;
                    }
                }
                break;
            case 5:
                // Death runs actions 5, 6 and 7; flag 1075838976 is raised when 6 ends, and
                // removal comes when 7 ends.
                if (actionId == 5 && hasFlag(1140850688)) {
                    setAction(6);
                }
                if (actionId == 6) {
                    if (hasFlag(1140850688)) {
                        setAction(7);
                        setFlag(1075838976);
                        return;
                    }
                    break;
                }
                if (hasFlag(1140850688)) {
                    deactivate(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Contact damage for level-based classes: when alive, flagged with -2147483640 and touching
     * the hero, it deals stats[5] and may add a secondary skill. The partner check runs on every
     * call.
     */
    private void updateTargetHit() {
        Hero hero = GameWorld.hero;
        if (hasClassFlag(1) && stats[0] > 0 && hasFlag(-2147483640)
                && (overlapsAt(hero) || collidesWith(hero))) {
            hero.takeHit(stats[5], 0);
            tryUseSecondarySkill(hero);
        }
        updateSecondaryHit();
    }

    /**
     * The partner check, unlike the hero's, does not need flag -2147483640 on this actor.
     */
    private void updateSecondaryHit() {
        Actor companion;
        if ((companion = GameWorld.hero.partner) == null) {
            return;
        }
        if (hasClassFlag(1) && stats[0] > 0 && (overlapsAt(companion) || collidesWith(companion))) {
            companion.takeHit(stats[5], 0);
        }
    }

    /**
     * Only level-based classes drop loot. Coins go to the centre of box 1, an item is rolled from
     * drop code stats[26], and stats[23] experience goes to the hero and partner unless at max
     * level.
     */
    private void dropLoot() {
        if (!hasClassFlag(1)) {
            return;
        }
        getBox(1, tmpBoxA);
        // Coin count is random in [half, full] of stats[25], capped at 8 drops per kill.
        int count = Math.min(8, GameUtils.randomInt(stats[25] / 2, stats[25]));
        for (int index = 0; index < count; index++) {
            spawnDrop(DROP_COIN, stats[24], tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[1] + tmpBoxA[3] << 7);
        }
        if (stats[26] >= 0) {
            // The hero's share is stats[22] / 2, capped at 40, in tenths of a percent on the 0 to
            // 1000 roll; hero stats[22] 30 gives 150.
            int chance = Math.min(40, GameWorld.hero.stats[22] / 2) * 10;
            int itemChance = 0;
            // Drop codes are split by range. 200–299 index gem rates, 100–199 medicine rates,
            // and below 100 item data. Codes of 300 and above add no item chance.
            if (stats[26] < 300) {
                if (stats[26] >= 200) {
                    itemChance = ItemFactory.gemDropRates[stats[26] - 200];
                } else if (stats[26] >= 100) {
                    itemChance = ItemFactory.medicineDropRates[stats[26] - 100];
                } else {
                    itemChance = ItemFactory.statTable[stats[26]][22][0];
                }
            }
            // Class 70 always drops its item when its code is non-negative.
            if (GameUtils.randomInt(0, 1000) <= chance + itemChance || classId == 70) {
                spawnDrop(DROP_ITEM, stats[26], tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[1] + tmpBoxA[3] << 7);
            }
        }
        if (!GameWorld.hero.isMaxLevel()) {
            GameWorld.hero.stats[7] += stats[23];
        }
        if (GameWorld.hero.partner != null && !GameWorld.hero.partner.isMaxLevel()) {
            GameWorld.hero.partner.stats[7] += stats[23];
        }
    }

    /**
     * Spawns a class 60 pickup at x, y in fixed point. Coins get a random value action and scatter
     * upward; items get their mode from the drop code. A null from spawnActor means nothing drops.
     */
    private static void spawnDrop(int type, int value, int x, int y) {
        Actor drop;
        if ((drop = Actor.spawnActor(60, 0, x, y, true)) == null) {
            return;
        }
        if (type == DROP_COIN) {
            drop.extraParams[MODE_INDEX] = 0;
            int action;
            // With a magic bag a coin is action 8 on a roll under 75 and action 11 otherwise.
            if (GameWorld.hero.wearsMagicBag()) {
                action = GameUtils.randomInt(0, 100) < 75 ? 8 : 11;
            } else {
                // The coin action is kept at 6 or above so that COIN_VALUES[actionId - 6] is a
                // valid index. The roll must therefore not exceed 11.
                action = Math.max(6, ItemFactory.randomRange(6, 11) - 1);
            }
            drop.setAction(action);
            // Coins scatter up to 5 pixels sideways and 8 to 16 pixels up per tick with gravity
            // 512.
            drop.velX = GameUtils.randomInt(-5, 5) << 8;
            drop.velY = GameUtils.randomInt(-16, -8) << 8;
            drop.accelY = 512;
            drop.extraParams[COIN_VALUE_INDEX] = COIN_VALUES[drop.actionId - 6];
            return;
        }
        if (type == DROP_ITEM) {
            // These thresholds must match the ones in updatePickup. The code's hundreds decide the
            // pickup mode, and the remainder becomes the item parameter.
            if (value >= 300) {
                drop.extraParams[ITEM_INDEX] = value - 300;
                drop.setAction(2);
                drop.extraParams[MODE_INDEX] = 4;
            } else if (value >= 200) {
                drop.extraParams[ITEM_INDEX] = value - 200;
                drop.setAction(3);
                drop.extraParams[MODE_INDEX] = 3;
            } else if (value >= 100) {
                drop.extraParams[ITEM_INDEX] = value - 100;
                drop.setAction(2);
                drop.extraParams[MODE_INDEX] = 1;
            } else if ((drop.actionTable = ItemFactory.createDrop(value)) != null) {
                switch (drop.actionTable.getItemType()) {
                    case 0:
                        drop.setAction(1);
                        break;
                    case 1:
                        drop.setAction(0);
                        break;
                    case 3:
                        drop.setAction(4);
                        break;
                    case 4:
                        drop.setAction(5);
                        break;
                    default:
                        break;
                }
                drop.extraParams[MODE_INDEX] = 2;
            }
            // Items pop straight up at 12 pixels per tick with the same gravity as coins.
            drop.velY = -3072;
            drop.accelY = 512;
        }
    }

    /**
     * A spark lasts until flag 1140850688 is set.
     */
    private void updateHitSpark() {
        if (hasFlag(1140850688)) {
            deactivate(false);
        }
    }

    /**
     * Moves a shot. extraParams[0] = 1 makes it hostile to the hero, [1] is damage, [2] non-zero
     * uses stepPhysics unless mode 4 is on, [3] = 1 makes actions 14 to 16 an area blast, [4] = 0
     * deals damage, [5] = 0 ends it on its first hit, [6] is knockback in pixels and [7] the class
     * of its impact effect.
     */
    private void updateShot() {
        // On the first run a colliding shot resets motion and clears bit 0 of moveFlags before
        // stepping.
        if (hasFlag(1074266112) && extraParams[2] != 0 && !GameWorld.hasMode((byte) 4)) {
            resetMotion();
            moveFlags |= 0x1000000;
            moveFlags &= ~1;
        }
        if (extraParams[2] != 0 && !GameWorld.hasMode((byte) 4)) {
            stepPhysics();
        } else {
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
        }
        // Area-blast shots end when flag 1140850688 is set; during actions 14 to 16 they shake the
        // screen and hit every qualifying actor they touch on each tick, with no re-hit guard.
        if (extraParams[3] == 1) {
            if (hasFlag(1140850688)) {
                deactivate(false);
            }
            if (actionId != 14 && actionId != 15 && actionId != 16) {
                return;
            }
            getBox(2, tmpBoxB);
            if (tmpBoxB[0] != tmpBoxB[2] && tmpBoxB[1] != tmpBoxB[3]) {
                GameWorld.shakeScreen(5, 200);
            }
            for (int index = GameWorld.firstActor; index != -1; index = GameWorld.nextActor[index]) {
                Actor target = GameWorld.actors[index];
                // Class 70 is triggered through flag 1074790400; all others take extraParams[1]
                // damage.
                if (((GameWorld.classFlags[target.classId] & 1) != 0 && target.stats[0] > 0 && target.hasFlag(-2147483640)
                        || target.classId == 70
                        || target.classId == 71 && target.stats[0] > 0) && collidesWith(target)) {
                    if (target.classId == 70) {
                        target.setFlag(1074790400);
                    } else {
                        target.takeHit(extraParams[1], 0);
                    }
                }
            }
            return;
        }
        if (actionId == 21 && hasFlag(1140850688)) {
            deactivate(false);
        }
        if (extraParams[0] == 1) {
            if (collidesWith(GameWorld.hero)) {
                if (actionId == 53) {
                    // Action 53 also applies effect slot 1 with values from
                    // ItemFactory.calcBonus(1, 3).
                    GameWorld.hero.tryAction(1, ItemFactory.calcBonus(1, 3)[2], ItemFactory.calcBonus(1, 3)[1]);
                }
                GameWorld.hero.takeHit(extraParams[1], 0);
                if (actionId == 51) {
                    spawnEffectActor(52, posX, posY);
                }
                deactivate(false);
                return;
            }
            if (GameWorld.hero.partner != null && collidesWith(GameWorld.hero.partner)) {
                GameWorld.hero.partner.takeHit(extraParams[1], 0);
                if (actionId == 51) {
                    spawnEffectActor(52, posX, posY);
                }
                deactivate(false);
                return;
            }
            // Action 49 bursts into a class 50 effect on blockedBelow or snapX; action 51 vanishes
            // on touching a flagged class 75 actor.
            if (actionId == 49) {
                if (Actor.blockedBelow || Actor.snapX) {
                    spawnEffectActor(50, posX, posY);
                    deactivate(false);
                    return;
                }
            } else if (actionId == 51) {
                for (int index = GameWorld.firstActor; index != -1; index = GameWorld.nextActor[index]) {
                    Actor other = GameWorld.actors[index];
                    if (other.classId == 75 && other.hasFlag(-2147483640) && overlapsAt(other)) {
                        deactivate(false);
                    }
                }
            }
        } else {
            for (int index = GameWorld.firstActor; index != -1; index = GameWorld.nextActor[index]) {
                Actor target = GameWorld.actors[index];
                // Friendly shots hit flagged, alive level-based actors and class 60 coin pickups
                // (actions 6 to 11), both subject to the stats[27]/stats[28] re-hit guard, plus
                // class 70 and alive class 71.
                if (((GameWorld.classFlags[target.classId] & 1) != 0 && target.stats[0] > 0 && target.hasFlag(-2147483640)
                        && (target.stats[27] != slot || target.stats[28] <= 0)
                        || target.classId == 60 && (target.actionId == 6 || target.actionId == 7 || target.actionId == 8
                        || target.actionId == 9 || target.actionId == 10 || target.actionId == 11)
                        && (target.stats[27] != slot || target.stats[28] <= 0)
                        || target.classId == 70
                        || target.classId == 71 && target.stats[0] > 0) && collidesWith(target)) {
                    if (target.classId == 60) {
                        target.setFlag(1074790400);
                        target.setMoveDirection(getFacingSign());
                    } else if (target.classId == 70) {
                        target.setFlag(1074790400);
                    } else if (target.classId != 71 && extraParams[4] == 0) {
                        // A crit from the hero doubles the damage; 20 becomes 40.
                        boolean boosted = GameWorld.hero.rollCrit();
                        target.takeHit(boosted ? extraParams[1] * 2 : extraParams[1], boosted ? 1 : 0);
                    }
                    // Actions 27 and 29 fire a projectile from effect slot 2 or 4 on impact; the
                    // others spawn extraParams[7] at the target's horizontal centre.
                    if (actionId == 27) {
                        spawnProjectile(2, getEffectDuration(2), getEffectAmount(2), getEffectSpeed(2));
                    } else if (actionId == 29) {
                        spawnProjectile(4, getEffectDuration(4), getEffectAmount(4), getEffectSpeed(4));
                    } else {
                        target.getBox(1, tmpBoxA);
                        Actor effect;
                        if ((effect = spawnEffectActor(extraParams[7], tmpBoxA[0] + tmpBoxA[2] << 7, posY)) != null
                                && extraParams[4] == 1) {
                            effect.extraParams[1] = extraParams[1];
                        }
                    }
                    // 同一攻击 5 帧内不重复命中
                    target.stats[27] = (short) slot;
                    target.stats[28] = 5;
                    // Knockback of extraParams[6] pixels skips classes 71, 70, 35, 79, 89 and 20,
                    // and any stunned target.
                    if (target.classId != 71
                            && target.classId != 70
                            && target.classId != 35
                            && target.classId != 79
                            && target.classId != 89
                            && target.classId != 20
                            && target.stunTicks <= 0) {
                        if (!target.hasClassFlag(2)) {
                            target.posX += getFacingSign() * extraParams[6] << 8;
                        } else {
                            target.pendingX = getFacingSign() * extraParams[6] << 8;
                        }
                    }
                    // A shot with extraParams[5] = 0 ends on its first hit, except action 21,
                    // which ends only when its action is done.
                    if (extraParams[5] == 0 && actionId != 21) {
                        deactivate(false);
                        return;
                    }
                }
            }
        }
        // On hazardAbove or hitLeftEdge a colliding shot ends, spawning its impact effect unless
        // Actor.clampedBounds is set.
        if (extraParams[2] != 0 && (Actor.hazardAbove || Actor.hitLeftEdge) && actionId != 21 && !GameWorld.hasMode((byte) 4)) {
            if (!Actor.clampedBounds) {
                if (actionId == 27) {
                    spawnProjectile(2, getEffectDuration(2), getEffectAmount(2), getEffectSpeed(2));
                } else if (actionId == 29) {
                    spawnProjectile(4, getEffectDuration(4), getEffectAmount(4), getEffectSpeed(4));
                } else {
                    Actor effect;
                    if ((effect = spawnEffectActor(extraParams[7], posX, posY)) != null && extraParams[4] == 1) {
                        effect.extraParams[1] = extraParams[1];
                    }
                }
            }
            deactivate(false);
            return;
        }
        // Otherwise it ends outside view margins 20 and 20 or when Actor.clampedBounds is set.
        if (!isOutsideView(20, 20) && !Actor.clampedBounds) {
            return;
        }
        deactivate(false);
    }

    /**
     * A pickup. Placed pickups decode their mode from params on their first run, coins bounce and
     * can be knocked up by shots, and touching the hero tries to add it to the matching inventory,
     * switching to action 12 on success and ending when that action does.
     */
    private void updatePickup() {
        if (hasFlag(1074266112)) {
            if (actorId >= 0) {
                // Actions 6–11 are coin pickups. Their value comes from COIN_VALUES, offset by 6.
                if (actionId >= 6 && actionId <= 11) {
                    extraParams[COIN_VALUE_INDEX] = COIN_VALUES[actionId - 6];
                } else if (getParam(16398) >= 0) {
                    if (getParam(16398) >= 300) {
                        extraParams[ITEM_INDEX] = getParam(16398) - 300;
                        extraParams[MODE_INDEX] = 4;
                    } else if (getParam(16398) >= 200) {
                        extraParams[ITEM_INDEX] = getParam(16398) - 200;
                        extraParams[MODE_INDEX] = 3;
                    } else if (getParam(16398) >= 100) {
                        extraParams[ITEM_INDEX] = getParam(16398) - 100;
                        extraParams[MODE_INDEX] = 1;
                    } else if ((actionTable = ItemFactory.newItem(getParam(16399), getParam(16398), true)) != null) {
                        extraParams[MODE_INDEX] = 2;
                    }
                }
            }
            clearFlag(1074266112);
        }
        // Without flag -2147483640 the pickup stays inert.
        if (!hasFlag(-2147483640)) {
            return;
        }
        if (actionId == 12) {
            if (hasFlag(1140850688)) {
                deactivate(false);
            }
            return;
        }
        waitTicks++;
        int prevVelY = velY;
        stepPhysics();
        Hero hero = GameWorld.hero;
        if (extraParams[MODE_INDEX] == 0) {
            if (waitTicks >= COIN_LIFETIME && actorId < 0) {
                deactivate(false);
                return;
            }
            // Blinking starts 40 ticks before expiry; the cooldown of 1000 outlasts the remaining
            // ticks.
            if (cooldown == 0 && waitTicks >= COIN_LIFETIME - 40) {
                cooldown = 1000;
            }
            if (Actor.blockedBelow) {
                // Each landing bounce keeps two thirds of the speed: prevVelY 3072 gives -2048,
                // and a bounce of 1 pixel or less (256) stops it.
                velY = -(prevVelY / 3) * 2;
                velX = velX / 3 * 2;
                if (Math.abs(velY) <= 256) {
                    velY = 0;
                }
            }
            // A hit raises coin actions 6, 7, 9 and 10 by one, with the value of the new action,
            // e.g. 6 to 7 turns 1 into 3.
            if (hasFlag(1074790400)) {
                if (actionId == 6 || actionId == 7 || actionId == 9 || actionId == 10) {
                    clearFlag(1090519040);
                    setAction(actionId + 1);
                    extraParams[COIN_VALUE_INDEX] = COIN_VALUES[actionId - 6];
                }
                velY = GameUtils.randomInt(-15, -12) << 8;
                velX = getFacingSign() * 3 << 8;
                clearFlag(1074790400);
            }
        } else {
            if (waitTicks >= ITEM_LIFETIME && actorId < 0) {
                deactivate(false);
                return;
            }
            if (cooldown == 0 && waitTicks >= ITEM_LIFETIME - 40) {
                cooldown = 1000;
            }
            if (Actor.blockedBelow) {
                accelX = 0;
                velX = 0;
                accelY = 0;
                velY = 0;
            }
        }
        if (!overlapsAt(hero)) {
            // TOUCHED_INDEX latches while the hero overlaps. A failed pickup (a full inventory, for
            // example) is therefore retried only after the hero leaves and touches again.
            if (extraParams[TOUCHED_INDEX] == 1) {
                extraParams[TOUCHED_INDEX] = 0;
            }
            return;
        }
        if (extraParams[TOUCHED_INDEX] == 1) {
            return;
        }
        hero.getBox(1, tmpBoxA);
        // Modes: 0 gold, 1 counted item, 2 equipment, 3 gem, 4 material; the popup position is the
        // top centre of the hero's box 1.
        switch (extraParams[MODE_INDEX]) {
            case 0:
                if (hero.addGold(extraParams[COIN_VALUE_INDEX], true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1])) {
                    setAction(12);
                }
                break;
            case 1:
                if (hero.addCountedItem(extraParams[ITEM_INDEX], 1, true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1])) {
                    setAction(12);
                }
                break;
            case 2:
                if (hero.addEquip(actionTable, true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1])) {
                    setAction(12);
                }
                break;
            case 3:
                if (hero.addGem(extraParams[ITEM_INDEX], 1, true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1])) {
                    setAction(12);
                }
                break;
            case 4:
                if (hero.addMaterial(extraParams[ITEM_INDEX], 1, true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1])) {
                    setAction(12);
                }
                break;
            default:
                break;
        }
        if (extraParams[TOUCHED_INDEX] == 0) {
            extraParams[TOUCHED_INDEX] = 1;
        }
    }

    /**
     * Melee: tries a skill, and when able and touching it sets up the hit and may apply effect
     * slot 8 if stats[18] is positive, with a calcBonus chance on stats[19].
     */
    private void attackTarget(Hero hero) {
        tryUseSkill(false);
        if (canAct() && collidesWith(hero)) {
            hero.setFlag(1082130432);
            setupAttackParams(hero, false);
            resetDuration();
            if (stats[18] <= 0) {
                return;
            }
            int chance = ItemFactory.calcBonus(8, stats[19])[0];
            if (GameUtils.randomInt(0, 100) < chance) {
                hero.tryAction(8, getEffectDuration(8), getEffectAmount(8));
            }
        }
    }

    /**
     * True when the hero lies on the facing side, the box centres differ vertically by less than
     * maxDy, the hero is within 191 pixels sideways, this actor's box 1 is within 10 pixels of the
     * view, and at least one of two lines is clear.
     */
    private boolean hasLineOfSight(int facing, int maxDy) {
        int selfX = posX >> 8;
        int selfY = posY >> 8;
        getBox(1, tmpBoxA);
        Actor hero = GameWorld.hero;
        int heroX = hero.posX >> 8;
        int heroY = hero.posY >> 8;
        hero.getBox(1, tmpBoxB);
        if ((heroX - selfX) * facing >= 0
                && Math.abs((tmpBoxA[3] + tmpBoxA[1]) / 2 - (tmpBoxB[3] + tmpBoxB[1]) / 2) < maxDy) {
            if (Math.abs(heroX - selfX) < 191 && tmpBoxA[2] > GameWorld.viewBounds[0] - 10
                    && tmpBoxA[0] < GameWorld.viewBounds[2] + 10) {
                // The lines run from one point on this actor to the hero's hitBox[3] and hitBox[1]
                // offsets.
                if (!Actor.isLineClear(selfX, selfY + hitBox[1], heroX, heroY + hero.hitBox[3])
                        && !Actor.isLineClear(selfX, selfY + hitBox[1], heroX, heroY + hero.hitBox[1])) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same as hasLineOfSight but with a 176-pixel horizontal limit and no view test.
     */
    private boolean isHeroInRange(int facing, int maxDy) {
        int selfX = posX >> 8;
        int selfY = posY >> 8;
        getBox(1, tmpBoxA);
        Actor hero = GameWorld.hero;
        int heroX = hero.posX >> 8;
        int heroY = hero.posY >> 8;
        hero.getBox(1, tmpBoxB);
        if ((heroX - selfX) * facing >= 0
                && Math.abs((tmpBoxA[3] + tmpBoxA[1]) / 2 - (tmpBoxB[3] + tmpBoxB[1]) / 2) < maxDy) {
            if (Math.abs(heroX - selfX) >= 176) {
                return false;
            }
            if (!Actor.isLineClear(selfX, selfY + hitBox[1], heroX, heroY + hero.hitBox[3])
                    && !Actor.isLineClear(selfX, selfY + hitBox[1], heroX, heroY + hero.hitBox[1])) {
                return false;
            }
            return true;
        }
        return false;
    }

    // 登记为主角左/右侧最近的敌人
    private void claimTarget() {
        // Picks the hero's left or right slot by comparing box centres, and keeps the current
        // occupant when it is no farther than this actor; ties keep the current one.
        Hero hero = GameWorld.hero;
        boolean leftSide = posX + (hitBox[2] + hitBox[0] << 7)
                < hero.posX + (hero.hitBox[2] + hero.hitBox[0] << 7);
        Actor current;
        if (leftSide) {
            current = hero.leftTarget;
        } else {
            current = hero.rightTarget;
        }
        if (current != null
                && GameUtils.approxDistance(hero.posX - current.posX, hero.posY - current.posY)
                <= GameUtils.approxDistance(hero.posX - posX, hero.posY - posY)) {
            return;
        }
        if (leftSide) {
            hero.leftTarget = this;
            return;
        }
        hero.rightTarget = this;
    }

    public final void paint(Graphics graphics) {
        if (animId < 0) {
            return;
        }
        Sprite sprite = GameWorld.sprites[animId];
        // Positions are converted from fixed point and shifted by the camera, so screenX is in
        // screen pixels.
        int screenX = (posX >> 8) - GameWorld.cameraX;
        int screenY = (posY >> 8) - GameWorld.cameraY;
        // 受击后闪烁
        if ((cooldown <= 0 || --cooldown % 2 == 0) && !drowning) {
            sprite.draw(graphics, actionId, frameIndex, screenX, screenY, hasFlag(-2147483647));
        }
        drawHealthBar(graphics);
        getBox(1, tmpBoxA);
        // The hint icon sits 8 pixels toward the facing side from hitBox[8], and 15 pixels above
        // the top of the hitbox.
        drawHint(graphics, screenX + hitBox[8] + 8 * getFacingSign(), screenY + hitBox[1] - 15);
        copyBox(1, tmpBoxA);
        drawActionIcons(graphics);
        drawLevelUp(graphics);
        drawEffect(graphics, screenX, screenY + tmpBoxA[1] - 5);
        drawDrown(graphics, screenX, screenY);
        drawStatus(graphics, screenX, screenY + tmpBoxA[1] - 15);
    }

    /**
     * Shows name and health only in info mode for living level-based actors; the bar width is
     * stats[0] * 30 / stats[1], so 15 of 20 HP draws 22 pixels.
     */
    private void drawHealthBar(Graphics graphics) {
        getBox(1, tmpBoxA);
        if (GameWorld.showInfo && hasClassFlag(1) && !drowning && stats[0] > 0
                && stats[1] > 0) {
            GameWorld.debugGraphics.setColor(3858496);
            GameUtils.drawOutlinedText(graphics, label,
                    (tmpBoxA[0] + tmpBoxA[2]) / 2 - GameWorld.cameraX, tmpBoxA[1] - 15
                    - GameWorld.cameraY, 33, 16318464, 0);
            graphics.setColor(0);
            int barX = (tmpBoxA[0] + tmpBoxA[2]) / 2 - 15 - GameWorld.cameraX;
            int barY = tmpBoxA[1] - 12 - GameWorld.cameraY;
            // The outline starts one pixel out and spans 31 by 6 around the 30-by-5 bar.
            graphics.drawRect(barX - 1, barY - 1, 31, 6);
            graphics.setColor(16318464);
            graphics.fillRect(barX, barY, stats[0] * 30 / stats[1], 5);
        }
    }

    /**
     * While action slot 4 is active, on every third tick it applies that slot to each other
     * flagged, alive, level-based actor it overlaps that has no active action.
     */
    private void updateAura() {
        if (!actionActive[4]) {
            auraTicks = 0;
            return;
        }
        if (++auraTicks % 3 != 0) {
            return;
        }
        for (int index = GameWorld.firstActor; index != -1; index = GameWorld.nextActor[index]) {
            Actor target = GameWorld.actors[index];
            if ((GameWorld.classFlags[target.classId] & 1) != 0 && target.stats[0] > 0
                    && target.hasFlag(-2147483640) && target != this
                    && target.overlapsAt(this) && target.noActionActive()) {
                // Duration is the slot's timer times 80; a timer of 3 gives 240.
                target.tryAction(4, actionTimers[4] * 80, actionValues[4]);
            }
        }
    }

    /**
     * Returns six values, one per column pair, or null when the class is unknown or the level is
     * not positive.
     */
    private short[] computeStats() {
        short[] values = new short[6];
        int kindIndex;
        for (kindIndex = 0; kindIndex < ACTOR_KINDS.length; kindIndex++) {
            if (classId == ACTOR_KINDS[kindIndex]) {
                break;
            }
        }
        if (kindIndex >= ACTOR_KINDS.length) {
            return null;
        }
        if (stats[4] <= 0) {
            return null;
        }
        for (int column = 0; column < STAT_TABLE[kindIndex].length; column += 2) {
            // Each value is base + increment × (level - 1); row 0 at level 3 gives 5 + 5 × 2 = 15
            // for the first.
            values[column / 2] = (short) (STAT_TABLE[kindIndex][column] + STAT_TABLE[kindIndex][column + 1] * (stats[4] - 1));
        }
        return values;
    }

    /**
     * Joins the name of the first positive slot among stats[10..18] with the kind name; an unknown
     * class gives an empty label.
     */
    private String buildLabel() {
        String prefix = "";
        for (int index = 10; index <= 18; index++) {
            if (stats[index] > 0) {
                prefix = elementNames[index - 10];
                break;
            }
        }
        int kindIndex;
        for (kindIndex = 0; kindIndex < ACTOR_KINDS.length; kindIndex++) {
            if (classId == ACTOR_KINDS[kindIndex]) {
                break;
            }
        }
        if (kindIndex >= ACTOR_KINDS.length) {
            return "";
        }
        return new StringBuffer().append(prefix).append(kindNames[kindIndex]).toString();
    }

    /**
     * Returns Actor.stateCodes with a one-entry row holding 29.
     */
    public static byte[][] getSpriteData() {
        return new byte[][]{Actor.stateCodes, {29}};
    }

    /**
     * For classes 5, 11, 15, 8, 16 and 91 off the ground it forces a fall of at least 5 pixels per
     * tick with gravity 768, then checks the water line.
     */
    private boolean checkBounds() {
        if ((classId == 5 || classId == 11 || classId == 15 || classId == 8 || classId == 16 || classId == 91)
                && !Actor.blockedBelow && velY < 1280) {
            velY = 1280;
            accelY = 768;
        }
        // Reaching the water line marks the actor drowning, which draw turns into the drowning
        // icon.
        if (velY >= 0 && Actor.inWater && posY >= Actor.waterLineY) {
            drowning = true;
            stats[0] = 0;
            accelY = 0;
            velY = 0;
            return true;
        }
        return false;
    }

    /**
     * While drowning it draws icon 18 until drawEffectIcon returns true, then raises flag
     * 1073872896 for onFrame and clears drowning.
     */
    private void drawDrown(Graphics graphics, int x, int y) {
        if (drowning && GameWorld.drawEffectIcon(graphics, 18, x, y, getFacingSign() == 1)) {
            setFlag(1073872896);
            drowning = false;
        }
    }

    /**
     * stats[29] of 1 draws icon 11 and 99 draws icon 13; other values draw nothing.
     */
    private void drawStatus(Graphics graphics, int x, int y) {
        if (stats[29] == 1) {
            GameWorld.drawEffectIcon(graphics, 11, x, y, getFacingSign() == 1);
            return;
        }
        if (stats[29] == 99) {
            GameWorld.drawEffectIcon(graphics, 13, x, y, getFacingSign() == 1);
        }
    }

    /**
     * Flag 1074003968 follows hero overlap each tick, and drawHint reads it.
     */
    private void updateHintFlag() {
        setFlag(-2147483392);
        if (overlapsStatic(GameWorld.hero)) {
            setFlag(1074003968);
            return;
        }
        clearFlag(1074003968);
    }

    /**
     * The hint icon is drawn only in game state 4.
     */
    private void drawHint(Graphics graphics, int x, int y) {
        if (hasFlag(1074003968) && GameWorld.gameState == 4) {
            GameWorld.drawEffectIcon(graphics, 15, x, y, getFacingSign() == 1);
        }
    }
}

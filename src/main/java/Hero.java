/*
 * Models the player character: it holds the inventory, folds equipment, gem and potion bonuses
 * into its stats array, and runs a per-frame state machine for movement, combat, swimming and box
 * pushing. onFrame is the frame entry point: it syncs quest progress with the carried counts, runs
 * the debug cheats and ticks the buff timers, then calls either updateRiding in mode 2 or
 * updateState. updateState applies hits and physics, then dispatches on direction to one update
 * method per state. Those methods read KeyInput, pick animations from ActionIds and switch states
 * through changeDirection, which also applies per-state side effects and signals partner.
 * Equipment lives in equipMap under decimal-string ids, and stats slots 43 to 45 hold the worn ids
 * or -1, so every lookup of a worn item goes through String.valueOf of a slot value.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor {
    // hotspot targets used when targetMode == 0
    public Monster leftTarget;
    public Monster rightTarget;
    /**
     * Static, so it is shared by every Hero instance; when set, updateState returns right after
     * tickActions, skipping physics, hits and input for the frame.
     */
    public static boolean paused;
    /**
     * Static; updateState clears it each frame before dispatching, and only the dive action
     * ACTIONS[49][5] in updateSwimming sets it again, so it is true only on frames spent under
     * water.
     */
    public static boolean submerged;
    /**
     * Static; set again by landing, surfacing and resetFlags, and cleared by tryDoubleJump, so at
     * most one extra jump is allowed per airborne phase unless lockSlow is set.
     */
    public static boolean doubleJumpReady;
    /**
     * Counts frames while ammo is empty; updateAmmoRegen refills ammo once it reaches stats[32]
     * and clears it on the next frame that has ammo.
     */
    public int reloadTimer;
    /**
     * Refilled from stats[31] by equipItem, reset and updateAmmoRegen; fireProjectile uses up one
     * per spawned bullet, and getAttackMode falls back to -1 when a ranged weapon has none left.
     */
    public int ammo;
    public boolean dirty;
    /**
     * Receives one-frame signals through its extraParams SIGNAL_* slots (crouch, attack, duck,
     * surface, stand), each set to 1; it is cleared on death, on leaving a map and by updateLogic.
     */
    public Monster partner;
    public static Monster sharedFlags = new Monster();
    private static final boolean[] UNUSED = null;
    /**
     * One flag per status effect index; tryAction refuses effect i while buffFlags[i] is true, and
     * the potion timers in updateBuffs keep their flags raised.
     */
    public boolean[] buffFlags = new boolean[9];
    /**
     * Lowest candidate id for the next equipment; addEquip only ever increases it, so ids below it
     * freed by throwEquip are not handed out again.
     */
    public short nextEquipId;
    /**
     * Keys are String.valueOf of the equipment id and values are ItemFactory objects. Hashtable
     * compares keys with equals, so a lookup must use the same string form; a Short key would
     * never match.
     */
    public Hashtable equipMap = new Hashtable(156);
    /**
     * Consumable counts indexed like ItemFactory.consumableInfo; addCountedItem stops positive
     * additions once a count is 9 or more.
     */
    public int[] itemCounts = new int[ItemFactory.consumableInfo.length];
    public int[] materialCounts = new int[ItemFactory.itemInfo.length];
    public int[] gemCounts = new int[ItemFactory.equipmentInfo.length];
    /**
     * Pixels per frame that the camera and hero drift forward in updateRiding; it is added as
     * scrollSpeed << 8 because velocities are in 1/256-pixel units.
     */
    public static int scrollSpeed = 4;
    /**
     * Grace countdown in the run state: it is set to 10 when the forward key is released, and when
     * it runs out the hero goes to stop-running state 3.
     */
    public int waitTimer;
    /**
     * 0 makes performAttack hit only the hotspot target on the facing side; any other value scans
     * every actor in GameWorld.
     */
    public static int targetMode = 1;
    /**
     * In the fixed-camera state 19 a false value drops the hero into falling state 6; the debug
     * flight toggle clears it.
     */
    public boolean wasHit;
    /**
     * Copied straight into posY by updateFixedCamera, so it is already in the 1/256-pixel units of
     * posY.
     */
    public int mapYTile;
    /**
     * minX and maxX bound the hitbox edges in updateFixedCamera and are compared with posX
     * directly, so they are in 1/256-pixel units.
     */
    public int minX;
    public int maxX;
    /**
     * Used only by changeDirection(24): posX becomes returnX and posY becomes returnY plus
     * returnOffsetY shifted left by 8, so the offset is in whole pixels while returnY is
     * fixed-point.
     */
    public int returnOffsetY;
    public int returnX;
    public int returnY;
    public int modeValue = 2;
    /**
     * Frame period handed to advanceCycle in updateIdle; when it elapses with no key down, the
     * idle fidget animation plays.
     */
    public int fidgetPeriod = 30;
    /**
     * When canClimb is set and forward is held while running, updateRun enters state 14 and places
     * posX at ladderX2 minus hitBox[8] pixels.
     */
    public boolean canClimb;
    public int ladderX2;
    private boolean extraFlag;
    public static final int[][] SCALE_TABLE = {{16384, 16384, 16384}, {16384, 16384, 16384}};

    public Hero() {
        // Slots used in this class include 0 for current hp, 1 for max hp, 4 for level, 5 for
        // attack power, 9 for gold, 20 to 22 for defensive values, 30 for the skill row in
        // SKILL_ACTIONS, 31 and 32 for ammo capacity and reload frames, 42 for the attack
        // cooldown, 43 to 45 for worn equipment ids and 47 to 49 for bag counts.
        stats = new short[50];
        label = "胡八一";
    }

    /**
     * Adds an equipment to the bag; returns false when it is null or the bag is full.
     */
    public final boolean addEquip(ItemFactory equip, boolean showText, int x, int y) {
        if (equip == null) {
            System.out.println("addAEquip,添加的equip为 null ！");
            return false;
        }
        // Each of the three bag groups holds at most 52 items, counted in stats[47] to stats[49].
        if (isBagFull(equip)) {
            // getBox(1, ...) fills tmpBoxA with the hero's box as left, top, right and bottom, so
            // the text is centred horizontally above the hero's top edge.
            getBox(1, tmpBoxA);
            addFloatingText("装备篮已满！", 0, 0xffffff, 0xf90000, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
            return false;
        }
        // equipment ids start at 0; take the next free one
        while (equipMap.containsKey(String.valueOf(nextEquipId))) {
            nextEquipId++;
        }
        equip.stats[34]++;
        equipMap.put(String.valueOf(nextEquipId), equip);
        // pop-up equipment name
        if (showText) {
            // Each rarity value in stats[12] owns two consecutive colour entries, the fill and the
            // outline; for example, a value of 3 uses colors[6] and colors[7].
            addFloatingText(equip.name, 0, ItemFactory.colors[equip.stats[12] * 2], ItemFactory.colors[equip.stats[12] * 2 + 1], x, y);
        }
        // add to the count of the matching bag
        switch (equip.stats[33]) {
            case 0:
            case 1:
            case 2:
                stats[47]++;
                break;
            case 3:
                stats[48]++;
                break;
            case 4:
                stats[49]++;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Throw an equipment
     */
    public final void throwEquip(int equipId) {
        ItemFactory throwEquip = (ItemFactory) equipMap.get(String.valueOf(equipId));
        Checker.require(throwEquip != null, "throwAEquip,丢弃的装备为空，equipId = " + equipId);
        // Undoes the counter increment made by addEquip for the same type grouping.
        switch (throwEquip.stats[33]) {
            case 0:
            case 1:
            case 2:
                stats[47]--;
                break;
            case 3:
                stats[48]--;
                break;
            case 4:
                stats[49]--;
                break;
            default:
                break;
        }
        // a worn equipment is taken off first
        if (equipId == stats[43] || equipId == stats[44] || equipId == stats[45]) {
            unequipItem(equipId);
        }
        equipMap.remove(String.valueOf(equipId));
    }

    private boolean isBagFull(ItemFactory equip) {
        boolean isFull = false;
        short equipType = equip.stats[33];
        // Example: with stats[48] at 52 a type 3 item is refused, while a type 0 item is still
        // accepted as long as stats[47] is below 52.
        if ((equipType == 0 || equipType == 2 || equipType == 1) && stats[47] >= 52
                || equipType == 3 && stats[48] >= 52
                || equipType == 4 && stats[49] >= 52) {
            isFull = true;
        }
        return isFull;
    }

    /**
     * Adds to the count of a consumable item; returns false when no more can be carried.
     */
    public final boolean addCountedItem(int itemIdx, int increment, boolean showText, int cx, int cy) {
        // The limit is checked on the count before adding and only for positive increments, so
        // removals such as useItem's -1 always go through.
        if (!canAddItem(itemIdx) && increment > 0) {
            return false;
        }
        itemCounts[itemIdx] += increment;
        // pop-up item text
        if (increment > 0 && showText) {
            addFloatingText(ItemFactory.consumableInfo[itemIdx][0], 0, ItemFactory.colors[0], ItemFactory.colors[1], cx, cy);
        }
        return true;
    }

    private boolean canAddItem(int itemIdx) {
        boolean canAdd = true;
        if (itemCounts[itemIdx] >= 9) {
            canAdd = false;
        }
        return canAdd;
    }

    public final boolean addGem(int gemIdx, int increment, boolean showText, int cx, int cy) {
        // Gems and materials have no cap, so these two adders always apply the increment and
        // return true.
        gemCounts[gemIdx] += increment;
        // pop-up item text
        if (increment > 0 && showText) {
            addFloatingText(ItemFactory.equipmentInfo[gemIdx][0], 0, ItemFactory.colors[0], ItemFactory.colors[1], cx, cy);
        }
        return true;
    }

    public final boolean addMaterial(int itemIdx, int increment, boolean showText, int cx, int cy) {
        materialCounts[itemIdx] += increment;
        // pop-up item text
        if (increment > 0 && showText) {
            addFloatingText(ItemFactory.itemInfo[itemIdx][0], 0, ItemFactory.colors[0], ItemFactory.colors[1], cx, cy);
        }
        return true;
    }

    /**
     * Adds gold, capped at 32000; returns false when the cap is reached.
     */
    public final boolean addGold(int amount, boolean showText, int x, int y) {
        // Example: with 31990 gold, adding 10 meets 10 >= 10, so gold is set to 32000 and false is
        // returned; adding 5 returns true with 31995. Negative amounts pass the test and subtract.
        if (amount >= 32000 - getGold()) {
            setGold(32000);
            return false;
        }
        setGold(getGold() + amount);
        if (showText && amount > 0) {
            addFloatingText("" + amount, 3, 0xf88927, 0x633a04, x, y);
        }
        return true;
    }

    private int getGold() {
        // Slot 9 is read as an unsigned 16-bit value, so a stored short of -1 would read as 65535;
        // amounts from 0 to 32000 read back unchanged.
        return stats[9] & 0xffff;
    }

    private void setGold(int n) {
        // The cast keeps the low 16 bits, which is enough for the 32000 cap that addGold enforces.
        stats[9] = (short) n;
    }

    /**
     * Put on equipment
     */
    public final boolean equipItem(int equipId) {
        ItemFactory equip = (ItemFactory) equipMap.get(String.valueOf(equipId));
        if (equip == null) {
            return false;
        }
        // The hero's level in stats[4] must reach the item's required level; otherwise nothing
        // changes and false is returned.
        if (stats[4] < equip.getRequiredLevel()) {
            System.out.println("putOnEquip()->equipID=" + equipId + ", heroLevel=" + stats[4] + ", equipLevel=" + equip.getRequiredLevel() + ",等级不够！无法装备");
            return false;
        }
        int slotIndex = 0;
        // Types 0 to 2 are worn in slot 43, type 3 in slot 44 and type 4 in slot 45.
        switch (equip.getItemType()) {
            case 0:
            case 1:
            case 2:
                slotIndex = 43;
                break;
            case 3:
                slotIndex = 44;
                break;
            case 4:
                slotIndex = 45;
                break;
            default:
                break;
        }
        // take off the old equipment of that slot
        if (stats[slotIndex] != -1) {
            unequipItem(stats[slotIndex]);
        }
        stats[slotIndex] = (short) equipId;
        // add equipment's attributes
        short[] ats = equip.packStats(stats.length);
        // packStats is laid out like the hero's stats, so entry i is added to stats[i]; zero
        // entries are skipped.
        for (int i = 0; i < ats.length; i++) {
            if (ats[i] != 0) {
                stats[i] += ats[i];
            }
        }
        // Ammo is refilled after the bonuses are added, so the capacity in stats[31] already
        // includes the new weapon.
        ammo = stats[31];
        System.out.println("穿上： " + equip.name);
        return true;
    }

    private void unequipItem(int equipId) {
        ItemFactory equip = (ItemFactory) equipMap.get(String.valueOf(equipId));
        int slot;
        // Types 0 to 2 clear slot 43, type 3 clears slot 44 and any other type clears slot 45.
        switch (equip.getItemType()) {
            case 0:
            case 1:
            case 2:
                slot = 43;
                break;
            case 3:
                slot = 44;
                break;
            default:
                slot = 45;
                break;
        }
        stats[slot] = -1;
        // remove the equipment's attributes
        short[] ats = equip.packStats(stats.length);
        // This subtraction mirrors the addition in equipItem, so equipping and then removing an
        // item returns the stats to their earlier values when packStats gives the same array both
        // times.
        for (int i = 0; i < ats.length; i++) {
            if (ats[i] != 0) {
                stats[i] -= ats[i];
            }
        }
        System.out.println("卸下： " + equip.name);
    }

    /**
     * Uses one consumable item and applies its effect.
     */
    public final void useItem(int idx) {
        // The item is removed first through addCountedItem with -1, which skips the cap check and
        // shows no text.
        if (itemCounts[idx] > 0) {
            addCountedItem(idx, -1, false, 0, 0);
            // The buffRanges row for the item; effect[1] serves as the heal percentage for items 4
            // to 6 and as the per-tick heal for items 9 to 14.
            short[] effect = ItemFactory.buffRanges[idx];
            getBox(1, tmpBoxA);
            switch (idx) {
                // Items 0 to 2 end one status action and grant immunity for 750 frames, pairing
                // flag 8 with timer 6, flag 5 with timer 3 and flag 6 with timer 4; updateBuffs
                // relies on the same pairs.
                case 0:
                    endAction(8);
                    buffFlags[8] = true;
                    bonusTimers[6] = 750;
                    return;
                case 1:
                    endAction(5);
                    buffFlags[5] = true;
                    bonusTimers[3] = 750;
                    return;
                case 2:
                    endAction(6);
                    buffFlags[6] = true;
                    bonusTimers[4] = 750;
                    return;
                case 3:
                    // Item 3 ends every status action and raises all nine flags, held for 125
                    // frames by timer 5.
                    for (int i = 0; i < buffFlags.length; i++) {
                        endAction(i);
                        buffFlags[i] = true;
                    }
                    bonusTimers[5] = 125;
                    System.out.println("解除一切，药效开始");
                    return;
                case 4:
                case 5:
                case 6:
                    // heal a percentage of the maximum hp
                    applyDamage(stats[1] * effect[1] / 100, 0);
                    return;
                case 7:
                    // The bonus is added only when no boost is running; using a second item just
                    // renews the timer, so boosts never stack. Example: attack 41 gains 20 and
                    // becomes 61, and the stored 20 is taken back when the timer ends.
                    if (bonusTimers[1] <= 0) {
                        bonusAmounts[1] = stats[5] / 2;
                        stats[5] += bonusAmounts[1];
                    }
                    bonusTimers[1] = 750;
                    addFloatingText("60秒内攻击加强", 0, 0xf88927, 0, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
                    return;
                case 8:
                    if (bonusTimers[2] <= 0) {
                        bonusAmounts[2] = stats[20] / 2;
                        stats[20] += bonusAmounts[2];
                    }
                    bonusTimers[2] = 750;
                    addFloatingText("60秒内防御加强", 0, 0xf88927, 0, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
                    return;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    // Regeneration: updateBuffs heals bonusAmounts[0] whenever timer 0 is a
                    // multiple of 12. Counting down from 125, that happens at 120, 108 and so on
                    // down to 12, which gives ten heals. A second use restarts the timer and
                    // replaces the amount.
                    bonusTimers[0] = 125;
                    bonusAmounts[0] = effect[1];
                    return;
                case 15:
                    // Item 15 raises the level by one through setLevel.
                    setLevel(stats[4] + 1, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts down the buff timers and undoes each buff when its timer runs out.
     */
    private void updateBuffs() {
        // Called once per frame from onFrame, so each timer counts frames.
        for (int i = 0; i < bonusTimers.length; i++) {
            if (bonusTimers[i] > 0) {
                // The heal happens only while the hero is alive, so regeneration does not revive a
                // dead hero.
                if (i == 0 && bonusTimers[i] % 12 == 0 && stats[0] > 0) {
                    applyDamage(bonusAmounts[i], 0);
                } else if (i == 3) {
                    buffFlags[5] = true;
                } else if (i == 4) {
                    buffFlags[6] = true;
                } else if (i == 6) {
                    buffFlags[8] = true;
                } else if (i == 5) {
                    for (int j = 0; j < buffFlags.length; j++) {
                        buffFlags[j] = true;
                    }
                }
                // Each timer is decremented after its effect is applied, and the frame it reaches
                // zero undoes that one effect. The attack and defence bonuses are taken back by
                // the stored amount, not recomputed.
                if (--bonusTimers[i] <= 0) {
                    switch (i) {
                        case 1:
                            stats[5] -= bonusAmounts[i];
                            break;
                        case 2:
                            stats[20] -= bonusAmounts[i];
                            break;
                        case 3:
                            buffFlags[5] = false;
                            break;
                        case 4:
                            buffFlags[6] = false;
                            break;
                        case 5:
                            for (int j = 0; j < buffFlags.length; j++) {
                                buffFlags[j] = false;
                            }
                            System.out.println("解除一切，药效结束");
                            break;
                        case 6:
                            buffFlags[8] = false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public final void resetBonuses() {
        // Timers are zeroed as each bonus is undone, so updateBuffs will not undo the same bonus a
        // second time; no heal is applied here.
        for (int i = 0; i < bonusTimers.length; i++) {
            if (bonusTimers[i] > 0) {
                bonusTimers[i] = 0;
                switch (i) {
                    case 1:
                        stats[5] -= bonusAmounts[i];
                        break;
                    case 2:
                        stats[20] -= bonusAmounts[i];
                        break;
                    case 3:
                        buffFlags[5] = false;
                        break;
                    case 4:
                        buffFlags[6] = false;
                        break;
                    case 5:
                        for (int j = 0; j < buffFlags.length; j++) {
                            buffFlags[j] = false;
                        }
                        break;
                    case 6:
                        buffFlags[8] = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 镶嵌宝石
     */
    public final void enchaseGem(ItemFactory u, int gemType) {
        Checker.require(u != null && gemType >= 0, "enchase():装备为空或宝石id非法。");
        // The gem changes both the item u and the hero's own stats by the same amounts, whether or
        // not u is worn. Example for a type 0 to 2 item and gemType 2: u.stats[0] and hero
        // stats[5] gain questRewards[2][0]; if u.stats[25] is positive, u.gemLevels[2],
        // u.stats[25] and hero stats[12] each gain 1.
        switch (u.stats[33]) {
            case 0:
            case 1:
            case 2:
                u.stats[0] += ItemFactory.questRewards[gemType][0];
                if (u.stats[gemType + 23] > 0) {
                    u.gemLevels[gemType]++;
                    u.stats[gemType + 23]++;
                    stats[gemType + 10]++;
                }
                stats[5] += ItemFactory.questRewards[gemType][0];
                break;
            // Type 3 items use column 1 of the reward row on item stat 1 and hero stat 20, and
            // type 4 items use columns 2 and 3 on item stats 2 and 3 and hero stats 21 and 22.
            case 3:
                u.stats[1] += ItemFactory.questRewards[gemType][1];
                stats[20] += ItemFactory.questRewards[gemType][1];
                break;
            case 4:
                u.stats[2] += ItemFactory.questRewards[gemType][2];
                u.stats[3] += ItemFactory.questRewards[gemType][3];
                stats[21] += ItemFactory.questRewards[gemType][2];
                stats[22] += ItemFactory.questRewards[gemType][3];
                break;
            default:
                break;
        }
        // u.stats[35] is incremented once per set gem, whatever the item type.
        u.stats[35]++;
        System.out.println("镶嵌 " + ItemFactory.equipmentInfo[gemType][0] + " 到 " + u.name);
    }

    /**
     * Clears all attributes, equipment and items and starts again at level 1.
     */
    public final void updateLogic() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        // Slots 43 to 46 are set to -1, not 0, because 0 is a valid equipment id; a 0 here would
        // mean equipment 0 is worn.
        stats[43] = -1;
        stats[44] = -1;
        stats[45] = -1;
        stats[46] = -1;
        equipMap.clear();
        // New arrays are allocated at the current table sizes rather than cleared in place.
        itemCounts = new int[ItemFactory.consumableInfo.length];
        materialCounts = new int[ItemFactory.itemInfo.length];
        gemCounts = new int[ItemFactory.equipmentInfo.length];
        partner = null;
        // setLevel is called last so that it works from the cleared stats.
        setLevel(1, true);
    }

    public final void reset() {
        // super.reset runs first so that the changes below override whatever it sets.
        super.reset();
        // Outside modes 1 and 2 the hero starts standing in state 0 with its first idle action and
        // settles through fallStep.
        if (!GameWorld.hasMode((byte) 1) && !GameWorld.hasMode((byte) 2)) {
            changeDirection(0);
            setAction(ActionIds.ACTIONS[0][0]);
            // Bit 0 of moveFlags follows the state set in changeDirection. In the modes handled
            // below, it is forced off.
            moveFlags |= 0x1000001;
            fallStep();
        } else {
            moveFlags |= 0x1000000;
            moveFlags &= ~1;
            bonusBitsAlt = 1545;
            partner = null;
        }
        resetFlags();
        // Ammo is refilled here, and refilled again inside equipItem when a weapon is worn.
        ammo = stats[31];
        // put the weapon on again when entering a new map
        if (stats[43] >= 0) {
            // equipItem on the id already in slot 43 first takes it off and then puts it on again,
            // so its bonuses stay counted once.
            equipItem(stats[43]);
        }
    }

    /**
     * 复制另一玩家数据
     */
    public final void copyFrom(Hero other) {
        if (other == null) {
            return;
        }
        // Position, stats and counts are copied; ammo, partner, buff state and nextEquipId keep
        // this hero's values.
        posX = other.posX;
        posY = other.posY;
        System.arraycopy(other.stats, 0, stats, 0, stats.length);
        // A new table is built, but the ItemFactory values are the same objects as in other, so
        // changing an item, for example with enchaseGem, affects both heroes.
        equipMap = new Hashtable(156);
        for (Enumeration keys = other.equipMap.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            equipMap.put(key, other.equipMap.get(key));
        }
        // Each copy uses this hero's array length, so other must have arrays at least as long.
        System.arraycopy(other.itemCounts, 0, itemCounts, 0, itemCounts.length);
        System.arraycopy(other.gemCounts, 0, gemCounts, 0, gemCounts.length);
        System.arraycopy(other.materialCounts, 0, materialCounts, 0, materialCounts.length);
    }

    private void resetFlags() {
        waitTimer = 0;
        onGround = false;
        // These statics are shared by all Hero instances, so resetting one hero also resets them
        // for any other.
        submerged = false;
        doubleJumpReady = true;
        lockSlow = false;
        hasLevelUp = false;
        extraFlag = false;
        // Every status action is ended and every immunity flag is cleared; the potion timers are
        // left alone, so running timers raise their flags again on the next updateBuffs.
        for (int i = 0; i < buffFlags.length; i++) {
            endAction(i);
            buffFlags[i] = false;
        }
    }

    public final boolean changeDirection(int newState) {
        // When the base class refuses the new state, nothing below runs and false is returned;
        // callers such as changeDirection(4) after a down-key check depend on this to skip their
        // setAction.
        if (!super.changeDirection(newState)) {
            return false;
        }
        // Bit 0 of moveFlags is set only for states 0 to 4, 7 and 8, and only while no box is linked.
        if (newState != 1 && newState != 0 && newState != 2 && newState != 3 && newState != 4
                && newState != 7 && newState != 8 || linkedActor != null) {
            moveFlags &= ~1;
        } else {
            moveFlags |= 1;
        }
        // The same flag groups are cleared and set on every accepted change, before the per-state
        // adjustments below.
        clearFlag(1509949440);
        bonusBitsAlt = 1545;
        // onGround is cleared for every state and set again only for states 5 and 6 below, which
        // is what limits checkLanding to jumps and falls.
        onGround = false;
        setFlag(1073745920);
        switch (newState) {
            case 2:
                // Entering run state 2 clears the stop-running countdown, so each run starts
                // without a pending stop.
                waitTimer = 0;
                break;
            case 4:
                if (partner != null) {
                    partner.extraParams[Monster.SIGNAL_CROUCH] = 1;
                }
                break;
            case 5:
            case 6:
                onGround = true;
                break;
            case 8:
                if (partner != null) {
                    partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
                }
                break;
            case 13:
            case 26:
                clearFlag(1073745920);
                break;
            case 19:
                bonusBitsAlt = 1545;
                break;
            case 24:
                posX = returnX;
                // Example: returnOffsetY 2 adds 512 to returnY, which is 2 pixels in posY units.
                posY = returnY + (returnOffsetY << 8);
                // This clears bit 24 of moveFlags.
                moveFlags &= 0xfeffffff;
                moveFlags |= 0x20;
                break;
            case 50:
                if (partner != null) {
                    partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the camera to follow the hero, honouring the locked axes in bonusBits.
     */
    public final void updateScreenPos() {
        // the camera is driven by another actor
        if (currentActor != null) {
            return;
        }
        // The top byte always comes from bonusBits, while the low byte and the second byte come
        // from bonusBits when they are nonzero and otherwise from bonusBitsAlt. Example: bonusBits
        // 0 and bonusBitsAlt 1545 (0x609) give camFlags 0x609.
        int camFlags = (bonusBits & ~0xffffff)
                | ((bonusBits & 0xff) != 0 ? bonusBits : bonusBitsAlt) & 0xff
                | ((bonusBits & 0xff00) != 0 ? bonusBits : bonusBitsAlt) & 0xff00;
        // The low byte sets a vertical offset of 13 pixels per step above 8; a low byte of 9 puts
        // the camera target 13 pixels above the hero.
        int camY = (posY >> 8) - ((camFlags & 0xff) - 8) * 13;
        // The second byte gives a horizontal offset of 11 pixels per step from 8; 0x600 gives
        // (0x600 - 0x800) >> 8 = -2, so offsetX is -22 and camX lies 22 pixels ahead of a
        // right-facing hero.
        int offsetX = (((camFlags & 0xff00) - 2048) >> 8) * 11;
        // The offset is flipped for a left-facing hero only when bonusBits does not fix the second
        // byte itself.
        if (getFacingSign() == -1 && (bonusBits & 0xff00) == 0) {
            offsetX = -offsetX;
        }
        int camX = (posX >> 8) - offsetX;
        // Each lock bit holds the camera: 0x1000000 fixes x at tickCount, 0x8000000 fixes y at
        // lastTick and 0x2000000 fixes both; clampToView then keeps the hero inside the fixed
        // view.
        if ((camFlags & 0x1000000) != 0) {
            camX = tickCount;
            clampToView();
        } else if ((camFlags & 0x8000000) != 0) {
            camY = lastTick;
            clampToView();
        } else if ((camFlags & 0x2000000) != 0) {
            camX = tickCount;
            camY = lastTick;
            clampToView();
        }
        GameWorld.scrollTo(camX, camY);
        // Without a lock bit, bonusBits is cleared after use, so a camera override lasts one
        // frame; with a lock bit set it stays in place.
        if ((camFlags & 0x1000000) == 0 && (camFlags & 0x8000000) == 0 && (camFlags & 0x2000000) == 0) {
            bonusBits = 0;
        }
    }

    /**
     * Keeps the hero inside the view while the camera is locked.
     */
    private void clampToView() {
        // Half of the absolute sum of hitBox[0] and hitBox[2] is the margin kept between the hero
        // and the view edges.
        int halfWidth = Math.abs(hitBox[0] + hitBox[2]) / 2;
        // The sum is shifted as a whole because + binds tighter than <<. Example: viewCenterX 200
        // and halfWidth 8 give a left limit of 120 pixels, which is 30720 in posX units. The hero
        // is stopped only while moving toward that edge or standing still.
        if (posX <= GameWorld.viewCenterX - 88 + halfWidth << 8 && velX <= 0) {
            posX = GameWorld.viewCenterX - 88 + halfWidth << 8;
            accelX = 0;
            velX = 0;
            return;
        }
        if (posX >= GameWorld.viewCenterX + 88 - halfWidth << 8 && velX >= 0) {
            posX = GameWorld.viewCenterX + 88 - halfWidth << 8;
            accelX = 0;
            velX = 0;
        }
    }

    public final void onFrame() {
        // Quest progress is updated every frame, even when the cheats or game states 15 and 13
        // skip the rest.
        updateQuestProgress();
        if (!handleTestCheats() && GameWorld.gameState != 15 && GameWorld.gameState != 13) {
            updateBuffs();
            checkLevelUp();
            // On the frame that key 1024 toggles showInfo, the riding branch is skipped and
            // updateState runs even in mode 2.
            if (KeyInput.isJustPressed(1024)) {
                GameWorld.showInfo = !GameWorld.showInfo;
            } else if (GameWorld.hasMode((byte) 2)) {
                // In riding mode the normal state machine is skipped and the hotspot targets are
                // not cleared.
                updateRiding();
                return;
            }
            updateState();
            leftTarget = null;
            rightTarget = null;
            dirty = false;
        }
    }

    /**
     * Turns a touch into the key press for the direction relative to the hero.
     */
    public final void handleTouch(int absX, int absY) {
        if (GameWorld.gameState == 4) {
            // These two screen rectangles near the bottom corners send keys 6 and 7, and the
            // direction checks below still run for the same touch.
            if (GameUtils.pointInRect(absX, absY, 0, 300, 25, 320)) {
                CMIDlet.gameWorld.keyPressed(6);
            } else if (GameUtils.pointInRect(absX, absY, 210, 300, 240, 320)) {
                CMIDlet.gameWorld.keyPressed(7);
            }
            // The touch point is turned into world coordinates by adding the camera position, so
            // it can be compared with the hero's box.
            int px = absX + GameWorld.cameraX;
            int py = absY + GameWorld.cameraY;
            getBox(1, tmpBoxA);
            int centerX = (tmpBoxA[0] + tmpBoxA[2]) / 2;
            int centerY = (tmpBoxA[1] + tmpBoxA[3]) / 2;
            // Codes 49 to 57 are the characters '1' to '9' laid out like a phone keypad around the
            // hero: on the hero gives '5', same height gives '4' or '6', the same column widened
            // by 10 pixels gives '2' or '8', and the rest give the diagonals. World x of 20 or
            // less sends no direction key.
            if (GameUtils.rectContains(tmpBoxA, px, py)) {
                CMIDlet.gameWorld.keyPressed(53);
            } else if (py > tmpBoxA[1] && py < tmpBoxA[3] && px > 20) {
                CMIDlet.gameWorld.keyPressed(px > centerX ? 54 : 52);
            } else if (px > tmpBoxA[0] - 10 && px < tmpBoxA[2] + 10 && px > 20) {
                CMIDlet.gameWorld.keyPressed(py < centerY ? 50 : 56);
            } else if (px > centerX && px > 20) {
                CMIDlet.gameWorld.keyPressed(py < centerY ? 51 : 57);
            } else if (px < centerX && px > 20) {
                CMIDlet.gameWorld.keyPressed(py < centerY ? 49 : 55);
            }
        }
    }

    /**
     * Switches quest progress entries between 1 and 99 depending on the carried items.
     */
    public final void updateQuestProgress() {
        // Each pair of checks moves an entry from 1 to 99 when the needed count is held and back
        // to 1 when it drops; other values are left alone. Example: progress[16] at 1 with
        // itemCounts[12] reaching 5 becomes 99, and using one item, leaving 4, sets it back to 1.
        if (GameWorld.progress[15] == 1 && itemCounts[10] >= 1) {
            GameWorld.progress[15] = 99;
        } else if (GameWorld.progress[15] == 99 && itemCounts[10] < 1) {
            GameWorld.progress[15] = 1;
        }
        if (GameWorld.progress[16] == 1 && itemCounts[12] >= 5) {
            GameWorld.progress[16] = 99;
        } else if (GameWorld.progress[16] == 99 && itemCounts[12] < 5) {
            GameWorld.progress[16] = 1;
        }
        if (GameWorld.progress[18] == 1 && itemCounts[0] >= 1) {
            GameWorld.progress[18] = 99;
        } else if (GameWorld.progress[18] == 99 && itemCounts[0] < 1) {
            GameWorld.progress[18] = 1;
        }
        if (GameWorld.progress[19] == 1 && itemCounts[2] >= 1) {
            GameWorld.progress[19] = 99;
        } else if (GameWorld.progress[19] == 99 && itemCounts[2] < 1) {
            GameWorld.progress[19] = 1;
        }
        if (GameWorld.progress[17] == 1 && itemCounts[1] >= 1) {
            GameWorld.progress[17] = 99;
        } else if (GameWorld.progress[17] == 99 && itemCounts[1] < 1) {
            GameWorld.progress[17] = 1;
        }
        if (GameWorld.progress[20] == 1 && itemCounts[11] >= 5) {
            GameWorld.progress[20] = 99;
        } else if (GameWorld.progress[20] == 99 && itemCounts[11] < 5) {
            GameWorld.progress[20] = 1;
        }
        if (GameWorld.progress[21] == 1 && itemCounts[13] >= 3) {
            GameWorld.progress[21] = 99;
        } else if (GameWorld.progress[21] == 99 && itemCounts[13] < 3) {
            GameWorld.progress[21] = 1;
        }
        if (GameWorld.progress[22] == 1 && materialCounts[3] >= 1) {
            GameWorld.progress[22] = 99;
        } else if (GameWorld.progress[22] == 99 && materialCounts[3] < 1) {
            GameWorld.progress[22] = 1;
        }
        if (GameWorld.progress[27] == 1 && materialCounts[2] >= 1) {
            GameWorld.progress[27] = 99;
        } else if (GameWorld.progress[27] == 99 && materialCounts[2] < 1) {
            GameWorld.progress[27] = 1;
        }
        if (GameWorld.progress[23] == 1 && gemCounts[2] >= 3) {
            GameWorld.progress[23] = 99;
        } else if (GameWorld.progress[23] == 99 && gemCounts[2] < 3) {
            GameWorld.progress[23] = 1;
        }
        if (GameWorld.progress[24] == 1 && gemCounts[3] >= 3) {
            GameWorld.progress[24] = 99;
        } else if (GameWorld.progress[24] == 99 && gemCounts[3] < 3) {
            GameWorld.progress[24] = 1;
        }
        if (GameWorld.progress[25] == 1 && gemCounts[0] >= 3) {
            GameWorld.progress[25] = 99;
        } else if (GameWorld.progress[25] == 99 && gemCounts[0] < 3) {
            GameWorld.progress[25] = 1;
        }
    }

    /**
     * Debug cheats: fill the bag and fly freely with the arrow keys.
     */
    private boolean handleTestCheats() {
        // All of this runs only when Checker.debug is set.
        if (Checker.debug) {
            if (KeyInput.isJustPressed(2048)) {
                // addEquip refuses items once a bag group reaches 52, so the 21 items added here
                // may not all be kept.
                addEquip(ItemFactory.newItem(0, 36, false), false, 0, 0);
                for (int i = 0; i < 20; i++) {
                    addEquip(ItemFactory.newItem(GameUtils.randomInt(0, 12), GameUtils.randomInt(0, 45), false), false, 0, 0);
                }
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = GameUtils.randomInt(5, 5);
                }
                for (int i = 0; i < materialCounts.length; i++) {
                    materialCounts[i] = GameUtils.randomInt(1, 4);
                }
                for (int i = 0; i < gemCounts.length; i++) {
                    gemCounts[i] = GameUtils.randomInt(30, 30);
                }
            }
            if (KeyInput.isJustPressed(16)) {
                // Direction 100 is a free-flight state that updateState does not dispatch;
                // pressing key 16 again recomputes the surroundings and drops the hero into
                // falling state 6.
                if (direction == 100) {
                    getBox(1, tmpBoxA);
                    computeSurroundFlags(tmpBoxA, getFacingSign());
                    clearFlag(1476395008);
                    changeDirection(6);
                    setAction(ActionIds.ACTIONS[6][0]);
                    wasHit = false;
                } else {
                    direction = 100;
                }
            }
            if (direction == 100) {
                if (KeyInput.isHeld(8)) {
                    // 4096 is 16 pixels per frame in posX units; returning true makes onFrame skip
                    // buffs, level checks and the normal update.
                    posX += 4096;
                } else if (KeyInput.isHeld(4)) {
                    posX -= 4096;
                } else if (KeyInput.isHeld(1)) {
                    posY -= 4096;
                } else if (KeyInput.isHeld(2)) {
                    posY += 4096;
                }
                updateScreenPos();
                return true;
            }
        }
        return false;
    }

    private void checkExit() {
        // leaving the map through the bottom returns to the map screen
        if (GameWorld.hasMode((byte) 4) && posY > GameWorld.viewBounds[3] << 8) {
            deactivate(false);
            partner = null;
            stats[46] = -1;
            GameWorld.setGameState(8);
        }
    }

    /**
     * Auto-scrolling mode: the hero moves forward on its own and is steered with the keys.
     */
    private void updateRiding() {
        // Steering speed before scaleBySpeed; the scaled value is shifted into 1/256-pixel units.
        final int BASE_SPEED = 3;

        stepPhysics();
        if (stunTicks > 0) {
            stunTicks--;
        }
        // A pending hit is handled here instead of in handleHit: action 88 if hp is gone,
        // otherwise 87, followed by 10 frames of stun.
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                setAction(88);
            } else {
                setAction(87);
            }
            stunTicks = 10;
            clearFlag(1074790400);
        }
        // Per the animation-complete flag: 87 returns to action 84, while 88 removes the hero and
        // switches to game state 8.
        if (actionId == 87) {
            if (hasFlag(1140850688)) {
                setAction(84);
            }
        } else if (actionId == 88 && hasFlag(1140850688)) {
            deactivate(false);
            GameWorld.setGameState(8);
        }
        if (KeyInput.isHeld(1)) {
            velY = -scaleBySpeed(BASE_SPEED) << 8;
        } else if (KeyInput.isHeld(2)) {
            velY = scaleBySpeed(BASE_SPEED) << 8;
        } else {
            velY = 0;
        }
        if (KeyInput.isHeld(getLeftKeyMask())) {
            velX = -scaleBySpeed(BASE_SPEED) << 8;
        } else if (KeyInput.isHeld(getRightKeyMask())) {
            velX = scaleBySpeed(BASE_SPEED) << 8;
        } else {
            velX = 0;
        }
        // auto forward
        velX += scrollSpeed << 8;
        getBox(1, tmpBoxA);
        // tmpBoxB holds box offsets from posX, so subtracting tmpBoxB[0] puts the box's left edge
        // exactly on the view edge.
        copyBox(1, tmpBoxB);
        if (tmpBoxA[0] <= GameWorld.viewBounds[0]) {
            posX = GameWorld.viewBounds[0] - tmpBoxB[0] << 8;
        } else if (tmpBoxA[2] >= GameWorld.viewBounds[2] && GameWorld.viewBounds[2] < TileMap.pixelWidth - scrollSpeed) {
            posX = GameWorld.viewBounds[2] - tmpBoxB[2] << 8;
        }
        // This is the same vertical formula as updateScreenPos, always taken from bonusBitsAlt;
        // the camera x moves forward by scrollSpeed every frame.
        int nowY = (posY >> 8) - ((bonusBitsAlt & 0xff) - 8) * 13;
        GameWorld.scrollTo(GameWorld.viewCenterX + scrollSpeed, nowY);
    }

    private boolean isBusy() {
        // True in hurt state 10, during action ACTIONS[5][11] and during the dive action
        // ACTIONS[49][5]; takeHit ignores damage while it is true.
        if (direction != 10 && actionId != ActionIds.ACTIONS[5][11] && actionId != ActionIds.ACTIONS[49][5]) {
            return false;
        }
        return true;
    }

    /**
     * Reacts to a received hit: dying or playing the hurt animation.
     */
    private void handleHit() {
        // The hit flag comes from takeHit and is cleared at the end, so each hit is handled once.
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                // A dying hero uses the swimming death action in state 49 and the anchored ground
                // death action otherwise, and both then go to dying state 11.
                if (direction == 49) {
                    setAction(ActionIds.ACTIONS[49][7]);
                } else {
                    setActionAnchored(ActionIds.ACTIONS[11][0], -1, 3);
                }
                changeDirection(11);
                setFlag(1107296256);
            } else if (direction == 49) {
                setAction(ActionIds.ACTIONS[49][6]);
            } else if (direction != 5 && direction != 6) {
                if (direction == 4) {
                    setAction(ActionIds.ACTIONS[4][4]);
                } else {
                    setAction(ActionIds.ACTIONS[10][0]);
                    if (direction != 10) {
                        changeDirection(10);
                    }
                }
            } else {
                setAction(ActionIds.ACTIONS[5][11]);
            }
            clearFlag(1074790400);
        }
    }

    private void updateState() {
        // stunTicks is set to 15 by takeHit and blocks further damage until it runs out.
        if (stunTicks > 0) {
            stunTicks--;
        }
        // a running script may hold the hero still
        if (GameWorld.activeScript >= 0 && (GameWorld.targetActor.getParam(16398) == 0 || GameWorld.targetActor.getParam(16398) == 1)) {
            return;
        }
        tickActions();
        if (paused) {
            return;
        }
        // Attack cooldowns compare waitTicks with stats[42] * 2; for example, with a speed divisor
        // of 1 and stats[42] of 6 the hero can attack again after 12 frames.
        waitTicks += getSpeedDivisor();
        stepPhysics();
        applyPendingAttack();
        // While this flag is set, the only input handled is forwarding the attack key to partner.
        if (hasFlag(1077936128)) {
            if (KeyInput.isJustPressed(16384) && partner != null) {
                partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
            }
            return;
        }
        handleHit();
        checkForcedExit();
        updateDropThrough();
        updateAmmoRegen();
        // Touching the top tile costs a fifth of max hp, rounded down to tens first: max hp 155
        // gives 155 / 10 * 2 = 30. Because takeHit stuns for 15 frames, this hits at most once per
        // 15 frames.
        if (nearTopTile) {
            takeHit(stats[1] / 10 * 2, 0);
        }
        checkExit();
        // Cleared before dispatch so that only the dive action in updateSwimming can set it for
        // this frame.
        submerged = false;
        switch (direction) {
            case 0:
                updateIdle();
                break;
            case 1:
                updateWalk();
                break;
            case 2:
                updateRun();
                break;
            case 3:
                updateStopRunning();
                break;
            case 4:
                updateCrouch();
                break;
            case 5:
                updateJump();
                break;
            case 6:
                updateFall();
                break;
            case 7:
                updateLanding();
                break;
            case 8:
            case 9:
                updateMeleeAttack();
                break;
            case 10:
                updateHurt();
                break;
            case 11:
                updateDying();
                break;
            case 19:
                updateFixedCamera();
                break;
            case 26:
                updateFollowBox();
                break;
            case 48:
                updateSpecialAction();
                break;
            case 49:
                updateSwimming();
                break;
            case 50:
                updateShooting();
                break;
            default:
                break;
        }
        // Landing is checked after the state update, so a jump started this frame is not cancelled
        // at once while velY is still negative.
        checkLanding();
        // The probe direction is the pixel part of velX, or the facing sign when the hero moves
        // less than one pixel per frame.
        int dirX = velX >> 8;
        if (dirX == 0) {
            dirX = getFacingSign();
        }
        Actor blocker = findActorAt(dirX, 71);
        // An actor found by either probe that has this flag snaps posX to computeHitX, stopping
        // the hero against it.
        if (blocker != null && blocker.hasFlag(-2147483640)) {
            posX = computeHitX(blocker);
        }
        blocker = findActorAt(dirX, 75);
        if (blocker != null && blocker.hasFlag(-2147483640)) {
            posX = computeHitX(blocker);
        }
    }

    /**
     * Landing while falling: either touch ground or catch the ledge.
     */
    private void checkLanding() {
        // changeDirection leaves onGround true only after entering states 5 or 6, so this check
        // acts on jumps and falls once the hero stops rising.
        if (onGround && velY >= 0) {
            if (!blockedBelow && !checkOnPlatform()) {
                // With nothing solid below and water present, the hero surfaces at waterLineY in
                // swimming state 49, unless lockSlow is set after a dive.
                if (inWater) {
                    doubleJumpReady = true;
                    if (!lockSlow) {
                        setAction(ActionIds.ACTIONS[49][0]);
                        posY = waterLineY << 8;
                        changeDirection(49);
                        GameWorld.spawnSplash(posX >> 8, waterLineY);
                    }
                }
            } else {
                doubleJumpReady = true;
                changeDirection(7);
                // Landing after the run-jump actions ACTIONS[5][7] or ACTIONS[5][12] uses
                // ACTIONS[7][1], the only landing action that updateLanding lets attack.
                if (actionId != ActionIds.ACTIONS[5][7] && actionId != ActionIds.ACTIONS[5][12]) {
                    setAction(ActionIds.ACTIONS[7][0]);
                    return;
                }
                setAction(ActionIds.ACTIONS[7][1]);
            }
        }
    }

    private void updateShooting() {
        // Holding the attack key refires as soon as the cooldown allows and ammo remains.
        if (waitTicks >= stats[42] * 2 && ammo > 0 && (KeyInput.isJustPressed(16384) || KeyInput.isHeld(16384))) {
            changeDirection(50);
            setAction(ActionIds.SKILL_ACTIONS[stats[30]][0]);
        }
        // Called every frame of the state; it spawns a bullet only on frames whose attack box is
        // not empty.
        fireProjectile();
        // animation complete
        if (hasFlag(1140850688)) {
            changeDirection(0);
            // The hero returns to idle with the action numbered one below the current one.
            setAction(actionId - 1);
        }
    }

    public final boolean takeHit(int hurt, int damageType) {
        // Damage is refused while stunned, when already dead, in state 48 and while isBusy is
        // true.
        if (stunTicks <= 0 && stats[0] > 0 && direction != 48 && !isBusy()) {
            if (Checker.debug) {
                hurt /= 10;
            }
            // The damage is applied as a negative amount through applyDamage, and the hit flag set
            // below is handled by handleHit on the next updateState.
            applyDamage(-hurt, 0);
            setFlag(1074790400);
            stunTicks = 15;
            return true;
        }
        return false;
    }

    private void updateSwimming() {
        // Swimming cycles through ACTIONS[49][k]: 0 entering, 2 floating, 3 swimming forward, 1
        // leaping out, 4 ducking, 5 under water and 6 hit.
        if (actionId == ActionIds.ACTIONS[49][0]) {
            if (hasFlag(1140850688)) {
                setAction(ActionIds.ACTIONS[49][2]);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[49][2]) {
            turnIfBackPressed(6);
            if (KeyInput.isJustPressed(1) || KeyInput.isJustPressed(getJumpKey(true)) || KeyInput.isJustPressed(getJumpKey(false))) {
                turnIfBackPressed(-1);
                setAction(ActionIds.ACTIONS[49][1]);
                return;
            }
            if (KeyInput.isHeld(getMoveKey(true)) || KeyInput.isJustPressed(getMoveKey(true))) {
                setAction(ActionIds.ACTIONS[49][3]);
                clearFlag(1107296256);
                return;
            }
            if (KeyInput.isJustPressed(2)) {
                // diving equipment lets the hero go under
                if (wearsDivingKit()) {
                    GameWorld.spawnSplash(posX >> 8, waterLineY);
                    lockSlow = true;
                    changeDirection(6);
                    setActionAnchored(ActionIds.ACTIONS[6][0], -1, 1);
                    setFlag(1107296256);
                    velY++;
                    // 3840 lifts the hero 15 pixels as the dive starts.
                    posY -= 3840;
                    return;
                }
                setAction(ActionIds.ACTIONS[49][4]);
                if (partner != null) {
                    partner.extraParams[Monster.SIGNAL_DUCK] = 1;
                }
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[49][3]) {
            if (!KeyInput.isHeld(getMoveKey(true))) {
                setAction(ActionIds.ACTIONS[49][2]);
            }
            if (KeyInput.isJustPressed(1) || KeyInput.isJustPressed(getJumpKey(true)) || KeyInput.isJustPressed(getJumpKey(false))) {
                turnIfBackPressed(-1);
                setAction(ActionIds.ACTIONS[49][1]);
                return;
            }
            if (KeyInput.isJustPressed(2)) {
                setAction(ActionIds.ACTIONS[49][4]);
                if (partner != null) {
                    partner.extraParams[Monster.SIGNAL_DUCK] = 1;
                }
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[49][1]) {
            // When the leap-out animation completes, the hero goes to jump state 5 with the
            // high-jump action if up is still pressed or held.
            if (hasFlag(1140850688)) {
                if (!KeyInput.isJustPressed(1) && !KeyInput.isHeld(1)) {
                    setAction(ActionIds.ACTIONS[5][1]);
                } else {
                    setAction(ActionIds.ACTIONS[5][3]);
                }
                changeDirection(5);
                setFlag(1107296256);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[49][4]) {
            if (hasFlag(1140850688)) {
                setAction(ActionIds.ACTIONS[49][5]);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[49][5]) {
            submerged = true;
            // Releasing down surfaces the hero, and partner gets the surface signal.
            if (!KeyInput.isHeld(2)) {
                setAction(ActionIds.ACTIONS[49][2]);
                if (partner != null) {
                    partner.extraParams[Monster.SIGNAL_SURFACE] = 1;
                    return;
                }
            }
        } else if (actionId == ActionIds.ACTIONS[49][6] && hasFlag(1140850688)) {
            setAction(ActionIds.ACTIONS[49][2]);
        }
    }

    private boolean canDoubleJump() {
        // Slot 45 is looked up by its string id; an empty slot of -1 gives the key "-1", which is
        // never stored, so the lookup returns null and the check fails.
        ItemFactory boots = (ItemFactory) equipMap.get(String.valueOf(stats[45]));
        boolean wearsBoots = boots != null && boots.name.equals("踏云靴");
        // lockSlow alone is enough, so after a dive any jump key gives an extra jump even without
        // the boots.
        if (wearsBoots && doubleJumpReady || lockSlow) {
            return true;
        }
        return false;
    }

    private boolean wearsDivingKit() {
        // The type 4 item in slot 45 is recognised by its exact name, so renaming the item in
        // ItemFactory data breaks this check.
        ItemFactory equip = (ItemFactory) equipMap.get(String.valueOf(stats[45]));
        if (equip != null && equip.name.equals("潜水装备")) {
            return true;
        }
        return false;
    }

    private boolean wearsGasMask() {
        ItemFactory equip = (ItemFactory) equipMap.get(String.valueOf(stats[45]));
        if (equip != null && equip.name.equals("防毒面具")) {
            return true;
        }
        return false;
    }

    public final boolean wearsRings() {
        ItemFactory equip = (ItemFactory) equipMap.get(String.valueOf(stats[45]));
        if (equip != null && equip.name.equals("对戒")) {
            return true;
        }
        return false;
    }

    public final boolean wearsMagicBag() {
        ItemFactory equip = (ItemFactory) equipMap.get(String.valueOf(stats[45]));
        if (equip != null && equip.name.equals("乾坤袋")) {
            return true;
        }
        return false;
    }

    private boolean wieldsMace() {
        // The weapon in slot 43 matches when its name ends with the given suffix, so any item with
        // that ending qualifies.
        ItemFactory wolftooth = (ItemFactory) equipMap.get(String.valueOf(stats[43]));
        if (wolftooth != null && wolftooth.name.endsWith("狼牙棒")) {
            return true;
        }
        return false;
    }

    private void updateIdle() {
        // Order matters: falling, then attacking, then the state 48 key, then the other inputs,
        // and the first one that applies ends the frame's input handling.
        if (checkFall()) {
            return;
        }
        if (tryFireSkill()) {
            return;
        }
        updateRecoverInput();
        turnIfBackPressed(0);
        if (actionId == ActionIds.ACTIONS[0][1]) {
            if (hasFlag(1140850688)) {
                setAction(ActionIds.ACTIONS[0][0]);
            }
        } else if (!GameWorld.hasMode((byte) 8) && advanceCycle(fidgetPeriod) && !KeyInput.hasPressed()) {
            // idle animation after a while without input
            setAction(ActionIds.ACTIONS[0][1]);
        }
        if ((KeyInput.isJustPressed(2) || KeyInput.isHeld(2)) && changeDirection(4)) {
            setAction(ActionIds.ACTIONS[4][0]);
            waitTicks = 5;
            return;
        }
        // Up (key 1) uses the high-jump action ACTIONS[5][3], while the direction-relative jump
        // keys use ACTIONS[5][1].
        if (KeyInput.isJustPressed(1) || KeyInput.isJustPressed(getJumpKey(true))
                || KeyInput.isJustPressed(getJumpKey(false))) {
            turnIfBackPressed(-1);
            if (KeyInput.isJustPressed(1)) {
                setAction(ActionIds.ACTIONS[5][3]);
            } else {
                setAction(ActionIds.ACTIONS[5][1]);
            }
            changeDirection(5);
            setFlag(1107296256);
            return;
        }
        // A tap of the forward key, as KeyInput reports it, starts running; a plain hold below
        // starts walking.
        if (KeyInput.isTapped(getMoveKey(true)) && changeDirection(2)) {
            setAction(ActionIds.ACTIONS[2][0]);
            clearFlag(1107296256);
            return;
        }
        if (KeyInput.isHeld(getMoveKey(true)) || KeyInput.isJustPressed(getMoveKey(true))) {
            changeDirection(1);
            setAction(ActionIds.ACTIONS[1][0]);
            clearFlag(1107296256);
        }
    }

    private void updateCrouch() {
        if (checkFall()) {
            return;
        }
        // Crouch actions: ACTIONS[4][2] returns to the basic crouch when it completes without
        // forward held, SKILL_ACTIONS[skill][2] is the crouching attack, and ACTIONS[4][4] is the
        // crouching hit reaction.
        if (actionId == ActionIds.ACTIONS[4][2]) {
            if (hasFlag(1140850688) && !KeyInput.isHeld(getMoveKey(true))) {
                setAction(ActionIds.ACTIONS[4][0]);
                return;
            }
        } else if (actionId == ActionIds.SKILL_ACTIONS[stats[30]][2]) {
            byte mode = getAttackMode();
            if (mode == 1) {
                // A melee crouch attack checks for hits on every frame of the animation.
                performAttack();
                if (hasFlag(1140850688)) {
                    setAction(ActionIds.ACTIONS[4][0]);
                }
            } else if (mode == 2) {
                if (waitTicks >= stats[42] * 2 && (KeyInput.isJustPressed(16384) || KeyInput.isHeld(16384))) {
                    changeDirection(4);
                    waitTicks = 0;
                    setAction(ActionIds.SKILL_ACTIONS[stats[30]][2]);
                    if (partner != null) {
                        partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
                    }
                }
                fireProjectile();
            }
            if (hasFlag(1140850688)) {
                // At the end of the crouch attack the action drops to the one numbered one below
                // it.
                setAction(actionId - 1);
            }
            return;
        } else if (actionId == ActionIds.ACTIONS[4][4]) {
            if (hasFlag(1140850688)) {
                setAction(ActionIds.ACTIONS[4][0]);
                return;
            }
        } else {
            // Up or forward stands the hero up through resetToIdle, which may keep the crouch if
            // the surroundings call for it, and partner gets the stand signal.
            if (!KeyInput.isJustPressed(1) && !KeyInput.isJustPressed(getMoveKey(true))) {
                if (KeyInput.isJustPressed(2)) {
                    // tryDropThrough checks the down key again and acts only over a type 17 tile.
                    tryDropThrough();
                } else if (KeyInput.isJustPressed(16384)) {
                    byte mode = getAttackMode();
                    if (mode == 2) {
                        setAction(ActionIds.SKILL_ACTIONS[stats[30]][2]);
                        fireProjectile();
                        waitTicks = 0;
                    } else if (mode == 1) {
                        setAction(ActionIds.SKILL_ACTIONS[stats[30]][2]);
                        performAttack();
                        waitTicks = 0;
                    }
                    if (partner != null) {
                        partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
                    }
                }
            } else {
                resetToIdle();
                if (partner != null) {
                    partner.extraParams[Monster.SIGNAL_STAND] = 1;
                }
            }
            turnIfBackPressed(2);
        }
    }

    private void updateWalk() {
        if (checkFall()) {
            return;
        }
        if (tryFireSkill()) {
            return;
        }
        turnIfBackPressed(1);
        // A double tap switches from walking to running; jumping from a walk uses ACTIONS[5][1].
        if (KeyInput.isTapped(getMoveKey(true)) && changeDirection(2)) {
            setAction(ActionIds.ACTIONS[2][0]);
            clearFlag(1107296256);
            return;
        }
        if (!KeyInput.isJustPressed(1) && !KeyInput.isJustPressed(getJumpKey(true))
                && !KeyInput.isJustPressed(getJumpKey(false))) {
            if (KeyInput.isJustPressed(2) && changeDirection(4)) {
                setAction(ActionIds.ACTIONS[4][0]);
                waitTicks = 5;
                return;
            }
            if (!KeyInput.isHeld(getMoveKey(true))) {
                changeDirection(0);
                setAction(ActionIds.ACTIONS[0][0]);
            }
            return;
        }
        turnIfBackPressed(-1);
        setAction(ActionIds.ACTIONS[5][1]);
        changeDirection(5);
        setFlag(1107296256);
    }

    private void updateRun() {
        if (checkFall()) {
            return;
        }
        if (tryFireSkill()) {
            return;
        }
        updateRecoverInput();
        // Down from a run goes to crouch with the sliding action ACTIONS[4][1].
        if (KeyInput.isJustPressed(2)) {
            changeDirection(4);
            setAction(ActionIds.ACTIONS[4][1]);
            return;
        }
        // Once waitTimer is set, it is decremented here every frame, and after the tenth decrement
        // the hero goes to stop-running state 3.
        if (waitTimer > 0 && --waitTimer <= 0) {
            waitTimer = 0;
            changeDirection(3);
            setAction(ActionIds.ACTIONS[3][0]);
            return;
        }
        // Jumping from a run uses the long-jump action ACTIONS[5][6], which updateJump gives the
        // faster 9-pixel air speed.
        if (!KeyInput.isJustPressed(1) && !KeyInput.isJustPressed(getJumpKey(true))) {
            // Pressing the backward key stops the run at once and clears the countdown.
            if (!KeyInput.isJustPressed(getMoveKey(false)) && !KeyInput.isHeld(getMoveKey(false))) {
                if (!KeyInput.isHeld(getMoveKey(true))) {
                    if (waitTimer == 0) {
                        waitTimer = 10;
                    }
                    return;
                }
                if (canClimb && KeyInput.isHeld(getMoveKey(true))) {
                    changeDirection(14);
                    posX = ladderX2 - (hitBox[8] << 8);
                    setActionAnchored(ActionIds.ACTIONS[14][0], 8, -1);
                }
                return;
            }
            waitTimer = 0;
            changeDirection(3);
            setAction(ActionIds.ACTIONS[3][0]);
            return;
        }
        setAction(ActionIds.ACTIONS[5][6]);
        changeDirection(5);
        setFlag(1107296256);
    }

    private void updateMeleeAttack() {
        if (hasFlag(1140850688) && checkFall()) {
            return;
        }
        // Hits are checked on every frame of the attack animation, not only on its first frame.
        performAttack();
        // A new swing can start only after the cooldown and only with a weapon in slot 43, picking
        // one of the skill row's first two actions at random.
        if (waitTicks >= stats[42] * 2 && stats[43] >= 0 && KeyInput.isJustPressed(16384)) {
            changeDirection(8);
            setAction(ActionIds.SKILL_ACTIONS[stats[30]][GameUtils.randomInt(0, 1)]);
        }
        // animation complete
        if (hasFlag(1140850688)) {
            changeDirection(0);
            setAction(ActionIds.ACTIONS[0][0]);
            clearFlag(1073807360);
        }
    }

    /**
     * Hits everything overlapping the attack box.
     */
    private void performAttack() {
        // Box index 2 is the attack box; a zero-width or zero-height box means the current frame
        // does not strike.
        getBox(2, tmpBoxA);
        if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]) {
            if (!canAct()) {
                return;
            }
            // tryUseSkill(false) is tried once per call; if it fails, the first enemy hit triggers
            // tryUseSkill(true), so a skill fires at most once per call.
            boolean subSkill = tryUseSkill(false);
            if (targetMode == 0) {
                // attack target defined by hotspot box
                Actor hotspot = getFacingSign() == -1 ? this.leftTarget : rightTarget;
                if (collidesWith(hotspot)) {
                    hotspot.setFlag(1082130432);
                    setupAttackParams(hotspot, false);
                    resetDuration();
                    return;
                }
            } else {
                // The actor list is walked through GameWorld.nextActor, starting at firstActor and
                // ending at -1.
                for (int i = GameWorld.firstActor; i != -1; i = GameWorld.nextActor[i]) {
                    Actor actor = GameWorld.actors[i];
                    // Hit candidates are live enemies whose class flags have bit 1 and that carry
                    // the flag, class 60 actors in actions 6 to 11, every class 70 actor, and live
                    // class 71 actors but only while a mace is wielded.
                    if (((GameWorld.classFlags[actor.classId] & 1) != 0 && actor.stats[0] > 0 && actor.hasFlag(-2147483640)
                            || actor.classId == 60
                            && (actor.actionId == 6 || actor.actionId == 7 || actor.actionId == 8 || actor.actionId == 9
                            || actor.actionId == 10 || actor.actionId == 11)
                            || actor.classId == 70
                            || actor.classId == 71 && actor.stats[0] > 0 && wieldsMace()) && collidesWith(actor)) {
                        if (actor.classId == 60) {
                            actor.setFlag(1074790400);
                            // Class 60 actors are flagged as hit and pushed in the hero's facing
                            // direction.
                            actor.setMoveDirection(getFacingSign());
                        } else if (actor.classId == 70) {
                            actor.setFlag(1074790400);
                        } else if (actor.classId == 71) {
                            // Class 71 actors take damage equal to the hero's attack stat through
                            // their own takeHit.
                            actor.takeHit(stats[5], 0);
                        } else {
                            if (!subSkill) {
                                tryUseSkill(true);
                                subSkill = true;
                            }
                            actor.setFlag(1082130432);
                            setupAttackParams(actor, rollCrit());
                            resetDuration();
                        }
                        actor.getBox(1, tmpBoxA);
                        // hit effect
                        Actor enemyEffect = spawnActor(53, stats[35], tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, actor.getFacingSign() == -1);
                        if (enemyEffect != null) {
                            enemyEffect.zOrder = 100;
                        }
                    }
                }
            }
        }
    }

    public final boolean tryAction(int effect, int trigger, int maxProb) {
        // A status effect is refused while its immunity flag is set or the gas mask is worn;
        // otherwise the base version runs and true is returned whatever it does.
        if (!buffFlags[effect] && !wearsGasMask()) {
            super.tryAction(effect, trigger, maxProb);
            return true;
        }
        return false;
    }

    private void updateJump() {
        // Turning and air control are locked during the hit action ACTIONS[5][11].
        if (KeyInput.isJustPressed(getMoveKey(false)) && actionId != ActionIds.ACTIONS[5][11]) {
            mirror();
        }
        if ((KeyInput.isJustPressed(getLeftKeyMask()) || KeyInput.isHeld(getLeftKeyMask()))
                && actionId != ActionIds.ACTIONS[5][11]) {
            if (actionId != ActionIds.ACTIONS[5][6] && actionId != ActionIds.ACTIONS[5][7]) {
                // 1792 is 7 pixels per frame; the run-jump actions ACTIONS[5][6] and ACTIONS[5][7]
                // get 2304, which is 9 pixels.
                velX = -1792;
            } else {
                velX = -2304;
            }
        }
        if ((KeyInput.isJustPressed(getRightKeyMask()) || KeyInput.isHeld(getRightKeyMask()))
                && actionId != ActionIds.ACTIONS[5][11]) {
            if (actionId != ActionIds.ACTIONS[5][6] && actionId != ActionIds.ACTIONS[5][7]) {
                velX = 1792;
            } else {
                velX = 2304;
            }
        }
        tryDoubleJump();
        // An air attack starts only when the hero is not already in the air-attack action or the
        // hit action.
        if (KeyInput.isJustPressed(16384) && actionId != ActionIds.ACTIONS[5][11]
                && actionId != ActionIds.SKILL_ACTIONS[stats[30]][3]) {
            byte mode = getAttackMode();
            if (mode == 1) {
                clearFlag(1090519040);
                setFlag(1107296256);
                setAction(ActionIds.SKILL_ACTIONS[stats[30]][3]);
                performAttack();
            } else if (mode == 2) {
                clearFlag(1090519040);
                setFlag(1107296256);
                setAction(ActionIds.SKILL_ACTIONS[stats[30]][3]);
                fireProjectile();
            }
            if (partner != null) {
                partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
            }
        }
        // Each rising jump action switches to its falling partner once velY stops being negative:
        // [5][1] to [5][2], [5][3] to [5][4] and [5][6] to [5][7].
        if (actionId == ActionIds.ACTIONS[5][1]) {
            if (velY >= 0) {
                clearFlag(1090519040);
                setAction(ActionIds.ACTIONS[5][2]);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[5][3]) {
            if (velY >= 0) {
                clearFlag(1090519040);
                setAction(ActionIds.ACTIONS[5][4]);
                return;
            }
        } else if (actionId != ActionIds.ACTIONS[5][4]) {
            if (actionId == ActionIds.ACTIONS[5][2]) {
                return;
            }
            if (actionId == ActionIds.ACTIONS[5][11]) {
                return;
            }
            if (actionId == ActionIds.ACTIONS[5][6]) {
                if (velY >= 0) {
                    clearFlag(1090519040);
                    setAction(ActionIds.ACTIONS[5][7]);
                    return;
                }
            } else {
                if (actionId == ActionIds.ACTIONS[5][7]) {
                    return;
                }
                // The air attack keeps striking or firing each frame and hands over to falling
                // state 6 when it completes.
                if (actionId == ActionIds.SKILL_ACTIONS[stats[30]][3]) {
                    byte mode = getAttackMode();
                    if (mode == 1) {
                        performAttack();
                    } else if (mode == 2) {
                        fireProjectile();
                    }
                    if (hasFlag(1140850688)) {
                        clearFlag(1090519040);
                        setAction(ActionIds.ACTIONS[6][0]);
                        changeDirection(6);
                        setFlag(1107296256);
                    }
                }
            }
        }
    }

    /**
     * Second jump in the air, possible with the special boots.
     */
    private void tryDoubleJump() {
        if (canDoubleJump() && actionId != ActionIds.ACTIONS[5][11]) {
            if (!KeyInput.isJustPressed(1) && !KeyInput.isJustPressed(getJumpKey(true))
                    && !KeyInput.isJustPressed(getJumpKey(false))) {
                return;
            }
            turnIfBackPressed(-1);
            if (KeyInput.isJustPressed(1)) {
                setAction(ActionIds.ACTIONS[5][3]);
            } else {
                setAction(ActionIds.ACTIONS[5][1]);
            }
            doubleJumpReady = false;
            // The vertical speed is cut to three quarters and doubleJumpReady is cleared, so only one
            // extra jump is possible until landing.
            velY = velY / 4 * 3;
        }
    }

    private void updateFall() {
        // Unlike updateJump, air control here acts only on the frame a key is first pressed.
        turnIfBackPressed(4);
        if (KeyInput.isJustPressed(getLeftKeyMask())) {
            velX = -1792;
        }
        if (KeyInput.isJustPressed(getRightKeyMask())) {
            velX = 1792;
        }
        tryDoubleJump();
        // attack
        if (KeyInput.isJustPressed(16384)) {
            byte mode = getAttackMode();
            if (mode == 1) {
                performAttack();
                clearFlag(1090519040);
                setFlag(1107296256);
                setAction(ActionIds.SKILL_ACTIONS[stats[30]][3]);
            } else if (mode == 2) {
                fireProjectile();
                clearFlag(1090519040);
                setFlag(1107296256);
                setAction(ActionIds.SKILL_ACTIONS[stats[30]][3]);
            }
            if (partner != null) {
                partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
            }
        }
    }

    private void updateDropThrough() {
        // lockSlow keeps slowed on until the hero is out of water, not rising and has onGround
        // set; both are then cleared together.
        if (!lockSlow) {
            return;
        }
        if (!inWater && velY <= 0 && onGround) {
            slowed = false;
            lockSlow = false;
            return;
        }
        slowed = true;
    }

    private void updateLanding() {
        if (checkFall()) {
            return;
        }
        if (!KeyInput.isJustPressed(1) && !KeyInput.isJustPressed(getJumpKey(true))
                && !KeyInput.isJustPressed(getJumpKey(false))) {
            // Only the run-jump landing ACTIONS[7][1] can turn into the landing attack
            // ACTIONS[7][2], which keeps striking until it completes.
            if (actionId == ActionIds.ACTIONS[7][1]) {
                if (KeyInput.isJustPressed(16384)) {
                    setAction(ActionIds.ACTIONS[7][2]);
                    performAttack();
                    if (partner != null) {
                        partner.extraParams[Monster.SIGNAL_ATTACK] = 1;
                    }
                }
            } else if (actionId == ActionIds.ACTIONS[7][2]) {
                performAttack();
            }
            if (hasFlag(1140850688)) {
                resetToIdle();
            }
            return;
        }
        turnIfBackPressed(0);
        if (KeyInput.isJustPressed(1)) {
            setAction(ActionIds.ACTIONS[5][3]);
        } else {
            setAction(ActionIds.ACTIONS[5][1]);
        }
        changeDirection(5);
        setFlag(1107296256);
    }

    private void updateHurt() {
        if (hasFlag(1140850688)) {
            clearFlag(1509949440);
            changeDirection(0);
            setAction(ActionIds.ACTIONS[0][0]);
        }
    }

    private void updateDying() {
        // ACTIONS[11][0] is the falling part of the death and switches to ACTIONS[11][1] once
        // something blocks below.
        if (actionId == ActionIds.ACTIONS[11][0]) {
            // fall to ground
            if (velY >= 0 && blockedBelow) {
                setAction(ActionIds.ACTIONS[11][1]);
            }
            // When the vertical camera lock is on, the hero leaves once its box bottom reaches the
            // view bottom or slowMotion is set.
            if ((bonusBits & 0x8000000) != 0) {
                getBox(1, tmpBoxA);
                if (tmpBoxA[3] >= GameWorld.viewBounds[3] || slowMotion) {
                    deactivate(false);
                    partner = null;
                    stats[46] = -1;
                    // return to the map screen
                    GameWorld.setGameState(8);
                    return;
                }
            }
        } else if (hasFlag(1140850688)) {
            deactivate(false);
            partner = null;
            stats[46] = -1;
            GameWorld.setGameState(8);
        }
    }

    private void updateStopRunning() {
        if (checkFall()) {
            return;
        }
        if (!KeyInput.isJustPressed(1) && !KeyInput.isJustPressed(getJumpKey(true))
                && !KeyInput.isJustPressed(getJumpKey(false))) {
            // A tap during stop-running goes back to running.
            if (KeyInput.isTapped(getMoveKey(true))) {
                System.out.println("WALK->RUN!!");
                if (changeDirection(2)) {
                    setAction(ActionIds.ACTIONS[2][0]);
                    clearFlag(1107296256);
                    return;
                }
            }
            if (hasFlag(1140850688)) {
                changeDirection(0);
                setAction(ActionIds.ACTIONS[0][0]);
            }
            return;
        }
        turnIfBackPressed(-1);
        if (KeyInput.isJustPressed(1)) {
            setAction(ActionIds.ACTIONS[5][3]);
        } else {
            setAction(ActionIds.ACTIONS[5][1]);
        }
        changeDirection(5);
        setFlag(1107296256);
    }

    private void updateFixedCamera() {
        // keep the hero between minX and maxX
        copyBox(1, tmpBoxA);
        // The check uses the next position, posX + velX, and shifts the box offsets into fixed
        // point. Example: minX 2560 and left offset -8 trigger when posX + velX - 2048 is below
        // 2560, and posX becomes 4608.
        if (posX + velX + (tmpBoxA[0] << 8) < minX) {
            posX = minX - (tmpBoxA[0] << 8);
            velX = 0;
        } else if (posX + velX + (tmpBoxA[2] << 8) > maxX) {
            posX = maxX - (tmpBoxA[2] << 8);
            velX = 0;
        }
        // y stays fixed in this state
        posY = mapYTile;

        // Actions in state 19: 0 entering, 2 standing, 1 walking, 4 attacking and 3 a reaction
        // that returns to standing when it completes.
        if (actionId == ActionIds.ACTIONS[19][0]) {
            if (hasFlag(1140850688)) {
                setAction(ActionIds.ACTIONS[19][2]);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[19][2]) {
            if (KeyInput.isJustPressed(getMoveKey(true)) || KeyInput.isHeld(getMoveKey(true))) {
                setAction(ActionIds.ACTIONS[19][1]);
                return;
            }
            if (KeyInput.isJustPressed(getMoveKey(false)) || KeyInput.isHeld(getMoveKey(false))) {
                mirror();
                setAction(ActionIds.ACTIONS[19][1]);
                return;
            }
            if (KeyInput.isJustPressed(16384)) {
                setAction(ActionIds.ACTIONS[19][4]);
                return;
            }
            // Down, or wasHit being false, leaves the state by falling with the anchored fall
            // action.
            if (KeyInput.isJustPressed(2) || !wasHit) {
                changeDirection(6);
                setActionAnchored(ActionIds.ACTIONS[6][0], -1, 1);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[19][1]) {
            if (!KeyInput.isHeld(getMoveKey(true)) && !KeyInput.isHeld(getMoveKey(false))) {
                setAction(ActionIds.ACTIONS[19][2]);
                return;
            }
            if (KeyInput.isJustPressed(16384)) {
                setAction(ActionIds.ACTIONS[19][4]);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[19][4]) {
            performAttack();
            if (hasFlag(1140850688)) {
                setAction(ActionIds.ACTIONS[19][2]);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[19][3] && hasFlag(1140850688)) {
            setAction(ActionIds.ACTIONS[19][2]);
        }
    }

    private void updateSpecialAction() {
        if (checkFall()) {
            return;
        }
        if (hasFlag(1140850688)) {
            changeDirection(0);
            setAction(ActionIds.ACTIONS[0][0]);
        }
    }

    private void updateRecoverInput() {
        // Key 32 enters state 48; takeHit ignores damage in that state.
        if (KeyInput.isJustPressed(32)) {
            changeDirection(48);
            setAction(ActionIds.ACTIONS[48][0]);
        }
    }

    /**
     * Pushing or pulling the linked box.
     */
    private void updateFollowBox() {
        if (checkFall()) {
            return;
        }
        // Box actions: ACTIONS[26][1] gripping, [26][0] standing at the box, [26][2] pulling and
        // [26][3] pushing.
        if (actionId == ActionIds.ACTIONS[26][1]) {
            if (KeyInput.isHeld(4) || KeyInput.isHeld(8)) {
                boolean isLeft = KeyInput.isHeld(4);
                // Moving away from the box is pulling, for example holding left while posX is
                // greater than the box's; otherwise it is pushing, which needs canPushBox.
                if (isLeft && posX > linkedActor.posX || !isLeft && posX < linkedActor.posX) {
                    setAction(ActionIds.ACTIONS[26][2]);
                } else {
                    if (!canPushBox()) {
                        return;
                    }
                    setAction(ActionIds.ACTIONS[26][3]);
                }
                followBox();
                return;
            }
            if (KeyInput.isJustPressed(16384) || KeyInput.isJustPressed(2)) {
                linkedActor.velX = 0;
                // Letting go stops the box and moves the hero 4 pixels (1024) in its facing
                // direction before returning to idle.
                posX += getFacingSign() == -1 ? -1024 : 1024;
                changeDirection(0);
                setAction(ActionIds.ACTIONS[0][0]);
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[26][0]) {
            if (KeyInput.isHeld(4) || KeyInput.isHeld(8)) {
                boolean isLeft = KeyInput.isHeld(4);
                if (isLeft && posX > linkedActor.posX || !isLeft && posX < linkedActor.posX) {
                    setAction(ActionIds.ACTIONS[26][2]);
                } else {
                    if (!canPushBox()) {
                        return;
                    }
                    setAction(ActionIds.ACTIONS[26][3]);
                }
                followBox();
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[26][2]) {
            followBox();
            // Pulling ends when the hero stops or the key toward its facing side is released, and
            // the box is stopped as well.
            if (linkedActor != null && (velX == 0 || actionId == ActionIds.ACTIONS[26][2]
                    && (getFacingSign() == -1 && !KeyInput.isHeld(4) || getFacingSign() == 1 && !KeyInput.isHeld(8)))) {
                setAction(ActionIds.ACTIONS[26][0]);
                linkedActor.velX = 0;
                return;
            }
        } else if (actionId == ActionIds.ACTIONS[26][3] && actionId == ActionIds.ACTIONS[26][3]
                && (getFacingSign() == 1 && !KeyInput.isHeld(4) || getFacingSign() == -1 && !KeyInput.isHeld(8) || !canPushBox())) {
            setAction(ActionIds.ACTIONS[26][1]);
            linkedActor.velX = 0;
        }
    }

    public final void paint(Graphics g) {
        if (animId < 0) {
            return;
        }
        // Positions are shifted down to pixels and made relative to the camera.
        int tX = (posX >> 8) - GameWorld.cameraX;
        int tY = (posY >> 8) - GameWorld.cameraY;
        GameWorld.sprites[animId].drawWithPose(g, actionId, frameIndex, tX, tY, hasFlag(-2147483647), spriteFrames);
        copyBox(1, tmpBoxA);
        drawActionIcons(g);
        drawLevelUp(g);
        // Effects are drawn 5 pixels above the top of the hero's box.
        drawEffect(g, tX, tY + tmpBoxA[1] - 5);
    }

    /**
     * Key for the given direction relative to the facing: 8 or 4.
     */
    private int getMoveKey(boolean fwd) {
        // The flag is read from GameWorld.hero, not from this object; when set, forward and
        // backward swap.
        if (GameWorld.hero.hasFlag(1073743872)) {
            fwd = !fwd;
        }
        // Example: facing right (sign 1) with fwd true gives true ^ false, so 8 (right) is
        // returned; facing left gives 4 (left).
        if (fwd ^ getFacingSign() == -1) {
            return 8;
        }
        return 4;
    }

    /**
     * Key for the given direction relative to the facing: 64 or 32.
     */
    private int getJumpKey(boolean fwd) {
        if (GameWorld.hero.hasFlag(1073743872)) {
            fwd = !fwd;
        }
        // This follows the same rule as getMoveKey, giving 64 or 32.
        if (fwd != (getFacingSign() == -1)) {
            return 64;
        }
        return 32;
    }

    private static int getLeftKeyMask() {
        // The same flag on GameWorld.hero swaps the left mask 4 and the right mask 8.
        if (GameWorld.hero.hasFlag(1073743872)) {
            return 8;
        }
        return 4;
    }

    private static int getRightKeyMask() {
        if (GameWorld.hero.hasFlag(1073743872)) {
            return 4;
        }
        return 8;
    }

    private void handleBoxEvent(int evtType, Actor other) {
        switch (evtType) {
            case 1:
                // Event 1 is contact: it links the other actor unless the hero is in
                // ACTIONS[5][0], and it may start pushing or gripping a box.
                if ((linkedActor == null || !linkedActor.equals(other)) && actionId != ActionIds.ACTIONS[5][0]) {
                    linkedActor = other;
                }
                if (other != null && isFacing(other)) {
                    if ((direction == 1 || direction == 2) && other.hasClassFlag(16)) {
                        // Walking or running into a class-16 actor starts pushing when the
                        // vertical offset is under 4 pixels (1024) and neither snapX nor
                        // edgeBlockedX is set.
                        if (Math.abs(posY - other.posY) < 1024 && !Actor.snapX && !Actor.edgeBlockedX) {
                            changeDirection(26);
                            setAction(ActionIds.ACTIONS[26][0]);
                            followBox();
                            return;
                        }
                    } else if (direction == 0 && other.hasClassFlag(16) && KeyInput.isJustPressed(16384)
                            && Math.abs(posY - other.posY) < 1024) {
                        changeDirection(26);
                        setAction(ActionIds.ACTIONS[26][1]);
                        followBox();
                        // KeyInput.reset keeps the same attack press from being used again this
                        // frame.
                        KeyInput.reset();
                        return;
                    }
                }
                break;
            case 2:
                // Event 2 releases the box: it is stopped and unlinked, and a hero in box state 26
                // returns to idle.
                if (linkedActor != null && linkedActor.equals(other)) {
                    linkedActor.velX = 0;
                    linkedActor = null;
                    if (direction == 26) {
                        changeDirection(0);
                        setAction(ActionIds.ACTIONS[0][0]);
                    }
                }
                break;
            case 3:
                if ((linkedActor == null || !linkedActor.equals(other)) && actionId != ActionIds.ACTIONS[5][0]) {
                    linkedActor = other;
                }
                if (linkedActor != null) {
                    return;
                }
                break;
            case 4:
                // Event 4 unlinks without stopping the box and runs one physics step at once.
                if (linkedActor != null && linkedActor.equals(other)) {
                    linkedActor = null;
                    stepPhysics();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private static boolean canPushBox() {
        if (!Actor.edgeBlockedX) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the linked box next to the hero while pushing or pulling it.
     */
    private void followBox() {
        if (linkedActor == null) {
            Checker.require(false, "m_relativeMisc is null(in followBox())");
            return;
        }
        // synchronize moving speed
        linkedActor.velX = velX;
        linkedActor.copyBox(1, tmpBoxA);
        copyBox(1, tmpBoxB);
        // The hero is placed flush against the box: facing left, its left edge sits on the box's
        // right edge. Example: box right offset 8 and hero left offset -6 give posX = box.posX +
        // (14 << 8).
        if (getFacingSign() == -1) {
            if (!Actor.snapX || actionId == ActionIds.ACTIONS[26][1] || actionId == ActionIds.ACTIONS[26][0]) {
                posX = linkedActor.posX + (tmpBoxA[2] - tmpBoxB[0] << 8);
                return;
            }
        } else if (!Actor.snapX || actionId == ActionIds.ACTIONS[26][1] || actionId == ActionIds.ACTIONS[26][0]) {
            posX = linkedActor.posX + (tmpBoxA[0] - tmpBoxB[2] << 8);
            return;
        }
        // When snapX is set during pushing or pulling, the link is dropped through event 2, which
        // also returns the hero to idle.
        handleBoxEvent(2, linkedActor);
    }

    /**
     * 1: melee, 2: shooting weapon with ammo, -1: shooting weapon without ammo.
     */
    private byte getAttackMode() {
        if (stats[43] < 0) {
            return 1;
        }
        // The worn weapon is looked up by slot 43; types 1 and 2 are ranged and every other type
        // is melee.
        ItemFactory weapon = (ItemFactory) equipMap.get(String.valueOf(stats[43]));
        if (weapon.stats[33] != 1 && weapon.stats[33] != 2) {
            return 1;
        }
        if (ammo > 0) {
            return 2;
        }
        return -1;
    }

    private boolean tryFireSkill() {
        // A ranged weapon with no ammo returns false, so the calling state goes on handling other
        // input.
        if (!KeyInput.isJustPressed(16384)) {
            return false;
        }
        byte mode = getAttackMode();
        if (mode == 1) {
            changeDirection(8);
            setAction(ActionIds.SKILL_ACTIONS[stats[30]][GameUtils.randomInt(0, 1)]);
            performAttack();
            return true;
        }
        if (mode == 2) {
            changeDirection(50);
            setAction(ActionIds.SKILL_ACTIONS[stats[30]][GameUtils.randomInt(0, 1)]);
            fireProjectile();
            return true;
        }
        return false;
    }

    private void fireProjectile() {
        getBox(2, tmpBoxA);
        Actor bullet;
        // The bullet, class 54 with variant stats[36], spawns at the top-left corner of the attack
        // box and only on frames where that box is not empty.
        if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]
                && (bullet = spawnActor(54, stats[36], tmpBoxA[0] << 8, tmpBoxA[1] << 8, getFacingSign() == -1)) != null) {
            ItemFactory weapon = (ItemFactory) equipMap.get(String.valueOf(stats[43]));
            // Type 2 weapons are thrown in an arc: from a crouch at 7 pixels per frame with an
            // upward speed of 9 pixels, standing at 8 and 15 pixels, with a gravity of 3 pixels
            // per frame added to velY.
            if (weapon.stats[33] == 2) {
                // thrown weapons fly in an arc
                if (stats[36] == 27) {
                    bullet.stats[19] = 5;
                } else if (stats[36] == 29) {
                    bullet.stats[19] = 5;
                }
                if (direction == 4) {
                    bullet.velX = getFacingSign() * 7 << 8;
                    bullet.velY = -2304;
                } else {
                    bullet.velX = getFacingSign() * 8 << 8;
                    bullet.velY = -3840;
                }
                bullet.accelY = 768;
                bullet.extraParams[4] = 1;
            } else {
                // Type 1 weapons fire straight at stats[38] pixels per frame; holding the attack
                // key can add a random up or down speed of stats[33], already in fixed-point
                // units.
                bullet.velX = getFacingSign() * stats[38] << 8;
                if (KeyInput.isHeld(16384) && GameUtils.randomInt(0, 100) > 10) {
                    bullet.velY = (GameUtils.randomInt(0, 100) >= 50 ? 1 : -1) * stats[33];
                }
                spawnEffectActor(stats[39], tmpBoxA[0] << 8, tmpBoxA[1] << 8);
            }
            bullet.zOrder = 100;
            // The bullet carries the hero's hit parameters and attack power, and extraParams[2]
            // marks it as the hero's.
            bullet.extraParams[5] = stats[34];
            bullet.extraParams[6] = stats[37];
            bullet.extraParams[7] = stats[35];
            // hero's bullet
            bullet.extraParams[2] = 1;
            bullet.extraParams[1] = stats[5];
            ammo--;
        }
    }

    private void updateAmmoRegen() {
        if (ammo <= 0) {
            // Example: with stats[32] at 30, an empty gun refills to stats[31] on the 30th frame,
            // and reloadTimer returns to 0 on the next frame with ammo.
            if (++reloadTimer >= stats[32]) {
                ammo = stats[31];
            }
        } else {
            reloadTimer = 0;
        }
    }

    public final void resetToIdle() {
        if (direction == 12) {
            setActionAnchored(ActionIds.ACTIONS[0][0], 8, -1);
        }
        setAction(ActionIds.ACTIONS[0][0]);
        getBox(1, tmpBoxA);
        computeSurroundFlags(tmpBoxA, getFacingSign());
        // When computeSurroundFlags sets snapY, the hero goes to crouch state 4 instead of idle.
        if (snapY) {
            changeDirection(4);
            setAction(ActionIds.ACTIONS[4][0]);
            waitTicks = 5;
            return;
        }
        changeDirection(0);
    }

    private void checkForcedExit() {
        // A dying hero is not removed here, so its death sequence in updateDying can finish first.
        if (slowMotion && direction != 11) {
            deactivate(false);
            // return to the map screen
            GameWorld.setGameState(8);
        }
    }

    private boolean checkFall() {
        // falling when there is nothing below
        if (!blockedBelow && !checkOnPlatform()) {
            setAction(ActionIds.ACTIONS[6][0]);
            velY++;
            changeDirection(6);
            setFlag(1107296256);
            return true;
        }
        return false;
    }

    /**
     * Drops down through a tile of type 17 when the down key is pressed.
     */
    private boolean tryDropThrough() {
        getBox(1, tmpBoxA);
        // Either bottom corner above a type 17 tile, 1 pixel (256) below posY, allows the drop.
        if (TileMap.getTileAtPixel(tmpBoxA[0] << 8, posY + 256) != 17
                && TileMap.getTileAtPixel(tmpBoxA[2] << 8, posY + 256) != 17
                || !KeyInput.isJustPressed(2)) {
            return false;
        }
        // 1280 moves the hero 5 pixels down, past the tile's top, before it falls in state 6.
        posY += 1280;
        hitWall = true;
        setAction(ActionIds.ACTIONS[6][0]);
        changeDirection(6);
        setFlag(1107296256);
        return true;
    }

    /**
     * Turns around when a key pointing backwards is pressed; the argument is not used.
     */
    private void turnIfBackPressed(int key) {
        // A held backward jump key also turns the hero, but only a press or hold of the backward
        // move key turns it otherwise.
        if (KeyInput.isJustPressed(getMoveKey(false))
                || KeyInput.isHeld(getMoveKey(false))
                || KeyInput.isHeld(getJumpKey(false))) {
            mirror();
        }
    }

    public final int getEffectDuration(int i) {
        if (stats[43] >= 0) {
            // The weapon in slot 43 supplies its gem level for type i, and calcBonus returns an
            // array whose entries 1, 2 and 3 serve as amount, duration and speed; without a weapon
            // all three give 0.
            return ItemFactory.calcBonus(i, ((ItemFactory) equipMap.get(String.valueOf(stats[43]))).gemLevels[i])[2];
        }
        return 0;
    }

    public final int getEffectAmount(int i) {
        if (stats[43] >= 0) {
            return ItemFactory.calcBonus(i, ((ItemFactory) equipMap.get(String.valueOf(stats[43]))).gemLevels[i])[1];
        }
        return 0;
    }

    public final int getEffectSpeed(int i) {
        if (stats[43] >= 0) {
            return ItemFactory.calcBonus(i, ((ItemFactory) equipMap.get(String.valueOf(stats[43]))).gemLevels[i])[3];
        }
        return 0;
    }

    /**
     * Used to implement script Command
     */
    public final int getItemCount(int itemIndex) {
        Checker.require(itemIndex >= 0 && itemIndex < ItemFactory.itemInfo.length
                        + ItemFactory.equipmentInfo.length + ItemFactory.buffRanges.length,
                "getMissionItemNum()，itemIndex非法" + itemIndex);
        int num = 0;
        // The script index space is, in order: gemCounts, then itemCounts, then
        // materialCounts. For example, with 4 equipment entries and 16 consumables, index 5 maps
        // to itemCounts[1] and index 21 maps to materialCounts[1]. An index past the last range
        // returns 0.
        if (itemIndex < ItemFactory.equipmentInfo.length) {
            num = gemCounts[itemIndex];
        } else if (itemIndex < ItemFactory.equipmentInfo.length + ItemFactory.consumableInfo.length) {
            num = itemCounts[itemIndex - ItemFactory.equipmentInfo.length];
        } else if (itemIndex < ItemFactory.itemInfo.length + ItemFactory.equipmentInfo.length + ItemFactory.consumableInfo.length) {
            num = materialCounts[itemIndex - ItemFactory.consumableInfo.length - ItemFactory.equipmentInfo.length];
        }
        return num;
    }

    /**
     * Used to implement script Command
     */
    public final void setItemCount(int itemIndex, int amount) {
        Checker.require(itemIndex >= 0 && itemIndex < ItemFactory.itemInfo.length
                        + ItemFactory.equipmentInfo.length + ItemFactory.buffRanges.length,
                "setItmeNumByScript()，itemIndex非法" + itemIndex);
        getBox(1, tmpBoxA);
        // The index uses the same three ranges as getItemCount, and amount is added to the current
        // count rather than replacing it, so 3 adds three; consumables still obey the limit of 9.
        if (itemIndex < ItemFactory.equipmentInfo.length) {
            addGem(itemIndex, amount, true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
            return;
        }
        if (itemIndex < ItemFactory.equipmentInfo.length + ItemFactory.consumableInfo.length) {
            addCountedItem(itemIndex - ItemFactory.equipmentInfo.length, amount, true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
            return;
        }
        if (itemIndex < ItemFactory.itemInfo.length + ItemFactory.equipmentInfo.length + ItemFactory.consumableInfo.length) {
            addMaterial(itemIndex - ItemFactory.consumableInfo.length - ItemFactory.equipmentInfo.length, amount, true, (tmpBoxA[0] + tmpBoxA[2]) / 2, tmpBoxA[1]);
        }
    }
}

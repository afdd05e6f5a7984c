/*
 * Builds equipment items from static tables and reads them back for display, storage and drop
 * lists. An item is a 36-slot short stat array plus eight gem levels. newItem stores the type,
 * prefix id and suffix id in stats 33, 31 and 32. It then adds the prefix bonus rows, then the
 * suffix stat row (rolled or fixed), and only after that copies stats 23 to 30 into gemLevels and
 * sets the name. createDrop picks a prefix range from a roll shifted by the hero's stats[22], and
 * createItemList makes one fixed-value template per suffix id in a drop table. getDescription and
 * packStats turn the stats back into display text and a slot layout given by slotMap.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemFactory {
   public String name;
   /**
    * Indexed by stat slot: 31, 32 and 33 hold prefix id, suffix id and item type, 9 the required
    * level, 8 the icon frame offset, and 23 to 30 the eight gem-related values mirrored into
    * gemLevels; other slots are filled from statTable by suffix row position.
    */
   public short[] stats;
   /**
    * Mirror of stats[23..30], one entry per gem kind; it is only refreshed by copyGemLevels, so a
    * later direct change to stats[23..30] leaves these stale until that runs again.
    */
   public int[] gemLevels;

   public ItemFactory() {
      this.stats = new short[36];
      this.gemLevels = new int[8];
   }

   /**
    * Appends a colon to the name; an item built by the bare constructor has no name yet, so string
    * concatenation yields "null:".
    */
   public final String toString() {
       return name+":";
   }

   /**
    * Returns four ints chosen per type. Each case writes its own mix of level-scaled and constant
    * values, and entries a case does not set stay 0. Any negative type, level of 0 or below, or
    * type above 8 returns all zeros. Example: type 0, level 2 gives {10, 2, 300, 256 + 200 = 456};
    * type 5, level 2 gives {10, 2, 6000, 768}.
    */
   public static int[] calcBonus(int type, int level) {
      int[] bonus = new int[4];
      if (type >= 0 && level > 0) {
         switch(type) {
         case 0:
            bonus[0] = level * 5;
            bonus[1] = level;
            bonus[2] = 300;
            bonus[3] = 256 + level * 100;
            break;
         case 1:
            bonus[0] = level;
            bonus[1] = level * 0;
            bonus[2] = level * 1000;
            break;
         case 2:
            bonus[0] = level * 2;
            bonus[1] = level;
            bonus[2] = 300;
            break;
         case 3:
            bonus[0] = 5 * level;
            bonus[1] = 10 * level;
            bonus[2] = 1000;
            break;
         case 4:
            bonus[0] = 3 * level;
            bonus[1] = 5 * level;
            bonus[2] = level * 1000;
            break;
         case 5:
            bonus[0] = 5 * level;
            bonus[1] = level;
            bonus[2] = level * 3000;
            bonus[3] = 768;
            break;
         case 6:
            bonus[0] = 2 * level;
            bonus[1] = level * 0;
            bonus[2] = level * 2000;
            break;
         case 7:
            bonus[0] = 100;
            bonus[1] = level;
            bonus[2] = 1000;
            break;
         case 8:
            bonus[0] = 3 * level;
            bonus[1] = 0;
            bonus[2] = 10000;
            break;
         default:
            break;
         }

         return bonus;
      } else {
         return bonus;
      }
   }

   /**
    * A negative id logs and returns an empty result instead of indexing. An id past the end of
    * prefixNames throws ArrayIndexOutOfBoundsException from the array access.
    */
   private static final String getPrefixName(short prefixId) {
      if (prefixId >= 0) {
         return prefixNames[prefixId];
      } else {
         System.out.println("Method:getPrefixName(short prefixID),错误的参数:prefixID=" + prefixId);
         return "";
      }
   }

   private static final String getSuffixName(short suffixId) {
      if (suffixId >= 0) {
         return suffixNames[suffixId];
      } else {
         System.out.println("Method:getSuffixName(short suffixID),错误的参数:suffixID=" + suffixId);
         return "";
      }
   }

   /**
    * The -1 returned for a negative id is what newItem would store as the item type in stats[33].
    */
   private static final byte getSuffixType(short suffixId) {
      if (suffixId >= 0) {
         return suffixTypes[suffixId];
      } else {
         System.out.println("Method:getSuffixType(short suffixID),错误的参数:suffixID=" + suffixId);
         return -1;
      }
   }

   /**
    * Each row of attributeBonusTable[prefixId] is {stat index, bonus, third value}; only the first
    * two columns are read here. Example prefix 1: stats[26] += 1, stats[29] += 1, stats[12] += 2.
    * Prefixes 5 to 12 each add 1 to one of stats 23 to 30 in turn, the same order as the gem
    * labels in getDescription. Prefix 0 has an empty row and adds nothing.
    */
   private static final void applyPrefix(ItemFactory item) {
      short prefixId = item.stats[31];

      for(int index = 0; index < attributeBonusTable[prefixId].length; ++index) {
         // Rows of any length add their second element to the stat named in column 0.
         short bonus = attributeBonusTable[prefixId][index][1];

         item.stats[attributeBonusTable[prefixId][index][0]] += bonus;
      }

      // Re-syncs gemLevels because the bonus rows just raised stats 23 to 30.
      copyGemLevels(item);
   }

   /**
    * Walks statTable[suffixId], where the entry at position i feeds stats[i]. Rows are 23 entries
    * long (stats 0..22) or, for rows that list gem values, 30 entries long (stats 0..29), so
    * stats[30] is never set from a suffix. Values are added with +=, on top of anything
    * applyPrefix already put in the same slot.
    */
   private static final void applySuffix(ItemFactory item, boolean fixedValues) {
      short suffixId = item.stats[32];

      for(int index = 0; index < statTable[suffixId].length; ++index) {
         // An empty entry means the suffix leaves that stat untouched.
         if (statTable[suffixId][index].length != 0) {
            int value = 0;
            // A two-value entry is a range rolled through GameUtils.randomInt when fixedValues is
            // false. With fixedValues true, or for a one-value entry, the first value is used.
            // Example: suffix 0 position 0 is {4, 6}, so a template gets 4 while a drop rolls
            // between 4 and 6.
            if (statTable[suffixId][index].length == 2 && !fixedValues) {
               value = GameUtils.randomInt(statTable[suffixId][index][0], statTable[suffixId][index][1]);
            } else {
               value = statTable[suffixId][index][0];
            }

            // Slot 4 is stored one below its table value. Example: suffix 3 has {2} at position 4,
            // so stats[4] gains 1. Empty entries never reach here, so no slot gets a stray -1.
            if (index == 4) {
               --value;
            }

            item.stats[index] += value;
         }
      }

      // Runs after the suffix loop because rows with {1, 1} entries at positions 23 to 29 add to
      // the gem stats.
      copyGemLevels(item);
   }

   /**
    * Copies stats[23 + i] into gemLevels[i] for i 0..7; each of the eight indices has its own
    * case, so level is overwritten on every pass.
    */
   private static void copyGemLevels(ItemFactory item) {
      short level = 0;

      for(int index = 0; index < item.gemLevels.length; ++index) {
         switch(index) {
         case 0:
            level = item.stats[23];
            break;
         case 1:
            level = item.stats[24];
            break;
         case 2:
            level = item.stats[25];
            break;
         case 3:
            level = item.stats[26];
            break;
         case 4:
            level = item.stats[27];
            break;
         case 5:
            level = item.stats[28];
            break;
         case 6:
            level = item.stats[29];
            break;
         case 7:
            level = item.stats[30];
         }

         item.gemLevels[index] = level;
      }

   }

   /**
    * Order matters: type and ids are stored first, the prefix is added before the suffix so both
    * accumulate in stats, and the name is built last from the stored ids. That way a prefix
    * cleared by the gate below also drops out of the name.
    */
   public static final ItemFactory newItem(int prefixId, int suffixId, boolean fixedValues) {
      ItemFactory item = new ItemFactory();
      item.stats[33] = getSuffixType((short)suffixId);
      // Prefix gate: the suffix row must have a positive value at position 11. Example: suffix 0
      // has {1} there, so the prefix is kept; suffix 11 has an empty entry, so the prefix becomes
      // 0 no matter what the caller passed. This lookup indexes statTable by suffixId, so suffixId
      // must be a valid row index here.
      if (statTable[suffixId][11].length > 0 && statTable[suffixId][11][0] > 0) {
         item.stats[31] = (short)prefixId;
      } else {
         item.stats[31] = 0;
      }

      item.stats[32] = (short)suffixId;
      // Prefix 0 is skipped here; its bonus row would add nothing anyway.
      if (item.stats[31] > 0) {
         applyPrefix(item);
      }

      if (suffixId >= 0) {
         applySuffix(item, fixedValues);
      } else {
         System.out.println("错误的后缀编号:suffixID=" + suffixId);
      }

      // The name joins the prefix and suffix names with no separator, using the stored ids rather
      // than the arguments.
      item.name = getPrefixName(item.stats[31]) + getSuffixName(item.stats[32]);
      return item;
   }

   /**
    * Returns the value copied from suffixTypes in newItem; the tables hold 0 to 4 for valid suffix
    * ids.
    */
   public final short getItemType() {
      return this.stats[33];
   }

   public final short getRequiredLevel() {
      return this.stats[9];
   }

   /**
    * Builds display text where every line ends in ";&", which the display side uses as a
    * separator. Stats 0 to 3, 13, 14 and 35 appear only when positive, and each gem line appears
    * only when its stat is positive. The required level line is always added, even for 0. Example:
    * stats[0] = 5, stats[9] = 3 and all else 0 gives "攻击+5;&需要等级:3级;&".
    */
   public final String getDescription() {
      String text = "";

      int value;
      if ((value = this.stats[0]) > 0) {
         text = text + "攻击+" + value + ";&";
      }

      if ((value = this.stats[1]) > 0) {
         text = text + "防御+" + value + ";&";
      }

      if ((value = this.stats[2]) > 0) {
         text = text + "暴击+" + value + ";&";
      }

      if ((value = this.stats[3]) > 0) {
         text = text + "幸运+" + value + ";&";
      }

      // The test reads stats[23..30] but the printed level comes from gemLevels, so the two agree
      // only while copyGemLevels is current.
      if (this.stats[23] > 0) {
         text = text + "风刃:" + this.gemLevels[0] + "级;&";
      }

      if (this.stats[24] > 0) {
         text = text + "冰霜:" + this.gemLevels[1] + "级;&";
      }

      if (this.stats[25] > 0) {
         text = text + "驱魔:" + this.gemLevels[2] + "级;&";
      }

      if (this.stats[26] > 0) {
         text = text + "驯兽:" + this.gemLevels[3] + "级;&";
      }

      if (this.stats[27] > 0) {
         text = text + "烈焰:" + this.gemLevels[4] + "级;&";
      }

      if (this.stats[28] > 0) {
         text = text + "淬毒:" + this.gemLevels[5] + "级;&";
      }

      if (this.stats[29] > 0) {
         text = text + "雷霆:" + this.gemLevels[6] + "级;&";
      }

      if (this.stats[30] > 0) {
         text = text + "吸血:" + this.gemLevels[7] + "级;&";
      }

      if ((value = this.stats[13]) > 0) {
         text = text + "弹量:" + value + ";&";
      }

      if ((value = this.stats[14]) > 0) {
         text = text + "装填时间:" + value + ";&";
      }

      if ((value = this.stats[35]) > 0) {
         text = text + "镶嵌宝石:" + value + ";&";
      }

      text = text + "需要等级:" + this.getRequiredLevel() + "级;&";
      return text;
   }

   /**
    * Scatters stats into a new array through slotMap: stats[i] goes to packed[slotMap[i]], and
    * slots mapped to -1 are dropped. Example: stats[0] goes to packed[5], stats[23] to packed[10]
    * and stats[4] to packed[40]; stats[9] and 31 to 35 are not packed. The largest target is 42,
    * so size must be at least 43 or the write throws; slots no stat maps to stay 0.
    */
   public final short[] packStats(int size) {
      short[] packed = new short[size];

      for(int index = 0; index < this.stats.length; ++index) {
         short slot;
         if ((slot = slotMap[index]) != -1) {
            packed[slot] = this.stats[index];
         }
      }

      return packed;
   }

   /**
    * Makes one fixed-value, unprefixed template for each suffix id listed in dropTables[tableId],
    * in table order. A repeated id yields separate item objects.
    */
   public static final ItemFactory[] createItemList(int tableId) {
      Vector items = new Vector();

      for(int index = 0; index < dropTables[tableId].length; ++index) {
         items.addElement(createTemplate(dropTables[tableId][index]));
      }

      ItemFactory[] result = new ItemFactory[items.size()];

      // Copies the Vector into a typed array because Vector.elementAt returns Object, which needs
      // a cast.
      for(int index = 0; index < items.size(); ++index) {
         result[index] = (ItemFactory)items.elementAt(index);
      }

      return result;
   }

   /**
    * Returns a fresh copy of the table row, so callers may change it without altering dropTables.
    */
   public static final int[] getDropIds(int tableId) {
      int[] ids = new int[dropTables[tableId].length];
      System.arraycopy(dropTables[tableId], 0, ids, 0, ids.length);
      return ids;
   }

   /**
    * Same result as getDropIds: an independent copy of the row.
    */
   public static final int[] getDropIdsCopy(int tableId) {
      int[] ids = new int[dropTables[tableId].length];
      System.arraycopy(dropTables[tableId], 0, ids, 0, ids.length);
      return ids;
   }

   /**
    * Prefix 0 with fixedValues true makes the result depend on the table alone: each range takes
    * its lower value and no random call is made. The object from the first assignment is replaced
    * by newItem's result.
    */
   private static ItemFactory createTemplate(int suffixId) {
      ItemFactory item = new ItemFactory();
      item = newItem(0, suffixId, true);
      return item;
   }

   /**
    * The frame id ORs 1792 with stats[8]. 1792 has its low eight bits clear, so for the stats[8]
    * values in the tables (all below 256) this equals addition. Example: stats[8] = 9 gives 1801.
    */
   public final void drawIcon(Graphics graphics, int[] position) {
      InventoryMenu.drawSpriteFrame(graphics, 1792 | this.stats[8], position);
   }

   public static final ItemFactory createDrop(int dropId) {
      Checker.require(dropId >= 0 || dropId < suffixNames.length, "getDropGoods(),dropId非法");
      // Tier chooses the prefix range: tier 2 draws prefix 1..4, tier 1 draws from 5 to the last
      // prefix id, and tier 0 uses prefix 0. newItem's gate can still clear the chosen prefix for
      // suffixes that do not accept one.
      int tier = rollDropTier();
      ItemFactory item = null;
      // rollDropTier returns only 0, 1 or 2, so the tier 3 test sends nothing extra to the
      // unprefixed branch.
      if (tier != 0 && tier != 3) {
         if (tier == 1) {
            item = newItem(GameUtils.randomInt(5, prefixNames.length - 1), dropId, false);
         } else {
            item = newItem(GameUtils.randomInt(1, 4), dropId, false);
         }
      } else {
         item = newItem(0, dropId, false);
      }

      return item;
   }

   /**
    * Subtracts a tenth of the hero's stats[22], using integer division, from a 0..100 roll; lower
    * results give higher tiers. A result of 5 or less gives tier 2, 6 to 25 gives tier 1, and
    * above 25 gives tier 0. Example: stats[22] = 50 gives a bonus of 5, so a raw 30 becomes 25 and
    * yields tier 1. A large enough bonus pushes every roll to 5 or below.
    */
   private static int rollDropTier() {
      int tier = 0;
      int luckBonus = GameWorld.hero.stats[22] / 10;
      int roll = GameUtils.randomInt(0, 100) - luckBonus;
      System.out.println("-------------胡八一掷出 " + roll + " 点！");
      if (roll <= 5) {
         tier = 2;
      } else if (roll <= 25) {
         tier = 1;
      } else {
         tier = 0;
      }

      return tier;
   }

   /**
    * Returns the second column of the first questInfo row whose title matches. With no match it
    * returns the initial value.
    */
   public static String findDescription(String title) {
      String description = "";

      for(int index = 0; index < questInfo.length; ++index) {
         // Uses == (reference identity), so title must be the same String object stored in
         // questInfo, for example one read from questInfo[i][0]; an equal but separate string does
         // not match.
         if (title == questInfo[index][0]) {
            description = questInfo[index][1];
            break;
         }
      }

      return description;
   }

   // 按等差递减的权重在low~high之间取随机值, 越小的值被取到的概率越大
   public static int randomRange(int low, int high) {
      /**
       *  将0~scaledRange的线段按照等差数列的规律分割成(high-low+1)份,
       *  随机数落在哪一部分, 就返回对应的值.
       */
      Checker.require(high >= low || high >= 21474836, "getRandom,high<low或high过大");
      // The weights are diff, diff-1, ..., 1 for the values low..high, and their sum is range =
      // diff(diff+1)/2. Worked example low=1, high=3: scaledRange=300, diff=3, range=6, segment
      // length 50, and n = randomInt(0,300)/50 falls in 0..6. n of 0 to 3 returns 1, n of 4 or 5
      // returns 2, and n of 6 returns 3.
      int min = low;
      //将线段变为原来的100倍
      scaledRange = high * 100;

      int diff = high - low + 1;//可取值的个数
      // Math.abs(-1) is 1, so this reduces to (diff + 1) * diff / 2.
      int range = (2 * (diff * Math.abs(-1)) + -1 * (diff - 1)) * diff / 2;//0~scaledRange的线段被分割成的份数
      int singleRangeSegment = scaledRange / range;//每一份的长度

      int n = GameUtils.randomInt(0, scaledRange) / singleRangeSegment;

      int v;
      for(v = 0; v <= diff - 1; ++v) {
         // Segment v runs between consecutive partial sums of diff, diff-1, ...; the bounds are
         // inclusive, so a shared boundary goes to the lower v, which the loop checks first.
         int segmentStart = v == 0 ? 0 : (2 * (diff * Math.abs(-1)) + -1 * (v - 1)) * v / 2;
         int segmentEnd = (2 * (diff * Math.abs(-1)) + -1 * v) * (v + 1) / 2;
         if (n >= segmentStart && n <= segmentEnd) {
            break;
         }
      }

      // Turns the segment index into a value by offsetting from low.
      v = min + v;
      return v;
   }

   /**
    * Scratch value written by randomRange on each call; shared by all callers, so its value after
    * a call reflects only that call's high.
    */
   public static int scaledRange;
   /**
    * Indexed [suffix id][stat slot]. Each entry is empty (skip), one value (fixed) or two values
    * (a roll range for drops), and position 11 also gates whether newItem keeps a prefix.
    */
   public static final short[][][] statTable;
   /**
    * Each row lists suffix ids, used as row indices into statTable by createItemList.
    */
   public static final int[][] dropTables;
   /**
    * Indexed by prefix id. createDrop draws from two bands of ids, 1 to 4 and 5 to the end, and id
    * 0 stands for no prefix.
    */
   private static final String[] prefixNames;
   /**
    * Indexed by suffix id, in parallel with statTable rows and suffixTypes.
    */
   public static final String[] suffixNames;
   /**
    * Indexed by prefix id; each row is a list of {stat index, bonus, third value} triples applied
    * by applyPrefix.
    */
   private static final short[][][] attributeBonusTable;
   /**
    * Item type per suffix id, copied into stats[33] by newItem.
    */
   public static final byte[] suffixTypes;
   /**
    * Maps each of the 36 stat slots to a packed slot, or to -1 to drop it, for packStats.
    */
   public static final short[] slotMap;
   /**
    * Sixteen entries lined up by index with consumableInfo: index 4 {0, 30} sits beside the 30%
    * heal line, and index 9 {0, 3} beside the 3-per-second heal line.
    */
   public static final short[][] buffRanges;
   public static final String[][] questInfo;
   public static final String[][] equipmentInfo;
   public static final String[] treasureDescriptions;
   public static final int[][] questRewards;
   public static final String[] medicineDescriptions;
   public static final int[] gemDropRates;
   public static final String[][] itemInfo;
   public static final int[] questItemIcons;
   /**
    * Initialized at its declaration, which comes before the static block. Its sixteen entries
    * share indices with buffRanges, buyPrices, medicineDropRates and iconIds.
    */
   public static final String[][] consumableInfo = new String[][]{{"百草丸", "解混乱"}, {"糯米", "解毒"}, {"擎天露", "解击晕"}, {"红奁妙心丸", "解除一切负面状态"}, {"药草", "恢复30%生命"}, {"绷带", "恢复60%生命"}, {"医药箱", "恢复90%生命"}, {"精力剂", "1分钟内攻击力增加50%"}, {"耐力剂", "1分钟内防御力增加50%"}, {"蜂蜜", "每秒恢复3点生命，持续10秒"}, {"野猪肉", "每秒恢复7点生命，持续10秒"}, {"鱼肉", "每秒恢复15点生命，持续10秒"}, {"狼肉", "每秒恢复5点生命，持续10秒"}, {"熊肉", "每秒恢复30点生命，持续10秒"}, {"人参", "每秒恢复50点生命，持续10秒"}, {"灵芝", "升级"}};
   public static final String[] descriptions;
   public static final int[] colors;
   public static final short[] buyPrices;
   public static final short[] medicineDropRates;
   public static final short[] iconIds;
   public static final int[] slotCategories;

   static {
      // slotMap has exactly 36 entries, one per stat slot, since packStats walks stats.length and
      // indexes slotMap with it.
      slotMap = new short[]{5, 20, 21, 22, 40, 41, 42, -1, -1, -1, 30, -1, -1, 31, 32, 33, 34, 35, 36, 37, 38, 39, -1, 10, 11, 12, 13, 14, 15, 16, 17, -1, -1, -1, -1, -1};
      // Row positions 23 to 29 in rows 11 to 14 hold {1, 1}, which adds 1 to each of stats 23 to
      // 29. Those same rows have an empty entry at position 11, so they never keep a prefix.
      statTable = new short[][][]{{{4, 6}, new short[0], new short[0], new short[0], new short[0], new short[0], {5}, {50},
              {9}, {1}, {0}, {1}, new short[0], new short[0], new short[0], new short[0], new short[0], {7},
              new short[0], new short[0], new short[0], new short[0], {100}},
              {{10, 14}, new short[0], new short[0], new short[0], new short[0], new short[0], {7}, {200}, {10}, {3},
              {0}, {1}, new short[0], new short[0], new short[0], new short[0], new short[0], {5}, new short[0],
              new short[0], new short[0], new short[0], {100}},
              {{17, 24}, new short[0], {10}, new short[0], new short[0], new short[0], {4}, {500}, {11}, {8}, {0},
              {1}, new short[0], new short[0], new short[0], new short[0], new short[0], {1}, new short[0],
              new short[0], new short[0], new short[0], {100}},
              {{12, 20}, new short[0], new short[0], new short[0], {2}, {4}, {8}, {600}, {12}, {4}, {1}, {1},
              new short[0], new short[0], new short[0], new short[0], new short[0], {1}, new short[0], new short[0],
              new short[0], new short[0], {100}},
              {{16, 22}, {3}, new short[0], new short[0], {2}, {3}, {6}, {1000}, {14}, {6}, {1}, {1}, new short[0],
              new short[0], new short[0], new short[0], new short[0], {15}, new short[0], new short[0], new short[0],
              new short[0], {100}},
              {{19, 27}, new short[0], {3}, new short[0], {2}, {1}, {12}, {900}, {13}, {8}, {1}, {1}, new short[0],
              new short[0], new short[0], new short[0], new short[0], {19}, new short[0], new short[0], new short[0],
              new short[0], {100}},
              {{7, 11}, new short[0], new short[0], new short[0], {2}, {0}, {10}, {100}, {15}, {2}, {1}, {1},
              new short[0], new short[0], new short[0], new short[0], new short[0], {17}, new short[0], new short[0],
              new short[0], new short[0], {100}},
              {{23, 30}, new short[0], {10}, new short[0], {2}, {2}, {4}, {3000}, {16}, {12}, {1}, {1}, new short[0],
              new short[0], new short[0], new short[0], new short[0], {9}, new short[0], new short[0], new short[0],
              new short[0], {10}},
              {{25, 35}, new short[0], new short[0], {5}, {3}, {2}, {12}, {1500}, {18}, {9}, {2}, {1}, new short[0],
              new short[0], new short[0], new short[0], new short[0], {3}, new short[0], new short[0], new short[0],
              new short[0], {50}},
              {{30, 44}, new short[0], {5}, new short[0], {3}, {1}, {10}, {2000}, {17}, {15}, {2}, {1}, new short[0],
              new short[0], new short[0], new short[0], new short[0], {11}, new short[0], new short[0], new short[0],
              new short[0], {50}},
              {{35, 40}, {5}, new short[0], new short[0], {3}, {0}, {20}, {2500}, {62}, {12}, {2}, {1}, new short[0],
              new short[0], new short[0], new short[0], new short[0], {13}, new short[0], new short[0], new short[0],
              new short[0], {1000}},
              {{80, 120}, new short[0], new short[0], new short[0], {3}, {5}, {18}, {10000}, {19}, {20}, {2},
              new short[0], {3}, new short[0], new short[0], new short[0], new short[0], {3}, new short[0],
              new short[0], new short[0], new short[0], {200}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}},
              {{28, 40}, {15}, new short[0], new short[0], {3}, {6}, {8}, {10000}, {20}, {20}, {2}, new short[0], {3},
              new short[0], new short[0], new short[0], new short[0], {15}, new short[0], new short[0], new short[0],
              new short[0], {1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}},
              {{40, 70}, new short[0], {30}, new short[0], {3}, {3}, {14}, {10000}, {22}, {20}, {2}, new short[0],
              {3}, new short[0], new short[0], new short[0], new short[0], {11}, new short[0], new short[0],
              new short[0], new short[0], {1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}},
              {{1, 10}, new short[0], new short[0], {30}, {3}, {4}, {6}, {10000}, {21}, {20}, {2}, new short[0], {3},
              new short[0], new short[0], new short[0], new short[0], {17}, new short[0], new short[0], new short[0],
              new short[0], {1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}},
              {{20}, new short[0], new short[0], new short[0], new short[0], new short[0], {5}, {2000}, {0}, {10},
              {5}, new short[0], new short[0], {8}, {50}, {200}, {1}, {12}, {19}, {10}, {20}, {1}, {100}},
              {{12}, new short[0], new short[0], new short[0], new short[0], new short[0], {6}, {500}, {1}, {3}, {3},
              new short[0], new short[0], {7}, {40}, {300}, new short[0], {11}, {18}, {4}, {16}, {0}, {100}},
              {{8}, new short[0], {5}, new short[0], new short[0], new short[0], {3}, {1000}, {2}, {5}, {3},
              new short[0], new short[0], {9}, {40}, {100}, new short[0], {11}, {18}, {2}, {18}, {0}, {100}},
              {{10}, new short[0], new short[0], new short[0], new short[0], new short[0], {5}, {1500}, {3}, {8}, {5},
              new short[0], new short[0], {7}, {20}, {600}, new short[0], {12}, {19}, {8}, {17}, {5}, {100}},
              {{9}, new short[0], new short[0], new short[0], new short[0], new short[0], {7}, {3000}, {4}, {12}, {4},
              new short[0], new short[0], {20}, {60}, {900}, new short[0], {11}, {18}, {2}, {20}, {0}, {100}},
              {{15}, new short[0], new short[0], new short[0], new short[0], new short[0], {20}, {300}, {6}, {2}, {6},
              new short[0], new short[0], {1}, {20}, {500}, new short[0], {12}, {19}, {5}, {18}, {5}, {100}},
              {{12}, new short[0], new short[0], new short[0], new short[0], new short[0], {20}, {2000}, {5}, {7},
              {7}, new short[0], new short[0], {2}, {40}, {0}, new short[0], {12}, {21}, {7}, new short[0], {2},
              {100}},
              {{20}, new short[0], new short[0], new short[0], new short[0], new short[0], {8}, {2500}, {6}, {9}, {6},
              new short[0], new short[0], {10}, {50}, {200}, {1}, {13}, {20}, {14}, {24}, {2}, {100}},
              {{30}, new short[0], {10}, new short[0], new short[0], new short[0], {15}, {3800}, {6}, {12}, {6},
              new short[0], new short[0], {5}, {90}, {400}, {1}, {13}, {20}, {20}, {24}, {1}, {100}},
              {{15}, new short[0], new short[0], new short[0], new short[0], new short[0], {10}, {5000}, {5}, {15},
              {7}, new short[0], new short[0], {5}, {90}, new short[0], {1}, {12}, {21}, {10}, new short[0], {9},
              {100}},
              {{5}, new short[0], new short[0], new short[0], new short[0], new short[0], {6}, {6000}, {7}, {17}, {8},
              new short[0], new short[0], {30}, {150}, {400}, new short[0], {12}, {19}, {2}, {18}, {3}, {100}},
              {{10}, new short[0], new short[0], new short[0], new short[0], new short[0], {2}, {10000}, {8}, {19},
              {8}, new short[0], new short[0], {30}, {150}, {700}, {1}, {13}, {20}, {6}, {24}, {4}, {100}},
              {{5}, new short[0], new short[0], new short[0], new short[0], new short[0], {30}, {1000}, {63}, {6},
              {9}, new short[0], new short[0], {3}, {90}, new short[0], new short[0], {32}, {27}, {2}, new short[0],
              new short[0], {100}},
              {{30}, new short[0], new short[0], new short[0], new short[0], new short[0], {10}, {300}, {64}, {3},
              {9}, new short[0], new short[0], {2}, {90}, new short[0], new short[0], {14}, {25}, {16}, new short[0],
              new short[0], {100}},
              {{20}, new short[0], new short[0], new short[0], new short[0], new short[0], {20}, {2000}, {66}, {10},
              {9}, new short[0], new short[0], {4}, {90}, new short[0], new short[0], {15}, {29}, {6}, new short[0],
              new short[0], {100}},
              {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {0},
              {67}, {5}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], new short[0], {10}, new short[0], new short[0], new short[0], new short[0], {2000}, {40},
              {5}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], new short[0], {20}, new short[0], new short[0], new short[0], new short[0], {5000}, {46},
              {10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {1000}},
              {new short[0], new short[0], new short[0], {10}, new short[0], new short[0], new short[0], {2000}, {39},
              {5}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], new short[0], new short[0], {20}, new short[0], new short[0], new short[0], {5000}, {43},
              {10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], new short[0], {15}, {15}, new short[0], new short[0], new short[0], {10000}, {42}, {15},
              new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              {10000}, {44}, {15}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {1000}},
              {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              {5000}, {41}, {8}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              {5000}, {45}, {12}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              {500}, {53}, {5}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], {4}, new short[0], new short[0], new short[0], new short[0], new short[0], {300}, {47},
              {2}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], {7}, new short[0], new short[0], new short[0], new short[0], new short[0], {700}, {48},
              {5}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], {12}, new short[0], new short[0], new short[0], new short[0], new short[0], {1000}, {49},
              {10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], {19}, new short[0], new short[0], new short[0], new short[0], new short[0], {2000}, {50},
              {15}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], {26}, new short[0], new short[0], new short[0], new short[0], new short[0], {5000}, {51},
              {20}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], {100}},
              {new short[0], {33}, new short[0], new short[0], new short[0], new short[0], new short[0], {10000},
              {52}, {25}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
              new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {100}}};
      // The largest listed suffix id is 45, which is the last statTable row.
      dropTables = new int[][]{{4, 9, 10, 12, 14, 15}, {4, 5, 6, 7, 8, 12, 10}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 15}, {0, 2, 6, 8, 10, 15}, {0, 2, 6, 8, 10, 16}, {0, 1, 2, 3, 4, 5, 6, 15, 16, 17, 20, 21, 22}, {40, 41, 42, 43}, {0, 1, 2, 3, 4, 5, 6, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 27, 28, 29}, {31, 32, 33, 34, 35, 37, 39}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, {0, 1, 2, 3, 4, 5, 6, 7}, {0, 2, 6, 8, 10, 23}, {0, 2, 6, 8, 10, 24}, {0, 2, 6, 8, 10, 25}, {0, 2, 6, 8, 10, 26}, {30, 31, 32, 33, 34, 35, 39, 40, 41, 42, 43, 44, 45}, {12, 26, 36}, {12}, {13}, {14}, {0, 2, 6, 8, 10, 32}};
      prefixNames = new String[]{"", "白虎", "青龙", "玄武", "朱雀", "风刃", "冰霜", "驱魔", "驯兽", "烈焰", "淬毒", "雷霆", "吸血"};
      suffixTypes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3};
      suffixNames = new String[]{"\u5c0f\u5200", "\u624b\u65a7", "\u4f1e\u5175\u5200", "\u767b\u5c71\u9550",
              "\u5de5\u5175\u94f2", "\u730e\u65a7", "\u67f4\u5200", "\u9f99\u6cc9", "\u5341\u5b57\u9550",
              "\u6b66\u58eb\u5200", "\u72fc\u7259\u68d2", "\u53d1\u4e18\u5c06\u65a7", "\u6478\u91d1\u521a\u4f1e",
              "\u5378\u5cad\u5de8\u5200", "\u642c\u5c71\u6cd5\u6756", "54\u5f0f\u624b\u67aa", "64\u5f0f\u624b\u67aa",
              "67\u5f0f\u624b\u67aa", "77\u5f0f\u624b\u67aa", "80\u5f0f\u624b\u67aa",
              "\u4e09\u5957\u7b52\u571f\u67aa", "\u730e\u67aa", "\u4e94\u516d\u5f0f\u6b65\u67aa",
              "\u6709\u5742\u5f0f\u6b65\u67aa", "\u9730\u5f39\u67aa", "\u767e\u5f0f\u51b2\u950b\u67aa", "AK47",
              "\u9ed1\u9a74\u8e44", "\u624b\u69b4\u5f39", "\u71c3\u70e7\u74f6", "\u8e0f\u4e91\u9774",
              "\u5c01\u9b54\u6212", "\u6cd5\u5bb6\u955c", "\u6212\u6307", "\u9879\u94fe", "\u6478\u91d1\u7b26",
              "\u4e7e\u5764\u888b", "\u5bf9\u6212", "\u9632\u6bd2\u9762\u5177", "\u6f5c\u6c34\u88c5\u5907",
              "\u5e03\u8863", "\u8fd0\u52a8\u8863", "\u6237\u5916\u88c5", "\u76ae\u88c5", "\u9632\u523a\u670d",
              "\u590d\u5408\u9632\u5f39\u8863"};
      // Prefixes 1 to 4 each add 1 to two gem stats and 2 to stats[12]; prefixes 5 to 12 add 1 to
      // a single gem stat, from stats[23] up to stats[30], and 1 to stats[12].
      attributeBonusTable = new short[][][]{new short[0][], new short[][]{{26, 1, 9}, {29, 1, 9}, {12, 2, 2}}, new short[][]{{25, 1, 9}, {24, 1, 9}, {12, 2, 2}}, new short[][]{{28, 1, 9}, {23, 1, 9}, {12, 2, 2}}, new short[][]{{30, 1, 9}, {27, 1, 9}, {12, 2, 2}}, new short[][]{{23, 1, 9}, {12, 1, 1}}, new short[][]{{24, 1, 9}, {12, 1, 1}}, new short[][]{{25, 1, 9}, {12, 1, 1}}, new short[][]{{26, 1, 9}, {12, 1, 1}}, new short[][]{{27, 1, 9}, {12, 1, 1}}, new short[][]{{28, 1, 9}, {12, 1, 1}}, new short[][]{{29, 1, 9}, {12, 1, 1}}, new short[][]{{30, 1, 9}, {12, 1, 1}}};
      descriptions = new String[]{"\u975e\u5e38\u666e\u901a\u7684\u5c0f\u5200",
              "\u5355\u624b\u5c0f\u65a7,\u8f83\u96be\u4f7f\u7528",
              "\u5236\u5f0f\u4f1e\u5175\u5200,\u62bd\u5200\u65b9\u4fbf\u5feb\u6377,\u975e\u5e38\u7075\u6d3b",
              "\u767b\u5c71\u8005\u5fc5\u5907,\u4f5c\u4e3a\u6b66\u5668\u4e5f\u5f88\u597d\u7528",
              "\u5236\u5f0f\u5de5\u5175\u94f2,\u8f7b\u4fbf\u950b\u5229",
              "\u730e\u4eba\u88c5\u5907\u7684\u730e\u65a7,\u5a01\u529b\u6709\u4f59\u4f46\u4e0d\u7075\u5de7",
              "\u519c\u5bb6\u5288\u67f4\u5200,\u5200\u91cd\u800c\u949d",
              "\u4ea7\u4e8e\u6d59\u6c5f\u9f99\u6cc9\u7684\u4e0a\u7b49\u5b9d\u5251,\u5a01\u53ef\u65ad\u91d1",
              "\u5de5\u5730\u4f7f\u7528\u7684\u5341\u5b57\u9550,\u8f83\u91cd\u4f46\u5a01\u529b\u5f88\u5927",
              "\u9b3c\u5b50\u519b\u5b98\u4f7f\u7528\u7684\u4f69\u5200,\u4fee\u957f\u950b\u5229",
              "\u7b28\u91cd\u7684\u6728\u68d2\u52a0\u4e0a\u9524\u5934\u94c1\u9489\u5f62\u6210\u5f3a\u5927\u7684\u51b2\u51fb\u6740\u4f24,\u53ef\u4ee5\u7834\u574f\u77f3\u95e8",
              "\u53d1\u4e18\u5c06\u519b\u6240\u7528\u7684\u5de8\u65a7,\u53e4\u5893\u4e2d\u6240\u5411\u7765\u7768",
              "\u6478\u91d1\u6821\u5c09\u6240\u7528\u7684\u521a\u4f1e,\u5343\u7247\u7cbe\u94a2\u6240\u9020\u7684\u4f1e\u53f6\u9632\u5fa1\u80fd\u529b\u65e0\u4e0e\u4f26\u6bd4",
              "\u5378\u5cad\u529b\u58eb\u6240\u7528\u7684\u5927\u5200,\u6325\u52a8\u6709\u5982\u5c71\u5d29\u5730\u88c2\u4e4b\u52bf",
              "\u642c\u5c71\u9053\u4eba\u6240\u7528\u7684\u6cd5\u6756,\u4f7f\u7528\u8005\u6709\u5982\u795e\u52a9,\u597d\u8fd0\u4e0d\u7edd",
              "\u5a01\u529b\u9ad8,\u7a7f\u900f\u529b\u5f3a",
              "\u7528\u4e8e\u81ea\u536b\u548c\u6740\u4f24\u8fd1\u8ddd\u79bb\u76ee\u6807",
              "\u7279\u5de5\u4eba\u5458\u6b66\u5668,\u5a01\u529b\u5c0f,\u5c04\u901f\u5feb\uff0c\u7cbe\u5ea6\u9ad8",
              "\u88c5\u5f39\u975e\u5e38\u4fbf\u6377", "\u8fde\u53d1\u6027\u80fd\u76f8\u5f53\u4f18\u79c0",
              "\u524d\u819b\u88c5\u586b\u7684\u706b\u836f\u67aa,\u6bcf\u6b21\u51fb\u53d1\u4e4b\u540e\u90fd\u9700\u8981\u91cd\u65b0\u88c5\u586b",
              "\u53ef\u4ee5\u653b\u51fb\u591a\u4e2a\u76ee\u6807,\u4e09\u5341\u4e94\u7c73\u5f00\u5916\u5a01\u529b\u4fbf\u96be\u4ee5\u4fdd\u8bc1",
              "\u7a81\u51fa\u7684\u6613\u7528\u6027\u4f7f\u5176\u957f\u671f\u6210\u4e3a\u6211\u519b\u7684\u5236\u5f0f\u6b65\u67aa,\u7a7f\u900f\u529b\u5f3a",
              "\u65e7\u65e5\u519b\u5236\u5f0f\u88c5\u5907\uff0c\u5c04\u51fb\u7cbe\u5ea6\u597d,\u7a7f\u900f\u529b\u5927,\u4e0a\u5f39\u5f88\u6162",
              "\u8fd1\u8ddd\u79bb\u6740\u4f24\u5f88\u5927,\u5f39\u91cf\u548c\u8fde\u5c04\u6027\u80fd\u90fd\u5f88\u9ad8",
              "\u4e3b\u8981\u88c5\u5907\u4e8c\u6218\u65e5\u519b\u4f1e\u5175\u7b49\u7279\u6b8a\u90e8\u961f,\u8fde\u5c04\u6027\u9ad8",
              "\u81ea\u52a8\u6b65\u67aa\u7684\u7ecf\u5178\u4e4b\u4f5c,\u5a01\u529b\u5927,\u8fde\u5c04\u6027\u9ad8,\u7a7f\u900f\u529b\u5f3a",
              "\u6478\u91d1\u6821\u5c09\u7684\u5fc5\u5907\u9053\u5177\uff0c\u514b\u5236\u5404\u79cd\u5c38\u715e\u7684\u5229\u5668",
              "\u519b\u7528\u5236\u5f0f\u624b\u69b4\u5f39,\u5927\u8303\u56f4\u4f24\u5bb3\uff0c\u53ef\u4ee5\u7834\u574f\u77f3\u95e8",
              "\u7206\u70b8\u540e\u88ab\u653b\u51fb\u5230\u7684\u7269\u4f53\u5c06\u6301\u7eed\u71c3\u70e7",
              "\u88c5\u5907\u540e\u8df3\u8dc3\u72b6\u6001\u63092\u952e\u53ef\u4ee5\u4e8c\u6bb5\u8df3",
              "\u63d0\u9ad8\u66b4\u51fb", "\u5927\u5927\u63d0\u9ad8\u66b4\u51fb", "\u63d0\u9ad8\u5e78\u8fd0",
              "\u5927\u5927\u63d0\u9ad8\u5e78\u8fd0", "\u63d0\u9ad8\u66b4\u51fb\u548c\u5e78\u8fd0",
              "\u654c\u4eba\u6389\u843d\u5927\u91d1\u5e01", "\u589e\u52a0\u540c\u4f345\u6210\u653b\u51fb\u529b",
              "\u88c5\u5907\u540e\u767e\u6bd2\u4e0d\u4fb5",
              "\u88c5\u5907\u540e\u6e38\u6cf3\u72b6\u6001\u63098\u952e\u53ef\u4ee5\u6f5c\u6c34",
              "\u5e03\u8863,\u666e\u901a\u7684\u5e03\u8863",
              "\u8fd0\u52a8\u8863,\u6d3b\u52a8\u65b9\u4fbf,\u5177\u6709\u4e00\u5b9a\u7684\u9632\u62a4\u80fd\u529b",
              "\u6237\u5916\u88c5,\u62e5\u6709\u900f\u6c14,\u4fdd\u6e29,\u8010\u78e8\u7684\u4f18\u79c0\u6027\u80fd",
              "\u76ae\u88c5,\u730e\u4eba\u7a7f\u7740\u7684\u76ae\u8863,\u9632\u62a4\u6027\u80fd\u51fa\u8272",
              "\u9632\u523a\u670d,\u53ef\u4ee5\u6709\u6548\u62b5\u5fa1\u5404\u79cd\u9510\u5668\u7684\u51b2\u51fb",
              "\u590d\u5408\u9632\u5f39\u8863,\u91c7\u7528\u65b0\u578b\u590d\u5408\u6750\u6599,\u9632\u5fa1\u529b\u5f88\u597d\u5f88\u5f3a\u5927"};
      medicineDescriptions = new String[]{"\u5177\u6709\u89e3\u9664\u6df7\u4e71\u7684\u836f\u6548",
              "\u5177\u6709\u89e3\u6bd2\u7684\u836f\u6548", "\u5177\u6709\u89e3\u51fb\u6655\u7684\u836f\u6548",
              "\u5177\u6709\u89e3\u9664\u4e00\u5207\u7279\u522b\u72b6\u6001\u7684\u836f\u6548",
              "\u6062\u590d\u751f\u547d\u6d3b\u529b\u7684\u795e\u79d8\u836f\u8349",
              "\u6709\u6548\u6e05\u7406\u4f24\u53e3,\u63a2\u9669\u8005\u5fc5\u5907\u7684\u7269\u54c1",
              "\u5168\u9762\u7684\u6cbb\u7597\u6240\u6709\u521b\u4f24",
              "\u8ba9\u4eba\u611f\u89c9\u5174\u594b\u7684\u836f\u6c34",
              "\u8ba9\u4eba\u63d0\u9ad8\u8010\u529b\u7684\u836f\u6c34",
              "\u5473\u9053\u6e05\u751c,\u662f\u718a\u778e\u5b50\u7684\u6700\u7231", "\u96be\u5f97\u7684\u91ce\u5473",
              "\u9c9c\u7f8e\u7684\u6cb3\u9c9c", "\u96be\u5f97\u7684\u91ce\u5473", "\u4e0a\u597d\u7684\u718a\u8089",
              "\u6700\u597d\u7684\u8865\u54c1", "\u5c71\u6797\u7684\u7cbe\u534e"};
      // Eight entries, one per gem kind, matching the eight gemLevels.
      gemDropRates = new int[]{10, 10, 10, 10, 10, 10, 10, 10};
      // Eight int values, one per gem kind.
      colors = new int[]{14143431, 6772830, 2638229, 0, 6929928, 4338478, 16737061, 4200979};
      buffRanges = new short[][]{new short[0], new short[0], new short[0], new short[0], {0, 30}, {0, 60}, {0, 90}, new short[0], new short[0], {0, 3}, {0, 7}, {0, 15}, {0, 5}, {0, 30}, {0, 50}, new short[0]};
      // Twenty-one category constants taken from InventoryMenu.
      slotCategories = new int[]{InventoryMenu.CATEGORY_MEDICINE, InventoryMenu.CATEGORY_MEDICINE, InventoryMenu.CATEGORY_MEDICINE, InventoryMenu.CATEGORY_MEDICINE, InventoryMenu.CATEGORY_MEDICINE,
              InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT,
              InventoryMenu.CATEGORY_MATERIAL, InventoryMenu.CATEGORY_MATERIAL, InventoryMenu.CATEGORY_MATERIAL, InventoryMenu.CATEGORY_MATERIAL, InventoryMenu.CATEGORY_MATERIAL,
              InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT, InventoryMenu.CATEGORY_EQUIPMENT,
              InventoryMenu.CATEGORY_EQUIPMENT};
      // Eight name and text pairs, one per gem kind; the text uses "&" as the line separator, as
      // getDescription does.
      equipmentInfo = new String[][]{{"\u7fe1\u7fe0",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+1&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+2&\u9576\u5d4c\u914d\u9970\uff1a\u5e78\u8fd0+2&\u53ef\u63d0\u9ad8\u98ce\u5203\u3001\u7384\u6b66\u3001\u795e\u5668\u7684\u7b49\u7ea7&"},
              {"\u84dd\u5b9d\u77f3",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+1&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+3&\u9576\u5d4c\u914d\u9970\uff1a\u5e78\u8fd0+1&\u53ef\u63d0\u9ad8\u51b0\u971c\u3001\u9752\u9f99\u3001\u795e\u5668\u7684\u7b49\u7ea7&"},
              {"\u7eb8\u7b26",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+1&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+1&\u9576\u5d4c\u914d\u9970\uff1a\u5e78\u8fd0+3&\u53ef\u63d0\u9ad8\u9a71\u9b54\u3001\u9752\u9f99\u3001\u795e\u5668\u7684\u7b49\u7ea7&"},
              {"\u517d\u9aa8",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+2&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+2&\u9576\u5d4c\u914d\u9970\uff1a\u5e78\u8fd0+1&\u53ef\u63d0\u9ad8\u9a6f\u517d\u3001\u767d\u864e\u3001\u795e\u5668\u7684\u7b49\u7ea7&"},
              {"\u7ea2\u5b9d\u77f3",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+3&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+1&\u9576\u5d4c\u914d\u9970\uff1a\u66b4\u51fb+1&\u53ef\u63d0\u9ad8\u70c8\u7130\u3001\u6731\u96c0\u3001\u795e\u5668\u7684\u7b49\u7ea7&"},
              {"\u86ca\u5934",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+1&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+2&\u9576\u5d4c\u914d\u9970\uff1a\u66b4\u51fb+2&\u53ef\u63d0\u9ad8\u6dec\u6bd2\u3001\u7384\u6b66\u3001\u795e\u5668\u7684\u7b49\u7ea7&"},
              {"\u94bb\u77f3",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+2&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+2&\u9576\u5d4c\u914d\u9970\uff1a\u66b4\u51fb+1&\u53ef\u63d0\u9ad8\u96f7\u9706\u3001\u767d\u864e\u3001\u795e\u5668\u7684\u7b49\u7ea7&"},
              {"\u739b\u7459",
              "\u9576\u5d4c\u6b66\u5668\uff1a\u653b\u51fb+1&\u9576\u5d4c\u9632\u5177\uff1a\u9632\u5fa1+1&\u9576\u5d4c\u914d\u9970\uff1a\u66b4\u51fb+3&\u53ef\u63d0\u9ad8\u5438\u8840\u3001\u6731\u96c0\u3001\u795e\u5668\u7684\u7b49\u7ea7&"}};
      // The eight texts follow the same gem order as the gem labels in getDescription and prefixes
      // 5 to 12.
      treasureDescriptions = new String[]{"贮藏风刃之力的宝物,可以镶嵌", "贮藏冰霜之力的宝物,可以镶嵌", "贮藏驱魔之力的宝物,可以镶嵌", "贮藏驯兽之力的宝物,可以镶嵌", "贮藏烈焰之力的宝物,可以镶嵌", "贮藏淬毒之力的宝物,可以镶嵌", "贮藏雷霆之力的宝物,可以镶嵌", "贮藏吸血之力的宝物,可以镶嵌"};
      iconIds = new short[]{23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 35, 34, 35, 36, 38, 37};
      // Eight rows of six ints, one row per gem kind.
      questRewards = new int[][]{{1, 2, 0, 2, 1500, 55}, {1, 3, 0, 1, 1500, 59}, {1, 1, 0, 3, 1500, 57}, {2, 2, 0, 1, 1500, 61}, {3, 1, 1, 0, 1500, 58}, {1, 2, 2, 0, 1500, 56}, {2, 2, 1, 0, 1500, 54}, {1, 1, 3, 0, 1500, 60}};
      // Seven name and text rows, lined up by index with questItemIcons.
      itemInfo = new String[][]{{"\u9a6c\u8702\u7a9d",
              "\u539f\u59cb\u68ee\u6797\u91cc\u7684\u5927\u9a6c\u8702\u7a9d\uff0c\u53ef\u4ee5\u4ea4\u7ed9\u71d5\u5b50\u505a\u83dc\u3002"},
              {"\u918b",
              "\u4e0a\u597d\u7684\u7c73\u918b\uff0c\u5bf9\u8fbd\u5893\u7684\u592f\u571f\u5c42\u6709\u5f3a\u70c8\u8150\u8680\u4f5c\u7528\u3002"},
              {"\u4fe1",
              "\u4e00\u5c01\u5f88\u7834\u65e7\u7684\u4fe1\uff0c\u795e\u79d8\u65c5\u4eba\u6258\u6211\u628a\u5b83\u4ea4\u7ed9\u6f58\u5bb6\u56ed\u7684\u91d1\u4f5b\u3002"},
              {"\u76ae\u97ad",
              "\u9a6f\u9a6c\u6240\u4f7f\u7528\u7684\u76ae\u97ad\uff0c\u8f7b\u4fbf\u7ed3\u5b9e\uff0c\u96ea\u8389\u6768\u7684\u6700\u7231\u3002"},
              {"\u9a6c\u52005", "5\u897f\u57df\u9a6c\u8d3c\u8eab\u4e0a\u88c5\u5907\u7684\u5200\u3002"},
              {"\u9a6c\u52005", "5\u897f\u57df\u9a6c\u8d3c\u8eab\u4e0a\u88c5\u5907\u7684\u5200\u3002"},
              {"\u9a6c\u52005", "5\u897f\u57df\u9a6c\u8d3c\u8eab\u4e0a\u88c5\u5907\u7684\u5200\u3002"}};
      questItemIcons = new int[]{68, 69, 70, 71, 0, 0, 0};
      // Title and description pairs searched by findDescription, which matches on the title object
      // itself.
      questInfo = new String[][]{{"\u9a6c\u8702\u7a9d",
              "\u548c\u80d6\u5b50\u53bb\u6345\u6cb3\u8fb9\u7684\u5927\u9a6c\u8702\u7a9d\uff0c\u628a\u9a6c\u8702\u7a9d\u5e26\u56de\u7ed9\u82f1\u5b50\u3002"},
              {"\u5bfb\u627e\u7530\u6653\u840c",
              "\u53bb\u725b\u5fc3\u5c71\u5bfb\u627e\u8d70\u5931\u7684\u5973\u77e5\u9752"},
              {"\u96ea\u5c71\u63a2\u9669",
              "\u8fdb\u5165\u6606\u4ed1\u5c71\u6df1\u5904\uff0c\u5bfb\u627e\u9002\u5408\u90e8\u961f\u65bd\u5de5\u7684\u9690\u853d\u5730\u70b9\u3002"},
              {"\u7834\u574f\u77f3\u95e8",
              "\u6551\u52a9\u53d7\u4f24\u7684\u540c\u4f34\uff0c\u5e26\u9886\u4f17\u4eba\u524d\u6765\u7834\u574f\u77f3\u95e8\u3002"},
              {"\u9738\u738b\u877e\u8788",
              "\u9003\u5230\u6709\u5229\u5730\u5f62\u540e\uff0c\u7528\u624b\u69b4\u5f39\u6d88\u706d\u9738\u738b\u877e\u8788\u3002"},
              {"\u91ce\u4eba\u6c9f",
              "\u7a7f\u8d8a\u9ed1\u98ce\u53e3\u91ce\u4eba\u6c9f\uff0c\u5bfb\u627e\u8fbd\u56fd\u53e4\u5893\u3002"},
              {"\u7834\u574f\u592f\u571f\u5c42",
              "\u56de\u6751\u5e84\u5bfb\u627e\u7c73\u918b\uff0c\u7528\u6765\u8150\u8680\u53e4\u5893\u7684\u592f\u571f\u5c42\u3002"},
              {"\u8fbd\u5893\u6478\u91d1",
              "\u9762\u524d\u7684\u8fbd\u56fd\u5c06\u519b\u68fa\u6750\u91cc\u9762\u7a76\u7adf\u662f\u4ec0\u4e48\u5462\u2026\u2026"},
              {"\u5730\u4e0b\u8981\u585e", "\u5728\u5173\u4e1c\u519b\u8981\u585e\u4e2d\u63a2\u9669\u3002"},
              {"\u8759\u8760\u6d1e",
              "\u6d88\u706d\u96c6\u7ed3\u5728\u6d1e\u4e2d\u7684\u732a\u8138\u5927\u8759\u8760\u3002"},
              {"\u5730\u5e95\u72c2\u9b54", "\u5bf9\u6297\u8349\u539f\u5927\u5730\u61d2\u3002"},
              {"\u5bfb\u627e\u5411\u5bfc",
              "\u627e\u5230\u53ef\u4ee5\u5e26\u9886\u961f\u4f0d\u7a7f\u8d8a\u6c99\u6f20\u7684\u5411\u5bfc\u3002"},
              {"\u7a7f\u8d8a\u9ed1\u6c99\u6f20",
              "\u9a91\u9a86\u9a7c\u7a7f\u8d8a\u9ed1\u6c99\u6f20\uff0c\u8b66\u60d5\u5b89\u529b\u6ee1\u6240\u8bf4\u7684\u6c99\u6d77\u9b54\u602a\u3002"},
              {"\u897f\u591c\u57ce\u9b54\u5f71",
              "\u7a7f\u8d8a\u897f\u591c\u57ce\uff0c\u5c0f\u5fc3\u57ce\u4e2d\u53e4\u5893\u6816\u606f\u7684\u6050\u6016\u751f\u7269\u3002"},
              {"\u7cbe\u7edd\u53e4\u57ce",
              "\u63a2\u7d22\u7cbe\u7edd\u53e4\u57ce\uff0c\u63ed\u5f00\u7cbe\u7edd\u5973\u738b\u7684\u79d8\u5bc6\u3002"},
              {"\u770b\u5e84\u7a3c",
              "\u4fdd\u62a4\u5730\u91cc\u7684\u5e84\u7a3c\u4e0d\u88ab\u91ce\u732a\u5077\u5403\uff0c\u6536\u96c6\uff1a1\u4e2a\u91ce\u732a\u8089\u63d0\u4ea4\u7ed9\u6751\u957f\u3002"},
              {"\u6253\u72fc",
              "\u5927\u529b\u5f00\u5c55\u9664\u56db\u5bb3\u6d3b\u52a8\uff0c\u6536\u96c6\uff1a5\u4e2a\u72fc\u8089\u63d0\u4ea4\u7ed9\u7537\u77e5\u9752\u3002"},
              {"\u4e2d\u6bd2\u7684\u89e3\u836f",
              "\u6551\u62a4\u4e2d\u6bd2\u7684\u540c\u4f34\uff0c\u6536\u96c6\uff1a\u7cef\u7c73\u63d0\u4ea4\u7ed9\u5927\u4e2a\u5b50"},
              {"\u6df7\u4e71\u7684\u89e3\u836f",
              "\u6551\u62a4\u6df7\u4e71\u7684\u540c\u4f34\uff0c\u6536\u96c6\uff1a\u767e\u8349\u4e38\u63d0\u4ea4\u7ed9\u5927\u4e2a\u5b50"},
              {"\u7729\u6655\u7684\u89e3\u836f",
              "\u6551\u62a4\u660f\u8ff7\u7684\u540c\u4f34\uff0c\u6536\u96c6\uff1a\u64ce\u5929\u9732\u63d0\u4ea4\u7ed9\u6d1b\u5b81"},
              {"\u4e0b\u6cb3\u635e\u9c7c",
              "\u7a7f\u4e0a\u6f5c\u6c34\u88c5\u5907\u4e0b\u6cb3\u635e\u9c7c\uff0c\u6536\u96c6\uff1a5\u4e2a\u9c7c\u8089\u63d0\u4ea4\u7ed9\u82f1\u5b50"},
              {"\u8089\u94fa\u7684\u59d4\u6258",
              "\u4e3a\u4e86\u5f97\u5230\u7528\u6765\u8150\u8680\u8fbd\u5893\u592f\u571f\u5c42\u7684\u918b\uff0c\u6536\u96c6\uff1a3\u4e2a\u718a\u8089\u63d0\u4ea4\u7ed9\u8089\u94fa\u8001\u677f"},
              {"\u96ea\u8389\u7684\u76ae\u97ad",
              "\u4e3a\u96ea\u8389\u6768\u5bfb\u627e\u9002\u5408\u7684\u76ae\u97ad\u4f5c\u4e3a\u6b66\u5668\u3002"},
              {"\u7814\u7a76\u4f5c\u4e1a1",
              "\u6536\u96c63\u4e2a\u7eb8\u7b26\u63d0\u4ea4\u7ed9\u90dd\u7231\u56fd\u3002"},
              {"\u7814\u7a76\u4f5c\u4e1a2",
              "\u6536\u96c63\u4e2a\u517d\u9aa8\u63d0\u4ea4\u7ed9\u8428\u5e1d\u9e4f\u3002"},
              {"\u7814\u7a76\u4f5c\u4e1a3",
              "\u6536\u96c63\u4e2a\u7fe1\u7fe0\u63d0\u4ea4\u7ed9\u53f6\u4ea6\u5fc3\u3002"},
              {"\u8ff7\u8def\u7684\u5b69\u5b50",
              "\u5728\u6c99\u6f20\u4e2d\u5bfb\u627e\u8d70\u5931\u7684\u5b69\u5b50\uff0c\u628a\u4ed6\u5e26\u56de\u8425\u5730\u3002"},
              {"\u795e\u79d8\u4fe1\u4ef6",
              "\u66ff\u795e\u79d8\u65c5\u4eba\u9001\u4fe1\u7ed9\u6f58\u5bb6\u56ed\u7684\u91d1\u4f5b\u3002"}};
      // One price per consumable, in consumableInfo order.
      buyPrices = new short[]{50, 50, 50, 500, 200, 800, 3000, 2000, 1000, 30, 200, 400, 70, 800, 2000, 10000};
      // One value per consumable, in consumableInfo order.
      medicineDropRates = new short[]{100, 100, 1000, 50, 100, 50, 10, 50, 50, 300, 150, 300, 150, 300, 10, 1};
   }
}

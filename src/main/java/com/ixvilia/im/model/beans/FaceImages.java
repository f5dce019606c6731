/*
 * Builds a fixed table once, when the class is initialized, that maps bracketed emoticon tags such
 * as "[OK]" to mipmap drawable ids, plus five lists that split the first 100 of those ids into
 * pages of 20. faceMap keeps insertion order, so iterating it yields ids in the order expression_1
 * to expression_138. The static getters hand out the shared collections themselves, and the list
 * setters replace them for every later caller, so all readers see one mutable state with no
 * synchronization.
 */
package com.ixvilia.im.model.beans;

import com.ixvilia.im.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members; every call works on the same class-wide collections, and no instance needs
 * to be created.
 */
public class FaceImages {
    /**
     * LinkedHashMap keeps iteration in the put order below; the initial capacity of 64 is only a
     * starting size, and the map grows to hold all 138 entries. Keys include the square brackets
     * and match exactly, so get("[OK]") finds a value while get("OK") or get("[ok]") returns null.
     */
    private static Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>(64);
    /**
     * The static block fills each of the five lists with exactly 20 ids; 21 is only the initial
     * capacity.
     */
    private static List<Integer> list1 = new ArrayList<Integer>(21);
    private static List<Integer> list2 = new ArrayList<Integer>(21);
    private static List<Integer> list3 = new ArrayList<Integer>(21);
    private static List<Integer> list4 = new ArrayList<Integer>(21);
    private static List<Integer> list5 = new ArrayList<Integer>(21);

    static {
        // Runs once, on first use of the class, before any getter can return, so callers never see
        // a partly filled map or list. Entry n here maps to R.mipmap.expression_n, so the map's
        // iteration position n-1 holds expression_n; a reverse lookup from id to tag has to scan
        // the entries.
        faceMap.put("[呲牙]", R.mipmap.expression_1);
        faceMap.put("[调皮]", R.mipmap.expression_2);
        faceMap.put("[流汗]", R.mipmap.expression_3);
        faceMap.put("[偷笑]", R.mipmap.expression_4);
        faceMap.put("[再见]", R.mipmap.expression_5);
        faceMap.put("[敲打]", R.mipmap.expression_6);
        faceMap.put("[擦汗]", R.mipmap.expression_7);
        faceMap.put("[猪头]", R.mipmap.expression_8);
        faceMap.put("[玫瑰]", R.mipmap.expression_9);
        faceMap.put("[流泪]", R.mipmap.expression_10);
        faceMap.put("[大哭]", R.mipmap.expression_11);
        faceMap.put("[嘘]", R.mipmap.expression_12);
        faceMap.put("[酷]", R.mipmap.expression_13);
        faceMap.put("[抓狂]", R.mipmap.expression_14);
        faceMap.put("[委屈]", R.mipmap.expression_15);
        faceMap.put("[便便]", R.mipmap.expression_16);
        faceMap.put("[炸弹]", R.mipmap.expression_17);
        faceMap.put("[菜刀]", R.mipmap.expression_18);
        faceMap.put("[可爱]", R.mipmap.expression_19);
        faceMap.put("[色]", R.mipmap.expression_20);
        faceMap.put("[害羞]", R.mipmap.expression_21);
        faceMap.put("[得意]", R.mipmap.expression_22);
        faceMap.put("[吐]", R.mipmap.expression_23);
        faceMap.put("[微笑]", R.mipmap.expression_24);
        faceMap.put("[怒]", R.mipmap.expression_25);
        faceMap.put("[尴尬]", R.mipmap.expression_26);
        faceMap.put("[惊恐]", R.mipmap.expression_27);
        faceMap.put("[冷汗]", R.mipmap.expression_28);
        faceMap.put("[爱心]", R.mipmap.expression_29);
        faceMap.put("[示爱]", R.mipmap.expression_30);
        faceMap.put("[白眼]", R.mipmap.expression_31);
        faceMap.put("[傲慢]", R.mipmap.expression_32);
        faceMap.put("[难过]", R.mipmap.expression_33);
        faceMap.put("[惊讶]", R.mipmap.expression_34);
        faceMap.put("[疑问]", R.mipmap.expression_35);
        faceMap.put("[睡觉]", R.mipmap.expression_36);
        faceMap.put("[么么哒]", R.mipmap.expression_37);
        faceMap.put("[憨笑]", R.mipmap.expression_38);
        faceMap.put("[爱情]", R.mipmap.expression_39);
        faceMap.put("[衰]", R.mipmap.expression_40);
        faceMap.put("[憋嘴]", R.mipmap.expression_41);
        faceMap.put("[阴险]", R.mipmap.expression_42);
        faceMap.put("[奋斗]", R.mipmap.expression_43);
        faceMap.put("[发呆]", R.mipmap.expression_44);
        faceMap.put("[右哼哼]", R.mipmap.expression_45);
        faceMap.put("[抱抱]", R.mipmap.expression_46);
        faceMap.put("[坏笑]", R.mipmap.expression_47);
        faceMap.put("[飞吻]", R.mipmap.expression_48);
        faceMap.put("[鄙视]", R.mipmap.expression_49);
        faceMap.put("[晕]", R.mipmap.expression_50);
        faceMap.put("[大兵]", R.mipmap.expression_51);
        faceMap.put("[可怜]", R.mipmap.expression_52);
        faceMap.put("[强]", R.mipmap.expression_53);
        faceMap.put("[弱]", R.mipmap.expression_54);
        faceMap.put("[握手]", R.mipmap.expression_55);
        faceMap.put("[胜利]", R.mipmap.expression_56);
        faceMap.put("[抱拳]", R.mipmap.expression_57);
        faceMap.put("[凋谢]", R.mipmap.expression_58);
        faceMap.put("[米饭]", R.mipmap.expression_59);
        faceMap.put("[蛋糕]", R.mipmap.expression_60);
        faceMap.put("[西瓜]", R.mipmap.expression_61);
        faceMap.put("[啤酒]", R.mipmap.expression_62);
        faceMap.put("[瓢虫]", R.mipmap.expression_63);
        faceMap.put("[勾引]", R.mipmap.expression_64);
        // Not every tag is Chinese text: "[OK]" and "[NO]" are ASCII and case-sensitive, so text
        // containing "[Ok]" gets no match.
        faceMap.put("[OK]", R.mipmap.expression_65);
        faceMap.put("[爱你]", R.mipmap.expression_66);
        faceMap.put("[咖啡]", R.mipmap.expression_67);
        faceMap.put("[月亮]", R.mipmap.expression_68);
        faceMap.put("[刀]", R.mipmap.expression_69);
        faceMap.put("[发抖]", R.mipmap.expression_70);
        faceMap.put("[差劲]", R.mipmap.expression_71);
        faceMap.put("[拳头]", R.mipmap.expression_72);
        faceMap.put("[心碎了]", R.mipmap.expression_73);
        faceMap.put("[太阳]", R.mipmap.expression_74);
        faceMap.put("[礼物]", R.mipmap.expression_75);
        faceMap.put("[皮球]", R.mipmap.expression_76);
        faceMap.put("[骷髅]", R.mipmap.expression_77);
        faceMap.put("[挥手]", R.mipmap.expression_78);
        faceMap.put("[闪电]", R.mipmap.expression_79);
        faceMap.put("[饥饿]", R.mipmap.expression_80);
        faceMap.put("[困]", R.mipmap.expression_81);
        faceMap.put("[咒骂]", R.mipmap.expression_82);
        faceMap.put("[折磨]", R.mipmap.expression_83);
        faceMap.put("[抠鼻]", R.mipmap.expression_84);
        faceMap.put("[鼓掌]", R.mipmap.expression_85);
        faceMap.put("[糗大了]", R.mipmap.expression_86);
        faceMap.put("[左哼哼]", R.mipmap.expression_87);
        faceMap.put("[打哈欠]", R.mipmap.expression_88);
        faceMap.put("[快哭了]", R.mipmap.expression_89);
        faceMap.put("[吓]", R.mipmap.expression_90);
        faceMap.put("[篮球]", R.mipmap.expression_91);
        faceMap.put("[乒乓]", R.mipmap.expression_92);
        faceMap.put("[NO]", R.mipmap.expression_93);
        faceMap.put("[跳跳]", R.mipmap.expression_94);
        faceMap.put("[怄火]", R.mipmap.expression_95);
        faceMap.put("[转圈]", R.mipmap.expression_96);
        faceMap.put("[磕头]", R.mipmap.expression_97);
        faceMap.put("[回头]", R.mipmap.expression_98);
        faceMap.put("[跳绳]", R.mipmap.expression_99);
        faceMap.put("[激动]", R.mipmap.expression_100);
        faceMap.put("[街舞]", R.mipmap.expression_101);
        faceMap.put("[献吻]", R.mipmap.expression_102);
        faceMap.put("[左太极]", R.mipmap.expression_103);
        faceMap.put("[右太极]", R.mipmap.expression_104);
        faceMap.put("[闭嘴]", R.mipmap.expression_105);
        faceMap.put("[猫咪]", R.mipmap.expression_106);
        faceMap.put("[红双喜]", R.mipmap.expression_107);
        faceMap.put("[鞭炮]", R.mipmap.expression_108);
        faceMap.put("[红灯笼]", R.mipmap.expression_109);
        faceMap.put("[麻将]", R.mipmap.expression_110);
        faceMap.put("[麦克风]", R.mipmap.expression_111);
        faceMap.put("[礼品袋]", R.mipmap.expression_112);
        faceMap.put("[信封]", R.mipmap.expression_113);
        faceMap.put("[象棋]", R.mipmap.expression_114);
        faceMap.put("[彩带]", R.mipmap.expression_115);
        faceMap.put("[蜡烛]", R.mipmap.expression_116);
        faceMap.put("[爆筋]", R.mipmap.expression_117);
        faceMap.put("[棒棒糖]", R.mipmap.expression_118);
        faceMap.put("[奶瓶]", R.mipmap.expression_119);
        faceMap.put("[面条]", R.mipmap.expression_120);
        faceMap.put("[香蕉]", R.mipmap.expression_121);
        faceMap.put("[飞机]", R.mipmap.expression_122);
        faceMap.put("[左车头]", R.mipmap.expression_123);
        faceMap.put("[车厢]", R.mipmap.expression_124);
        faceMap.put("[右车头]", R.mipmap.expression_125);
        faceMap.put("[多云]", R.mipmap.expression_126);
        faceMap.put("[下雨]", R.mipmap.expression_127);
        faceMap.put("[钞票]", R.mipmap.expression_128);
        faceMap.put("[熊猫]", R.mipmap.expression_129);
        faceMap.put("[灯泡]", R.mipmap.expression_130);
        faceMap.put("[风车]", R.mipmap.expression_131);
        faceMap.put("[闹钟]", R.mipmap.expression_132);
        faceMap.put("[彩球]", R.mipmap.expression_133);
        faceMap.put("[钻戒]", R.mipmap.expression_134);
        faceMap.put("[沙发]", R.mipmap.expression_135);
        faceMap.put("[纸巾]", R.mipmap.expression_136);
        faceMap.put("[手枪]", R.mipmap.expression_137);
        // Last map entry, making 138 in all; ids 101 to 138 exist only in the map and appear in
        // none of the five lists.
        faceMap.put("[青蛙]", R.mipmap.expression_138);

        // Page k holds ids expression_(20(k-1)+1) through expression_(20k); here k is 1, so index
        // i maps to expression_(i+1), for example index 0 is expression_1 and index 19 is
        // expression_20.
        list1.add(R.mipmap.expression_1);
        list1.add(R.mipmap.expression_2);
        list1.add(R.mipmap.expression_3);
        list1.add(R.mipmap.expression_4);
        list1.add(R.mipmap.expression_5);
        list1.add(R.mipmap.expression_6);
        list1.add(R.mipmap.expression_7);
        list1.add(R.mipmap.expression_8);
        list1.add(R.mipmap.expression_9);
        list1.add(R.mipmap.expression_10);
        list1.add(R.mipmap.expression_11);
        list1.add(R.mipmap.expression_12);
        list1.add(R.mipmap.expression_13);
        list1.add(R.mipmap.expression_14);
        list1.add(R.mipmap.expression_15);
        list1.add(R.mipmap.expression_16);
        list1.add(R.mipmap.expression_17);
        list1.add(R.mipmap.expression_18);
        list1.add(R.mipmap.expression_19);
        list1.add(R.mipmap.expression_20);

        // Second page, k = 2: index i is expression_(21+i), so index 4 is expression_25.
        list2.add(R.mipmap.expression_21);
        list2.add(R.mipmap.expression_22);
        list2.add(R.mipmap.expression_23);
        list2.add(R.mipmap.expression_24);
        list2.add(R.mipmap.expression_25);
        list2.add(R.mipmap.expression_26);
        list2.add(R.mipmap.expression_27);
        list2.add(R.mipmap.expression_28);
        list2.add(R.mipmap.expression_29);
        list2.add(R.mipmap.expression_30);
        list2.add(R.mipmap.expression_31);
        list2.add(R.mipmap.expression_32);
        list2.add(R.mipmap.expression_33);
        list2.add(R.mipmap.expression_34);
        list2.add(R.mipmap.expression_35);
        list2.add(R.mipmap.expression_36);
        list2.add(R.mipmap.expression_37);
        list2.add(R.mipmap.expression_38);
        list2.add(R.mipmap.expression_39);
        list2.add(R.mipmap.expression_40);

        // Third page: index i is expression_(41+i); index 19 is expression_60.
        list3.add(R.mipmap.expression_41);
        list3.add(R.mipmap.expression_42);
        list3.add(R.mipmap.expression_43);
        list3.add(R.mipmap.expression_44);
        list3.add(R.mipmap.expression_45);
        list3.add(R.mipmap.expression_46);
        list3.add(R.mipmap.expression_47);
        list3.add(R.mipmap.expression_48);
        list3.add(R.mipmap.expression_49);
        list3.add(R.mipmap.expression_50);
        list3.add(R.mipmap.expression_51);
        list3.add(R.mipmap.expression_52);
        list3.add(R.mipmap.expression_53);
        list3.add(R.mipmap.expression_54);
        list3.add(R.mipmap.expression_55);
        list3.add(R.mipmap.expression_56);
        list3.add(R.mipmap.expression_57);
        list3.add(R.mipmap.expression_58);
        list3.add(R.mipmap.expression_59);
        list3.add(R.mipmap.expression_60);

        // Fourth page: index i is expression_(61+i), so index 4 is expression_65, the same id
        // stored under "[OK]" in the map.
        list4.add(R.mipmap.expression_61);
        list4.add(R.mipmap.expression_62);
        list4.add(R.mipmap.expression_63);
        list4.add(R.mipmap.expression_64);
        list4.add(R.mipmap.expression_65);
        list4.add(R.mipmap.expression_66);
        list4.add(R.mipmap.expression_67);
        list4.add(R.mipmap.expression_68);
        list4.add(R.mipmap.expression_69);
        list4.add(R.mipmap.expression_70);
        list4.add(R.mipmap.expression_71);
        list4.add(R.mipmap.expression_72);
        list4.add(R.mipmap.expression_73);
        list4.add(R.mipmap.expression_74);
        list4.add(R.mipmap.expression_75);
        list4.add(R.mipmap.expression_76);
        list4.add(R.mipmap.expression_77);
        list4.add(R.mipmap.expression_78);
        list4.add(R.mipmap.expression_79);
        list4.add(R.mipmap.expression_80);

        // The fifth page ends at expression_100, the highest id any list holds.
        list5.add(R.mipmap.expression_81);
        list5.add(R.mipmap.expression_82);
        list5.add(R.mipmap.expression_83);
        list5.add(R.mipmap.expression_84);
        list5.add(R.mipmap.expression_85);
        list5.add(R.mipmap.expression_86);
        list5.add(R.mipmap.expression_87);
        list5.add(R.mipmap.expression_88);
        list5.add(R.mipmap.expression_89);
        list5.add(R.mipmap.expression_90);
        list5.add(R.mipmap.expression_91);
        list5.add(R.mipmap.expression_92);
        list5.add(R.mipmap.expression_93);
        list5.add(R.mipmap.expression_94);
        list5.add(R.mipmap.expression_95);
        list5.add(R.mipmap.expression_96);
        list5.add(R.mipmap.expression_97);
        list5.add(R.mipmap.expression_98);
        list5.add(R.mipmap.expression_99);
        list5.add(R.mipmap.expression_100);
    }

    /**
     * Returns the shared list itself, not a copy, so a caller that adds, removes or reorders ids
     * changes what every other caller sees. The static block has already filled it, so no setup
     * call is needed first.
     */
    public static List<Integer> getList1() {
        return list1;
    }

    /**
     * Returns the live second page, expression_21 to expression_40 unless setList2 replaced it.
     */
    public static List<Integer> getList2() {
        return list2;
    }

    /**
     * Returns the live third page, expression_41 to expression_60 unless setList3 replaced it.
     */
    public static List<Integer> getList3() {
        return list3;
    }

    /**
     * Replaces the class-wide list for all later callers of getList1; the passed list is stored as
     * given, so later changes the caller makes to it show through, and passing null makes getList1
     * return null.
     */
    public static void setList1(List<Integer> list1) {
        FaceImages.list1 = list1;
    }

    /**
     * Stores the given list as the second page for every later caller.
     */
    public static void setList2(List<Integer> list2) {
        FaceImages.list2 = list2;
    }

    /**
     * Stores the given list as the third page for every later caller.
     */
    public static void setList3(List<Integer> list3) {
        FaceImages.list3 = list3;
    }

    /**
     * As with getList1, the returned list is the live static one.
     */
    public static List<Integer> getList4() {
        return list4;
    }

    /**
     * Same effect as setList1, but for the fourth page.
     */
    public static void setList4(List<Integer> list4) {
        FaceImages.list4 = list4;
    }

    /**
     * Returns the live fifth page, expression_81 to expression_100 unless setList5 replaced it.
     */
    public static List<Integer> getList5() {
        return list5;
    }

    /**
     * Replaces the fifth page for every later caller; null is stored as given.
     */
    public static void setList5(List<Integer> list5) {
        FaceImages.list5 = list5;
    }

    /**
     * Returns the live map; there is no setter, but callers can still put or remove entries
     * through this reference, and such changes affect every later lookup and the iteration order.
     */
    public static Map<String, Integer> getFaceMap() {
        return faceMap;
    }
}

/*
 * Provides string constants for ad and panel placements. A static block fills KEY_01 to KEY_26 by
 * passing a byte array and a second string to StringDecoder.decode. Named aliases such as FLOAT_1
 * or BANNER_2 then point at KEY_01 through KEY_19 in order, and KEY_20 to KEY_26 get no alias
 * here.
 */
package com.jaltalor.ad;

import com.StringDecoder;

public class PanelKeys {
   /**
    * These are blank finals: each is assigned once, in the static block below, when the class is
    * first initialized.
    */
   public static final String KEY_01;
   public static final String KEY_02;
   public static final String KEY_03;
   public static final String KEY_04;
   public static final String KEY_05;
   public static final String KEY_06;
   public static final String KEY_07;
   public static final String KEY_08;
   public static final String KEY_09;
   public static final String KEY_10;
   public static final String KEY_11;
   public static final String KEY_12;
   public static final String KEY_13;
   public static final String KEY_14;
   public static final String KEY_15;
   public static final String KEY_16;
   public static final String KEY_17;
   public static final String KEY_18;
   public static final String KEY_19;
   public static final String KEY_20;
   public static final String KEY_21;
   public static final String KEY_22;
   public static final String KEY_23;
   public static final String KEY_24;
   public static final String KEY_25;
   public static final String KEY_26;

   static {
      // Each decode call runs once, during class initialization. If one throws, PanelKeys fails to
      // initialize and any later use of the class raises NoClassDefFoundError.
      KEY_01 = StringDecoder.decode(new byte[]{}, "");
      KEY_02 = StringDecoder.decode(new byte[]{}, "");
      KEY_03 = StringDecoder.decode(new byte[]{}, "");
      KEY_04 = StringDecoder.decode(new byte[]{}, "");
      KEY_05 = StringDecoder.decode(new byte[]{}, "");
      KEY_06 = StringDecoder.decode(new byte[]{}, "");
      KEY_07 = StringDecoder.decode(new byte[]{}, "");
      KEY_08 = StringDecoder.decode(new byte[]{}, "");
      KEY_09 = StringDecoder.decode(new byte[]{}, "");
      // new byte[0] and new byte[]{} both create a zero-length array, so these calls get the same
      // kind of argument as the lines around them.
      KEY_10 = StringDecoder.decode(new byte[0], "");
      KEY_11 = StringDecoder.decode(new byte[0], "");
      KEY_12 = StringDecoder.decode(new byte[]{}, "");
      KEY_13 = StringDecoder.decode(new byte[]{}, "");
      KEY_14 = StringDecoder.decode(new byte[0], "");
      KEY_15 = StringDecoder.decode(new byte[0], "");
      KEY_16 = StringDecoder.decode(new byte[]{}, "");
      KEY_17 = StringDecoder.decode(new byte[]{}, "");
      KEY_18 = StringDecoder.decode(new byte[0], "");
      KEY_19 = StringDecoder.decode(new byte[0], "");
      KEY_20 = StringDecoder.decode(new byte[]{}, "");
      KEY_21 = StringDecoder.decode(new byte[]{}, "");
      KEY_22 = StringDecoder.decode(new byte[]{}, "");
      KEY_23 = StringDecoder.decode(new byte[]{}, "");
      KEY_24 = StringDecoder.decode(new byte[]{}, "");
      KEY_25 = StringDecoder.decode(new byte[]{}, "");
      KEY_26 = StringDecoder.decode(new byte[]{}, "");
   }

   /**
    * These aliases must stay after the static block, because each KEY_ is a blank final assigned
    * only there, and Java rejects reading it by simple name before that assignment. Each alias
    * holds the same String reference as its key.
    */
   public static final String FLOAT_1 = KEY_01;
   public static final String FLOAT_2 = KEY_02;
   public static final String REWARD_1 = KEY_03;
   public static final String REWARD_2 = KEY_04;
   public static final String PANEL_PRIMARY_1 = KEY_05;
   public static final String PANEL_PRIMARY_2 = KEY_06;
   public static final String BANNER_1 = KEY_07;
   public static final String BANNER_2 = KEY_08;
   public static final String TOP_BANNER_1 = KEY_09;
   public static final String TOP_BANNER_2 = KEY_10;
   public static final String BOTTOM_BANNER_1 = KEY_11;
   public static final String BOTTOM_BANNER_2 = KEY_12;
   public static final String TEMPLATE_1 = KEY_13;
   public static final String TEMPLATE_2 = KEY_14;
   public static final String TEMPLATE_3 = KEY_15;
   public static final String TEMPLATE_4 = KEY_16;
   /**
    * The PANEL_SECONDARY aliases take KEY_17 to KEY_19, the last keys that have a name here.
    */
   public static final String PANEL_SECONDARY_1 = KEY_17;
   public static final String PANEL_SECONDARY_2 = KEY_18;
   public static final String PANEL_SECONDARY_3 = KEY_19;
}

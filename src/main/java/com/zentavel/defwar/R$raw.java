package com.zentavel.defwar;

/**
 * Resource ids of the raw files, one constant per file name. The ids run one apart in the order
 * declared, from ah01 = 2130968576 to youwin = 2130968576 + 57 = 2130968633. Being static final
 * ints, the values are copied into every class that reads them, so changing one here means
 * rebuilding those classes too.
 */
public final class R$raw {
        public static final int ah01 = 2130968576;
        public static final int ah02 = 2130968577;
        public static final int ah03 = 2130968578;
        public static final int bang01 = 2130968579;
        public static final int bang02 = 2130968580;
        public static final int bang03 = 2130968581;
        /**
         * bgm001 is followed directly by bgm010, with no ids for the numbers in between.
         */
        public static final int bgm001 = 2130968582;
        public static final int bgm010 = 2130968583;
        public static final int bgm011 = 2130968584;
        public static final int bgm012 = 2130968585;
        public static final int bgm013 = 2130968586;
        public static final int bigbang01 = 2130968587;
        public static final int bigbang02 = 2130968588;
        public static final int bigbang03 = 2130968589;
        public static final int bt = 2130968590;
        public static final int d07die = 2130968591;
        public static final int d10die = 2130968592;
        public static final int d11die = 2130968593;
        public static final int se001 = 2130968594;
        public static final int se002 = 2130968595;
        public static final int se003 = 2130968596;
        public static final int se004 = 2130968597;
        public static final int se005 = 2130968598;
        public static final int se006 = 2130968599;
        public static final int se007 = 2130968600;
        public static final int se008 = 2130968601;
        public static final int se009 = 2130968602;
        public static final int se010 = 2130968603;
        public static final int skill01 = 2130968604;
        public static final int skill02 = 2130968605;
        public static final int skill03 = 2130968606;
        public static final int skill04 = 2130968607;
        public static final int skill05 = 2130968608;
        public static final int skill06 = 2130968609;
        public static final int skill07 = 2130968610;
        public static final int skill08 = 2130968611;
        public static final int t01attack = 2130968612;
        public static final int t02attack = 2130968613;
        public static final int t03attack = 2130968614;
        public static final int t04attack = 2130968615;
        public static final int t05attack = 2130968616;
        public static final int t06attack = 2130968617;
        public static final int t07attack = 2130968618;
        public static final int t08attack = 2130968619;
        public static final int t09attack = 2130968620;
        public static final int t10attack = 2130968621;
        public static final int w01attack = 2130968622;
        public static final int w02attack = 2130968623;
        public static final int w03attack = 2130968624;
        public static final int w04attack = 2130968625;
        public static final int w05attack = 2130968626;
        public static final int w06attack = 2130968627;
        public static final int w07attack = 2130968628;
        public static final int w08attack = 2130968629;
        public static final int w09attack = 2130968630;
        public static final int w10attack = 2130968631;
        public static final int youlost = 2130968632;
        public static final int youwin = 2130968633;
}

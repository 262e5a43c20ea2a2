package com.zentavel.defwar;

public final class R$string {
        /**
         * app_name has the higher id even though it is declared first.
         */
        public static final int app_name = 2131034113;
        public static final int hello = 2131034112;
}

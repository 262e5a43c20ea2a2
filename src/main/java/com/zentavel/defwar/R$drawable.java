package com.zentavel.defwar;

public final class R$drawable {
        /**
         * Like every id here, this is a static final int that is copied into the code using it.
         */
        public static final int icon = 2130837504;
}

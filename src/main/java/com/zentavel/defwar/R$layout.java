package com.zentavel.defwar;

public final class R$layout {
        /**
         * This is the resource id of the main layout, not a size or pixel value.
         */
        public static final int main = 2130903040;
}

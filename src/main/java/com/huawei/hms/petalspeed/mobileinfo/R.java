package com.huawei.hms.petalspeed.mobileinfo;

public final class R {
    private R() {
        // empty
    }

    /**
     * string
     */
    public static final class string {
        /**
         * decimals_patten
         */
        public static final int decimals_patten = 0x7f11003d;

        private string() {
            // empty
        }
    }
}

package com.huawei.hms.networkkit.embedded;

public final class R {
    private R() {
        // empty
    }

    /**
     * array
     */
    public static final class array {
        /**
         * huawei_module_network_services
         */
        public static final int huawei_module_network_services = 0x7f030000;

        private array() {
            // empty
        }
    }

    /**
     * string
     */
    public static final class string {
        /**
         * aimodule_exclude_domain
         */
        public static final int aimodule_exclude_domain = 0x7f11001e;

        /**
         * networkkit_httpdns_domain
         */
        public static final int networkkit_httpdns_domain = 0x7f11005a;

        /**
         * spec_ip_0
         */
        public static final int spec_ip_0 = 0x7f11007c;

        /**
         * spec_ip_1
         */
        public static final int spec_ip_1 = 0x7f11007d;

        /**
         * spec_ip_2
         */
        public static final int spec_ip_2 = 0x7f11007e;

        private string() {
            // empty
        }
    }
}

package com.huawei.hms.petalspeed.speedtest;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int huawei_module_network_services = 2130903040;

        private array() {
        }
    }

    public static final class string {
        public static final int aimodule_exclude_domain = 2131820574;
        public static final int app_name = 2131820576;
        public static final int decimals_patten = 2131820605;
        public static final int networkkit_httpdns_domain = 2131820634;
        public static final int spec_ip_0 = 2131820668;
        public static final int spec_ip_1 = 2131820669;
        public static final int spec_ip_2 = 2131820670;

        private string() {
        }
    }
}

/*
 * Holds app-wide int switches, a nested payment config with its own flags and a search keyword;
 * field initializers set the defaults.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class AppConfig implements Serializable {
    public int examine = 0;
    public int enable_extract_material = 1;
    public PayCfg paycfg;
    public int enable_vip_unlock_prompt = 0;
    public String search_keyword;

    public static class PayCfg {
        public int enable_vip = 1;
        public int enable_single_payment = 1;
    }
}

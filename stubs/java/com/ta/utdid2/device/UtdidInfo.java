// Stand-in for the UTDID device-id SDK (com.ta.utdid2, not served), with only the members UTDevice calls.
package com.ta.utdid2.device;

public class UtdidInfo {
    private final String utdid;

    public UtdidInfo(String utdid) {
        this.utdid = utdid;
    }

    public String getUtdid() {
        return utdid;
    }
}

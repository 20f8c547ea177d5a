// Stand-in for Umeng Share (com.umeng.socialize, not served), with only the members the program calls.
package com.umeng.socialize.media;

/** Shares a web page. */
public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        this.url = url;
    }
}

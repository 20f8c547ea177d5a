// Stand-in for Umeng Share (com.umeng.socialize, not served), with only the members the program calls.
package com.umeng.socialize.media;

/** Shares a WeChat mini program, with the web page shown where it cannot open. */
public class UMMin extends BaseMediaObject {
    public String path;
    public String userName;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

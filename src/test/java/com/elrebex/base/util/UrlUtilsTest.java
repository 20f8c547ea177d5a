/*
 * Checks how UrlUtils builds image resize queries, joins a base with a path, and adds the current
 * user's token and id to web page addresses.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    @Test
    public void resizedImageUrlPicksTheNearerWidthKeepsTheRatioAndLeavesGifsAndSmallImages() {
        String q = "?x-oss-process=image/";
        // A 1080 by 1920 image asked at width 300 gets 360 by 640, and at width 450 or 1080 gets
        // 540 by 960. Either way the 9:16 ratio is kept.
        assertEquals("a.jpg" + q + "resize,m_mfit,w_360,h_640/quality,Q_90", UrlUtils.getResizedImageUrl("a.jpg", 300, 1080, 1920, 90));
        assertEquals("a.jpg" + q + "resize,m_mfit,w_540,h_960/quality,Q_90", UrlUtils.getResizedImageUrl("a.jpg", 450, 1080, 1920, 90));
        assertEquals("a.jpg" + q + "resize,m_mfit,w_540,h_960/quality,Q_90", UrlUtils.getResizedImageUrl("a.jpg", 1080, 1080, 1920, 90));
        // An image of 500 by 500 gets no resize step, only the quality part.
        assertEquals("a.jpg" + q + "quality,Q_80", UrlUtils.getResizedImageUrl("a.jpg", 1080, 500, 500, 80));
        assertEquals("a.gif", UrlUtils.getResizedImageUrl("a.gif", 1080, 1080, 1920, 90));
        assertEquals("a.gif", UrlUtils.buildResizedImageUrl("a.gif", 512, 512, 90));
        // A relative path is appended to the base, while a full address is returned unchanged.
        assertEquals("http://cdn/a.png", UrlUtils.join("http://cdn/", "a.png"));
        assertEquals("https://x/a.png", UrlUtils.join("http://cdn/", "https://x/a.png"));
    }

    @Test
    public void webUrlCarriesTheTokenAndTheLoggedInUserUnlessTheUrlNamesOne() {
        // Starts logged out. The token parameter is then present but empty, userId is absent, and
        // the page's own tab parameter is kept.
        UserCache.getInstance().clearUserInfo();
        Uri guest = Uri.parse(UrlUtils.buildWebUrlWithUser("https://h5.example/page?tab=1"));
        assertEquals("", guest.getQueryParameter("token"));
        assertNull(guest.getQueryParameter("userId"));
        assertEquals("1", guest.getQueryParameter("tab"));

        UserInfo user = new UserInfo();
        user.setUserId(42);
        user.setToken("tk");
        UserCache.getInstance().saveUserInfo(user);
        Uri page = Uri.parse(UrlUtils.buildWebUrlWithUser("https://h5.example/page"));
        assertEquals("tk", page.getQueryParameter("token"));
        assertEquals("42", page.getQueryParameter("userId"));
        assertEquals("android", page.getQueryParameter("platform"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), page.getQueryParameter("packageName"));
        // An address that already names a userId keeps only its own value, so the list holds just
        // "7".
        Uri other = Uri.parse(UrlUtils.buildWebUrlWithUser("https://h5.example/page?userId=7"));
        assertEquals("[7]", other.getQueryParameters("userId").toString());
        // Clears the stored user so later tests start logged out.
        UserCache.getInstance().clearUserInfo();
    }
}

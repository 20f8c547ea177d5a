package backend;

import android.app.Application;

import com.elrebex.base.user.UserCache;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.PendingToolStore;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the job test classes share: one stand-in server per class, and before each test the app pointed at it, logged out. */
public abstract class StandInJobs {
    protected static StandInServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        app = RuntimeEnvironment.getApplication();
        StandInTests.pointAppAt(server);
        UserCache.getInstance().clearUserInfo();
        // the screens of earlier tests stay open: they would answer this test's events (a login resumes their pending save)
        ((List<?>) ReflectionHelpers.getField(BroadcastEventDispatcher.getInstance(), "eventReceivers")).clear();
        PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_NONE);
        ReflectionHelpers.setField(PendingToolStore.getInstance(), "loginDialog", null); // the one login sheet, still "shown" on an earlier test's screen, would show no more
        // the one preview dialog outlives its screen: its start button would drop this test's first tap within a second of the last test's
        ReflectionHelpers.setField(DesignEditManager.getInstance(), "previewDialog", null);
    }
}

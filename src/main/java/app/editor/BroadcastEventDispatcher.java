/*
 * Routes in-app events through one dynamically registered broadcast receiver and fans each event
 * out to a list of listener objects. The singleton registers that receiver once, when getInstance
 * first builds it. sendEvent stamps an intent with a fixed action, the app's package, an event
 * code and a per-process random token. The receiver drops any broadcast whose token does not
 * match, then calls each registered EventReceiver in list order.
 */
package app.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BroadcastEventDispatcher
{
    private static final String ACTION = "CUSTOM_RECEIVER_EVENT_ACTION";
    /**
     * Generated once per process, so only intents stamped by this process's sendEvent pass the
     * check in onReceive.
     */
    private static final String TOKEN = UUID.randomUUID().toString();

    private static BroadcastEventDispatcher instance;
    /**
     * Listeners stay referenced here until unregisterEventReceive removes them; the receiver walks
     * this list on every matching broadcast.
     */
    private List<EventReceiver> eventReceivers = new ArrayList<>();
    private BroadcastReceiver eventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(!TOKEN.equals(intent.getStringExtra("eventToken")))
            {
                return;
            }
            // A broadcast without an eventCode extra is delivered with code 0.
            int eventCode = intent.getIntExtra("eventCode", 0);
            // Indexes the live list and rereads its size on each pass, so a listener added during
            // dispatch is also called in the same round.
            for(int i = 0; i < eventReceivers.size(); i++)
            {
                EventReceiver eventReceiver = eventReceivers.get(i);
                eventReceiver.onEvent(eventCode, intent);
            }
        }
    };

    private BroadcastEventDispatcher()
    {
    }

    /**
     * Double-checked creation; registration runs inside the lock, right after construction, so the
     * broadcast receiver is registered once for the singleton.
     */
    public static BroadcastEventDispatcher getInstance()
    {
        if(instance == null)
        {
            synchronized(BroadcastEventDispatcher.class)
            {
                if(instance == null)
                {
                    instance = new BroadcastEventDispatcher();
                    instance.registerBroadcastReceiver();
                }
            }
        }
        return instance;
    }

    private void registerBroadcastReceiver()
    {
        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // Newer platforms get the overload with RECEIVER_NOT_EXPORTED; older ones use the plain
        // two-argument registration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            BaseApplication.getInstance().registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            BaseApplication.getInstance().registerReceiver(eventReceiver, intentFilter);
        }
    }

    /**
     * Mutates the caller's intent: its action, package and eventCode and eventToken extras are
     * overwritten.
     * Setting the package limits delivery to this app.
     */
    public void sendEvent(Intent intent, int eventCode)
    {
        intent.setAction(ACTION);
        intent.setPackage(BaseApplication.getInstance().getPackageName());
        intent.putExtra("eventCode", eventCode);
        intent.putExtra("eventToken", TOKEN);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Skips a listener already present, as judged by equals, so one listener is notified once per
     * event.
     */
    public void registerEventReceive(EventReceiver eventReceiver)
    {
        if(!eventReceivers.contains(eventReceiver))
        {
            eventReceivers.add(eventReceiver);
        }
    }

    public void unregisterEventReceive(EventReceiver eventReceiver)
    {
        eventReceivers.remove(eventReceiver);
    }

    public interface EventReceiver
    {
        void onEvent(int eventCode, Intent intent);
    }

    /**
     * Alias for sendEvent, with the same changes to the passed intent.
     */
    public void dispatch(Intent intent, int eventCode) { sendEvent(intent, eventCode); }
}

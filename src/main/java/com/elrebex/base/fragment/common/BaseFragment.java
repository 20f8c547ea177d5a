/*
 * Base for fragments: it inflates the layout named by getLayoutId, calls initView and then
 * initData once the host activity is created, and routes broadcast events to a subclass hook. The
 * order matters because onCreateView stores rootView before onActivityCreated runs, so subclasses
 * can look up views in initView. Each fragment registers with BroadcastEventDispatcher in onCreate
 * and unregisters in onDestroy. Every event it receives in between goes through onEvent to
 * handleActivityResult.
 */
package com.elrebex.base.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

import app.editor.BroadcastEventDispatcher;

public abstract class BaseFragment extends Fragment implements BroadcastEventDispatcher.EventReceiver
{
    protected Context context = null;
    protected View rootView = null;
    protected Bundle savedState = null;
    protected CompositeSubscription subscriptions = null;
    protected boolean viewCreated = false;

    /**
     * Walks the child fragment tree depth-first, skipping children that are not BaseFragment, and
     * returns true as soon as any descendant reports true.
     */
    public boolean hasActiveChildFragment()
    {
        List<Fragment> fragmentList = this.getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList)
        {
            if (!(fragment instanceof BaseFragment))
            {
                continue;
            }
            if (((BaseFragment) fragment).hasActiveChildFragment())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The context is cached once here and is not refreshed later.
        context = getContext();
        BroadcastEventDispatcher.getInstance().registerEventReceive(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // initView runs before initData, and both run before super, so views are set up before any
        // data is loaded.
        initView();
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BroadcastEventDispatcher.getInstance().unregisterEventReceive(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(this.getLayoutId(), container, false);
        this.viewCreated = true;
        return rootView;
    }

    public String getClassName()
    {
        return this.getClass().getName();
    }

    /**
     * Empty by default; subclasses override it to react to the events that onEvent forwards.
     */
    protected void handleActivityResult(int requestCode, Intent data)
    {
    }

    @Override
    public void onEvent(int requestCode, Intent data)
    {
        this.handleActivityResult(requestCode, data);
    }

    public void initView()
    {
    }

    public void initData()
    {
    }

    @LayoutRes
    public abstract int getLayoutId();
}

/*
 * Fragment base that ties each instance to the shared EventBus and drives setup from a subclass
 * layout id. onCreate records the context and registers the fragment as a receiver, onDestroy
 * unregisters it, and events delivered to onResult are passed on to handleResult. onCreateView
 * inflates getLayoutId(), and onActivityCreated then runs initView before initData, so both can
 * use rootView and context.
 */
package com.dalnevel.poster.fragment.common;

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

import com.dalnevel.poster.event.EventBus;

import java.util.List;

/**
 * Fragment实现基类
 *
 */

public abstract class BaseFragment extends Fragment implements EventBus.EventReceiver {
    /**
     * 实现类需要使用到
     */
    protected Context context = null;
    /**
     * Set by onCreateView and null before it runs.
     */
    protected View rootView = null;

    /**
     * 返回全限定名
     */
    public String getFragmentName() {
        return getClass().getName();
    }

    /**
     * 判断此Fragment的子Fragment中是否有继承自BaseFragment且hasBaseChildFragment()返回true的
     *
     * @return 有这样的ChildFragment返回true，否则返回false
     */
    public boolean hasBaseChildFragment() {
        // The recursion only yields true where some subclass overrides this method; with no
        // override anywhere in the tree, or with no children, the result is false.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).hasBaseChildFragment()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        handleResult(requestCode, data);
    }

    /**
     * 处理收到的事件
     */
    protected void handleResult(int requestCode, Intent intent) {

    }

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Runs after onCreateView, so rootView is already inflated when initView and initData are
     * called, both before the superclass call.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        initView();
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    ;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        EventBus.getInstance().registerEventReceive(this);
    }

    ;

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    ;

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed fragment receives no further
        // events.
        EventBus.getInstance().unregisterEventReceive(this);
    }

    ;

    /**
     * 初始化View
     */
    public void initView() {

    }

    /**
     * 初始化数据
     */
    public void initData() {

    }

}

/*
 * A bottom menu for an editing screen. It inflates a layout of nine bars, a toggle with its label,
 * a horizontal tool strip, a VIP button and a panel container, and sends every click to one
 * handler. Bar clicks go to a single listener as indices 0 to 8. The toggle expands or collapses
 * the tool strip over 500 ms, and the panel's requested visibility is reapplied once a collapse
 * finishes. Mode only decides whether the toggle and its label are shown.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.util.ExpandAnimator;
import com.dalnevel.poster.user.UserCache;

/**
 * 编辑页面底部菜单
 */
public class EditBottomMenuView extends LinearLayout implements View.OnClickListener {

    // 底部菜单模式
    public enum Mode {
        NORMAL ("normal"),
        TOOL ("tool");          // 工具模式

        /**
         * The name argument is never stored, so each constant's name() is still its identifier,
         * such as NORMAL.
         */
        Mode(String name) {
        }
    }

    private ImageView toggleButton;
    private TextView toggleLabel;
    private HorizontalScrollView toolScroll;

    private EditBarView editBar0;
    private EditBarView editBar1;
    private EditBarView editBar2;
    private EditBarView editBar3;
    private EditBarView editBar4;
    private EditBarView editBar5;
    private EditBarView editBar6;
    private EditBarView editBar7;
    private EditBarView editBar8;

    private ImageView vipButton;
    private FrameLayout panelContainer;
    private OnMenuSelectedListener listener;
    /**
     * Holds the last value passed to setPanelVisible. hidePanel leaves it unchanged, so
     * restorePanel can bring the panel back after the tools collapse.
     */
    private boolean showPanel = false;     // 面板是否显示
    private Mode mode = Mode.NORMAL;

    /**
     * This is the only constructor, taking the attribute set supplied when the view is built from
     * XML.
     */
    public EditBottomMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        // With attachToRoot set to true, the inflated views become children of this layout, so the
        // findViewById lookups below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.edit_bottom_menu_layout, this, true);

        toggleButton = findViewById(R.id.edit_toggle);
        toggleLabel = findViewById(R.id.edit_toggle_label);
        toolScroll = findViewById(R.id.edit_tool_bar);
        editBar0 = findViewById(R.id.edit0);
        editBar1 = findViewById(R.id.edit1);
        editBar2 = findViewById(R.id.edit2);
        editBar3 = findViewById(R.id.edit3);
        editBar4 = findViewById(R.id.edit4);
        editBar5 = findViewById(R.id.edit5);
        editBar6 = findViewById(R.id.edit6);
        editBar7 = findViewById(R.id.edit7);
        editBar8 = findViewById(R.id.edit8);

        // Bars 6 and 7 start out selected, and nothing else in this class changes their selected
        // state.
        editBar6.setSelected(true);
        editBar7.setSelected(true);

        vipButton = findViewById(R.id.edit_vip_button);
        panelContainer = findViewById(R.id.panel_container);
        LinearLayout editBarContainer = findViewById(R.id.edit_bottom_layout);

        toggleButton.setOnClickListener(this);
        editBar5.setOnClickListener(this);
        editBar1.setOnClickListener(this);
        editBar3.setOnClickListener(this);
        editBar2.setOnClickListener(this);
        editBar0.setOnClickListener(this);
        editBar4.setOnClickListener(this);
        editBar6.setOnClickListener(this);
        editBar7.setOnClickListener(this);
        editBar8.setOnClickListener(this);
        vipButton.setOnClickListener(this);

        // Applies the default NORMAL mode, so the toggle and its label start out visible.
        setMode(mode);
    }

    /**
     * Hides the panel without touching showPanel, so the requested state survives an expand.
     */
    private void hidePanel() {
        panelContainer.setVisibility(View.GONE);
    }

    private void restorePanel() {
        panelContainer.setVisibility(showPanel?View.VISIBLE:View.GONE);
    }

    /**
     * The index matches the number a bar reports through onMenuSelected. Any index outside 0 to 8
     * matches no case and is ignored.
     */
    public void setBarEnabled(int index, boolean enabled) {
        switch (index) {
            case 0:
                editBar0.setEnabled(enabled);
                break;
            case 1:
                editBar1.setEnabled(enabled);
                break;
            case 2:
                editBar2.setEnabled(enabled);
                break;
            case 3:
                editBar3.setEnabled(enabled);
                break;
            case 4:
                editBar4.setEnabled(enabled);
                break;
            case 5:
                editBar5.setEnabled(enabled);
                break;
            case 6:
                editBar6.setEnabled(enabled);
                break;
            case 7:
                editBar7.setEnabled(enabled);
                break;
            case 8:
                editBar8.setEnabled(enabled);
                break;
        }
    }

    /**
     * restorePanel reads showPanel only when its delayed task runs, so a call made during a
     * collapse animation decides the final state.
     */
    public void setPanelVisible(boolean isShow) {
        this.showPanel = isShow;
        panelContainer.setVisibility(showPanel?View.VISIBLE:View.GONE);
    }

    /**
     * Takes a View visibility constant. As in setBarEnabled, an index outside 0 to 8 does nothing.
     */
    public void setBarVisibility(int index, int visibility) {
        switch (index) {
            case 0:
                editBar0.setVisibility(visibility);
                break;
            case 1:
                editBar1.setVisibility(visibility);
                break;
            case 2:
                editBar2.setVisibility(visibility);
                break;
            case 3:
                editBar3.setVisibility(visibility);
                break;
            case 4:
                editBar4.setVisibility(visibility);
                break;
            case 5:
                editBar5.setVisibility(visibility);
                break;
            case 6:
                editBar6.setVisibility(visibility);
                break;
            case 7:
                editBar7.setVisibility(visibility);
                break;
            case 8:
                editBar8.setVisibility(visibility);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. The VIP button opens login for a guest, and the VIP page
        // only for a user who is logged in.
        if (v == vipButton) {
            if (!UserCache.getInstance().isUserLogin()) {
                // 跳转到登录页
                LoginActivity.start(getContext());
            } else {
                // 跳转到vip页 vippage_edit_bottom_bar
                VipActivity.start(getContext(), "vippage_edit_bottom_bar");
            }
        } else if (v == toggleButton) {
            // The tool strip expands when it is GONE and collapses when it has any other
            // visibility.
            setExpand(toolScroll.getVisibility() == View.GONE);
        } else if (v == editBar4) {
            // If no listener is set, the click is dropped. Each bar passes its own number.
            if (this.listener != null) {
                this.listener.onMenuSelected(4);
            }
        } else if (v == editBar3) {
            if (this.listener != null) {
                this.listener.onMenuSelected(3);
            }
        } else if (v == editBar2) {
            if (this.listener != null) {
                this.listener.onMenuSelected(2);
            }
        } else if (v == editBar0) {
            if (this.listener != null) {
                this.listener.onMenuSelected(0);
            }
        } else if (v == editBar5) {
            if (this.listener != null) {
                this.listener.onMenuSelected(5);
            }
        } else if (v == editBar1) {
            if (this.listener != null) {
                this.listener.onMenuSelected(1);
            }
        } else if (v == editBar6) {
            if (this.listener != null) {
                this.listener.onMenuSelected(6);
            }
        }else if (v == editBar7) {
            if (this.listener != null) {
                this.listener.onMenuSelected(7);
            }
        }else if (v == editBar8) {
            if (this.listener != null) {
                this.listener.onMenuSelected(8);
            }
        }
    }

    /**
     * 设置工具是否展开
     */
    public void setExpand(boolean expand) {
        // Expanding hides the panel at once and forces NORMAL mode. The second, delayed hide
        // undoes a restorePanel still pending from an earlier collapse. For example, a collapse at
        // 0 ms queues a restore at 500 ms, and an expand at 100 ms queues a hide at 600 ms, which
        // wins.
        if (expand) {
            panelContainer.setVisibility(View.GONE);
            setMode(Mode.NORMAL);
            ExpandAnimator.expand(toolScroll, toggleButton, toggleLabel, 500L);
            DesignApplication.getInstance().postDelayed(()->{
                hidePanel();
            }, 500L);
        }else{
            // After the 500 ms collapse the panel takes its showPanel state again. If
            // setPanelVisible(true) was called before the expand, the panel reappears.
            ExpandAnimator.collapse(toolScroll, toggleButton, toggleLabel, 500L);
            DesignApplication.getInstance().postDelayed(()->{
                restorePanel();
            }, 500L);
        }
    }

    /**
     * 设置模式
     */
    public void setMode(Mode mode) {
        // TOOL hides the toggle and its label, so the strip cannot be expanded or collapsed from
        // the UI. setExpand(true) switches back to NORMAL.
        this.mode = mode;
        if (mode == Mode.NORMAL) {
            toggleButton.setVisibility(View.VISIBLE);
            toggleLabel.setVisibility(View.VISIBLE);
        }else if (mode == Mode.TOOL) {
            toggleButton.setVisibility(View.GONE);
            toggleLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Only one listener is kept. A new one replaces the old, and null stops forwarding.
     */
    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bar index 0 to 8, the same numbering that setBarEnabled and setBarVisibility
     * use.
     */
    public interface OnMenuSelectedListener {
        void onMenuSelected(int index);
    }
}

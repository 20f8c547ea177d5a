/*
 * Extends TitleBar with a row of edit tool buttons placed in its content area, and maps each
 * button click to an integer index for an OnEditBtnClickListener. setToolsMode and setActionState
 * choose which buttons are shown for an editing mode or a background-selection state, and
 * allVisible in setToolsMode overrides the mode's choice. The remove-watermark button also depends
 * on removeWmkDisplayEnabled and on the user's VIP status from UserCache, and the feature button
 * depends on DesignActions. Every button field is assigned in initView, so the other methods need
 * it to have run first.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.EditActivity;
import com.dalnevel.poster.edit.model.CanvasBackground;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.k.DesignActions;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.user.UserCache;

public class EditTitleBar extends TitleBar {
    private EditBarView btnItem0;
    private EditBarView btnItem1;
    private EditBarView btnItem2;
    private EditBarView btnItem4;
    private EditBarView btnItem5;
    private EditBarView btnItem6;
    private EditBarView btnItem7;
    private OnEditBtnClickListener clickListener;
    private EditBarView featureBtn;
    private EditBarView removeWmkBtn;
    /**
     * Starts true; written by setEditRemoveWmkDisplay and read by mode 0 of setToolsMode.
     */
    private boolean removeWmkDisplayEnabled = true;
    private ViewGroup toolsContainer;

    public enum BgSelectState {
        SELECT_BG_PHOTO(0),
        SHOW_BG_SELECTOR(1),
        SELECT_BG_COLOR(2);

        BgSelectState(int index) {
        }
    }

    public interface OnEditBtnClickListener {
        /**
         * The int is the button's index as assigned in onClick.
         */
        void onEditBtnClick(View view, int i);
    }

    public EditTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(AttributeSet attrs) {
        super.initView(attrs);
        // The base title text is hidden and the content container shown so the tools row takes its
        // place.
        this.titleText.setVisibility(GONE);
        this.contentContainer.setVisibility(VISIBLE);
        this.toolsContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_title_bar_edit_content, this, false);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // Before layout, rightText's width is still zero, so this first margin is provisional; the
        // layout listener below recomputes it as that view's width plus 16 dp each time the view
        // is laid out.
        lp.rightMargin = this.rightText.getWidth() + DensityUtils.dpToPx(16.0f);
        this.rightText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int margin = v.getWidth() + DensityUtils.dpToPx(16.0f);
                // Setting layout params asks for a new layout, so it is done only when the margin
                // differs; this stops repeated layout passes from triggering each other.
                if (lp.rightMargin != margin) {
                    lp.rightMargin = margin;
                    toolsContainer.setLayoutParams(lp);
                }
            }
        });
        this.contentContainer.addView(this.toolsContainer, lp);
        LinearLayout toolsLayout = (LinearLayout) this.toolsContainer.findViewById(R.id.layout_content);
        this.btnItem4 = (EditBarView) this.toolsContainer.findViewById(R.id.item_4);
        this.btnItem0 = (EditBarView) this.toolsContainer.findViewById(R.id.item_0);
        this.btnItem5 = (EditBarView) this.toolsContainer.findViewById(R.id.item_5);
        this.btnItem2 = (EditBarView) this.toolsContainer.findViewById(R.id.item_2);
        this.btnItem1 = (EditBarView) this.toolsContainer.findViewById(R.id.item_1);
        this.btnItem6 = (EditBarView) this.toolsContainer.findViewById(R.id.item_6);
        this.featureBtn = (EditBarView) this.toolsContainer.findViewById(R.id.item_feature);
        this.btnItem7 = (EditBarView) this.toolsContainer.findViewById(R.id.item_7);
        this.removeWmkBtn = (EditBarView) this.toolsContainer.findViewById(R.id.item_remove_wmk);
        // Every button reports to this view's onClick, which turns it into an index.
        this.btnItem2.setOnClickListener(this);
        this.btnItem1.setOnClickListener(this);
        this.btnItem0.setOnClickListener(this);
        this.btnItem4.setOnClickListener(this);
        this.btnItem5.setOnClickListener(this);
        this.btnItem6.setOnClickListener(this);
        this.btnItem7.setOnClickListener(this);
        this.removeWmkBtn.setOnClickListener(this);
        this.featureBtn.setOnClickListener(this);
        // Starts in mode 0 with items 0 and 1 disabled; callers enable them through
        // setItem0Enabled and setItem1Enabled.
        setToolsMode(0, false);
        this.btnItem0.setEnabled(false);
        this.btnItem1.setEnabled(false);
    }

    public void setItem1Enabled(boolean enabled) {
        this.btnItem1.setEnabled(enabled);
    }

    public void setItem0Enabled(boolean enabled) {
        this.btnItem0.setEnabled(enabled);
    }

    /**
     * Mode 0 shows items 0, 1 and 7; modes 1 to 3 add items 2, 4 and 5; mode 4 shows only items 0,
     * 1 and 2. Any other mode leaves visibility as it was, apart from the allVisible override.
     */
    public void setToolsMode(int mode, boolean allVisible) {
        switch (mode) {
            case 0:
                this.btnItem2.setVisibility(GONE);
                this.btnItem1.setVisibility(VISIBLE);
                this.btnItem0.setVisibility(VISIBLE);
                this.btnItem4.setVisibility(GONE);
                this.btnItem5.setVisibility(GONE);
                this.btnItem6.setVisibility(GONE);
                this.btnItem7.setVisibility(VISIBLE);
                // In mode 0 these two buttons are only ever shown, never hidden, so when their
                // conditions fail they keep whatever visibility they had before.
                if (!UserCache.getInstance().isVip() && this.removeWmkDisplayEnabled) {
                    this.removeWmkBtn.setVisibility(VISIBLE);
                }
                if (DesignActions.getInstance().isFeatureEnabled()) {
                    this.featureBtn.setVisibility(VISIBLE);
                }
                break;
            case 1:
            case 2:
            case 3:
                this.btnItem2.setVisibility(VISIBLE);
                this.btnItem1.setVisibility(VISIBLE);
                this.btnItem0.setVisibility(VISIBLE);
                this.btnItem4.setVisibility(VISIBLE);
                this.btnItem5.setVisibility(VISIBLE);
                this.btnItem6.setVisibility(GONE);
                this.btnItem7.setVisibility(VISIBLE);
                this.removeWmkBtn.setVisibility(GONE);
                this.featureBtn.setVisibility(GONE);
                break;
            case 4:
                this.btnItem2.setVisibility(VISIBLE);
                this.btnItem1.setVisibility(VISIBLE);
                this.btnItem0.setVisibility(VISIBLE);
                this.btnItem4.setVisibility(GONE);
                this.btnItem5.setVisibility(GONE);
                this.btnItem6.setVisibility(GONE);
                this.btnItem7.setVisibility(GONE);
                this.removeWmkBtn.setVisibility(GONE);
                this.featureBtn.setVisibility(GONE);
                break;
        }
        // When allVisible is true the result matches modes 1 to 3, whatever the mode.
        if (allVisible) {
            this.btnItem2.setVisibility(VISIBLE);
            this.btnItem1.setVisibility(VISIBLE);
            this.btnItem0.setVisibility(VISIBLE);
            this.btnItem4.setVisibility(VISIBLE);
            this.btnItem5.setVisibility(VISIBLE);
            this.btnItem6.setVisibility(GONE);
            this.btnItem7.setVisibility(VISIBLE);
            this.removeWmkBtn.setVisibility(GONE);
            this.featureBtn.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the listener gets an index only for tool
        // buttons, where the index equals the item number, 8 means remove-watermark and 9 means
        // the feature button. Other views are ignored.
        super.onClick(v);
        if (this.clickListener != null) {
            if (this.btnItem2 == v) {
                this.clickListener.onEditBtnClick(v, 2);
            } else if (this.btnItem1 == v) {
                this.clickListener.onEditBtnClick(v, 1);
            } else if (this.btnItem0 == v) {
                this.clickListener.onEditBtnClick(v, 0);
            } else if (this.btnItem4 == v) {
                this.clickListener.onEditBtnClick(v, 4);
            } else if (this.btnItem5 == v) {
                this.clickListener.onEditBtnClick(v, 5);
            } else if (this.btnItem6 == v) {
                this.clickListener.onEditBtnClick(v, 6);
            } else if (this.btnItem7 == v) {
                this.clickListener.onEditBtnClick(v, 7);
            } else if (this.removeWmkBtn == v) {
                this.clickListener.onEditBtnClick(v, 8);
            } else if (this.featureBtn == v) {
                this.clickListener.onEditBtnClick(v, 9);
            }
        }
    }

    public void setOnEditBtnClickListener(OnEditBtnClickListener listener) {
        this.clickListener = listener;
    }

    public void setActionState(BgSelectState state) {
        // Every state hides items 2, 4 and 5 and the remove-watermark and feature buttons, and
        // shows items 0 and 1; the states differ only in items 6 and 7.
        switch (state) {
            case SELECT_BG_COLOR:
                this.btnItem2.setVisibility(GONE);
                this.btnItem1.setVisibility(VISIBLE);
                this.btnItem0.setVisibility(VISIBLE);
                this.btnItem4.setVisibility(GONE);
                this.btnItem5.setVisibility(GONE);
                this.btnItem6.setVisibility(GONE);
                this.btnItem7.setVisibility(VISIBLE);
                this.removeWmkBtn.setVisibility(GONE);
                this.featureBtn.setVisibility(GONE);
                return;
            case SELECT_BG_PHOTO:
                this.btnItem2.setVisibility(GONE);
                this.btnItem1.setVisibility(VISIBLE);
                this.btnItem0.setVisibility(VISIBLE);
                this.btnItem4.setVisibility(GONE);
                this.btnItem5.setVisibility(GONE);
                this.btnItem6.setVisibility(VISIBLE);
                this.btnItem7.setVisibility(VISIBLE);
                this.removeWmkBtn.setVisibility(GONE);
                this.featureBtn.setVisibility(GONE);
                return;
            case SHOW_BG_SELECTOR:
                this.btnItem2.setVisibility(GONE);
                this.btnItem1.setVisibility(VISIBLE);
                this.btnItem0.setVisibility(VISIBLE);
                this.btnItem4.setVisibility(GONE);
                this.btnItem5.setVisibility(GONE);
                // Only this state disables items 0 and 1, and this method never enables them
                // again, so callers must use setItem0Enabled and setItem1Enabled.
                this.btnItem1.setEnabled(false);
                this.btnItem0.setEnabled(false);
                this.btnItem7.setVisibility(GONE);
                this.removeWmkBtn.setVisibility(GONE);
                this.featureBtn.setVisibility(GONE);
                Context tmp = getContext();
                // Item 6 is set from the current page's background only when the context is an
                // EditActivity with a loaded page model; otherwise it keeps its previous
                // visibility.
                if (tmp instanceof EditActivity) {
                    CanvasEditor controller = ((EditActivity) tmp).getCanvasController();
                    if (controller != null && controller.getPageModel() != null) {
                        CanvasBackground background = controller.getPageModel().data.background;
                        // Item 6 is shown only for a background whose texture uri is not empty and
                        // whose mode is not "repeat"; a missing background, an empty uri or a
                        // repeating texture hides it.
                        if (background == null || TextUtils.isEmpty(background.texture.uri) || "repeat".equals(background.texture.mode)) {
                            this.btnItem6.setVisibility(GONE);
                            return;
                        } else {
                            this.btnItem6.setVisibility(VISIBLE);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.backButton.setEnabled(enabled);
        this.rightText.setEnabled(enabled);
        // Only the direct children of toolsContainer are visited by this loop; deeper descendants
        // are not touched here.
        int size = this.toolsContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = this.toolsContainer.getChildAt(i);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * The flag is also kept for setToolsMode; VIP users never get the button from this method,
     * whatever the flag says.
     */
    public void setEditRemoveWmkDisplay(boolean displayWmkBtn) {
        this.removeWmkDisplayEnabled = displayWmkBtn;
        if (!displayWmkBtn) {
            setEditRemoveWmkVisibility(false);
        } else if (UserCache.getInstance().isVip()) {
            setEditRemoveWmkVisibility(false);
        } else {
            setEditRemoveWmkVisibility(true);
        }
    }

    /**
     * Sets visibility directly, without checking the flag or VIP status.
     */
    public void setEditRemoveWmkVisibility(boolean visible) {
        this.removeWmkBtn.setVisibility(visible ? VISIBLE : GONE);
    }
}

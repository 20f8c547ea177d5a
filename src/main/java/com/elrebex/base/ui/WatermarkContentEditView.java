/*
 * Keeps a list of ContentItem records and shows them in a vertical RecyclerView through the inner
 * adapter, which reads the outer list directly. An item's enabled flag marks whether it is on the
 * canvas. New items come from WatermarkContentPopup through onContentAdded. Select, deselect,
 * delete and text edits are reported to ContentEditListener with the item's index among selected
 * items, found by counting enabled items before it. Counts and limits are read from the
 * WatermarkController singleton on each click. setParentActivity must be called before the popup
 * can show, and setContentEditListener before any change reaches the canvas.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.editor.WatermarkController;
import app.popup.WatermarkContentPopup;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * List of watermark text items. Selecting or deselecting an item adds it to or removes it from the
 * canvas, within the min/max limits given by WatermarkController.
 */
public class WatermarkContentEditView extends FrameLayout implements WatermarkContentPopup.OnAddContentListener {

    /**
     * Filled by WatermarkContentEditView_ViewBinding in the constructor, not by the adapter or any
     * setter.
     */
    @BindView(R.id.rv_content)
    RecyclerView mContentRecyView = null;

    private Activity parentActivity = null;
    /**
     * Stays null until setContentList or onContentAdded runs; the adapter treats null as an empty
     * list.
     */
    private List<ContentItem> contentList = null;

    /**
     * Created on the first add tap and reused after that, so the listener is attached only once.
     */
    private WatermarkContentPopup addContentWindow = null;
    private ContentEditListener contentEditListener = null;

    public WatermarkContentEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkContentEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two-argument inflate attaches the layout to this view, so the binding below can find
        // rv_content and tv_add_content in it.
        LayoutInflater.from(context).inflate(R.layout.view_watermark_content_edit, this);

        // Must run after the inflate and before mContentRecyView is used on the next lines,
        // because it is what assigns that field.
        new WatermarkContentEditView_ViewBinding(this, this);

        mContentRecyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mContentRecyView.setAdapter(new ContentAdapter());
        // Passes 6 dp, converted to pixels, as the second and fourth spacing values.
        mContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, DisplayUtils.dpToPx(6.0F), 0, DisplayUtils.dpToPx(6.0F)));
    }

    public void setContentEditListener(ContentEditListener listener) {
        contentEditListener = listener;
    }

    public void setContentList(List<ContentItem> list) {
        // Copies the items into its own list, so changes the caller makes to its list later are
        // not seen here.
        if (contentList == null) {
        contentList = new ArrayList<>();
        }
        contentList.clear();
        contentList.addAll(list);

        // With no RecyclerView or adapter, the copied list is still kept and is read when an
        // adapter binds later.
        if (mContentRecyView == null || mContentRecyView.getAdapter() == null) return;
        mContentRecyView.getAdapter().notifyDataSetChanged();
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    /**
     * Clicks reach this through the binding's debounced listener.
     */
    @OnClick(R.id.tv_add_content)
    public void onAddMoreClick() {
        if (addContentWindow == null) {
            addContentWindow = new WatermarkContentPopup(getContext());
            addContentWindow.setOnAddContentListener(this);
        }
        // Without a parent activity the popup is created but not shown, because its anchor is that
        // activity's decor view.
        if (parentActivity != null) {
            addContentWindow.showAtLocation(
                    parentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0
            );
        }
    }

    /**
     * Items added here start unselected, so the canvas listener hears nothing until the user
     * selects them.
     */
    @Override
    public void onContentAdded(String text, Bitmap bitmap) {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        // The new item goes at the end, so its index is the old size, which is used for the insert
        // notification and the scroll.
        int index = contentList.size();
        ContentItem item = new ContentItem();
        item.text = text;
        item.bitmap = bitmap;
        item.enabled = false;
        contentList.add(item);

        if (mContentRecyView == null || mContentRecyView.getAdapter() == null) {
            return;
        }
        mContentRecyView.getAdapter().notifyItemInserted(index);
        mContentRecyView.scrollToPosition(index);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Android also calls this when an ancestor's visibility changes; the visibility argument
        // is then the ancestor's new state.
        super.onVisibilityChanged(changedView, visibility);
        // When this view is hidden, the add window is closed and the keyboard is dismissed so
        // neither stays over other screens.
        if (visibility != VISIBLE) {
            if (addContentWindow != null && addContentWindow.isShowing()) {
                addContentWindow.dismiss();
            }
            if (parentActivity != null) {
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parentActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Every idx here is a position among selected items, which are the canvas slots, not a
     * position in the full list.
     */
    public interface ContentEditListener {
        void onSlotInserted(int idx, String text, Bitmap thumb);
        void onSlotRemoved(int idx);
        void onSlotTextChanged(int idx, String text);
    }

    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {

        class ContentViewHolder extends RecyclerView.ViewHolder {
            ImageView selectIcon = null;
            ImageView thumbView = null;
            EditText textEdit = null;
            ImageView deleteIcon = null;

            TextWatcher textWatcher = null;

            public ContentViewHolder(View itemView) {
                super(itemView);

                selectIcon = itemView.findViewById(R.id.iv_select);
                thumbView = itemView.findViewById(R.id.iv_thumb);
                textEdit = itemView.findViewById(R.id.tv_text);
                deleteIcon = itemView.findViewById(R.id.iv_delete);


                // Text stays non-focusable until bind makes it editable.
                textEdit.setFocusable(false);
                textEdit.setFocusableInTouchMode(false);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
            // Guards against binding a position the list no longer holds, such as after the list
            // was replaced.
            if (contentList == null || position >= contentList.size()) {
                return;
            }
            ContentItem item = contentList.get(position);

            // The icon's selected state is the only visual copy of enabled, and the click handler
            // flips the two together.
            holder.selectIcon.setSelected(item.enabled);
            if (item.bitmap != null) {
                holder.thumbView.setImageBitmap(item.bitmap);
            } else {
                holder.thumbView.setImageResource(R.drawable.ic_placeholder_white);
            }
            holder.textEdit.setText(item.text);
            // Made editable only once an item's text is in place.
            holder.textEdit.setFocusable(true);
            holder.textEdit.setFocusableInTouchMode(true);
            // Holders are recycled, so the old watcher must be removed or edits would write into a
            // previous item.
            if (holder.textWatcher != null) {
                holder.textEdit.removeTextChangedListener(holder.textWatcher);
            }
            // The watcher captures the holder, not the bound position, so it keeps working after
            // rows shift.
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Looks up the item by the holder's current position, not the bound position,
                    // because items can shift after a delete.
                    ContentItem editItem = contentList.get(holder.getLayoutPosition());
                    // Skips the setText echo made by bind, so binding does not report an edit.
                    if (TextUtils.equals(editItem.text, s.toString())) {
                        return;
                    }
                    editItem.text = s.toString();
                    if (editItem.enabled) {
                        // 计算该项在已选项中的序号
                        int idx = 0;
                        // idx is the number of selected items before this one, which is the item's
                        // index among the canvas elements the listener tracks. For example, if
                        // items 0 and 2 are selected and this is item 3, idx is 2.
                        for (int i = 0; i< holder.getLayoutPosition(); ++i) {
                            if (contentList.get(i).enabled) {
                                idx ++;
                            }
                        }

                        if (contentEditListener != null) {
                            contentEditListener.onSlotTextChanged(idx, editItem.text);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.textEdit.addTextChangedListener(holder.textWatcher);

            holder.selectIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time so a row moved by an earlier delete still
                    // maps to the right item.
                    ContentItem selectItem = contentList.get(holder.getLayoutPosition());
                    // 计算该项在已选项中的序号
                    int idx = 0;
                    // Counts enabled items before this one, giving the slot index this item takes
                    // or holds.
                    for (int i=0; i<holder.getLayoutPosition(); ++i) {
                        if (contentList.get(i).enabled) {
                            idx ++;
                        }
                    }

                    if (!selectItem.enabled) {
                        // limit[0] is the minimum and limit[1] the maximum count of selected
                        // elements, compared against the canvas selection size.
                        int[] limit = WatermarkController.getInstance().getContentNumRange();
                        int size = WatermarkController.getInstance().getSlots().size();
                        // Below the maximum, the item is inserted at idx and the flip below marks
                        // it selected.
                        if (size < limit[1]) {
                            if (contentEditListener != null) {
                                contentEditListener.onSlotInserted(idx, selectItem.text, selectItem.bitmap);
                            }
                        } else if (size == limit[1]) {
                            // 如果刚好到最大值，取消最后一个已选项
                            if (contentEditListener != null) {
                                // removeIdx is the slot to drop after the insert. Example with max
                                // 3 and 3 slots: idx 3 inserts at the end, so the slot before it,
                                // 2, is removed; idx 1 inserts in the middle, so the old last
                                // slot, now at 3, is removed; an idx beyond the slot count removes
                                // nothing.
                                int removeIdx = WatermarkController.getInstance().getSlots().size();
                                if (idx == removeIdx) {
                                    removeIdx = idx - 1;
                                } else if (idx > removeIdx) {
                                    removeIdx = -1;
                                }
                                contentEditListener.onSlotInserted(idx, selectItem.text, selectItem.bitmap);
                                if (removeIdx >= 0) {
                                    // Scans from the end for the last selected item. The clicked
                                    // item is not yet enabled at this point, so it is never the
                                    // one cleared.
                                    for (int i=contentList.size()-1; i>=0; --i) {
                                        if (contentList.get(i).enabled) {
                                            contentList.get(i).enabled = false;
                                            // Redraws that row so its select icon matches the
                                            // cleared flag.
                                            notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                    // Sent after the insert, so removeIdx refers to slot positions
                                    // that already include the new item.
                                    contentEditListener.onSlotRemoved(removeIdx);
                                }
                            }
                        } else {
                            // Reached when the canvas already holds more slots than the maximum.
                            ToastUtils.showToastWithAppContext("太多了");
                        }
                    } else {
                        // Deselecting is refused once the canvas holds the minimum number of
                        // elements.
                        int[] limit = WatermarkController.getInstance().getContentNumRange();
                        // At or below the minimum slot count, the early return leaves both the
                        // item and the canvas unchanged.
                        if (WatermarkController.getInstance().getSlots().size() <= limit[0]) {
                            ToastUtils.showToastWithAppContext("还是留一些吧");
                            return;
                        }
                        // A deselected item's slot index is idx, because only items before it are
                        // counted.
                        if (contentEditListener != null) {
                            contentEditListener.onSlotRemoved(idx);
                        }
                    }
                    // The icon and the model are flipped only after the listener calls, so the
                    // early returns above leave both unchanged.
                    holder.selectIcon.setSelected(!holder.selectIcon.isSelected());
                    selectItem.enabled = holder.selectIcon.isSelected();
                }
            });
            holder.deleteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION while the row is being removed, and a
                    // tap in that state is ignored.
                    int pos = holder.getAdapterPosition(), idx = 0;
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Deleting a selected item counts as a deselect, so the same minimum applies.
                    if (contentList.get(pos).enabled) {
                        int[] limit = WatermarkController.getInstance().getContentNumRange();
                        if (WatermarkController.getInstance().getSlots().size() <= limit[0]) {
                            ToastUtils.showToastWithAppContext("还是留一些吧");
                            return;
                        }
                    }

                    // idx must be counted before the remove, while the items before pos are still
                    // in place.
                    for (int i = 0; i < pos; ++i) if (contentList.get(i).enabled) idx ++;
                    // The removed item's flag decides whether the canvas is told; an unselected
                    // item is dropped only from the list.
                    boolean wasEnabled = contentList.remove(pos).enabled;
                    notifyItemRemoved(pos);
                    if (contentEditListener != null && wasEnabled) {
                        contentEditListener.onSlotRemoved(idx);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watermark_selected_content, parent, false);
            return new ContentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero rows instead of failing.
            return contentList == null ? 0 : contentList.size();
        }
    }

    /**
     * Mutable record shared between the list and the adapter. The adapter writes text and enabled
     * in place as the user edits and selects.
     */
    public static class ContentItem {
        public String text = "";
        public Bitmap bitmap = null;
        public boolean enabled = false;
    }
}

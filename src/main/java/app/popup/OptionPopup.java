/*
 * Bottom-sheet list of text options built through OptionBuilder. build copies the builder's items,
 * listener, cancel label, text color and cancel flag into the popup. initContent then inflates one
 * text row per item, with a 1px divider between rows, plus an optional cancel row set apart by a
 * 10dp grey gap. Item taps report the label, index and extra object to the OptionListener without
 * closing the popup; the cancel row closes the popup first and then calls onCancel.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.elrebex.base.R;
import com.elrebex.base.ui.popupWindow.BasePopupWindow;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项弹窗
 */
public class OptionPopup extends BasePopupWindow {

    private List<OptionItem> items;
    private OptionListener listener;
    private String cancelLabel;
    private int textColor;
    private boolean showCancel;
    private LinearLayout container;//容器
    /**
     * Passed back unchanged with every item click.
     */
    private Object extra;

    @Override
    public void initContent() {
        View contentView = View.inflate(context, R.layout.layout_option_pop_window, null);

        container = (LinearLayout) contentView.findViewById(R.id.ll_pop_container);

        // With no items, only the cancel row is added, and only if enabled.
        if (items != null && items.size() > 0) {//根据数据创建弹窗
            for (int i = 0; i < items.size(); i++) {
                View line = null;
                // A divider goes before every row except the first, so n items give n−1 dividers;
                // for example, three items give two.
                if (i != 0) {
                    line = new View(context);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(context.getResources().getColor(R.color.line_color));
                }
                final OptionItem item = items.get(i);
                TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.include_option_window_item,
                        container, false);
                // 设置属性
                itemView.setText(item.text);
                itemView.setTag(item.tag);
                itemView.setTextColor(textColor);

                // A trailing icon is shown only when iconRes is non-zero, and its size comes
                // directly from iconWidth and iconHeight.
                if (item.iconRes != 0) {
                    Drawable drawable = context.getResources().getDrawable(item.iconRes);
                    drawable.setBounds(0, 0, item.iconWidth, item.iconHeight);
                    itemView.setCompoundDrawables(null, null, drawable, null);
                }
                // The loop index is copied into a final local so the click listener can capture
                // the row's position.
                final int position = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(OptionPopup.this, item.text, position, extra);
                        }
                    }
                });
                if (line != null) {
                    // Each divider keeps a reference to the row that follows it in its tag.
                    line.setTag(itemView);
                    container.addView(line);
                }
                container.addView(itemView);
            }
        }
        if (showCancel) {
            View cancelLine = new View(context);
            cancelLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(10)));
            cancelLine.setBackgroundColor(FormatUtils.toColorInt("#e6e6e6"));
            container.addView(cancelLine);

            TextView cancelView = (TextView) LayoutInflater.from(context).inflate(R.layout.include_option_window_item, container, false);
            // A null label falls back to the cancel string resource.
            cancelView.setText(cancelLabel == null ? context.getResources().getString(R.string.cancel) : cancelLabel);
            cancelView.setTextColor(textColor);
            container.addView(cancelView);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the onCancel callback.
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        // Uses the material bottom-sheet dialog animation for showing and hiding.
        setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_bottom_window_common));
    }

    private OptionPopup(OptionBuilder builder) {
        super(builder.context);

        // Fields are copied before initContent runs because the rows are built from them. Later
        // additions to the builder add no rows to this popup.
        this.items = builder.items;
        this.listener = builder.listener;
        this.cancelLabel = builder.cancelText;
        this.textColor = builder.textColor;
        this.showCancel = builder.showCancel;

        initContent();
    }


    public interface OptionListener {
        void onItemClick(OptionPopup popup, String label, int position, Object extra);

        void onCancel();
    }

    public static class OptionItem {
        public String text;
        @DrawableRes
        public int iconRes;
        public int iconWidth;
        public int iconHeight;

        private Object tag;
    }

    public static final class OptionBuilder {
        private Context context;
        private List<OptionItem> items;
        private OptionListener listener;
        private String cancelText;
        private int textColor;
        /**
         * The cancel row is shown unless setShowCancel(false) is called.
         */
        private boolean showCancel = true;

        public OptionBuilder(Context context) {
            this.context = context;
            this.textColor = FormatUtils.toColorInt("#333333");
        }

        public OptionBuilder addItem(String label) {
            // The list is created on the first added item, so a builder with no items leaves it
            // null, which initContent treats as empty.
            if (items == null) {
                items = new ArrayList<>();
            }

            OptionItem optionItem = new OptionItem();
            // A null label becomes an empty string, so onItemClick never receives null as the
            // label.
            optionItem.text = label == null ? "" : label;
            items.add(optionItem);
            return this;
        }

        public OptionPopup build() {
            // Each call builds a new popup with fresh views from the builder's current state.
            return new OptionPopup(this);
        }

        public OptionBuilder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public OptionBuilder setListener(OptionListener listener) {
            this.listener = listener;

            return this;
        }

    }
}

/*
 * Lists search history entries with a delete button, styled light or dark by the mode fixed at
 * construction. setHistory replaces the whole list. Each bind resets every icon, color and
 * visibility on the reused view before filling in the text, and entries of the keyword response
 * type get their own icon and no delete button. Tapping delete removes a database-backed entry
 * from storage and from the list. It then reports a "delete" event through dispatchItemEvent with
 * the view, entry and position. getItem and getItemAt give positional access to the same list.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.viewholder.BaseViewHolder;
import com.dalnevel.poster.db.entity.SearchHistoryItem;
import com.dalnevel.poster.response.SearchKeyWordResponse;
import com.dalnevel.poster.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public final class SearchHistoryAdapter
        extends BaseRecyclerAdapter<SearchHistoryAdapter.StickySearchHistoryViewHolder> {

    /**
     * Gives instance access to the two mode values, so callers can write
     * SearchHistoryAdapter.Constants.getDefaultType(); the static initializer creates the instance
     * held in the Constants field.
     */
    public static final class Constants {

        private Constants() {
        }

        public final int getSelectedType() {
            return SelectedType;
        }

        public final int getDefaultType() {
            return DefaultType;
        }
    }

    public static final SearchHistoryAdapter.Constants Constants;

    private static final int DefaultType = 0;

    private static final int SelectedType = 1;

    /**
     * Compared with DefaultType (0) on each bind; any other value, SelectedType (1) included, gets
     * white text on a dark background.
     */
    private final int mode;

    private final ArrayList<SearchHistoryItem> historyItems;

    /**
     * Position -1 maps to null; unlike getItemAt, every other position is read from the list
     * directly.
     */
    @Override
    public Object getItem(int position) {
        if (position == -1) {
            return null;
        } else {
            return (this.historyItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return this.historyItems.size();
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public final SearchHistoryItem getItemAt(int position) {
        return this.historyItems != null && position >= 0 && position < this.historyItems.size()
                ? this.historyItems.get(position) : (SearchHistoryItem) null;
    }

    public final int getMode() {
        return this.mode;
    }

    @Override
    public SearchHistoryAdapter.StickySearchHistoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131427515, parent, false);

        return new StickySearchHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchHistoryAdapter.StickySearchHistoryViewHolder holder, int position) {
        SearchHistoryItem item = this.historyItems.get(position);
        holder.bindItem(item);
    }

    /**
     * The same list object is kept and refilled, so a reference taken through getHistoryItems
     * keeps tracking what the adapter shows.
     */
    public final void setHistory(List<? extends SearchHistoryItem> data) {
        this.historyItems.clear();
        this.historyItems.addAll(data);
        this.notifyDataSetChanged();
    }

    public final class StickySearchHistoryViewHolder extends BaseViewHolder {

        /**
         * Every visual property is set on each bind because a holder can be reused for entries of
         * either type.
         */
        public final void bindItem(final SearchHistoryItem item) {
            ((ImageView) this.itemView.findViewById(R.id.ivDeleteHistory))
                    .setImageResource(2131166000);
            this.itemView.findViewById(R.id.line)
                    .setBackgroundColor(ColorUtils.parseColor("#EEEEEE"));
            this.itemView.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
            // Entries of SearchKeyWordResponse.ListBean type get a different icon and have the
            // delete button hidden; all other entries show it.
            if (item instanceof SearchKeyWordResponse.ListBean) {
                ((ImageView) this.itemView.findViewById(R.id.ivHistoryIcon))
                        .setImageResource(2131165841);
                ImageView deleteView = (ImageView) this.itemView
                        .findViewById(R.id.ivDeleteHistory);
                deleteView.setVisibility(View.GONE);
            } else {
                ImageView deleteView = (ImageView) this.itemView
                        .findViewById(R.id.ivDeleteHistory);
                deleteView.setVisibility(View.VISIBLE);
                ((ImageView) this.itemView.findViewById(R.id.ivHistoryIcon))
                        .setImageResource(2131165843);
            }

            // The light branch repeats the white background already set above, while the dark
            // branch replaces it.
            if (SearchHistoryAdapter.this.getMode() == SearchHistoryAdapter.Constants.getDefaultType()) {
                this.itemView.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
                ((TextView) this.itemView.findViewById(R.id.tvSearchHistory))
                        .setTextColor(ColorUtils.parseColor("#999999"));
            } else {
                ((TextView) this.itemView.findViewById(R.id.tvSearchHistory))
                        .setTextColor(ColorUtils.parseColor("#FFFFFF"));
                this.itemView.setBackgroundColor(ColorUtils.parseColor("#FF1F1F1E"));
            }

            TextView historyView = (TextView) this.itemView
                    .findViewById(R.id.tvSearchHistory);
            historyView.setText(item.getHistory());
            ((ImageView) this.itemView.findViewById(R.id.ivDeleteHistory))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            // Read at tap time rather than bind time, so it reflects any moves
                            // since the holder was bound.
                            int position = StickySearchHistoryViewHolder.this.getAdapterPosition();
                            // Only entries stored in the local database are removed here
                            if (item instanceof SearchHistoryItem) {
                                SearchHistoryItem history = item;
                                if (history instanceof LitePalSupport) {
                                    ((LitePalSupport) item).delete();
                                    // After the database delete the entry also leaves the shared
                                    // list, and the whole list is refreshed because the rows below
                                    // it shift up.
                                    SearchHistoryAdapter.getHistoryItems(SearchHistoryAdapter.this)
                                            .remove(item);
                                    SearchHistoryAdapter.this
                                            .notifyDataSetChanged();
                                }
                            }

                            // The delete event is sent for every entry, even one that was not
                            // removed. The position is read before any removal and refresh are
                            // requested.
                            SearchHistoryAdapter.this.dispatchItemEvent(
                                    StickySearchHistoryViewHolder.this, "delete", it,
                                    item, position);
                        }
                    });
        }

        public StickySearchHistoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    static {
        Constants = new SearchHistoryAdapter.Constants();
    }

    /**
     * Starts with an empty list, so getItemCount is 0 until setHistory is called.
     */
    public SearchHistoryAdapter(int mode) {
        this.mode = mode;
        this.historyItems = new ArrayList<>();
    }

    public static final int getSelectedType() {
        return SelectedType;
    }

    /**
     * Used by the holder to reach the list. It returns the live list, so changes made through it
     * change what the adapter shows.
     */
    public static final ArrayList getHistoryItems(SearchHistoryAdapter adapter) {
        return adapter.historyItems;
    }

    public static final int getDefaultType() {
        return DefaultType;
    }
}

/*
 * Draggable bottom sheet for searching gallery images by keyword and passing a tapped image's URL
 * and size to OnPhotoSelectListener. Every search goes through search(), which pages results into
 * a four-column grid, shows an empty or error page when needed, and stores non-blank first-page
 * keywords in a LitePal history table. A KeyboardHeightPopup watches the soft keyboard: when the
 * keyboard opens, the sheet expands and the saved history appears, and picking or deleting a
 * history entry leads back into search() or reloads the list. pageNum and keyword are shared by
 * new searches, load-more and retry.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.GalleryListAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.db.PhotoSearchHistoryModel;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.ui.popupWindow.BottomSheetPopup;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.KeyboardHeightListener;
import com.elrebex.base.util.KeyboardHeightPopup;
import com.elrebex.base.util.InputMethodUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.BaseApplication;
import app.history.SearchHistoryItem;
import app.network.ApiManager;
import app.network.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import retrofit2.Call;
import retrofit2.Response;
import org.litepal.crud.LitePalSupport;

/**
 * 图片搜索窗口
 */
public class PhotoSearchPopup extends BottomSheetPopup implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, TextView.OnEditorActionListener, KeyboardHeightListener {
    private LinearLayout topLayout;
    private RecyclerView resultList;
    private SmartRefreshLayout refreshLayout;
    private EmptyPageView emptyPageView;
    private GalleryListAdapter resultAdapter;
    private OnPhotoSelectListener selectListener;

    private View historyView;
    private EditText searchInput;
    private RecyclerView historyList;
    private SearchHistoryAdapter historyAdapter;

    /**
     * Page for the next request: new searches set it to 1, and onLoadMore increments it before
     * searching.
     */
    private int pageNum = 1;
    /**
     * Fifty items per page, also used when deciding whether more pages remain.
     */
    private int pageSize = 50;
    /**
     * Last searched keyword, reused by load-more and retry.
     */
    private String keyword;
    private TextView dismissButton;
    private TextView cancelButton;
    private KeyboardHeightPopup keyboardHeightPopup;

    public PhotoSearchPopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_photo_search, null);
        historyList = contentView.findViewById(R.id.rvStickySearchHistory);
        historyView = contentView.findViewById(R.id.searchHistory);
        topLayout = contentView.findViewById(R.id.linearTop);
        resultList = contentView.findViewById(R.id.rvStickyList);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.smartRefreshLayout);
        emptyPageView = contentView.findViewById(R.id.emptyPageView);

        dismissButton = contentView.findViewById(R.id.tvDismiss);
        cancelButton = contentView.findViewById(R.id.tvCancel);
        searchInput = contentView.findViewById(R.id.etSearch);
        dismissButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableRefresh(false);
        // The popup itself is passed as touch listener; that handling comes from the base class,
        // since this class declares no onTouch.
        resultList.setOnTouchListener(this);
        topLayout.setOnTouchListener(this);
        emptyPageView.setOnTouchListener(this);
        searchInput.setOnEditorActionListener(this);
        keyboardHeightPopup = new KeyboardHeightPopup((Activity) context);
        keyboardHeightPopup.setListener(this);
        // Showing the keyboard watcher is deferred with post, so it runs after content creation
        // has finished rather than during it.
        contentView.post(keyboardHeightPopup::showPopup);
        return contentView;
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    public int getPeekHeight() {
        return DisplayUtils.dpToPx(305.0F);
    }

    @Override
    public int getFullHeight() {
        int screenHeight = DisplayUtils.getScreenRealHeight(BaseApplication.getInstance());
        int statusBarHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getInstance());
        int titleBarHeight = BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height);
        return screenHeight - statusBarHeight - titleBarHeight - DisplayUtils.getNavBarHeight(BaseApplication.getInstance());
    }

    @Override
    @NonNull
    protected View getScrollableView() {
        return resultList;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        pageNum++;
        search(keyword);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {

    }

    /**
     * Swaps the grid for the empty page. isNetError true shows the network-error form and false
     * the no-data form, and the page's action button retries.
     */
    private void showError(boolean isNetError) {
        emptyPageView.setIsError(isNetError);
        emptyPageView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        emptyPageView.setOnActionButtonClickListener(this::onRetryClick);
    }

    private void showResults() {
        emptyPageView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<RecyclerView> getRecyclerViews() {
        List<RecyclerView> recyclerViews = new ArrayList<>();
        recyclerViews.add(resultList);
        return recyclerViews;
    }

    @Override
    protected void setupContent() {
        historyAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.THEME_LIGHT);
        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyList.setAdapter(historyAdapter);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resultAdapter = new GalleryListAdapter();
        getContentView().post(this::searchEmpty);
        // Results are shown four per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        resultList.addOnItemTouchListener(new PhotoItemClickListener(resultList));
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(resultAdapter);
        resultList.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(8.0F)));
        setFocusable(true);
        historyAdapter.setOnItemEventListener(this::onHistoryItemEvent);
    }

    private void searchEmpty() {
        search("");
    }

    /**
     * Handles two event types from the history adapter: "click" reruns that keyword from page 1,
     * and "delete" removes the entry and reloads the list. Every event, whatever its type, then
     * hides the keyboard.
     */
    private void onHistoryItemEvent(RecyclerView.ViewHolder holder, String vType, View view, Object obj, int position) {
        if ("click".equals(vType)) {
            keyword = historyAdapter.getItemAt(position).getHistory();
            searchInput.setText(keyword);
            //新的搜索从第一页开始
            pageNum = 1;
            search(keyword);
        }

        if ("delete".equals(vType)) {
            SearchHistoryItem historyItem = historyAdapter.getItemAt(position);
            // Only entries backed by LitePal can be deleted; for any other entry nothing changes
            // and the list is not reloaded.
            if (historyItem instanceof LitePalSupport) {
                ((LitePalSupport) historyItem).delete();
                loadSearchHistory();
            }
        }

        InputMethodUtils.hideSoftInput(searchInput);
    }

    private void loadSearchHistory() {
        historyView.setVisibility(View.VISIBLE);
        // Rows come newest first by saved time. Showing history makes historyView visible, and
        // search() hides it again.
        List all = LitePal.order("time desc").find(PhotoSearchHistoryModel.class);
        historyAdapter.setData(all);
    }

    private void saveSearchHistory(final String keyword) {
        PhotoSearchHistoryModel photoSearchHistoryModel = new PhotoSearchHistoryModel();
        // Stamped with the current time so a repeated keyword moves to the top of the history
        // list.
        photoSearchHistoryModel.setTime(System.currentTimeMillis());
        photoSearchHistoryModel.setHistory(keyword);
        // Updates the existing row with the same keyword, so one keyword is stored once and only
        // its time is renewed.
        photoSearchHistoryModel.saveOrUpdate("history=?", keyword);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // A positive height means the keyboard is open, so the sheet expands and history is shown;
        // zero or less does nothing.
        if (height > 0) {
            onKeyboardShown(height);
        } else {
            onKeyboardHidden(height);
        }
    }

    public void onKeyboardShown(int height) {
        setExpandedIfChanged(true);
        loadSearchHistory();
    }

    public void onKeyboardHidden(int height) {

    }

    @Override
    public void dismiss() {
        // The keyboard watcher popup is closed first so it does not outlive the sheet.
        keyboardHeightPopup.dismissPopup();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == dismissButton || v == cancelButton) {
            dismiss();
        }
    }

    private void search(final String keyword) {
        historyView.setVisibility(View.GONE);
        // History is saved only for the first page of a non-blank keyword, so load-more, retries
        // of later pages and the initial empty search add nothing.
        if (pageNum == 1 && keyword != null && !keyword.trim().isEmpty()) {
            saveSearchHistory(keyword);
        }
        this.keyword = keyword;
        RequestHelper.request(ApiManager.getInstance().getApiService().searchGallery(keyword, 1, pageNum, pageSize), new RequestHelper.RequestCallback() {

            @Override
            public void onFailure(Call call, Throwable t, @Nullable Object tag) {
                // A failed request shows the network-error page and ends load-more as failed.
                showError(true);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onResponse(Call call, Response response, Object resp, @Nullable Object tag) {
                if (resp != null) {
                    final GalleryModel galleryModel = (GalleryModel) resp;
                    GalleryModel.PageInfoBean pageInfo = galleryModel.getPageInfo();
                    // An empty result set shows the no-data page.
                    if (null == pageInfo || pageInfo.getTotal() == 0) {
                        showError(false);
                        refreshLayout.finishLoadMore();
                        return;
                    }
                    //更多
                    long currentPageNum = pageInfo.getPageNum();
                    // The page number comes from the response: page 1 replaces the grid and later
                    // pages append to it.
                    if (currentPageNum == 1) {
                        resultAdapter.setItems(galleryModel.getList());
                    } else {
                        resultAdapter.addItems(galleryModel.getList());
                    }
                    // Load-more stays on while the total exceeds the items fetched so far: a total
                    // of 120 on page 2 of size 50 gives 120 > 100, so it stays on; page 3 gives
                    // 120 > 150, so it turns off.
                    refreshLayout.setEnableLoadMore(pageInfo.getTotal() > pageInfo.getPageNum() * pageInfo.getPageSize());
                    showResults();
                } else {
                    // A missing response body shows the no-data page.
                    showError(false);
                }

                // Ends the load-more animation for both the result and the no-body cases.
                refreshLayout.finishLoadMore();
            }
        });
    }

    class PhotoItemClickListener extends OnRecyclerViewItemClickListener {

        public PhotoItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // A tap while the list is changing can give an invalid position, which is ignored.
            int position = vh.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Passes the item's URL, width and height on; without a listener the tap does nothing.
            GalleryModel.ListBean listBean = resultAdapter.getItem(position);
            if (null != selectListener) {
                selectListener.onPhotoSelected(listBean.getImgUrl(), listBean.getWidth(), listBean.getHeight());
            }
        }
    }

    public void setOnSelectPhotoListener(OnPhotoSelectListener l) {
        this.selectListener = l;
    }

    private void onRetryClick(View v) {
        // Retry reuses the stored keyword and the current pageNum.
        search(keyword);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search. Returning true consumes that action,
        // and every other action returns false so it gets default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //新的搜索从第一页开始
            pageNum = 1;
            search(v.getText().toString());
            return true;
        }
        return false;
    }

    public interface OnPhotoSelectListener {
        /**
         * 图片被选择
         */
        void onPhotoSelected(String url, int width, int height);
    }
}

package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.TypefaceListAdapter;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceEntry;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DisplayUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup listing the typefaces page by page (50 a page, the next page when the list is
 * scrolled to its end). A typeface not on disk is downloaded on tap by TypefaceListAdapter; the
 * listener hears only about typefaces that are on disk.
 */
public class TypefaceListPopup extends PopupWindow implements TypefaceListAdapter.OnTypefaceSelectedListener {
    private final TypefaceListAdapter adapter = new TypefaceListAdapter();
    private OnEditTypefaceListListener listener;
    // The next page to request; it advances only after a successful page.
    private int page = 1;
    private boolean loading = false;

    public TypefaceListPopup(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_typeface_list, null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtils.dpToPx(275f));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);

        RecyclerView recyclerView = contentView.findViewById(R.id.rvTypefaceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnTypefaceSelectedListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1)) {
                    loadTypefaces();
                }
            }
        });
        loadTypefaces();
    }

    /**
     * Marks the typeface with this file name as selected, also for rows that are loaded later.
     */
    public void setSelectedTypeface(String typefaceFileName) {
        adapter.setSelectedFileName(typefaceFileName);
    }

    public void setOnEditTypefaceListListener(OnEditTypefaceListListener listener) {
        this.listener = listener;
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void loadTypefaces() {
        // One page request at a time while scroll events keep arriving.
        if (loading) {
            return;
        }
        loading = true;
        ApiManager.getInstance().getTypefaces(page, 50).subscribe(new ResponseSubscriber<BaseListResponse<TypefaceDetail>>() {
            @Override
            public void onResponse(BaseListResponse<TypefaceDetail> response) {
                loading = false;
                if (response == null || !response.isSucceed() || response.getResultList() == null || response.getResultList().getList() == null) {
                    return;
                }
                List<TypefaceEntry> entries = new ArrayList<>();
                for (TypefaceDetail detail : response.getResultList().getList()) {
                    TypefaceEntry entry = new TypefaceEntry();
                    entry.detail = detail;
                    entry.fileName = detail.getTypefaceFileName();
                    // A font file already downloaded can be picked without downloading again.
                    boolean onDisk = new File(CanvasRenderer.getInstance().getFontPath(entry.fileName)).exists();
                    entry.state = onDisk ? TypefaceEntry.TYPEFACE_STATE_EXIST : TypefaceEntry.TYPEFACE_STATE_NULL;
                    entries.add(entry);
                }
                page++;
                adapter.addTypefaces(entries);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A later scroll retries the same page.
                loading = false;
            }
        });
    }

    @Override
    public void onTypefaceSelected(TypefaceEntry typefaceEntry) {
        if (listener != null) {
            listener.onTypefaceSelected(typefaceEntry.detail);
        }
    }

    public interface OnEditTypefaceListListener {
        void onTypefaceSelected(TypefaceDetail typefaceDetail);
    }
}

/*
 * Shows a sideways strip of images with optional captions that keeps scrolling by itself. initView
 * builds a FrameLayout holding a clipping LinearLayout with the RecyclerView, plus a full-size
 * TextView laid over it. It then wires the inner adapter, which reports Integer.MAX_VALUE items
 * and maps positions onto the bitmap and caption lists by modulo, and the inner layout manager,
 * whose smooth scroller uses a tunable per-pixel speed. Each time scrolling comes to rest, the
 * list is sent toward the same far position again. init or initView must run before most setters,
 * since they use the views and helpers created there.
 */
package com.elrebex.base.ui.recyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AutoScrollRecycleView extends FrameLayout {
    private RecyclerView recyclerView;
    private AutoScrollRecycleViewAdapter adapter;
    private ScollLinearLayoutManager layoutManager;
    private Context context;
    /**
     * Read by the scroll listener each time the list goes idle; while false, the list stops after
     * the current scroll and stays put.
     */
    private Boolean autoScrollable = true;
    /**
     * Optional; when set, every touch on the list is also forwarded to it.
     */
    private ViewPager viewPager;

    private LinearLayout clipContainer;
    /**
     * Fills the frame above the list; setTouchScrollable makes it clickable to take touches away
     * from the list.
     */
    private TextView label;


    public AutoScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public void init() {
        initView();
    }

    public void initView() {
        clipContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        clipContainer.setLayoutParams(params);
        // Keeps the enlarged, rotated list (see setRotation) from drawing beyond this container.
        clipContainer.setClipChildren(true);
        addView(clipContainer);


        recyclerView = new RecyclerView(context);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerParams);
        clipContainer.addView(recyclerView);

        label = new TextView(context);
        LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        label.setLayoutParams(lp_text);
        // Added after clipContainer, so it is drawn and hit-tested above the list.
        addView(label);

        adapter = new AutoScrollRecycleViewAdapter(context);
        recyclerView.setAdapter(adapter);
        layoutManager = new ScollLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //当列表滑动停止的时候，自动滚动一次。
                if(newState == RecyclerView.SCROLL_STATE_IDLE && autoScrollable){
                    // Restarts the smooth scroll toward a fixed position below the item count, so
                    // scrolling resumes whenever it comes to rest, including after the user's own
                    // fling.
                    recyclerView.smoothScrollToPosition(1073741823);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lets a bound ViewPager follow the same gesture; returning false still leaves the
                // event to the list.
                if(null != viewPager){
                    viewPager.onTouchEvent(event);
                }

                return false;
            }
        });
    }
    /**
     * 设置是否自动滚动
     * @param scroll autoScroll
     */
    public void setAutoScrollable(boolean scroll){
        autoScrollable = scroll;
        if(autoScrollable){
            recyclerView.smoothScrollToPosition(1073741823);
        }
    }

    /**
     * Sets RecyclerView's private fling speed cap by reflection; if the field can't be found or
     * set, the stack trace is printed and the cap stays as it was.
     */
    public void setMaxFlingVelocity(int velocity){
        try {
            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recyclerView, velocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRotation(float rotation) {
        recyclerView.setRotation(-rotation);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)recyclerView.getLayoutParams();
        // r is the angle in radians, clamped at 0, and is then passed to cos and sin.
        // For 30 degrees, r is about 0.52.
        double r = rotation * Math.PI / 180;
        // Negative angles still turn the list but get no extra margins.
        if(r < 0){
            r = 0;
        }
        int screenWidth = DisplayUtils.getScreenRealWidth(context);
        int screenHeight = DisplayUtils.getScreenRealHeight(context) - DisplayUtils.dpToPx(300);
        double widthOrigin = screenWidth;
        double heightOrigin = screenHeight;

        double widthRotation = widthOrigin*Math.cos(r) + heightOrigin*Math.sin(r);
        double heightRotation = widthOrigin*Math.sin(r) + heightOrigin*Math.cos(r);

        // Half of how much the turned bounds exceed the original size in each direction. The
        // result is in pixels and is used as is below.
        int line_new = (int)((heightRotation - heightOrigin)/2);
        int rank_new = (int)((widthRotation - widthOrigin)/2);

        params.setMargins(-rank_new,-line_new,-rank_new,-line_new);
        recyclerView.setLayoutParams(params);
    }

    public void bindViewPager(ViewPager pager){
        viewPager = pager;
    }
    /**
     * Reports Integer.MAX_VALUE items so the list seems endless, and positions wrap onto whichever
     * lists are set.
     */
    public class AutoScrollRecycleViewAdapter extends RecyclerView.Adapter<AutoScrollRecycleViewAdapter.ViewHolder>{
        private ArrayList<Bitmap> bitmaps;
        private ArrayList<String> subs;

        public void addBitmap(Bitmap bitmap){
            // Replaces any earlier list with one holding only this bitmap.
            bitmaps = new ArrayList<>();
            bitmaps.add(bitmap);
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView imageBg;
            TextView subText;
            public ViewHolder(View itemView) {
                super(itemView);
                imageBg = itemView.findViewById(R.id.item_bg);
                subText = itemView.findViewById(R.id.item_sub);
            }
        }

        public AutoScrollRecycleViewAdapter(Context context) {
        }

        /**
         * The adapter is notified, so the new list shows at once.
         */
        public void setBitmaps(ArrayList<Bitmap> bitmaps){
            this.bitmaps = bitmaps;
            notifyDataSetChanged();
        }

        public void setSubs(ArrayList<String> subs) {
            // No notify here, so rows already on screen keep their old caption until they are
            // bound again.
            this.subs = subs;
        }

        @NonNull
        @Override
        public AutoScrollRecycleViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scroll_recycleview,parent,false);
            return new AutoScrollRecycleViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AutoScrollRecycleViewAdapter.ViewHolder holder, int position) {
            // A single entry is shown on every item. Otherwise position modulo the list size
            // picks the entry, so every entry is shown in turn.
            if (null != bitmaps && !bitmaps.isEmpty()){
                if (bitmaps.size() == 1) {
                    holder.imageBg.setImageBitmap(bitmaps.get(0));
                }else{
                    holder.imageBg.setImageBitmap(bitmaps.get(position%bitmaps.size()));
                }
            }

            // When a list is null or empty that view is left as it was, which for a recycled row
            // means its previous image or text.
            if (null != subs && !subs.isEmpty()) {
                if (subs.size() == 1) {
                    holder.subText.setText(subs.get(0));
                }else {
                    holder.subText.setText(subs.get(position%subs.size()));
                }
            }
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 通过设置滑动速度的方法 ，让滑动更加有速度
     */
    public class ScollLinearLayoutManager extends LinearLayoutManager {
        /**
         * how many milliseconds should be scrolled per inch
         */
        private float MILLISECONDS_PER_INCH = 25f;
        private Context context;

        //初始化一个带有上下文的构造方法
        public ScollLinearLayoutManager(Context context) {
            super(context);
            this.context = context;
            // Horizontal, so both the strip and the auto-scroll run sideways.
            this.setOrientation(HORIZONTAL);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is built per call, so a speed change applies from the next scroll
            // started.
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return ScollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The value divided by screen density is used as milliseconds per pixel: the
                    // default 25 on a density of 2 gives 12.5 ms per pixel, so a larger value
                    // scrolls more slowly.
                    return ScollLinearLayoutManager.this.MILLISECONDS_PER_INCH / displayMetrics.density;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        /**
         * 设置速度
         */
        public void setMillisecondsPerInch(float millisecondsPerInch) {
            // Multiplication binds first, so 0.3 times the density is added to the given value: 25
            // on a density of 2 becomes 25.6.
            this.MILLISECONDS_PER_INCH = millisecondsPerInch+0.3f * context.getResources().getDisplayMetrics().density;
        }
    }


    public void setBitmap(Bitmap bitmap){
        adapter.addBitmap(bitmap);
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps){
        adapter.setBitmaps(bitmaps);
    }

    /**
     * Larger values slow the auto-scroll, taking effect when the next scroll starts, at the next
     * idle or setAutoScrollable(true).
     */
    public void setMillsecondsPreInch(float speed){
        layoutManager.setMillisecondsPerInch(speed);
    }

    public void setSubs(ArrayList<String> subs) {
        adapter.setSubs(subs);
    }

    public void setTouchScrollable(boolean scrollable){
        // The label covers the list, so passing false makes it clickable and it takes the touches,
        // leaving the list untouchable; ViewPager forwarding stops too, since it runs in the
        // list's touch listener.
        label.setClickable(!scrollable);
    }
}

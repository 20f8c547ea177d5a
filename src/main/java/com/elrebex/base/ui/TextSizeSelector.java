/*
 * Provides a compound control that shows an integer size in a text view, with plus and minus
 * buttons, and reports each change to one registered listener. A tap steps the value by one. A
 * long press posts a repeating runnable on a handler that steps the value every 100 ms until the
 * touch ends or a bound is reached. The displayed text is the only store of the value: each step
 * reads it back with getTextSize and writes the new number, and the text watcher turns that write
 * into a listener callback. Button steps clamp to 6..260, while setTextSize writes any value
 * without notifying.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;

public class TextSizeSelector extends FrameLayout implements View.OnClickListener, TextWatcher {

    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(int newSize);
    }

    private TextView sizeText;
    private FrameLayout plusButton;
    private FrameLayout minusButton;

    /**
     * Single listener slot. Null means changes are not reported, and setting a new listener
     * replaces the old one.
     */
    private OnTextSizeChangeListener sizeChangeListener;

    private SizeIncrementer increaseRunnable = new SizeIncrementer();
    private SizeDecrementer decreaseRunnable = new SizeDecrementer();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view; the repeat runnables run on that thread.
     */
    private Handler handler = new Handler();

    public TextSizeSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates with attachToRoot true, so the ids below are looked up among this view's own
        // children; all three must exist, or the listener setup below fails on a null view.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_text_size_selector, this, true);

        sizeText = findViewById(R.id.size_text_view);
        plusButton = findViewById(R.id.btn_plus);
        minusButton = findViewById(R.id.btn_minus);
        plusButton.setOnClickListener(this);
        plusButton.setOnLongClickListener(this::onPlusLongClick);
        minusButton.setOnLongClickListener(this::onMinusLongClick);
        plusButton.setOnTouchListener(this::onPlusTouch);
        minusButton.setOnClickListener(this);
        minusButton.setOnTouchListener(this::onMinusTouch);

        // Every setText on the size view, from a tap or a repeat step, reaches afterTextChanged
        // through this watcher; setTextSize detaches it only for the length of its own write.
        sizeText.addTextChangedListener(this);
    }

    private boolean onPlusLongClick(View v) {
        // Removing any pending step first keeps a single repeat chain alive if a new long press
        // arrives before the previous chain was cancelled.
        handler.removeCallbacks(increaseRunnable);
        handler.post(increaseRunnable);

        // Returning true consumes the long press, so releasing it does not also fire a click.
        return true;
    }

    private boolean onMinusLongClick(View v) {
        handler.removeCallbacks(decreaseRunnable);
        handler.post(decreaseRunnable);
        return true;
    }

    // Repeats every 100 ms while the button is held, stopping at the upper bound.
    class SizeIncrementer implements Runnable {
        @Override
        public void run() {
            // The next step is queued before the bound check, so the chain continues by default
            // and is removed again only at the bound. From 260 the value becomes 261, exceeds the
            // bound, the queued step is dropped and 260 is written once more.
            handler.postDelayed(this, 100);
            int size = getTextSize();
            size++;
            if (size > 260) {
                handler.removeCallbacks(this);
                size = 260;
            }
            sizeText.setText("" + size);
        }
    }

    // Repeats every 100 ms while the button is held, stopping at the lower bound.
    class SizeDecrementer implements Runnable {
        @Override
        public void run() {
            // Mirrors the incrementer: from 6 the value becomes 5, the queued step is removed and
            // 6 is written.
            handler.postDelayed(this, 100);
            int size = getTextSize();
            size--;
            if (size < 6) {
                handler.removeCallbacks(this);
                size = 6;
            }
            sizeText.setText("" + size);
        }
    }

    private boolean onPlusTouch(View v, MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL both stop the repeat. Returning false lets click and
        // long-click detection still see the event.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(increaseRunnable);
        }

        return false;
    }

    private boolean onMinusTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(decreaseRunnable);
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reports the parsed value after every edit to the size text; if the text is not a number,
        // the listener receives 1 from getTextSize.
        if (sizeChangeListener != null) {
            sizeChangeListener.onTextSizeChanged(getTextSize());
        }
    }

    public int getTextSize() {
        // Empty, non-numeric or out-of-int-range text prints the stack trace and yields 1, which
        // is below the lower bound the buttons enforce; a following tap on plus then writes 2.
        String str = sizeText.getText().toString();
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == plusButton) {
            // Each button reads the current text, steps it by one and clamps it, so 260 plus one
            // stays 260 and 6 minus one stays 6.
            int n = getTextSize() + 1;
            if (n > 260) {
                n = 260;
            }
            sizeText.setText(n + "");
        }
        if (v == minusButton) {
            int n = getTextSize() - 1;
            if (n < 6) {
                n = 6;
            }
            sizeText.setText(n + "");
        }
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    public void setTextSize(int size) {
        // Detaching the watcher around the write means a programmatic size is shown without
        // calling the listener, and it is not clamped to 6..260.
        sizeText.removeTextChangedListener(this);
        sizeText.setText(size + "");
        sizeText.addTextChangedListener(this);
    }
}

/*
 * Runs a full-screen, tap-to-advance guide that shows one of four overlay layouts at a time and
 * dismisses itself at the end. showStep picks the starting track and is the only place currentStep
 * changes. The three next methods read currentStep to decide whether to advance or dismiss.
 * Starting from the text step, the layouts go text, photo edit, save, then dismiss. Starting from
 * the long-click step, they go long-click, save, then dismiss.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class EditGuidePopup extends PopupWindow implements View.OnClickListener {
    public static int STEP_TEXT_GUIDE = 0;
    public static int STEP_LONG_CLICK_GUIDE = 1;

    private Context context;
    private ConstraintLayout textEditGuideLayout;
    private ConstraintLayout photoEditGuideLayout;
    private ConstraintLayout photoLongClickGuideLayout;
    private ConstraintLayout saveGuideLayout;
    /**
     * Records which track showStep started, not the layout currently shown, so it stays the same
     * while the user taps through.
     */
    private int currentStep = STEP_TEXT_GUIDE;

    public EditGuidePopup(Context context) {
        super(context);
        this.context = context;

        //弹窗内容
        View contentView = View.inflate(context, R.layout.view_edit_guide, null);
        //设置内容
        setContentView(contentView);
        //设置宽度
        setWidth(DisplayUtils.getScreenWidth(context));
        //设置高度
        setHeight(DisplayUtils.getScreenHeight(context) + DisplayUtils.getNavBarHeight(context));
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        textEditGuideLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_text_edit_guide_content);
        photoEditGuideLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_photo_edit_guide_content);
        photoLongClickGuideLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_photo_longclick_guide_content);
        saveGuideLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_save_guide_content);
        textEditGuideLayout.setOnClickListener(this);
        photoEditGuideLayout.setOnClickListener(this);
        photoLongClickGuideLayout.setOnClickListener(this);
        saveGuideLayout.setOnClickListener(this);

        showStep(STEP_TEXT_GUIDE);
    }

    public void onPhotoGuideNext() {
        // The photo edit layout is reached only on the text track, so there this advances to the
        // save layout; on any other track it dismisses.
        if (STEP_TEXT_GUIDE == currentStep) {
            textEditGuideLayout.setVisibility(View.GONE);
            photoEditGuideLayout.setVisibility(View.GONE);
            photoLongClickGuideLayout.setVisibility(View.GONE);
            saveGuideLayout.setVisibility(View.VISIBLE);
        } else {
            dismiss();
        }
    }

    public void onLongClickGuideNext() {
        // On the long-click track this moves on to the save layout; on any other track it
        // dismisses.
        if (STEP_LONG_CLICK_GUIDE == currentStep) {
            textEditGuideLayout.setVisibility(View.GONE);
            photoEditGuideLayout.setVisibility(View.GONE);
            photoLongClickGuideLayout.setVisibility(View.GONE);
            saveGuideLayout.setVisibility(View.VISIBLE);
        } else {
            dismiss();
        }
    }

    public void onTextGuideNext() {
        // On the text track this moves on to the photo edit layout; otherwise it dismisses.
        if (STEP_TEXT_GUIDE == currentStep) {
            textEditGuideLayout.setVisibility(View.GONE);
            photoEditGuideLayout.setVisibility(View.VISIBLE);
            photoLongClickGuideLayout.setVisibility(View.GONE);
            saveGuideLayout.setVisibility(View.GONE);
        } else {
            dismiss();
        }
    }

    public void showStep(int step) {
        // Values other than the two step constants are ignored, leaving currentStep and visibility
        // unchanged.
        if (step != STEP_TEXT_GUIDE && step != STEP_LONG_CLICK_GUIDE) {
            return;
        }
        currentStep = step;
        if (STEP_TEXT_GUIDE == step) {
            textEditGuideLayout.setVisibility(View.VISIBLE);
            photoEditGuideLayout.setVisibility(View.GONE);
            photoLongClickGuideLayout.setVisibility(View.GONE);
            saveGuideLayout.setVisibility(View.GONE);
        } else if (STEP_LONG_CLICK_GUIDE == step) {
            textEditGuideLayout.setVisibility(View.GONE);
            photoEditGuideLayout.setVisibility(View.GONE);
            photoLongClickGuideLayout.setVisibility(View.VISIBLE);
            saveGuideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each layout is its own tap target, so a tap anywhere on the visible layout advances, and
        // a tap on the save layout ends the guide.
        if (R.id.clayout_text_edit_guide_content == id) {
            onTextGuideNext();
        } else if (R.id.clayout_photo_edit_guide_content == id) {
            onPhotoGuideNext();
        } else if (R.id.clayout_photo_longclick_guide_content == id) {
            onLongClickGuideNext();
        } else if (R.id.clayout_save_guide_content == id) {
            dismissGuide();
        }
    }

    public void dismissGuide() {
        dismiss();
    }
}

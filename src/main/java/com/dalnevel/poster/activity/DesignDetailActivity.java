/*
 * Shows read-only details of one design, either a template or other content labelled as works.
 * start() passes the content through the DesignContentManager singleton rather than the Intent.
 * onCreate() reads it back after ButterKnife has bound the text views. Title and name texts depend
 * on the content type. Works content also shows creation time and file size. A dimension line is
 * built from the size type.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.manager.DesignContentManager;
import com.dalnevel.poster.util.CommonUtils;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;

public class DesignDetailActivity extends BaseFragmentActivity {

  /**
   * ButterKnife assigns these fields from the binding class, which is why they are package-visible
   * rather than private.
   */
  @BindView(R.id.titleTxt)
  TextView mTitleTxtView;

  @BindView(R.id.nameTxt)
  TextView mNameTxtView;

  @BindView(R.id.createTimeTxt)
  TextView mCreateTimeTxtView;
  @BindView(R.id.fileSizeTxt)
  TextView mFileSizeTxtView;

  @BindView(R.id.dimensionTxt)
  TextView mDimensionTxtView;

  /**
   * Read from the singleton in onCreate(); it stays null if nothing was stored there.
   */
  private DesignContent designContent;

  /**
   * Returns silently when either argument is null, so no screen opens. The content must be stored
   * before startActivity(), because onCreate() reads it from the manager rather than from the
   * Intent.
   */
  public static void start(Context context, DesignContent content) {
    if (context == null || content == null) return;
    DesignContentManager.getInstance().setDesignContent(content);
    Intent intent = new Intent(context, DesignDetailActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected boolean isStatusBarTintEnabled() {
    return true;
  }

  @Override protected int getStatusBarColor() {
    return CommonUtils.parseColor("#ffffff");
  }

  /**
   * Binding runs before the content check, so the back button works even when no content was
   * handed over.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_design_detail);
    ButterKnife.bind(this);

    designContent = DesignContentManager.getInstance().getDesignContent();
    // With no content, the views keep whatever the layout defines.
    if (designContent == null) return;

    if (designContent instanceof DesignTemplateContent) {
      mTitleTxtView.setText(R.string.header_txt_template_detail);
      mNameTxtView.setText(String.format(getString(R.string.txt_template_name), designContent.getName()));
    } else {
      mTitleTxtView.setText(R.string.header_txt_works_detail);
      mNameTxtView.setText(String.format(getString(R.string.txt_works_name), designContent.getName()));
      // Creation time and file size start hidden in the layout as far as this code is concerned.
      // They are made visible only for DesignWorksContent; other non-template content shows just
      // title and name.
      if (designContent instanceof DesignWorksContent) {
        mCreateTimeTxtView.setVisibility(View.VISIBLE);
        mCreateTimeTxtView.setText(String.format(getString(R.string.txt_createtime), CommonUtils.formatTime(((DesignWorksContent) designContent).createdTimeMillis)));
        mFileSizeTxtView.setVisibility(View.VISIBLE);
        mFileSizeTxtView.setText(String.format(getString(R.string.txt_works_filesize), FileUtils.formatFileSize(((DesignWorksContent) designContent).size)));
      }
    }

    String dimesion = null;
    // size type 1: pixels, size type 2: millimeters
    if (1 == designContent.getSizeType()) {
      dimesion = designContent.getWidth() + "x" + designContent.getHeight() + getString(R.string.txt_size_unit);
    } else if (2 == designContent.getSizeType()) {
      // dpi is pixels per inch derived from the pixel width and the millimetre width. For example,
      // 2480 px over 210 mm gives 2480 × 25.4 / 210 ≈ 299.96, which rounds to 300.
      int dpi = Math.round(designContent.getWidth() * 25.4f / designContent.getWidthMM());
      dimesion = designContent.getWidthMM() + "x" + designContent.getHeightMM()
          + getString(R.string.txt_millimeter) + " " + dpi + "dpi";
    }

    // Any size type other than 1 or 2 leaves the dimension null. The dimension text view then
    // keeps its layout value.
    if (!TextUtils.isEmpty(dimesion)) {
      mDimensionTxtView.setText(String.format(getString(R.string.txt_works_dimesion), dimesion));
    }
  }

  @OnClick(R.id.backButton)
  public void onCancelClick() {
    finish();
  }
}

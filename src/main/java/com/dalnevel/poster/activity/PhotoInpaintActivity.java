/*
 * Lets the user mark regions of a photo, fill them in with a native inpainter, preview the result,
 * apply it and save it. The photo comes in through BitmapHolder from start and is set on
 * PhotoInpaintView once that view is laid out; the view then reports undo and redo availability
 * back through the listener methods here. An inpaint click captures the current bitmap and the
 * scribble bitmap and runs NativeInpainter on an io thread while holding the inpainter's lock,
 * which onDestroy also takes before releasing it. Results return on the main thread and are cached
 * per inpaint type while the preview layout (editMode 1) is visible. Confirming a preview writes
 * the result back into the editing view and enables saving to the gallery.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.k.BitmapHolder;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.FileUtils;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.nativecode.NativeInpainter;
import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.PhotoInpaintView;
import com.dalnevel.poster.ui.dialog.SavePromptDialog;
import com.dalnevel.poster.ui.popupWindow.EditThicknessWindow;
import com.dalnevel.poster.user.UserCache;

import java.io.File;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoInpaintActivity extends BaseFragmentActivity
  implements PhotoInpaintView.OnPhotoInpaintListener, EditThicknessWindow.ThicknessChangeListener {

  /**
   * Values of inpaintType; they pick which native call runInpaint makes and which cached result
   * the preview shows.
   */
  private static final int INPAINT_DIRECTLY = 0;
  private static final int INPAINT_SMARTLY  = 1;

  @BindView(R.id.edit_container_layout)
  ConstraintLayout mEditContainerLayout;
  @BindView(R.id.preview_container_layout)
  ConstraintLayout mPreviewContainerLayout;

  @BindView(R.id.undo_txt_view)
  TextView mUndoTxtView;
  @BindView(R.id.redo_txt_view)
  TextView mRedoTxtView;
  @BindView(R.id.edit_bottom_bar_layout)
  LinearLayout mEditBottomBarLayout;

  @BindView(R.id.inpaint_img_view)
  ImageView mInpaintImgView;
  @BindView(R.id.inpaint_directly_txt_view)
  TextView mInpaintDirectlyTxtView;
  @BindView(R.id.inpaint_smartly_txt_view)
  TextView mInpaintSmartlyTxtView;

  @BindView(R.id.edit_save_txt_view)
  TextView mSaveTxtView;

  @BindView(R.id.scribble_mark_txt_view)
  TextView mScribbleMarkTxtView;
  @BindView(R.id.rect_mark_txt_view)
  TextView mRectMarkTxtView;
  @BindView(R.id.fetch_color_txt_view)
  TextView mFetchColorTxtView;
  @BindView(R.id.eraser_txt_view)
  TextView mEraserTxtView;
  @BindView(R.id.move_or_zoom_txt_view)
  TextView mMoveOrZoomTxtView;

  @BindView(R.id.inpaint_custom_view)
  PhotoInpaintView mInpaintCustomView;
  @BindView(R.id.preview_custom_view)
  GestureImageView mPreviewCustomView;

  // 标记编辑模式
  private int    editMode    = 0;
  /**
   * The inpaint type selected in the preview; onInpaintClick always resets it to the direct type.
   */
  private int    inpaintType = INPAINT_DIRECTLY;

  /**
   * Captured on each inpaint click and reused when the preview switches type, so both types work
   * on the same input and mask.
   */
  private Bitmap inputBitmap       = null;
  private Bitmap scribbleBitmap    = null;
  /**
   * Cached results for the preview that is open; cancel and confirm both clear them, so the next
   * preview computes fresh results.
   */
  private Bitmap directResultBitmap = null;
  private Bitmap smartResultBitmap  = null;

  private NativeInpainter inpainter = null;

  /**
   * Holds the latest inpaint subscription so that onDestroy can cancel it before its main-thread
   * callback touches views.
   */
  private Subscription inpaintSubscription = null;

  /**
   * Written on the main thread in onDestroy and read on io threads inside runInpaint's lock;
   * volatile makes that write visible across threads.
   */
  private volatile boolean inpainterReleased = false;

  private EditThicknessWindow thicknessWindow = null;

  /**
   * Brush thickness shared between the thickness window and PhotoInpaintView; showThicknessWindow
   * reapplies it each time the popup opens.
   */
  private int thickness = 0;

  @Override
  protected boolean isStatusBarTintEnabled() {
    return true;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_inpaint_activity);
    // Binding must come before any of the view fields below are used.
    ButterKnife.bind(this);

    mEditContainerLayout.setVisibility(View.VISIBLE);
    mPreviewContainerLayout.setVisibility(View.GONE);
    // Undo, redo, save and inpaint start disabled; setUndoEnabled enables undo and inpaint, and
    // onPreviewConfirmClick enables save.
    mUndoTxtView.setEnabled(false);
    mRedoTxtView.setEnabled(false);
    mSaveTxtView.setEnabled(false);

    mInpaintImgView.setEnabled(false);

    // 创建根目录
    String rootPath = AppConfig.appRootPath + "image_inpaint/";
    // Scratch directory handed to the editing view; onDestroy deletes it again.
    File rootFile = new File(rootPath);
    if (!rootFile.exists()) {
      rootFile.mkdirs();
    }
    mInpaintCustomView.setRootPath(rootPath);
    mInpaintCustomView.setOnPhotoInpaintListener(this);
    // Posted so that the editing view has its size before the bitmap is set on it.
    mInpaintCustomView.post(this::showInputBitmap);

    // 默认设置笔刷粗细为60
    thickness = 60;
    mInpaintCustomView.setScribbleThickness(thickness);

    // One inpainter per activity, shared by every runInpaint call until onDestroy releases it.
    inpainter = new NativeInpainter();
    inpainter.initialize();

    // The default tool is picked after layout because showThicknessWindow anchors its popup to the
    // bottom bar.
    mEditBottomBarLayout.post(new Runnable() {
      @Override
      public void run() {
        selectDefaultMode();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Closing the popup here keeps it from outliving the activity window.
    dismissThicknessWindow();

    if (inpaintSubscription != null) {
      inpaintSubscription.unsubscribe();
    }

    if (inpainter != null) {
      // Set before the release is scheduled, so an inpaint task that takes the lock afterwards
      // returns null rather than calling into a released inpainter.
      inpainterReleased = true;
      // Released on a background thread once any running native call has finished.
      Observable.just(inpainter)
          .subscribeOn(Schedulers.io())
          .subscribe(new Action1<NativeInpainter>() {
            @Override
            public void call(NativeInpainter released) {
              // This is the same monitor runInpaint holds, so unInitialize waits until any native
              // call in progress has returned.
              synchronized (released) {
                released.unInitialize();
              }
            }
          });
    }

    if (mInpaintCustomView != null) {
      FileUtils.delete(mInpaintCustomView.getRootPath());
    }
  }

  @Override
  public void setUndoEnabled(boolean canBeUndoOperation) {
    mUndoTxtView.setEnabled(canBeUndoOperation);
    mUndoTxtView.setSelected(canBeUndoOperation);

    boolean hasMask = mInpaintCustomView.hasMask();
    // If the last mask was undone while the eraser was active, the tool falls back to scribbling,
    // because the eraser gets disabled just below.
    if (!hasMask && mEraserTxtView.isSelected()) {
      onScribbleMarkClick();
    }

    // 有mask才能使用消除功能
    mInpaintImgView.setEnabled(hasMask);
    mEraserTxtView.setEnabled(hasMask);
  }

  @Override
  public void setRedoEnabled(boolean canBeRedoOperation) {
    mRedoTxtView.setEnabled(canBeRedoOperation);
    mRedoTxtView.setSelected(canBeRedoOperation);
  }

  @Override
  public void onThicknessChanged(int thickness) {
    this.thickness = thickness;

    if (mInpaintCustomView != null) {
      mInpaintCustomView.setScribbleThickness(thickness);
    }
  }

  @OnClick(R.id.edit_cancel_img_view)
  public void onEditCancelClick() {
    finish();
  }

  @OnClick(R.id.edit_save_txt_view)
  public void onEditSaveClick() {
    // The current editing bitmap, which already includes any inpaint result confirmed from the
    // preview.
    Bitmap resultBitmap = mInpaintCustomView.getBitmap();
    if (resultBitmap == null) {
      return;
    }

    // Both outcomes dismiss the loading dialog, but only a successful save closes the activity.
    ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {
      @Override
      public void onComplete(Boolean result) {
        if (result) {
          ToastUtils.show(R.string.save_success);
          LoadingUtils.dismiss();
          finish();
        } else {
          ToastUtils.show(R.string.save_failed);
          LoadingUtils.dismiss();
        }
      }
    };
    // VIP users save at once without a marker. Others choose in a dialog: the standard option
    // saves with the big marker (hasMarker true), and the HD option only opens the VIP page
    // without saving.
    if (UserCache.getInstance().isVip()) {
      LoadingUtils.show(this, getString(R.string.saving), 1);
      saveBitmap(resultBitmap, false, resultCallback);
    } else {
      SavePromptDialog.showPrompt(getSupportFragmentManager(),
          new SavePromptDialog.SavePromptListener() {
            @Override
            public void onSdClicked() {
              LoadingUtils.show(PhotoInpaintActivity.this, getString(R.string.saving), 1);
              saveBitmap(resultBitmap, true, resultCallback);
            }

            @Override
            public void onHdVipClicked() {
              VipActivity.start(PhotoInpaintActivity.this, "vippage_save_pop_hd");
            }
          });
    }
    // Posted on every click that gets past the null check, before the save finishes and regardless
    // of which dialog option is picked.
    EventBus.getInstance().post(new Intent(), 66);
  }

  @OnClick(R.id.scribble_mark_txt_view)
  public void onScribbleMarkClick() {
    // Each tool handler selects only its own button, so no more than one tool button appears
    // selected.
    mScribbleMarkTxtView.setSelected(true);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(false);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);

    showThicknessWindow();

    if (mInpaintCustomView != null) {
      mInpaintCustomView.setScribbleEnable(true);
      // Scribble mode values used by the handlers: scribble mark 1, rectangle 0, colour fetch 2
      // and eraser 100. setEditMode reopens the thickness popup only for 1 and 100.
      mInpaintCustomView.setScribbleMode(1);
    }
  }

  @OnClick(R.id.rect_mark_txt_view)
  public void onRectMarkClick() {
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(true);
    mFetchColorTxtView.setSelected(false);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);

    dismissThicknessWindow();

    if (mInpaintCustomView != null) {
      mInpaintCustomView.setScribbleEnable(true);
      mInpaintCustomView.setScribbleMode(0);
    }
  }

  @OnClick(R.id.fetch_color_txt_view)
  public void onFetchColorClick() {
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(true);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);

    dismissThicknessWindow();

    if (mInpaintCustomView != null) {
      mInpaintCustomView.setScribbleEnable(true);
      mInpaintCustomView.setScribbleMode(2);
    }
  }

  @OnClick(R.id.eraser_txt_view)
  public void onEraserClick() {
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);

    // The button is highlighted only while a mask exists, but the eraser mode and the thickness
    // popup are applied either way.
    if (mEraserTxtView.isEnabled()) {
      mEraserTxtView.setSelected(true);
    }

    showThicknessWindow();

    if (mInpaintCustomView != null) {
      mInpaintCustomView.setScribbleEnable(true);
      mInpaintCustomView.setScribbleMode(100);
    }
  }

  @OnClick(R.id.move_or_zoom_txt_view)
  public void onMoveOrZoomClick() {
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(false);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(true);

    dismissThicknessWindow();

    if (mInpaintCustomView != null) {
      // Only scribbling is turned off here; the scribble mode is left as it was.
      mInpaintCustomView.setScribbleEnable(false);
    }
  }

  @OnClick(R.id.undo_txt_view)
  public void onUndoClick() {
    if (mInpaintCustomView != null) {
      mInpaintCustomView.undo();
    }
  }

  @OnClick(R.id.redo_txt_view)
  public void onRedoClick() {
    if (mInpaintCustomView != null) {
      mInpaintCustomView.redo();
    }
  }

  @OnClick(R.id.inpaint_img_view)
  public void onInpaintClick() {
    // These references are kept in fields so that switching type in the preview reruns on the same
    // input.
    inputBitmap    = mInpaintCustomView.getBitmap();
    scribbleBitmap = mInpaintCustomView.getScribbleBitmap();
    if (inputBitmap == null || scribbleBitmap == null) {
      return;
    }

    LoadingUtils.showDialog(this, this.getString(R.string.inpainting), 1, true, false, -1, null);
    // The preview always opens on the direct result; the smart result is computed only when its
    // button is pressed.
    this.inpaintType = INPAINT_DIRECTLY;
    runInpaint(inputBitmap, scribbleBitmap, this.inpaintType, new ResultCallback<Bitmap>() {
      @Override
      public void onComplete(Bitmap result) {
        LoadingUtils.dismiss();
        if (result != null) {
          directResultBitmap = result;
          // Switching to the preview layout also schedules fitPreviewToView, which sizes the
          // preview from inputBitmap.
          setEditMode(1);
          mPreviewCustomView.setImage(result, 0, 0, 0, 1);
        } else {
          ToastUtils.show(R.string.inpaint_failed);
        }
      }
    });
  }

  @OnClick(R.id.inpaint_directly_txt_view)
  public void onInpaintDirectlyClick() {
    this.inpaintType = INPAINT_DIRECTLY;
    mInpaintDirectlyTxtView.setSelected(INPAINT_DIRECTLY == this.inpaintType);
    mInpaintSmartlyTxtView.setSelected(INPAINT_SMARTLY == this.inpaintType);

    if (directResultBitmap != null) {
      mPreviewCustomView.setImage(directResultBitmap, 0, 0, 0, 1);
      return;
    }

    if (inputBitmap == null || scribbleBitmap == null) {
      return;
    }

    LoadingUtils.showDialog(this, this.getString(R.string.inpainting), 1, true, false, -1, null);
    runInpaint(inputBitmap, scribbleBitmap, this.inpaintType, new ResultCallback<Bitmap>() {
      @Override
      public void onComplete(Bitmap result) {
        LoadingUtils.dismiss();
        if (result != null) {
          directResultBitmap = result;
          mPreviewCustomView.setImage(directResultBitmap, 0, 0, 0, 1);
        } else {
          ToastUtils.show(R.string.inpaint_failed);
        }
      }
    });
  }

  @OnClick(R.id.inpaint_smartly_txt_view)
  public void onInpaintSmartlyClick() {
    // The first press in a preview runs the smart pass; later presses reuse the cached result
    // until the preview is cancelled or confirmed.
    this.inpaintType = INPAINT_SMARTLY;
    mInpaintDirectlyTxtView.setSelected(INPAINT_DIRECTLY == this.inpaintType);
    mInpaintSmartlyTxtView.setSelected(INPAINT_SMARTLY == this.inpaintType);

    if (smartResultBitmap != null) {
      mPreviewCustomView.setImage(smartResultBitmap, 0, 0, 0, 1);
      return;
    }

    if (inputBitmap == null || scribbleBitmap == null) {
      return;
    }

    LoadingUtils.showDialog(this, this.getString(R.string.inpainting), 1, true, false, -1, null);
    runInpaint(inputBitmap, scribbleBitmap, this.inpaintType, new ResultCallback<Bitmap>() {
      @Override
      public void onComplete(Bitmap result) {
        LoadingUtils.dismiss();
        if (result != null) {
          smartResultBitmap = result;
          mPreviewCustomView.setImage(smartResultBitmap, 0, 0, 0, 1);
        } else {
          ToastUtils.show(R.string.inpaint_failed);
        }
      }
    });
  }

  @OnClick(R.id.preview_cancel_txt_view)
  public void onPreviewCancelClick() {
    // Discards both results and leaves the editing bitmap as it was.
    setEditMode(0);

    directResultBitmap = null;
    smartResultBitmap  = null;
  }

  @OnClick(R.id.preview_confirm_txt_view)
  public void onPreviewConfirmClick() {
    mSaveTxtView.setEnabled(true);
    setEditMode(0);
    if (this.inpaintType == INPAINT_DIRECTLY && directResultBitmap != null) {
      // 设置为当前图片
      mInpaintCustomView.setBitmap(directResultBitmap);
    } else if (INPAINT_SMARTLY == this.inpaintType && smartResultBitmap != null) {
      // 设置为当前图片
      mInpaintCustomView.setBitmap(smartResultBitmap);
    }

    directResultBitmap = null;
    smartResultBitmap  = null;
  }

  private void dismissThicknessWindow() {
    if (thicknessWindow != null && thicknessWindow.isShowing()) {
      thicknessWindow.dismiss();
    }
  }

  /**
   * Runs one native pass off the main thread and passes the resulting bitmap to the callback on
   * the main thread. The callback gets null on native failure, after release, or on an exception.
   * The method returns without calling back when an input bitmap or the inpainter is null.
   */
  private void runInpaint(
      final Bitmap inputBitmap,
      final Bitmap scribbleBitmap,
      final int inpaintType,
      final ResultCallback<Bitmap> callback) {
    if (inputBitmap == null || scribbleBitmap == null) {
      return;
    }

    if (inpainter == null) {
      return;
    }

    // The stored subscription is the one onDestroy cancels.
    inpaintSubscription = Observable.just(null)
        .subscribeOn(Schedulers.io())
        .map(new Func1<Object, Bitmap>() {
          @Override
          public Bitmap call(Object o) {
           // The whole load-and-execute sequence runs under the inpainter's monitor, so two passes
           // cannot interleave their loaded images and a release waits for the pass to finish.
           synchronized (inpainter) {
            if (inpainterReleased) {
              return null;
            }
            inpainter.loadInputImage(inputBitmap);
            inpainter.loadScribbleImage(scribbleBitmap);

            // The output has the input's size in ARGB_8888, which is why fitPreviewToView can use
            // inputBitmap's dimensions for either result.
            Bitmap resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),
              inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            boolean success = false;
            // Any other type value leaves success false, and the pass yields null.
            if (inpaintType == INPAINT_DIRECTLY) {
              success = inpainter.excuteInpaintDirectly(resultBitmap);
            } else if (INPAINT_SMARTLY == inpaintType) {
              success = inpainter.excuteInpaintSmartly(resultBitmap);
            }
            if (success) {
              return resultBitmap;
            }

            return null;
           }
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Bitmap>() {
          @Override
          public void call(Bitmap bitmap) {
            if (callback != null) {
              callback.onComplete(bitmap);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if (callback != null) {
              callback.onComplete(null);
            }
          }
        });
  }

  /**
   * Adds the big marker when hasMarker is set, then saves to the gallery at quality 100, all on an
   * io thread. The callback gets the outcome on the main thread, or false on an exception.
   */
  private void saveBitmap(Bitmap bitmap, boolean hasMarker, ResultCallback<Boolean> callback) {
    if (bitmap == null) {
      return;
    }

    // 保存图片
    Observable.just(bitmap)
      .subscribeOn(Schedulers.io())
      .map(new Func1<Bitmap, Boolean>() {
        @Override
        public Boolean call(Bitmap bitmap) {
          Bitmap resultBitmap = bitmap;
          // The marker is drawn inside the io-thread map, so that work stays off the main thread.
          if (hasMarker) {
            resultBitmap = BitmapUtils.addMarker(PhotoInpaintActivity.this,
                bitmap, BitmapUtils.BitmapMarker.BIG_MARKER);
          }

          return BitmapUtils.saveToGallery(PhotoInpaintActivity.this,
              resultBitmap, true, 100);
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<Boolean>() {
        @Override
        public void call(Boolean isSuccess) {
          if (callback != null) {
            callback.onComplete(isSuccess);
          }
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          if (callback != null) {
            callback.onComplete(false);
          }
        }
      });
  }

  private void showInputBitmap() {
    // Reads the bitmap that start placed in the holder; if there is none, the editing view gets no
    // bitmap.
    Bitmap bitmap = BitmapHolder.getInstance().getBitmap();

    if (bitmap != null) {
      int textureWidth  = 3000;
      int textureHeight = 3000;

      // Only downscales, keeping the aspect ratio. For example, 6000x4000 gives scale min(0.5,
      // 0.75) = 0.5, so 3000x2000, while a 2000x1000 photo is used as is.
      if (bitmap.getWidth() > textureWidth || bitmap.getHeight() > textureHeight) {
        float scale = Math.min((float) textureWidth / bitmap.getWidth(),
          (float) textureHeight / bitmap.getHeight());

        bitmap = BitmapUtils.scaleBitmap(bitmap, scale, scale);
      }

      mInpaintCustomView.setBitmap(bitmap);
    }
  }

  private void setEditMode(int editMode) {
    // A repeated call with the current mode does nothing, so the layouts and the popup are not
    // toggled again.
    if (this.editMode == editMode) {
      return;
    }
    this.editMode = editMode;

    if (editMode == 0) {
      mEditContainerLayout.setVisibility(View.VISIBLE);
      mPreviewContainerLayout.setVisibility(View.GONE);

      int scribbleMode = mInpaintCustomView.getScribbleMode();
      // Reopens the popup only for the tools that use a brush width: scribble mark (1) and eraser
      // (100).
      if (1 == scribbleMode
          || 100 == scribbleMode) {
        showThicknessWindow();
      }
    } else if (editMode == 1) {
      mEditContainerLayout.setVisibility(View.GONE);
      mPreviewContainerLayout.setVisibility(View.VISIBLE);
      mInpaintDirectlyTxtView.setSelected(INPAINT_DIRECTLY == inpaintType);
      mInpaintSmartlyTxtView.setSelected(INPAINT_SMARTLY == inpaintType);
      if (inputBitmap != null) {
        // Posted so the preview view has its dimensions after becoming visible.
        mPreviewCustomView.post(() -> fitPreviewToView());
      }

      dismissThicknessWindow();
    }
  }

  private void selectDefaultMode() {
    onScribbleMarkClick();
  }

  private void fitPreviewToView() {
    // Fits the bitmap inside the view and centres it. For a 1080x1920 view and a 3000x2000 input,
    // scale = min(0.36, 0.96) = 0.36, giving 1080x720 and a clip rect of (0, 600, 1080, 1320).
    float scale = Math.min((float) mPreviewCustomView.getWidth() / inputBitmap.getWidth(),
      (float) mPreviewCustomView.getHeight() / inputBitmap.getHeight());

    Rect clipRect = new Rect(
      (int) ((mPreviewCustomView.getWidth() - inputBitmap.getWidth() * scale) / 2),
      (int) ((mPreviewCustomView.getHeight() - inputBitmap.getHeight() * scale) / 2),
      (int) ((mPreviewCustomView.getWidth() + inputBitmap.getWidth() * scale) / 2),
      (int) ((mPreviewCustomView.getHeight() + inputBitmap.getHeight() * scale) / 2));

    mPreviewCustomView.setClipRect(clipRect, false);
  }

  public static void start(Context context, Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }

    // The bitmap travels through the holder, not the intent, and showInputBitmap reads it back;
    // with a null bitmap no activity is started.
    BitmapHolder.getInstance().setBitmap(bitmap);

    Intent intent = new Intent(context, PhotoInpaintActivity.class);
    context.startActivity(intent);
  }

  private void showThicknessWindow() {
    // The popup is created once and reused for every later show.
    if (thicknessWindow == null) {
      thicknessWindow = new EditThicknessWindow(this, this);
    }

    // Reconfigured on every show: background, a thickness range of 8 to 200, the listener and the
    // last thickness.
    thicknessWindow.setBackgroundDrawable(
        new ColorDrawable(Color.parseColor("#282828")));
    thicknessWindow.setMinThickness(8);
    thicknessWindow.setMaxThickness(200);
    thicknessWindow.setOnEditThicknessListener(this);
    thicknessWindow.setThickness(thickness);
    // The popup is shown only when the bottom bar it anchors to is bound.
    if (mEditBottomBarLayout != null) {
      thicknessWindow.showAsDropDown(
          mEditBottomBarLayout, 0, 0, Gravity.TOP);
    }
  }
}

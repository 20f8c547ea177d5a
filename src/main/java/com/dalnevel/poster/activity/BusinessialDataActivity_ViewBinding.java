/*
 * Connects the BusinessialDataActivity layout to that activity's fields and click handlers through
 * ButterKnife's Unbinder contract. The constructor looks up each contact row by id in the source
 * view and stores the row's LinearLayout and its TextView or ImageView in the activity's
 * package-visible fields. It also attaches a debounced click listener that forwards to the
 * matching activity method. Each clicked view is kept in this object's own fields, so that
 * unbind() can later detach the listeners. unbind() may run once after construction: it nulls the
 * activity's fields, removes the listeners and drops the held views.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

/**
 * Holds the bound activity plus one reference per view that received a click listener. Between
 * construction and unbind() the activity's view fields are non-null. After unbind() this object
 * holds nothing and cannot be reused.
 */
public class BusinessialDataActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null here to detect a second call.
   */
  private BusinessialDataActivity target;

  /**
   * Each of these view fields keeps the same object that was cast into the activity's layout
   * field. They exist separately because unbind() nulls the activity's fields first and still
   * needs the views to clear their listeners.
   */
  private View brandNameView;

  private View merchantNameView;

  private View logoView;

  private View qrCodeView;

  private View contactPersonView;

  private View contactAddressView;

  private View mobilePhoneView;

  private View fixedPhoneView;

  private View websiteView;

  private View emailView;

  private View wechatView;

  private View qqView;

  private View backView;

  /**
   * Must run on the UI thread with a source view that already contains every id below. A missing
   * id or a wrong view type makes the ButterKnife lookup throw, naming the field or method from
   * the description string, so binding stops part-way.
   */
  @UiThread
  public BusinessialDataActivity_ViewBinding(final BusinessialDataActivity target, View source) {
    this.target = target;

    View view;
    // Rows with both a field and a handler follow one pattern: find the view once, cast it into
    // the activity's field, remember it here, then attach the listener. This avoids looking the
    // same id up twice.
    view = Utils.findRequiredView(source, R.id.brandNameLayout, "field 'mBrandNameLayout' and method 'onBrandNameClick'");
    target.mBrandNameLayout = Utils.castView(view, R.id.brandNameLayout, "field 'mBrandNameLayout'", LinearLayout.class);
    brandNameView = view;
    // The anonymous listener captures the activity through the final constructor parameter. That
    // reference stays alive until unbind() replaces the listener. DebouncingOnClickListener drops
    // a click that arrives before the previous click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBrandNameClick();
      }
    });
    // The text inside the row is only bound as a field, with no listener. A tap on it reaches the
    // handler only if the surrounding row receives the click.
    target.mBrandNameTxtView = Utils.findRequiredViewAsType(source, R.id.brandNameTxt, "field 'mBrandNameTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.merchantNameLayout, "field 'mMerchantNameLayout' and method 'onMerchantNameClick'");
    target.mMerchantNameLayout = Utils.castView(view, R.id.merchantNameLayout, "field 'mMerchantNameLayout'", LinearLayout.class);
    merchantNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMerchantNameClick();
      }
    });
    target.mMerchantNameTxtView = Utils.findRequiredViewAsType(source, R.id.merchantNameTxt, "field 'mMerchantNameTxtView'", TextView.class);
    // The logo and QR-code rows bind an ImageView instead of a TextView. Their handlers work on
    // images rather than text.
    view = Utils.findRequiredView(source, R.id.logoLayout, "field 'mLogoLayout' and method 'onLogoClick'");
    target.mLogoLayout = Utils.castView(view, R.id.logoLayout, "field 'mLogoLayout'", LinearLayout.class);
    logoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogoClick();
      }
    });
    target.mLogoImgView = Utils.findRequiredViewAsType(source, R.id.logoImgView, "field 'mLogoImgView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.qrCodeLayout, "field 'mQRCodeLayout' and method 'onQRCodeClick'");
    target.mQRCodeLayout = Utils.castView(view, R.id.qrCodeLayout, "field 'mQRCodeLayout'", LinearLayout.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQRCodeClick();
      }
    });
    target.mQRCodeImgView = Utils.findRequiredViewAsType(source, R.id.qrCodeImgView, "field 'mQRCodeImgView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.contactPersonLayout, "field 'mContactPersonLayout' and method 'onContactPersonClick'");
    target.mContactPersonLayout = Utils.castView(view, R.id.contactPersonLayout, "field 'mContactPersonLayout'", LinearLayout.class);
    contactPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactPersonClick();
      }
    });
    target.mContactNameTxtView = Utils.findRequiredViewAsType(source, R.id.contactNameTxt, "field 'mContactNameTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.contactAddressLayout, "field 'mContactAddressLayout' and method 'onContactAddressClick'");
    target.mContactAddressLayout = Utils.castView(view, R.id.contactAddressLayout, "field 'mContactAddressLayout'", LinearLayout.class);
    contactAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactAddressClick();
      }
    });
    target.mContactAddressTxtView = Utils.findRequiredViewAsType(source, R.id.contactAddressTxt, "field 'mContactAddressTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mobilePhoneLayout, "field 'mMobilePhoneLayout' and method 'onMobilePhoneClick'");
    target.mMobilePhoneLayout = Utils.castView(view, R.id.mobilePhoneLayout, "field 'mMobilePhoneLayout'", LinearLayout.class);
    mobilePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMobilePhoneClick();
      }
    });
    target.mMobilePhoneTxtView = Utils.findRequiredViewAsType(source, R.id.mobilePhoneTxt, "field 'mMobilePhoneTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fixedPhoneLayout, "field 'mFixedPhoneLayout' and method 'onFixedPhoneClick'");
    target.mFixedPhoneLayout = Utils.castView(view, R.id.fixedPhoneLayout, "field 'mFixedPhoneLayout'", LinearLayout.class);
    fixedPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFixedPhoneClick();
      }
    });
    target.mFixedPhoneTxtView = Utils.findRequiredViewAsType(source, R.id.fixedPhoneTxt, "field 'mFixedPhoneTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.websiteLayout, "field 'mWebsiteLayout' and method 'onWebsiteClick'");
    target.mWebsiteLayout = Utils.castView(view, R.id.websiteLayout, "field 'mWebsiteLayout'", LinearLayout.class);
    websiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWebsiteClick();
      }
    });
    target.mWebsiteTxtView = Utils.findRequiredViewAsType(source, R.id.websiteTxt, "field 'mWebsiteTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.emailLayout, "field 'mEmailLayout' and method 'onEmailClick'");
    target.mEmailLayout = Utils.castView(view, R.id.emailLayout, "field 'mEmailLayout'", LinearLayout.class);
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEmailClick();
      }
    });
    target.mEmailTxtView = Utils.findRequiredViewAsType(source, R.id.emailTxt, "field 'mEmailTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wechatLayout, "field 'mWechatLayout' and method 'onWechatClick'");
    target.mWechatLayout = Utils.castView(view, R.id.wechatLayout, "field 'mWechatLayout'", LinearLayout.class);
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWechatClick();
      }
    });
    target.mWechatTxtView = Utils.findRequiredViewAsType(source, R.id.wechatTxt, "field 'mWechatTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.qqLayout, "field 'mQQLayout' and method 'onQQClick'");
    target.mQQLayout = Utils.castView(view, R.id.qqLayout, "field 'mQQLayout'", LinearLayout.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQQClick();
      }
    });
    target.mQQTxtView = Utils.findRequiredViewAsType(source, R.id.qqTxt, "field 'mQQTxtView'", TextView.class);
    // The back button has no activity field, only a handler. So the view is held solely here for
    // unbind().
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessialDataActivity target = this.target;
    // A second unbind() fails here because the first call nulled the target. It fails before any
    // listener is touched again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the remaining work, so even if a later step throws, a repeated
    // call still reports the bindings as cleared.
    this.target = null;

    // Nulling the activity's fields keeps later code in the activity from using views of a layout
    // that is being torn down. This block covers every field the constructor assigned.
    target.mBrandNameLayout = null;
    target.mBrandNameTxtView = null;
    target.mMerchantNameLayout = null;
    target.mMerchantNameTxtView = null;
    target.mLogoLayout = null;
    target.mLogoImgView = null;
    target.mQRCodeLayout = null;
    target.mQRCodeImgView = null;
    target.mContactPersonLayout = null;
    target.mContactNameTxtView = null;
    target.mContactAddressLayout = null;
    target.mContactAddressTxtView = null;
    target.mMobilePhoneLayout = null;
    target.mMobilePhoneTxtView = null;
    target.mFixedPhoneLayout = null;
    target.mFixedPhoneTxtView = null;
    target.mWebsiteLayout = null;
    target.mWebsiteTxtView = null;
    target.mEmailLayout = null;
    target.mEmailTxtView = null;
    target.mWechatLayout = null;
    target.mWechatTxtView = null;
    target.mQQLayout = null;
    target.mQQTxtView = null;

    // Removing each listener breaks the listener's hidden reference to the activity. Without it, a
    // view that outlives the activity would keep the activity reachable.
    brandNameView.setOnClickListener(null);
    brandNameView = null;
    merchantNameView.setOnClickListener(null);
    merchantNameView = null;
    logoView.setOnClickListener(null);
    logoView = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
    contactPersonView.setOnClickListener(null);
    contactPersonView = null;
    contactAddressView.setOnClickListener(null);
    contactAddressView = null;
    mobilePhoneView.setOnClickListener(null);
    mobilePhoneView = null;
    fixedPhoneView.setOnClickListener(null);
    fixedPhoneView = null;
    websiteView.setOnClickListener(null);
    websiteView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    // The back button is cleared like the others, even though it never had an activity field.
    backView.setOnClickListener(null);
    backView = null;
  }
}

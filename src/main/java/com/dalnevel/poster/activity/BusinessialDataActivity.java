/*
 * Shows and edits the user's business-card details, such as brand, merchant name, logo, QR code,
 * contact person, address, phones, email, WeChat, QQ and website, loading them from the UserCache
 * singleton into text and image rows. Tapping a text row opens InfoEditActivity with the field's
 * current value and length limit. Its result is routed by request code in onActivityResult to
 * ApiClient.updateBusinessInfo, with one field filled and the rest null. Tapping the logo or QR
 * code row goes from PhotoPickerActivity to a rotate-and-downscale step, then to a 512x512 crop in
 * PhotoCropActivity2, and the cropped file is uploaded the same way. After a successful update the
 * cache is asked to refresh, and a type 8888 event redraws the rows.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.g.ApiClient;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.FileUtils;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.UserBusinessInfo;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import j.e_2;

import java.util.ArrayList;

public class BusinessialDataActivity extends BaseFragmentActivity {

  /**
   * Request code for the photo picker, shared by the logo and QR code rows; the result's
   * EXTRA_DATAS string tells the two apart.
   */
  private static final int REQUEST_PICK_PHOTO = 3007;
  /**
   * Codes 5001 to 5010 mark which text field InfoEditActivity was editing. They must stay distinct
   * from one another and from 3007, 5011 and 5012, because onActivityResult routes only by request
   * code.
   */
  private static final int EDIT_REQUEST_BRAND_NAME = 5001;
  private static final int EDIT_REQUEST_MERCHANT_NAME = 5002;
  private static final int EDIT_REQUEST_CONTACT_PERSON = 5003;
  private static final int EDIT_REQUEST_CONTACT_ADDRESS = 5004;
  private static final int EDIT_REQUEST_MOBILE_PHONE = 5005;
  private static final int EDIT_REQUEST_FIXED_PHONE = 5006;
  private static final int EDIT_REQUEST_WEBSITE = 5007;
  private static final int EDIT_REQUEST_EMAIL = 5008;
  private static final int EDIT_REQUEST_WECHAT = 5009;
  private static final int EDIT_REQUEST_QQ = 5010;
  /**
   * Request codes for the crop results of the logo and QR code images; both take the file-upload
   * branch of onActivityResult.
   */
  private static final int REQUEST_LOGO = 5011;
  private static final int REQUEST_QRCODE = 5012;
  /**
   * Intent key carrying the 12-entry visibility array into this screen. onActivityResult also
   * reads it as a String from the picker result.
   */
  private static final String EXTRA_DATAS = "EXTRA_DATAS";

  @BindView(R.id.layout_brand_name_container) LinearLayout mBrandNameLayout;
  @BindView(R.id.layout_merchant_name_container) LinearLayout mMerchantNameLayout;
  @BindView(R.id.layout_logo_container) LinearLayout mLogoLayout;
  @BindView(R.id.layout_qrcode_container) LinearLayout mQRCodeLayout;
  @BindView(R.id.layout_contact_person_container) LinearLayout mContactPersonLayout;
  @BindView(R.id.layout_contact_address_container) LinearLayout mContactAddressLayout;
  @BindView(R.id.layout_mobile_container) LinearLayout mMobilePhoneLayout;
  @BindView(R.id.layout_fixed_phone_container) LinearLayout mFixedPhoneLayout;
  @BindView(R.id.layout_email_container) LinearLayout mEmailLayout;
  @BindView(R.id.layout_wechat_container) LinearLayout mWechatLayout;
  @BindView(R.id.layout_qq_container) LinearLayout mQQLayout;
  @BindView(R.id.layout_website_container) LinearLayout mWebsiteLayout;
  @BindView(R.id.txt_brand_name) TextView mBrandNameTxtView;
  @BindView(R.id.txt_merchant_name) TextView mMerchantNameTxtView;
  @BindView(R.id.img_logo) ImageView mLogoImgView;
  @BindView(R.id.img_qrcode) ImageView mQRCodeImgView;
  @BindView(R.id.txt_contact_person_name) TextView mContactNameTxtView;
  @BindView(R.id.txt_contact_person_address) TextView mContactAddressTxtView;
  @BindView(R.id.txt_mobile_phone) TextView mMobilePhoneTxtView;
  @BindView(R.id.txt_fixed_phone) TextView mFixedPhoneTxtView;
  @BindView(R.id.txt_email) TextView mEmailTxtView;
  @BindView(R.id.txt_wechat) TextView mWechatTxtView;
  @BindView(R.id.txt_qq) TextView mQQTxtView;
  @BindView(R.id.txt_website) TextView mWebsiteTxtView;

  /**
   * 开启名片信息页面
   *
   * @param activity
   */
  public static void start(Context activity){
    // With null datas, no visibility extra is attached, so every row keeps its layout's default
    // visibility.
    startWithDatas(activity, null);
  }

  /**
   * 开启名片信息页面
   *
   * @param context
   * @param datas
   */
  public static void startWithDatas(Context context, int[] datas){
    Intent intent = new Intent(context, BusinessialDataActivity.class);
    // Only an array of exactly 12 ints is forwarded; any other length is dropped silently, just as
    // onCreate would ignore it.
    if(datas != null && 12 == datas.length){
      intent.putExtra(EXTRA_DATAS, datas);
    }

    context.startActivity(intent);
  }

  /**
   * 开启名片信息页面
   *
   * @param activity
   * @param requestCode
   * @param datas
   */
  public static void startForResult(Activity activity, int requestCode, int[] datas){
    Intent intent = new Intent(activity, BusinessialDataActivity.class);
    if(datas != null && 12 == datas.length){
      intent.putExtra(EXTRA_DATAS, datas);
    }

    // The caller receives RESULT_OK when the user leaves through either back path, because
    // onBackClick and onBackPressed both set it.
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected boolean isStatusBarTintEnabled() {
    // Turns on the status bar tint that getStatusBarColor colours white, assuming the base class
    // consumes both overrides.
    return true;
  }

  @Override
  protected int getStatusBarColor() {
    return Color.WHITE;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_activity_businessial_data);
    // ButterKnife must bind before the visibility loop and loadBusinessInfo touch the @BindView
    // fields, or those fields are still null.
    ButterKnife.bind(this);
    //使各个信息显示或隐藏
    if(getIntent() != null){
      // Index order is brand, merchant, logo, QR code, contact person, address, mobile, fixed
      // phone, email, WeChat, QQ, website. A value above 0 shows the row, and 0 or a negative
      // value hides it with GONE; for example {1,1,0,...} hides the logo row.
      int[] datas = getIntent().getIntArrayExtra(EXTRA_DATAS);
      if(datas != null && 12 == datas.length){
        mBrandNameLayout.setVisibility(datas[0] > 0 ? View.VISIBLE : View.GONE);
        mMerchantNameLayout.setVisibility(datas[1] > 0 ? View.VISIBLE : View.GONE);
        mLogoLayout.setVisibility(datas[2] > 0 ? View.VISIBLE : View.GONE);
        mQRCodeLayout.setVisibility(datas[3] > 0 ? View.VISIBLE : View.GONE);
        mContactPersonLayout.setVisibility(datas[4] > 0 ? View.VISIBLE : View.GONE);
        mContactAddressLayout.setVisibility(datas[5] > 0 ? View.VISIBLE : View.GONE);
        mMobilePhoneLayout.setVisibility(datas[6] > 0 ? View.VISIBLE : View.GONE);
        mFixedPhoneLayout.setVisibility(datas[7] > 0 ? View.VISIBLE : View.GONE);
        mEmailLayout.setVisibility(datas[8] > 0 ? View.VISIBLE : View.GONE);
        mWechatLayout.setVisibility(datas[9] > 0 ? View.VISIBLE : View.GONE);
        mQQLayout.setVisibility(datas[10] > 0 ? View.VISIBLE : View.GONE);
        mWebsiteLayout.setVisibility(datas[11] > 0 ? View.VISIBLE : View.GONE);
      }
    }
    //加载名片信息
    loadBusinessInfo();
    // Drawing from the cache first shows the last known data at once. The refresh asked for here
    // can later redraw the rows through handleEvent type 8888.
    UserCache.getInstance().updateBusinessialInfo();
  }

  private void loadBusinessInfo(){
    // Snapshots each text view's layout text and colours into its tag before any setText, so
    // resetText can restore the placeholder for an empty field. Calling it again on a reload keeps
    // the first snapshot.
    keepDefaultText(mBrandNameTxtView, mMerchantNameTxtView, mContactNameTxtView, mContactAddressTxtView
        , mMobilePhoneTxtView, mFixedPhoneTxtView, mEmailTxtView, mWechatTxtView, mQQTxtView, mWebsiteTxtView);
    UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
    // Without cached info every row keeps its layout placeholder; the images are also left
    // untouched when logo or qrcode is empty.
    if(businessInfo == null){
      return;
    }

    //品牌名
    if(!TextUtils.isEmpty(businessInfo.brand)){
      mBrandNameTxtView.setText(businessInfo.brand);
      // Filled values are drawn in grey #686868. Empty ones return to the saved placeholder colour
      // via resetText, so a field cleared on the server loses its old text on reload.
      mBrandNameTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mBrandNameTxtView);
    }

    //商家名称
    if(!TextUtils.isEmpty(businessInfo.company)){
      mMerchantNameTxtView.setText(businessInfo.company);
      mMerchantNameTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mMerchantNameTxtView);
    }

    //logo
    if(!TextUtils.isEmpty(businessInfo.logo)){
      // Glide loads the logo source straight into the image view; an empty logo leaves whatever
      // image the view already shows.
      Glide.with(this).load(businessInfo.logo).into(mLogoImgView);
    }

    //二维码
    if(!TextUtils.isEmpty(businessInfo.qrcode)){
      Glide.with(this).load(businessInfo.qrcode).into(mQRCodeImgView);
    }

    //联系人
    if(!TextUtils.isEmpty(businessInfo.personName)){
      mContactNameTxtView.setText(businessInfo.personName);
      mContactNameTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mContactNameTxtView);
    }

    //联系地址
    if(!TextUtils.isEmpty(businessInfo.address)){
      mContactAddressTxtView.setText(businessInfo.address);
      mContactAddressTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mContactAddressTxtView);
    }

    //手机
    if(!TextUtils.isEmpty(businessInfo.mobile)){
      mMobilePhoneTxtView.setText(businessInfo.mobile);
      mMobilePhoneTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mMobilePhoneTxtView);
    }

    //固话
    if(!TextUtils.isEmpty(businessInfo.areaCode) || !TextUtils.isEmpty(businessInfo.telephone)) {
      // Joins area code and number with a hyphen. For example, "010" and "12345678" give
      // "010-12345678", a number alone gives "12345678", and an area code alone gives "010-".
      String fixedPhone = "";
      if (!TextUtils.isEmpty(businessInfo.areaCode)) {
        fixedPhone += businessInfo.areaCode;
        fixedPhone += "-";
      }

      if (!TextUtils.isEmpty(businessInfo.telephone)) {
        fixedPhone += businessInfo.telephone;
      }

      mFixedPhoneTxtView.setText(fixedPhone);
      mFixedPhoneTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mFixedPhoneTxtView);
    }

    //邮箱
    if(!TextUtils.isEmpty(businessInfo.email)){
      mEmailTxtView.setText(businessInfo.email);
      mEmailTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mEmailTxtView);
    }

    //微信号
    if(!TextUtils.isEmpty(businessInfo.wechat)){
      mWechatTxtView.setText(businessInfo.wechat);
      mWechatTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mWechatTxtView);
    }

    //QQ
    if(!TextUtils.isEmpty(businessInfo.qq)){
      mQQTxtView.setText(businessInfo.qq);
      mQQTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mQQTxtView);
    }

    //网址
    if(!TextUtils.isEmpty(businessInfo.website)){
      mWebsiteTxtView.setText(businessInfo.website);
      mWebsiteTxtView.setTextColor(Color.parseColor("#686868"));
    }else{
      resetText(mWebsiteTxtView);
    }
  }

  /**
   * Stores an Object array of [original text, original ColorStateList] in each view's tag. The
   * null check makes this a once-per-view snapshot.
   */
  private void keepDefaultText(TextView... views){
    for(TextView view : views){
      if(view.getTag() == null){
        view.setTag(new Object[]{view.getText(), view.getTextColors()});
      }
    }
  }

  private void resetText(TextView view){
    // A view never passed to keepDefaultText has a null tag and is left unchanged.
    Object[] defaults = (Object[]) view.getTag();
    if(defaults != null){
      view.setText((CharSequence) defaults[0]);
      view.setTextColor((ColorStateList) defaults[1]);
    }
  }

  @Override
  public void handleEvent(int type, Intent extra) {
    // Event type 8888 triggers a full redraw from UserCache; other types go only to the base
    // class.
    super.handleEvent(type, extra);

    //名片信息已更新
    if(type == 8888){
      loadBusinessInfo();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled picker, editor or crop returns here before reading data, so no update is sent.
    if(Activity.RESULT_OK != resultCode){
      return;
    }

    if(REQUEST_PICK_PHOTO == requestCode){//相册
      String until;
      String imageUrl = "";

      // Only the first path in the returned list is used. A missing list or a path to a file that
      // no longer exists shows the image-not-exist toast.
      ArrayList<String> strings = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
      // Holds the tag this screen passed to the picker, "LOGO" or "QRCODE", and picks which crop
      // request follows.
      until = data.getStringExtra(EXTRA_DATAS);

      if (strings != null && !strings.isEmpty()) {
        imageUrl = strings.get(0);
      }

      if (TextUtils.isEmpty(imageUrl) || !FileUtils.isFileExists(imageUrl)) {
        ToastUtils.show(R.string.toast_image_not_exist);
        return;
      }

      // Returns silently when the file cannot be decoded as a bitmap.
      Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
      if (bitmap == null) {
        return;
      }

      Matrix matrix = new Matrix();
      // Applies the rotation reported by BitmapUtils.getRotateDegree first, so the scale below
      // works on the image already turned upright.
      int orientation = BitmapUtils.getRotateDegree(imageUrl);
      if (orientation != 0) {
        matrix.postRotate(orientation);
      }

      // Uniform downscale so the longer side becomes 1024. For example, a 3000x2000 image gives
      // wScale 0.341 and hScale 0.512, and the smaller 0.341 yields about 1024x683. Images with
      // both sides at most 1024 are not scaled.
      if (bitmap.getWidth() > 1024 || bitmap.getHeight() > 1024) {
        float wScale = 1024F / bitmap.getWidth();
        float hScale = 1024F / bitmap.getHeight();
        float scale = Math.min(wScale, hScale);
        matrix.postScale(scale, scale);
      }

      // Builds the new bitmap through the rotate-then-scale matrix, with filtering on.
      bitmap = Bitmap.createBitmap(bitmap, 0, 0
          , bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      // Passes a square whose side is the longer dimension (1024 in the example above) to
      // BitmapUtils.resizeBitmap before cropping.
      int length = Math.max(bitmap.getWidth(), bitmap.getHeight());
      bitmap = BitmapUtils.resizeBitmap(bitmap, length, length);
      // Both branches ask for a 512x512 crop and differ only in request code. Any other tag value
      // starts no crop.
      if(TextUtils.equals(until, "LOGO")){//Logo
        PhotoCropActivity2.startCropForResult(this
            , REQUEST_LOGO
            , bitmap
            , 512
            , 512);
      }else if(TextUtils.equals(until, "QRCODE")){//二维码
        PhotoCropActivity2.startCropForResult(this
            , REQUEST_QRCODE
            , bitmap
            , 512
            , 512);
      }
    }else{
      // Holds the pending update call. It stays null when no branch matches, and then nothing is
      // sent.
      e_2<BaseResponse> obs = null;

      String content;
      // Stays empty for text edits, so the subscriber deletes a local file only after an image
      // upload.
      String file = "";

      /*修改品牌名*/
      /*修改LOGO并保存*/
      /*修改二维码并保存*/
      /*修改商家名称*/
      /*修改联系人*/
      /*修改联系地址*/
      /*修改手机号码*/
      /*修改固定电话*/
      /*修改电子邮箱*/
      /*修改微信号*/
      /*修改QQ号*/
      /*修改网址路径*/
      if(REQUEST_LOGO == requestCode || REQUEST_QRCODE == requestCode){
        // The crop result gives a local image path. A missing path or file ends the flow without
        // any request or loading dialog.
        file = data.getStringExtra("EXTRA_IMAGE_URL");
        if(TextUtils.isEmpty(file) || !FileUtils.isFileExists(file)){
          return;
        }

        // The third positional argument carries the logo file and the fourth the QR code file. The
        // 13 slots go in this order: brand, company, logo, QR code, contact person, address,
        // mobile, area code, telephone, website, email, WeChat, QQ.
        if(REQUEST_LOGO == requestCode){//Logo
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, file
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null);
        }else{//二维码
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , file
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null);
        }
      }else{
        // A null content ends the flow, but an empty string is still sent, which allows a field to
        // be cleared.
        content = data.getStringExtra("EXTRA_CONTENT");
        if(content == null){
          return;
        }

        if (EDIT_REQUEST_BRAND_NAME == requestCode) {//品牌名
          obs = ApiClient.getInstance().updateBusinessInfo(content, null, null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null);
        }else if (EDIT_REQUEST_MERCHANT_NAME == requestCode) {//商家名称
          obs = ApiClient.getInstance().updateBusinessInfo(null, content, null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null);
        }else if (EDIT_REQUEST_CONTACT_PERSON == requestCode) {//联系人
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , content
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null);
        }else if (EDIT_REQUEST_CONTACT_ADDRESS == requestCode) {//联系地址
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , null
              , content
              , null
              , null
              , null
              , null
              , null
              , null
              , null);
        }else if (EDIT_REQUEST_MOBILE_PHONE == requestCode) {//手机号码
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , null
              , null
              , content
              , null
              , null
              , null
              , null
              , null
              , null);
        }else if (EDIT_REQUEST_FIXED_PHONE == requestCode) {//固定电话
          // The fixed-phone editor exchanges JSON with areaCode and telephone keys, the same shape
          // onFixedPhoneClick builds. A missing key is sent as null in its slot.
          JsonParser parser = new JsonParser();
          JsonObject object = parser.parse(content).getAsJsonObject();

          String areaCode = null;
          String telephone = null;
          if (object.has("areaCode")) {
            areaCode = object.get("areaCode").getAsString();
          }
          if (object.has("telephone")) {
            telephone = object.get("telephone").getAsString();
          }

          // Only the area-code and telephone slots (eighth and ninth) are filled.
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , null
              , null
              , null
              , areaCode
              , telephone
              , null
              , null
              , null
              , null);
        }else if (EDIT_REQUEST_WEBSITE == requestCode) {//网址路径
          // The website goes in the tenth slot, ahead of email, even though its request code is
          // lower than email's.
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , null
              , null
              , null
              , null
              , null
              , content
              , null
              , null
              , null);
        }else if (EDIT_REQUEST_EMAIL == requestCode) {//电子邮箱
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , content
              , null
              , null);
        }else if (EDIT_REQUEST_WECHAT == requestCode) {//微信号
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , content
              , null);
        }else if (EDIT_REQUEST_QQ == requestCode) {//QQ
          obs = ApiClient.getInstance().updateBusinessInfo(null, null, null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , null
              , content);
        }
      }

      if(obs != null){
        // The loading dialog shown here is dismissed in both onCompleted and onError.
        LoadingUtils.show(this, getString(R.string.text_updating), 1);

        // A final copy of file, since the anonymous subscriber cannot capture the reassigned
        // local.
        final String _fileName = file;
        obs.v(new ResponseSubscriber<BaseResponse>() {
          @Override
          public void onCompleted() {
            super.onCompleted();
            // The cropped upload file is deleted whether the request completes or fails, so a
            // failed upload has to be redone from the picker.
            LoadingUtils.dismiss();
            //删除本地文件
            if(!TextUtils.isEmpty(_fileName)){
              FileUtils.deleteFile(_fileName);
            }
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            LoadingUtils.dismiss();
            //删除本地文件
            if(!TextUtils.isEmpty(_fileName)){
              FileUtils.deleteFile(_fileName);
            }
          }

          @Override
          public void onResponse(BaseResponse response) {
            // A null or failed response leaves the displayed data as it was; only success asks
            // UserCache to refresh.
            if (response == null || !response.isSucceed()) {
              return;
            }

            //更新名片信息
            UserCache.getInstance().updateBusinessialInfo();
          }
        });
      }
    }
  }

  @OnClick(R.id.img_back)
  public void onBackClick(){
    // Both back paths report RESULT_OK, so a startForResult caller sees OK even if nothing was
    // edited.
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_OK);
    super.onBackPressed();
  }

  @OnClick(R.id.layout_brand_name_container)
  public void onBrandNameClick(){
    String title = getString(R.string.text_brand_name);
    // The arguments are request code, an input mode int, title, current value (empty without
    // cached info), the over-length toast text and the length limit. Brand allows 8 words.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_BRAND_NAME
        , 0
        , title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().brand : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 8, getString(R.string.text_word))
        , 8);
  }

  @OnClick(R.id.layout_merchant_name_container)
  public void onMerchantNameClick(){
    String title = getString(R.string.text_merchant_name);
    // Merchant name uses the same pattern with a 15-word limit.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_MERCHANT_NAME
        , 0
        , title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().company : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 15, getString(R.string.text_word))
        , 15);
  }

  @OnClick(R.id.layout_logo_container)
  public void onLogoClick(){
    // Opens the picker with the "LOGO" tag. The same request code as the QR code row is used, and
    // the tag is what later selects REQUEST_LOGO for the crop.
    PhotoPickerActivity.startPickerForResult(BusinessialDataActivity.this
        , REQUEST_PICK_PHOTO
        , false
        , 0
        , "LOGO");
  }

  @OnClick(R.id.layout_qrcode_container)
  public void onQRCodeClick(){
    // Same picker request as the logo row, but tagged "QRCODE" so the crop result returns under
    // REQUEST_QRCODE.
    PhotoPickerActivity.startPickerForResult(BusinessialDataActivity.this
        , REQUEST_PICK_PHOTO
        , false
        , 0
        , "QRCODE");
  }

  @OnClick(R.id.layout_contact_person_container)
  public void onContactPersonClick(){
    String title = getString(R.string.text_contact_name);
    // Contact person is limited to 6 words.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_CONTACT_PERSON
        , 0
        ,title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().personName : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 6, getString(R.string.text_word))
        , 6);
  }

  @OnClick(R.id.layout_contact_address_container)
  public void onContactAddressClick(){
    String title = getString(R.string.text_contact_address);
    // Contact address is limited to 30 words.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_CONTACT_ADDRESS
        , 0
        , title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().address : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 30, getString(R.string.text_word))
        , 30);
  }

  @OnClick(R.id.layout_mobile_container)
  public void onMobilePhoneClick(){
    String title = getString(R.string.text_mobile_phone);
    // Mobile uses input mode 1, with an 11-digit limit and the digit unit in its toast.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_MOBILE_PHONE
        , 1
        , title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().mobile : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 11, getString(R.string.text_digit))
        , 11);
  }

  @OnClick(R.id.layout_fixed_phone_container)
  public void onFixedPhoneClick(){
    String title = getString(R.string.text_fixed_phone);
    // Without cached info the editor gets an empty string rather than JSON. Otherwise it gets a
    // JSON object whose empty parts are written as "".
    String value = "";
    if(UserCache.getInstance().getBusinessInfo() != null){
      String areaCode = UserCache.getInstance().getBusinessInfo().areaCode;
      String telephone = UserCache.getInstance().getBusinessInfo().telephone;
      JsonObject object = new JsonObject();
      object.addProperty("areaCode", TextUtils.isEmpty(areaCode) ? "" : areaCode);
      object.addProperty("telephone", TextUtils.isEmpty(telephone) ? "" : telephone);
      value = object.toString();
    }
    // Fixed phone uses mode 4 with no toast text and a limit of -1, and its result comes back as
    // the JSON parsed in onActivityResult.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_FIXED_PHONE
        , 4
        , title
        , value
        , ""
        , -1);
  }

  @OnClick(R.id.layout_wechat_container)
  public void onWechatClick(){
    String title = getString(R.string.text_wechat);
    // WeChat and QQ both use mode 3 with a 20-letter limit.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_WECHAT
        , 3
        , title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().wechat : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 20, getString(R.string.text_letter))
        , 20);
  }

  @OnClick(R.id.layout_qq_container)
  public void onQQClick(){
    String title = getString(R.string.text_qq);
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_QQ
        , 3
        , title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().qq : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 20, getString(R.string.text_letter))
        , 20);
  }

  @OnClick(R.id.layout_email_container)
  public void onEmailClick(){
    // Email uses the literal title "E-mail" rather than a string resource, with a 30-letter limit.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_EMAIL
        , 3
        , "E-mail"
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().email : ""
        , String.format(getString(R.string.toast_beyond_limit_length), "E-mail", 30, getString(R.string.text_letter))
        , 30);
  }

  @OnClick(R.id.layout_website_container)
  public void onWebsiteClick(){
    String title = getString(R.string.text_website);
    // Website uses mode 3 with a 30-letter limit. Its result fills the tenth slot of
    // updateBusinessInfo.
    InfoEditActivity.start(BusinessialDataActivity.this
        , EDIT_REQUEST_WEBSITE
        , 3
        , title
        , UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().website : ""
        , String.format(getString(R.string.toast_beyond_limit_length), title, 30, getString(R.string.text_letter))
        , 30);
  }
}

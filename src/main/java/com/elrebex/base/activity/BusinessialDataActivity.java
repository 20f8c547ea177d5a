/*
 * Shows and edits a business-card profile held in UserCache. Each row of the screen opens an
 * editor or photo picker for one field. The result comes back through onActivityResult, which
 * sends only that field to ApiManager.submitCompanyCard with every other argument null. onCreate
 * binds the rows, hides any not selected by the optional 12-entry EXTRA_DATAS array, draws the
 * cached profile with refreshInfo and asks UserCache to fetch a fresh copy. Request codes link the
 * two halves: 5001 to 5010 for text fields, 3007 for both pickers, and 5011 and 5012 for the two
 * crop screens.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.elrebex.base.R;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.network.ApiManager;
import app.network.ResponseSubscriber;
import rx.Observable;

import java.util.ArrayList;

/**
 * 员工名片设置
 */
public class BusinessialDataActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Each row pairs a clickable LinearLayout with a TextView or ImageView. A click on the layout
     * opens that field's editor, and onCreate may set the layout's visibility from EXTRA_DATAS.
     * refreshInfo fills the paired view from the cached profile.
     */
    private LinearLayout brandLayout;//品牌名称
    private TextView brandText;
    private LinearLayout merchantLayout; //商户名称
    private TextView merchantText;
    private LinearLayout logoLayout; //商户Logo
    private ImageView logoImage;
    private LinearLayout qrcodeLayout; //二维码
    private ImageView qrcodeImage;
    private LinearLayout contactPersonLayout; //联系人
    private TextView contactNameText;
    private LinearLayout contactAddressLayout; //地址
    private TextView contactAddressText;
    private LinearLayout mobileLayout; //手机号码
    private TextView mobileText;
    private LinearLayout fixedPhoneLayout; //固话
    private TextView fixedPhoneText;
    private LinearLayout websiteLayout; //网址
    private TextView websiteText;
    private LinearLayout emailLayout; //邮箱
    private TextView emailText;
    private LinearLayout wechatLayout; //微信
    private TextView wechatText;
    private LinearLayout qqLayout; //QQ
    private TextView qqText;

    /**
     * Passed to the photo picker and read back from the result's EXTRA_DATAS string. The logo and
     * QR code pickers share request code 3007, so this tag is the only thing onActivityResult can
     * use to tell them apart.
     */
    private final String logoTag = "LOGO";
    private final String qrcodeTag = "QRCODE";

    /**
     * 启动员工名片设置界面
     *
     * @param context
     * @param defaultDatas 显示的资料，全部显示则不填 数量固定
     */
    public static void start(Context context, int[] defaultDatas) {
        // An array of any length other than 12 is dropped without notice, so the screen opens with
        // every row at its layout-defined visibility, the same as passing null.
        Intent intent = new Intent(context, BusinessialDataActivity.class);
        if (defaultDatas != null && 12 == defaultDatas.length) {
            intent.putExtra("EXTRA_DATAS", defaultDatas);
        }

        context.startActivity(intent);
    }

    /**
     * 以Result返回启动
     *
     * @param activity
     * @param requestCode
     * @param defaultDatas 显示的资料 数量固定
     */
    public static void startForResult(Activity activity, int requestCode, int[] defaultDatas) {
        // Same 12-entry rule as start. The caller's onActivityResult then receives RESULT_OK on
        // any exit through the back arrow or system back, since both paths set it before
        // finishing.
        Intent intent = new Intent(activity, BusinessialDataActivity.class);
        if (defaultDatas != null && 12 == defaultDatas.length) {
            intent.putExtra("EXTRA_DATAS", defaultDatas);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动品牌名称编辑
     */
    public void editBrandName() {
        // The editor gets request code 5001, mode 0, the title and the current brand (empty when
        // no profile is cached). It also gets a hint formatted from the title, 8 and the
        // chinese_character unit string, plus the limit 8. onActivityResult later sends its
        // EXTRA_CONTENT as the first submitCompanyCard argument.
        String name = getString(R.string.brand_name);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5001,
                0,
                name,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().brand : "",
                String.format(getString(R.string.input_hint_format), name, 8, getString(R.string.chinese_character)),
                8);
    }

    /**
     * 启动商户名称编辑
     */
    public void editMerchantName() {
        // Same pattern as editBrandName with code 5002 and a 15-unit limit; the result becomes the
        // second submitCompanyCard argument.
        String merchantName = getString(R.string.merchant_name);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5002,
                0,
                merchantName,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().company : "",
                String.format(getString(R.string.input_hint_format), merchantName, 15, getString(R.string.chinese_character)),
                15);
    }

    /**
     * 启动Logo设置
     */
    public void pickLogo() {
        // Opens the picker under code 3007 with logoTag; onActivityResult sees the tag and sends
        // the chosen file path to PhotoCropActivity under code 5011.
        PhotoPickerActivity.launchPicker(BusinessialDataActivity.this,
                3007,
                false,
                0,
                logoTag);
    }

    /**
     * 启动二维码设置
     */
    public void pickQrcode() {
        // Shares code 3007 with pickLogo and differs only by qrcodeTag. That tag steers the result
        // to PhotoCropActivity2 with a prepared square bitmap and a 512 by 512 size under code
        // 5012.
        PhotoPickerActivity.launchPicker(BusinessialDataActivity.this,
                3007,
                false,
                0,
                qrcodeTag);
    }

    /**
     * 显示重置对话框
     */
    public void showResetDialog() {
        // Nothing is sent until the confirm button, which TipDialog reports through onSave; the
        // cancel path, onGiveUp, does nothing.
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setTextRes(R.string.reset_businessial_data, R.string.cancel, R.string.confirm);
        tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
            @Override
            public void onSave() {
                // The loading dialog is dismissed in both onCompleted and onError, so it closes
                // whichever way the request ends.
                LoadingDialogUtils.showLoading(BusinessialDataActivity.this, "", 0);
                ApiManager.getInstance().clearProfile().subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        // A null or unsuccessful response leaves the cached profile and the screen
                        // untouched and only shows a toast.
                        if (null == baseResponse || !baseResponse.isSucceed()) {
                            ToastUtils.showToastById(R.string.reset_failed);
                            return;
                        }

                        // Clearing the cache first makes refreshInfo take its null branch, which
                        // blanks every text and hides both images.
                        UserCache.getInstance().setBusinessInfo(null);
                        refreshInfo();
                    }
                });
            }

            @Override
            public void onGiveUp() {

            }
        });

        tipDialog.show();
    }

    /**
     * 启动联系人编辑
     */
    public void editContactPerson() {
        // Code 5003, mode 0, 6-unit limit; the result becomes the fifth submitCompanyCard
        // argument.
        String contactPersonText = getString(R.string.contact_person);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5003,
                0,
                contactPersonText,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().personName : "",
                String.format(getString(R.string.input_hint_format), contactPersonText, 6, getString(R.string.chinese_character)),
                6);
    }

    /**
     * 启动联系地址编辑
     */
    public void editContactAddress() {
        // Code 5004, mode 0, 30-unit limit; the result becomes the sixth argument.
        String contactAddressText = getString(R.string.contact_address);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5004,
                0,
                contactAddressText,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().address : "",
                String.format(getString(R.string.input_hint_format), contactAddressText, 30, getString(R.string.chinese_character)),
                30);
    }

    /**
     * 启动电话号码编辑
     */
    public void editMobilePhone() {
        // Code 5005 with mode 1 and an 11-unit limit, using the number unit string rather than the
        // character unit. The result becomes the seventh argument.
        String mobilePhoneText = getString(R.string.mobile_phone);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5005,
                1,
                mobilePhoneText,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().mobile : "",
                String.format(getString(R.string.input_hint_format), mobilePhoneText, 11, getString(R.string.number)),
                11);
    }

    /**
     * 启动固话编辑
     */
    public void editFixedPhone() {
        String fixedPhoneText = getString(R.string.fixed_phone);

        // Both phone parts travel to the editor as one JSON string and come back the same way.
        // With no cached profile, the editor gets an empty string instead.
        String fixedPhoneJson = "";
        if (UserCache.getInstance().getBusinessInfo() != null) {
            String areaCode = UserCache.getInstance().getBusinessInfo().areaCode;
            String telephone = UserCache.getInstance().getBusinessInfo().telephone;
            JsonObject jsonObject = new JsonObject();
            // Null or empty parts are written as empty strings, so both keys are always present.
            // For example, areaCode "010" and a null telephone give
            // {"areaCode":"010","telephone":""}.
            jsonObject.addProperty("areaCode", TextUtils.isEmpty(areaCode) ? "" : areaCode);
            jsonObject.addProperty("telephone", TextUtils.isEmpty(telephone) ? "" : telephone);
            fixedPhoneJson = jsonObject.toString();
        }

        // Unlike the other editors, this one gets mode 4, an empty hint and a limit of -1. The
        // JSON reply is parsed under code 5006.
        InfoEditActivity.start(BusinessialDataActivity.this,
                5006,
                4,
                fixedPhoneText,
                fixedPhoneJson,
                "",
                -1);
    }

    /**
     * 启动Email编辑
     */
    public void editEmail() {
        // Code 5008, mode 3, 30-unit limit with the character unit. The title is the literal
        // E-mail rather than a string resource, and the result becomes the eleventh argument.
        InfoEditActivity.start(BusinessialDataActivity.this,
                5008,
                3,
                "E-mail",
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().email : "",
                String.format(getString(R.string.input_hint_format), "E-mail", 30, getString(R.string.character)),
                30);
    }

    /**
     * 启动网址编辑
     */
    public void editWebsite() {
        // Code 5007, 30-unit limit. The website comes before e-mail both in the code numbering and
        // in the argument list, so the result becomes the tenth argument.
        String websiteText = getString(R.string.website);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5007,
                3,
                websiteText,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().website : "",
                String.format(getString(R.string.input_hint_format), websiteText, 30, getString(R.string.character)),
                30);
    }

    /**
     * 启动微信编辑
     */
    public void editWechat() {
        // Code 5009, mode 3, 20-unit limit; the result becomes the twelfth argument.
        String wechatText = getString(R.string.wechat);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5009,
                3,
                wechatText,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().wechat : "",
                String.format(getString(R.string.input_hint_format), wechatText, 20, getString(R.string.character)),
                20);
    }

    /**
     * 启动QQ编辑
     */
    public void editQq() {
        // Code 5010, mode 3, 20-unit limit; the result becomes the thirteenth and last argument.
        String qqText = getString(R.string.qq);
        InfoEditActivity.start(BusinessialDataActivity.this,
                5010,
                3,
                qqText,
                UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().qq : "", String.format(getString(R.string.input_hint_format), qqText, 20, getString(R.string.character)), 20);
    }

    /**
     * 更新资料
     */
    private void refreshInfo() {
        // Reads UserCache on every call rather than keeping a copy, so it always shows whatever
        // profile the cache holds at that moment; it is called from onCreate, after a reset and on
        // event 8888.
        UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
        if (null != businessInfo) {
            //品牌名称
            if (!TextUtils.isEmpty(businessInfo.brand)) {
                // A filled field is shown in #686868. An empty field only has its text cleared, so
                // the color is set only in the filled case; the same pattern repeats for every
                // text field below.
                brandText.setText(businessInfo.brand);
                brandText.setTextColor(Color.parseColor("#686868"));
            } else {
                brandText.setText("");
            }

            //商户名称
            if (!TextUtils.isEmpty(businessInfo.company)) {
                merchantText.setText(businessInfo.company);
                merchantText.setTextColor(Color.parseColor("#686868"));
            } else {
                merchantText.setText("");
            }

            //Logo
            if (!TextUtils.isEmpty(businessInfo.logo)) {
                logoImage.setVisibility(View.VISIBLE);
                // The logo gets corners rounded by 12 dp, converted to pixels through DisplayUtils;
                // the QR code below is loaded without any transform.
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(DisplayUtils.dpToPx(12.0F)));
                Glide.with(BusinessialDataActivity.this)
                        .load(businessInfo.logo)
                        .apply(requestOptions)
                        .into(logoImage);
            } else {
                // An empty logo hides the image view rather than leaving the previous picture in
                // it.
                logoImage.setVisibility(View.GONE);
            }

            //二维码
            if (!TextUtils.isEmpty(businessInfo.qrcode)) {
                qrcodeImage.setVisibility(View.VISIBLE);
                Glide.with(BusinessialDataActivity.this).load(businessInfo.qrcode).into(qrcodeImage);
            } else {
                qrcodeImage.setVisibility(View.GONE);
            }

            //联系人
            if (!TextUtils.isEmpty(businessInfo.personName)) {
                contactNameText.setText(businessInfo.personName);
                contactNameText.setTextColor(Color.parseColor("#686868"));
            } else {
                contactNameText.setText("");
            }

            //联系地址
            if (!TextUtils.isEmpty(businessInfo.address)) {
                contactAddressText.setText(businessInfo.address);
                contactAddressText.setTextColor(Color.parseColor("#686868"));
            } else {
                contactAddressText.setText("");
            }

            //电话号码
            if (!TextUtils.isEmpty(businessInfo.mobile)) {
                mobileText.setText(businessInfo.mobile);
                mobileText.setTextColor(Color.parseColor("#686868"));
            } else {
                mobileText.setText("");
            }

            //固定电话
            if (!TextUtils.isEmpty(businessInfo.areaCode) || !TextUtils.isEmpty(businessInfo.telephone)) {
                // Parts are joined with a dash only when the area code exists. So 010 and 12345678
                // give 010-12345678, the telephone alone gives 12345678, and the area code alone
                // gives 010-.
                String fixedPhone = "";
                if (!TextUtils.isEmpty(businessInfo.areaCode)) {
                    fixedPhone += businessInfo.areaCode;
                    fixedPhone += "-";
                }
                if (!TextUtils.isEmpty(businessInfo.telephone)) {
                    fixedPhone += businessInfo.telephone;
                }
                fixedPhoneText.setText(fixedPhone);
                fixedPhoneText.setTextColor(Color.parseColor("#686868"));
            } else {
                fixedPhoneText.setText("");
            }

            //email
            if (!TextUtils.isEmpty(businessInfo.email)) {
                emailText.setText(businessInfo.email);
                emailText.setTextColor(Color.parseColor("#686868"));
            } else {
                emailText.setText("");
            }

            //微信
            if (!TextUtils.isEmpty(businessInfo.wechat)) {
                wechatText.setText(businessInfo.wechat);
                wechatText.setTextColor(Color.parseColor("#686868"));
            } else {
                wechatText.setText("");
            }

            //qq
            if (!TextUtils.isEmpty(businessInfo.qq)) {
                qqText.setText(businessInfo.qq);
                qqText.setTextColor(Color.parseColor("#686868"));
            } else {
                qqText.setText("");
            }

            //website
            if (!TextUtils.isEmpty(businessInfo.website)) {
                websiteText.setText(businessInfo.website);
                websiteText.setTextColor(Color.parseColor("#686868"));
            } else {
                websiteText.setText("");
            }
        } else {
            //品牌名称
            brandText.setText("");

            //商户名称
            merchantText.setText("");

            //Logo
            logoImage.setVisibility(View.GONE);

            //二维码
            qrcodeImage.setVisibility(View.GONE);

            //联系人
            contactNameText.setText("");

            //联系地址
            contactAddressText.setText("");

            //电话号码
            mobileText.setText("");

            //固定电话
            fixedPhoneText.setText("");

            //email
            emailText.setText("");

            //微信
            wechatText.setText("");

            //qq
            qqText.setText("");

            //website
            websiteText.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every cancelled child screen returns here with no change. The branches below are
        // separated by request code, and each returns before the next.
        if (RESULT_OK != resultCode) {
            return;
        }

        if (3007 == requestCode) {
            //设置Logo或者二维码
            ArrayList<String> photoPaths = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String tag = data.getStringExtra("EXTRA_DATAS");
            String photoPath = (photoPaths == null || photoPaths.isEmpty()) ? "" : photoPaths.get(0);
            if (TextUtils.isEmpty(photoPath) || !FileUtils.exists(photoPath)) {
                ToastUtils.showToastById(R.string.image_not_exist);
                return;
            }
            // If decodeFile returns null because the file is not a readable image, the flow ends
            // without a message.
            Bitmap srcBitmap = BitmapFactory.decodeFile(photoPath);
            if (null == srcBitmap) {
                return;
            }

            Bitmap dstBitmap;
            Matrix matrix = new Matrix();

            float scaleValue = 1.0f;

            // 照片旋转处理
            int exifRotation = ImageUtil.getExifRotation(photoPath);
            if (exifRotation != 0) {
                matrix.postRotate(exifRotation);
            }

            // 限制最大边长进行缩放
            int limitWidth = 1024;
            if (srcBitmap.getWidth() > limitWidth || srcBitmap.getHeight() > limitWidth) {
                float scaleX = limitWidth * 1.0f / srcBitmap.getWidth();
                float scaleY = limitWidth * 1.0f / srcBitmap.getHeight();
                scaleValue = Math.min(scaleX, scaleY);
                matrix.postScale(scaleValue, scaleValue);
            }

            dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

            // 生成正方形
            int squareSize = Math.max(dstBitmap.getWidth(), dstBitmap.getHeight());
            dstBitmap = ImageUtil.padToCenter(dstBitmap, squareSize, squareSize);

            // The logo branch hands the original file path to PhotoCropActivity. The QR code
            // branch hands the processed square bitmap to PhotoCropActivity2 with 512 by 512. A
            // tag matching neither starts no crop.
            if (TextUtils.equals(tag, logoTag)) {
                PhotoCropActivity.start(BusinessialDataActivity.this,
                        5011,
                        photoPath);
            } else if (TextUtils.equals(tag, qrcodeTag)) {
                PhotoCropActivity2.start(BusinessialDataActivity.this,
                        5012,
                        dstBitmap, 512, 512);
            }

            // Returning here keeps the picker result away from the crop and EXTRA_CONTENT handling
            // below.
            return;
        }

        //logo与二维码裁剪
        Observable<BaseResponse> observable = null;
        if (5011 == requestCode || 5012 == requestCode) {
            // The crop screen returns a local file path under EXTRA_IMAGE_URL; an empty value or
            // missing file skips the upload.
            String photoUrl = data.getStringExtra("EXTRA_IMAGE_URL");
            if (TextUtils.isEmpty(photoUrl) || !FileUtils.exists(photoUrl)) {
                return;
            }

            if (5011 == requestCode) {
                // The file path goes in the third argument for the logo and the fourth for the QR
                // code, with every other field null.
                observable = ApiManager.getInstance().submitCompanyCard(null, null, photoUrl, null, null, null, null, null, null, null, null, null, null);
            } else {
                observable = ApiManager.getInstance().submitCompanyCard(null, null, null, photoUrl, null, null, null, null, null, null, null, null, null);
            }

            if (null != observable) {
                LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
                // Copied into an effectively final local so the anonymous subscriber can capture
                // it.
                String finalPhotoUrl = photoUrl;
                observable.subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LoadingDialogUtils.dismiss();

                        // The cropped file is deleted once the request finishes either way, here
                        // or in onError.
                        if (!TextUtils.isEmpty(finalPhotoUrl)) {
                            FileUtils.deleteRecursively(finalPhotoUrl);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialogUtils.dismiss();

                        if (!TextUtils.isEmpty(finalPhotoUrl)) {
                            FileUtils.deleteRecursively(finalPhotoUrl);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        // On success the cache is asked to fetch the profile again, rather than
                        // the new value being written locally.
                        if (null != baseResponse && baseResponse.isSucceed()) {
                            UserCache.getInstance().updateBusinessialInfo();
                        }
                    }
                });
            }

            return;
        }

        //编辑名片资料
        String inputContent = data.getStringExtra("EXTRA_CONTENT");
        if (null == inputContent) {
            return;
        }

        // submitCompanyCard's thirteen arguments, in the order used here, are brand, company,
        // logo, QR code, contact person, address, mobile, area code, telephone, website, e-mail,
        // WeChat and QQ. Each branch fills one slot, or two for the fixed phone.
        if (5001 == requestCode) {
            //品牌名称
            observable = ApiManager.getInstance().submitCompanyCard(inputContent, null, null, null, null, null, null, null, null, null, null, null, null);
        } else if (5002 == requestCode) {
            //商户名称
            observable = ApiManager.getInstance().submitCompanyCard(null, inputContent, null, null, null, null, null, null, null, null, null, null, null);
        } else if (5003 == requestCode) {
            //联系人
            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, inputContent, null, null, null, null, null, null, null, null);
        } else if (5004 == requestCode) {
            //联系地址
            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, null, inputContent, null, null, null, null, null, null, null);
        } else if (5005 == requestCode) {
            //联系电话
            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, null, null, inputContent, null, null, null, null, null, null);
        } else if (5006 == requestCode) {
            //固话
            JsonParser jsonParser = new JsonParser();
            // The reply is read as a JSON object in the shape editFixedPhone sent. A missing key
            // stays null and is passed like the untouched fields, so {"telephone":"12345678"}
            // fills only the telephone slot.
            JsonObject jsonObject = jsonParser.parse(inputContent).getAsJsonObject();

            String areaCode = null;
            if (jsonObject.has("areaCode")) {
                areaCode = jsonObject.get("areaCode").getAsString();
            }

            String telephone = null;
            if (jsonObject.has("telephone")) {
                telephone = jsonObject.get("telephone").getAsString();
            }

            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, null, null, null, areaCode, telephone, null, null, null, null);
        } else if (5007 == requestCode) {
            //网址
            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, null, null, null, null, null, inputContent, null, null, null);
        } else if (5008 == requestCode) {
            //邮箱
            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, null, null, null, null, null, null, inputContent, null, null);
        } else if (5009 == requestCode) {
            //微信
            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, null, null, null, null, null, null, null, inputContent, null);
        } else if (5010 == requestCode) {
            //QQ
            observable = ApiManager.getInstance().submitCompanyCard(null, null, null, null, null, null, null, null, null, null, null, null, inputContent);
        }

        // Same save flow as the image branch, but with no file to delete afterwards.
        if (null != observable) {
            LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
            observable.subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse baseResponse) {
                    if (null != baseResponse && baseResponse.isSucceed()) {
                        UserCache.getInstance().updateBusinessialInfo();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessial_data);

        brandLayout = findViewById(R.id.llayout_brandname);
        brandText = findViewById(R.id.txt_brandname);
        merchantLayout = findViewById(R.id.llayout_merchantname);
        merchantText = findViewById(R.id.txt_merchantname);
        logoLayout = findViewById(R.id.llayout_logo);
        logoImage = findViewById(R.id.imgv_logo);
        qrcodeLayout = findViewById(R.id.llayout_qrcode);
        qrcodeImage = findViewById(R.id.imgv_qrcode);
        contactPersonLayout = findViewById(R.id.llayout_contact_person);
        contactNameText = findViewById(R.id.txt_contact_name);
        contactAddressLayout = findViewById(R.id.llayout_contact_address);
        contactAddressText = findViewById(R.id.txt_contact_address);
        mobileLayout = findViewById(R.id.llayout_mobile_phone);
        mobileText = findViewById(R.id.txt_mobile_phone);
        fixedPhoneLayout = findViewById(R.id.llayout_fixed_phone);
        fixedPhoneText = findViewById(R.id.txt_fixed_phone);
        websiteLayout = findViewById(R.id.llayout_website);
        websiteText = findViewById(R.id.txt_website);
        emailLayout = findViewById(R.id.llayout_email);
        emailText = findViewById(R.id.txt_email);
        wechatLayout = findViewById(R.id.llayout_wechat);
        wechatText = findViewById(R.id.txt_wechat);
        qqLayout = findViewById(R.id.llayout_qq);
        qqText = findViewById(R.id.txt_qq);

        // All twelve rows, plus the back arrow and the reset text, route to onClick.
        brandLayout.setOnClickListener(this);
        merchantLayout.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        contactPersonLayout.setOnClickListener(this);
        contactAddressLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        fixedPhoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_reset).setOnClickListener(this);

        if (getIntent() != null) {
            // Index order is 0 brand, 1 merchant, 2 logo, 3 QR code, 4 contact person, 5 address,
            // 6 mobile, 7 fixed phone, 8 e-mail, 9 WeChat, 10 QQ, 11 website, which differs from
            // the submitCompanyCard order. A value above zero shows the row and zero or below
            // hides it, so {1,1,0,0,1,1,1,0,0,0,0,0} leaves the names, contact, address and
            // mobile.
            int[] showDatas = getIntent().getIntArrayExtra("EXTRA_DATAS");
            if (showDatas != null && 12 == showDatas.length) {
                brandLayout.setVisibility(showDatas[0] > 0 ? View.VISIBLE : View.GONE);
                merchantLayout.setVisibility(showDatas[1] > 0 ? View.VISIBLE : View.GONE);
                logoLayout.setVisibility(showDatas[2] > 0 ? View.VISIBLE : View.GONE);
                qrcodeLayout.setVisibility(showDatas[3] > 0 ? View.VISIBLE : View.GONE);
                contactPersonLayout.setVisibility(showDatas[4] > 0 ? View.VISIBLE : View.GONE);
                contactAddressLayout.setVisibility(showDatas[5] > 0 ? View.VISIBLE : View.GONE);
                mobileLayout.setVisibility(showDatas[6] > 0 ? View.VISIBLE : View.GONE);
                fixedPhoneLayout.setVisibility(showDatas[7] > 0 ? View.VISIBLE : View.GONE);
                emailLayout.setVisibility(showDatas[8] > 0 ? View.VISIBLE : View.GONE);
                wechatLayout.setVisibility(showDatas[9] > 0 ? View.VISIBLE : View.GONE);
                qqLayout.setVisibility(showDatas[10] > 0 ? View.VISIBLE : View.GONE);
                websiteLayout.setVisibility(showDatas[11] > 0 ? View.VISIBLE : View.GONE);
            }
        }

        // The cached profile is drawn first so the screen is filled while updateBusinessialInfo
        // fetches the latest copy.
        refreshInfo();

        //拉取名片资料
        UserCache.getInstance().updateBusinessialInfo();
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);

        // Code 8888 is the only event that redraws the fields here; everything else is left to the
        // base class.
        if (requestCode == 8888) {
            refreshInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every back exit, so a startForResult caller cannot tell from the
        // result code whether anything changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Rows hidden with GONE receive no clicks, so a field left out of
        // EXTRA_DATAS cannot be edited from this screen.
        if (R.id.imgv_back == v.getId()) {
            //返回按钮
            setResult(RESULT_OK);
            finish();
        } else if (R.id.txt_reset == v.getId()) {
            //重置按钮
            showResetDialog();
        } else if (R.id.llayout_brandname == v.getId()) {
            //品牌名称
            editBrandName();
        } else if (R.id.llayout_merchantname == v.getId()) {
            //商户名称
            editMerchantName();
        } else if (R.id.llayout_logo == v.getId()) {
            //Logo
            pickLogo();
        } else if (R.id.llayout_qrcode == v.getId()) {
            //二维码
            pickQrcode();
        } else if (R.id.llayout_contact_person == v.getId()) {
            //联系人
            editContactPerson();
        } else if (R.id.llayout_contact_address == v.getId()) {
            //地址
            editContactAddress();
        } else if (R.id.llayout_mobile_phone == v.getId()) {
            //手机号码
            editMobilePhone();
        } else if (R.id.llayout_fixed_phone == v.getId()) {
            //固话
            editFixedPhone();
        } else if (R.id.llayout_email == v.getId()) {
            //email
            editEmail();
        } else if (R.id.llayout_wechat == v.getId()) {
            //微信
            editWechat();
        } else if (R.id.llayout_qq == v.getId()) {
            //qq
            editQq();
        } else if (R.id.llayout_website == v.getId()) {
            //网址
            editWebsite();
        }
    }

    @Override
    protected boolean useStatusBarColor() {
        // Returning true asks the base activity to color the status bar, and getStatusBarColor
        // supplies white.
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * 启动名片数据界面
     *
     * @param context
     */
    public static void startWithDefaults(Context context) {
        // Null skips the EXTRA_DATAS extra, so every row keeps its layout visibility.
        start(context, null);
    }
}

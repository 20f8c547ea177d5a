/*
 * Shows a bottom sheet of watermark content types. When one is tapped, it hands the listener a
 * prompt string and an icon decoded from the app assets, then dismisses. Which platform buttons
 * appear depends on DeviceUtil.isOverseas(), while the text, phone and mail entries are left
 * visible in every case. Every tap on a content button reaches the listener, even when no icon
 * could be loaded.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.IOException;
import java.io.InputStream;

import com.elrebex.base.R;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;

public class WatermarkContentPopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    private FrameLayout wechatContent; //微信
    private FrameLayout instagramContent; //instagram
    private FrameLayout weiboContent; //微博
    private FrameLayout facebookContent; //facebook
    private FrameLayout qqContent; //qq
    private FrameLayout twitterContent; //twitter
    private FrameLayout weidianContent; //微店
    private FrameLayout amazonContent; //amazon
    private FrameLayout taobaoContent; //淘宝
    /**
     * The platform buttons are kept as fields because the constructor toggles their visibility
     * after wiring clicks. The text, phone and mail buttons are only looked up to attach the
     * listener.
     */
    private FrameLayout storeContent; //店铺

    //回调接口
    private OnAddContentListener addContentListener = null;

    public WatermarkContentPopup(Context context) {
        super(context);
        this.context = context;
        //弹窗内容
        View contentView = View.inflate(context, R.layout.view_watermark_addcontent, null);
        //设置内容
        setContentView(contentView);
        //设置宽度
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(DisplayUtils.dpToPx(275));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);  //设置动画

        //初始化View
        wechatContent = (FrameLayout)contentView.findViewById(R.id.flayout_wechat_content);
        instagramContent = (FrameLayout)contentView.findViewById(R.id.flayout_instagram_content);
        weiboContent = (FrameLayout)contentView.findViewById(R.id.flayout_weibo_content);
        facebookContent = (FrameLayout)contentView.findViewById(R.id.flayout_facebook_content);
        qqContent = (FrameLayout)contentView.findViewById(R.id.flayout_qq_content);
        twitterContent = (FrameLayout)contentView.findViewById(R.id.flayout_twitter_content);
        weidianContent = (FrameLayout)contentView.findViewById(R.id.flayout_weidian_content);
        amazonContent = (FrameLayout)contentView.findViewById(R.id.flayout_amazon_content);
        taobaoContent = (FrameLayout)contentView.findViewById(R.id.flayout_taobao_content);
        storeContent = (FrameLayout)contentView.findViewById(R.id.flayout_store_content);

        contentView.findViewById(R.id.flayout_text_content).setOnClickListener(this);
        contentView.findViewById(R.id.flayout_phone_content).setOnClickListener(this);
        contentView.findViewById(R.id.flayout_mail_content).setOnClickListener(this);
        wechatContent.setOnClickListener(this);
        weiboContent.setOnClickListener(this);
        qqContent.setOnClickListener(this);
        weidianContent.setOnClickListener(this);
        taobaoContent.setOnClickListener(this);
        instagramContent.setOnClickListener(this);
        facebookContent.setOnClickListener(this);
        twitterContent.setOnClickListener(this);
        amazonContent.setOnClickListener(this);
        storeContent.setOnClickListener(this);
        // The cancel text is wired with a lambda rather than through onClick, so it never produces
        // a content callback.
        contentView.findViewById(R.id.txt_watermark_content_canceladd).setOnClickListener(v -> onCancelClick(v));

        // The two groups are mirrored. When isOverseas() is true, the first five buttons are
        // hidden and the last five shown; when it is false, the reverse. Either way, five of the
        // ten platform buttons are visible.
        wechatContent.setVisibility(DeviceUtil.isOverseas()?View.GONE:View.VISIBLE);
        weiboContent.setVisibility(DeviceUtil.isOverseas()?View.GONE:View.VISIBLE);
        qqContent.setVisibility(DeviceUtil.isOverseas()?View.GONE:View.VISIBLE);
        weidianContent.setVisibility(DeviceUtil.isOverseas()?View.GONE:View.VISIBLE);
        taobaoContent.setVisibility(DeviceUtil.isOverseas()?View.GONE:View.VISIBLE);
        //海外版本显示
        instagramContent.setVisibility(DeviceUtil.isOverseas()?View.VISIBLE:View.GONE);
        facebookContent.setVisibility(DeviceUtil.isOverseas()?View.VISIBLE:View.GONE);
        twitterContent.setVisibility(DeviceUtil.isOverseas()?View.VISIBLE:View.GONE);
        amazonContent.setVisibility(DeviceUtil.isOverseas()?View.VISIBLE:View.GONE);
        storeContent.setVisibility(DeviceUtil.isOverseas()?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Defaults to the plain text prompt with no icon. The text entry matches no branch below,
        // so it sends these defaults.
        String content = context.getResources().getString(R.string.input_text_please);
        Bitmap iconBitmap = null;
        int id = v.getId();
        // Each branch sets the prompt before decoding, so if decodeAsset throws, the listener
        // still gets that branch's prompt but with a null icon. For example, a missing phone icon
        // asset yields the phone-number prompt with iconBitmap null.
        try {
            if (R.id.flayout_wechat_content == id) {
                content = context.getResources().getString(R.string.input_wechat_please);
                // The asset stream is closed after decoding.
                iconBitmap = decodeAsset("watermark/wechat_icon.png");
            } else if (R.id.flayout_weibo_content == id) {
                content = context.getResources().getString(R.string.input_weibo_please);
                iconBitmap = decodeAsset("watermark/weibo_icon.png");
            } else if (R.id.flayout_qq_content == id) {
                content = context.getResources().getString(R.string.input_qq_please);
                iconBitmap = decodeAsset("watermark/qq_icon.png");
            } else if (R.id.flayout_weidian_content == id) {
                content = context.getResources().getString(R.string.input_weidian_please);
                iconBitmap = decodeAsset("watermark/weidian_icon.png");
            } else if (R.id.flayout_taobao_content == id) {
                content = context.getResources().getString(R.string.input_taobao_please);
                iconBitmap = decodeAsset("watermark/taobao_icon.png");
            } else if (R.id.flayout_instagram_content == id) {
                content = context.getResources().getString(R.string.input_instagram_please);
                iconBitmap = decodeAsset("watermark/instagram_icon.png");
            } else if (R.id.flayout_facebook_content == id) {
                content = context.getResources().getString(R.string.input_facebook_please);
                iconBitmap = decodeAsset("watermark/facebook_icon.png");
            } else if (R.id.flayout_twitter_content == id) {
                content = context.getResources().getString(R.string.input_twitter_please);
                iconBitmap = decodeAsset("watermark/twitter_icon.png");
            } else if (R.id.flayout_amazon_content == id) {
                content = context.getResources().getString(R.string.input_amazon_please);
                iconBitmap = decodeAsset("watermark/amazon_icon.png");
            } else if (R.id.flayout_store_content == id) {
                content = context.getResources().getString(R.string.input_store_please);
                iconBitmap = decodeAsset("watermark/store_icon.png");
            } else if (R.id.flayout_phone_content == id) {
                content = context.getResources().getString(R.string.input_phone_number_please);
                iconBitmap = decodeAsset("watermark/phone_icon.png");
            } else if (R.id.flayout_mail_content == id) {
                content = context.getResources().getString(R.string.input_mail_address_please);
                iconBitmap = decodeAsset("watermark/email_icon.png");
            }
        }catch (Exception e){

        }
        // The bitmap passed on may be null, either from a caught exception or from
        // BitmapFactory.decodeStream returning null for undecodable data.
        if (addContentListener != null) {
            addContentListener.onContentAdded(content, iconBitmap);
        }
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Opens the asset by its path relative to the assets folder and decodes it. The finally block
     * closes the stream even when decoding throws, and a failure to open propagates as an
     * IOException to onClick.
     */
    private Bitmap decodeAsset(String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public interface OnAddContentListener{
        void onContentAdded(String content, Bitmap bitmap);
    }

    /**
     * Replaces any previous listener. Passing null stops callbacks, while taps still dismiss the
     * popup.
     */
    public void setOnAddContentListener(OnAddContentListener addContentListener){
        this.addContentListener = addContentListener;
    }
}

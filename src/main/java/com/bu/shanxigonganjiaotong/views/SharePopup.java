/*
 * Shares a title, text, link and optional image to one of three social platforms through the Umeng
 * ShareAction API. The caller stores the content with setShareData, then shows the popup. Tapping
 * a platform builds and fires a share with that content, and the callback reports the outcome in a
 * toast. The constructor inflates the layout, registers this object as click listener for all four
 * buttons and fades the host activity window; every close path restores the alpha.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharePopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private View contentView;
    private LinearLayout weixinButton, weixinFriendsButton, weiboButton;
    private RelativeLayout cancelButton;
    private String shareText;
    private UMImage shareImage;
    private String shareTitle;
    private String shareUrl;
    ImageLoader imageLoader;

    /**
     * The image is chosen by precedence: each non-null source replaces the one before, so
     * localFileBitmap wins over drawableBitmap, which wins over imageUrl. With all three null,
     * shareImage keeps whatever an earlier call set.
     */
    public void setShareData(String title, String text, String url, String imageUrl, Bitmap drawableBitmap, Bitmap localFileBitmap) {
        shareText = text;
        shareTitle = title;
        shareUrl = url;
        if (imageUrl != null) {
            shareImage = new UMImage(activity, "" + imageUrl);
        }
        if (drawableBitmap != null) {
            shareImage = new UMImage(activity, drawableBitmap);
            Log.e("==bitmap1=", "drawableBitmap != null");
        }
        if (localFileBitmap != null) {
            shareImage = new UMImage(activity, localFileBitmap);
            Log.e("==bitmap1=", "localFileBitmap != null");
        }

    }

    /**
     * Uses PopupWindow's no-argument constructor; activity must be non-null, since the inflation
     * and the window fading both use it.
     */
    public SharePopup(Activity activity) {
        this.activity = activity;
        imageLoader = new ImageLoader(this.activity);
        initView();
        bindListeners();
    }

    public void initView() {
        contentView = View.inflate(activity, R.layout.layout_pop_up_share, null);

        weixinFriendsButton = (LinearLayout) contentView.findViewById(R.id.ll_wei_xin_friends_btn);
        weixinButton = (LinearLayout) contentView.findViewById(R.id.ll_wei_xin_btn);
        weiboButton = (LinearLayout) contentView.findViewById(R.id.ll_sina_wei_bo_btn);
        cancelButton = (RelativeLayout) contentView.findViewById(R.id.rl_cancel_btn);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(cd);
        // Fading happens during construction, so the host window fades before show is called.
        setWindowAlpha(0.4f);
    }

    private void bindListeners() {
        weixinFriendsButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dismiss listener also covers outside taps and the back key, so the alpha is
                // restored however the popup closes.
                dismiss();
                setWindowAlpha(1f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the four buttons registered in bindListeners; any other view
        // is ignored.
        switch (v.getId()) {
            case R.id.ll_wei_xin_btn:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_wei_xin_friends_btn:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.ll_sina_wei_bo_btn:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.rl_cancel_btn:
                dismiss();
                setWindowAlpha(1f);
                break;
            default:
                break;
        }
    }

    private void share(SHARE_MEDIA platform) {

        ShareAction action = new ShareAction(activity);
        action.setPlatform(platform);
        action.setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                AppUtils.showToast("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                AppUtils.showToast("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                AppUtils.showToast("分享取消");
            }
        });
        // Concatenating with "" means a field that setShareData never set is sent as the text
        // "null" rather than left out.
        action.withText("" + shareText);
        action.withTargetUrl("" + shareUrl);
        action.withTitle("" + shareTitle);
        Log.e("----", "Got umImage" + shareUrl);
        // Without an image the share carries text, title and link only.
        if (shareImage != null) {
            action.withMedia(shareImage);
            Log.e("----", "Got umImage");
        }
        // The popup closes right after the share is launched; the callback toasts arrive later
        // through AppUtils and do not depend on the popup.
        action.share();
        dismiss();
        setWindowAlpha(1f);

    }



    /**
     * Sets the host activity window's alpha: 0.4 while the popup is up, 1 to restore it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }


}

/*
 * Shows a bottom menu of media and service entries; each button opens a web page in
 * MainWebViewActivity or opens WeiXinServiceActivity. The constructor inflates and configures the
 * window and fades the host activity. Most buttons close the popup and restore the alpha after
 * launching their screen. Page links go through openUrl, which always passes the same title to the
 * web screen.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.MainWebViewActivity;
import com.bu.shanxigonganjiaotong.activities.WeiXinServiceActivity;

/**
 * 微博PopupWindow
 */
public class WeiboPopup extends PopupWindow {

    private TextView weiboButton;
    private TextView qqButton;
    private TextView weixinServiceButton;
    private TextView weixinIssueButton;
    private TextView peopleButton;
    private TextView cancelButton;
    private TextView serviceButton;

    private Activity activity;
    private View contentView;
    private Context context;

    /**
     * context must be an Activity; otherwise activity stays null and setWindowAlpha, first called
     * from initView during construction, fails.
     */
    public WeiboPopup(Context context) {
        super(context);
        this.context = context;
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        }
        initView();
        bindListeners();
    }

    /**
     * Starts MainWebViewActivity with a fixed title under the "adTitle" extra and the given page
     * under "adUrl".
     */
    private void openUrl(String url) {
        Intent intent = new Intent(context, MainWebViewActivity.class);
        intent.putExtra("adTitle", "交管新媒");
        intent.putExtra("adUrl", url);
        context.startActivity(intent);
    }

    private void bindListeners() {
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://weibo.example/u/traffic-office");
                dismiss();
                setWindowAlpha(1f);
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://tqq.example/traffic-office");
                dismiss();
                setWindowAlpha(1f);
            }
        });
        weixinIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "issue" extra sets this entry apart from the service button below, which
                // starts the same activity without it.
                Intent intent = new Intent(context, WeiXinServiceActivity.class);
                intent.putExtra("issue", "issue");
                context.startActivity(intent);
                dismiss();
                setWindowAlpha(1f);
            }
        });
        weixinServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one neither dismisses the popup nor restores the
                // window alpha.
                Intent intent = new Intent(context, WeiXinServiceActivity.class);
                context.startActivity(intent);
            }
        });
        peopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://people.example/traffic-office");
                dismiss();
                setWindowAlpha(1f);
                dismiss();
                setWindowAlpha(1f);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                setWindowAlpha(1f);
            }
        });
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds its own intent instead of using openUrl, so it can pass a different
                // title.
                Intent intent = new Intent(context, MainWebViewActivity.class);
                intent.putExtra("adTitle", "交管综合服务");
                intent.putExtra("adUrl", "traffic-service.example");
                context.startActivity(intent);
                dismiss();
                setWindowAlpha(1f);
            }
        });
    }

    private void initView() {
        contentView = View.inflate(context, R.layout.layout_popup_wei_bo, null);
        // The view ids do not describe these buttons; the assignments here are the only mapping
        // from layout id to action.
        weiboButton = (TextView) contentView.findViewById(R.id.btn_reason_ad);
        qqButton = (TextView) contentView.findViewById(R.id.btn_reason_se);
        weixinServiceButton = (TextView) contentView.findViewById(R.id.btn_reason_ma);
        weixinIssueButton = (TextView) contentView.findViewById(R.id.btn_reason_zz);
        peopleButton = (TextView) contentView.findViewById(R.id.btn_reason_it);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_reason_cancel);
        serviceButton = (TextView) contentView.findViewById(R.id.btn_reason_fw);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(cd);
        // Fading happens at construction, before the caller shows the popup.
        setWindowAlpha(0.4f);


        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the default handling, so taps outside the
                // focusable popup with its background close it.
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close, including outside taps and the back key, restoring the
                // alpha for paths that skip the button handlers.
                dismiss();
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Sets the host activity window's alpha: 0.4 while the menu is up, 1 to restore it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

}

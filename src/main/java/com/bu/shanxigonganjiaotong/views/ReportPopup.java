/*
 * Offers a bottom sheet of fixed report reasons for one item, identified by the id given at
 * construction. Each reason button sends its reason through NewsReport when the session is logged
 * in, or opens the login screen otherwise, and then closes the popup. The constructor inflates and
 * configures the window and fades the host activity window. Every close path sets the alpha back
 * to 1.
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
import com.bu.shanxigonganjiaotong.activities.LoginActivity;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.request.NewsReport;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

/**
 * 举报界面的
 */
public class ReportPopup extends PopupWindow {
    private TextView adButton;
    private TextView seButton;
    private TextView maButton;
    private TextView zzButton;
    private TextView itButton;
    private TextView cancelButton;

    private Activity activity;
    private Context context;
    private View contentView;
    /**
     * Id of the reported item, passed unchanged to postNewsReport with every reason.
     */
    private String targetId;

    public ReportPopup(Activity context, String id) {
        super(context);
        this.context = context;
        this.targetId = id;

        // The constructor's parameter type is Activity, so activity is always set here, which
        // setWindowAlpha needs.
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        }
        initView();
        bindListeners();
    }


    private void submitReport(String reason) {
        // When not logged in nothing is sent: the user is taken to LoginActivity and, since the
        // popup closes, must pick a reason again afterwards.
        if (UserSession.getInstance().isLogin) {
            final NewsReport request = new NewsReport();
            request.postNewsReport(targetId, reason);
            request.setListener(new StringRequest.StatusListener() {
                @Override
                public boolean onStatusOk(String status) {
                    // Any OK callback shows the success toast; the status text itself is not
                    // checked.
                    AppUtils.showToast("举报成功");
                    return false;
                }

                @Override
                public void onStatusError(String status) {
                }
            });
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    private void bindListeners() {
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each reason button follows the same steps: submit its fixed reason string, close
                // the popup, restore the window alpha.
                submitReport("广告欺诈");
                dismiss();
                setWindowAlpha(1f);
            }
        });
        seButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport("淫秽色情");
                dismiss();
                setWindowAlpha(1f);
            }
        });
        maButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport("骚扰谩骂");
                dismiss();
                setWindowAlpha(1f);
            }
        });
        zzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport("反动政治");
                dismiss();
                setWindowAlpha(1f);
            }
        });
        itButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport("其他");
                dismiss();
                setWindowAlpha(1f);
            }
        });
        // Cancel closes the popup without submitting anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                setWindowAlpha(1f);
            }
        });
    }

    private void initView() {
        contentView = View.inflate(context, R.layout.layout_popup_report, null);
        adButton = (TextView) contentView.findViewById(R.id.btn_reason_ad);
        seButton = (TextView) contentView.findViewById(R.id.btn_reason_se);
        maButton = (TextView) contentView.findViewById(R.id.btn_reason_ma);
        zzButton = (TextView) contentView.findViewById(R.id.btn_reason_zz);
        itButton = (TextView) contentView.findViewById(R.id.btn_reason_it);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_reason_cancel);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(cd);
        // Fading happens during construction, before the caller shows the popup.
        setWindowAlpha(0.4f);


        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the popup's default handling, so outside taps
                // can close it, since it is focusable and has a background.
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs after any close, including outside taps and the back key, so restoring the
                // alpha here covers the paths that skip the button handlers.
                dismiss();
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the host activity's whole window: 0.4 while the popup is up, 1 to make it
     * opaque again.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

}

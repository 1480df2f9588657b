/*
 * Modal loading indicator: a dialog styled with alertdialogTheme that shows the loading layout.
 * The icon's frame animation is set as its background and started in the constructor, so it runs
 * as soon as the dialog exists. The icon and tipView fields hold views from that layout.
 */
package com.bu.shanxigonganjiaotong.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;

public class LoadingDialog extends Dialog {

    private ImageView icon;
    private TextView tipView;

    @SuppressLint("NewApi")
    public LoadingDialog(Context context) {
        super(context, R.style.alertdialogTheme);
        // 加载自定义的布局
        View contentView = View.inflate(context, R.layout.dialog_layout_loading,
                null);
        setContentView(contentView);
        icon = (ImageView) contentView.findViewById(R.id.loading_icon);
        tipView = (TextView) contentView.findViewById(R.id.loading_tip);

        AnimationDrawable ad = (AnimationDrawable) context.getResources()
                .getDrawable(R.drawable.loading);
        // setBackground exists from API 16 on, and older devices use setBackgroundDrawable; this
        // is why the constructor suppresses the NewApi lint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            icon.setBackground(ad);
        } else {
            icon.setBackgroundDrawable(ad);
        }
        ad.start();
    }
}

/*
 * Drives a title bar found as R.id.title_layout inside a given content view: its visibility,
 * background style, title text, back and next buttons, and a right-hand text or image. The
 * constructor only finds the layout; the back button, title and next button are looked up by
 * setTitleBar, and the right text and image by their own setters, so those must run before any
 * method that uses the fields they fill. The back button finishes the activity unless
 * AppUtils.isFrequentClick reports a click within 300 ms.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;

public class TitleBar {

    private RelativeLayout titleLayout;
    private RelativeLayout backButton;
    private RelativeLayout nextButton;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImage;

    @SuppressWarnings("unused")
    private Context context;

    public TitleBar(Context context, View contentLayout) {
        this.context = context;
        titleLayout = (RelativeLayout) contentLayout.findViewById(R.id.title_layout);
    }

    /**
     * VISIBLE shows the bar and GONE hides it; INVISIBLE and any other value leave it as it is.
     */
    public void setVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                titleLayout.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:

                break;
            case View.GONE:
                titleLayout.setVisibility(View.GONE);
            default:
                break;
        }
    }

    public void setRightText(String text) {
        rightText = (TextView) titleLayout.findViewById(R.id.tv_title_right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
    }

    public void setRightImage(int imageId) {
        rightImage = (ImageView) titleLayout.findViewById(R.id.iv_title_right);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(imageId);
    }

    /**
     * Requires setRightText first, which fills rightText.
     */
    public void setRightTextBackgroundColor(int color) {
        rightText.setBackgroundColor(color);
    }

    /**
     * Style 0 is the standard blue bar; any other value leaves the layout's own background.
     */
    public void setStyle(int style) {
        if (style == 0) {
            titleLayout.setBackgroundResource(R.color.title_blue);
        }
    }

    public void setTitleBar(int backButtonVisibility, String title, int nextButtonVisibility) {
        backButton = (RelativeLayout) titleLayout.findViewById(R.id.rl_back_button);
        titleText = (TextView) titleLayout.findViewById(R.id.tv_title_bar_text_id);
        nextButton = (RelativeLayout) titleLayout.findViewById(R.id.rl_next_button);

        // A visibility other than the three View constants leaves a button unchanged, and a button
        // missing from the layout is skipped.
        if (null != backButton
                && (backButtonVisibility == View.VISIBLE
                        || backButtonVisibility == View.INVISIBLE || backButtonVisibility == View.GONE)) {
            backButton.setVisibility(backButtonVisibility);
        }

        if (null != titleText) {
            titleText.setText(title);
        }

        if (null != nextButton
                && (nextButtonVisibility == View.VISIBLE
                        || nextButtonVisibility == View.INVISIBLE || nextButtonVisibility == View.GONE)) {
            nextButton.setVisibility(nextButtonVisibility);
        }
    }

    /**
     * Requires setTitleBar first, which fills backButton; the listener passed in goes to the next
     * button, not the back button.
     */
    public void setBackButtonListener(final Activity activity, View.OnClickListener onNextClickListener) {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtils.isFrequentClick()) {
                    activity.finish();
                }
            }
        });
        if (null != nextButton) {
            nextButton.setOnClickListener(onNextClickListener);
        }
    }

    /**
     * Requires setTitleBar first, which fills nextButton.
     */
    public void setNextButtonListener(final Activity activity, View.OnClickListener onNextClickListener) {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFrequentClick()) {
                    return;
                }
            }
        });
        if (null != nextButton) {
            nextButton.setOnClickListener(onNextClickListener);
        }
    }
}

/*
 * Popup that asks for a plate number to request a car move. It wraps a PlateInputView, dims the
 * host activity window to 0.4 while shown and restores it to 1 on dismiss. The province and city
 * labels open SelectProvinceOrCityActivity for a result with request codes 11 and 12. The results
 * come back to the activity, which can show the choices through setProvinceText and setCityText.
 * The contact button builds the full plate and passes it to the fragment's queryMoveCarByPlate.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.activities.SelectProvinceOrCityActivity;
import com.bu.shanxigonganjiaotong.fragments.MoveCarFragment;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

public class PlateNumberPopup extends PopupWindow {

    private MoveCarFragment fragment;
    private Context context;
    private Activity activity;
    private PlateInputView form;
    private String plateText;

    public PlateNumberPopup(Activity context, MoveCarFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        // Given a non-null Activity argument, activity is always set; setWindowAlpha and the label
        // clicks depend on it.
        if (this.context instanceof Activity)
            activity = (Activity) this.context;
        form = new PlateInputView(this.context);
        form.relationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String plateRight = form.plateInput.getText().toString().trim();
                // Only exactly five characters go on. Shorter input does nothing and leaves the
                // popup open.
                if (TextUtils.isEmpty(plateRight) || plateRight.length() != 5)
                    return;

                // The full plate is the province label, then the city label, then the input. For
                // example, labels "X" and "Y" with "12345" give "XY12345".
                plateText = form.provinceView.getText().toString() + form.cityView.getText().toString() + plateRight;
                Log.e("lt", "联系车主dddddd");
                // Compared with the signed-in user's own plate. A match shows a toast and keeps
                // the popup open.
                if (plateText != null && plateText.equals(UserSession.getInstance().userInfo.plateNumber)) {
                    AppUtils.showToast("Sorry 不能让自己移车");
                    return;
                }
                fragment.queryMoveCarByPlate(plateText);
                // dismiss also fires the dismiss listener, which sets alpha 1 again.
                setWindowAlpha(1);
                dismiss();
            }
        });
        form.provinceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectProvinceOrCityActivity.class);
                intent.putExtra("Tag", "Province");
                activity.startActivityForResult(intent, 11);
            }
        });
        form.cityView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectProvinceOrCityActivity.class);
                intent.putExtra("Tag", "City");
                activity.startActivityForResult(intent, 12);
            }
        });
        setContentView(form);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, so the EditText can take keyboard input. The background drawable lets taps
        // outside the popup dismiss it on older platforms.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWindowAlpha(0.4f);

        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Returning false passes every touch on to normal handling.
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private void setWindowAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 0.4 dims it behind the popup and 1 restores
        // it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置弹框省份
     */
    public void setProvinceText(String province) {
        form.provinceView.setText(province);
    }

    /**
     * 设置弹框城市
     */
    public void setCityText(String city) {
        form.cityView.setText(city);
    }
}

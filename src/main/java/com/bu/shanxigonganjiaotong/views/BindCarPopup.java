/*
 * Pop-up that collects a car plate. The province and city labels open a picker activity. The edit
 * box takes a five-character remainder through an input filter and a length cap of 5. The confirm
 * button joins the two label texts with the upper-cased remainder and hands the plate to the
 * move-car fragment. Building the pop-up already dims the host window to alpha 0.4, and confirming
 * or any dismissal restores full alpha.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.SelectProvinceOrCityActivity;
import com.bu.shanxigonganjiaotong.fragments.MoveCarFragment;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.CarNumberTransformation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定车牌号的弹窗
 *
 */

public class BindCarPopup extends PopupWindow {

    private Context context;

    private final View contentView;
    private Activity activity;

    private final LinearLayout carNumLayout;

    //车牌号编辑框
    private final EditText carNumberEdit;
    //温馨提示
    private final TextView clauseText;
    //确认按钮
    private final TextView sureButton;

    private MoveCarFragment carFragment;
    private final TextView provinceText;
    private final TextView cityText;

    /**
     * The parameter type is Activity, so the instanceof check always succeeds and activity is set
     * before setWindowAlpha and the click handlers use it.
     */
    public BindCarPopup(Activity context, MoveCarFragment carFragment) {
        super(context);
        // 初始化上下文
        this.context = context;
        this.carFragment = carFragment;
        if (this.context instanceof Activity) {
            this.activity = (Activity) this.context;
        }
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_pop_bind_car, null);
        carNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_bind_carNum);
        carNumberEdit = (EditText) contentView.findViewById(R.id.et_car_number);
        clauseText = (TextView) contentView.findViewById(R.id.tv_move_car_clause);
        sureButton = (TextView) contentView.findViewById(R.id.tv_sure);
        provinceText = (TextView) contentView.findViewById(R.id.tv_phone_head);
        cityText = (TextView) contentView.findViewById(R.id.tv_phone_mid);

        // 为EditText添加文本转换
        carNumberEdit.setTransformationMethod(new CarNumberTransformation());
        // 车牌号内容过滤
        carNumberEdit.setFilters(new InputFilter[]{

                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest, int dstart, int dend) {

                        Log.e("----", "source" + dstart);
                        Log.e("----", "dest" + dend);

                        // An empty replacement with a non-zero end is treated as a deletion, and
                        // instead of removing the selected range the whole field is emptied.
                        if (source.equals("") && dend != 0) { // 为了满足删除

                            carNumberEdit.setText("");
                            return "";
                        }
                        if (dest.length() < 4 && source.length() > 1) {
                            int charsCount = 4 - dest.length();
                            charsCount = charsCount > source.length() ? source.length() : charsCount;

                            CharSequence a = source.subSequence(0, charsCount);
                            CharSequence b = source.subSequence(charsCount, source.length());

                            Pattern ra = Pattern.compile("[^a-zA-Z0-9]");
                            Matcher aM = ra.matcher(a);
                            String aStr = aM.replaceAll("").trim();
                            if (aStr.length() < charsCount) {
                                return "";
                            }
                            Pattern rb = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
                            Matcher bM = rb.matcher(b);
                            String bStr = bM.replaceAll("").trim();
                            return a.toString() + bStr;
                        } else if (dest.length() + source.length() < 5) {
                            Pattern ra = Pattern.compile("[^a-zA-Z0-9]");
                            Matcher aM = ra.matcher(source);
                            return aM.replaceAll("").trim();
                        }
                        // This is reached when the input brings the field to 5 or more characters,
                        // so the last position may also take a Chinese character. For example,
                        // dest "AB12" plus one Chinese character totals 5 and the character is
                        // kept.
                        Pattern ra = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
                        Matcher aM = ra.matcher(source);

                        return aM.replaceAll("").trim();
                    }
                },
                new InputFilter.LengthFilter(5)
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly 5 characters are required after trimming. Otherwise a toast is shown and
                // nothing is bound, but the pop-up still closes.
                if (TextUtils.isEmpty(carNumberEdit.getText().toString().trim()) ||
                        carNumberEdit.getText().toString().trim().length() != 5) {
                    AppUtils.showToast("输入车牌号有误");
                } else {
                    // The bound plate is the province label, then the city label, then the
                    // remainder in upper case.
                    String carNum = provinceText.getText().toString() + cityText.getText().toString() +
                            carNumberEdit.getText().toString().trim().toUpperCase();
                    carFragment.bindCarPlate(carNum);
                }
                setWindowAlpha(1.0f);
                dismiss();
            }
        });
        provinceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // The "Tag" extra puts the picker in province mode, and the result returns to the
                // host activity under request code 9. setProvince writes a value into this label.
                Intent intent = new Intent(context, SelectProvinceOrCityActivity.class);
                intent.putExtra("Tag", "Province");
                activity.startActivityForResult(intent, 9);

            }
        });

        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent = new Intent(context, SelectProvinceOrCityActivity.class);
                intent.putExtra("Tag", "City");
                // The city picker uses request code 10, and setCity writes the value into the city
                // label.
                activity.startActivityForResult(intent, 10);
            }
        });

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This dims the host window when the pop-up is built, not when it is shown. The dismiss
        // listener below undoes it.
        setWindowAlpha(0.4f);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the pop-up's normal handling.
                return false;
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * This changes the alpha of the whole activity window: 1.0 is opaque and 0.4 dims it behind
     * the pop-up.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams p = activity.getWindow().getAttributes();
        p.alpha = alpha;
        activity.getWindow().setAttributes(p);
    }

    public void setProvince(String province){
        provinceText.setText(province);
    }

    public void setCity(String city){
        cityText.setText(city);
    }

}

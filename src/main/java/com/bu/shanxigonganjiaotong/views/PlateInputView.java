/*
 * Plate-number entry form: province and city labels, an EditText for the remaining five
 * characters, and a contact button, all exposed as public fields. The EditText shows its text
 * through CarNumberTransformation. Input passes through a custom cleaning filter and then a
 * five-character length limit.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.CarNumberTransformation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlateInputView extends RelativeLayout {

    private Context context;
    public EditText plateInput;
    public TextView relationButton;
    public TextView provinceView;    //车牌省份简称
    public TextView cityView;     //车牌城市代码

    private View headerView;

    public PlateInputView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        headerView = View.inflate(context, R.layout.move_car_head_view, null);
        plateInput = (EditText) headerView.findViewById(R.id.et_car_number_move);
        relationButton = (TextView) headerView.findViewById(R.id.tv_relation_btn);
        provinceView = (TextView) headerView.findViewById(R.id.tv_phone_head_move);
        cityView = (TextView) headerView.findViewById(R.id.tv_phone_mid_move);

        plateInput.setTransformationMethod(new CarNumberTransformation());
        addView(headerView);

        plateInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Log.e("----", "source" + dstart);
                Log.e("----", "dest" + dend);

                String dataStr;
                Pattern p;
                Matcher m;
                if (source.equals("") && dend != 0) {
                    plateInput.setText("");
                    return "";
                } else if (dest.length() < 4 && source.length() > 1) {
                    // 前四位只允许字母和数字，其余位置还允许汉字
                    int txtLength = 4 - dest.length();
                    // Example: with two characters already entered and "AB京C" pasted, txtLength is
                    // 2. The head "AB" passes, the tail "京C" keeps its ideograph, and "AB京C" is
                    // returned; the length filter then trims it to "AB京".
                    if (source.length() <= txtLength)
                        txtLength = source.length();
                    CharSequence head = source.subSequence(0, txtLength);
                    p = Pattern.compile("[^a-zA-Z0-9]");
                    m = p.matcher(head);
                    dataStr = m.replaceAll("").trim();
                    // If any head character is not a letter or digit, the whole multi-character
                    // paste is rejected, not just that character.
                    if (dataStr.length() < txtLength) {
                        return "";
                    } else {
                        CharSequence tail = source.subSequence(txtLength, source.length());
                        p = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
                        m = p.matcher(tail);
                        String str = m.replaceAll("").trim();
                        return head.toString() + str;
                    }
                } else if (dest.length() + source.length() < 5) {
                    p = Pattern.compile("[^a-zA-Z0-9]");
                    m = p.matcher(source);
                    return m.replaceAll("").trim();
                } else {
                    p = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
                    m = p.matcher(source);
                    return m.replaceAll("").trim();
                }
            }
        }, new InputFilter.LengthFilter(5)});
    }
}

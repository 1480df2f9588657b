/*
 * Lets the user edit either a nickname or a five-character plate suffix, chosen by which intent
 * extras arrive, and saves the new value to the server. initViews looks up the views, installs an
 * input filter on the plate field, and wires two save paths: the listener passed to
 * titleBar.setBackButtonListener, which handles both modes, and the confirm button, which handles
 * only the plate. onClick and onActivityResult fill the province and city prefix texts from
 * SelectProvinceOrCityActivity. A successful save writes the value into UserSession's userInfo and
 * AppUtils storage before finishing.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.request.UpdateNickName;
import com.bu.shanxigonganjiaotong.request.UpdateUserPlate;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.CarNumberTransformation;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改昵称Activity
 */
public class ChangNickNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nickNameEdit;
    /**
     * A non-null value selects nickname mode and is also the original text compared against the
     * edit field to detect an unchanged nickname.
     */
    public String nickName;
    private TextView tipText;

    private LinearLayout carNumLayout;
    private TextView provinceText;
    private TextView cityText;
    private EditText carNumEdit;
    private TextView confirmButton;

    /**
     * carNum is the original suffix compared with the typed text, and plateNumber is the full
     * plate (province + city + upper-cased suffix) read later by submitPlateNumber.
     */
    private String carNum;
    private String carNumTag;
    private String plateNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        hideKeyboard();
        contentView = View.inflate(this, R.layout.activity_chang_nick_name, null);
        setContentView(contentView);
        initViews();
    }

    /**
     * Must run after contentView is set, since every view is looked up from it.
     */
    private void initViews() {
        nickNameEdit = (EditText) contentView.findViewById(R.id.et_nickName);
        tipText = (TextView) contentView.findViewById(R.id.tv_tishi);

        carNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_bind_carNum);
        carNumEdit = (EditText) contentView.findViewById(R.id.et_car_number);
        provinceText = (TextView) contentView.findViewById(R.id.tv_phone_head);
        cityText = (TextView) contentView.findViewById(R.id.tv_phone_mid);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_sure);

        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);

        nickName = getIntent().getStringExtra("nickName");
        carNum = getIntent().getStringExtra("carNum");
        carNumTag = getIntent().getStringExtra("carNumTag");
        titleBar = new TitleBar(this, contentView);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setRightText("保存");

        //前四位只能输入字母和数字，第五位起还可以输入汉字
        carNumEdit.setTransformationMethod(new CarNumberTransformation());
        // Android applies filters in array order, so this custom filter cleans the input first and
        // LengthFilter(5) then cuts its result to fit five characters.
        carNumEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Log.e("----", "source" + dstart);
                Log.e("----", "dest" + dend);
                String trimmer = "";
                //删除所有内容
                if (source.equals("") && dend != 0) {
                    carNumEdit.setText("");
                    trimmer = "";
                }
                else if (dest.length() < 4 && source.length() > 1) {//设定粘贴内容
                    // temp_len is the number of first-four positions still free, capped at the
                    // source length. With dest "A" and source "B2C3京", temp_len is 3, so header is
                    // "B2C" and behind is "3京".
                    int temp_len = 4 - dest.length();
                    if (source.length() <= temp_len) {
                        temp_len = source.length();
                    }
                    CharSequence header = source.subSequence(0, temp_len);
                    CharSequence behind = source.subSequence(temp_len, source.length());
                    //粘贴第一段
                    String regex_middle = "[^a-zA-Z0-9]";
                    Pattern pattern_middle = Pattern.compile(regex_middle);
                    Matcher matcher_middle = pattern_middle.matcher(header);
                    String cleanHeader = matcher_middle.replaceAll("").trim();
                    //第一段含有字母和数字以外的字符时丢弃整段
                    if (cleanHeader.trim().length() < temp_len) {
                        trimmer = "";
                    } else {
                        //粘贴第二段
                        String regex_behind = "[^a-zA-Z0-9\u4E00-\u9FA5]";
                        Pattern pattern_behind = Pattern.compile(regex_behind);
                        Matcher matcher_behind = pattern_behind.matcher(behind);
                        // The header is kept unchanged, and behind keeps only letters, digits and
                        // characters in U+4E00–U+9FA5.
                        trimmer = header.toString() + matcher_behind.replaceAll("").trim().toString();
                    }
                } else {
                    // The total length after insertion decides which characters are allowed: up to
                    // four characters, only letters and digits; from five on, CJK characters too.
                    // For example, dest "AB12" plus "京" gives 5, so "京" is kept.
                    if (dest.length() + source.length() < 5) {
                        //不包括汉字
                        String regex = "[^a-zA-Z0-9]";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(source);
                        trimmer = matcher.replaceAll("").trim();
                    } else {
                        //包括汉字
                        String regex = "[^a-zA-Z0-9\u4E00-\u9FA5]";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(source);
                        trimmer = matcher.replaceAll("").trim();
                    }
                }
                // The returned text replaces source[start, end) in the field, so returning ""
                // rejects the input.
                return trimmer;
            }
        }, new InputFilter.LengthFilter(5)});//限制长度


        // If nickName is null and both carNum and carNumTag are empty, neither branch runs and
        // visibility stays as the layout defines it.
        if (nickName != null) {
            nickNameEdit.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            carNumLayout.setVisibility(View.GONE);

            titleBar.setTitleBar(View.VISIBLE,"编辑昵称",View.VISIBLE);
            nickNameEdit.setText("" + nickName);
            titleBar.setRightTextBackgroundColor(Color.TRANSPARENT);
        } else {
            if (!TextUtils.isEmpty(carNum) || !TextUtils.isEmpty(carNumTag)) {//车号
                nickNameEdit.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                carNumLayout.setVisibility(View.VISIBLE);
                titleBar.setTitleBar(View.VISIBLE,"修改车牌号",View.VISIBLE);
                titleBar.setRightTextBackgroundColor(Color.TRANSPARENT);
            }
        }

        titleBar.setBackButtonListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carNumEdit.getText().toString().length();
                // plateNumber is built before validation so that submitPlateNumber sends the
                // province and city currently shown.
                plateNumber = provinceText.getText().toString() + cityText.getText().toString() + carNumEdit.getText().toString().trim().toUpperCase();
                if (nickName != null) {
                    if (TextUtils.isEmpty(nickNameEdit.getText().toString().trim()) || nickNameEdit.getText().toString().equals("")) {
                        Toast.makeText(ChangNickNameActivity.this, "昵称不能为空哦", Toast.LENGTH_SHORT).show();
                    } else if (nickName.equals(nickNameEdit.getText().toString().trim())) {
                        ChangNickNameActivity.this.finish();
                    } else {
                        submitNickName();
                    }
                } else {
                    // The suffix must be exactly five characters. Only the suffix is compared with
                    // carNum, so a new province or city with the same suffix finishes without
                    // submitting.
                    if (!TextUtils.isEmpty(carNumEdit.getText().toString()) && carNumEdit.getText().toString().length() == 5) {//车号
                        if (carNumEdit.getText().toString().trim().equals(carNum)) {
                            ChangNickNameActivity.this.finish();
                        } else {
                            submitPlateNumber();
                        }
                    } else {
                        Toast.makeText(ChangNickNameActivity.this, "车牌号输入错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //点击完成
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carNumEdit.getText().toString().length();
                plateNumber = provinceText.getText().toString() + cityText.getText().toString() + carNumEdit.getText().toString().trim().toUpperCase();
                // This applies the same plate check as the title bar listener, and additionally
                // hides the soft keyboard after submitting.
                if (!TextUtils.isEmpty(carNumEdit.getText().toString()) && carNumEdit.getText().toString().length() == 5) {//车号
                    if (carNumEdit.getText().toString().trim().equals(carNum)) {
                        ChangNickNameActivity.this.finish();
                    } else {
                        submitPlateNumber();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(carNumEdit.getWindowToken(), 0);
                    }
                } else {
                    Toast.makeText(ChangNickNameActivity.this, "车牌号输入错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Status "0" counts as success: the plate is stored in the session and AppUtils, and the
     * screen finishes. Any other status or an error shows the same toast, and the screen stays
     * open.
     */
    private void submitPlateNumber() {
        UpdateUserPlate updatePlate = new UpdateUserPlate();
        updatePlate.updateUserPlate(UserSession.getInstance().userInfo.uid,
                UserSession.getInstance().userInfo.token, plateNumber);
        Log.e("--code==", "hhhhhhhhhhhhhhhhhh");
        updatePlate.setListener(new StringRequest.StatusListener() {
            @Override
            public boolean onStatusOk(String status) {
                if (status.equals("0")) {
                    Log.e("--argState_code=", status + "请求成功");
                    UserSession.getInstance().userInfo.plateNumber = plateNumber;
                    AppUtils.saveString("plateNumber", plateNumber);
                    ChangNickNameActivity.this.finish();
                } else {
                    AppUtils.showToast("车牌号已经被注册");
                }
                Log.e("--code==", nickNameEdit.getText().toString().trim() + "");
                return false;
            }

            @Override
            public void onStatusError(String errorMessage) {
                AppUtils.showToast("车牌号已经被注册");
            }
        });

    }

    /**
     * 提交昵称
     */
    private void submitNickName() {
        // The saved nickname is re-read from the edit field when the response arrives, not
        // captured when the request is sent.
        UpdateNickName updateNick = new UpdateNickName();
        updateNick.updateNickName(UserSession.getInstance().userInfo.uid,
                UserSession.getInstance().userInfo.token, nickNameEdit.getText().toString().trim());
        updateNick.setListener(new StringRequest.StatusListener() {
            @Override
            public boolean onStatusOk(String status) {
                if (status.equals("0")) {
                    Log.e("--argState_code=", status + "请求成功");
                    UserSession.getInstance().userInfo.nickName = nickNameEdit.getText().toString().trim();
                    AppUtils.saveString("nickName", nickNameEdit.getText().toString().trim());
                    ChangNickNameActivity.this.finish();
                } else {
                    AppUtils.showToast("改昵称失败");
                }
                return false;
            }

            @Override
            public void onStatusError(String errorMessage) {
                AppUtils.showToast("改昵称失败");
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Request codes 1 (province) and 2 (city) are matched in onActivityResult. defaultName
        // passes the current prefix text to the picker.
        switch (view.getId()) {
            case R.id.tv_phone_head:
                Intent intent = new Intent(ChangNickNameActivity.this, SelectProvinceOrCityActivity.class);
                intent.putExtra("Tag", "Province");
                intent.putExtra("defaultName", provinceText.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_phone_mid:
                Intent cityIntent = new Intent(ChangNickNameActivity.this, SelectProvinceOrCityActivity.class);
                cityIntent.putExtra("Tag", "City");
                cityIntent.putExtra("defaultName", cityText.getText().toString());
                startActivityForResult(cityIntent, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 处理回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; any non-null data applies its "ProvincdOrCity" extra to the
        // field picked by the request code.
        if (data != null) {
            String provinceOrCity = data.getStringExtra("ProvincdOrCity");
            switch (requestCode) {
                case 1:
                    provinceText.setText("" + provinceOrCity);
                    break;
                case 2:
                    cityText.setText("" + provinceOrCity);
                    break;
                default:
                    break;
            }
        }
    }

}

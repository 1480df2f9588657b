/*
 * Shows the signed-in user's head image, nickname, plate number and engine number from the
 * UserSession singleton, and lets each one be changed. Row taps start other screens with request
 * codes that onActivityResult matches: 2 for a gallery pick, 121 for the nickname and 122 for the
 * plate. The last two re-read the session on return. A picked image goes through
 * AppUtils.saveImage and BUZoomPictureActivity; result code 4 brings the final path into
 * imagePath, opens uploadDialog and starts uploadRunnable on a new thread. A non-empty server
 * reply makes handler decode and show the local file and close the dialog. onRestart re-reads the
 * session into each row.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.RoundImage.RoundedImageView;
import com.bu.shanxigonganjiaotong.STCUtilities.BUZoomPictureActivity;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.HeadImageBean;
import com.bu.shanxigonganjiaotong.beans.HeadImageData;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class PersonCenterNoBandCarNumActivity extends BaseActivity
        implements View.OnClickListener {
    private RoundedImageView iconImage;
    private RelativeLayout iconLayout;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;
    private TextView carNumText,enginText;

    private RelativeLayout sureLayout;
    private View rootView;
    private RelativeLayout carNumLayout;
    private RelativeLayout enginLayout;

    /**
     * Created only when a result with code 4 arrives, and closed by handler case 0 on success or
     * by either failure branch of the upload callback.
     */
    public ProgressDialog uploadDialog;
    /**
     * Set in handler case 0 to the bitmap decoded from imagePath after a successful upload.
     */
    Bitmap headBitmap;
    /**
     * Filled from the code-4 result before the upload thread starts. uploadRunnable sends this
     * file and handler later decodes the same path, so it must still point at the uploaded file
     * when the reply arrives.
     */
    public String imagePath;//记录上传头像图片路径
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        hideKeyboard();
        // rootView is kept in a field because initViews finds every view through it rather than
        // through the activity.
        rootView = View.inflate(PersonCenterNoBandCarNumActivity.this, R.layout.activity_person_center_no_band_car_num, null);
        setContentView(rootView);
        initViews();
        setupStatusBar();
    }

    private void setupStatusBar() {
    }

    private void initViews() {
        titleBar = new TitleBar(this, rootView);
        // The back button is hidden and the right-hand text button is shown. That button, like the
        // confirm row, only closes this screen.
        titleBar.setTitleBar(View.GONE, "设置个人信息", View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setRightText("跳过");
        titleBar.setNextButtonListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sureLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sure);
        iconLayout = (RelativeLayout) rootView.findViewById(R.id.rl_icon);
        iconImage = (RoundedImageView) rootView.findViewById(R.id.civ_icon);
        nicknameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nickname);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_nickname);
        carNumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_car_num);
        carNumText = (TextView) rootView.findViewById(R.id.tv_car_num);

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.ll_main);

        enginLayout = (RelativeLayout)rootView.findViewById(R.id.rl_engin_num);
        enginText = (TextView)rootView.findViewById(R.id.tv_engin_num);

        // The listener is set on the round image itself, not on iconLayout, so only a tap on the
        // picture opens the gallery.
        carNumLayout.setOnClickListener(this);
        enginLayout.setOnClickListener(this);
        iconImage.setOnClickListener(this);
        sureLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        iconLayout.setVisibility(View.VISIBLE);
        nicknameLayout.setVisibility(View.VISIBLE);
        carNumLayout.setVisibility(View.VISIBLE);
        enginLayout.setVisibility(View.VISIBLE);

        // Rows are prefilled from the session. An empty plate number shows the unbound
        // placeholder, while an empty engine number leaves enginText with whatever the layout
        // gives it.
        nicknameText.setText(UserSession.getInstance().userInfo.nickName);
        ImageLoader2.displayImage(UserSession.getInstance().userInfo.headImage, iconImage, R.mipmap.pic_complete_person_icon);
        if (TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber)) {
            carNumText.setText("未绑定");
        } else {
            carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().userInfo.engine)) {
            enginText.setText(UserSession.getInstance().userInfo.engine);
        }
    }




    /**
     * The request codes given here decide which branch of onActivityResult runs: 2 for the
     * gallery, 121 for the nickname, 122 for the plate. The engine row starts BindEngineActivity
     * without asking for a result, so its new value reaches enginText only through onRestart.
     */
    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.civ_icon: {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.rl_nickname: {
                Intent intent = new Intent(PersonCenterNoBandCarNumActivity.this, ChangNickNameActivity.class);
                intent.putExtra("nickName", nicknameText.getText().toString());
                startActivityForResult(intent, 121);
                break;
            }
            case R.id.rl_car_num: {
                // The nickname editor is reused for the plate number. The "carNumTag" extra is
                // what tells it which field it edits, and the current text, including the
                // placeholder when unbound, is passed as "carNum".
                Intent intent = new Intent(PersonCenterNoBandCarNumActivity.this, ChangNickNameActivity.class);
                intent.putExtra("carNum", carNumText.getText().toString());
                intent.putExtra("carNumTag", "carNumTag");
                startActivityForResult(intent, 122);
                break;
            }
            case R.id.rl_engin_num:{
                startActivity(new Intent(PersonCenterNoBandCarNumActivity.this, BindEngineActivity.class));
                break;
            }
            case R.id.rl_sure:{
                finish();
                break;
            }
        }
    }

    /**
     * Uri of the most recent gallery pick, used for logging and the save step.
     */
    Uri photoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 121 and 122 branches ignore resultCode and just re-read the session, so a cancelled
        // edit simply redraws the old value.
        if (requestCode == 121) {
            nicknameText.setText(UserSession.getInstance().userInfo.nickName);
        }
        if (requestCode == 122) {
            carNumText.setText(TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber) ? "未绑定" : UserSession.getInstance().userInfo.plateNumber);
        }
        // Only an OK result carrying data from the gallery goes on to the zoom screen; cancelling
        // the picker does nothing.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    photoUri = data.getData();
                    Log.e("----m_pPhotoFileUri", photoUri + "");
                    // The path handed to the zoom screen ends in the same file name passed to
                    // saveImage, so renaming one means renaming the other.
                    AppUtils.saveImage(photoUri, PersonCenterNoBandCarNumActivity.this, "user_head_portrait.jpg", 50, 1.0f);
                    Intent zoomIntent = new Intent(PersonCenterNoBandCarNumActivity.this, BUZoomPictureActivity.class);
                    zoomIntent.putExtra("imagePath", "/sdcard/ShanXiGongAnJiaoTong/user_head_portrait.jpg");
                    zoomIntent.putExtra("scale", 1.0f);
                    // Request code 3 is not matched below. The zoom screen's answer is handled by
                    // the resultCode == 4 check, which looks at no request code.
                    startActivityForResult(zoomIntent, 3);
                }
            }
        }
        //结果码为4时上传返回的图片
        if (resultCode == 4) {
            // Whichever screen returns code 4 must supply a non-null Intent with an "imagePath"
            // extra, since data is read here without a check.
            imagePath = data.getStringExtra("imagePath");//获取返回的图片路径
            // This dialog is dismissed in handler case 0 after a successful upload, or when the
            // upload fails.
            uploadDialog = ProgressDialog.show(PersonCenterNoBandCarNumActivity.this, null, "正在上传图片，请稍候...");
            // Each code-4 result starts a new thread running the same uploadRunnable, which reads
            // imagePath at the moment it runs.
            new Thread(uploadRunnable).start();
        }
    }

    /**
     * Builds a multipart body of uid, token and the file at imagePath, then hands it to
     * uploadHeadImage. An exception while building is printed and not rethrown.
     */
    Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams();
                // uid and token are turned into text by appending an empty string, so a null token
                // is sent as the text null.
                params.addBodyParameter("uid", UserSession.getInstance().userInfo.uid + "");
                Log.e("----uid==", UserSession.getInstance().userInfo.uid + "");
                params.addBodyParameter("token", UserSession.getInstance().userInfo.token + "");
                params.addBodyParameter("headImage", new File(imagePath));
                Log.e("----headImage==", imagePath + "");
                uploadHeadImage(params,
                        AppConfig.baseUrl + "UpdataUserInfo/updataUserInfo");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public void uploadHeadImage(RequestParams params, String uri) {
        // 5000 is the connection timeout in milliseconds for this xUtils client, and a new client
        // is made for each upload.
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, uri, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String msg = responseInfo.result;
                        Gson gson = new Gson();
                        ArrayList<HeadImageData> headImageList = null;
                        try {
                            // Gson parses the whole reply into HeadImageBean and GetData returns
                            // its list. Any exception here is printed and swallowed.
                            headImageList = gson.fromJson(msg, HeadImageBean.class).GetData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A reply that is not JSON, or has no data, is a failed upload.
                        if (headImageList == null || headImageList.isEmpty()) {
                            AppUtils.showToast("上传失败");
                            uploadDialog.dismiss();
                            return;
                        }
                        // The local image is shown and the dialog dismissed once the reply holds
                        // the new head image. Only the first entry's headImage is kept, both in the
                        // session and under the "headImage" key.
                        handler.sendEmptyMessage(0);
                        UserSession.getInstance().userInfo.headImage = headImageList.get(0).headImage;

                        AppUtils.saveString("headImage", headImageList.get(0).headImage);
                        AppUtils.showToast("上传成功");
                        Log.e("----mHeadImageList", headImageList.get(0).headImage + "");
                        Log.e("----UserManager==", UserSession.getInstance().userInfo.uid + "");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure or timeout ends the same way as an empty reply: a
                        // toast, the dialog closed, and the session keeping its old head image.
                        AppUtils.showToast("上传失败");
                        uploadDialog.dismiss();
                        Log.e("----msg=======", error.getExceptionCode() + ":" + msg);
                    }

                });
    }
    /**
     * Built during field initialisation on the main thread, so sendEmptyMessage from the upload
     * callback is handled on the main looper. Only what 0 is acted on.
     */
    Handler handler=new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The picture shown is decoded from the local file at imagePath, not fetched
                    // from the server's headImage value.
                    Bitmap bm = BitmapFactory.decodeFile(imagePath);
                    Log.e("---- bm.getHeight()", bm.getHeight()+"");
                    bm.getHeight();
                    Log.e("----bm.getWidth(", bm.getWidth()+"");
                    Log.e("----bm.getByteCount()", bm.getByteCount()+"");
                    bm.getWidth();
                    bm.getByteCount();
                    // setImageBitmap is posted again to the same looper, so it runs after this
                    // message finishes and the dialog has already been dismissed.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            iconImage.setImageBitmap(bm);
                        }
                    });
                    Log.e("----strFilePath2=======", imagePath+"");
                    headBitmap = bm;
                    uploadDialog.dismiss();
                    break;
                }
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });
    /**
     * Runs when this screen comes back after being stopped, such as on return from
     * BindEngineActivity, and only while the session is logged in. It redraws the same rows as
     * initViews and also shows sureLayout, but passes a different placeholder resource to
     * ImageLoader2.
     */
    protected void onRestart() {
        super.onRestart();
        if (UserSession.getInstance().isLogin) {
            iconLayout.setVisibility(View.VISIBLE);
            nicknameLayout.setVisibility(View.VISIBLE);
            sureLayout.setVisibility(View.VISIBLE);
            carNumLayout.setVisibility(View.VISIBLE);
            enginLayout.setVisibility(View.VISIBLE);
            nicknameText.setText(UserSession.getInstance().userInfo.nickName);
            ImageLoader2.displayImage(UserSession.getInstance().userInfo.headImage, iconImage, R.mipmap.ic_launcher);
            if (TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber)) {
                carNumText.setText("未绑定");
            } else {
                carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
            }
            if (!TextUtils.isEmpty(UserSession.getInstance().userInfo.engine)){
                enginText.setText(UserSession.getInstance().userInfo.engine);
            }
        }
    }
}

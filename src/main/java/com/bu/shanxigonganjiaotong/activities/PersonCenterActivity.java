/*
 * Shows the signed-in user's profile and the app settings on one screen, and switches the layout
 * between a signed-in and a signed-out state based on UserSession. When signed in, it fetches
 * engine data in the background and uploads a new profile picture. Engine data and upload results
 * come back through callbacks that write into UserSession and post messages to the handler, and
 * the handler updates the views on the main thread. The picture flow is a chain of activity
 * results: pick an image (request 2), open the zoom screen (request 3), then upload when a result
 * code of 4 comes back. The cache size label and the clear-cache row both work on the image
 * loader's cache directory.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.RoundImage.RoundedImageView;
import com.bu.shanxigonganjiaotong.STCUtilities.BUZoomPictureActivity;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.HeadImageBean;
import com.bu.shanxigonganjiaotong.beans.HeadImageData;
import com.bu.shanxigonganjiaotong.beans.ObtainEngineData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.EngineStatus;
import com.bu.shanxigonganjiaotong.request.LogoutRequest;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.SharePopup;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;

public class PersonCenterActivity extends BaseActivity implements OnClickListener{

	private RelativeLayout inviteLayout;
	private RelativeLayout pushLayout;
	private RelativeLayout opinionLayout;
	private RelativeLayout clearLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout exitLayout;
	private RelativeLayout loginNowLayout;
	private RelativeLayout noLoginLayout;
	private TextView loginNowText;
	private RelativeLayout iconLayout;
	private RoundedImageView iconView;
	private RelativeLayout nickNameLayout;
	private TextView nickNameText;
	private RelativeLayout carNumLayout;
	private RelativeLayout engineNumLayout;
	private TextView engineNumText;
	private TextView carNumText;
	private TextView cacheSizeText;
	private RelativeLayout mainLayout;
	private ImageView backgroundTop;

	/**
	 * Last profile picture decoded after a successful upload; set only by handler message 0.
	 */
	Bitmap headBitmap;
	/**
	 * Content URI of the image picked from the gallery, taken from the request-2 result.
	 */
	Uri photoUri;

	/**
	 * Path of the cropped picture returned by the zoom screen; read by uploadTask on a worker
	 * thread and by handler message 0.
	 */
	public String photoPath; 
	/**
	 * Created when an upload starts; dismissed on upload success (through message 0), on an empty
	 * or unreadable reply, or on network failure.
	 */
	public ProgressDialog uploadDialog;
	/**
	 * Holds the latest engine list from the server; it is cleared and refilled on each non-empty
	 * result, so only the newest response is kept.
	 */
	private ArrayList<ObtainEngineData> engineList = new ArrayList<ObtainEngineData>();
	
	private View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		hideKeyboard();
		rootView = View.inflate(this, R.layout.activity_person_center,null);
		setContentView(rootView);
		if(UserSession.getInstance().isLogin){
			loadEngineInfo();
		}
		initViews();
		
	}

	/**
	 * Asks the server for the user's engine records using the session's uid and token. An empty or
	 * null result leaves the session and the label unchanged. Otherwise, only the first record's
	 * engine and status are copied into the session.
	 */
	private void loadEngineInfo() {
		EngineStatus engineStatus = new EngineStatus();
		engineStatus.loadEngineStatus(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token);
		engineStatus.setListener(new BeanRequest.ResponseListener() {

			@Override
			public void onDataLoaded(@SuppressWarnings("rawtypes") ArrayList resultList) {
				if(resultList==null||resultList.size()==0){
					return;
				}else{
					if(engineList!=null&&engineList.size()!=0){
						engineList.clear();
					}
					engineList.addAll(resultList);
					UserSession.getInstance().userInfo.engine = engineList.get(0).engine;
        			UserSession.getInstance().userInfo.status = engineList.get(0).status;
        			//发送消息,通知UI改变
        			Message msg = Message.obtain();
        			msg.what = 1;
        			handler.sendMessage(msg);
				}
				
			}

			@Override
			public void onDataStatus(@SuppressWarnings("rawtypes") ArrayList resultList, String status) {
				
			}

		});
	}
	/**
	 * Looks up every row, attaches this activity as the click listener, and shows either the
	 * profile rows or the login prompt depending on UserSession.isLogin. It finishes by filling in
	 * the cache size.
	 */
	private void initViews() {
		titleBar = new TitleBar(this, rootView);
		titleBar.setTitleBar(View.VISIBLE, "个人中心", View.GONE);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setBackButtonListener(PersonCenterActivity.this, new OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
		

		pushLayout = (RelativeLayout) rootView.findViewById(R.id.rl_push);
		clearLayout = (RelativeLayout) rootView.findViewById(R.id.rl_clear);
		exitLayout = (RelativeLayout) rootView.findViewById(R.id.rl_exit);
		loginNowLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_now);
		noLoginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_login);
		loginNowText = (TextView) rootView.findViewById(R.id.tv_login_now);
		iconLayout = (RelativeLayout) rootView.findViewById(R.id.rl_icon);
		iconView = (RoundedImageView) rootView.findViewById(R.id.civ_icon);
		nickNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nickname);
		nickNameText = (TextView) rootView.findViewById(R.id.tv_nickname);
		opinionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_opinion);
		carNumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_car_num);
		carNumText = (TextView) rootView.findViewById(R.id.tv_car_num);
		engineNumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_engin_num);
		engineNumText = (TextView) rootView.findViewById(R.id.tv_engin_num);
		cacheSizeText = (TextView) rootView.findViewById(R.id.tv_size);
		inviteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite);
		aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about_us);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.ll_main);
		backgroundTop = (ImageView) rootView.findViewById(R.id.iv_background_top);
		
		inviteLayout.setOnClickListener(this);
		pushLayout.setOnClickListener(this);
		carNumLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		iconView.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		loginNowText.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		engineNumLayout.setOnClickListener(this);
		
		if(UserSession.getInstance().isLogin) {
			iconLayout.setVisibility(View.VISIBLE);
			nickNameLayout.setVisibility(View.VISIBLE);
			carNumLayout.setVisibility(View.VISIBLE);
			exitLayout.setVisibility(View.VISIBLE);
			engineNumLayout.setVisibility(View.VISIBLE);
			noLoginLayout.setVisibility(View.GONE);
			loginNowLayout.setVisibility(View.GONE);
			nickNameText.setText(UserSession.getInstance().userInfo.nickName);
			ImageLoader2.displayImage(UserSession.getInstance().userInfo.headImage, iconView,R.mipmap.pic_complete_person_icon);
			// An empty plate number shows the fixed "not bound" text, so the row is never blank.
			if(TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber)){
				carNumText.setText("未绑定");
			}else{
				carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
			}
			// The engine label is only overwritten when the session already has a value; otherwise
			// it keeps its layout default until message 1 arrives.
			if(!TextUtils.isEmpty(UserSession.getInstance().userInfo.engine)){
				engineNumText.setText(UserSession.getInstance().userInfo.engine);
			}
		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			loginNowLayout.setVisibility(View.VISIBLE);
			iconLayout.setVisibility(View.GONE);
			nickNameLayout.setVisibility(View.GONE);
			exitLayout.setVisibility(View.GONE);
			carNumLayout.setVisibility(View.GONE);
			engineNumLayout.setVisibility(View.GONE);
		}
		// The size is cut off, not rounded, before display: 2.9 MB is shown as "2MB".
		int size = (int) calculateSize(StorageUtils.getCacheDirectory(this));
		cacheSizeText.setText(size + "MB");
	}
	
	/**
	 * Adds up the sizes of all files under the given path, recursing into folders, and returns
	 * megabytes. For example, a single 3,145,728-byte file gives 3,145,728 / 1024 / 1024 = 3.0. A
	 * missing path returns 0 after printing a message.
	 */
	public double calculateSize(File file){
		double size = 0;
		if (file.exists()) {
			if (file.isFile()) {
				size = (file.length() / 1024.0) / 1024.0;
				System.out.println(file.getName() + " : " + size + "MB");
			} else {
				File[] filelist = file.listFiles();
				for (int i = 0; i < filelist.length; i++) {
					size += calculateSize(filelist[i]);
				}
			}
		} else {
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
		}
		return size;
	}
	
	/**
	 * A null argument, a missing path or a plain file does nothing. Subfolders are emptied before
	 * they are deleted.
	 */
	private void clearCache(File file){
		// Only the folder's contents are removed; the folder passed in is kept. Deleting a child
		// before it is emptied would fail for folders, which is why the recursive call comes
		// first.
		if(file!=null&&file.exists()){
			if(file.isDirectory()){
				File[] files = file.listFiles();
				for(File f : files){
					clearCache(f);
					f.delete();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the system gallery picker; the chosen image arrives in onActivityResult with
		// request code 2.
		case R.id.civ_icon:
			Intent getImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(getImage, 2);		
			break;
		case R.id.rl_nickname:
			Intent nameIntent = new Intent(this, ChangNickNameActivity.class);
			String nickName = nickNameText.getText().toString();
			nameIntent.putExtra("nickName", nickName);
			startActivityForResult(nameIntent, 121);
			break;
		case R.id.rl_car_num:
			// Reuses the nickname screen for the plate number; the carNumTag extra marks this
			// mode, and the current label text is passed in as the starting value.
			Intent intent = new Intent(this, ChangNickNameActivity.class);
			intent.putExtra("carNum", carNumText.getText().toString());
			intent.putExtra("carNumTag", "carNumTag");
			startActivityForResult(intent, 122);
			break;
		case R.id.rl_engin_num:
			Intent engineNumIntent = new Intent(this, BindEngineActivity.class);
			startActivity(engineNumIntent);
			break;
		case R.id.tv_login_now:
			Intent loginIntent = new Intent(PersonCenterActivity.this, LoginActivity.class);
			loginIntent.putExtra("hello", "nihao");
			startActivity(loginIntent);
			break;
		case R.id.rl_invite:
			SharePopup sharePopup = new SharePopup(PersonCenterActivity.this);
			String title = getResources().getString(R.string.setting_share_title);
			Log.e("==title=", title);
			String content = getResources().getString(R.string.setting_share_content);
			Log.e("==content=", content);
			String tagUrl = getResources().getString(R.string.setting_share_url);
			Log.e("==tagUrl=", tagUrl);
			Bitmap drawableBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_app_icon);
			Log.e("==drawableBitmap=", ""+drawableBitmap.getByteCount());
			sharePopup.setShareData(title, content, tagUrl, null, drawableBitmap, null);
			sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			
			break;
		case R.id.rl_push:
			// Push settings and feedback need a uid; without one, the user is sent to login
			// instead.
			if (TextUtils.isEmpty(UserSession.getInstance().userInfo.uid)) {
				startActivity(new Intent(PersonCenterActivity.this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, PushNotificationSettingActivity.class));
			}
			break;
		case R.id.rl_opinion:
			if (TextUtils.isEmpty(UserSession.getInstance().userInfo.uid)) {
				startActivity(new Intent(PersonCenterActivity.this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
			break;
		case R.id.rl_clear:
			// The label is set to 0MB without measuring the folder again after clearing.
			clearCache(StorageUtils.getCacheDirectory(this));
			cacheSizeText.setText("0MB");
			Toast.makeText(this, "清除缓存成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.rl_exit:
			logout();
			break;
		}
	}

	/**
	 * Sends a logout request with the session's uid and token. Only a status of "0" counts as
	 * success: it clears the session and switches to the signed-out layout. Any other status and
	 * onStatusError leave the screen unchanged.
	 */
	private void logout() {
		LogoutRequest request = new LogoutRequest();
		request.logout(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token);
		request.setListener(new StringRequest.StatusListener() {
			
			@Override
			public boolean onStatusOk(String status) {
				if (!TextUtils.isEmpty(status) && status.equals("0")) {//退出成功
					UserSession.getInstance().clearLogin();
					AppUtils.showToast("退出登录成功！");
					noLoginLayout.setVisibility(View.VISIBLE);
					loginNowLayout.setVisibility(View.VISIBLE);
					iconLayout.setVisibility(View.GONE);
					nickNameLayout.setVisibility(View.GONE);
					exitLayout.setVisibility(View.GONE);
					carNumLayout.setVisibility(View.GONE);
					engineNumLayout.setVisibility(View.GONE);
				}
				return false;
			}
			
			@Override
			public void onStatusError(String status) {
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the sharing SDK so that the invite popup's share flow gets its
		// callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// The nickname and plate screens update UserSession themselves, so only the labels are
		// refreshed here, whatever the result code.
		if (requestCode == 121) {
			nickNameText.setText(UserSession.getInstance().userInfo.nickName);
		}
		if (requestCode == 122) {
			carNumText.setText(TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber) ? "未绑定" : UserSession.getInstance().userInfo.plateNumber);
		}
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			photoUri = data.getData();
			Log.e("----m_pPhotoFileUri", ""+photoUri);
			// Saves the picked image to a file, then sends the zoom screen the fixed path of that
			// file.
			AppUtils.saveImage(photoUri, PersonCenterActivity.this, "user_head_portrait.jpg", 50, 1.0F);
			Intent zoomIntent= new Intent(this, BUZoomPictureActivity.class);
			zoomIntent.putExtra("imagePath", "/sdcard/ShanXiGongAnJiaoTong/user_head_portrait.jpg");
			zoomIntent.putExtra("scale", 1.0F);
			startActivityForResult(zoomIntent, 3);
		}
		
		// This branch checks only the result code, not the request code; the zoom screen's result
		// is expected to carry an imagePath extra.
		if(resultCode==4){
			photoPath = data.getStringExtra("imagePath");
			uploadDialog = ProgressDialog.show(this, null, "正在上传图片，请稍候...");
			new Thread(uploadTask).start();
		}
		
	}
	
	/**
	 * Runs on its own thread: builds a multipart body with uid, token and the picture file, and
	 * posts it to the profile update endpoint.
	 */
	Runnable uploadTask = new Runnable() { 
		@Override
		public void run() { 
			try { 
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", ""+UserSession.getInstance().userInfo.uid);
				Log.e("----uid==", ""+UserSession.getInstance().userInfo.uid);
				params.addBodyParameter("token", ""+UserSession.getInstance().userInfo.token);
				params.addBodyParameter("headImage", new File(photoPath));
				Log.e("----headImage==", ""+photoPath);
				uploadHead(params, AppConfig.baseUrl + "UpdataUserInfo/updataUserInfo");
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
		} 
	}; 
	
	/**
	 * Built on the thread that creates the activity, so its messages are handled on the main
	 * thread. Message 0 follows a successful upload and message 1 follows engine data loading.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Shows the uploaded file from the local path instead of downloading the server's
				// copy.
				Bitmap bm = BitmapFactory.decodeFile(photoPath);
				bm.getHeight();
				Log.e("---- bm.getHeight()", ""+bm.getHeight());
				bm.getWidth();
				bm.getByteCount();
				Log.e("----bm.getWidth(", ""+bm.getWidth());
				Log.e("----bm.getByteCount()", ""+bm.getByteCount());
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						iconView.setImageBitmap(bm);
					}
				});
				Log.e("----strFilePath2=======", ""+photoPath);
				headBitmap = bm;
				uploadDialog.dismiss();
				break;
				
			case 1:
				engineNumText.setText(UserSession.getInstance().userInfo.engine);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Posts the parameters with a 5000 ms connection timeout. The reply is parsed as a
	 * HeadImageBean, and the first item's headImage URL is stored in the session and in saved
	 * preferences, so later screens can load the new picture.
	 */
	public void uploadHead(RequestParams params,String url){
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() { 
			@Override 
			public void onStart() { 
				
			} 
			@Override 
			public void onLoading(long total, long current, boolean isUploading) 
	        { 
	        } 
			@Override 
			public void onSuccess(ResponseInfo<String> responseInfo) { 
				String dataString = responseInfo.result;
				Gson gson=new Gson(); 
				ArrayList<HeadImageData> headImageList = null;
				try {
					headImageList = gson.fromJson(dataString, HeadImageBean.class).GetData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A reply that is not JSON, or has no data, is a failed upload.
				if (headImageList == null || headImageList.isEmpty()) {
					AppUtils.showToast("上传失败");
					uploadDialog.dismiss();
					return;
				}
				// The message comes first, so the dialog is dismissed and the local picture is
				// shown while the session still holds the old URL.
				handler.sendEmptyMessage(0);
				UserSession.getInstance().userInfo.headImage = headImageList.get(0).headImage;
				AppUtils.saveString("headImage", headImageList.get(0).headImage);
				AppUtils.showToast("上传成功");
				Log.e("----mHeadImageList", ""+headImageList.get(0).headImage);
				Log.e("--uid=======", ""+UserSession.getInstance().userInfo.uid);
			} 
			@Override 
			public void onFailure(HttpException error, String msg) { 
				AppUtils.showToast("请检查网络，重新上传");
				uploadDialog.dismiss();
				Log.e("----msg=======", ""+error.getExceptionCode()+":"+msg);
			} 
		}); 
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(UserSession.getInstance().isLogin) {
			iconLayout.setVisibility(View.VISIBLE);
			nickNameLayout.setVisibility(View.VISIBLE);
			exitLayout.setVisibility(View.VISIBLE);
			noLoginLayout.setVisibility(View.GONE);
			loginNowLayout.setVisibility(View.GONE);
			carNumLayout.setVisibility(View.VISIBLE);
			engineNumLayout.setVisibility(View.VISIBLE);
			nickNameText.setText(UserSession.getInstance().userInfo.nickName);
			ImageLoader2.displayImage(UserSession.getInstance().userInfo.headImage, iconView, R.mipmap.ic_launcher);
			if(TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber)){
				carNumText.setText("未绑定");
			}else{
				carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
			}
			
			// Unlike initViews, the engine number is written even when it is empty, so a value
			// cleared elsewhere also clears the label.
			engineNumText.setText(UserSession.getInstance().userInfo.engine);
		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			loginNowLayout.setVisibility(View.VISIBLE);
			iconLayout.setVisibility(View.GONE);
			nickNameLayout.setVisibility(View.GONE);
			exitLayout.setVisibility(View.GONE);
			carNumLayout.setVisibility(View.GONE);
			engineNumLayout.setVisibility(View.GONE);
		}

	}
}

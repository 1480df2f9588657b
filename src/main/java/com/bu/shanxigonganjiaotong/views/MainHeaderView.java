/*
 * Builds a header panel from an inflated layout with a rotating ad strip and a grid of five
 * shortcut tiles. loadAds fetches ads asynchronously and stores them in adList. The rotator then
 * gets only each ad's image and title as JSON, and taps look the rest up by position. The more
 * button and three tiles forward a ButtonClick to itemClickListener, and one tile shows a popup.
 * The last tile runs a chain of checks: login, plate number, an engine-status request and, for
 * status "2", a records request, with each result choosing the activity to start.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.activities.BindEngineActivity;
import com.bu.shanxigonganjiaotong.activities.BindEngineFaileActivity;
import com.bu.shanxigonganjiaotong.activities.BindEngineSuccessActivity;
import com.bu.shanxigonganjiaotong.activities.BindEngineWaitingActivity;
import com.bu.shanxigonganjiaotong.activities.ChangNickNameActivity;
import com.bu.shanxigonganjiaotong.activities.LoginActivity;
import com.bu.shanxigonganjiaotong.activities.MainWebViewActivity;
import com.bu.shanxigonganjiaotong.activities.QueryEngineSuccessActivity;
import com.bu.shanxigonganjiaotong.activities.QueryEngineWaitingActivity;
import com.bu.shanxigonganjiaotong.adRotatorComponent.Advertisements;
import com.bu.shanxigonganjiaotong.beans.AdData;
import com.bu.shanxigonganjiaotong.beans.ObtainEngineData;
import com.bu.shanxigonganjiaotong.request.AdRequest;
import com.bu.shanxigonganjiaotong.request.EngineStatus;
import com.bu.shanxigonganjiaotong.request.IllegalRecords;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHeaderView extends RelativeLayout {

	/**
	 * Inflated header layout; also the anchor the popup is centered on.
	 */
	private View rootView;
	private Context context;
	private Activity activity;
	
	private MyGridView gridView;
	private LinearLayout adContent;
	/**
	 * Ad positions reported by the rotator are used as indexes into this list.
	 */
	private ArrayList<AdData> adList = new ArrayList<AdData>();
	private TextView moreButton;
	/**
	 * Latest engine-status response; handleEngineResult reads its first entry after the second
	 * request returns.
	 */
	private ArrayList<ObtainEngineData> engineDataList = new ArrayList<ObtainEngineData>();
	/**
	 * Latest records response, replaced on each non-empty load.
	 */
	private ArrayList<ObtainEngineData> queryEngineList = new ArrayList<ObtainEngineData>();
	
	public MainHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MainHeaderView(Context context) {
		super(context);
		this.context = context;
		if (this.context instanceof Activity) {
			this.activity = (Activity) this.context;
		}
		initView();
	}
	
	private void initView() {
		
		// Inflated without a parent and attached to this layout as a child at the end of initView.
		rootView = View.inflate(context, R.layout.layout_main_header, null);
		adContent = (LinearLayout) rootView.findViewById(R.id.ll_ad_content);
		gridView = (MyGridView) rootView.findViewById(R.id.gv_view);
		moreButton = (TextView) rootView.findViewById(R.id.tv_more_btn);
		
		gridView.setAdapter(new GridAdapter());
		
		moreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Needs setOnItemClickListener to have been called first, since itemClickListener
				// is used directly.
				itemClickListener.onButtonClick(ButtonClick.eNews);
			}
		});
		
		addView(rootView);
	}
	
	/**
	 * Requests ads with argument "0"; a null or empty result is ignored, leaving the header
	 * without ads, and onDataStatus does nothing.
	 */
	public void loadAds() {
		final AdRequest adRequest = new AdRequest();
		adRequest.fetchAds("0");
		adRequest.setListener(new BeanRequest.ResponseListener() {
			
			@SuppressWarnings("rawtypes")
			@Override
			public void onDataStatus(ArrayList tempList, String status) {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onDataLoaded(@SuppressWarnings("rawtypes") ArrayList tempList) {
				
				if (tempList != null && tempList.size() > 0) {
					// Appended, not replaced, so repeated loads add to the list and to adContent.
					adList.addAll(tempList);
					showAdvertisements();
				}
			}
		});
	}
	
	private void showAdvertisements() {
		// Link data stays in adList; only the image URL and title are passed to the rotator.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < adList.size(); i++) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("head_img", adList.get(i).imageUrl);
				jsonObj.put("adTitle", adList.get(i).adTitle);
				jsonArray.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Advertisements ad = new Advertisements(context, true, 2000);
		
		// Each call adds another rotator view to adContent.
		adContent.addView(ad.createView(jsonArray));
		
		ad.setOnAdClickListener(new Advertisements.AdClickListener() {
			@Override
			public void onAdClick(final int position) {

				Intent intent = new Intent(context, MainWebViewActivity.class);
				// Returns when typetwo is empty, or when both adUrl and content are empty; e.g.
				// typetwo "2", adUrl empty and content set passes and takes the content branch.
				if ((TextUtils.isEmpty(adList.get(position).adUrl) && TextUtils
						.isEmpty(adList.get(position).content) || TextUtils
						.isEmpty(adList.get(position).typetwo))) {
					return;
				}
				// Only "1" sends the URL; any other non-empty typetwo sends content instead.
				if (adList.get(position).typetwo.equals("1")) {
					intent.putExtra("adUrl", adList.get(position).adUrl);
				} else {
					intent.putExtra("content", adList.get(position).content);
				}
				intent.putExtra("adTitle", adList.get(position).adTitle);
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Five fixed tiles; icon order, label branches and click branches must stay aligned by
	 * position.
	 */
	private class GridAdapter extends BaseAdapter {
		
		private int[] icons = {R.mipmap.pic_traffic,
				R.mipmap.pic_move_car, R.mipmap.pic_test,
				R.mipmap.pic_shanxi_xinmei, R.mipmap.pic_weizhangchanxun};
		
		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			// Tiles carry no data object; position alone decides label, icon and action.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Reuses a recycled cell when given one; label, icon and listener are all reset below
			// so a reused cell shows its new position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.grid_item_main_heder, null);
			}
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_name);

			imageView.setBackgroundDrawable(context.getResources().getDrawable(icons[position]));
			
			if (position == 0) {
				textView.setText("实时路况");
			} else if (position == 1) {
				textView.setText("智能移车");
			} else if (position == 2) {
				textView.setText("驾考模拟");
			} else if (position == 3) {
				textView.setText("交警新媒");
			} else if (position == 4) {
				textView.setText("违法查询");
			}
			
			// Only the image reacts to taps, not the whole cell.
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// AppUtils.isRepeatedClick filters out rapid repeat taps before any action
					// runs.
					if (AppUtils.isRepeatedClick()) {
						return;
					}
					if (position == 0) {
						itemClickListener.onButtonClick(ButtonClick.eTraffic);
					} else if (position == 1) {
						itemClickListener.onButtonClick(ButtonClick.eMoveCar);
					} else if (position == 2) {
						itemClickListener.onButtonClick(ButtonClick.eTest);
					} else if (position == 3) {
						// Tile 3 shows a popup centered on the header instead of notifying the
						// listener.
						WeiboPopup weiboPopup = new WeiboPopup(context);
						weiboPopup.showAtLocation(rootView,Gravity.CENTER, 0, 0);
					} else if (position == 4) {
						//判断用户是否注册，绑定车牌号，绑定引擎号 
						if(!UserSession.getInstance().isLogin){
							// Not logged in: go to the login screen first.
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}else if(UserSession.getInstance().isLogin && TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber)){
							// Logged in with no plate number: opens ChangNickNameActivity with the
							// empty plate and a "carNumTag" marker; a set plate moves on to the
							// engine-status request.
							Intent intent = new Intent(context,ChangNickNameActivity.class);
							intent.putExtra("carNum", UserSession.getInstance().userInfo.plateNumber);
							intent.putExtra("carNumTag", "carNumTag");
							context.startActivity(intent);
						}else if(UserSession.getInstance().isLogin && !TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber)){
							//引擎号的显示
							queryEngineStatus();
						}
					}
				}
			});
			
			return convertView;
		}
		
	}

	/**
	 * Sends uid and token from the session; a non-empty response replaces engineDataList and is
	 * handed to handleEngineStatus.
	 */
	private void queryEngineStatus(){
		Log.e("==UserManager.getInstance().mUserData.uid==", UserSession.getInstance().userInfo.uid);

		final EngineStatus engineStatus = new EngineStatus();
		engineStatus.loadEngineStatus(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token);
		engineStatus.setListener(new BeanRequest.ResponseListener() {
			
			@SuppressWarnings("rawtypes")
			@Override
			public void onDataStatus(ArrayList tempList, String status) {
				
			}
			
			@Override
			public void onDataLoaded(ArrayList tempList) {
				if(tempList != null && tempList.size() != 0){
					if(engineDataList != null && engineDataList.size() != 0){
						// Cleared before addAll so the list holds only this response.
						engineDataList.clear();
					}
					engineDataList.addAll(tempList);
					handleEngineStatus(engineDataList);					
				}
			}
		});
	}
	
	/**
	 * Copies the first entry's engine and status into the session, then branches on status: "0"
	 * bind screen, "1" waiting screen, "2" second request, "3" failure screen; any other value
	 * starts nothing.
	 */
	private void handleEngineStatus(ArrayList<ObtainEngineData> engineList){
		UserSession.getInstance().userInfo.engine = engineList.get(0).engine;
		UserSession.getInstance().userInfo.status = engineList.get(0).status;
		if(TextUtils.equals(UserSession.getInstance().userInfo.status, "0")){
			Intent intent = new Intent(context,BindEngineActivity.class);
			context.startActivity(intent);
		}else if(TextUtils.equals(UserSession.getInstance().userInfo.status, "1")){
			Intent intent = new Intent(context,BindEngineWaitingActivity.class);
			context.startActivity(intent);
		}else if(TextUtils.equals(UserSession.getInstance().userInfo.status, "2")){
			queryEngineResult();
		}else if(TextUtils.equals(UserSession.getInstance().userInfo.status, "3")){
			Intent intent = new Intent(context,BindEngineFaileActivity.class);
			context.startActivity(intent);
		}

	}
	
	/**
	 * Reached only from status "2", so engineDataList is already filled when its result is
	 * handled.
	 */
	private void queryEngineResult(){
		final IllegalRecords illegalRecords = new IllegalRecords();
		illegalRecords.loadIllegalRecords(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token);
		illegalRecords.setListener(new BeanRequest.ResponseListener() {
			
			@SuppressWarnings("rawtypes")
			@Override
			public void onDataStatus(ArrayList tempList, String status) {
				
			}
			
			@Override
			public void onDataLoaded(ArrayList tempList) {
				if(tempList != null && tempList.size() != 0){
					if(queryEngineList.size() != 0){
						queryEngineList.clear();
					}
					queryEngineList.addAll(tempList);
					handleEngineResult(queryEngineList);
				}
			}
		});
	}
	
	/**
	 * Type "0" goes to the bind-success screen, first copying the engine from the status response
	 * when it is non-empty. Type "1" opens the waiting screen for status "0" and the success
	 * screen, with times, answer and engine, for status "1". Other combinations start nothing.
	 */
	private void handleEngineResult(ArrayList<ObtainEngineData> resultList){
		if(TextUtils.equals(resultList.get(0).type, "0")){
			if(!TextUtils.isEmpty(engineDataList.get(0).engine)){
				UserSession.getInstance().userInfo.engine = engineDataList.get(0).engine;
			}
			Intent intent = new Intent(context,BindEngineSuccessActivity.class);
			context.startActivity(intent);
		}else if(TextUtils.equals(resultList.get(0).type, "1") && TextUtils.equals(resultList.get(0).status, "0")){
			Intent intent = new Intent(context,QueryEngineWaitingActivity.class);
			context.startActivity(intent);
		}else if(TextUtils.equals(resultList.get(0).type, "1") && TextUtils.equals(resultList.get(0).status, "1")){
			Intent intent = new Intent(context,QueryEngineSuccessActivity.class);
			intent.putExtra("creat_at", resultList.get(0).creat_at);
			intent.putExtra("answer_at", resultList.get(0).answer_at);
			intent.putExtra("answer", resultList.get(0).answer);
			intent.putExtra("engine", resultList.get(0).engine);
			context.startActivity(intent);
		}
	}
	
	public void setOnItemClickListener(ButtonClickListener listener){
		itemClickListener = listener;
	}
	
	/**
	 * Public, so it can also be assigned directly instead of through setOnItemClickListener.
	 */
	public ButtonClickListener itemClickListener;
	
	public interface ButtonClickListener {
		public void onButtonClick(ButtonClick buttonClick);
	}
	
	/**
	 * eNews comes from the more button; tiles 3 and 4 have no value because they act inside this
	 * view.
	 */
	public enum ButtonClick {
		eTraffic,
		eMoveCar,
		eTest,
		eNews
	}
}

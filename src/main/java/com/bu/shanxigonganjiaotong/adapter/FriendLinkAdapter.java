/*
 * Shows a horizontal row of link images, each loaded from a FriLinkData through ImageLoader2 with
 * pic_default as a placeholder. Tapping an image opens its friUrl. A type of "1" opens the link
 * inside MainWebViewActivity, passing the link name as the title. Any other type hands the URL to
 * whichever app handles ACTION_VIEW.
 */
package com.bu.shanxigonganjiaotong.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.RoundImage.RoundedImageView;
import com.bu.shanxigonganjiaotong.activities.MainWebViewActivity;
import com.bu.shanxigonganjiaotong.beans.FriLinkData;
import com.bu.shanxigonganjiaotong.utils.ImageLoader;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class FriendLinkAdapter  extends BaseAdapter{
	private ImageLoader imageLoader;
	private BitmapUtils bitmapUtils;
	private Context context;
	private ArrayList<FriLinkData> links;
	
	public FriendLinkAdapter(Context context,ArrayList<FriLinkData> links){
		this.context = context;
		this.links = links;
		imageLoader = new ImageLoader(context);
		bitmapUtils = new BitmapUtils(context);
	}
	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through getItem or getItemId; getView reads links by position
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the image and click listener are rebound on every call, and a
		// reused row never keeps another link's target.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.horizontal_list_item_pic, null);
		}
		RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.iv_pic);
		ImageLoader2.displayImage(links.get(position).friImage, imageView, R.mipmap.pic_default);
		Log.e("lt",AppConfig.IMAGE_URL+links.get(position).friImage);
		// position is captured as final, so each listener opens the link of the row it was bound
		// for.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 类型为"1"时在应用内网页打开，否则交给系统浏览器
				if(links.get(position).type.equals("1")){
					Intent intent = new Intent(context, MainWebViewActivity.class);
					intent.putExtra("adUrl", links.get(position).friUrl);
					intent.putExtra("adTitle", links.get(position).friName);
					context.startActivity(intent);
				}else{
					// Every type other than "1" leaves the URL to the system's ACTION_VIEW handler
					// instead of the in-app page.
					Uri uri = Uri.parse( links.get(position).friUrl );
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

}

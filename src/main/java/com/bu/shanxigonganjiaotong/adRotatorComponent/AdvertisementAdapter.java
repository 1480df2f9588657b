/*
 * Supplies ViewPager pages from a prepared list of views and fills each page, when it is created,
 * from the JSON ad at the same index. The "head_img" URL goes to the page image through
 * ImageLoader2 with a default picture, and "adTitle" goes to the title text. A tap on the image is
 * passed to the registered ItemClickListener with the page index.
 */
package com.bu.shanxigonganjiaotong.adRotatorComponent;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;

import java.util.List;

import org.json.JSONArray;

public class AdvertisementAdapter extends PagerAdapter{
	
	private List<View> views;
	private Context context;
	JSONArray adInfos;
	public ItemClickListener listener;
	
	public AdvertisementAdapter(){
		
	}
	public AdvertisementAdapter(Context context,List<View> views,JSONArray adInfos){
		this.context=context;
		this.views = views;
		this.adInfos=adInfos;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}
	
	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(views.get(position));
	}
	
	@Override
	public Object instantiateItem(View view, final int position) {
		((ViewPager) view).addView(views.get(position), 0);
		View currentView = views.get(position); 
		// If adInfos holds fewer entries than views, optJSONObject returns null here; the
		// exception is caught and printed, and the page stays added but unfilled.
		try {
			String head_img=adInfos.optJSONObject(position).optString("head_img");
			String title = adInfos.optJSONObject(position).optString("adTitle");
			ImageView imageview=(ImageView)currentView.findViewById(R.id.ivAdvertise);
			TextView titleView = (TextView) currentView
					.findViewById(R.id.tv_title);
			titleView.setText(title+"");
			ImageLoader2.displayImage(head_img,imageview, R.mipmap.pic_default);
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentView;
	}
	
	
	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
		
	}
	
	public interface ItemClickListener{
		public void onItemClick(int position);
	}
}

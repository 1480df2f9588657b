/*
 * Wraps a horizontal list of friend links. Each constructor inflates the item layout, adds it as a
 * child, and gives the list a FriendLinkAdapter over links.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.adapter.FriendLinkAdapter;
import com.bu.shanxigonganjiaotong.beans.FriLinkData;

import java.util.ArrayList;

public class FriendLinkView extends RelativeLayout{

	MyHorizontalListView  listView;
	private Context context;
	private ArrayList<FriLinkData> links;

	/**
	 * links is not assigned on this path, so the adapter is built with null.
	 */
	public FriendLinkView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
		bindAdapter();
	}

	public FriendLinkView(Context context,ArrayList<FriLinkData> links){
		super(context);
		this.context=context;
		initView();
		// links is assigned before bindAdapter, because bindAdapter passes the field's current
		// value to the adapter.
		this.links=links;
		bindAdapter();
	}
	
	public void initView(){
		View view=View.inflate(context, R.layout.horizontal_item_friend_lines_, null);
		listView= (MyHorizontalListView) view.findViewById(R.id.lv_horizontal_icon);
		addView(view);
	}
	
	/**
	 * Each call gives the list a new adapter over the current links.
	 */
	public void bindAdapter(){
		FriendLinkAdapter adapter=new FriendLinkAdapter(context,links);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
}

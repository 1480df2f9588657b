/*
 * A MyHorizontalListView whose computeScroll override is empty, so no inherited scroll step runs.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.util.AttributeSet;

public class CustomListview  extends MyHorizontalListView{

	public CustomListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Intentionally skips scroll computation.
	@Override
	public void computeScroll(){
	}
	
	

}

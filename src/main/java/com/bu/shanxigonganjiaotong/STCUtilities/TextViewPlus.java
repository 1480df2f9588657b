/*
 * TextView subclass used as the crop screen's confirm button; both attribute constructors call
 * initAttributes, whose body is empty, so it behaves as a plain TextView.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPlus extends TextView { 

	public TextViewPlus(Context context)
	{
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	private void initAttributes(Context context, AttributeSet attrs)
	{
	}
}

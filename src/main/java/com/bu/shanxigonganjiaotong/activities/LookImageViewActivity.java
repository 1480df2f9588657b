/*
 * Shows a single image from the "url" intent extra in a TouchView, with pic_default passed to
 * ImageLoader2. A tap on the image closes the activity.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;
import com.bu.shanxigonganjiaotong.STCUtilities.TouchView;

public class LookImageViewActivity extends Activity {

    private TouchView imageView;
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_image_view);


        MyApplication.getInstance().addActivity(this);

        imageView = (TouchView) findViewById(R.id.iv_test_pic);

        imageUrl = getIntent().getStringExtra("url");

        ImageLoader2.displayImage(imageUrl, imageView, R.mipmap.pic_default);

        // Any click on the image ends this activity, returning to the screen below it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookImageViewActivity.this.finish();
            }
        });


    }


}

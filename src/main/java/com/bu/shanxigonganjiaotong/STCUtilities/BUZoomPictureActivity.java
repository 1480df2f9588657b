/*
 * Screen for cropping a picture. It decodes the file named by the "imagePath" extra and rewrites
 * it with rotation corrected. The user drags and pinches it under a frame whose height is scale
 * times the screen width. readIntentExtras and initViews size both views from the stored screen
 * size. onResume hands the frame rectangle to TouchView as its limit area. The confirm button
 * calls ScreenCaptureUtils.captureAndSave and returns the path it gives under "imagePath" with
 * result code 4.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.lang.reflect.Field;

/**
 * description: 本页面包含拖动缩放特效。点击确认键返回截取后的图片路径并关闭本页面
 *
 */
public class BUZoomPictureActivity extends BUBaseFragmentAcitvity implements View.OnClickListener {

    /**
     * 要缩放的控件
     */
    private TouchView pictureView;

    private TextViewPlus confirmButton;

    private ImageView zoomImageView;

    private String imagePath;

    //获取屏幕宽和高
    private int screenHeight;
    private int screenWidth;
    //头像区域的高占屏幕宽的比例
    private float scale;
    private int statusBarHeight;
    private boolean createWall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_zoom_picture);
        //获取屏幕宽和高并设置控件大小
        readIntentExtras();
        // initViews reads screenWidth, scale and imagePath, so it must run after readIntentExtras.
        initViews();
        bindListeners();
    }

    private void readIntentExtras() {
        // Screen size comes from values stored in AppUtils and falls back to 0 when absent.
        screenWidth = AppUtils.getInt("width", 0);
        screenHeight = AppUtils.getInt("height", 0);
        if (getIntent() != null) {
            String path = getIntent().getStringExtra("imagePath");

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            //修正旋转
            imagePath = ExifPhotoSaver.saveRotatedPhoto(bitmap, path);

            // scale defaults to 1.0, a square frame; createWall defaults to false.
            scale = getIntent().getFloatExtra("scale", 1.0f);
            createWall = getIntent().getBooleanExtra("createWall", false);
        }
    }

    private void initViews() {
        pictureView = (TouchView) findViewById(R.id.drag_imageview);
        confirmButton = (TextViewPlus) findViewById(R.id.sure_textview);
        zoomImageView = (ImageView) findViewById(R.id.zoom_imageview);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomImageView.getLayoutParams();
        params.width = screenWidth;
        // The frame height is the width times scale; for example, a width of 1080 and a scale of
        // 0.5 give 540.
        params.height = (int) (screenWidth * scale);

        zoomImageView.setLayoutParams(params);

        Log.e("----", "m_pivZoomStroke.getY()=" + zoomImageView.getY());

        // Decodes the rotation-corrected file written in readIntentExtras, not the original pick.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // No picture to crop (the pick could not be decoded): the screen closes.
        if (bitmap == null) {
            finish();
            return;
        }
        pictureView.setImageBitmap(bitmap);
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        Log.e("----", "m_pivDragPicture.setImageBi" + imgWidth);

        //计算图片的宽和高
        int w = imgWidth >= imgHeight ? (int) (screenWidth * imgWidth * 1.0f / imgHeight) : screenWidth;
        // The shorter side of the picture is fitted to the screen width. A 2000×1000 image on a
        // 1080-wide screen gives w = 1080*2000/1000 = 2160 and h = 1080. A 1000×2000 image gives w
        // = 1080 and h = 2160.
        int h = imgWidth >= imgHeight ? screenWidth : (int) (screenWidth * imgHeight * 1.0f / imgWidth);

        RelativeLayout.LayoutParams paramsDragPic = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
        paramsDragPic.width = w;
        paramsDragPic.height = h;

        // TouchView.setLayoutParams records this size as the base its zoom limits scale against.
        pictureView.setLayoutParams(paramsDragPic);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        Log.e("----", "state_height=" + statusBarHeight);

        //选中框对应的区域
        Rect m_pLimitArea = new Rect();
        // The frame is centred vertically in the screen height minus the status bar and spans the
        // full width. With height 1920, a status bar of 60, width 1080 and scale 1, top =
        // (1920-60-1080)/2 = 390 and bottom = 1470.
        m_pLimitArea.top = (int) ((screenHeight - getStatusBarHeight() - screenWidth * scale) / 2.0f);
        m_pLimitArea.bottom = (int) ((screenHeight - getStatusBarHeight() - screenWidth * scale) / 2.0f + screenWidth * scale);
        m_pLimitArea.left = 0;
        m_pLimitArea.right = screenWidth + m_pLimitArea.left;
        pictureView.setLimitArea(m_pLimitArea);
    }

    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection and resolves
     * it to pixels; on any exception it returns 38.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 38;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores the click whenever AppUtils.isFrequentClick() returns true.
        if (AppUtils.isFrequentClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.sure_textview:
                //截取并保存图片
                String fullPath = null;
                // A 500×500 capture is used only for a square frame (scale 1) without createWall;
                // every other case uses 200×200.
                if (scale == 1.0f && !createWall) {
                    fullPath = ScreenCaptureUtils.captureAndSave(this, 500, 500);
                } else {
                    fullPath = ScreenCaptureUtils.captureAndSave(this, 200, 200);
                }
                Intent intent = new Intent();
                intent.putExtra("imagePath", fullPath);

                Log.e("---- imagePath=======", "" + fullPath);

                // The caller receives result code 4 in onActivityResult together with the saved
                // path.
                setResult(4, intent);
                finish();
                break;
        }
    }
}

/*
 * Snapshots the whole window into a bitmap, crops a centred w:h region below the status bar and
 * scales it to exactly w by h. It then stores the result through AppUtils and reports the stored
 * file's path.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.io.File;

/**
 * 截取屏幕中间的选中框区域并保存。
 */
public class ScreenCaptureUtils {

    // AppUtils.saveBitmap 保存图片的目录
    private static final String FOLDER = "/sdcard/ShanXiGongAnJiaoTong/";
    private static final String FILE_NAME = "capture_picture.jpg";

    /**
     * Draws the window and takes the area of aspect w:h, as wide as the screen (clamped to the
     * height below the status bar) and centred in it, the frame BUZoomPictureActivity shows for
     * scale 1. The area is scaled to w x h and saved as JPEG through AppUtils.saveBitmap. Returns
     * the file path, or null if nothing was saved.
     */
    public static String captureAndSave(Activity activity, int w, int h) {
        View decor = activity.getWindow().getDecorView();
        // Before the first layout the decor view has no size, and createBitmap rejects a zero
        // dimension.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));

        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Clamping keeps at least one row below top, so areaHeight is never zero.
        int top = Math.max(0, Math.min(frame.top, screen.getHeight() - 1));
        int areaHeight = screen.getHeight() - top;

        int cropWidth = screen.getWidth();
        // Example: a 1080x1920 screen with top 60 and a w:h of 4:3 gives a 1080x810 crop. That
        // fits in the 1860 rows available, so the crop starts at x 0 and y 60 + 525 = 585.
        int cropHeight = cropWidth * h / w;
        if (cropHeight > areaHeight) {
            cropHeight = areaHeight;
            cropWidth = Math.max(1, cropHeight * w / h);
        }
        Bitmap area = Bitmap.createBitmap(screen, (screen.getWidth() - cropWidth) / 2,
                top + (areaHeight - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap picture = Bitmap.createScaledBitmap(area, w, h, true);

        AppUtils.saveBitmap(picture, FILE_NAME, 90, 1.0f);
        File file = new File(FOLDER, FILE_NAME);
        return file.exists() ? file.getPath() : null;
    }
}

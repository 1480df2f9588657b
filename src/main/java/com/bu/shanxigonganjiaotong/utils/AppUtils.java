/*
 * Static helpers used across the app: preference reads and writes through the default
 * SharedPreferences of the context from MyApplication, toasts shown on the main thread, image
 * saving, scaling and cropping, list refresh, a network check and click throttling. Saving from a
 * Uri runs saveImage, then getRealPathFromUri for a file path, loadBitmapFromFile to decode it and
 * saveBitmap to write it, with scaleBitmap applied inside saveBitmap. Cropping runs cropBitmap
 * into cropBitmapWithFlags into cropBitmapWithMatrix. Every toast call shares the static toast,
 * and both click checks share lastClickTime.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {

    // TOAST
    private static Toast toast;
    // 防止quick -click
    private static long lastClickTime;
    public static Boolean enabled = true;

    /**
     * Repeat count 0 makes R.anim.tanchu play once per start.
     */
    public static Animation loadPopupAnimation(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.tanchu);
        animation.setRepeatCount(0);
        return animation;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px, not the truncated 4.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 保存一个bool字段
     * 
     * @param key
     *            保存的字段的键值
     * @param value
     *            保存的字段的值
     */
    public static void saveBoolean(String key, boolean value) {
        // Each save opens its own editor and commits, so every call is a separate synchronous
        // write of one key; commit returns only after the write finishes.
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getInstance().getContext()).edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }

    /**
     * 保存一个String字段
     * 
     * @param key
     *            保存的字段的键值
     * @param value
     *            保存的字段的值
     */
    public static void saveString(String key, String value) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getInstance().getContext()).edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    /**
     * 保存一个int字段
     * 
     * @param key
     *            保存的字段的键值
     * @param value
     *            保存的字段的值
     */
    public static void saveInt(String key, int value) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getInstance().getContext()).edit();
        prefEditor.putInt(key, value);
        prefEditor.commit();
    }

    /**
     * 读取一个bool字段
     * 
     * @param key
     *            保存的字段的键值
     * @param dftValue
     *            默认值
     * @return 得到所需要的值，若无，则得到默认值
     */
    public static boolean getBoolean(String key, boolean dftValue) {

        // The default comes back only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getContext()).getBoolean(
                key, dftValue);
    }

    /**
     * 读取一个String字段
     * 
     * @param key
     *            保存的字段的键值
     * @param dftValue
     *            默认值
     * @return 得到所需要的值，若无，则得到默认值
     */
    public static String getString(String key, String dftValue) {

        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getContext()).getString(key,
                dftValue);
    }

    /**
     * 读取一个int字段
     * 
     * @param key
     *            保存的字段的键值
     * @param dftValue
     *            默认值
     * @return 得到所需要的值，若无，则得到默认值
     */
    public static int getInt(String key, int dftValue) {

        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getContext()).getInt(key,
                dftValue);
    }

    /**
     * Application 收到消息后toast
     * 
     * @param str 提示内容
     */
    public static void showToast(String str) {
        // Uses the application context, so callers need no Activity and can call from any thread.
        showToastOnUiThread(MyApplication.getInstance().getContext(), str);
    }

    public static void showToastOnUiThread(final Context context, final String message) {
        // 获取主线程的handler
        Handler handler = new Handler(context.getMainLooper());
        // Posting to the main looper lets background threads show toasts, and reading and
        // replacing the static toast inside run keeps every access to it on the main thread.
        handler.post(new Runnable() {
            public void run() {

                // 判断toast是否复用
                if (toast != null) {
                    // Cancelling the previous toast makes a new message replace it at once instead
                    // of waiting behind it.
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 保存项目中的图片
     * 
     * @param bm 图片
     * @param picName 文件名
     * @param quality JPEG压缩质量
     * @param scale 缩放比例
     */
    public static void saveBitmap(Bitmap bm, String picName, int quality, float scale) {
        // Files always go to this fixed folder; picName is the file name inside it, so an existing
        // file with that name is replaced.
        File f = new File("/sdcard/ShanXiGongAnJiaoTong/");
        File path = new File("/sdcard/ShanXiGongAnJiaoTong/", picName);

        if (path.exists()) {
            path.delete();
        }
        // A picture that could not be decoded (null) saves nothing, and no older file stays.
        if (bm == null) {
            return;
        }
        // The folder must exist before the stream opens, otherwise FileOutputStream throws
        // FileNotFoundException.
        if (!f.exists()) {
            f.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Scaling happens before compression, so scale 0.5 on an 800x600 bitmap writes a
            // 400x300 JPEG; quality is the JPEG level from 0 to 100.
            bm = scaleBitmap(bm, scale);

            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(baos.toByteArray());

            baos.close();
            bos.close();
            fos.close();
            Log.i("j.zhou", "保存成功");
        } catch (FileNotFoundException e) {
            Log.i("j.zhou", "保存失败");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("j.zhou", "保存失败");
            e.printStackTrace();
        }
    }

    public static void saveImage(Uri uri, Activity activity, String picName, int quality,
            float scale) {
        Log.i("---", "保存图片");

        String strFilePath = getRealPathFromUri(uri, activity);
        Log.i("---strFilePath=", strFilePath + "");
        // decodeFile yields null for a missing or unreadable file, and loadBitmapFromFile also
        // returns null on any exception; both end in saveBitmap's null case.
        Bitmap bm = loadBitmapFromFile(strFilePath);

        saveBitmap(bm, picName, quality, scale);
    }

    /**
     * 从文件中得到Bitmap
     * 
     * @param filepath 文件路径
     */
    @SuppressWarnings("resource")
    private static Bitmap loadBitmapFromFile(String filepath) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass fills options.outWidth and outHeight without allocating pixels;
            // inSampleSize 1 then decodes at full resolution.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filepath, options);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return bmp;
    }

    public static String getRealPathFromUri(Uri contentUri, Activity activity) {
        // Asks MediaStore for the DATA column, which holds the file path; managedQuery ties the
        // cursor's lifetime to the activity.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);

        // A file URI (no cursor), or a query with no DATA column or no row, gives the URI's own path.
        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
            return contentUri.getPath();
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * 屏幕截屏函数
     * 
     * @param layout 要截取的布局
     */
    public static Bitmap captureLayout(RelativeLayout layout) {

        // 打开图像缓存
        layout.setDrawingCacheEnabled(true);
        // The returned bitmap is the view's own drawing cache, and caching stays enabled after the
        // call; an OutOfMemoryError while fetching it yields null.
        layout.buildDrawingCache();
        Bitmap bmp = null;
        try {
            // 获取缓存图像
            bmp = layout.getDrawingCache();
        } catch (OutOfMemoryError e) {
        }

        return bmp;

    }

    /**
     * 缩放bitmap大小
     * 
     * @param srcBitmap 原图
     * @param scale 缩放比例
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, float scale) {
        // 获得图片的宽高.
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        // Target sizes are truncated to ints and the matrix factor is recomputed from them, so the
        // output is exactly newWidth by newHeight: width 101 at scale 0.5 gives 50 px and a factor
        // of 50/101, about 0.495.
        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);

        float widthScale = (float) newWidth / width;
        float heightScale = (float) newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        // 得到新的图片
        return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 裁剪图片
     * 
     * @param bitmap 原图
     * @param w 目标宽
     * @param h 目标高
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int w, int h) {
        // Flags 0 still gets bit 0 set by cropBitmapWithFlags, so the image is scaled to fill
        // (except for factors from 0.9 to 1) and the source bitmap is recycled unless it is itself
        // returned; callers must not use it afterwards.
        return cropBitmapWithFlags(bitmap, w, h, 0);
    }

    /**
     * 裁剪图片
     * 
     * @param bitmap 原图
     * @param w 目标宽
     * @param h 目标高
     * @param flags 标志位，最低位总会被置上
     */
    public static Bitmap cropBitmapWithFlags(Bitmap bitmap, int w, int h, int flags) {
        Matrix m = null;

        if (bitmap == null) {
            return null;
        }

        m = new Matrix();
        m.setScale(1, 1);

        return cropBitmapWithMatrix(m, bitmap, w, h, flags | 1);
    }

    private static Bitmap cropBitmapWithMatrix(Matrix transform, Bitmap b, int targetWidth,
            int targetHeight, int options) {
        // Both flags read bit 0, so scaling to fill and recycling the source always go together.
        boolean scaleActualSize = (options & 1) != 0;
        boolean recycle = (options & 1) != 0;
        int deltaX = b.getWidth() - targetWidth;
        int deltaY = b.getHeight() - targetHeight;
        Bitmap cropped;
        // Without bit 0, a source smaller than the target in either dimension is drawn unscaled
        // and centred on a transparent bitmap: 80x200 into 100x100 takes source rows 50 to 150 and
        // draws them at x 10 to 90.
        if (!scaleActualSize && (deltaX < 0 || deltaY < 0)) {
            /**
             * 源图像不缩放，直接按照目标区域裁剪，不足的部分填充透明.
             * */
            cropped = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            Rect dstRect = new Rect();
            Rect srcRect = new Rect();
            int width = b.getWidth();
            int height = b.getHeight();
            // 取原图片中截取的位置
            deltaX = Math.max(0, deltaX / 2);
            deltaY = Math.max(0, deltaY / 2);
            srcRect.set(deltaX, deltaY, Math.min(targetWidth, width) + deltaX, Math.min(
                    targetHeight, height) + deltaY);
            // 定位位置
            deltaX = (targetWidth - srcRect.width()) / 2;
            deltaY = (targetHeight - srcRect.height()) / 2;

            dstRect.left = deltaX;
            dstRect.top = deltaY;
            dstRect.right = targetWidth - dstRect.left;
            dstRect.bottom = targetHeight - dstRect.top;

            canvas.drawBitmap(b, srcRect, dstRect, null);

            if (recycle) {
                b.recycle();
            }
            // Detaching the canvas drops its reference to cropped before it is returned.
            canvas.setBitmap(null);
            return cropped;
        }
        // The width & height of the bitmap, untransformed.
        float w = b.getWidth();
        float h = b.getHeight();
        float aspect = w / h;
        float scale = 0f;
        // A positive difference means the source is relatively wider than the target, so heights
        // are matched and the extra width is cropped; otherwise widths are matched. For 400x200
        // into 100x100, aspect 2 beats 1, scale is 100/200 = 0.5, the result is 200x100, and 50 px
        // are trimmed from each side.
        float aspectDis = aspect - ((float) targetWidth / targetHeight);
        if (aspectDis > 0) {
            // 源图像比目标尺寸宽，则按照高的缩放比缩放图像
            scale = (float) targetHeight / h;
            // Factors from 0.9 to 1 make no scaled copy and the bitmap is cropped as is: a 190 px
            // height into 180 gives 0.947, so 5 px are cut from top and bottom instead.
            if (scale < .9F || scale > 1F) {
                transform.setScale(scale, scale);
            } else {
                transform = null;
            }
        } else {
            scale = (float) targetWidth / w;
            if (scale < .9F || scale > 1F) {
                transform.setScale(scale, scale);
            } else {
                transform = null;
            }
        }

        final Bitmap scaled;
        if (transform != null) {
            scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), transform, true);
        } else {
            scaled = b;
        }

        if (recycle && scaled != b) {
            b.recycle();
        }

        // Offsets are clamped to zero and halved so the target window sits centred in the scaled
        // image.
        deltaX = Math.max(0, scaled.getWidth() - targetWidth);
        deltaY = Math.max(0, scaled.getHeight() - targetHeight);

        cropped = Bitmap.createBitmap(scaled, deltaX / 2, deltaY / 2, targetWidth, targetHeight);

        // createBitmap can return the scaled bitmap itself when the window covers it whole, and it must not be
        // recycled then.
        if (cropped == scaled) {
            return cropped;
        }

        // The intermediate is recycled unless it was returned: with bit 0 set this frees the
        // scaled copy or the source, and without it only a scaled copy is freed and the caller's
        // bitmap stays usable.
        if (recycle || scaled != b) {
            scaled.recycle();
        }

        return cropped;
    }

    /**
     * 刷新Listview停留在当前位置
     * 
     * @param listView 列表
     * @param adapter 列表的适配器
     */
    public static void refreshListViewKeepPosition(final ListView listView,
            final BaseAdapter adapter) {
        // The saved position is the first visible row plus its top pixel offset, so
        // setSelectionFromTop restores the exact scroll rather than the row's top edge; new
        // Handler() binds to the calling thread's looper, so call this on a thread that has one,
        // such as the main thread.
        adapter.notifyDataSetChanged();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int position = listView.getFirstVisiblePosition();
                View firstVisibleView = listView.getChildAt(0);
                int top = 0;
                if (firstVisibleView != null) {
                    top = firstVisibleView.getTop();
                }

                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
                listView.setSelectionFromTop(position, top);
            }
        });
    }

    /**
     * Network判断
     * 
     * @return true，可用；false，不可用
     */
    public static boolean isNetworkAvailable() {
        // False when the context is missing or there is no active network; otherwise the active
        // network's isAvailable decides.
        if (MyApplication.getInstance().getContext() != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) MyApplication.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isAvailable();
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断快速点击
     */
    public synchronized static boolean isFrequentClick() {
        // Shares lastClickTime with isRepeatedClick, so a click accepted by either starts the
        // window for both. A rejected click doesn't move the timestamp: clicks at 0, 200 and 350
        // ms give false, true, false, since 350 - 0 >= 300.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 300L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 判断重复点击
     */
    public synchronized static boolean isRepeatedClick() {

        // Same rule with a 1500 ms window: clicks at 0, 1000 and 1600 ms give false, true, false.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1500L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}

/*
 * Turns a photo upright from its EXIF orientation tag. The caller supplies both the decoded bitmap
 * and the file it came from, because the tag is read from the file while the pixels come from the
 * bitmap.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按照照片的 EXIF 方向信息把图片转正。
 */
public class ExifPhotoSaver {

    /**
     * Reads the EXIF orientation of the file at path. An upright photo (or one that cannot be read)
     * is left as it is and path is returned. Otherwise the bitmap, decoded from that file, is
     * rotated and saved as JPEG next to it ("upright_" + name), and the new path is returned.
     */
    public static String saveRotatedPhoto(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return path;
        }
        // Only the three pure rotations are handled; mirrored or unknown orientations fall to the
        // else branch and keep the original path.
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 degrees swaps width and height in the new bitmap, and the filter
        // flag smooths the result.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        File source = new File(path);
        // The output goes in the source's own directory, and an earlier upright_ file with the
        // same name is truncated and overwritten. If the directory cannot be written, the
        // IOException below returns the original path.
        File target = new File(source.getParentFile(), "upright_" + source.getName());
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return target.getPath();
    }
}

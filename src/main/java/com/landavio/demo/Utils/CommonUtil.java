/*
 * Decodes a file path into a Bitmap with the platform decoder, without scaling.
 */
package com.landavio.demo.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CommonUtil {

    // 不是图片文件时返回 null
    public static Bitmap getDiskBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}

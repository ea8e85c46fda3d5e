/*
 * Turns a bitmap into Base64 text of its JPEG encoding, built wholly in memory.
 */
package com.zalmemex.dolphin.utilities;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    // The picture as JPEG bytes in Base64 text.
    public static String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // DEFAULT inserts a line break every 76 characters of output.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
}

package com.pridalin.CV;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture before upload: decodes it at most MAX_SIZE pixels on its longer side and
 * writes it as a JPEG into the app's cache directory.
 */
public class ImageCompressionUtils {
    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private final Context mContext;

    public ImageCompressionUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns the path of the compressed copy named outName. The path is returned even when the
     * picture cannot be read or written (the file is then missing), never srcPath, because callers
     * delete the returned file after the upload.
     */
    public String compressImage(String srcPath, String outName) {
        File outFile = new File(mContext.getCacheDir(), outName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return outFile.getAbsolutePath();
        }

        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return outFile.getAbsolutePath();
        }

        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIZE) {
            float ratio = (float) MAX_SIZE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            outFile.delete();
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Writes a picture the media tools made as a JPEG named prefix + time into the app's pictures
     * folder; null when it cannot be written.
     */
    public static File saveJpeg(Context context, Bitmap bitmap, String prefix) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File out = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
        } catch (IOException e) {
            return null;
        }
        return out;
    }
}

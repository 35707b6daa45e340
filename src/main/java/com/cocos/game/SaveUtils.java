/*
 * Saves a bitmap to the photo album after checking storage permissions. saveBitmapToAlbum returns
 * false without saving when permissions are missing (it requests them, and the save must be
 * retried) or when the bitmap is null. Otherwise it picks a path by SDK level: inserting a
 * MediaStore record and writing PNG into it, or writing a JPEG file under DCIM and asking the
 * media scanner to index it. A toast on the UI thread reports the result, and saveImgFileToAlbum
 * decodes a file path into a bitmap before taking the same route.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveUtils {

    private static final String TAG = "SaveUtils";
    private static final int REQUEST_CODE_SAVE_IMG = 0;

    /**
     * 创建一条图片记录的 ContentValues,用于保存图片到相册
     *
     * @param context 上下文
     * @return 图片的 ContentValues
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    public static ContentValues getImageContentValues(Context context) {
        // The display name is a fixed prefix, the millisecond clock and ".png"; each put reads the
        // clock separately, so the values can differ by a few milliseconds.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "xianjing" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        return values;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android 6.0 permissions are granted at install, so true is returned. Afterwards,
        // the && stops checking once one permission is denied, and an empty list gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean acquire = true;
        for (String permission : permissions) {
            acquire = acquire && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return acquire;
    }

    /**
     * 检查文件读写权限
     *
     * @param activity 所在activity
     */
    public static boolean requestPermission(Activity activity) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasPermissions(activity, permissions)) {
            return true;
        } else { //有权限没有通过，需要申请
            // The request is asynchronous, and its answer arrives in the activity's
            // onRequestPermissionsResult with code 0; this method returns false immediately, so
            // callers do not wait for it.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_SAVE_IMG);
            return false;
        }
    }


    public static boolean saveBitmapToAlbum(Activity activity, Bitmap bitmap) {
        // Permission is checked before the bitmap, so a missing permission triggers the request
        // even when the bitmap is null.
        if (!requestPermission(activity)) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        boolean hasSaved;
        // Only SDK levels below GINGERBREAD_MR1 take the file path; every later level uses the
        // MediaStore insert.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            hasSaved = saveBitmapToAlbumBeforeQ(activity, bitmap);
        } else {
            hasSaved = saveBitmapToAlbumAfterQ(activity, bitmap);
        }
        // runOnUiThread lets callers on other threads show the toast; its text matches the
        // returned value.
        activity.runOnUiThread(hasSaved?() -> Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show():
                () -> Toast.makeText(activity, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show());
        return hasSaved;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    private static boolean saveBitmapToAlbumAfterQ(Context context, Bitmap bitmap) {
        boolean saveSuccess = false;
        OutputStream outputStream = null;
        // The internal images table is used when external storage is not mounted.
        Uri insertUri = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        ContentValues values = getImageContentValues(context);
        // insert returns null when the resolver refuses the record; then nothing is written and
        // false is returned.
        Uri uri = context.getContentResolver().insert(insertUri, values);
        if (uri != null) {
            try {
                outputStream = context.getContentResolver().openOutputStream(uri);
                saveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                if (!saveSuccess) {
                    // A record whose compress failed is deleted so no empty entry remains in the
                    // album; the catch below does the same when an exception occurs.
                    context.getContentResolver().delete(uri, null, null);
                }
            } catch (Exception e) {
                if (uri != null) {
                    context.getContentResolver().delete(uri, null, null);
                }
                e.printStackTrace();
            } finally {
                // The stream is closed in finally on success and on failure.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return saveSuccess;
    }

    private static boolean saveBitmapToAlbumBeforeQ(Context context, Bitmap bitmap) {
        File dirFile =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The file goes into a folder named after the package inside DCIM, named with a fixed
        // prefix, the millisecond clock and ".png".
        File file = new File(dirFile, context.getPackageName() + File.separator + "xianjing" + System.currentTimeMillis() + ".png");

        OutputStream outputStream = null;
        boolean saveSuccess = false;
        try {
            // Parent folders and the empty file are created first, and their return values are
            // ignored; if the file still cannot be opened, the stream constructor throws and is
            // caught below.
            if (!file.exists()) {
                // noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
                // noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // This path writes JPEG at quality 50, while the MediaStore path writes PNG at 100.
            saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            // The bitmap is recycled after writing, so callers must not use it afterwards on this
            // path.
            if (!bitmap.isRecycled()) {
                //回收图片
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The scan runs even when saving failed; its callback only logs the path and resulting
        // URI.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/*"},
                (s, uri) -> Log.d(TAG, "saveImgToAlbum: " + s + " " + uri));

        return saveSuccess;
    }

    public static boolean saveImgFileToAlbum(Activity activity, String imgFile) {
        Log.d(TAG, "saveImgToAlbum() imageFile = [" + imgFile + "]");
        try {
            // decodeFile gives null for an unreadable file, which saveBitmapToAlbum turns into
            // false after the permission check.
            return saveBitmapToAlbum(activity, BitmapFactory.decodeFile(imgFile));
        } catch (Exception e) {
           e.printStackTrace();
        }
        return false;
    }
}

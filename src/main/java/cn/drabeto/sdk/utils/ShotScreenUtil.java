/*
 * Draws a View into a bitmap and writes bitmaps as JPEG files in the external storage root.
 * viewShot draws the view at its current size, takes a timestamped path from createImagePath when
 * none is given, writes at quality 70, then hands the bitmap and path to the callback. saveToSD
 * builds the same kind of path, writes under a size cap, and recycles the bitmap afterwards, so
 * callers must not use that bitmap again.
 */
package cn.drabeto.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShotScreenUtil {
    private static final String IMAGE_FILE_PATH_TEMPLATE = "%s/%s";
    /**
     * Names carry a timestamp to the second, so two shots in the same second get the same name and
     * the second overwrites the first.
     */
    private static final String IMAGE_FILE_NAME_TEMPLATE = "Image%s.jpg";

    public static void viewShot(View view, String imgPath,ShotCallback shotCallback) {
        if (view==null){
            Log.e("view is null","view is null");
            return;
        }
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Lays the view out at the origin with its own size so it draws from the canvas's top-left
        // corner.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(canvas);
        // An empty result from createImagePath, when storage is not mounted, makes the write fail;
        // that error is caught below.
        if (TextUtils.isEmpty(imgPath)){
            imgPath = createImagePath();
        }
        try {
            compressAndGenImage(bitmap, imgPath);
            Log.d("--->截图保存地址："+imgPath,"--->截图保存地址："+imgPath);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callback still runs when the write failed, so the path it gets may point to no file
        // or be "".
        if (shotCallback!=null){
            shotCallback.onShotComplete(bitmap, imgPath);
        }

    }
    public static String saveToSD(Bitmap bitmap,int maxSize) {
        if (bitmap==null){
            return "";
        }
        String filePath = "";
        // When storage is not mounted this returns "" and the bitmap is not recycled.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            long timeStamp = System.currentTimeMillis();
            String fileName = String.format(IMAGE_FILE_NAME_TEMPLATE,
                    new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(timeStamp)));
            filePath = String.format(IMAGE_FILE_PATH_TEMPLATE,
                    Environment.getExternalStorageDirectory().getAbsolutePath(),fileName);

            File file = new File(filePath);
            // The empty file is created ahead of time; the writer below would create it anyway.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                compressAndGenImage(bitmap, filePath,maxSize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                bitmap.recycle();
            }

        }
        return filePath;
    }

    public static interface ShotCallback{
        public void onShotComplete(Bitmap bitmap,String filePathName);
    }

    /**
     * Returns "" when storage is not mounted; otherwise it creates an empty file at the returned
     * path.
     */
    public static String createImagePath() {
        String filePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            long timeStamp = System.currentTimeMillis();
            String fileName = String.format(IMAGE_FILE_NAME_TEMPLATE,
                    new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(timeStamp)));
            filePath = String.format(IMAGE_FILE_PATH_TEMPLATE,
                    Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);

            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return filePath;
    }

    /**
     * maxSize is in KB, and 0 means one pass at quality 100. Otherwise quality drops by 10 while
     * the size is over the limit, down to 0 at lowest. Sizes are compared in whole KB, so 100.9 KB
     * passes a limit of 100. For example, 250 KB at quality 100 is retried at 90, 80 and so on.
     */
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (maxSize != 0) {
            int quality = 100;
            while (true) {
                if ((baos.toByteArray().length / 1024) > maxSize && quality > 0) {
                    // The buffer is cleared before each retry so only the newest encoding is
                    // measured and written.
                    baos.reset();
                    quality -= 10;
                    image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                } else {
                    break;
                }
            }

        }
        FileOutputStream fos = new FileOutputStream(outPath);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
    }
    /**
     * Fixed quality 70 with no size limit; used by viewShot.
     */
    public static void compressAndGenImage(Bitmap image, String outPath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 70, baos);

        FileOutputStream fos = new FileOutputStream(outPath);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
    }
}

/*
 * Static helpers for files and images under a fixed xuxukou folder: they build and create that
 * folder, read files whole into bytes or Base64 text, write JPEG bitmaps and raw bytes, load
 * images back as Drawables, and cast and scale bitmaps. The getImageExist overloads use the
 * shared-storage folder when storage is mounted and fall back to xuxukou under the app's external
 * cache directory otherwise, then hand the full path to getJpegPic. Most failures are printed and
 * turned into null, empty or false results, while writeByte2File passes IOException on to its
 * caller.
 */
package com.syravan.feeder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 有关外部存储器的工具类
 *
 */
public class ExternalStorageUtil {

    private static final String DIR = "xuxukou";

    /**
     * 获取用于存储应用内文件的路径，该路径位于外部存储器中，构形：xxx/xuxukou
     */
    public static String getAppExternalStorageDir() {
        // The folder is created on first use. The path string is returned whether or not mkdirs
        // succeeds.
        String dir = Environment.getExternalStorageDirectory() + "/" + DIR;
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }


    /**
     * Returns "" both for a missing file and when reading or encoding throws, so callers cannot
     * tell these cases apart from an empty file.
     */
    public static String getFileAsBase64String(String filePath) {
        String b64bufStr = "";

        File f = new File(filePath);
        if (!f.exists()) {
            return b64bufStr;
        }

        try {
            byte[] b64buf = getFileAsByte(f);
            b64bufStr = new String(BASE64.encode(b64buf));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b64bufStr;
    }


    /**
     * Writes only when external storage is mounted. The bitmap is first compressed to JPEG at
     * quality 100 in memory and then written whole. The result becomes true as soon as the write
     * returns, before the stream is closed in finally.
     */
    public static boolean saveJpegPic(String path, Bitmap photo) {
        boolean flag = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BufferedOutputStream bos = null;
            try {
                File f = new File(path);
                bos = new BufferedOutputStream(new FileOutputStream(f), 1024);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteStream = baos.toByteArray();
                bos.write(byteStream, 0, byteStream.length);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }


    /**
     * Decodes the file at the given path with Drawable.createFromResourceStream. A missing or
     * unreadable file gives null after the stack trace is printed.
     */
    public static Drawable getJpegPic(Context context, String url) {

        Drawable drawable = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            TypedValue vl = new TypedValue();
            drawable = Drawable.createFromResourceStream(context.getResources(), null, fis, "src", null);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 检查应用目录下某个文件名是否存在，若存在则返回该Drawable，若不存在则返回null
     */
    public static Drawable getImageExist(Context context, String imgName) {
        Drawable drawable = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //有SD卡 外部存储
            File file = new File(ExternalStorageUtil.getAppExternalStorageDir());
            if (file.exists()) {
                File filePath = new File(file, imgName);
                if (filePath.exists()) {

                    drawable = ExternalStorageUtil.getJpegPic(context, ExternalStorageUtil.getAppExternalStorageDir() + "/" + imgName);
                }
            }
        } else {
            // Without mounted storage, the same xuxukou name is looked up under the app's external
            // cache directory. Nothing here creates that folder.
            File rootpath = context.getExternalCacheDir();
            File file = new File(rootpath + "/xuxukou");
            if (file.exists()) {
                File filePath = new File(file, imgName);
                if (filePath.exists()) {

                    drawable = ExternalStorageUtil.getJpegPic(context, rootpath + "/xuxukou" + "/" + imgName);
                }
            }


        }
        return drawable;
    }

    /**
     * 检查应用目录下folder中某个文件名是否存在，构形：xxx/xuxukou/folder，若存在则返回该Drawable，若不存在则返回null
     */
    public static Drawable getImageExist(Context context, String folder, String imgName) {
        Drawable drawable = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //有SD卡 外部存储
            File file = new File(ExternalStorageUtil.getAppExternalStorageDir() + "/" + folder);
            if (file.exists()) {
                File filePath = new File(file, imgName);
                if (filePath.exists()) {

                    drawable = ExternalStorageUtil.getJpegPic(context, ExternalStorageUtil.getAppExternalStorageDir() + "/" + folder + "/" + imgName);
                }
            }
        } else {
            File rootpath = context.getExternalCacheDir();
            File file = new File(rootpath + "/xuxukou" + "/" + folder);
            if (file.exists()) {
                File filePath = new File(file, imgName);
                if (filePath.exists()) {

                    drawable = ExternalStorageUtil.getJpegPic(context, rootpath + "/xuxukou" + "/" + folder + "/" + imgName);
                }
            }
        }
        return drawable;
    }


    /**
     * Drawable对象转bitamp对象
     */
    public static Bitmap drawableToBitamp(Drawable drawable) {
        // Works only for a BitmapDrawable; any other Drawable makes the cast throw
        // ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * 将Bitmap对象按一定的比例缩放
     */
    public static Bitmap scaleBitamp(Bitmap bm, int scale_w) {
        // Both axes use the width ratio, which keeps the aspect ratio. A 400x300 bitmap with
        // scale_w 200 gives scale 0.5 and a 200x150 result.
        int w = bm.getWidth();
        int h = bm.getHeight();
        float scale = scale_w / (float) w;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizeBm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        // The source bitmap is recycled, so callers must use only the returned one. createBitmap
        // hands back the source itself for an unchanged immutable bitmap, which stays.
        if (resizeBm != bm) {
            bm.recycle();
        }
        return resizeBm;
    }


    /**
     *将二进制数据写入文件
     */
    public static void writeByte2File(byte[] buf, File targetFile) throws IOException {
        // IOExceptions, including a missing target, go to the caller. The stream is closed in
        // finally either way, and a failure to close also propagates.
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(targetFile);
            output.write(buf);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }


    /**
     *将本地文件转换为二进制数据
     */
    public static byte[] getFileAsByte(File f) {
        // Finds the file's length by reading one byte at a time, then reopens the file and reads
        // into an array of exactly that size. A 3-byte file loops three times and gets a 3-byte
        // buffer. A null, missing or unreadable file yields null.
        byte[] buf = null;
        if (null != f && f.exists()) {
            byte[] tmp = new byte[1];
            int tmpLen = 0;

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                while (fis.read(tmp) > 0) {
                    tmpLen++;
                }
                buf = new byte[tmpLen];
                fis.close();
                fis = new FileInputStream(f);

                fis.read(buf);

            } catch (FileNotFoundException e1) {
                System.out.println("文件未找到！！");
                buf = null;
            } catch (IOException e) {
                e.printStackTrace();
                buf = null;
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        System.out.println("关闭文件流失败！！");
                    }
                }
            }
        }

        return buf;
    }
}

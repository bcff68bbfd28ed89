/*
 * Static helpers that load data for native code and copy files out to external storage. getFdInfo
 * opens the app's main OBB expansion file once and then reports an entry's offset and length
 * through nativeGetFdInfo. loadFileFromAssets reads a whole asset into memory and hands the bytes
 * to nativeSetLoadFileInfo, or null and 0 on failure. exportFile builds a timestamped destination
 * and delegates to the recursive copyDirectory. getScreenSize returns the screen diagonal in
 * inches, which the reporting code uses to classify devices.
 */
package com.pelrorix.engine.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EUtils {
    /**
     * Opened on the first getFdInfo call and kept afterwards; a failed open leaves it null, so the
     * next call tries again.
     */
    private static ZipResourceFile _ExpansionFile = null;
    private static final String EXP_PATH = "/Android/obb/";

    public static native void nativeSetLoadFileInfo(byte[] data, int size);
    public static native void nativeGetFdInfo(long offset, long size);

    // Passes the offset and length of a file inside the main expansion (OBB) file to native code.
    public static void getFdInfo(String path)
    {
        // On any failure, such as a missing OBB or entry, native code receives (0, 0) instead.
        try {
            if (_ExpansionFile ==null) {
                Context c = MainActivity._Instance.getApplicationContext();
                String packageName = c.getPackageName();
                PackageInfo pi = MainActivity._Instance.getPackageManager().getPackageInfo(MainActivity._Instance.getPackageName(), 0);
                int versionCode = pi.versionCode;
                File root = Environment.getExternalStorageDirectory();
                // Package com.example.game at version code 12 gives <external
                // storage>/Android/obb/com.example.game/main.12.com.example.game.obb.
                String expPath = root.toString() + EXP_PATH + packageName + File.separator +
                        "main." + versionCode + "." + packageName + ".obb";

                _ExpansionFile = new ZipResourceFile(expPath);
            }
            AssetFileDescriptor afd = _ExpansionFile.getAssetFileDescriptor(path);
            // Native code receives only the entry's offset and length within the OBB file; the
            // descriptor itself is closed here.
            nativeGetFdInfo(afd.getStartOffset(), afd.getLength());
            afd.close();
        }
        catch (Exception e)
        {
            nativeGetFdInfo(0, 0);
        }
    }
    public static void loadFileFromAssets(String path)
    {
        AssetManager amgr = MainActivity._Instance.getAssets();
        try
        {
            InputStream is = amgr.open(path);
            // available() and one read may give less than the whole asset, so it is read to the end.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = is.read(chunk)) != -1;)
                bytes.write(chunk, 0, n);
            // The chunk loop copies an asset of any size; an empty asset gives native code a
            // zero-length array, not null.
            byte[] buffer = bytes.toByteArray();
            nativeSetLoadFileInfo(buffer, buffer.length);
            is.close();
        }
        catch (IOException ex)
        {
            Log.e("HoEngine","Error loading file: " + path + ", " + ex.getMessage());
            // Null with size 0 tells native code that the load failed.
            nativeSetLoadFileInfo(null,0);
        }

    }
    /**
     * Copies a file or folder to <external storage>/Pelrorix_logs/<package>/<name>-<timestamp>. The
     * timestamp has one-second resolution, so two exports in the same second target the same path.
     * Errors are only printed.
     */
    public static void exportFile(String src)
    {
        final String SAVE_DIR="/Pelrorix_logs/";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String formattedDate = df.format(new Date());

        File srcFile = new File(src);
        File dstFile = new File(Environment.getExternalStorageDirectory() + SAVE_DIR +
                MainActivity._Instance.getApplicationContext().getPackageName() + "/" + srcFile.getName() + "-" + formattedDate);
        Log.d("HoEngine","Save file extracted: " + dstFile.getAbsolutePath());
        try {
            copyDirectory(srcFile,dstFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * A directory is created at the target if it is absent, and each child is then copied under
     * the same name. A file is copied byte for byte after any missing parent folders are created.
     * Existing target files are overwritten, and a failure midway leaves the files already copied
     * in place.
     */
    public static void copyDirectory(File sourceLocation , File targetLocation)  throws IOException {
        if (sourceLocation.isDirectory())
        {
            if (!targetLocation.exists() && !targetLocation.mkdirs())
            {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++)
            {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        }
        else
        {
            File parent = targetLocation.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs())
            {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation))
            {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, so the > 0 test ends the loop there.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
        }
    }
    /**
     * Pixels divided by dots per inch on each axis give inches, and the diagonal follows from
     * Pythagoras; for example, 3 by 4 inches gives 5.0.
     */
    public static double getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float y = dm.heightPixels / dm.ydpi;
        float x = dm.widthPixels / dm.xdpi;
        return Math.sqrt(x * x + y * y);
    }
}

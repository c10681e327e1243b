/*
 * Reads and writes whole files as UTF-8 text. An I/O failure becomes a logged null or false, so
 * callers only check the return value. readFile and readAssetFileData share one chunked reading
 * loop.
 */
package com.ixnotia.admediation.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private files folder and in its assets.
 */
public class DGAdFileHelper {
    /**
     * Only builds the path; the file need not exist yet.
     */
    public static String getFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        // isFile is false for a directory as well as for a missing path.
        return path != null && new File(path).isFile();
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            DGAdLog.e("readFile %s: %s", path, e);
            return null;
        }
    }

    public static boolean writeFile(String path, String data) {
        // FileOutputStream truncates an existing file, so the write replaces its whole content
        // rather than appending. data must not be null.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DGAdLog.e("writeFile %s: %s", path, e);
            return false;
        }
    }

    /**
     * The asset's text, or null when there is no such asset.
     */
    public static String readAssetFileData(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        } catch (IOException e) {
            // A missing asset is an expected case, so it is logged at debug level rather than as
            // an error.
            DGAdLog.d("readAssetFileData %s: %s", name, e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Stops at end of stream, when read returns -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Decoding once at the end, not per chunk, keeps a multi-byte character split across two
        // 8192-byte reads intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

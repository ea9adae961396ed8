/*
 * Maps audio URLs to files in one cache directory and manages that directory. The directory is the
 * PREFS_CACHE_PATH preference when set; otherwise it is app-specific external storage, or internal
 * storage when external storage is not mounted. The class moves .mp3 files between directories and
 * deletes single files, the whole cache or the app.db database. Most methods catch and drop every
 * exception, so failures show up only as files left in place.
 */
package com.belbelio.edu.practice.listening.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Only the last path segment is kept, without query or fragment. A URL ending in
     * /audio/lesson1.mp3?x=1 gives "lesson1.mp3", so two URLs that end in the same file name map
     * to the same cached file.
     */
    public static String fileName(String url){
        return Uri.parse(url).getLastPathSegment();
    }
    public static boolean fileExists(Context context, String url){
        return new File(filePath(context, url)).exists();
    }

    public static String filePath(Context context, String url){
        return dirPath(context) + "/" + fileName(url);
    }
    public static String dirPath(Context context){
        // getFileDir is evaluated as the default argument before the lookup, so the default
        // directory is created even when a custom path is stored.
        return StorageUtil.loadString(context, StorageUtil.PREFS_CACHE_PATH, getFileDir(context).getPath());
    }
    /**
     * Moves only .mp3 files directly inside the source directory, without recursion. An existing
     * file of the same name at the destination is deleted first, so the moved file replaces it.
     * Any exception stops the loop silently, leaving the remaining files in the source.
     */
    public static void moveFile(String srcDirectoryPath, String dstDirectoryPath)
    {
        try
        {
            File srcDirectory = new File(srcDirectoryPath);
            if (!srcDirectory.exists() || !srcDirectory.isDirectory())
                return;
            for(File file: srcDirectory.listFiles())
                if(file.exists() && file.isFile() && file.getName().endsWith(".mp3"))
                {
                    File f = new File(dstDirectoryPath + "/" + file.getName());
                    if (f.exists())
                        f.delete();
                    // A rename can't cross filesystems, as between internal and external storage:
                    // the file is copied instead, and a failed copy throws before the source is
                    // deleted.
                    if (!file.renameTo(f))
                    {
                        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(f))
                        {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; )
                                out.write(buffer, 0, n);
                        }
                    }
                    // After a successful rename this delete finds nothing. After a copy it removes
                    // the original.
                    file.delete();
                }
            // This delete succeeds only if the directory is now empty, so any non-.mp3 file keeps
            // the source directory in place.
            srcDirectory.delete();
        }catch (Exception e){}
    }
    public static void deleteCache(Context context)
    {
        try
        {
            // This removes the resolved cache directory itself along with everything in it, not
            // just its contents.
            deleteDir(new File(dirPath(context)));
        }catch (Exception e){}
    }
    public static void deleteFile(Context context, String url)
    {
        try
        {
            File file = new File(dirPath(context) + "/" + fileName(url));
            if(file.exists() && file.isFile())
                file.delete();
        }catch (Exception e){}
    }
    public static void deleteDatabase(Context context)
    {
        try
        {
            context.deleteDatabase("app.db");
        }catch (Exception e){}
    }
    /**
     * Deletes depth-first, since a directory can only be removed once it is empty. It stops at the
     * first child that fails and returns false, leaving later siblings on disk. It returns false
     * for null or a path that does not exist.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public static File getFileDir(Context context)
    {
        // getExternalFilesDir needs no storage permission. mkdir creates only the last level, so
        // this relies on the parent already existing.
        File externalFilesDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())?context.getExternalFilesDir(null) : context.getFilesDir();
        if(!externalFilesDir.exists())
            externalFilesDir.mkdir();
        return externalFilesDir;
    }
}

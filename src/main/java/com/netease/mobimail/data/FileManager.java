/*
 * Builds the app's storage paths on external storage, creating each directory on demand, and
 * offers file copy, text read and recursive delete helpers that report I/O failures as
 * MailException. All per-message, crash, update and app paths derive from getExternalRootDir, so
 * each of them throws when external storage is not mounted. Directory creation only logs on
 * failure, so a returned path may still be missing.
 */
package com.netease.mobimail.data;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.R;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mime.MimeUtil;
import com.netease.mobimail.util.CharsetUtils;
import com.netease.mobimail.util.MailUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class FileManager {

    /**
     * Read from resources when the class initialises, so MailUtils must already hold a context the
     * first time this class is used.
     */
    private static final String appName = MailUtils.getContext().getString(R.string.app_name);
    /**
     * Filled on the first getCacheDir2 call and reused afterwards.
     */
    private static File cacheDir = null;

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static void createDirectory(String path) {
        File dir = new File(path);
        // An existing path is left as is; a failed mkdirs is logged, not thrown, so callers carry
        // on with the path.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.w("FileManager", "create directory " + path + "failed");
            }
        }
    }

    public static String getInlinesDir(Long messageId) throws MailException {
        String mailDir = getMailDir(messageId);
        // Layout is root/<messageId>/.inlines/, beside .attachments/ under the same message
        // directory.
        String inlineDir = mailDir + ".inlines/";
        createDirectory(inlineDir);
        return inlineDir;
    }

    public static File getCacheDir2() {
        if (cacheDir == null) {
            cacheDir = MailUtils.getContext().getCacheDir();
        }
        return cacheDir;
    }

    public static String getAttachmentsDir(Long messageId) throws MailException {
        String mailDir = getMailDir(messageId);
        String attachDir = mailDir + ".attachments/";
        createDirectory(attachDir);
        return attachDir;
    }

    public static String getExternalRootDir() throws MailException {
        if (!isExternalStorageMounted()) {
            // Checked before any path is built, so nothing is created while storage is unmounted.
            throw new MailException(3);
        }
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = sdcard + "/netease/qiyemail/";
        createDirectory(path);
        return path;
    }

    public static String getCrashLogPath() throws MailException {
        String crashDir = getExternalRootDir() + ".crash/";
        createDirectory(crashDir);
        return crashDir + "crash.log";
    }

    public static String getMailDir(Long messageId) throws MailException {
        String path = getExternalRootDir() + messageId.toString() + "/";
        createDirectory(path);
        return path;
    }

    public static void deleteMailDir(Long messageId) throws MailException {
        // getMailDir creates the directory before it is removed, so this also runs when the
        // directory did not exist.
        String mailDir = getMailDir(messageId);
        deleteFileAtPath(mailDir);
    }

    public static String getAppDir() throws MailException {
        String path = getExternalRootDir() + appName + "/";
        createDirectory(path);
        return path;
    }

    /**
     * A path that does not exist is returned unchanged. Otherwise, for a file the current
     * millisecond count is put in front of the file name in the same directory, and for anything
     * else it is added to the end of the whole path; this repeats until the result is free.
     * Example: an existing "/a/b.txt" becomes "/a/" + millis + "b.txt".
     */
    public static String uniqueFilePath(String path) {
        File file = new File(path);
        String parentDir = null;
        String name = null;
        boolean isFile = false;
        if (file.isFile()) {
            isFile = true;
            name = file.getName();
            parentDir = file.getParent();
            if (name == null) {
                name = "";
            }
            if (parentDir == null) {
                parentDir = "";
            } else {
                parentDir = parentDir + "/";
            }
        }
        String uniquePath = path;
        while (file.exists()) {
            if (isFile) {
                uniquePath = parentDir + Long.valueOf(new Date().getTime()).toString() + name;
            } else {
                uniquePath = path + Long.valueOf(new Date().getTime()).toString();
            }
            file = new File(uniquePath);
        }
        return uniquePath;
    }

    public static void writeString(String file, String data) throws MailException {
        // getBytes() uses the platform default charset, so readers must decode with that charset.
        InputStream input = new ByteArrayInputStream(data.getBytes());
        writeStream(file, input);
    }

    public static void writeStream(String path, InputStream input) throws MailException {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            MimeUtil.copyStream(input, fos);
            // Closing inside the try turns a close failure into a MailException; the close in
            // finally covers the case where copying threw first.
            fos.flush();
            fos.close();
        } catch (IOException e) {
            throw new MailException(17, e.getMessage(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void copyFile(String src, String dst) throws MailException {
        // Empty paths are rejected up front with the same error code used for I/O failures.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            throw new MailException(17, "the file path is empty", null);
        }
        File file = new File(src);
        FileInputStream input;
        try {
            input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new MailException(17, e.getMessage(), e);
        }
        // writeStream closes only the output it opens, so the input is closed here.
        try {
            writeStream(dst, input);
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readFileText(String filename, long bytes, String charset) throws MailException {
        File file = new File(filename);
        // -1 means the whole file, and any count is then capped at the file length: asking for 500
        // bytes of a 100-byte file reads 100.
        bytes = bytes == -1 ? file.length() : bytes;
        bytes = Math.min(bytes, file.length());
        String text = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) bytes];
            int remain = (int) bytes;
            int offset = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full (a
            // zero-length read returns 0) or end of file returns -1.
            while (true) {
                int byteRead = fis.read(buffer, offset, remain);
                if (byteRead <= 0) {
                    break;
                }
                offset += byteRead;
                remain -= byteRead;
            }
            // With no charset given, one is chosen from the bytes; an unsupported charset name
            // falls back to platform default decoding.
            if (charset == null) {
                charset = CharsetUtils.decodeWithFuzzyCharset(buffer);
            }
            try {
                text = new String(buffer, charset);
            } catch (UnsupportedEncodingException e) {
                text = new String(buffer);
            }

        } catch (IOException e) {
            throw new MailException(17, e.getMessage(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return text;
    }

    public static void deleteFiles(List paths) {
        for (Iterator iter = paths.iterator(); iter.hasNext(); ) {
            FileManager.deleteFileAtPath((String) iter.next());
        }
    }

    public static void deleteFileAtPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteRecursively(new File(path));
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; delete results are not checked, so failures pass silently.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int j = 0; j < files.length; j++) {
                    deleteRecursively(files[j]);
                }
                file.delete();
            }
        }
    }

    /**
     * The update package always sits at root/.update/update.apk.
     */
    public static String getUpdateApkPath() throws MailException {
        String updateDir = getExternalRootDir() + ".update/";
        createDirectory(updateDir);
        return updateDir + "update.apk";
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}

/*
 * Downloads one url into savePath on the given Executor. When a hash key is set, it compares the
 * file's MD5 with that key, ignoring case. Builder fills in the fields. savePath, executor and
 * callback are used without null checks, so all three must be set before start. The callback gets
 * onProgress for each chunk and then either onSuccess with savePath or onError with the exception
 * text, all on a pool thread.
 */
package org.egret.runtime.net;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.egret.runtime.executor.Executor;

/**
 * 在 Executor 上把 url 下载到保存路径，有 hash key 时校验文件的 MD5
 */
public class Downloader {
    private static final int BUFFER_SIZE = 8192;

    private final String url;
    private String savePath;
    private String hashKey;
    private Executor executor;
    private TaskCallback callback;

    private Downloader(String url) {
        this.url = url;
    }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build still change it.
         */
        private final Downloader downloader;

        public Builder(String url) {
            downloader = new Downloader(url);
        }

        public Builder setSavePath(String savePath) {
            downloader.savePath = savePath;
            return this;
        }

        public Builder setHashKey(String hashKey) {
            downloader.hashKey = hashKey;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            downloader.executor = executor;
            return this;
        }

        public Builder setCallback(TaskCallback callback) {
            downloader.callback = callback;
            return this;
        }

        public Downloader build() {
            return downloader;
        }
    }

    public void start() {
        executor.execute(this::download);
    }

    private void download() {
        File file = new File(savePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The digest wraps the file stream below, so it sees exactly the bytes that are
            // written.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try {
                int status = connection.getResponseCode();
                // A status of 400 or higher fails before the file is created or truncated.
                if (status >= 400) {
                    throw new IOException(url + ": " + status);
                }
                // The path is made absolute so that a bare file name still has a parent folder; if
                // mkdirs fails, FileOutputStream throws the IOException.
                File folder = file.getAbsoluteFile().getParentFile();
                if (folder != null) {
                    folder.mkdirs();
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new DigestOutputStream(new FileOutputStream(file), md5)) {
                    // getContentLength is -1 when the length is unknown, and that -1 is passed on
                    // as the progress total.
                    copy(in, out, connection.getContentLength(), callback);
                }
            } finally {
                connection.disconnect();
            }
            // %032x zero-pads the unsigned digest to 32 hex digits, so leading zero bytes still
            // compare correctly; an empty or null key skips the check.
            if (!TextUtils.isEmpty(hashKey)
                    && !hashKey.equalsIgnoreCase(String.format("%032x", new BigInteger(1, md5.digest())))) {
                file.delete();
                throw new IOException("hash key mismatch: " + savePath);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            callback.onError(e.toString());
            return;
        }
        callback.onSuccess(savePath);
    }

    // 边读边写，每读一块报告一次进度
    static void copy(InputStream in, OutputStream out, int total, TaskCallback progress) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int loaded = 0;
        int readSize;
        // The loop ends when read returns -1 or 0; a 10-byte body read in one chunk gives a single
        // onProgress(10, 10).
        while ((readSize = in.read(buffer)) > 0) {
            out.write(buffer, 0, readSize);
            loaded += readSize;
            progress.onProgress(loaded, total);
        }
    }
}

package com.yanzhenjie.nohttp.download;

import android.text.TextUtils;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Worker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for NoHttp 1.1's DownloadQueue: fetches each added request into its file on the queue's
 * threads and calls the listener on the main looper. The body is written to "name.nohttp" and
 * renamed when complete. As in the library, an existing file is reported as finished without a
 * request unless isDeleteOld; an HTTP status of 400 or above is a download error.
 */
public class DownloadQueue {
    private final Worker mWorker;

    public DownloadQueue(int threadPoolSize) {
        mWorker = new Worker(threadPoolSize);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                download(what, request, listener);
            }
        });
    }

    private void download(final int what, final DownloadRequest request, final DownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            String fileName = request.getFileName();
            if (TextUtils.isEmpty(fileName)) {
                String path = new URL(request.url()).getPath();
                fileName = path.substring(path.lastIndexOf('/') + 1);
            }
            File dir = new File(request.getFileDir());
            if (!dir.exists()) dir.mkdirs();
            final File file = new File(dir, fileName);
            if (file.exists()) {
                if (!request.isDeleteOld()) {
                    final long length = file.length();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(what, true, length, new Headers(), length);
                            listener.onProgress(what, 100, length, 0);
                            listener.onFinish(what, file.getAbsolutePath());
                        }
                    });
                    return;
                }
                file.delete();
            }
            File temp = new File(dir, fileName + ".nohttp");
            long rangeSize = 0;
            Map<String, String> headers = new HashMap<>();
            if (request.isRange() && temp.exists()) {
                rangeSize = temp.length();
                headers.put("Range", "bytes=" + rangeSize + "-");
            } else if (temp.exists()) {
                temp.delete();
            }
            connection = request.connect(headers);
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + request.url());
            if (code != 206) rangeSize = 0;
            final Headers responseHeaders = new Headers(connection.getHeaderFields());
            final long contentLength = connection.getContentLengthLong();
            final long allCount = contentLength < 0 ? 0 : contentLength + rangeSize;
            final long finalRange = rangeSize;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, finalRange > 0, finalRange, responseHeaders, allCount);
                }
            });

            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(temp, rangeSize > 0);
            byte[] buf = new byte[8192];
            long count = rangeSize;
            long start = System.currentTimeMillis();
            int lastProgress = -1;
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    if (request.isCanceled()) break;
                    out.write(buf, 0, n);
                    count += n;
                    if (allCount > 0) {
                        final int progress = (int) (count * 100 / allCount);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            final long fileCount = count;
                            final long speed = (count - rangeSize) * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(what, progress, fileCount, speed);
                                }
                            });
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (request.isCanceled()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel(what);
                    }
                });
                return;
            }
            if (!temp.renameTo(file)) throw new IOException("Cannot rename " + temp + " to " + file);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(what, file.getAbsolutePath());
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (request.isCanceled()) listener.onCancel(what);
                    else listener.onDownloadError(what, e);
                }
            });
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void post(Runnable r) {
        mWorker.post(r);
    }
}

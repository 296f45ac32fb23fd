/*
 * Streams one URL into a .temp file in the APK directory, renames it to .apk on completion, and
 * reports through DownloadListener2 on the thread that runs it. download calls onStart first, then
 * reports progress at most about once per second. It finishes when the byte count reaches
 * Content-Length, or at end of stream if no length was given. The volatile cancelled flag is
 * shared with cancel on other threads and also stops the loop after completion. A non-200 response
 * or any exception ends in onFail.
 */
package com.km.video.ad.download;

import com.km.video.ad.constants.AdConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
    private String url;
    private String fileName;
    private DownloadListener2 listener;
    /**
     * volatile so a cancel from another thread is seen by the read loop.
     */
    private volatile boolean cancelled = false;
    public final String downloadDir = AdConstants.ApkPaths.APK_DIR;

    public DownloadTask(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        download();
    }

    private void download() {
        if (listener != null) {
            listener.onStart();
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            // Asks for no compression so Content-Length matches the number of bytes actually read.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                int size = conn.getContentLength();
                if (!new File(downloadDir).exists()) {
                    new File(downloadDir).mkdirs();
                }
                // The name must match AdDownloader.getTempPath.
                File downloadFile = new File((downloadDir + fileName + ".temp").toString().trim());
                downloadFile.createNewFile();
                fos = new FileOutputStream(downloadFile);
                int len;
                int process = 0;
                byte[] bs = new byte[1024 * 4];
                long time = System.currentTimeMillis();
                // A cancel ends the loop before the next read; the file then stays as .temp and no
                // finish or fail callback is made.
                while (!cancelled && (len = is.read(bs)) != -1) {
                    fos.write(bs, 0, len);
                    process += len;
                    fos.flush();
                    long nowTime = System.currentTimeMillis();
                    if ((nowTime - time) > 1000) {
                        time = nowTime;
                        // With an unknown length getContentLength returns -1, so this check fails
                        // and no progress is reported until the end.
                        if (process <= size) {
                            if (cancelled) {
                                conn.disconnect();
                                fos.close();
                                is.close();
                                break;
                            }
                            if (listener != null) {
                                listener.onProgress(size, process);
                                // The long cast avoids int overflow: 30,000,000 bytes times 100
                                // exceeds Integer.MAX_VALUE.
                                listener.onPercentChanged((int) ((long) process * 100 / size));
                            }
                        }
                    }
                    // Reaching Content-Length counts as success; setting cancelled ends the loop
                    // without another read.
                    if (size > 0 && process >= size) {
                        if (listener != null) {
                            downloadFile.renameTo(new File(downloadDir + fileName + ".apk"));
                            listener.onFinish();
                            listener.onProgress(size, size);
                        }
                        cancelled = true;
                    }
                }
                // Without a length, a natural end of stream counts as success and the final byte
                // count is used as the total.
                if (!cancelled && size <= 0 && listener != null) {
                    downloadFile.renameTo(new File(downloadDir + fileName + ".apk"));
                    listener.onFinish();
                    listener.onProgress(process, process);
                }
                // Marks the task finished so a later cancel call changes nothing.
                cancelled = true;
                conn.disconnect();
                fos.close();
                is.close();
            } else if (listener != null) {
                listener.onFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Streams are closed quietly so a close failure cannot mask the onFail callback below.
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
            if (listener != null) {
                listener.onFail();
            }
        }
    }

    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}

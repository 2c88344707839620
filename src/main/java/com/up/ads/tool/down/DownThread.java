/*
 * Fetches one DownPiece over HTTP and writes it into the save file at the piece's offset; it runs
 * as a Runnable that DownTask posts. downloadWithRetry sends a Range header from piece.start when
 * resumable, reports every buffer read through onThreadDownByte, and after its attempts end calls
 * onThreadDownFinish once. cancel sets a volatile flag that is checked between reads and between
 * attempts, so a cancelled thread still calls onThreadDownFinish with completed false.
 */
package com.up.ads.tool.down;

import com.up.ads.tool.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownThread implements Runnable {

    /**
     * Gives each thread an increasing id, which appears in the cancel log.
     */
    private static long sIdCounter;

    private String  url = null;
    private long   id = 0;// 保存下载线程id
    private File   file = null;// 保存本次分段下载的文件
    private boolean resumable = true;// 保存下载线程是否可继续下载
    private boolean completed;// 是否下载结束
    private volatile boolean cancelled; //是否取消

    private IDownListener listener;

    String fileName = null;

    private DownPiece piece;
    
    public DownThread(String url, DownPiece piece, File file, boolean canResume) {
        this.url = url;
        this.file = file;
        this.resumable = canResume;
        this.piece = piece;

        this.id = sIdCounter += 1;

        // fileName is the text after the last slash, so ".../a/b.apk" gives "b.apk". It stays null
        // when there is no slash or the only one is at index 0.
        int index = url.lastIndexOf("/");
        if (index > 0) {
            fileName = url.substring(index + 1);
        }
    }

    private void notifyBytes(int bytes) {
        if (this.listener != null) {
            this.listener .onThreadDownByte(bytes, this.piece.index);
        }
    }

    private void notifyFinished(Exception ex, int code, long len) {
        if (this.listener != null) {
            this.listener .onThreadDownFinish(completed, ex, code, this.piece, len);
        }
    }

    private void downloadWithRetry() {
        Throwable error = null;
        HttpURLConnection connection = null;

        completed = false;
        long len = 0;
        int tryCount = 0;
        int rc = -1;//响应码
        // tryCount falls to 0 whenever data arrives, so an attempt that reads some bytes and then
        // fails is followed by up to three more attempts.
        while (!completed && !cancelled && tryCount < 3) {
            ++tryCount;
            // Each attempt starts from piece.start, which DownRecord.recordBytes has moved past the
            // bytes already written.
            long startByte = this.piece.start;
            Logger.debug("Start:" + startByte + "----" + this.piece.end + ",retry: " + tryCount);
            
            try {
                // Spaces are escaped, because URL does not encode them.
                url = url.replaceAll(" ", "%20");
                URL requestUrl = new URL(url);
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                connection.setRequestProperty("Accept", "*/*");
                if (resumable) {
                    connection.setRequestProperty("Range", "bytes=" + startByte + "-");
                }
                // Set before getContentLength, which opens the connection; headers can't be added
                // after that.
                connection.setRequestProperty("Accept-Encoding", "identity");

                // getContentLength returns -1 when the length is unknown, and connect is then
                // called explicitly before the response code is read.
                len = connection.getContentLength();
                if (len < 0) {
                    connection.connect();
                }
                rc = connection.getResponseCode();
                // A Range request is only accepted with 206. A 200 is accepted only when no Range
                // was sent. Any other code ends the attempt without an exception, so error keeps
                // its earlier value.
                if (rc == 206 || (rc == 200 && !resumable)) {
                    InputStream is = connection.getInputStream();
                    // Mode "rwd" writes content to storage synchronously, and seek puts the data
                    // at the piece's current start.
                    RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                    raf.seek(startByte);

                    byte[] buffer = new byte[4096];
                    int rcvBytes = 0;

                    try {
                        while (!cancelled && (rcvBytes = is.read(buffer, 0, buffer.length)) > 0) {
                            raf.write(buffer, 0, rcvBytes);

                            notifyBytes(rcvBytes);
                            if (tryCount > 0) // 只要收到数据就重置尝试次数，这样保证不重复读满错就退出
                                tryCount = 0;
                        }

                        // Reaching the end of the stream without a cancel counts as completed;
                        // DownTask then checks the record to see whether the piece is really full.
                        if (!cancelled)
                            completed = true;
                    } catch (Throwable e) {
                        error = e;
                        Logger.error("downThread 异常:" + error);
                    } finally {
                        try {
                            is.close();
                        } catch (Throwable e) {
                        }
                        try {
                            raf.close();
                        } catch (Throwable e) {
                        }
                    } // end try
                } // end if
            } catch (Throwable e) {
                error = e;
            } finally {
                try {
                    if (connection != null)
                        connection.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } // end try

            try {
                if (!cancelled && !completed) // 失败后等待再重试
                    Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        } 
        
        // error is null after a clean run, so the Exception has no cause. rc is the last response
        // code, or -1 if none was read, and len is the last Content-Length.
        notifyFinished(new Exception(error), rc, len);
    } // end method

    /**
     * 取消，外部调用
     */
    void cancel() {
        Logger.debug("DownTread stoped at pieceindex:" + this.piece.index + ", id " + id);
        this.cancelled = true;
    }

    /**
     * 安装监听器，外部调用
     * 在发生事件的回调中
     * @param li
     */
    void setListener(IDownListener li) {
        this.listener = li;
    }

    @Override
    public void run() {
        this.downloadWithRetry();
    }
}

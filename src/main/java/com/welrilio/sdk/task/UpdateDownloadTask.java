/*
 * Downloads an APK update into a resumable temp file, then installs it or offers to retry or exit.
 * The constructor builds a non-cancelable progress dialog counted in whole MB and takes the temp
 * file's current length as the resume offset. onPreExecute shows the dialog and starts a
 * one-second timer. downloadFile sends a Range request and appends to the file while publishing MB
 * progress, and onPostExecute installs the file or shows the retry dialog. The timer thread reads
 * the file length itself and posts speed text through progressHandler; downloadComplete carries
 * the outcome from the background step to onPostExecute.
 */
package com.welrilio.sdk.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welrilio.sdk.storage.StoragePaths;
import com.welrilio.sdk.utils.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateDownloadTask extends AsyncTask {
    /**
     * Resume offset in bytes, read from the temp file's length; it is also the start of the Range
     * header.
     */
    private int downloadedBytes;       //已下载字节
    private long currentTimeSec; // 记录当前时间
    private long lastTimeSec;        // 上一次时间
    /**
     * Temp-file sizes in KB at the current and previous timer ticks; their difference gives the
     * speed.
     */
    private long downloadedKb;
    private long lastDownloadedKb; // 上一秒下载的数量
    private Timer speedTimer;
    private Context context;
    private String url;
    private int versionCode;
    private File tempFile;
    private ProgressDialog progressDialog;
    private int totalMb;
    private int totalSize;
    /**
     * Set only when the file was already complete or the response body was read to its end; it
     * decides between installing and retrying.
     */
    private boolean downloadComplete;

    public UpdateDownloadTask(Context context, String url, int versionCode, int totalSize) {
        this.context = context;
        this.url = url;
        this.versionCode = versionCode;
        this.totalSize = totalSize;
        // Integer division: 5,500,000 bytes gives 5 MB, so the dialog's maximum and labels are
        // rounded down.
        this.totalMb = totalSize / (1024 * 1024);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("更新");
        progressDialog.setMessage("下载中...");
        progressDialog.setMax(totalMb);
        progressDialog.setProgressNumberFormat("%1d MB/%2d MB");

        File dir = new File(StoragePaths.getApkDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The name depends on app name and version code, e.g. app name Game and version 12 give
        // Game_12_temp.apk, so one version never resumes another version's partial file.
        String tempPath = StoragePaths.getApkDir() + ApkUtil.getAppName(this.context) + "_" + this.versionCode + "_temp.apk";
        tempFile = new File(tempPath);
        if (tempFile.exists()) {
            downloadedBytes = (int) tempFile.length();
            progressDialog.setProgress(downloadedBytes / (1024 * 1024));
        }
    }

    // 开启计时器
    private void startSpeedTimer() {
        speedTimer = new Timer();
        // The first tick runs at once and then every 1000 ms on the Timer's own thread, not on the
        // UI thread.
        speedTimer.schedule(speedTask, 0, 1000);
    }

    //  销毁计时器
    private void stopSpeedTimer() {
        // Called from the finally block of downloadFile, so the timer stops whatever the outcome;
        // a cancelled TimerTask cannot be scheduled again.
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
        if (speedTask != null) {
            speedTask.cancel();
            speedTask = null;
        }
    }

    private TimerTask speedTask = new TimerTask() {
        @Override
        public void run() {
            updateSpeed();
        }
    };

    /**
     * The first tick only records a baseline because lastTimeSec is 0. Later ticks divide the KB
     * gained by the elapsed seconds: going from 2048 KB to 3584 KB in one second is 1536 KB/s,
     * shown as 1 plus 512*10/1024 = 5, i.e. "1.5MB/s". A speed of 0 or less posts nothing, so the
     * last label stays.
     */
    private void updateSpeed() {
        currentTimeSec = System.currentTimeMillis() / 1000;
        downloadedKb = tempFile.length() / 1024;
        long speedKb = 0;
        if (lastTimeSec != 0) {
            long timeInterval = currentTimeSec - lastTimeSec;
            // 本次间隔内下载的KB数
            long deltaKb = downloadedKb - lastDownloadedKb;
            speedKb = deltaKb / timeInterval;
        }
        lastTimeSec = currentTimeSec;
        lastDownloadedKb = downloadedKb;
        if (speedKb > 0) {
            // Sent to progressHandler because this runs on the Timer thread and the dialog is
            // changed from the handler's thread.
            Message message = progressHandler.obtainMessage();
            message.what = 1684;
            if (speedKb > 1024) {
                message.obj = speedKb / 1024 + "." + speedKb % 1024 * 10 / 1024 + "MB/s";
            } else {
                message.obj = speedKb + "KB/s";
            }
            progressHandler.sendMessage(message);
        }
    }

    protected String downloadFile(Void... params) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // If the temp file is already complete, no request is made and the result counts as a
            // finished download.
            if (downloadedBytes == totalSize) {
                downloadComplete = true;
                progressDialog.setProgress(totalMb);
            } else {
                // 查看本地apk包的长度，若长度大于服务器发送apk长度则删除本地apk，重新下载
                if (downloadedBytes > totalSize) {
                    tempFile.delete();
                    downloadedBytes = 0;
                }
                URL url = new URL(this.url);
                // Append mode, so resumed bytes follow what is already on disk; after the delete
                // above, this creates a new file.
                outputStream = new FileOutputStream(tempFile, true);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                // Requests the file from the offset to the end, e.g. "bytes=3145728-" after 3 MB
                // are on disk.
                urlConnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");

                // httpConnection的getInputStream方法里已经添加了connect()
                // 当urlConnection.connect()的时候,请求即发出,反之，请求的细节直到getResponseCode()为止
                inputStream = urlConnection.getInputStream();
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // Any other status leaves downloadComplete false and leads to the retry dialog.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // 200表示服务器忽略了Range，返回整个文件，丢弃已下载的部分
                    if (responseCode == HttpURLConnection.HTTP_OK && downloadedBytes > 0) {
                        // Truncated through the channel because the stream was opened in append
                        // mode; the full body then starts at byte 0.
                        outputStream.getChannel().truncate(0);
                        downloadedBytes = 0;
                    }
                    int readLen;
                    // 1 MB buffer. Each read is written, then progress is published in whole MB,
                    // capped at totalMb once the expected size is reached.
                    byte[] bytes = new byte[1024 * 1024];
                    int progress = downloadedBytes;
                    // A read of 0 bytes also ends the loop, the same as end of stream.
                    while ((readLen = inputStream.read(bytes)) != -1 && readLen != 0) {
                        outputStream.write(bytes, 0, readLen);
                        progress += readLen;
                        if (progress < this.totalSize) {
                            publishProgress(new Integer[]{progress / (1024 * 1024)});
                        } else {
                            publishProgress(new Integer[]{totalMb});
                        }
                    }
                    downloadComplete = true;

                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; downloadComplete stays false unless it was set above,
            // and the retry dialog follows.
            e.printStackTrace();
        } finally {
            stopSpeedTimer();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * On success the dialog stays up with a new message while ApkUtil.installApk runs. Otherwise
     * the dialog is dismissed and a non-cancelable alert offers retry or exit.
     */
    protected void handleDownloadResult(String result) {
        super.onPostExecute(result);
        if (downloadComplete) {
            progressDialog.setMessage("下载完成，开始安装！");
            ApkUtil.installApk(context, tempFile);

        } else {
            progressDialog.dismiss();
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("网络异常，请打开网络后重试！")
                    .setCancelable(false)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh task is needed because an AsyncTask runs only once; it
                            // reopens the same temp file and resumes from its length.
                            UpdateDownloadTask downloadTask = new UpdateDownloadTask(context, url, versionCode, totalSize);
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            }).show();
        }
    }

    /**
     * values[0] is a count of whole MB, matching the dialog maximum taken from totalMb.
     */
    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that constructs the
     * task.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1684:
                    progressDialog.setMessage("下载中(" + msg.obj.toString() + ")");
                    break;
            }
        }
    };

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadFile((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleDownloadResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        // The timer starts before doInBackground runs; stopSpeedTimer in downloadFile ends it.
        startSpeedTimer();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }
}

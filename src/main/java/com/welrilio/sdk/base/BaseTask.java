/*
 * AsyncTask base that shows a loading dialog in onPreExecute, runs doInBackground off the main
 * thread, then closes the dialog and passes the result to handleResult on the main thread.
 * setIsShowLoading(false) only takes effect if it is called before execute.
 */
package com.welrilio.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welrilio.sdk.utils.ProgressDialogUtil;

/**
 * 异步任务基类，执行期间显示加载框
 */
public abstract class BaseTask extends AsyncTask<Object, Integer, Object> {
    protected Context mTaskContext;
    private String mLoadingMsg;
    private boolean mIsShowLoading = true;
    private Dialog mLoadingDialog;

    public BaseTask(Context context, String loadingMsg) {
        this.mTaskContext = context;
        this.mLoadingMsg = loadingMsg;
    }

    public void setIsShowLoading(boolean isShowLoading) {
        this.mIsShowLoading = isShowLoading;
    }

    @Override
    protected void onPreExecute() {
        if (mIsShowLoading) {
            mLoadingDialog = ProgressDialogUtil.showProgress(mTaskContext, mLoadingMsg);
        }
    }

    @Override
    protected abstract Object doInBackground(Object[] params);

    /**
     * Called on the main thread after the loading dialog has been dismissed.
     */
    protected abstract void handleResult(Object result);

    @Override
    protected void onPostExecute(Object result) {
        ProgressDialogUtil.dismissProgress(mLoadingDialog);
        // Cleared so that the finished task no longer holds the dialog.
        mLoadingDialog = null;
        handleResult(result);
    }
}

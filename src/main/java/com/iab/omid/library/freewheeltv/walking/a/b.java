package com.iab.omid.library.freewheeltv.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A task for TaskQueue: its work (doInBackground, supplied by the concrete task) runs on the
 * executor handed to a(ThreadPoolExecutor); when it is done, the callback hears of it on the main
 * thread, so the queue can start the next one.
 */
public abstract class b extends AsyncTask<Object, Void, String> {

    public interface a {
        void a(b task);
    }

    private a callback;

    public void a(a callback) {
        this.callback = callback;
    }

    public void a(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.a(this);
        }
    }
}

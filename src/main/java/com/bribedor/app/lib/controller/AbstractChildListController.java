/*
 * Adds one-off actions on models to the paged list controller. The actions run on AsyncTask's
 * shared thread pool, so several can be in flight at once. A subclass overrides the three hooks.
 * By default the work reports failure, the success hook does nothing and an error shows its
 * message through the listener.
 */
package com.bribedor.app.lib.controller;

import android.os.AsyncTask;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.service.config.ConfigService;

import java.util.Map;

/**
 * Controller of actions: doAction runs doActionBackround off the UI thread, then
 * onActionPostExecute on the UI thread, or onCancelledBackground when the background step threw.
 */
public abstract class AbstractChildListController extends AbstractListController<Model> {

    public void setConfigService(ConfigService configService) {
    }

    /**
     * The arguments are final so the task can read them on both threads. Nothing tracks running
     * actions, so repeated calls run in parallel.
     */
    public void doAction(final int actionType, final String actionCode, final Map wraper, final Model... models) {
        new AsyncTask<Void, Void, Boolean>() {
            private Exception mException;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return doActionBackround(actionType, actionCode, wraper, models);
                } catch (Exception e) {
                    // The exception is kept for onPostExecute, which runs on the UI thread and
                    // decides which hook to call.
                    mException = e;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mException != null) {
                    onCancelledBackground(mException, actionType, actionCode, wraper, models);
                } else {
                    // A null Boolean result counts as failure.
                    onActionPostExecute(success != null && success, actionType, actionCode, wraper, models);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs off the UI thread, so overrides must not touch views.
     */
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models) throws Exception {
        return false;
    }

    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
    }

    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        // Only the message is shown, and it may be null.
        if (mListener != null) {
            mListener.showErrorMsg(exp.getMessage());
        }
    }
}

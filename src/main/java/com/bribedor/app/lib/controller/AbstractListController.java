/*
 * Keeps the loaded items of a paged list and drives its panel. doRetrieve asks for page mPage + 1,
 * 30 items long, through a RetrieveTask on AsyncTask's thread pool, and only one task runs at a
 * time. When the task ends it records the page, appends the items and passes them on, or shows the
 * error through the listener. A page shorter than 30 marks the end. clearList or reload starts
 * again from page 1. While displaySearch shows a picked model, paging stops until hideSearch puts
 * the loaded items back.
 */
package com.bribedor.app.lib.controller;

import android.os.AsyncTask;

import com.bribedor.app.lib.context.BribedorContext;
import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.panel.AbstractListPanel;
import com.bribedor.app.lib.service.ListService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paged list controller: doRetrieve loads the next page off the UI thread and hands it to
 * onRetrievePostExecute on the UI thread, which shows it in the list panel.
 */
public abstract class AbstractListController<TModel extends Model> implements ListController<TModel> {
    /**
     * A page with fewer items than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 30;

    protected AbstractListener mListener;
    private BribedorContext mBribedorContext;
    private ListService<TModel> mListService;
    private AbstractListPanel<TModel> mListPanel;
    /**
     * Every item of the pages loaded so far, in order; hideSearch rebinds this whole list.
     */
    private List<TModel> mListItems = new ArrayList<>();
    private String mSearchString;
    private boolean mAutoSelectFirstItem;
    /**
     * Last page loaded successfully; 0 before any load.
     */
    private int mPage;
    private boolean mLastPage;
    private boolean mShowingSearch;
    /**
     * Non-null while a page loads, which stops a second concurrent load.
     */
    private RetrieveTask mRetrieveTask;

    public void setListener(AbstractListener listener) {
        mListener = listener;
    }

    public BribedorContext getBribedorContext() {
        return mBribedorContext;
    }

    public void setBribedorContext(BribedorContext context) {
        mBribedorContext = context;
    }

    public void setListService(ListService<TModel> listService) {
        mListService = listService;
    }

    @Override
    public ListService<TModel> getListService() {
        return mListService;
    }

    /**
     * The panel gets this controller (setController), shows a progress row while a page loads and
     * then the page (bindList, which appends); it calls back bindItem, onLongClickItem and, at its
     * end, doRetrieve.
     */
    public void setListPanel(AbstractListPanel<TModel> listPanel) {
        mListPanel = listPanel;
        // Each panel call is skipped while the panel is null, so it must be set for progress and
        // items to appear.
        mListPanel.setController(this);
    }

    public void setAutoSelectFirstItem(boolean autoSelectFirstItem) {
        mAutoSelectFirstItem = autoSelectFirstItem;
    }

    public List<TModel> getListItems() {
        return mListItems;
    }

    @Override
    public String getSearchString() {
        return mSearchString;
    }

    @Override
    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    @Override
    public void doRetrieve() {
        // Repeated calls from the end of the list therefore load each page only once.
        if (mRetrieveTask != null || mLastPage || mShowingSearch) {
            return;
        }
        showProgress(true);
        mRetrieveTask = new RetrieveTask();
        // Pages are numbered from 1.
        mRetrieveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPage + 1);
    }

    @Override
    public void reload() {
        clearList();
        doRetrieve();
    }

    /**
     * Forgets the loaded pages (cancelling a load in progress) and empties the panel.
     */
    public void clearList() {
        if (mRetrieveTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so the old task cannot append to
            // the new list. That is why the field and the progress row are cleared here.
            mRetrieveTask.cancel(true);
            mRetrieveTask = null;
            showProgress(false);
        }
        mListItems.clear();
        mPage = 0;
        mLastPage = false;
        mShowingSearch = false;
        if (mListPanel != null) {
            mListPanel.clearList();
        }
    }

    public List<TModel> onRetrieveBackground(int page, int pageSize) throws Exception {
        // Runs on a worker thread and reads the search string at that moment. An exception thrown
        // here becomes an error message.
        return mListService.retrieve(mSearchString, page, pageSize);
    }

    public void onRetrievePostExecute(List<TModel> list) {
        bindList(list);
        // Only the first page selects its first item, for example after reload; later pages leave
        // the selection alone.
        if (mAutoSelectFirstItem && mPage == 1 && list != null && !list.isEmpty()) {
            bindItem(list.get(0));
        }
    }

    /**
     * Shows the given models in the panel, after those already shown.
     */
    public void bindList(List<TModel> list) {
        if (mListPanel != null && list != null) {
            mListPanel.bindList(list);
        }
    }

    @Override
    public void bindItem(TModel item) {
    }

    @Override
    public void onLongClickItem(TModel item) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void displaySearch(Model model) {
        // the picked suggestion stands alone: no further page is loaded under it until the search is hidden
        mShowingSearch = true;
        if (mListPanel != null) {
            mListPanel.clearList();
            // Replaces what the panel shows with this one model, while mListItems keeps the loaded
            // pages.
            mListPanel.bindList(Collections.singletonList((TModel) model));
        }
    }

    @Override
    public void hideSearch() {
        mShowingSearch = false;
        if (mListPanel != null) {
            mListPanel.clearList();
            // Rebinds everything already loaded without fetching it again.
            mListPanel.bindList(mListItems);
        }
    }

    private void showProgress(boolean show) {
        if (mListPanel != null) {
            mListPanel.showProgress(show);
        }
    }

    private class RetrieveTask extends AsyncTask<Integer, Void, List<TModel>> {
        private int mTaskPage;
        private Exception mException;

        @Override
        protected List<TModel> doInBackground(Integer... pages) {
            mTaskPage = pages[0];
            try {
                return onRetrieveBackground(mTaskPage, PAGE_SIZE);
            } catch (Exception e) {
                mException = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<TModel> list) {
            // Cleared first so that a doRetrieve made from the callbacks below can start the next
            // page.
            mRetrieveTask = null;
            showProgress(false);
            if (mException != null) {
                if (mListener != null) {
                    mListener.showErrorMsg(mException.getMessage());
                }
                // A failed page leaves mPage unchanged, so the next doRetrieve asks for the same
                // page again.
                return;
            }
            mPage = mTaskPage;
            // For example, 30 items keep paging open, while 12 items or a null list end it.
            mLastPage = list == null || list.size() < PAGE_SIZE;
            if (list != null) {
                mListItems.addAll(list);
            }
            // Called after mPage is updated, so the hook sees the page just loaded.
            onRetrievePostExecute(list);
        }
    }
}

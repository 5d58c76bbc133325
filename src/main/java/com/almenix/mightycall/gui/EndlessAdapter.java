/*
 * Wraps a ListAdapter and adds one loading row at position wrapped.getCount() while
 * keepOnAppending is true. The first getView call for that row creates the pending view and starts
 * one load. pendingView stays set until onDataReady clears it, so redraws of the row reuse that
 * view and start no second load. In background mode the load runs on a new thread. Its result is
 * applied on the main looper, then appendCachedData and onDataReady run, and notifyDataSetChanged
 * makes the list ask for the row again.
 */
package com.almenix.mightycall.gui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and adds a pending row after its rows while more data may come. Showing the
 * pending row asks the subclass for more (cacheInBackground); it answers whether more may follow.
 * When not run in background, the subclass calls onDataReady once its data has arrived.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private boolean keepOnAppending;
    private boolean runInBackground = true;
    private View pendingView;

    public EndlessAdapter(ListAdapter wrapped, boolean keepOnAppending) {
        this.wrapped = wrapped;
        this.keepOnAppending = keepOnAppending;
    }

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    protected abstract View getPendingView(ViewGroup parent);

    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    public void onDataReady() {
        pendingView = null;
        notifyDataSetChanged();
    }

    public void stopAppending() {
        keepOnAppending = false;
        notifyDataSetChanged();
    }

    public void restartAppending() {
        keepOnAppending = true;
        notifyDataSetChanged();
    }

    private boolean isPending(int position) {
        // The pending row is the one slot past the wrapped rows: with 10 wrapped rows it is
        // position 10, and it exists only while appending is on.
        return keepOnAppending && position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPending(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPending(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the list from recycling the pending view into an ordinary
        // row, or an ordinary row's view into this one.
        return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The pending row is disabled, so not every row is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPending(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPending(position))
            return wrapped.getView(position, convertView, parent);
        // A null pendingView means no load is under way for the pending row.
        if (pendingView == null) {
            pendingView = getPendingView(parent);
            if (runInBackground) {
                Handler main = new Handler(Looper.getMainLooper());
                new Thread(() -> {
                    boolean more;
                    try {
                        more = cacheInBackground();
                    } catch (Exception e) {
                        // A failed load counts as no more data, so the pending row goes away once
                        // onDataReady runs.
                        more = false;
                    }
                    final boolean keep = more;
                    // Adapter state and notifyDataSetChanged are changed on the main thread, so
                    // the result is applied there.
                    main.post(() -> {
                        // This is set before onDataReady, so the count it publishes already leaves
                        // out the pending row when no more data follows.
                        keepOnAppending = keep;
                        appendCachedData();
                        onDataReady();
                    });
                }).start();
            } else {
                try {
                    // This runs on the calling thread, and pendingView stays set until the
                    // subclass calls onDataReady.
                    keepOnAppending = cacheInBackground();
                } catch (Exception e) {
                    keepOnAppending = false;
                }
            }
        }
        return pendingView;
    }
}

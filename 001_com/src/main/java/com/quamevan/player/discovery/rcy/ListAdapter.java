package com.quamevan.player.discovery.rcy;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.discovery.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A list whose items come a page at a time from a ListDataProvider (loaded off the main thread)
 * and whose rows an ItemPresenter makes. Items can be inserted and removed in place (a folder that
 * opens and closes). Optional: a header row while refreshing, more pages on reaching the end with a
 * footer row while they load, placeholder (skeleton) rows until the first page is there.
 */
public class ListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;
    private static final int TYPE_SKELETON = -3;
    private static final int SKELETON_ROWS = 6;

    private ListDataProvider<ListItem, Object> provider;
    private ItemPresenter<ListItem> itemPresenter;
    private final List<ListItem> items = new ArrayList<>();
    private ListLoadStateListener listLoadStateListener;
    private Disposable loading;
    /** Bumped on every new first load, so that a page of an earlier load is dropped. */
    private int generation = 0;
    private int loadedCount = 0;
    private Object lastData = null;
    private boolean hasMore = false;
    private boolean refreshing = false;

    private boolean loadMore = false;
    private boolean header = false;
    private int pageSize = 0;
    private boolean noMoreFooter = false;
    private int skeletonLayoutId = 0;
    private boolean showingSkeleton = false;

    public ListAdapter(ListDataProvider<ListItem, Object> provider, ItemPresenter<ListItem> itemPresenter) {
        this.provider = provider;
        this.itemPresenter = itemPresenter;
    }

    public void setListLoadStateListener(ListLoadStateListener listener) {
        this.listLoadStateListener = listener;
    }

    /**
     * Attaches the adapter to the list. With loadMore, reaching the end of the list asks the provider
     * for the next page of pageSize items (0: all at once), a footer row showing while it loads and,
     * with noMoreFooter, once there is no more; with header, a header row shows while the list
     * refreshes.
     */
    public void enableHeaderFooter(RecyclerView list, boolean loadMore, boolean header, int pageSize, boolean noMoreFooter) {
        this.loadMore = loadMore;
        this.header = header;
        this.pageSize = pageSize;
        this.noMoreFooter = noMoreFooter;
        attach(list, null);
        if (loadMore) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager
                            && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getItemCount() - 1) {
                        // not from inside the scroll: the footer row changes the list
                        recyclerView.post(() -> loadNextPage());
                    }
                }
            });
        }
    }

    /**
     * Shows rows of the placeholder layout until the first page has loaded.
     */
    public void showListSkeleton(RecyclerView list, int layoutId, RecyclerView.LayoutManager layoutManager) {
        skeletonLayoutId = layoutId;
        showingSkeleton = items.isEmpty();
        attach(list, layoutManager);
        notifyDataSetChanged();
    }

    private void attach(RecyclerView list, RecyclerView.LayoutManager layoutManager) {
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(layoutManager != null ? layoutManager : new LinearLayoutManager(list.getContext()));
        }
        if (list.getAdapter() != this) {
            list.setAdapter(this);
        }
    }

    /**
     * Drops the items and loads the first page again.
     */
    public void reload() {
        items.clear();
        showingSkeleton = skeletonLayoutId != 0;
        notifyDataSetChanged();
        loadFirstPage();
    }

    /**
     * Loads the first page again; the items stay until it is there.
     */
    public void refresh() {
        refreshing = true;
        notifyDataSetChanged();
        loadFirstPage();
    }

    /**
     * Shows the items of another provider, made by another presenter, in place of the present ones.
     */
    @SuppressWarnings("unchecked")
    public void loadCache(ListDataProvider<? extends ListItem, ?> provider, ItemPresenter<? extends ListItem> itemPresenter) {
        this.provider = (ListDataProvider<ListItem, Object>) provider;
        this.itemPresenter = (ItemPresenter<ListItem>) itemPresenter;
        reload();
    }

    private void loadFirstPage() {
        generation++;
        load(generation, true);
    }

    private void loadNextPage() {
        if (hasMore && (loading == null || loading.isDisposed())) {
            load(generation, false);
            notifyDataSetChanged();
        }
    }

    private void load(final int gen, final boolean first) {
        if (loading != null) {
            loading.dispose();
        }
        final ListDataProvider<ListItem, Object> source = provider;
        final int start = first ? 0 : loadedCount;
        final Object end = first ? null : lastData;
        loading = Observable.fromCallable(() -> {
            List<Object> data = source.loadData(start, pageSize, end);
            List<ListItem> converted = new ArrayList<>();
            if (data != null) {
                for (Object datum : data) {
                    converted.add(source.convert(datum));
                }
            }
            return new Page(data, converted);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    if (gen == generation) {
                        applyPage(page, first);
                    }
                }, error -> {
                    LogUtil.e(error);
                    if (gen == generation) {
                        loading = null;
                        if (first) {
                            refreshing = false;
                            showingSkeleton = false;
                            hasMore = hasMore && !items.isEmpty();
                        }
                        notifyDataSetChanged();
                        if (first && items.isEmpty() && listLoadStateListener != null) {
                            listLoadStateListener.onDataInitialized(null);
                        }
                    }
                });
    }

    private void applyPage(Page page, boolean first) {
        loading = null;
        if (first) {
            items.clear();
            loadedCount = 0;
            lastData = null;
            refreshing = false;
            showingSkeleton = false;
        }
        items.addAll(page.items);
        int size = page.data == null ? 0 : page.data.size();
        loadedCount += size;
        if (size > 0) {
            lastData = page.data.get(size - 1);
        }
        hasMore = loadMore && size > 0 && pageSize > 0 && size >= pageSize;
        notifyDataSetChanged();
        if (first && listLoadStateListener != null) {
            listLoadStateListener.onDataInitialized(page.data);
        }
    }

    /**
     * The item following the given one, or null.
     */
    public ListItem getNextItem(ListItem item) {
        int index = items.indexOf(item);
        return index < 0 || index + 1 >= items.size() ? null : items.get(index + 1);
    }

    /**
     * Inserts the items after the given one.
     */
    public void insertItems(List<? extends ListItem> newItems, ListItem after) {
        int index = items.indexOf(after);
        if (index < 0 || newItems.isEmpty()) {
            return;
        }
        items.addAll(index + 1, newItems);
        notifyItemRangeInserted(rowOf(index + 1), newItems.size());
    }

    /**
     * Removes the count items that follow the given one.
     */
    public void remove(ListItem after, int count) {
        int index = items.indexOf(after);
        if (index < 0) {
            return;
        }
        int end = Math.min(items.size(), index + 1 + count);
        items.subList(index + 1, end).clear();
        notifyItemRangeRemoved(rowOf(index + 1), end - index - 1);
    }

    /**
     * Removes one item.
     */
    public void removeItem(ListItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(rowOf(index));
        }
    }

    /**
     * Fills the item's row again.
     */
    public void updateItem(ListItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(rowOf(index));
        }
    }

    private boolean showsHeader() {
        return header && refreshing;
    }

    private boolean showsFooter() {
        return loadMore && !items.isEmpty() && ((loading != null && !loading.isDisposed() && !refreshing)
                || (!hasMore && noMoreFooter));
    }

    private int rowOf(int index) {
        return index + (showsHeader() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        if (showingSkeleton) {
            return SKELETON_ROWS;
        }
        return items.size() + (showsHeader() ? 1 : 0) + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showingSkeleton) {
            return TYPE_SKELETON;
        }
        if (showsHeader() && position == 0) {
            return TYPE_HEADER;
        }
        int index = position - (showsHeader() ? 1 : 0);
        if (index >= items.size()) {
            return TYPE_FOOTER;
        }
        return items.get(index).getViewType();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SKELETON) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(skeletonLayoutId, parent, false), null);
        }
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            TextView tip = new TextView(parent.getContext());
            tip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tip.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            tip.setPadding(padding, padding, padding, padding);
            return new ItemViewHolder(tip, null);
        }
        return itemPresenter.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_SKELETON) {
            return;
        }
        if (viewType == TYPE_HEADER) {
            ((TextView) holder.itemView).setText(R.string.list_refreshing);
        } else if (viewType == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(hasMore || loading != null ? R.string.list_loading_more : R.string.list_no_more);
        } else {
            itemPresenter.update(holder, items.get(position - (showsHeader() ? 1 : 0)));
        }
    }

    private static class Page {
        final List<Object> data;
        final List<ListItem> items;

        Page(List<Object> data, List<ListItem> items) {
            this.data = data;
            this.items = items;
        }
    }
}

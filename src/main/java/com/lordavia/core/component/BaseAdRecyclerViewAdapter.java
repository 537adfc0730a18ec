/*
 * Recycler adapter whose display list mixes data rows of type T with tip items and native ad
 * items, and which reveals rows in batches. getItemViewType tells tip, ad and data rows apart;
 * onBindViewHolder fills tip and ad rows and, when the last row is bound, calls loadMore. loadMore
 * requests a native ad and moves up to batchSize entries from pendingItems into displayItems. It
 * then posts the change notification to a Handler instead of sending it during binding.
 */
package com.lordavia.core.component;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.core.NativeAdView;
import com.lordavia.ad.core.NativeFeedAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.whitenoise.R;

import java.util.List;

/**
 * 列表适配器，支持原生广告项和提示项，并分批加载数据
 */

public class BaseAdRecyclerViewAdapter<T> extends RecyclerView.Adapter {


    /**
     * Tip row; its text goes into the tvTip view of the no-data layout.
     */
    static public class TextItem {
        private String text;

        public String getText() {
            return text;
        }
    }

    /**
     * Ad row; slotId is passed to render together with the ad.
     */
    static public class AdItem {
        private int slotId;

        private NativeFeedAd ad;

        public int getSlotId() {
            return slotId;
        }

        public NativeFeedAd getAd() {
            return ad;
        }
    }

    /**
     * Rows currently shown; entries may be T, TextItem, AdItem or View.
     */
    private List<Object> displayItems;
    /**
     * Rows not shown yet; loadMore drains it from the front.
     */
    private List<Object> pendingItems;

    protected LayoutInflater inflater;

    private ViewGroup adContainer;

    /**
     * hasMore and totalCount gate paging in onBindViewHolder; a positive totalCount with nothing
     * pending also stops loadMore.
     */
    private boolean hasMore;
    private int totalCount;

    /**
     * Maximum number of entries that one loadMore moves into displayItems.
     */
    protected int batchSize;


    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    protected int getNoDataLayoutRes() {
        return R.layout.no_data_view_item;
    }

    public T getItem(int pos) {
        // Returns null both out of range and for non-data rows.
        if (pos < 0 || pos >= displayItems.size()) return null;
        Object item = displayItems.get(pos);
        if (item instanceof View || item instanceof TextItem || item instanceof AdItem) {
            return null;
        }
        return (T) item;

    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        // getItem returns null for non-data rows and for null data entries alike, so the raw
        // entry's class decides the type.
        Object itemInAdapter = displayItems.get(position);

        if (item == null && itemInAdapter instanceof TextItem) {
            return 0;
        }

        if (item == null && itemInAdapter instanceof AdItem) {
            return 1;
        }

        // Data rows get a type of their own, so binding never casts them to an ad item.
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        if (viewType == 1) {

            AdViewHolder viewHolder = (AdViewHolder) holder;
            AdItem item = (AdItem) displayItems.get(position);

            // Holders are recycled, so a previous ad's views are cleared before rendering.
            viewHolder.container.removeAllViews();
            // The assignment compiles only because NativeFeedAd is assignable to NativeAdView; a
            // null ad leaves the container empty.
            NativeAdView nativeAdView = item.getAd();

            if (nativeAdView != null) {
                nativeAdView.render(viewHolder.container, item.slotId);
            }

        } else if (viewType == 0) {
            TextItem item = (TextItem) displayItems.get(position);
            TipViewHolder viewHolder = (TipViewHolder) holder;
            viewHolder.tipView.setText(item.getText());
        }

        // Runs for every row type. Example: totalCount 50, batchSize 20, 20 rows shown; binding
        // position 19 calls loadMore(20).
        if (hasMore && totalCount > batchSize) {
            if (position == displayItems.size() - 1) {
                loadMore(position + 1);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a tip holder; every other type, data rows included, gets an AdViewHolder
        // from the ad layout.
        if (viewType == 0) {
            return new TipViewHolder(inflater.inflate(getNoDataLayoutRes(), parent, false));
        }

        return new AdViewHolder(inflater.inflate(getAdLayoutRes(), parent, false));
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {
        TextView tipView;

        TipViewHolder(View itemView) {
            super(itemView);
            tipView = (TextView) itemView.findViewById(R.id.tvTip);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        AdViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }

    private void loadMore(final int count) {
        if (totalCount > 0 && pendingItems.size() == 0) return;
        // A count of 0 selects notifyDataSetChanged instead of a range insert.
        final boolean inserted = (count != 0);

        // The native ad for the "item_list" position is requested only when count is positive.
        if (count > 0) {
            final AdStrategy strategy = AdManager.getInstance().getStrategyForPosition("item_list");

            final NativeFeedAd nativeFeedAd = AdBannerFactory.create(strategy).showFloatingAd(adContainer);
            if (nativeFeedAd != null) {
                nativeFeedAd.addListener(new NativeFeedAd.NativeFeedListener() {
                    @Override
                    public void onLoaded(NativeFeedAd ad) {

                    }

                    @Override
                    public void onDismiss(NativeFeedAd ad) {

                    }
                });
                nativeFeedAd.loadAd(adContainer, 1);
            }
        }

        final int countInAdapter;
        // Example with batchSize 10: 25 pending moves 10 and leaves 15; exactly 10 pending takes
        // the else branch and moves all 10.
        if (pendingItems.size() > batchSize) {
            int c = 0;
            for (int i = 0; i < batchSize; i++) {
                displayItems.add(pendingItems.remove(0));
                c++;
            }
            countInAdapter = c;
        } else {
            int c = 0;
            c += pendingItems.size();
            displayItems.addAll(pendingItems);
            pendingItems.clear();
            countInAdapter = c;
        }

        // Handler() uses the calling thread's looper, so this must run on a looper thread such as
        // the UI thread that binds rows.
        Handler handler = new Handler();
        // Posting delays the notification until binding returns, because RecyclerView rejects
        // structural notifications while it computes a layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inserted) {
                    // count is the old list size, so the range starts at the first new row: 10
                    // rows plus 10 more notifies (10, 10).
                    notifyItemRangeInserted(count, countInAdapter);
                } else {
                    notifyDataSetChanged();
                }
            }
        }, 3);
    }
}

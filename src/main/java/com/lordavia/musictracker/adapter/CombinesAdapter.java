/*
 * Lists mixes with a create-mix row at the top and an ad row at the end, both held as null items,
 * and draws each mix row as a strip of sound thumbnails labelled with volume percentages. Each mix
 * entry's noise is looked up by index through DataManager, and its artwork loads with the shared
 * default image options. Every row's more button forwards to the footer listener set through
 * setItemClickListener.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.whitenoise.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CombinesAdapter extends BaseRecyclerViewAdapter {
    private LayoutInflater inflater;
    /**
     * 6 dp is converted to pixels once at construction and used as each thumbnail's right margin.
     */
    private int thumbnailMargin = 0;
    private boolean showMoreButton = false;
    private View.OnClickListener moreClickListener;

    public Context context;

    public CombinesAdapter(Context context, boolean showFooterButton) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        thumbnailMargin = ScreenUtils.dpToPx(context, 6.0F);
        showMoreButton = showFooterButton;
        // One listener serves every row and reads itemClickListener at click time, so a listener
        // set after construction still receives the clicked view, but not the position.
        moreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        };
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View view, int viewType) {
        // All three view types get this holder; in the create-mix and ad layouts lookups for
        // missing ids give null fields, which bindItem never touches for those types.
        return new CombineViewHolder(view);
    }

    @Override
    public int[] getLayoutIds() {
        // Array order matches getItemType: 0 create-mix, 1 mix, 2 ad.
        return new int[]{R.layout.item_create_mix, //mix
                R.layout.item_combines,
                R.layout.item_ad_space
        };
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            CombineViewHolder vh = (CombineViewHolder) holder;
            Mix item = getItem(position);

            vh.title.setText(item.getName());

            // Thumbnails from the holder's previous mix are removed before this mix's are added.
            vh.soundsLayout.removeAllViews();

            if (showMoreButton) {
                vh.moreButton.setVisibility(View.VISIBLE);
                vh.moreButton.setOnClickListener(moreClickListener);
            } else {
                vh.moreButton.setVisibility(View.GONE);
            }

            for (MixNoise mixNoise : item.getNoises()) {
                Noise noise = DataManager.getInstance().getNoise(context, mixNoise.getIndex());
                // A noise index DataManager cannot resolve is skipped, so a mix can show fewer
                // thumbnails than it has entries.
                if (noise == null) {
                    continue;
                }

                View soundView = inflater.inflate(R.layout.item_simple_sound_thumbnail, vh.soundsLayout, false);

                // The cast holds because inflating with soundsLayout as parent, a LinearLayout,
                // gives LinearLayout params.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) soundView.getLayoutParams();
                params.rightMargin = thumbnailMargin;

                bindThumbnail(noise, mixNoise.getVolume(), soundView);

                vh.soundsLayout.addView(soundView);
            }
        }

    }

    private void bindThumbnail(Noise noise, float volume, View thumbnailView) {
        TextView title = thumbnailView.findViewById(R.id.text1);
        ImageView thumb = thumbnailView.findViewById(R.id.img1);

        // The volume fraction becomes a truncated percentage, for example 0.756 × 100 = 75.6,
        // shown as "75".
        title.setText(Integer.toString((int) (volume * 100)));

        ImageLoader.getInstance().displayImage(noise.getArtwork(), thumb, getDefaultOptions());
    }

    @Override
    public int getItemType(int position) {
        // Only a null item at position 0 is create-mix and a null last item is the ad row; a
        // non-null item or a null anywhere else is type 1, and in a one-item list a lone null is
        // type 0 because position 0 is checked first.
        if (getItem(position) == null) {
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() -1) {
                return 2;
            }
        }


        return 1;
    }

    //个人混音VH
    private static final class CombineViewHolder extends BaseRecyclerViewHolder {
        /**
         * These initialisers run after super(view), so itemView is already set when findView runs.
         */
        TextView title = findView(R.id.text1);
        LinearLayout soundsLayout = findView(R.id.layout_sounds);
        View moreButton = findView(R.id.btn_more);

        CombineViewHolder(View view) {
            super(view);
        }
    }





}

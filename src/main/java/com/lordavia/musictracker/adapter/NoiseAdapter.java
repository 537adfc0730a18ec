/*
 * Lists noises as list or grid rows, with a null create-mix item at the head and a null ad item at
 * the tail, showing each noise's name and artwork. The constructor used decides, once, whether
 * grid or list layouts are inflated, and only type 1 rows get a holder with views to bind.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.whitenoise.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoiseAdapter extends BaseRecyclerViewAdapter {
    /**
     * Chooses between the grid and list sound layouts in getLayoutIds; only the int constructor
     * sets it.
     */
    private boolean gridMode = false;

    public NoiseAdapter() {

    }

    public NoiseAdapter(int gridCount) {
        gridMode = true;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View view, int viewType) {

        // Create-mix and ad rows get a plain holder, and bindItem skips them.
        if (viewType == 1) {
            return new NoiseViewHolder(view);
        } else {
            return new BaseRecyclerViewHolder(view);
        }

    }

    @Override
    public int[] getLayoutIds() {
        if (gridMode) {
            return new int[]{R.layout.item_create_mix, //mix
                    R.layout.item_simple_sound_grid,
                    R.layout.item_ad_space
            };
        } else {
            return new int[]{R.layout.item_create_mix, //mix
                    R.layout.item_simple_sound,
                    R.layout.item_ad_space
            };
        }
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder holder, int position) {
        // Create-mix and ad rows are skipped, since their holders have no name or thumbnail
        // fields.
        if (getItemViewType(position) == 1) {
            NoiseViewHolder vh = (NoiseViewHolder) holder;
            Noise item = getItem(position);

            vh.title.setText(item.getName());
            ImageLoader.getInstance().displayImage(item.getArtwork(), vh.thumb, getDefaultOptions());
        }

    }

    @Override
    public int getItemType(int position) {
        // The last position is tested before position 0, so a lone null in a one-item list is the
        // ad row here, unlike CombinesAdapter where it is create-mix; non-null items and nulls in
        // between are type 1.
        if (getItem(position) == null) {
            if (position == getItemCount() -1) {
                return 2;
            } else if (position == 0) {
                return 0;
            }
        }
        return 1;
    }

    //SoundVH
    private final class NoiseViewHolder extends BaseRecyclerViewHolder {
        /**
         * Initialised after super(view), so findView sees the row's itemView.
         */
        ImageView thumb = findView(R.id.img1);
        private TextView title = findView(R.id.text1);

        NoiseViewHolder(View view) {
            super(view);
        }
    }

}

/*
 * Lists Sound entries with a title, a subtitle built from their fields and artwork, and marks one
 * selected row with a check, an overlay and an equalizer animation. setSelectedPosition redraws
 * just the old and new rows, and getSelectedSound reads the item at that position back.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.TimeFormatter;
import com.lordavia.whitenoise.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter class to define the sound list cells
 */
public class SoundAdapter extends BaseRecyclerViewAdapter {
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;//被选中标记的位置

    /**
     * Setting the same position does nothing. The old row is notified before the field changes,
     * but notifications only schedule rebinds, so both rows are bound against the new value.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition)
            return;
        if (this.selectedPosition != -1)
            notifyItemChanged(this.selectedPosition);
        notifyItemChanged(selectedPosition);
        this.selectedPosition = selectedPosition;
    }

    public Sound getSelectedSound(){
        // Returns null when there is no pick or the list is empty.
        if (selectedPosition == -1 || getItemCount() == 0) {
            return null;
        }
        return (Sound) getItem(selectedPosition);
    }

    public SoundAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        return new SoundViewHolder(itemView);
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        SoundViewHolder viewHolder = (SoundViewHolder) baseRecyclerViewHolder;
        Sound item = (Sound) getItem(position);
        viewHolder.titleView.setText(item.getTitle());
        // lastPlayed is divided by 1000 before formatting, so 125000 is passed as 125; zero or
        // less leaves the time blank.
        String timeText = item.getLastPlayed() > 0 ? TimeFormatter.formatDuration(item.getLastPlayed()/1000) : "";

        // The subtitle is the time, a space and the artwork URL, then the album when present, with
        // " - " before it only when the URL is non-empty too.
        StringBuilder builder = new StringBuilder(timeText);
        builder.append(" ").append(item.getArtworkUrl());
        if (!TextUtils.isEmpty(item.getAlbum())) {
            if (!TextUtils.isEmpty(item.getArtworkUrl()))
                builder.append(" - ");
            builder.append(item.getAlbum());
        }

        viewHolder.subtitleView.setText(builder.toString());
        // All three overlay views follow the selected flag; INVISIBLE keeps the row's layout the
        // same either way.
        viewHolder.checkedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        viewHolder.animationView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        viewHolder.interlayerView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        viewHolder.checkedView.setSelected(selectedPosition == position);

        ImageLoader.getInstance().displayImage(item.getArtwork(), viewHolder.artworkView, getDefaultOptions());
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_sound};
    }

    private final class SoundViewHolder extends BaseRecyclerViewHolder {
        TextView titleView;
        ImageView artworkView;
        View checkedView;
        TextView subtitleView;
        ImageView animationView;
        ImageView interlayerView;
        SoundViewHolder(View itemView) {
            super(itemView);
            titleView = findView(R.id.tv_title);
            artworkView = findView(R.id.artwork);
            checkedView = findView(R.id.img_checked);
            subtitleView = findView(R.id.tv_title2);
            animationView = findView(R.id.animation);
            interlayerView = findView(R.id.interlayer);
            animationView.getDrawable();
            // Each holder starts its own equalizer once, when it is created, and nothing stops it;
            // only visibility hides it on unselected rows.
            AnimationDrawable equalizerDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_playing_equalizer);
            animationView.setImageDrawable(equalizerDrawable);
            equalizerDrawable.start();
        }
    }

    /**
     * Used by the view holders to load the equalizer drawable.
     */
    private Context context;
}

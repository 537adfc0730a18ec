/*
 * Backs a list of noise rows where the user picks one noise or, in multi-select mode, several up
 * to a cap. Each position maps to one of four layouts: a null entry becomes a spacer row, an item
 * whose isSelected() is true becomes a native-ad row, the row at selectedPosition becomes the
 * local-music row with an exchange button, and every other row is a plain noise row.
 * toggleSelection keeps the picked NoiseItems in a SparseArray keyed by adapter position and
 * notifies only the rows that changed. bindItem then redraws check marks and the equalizer from
 * that array. addNoise and setSelectedItem bring an imported noise into the list, either into the
 * local row or into a new row ahead of a trailing null row.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lordavia.musictracker.bean.NoiseItem;
import com.lordavia.musictracker.bean.Selectable;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.whitenoise.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Non-null rows are cast to NoiseItem in toggleSelection, bindItem and setSelectedItem, and to
 * Selectable in getItemType, so every non-null entry has to be both.
 */
public class NoiseSelectionAdapter extends BaseAdViewAdapter {

    /**
     * Told when the exchange button on the local-music row is tapped; with no listener set the tap
     * does nothing at all.
     */
    private OnAddNoiseListener actionListener;
    /**
     * Told with the current pick count when a multi-select pick is refused because the cap is
     * reached.
     */
    private OnFullListener limitListener;

    /**
     * The cap applies only in multi-select mode; it defaults to RingFanView.SLOTS.
     */
    public void setMaxSelection(int maxSelection) {
        // Lowering the cap does not drop picks already made; toggleSelection only refuses new
        // picks once the count is at or above it.
        this.maxSelection = maxSelection;
    }

    private int maxSelection = RingFanView.SLOTS;

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /**
     * Marks which position is the local-music row (type 1), with -1 meaning none; no row is
     * notified here, so old and new rows keep their layout until they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Builds a new list of the picked noises in ascending position order, the order in which
     * SparseArray.valueAt walks its keys, so callers never hold the adapter's own array.
     */
    public List<Noise> getSelectedItems() {
        List<Noise> list = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            NoiseItem noiseItem = selectedItems.valueAt(i);
            list.add(noiseItem.getNoise());
        }
        return list;
    }

    /**
     * Read only when a row is bound, so rows already on screen keep their animation state until
     * they are rebound.
     */
    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * Fixed in the constructor; decides whether toggleSelection adds and removes freely or
     * replaces the single pick.
     */
    private boolean multiSelect = false;
    private boolean animationEnabled = true;

    /**
     * Keyed by adapter position, not by noise, so entries follow positions rather than items when
     * addNoise inserts a row.
     */
    private SparseArray<NoiseItem> selectedItems = new SparseArray<>();
    private View.OnClickListener exchangeClickListener;
    /**
     * -1 means there is no local-music row.
     */
    private int selectedPosition = -1;
    /**
     * Position most recently filled by addNoise; -1 until its first call.
     */
    private int lastAddedPosition = -1;
    /**
     * Needed by NoiseViewHolder to load its equalizer drawable.
     */
    private Context context;

    /**
     * @param multiSelect single select or multiple select
     */
    public NoiseSelectionAdapter(Context context, boolean multiSelect) {
        this.multiSelect = multiSelect;
        // One listener shared by every local-music row, so bindItem does not create a new one per
        // row.
        this.exchangeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAddNoise();
                    // Re-enables the equalizer so rows bound after the add start it again; runs
                    // only when a listener exists.
                    setAnimationEnabled(true);
                }
            }
        };
        this.context = context;
    }

    @Override
    public int[] getLayoutIds() {
        // Listed in view-type order 0 to 3, matching the types getItemType returns and
        // createViewHolder builds: ad, local music, noise, spacer.
        return new int[]{
                R.layout.item_native_ad,
                R.layout.item_noise_local,
                R.layout.item_noise_choose,
                R.layout.item_ad_space
        };
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        // Type 3, the null spacer row, gets a bare holder that bindItem leaves untouched.
        if (viewType == 0) {
            return new NativeAdViewHolder(itemView);
        } else if (viewType == 1) {
            return new LocalMusicViewHolder(itemView);
        } else if (viewType == 2) {
            return new NoiseViewHolder(itemView);
        } else {
            return new BaseRecyclerViewHolder(itemView);
        }
    }

    /**
     * Returns the number of picks after the change; a row with no item or no noise is ignored and
     * the count comes back unchanged.
     */
    public int toggleSelection(int position) {
        NoiseItem item = (NoiseItem) getItem(position);
        if (item == null || item.getNoise() == null) {
            return selectedItems.size();
        }
        // Tapping a picked row always removes it; a new pick is refused when the count already
        // equals maxSelection, and the limit listener gets that count while nothing changes.
        if (multiSelect) {
            if (selectedItems.get(position) == null) {
                //未被选中
                if (selectedItems.size() >= maxSelection) {
                    if (limitListener != null)
                        limitListener.onFull(selectedItems.size());
                    return selectedItems.size();
                }
                selectedItems.put(position, item);
            } else {
                //已经选中
                selectedItems.remove(position);
            }
            // Only the tapped row is redrawn, because in multi-select no other row's state
            // changes.
            notifyItemChanged(position);
        } else {
            //单选模式
            int pos = -1;
            if (selectedItems.size() > 0) {
                // The array holds at most one entry in single mode, so keyAt(0) is the previous
                // pick, if any.
                pos = selectedItems.keyAt(0);
            }
            if (pos >= 0) {
                // The old row is redrawn so its check mark and equalizer overlay clear.
                notifyItemChanged(pos);
            }
            selectedItems.clear();
            // append is enough because the array was just cleared.
            selectedItems.append(position, item);
            // Tapping the same row again notifies it only once, as pos; single mode never
            // deselects, so the result here is always 1.
            if (pos != position)
                notifyItemChanged(position);

        }
        return selectedItems.size();
    }

    @Override
    public int getItemType(int position) {
        // A null entry is the spacer row.
        if (getItem(position) == null)
            return 3;
        // The item's own selected flag wins over selectedPosition: a selected item sitting at
        // selectedPosition still gets type 0.
        if (((Selectable) getItem(position)).isSelected()) {
            return 0;
        } else {
            if (position == selectedPosition) {
                return 1;
            }
            return 2;
        }
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        // Type 0 rows are bound only when an ad handler exists; type 3 rows are never bound.
        int type = getItemType(position);
        if (type == 0 && getAdHandler() != null) {
            getAdHandler().bindView((ViewGroup) baseRecyclerViewHolder.itemView, position);
        } else if (type == 2) {
            NoiseViewHolder noiseViewHolder = (NoiseViewHolder) baseRecyclerViewHolder;
            NoiseItem item = (NoiseItem) getItem(position);
            Noise Noise = item.getNoise();
            noiseViewHolder.titleView.setText(Noise.getName());
            ImageLoader.getInstance().displayImage(Noise.getArtwork(), noiseViewHolder.artworkView);

            // The pick state comes from selectedItems, not from the item's own flag.
            boolean selected = selectedItems.get(position) != null;
            // In multi-select every row shows the check view and only its selected state, set
            // below, differs; the equalizer is hidden and stopped.
            if (multiSelect) {
                noiseViewHolder.checkedView.setVisibility(View.VISIBLE);
                noiseViewHolder.animationView.setVisibility(View.GONE);
                noiseViewHolder.interlayerView.setVisibility(View.GONE);
                noiseViewHolder.equalizerDrawable.stop();
            } else {
                if (selected) {
                    noiseViewHolder.checkedView.setVisibility(View.VISIBLE);
                    noiseViewHolder.animationView.setVisibility(View.VISIBLE);
                    noiseViewHolder.interlayerView.setVisibility(View.VISIBLE);
                    // When animation is enabled the equalizer runs on picked and unpicked rows
                    // alike, but its view is visible only on the picked one.
                    if (isAnimationEnabled()) {
                        noiseViewHolder.equalizerDrawable.start();
                    } else {
                        noiseViewHolder.equalizerDrawable.stop();
                    }
                } else {
                    noiseViewHolder.checkedView.setVisibility(View.GONE);
                    noiseViewHolder.animationView.setVisibility(View.GONE);
                    noiseViewHolder.interlayerView.setVisibility(View.GONE);
                    if (isAnimationEnabled()) {
                        noiseViewHolder.equalizerDrawable.start();
                    } else {
                        noiseViewHolder.equalizerDrawable.stop();
                    }
                }
            }
            // Set in both modes so the check view's state matches the pick.
            noiseViewHolder.checkedView.setSelected(selected);
        } else if (type == 1) {
            LocalMusicViewHolder noiseViewHolder = (LocalMusicViewHolder) baseRecyclerViewHolder;
            // Local rows reuse the shared exchange listener.
            noiseViewHolder.exchangeView.setOnClickListener(exchangeClickListener);
            NoiseItem item = (NoiseItem) getItem(position);
            Noise noise = item.getNoise();
            if (noise != null) {
                // With a noise in the slot, it is shown as local music with its pick state, while
                // the animation view stays hidden.
                noiseViewHolder.titleView.setText(noise.getName());
                noiseViewHolder.subtitleView.setText(R.string.local_music);
                noiseViewHolder.subtitleView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(noise.getArtwork(), noiseViewHolder.artworkView, getDefaultOptions());

                noiseViewHolder.checkedView.setVisibility(View.VISIBLE);
                noiseViewHolder.checkedView.setSelected(selectedItems.get(position) != null);
                noiseViewHolder.animationView.setVisibility(View.GONE);
                noiseViewHolder.animationView.setSelected(selectedItems.get(position) != null);
            } else {
                // An empty slot shows a placeholder title and default art, hides the pick state
                // and stops the equalizer.
                noiseViewHolder.titleView.setText(R.string.local_music);
                noiseViewHolder.subtitleView.setVisibility(View.GONE);
                noiseViewHolder.artworkView.setImageResource(R.drawable.ic_default_art);

                noiseViewHolder.checkedView.setVisibility(View.GONE);
                noiseViewHolder.animationView.setVisibility(View.GONE);
                noiseViewHolder.equalizerDrawable.stop();
            }
        }
    }

    /**
     * Each holder loads its own equalizer drawable through the adapter's context, and bindItem
     * starts or stops it per row.
     */
    private class NoiseViewHolder extends BaseRecyclerViewHolder {

        TextView titleView;
        ImageView artworkView;
        AnimationDrawable equalizerDrawable;
        View checkedView;
        ImageView animationView;
        ImageView interlayerView;

        NoiseViewHolder(View itemView) {
            super(itemView);
            titleView = findView(R.id.tv_title);
            animationView = findView(R.id.animation);
            artworkView = findView(R.id.artwork);
            checkedView = findView(R.id.img_checked);
            interlayerView = findView(R.id.interlayer);
            animationView.getDrawable();
            equalizerDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_playing_equalizer);
            animationView.setImageDrawable(equalizerDrawable);
        }
    }

    /**
     * Extends the noise holder, so the local-music layout must also contain every view that
     * NoiseViewHolder looks up.
     */
    private final class LocalMusicViewHolder extends NoiseViewHolder {
        View exchangeView;
        TextView subtitleView;

        LocalMusicViewHolder(View itemView) {
            super(itemView);
            exchangeView = findView(R.id.img_exchange);
            subtitleView = findView(R.id.tv_title2);
        }
    }

    public void setActionListener(OnAddNoiseListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setLimitListener(OnFullListener limitListener) {
        this.limitListener = limitListener;
    }

    public interface OnAddNoiseListener {
        void onAddNoise();
    }

    public interface OnFullListener {
        void onFull(int maxCount);
    }

    /**
     * Replaces the noise in the local-music row in place and redraws that row; with
     * selectedPosition below 0 it does nothing.
     */
    public void setSelectedItem(Noise music) {
        if (selectedPosition >= 0) {
            NoiseItem item = (NoiseItem) getItem(selectedPosition);
            item.setNoise(music);
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Puts a just-imported noise in the local slot, or in a new row before the footer row when
     * there is no local slot, and remembers that row.
     */
    public void addNoise(Noise noise) {
        if (selectedPosition >= 0) {
            // With a local-music row present, the import replaces its noise instead of adding a
            // row.
            setSelectedItem(noise);
            lastAddedPosition = selectedPosition;
        } else {
            NoiseItem item = new NoiseItem();
            item.setNoise(noise);
            // Worked case: with items [a, b, null] the size is 3 and the last entry is null, so
            // the new row goes to position 2 and the spacer moves to 3; with [a, b] it goes to 2,
            // at the end.
            int position = items.size();
            if (position > 0 && items.get(position - 1) == null) {
                position--;
            }
            insertItem(position, item);
            lastAddedPosition = position;
            // Only the new position is announced to the view.
            notifyItemInserted(position);
        }
    }

    public int getLastAddedPosition() {
        return lastAddedPosition;
    }

    public void setEventListener(OnItemSelectListener eventListener) {
    }

    public interface OnItemSelectListener {

    }

}

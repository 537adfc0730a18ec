/*
 * Lists mixes by name in a single layout. A mix's title is drawn in the primary colour when its
 * row is at selectedPosition or the mix reports itself active, and in white otherwise.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.whitenoise.R;

/**没有广告的方案选择
 */

public class SimpleMixAdapter extends BaseRecyclerViewAdapter {
    @Override
    public BaseRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        // Captured when a row is inflated so bindItem can resolve colours against the current
        // theme.
        context = itemView.getContext();
        return new MixViewHolder(itemView);
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        MixViewHolder viewHolder = (MixViewHolder) baseRecyclerViewHolder;
        Mix mix = (Mix) getItem(position);
        viewHolder.titleView.setText(mix.getName());
        // Either condition is enough, so two rows are highlighted at once when the active mix is
        // not the one at selectedPosition.
        boolean selectedOrActive = position == selectedPosition || mix.getActive();
        int colorId = selectedOrActive ? R.color.colorPrimary : R.color.text_primary_white;
        viewHolder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), colorId, context.getTheme()));
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[] {R.layout.item_mix};
    }

    final class MixViewHolder extends BaseRecyclerViewHolder {

        TextView titleView;
        public MixViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findView(R.id.tv_title);
        }
    }

    private int selectedPosition;
    private Context context;
}

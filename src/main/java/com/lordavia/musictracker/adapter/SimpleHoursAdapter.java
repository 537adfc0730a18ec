/*
 * Shows a one-column list of Double durations in minutes, labelling each row and marking the row
 * at selectedPosition with a check. Values of zero or less read as the reset string, values under
 * 60 as minutes, and larger values as hours.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordavia.whitenoise.R;

public class SimpleHoursAdapter extends BaseRecyclerViewAdapter {
    @Override
    public BaseRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        // The context is taken from an inflated row so bindItem can read string resources.
        context = itemView.getContext();
        return new HoursViewHolder(itemView);
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        // Items must be Double, and the comparisons below unbox the value.
        Double value = (Double)getItem(position);
        HoursViewHolder viewHolder = (HoursViewHolder) baseRecyclerViewHolder;
        String text;
        if (value <=0) {
            text = context.getString(R.string.reset);
        } else if (value < 60) {
            text = value + " min";
        } else {
            text = (value / 60) + " h";
        }
        viewHolder.textView.setText(text);
        // INVISIBLE keeps the check's space, so text lines up whether or not it shows.
        viewHolder.checkedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[] {R.layout.item_option};
    }

    final class HoursViewHolder extends BaseRecyclerViewHolder {

        TextView textView;
        View checkedView;
        public HoursViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            checkedView = itemView.findViewById(R.id.img_checked);
        }
    }

    private int selectedPosition;
    private Context context;
}

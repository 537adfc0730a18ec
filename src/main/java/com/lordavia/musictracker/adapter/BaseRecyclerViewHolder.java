/*
 * View holder base giving subclasses a typed view lookup and methods that attach or clear
 * whole-row click and long-click handlers, reporting the position fixed at bind time to the
 * listener interfaces declared at the bottom.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder{
	public BaseRecyclerViewHolder(View view) {
		super(view);
	}

	protected <V extends View> V findView(int resId) {
		// Unchecked cast to the caller's expected view type; subclass field initialisers can call
		// this because itemView is set by the super constructor before they run.
		return (V) itemView.findViewById(resId);
	}

	public void bindClickListener(final OnItemClickListener cl, final int position) {
		// A null listener removes any handler left on a reused row.
		if (cl == null) {
            itemView.setOnClickListener(null);
			return;
		}

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cl.onItemClick(v, position);
			}
		});
	}

	public void bindLongClickListener(final LongClickListener lc, final int position) {
		if (lc == null) {
            itemView.setOnLongClickListener(null);
			return;
		}

		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener's return value decides whether the long click counts as consumed.
				return lc.onItemLongClick(v, position);
			}
		});
	}

	//----------------------Interface Declaration---------------------------

	public interface LongClickListener {
		boolean onItemLongClick(View view, int position);
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}

/*
 * Base RecyclerView adapter over an untyped item list, where subclasses supply the layout ids, a
 * view type per position, a holder factory and the binding. onCreateViewHolder picks a layout from
 * getLayoutIds by view type, and onBindViewHolder calls the subclass bind and then attaches the
 * shared click and long-click listeners with that position. The list changes through replaceItems,
 * addItem, insertItem or the live list returned by getItems, and none of these notify the
 * RecyclerView, so callers must do it.
 */
package com.lordavia.musictracker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.musictracker.util.UiUtils;
import com.lordavia.whitenoise.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    /**
     * A raw list, so element types are checked only by the unchecked cast in getItem.
     */
    protected ArrayList items = new ArrayList();

    public void replaceItems(List newItems) {
        // Clearing comes first, so passing null leaves the adapter empty rather than unchanged.
        items.clear();

        if (newItems == null) {
            return;
        }

        items.addAll(newItems);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // Any exception from bindItem or listener binding is caught and printed, so a failing row
        // can stay partly bound instead of crashing the list.
        try {
            bindItem(holder, position);

            // Listeners are rebound on every bind because the position they report is fixed when
            // this runs.
            holder.bindClickListener(clickListener, position);
            holder.bindLongClickListener(longClickListener, position);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List getItems() {
        return items;
    }

    public <T> T getItem(int position) {
        // Unchecked cast to whatever type the caller assigns to, for example Mix item =
        // getItem(position); a mismatch throws ClassCastException at the caller.
        return (T) items.get(position);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A negative view type, a null layout array or an empty one makes this return a null
        // holder.
        if (viewType < 0) {
            return null;
        }

        if (getLayoutIds() == null) {
            return null;
        }

        int layoutId = 0;
        int[] ids = getLayoutIds();

        if (ids.length < 1) {
            return null;
        } else if (ids.length == 1) {
            layoutId = ids[0];
        } else {
            layoutId = ids[viewType];
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);


        return createViewHolder(view, viewType);
    }

    /**
     * used to impl multi-layout
     *
     * @return array of layoutIds
     */
    public abstract int[] getLayoutIds();

    /**
     * @param position current item index
     * @return view type of the item
     */
    public abstract int getItemType(int position);

    public abstract BaseRecyclerViewHolder createViewHolder(View view, int viewType);

    public abstract void bindItem(BaseRecyclerViewHolder holder, int position);

    /**
     * just call items.add() and notifyDataSetChanged() outside.
     */
    public void addItem(Object item) {
        items.add(item);
    }


    public void insertItem(int position, Object item) {
        // position must be between 0 and the current size, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        items.add(position, item);
    }

    //--------------Click Listener Start-------------------
    //--------------Click Listener Start-------------------

    protected BaseRecyclerViewHolder.OnItemClickListener clickListener;
    /**
     * No setter exists here, so it stays null unless a subclass or same-package class assigns it,
     * and a null value clears long clicks in bindLongClickListener.
     */
    protected BaseRecyclerViewHolder.LongClickListener longClickListener;

    public void setClickListener(BaseRecyclerViewHolder.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnFooterClickListener {
        void onClick(View view);
    }

    /**
     * Despite its name this holds the footer listener, which CombinesAdapter's more button calls.
     */
    protected OnFooterClickListener itemClickListener;


    public void setItemClickListener(OnFooterClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //--------------Click Listener End-------------------
    //--------------Click Listener End-------------------

    //------------------pre-generate display options-----------------
    private DisplayImageOptions defaultOptions;


    protected DisplayImageOptions getDefaultOptions() {

        // Built once per adapter with ic_default_art as placeholder and reused on every bind.
        if (defaultOptions == null) {
            defaultOptions = UiUtils.createDisplayOptions(R.drawable.ic_default_art);
        }

        return defaultOptions;
    }
}

/*
 * Shows a list of mixes framed by a null entry at each end: the first row is the add button and
 * the last one triggers the row menu. Mixes come either from DataManager's defaults (requestType
 * 0) or from the repository (any other type), loaded off the main thread. A tap on the add row
 * opens the noise chooser and a tap on a mix plays it. The row menu goes through a single
 * ItemMenuListener that remembers the chosen position. upsertCombine lets callers insert or update
 * a mix in the shown list without reloading it.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.musictracker.adapter.BaseRecyclerViewAdapter;
import com.lordavia.musictracker.adapter.BaseRecyclerViewHolder;
import com.lordavia.musictracker.adapter.CombinesAdapter;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.whitenoise.R;

import java.util.List;

public class MyCombinesFragment extends BaseNoisesSubFragment {
    private RecyclerView recyclerView;
    private CombinesAdapter adapter;
    private ItemMenuListener menuListener;
    private View newButton;
    /**
     * Read from the arguments in initView before loadCombines runs, so the background query sees
     * the final value.
     */
    private int requestType = 0;
    private void loadCombines() {
        AsyncExecutor.execute(new AsyncTask<Object, Object, List<Mix>>() {
            @Override
            protected List<Mix> doInBackground(Object... objects) {
                return requestType == 0? DataManager.getInstance().getDefaultMixes(getContext()) : getRepository().getMixes();
            }

            @Override
            protected void onPostExecute(List<Mix> mixes) {
                // Results that arrive after detachment are dropped, because the adapter's view is
                // gone.
                if (!isAdded()) return;
                adapter.replaceItems(mixes);
                // For example, three mixes become [null, m1, m2, m3, null]. Real mixes therefore
                // sit at positions 1 to size-2.
                adapter.insertItem(0, null);// first item is a add button
                adapter.addItem(null);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static Fragment newInstance() {
        return new MyCombinesFragment();
    }

    /**
     * Type 1 also builds the adapter with its flag set to true and loads the repository mixes
     * instead of the defaults.
     */
    public static Fragment newInstanceWithType(int type) {
        Bundle args = new Bundle();
        args.putInt("request_type", type);
        Fragment fragment = new MyCombinesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_list;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // newInstance() sets no arguments, so the default must be set before the null check.
        requestType = 0;//default request
        if (getArguments() != null) requestType = getArguments().getInt("request_type");
        recyclerView = findView(R.id.recycler_view);
        adapter = new CombinesAdapter(getContext(), requestType == 1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter.setClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (getPlayerCallback() == null) return;
                // View type 0 opens the chooser and view type 1 plays the mix at pos. Any other
                // view type is ignored.
                if (adapter.getItemViewType(pos) == 0) {
                    getPlayerCallback().showNoiseChoose();
                } else if (adapter.getItemViewType(pos) == 1) {
                    getPlayerCallback().playMix((Mix) adapter.getItem(pos));
                }
            }
        });
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnFooterClickListener() {
            @Override
            public void onClick(View v) {
                showItemMenu(v);
            }
        });
        menuListener = new ItemMenuListener();
        newButton = findView(R.id.btn_new);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPlayerCallback() != null) getPlayerCallback().showNoiseChoose();
            }
        });
        loadCombines();
    }

    private void showItemMenu(View v) {
        // The adapter position is taken from the clicked view's parent, so the clicked view must
        // be a direct child of the row's root view.
        int pos = recyclerView.getChildAdapterPosition((View) v.getParent());
        // One listener serves every menu, so the position is stored just before each menu is
        // shown, and the most recent menu decides the position.
        menuListener.setPosition(pos);
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.my_combins_menu, menu);
        popupMenu.setOnMenuItemClickListener(menuListener);
        popupMenu.show();
    }

    public void upsertCombine(Mix mix) {

        // Null entries are skipped in the match, and mixes are matched by id, not by object.
        List dataList = adapter.getItems();
        int pos = -1;
        for (int i = 0; i < dataList.size(); i++) {
            Mix existing = (Mix) dataList.get(i);
            if (existing != null && existing.getId() == mix.getId()) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {//Add
            // A new mix is inserted at index 1, right after the add row, and the list scrolls to
            // it. An existing mix is replaced in place, and only that row is redrawn.
            dataList.add(1, mix);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(1);
        } else {//Update
            dataList.set(pos, mix);
            adapter.notifyItemChanged(pos);
        }
    }

    private final class ItemMenuListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Stays -1 until showItemMenu sets it.
         */
        int position = -1;

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.item_edit) {
                Mix mix = (Mix) adapter.getItem(position);
                // The edit screen is shown under the tag "BaseVolumeChangeFragment", which is also
                // the default caller tag in NoiseChooseFragment.
                getPlayerCallback().showTopFragment(VolumeChangeFragment.newInstance(mix.getId()), "BaseVolumeChangeFragment");
            } else if (menuItem.getItemId() == R.id.item_remove) {
                Mix mix = (Mix) adapter.getItem(position);
                // The mix is deleted from the repository on this thread, then removed from the
                // adapter list, and the whole list is redrawn.
                getRepository().deleteMix(mix);
                adapter.getItems().remove(mix);
                adapter.notifyDataSetChanged();
            }
            // Returning false reports the menu click as not consumed.
            return false;
        }
    }
}

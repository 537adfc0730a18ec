/*
 * Abstract adapter that adds nothing to BaseRecyclerViewAdapter.
 */
package com.lordavia.musictracker.adapter;

public abstract class EditableRecyclerViewAdapter extends BaseRecyclerViewAdapter {
}

/*
 * Shows a chat-style list of SourceItem messages, one msg_item row each holding a left and a right
 * bubble. The item's type id decides which bubble is shown and which text view receives its label.
 */
package com.lordavia.musictracker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.musictracker.bean.SourceItem;
import com.lordavia.whitenoise.R;

import java.util.List;

public class AiMsgRecycleViewAdapter extends RecyclerView.Adapter<AiMsgRecycleViewAdapter.MessageViewHolder> {
    /**
     * Holds the caller's list by reference, so changes made to it appear only after the caller
     * notifies the adapter.
     */
    private List<SourceItem> messages;

    public AiMsgRecycleViewAdapter(List<SourceItem> messages) {
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        SourceItem item = messages.get(position);
        // Type 0 uses the left bubble and type 1 the right; any other type id changes nothing, so
        // the row keeps whatever its recycled holder showed last.
        if (item.getTypeId() == 0) {
            holder.leftLayout.setVisibility(View.VISIBLE);
            // Both visibilities are set on every bind because one holder can be reused for left
            // and right messages.
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftMsg.setText(item.getLabel());
        } else if (item.getTypeId() == 1) {
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightMsg.setText(item.getLabel());
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself while the parent still
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.msg_item, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Looks up the two bubble layouts and their text views once per holder, so binding only sets
     * visibility and text.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView leftMsg;
        TextView rightMsg;

        public MessageViewHolder(View view) {
            super(view);
            leftLayout = view.findViewById(R.id.left_layout);
            rightLayout = view.findViewById(R.id.right_layout);
            leftMsg = view.findViewById(R.id.left_msg);
            rightMsg = view.findViewById(R.id.right_msg);
        }
    }
}

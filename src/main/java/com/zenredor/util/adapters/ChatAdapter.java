/*
 * Shows the messages of one chat as list rows, reading them from App.data by chat id on every
 * count, item and row request instead of keeping a copy. Each row puts its text on the right when
 * the sender id matches the logged-in user and on the left otherwise. It then chooses a bubble or
 * non-bubble look and bottom spacing by checking whether the next message comes from the same
 * sender.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.ChatMessage;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;

public class ChatAdapter extends NBaseAdapter {

    /**
     * Key passed to App.data.getChatMessages, set only in the constructor.
     */
    private long chatId;

    public ChatAdapter(Context context, long chatId) {
        super(context);
        this.chatId = chatId;
        // setList does nothing here, because rows are read from App.data each time they are
        // needed.
        setList();
    }

    @Override
    public int getCount() {
        return App.data.getChatMessages(chatId).size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return App.data.getChatMessages(chatId).get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts whenever messages are inserted
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder viewHolder;
        /* Using view holder pattern to reuse the existing and already populated views*/
        if (itemView == null) {
            // Only a freshly inflated row runs the findViewById lookups and font setup; recycled
            // rows take the holder stored in their tag.
            itemView = inflater.inflate(R.layout.list_item_chat_message, null,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.itemView = (ViewGroup) itemView;
            viewHolder.leftFl = (FrameLayout) itemView.findViewById(R.id.list_item_chat_message_left_fl);
            viewHolder.leftMessageTv = (TextView) itemView.findViewById(R.id.list_item_chat_message_left_message_tv);
            viewHolder.rightFl = (FrameLayout) itemView.findViewById(R.id.list_item_chat_message_right_fl);
            viewHolder.rightMessageTv = (TextView) itemView.findViewById(R.id.list_item_chat_message_right_message_tv);
            /* This will let us dont have to type font for all the view. NFontContainer will load the font automatically.*/
            NFontContainer.getInstance().setFont('r', viewHolder.leftMessageTv, viewHolder.rightMessageTv);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        /*Set the data to the view!*/
        if (getItem(position).getSenderId() == App.getInstance().getLoggedInUser().getId()) {
            viewHolder.leftFl.setVisibility(View.GONE);
            viewHolder.rightFl.setVisibility(View.VISIBLE);
            Spanned text = UIUtils.fromHtml(getItem(position).getMessage().toString());
            viewHolder.rightMessageTv.setText(text);
        } else {
            viewHolder.leftFl.setVisibility(View.VISIBLE);
            viewHolder.rightFl.setVisibility(View.GONE);
            Spanned text = UIUtils.fromHtml(getItem(position).getMessage().toString());
            viewHolder.leftMessageTv.setText(text);
        }
        // Spacing and backgrounds are applied again on every bind, otherwise a recycled row would
        // keep the look of the message it showed before.
        formatBasedOnNextItem(position, getItem(position).getSenderId() == App.getInstance().getLoggedInUser().getId(), viewHolder);
        return itemView;
    }

    /**
     * Example with senders A, A, B: row 0 is followed by A, so it gets the non-bubble look and a
     * 2dp gap; row 1 is followed by B and row 2 is last, so both get the bubble look and a 12dp
     * gap that closes each run from one sender.
     */
    private void formatBasedOnNextItem(int position, boolean rightSide, ViewHolder holder) {
        if (position >= App.data.getChatMessages(chatId).size() - 1) {
            holder.setupItemAsBubble();
            return;
        }
        ChatMessage currentItem = getItem(position);
        ChatMessage nextItem = getItem(position + 1);
        if (currentItem.getSenderId() == nextItem.getSenderId()) {
            holder.setupItemAsNonBubble(rightSide);
        } else {
            holder.setupItemAsBubble();
        }
    }

    @Override
    protected void setList() {
    }


    class ViewHolder {

        public ViewGroup itemView;

        FrameLayout leftFl;
        TextView leftMessageTv;
        FrameLayout rightFl;
        TextView rightMessageTv;

        /**
         * Bubble style ends a run of messages, with 12dp of bottom padding and bubble backgrounds
         * on both frames, of which only the visible one shows.
         */
        private void setupItemAsBubble() {
            itemView.setPadding(0, 0, 0, UIUtils.dpToPx(itemView.getContext(), 12));
            leftFl.setBackgroundResource(R.drawable.chat_item_white_with_bubble_short);
            rightFl.setBackgroundResource(R.drawable.chat_item_purple_with_bubble_short);
            UIUtils.setDrawableGlobalTint(rightFl, false);
        }

        /**
         * Non-bubble style is for a message followed by another from the same sender; the 2dp gap
         * makes the run read as one block.
         */
        private void setupItemAsNonBubble(boolean rightSide) {
            itemView.setPadding(0, 0, 0, UIUtils.dpToPx(itemView.getContext(), 2));
            leftFl.setBackgroundResource(R.drawable.chat_item_white_no_bubble_short);
            rightFl.setBackgroundResource(R.drawable.chat_item_purple_no_bubble_short);
            UIUtils.setDrawableGlobalTint(rightFl, false);
        }
    }

}

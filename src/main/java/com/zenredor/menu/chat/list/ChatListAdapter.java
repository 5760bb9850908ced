package com.zenredor.menu.chat.list;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.ChatItem;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder>
{
    private OnChatItemListListener       onChatItemListListener;
    private ArrayList<ChatItem>          chatItems;

    public ChatListAdapter(ArrayList<ChatItem> chatItems, OnChatItemListListener listener)
    {
        this.chatItems  = chatItems;
        onChatItemListListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @Bind(R.id.list_item_chat_list_nnetwork_iv)
        public ImageView listItemChatListNnetworkIv;

        @Bind(R.id.list_item_chat_list_new_message_indicator_iv)
        public ImageView listItemChatListNewMessageIndicatorIv;

        @Bind(R.id.list_item_chat_list_name_tv)
        public TextView listItemChatListNameTv;

        @Bind(R.id.list_item_chat_list_jobtitle_tv)
        public TextView listItemChatListJobtitleTv;

        @Bind(R.id.list_item_chat_list_peek_tv)
        public TextView listItemChatListPeekTv;

        @Bind(R.id.list_item_chat_list_date_tv)
        public TextView listItemChatListDateTv;

        @Bind(R.id.list_item_chat_list_count_tv)
        public TextView listItemChatListCountTv;

        @Bind(R.id.list_item_chat_list_right_items_ll)
        public LinearLayout listItemChatListRightItemsLl;

        @Bind(R.id.list_item_chat_list_fl)
        public FrameLayout listItemChatListFl;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_chat_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount()
    {
        return chatItems.size();
    }

    public ChatItem getItem(int position)
    {
        return chatItems.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position)
    {
        final ChatItem item = chatItems.get(position);
        viewHolder.listItemChatListNameTv.setText(item.getName());
        if(item.getLastMessage() != null && !(item.getLastMessage().equalsIgnoreCase("") || item.getLastMessage().length() == 0))
        {
            viewHolder.listItemChatListDateTv.setVisibility(View.VISIBLE);
            viewHolder.listItemChatListDateTv.setText(NewDateUtils.getInstance().formatChatTime(item.getLastMessageDate(), DateUtils.isToday(item.getLastMessageDate() * 1000L)));
        }
        else
        {
            viewHolder.listItemChatListDateTv.setVisibility(View.GONE);
        }
        viewHolder.listItemChatListCountTv.setVisibility(View.VISIBLE);
        viewHolder.listItemChatListNewMessageIndicatorIv.setVisibility(View.VISIBLE);
        UIUtils.setDrawableGlobalTint(viewHolder.listItemChatListNewMessageIndicatorIv);
        UIUtils.setBackgroundDrawableGlobalTint(viewHolder.listItemChatListCountTv);
        viewHolder.listItemChatListCountTv.setText(String.valueOf(item.getNewMessagesCount()));
        if(item.getLastMessage() != null)
        {
            viewHolder.listItemChatListPeekTv.setVisibility(View.VISIBLE);
            viewHolder.listItemChatListPeekTv.setText(item.getLastMessage());
        }
        else
        {
            viewHolder.listItemChatListPeekTv.setVisibility(View.GONE);
        }
        if(item.getNewMessagesCount() > 0)
        {
            viewHolder.listItemChatListCountTv.setVisibility(View.VISIBLE);
            viewHolder.listItemChatListNewMessageIndicatorIv.setVisibility(View.VISIBLE);
            viewHolder.listItemChatListNameTv.setTextColor(Properties.getInstance().getGlobalColor());
            NFontContainer.getInstance().setFont('b', new TextView[]{viewHolder.listItemChatListNameTv});
        }
        else
        {
            viewHolder.listItemChatListCountTv.setVisibility(View.GONE);
            viewHolder.listItemChatListNewMessageIndicatorIv.setVisibility(View.GONE);
            viewHolder.listItemChatListNameTv.setTextColor(viewHolder.listItemChatListNameTv.getContext().getResources().getColor(R.color.text_dark));
            NFontContainer.getInstance().setFont('r', new TextView[]{viewHolder.listItemChatListNameTv});
        }
        viewHolder.listItemChatListFl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onChatItemListListener.onChatItemPressed(position);
            }
        });
        if(!TextUtils.isEmpty(item.getPictureUrl()))
        {
            App.loadImage(viewHolder.listItemChatListNnetworkIv, item.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);
        }
        else
        {
            App.loadImage(viewHolder.listItemChatListNnetworkIv, R.drawable.shape_dark_circle, App.IMAGE_TRANSFORM_TYPE.NONE, true);
        }
    }

    public void setChatItems(ArrayList<ChatItem> chatItems)
    {
        this.chatItems = chatItems;
    }

    public interface OnChatItemListListener
    {
        void onChatItemPressed(int position);
    }
}

package com.zenredor.menu.chat.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.eventbus.ChatSearchEvent;
import com.zenredor.eventbus.ConnectionToUserChangedEvent;
import com.zenredor.menu.MenuFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.ChatItem;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatListFragment extends BasePagerFragment implements SwipeRefreshLayout.OnRefreshListener
{
    private static ChatListFragment             instance;
    private String                              TAG                     = ChatListFragment.class.getSimpleName();

    @Bind(R.id.fragment_chat_list_rv)
    RecyclerView                                fragmentChatListRv;
    private ChatListAdapter                     chatListAdapter;
    private LinearLayoutManager                 layoutManager;
    private SwipeRefreshLayout                  srl;
    @Bind(R.id.fragment_chat_list_pb)
    ProgressBar                                 fragmentChatListPb;
    private int                                 searchPage              = 1;
    private Integer                             page                    = 1;
    @Bind(R.id.fragment_near_by_rv)
    RecyclerView                                fragmentNearByRv;
    private LinearLayout                        mEmptyChatsLl;
    private TextView                            mEmptyChatsTv;
    private EditText                            mSearchEt;
    private String                              searchText              = "";
    private ArrayList<ChatItem>                 searchItems             = new ArrayList<ChatItem>();
    private boolean                             isLoading               = false;
    private boolean                             listEmpty               = false;
    private int                                 totalItemCount;
    private int                                 pastVisiblesItems;
    private int                                 visibleItemCount;
    @Bind(R.id.toolbar_title)
    TextView                                    toolbarTitle;
    @Bind(R.id.search_clear_button)
    ImageButton                                 clearSearchButton;

    public static ChatListFragment              getInstance()
    {
        if(instance == null)
        {
            instance =  new ChatListFragment();
        }
        return instance;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_chat_list;
    }

    @Override
    public void initResources(View rootView)
    {
        ButterKnife.bind(this, rootView);
        MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        layoutManager = new LinearLayoutManager(getActivity());
        fragmentChatListRv.setLayoutManager(layoutManager);
        chatListAdapter = new ChatListAdapter(App.data.getChatItems(), new ChatListAdapter.OnChatItemListListener()
        {
            @Override
            public void onChatItemPressed(int position)
            {
                App.getInstance().getLoggedInUser().setUnreadMessagesCount(App.getInstance().getLoggedInUser().getUnreadMessagesCount() - chatListAdapter.getItem(position).getNewMessagesCount());
                if (App.getInstance().getLoggedInUser().getUnreadMessagesCount() == 0)
                {
                   MenuFragment.toggleUnreadIndicator(false);
                }
                chatListAdapter.getItem(position).setLastMessageIsRead(0);
                chatListAdapter.getItem(position).setNewMessagesCount(0);
                getMainFragmentActivity().showChatDialog(chatListAdapter.getItem(position), false);
                chatListAdapter.notifyDataSetChanged();
            }
        });
        fragmentChatListRv.setAdapter(chatListAdapter);
        fragmentChatListRv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount && !listEmpty && !isLoading)
                    {
                        fragmentChatListPb.setVisibility(View.VISIBLE);
                        page++;
                        searchPage++;
                        if(mSearchEt.getText().length() == 0)
                        {
                            getData();
                        }
                        else
                        {
                            getSearchData();
                        }
                    }
                }
            }
        });
        srl = (SwipeRefreshLayout)rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        srl.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryLight, R.color.theme_yellow);
        mEmptyChatsLl = (LinearLayout) rootView.findViewById(R.id.chats_empty_view);
        mEmptyChatsTv = (TextView) rootView.findViewById(R.id.chats_empty_view_tv);
        mSearchEt = (EditText) rootView.findViewById(R.id.chat_list_search_et);
        mSearchEt.setHint(App.data.getTranslation().chatListSearchHint);
        mEmptyChatsTv.setText(App.data.getTranslation().emptyChatListDescription);
        toolbarTitle.setText(App.data.getTranslation().conversationTitle);
        NFontContainer.setFont(App.latoRegular, new TextView[]{mEmptyChatsTv});
        NFontContainer.setFont(App.latoBold, new TextView[]{toolbarTitle});
        mSearchEt.addTextChangedListener(new TextWatcher()
        {
            private Timer timer = new Timer();
            private final long DELAY = 400; // milliseconds

            @Override
            public void afterTextChanged(final Editable s)
            {
                if(s.toString().trim().length() == 0)
                {
                    getData();
                }
                else
                {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule( new TimerTask(){
                        @Override
                        public void run() {
                            mSearchEt.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    searchText = s.toString().trim();
                                    searchPage = 1;
                                    getSearchData();
                                }
                            });
                        }

                    }, DELAY );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                searchPage = 1;
                clearSearchButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                NLog.d(TAG, "actionId: " + actionId);
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchText = mSearchEt.getText().toString().trim();
                    searchPage = 1;
                    getSearchData();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.search_clear_button)
    public void clearSearch(View view)
    {
        mSearchEt.getText().clear();
    }

    @Override
    public void setFragment()
    {
        page = 1;
        searchPage = 1;
        getData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateChatsReceiver, new IntentFilter("UPDATE_CHAT_LIST"));
        getData();
    }

    private BroadcastReceiver                   mUpdateChatsReceiver    = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
         {
            getData();
        }
    };

    public void getData()
    {
        if(isLoading)
        {
            srl.setRefreshing(false);
            return;
        }
        isLoading = true;
        if(srl != null) srl.setRefreshing(true);
        RetrofitApi.getInstance().getApiInterface().getChatList(page).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseArrayModel<ChatItem>>()
        {
            @Override
            public void onCompleted()
            {
                if(srl != null && fragmentChatListPb != null) getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        srl.setRefreshing(false);
                        fragmentChatListPb.setVisibility(View.GONE);
                    }
                });
                isLoading = false;
            }

            @Override
            public void onError(Throwable e)
            {
                Log.e(TAG, String.valueOf(e.getMessage()), e);
                isLoading = false;
                if(srl != null && fragmentChatListPb != null) getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        srl.setRefreshing(false);
                        fragmentChatListPb.setVisibility(View.GONE);
                    }
                });
                if (App.data.getChatItems().size() == 0 || mEmptyChatsLl == null)
                {
                    mEmptyChatsLl.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmptyChatsLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNext(BaseArrayModel<ChatItem> chatItemBaseArrayModel)
            {
                if (getActivity() == null)
                {
                    mEmptyChatsLl.setVisibility(View.VISIBLE);
                    return;
                }
                if(page == 1)
                {
                    App.data.getChatItems().clear();
                }
                App.data.getChatItems().addAll(chatItemBaseArrayModel.data);
                int unreadChats = 0;
                for(ChatItem ci : App.data.getChatItems())
                {
                    unreadChats += ci.getNewMessagesCount();
                }
                App.getInstance().getLoggedInUser().setUnreadMessagesCount(unreadChats);
                if(unreadChats == 0)
                {
                    MenuFragment.toggleUnreadIndicator(false);
                }
                else
                {
                    MenuFragment.toggleUnreadIndicator(true);
                }
                if (App.data.getChatItems().size() == 0 || mEmptyChatsLl == null)
                {
                    mEmptyChatsLl.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmptyChatsLl.setVisibility(View.GONE);
                }
                chatListAdapter.setChatItems(App.data.getChatItems());
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh()
    {
        page = 1;
        searchPage = 1;
        getData();
    }

    @Override
    public void onPageSelected()
    {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        MenuFragment.toggleUnreadIndicator(false);
        mixpanel.track("Chats - Arrived");
        mixpanel.timeEvent("Chats - Time Spent");
        getData();
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateChatsReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if(mUpdateChatsReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateChatsReceiver);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        mixpanel.track("Chats - Time Spent");
        super.onDestroy();
    }

    @Subscribe
    public void onChatSearch(ChatSearchEvent chatSearchEvent)
    {
        searchPage = 1;
        searchText = chatSearchEvent.getText();
        getSearchData();
    }

    public void getSearchData()
    {
        if(isLoading)
        {
            return;
        }
        isLoading = true;
        RetrofitApi.getInstance().getApiInterface().getChatSearchList(searchText, searchPage).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseArrayModel<ChatItem>>()
        {
            @Override
            public void onCompleted()
            {
                if(srl != null) srl.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onError(Throwable e)
            {
                NLog.e(TAG, e.getMessage());
                isLoading = false;
            }

            @Override
            public void onNext(BaseArrayModel<ChatItem> chatItemBaseArrayModel)
            {
                if(searchPage == 1)
                {
                    searchItems = new ArrayList<ChatItem>();
                }
                searchItems.addAll(chatItemBaseArrayModel.data);
                chatListAdapter.setChatItems(searchItems);
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Subscribe
    public void onUserConnectionsChanged(ConnectionToUserChangedEvent connectionToUserChangedEvent)
    {
        getData();
    }
}

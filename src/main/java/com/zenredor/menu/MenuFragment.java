package com.zenredor.menu;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.eventbus.action.ActionCloseFirstTimeScheduleOverlayEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.NotificationsListFragment;
import com.zenredor.fragments.ScheduleFragment;
import com.zenredor.fragments.UserfeedFragment;
import com.zenredor.menu.chat.list.ChatListFragment;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.tutorial.TutorialFragment;
import com.zenredor.util.TutorialManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The main screen: a pager of the PAGE_* pages with a row of tabs below it. Only the page shown is
 * resumed, so each page loads its data when it is shown. The chats tab shows a dot while messages
 * are unread, the schedule tab one while meetings wait for the user. The tutorial cards and the
 * schedule's first-time overlay show over the pages. The static methods act on the menu on screen.
 */
public class MenuFragment extends BaseFragmentNew {

    // Not the name of the menu's back stack entry, which popping to this tag would remove.
    public static final String TAG = MenuFragment.class.getSimpleName();

    public static final int PAGE_SWIPE = 0;
    public static final int PAGE_CHATS = 1;
    public static final int PAGE_SCHEDULE = 2;
    public static final int PAGE_HOME = 3;
    public static final int PAGE_NOTIFICATIONS = 4;
    public static final int PAGE_MORE = 5;

    private static MenuFragment instance;
    private static boolean unreadMessages;
    private static boolean meetingsToAnswer;

    @Bind(R.id.menu_view_pager)
    ViewPager menuViewPager;
    @Bind({R.id.menu_swipe_tab, R.id.menu_chats_tab, R.id.menu_schedule_tab, R.id.menu_home_tab, R.id.menu_notifications_tab, R.id.menu_more_tab})
    List<TextView> menuTabs;
    @Bind(R.id.menu_chats_indicator_v)
    View menuChatsIndicatorV;
    @Bind(R.id.menu_schedule_indicator_v)
    View menuScheduleIndicatorV;
    @Bind(R.id.menu_schedule_overlay_fl)
    View menuScheduleOverlayFl;
    @Bind(R.id.menu_tutorial_fl)
    View menuTutorialFl;

    private NotificationsListFragment notificationsListFragment = new NotificationsListFragment();

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_menu;
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        instance = this;
        new OverlayController(menuScheduleOverlayFl);

        menuViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Fragment page = getMenuViewPagerItem(position);
                // A page that an earlier menu still holds is taken from it first.
                if (page.isAdded() && page.getParentFragmentManager() != getChildFragmentManager())
                    page.getParentFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
                return page;
            }

            @Override
            public int getCount() {
                return menuTabs.size();
            }
        });
        menuViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
        pageSelected(menuViewPager.getCurrentItem());

        unreadMessages = App.data.getUser() != null && App.data.getUser().getUnreadMessagesCount() > 0;
        showIndicators();
    }

    /** The page shown has its own banner: the menu shows none over it. */
    @Override
    public void showNoConnectionView() {
    }

    @Override
    public void showOnlineConnectionView() {
    }

    /** Opens the event that a referral link named, if there is one. */
    @Override
    public void setFragment() {
        getMainFragmentActivity().openCommunity();
    }

    public Fragment getMenuViewPagerItem(int position) {
        switch (position) {
            case PAGE_SWIPE:
                return SwipeFragment.getInstance();
            case PAGE_CHATS:
                return ChatListFragment.getInstance();
            case PAGE_SCHEDULE:
                return ScheduleFragment.getInstance();
            case PAGE_HOME:
                return UserfeedFragment.getInstance();
            case PAGE_NOTIFICATIONS:
                return notificationsListFragment;
            default:
                return MoreFragment.getInstance();
        }
    }

    private void pageSelected(int position) {
        for (int i = 0; i < menuTabs.size(); i++) {
            menuTabs.get(i).setSelected(i == position);
        }
        Fragment page = getMenuViewPagerItem(position);
        if (page instanceof BasePagerFragment && page.getView() != null)
            ((BasePagerFragment) page).onPageSelected();
        menuScheduleOverlayFl.setVisibility(position == PAGE_SCHEDULE && App.data.isFirstTimeOnMeetings() ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.menu_swipe_tab, R.id.menu_chats_tab, R.id.menu_schedule_tab, R.id.menu_home_tab, R.id.menu_notifications_tab, R.id.menu_more_tab})
    public void onTabClicked(View tab) {
        menuViewPager.setCurrentItem(menuTabs.indexOf(tab));
    }

    public static void setCurrentPage(int page) {
        if (instance != null && instance.getView() != null)
            instance.menuViewPager.setCurrentItem(page);
    }

    public static void toggleUnreadIndicator(boolean show) {
        unreadMessages = show;
        if (instance != null)
            instance.showIndicators();
    }

    public static void toggleMeetingIndicator(boolean show) {
        meetingsToAnswer = show;
        if (instance != null)
            instance.showIndicators();
    }

    private void showIndicators() {
        // Also called from initResources, before getView() is set.
        if (menuChatsIndicatorV == null) {
            return;
        }
        menuChatsIndicatorV.setVisibility(unreadMessages ? View.VISIBLE : View.GONE);
        menuScheduleIndicatorV.setVisibility(meetingsToAnswer ? View.VISIBLE : View.GONE);
    }

    /** Called by SwipeFragment once it has tutorial cards that the user has not seen. */
    public void showTutorial() {
        if (getView() == null || getChildFragmentManager().findFragmentById(R.id.menu_tutorial_fl) != null) {
            return;
        }
        menuTutorialFl.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().add(R.id.menu_tutorial_fl, new TutorialFragment()).commitAllowingStateLoss();
    }

    /** Called by TutorialFragment when its last card is swiped away. */
    public void removeTutorial() {
        Fragment tutorial = getChildFragmentManager().findFragmentById(R.id.menu_tutorial_fl);
        if (tutorial != null)
            getChildFragmentManager().beginTransaction().remove(tutorial).commitAllowingStateLoss();
        if (getView() != null)
            menuTutorialFl.setVisibility(View.GONE);
        TutorialManager.setTutorialSeen(getActivity());
    }

    @Subscribe
    public void onScheduleOverlayClosed(ActionCloseFirstTimeScheduleOverlayEvent event) {
        if (getView() != null)
            menuScheduleOverlayFl.setVisibility(View.GONE);
    }
}

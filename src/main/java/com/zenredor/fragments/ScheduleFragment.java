/*
 * Shows a two-tab screen, "my schedule" and "event program", by switching a ViewSwitcher between
 * its child 0 and child 1; a search-and-filter bar and a no-results overlay belong to the program
 * tab only. retrieveData reads the arguments that initResources later uses to pick the starting
 * tab and to hide the tab strip, and initResources also decides whether the program tab is offered
 * at all. Event-bus subscribers react to program availability, open and filter actions and search
 * results, while the SearchAndFilterListener callbacks open the filter screen, toggle the overlay
 * and clear filters. One shared instance is handed out by getInstance.
 */
package com.zenredor.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.EventProgramAvailableEvent;
import com.zenredor.eventbus.NoEventProgramEvent;
import com.zenredor.eventbus.action.ActionDoEventProgramFilterEvent;
import com.zenredor.eventbus.action.ActionOpenEventProgramEvent;
import com.zenredor.eventbus.search.SearchCompleteNoResultsEvent;
import com.zenredor.eventbus.search.SearchCompleteWithResultsEvent;
import com.zenredor.ui.SearchAndFilterView;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

public class ScheduleFragment extends BaseFragmentNew implements SearchAndFilterView.SearchAndFilterListener {

    /**
     * Argument keys read in retrieveData: a boolean that hides the tab strip and an int tab index
     * where 1 means the event program.
     */
    public static final String ARGS_HIDE_TABS = "ARGS_HIDE_TABS";
    public static final String ARGS_DEFAULT_TAB_TO_OPEN = "ARGS_DEFAULT_TAB_TO_OPEN";

    /**
     * Created on the first getInstance call and returned on every later call, so the same fragment
     * object, with its argument fields, is reused.
     */
    private static ScheduleFragment instance;
    @Bind(R.id.view_switcher) ViewSwitcher viewSwitcher;
    @Bind(R.id.my_schedule_button) Button myScheduleButton;
    @Bind(R.id.event_program_button) Button eventProgramButton;
    @Bind(R.id.shedule_tabs_сontainer) View sheduleTabsContainer;
    @Bind(R.id.timezone_container) View timezoneContainer;
    @Bind(R.id.timezone_value) TextView timezoneValue;
    @Bind(R.id.timezone_label) TextView timezoneLabel;
    @Bind(R.id.search_and_filter_view_switcher) SearchAndFilterView searchAndFilterViewSwitcher;
    @Bind(R.id.schedule_search_overlay) View scheduleSearchOverlay;

    private boolean shouldHideTabs;
    private int defaultTabToOpen;
    /**
     * Holds the my-schedule button's background while hideEventProgram has removed it, so
     * showEventProgram can put it back.
     */
    private Drawable myScheduleBackground;

    public static ScheduleFragment getInstance() {
        if (instance == null) {
            instance = new ScheduleFragment();
        }
        return instance;
    }

    @Override
    public void initResources(View v) {

        myScheduleButton.setText(App.data.getTranslation().scheduleButtonsMySchedule);
        eventProgramButton.setText(App.data.getTranslation().scheduleButtonsEventProgram);
        timezoneLabel.setText(App.data.getTranslation().allEventsTimezoneLabel);

        NFontContainer.setFont(App.latoBold, myScheduleButton, eventProgramButton, timezoneValue);
        NFontContainer.setFont(App.latoRegular, timezoneLabel);

        UIUtils.setBackgroundDrawableGlobalTint(myScheduleButton);
        UIUtils.setBackgroundDrawableGlobalTint(eventProgramButton);

        myScheduleButton.setTextColor(UIUtils.getTextGlobalColorList());
        eventProgramButton.setTextColor(UIUtils.getTextGlobalColorList());

        myScheduleButton.setTextColor(Color.WHITE);
        eventProgramButton.setTextColor(Properties.getInstance().getGlobalColor());

        // Stays hidden until eventProgramClick makes it visible.
        searchAndFilterViewSwitcher.setVisibility(View.GONE);

        // The timezone row is made visible only here; it shows the display name of the device's
        // default time zone.
        if(App.shouldShowMeetingTimeInLocalTimezone()) {

            timezoneContainer.setVisibility(View.VISIBLE);
            timezoneValue.setText(TimeZone.getDefault().getDisplayName());
        }

        // The event handlers ignore their event argument, so they are called directly with null.
        // Program visibility is settled before the tab is chosen below because myScheduleClick
        // picks its text colour from eventProgramButton's visibility: with an empty program the
        // button is GONE, so the lone my-schedule title gets the global colour instead of white.
        if (App.data.isEventProgramEmpty()) {

            hideEventProgram(null);
        } else {

            showEventProgram(null);
        }

        // Any value other than 1, including the default 0, opens my schedule.
        if (defaultTabToOpen == 1) {

            eventProgramClick(null);
        } else {

            myScheduleClick(null);
        }

        if (shouldHideTabs) {

            sheduleTabsContainer.setVisibility(View.GONE);
        } else {

            sheduleTabsContainer.setVisibility(View.VISIBLE);
        }

        // The bar starts on its second child, and its filter UI is refreshed to match the current
        // filter values.
        searchAndFilterViewSwitcher.setSearchAndFilterListener(this);
        searchAndFilterViewSwitcher.setDisplayedChild(1);
        searchAndFilterViewSwitcher.refreshFilterUI();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_schedule;
    }

    @Override
    protected void retrieveData(Bundle args) {
        super.retrieveData(args);
        // args is dereferenced here, so the fragment needs a non-null arguments Bundle; missing
        // keys fall back to tabs shown and tab 0.
        shouldHideTabs = args.getBoolean(ARGS_HIDE_TABS, false);
        defaultTabToOpen = args.getInt(ARGS_DEFAULT_TAB_TO_OPEN, 0);
    }

    /**
     * The selected tab's button is disabled so it cannot be tapped again, and its text turns
     * white (the global colour while it stands alone as a title). Search belongs to the event
     * program only, so the bar, the overlay and the keyboard are all put away here.
     */
    @OnClick(R.id.my_schedule_button)
    public void myScheduleClick(View v) {

        myScheduleButton.setEnabled(false);
        eventProgramButton.setEnabled(true);

        myScheduleButton.setTextColor(eventProgramButton.getVisibility() == View.GONE ? Properties.getInstance().getGlobalColor() : Color.WHITE);
        eventProgramButton.setTextColor(Properties.getInstance().getGlobalColor());

        // Child 0 is the my-schedule page; child 1 is the event program.
        viewSwitcher.setDisplayedChild(0);
        searchAndFilterViewSwitcher.setVisibility(View.GONE);
        hideSearchOverlay();
        hideKeyboard();
    }

    /**
     * Mirror of myScheduleClick that shows the search bar instead of hiding it and leaves the
     * overlay as it is. v is never read, so initResources and onShowEventProgramAction call it
     * with null.
     */
    @OnClick(R.id.event_program_button)
    public void eventProgramClick(View v) {

        myScheduleButton.setEnabled(true);
        eventProgramButton.setEnabled(false);

        eventProgramButton.setTextColor(Color.WHITE);
        myScheduleButton.setTextColor(Properties.getInstance().getGlobalColor());

        viewSwitcher.setDisplayedChild(1);
        searchAndFilterViewSwitcher.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    /**
     * Turns the my-schedule button into a plain title: the program button is removed, the
     * my-schedule button loses its background and clickability, and the switcher returns to child
     * 0. The background is saved only when non-null, so a second call, which finds it already
     * null, keeps the saved drawable instead of overwriting it with null.
     */
    @Subscribe
    public void hideEventProgram(NoEventProgramEvent ev) {

        eventProgramButton.setVisibility(View.GONE);
        if (myScheduleButton.getBackground() != null) {
            myScheduleBackground = myScheduleButton.getBackground();
        }
        myScheduleButton.setBackground(null);
        myScheduleButton.setTextColor(Properties.getInstance().getGlobalColor());
        myScheduleButton.setClickable(false);
        viewSwitcher.setDisplayedChild(0);
    }

    /**
     * Restores visibility and the background and clickable state changed by hideEventProgram.
     */
    @Subscribe
    public void showEventProgram(EventProgramAvailableEvent ev) {

        eventProgramButton.setVisibility(View.VISIBLE);
        // The restore runs only when the background is absent and one was saved, so a call when
        // nothing was hidden, as from initResources with a non-empty program, leaves the
        // background untouched; white text is reapplied only when my schedule is the selected,
        // disabled tab.
        if (myScheduleButton.getBackground() == null && myScheduleBackground != null) {
            myScheduleButton.setBackground(myScheduleBackground);
            if (!myScheduleButton.isEnabled()) {
                myScheduleButton.setTextColor(Color.WHITE);
            }
        }
        myScheduleButton.setClickable(true);
    }

    /**
     * An action event from elsewhere brings the program tab to the front exactly as a tap would.
     */
    @Subscribe
    public void onShowEventProgramAction(ActionOpenEventProgramEvent event) {

        eventProgramClick(null);
    }

    /**
     * Redraws the bar's filter state after a filter action.
     */
    @Subscribe
    public void onEventProgramFilter(ActionDoEventProgramFilterEvent event) {

        searchAndFilterViewSwitcher.refreshFilterUI();
    }

    /**
     * The overlay is shown for an empty search result and hidden again once a search returns
     * results.
     */
    @Subscribe
    public void onEmptySearchResults(SearchCompleteNoResultsEvent ev) {

        showSearchOverlay();
    }

    @Subscribe
    public void onSearchWithResults(SearchCompleteWithResultsEvent ev) {

        hideSearchOverlay();
    }

    private void showSearchOverlay() {

        scheduleSearchOverlay.setVisibility(View.VISIBLE);
    }

    private void hideSearchOverlay() {

        scheduleSearchOverlay.setVisibility(View.GONE);
    }

    /**
     * Intentionally left without a body.
     */
    @Override
    public void setFragment() {
    }

    /**
     * Opens the filter screen with an empty argument bundle; the two "Bottom" strings are handed
     * to addFragment alongside the class name used as its tag.
     */
    @Override
    public void onFiltersClick() {

        EventFilterFragment filterFragment = new EventFilterFragment();
        Bundle args = new Bundle();
        getMainFragmentActivity().addFragment(filterFragment, args, EventFilterFragment.class.getName(), "Bottom", "Bottom");
    }

    @Override
    public void onSearchClick() {

        showSearchOverlay();
    }

    @Override
    public void onClearFilters() {

        // Only the stored filter values in App.data are cleared here; the bar is not refreshed in
        // this method.
        App.data.clearAllFilterValues();
    }

    @Override
    public void onSearchCancel() {

        hideSearchOverlay();
        hideKeyboard();
    }
}

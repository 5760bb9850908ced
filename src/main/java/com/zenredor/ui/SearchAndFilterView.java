/*
 * A search-and-filter bar that inflates its own layout, binds its children and uses
 * topViewSwitcher to switch between a button row and a search field. Typed text of three or more
 * characters is posted on the default EventBus, either as a program search that also clears all
 * filter values or as a list search. isOfflineFilter decides which of these is used, and it also
 * picks the hint text and the filter count source. Button clicks go to an optional
 * SearchAndFilterListener, which every handler checks for null first. Translations and filter
 * counts come from the shared App.data.
 */
package com.zenredor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionEventProgramSearchEvent;
import com.zenredor.eventbus.action.ActionHideKeyboard;
import com.zenredor.eventbus.action.ActionListSearchEvent;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnEditorActionListener so that the keyboard's search action on scheduleSearchEdit is
 * routed to onEditorAction.
 */
public class SearchAndFilterView extends ViewSwitcher implements TextView.OnEditorActionListener {

    @Bind(R.id.top_view_switcher) ViewSwitcher topViewSwitcher;
    @Bind(R.id.view_switcher_search_clear_filters) ViewSwitcher viewSwitcherSearchClearFilters;
    @Bind(R.id.progress) ProgressBar progressBar;
    @Bind(R.id.schedule_search_cancel_button) TextView scheduleButtonSearchCancel;
    @Bind(R.id.schedule_button_search) TextView scheduleButtonSearch;
    @Bind(R.id.schedule_button_filters) TextView scheduleButtonFilters;
    @Bind(R.id.schedule_button_clear_filters) TextView clearFiltersButton;
    @Bind(R.id.schedule_search_edit) TextView scheduleSearchEdit;
    @Bind(R.id.filter_value_count) TextView filterValuesCount;
    @Bind(R.id.schedule_clear_search) ImageButton clearSearchTextButton;

    /**
     * May stay null. Each call site guards it, so the view works without a listener.
     */
    private SearchAndFilterListener searchAndFilterListener;

    /**
     * Defaults to true. setOfflineFilter rebuilds the hint but does not call refreshFilterUI, so
     * the badge keeps the old count source until the next refresh.
     */
    private boolean isOfflineFilter = true;

    public SearchAndFilterView(Context context) {
        super(context);
        init();
    }

    public SearchAndFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {

        // Inflation must come before ButterKnife.bind, because the bound ids live in the inflated
        // children and required lookups would otherwise fail.
        inflate(getContext(), R.layout.layout_search_and_filter_view, this);
        ButterKnife.bind(this);

        scheduleButtonFilters.setText(App.data.getTranslation().scheduleButtonFilters);
        scheduleButtonSearch.setText(App.data.getTranslation().scheduleButtonSearch);
        scheduleButtonSearchCancel.setText(App.data.getTranslation().utilCancel);
        clearFiltersButton.setText(App.data.getTranslation().scheduleClearFilters);

        NFontContainer.setFont(App.latoBold, new TextView[]{scheduleButtonFilters, scheduleButtonSearch, clearFiltersButton});

        UIUtils.setCompoundDrawablesGlobalTint(scheduleButtonFilters);
        UIUtils.setCompoundDrawablesGlobalTint(scheduleButtonSearch);

        createHintForSearch();

        // Gaining focus is the only case that left-aligns the text. Losing focus leaves it
        // unchanged; only onSearchCancel centers it again.
        scheduleSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    scheduleSearchEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }

            }
        });

        scheduleSearchEdit.addTextChangedListener(new SearchTextWatcher());
        scheduleSearchEdit.setOnEditorActionListener(this);
    }


    /**
     * Builds the hint as a space drawn as the tinted search icon, then a space, then the
     * translated hint chosen by isOfflineFilter.
     */
    private void createHintForSearch() {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(" ");

        // mutate keeps the tint below from changing other users of the same drawable.
        Drawable d = getContext().getDrawable(R.drawable.event_search_icon).mutate();
        // An ImageSpan draws nothing sensible without bounds, so the icon is sized to its
        // intrinsic width and height.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        UIUtils.setDrawableTint(d, UIUtils.lighten(getResources().getColor(R.color.greyish_purple), 0.3));

        ImageSpan span1 = new ImageSpan(d);
        // The span covers range 0 to 1, the single space just appended, which the icon replaces.
        builder.setSpan(span1, builder.length() - 1, builder.length(), 0);
        builder.append(" ");

        if (isOfflineFilter) {
            builder.append(App.data.getTranslation().scheduleSearchHint);
        } else {
            builder.append(App.data.getTranslation().listFiltersSearchHintGeneric);
        }

        scheduleSearchEdit.setHint(builder);
    }


    @OnClick(R.id.schedule_button_search_container)
    public void onSearchClick(View v) {

        // Child 1 of topViewSwitcher holds the search field. Requesting focus also fires the focus
        // listener that left-aligns the text.
        topViewSwitcher.setDisplayedChild(1);

        scheduleSearchEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(scheduleSearchEdit, InputMethodManager.SHOW_IMPLICIT);

        if (searchAndFilterListener != null)
            searchAndFilterListener.onSearchClick();
    }

    @OnClick(R.id.schedule_clear_search)
    public void onSearchTextClear(View v) {
        // Clearing the text runs onTextChanged with length 0, which hides the clear button and
        // posts no search. The null event that follows resets any program search, while the bar
        // stays in search mode.
        scheduleSearchEdit.setText("");
        EventBus.getDefault().post(new ActionEventProgramSearchEvent(null));

        if (searchAndFilterListener != null)
            searchAndFilterListener.onSearchCancel();
    }

    @OnClick(R.id.schedule_search_cancel_button)
    public void onSearchCancel(View v) {

        // Center the hint text
        scheduleSearchEdit.setGravity(Gravity.CENTER);

        topViewSwitcher.setDisplayedChild(0);
        // The reset is posted before the text is cleared; clearing then hides the clear button
        // through the watcher.
        EventBus.getDefault().post(new ActionEventProgramSearchEvent(null));

        scheduleSearchEdit.setText("");

        if (searchAndFilterListener != null)
            searchAndFilterListener.onSearchCancel();
    }

    /**
     * Examples: a count of 0 hides the badge and shows child 0 of viewSwitcherSearchClearFilters,
     * and a count of 4 shows the badge "4" and child 1.
     */
    public void refreshFilterUI() {

        int selectedFilters = isOfflineFilter ?
                App.data.getSelectedFilterValuesCount() :
                App.data.getTotalSelectedListFiltersCount();

        if (selectedFilters == 0) {
            filterValuesCount.setVisibility(View.GONE);
            viewSwitcherSearchClearFilters.setDisplayedChild(0);
        } else {
            // Concatenating with "" passes a String, so setText does not treat the int as a
            // resource id.
            filterValuesCount.setText("" + selectedFilters);
            filterValuesCount.setVisibility(View.VISIBLE);
            UIUtils.setBackgroundDrawableGlobalTint(filterValuesCount);

            viewSwitcherSearchClearFilters.setDisplayedChild(1);
        }
    }

    @OnClick(R.id.schedule_button_filters_container)
    public void onFiltersClick(View v) {

        if (searchAndFilterListener != null)
            searchAndFilterListener.onFiltersClick();
    }

    @OnClick(R.id.schedule_button_clear_filters)
    public void onClearFilters() {

        // The listener runs before refreshFilterUI, so the badge reflects any change it makes to
        // App.data. The null program search is posted whatever isOfflineFilter is.
        if (searchAndFilterListener != null)
            searchAndFilterListener.onClearFilters();

        refreshFilterUI();

        EventBus.getDefault().post(new ActionEventProgramSearchEvent(null));
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void setSearchAndFilterListener(SearchAndFilterListener searchAndFilterListener) {
        this.searchAndFilterListener = searchAndFilterListener;
    }

    public void setOfflineFilter(boolean isOfflineFilter) {
        this.isOfflineFilter = isOfflineFilter;
        createHintForSearch();
    }

    public String getSearchText() {
        return scheduleSearchEdit.getText().toString();
    }

    public boolean hasSearchText() {
        // Returns false for an empty field.
        return !TextUtils.isEmpty(scheduleSearchEdit.getText().toString());
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        if (i == EditorInfo.IME_ACTION_SEARCH) {

            EventBus.getDefault().post(new ActionHideKeyboard());
            EventBus.getDefault().post(new ActionListSearchEvent(textView.getText().toString()));

            return true;
        }

        return false;
    }


    /**
     * onSearchCancel is called both when the text is cleared and when search mode is cancelled.
     */
    public interface SearchAndFilterListener {
        void onSearchClick();

        void onSearchCancel();

        void onFiltersClick();

        void onClearFilters();
    }

    // -----------------------------------------------------------------------------
    //
    // SearchTextWatcher
    //
    // -----------------------------------------------------------------------------

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {

            if (charSequence.length() >= 3) {
                doSearch(charSequence.toString());
            }

            clearSearchTextButton.setVisibility(charSequence.length() > 0 ?
                    View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        /**
         * The offline path clears all filter values after posting the search and then refreshes
         * the badge, so a text search and selected filters do not coexist. The other path posts
         * only a list search.
         */
        private void doSearch(String charSequence) {

            if (isOfflineFilter) {
                EventBus.getDefault().post(new ActionEventProgramSearchEvent(charSequence));

                App.data.clearAllFilterValues();
                refreshFilterUI();
            } else {
                EventBus.getDefault().post(new ActionListSearchEvent(charSequence));
            }
        }
    }

}

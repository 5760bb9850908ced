/*
 * Filter screen for lists. initResources appends App.data's available filters and then its facets
 * to one list, skipping either when it is null, and adds a ListFilterBlockView for each entry in
 * that order. Bus handlers mark changes, and scroll to a block when asked. Clear empties
 * App.data's selections and makes every block refresh. onStop posts ActionDoListFilterEvent once
 * if anything changed, then resets the flag.
 */
package com.zenredor.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionDoListFilterEvent;
import com.zenredor.eventbus.action.ActionScrollToFilterBlock;
import com.zenredor.eventbus.filters.SearchForFilterValuesCancelledEvent;
import com.zenredor.eventbus.filters.SearchForFilterValuesStartedEvent;
import com.zenredor.eventbus.filters.SelectedListFiltersChangedEvent;
import com.zenredor.ui.ListFilterBlockView;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.models.IFilter;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The filters and facets of the list shown, as the list loaded them into App.data, one
 * ListFilterBlockView each. The blocks store the choices in App.data; when the screen closes after
 * a change, ActionDoListFilterEvent makes the list search the server again with them.
 */
public class ListFilterFragment extends BaseFragmentNew {

    private ScrollView scrollView;
    private ViewGroup filterContainer;
    /**
     * Set by clear and by the two change events; only onStop reads and resets it.
     */
    private boolean changed;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_filters;
    }

    @Override
    public void initResources(View v) {
        super.initResources(v);
        Translation translation = App.data.getTranslation();
        TextView title = (TextView) v.findViewById(R.id.filter_title_tv);
        TextView clear = (TextView) v.findViewById(R.id.filter_clear_tv);
        TextView done = (TextView) v.findViewById(R.id.filter_done_tv);
        title.setText(translation.scheduleButtonFilters);
        clear.setText(translation.scheduleClearFilters);
        done.setText(translation.apptourDone);
        NFontContainer.setFont(App.latoBold, title, clear, done);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.data.clearSelectedListFilters();
                changed = true;
                // Every child is a ListFilterBlockView, since only those are added to the
                // container, so the cast holds; each block reloads its values after the clear.
                for (int i = 0; i < filterContainer.getChildCount(); i++) {
                    ((ListFilterBlockView) filterContainer.getChildAt(i)).refreshFilterValues();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popActivityBackStack();
            }
        });

        scrollView = (ScrollView) v.findViewById(R.id.filter_sv);
        filterContainer = (ViewGroup) v.findViewById(R.id.filter_container);
        // Filters come first and facets after, so the blocks appear in that order; when both lists
        // are null the screen shows no blocks.
        List<IFilter> filters = new ArrayList<>();
        if (App.data.getAvailableFilters() != null) {
            filters.addAll(App.data.getAvailableFilters());
        }
        if (App.data.getAvailableFacets() != null) {
            filters.addAll(App.data.getAvailableFacets());
        }
        for (IFilter filter : filters) {
            filterContainer.addView(new ListFilterBlockView(getContext(), filter));
        }
    }

    @Override
    public void setFragment() {
    }

    @Subscribe
    public void onSelectionChanged(SelectedListFiltersChangedEvent event) {
        changed = true;
    }

    /**
     * A block's own clear button drops its choices too.
     */
    @Subscribe
    public void onValueSearchCancelled(SearchForFilterValuesCancelledEvent event) {
        changed = true;
    }

    @Subscribe
    public void onScrollToBlock(ActionScrollToFilterBlock event) {
        // getTop is the block's offset inside its parent and is used as the scroll position.
        scrollView.smoothScrollTo(0, event.getFilterBlock().getTop());
    }

    @Subscribe
    public void onValueSearchStarted(SearchForFilterValuesStartedEvent event) {
        // Starting a value search brings its block into view the same way a scroll request does.
        scrollView.smoothScrollTo(0, event.getFilterBlock().getTop());
    }

    @Override
    public void onStop() {
        // Resetting before posting means a later stop with no new changes posts nothing.
        if (changed) {
            changed = false;
            EventBus.getDefault().post(new ActionDoListFilterEvent());
        }
        super.onStop();
    }
}

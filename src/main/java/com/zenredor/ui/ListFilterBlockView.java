/*
 * Renders one list or facet filter as a collapsible block of checkbox rows, with an optional
 * search box and clear buttons. The selected values are kept in App.data, not in the view: a row
 * click toggles the value there, and refreshFilterValues rebuilds every row from the current value
 * list and that stored selection. currentFilterValueList holds either all of the filter's values
 * or the result from SearchTextWatcher, and each refresh sorts it so selected values come first.
 * Changes are posted on the default EventBus: search started or cancelled, selection changed, and
 * a request to scroll to this block when it expands.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionScrollToFilterBlock;
import com.zenredor.eventbus.filters.SearchForFilterValuesCancelledEvent;
import com.zenredor.eventbus.filters.SearchForFilterValuesStartedEvent;
import com.zenredor.eventbus.filters.SelectedListFiltersChangedEvent;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.AvailableFilterFacet;
import com.zenredor.util.retrofit.models.IFilter;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListFilterBlockView extends ViewSwitcher implements View.OnClickListener {

    @Bind(R.id.filter_items_container) ViewGroup itemsContainer;
    @Bind(R.id.filter_item_selection_text) TextView selectionText;
    @Bind(R.id.filter_item_name) TextView filterName;
    @Bind(R.id.filter_arrow_icon) ImageView arrowIcon;
    @Bind(R.id.search_edit) EditText searchEdit;
    @Bind(R.id.search_outer_container) View searchOuterContainer;
    @Bind(R.id.filter_clear_button) TextView filtersClearButton;

    /**
     * Either an AvailableFilter or an AvailableFilterFacet; every branch below treats anything
     * that is not an AvailableFilter as a facet.
     */
    private IFilter availableFilter;
    /**
     * The values the rows are built from, either the full filter list or a search subset; it is
     * reordered in place on each refresh.
     */
    private List<AvailableFilter.FilterValue> currentFilterValueList;

    public ListFilterBlockView(Context context) {
        super(context);
        init();
    }

    public ListFilterBlockView(Context context, IFilter availableFilterIn) {
        super(context);
        this.availableFilter = availableFilterIn;
        init();
    }

    public ListFilterBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without a filter (the context and XML constructors) the block stays empty.
        if (availableFilter == null) {
            return;
        }
        inflate(getContext(), R.layout.layout_list_filter_block, this);
        ButterKnife.bind(this);

        filterName.setText(availableFilter.getName());
        selectionText.setText(App.data.getTranslation().scheduleFilterScreenAny);
        filtersClearButton.setText(App.data.getTranslation().filtersClear);

        NFontContainer.setFont(App.latoBold, filterName, selectionText);

        createHintForSearch();

        // Only gaining focus is reported; losing focus posts nothing.
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    EventBus.getDefault().post(new SearchForFilterValuesStartedEvent(ListFilterBlockView.this));
                }
            }
        });
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        currentFilterValueList = availableFilter.getValues();

        // The order matters: rows are built first, and collapse then hides the list and the search
        // box whatever refreshSearchVisibility just set.
        refreshFilterValues();
        refreshSearchVisibility();
        collapse();
    }

    private void createHintForSearch() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // This single space is the placeholder that the ImageSpan below turns into the search
        // icon, so the hint reads as icon, space, translated text.
        spannableStringBuilder.append(" ");
        // mutate gives this drawable its own state, so the tint does not spread to other uses of
        // the same resource.
        Drawable drawable = getContext().getDrawable(R.drawable.event_search_icon).mutate();
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        UIUtils.setDrawableTint(drawable, UIUtils.lighten(getResources().getColor(R.color.greyish_purple),.6*.5f));
        spannableStringBuilder.setSpan(new ImageSpan(drawable),
                spannableStringBuilder.length() - 1, spannableStringBuilder.length(), 0);
        spannableStringBuilder.append(" ").append(App.data.getTranslation().listFiltersSearchHint);
        searchEdit.setHint(spannableStringBuilder);
    }

    /**
     * Picks the selection store by filter type and sorts the given list in place with
     * SelectedOnTopValueComparator.
     */
    private void orderBasedOnSelectedValues(List<AvailableFilter.FilterValue> valuesListToSortIn) {
        Collection<AvailableFilter.FilterValue> selectedValues = null;
        if (availableFilter instanceof AvailableFilter) {
            selectedValues = App.data.getSelectedListFilterValues((AvailableFilter) availableFilter);
        } else {
            selectedValues = App.data.getSelectedListFacetValues((AvailableFilterFacet) availableFilter);
        }
        Collections.sort(valuesListToSortIn, new SelectedOnTopValueComparator(selectedValues));
    }

    public void refreshFilterValues() {
        // Rows are rebuilt from scratch on every call, so any state held in the old checkboxes is
        // dropped.
        itemsContainer.removeAllViews();
        if (currentFilterValueList == null) {
            return;
        }

        Collection<AvailableFilter.FilterValue> selectedFilterValues = null;
        if (availableFilter instanceof AvailableFilter) {
            selectedFilterValues = App.data.getSelectedListFilterValues((AvailableFilter) availableFilter);
        } else {
            selectedFilterValues = App.data.getSelectedListFacetValues((AvailableFilterFacet) availableFilter);
        }

        int numberOfSelectedItems = 0;
        if (selectedFilterValues != null) {
            numberOfSelectedItems = selectedFilterValues.size();
        }

        orderBasedOnSelectedValues(currentFilterValueList);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // With no search text at least five rows show, or more when more values are selected, e.g.
        // 3 selected gives 5 and 7 selected gives 7. With search text the selected count is added,
        // e.g. 3 selected gives 8. In both cases the loop also stops at the list size.
        int numberOfItemsToShow = 5;
        if(TextUtils.isEmpty(searchEdit.getText().toString()))
            numberOfItemsToShow = Math.max(numberOfItemsToShow, numberOfSelectedItems);
        else
            numberOfItemsToShow += numberOfSelectedItems;

        for (int i = 0; i < Math.min(numberOfItemsToShow, currentFilterValueList.size()); i++) {
            View convertView = inflater.inflate(R.layout.item_schedule_filter_value, null);
            AvailableFilter.FilterValue val = currentFilterValueList.get(i);
            convertView.setTag(val);
            convertView.setOnClickListener(this);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.filter_value_checkbox);
            checkBox.setText(toUpperCase(val.getValue()));
            NFontContainer.setFont(App.latoRegular, checkBox);
            UIUtils.setCheckboxGlobalTint(checkBox);
            itemsContainer.addView(convertView);
        }

        // A second pass sets each checked state from the stored selection by matching the row's
        // tagged value with contains.
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View itemView = itemsContainer.getChildAt(i);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.filter_value_checkbox);
            AvailableFilter.FilterValue val = (AvailableFilter.FilterValue) itemView.getTag();
            if (selectedFilterValues == null) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(selectedFilterValues.contains(val));
            }
        }

        // With no selection the summary shows the translated any text; otherwise it shows the
        // count followed by the translated selected word.
        if (selectedFilterValues == null || selectedFilterValues.isEmpty()) {
            selectionText.setText(App.data.getTranslation().scheduleFilterScreenAny);
        } else {
            selectionText.setText(selectedFilterValues.size() + " " + App.data.getTranslation().scheduleFilterScreenSelected);
        }
    }

    /**
     * Capitalises only the first character and keeps the rest, e.g. "blue" becomes "Blue"; an
     * empty string makes substring(0, 1) throw, so values must be non-empty.
     */
    private String toUpperCase(String string) {
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    private void refreshSearchVisibility(){
        // Search is offered only for filters with more than five values, counted over all values
        // rather than the current search result.
        searchOuterContainer.setVisibility(availableFilter.getValues().size()  > 5 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the value set in refreshFilterValues. The selection is toggled in App.data
        // rather than on the checkbox, and the rebuild below redraws the checked state.
        AvailableFilter.FilterValue val = (AvailableFilter.FilterValue) v.getTag();
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.filter_value_checkbox);
        val.getValue();
        if (availableFilter instanceof AvailableFilter) {
            if (App.data.hasListFilterValueSelected((AvailableFilter) availableFilter, val)) {
                App.data.removeListFilterValue((AvailableFilter) availableFilter, val);
            } else {
                App.data.addSelectedListFilterValue((AvailableFilter) availableFilter, val);
            }
        } else {
            if (App.data.hasListFacetValueSelected((AvailableFilterFacet) availableFilter, val)) {
                App.data.removeListFacetValue((AvailableFilterFacet) availableFilter, val);
            } else {
                App.data.addSelectedListFilterFacets((AvailableFilterFacet) availableFilter, val);
            }
        }

        refreshFilterValues();

        // Posted after the rebuild, so the view already shows the new selection when listeners
        // react.
        EventBus.getDefault().post(new SelectedListFiltersChangedEvent());

    }

    @OnClick(R.id.filter_header_container)
    public void onHeaderClick() {
        // The visibility of the item list is the open or closed state; opening also asks listeners
        // to scroll to this block.
        if (itemsContainer.getVisibility() == View.VISIBLE) {
            collapse();
        } else {
            EventBus.getDefault().post(new ActionScrollToFilterBlock(this));
            expand();
        }
    }

    public void expand() {
        itemsContainer.setVisibility(VISIBLE);
        // Expanding brings back the search box only when the filter is long enough, while collapse
        // always hides it.
        refreshSearchVisibility();
        arrowIcon.setImageResource(R.drawable.arrow_down_icon);
    }

    public void collapse() {
        itemsContainer.setVisibility(GONE);
        searchOuterContainer.setVisibility(GONE);
        arrowIcon.setImageResource(R.drawable.arrow);
    }

    @OnClick(R.id.filter_clear_button)
    public void onFiltersClear(View view){
        // Clearing the text already fires SearchTextWatcher, which refreshes while the old
        // selection is still set. The list is reset and the selection cleared after that, so the
        // second refresh shows the cleared state.
        searchEdit.setText("");
        this.currentFilterValueList = availableFilter.getValues();
        App.data.clearSelectedListFilterValues((availableFilter));
        refreshFilterValues();
        EventBus.getDefault().post(new SearchForFilterValuesCancelledEvent());
    }

    @OnClick(R.id.search_clear_container)
    public void onSearchClear(View view) {
        // Unlike onFiltersClear, this keeps the selection and only drops the search subset.
        searchEdit.setText("");
        this.currentFilterValueList = availableFilter.getValues();
        refreshFilterValues();
        EventBus.getDefault().post(new SearchForFilterValuesCancelledEvent());
    }

    /**
     * Orders selected values before unselected ones; inside each group, values go by ascending
     * count.
     */
    private class SelectedOnTopValueComparator implements Comparator<AvailableFilter.FilterValue> {

        private Collection<AvailableFilter.FilterValue> selectedValues;

        public SelectedOnTopValueComparator(Collection<AvailableFilter.FilterValue> valuesIn) {
            this.selectedValues = valuesIn;
        }
        @Override
        public int compare(AvailableFilter.FilterValue lhs, AvailableFilter.FilterValue rhs) {
            if ((selectedValues.contains(lhs) && selectedValues.contains(rhs)) || (!selectedValues.contains(lhs) && !selectedValues.contains(rhs))) {
                // The count difference gives ascending order, e.g. counts 10 and 3 return 7, so
                // the value with count 3 comes first.
                return lhs.getCount() - rhs.getCount();
            } else if (selectedValues.contains(lhs)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher{

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any non-empty text filters by a case-insensitive substring match, e.g. "ar" keeps
            // "Mars" and "Art"; empty text restores all values.
            if(charSequence.length() >= 1){
                currentFilterValueList = doSearch(charSequence.toString());
            }else{
                currentFilterValueList = availableFilter.getValues();
            }
            refreshFilterValues();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {}

        /**
         * Always scans the filter's full value list, not the previous result, so deleting
         * characters widens the match again.
         */
        private List<AvailableFilter.FilterValue> doSearch(String query){
            List<AvailableFilter.FilterValue> result = new ArrayList< AvailableFilter.FilterValue>();
            for(AvailableFilter.FilterValue item : availableFilter.getValues()){
                if(item.getValue().toLowerCase().contains(query.toLowerCase()))
                    result.add(item);
            }
            return result;
        }

    }
}

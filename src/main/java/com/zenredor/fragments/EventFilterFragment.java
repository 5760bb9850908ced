/*
 * Filter screen for the event program. initResources wires the clear and done buttons and calls
 * showFilters, which rebuilds the whole list from every loaded day's sessions. Each value row
 * carries its tag key and value, so onClick can flip that value in the list App.data returns for
 * the key. The changed flag is set by clear and by taps and decides whether onStop posts the
 * filter event; onStop resets it, so one batch of changes posts once.
 */
package com.zenredor.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionDoEventProgramFilterEvent;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.EventProgramItemTag;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * The event program's filters: the tags of the loaded program's sessions, grouped under their tag
 * key, one check box each. A tick is stored in App.data at once; when the screen closes after a
 * change, ActionDoEventProgramFilterEvent makes the program show the matching sessions and the
 * filter button count the ticks.
 */
public class EventFilterFragment extends BaseFragmentNew implements View.OnClickListener {

    private ViewGroup filterContainer;
    /**
     * True after any clear or tap since the last stop; only onStop reads and resets it.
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
                // Drops every selection, then rebuilds the rows so every check box shows unticked;
                // changed is set even when nothing was ticked before.
                App.data.clearAllFilterValues();
                changed = true;
                showFilters();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popActivityBackStack();
            }
        });
        filterContainer = (ViewGroup) v.findViewById(R.id.filter_container);
        showFilters();
    }

    private void showFilters() {
        // TreeMap and TreeSet sort keys and values and drop duplicate values. Sessions tagged
        // Track/AI, Track/Web and Track/AI again give one Track header with two rows, AI then Web.
        TreeMap<String, TreeSet<String>> tagsByKey = new TreeMap<>();
        for (Date day : App.data.getEventProgramDates()) {
            for (EventProgramItem session : App.data.getEventProgram(day)) {
                // A session without tags adds nothing and is skipped.
                if (session.getTags() == null) {
                    continue;
                }
                for (EventProgramItemTag tag : session.getTags()) {
                    if (!tagsByKey.containsKey(tag.getTagKey())) {
                        tagsByKey.put(tag.getTagKey(), new TreeSet<String>());
                    }
                    tagsByKey.get(tag.getTagKey()).add(tag.getTag());
                }
            }
        }

        // Old views are removed first, so a rebuild after clear does not add a second copy of each
        // header and row.
        filterContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Map.Entry<String, TreeSet<String>> group : tagsByKey.entrySet()) {
            TextView header = (TextView) inflater.inflate(R.layout.item_header_text, filterContainer, false);
            header.setText(group.getKey());
            NFontContainer.setFont(App.latoBold, header);
            filterContainer.addView(header);
            // Read once per key, the selected list sets each row's tick as the row is built.
            List<String> selected = App.data.getSelectedFilterValues(group.getKey());
            for (String value : group.getValue()) {
                View row = inflater.inflate(R.layout.item_schedule_filter_value, filterContainer, false);
                CheckBox checkBox = (CheckBox) row.findViewById(R.id.filter_value_checkbox);
                checkBox.setText(value);
                checkBox.setChecked(selected.contains(value));
                NFontContainer.setFont(App.latoRegular, checkBox);
                UIUtils.setCheckboxGlobalTint(checkBox);
                // The key and value pair stored here is what onClick reads back from the row's
                // tag.
                row.setTag(new String[]{group.getKey(), value});
                row.setOnClickListener(this);
                filterContainer.addView(row);
            }
        }
    }

    /**
     * A row's tag holds its tag key and tag; a tap ticks or unticks it.
     */
    @Override
    public void onClick(View row) {
        String[] tag = (String[]) row.getTag();
        List<String> selected = App.data.getSelectedFilterValues(tag[0]);
        // remove returns false when the value wasn't selected, and then the value is added
        // instead, so each tap toggles it; the check box is then set from the same list so it
        // matches.
        if (!selected.remove(tag[1])) {
            selected.add(tag[1]);
        }
        ((CheckBox) row.findViewById(R.id.filter_value_checkbox)).setChecked(selected.contains(tag[1]));
        changed = true;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void onStop() {
        // Posted only when something changed, so closing the screen without edits posts no event.
        if (changed) {
            changed = false;
            EventBus.getDefault().post(new ActionDoEventProgramFilterEvent());
        }
        super.onStop();
    }
}

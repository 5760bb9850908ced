/*
 * Builds a time-slot picker on the shared options layout, with the translated time header in bold.
 * The constructor attaches an empty Timeslot adapter and makes the dialog its click listener.
 * setTimeList then supplies the slots, and one tap reports the slot and closes the dialog.
 */
package com.zenredor.menu.meetings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.adapters.MeetingTimeOptionsAdapter;
import com.zenredor.util.retrofit.models.Timeslot;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.List;

/**
 * Lists the time slots of the chosen date; tapping one hands it to the listener and closes the
 * dialog. The slot chosen last (App.data) shows pressed.
 */
public class CreateMeetingOptionsTimeDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface MeetingOptionTimeListener {
        void didSelectTime(Timeslot timeslot);
    }

    private final MeetingTimeOptionsAdapter adapter;
    private MeetingOptionTimeListener listener;

    public CreateMeetingOptionsTimeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_meeting_options);
        TextView title = (TextView) findViewById(R.id.meeting_options_title_tv);
        title.setText(App.data.getTranslation().meetingsNewMeetingTimeHeader);
        NFontContainer.setFont(App.latoBold, title);

        adapter = new MeetingTimeOptionsAdapter(context, new NArrayList<Timeslot>());
        ListView list = (ListView) findViewById(R.id.meeting_options_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    public void setListener(MeetingOptionTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the slots and redraws; the adapter holds no rows before the first call.
     */
    public void setTimeList(List<Timeslot> timeslots) {
        adapter.setItems(timeslots);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The report is skipped when no listener was set, but dismiss always follows, whether or
        // not there was a listener.
        if (listener != null) {
            listener.didSelectTime(adapter.getItem(position));
        }
        dismiss();
    }
}

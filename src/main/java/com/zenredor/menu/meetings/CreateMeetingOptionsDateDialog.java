/*
 * Sets up a one-choice dialog on the shared options layout. The constructor gives it a translated
 * bold title and binds an empty date adapter to the list, so the dialog lists nothing until
 * setDateList supplies dates. Each tap ends the dialog: the click handler reports the tapped item,
 * then dismisses.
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
import com.zenredor.util.adapters.MeetingDateOptionsAdapter;
import com.zenredor.util.retrofit.models.MeetingDate;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.List;

/**
 * Lists the dates free for both users; tapping one hands it to the listener and closes the dialog.
 * The date chosen last (App.data) shows pressed.
 */
public class CreateMeetingOptionsDateDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface MeetingOptionDateListener {
        void didSelectDate(MeetingDate meetingDate);
    }

    private final MeetingDateOptionsAdapter adapter;
    private MeetingOptionDateListener listener;

    public CreateMeetingOptionsDateDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_meeting_options);
        TextView title = (TextView) findViewById(R.id.meeting_options_title_tv);
        title.setText(App.data.getTranslation().meetingsNewMeetingDateHeader);
        NFontContainer.setFont(App.latoBold, title);

        adapter = new MeetingDateOptionsAdapter(context, new NArrayList<MeetingDate>());
        ListView list = (ListView) findViewById(R.id.meeting_options_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    public void setListener(MeetingOptionDateListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in the caller's dates and redraws the rows; a dialog shown before this call stays
     * empty.
     */
    public void setDateList(List<MeetingDate> dates) {
        adapter.setItems(dates);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a tap only closes the dialog. Dismiss runs in both cases, so one
        // showing reports at most one date.
        if (listener != null) {
            listener.didSelectDate(adapter.getItem(position));
        }
        dismiss();
    }
}

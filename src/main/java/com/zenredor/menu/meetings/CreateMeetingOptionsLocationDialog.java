/*
 * Shows the same one-choice dialog as the date and time pickers, here filled with Location items.
 * The constructor sets the translated location header on the shared layout and starts the list
 * with an empty adapter. setLocationList fills that adapter, and a tap passes the chosen row to
 * the listener before the dialog dismisses itself.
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
import com.zenredor.util.adapters.MeetingLocationOptionsAdapter;
import com.zenredor.util.retrofit.models.Location;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.List;

/**
 * Lists the locations of the chosen time slot; tapping one hands it to the listener and closes the
 * dialog. The location chosen last (App.data) shows pressed.
 */
public class CreateMeetingOptionsLocationDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface MeetingOptionLocationListener {
        void didSelectLocation(Location location);
    }

    private final MeetingLocationOptionsAdapter adapter;
    private MeetingOptionLocationListener listener;

    public CreateMeetingOptionsLocationDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_meeting_options);
        TextView title = (TextView) findViewById(R.id.meeting_options_title_tv);
        title.setText(App.data.getTranslation().meetingsNewMeetingLocationHeader);
        NFontContainer.setFont(App.latoBold, title);

        adapter = new MeetingLocationOptionsAdapter(context, new NArrayList<Location>());
        ListView list = (ListView) findViewById(R.id.meeting_options_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    public void setListener(MeetingOptionLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Until this runs the list has no rows, because the adapter was built around an empty list.
     */
    public void setLocationList(List<Location> locations) {
        adapter.setItems(locations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional: a tap with none set still dismisses without reporting, and
        // dismiss follows the report in every case.
        if (listener != null) {
            listener.didSelectLocation(adapter.getItem(position));
        }
        dismiss();
    }
}

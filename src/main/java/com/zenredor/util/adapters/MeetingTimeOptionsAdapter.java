/*
 * Shows meeting timeslot choices as rows with a start-end time title and a button. The button is
 * pressed on the row whose display string matches, ignoring case, the last selected timeslot in
 * App.data. addItem and addItems skip entries already in the list, and setItems replaces the
 * contents, treating null as empty.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.Timeslot;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.Collection;
import java.util.Collections;

public class MeetingTimeOptionsAdapter extends NBaseAdapter {

	/**
	 * Holds the list given to the constructor, so the caller sees changes made through this
	 * adapter.
	 */
	private NArrayList<Timeslot> mOptionsList;

	public MeetingTimeOptionsAdapter(Context context, NArrayList<Timeslot> optionsList) {
		super(context);
		mOptionsList = optionsList;
	}

	@Override
	protected void setList() {
		if(mOptionsList == null) {
			mOptionsList = new NArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return mOptionsList.size();
	}

	@Override
	public Timeslot getItem(int position) {
		return mOptionsList.get(position);
	}

	/**
	 * Matches on the display string ignoring case and returns the first matching index, or -1 when
	 * nothing matches; with two slots the second matching gives 1.
	 */
	public long getItemPosition(Timeslot item) {
		for(int timeslotCounter=0;timeslotCounter<getCount();timeslotCounter++) {
			if(mOptionsList.get(timeslotCounter).getDisplayString().equalsIgnoreCase(item.getDisplayString())) {
				return timeslotCounter;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_profile_category, null);

			viewHolder = new ViewHolder();
			viewHolder.mTimeTitle = (TextView)convertView.findViewById(R.id.category_title_tv);
			viewHolder.mRadioButton = (Button)convertView.findViewById(R.id.category_button_btn);
			// The tint from the global colour is set once per inflated row and kept by reused
			// rows.
			viewHolder.mRadioButton.setBackgroundTintList(ColorStateList.valueOf(Properties.getInstance().getGlobalColor()));

			viewHolder.mTimeTitle.setTextColor(mContext.getResources().getColor(R.color.charcoal_grey));
			NFontContainer.setFont(App.latoRegular, viewHolder.mTimeTitle);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// The non-empty display string only decides whether a title is set; the shown text is the
		// formatted start time, " - ", then the formatted end time.
		if(getItem(position) != null && !getItem(position).getDisplayString().equalsIgnoreCase("")) {
			viewHolder.mTimeTitle.setText(NewDateUtils.getInstance().formatTime(getItem(position).getTimeStart()) + " - " + NewDateUtils.getInstance().formatTime(getItem(position).getTimeEnd()));
		}

		// Only the row at the matching index is pressed, and -1 presses none.
		if(getItemPosition(App.data.getLastSelectedMeetingTimeslot()) == position) {
			viewHolder.mRadioButton.setPressed(true);
		}
		else {
			viewHolder.mRadioButton.setPressed(false);
		}

		return convertView;
	}

	public void addItems(Collection<Timeslot> items) {
		if(items != null && items.size()>0) {
			for(Timeslot item : items) {
				addItem(item);
			}
		}
	}

	public void addItem(Timeslot item) {
		// Duplicate detection relies on Timeslot's equals.
		if(!mOptionsList.contains(item)) {
			mOptionsList.add(item);
		}
	}

	public void setItems(Collection<Timeslot> items) {
		// A null collection becomes an empty one, so the call clears the list.
		if(items == null)
			items = Collections.emptyList();
		mOptionsList.setList(items);
	}

	private class ViewHolder {
		TextView mTimeTitle;
		Button mRadioButton;
	}

}

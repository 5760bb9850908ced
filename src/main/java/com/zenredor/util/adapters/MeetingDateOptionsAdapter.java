/*
 * Shows meeting date choices as rows with a formatted date title and a button. The button is
 * pressed on the row whose date string matches, ignoring case, the last selected meeting date
 * stored in App.data. addItem and addItems skip entries the list already contains, and setItems
 * replaces the contents through NArrayList.setList.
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
import com.zenredor.util.retrofit.models.MeetingDate;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.Collection;

public class MeetingDateOptionsAdapter extends NBaseAdapter {

	/**
	 * Holds the list passed to the constructor, so changes made here are visible to the caller's
	 * reference too.
	 */
	private NArrayList<MeetingDate> mOptionsList;

	public MeetingDateOptionsAdapter(Context context, NArrayList<MeetingDate> optionsList) {
		super(context);
		mOptionsList = optionsList;
	}

	@Override
	protected void setList() {
		// Falls back to an empty list so getCount and the add methods have a list to work on.
		if(mOptionsList == null) {
			mOptionsList = new NArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return mOptionsList.size();
	}

	@Override
	public MeetingDate getItem(int position) {
		return mOptionsList.get(position);
	}

	/**
	 * Returns the first index whose date string equals the given one ignoring case, or -1 when
	 * none does; e.g. dates ["2024-01-02", "2024-01-03"] and "2024-01-03" give 1.
	 */
	public long getItemPosition(MeetingDate date) {
		for(int dateCounter=0;dateCounter<getCount();dateCounter++) {
			if(mOptionsList.get(dateCounter).getDate().equalsIgnoreCase(date.getDate())) {
				return dateCounter;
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
			viewHolder.mDateTitle = (TextView)convertView.findViewById(R.id.category_title_tv);
			viewHolder.mRadioButton = (Button)convertView.findViewById(R.id.category_button_btn);
			// The tint from the global colour is applied once per inflated row; reused rows keep
			// it.
			viewHolder.mRadioButton.setBackgroundTintList(ColorStateList.valueOf(Properties.getInstance().getGlobalColor()));

			viewHolder.mDateTitle.setTextColor(mContext.getResources().getColor(R.color.charcoal_grey));
			NFontContainer.setFont(App.latoRegular, viewHolder.mDateTitle);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// The title is set only for a non-null item with a non-empty date string, and is formatted
		// from the item's long date value.
		if(getItem(position) != null && !getItem(position).getDate().equalsIgnoreCase("")) {
			viewHolder.mDateTitle.setText(NewDateUtils.getInstance().formatCreateMeetingDate(getItem(position).getDateLong()));
		}

		// The pressed state marks the selection: only the row at the matching index is pressed,
		// and a -1 result presses none.
		if(getItemPosition(App.data.getLastSelectedMeetingDate()) == position) {
			viewHolder.mRadioButton.setPressed(true);
		}
		else {
			viewHolder.mRadioButton.setPressed(false);
		}

		return convertView;
	}


	public void addItems(Collection<MeetingDate> items) {
		if(items != null && items.size()>0) {
			for(MeetingDate item : items) {
				addItem(item);
			}
		}
	}

	public void addItem(MeetingDate item) {
		// Whether an item counts as already present depends on MeetingDate's equals.
		if(!mOptionsList.contains(item)) {
			mOptionsList.add(item);
		}
	}

	public void setItems(Collection<MeetingDate> items) {
		mOptionsList.setList(items);
	}

	private class ViewHolder {
		TextView mDateTitle;
		Button mRadioButton;
	}

}

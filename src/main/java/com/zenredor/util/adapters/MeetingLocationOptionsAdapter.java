/*
 * Shows meeting location choices as rows titled with the location name and a button. The button is
 * pressed on the row whose name matches, ignoring case, the last selected meeting location in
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
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.Location;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.Collection;
import java.util.Collections;

public class MeetingLocationOptionsAdapter extends NBaseAdapter {

	/**
	 * Holds the list passed to the constructor, so the caller's reference sees every change made
	 * here.
	 */
	private NArrayList<Location> mOptionsList;

	public MeetingLocationOptionsAdapter(Context context, NArrayList<Location> optionsList) {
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
	public Location getItem(int position) {
		return mOptionsList.get(position);
	}

	/**
	 * Returns the first index whose location name equals the given name ignoring case, or -1; e.g.
	 * ["Office", "Cafe"] and "cafe" give 1.
	 */
	public long getItemPosition(Location location) {
		for(int locationCounter=0;locationCounter<getCount();locationCounter++) {
			if(mOptionsList.get(locationCounter).getLocationName().equalsIgnoreCase(location.getLocationName())) {
				return locationCounter;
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
			viewHolder.mLocationTitle = (TextView)convertView.findViewById(R.id.category_title_tv);
			viewHolder.mRadioButton = (Button)convertView.findViewById(R.id.category_button_btn);
			// The global-colour tint is applied only when a row is inflated; reused rows keep it.
			viewHolder.mRadioButton.setBackgroundTintList(ColorStateList.valueOf(Properties.getInstance().getGlobalColor()));

			viewHolder.mLocationTitle.setTextColor(mContext.getResources().getColor(R.color.charcoal_grey));
			NFontContainer.setFont(App.latoRegular, viewHolder.mLocationTitle);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Rows with a null item or an empty name get an empty title.
		if(getItem(position) != null && !getItem(position).getLocationName().equalsIgnoreCase("")) {
			viewHolder.mLocationTitle.setText(getItem(position).getLocationName());
		}
		else {
			viewHolder.mLocationTitle.setText("");
		}
		// Only the row at the matching index is pressed; a -1 result leaves every button
		// unpressed.
		if(getItemPosition(App.data.getLastSelectedMeetingLocation()) == position) {
			viewHolder.mRadioButton.setPressed(true);
		}
		else {
			viewHolder.mRadioButton.setPressed(false);
		}

		return convertView;
	}

	public void addItems(Collection<Location> items) {
		if(items != null && items.size()>0) {
			for(Location item : items) {
				addItem(item);
			}
		}
	}

	public void addItem(Location item) {
		// Whether an item counts as a duplicate depends on Location's equals.
		if(!mOptionsList.contains(item)) {
			mOptionsList.add(item);
		}
	}

	public void setItems(Collection<Location> items) {
		// A null collection empties the list instead of being passed to setList.
		if(items == null)
			items = Collections.emptyList();
		mOptionsList.setList(items);
	}

	private class ViewHolder {
		TextView mLocationTitle;
		Button mRadioButton;
	}

}

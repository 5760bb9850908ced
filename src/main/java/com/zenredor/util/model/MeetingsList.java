/*
 * Each add scans every stored meeting, so adding n items to a list of m costs up to n times (m +
 * n) id comparisons. A null collection adds nothing.
 */
package com.zenredor.util.model;

import dk.taltaren.models.NArrayList;

import java.util.Collection;

/**
 * List of meetings that skips meetings whose id is already present
 */
@SuppressWarnings("serial")
public class MeetingsList extends NArrayList<Meeting> {

	public void addItems(Collection<Meeting> items){
		if (items != null){
		// Duplicates inside items are dropped too, because each add also checks the items added
		// before it.
		for (Meeting item : items) {
			addItem(item);
		}}
	}
	
	public void addItem(Meeting item){
		if (!hasItem(item)){
			add(item);
		}
	}
	
	public boolean hasItem(Meeting item){
		for (Meeting meeting : this) {
			if(meeting.getId() == item.getId()){
				return true;
			}
		}
		return false;
	}
}

/*
 * Binds the logged-in user's job positions to rows showing a title, a date range with optional
 * company, and a switch. setList fills a private list from the logged-in user; getView formats
 * each position and forwards switch changes to the registered OnJobToggleListener with the
 * position the row was bound to.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.Position;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;

public class EditProfileAdapter extends NBaseAdapter {

    /**
     * Created on first setList call, then cleared and refilled from the user on each later call.
     */
    private ArrayList<Position> positions;

    private OnJobToggleListener mOnJobToggleListener;

    public EditProfileAdapter(Context context) {
        super(context);
    }

    @Override
    protected void setList() {
        // Positions are loaded only when a user exists; if reading them throws after clear(), the
        // stack trace is printed and the list stays empty.
        if(positions == null)
            positions = new ArrayList<>();
        if(App.getInstance().hasUser()){
            try{
                positions.clear();
                positions.addAll(App.getInstance().getLoggedInUser().getPositions());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Position getItem(int position) {
        return positions.get(position);        
    }

    @Override
    public long getItemId(int position) {
        // Ids are row indexes, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_job, null, false);

            viewHolder.jobTitleTv = convertView.findViewById(R.id.list_item_job_title_tv);
            viewHolder.timeTv = convertView.findViewById(R.id.list_item_job_time_tv);
            viewHolder.isJobActive = convertView.findViewById(R.id.list_item_job_swch);
            viewHolder.divider = convertView.findViewById(R.id.list_item_job_divider_rl);

            // Fonts are applied only when a row is inflated, since every row uses the same fonts
            // and reused rows keep them.
            NFontContainer.getInstance().setFont('r', viewHolder.jobTitleTv);
            NFontContainer.getInstance().setFont('l', viewHolder.timeTv);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Position jobPosition = getItem(position);
        viewHolder.jobTitleTv.setText(jobPosition.getJobTitle());

        // The first row hides its divider and all others show it; the null checks allow a layout
        // without the divider view.
        if(position == 0){
            if(viewHolder.divider != null)
                viewHolder.divider.setVisibility(View.GONE);
        }else if(viewHolder.divider != null){
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // Builds "start - end", and adds " · company" when a company name exists, e.g. "2019 -
        // 2021 · Acme" or just "2019 - 2021".
        String time = jobPosition.getStartDate() + " - " + jobPosition.getEndDate();
        String location = jobPosition.getCompanyName() == null ? time : time + " · " + jobPosition.getCompanyName();

        viewHolder.timeTv.setText(location);
        // The listener is removed before forcing the switch on, so each bind shows the switch
        // checked without reporting a toggle.
        viewHolder.isJobActive.setOnCheckedChangeListener(null);
        viewHolder.isJobActive.setChecked(true);
        viewHolder.isJobActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Passes the new switch state and the Position captured when the row was bound.
                mOnJobToggleListener.onToggle(isChecked, jobPosition);

            }
        });

        return convertView;
    }

    public void setOnJobToggleListener(OnJobToggleListener listener){
        mOnJobToggleListener = listener;
    }

    public interface OnJobToggleListener {
        void onToggle(boolean isChecked, Position position);
    }

    static class ViewHolder{
        TextView jobTitleTv,timeTv;
        SwitchCompat isJobActive;
        View divider;
    }
}

/*
 * Shows a title and a summary that the launching intent supplies as the "title" and "summary"
 * extras, with a back arrow that finishes the activity. A summary that is missing or made only of
 * spaces is replaced by a translated placeholder. Fonts are applied after the text is set.
 */
package com.zenredor.util.communities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

/**
 * Activity that displays an attendee summary.
 */
public class AttendeeSummaryActivity extends Activity {

    //UI
    private TextView mSummaryTextView;
    private LinearLayout mBackArrowLl;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_summary);
        init();
    }

    private void init(){
        mSummaryTextView = (TextView) findViewById(R.id.attendee_summary_tv);
        mBackArrowLl = (LinearLayout) findViewById(R.id.toolbar_back_arrow_ll);
        mTitle = (TextView) findViewById(R.id.toolbar_title);

        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Requires extras on the launching intent. getExtras returns null when there are none, and
        // the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("title");
        // The title is optional; without it the toolbar keeps the text from the layout.
        if(name != null) {
            mTitle.setText(name);
        }

        String summaryText = bundle.getString("summary");
        // Spaces are stripped before the length check, so "   " becomes "" and shows the
        // placeholder. Only the space character is removed, so a summary of just tabs or newlines
        // is shown as it is.
        if(summaryText != null && summaryText.replace(" ", "").length() > 0){
            mSummaryTextView.setText(summaryText);
        }else{
            mSummaryTextView.setText(App.data.getTranslation().emptySummaryPlaceholder);
        }

        NFontContainer.setFont(App.latoRegular, new TextView[]{mSummaryTextView});
        NFontContainer.setFont(App.latoBold, new TextView[]{mTitle});
    }
}

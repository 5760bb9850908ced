/*
 * Opens a map fragment centred on either a venue or a place chosen by the static launch helpers,
 * with the compass, floor, follow-user and menu controls hidden and an optional titled toolbar.
 * The helpers write the extras that onCreate reads back. The venue id takes priority over the
 * place id, and the toolbar stays hidden unless the venue helper asks for it. Back and the toolbar
 * arrow both close the whole activity.
 */
package com.zenredor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

import io.pellatro.mapwizesdk.api.PellatroObject;
import io.pellatro.mapwizesdk.map.MapOptions;
import io.pellatro.mapwizesdk.map.PellatroMap;
import io.pellatro.mapwizeui.PellatroFragment;
import io.pellatro.mapwizeui.PellatroFragmentUISettings;

/**
 * Full-screen Pellatro map centred on a venue or a place passed in the intent extras. The map's
 * interaction callbacks are deliberately no-ops.
 */
public class FloorplanActivity extends AppCompatActivity implements PellatroFragment.OnFragmentInteractionListener {

    /**
     * Extra keys shared by the launch helpers and onCreate, so both sides must use the same
     * constants.
     */
    private static final String ARGS_FLOORPLAN_PLACE_ID = "ARGS_FLOORPLAN_PLACE_ID";
    private static final String ARGS_FLOORPLAN_VENUE_ID = "ARGS_FLOORPLAN_VENUE_ID";

    private static final String ARGS_SHOULD_SHOW_TOP_TOOLBAR = "ARGS_SHOULD_SHOW_TOP_TOOLBAR";
    private static final String ARGS_TOOLBAR_TEXT = "ARGS_TOOLBAR_TEXT";

    @Bind(R.id.fragment_container)
    ViewGroup fragmentContainer;
    @Bind(R.id.top_fragment_toolbar)
    ViewGroup topToolbar;
    @Bind(R.id.top_toolbar_title)
    TextView toolbarTitle;

    private PellatroFragment pellatroFragment;

    private String placeToShow;
    private String venueToShow;
    private boolean shouldShowTopToolbar;
    /**
     * Overwritten in onCreate by the extra, which is null when the activity is started through
     * showMapActivity; setText then shows nothing.
     */
    private String titleText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floorplan);
        ButterKnife.bind(this);

        placeToShow = getIntent().getStringExtra(ARGS_FLOORPLAN_PLACE_ID);
        venueToShow = getIntent().getStringExtra(ARGS_FLOORPLAN_VENUE_ID);

        // Defaults to false, so showMapActivity, which sets no toolbar extras, always gets a
        // hidden toolbar.
        shouldShowTopToolbar = getIntent().getBooleanExtra(ARGS_SHOULD_SHOW_TOP_TOOLBAR, false);
        titleText = getIntent().getStringExtra(ARGS_TOOLBAR_TEXT);


        // Set MAP options
        MapOptions options;
        // showMapActivityForVenue sets only the venue id and showMapActivity only the place id, so
        // one of them decides the centre; with neither extra present, centerOnPlace receives null.
        if (venueToShow != null) {
            options = new MapOptions.Builder().centerOnVenue(venueToShow).build();
        } else {
            options = new MapOptions.Builder().centerOnPlace(placeToShow).build();
        }
        PellatroFragmentUISettings uiSettings = new PellatroFragmentUISettings.Builder()
                .compassHidden(true)
                .floorControllerHidden(true)
                .followUserButtonHidden(true)
                .menuButtonHidden(true)
                .build();
        pellatroFragment = PellatroFragment.newInstance(options, uiSettings);

        // Start fragment containing MAP
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, pellatroFragment);
        // The fragment goes on the back stack, but onBackPressed is overridden to finish. Back
        // therefore closes the activity instead of popping the map and leaving an empty container.
        fragmentTransaction.addToBackStack("MAP Fragment");
        fragmentTransaction.commit();


        topToolbar.setVisibility(shouldShowTopToolbar ? View.VISIBLE : View.GONE);
        toolbarTitle.setText(titleText);
        NFontContainer.setFont(App.latoBold, toolbarTitle);
    }


    public static void showMapActivity(Activity activity, String placeId) {
        Intent i = new Intent(activity, FloorplanActivity.class);
        i.putExtra(ARGS_FLOORPLAN_PLACE_ID, placeId);
        activity.startActivity(i);
    }

    public static void showMapActivityForVenue(FragmentActivity activity, String venueId) {
        // Short form that leaves the toolbar hidden with an empty title.
        showMapActivityForVenue(activity, venueId, false, "");
    }

    public static void showMapActivityForVenue(FragmentActivity activity, String venueId, boolean shouldShowTopToolbar, String toolbarText) {
        Intent i = new Intent(activity, FloorplanActivity.class);
        i.putExtra(ARGS_FLOORPLAN_VENUE_ID, venueId);
        i.putExtra(ARGS_SHOULD_SHOW_TOP_TOOLBAR, shouldShowTopToolbar);
        i.putExtra(ARGS_TOOLBAR_TEXT, toolbarText);
        activity.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Finishing directly skips the default step of popping the map fragment off the back stack
        // first.
        finish();
    }

    @OnClick(R.id.top_toolbar_back_btn)
    public void onBackArrowClick() {
        // Same effect as Back, so both exits leave the activity the same way.
        finish();
    }

    @Override
    public void onInformationButtonClick(PellatroObject pellatroObject) {
    }

    @Override
    public void onFragmentReady(PellatroMap pellatroMap) {
    }

    @Override
    public void onFollowUserButtonClickWithoutLocation() {
    }

    @Override
    public void onMenuButtonClick() {
    }
}

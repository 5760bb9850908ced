/*
 * Builds the map screen from the MapOptions and UI settings that newInstance stores in the
 * fragment's arguments, adds a PellatroView to the layout's map container and passes each
 * lifecycle call on to it. Once the map arrives asynchronously, onPellatroReady links floor
 * changes to the floor controller and map clicks to the preview, then tells the host. Presses and
 * fetched objects go out through the listener taken from the host context in onAttach. pellatroMap
 * stays null until the map is ready, so the follow-user button does nothing before then.
 */
package io.pellatro.mapwizeui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.Mapbox;

import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.PellatroObject;
import io.pellatro.mapwizesdk.map.ClickEvent;
import io.pellatro.mapwizesdk.map.FollowUserMode;
import io.pellatro.mapwizesdk.map.MapOptions;
import io.pellatro.mapwizesdk.map.PellatroMap;
import io.pellatro.mapwizesdk.map.PellatroView;
import io.pellatro.mapwizesdk.map.PlacePreview;
import io.pellatro.mapwizesdk.map.PreviewCallback;
import io.pellatro.mapwizesdk.map.VenuePreview;

import java.util.List;

/**
 * An indoor map screen: a PellatroView opened with the given MapOptions, with the compass, a floor
 * controller, a follow-user button and a menu button (each hidden if the UI settings say so), and a
 * preview of the place or venue clicked, whose information button hands the full object to the
 * host. The host activity implements OnFragmentInteractionListener.
 */
public class PellatroFragment extends Fragment {

    /**
     * Keys under which newInstance stores the options and settings and onCreateView reads them
     * back; both sides must use the same key.
     */
    private static final String ARG_MAP_OPTIONS = "pellatro_map_options";
    private static final String ARG_UI_SETTINGS = "pellatro_ui_settings";

    /**
     * The host context, set in onAttach; every callback to the host goes through it.
     */
    private OnFragmentInteractionListener listener;
    private PellatroFragmentUISettings uiSettings;
    private PellatroView pellatroView;
    /**
     * Null until getMapAsync calls onPellatroReady; onFollowUserButtonClick checks for this.
     */
    private PellatroMap pellatroMap;
    private ViewGroup floorController;
    private View preview;
    private TextView previewTitle;
    private TextView previewSubtitle;
    /**
     * What the last map click returned: a PlacePreview, a VenuePreview, something else or null;
     * the information button acts on it.
     */
    private Object previewedObject;

    public interface OnFragmentInteractionListener {
        void onInformationButtonClick(PellatroObject pellatroObject);

        void onFragmentReady(PellatroMap pellatroMap);

        /** The follow-user button was pressed while the user's location is unknown. */
        void onFollowUserButtonClickWithoutLocation();

        void onMenuButtonClick();
    }

    @NonNull
    public static PellatroFragment newInstance(@NonNull MapOptions mapOptions, @NonNull PellatroFragmentUISettings uiSettings) {
        // The options travel in the arguments Bundle and not as constructor parameters, because
        // the system recreates fragments with the no-argument constructor and gives them back
        // their arguments.
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_MAP_OPTIONS, mapOptions);
        arguments.putSerializable(ARG_UI_SETTINGS, uiSettings);
        PellatroFragment fragment = new PellatroFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the interface, not later at the
        // first callback.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new IllegalStateException(context + " must implement PellatroFragment.OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pellatro_fragment, container, false);
        // Read before the visibility lines below, which depend on it.
        uiSettings = (PellatroFragmentUISettings) requireArguments().getSerializable(ARG_UI_SETTINGS);
        MapOptions mapOptions = requireArguments().getParcelable(ARG_MAP_OPTIONS);

        // Mapbox's map view needs the library started. The map's style is Pellatro's, so there is
        // no Mapbox access token.
        Mapbox.getInstance(requireContext().getApplicationContext(), null);
        pellatroView = new PellatroView(requireContext(), mapOptions);
        ((ViewGroup) view.findViewById(R.id.pellatro_fragment_map_container)).addView(pellatroView);
        // Receives the saved state so the map view can restore itself after recreation.
        pellatroView.onCreate(savedInstanceState);

        floorController = view.findViewById(R.id.pellatro_fragment_floor_controller);
        // GONE rather than INVISIBLE, so a hidden control takes no room in the layout.
        floorController.setVisibility(uiSettings.isFloorControllerHidden() ? View.GONE : View.VISIBLE);
        View menuButton = view.findViewById(R.id.pellatro_fragment_menu_button);
        menuButton.setVisibility(uiSettings.isMenuButtonHidden() ? View.GONE : View.VISIBLE);
        menuButton.setOnClickListener(button -> listener.onMenuButtonClick());
        View followUserButton = view.findViewById(R.id.pellatro_fragment_follow_user_button);
        followUserButton.setVisibility(uiSettings.isFollowUserButtonHidden() ? View.GONE : View.VISIBLE);
        followUserButton.setOnClickListener(button -> onFollowUserButtonClick());
        preview = view.findViewById(R.id.pellatro_fragment_preview);
        previewTitle = view.findViewById(R.id.pellatro_fragment_preview_title);
        previewSubtitle = view.findViewById(R.id.pellatro_fragment_preview_subtitle);
        view.findViewById(R.id.pellatro_fragment_preview_information_button).setOnClickListener(button -> onInformationButtonClick());

        // The map arrives later, so the map-related listeners are added in onPellatroReady and not
        // here.
        pellatroView.getMapAsync(this::onPellatroReady);
        return view;
    }

    private void onPellatroReady(PellatroMap map) {
        pellatroMap = map;
        map.getMapboxMap().getUiSettings().setCompassEnabled(!uiSettings.isCompassHidden());
        // The floor list can change while the floor stays the same, so this listener and the
        // floor-change listener both redraw the buttons, each with the other value read from the
        // map.
        map.addOnFloorsChangeListener(floors -> showFloors(floors, map.getFloor()));
        map.addOnFloorChangeListener(new PellatroMap.OnFloorChangeListener() {
            @Override
            public void onFloorWillChange(@Nullable Floor floor) {
            }

            @Override
            public void onFloorChange(@Nullable Floor floor) {
                showFloors(map.getFloors(), floor);
            }
        });
        // Every click is passed on, including clicks on nothing, which close the preview.
        map.addOnClickListener(this::showPreview);
        // Called after the listeners are added, so a floor the host sets from here is already
        // shown on the buttons.
        listener.onFragmentReady(map);
    }

    /** One button per floor, the highest on top; the floor shown is highlighted. */
    private void showFloors(List<Floor> floors, @Nullable Floor current) {
        // The buttons are rebuilt from scratch on each call, so old ones do not pile up.
        floorController.removeAllViews();
        int mainColor = ContextCompat.getColor(requireContext(), io.pellatro.mapwizeformapbox.R.color.pellatro_main_color);
        for (Floor floor : floors) {
            Button button = new Button(requireContext());
            // current may be null and is passed to areSameFloor as it is.
            boolean shown = Floor.areSameFloor(floor.getNumber(), current);
            button.setText(floor.getName());
            button.setBackgroundColor(shown ? mainColor : Color.WHITE);
            button.setTextColor(shown ? Color.WHITE : Color.BLACK);
            // Only asks the map for the floor; the colours change when onFloorChange fires and
            // calls showFloors again.
            button.setOnClickListener(view -> pellatroMap.setFloor(floor.getNumber()));
            // Index 0 puts each new button above the earlier ones: for floors listed 0, 1, 2 the
            // buttons read 2, 1, 0 from top to bottom.
            floorController.addView(button, 0);
        }
    }

    private void onFollowUserButtonClick() {
        // Presses before the map is ready are ignored.
        if (pellatroMap == null) {
            return;
        }
        if (pellatroMap.getUserLocation() == null) {
            listener.onFollowUserButtonClickWithoutLocation();
        } else {
            // Toggles: NONE becomes FOLLOW_USER, and any other mode becomes NONE.
            pellatroMap.setFollowUserMode(pellatroMap.getFollowUserMode() == FollowUserMode.NONE ? FollowUserMode.FOLLOW_USER : FollowUserMode.NONE);
        }
    }

    /** A click on a place or a venue previews it; a click elsewhere closes the preview. */
    private void showPreview(@NonNull ClickEvent clickEvent) {
        // Replaced on every click, so the information button always acts on the latest one.
        previewedObject = clickEvent.getData();
        if (previewedObject instanceof PlacePreview) {
            previewTitle.setText(((PlacePreview) previewedObject).getTitle());
            previewSubtitle.setText(((PlacePreview) previewedObject).getSubtitle());
        } else if (previewedObject instanceof VenuePreview) {
            previewTitle.setText(((VenuePreview) previewedObject).getTitle());
            // A venue has no subtitle; clearing it keeps a previous place's subtitle from showing.
            previewSubtitle.setText(null);
        }
        // Null click data hides the preview.
        preview.setVisibility(previewedObject != null ? View.VISIBLE : View.GONE);
    }

    /** The information button hands the host the full place or venue, once fetched. */
    private void onInformationButtonClick() {
        // For any other data the press does nothing.
        if (previewedObject instanceof PlacePreview) {
            ((PlacePreview) previewedObject).getFullObjectAsync(informationCallback());
        } else if (previewedObject instanceof VenuePreview) {
            ((VenuePreview) previewedObject).getFullObjectAsync(informationCallback());
        }
    }

    /**
     * A single generic callback serves both the place and the venue fetch.
     */
    private <T extends PellatroObject> PreviewCallback<T> informationCallback() {
        return new PreviewCallback<T>() {
            @Override
            public void getObjectAsync(T object) {
                listener.onInformationButtonClick(object);
            }

            @Override
            public void error(Throwable throwable) {
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the way up the fragment goes first and then the view; on the way down the view goes
        // first, so the map view always runs inside the fragment's own started and resumed span.
        pellatroView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        pellatroView.onResume();
    }

    @Override
    public void onPause() {
        pellatroView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        pellatroView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // pellatroView is only set in onCreateView, so state can be saved for a fragment whose
        // view was never made; the check skips the view then.
        if (pellatroView != null) {
            pellatroView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        pellatroView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the fragment's view rather than the fragment, because onCreateView makes
        // a new PellatroView each time the view is recreated.
        pellatroView.onDestroy();
        super.onDestroyView();
    }
}

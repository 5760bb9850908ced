/*
 * Lets the user choose or type values for one onboarding metadata field, saves them, then moves to
 * the next onboarding step. The arguments pick the field and its mode. Free-form mode hides the
 * option list and asks the endpoint only for the user's saved values, while multiple-choice mode
 * first loads the field's options and then the saved values. Results arrive as EventBus events,
 * and each handler updates the two shared lists and calls refreshUI, which rebuilds both
 * containers and the Next button from those lists. Next sends the selection to the endpoint, and
 * the saved event advances the flow.
 */
package com.zenredor.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.MetadataValuesLoadedEvent;
import com.zenredor.eventbus.onboarding.NextStepEvent;
import com.zenredor.eventbus.onboarding.UserMetadataSavedEvent;
import com.zenredor.eventbus.onboarding.UserMetadataValuesLoadedEvent;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.networking.OnboardingMetadataEndpoint;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OnboardingMetadataFragment extends BaseFragmentNew {

    public static final String ARGS_METADATA_ID = "ARGS_METADATA_ID";
    public static final String ARGS_METADATA_NAME = "ARGS_METADATA_NAME";
    public static final String ARGS_METADATA_IS_FREEFORM = "ARGS_METADATA_IS_FREEFORM";

    @Bind(R.id.metadata_title)
    TextView title;

    @Bind(R.id.metadata_options_title)
    TextView optionsTitle;

    @Bind(R.id.available_values_container)
    ViewGroup availableValuesContainer;

    @Bind(R.id.selected_values_container)
    ViewGroup selectedValuesContainer;

    @Bind(R.id.empty_text)
    TextView emptyText;

    @Bind(R.id.freeform_container)
    ViewGroup freeformContainer;

    @Bind(R.id.add_button)
    TextView addButton;

    @Bind(R.id.next_button)
    Button nextButton;

    @Bind(R.id.freeform_edit)
    EditText freeformEdit;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    @Bind(R.id.next_button_container)
    ViewGroup nextButtonContainer;

    private int metadataId;
    private String metadataName;
    private LayoutInflater layoutInflater;
    /**
     * Options for the field, read from App.data once MetadataValuesLoadedEvent arrives; it stays
     * empty in free-form mode, so refreshUI then shows no options.
     */
    private List<OnboardingMetadataValue> availableMetadataValues = new ArrayList<>();
    /**
     * The current selection, in the order values were added; it can hold entries with equal text,
     * since adding never checks for duplicates.
     */
    private List<OnboardingMetadataValue> selectedMetadataValues = new ArrayList<>();
    private boolean isFreeForm = true;
    /**
     * Set once the user adds or removes a value, so Next stays enabled even after every value has
     * been removed; saving that empty list then deletes the stored values.
     */
    private boolean isUserChanged = false;

    @Override
    public void initResources(View v) {
        NFontContainer.setFont(App.latoBold, title, optionsTitle, addButton, nextButton);
        NFontContainer.setFont(App.latoRegular, emptyText);

        // The caller must set the arguments, because getArguments() is dereferenced without a
        // check.
        metadataId = getArguments().getInt(ARGS_METADATA_ID);
        metadataName = getArguments().getString(ARGS_METADATA_NAME);
        isFreeForm = getArguments().getBoolean(ARGS_METADATA_IS_FREEFORM);
        layoutInflater = LayoutInflater.from(getContext());

        optionsTitle.setText(App.data.getTranslation().onboardingMetadataOptionsText);
        addButton.setText(App.data.getTranslation().utilAdd);
        nextButton.setText(App.data.getTranslation().apptourNext);
        emptyText.setText(App.data.getTranslation().onboardingMetadataPlaceholder);

        if(isFreeForm) {
            optionsTitle.setVisibility(View.GONE);
            availableValuesContainer.setVisibility(View.GONE);
            title.setText(metadataName + " " + App.data.getTranslation().onboardingMetadataFreeformSuffix);
            // Free-form mode skips loadData, so no activity progress is shown before the saved
            // values arrive.
            OnboardingMetadataEndpoint.getUserMetadataValues(metadataId);
        } else {
            freeformContainer.setVisibility(View.GONE);
            title.setText(metadataName + " " + App.data.getTranslation().onboardingMetadataMultipleChoiceSuffix);
            loadData();
        }
    }

    /**
     * Shows activity progress, which onUserMetadataValuesLoaded or onAPIError later hides; the
     * response comes back as MetadataValuesLoadedEvent.
     */
    private void loadData() {
        ((BaseActivityNew)getActivity()).showProgress();
        OnboardingMetadataEndpoint.getMetadataValues(metadataId);
    }

    View.OnClickListener metadataAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OnboardingMetadataValue onboardingMetadataValue = (OnboardingMetadataValue) view.getTag();
            if(onboardingMetadataValue == null) {
                return;
            }
            // The tag set in addValueToUI is the option object itself, so refreshUI then moves
            // that option from the options container to the selected container.
            selectedMetadataValues.add(onboardingMetadataValue);
            isUserChanged = true;
            refreshUI();
        }
    };

    View.OnClickListener metadataRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OnboardingMetadataValue onboardingMetadataValue = (OnboardingMetadataValue) view.getTag();
            if(onboardingMetadataValue == null) {
                return;
            }
            // ArrayList.remove drops only the first element equal to the tag, so one click removes
            // one copy of a duplicated value.
            selectedMetadataValues.remove(onboardingMetadataValue);
            isUserChanged = true;
            refreshUI();
        }
    };

    @Subscribe
    public void onMetadataLoaded(MetadataValuesLoadedEvent event) {
        // Reads the options from the shared App.data store, not from the event.
        availableMetadataValues = App.data.getMetadataValues(metadataId);
        // A multiple-choice field with no options has nothing to pick, so the flow is told to
        // advance; the method still goes on to request the saved values.
        if(availableMetadataValues.isEmpty() && !isFreeForm) {
            EventBus.getDefault().post(new NextStepEvent());
        }
        // Saved values are requested only after the options are known, so refreshUI can leave out
        // options that are already selected.
        OnboardingMetadataEndpoint.getUserMetadataValues(metadataId);
        refreshUI();
    }

    @Subscribe
    public void onUserMetadataValuesLoaded(UserMetadataValuesLoadedEvent event) {
        ((BaseActivityNew)getActivity()).hideProgress();

        // A null list leaves the current selection as it is; the progress indicator is still
        // hidden first.
        if(event.getMetadataValues() == null) {
            return;
        }
        // The server list replaces the whole selection instead of being merged into it.
        selectedMetadataValues.clear();
        for (String s : event.getMetadataValues()) {
            // Saved values come back as plain strings and get the same -1 and 1 arguments used for
            // typed free-form values; whether they then hide the matching option depends on how
            // OnboardingMetadataValue defines equality.
            selectedMetadataValues.add(new OnboardingMetadataValue(-1, 1, s));
        }
        refreshUI();
    }

    /**
     * Rebuilds both containers from scratch on every call, so the lists hold the state and the
     * views are only a copy of it. For example, with options A, B and C and with A selected, B and
     * C go into the options container and A into the selected container.
     */
    private void refreshUI() {
        emptyText.setVisibility(selectedMetadataValues.isEmpty() ? View.VISIBLE : View.GONE);
        availableValuesContainer.removeAllViews();
        selectedValuesContainer.removeAllViews();
        for (OnboardingMetadataValue availableMetadataValue : availableMetadataValues) {
            if(!selectedMetadataValues.contains(availableMetadataValue)) {
                addValueToUI(availableMetadataValue);
            }
        }
        for (OnboardingMetadataValue selectedMetadataValue : selectedMetadataValues) {
            addSelectedValueToUI(selectedMetadataValue);
        }
        updateNextButton();
    }

    private void updateNextButton() {
        // Next is disabled only on first load with nothing selected; any add or remove by the user
        // enables it.
        if(selectedMetadataValues.isEmpty() && !isUserChanged) {
            disableNextButton();
        } else {
            enableNextButton();
        }
    }

    private void addValueToUI(OnboardingMetadataValue onboardingMetadataValue) {
        // Options that are null or blank after trimming get no view, while selected values get no
        // such check.
        if(onboardingMetadataValue.getValue() == null || TextUtils.isEmpty(onboardingMetadataValue.getValue().trim())) {
            return;
        }
        // Inflated with no parent and added to the container right after; the tag carries the
        // value the click listener needs.
        View v = layoutInflater.inflate(R.layout.layout_metadata_value, null);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        NFontContainer.setFont(App.latoBold, tv);
        tv.setText(onboardingMetadataValue.getValue());
        v.setTag(onboardingMetadataValue);
        v.setOnClickListener(metadataAddClickListener);
        availableValuesContainer.addView(v);
    }

    private void addSelectedValueToUI(OnboardingMetadataValue onboardingMetadataValue) {
        View v = layoutInflater.inflate(R.layout.layout_metadata_selected_item, null);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        NFontContainer.setFont(App.latoBold, tv);
        tv.setText(onboardingMetadataValue.getValue());
        v.setTag(onboardingMetadataValue);
        UIUtils.setBackgroundDrawableGlobalTint(v);
        v.setOnClickListener(metadataRemoveClickListener);
        selectedValuesContainer.addView(v);
    }


    /**
     * Also hides the progress bar shown by showProgressOnNextButton, which restores the button
     * after a failed save.
     */
    private void enableNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
        nextButton.setBackgroundResource(R.drawable.shape_primary_cornered);
        UIUtils.setBackgroundDrawableGlobalTint(nextButton);
        nextButtonContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        UIUtils.setBackgroundDrawableGlobalTint(nextButton);
    }

    /**
     * Swaps the button for the progress bar while a save is in flight, so the button can't be
     * pressed again.
     */
    private void showProgressOnNextButton() {
        nextButton.setVisibility(View.GONE);
        nextButtonContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void disableNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        nextButtonContainer.setVisibility(View.VISIBLE);
        // Clearing the tint list stops the global tint from colouring the grey disabled
        // background.
        nextButton.setBackgroundTintList(null);
        nextButton.setBackgroundResource(R.drawable.shape_greyish_purple_cornered);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_onboarding_metadata;
    }

    @Override
    public void setFragment() {

    }

    @OnClick(R.id.add_button)
    public void onAddClicked() {
        // Blank or whitespace-only input is ignored, and the stored value is the trimmed text, so
        // "  Java " is saved as "Java".
        if(TextUtils.isEmpty(freeformEdit.getText().toString().trim())) {
            return;
        }
        OnboardingMetadataValue onboardingMetadataValue = new OnboardingMetadataValue(-1, 1, freeformEdit.getText().toString().trim());
        selectedMetadataValues.add(onboardingMetadataValue);
        freeformEdit.setText("");
        ((BaseActivityNew)getActivity()).hideKeyboard();
        isUserChanged = true;
        refreshUI();
    }

    @OnClick(R.id.next_button)
    public void onNextClicked() {
        showProgressOnNextButton();
        // Only the value text is sent; the numeric fields of each OnboardingMetadataValue are not
        // part of the request.
        List<String> metadataValueNamesList = new ArrayList<String>();
        for (OnboardingMetadataValue o : selectedMetadataValues) {
            metadataValueNamesList.add(o.getValue());
        }
        // An empty selection, which is only possible after the user removed values, deletes the
        // stored values instead of saving an empty list.
        if(metadataValueNamesList.isEmpty()) {
            OnboardingMetadataEndpoint.deleteUserMetadataValues(metadataId);
        } else {
            OnboardingMetadataEndpoint.setUserMetadataValues(metadataId, metadataValueNamesList);
        }
    }

    @Subscribe
    public void onUserMetadataSaved(UserMetadataSavedEvent event) {
        // The step advances only after the server confirms the save.
        EventBus.getDefault().post(new NextStepEvent());
    }

    @Subscribe
    public void onAPIError(ApiCallFailedEvent event) {
        ((BaseActivityNew)getActivity()).hideProgress();
        // Brings the Next button back from its progress state, using the current selection to
        // decide whether it is enabled.
        updateNextButton();
    }

}

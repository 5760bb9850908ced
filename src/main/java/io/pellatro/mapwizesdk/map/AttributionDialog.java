/*
 * Builds and shows an attribution dialog from an inflated layout in which each link view opens a
 * web page, plus a telemetry link that replaces the dialog with a consent dialog. Each web link
 * builds an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK, pinned first to one browser package
 * and then unpinned on ActivityNotFoundException so the system chooses a handler. The static
 * dialog field is the shared state: showAttributionDialog sets it, a detach listener clears it,
 * and onTelemetryLinkClick reads it to dismiss. The consent buttons write the user's choice to
 * Mapbox telemetry.
 */
package io.pellatro.mapwizesdk.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.mapboxsdk.Mapbox;

import io.pellatro.mapwizeformapbox.R;

class AttributionDialog {

    /**
     * Holds the most recently shown attribution dialog while it is on screen so the telemetry link
     * can dismiss it. Each call to showAttributionDialog overwrites it.
     */
    static AlertDialog dialog;

    /**
     * Wires a click handler onto every link view in the layout, then creates the dialog, stores it
     * in the static field, registers the clearing listener and shows it, in that order.
     */
    static void showAttributionDialog(final Context context) {

        AlertDialog.Builder attributionDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout's root layout params; the dialog gives the
        // view its parent through setView.
        final View attributionLayout = inflater.inflate(R.layout.attribution_layout, null);

        TextView mapboxLinkTv = attributionLayout.findViewById(R.id.mapbox_link_tv);

        mapboxLinkTv.setOnClickListener((view) -> openMapboxAttribution(attributionLayout, view));

        TextView openStreetMapLinkTv = attributionLayout.findViewById(R.id.openstreetmap_link_tv);

        openStreetMapLinkTv.setOnClickListener((view) -> openOpenStreetMapAttribution(attributionLayout, view));

        TextView openMapTilesLinkTv = attributionLayout.findViewById(R.id.openmaptile_link_tv);

        openMapTilesLinkTv.setOnClickListener((view) -> openOpenMapTilesAttribution(attributionLayout, view));

        TextView pellatroLinkTv = attributionLayout.findViewById(R.id.pellatro_link_tv);

        pellatroLinkTv.setOnClickListener((view) -> openPellatroSite(attributionLayout, view));

        TextView telemetryTextView = attributionLayout.findViewById(R.id.telemetry_link_tv);

        // Uses the caller's context rather than the layout's because this handler opens a second
        // dialog and dismisses the first.
        telemetryTextView.setOnClickListener((view) -> onTelemetryLinkClick(context, view));

        attributionDialog.setView(attributionLayout);

        dialog = attributionDialog.create();
        // Local capture lets the detach listener compare identity: if a later call has already
        // replaced the field, the newer dialog's reference is kept.
        final AlertDialog shownDialog = dialog;
        attributionLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The field is cleared only when it still points to this dialog, so dismissing an
                // older dialog cannot null a newer one.
                if (dialog == shownDialog) {
                    dialog = null;
                }
            }
        });

        // Shown only after the listener is registered, so the detach on dismissal is always seen.
        dialog.show();
    }



    /**
     * The new-task flag lets startActivity work when the layout's context is not an Activity.
     */
    private static void openMapboxAttribution(View attributionLayout, View view) {
        String url = "https://www.mapbox.com/about/maps/";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            attributionLayout.getContext().startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            i.setPackage(null);
            // If no app handles the URL, this second ActivityNotFoundException is not caught and
            // leaves the click handler.
            attributionLayout.getContext().startActivity(i);
        }
    }

    /**
     * Same pinned-then-unpinned launch as openMapboxAttribution, for the OpenMapTiles page.
     */
    private static void openOpenMapTilesAttribution(View attributionLayout, View view) {
        String url = "https://openmaptiles.org";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            attributionLayout.getContext().startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            i.setPackage(null);
            attributionLayout.getContext().startActivity(i);
        }
    }

    /**
     * Same launch pattern as openMapboxAttribution, for the OpenStreetMap page.
     */
    private static void openOpenStreetMapAttribution(View attributionLayout, View view) {
        String url = "http://www.openstreetmap.org/about/";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            attributionLayout.getContext().startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            i.setPackage(null);
            attributionLayout.getContext().startActivity(i);
        }
    }

    /**
     * Same launch pattern as openMapboxAttribution, for the SDK's own site.
     */
    private static void openPellatroSite(View attributionLayout, View view) {
        String url = "https://pellatro.io/";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            attributionLayout.getContext().startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            i.setPackage(null);
            attributionLayout.getContext().startActivity(i);
        }
    }

    /**
     * The consent dialog is shown before the attribution dialog is dismissed; the field is
     * non-null here because the attribution view is still attached, and the dismissal then
     * triggers the listener that clears it.
     */
    private static void onTelemetryLinkClick(Context context, View view) {
        showTelemetryDialog(context);
        dialog.dismiss();

    }

    /**
     * Cancelable, so back or an outside touch closes it without changing the telemetry state; only
     * the positive and negative buttons write a choice.
     */
    private static void showTelemetryDialog(final Context context) {
        AlertDialog.Builder telemetryDialog = new AlertDialog.Builder(context);
        telemetryDialog.setTitle(context.getResources().getString(R.string.telemetry_title));
        telemetryDialog.setMessage(context.getResources().getString(R.string.telemetry_message));
        telemetryDialog.setCancelable(true);
        telemetryDialog.setNeutralButton(
                context.getResources().getString(R.string.telemetry_more_info),
                (dialog, id) -> openTelemetryInfo(context, dialog, id));
        telemetryDialog.setPositiveButton(
                context.getResources().getString(R.string.telemetry_agree),
                AttributionDialog::enableTelemetry);
        telemetryDialog.setNegativeButton(
                context.getResources().getString(R.string.telemetry_disagree),
                AttributionDialog::disableTelemetry);

        AlertDialog alert = telemetryDialog.create();
        alert.show();
    }

    /**
     * An AlertDialog button click closes its dialog by itself, so the consent dialog goes away
     * even though dialog is not used here.
     */
    private static void openTelemetryInfo(Context context, DialogInterface dialog, int id) {
        String url = "https://www.mapbox.com/telemetry/";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            i.setPackage(null);
            context.startActivity(i);
        }
    }

    /**
     * Passes true as the user's telemetry request, then cancels the consent dialog that owns the
     * button.
     */
    private static void enableTelemetry(DialogInterface dialog, int id) {
        Mapbox.getTelemetry().setUserTelemetryRequestState(true);
        dialog.cancel();
    }

    /**
     * Passes false as the user's telemetry request, then cancels the consent dialog.
     */
    private static void disableTelemetry(DialogInterface dialog, int id) {
        Mapbox.getTelemetry().setUserTelemetryRequestState(false);
        dialog.cancel();
    }
}

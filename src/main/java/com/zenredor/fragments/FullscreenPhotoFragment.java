/*
 * Fragment showing one image full screen under a title, with a back button; the URL and title come
 * from its arguments. An empty URL loads the placeholder drawable directly and leaves the loader
 * hidden. Otherwise the loader is shown with the pulse animation while Picasso loads the URL, and
 * both Picasso callbacks call hideProgress.
 */
package com.zenredor.fragments;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

/**
 * A profile picture on the whole screen: ARGS_IMAGE_URL is the picture, ARGS_NAME the title above
 * it. The pulsing loader shows until the picture has loaded or failed.
 */
public class FullscreenPhotoFragment extends BaseFragmentNew {

    public static final String ARGS_IMAGE_URL = "ARGS_IMAGE_URL";
    public static final String ARGS_NAME = "ARGS_NAME";

    private View progressContainer;
    /**
     * Kept in fields so the Picasso callback can stop the animation and hide the loader after
     * initResources has returned.
     */
    private View progressEdge;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_photo_fullscreen;
    }

    @Override
    public void initResources(View v) {
        super.initResources(v);
        TextView title = (TextView) v.findViewById(R.id.toolbar_title);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        progressContainer = v.findViewById(R.id.progress_container);
        progressEdge = v.findViewById(R.id.progress_edge);

        title.setText(getArguments().getString(ARGS_NAME));
        NFontContainer.setFont(App.latoBold, title);
        v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popActivityBackStack();
            }
        });

        String url = getArguments().getString(ARGS_IMAGE_URL);
        if (TextUtils.isEmpty(url)) {
            App.loadImage(image, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.NONE, false);
            // Returning here means the loader is never made visible and its animation never starts
            // for an empty URL.
            return;
        }
        progressContainer.setVisibility(View.VISIBLE);
        progressEdge.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));
        // On a failed load Picasso shows the error placeholder, and onError still calls
        // hideProgress, so the loader does not stay up after a failure.
        App.picasso.load(url).error(R.drawable.image_placeholder).into(image, new Callback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
            }
        });
    }

    private void hideProgress() {
        // The animation is cleared as well as the container hidden, so the pulse stops rather than
        // running on a hidden view.
        progressEdge.clearAnimation();
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void setFragment() {
    }
}

/*
 * Shows a PDF downloaded from the URL passed in the fragment arguments. initResources reads the
 * "url" and "title" arguments, sets the toolbar title, starts the download, shows a progress
 * overlay and starts its pulse animation. The downloaded file comes back through the event-bus
 * callback onFileDownloaded, which loads it into the PDFView and hides the overlay once the first
 * render finishes. Both close views pop the activity's back stack.
 */
package com.zenredor.util.pdf;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.FileDownloadedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.networking.FileDownloadingEndpoint;
import com.zenredor.util.UIUtils;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NEWPDFViewerFragment extends BaseFragmentNew {

    @Bind(R.id.pdfView)
    PDFView pdfView;
    @Bind(R.id.progress_container)
    View mProgressBar;
    @Bind(R.id.toolbar_title)
    TextView title;
    @Bind(R.id.pdfViewContainer)
    ViewGroup pdfViewContainer;
    @Bind(R.id.progress_dot)
    ImageView progressDot;
    @Bind(R.id.progress_edge)
    ImageView progressEdge;

    /**
     * Set only from the "url" argument and otherwise left null, which makes initResources stop
     * before downloading.
     */
    private String mUrl;
    private String mTitle;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_pdf_viewer_new;
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void initResources(View v) {
        Bundle args = getArguments();

        // A missing key leaves the field untouched, so without a title the toolbar keeps the text
        // it already has.
        if(args.getString("url") != null) {
            mUrl = args.getString("url");
        }

        if(args.getString("title") != null) {
            mTitle = args.getString("title");
            title.setText(mTitle);
        }


        // A null or empty URL returns here, so no download starts and the animation and tint below
        // are never set up.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        // An exception thrown while parsing or starting the download shows a toast and skips
        // making the overlay visible, but execution still goes on to the animation setup below.
        try {
            Uri.parse(mUrl);
            FileDownloadingEndpoint.downloadFile(mUrl);
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error while loading your document",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        initProgressAnimation();
        UIUtils.setImageGlobalTint(progressDot);
        UIUtils.setImageGlobalTint(progressEdge);
    }

    /**
     * Event-bus callback; the downloaded file goes straight to the viewer, on the main thread (the
     * download posts the event from its background thread).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileDownloaded(FileDownloadedEvent event) {
        fromNetwork(event.getFile());
    }

    private void fromNetwork(File file) {
        pdfView.fitToWidth();
        pdfView.fromFile(file)
                .onRender(new OnRenderListener() {



                    @Override
                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                        // Hides the overlay only after the first render, so it stays up while the
                        // file is opened and laid out.
                        mProgressBar.setVisibility(View.GONE);
                    }
                })
                .load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @OnClick({R.id.close_image_view, R.id.close})
    public void onCloseClick(View v) {
        // Both close views are bound to this handler and leave the screen the same way.
        getMainFragmentActivity().popBackStack();
    }

    protected void initProgressAnimation() {
        // Loads the pulse animation with the application context and runs it only on the edge
        // image; the dot is tinted but not animated.
        Animation animation = AnimationUtils.loadAnimation(App.getInstance(), R.anim.pulse);
        progressEdge.startAnimation(animation);
    }
}

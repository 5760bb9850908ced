/*
 * Shows a full-screen dialog that loops a bundled video and offers one button that joins the given
 * community. When the join succeeds, that community becomes the only swipe-enabled one. The video
 * pipeline lives only while the TextureView's surface texture exists. The listener creates the
 * Surface and MediaPlayer when the texture becomes available and releases both when it is
 * destroyed. The constructor must set the content view before calling init, because init looks up
 * the dialog's views and wires their listeners. All visible text comes from the translations in
 * App.data.
 */
package com.zenredor.util.communities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinedCommunityReferralFragment extends Dialog {
    public static final String TAG = JoinedCommunityReferralFragment.class.getSimpleName();
    /**
     * Opened through AssetManager.openFd in onSurfaceTextureAvailable. If the asset cannot be
     * opened, the exception is caught and logged, and the dialog still shows without video.
     */
    private final String animationFileName = "grip_swipe_intro_final_2.mp4";
    private Context mContext;
    /**
     * Its id is sent in the join request and its name fills the title placeholder.
     */
    private Container mCommunity;
    TextureView animView;
    TextView titleTv;
    TextView textTv;
    Button btn;
    /**
     * The player and the surface below are non-null only between the texture-available and
     * texture-destroyed callbacks.
     */
    MediaPlayer mediaPlayer;
    Surface animSurface;

    /**
     * The DialogFullScreen style and the MATCH_PARENT window layout together make the dialog cover
     * the screen. init runs last because findViewById only finds views after setContentView.
     */
    public JoinedCommunityReferralFragment(Context context, Container community) {
        super(context, R.style.DialogFullScreen);
        mContext = context;
        mCommunity = community;
        this.setContentView(R.layout.dialog_fragment_joined_referral);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        init();
    }

    public void init() {
        animView = (TextureView) findViewById(R.id.gripexplain_animation_tex);
        titleTv = (TextView) findViewById(R.id.gripexplain_title_tv);
        textTv = (TextView) findViewById(R.id.gripexplain_tv);
        btn = (Button) findViewById(R.id.gripexplain_btn);

        animView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                // Wraps the texture so MediaPlayer can render frames into the TextureView.
                animSurface = new Surface(surfaceTexture);
                try {
                    AssetManager assetManager = mContext.getAssets();
                    AssetFileDescriptor assetFileDescriptor = assetManager.openFd(animationFileName);
                    mediaPlayer = new MediaPlayer();
                    // The offset and length limit playback to this asset's bytes inside the
                    // descriptor's file. The descriptor is closed as soon as setDataSource
                    // returns.
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                    mediaPlayer.setSurface(animSurface);
                    mediaPlayer.setLooping(true);
                    // prepareAsync returns at once, and playback starts later in onPrepared.
                    // Looping makes the clip restart at its end without further calls.
                    mediaPlayer.prepareAsync();
                    // Play video when the media source is ready for playback.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a missing asset or a player error, is only logged. A
                    // player created before the failure is still released when the texture is
                    // destroyed.
                    NLog.e(TAG, e);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Each resource is released and nulled, so a later texture-available callback
                // builds fresh ones and nothing released is touched again.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (animSurface != null) {
                    animSurface.release();
                    animSurface = null;
                }
                // Returning true tells the TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously, and the dialog stays open until a successful
                // response arrives. Each tap sends another request.
                RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunity.getId()).enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                        // A non-2xx response is logged and leaves the dialog open, so the user can
                        // tap again.
                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            return;
                        }
                        // The server's copy of the community is added to the user's communities
                        // and marked joined. Then every swipe toggle is switched off and only this
                        // community's toggle is switched on by id, so it becomes the sole active
                        // swipe source.
                        Container container = response.body().data;
                        App.data.getUserCommunities().add(container);
                        container.setHasJoined(true);
                        App.data.getUserCommunities().disableAllSwipables();
                        App.data.getUserCommunities().enableSwipeById(container.getId(), true);
                        App.data.setSwipeActiveCommunity(container);
                        // These flags tell SwipeFragment that its filter and card stack are stale.
                        // setFragment then rebuilds it before the dialog closes.
                        SwipeFragment.getInstance().communityFilterChanged = true;
                        SwipeFragment.getInstance().cardStackChanged = true;
                        SwipeFragment.getInstance().setFragment();
                        dismiss();

                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        // A network failure is only logged, and the dialog stays open.
                        NLog.e(TAG, String.valueOf(t));
                    }
                });
            }
        });

        NFontContainer.setFont(App.latoBold, new TextView[]{titleTv});
        NFontContainer.setFont(App.latoRegular, new TextView[]{textTv, btn});
        // String.replace substitutes every occurrence of the literal "<community_name>" token with
        // the community name.
        titleTv.setText(App.data.getTranslation().communityReferralDialogMessage.replace("<community_name>", mCommunity.getName()));
        textTv.setText(UIUtils.fromHtml(App.data.getTranslation().gripExplainDescription));
        btn.setText(App.data.getTranslation().loginSkillsStartSwipingButton);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // getOwnerActivity returns null unless an owner was set, so keyboard hiding is skipped in
        // that case; super.dismiss still always runs.
        if (getOwnerActivity() != null) {
            getOwnerActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            NKeyboardController.hideKeyboard(getOwnerActivity());
        }
        super.dismiss();
    }
}

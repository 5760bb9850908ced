/*
 * Shows a white-label screen that loops an intro video from the app's assets beneath a title and
 * description. Its button opens MainFragmentActivity, passing on this activity's extras and data.
 * The media player is created only once the TextureView's surface exists, and playback begins from
 * the prepared callback.
 */
package com.zenredor.whitelabel;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

public class StartSwipingActivity extends BaseActivityNew {

	public static final String TAG = StartSwipingActivity.class.getSimpleName();

	/**
	 * openFd needs this asset to be stored uncompressed in the app's assets folder.
	 */
	private final String animationFileName = "grip_swipe_intro_final_2.mp4";

	private int mCommunityId;
	private String mCommunityName;
	TextureView mAnimationView;
	TextView mTitleTv;
	TextView mDescriptionTv;
	Button mStartSwipingBtn;
	ImageView banner;
	MediaPlayer mMediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.white_label_start_swiping_activity);
		// The extras must be non-null here. getInt returns 0 when "communityId" is missing.
		Bundle extras = getIntent().getExtras();
		mCommunityId = extras.getInt("communityId");
		mCommunityName = extras.getString("communityName");
		mAnimationView = findViewById(R.id.gripexplain_animation_tex);
		mTitleTv = findViewById(R.id.title_tv);
		mDescriptionTv = findViewById(R.id.description_tv);
		banner = findViewById(R.id.banner);
		mStartSwipingBtn = findViewById(R.id.start_swiping_button);

		NFontContainer.setFont(App.latoBold, new TextView[]{mTitleTv});
		NFontContainer.setFont(App.latoRegular, new TextView[]{mDescriptionTv, mStartSwipingBtn});

		if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl()))
			App.loadImage(banner, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

		mAnimationView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				Surface surface = new Surface(surfaceTexture);

				try {
				    // If the asset is missing or the player setup throws, the catch below logs the
				    // error and the screen shows without video.
				    AssetFileDescriptor afd = getAssets().openFd(animationFileName);
					try {
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						// Closing the descriptor right after setDataSource returns is allowed,
						// because MediaPlayer does not keep using the caller's descriptor.
						afd.close();
					}
					mMediaPlayer.setSurface(surface);
					mMediaPlayer.setLooping(true);
					// prepareAsync returns at once. The prepared listener set next runs later on
					// the main looper and starts the looping playback.
					mMediaPlayer.prepareAsync();

					// Play video when the media source is ready for playback.
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							mediaPlayer.start();
						}
					});
				} catch (Exception e) {
					NLog.e(TAG, e);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

			}
		});

		mStartSwipingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMainFragmentActivity();
			}
		});

		// The title placeholder takes the configured app name, while the description takes the
		// grip_event_name resource and is parsed as HTML.
		mTitleTv.setText(App.data.getTranslation().whiteLabelStartSwipingScreenTitle.replace("[community_name]", Properties.getInstance().APP_NAME));
		mDescriptionTv.setText(UIUtils.fromHtml(App.data.getTranslation().whiteLabelStartSwipingScreenDescription.replace("[community_name]", getString(R.string.grip_event_name))));
		mStartSwipingBtn.setText(App.data.getTranslation().whiteLabelStartSwipingScreenButton);
	}

	/**
	 * Opens the main screen with this activity's extras and data URI under CLEAR_TOP, then
	 * finishes so Back does not return here.
	 */
	public void goToMainFragmentActivity() {
		startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
				.putExtras(getIntent())
				.setData(getIntent().getData())
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}

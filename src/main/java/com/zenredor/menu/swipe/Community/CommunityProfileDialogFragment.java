/*
 * Shows a community's profile inside the main activity, starting from a Container passed in the
 * "container" argument and then refreshing it and its mutual connections from the server.
 * setFragment fires two Retrofit calls, and either response hides the loading overlay. fillViews
 * redraws the title, leader, description, reference code, tile grid and join/meet-members toggle
 * from whichever Container it is given; the toggle then either switches the app's current
 * community or starts joinCommunity. Tapping the community image opens a settings dialog whose
 * leave callback ends in leaveConfirmation. The container field is shared state read by applyRoles
 * and the join and leave requests, and fillViews relies on the views bound in initResources.
 */
package com.zenredor.menu.swipe.Community;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.TileDrawables;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.CommunityConnectionsAdapter;
import com.zenredor.util.communities.TileButtonListViewFragment;
import com.zenredor.util.communities.TileButtonMemberListFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.model.Community;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.Extension;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectHorizontalListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityProfileDialogFragment extends BaseFragmentNew
{

	/**
	 * Set in initResources so anonymous listeners, where "this" means the listener, can hand the
	 * fragment itself to CommunitySettingsDialogFragment.
	 */
	private CommunityProfileDialogFragment thisFragment;

	public static final String TAG = "CommunityProfileDialogFragment";

	private TextView	titleTv
	,					ownerTv
	,					ownerNameTv
	,					ownerPositionTv
	,					mConnectionsTitleTv
	,					mConnectionsCountTv
	,					descriptionTitleTv
	,					mReferenceCodeTitle
	,					mReferenceCodeTv
	,					mReferenceCodeToggleButton
	,					descriptionTv;

	private LinearLayout mLeaderLl,
			mCommunityImageLl;

	private RelativeLayout mConnectionsRl;

	private NEdgeEffectHorizontalListView mConnectionsLv;

	private ImageView	communityIv
	,					ownerIv
	,					closeBtn
	,					mReferenceCodeHidden;

	private FrameLayout loadingFl;

	private ToggleButton swipebtn;

	/**
	 * Community being shown, first read from the fragment arguments and then replaced by the
	 * server's joined-container response. applyRoles and the join and leave requests take the
	 * owner, type and id from this field rather than from their own parameters.
	 */
	private Container container;

	private CommunityFilterDialogFragment parentDialog;

	private GridLayout mTileButtonsGl;

	/**
	 * Feeds the horizontal connections list; the observer registered in initResources shows or
	 * hides the whole connections section from its item count.
	 */
	private CommunityConnectionsAdapter mConnectionsAdapter;

	private Context mContext;

	private View	afterGridSeparator,
			afterLeaderSeparator,

			mReferenceCodeLl,
			mReferenceCodeTextLl,

			bottomSeparator;

	/**
	 * Bound through the ButterKnife annotation, unlike the other views, which initResources looks
	 * up by id.
	 */
	@Bind(R.id.scrollView)
	ScrollView scrollView;

	/**
	 * Rebuilds the tile grid from the given extensions: clears existing cells, drops
	 * setting/badge_scan entries from the list it was passed, then inflates one cell per remaining
	 * extension. Each cell's click opens a web view, member list, URL list or expanded list
	 * depending on the extension's type and layout.
	 */
	private void initTileButtons( final List<Extension> pExtensions )
	{
		// Clearing first keeps tiles from piling up, because fillViews, and so this method, runs
		// for the argument copy, the server refresh and again after a join.
		try { mTileButtonsGl.removeAllViews(); }
		catch (Exception e) { NLog.e(CommunityProfileDialogFragment.class.getSimpleName(), e); }

		//Remove Badge Scan Button as it it not used anymore
		for (int i = 0; i < pExtensions.size(); i++)
		{
			// remove(i--) steps the index back so the element that shifts into slot i is checked
			// too; with [a, badge, badge, b], removing at i=1 resets i to 0, the loop moves to 1,
			// and the second badge is caught there.
			if (pExtensions.get(i).getType().equalsIgnoreCase("setting") && pExtensions.get(i).getLayout().equalsIgnoreCase("badge_scan"))
				pExtensions.remove(i--);
		}

		for(final Extension button : pExtensions)
		{
			// Stops as soon as the fragment has no context; tiles already added stay in the grid.
			if(getContext() == null)
				return;

			final LinearLayout buttonCell = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.item_community_tile_button, null);

			ImageView buttonImageIv = buttonCell.findViewById(R.id.tile_image_iv);

			TextView buttonTextTv = buttonCell.findViewById(R.id.tile_text_tv);

			App.loadImage(buttonImageIv, TileDrawables.getInstance().getDrawableWithName( button.getIcon() ), App.IMAGE_TRANSFORM_TYPE.NONE, false);

			buttonTextTv.setText(button.getName());

			// Names of 11 or more characters are shrunk to size 11 so they fit the cell: an
			// 11-letter label shrinks, while a 6-letter one keeps the layout's size.
			if(buttonTextTv.getText().length() >= 11)
				buttonTextTv.setTextSize(11);

			buttonCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					// Types other than "web" and "native" do nothing on click, and a "web" tile
					// only acts when its layout is "webview".
					switch (button.getType())
					{
						case "web":
							if(button.getLayout().equalsIgnoreCase("webview"))
							{
								Bundle data = new Bundle();
								data.putString("url", button.getUrl());
								data.putString("title",button.getName());
								TileButtonWebviewFragment buttonLink = new TileButtonWebviewFragment();
								getMainFragmentActivity().addFragment(buttonLink, data, TAG, "Right", "Right");
							}
							break;

						case "native":
							if(button.getLayout().equalsIgnoreCase("list"))
							{
								// The url value "load_from_community" selects the member list for
								// the shown community's id instead of loading a list from a URL.
								if(button.getUrl().equalsIgnoreCase("load_from_community"))
								{
									Bundle data = new Bundle();
									data.putInt("community_id", container.getId());
									TileButtonMemberListFragment buttonList = new TileButtonMemberListFragment();
									getMainFragmentActivity().addFragment(buttonList, data, TAG, "Right", "Right");
								}
								else
								{
									Bundle data = new Bundle();
									data.putString("url", button.getUrl());
									TileButtonListViewFragment buttonList = new TileButtonListViewFragment();
									getMainFragmentActivity().addFragment(buttonList, data, TAG, "Right", "Right");
								}
							}
							else
							{
								// Native tiles with a non-list layout pass their full description
								// on, but take the community id from the logged-in user's last
								// swiped community, not from the shown container.
								Bundle data = new Bundle();
								data.putString("layout", button.getLayout());
								data.putString("type", button.getType());
								data.putString("url", button.getUrl());
								data.putString("name", button.getName());
								data.putInt("community_id", App.getInstance().getLoggedInUser().getLastCommunitySwipedId());
								ListExpandedFragment buttonList = new ListExpandedFragment();
								getMainFragmentActivity().addFragment(buttonList, data, TAG, "Right", "Right");
							}
							break;
					}
				}
			});
			mTileButtonsGl.addView(buttonCell);
		}
	}

	/**
	 * Back button wired through ButterKnife; leaves via dismiss so the keyboard is hidden and the
	 * time-spent event is tracked.
	 */
	@OnClick(R.id.dialog_fragment_community_profile_back_ibtn)
	public void onBackClick(View pView)
	{
		dismiss();
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.dialog_fragment_community_profile;
	}

	@Override
	public void initResources(View parent)
	{
		thisFragment = this;
		//Bind views
		this.titleTv = parent.findViewById(R.id.community_title_tv);
		this.loadingFl = parent.findViewById(R.id.dialog_fragment_community_profile_loading_fl);
		this.ownerTv = parent.findViewById(R.id.community_owner_label_tv);
		this.ownerNameTv = parent.findViewById(R.id.community_owner_name_tv);
		this.ownerPositionTv = parent.findViewById(R.id.community_owner_jobtitle_tv);
		this.descriptionTitleTv = parent.findViewById(R.id.community_description_title_tv);
		this.descriptionTv = parent.findViewById(R.id.community_description_tv);

		this.mReferenceCodeTitle = parent.findViewById(R.id.community_reference_code_title);
		this.mReferenceCodeTv = parent.findViewById(R.id.community_reference_code_tv);
		this.mReferenceCodeToggleButton = parent.findViewById(R.id.community_reference_code_toggle);

		this.mConnectionsTitleTv = parent.findViewById(R.id.community_profile_connections_label_tv);
		this.mConnectionsCountTv = parent.findViewById(R.id.community_profile_connections_number_tv);

		this.afterGridSeparator = parent.findViewById(R.id.community_aftergrid_separator);
		this.afterLeaderSeparator = parent.findViewById(R.id.community_afterleader_separator);
		this.mTileButtonsGl = parent.findViewById(R.id.community_tile_buttons_gl);
		this.mLeaderLl = parent.findViewById(R.id.community_leader_ll);
		this.mCommunityImageLl = parent.findViewById(R.id.community_image_layout_ll);

		this.mConnectionsRl = parent.findViewById(R.id.community_profile_connections_rl);
		this.mConnectionsLv = parent.findViewById(R.id.community_profile_connections_lv);
		mConnectionsAdapter = new CommunityConnectionsAdapter(getContext());
		// The observer runs on every notifyDataSetChanged, so the connections section is visible
		// only while the adapter holds at least one user; an empty server list hides it.
		mConnectionsAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				super.onChanged();
				if (mConnectionsAdapter.getCount() > 0)
					mConnectionsRl.setVisibility(View.VISIBLE);
				else
					mConnectionsRl.setVisibility(View.GONE);
			}
		});
		mConnectionsLv.setAdapter(mConnectionsAdapter);

		// Converts 16dp to pixels for the gap between connection items: density 2.0 gives 32px,
		// density 1.5 gives 24px.
		float scale = getContext().getResources().getDisplayMetrics().density;
		int paddingPx = (int) (16 * scale);
		mConnectionsLv.setDividerWidth(paddingPx);

		this.communityIv = parent.findViewById(R.id.community_icon_iv);
		this.ownerIv = parent.findViewById(R.id.community_owner_iv);
		this.mReferenceCodeHidden = parent.findViewById(R.id.community_reference_code_hidden);
		this.closeBtn = parent.findViewById(R.id.community_close_ibtn);
		this.swipebtn = parent.findViewById(R.id.community_swipe_btn);
		this.mReferenceCodeLl = parent.findViewById(R.id.community_reference_code_ll);
		this.mReferenceCodeTextLl = parent.findViewById(R.id.community_reference_code_text_ll);
		this.bottomSeparator = parent.findViewById(R.id.bottom_separator);

        UIUtils.setListGlobalTint(scrollView);

		//Set textfont
		NFontContainer.setFont(App.latoBold, new TextView[]{this.titleTv, this.ownerTv, this.descriptionTitleTv, this.swipebtn, this.mReferenceCodeTitle, this.mReferenceCodeToggleButton, this.mConnectionsTitleTv, this.mConnectionsCountTv});
		NFontContainer.setFont(App.latoRegular, new TextView[]{this.ownerNameTv, this.ownerPositionTv, this.descriptionTv, this.mReferenceCodeTv});

		this.closeBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.line_triangle_1));

		// The settings dialog only reports that the user chose to leave; the leave itself goes
		// through leaveCommunity and the confirmation dialog.
		this.mCommunityImageLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				CommunitySettingsDialogFragment.LeaveCommunityListener leaveListener = new CommunitySettingsDialogFragment.LeaveCommunityListener()
				{
					@Override
					public void clickedLeaveCommunity(final Container pContainer)
					{
						leaveCommunity(pContainer);
					}
				};

				CommunitySettingsDialogFragment settingsFragment = new CommunitySettingsDialogFragment(thisFragment, getContext(), container);
				settingsFragment.setLeaveCommunityListener(leaveListener);
				settingsFragment.show();
			}
		});
	}

	/**
	 * Reads the argument and, only when it is present, fills the views and starts two requests in
	 * parallel. With no container nothing is filled and the loading overlay stays as the layout
	 * sets it.
	 */
	@Override
	public void setFragment()
	{
		//Read data
		this.container = (Container)getArguments().getSerializable("container");

		//Parse data
		if(this.container != null)
		{
			// Filling from the argument copy first means the screen shows data while the
			// joined-container request is still running.
			fillViews(this.container, false);

			//Request container
			RetrofitApi.getInstance().getApiInterface().getContainerJoined(this.container.getId()).enqueue(new Callback<BaseModel<Container>>()
			{
				@Override
				public void onResponse(Call<BaseModel<Container>> pCall, Response<BaseModel<Container>> pResponse)
				{
					// The response can arrive after the view is gone, so the overlay is only
					// touched while a view exists; fillViews has its own check.
					if(getView() != null)
						loadingFl.setVisibility(View.GONE);

					if(!pResponse.isSuccessful())
						return;

					// The server copy replaces the field, so later applyRoles, join and leave
					// calls use its owner, type and id.
					container = pResponse.body().data;
					fillViews(container, false);
				}

				@Override
				public void onFailure(Call<BaseModel<Container>> pCall, Throwable pThrowable)
				{
					NLog.e(TAG, pThrowable.getMessage());
				}
			});

			// Mutual connections are cached in App.data, appended to the adapter, and counted;
			// notifyDataSetChanged triggers the observer that shows the section.
			RetrofitApi.getInstance().getApiInterface().getMutalConnections(this.container.getId()).enqueue(new Callback<BaseArrayModel<User>>()
			{
				@Override
				public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response)
				{
					if(getView() != null)
						loadingFl.setVisibility(View.GONE);

					if(!response.isSuccessful())
					{
						NLog.e(TAG, response.message());
						return;
					}

					App.data.setCommunityConnectionsDialogCache(response.body().data);
					mConnectionsAdapter.addItems(response.body().data);
					mConnectionsAdapter.notifyDataSetChanged();
					mConnectionsCountTv.setText(String.valueOf(response.body().data.size()));
				}

				@Override
				public void onFailure(Call<BaseArrayModel<User>> call, Throwable t)
				{
					// A failed connections request only hides the overlay, leaving the connections
					// section as it was.
					if(getView() != null)
						loadingFl.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Redraws every section from pContainer and re-attaches the leader, reference-code and toggle
	 * listeners, so each call's listeners capture that call's container. When isLeaving is true
	 * and the id is among the user's communities, hasJoined is forced to false instead of true.
	 */
	private void fillViews(final Container pContainer, boolean isLeaving)
	{
		// Called from async callbacks as well, so it does nothing once the fragment's view is
		// gone.
		if(getView() == null)
			return;

		//Fill UI with data
		this.titleTv.setText(pContainer.getName());
		mConnectionsTitleTv.setText(App.data.getTranslation().communityDetailsConnectionsTitle);

		// hasJoined is only overwritten when the id appears in the user's communities; otherwise
		// the value already on the container is kept.
		for (Integer id : App.data.getUserCommunities().getAllCommunitiesIds())
		{
			if (id == pContainer.getId())
			{
				pContainer.setHasJoined(!isLeaving);
				break;
			}
		}

		if (getContext() != null)
		{
			// Runs on every fillViews call, so the argument fill and the server refresh each
			// record an arrival and restart the time-spent timer that dismiss ends.
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
			mixpanel.track("Community Profile - Arrived");
			mixpanel.timeEvent("Community Profile - Time Spent");
		}

		// A ToggleButton shows textOn when checked, meaning joined, and textOff otherwise;
		// setChecked further down picks which one is shown.
		this.swipebtn.setTextOn(App.data.getTranslation().communityDetailsFooterButtonMeetMembers);
		this.swipebtn.setTextOff(App.data.getTranslation().communitiesCommunitiesJoinButtonJoin);
        UIUtils.setBackgroundDrawableGlobalTint(swipebtn);
        swipebtn.setTextColor(UIUtils.getCommunityProfileTextColorList());

		this.ownerTv.setText(App.data.getTranslation().communityDetailsLeaderHeader);

		// An owner id of 0 means no leader, so the label, leader row and its separator are all
		// hidden.
		if(pContainer.getOwnerId() != 0)
		{
			this.ownerTv.setVisibility(View.VISIBLE);
			this.mLeaderLl.setVisibility(View.VISIBLE);
			this.afterLeaderSeparator.setVisibility(View.VISIBLE);

			this.ownerNameTv.setText(pContainer.getOwner().getName());
			this.ownerPositionTv.setText(pContainer.getOwner().getJobTitle() + " at " + pContainer.getOwner().getCompanyName());
			App.loadImage(this.ownerIv, pContainer.getOwner().getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
		}
		else
		{
			this.ownerTv.setVisibility(View.GONE);
			this.mLeaderLl.setVisibility(View.GONE);
			this.afterLeaderSeparator.setVisibility(View.GONE);
		}

		this.mLeaderLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checked again at click time because the listener is attached whether or not a
				// leader exists.
				if(pContainer.getOwnerId() != 0)
				{
					ThingPopupFragment thingPopupFragment = new ThingPopupFragment();
					Bundle data = new Bundle();
					data.putLong("USER_ID", pContainer.getOwnerId());
					data.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", false);
					data.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
					getMainFragmentActivity().addFragment(thingPopupFragment, data, ThingPopupFragment.class.getName(), "Bottom", "Bottom");
				}
			}
		});

		// Reads the container field, not pContainer, so during the first fill it sees the argument
		// copy and after the refresh the server copy.
		applyRoles();

		mReferenceCodeToggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TextView toggleButton = (TextView) v;

				// The reference code alternates between the text and a masking image; whichever
				// state the layout starts in, the first tap shows the code when the text is
				// INVISIBLE.
				if (mReferenceCodeTv.getVisibility() == View.INVISIBLE)
				{
					toggleButton.setText(App.data.getTranslation().communityProfileReferenceCodeToggleHide);

					mReferenceCodeTv.setVisibility(View.VISIBLE);
					mReferenceCodeHidden.setVisibility(View.INVISIBLE);
				}
				else
				{
					toggleButton.setText(App.data.getTranslation().communityProfileReferenceCodeToggleShow);
					mReferenceCodeTv.setVisibility(View.INVISIBLE);
					mReferenceCodeHidden.setVisibility(View.VISIBLE);
				}
			}
		});

		mReferenceCodeTitle.setText(App.data.getTranslation().communityProfileReferenceCodeTitle);

		// Tiles are shown only for a joined community that has at least one extension; otherwise
		// the grid is emptied and hidden along with its separator.
		if ( (pContainer != null && !pContainer.getHasJoined()) || pContainer.getExtensions() == null || pContainer.getExtensions().isEmpty())
		{
			NLog.d(CommunityProfileDialogFragment.class.getSimpleName(), "Yes");
			this.mTileButtonsGl.setVisibility(View.GONE);
			this.mTileButtonsGl.removeAllViews();
			this.afterGridSeparator.setVisibility(View.GONE);

			this.swipebtn.setText(App.data.getTranslation().communityDetailsFooterButtonSwipe);
		}
		else
		{
			NLog.d(CommunityProfileDialogFragment.class.getSimpleName(), "No");
			this.mTileButtonsGl.setVisibility(View.VISIBLE);
			this.afterGridSeparator.setVisibility(View.VISIBLE);
			initTileButtons(pContainer.getExtensions());

			this.swipebtn.setText(App.data.getTranslation().communityDetailsFooterButtonJoin);
		}

		this.descriptionTitleTv.setText(App.data.getTranslation().communityDetailsDescriptionHeader);
		// The placeholder stays unless the description has non-whitespace text, as
		// StringUtils.isNotBlank treats spaces-only as blank.
		this.descriptionTv.setText(App.data.getTranslation().communityDetailsDescriptionPlaceholder);

		//If description is not null
		if(pContainer != null && StringUtils.isNotBlank(pContainer.getDescription()))
		{
			this.descriptionTv.setText(pContainer.getDescription());
		}

		//If community is not null
		if(pContainer != null)
		{
			//Load community icon
			UIUtils.loadCommunityIcon(this.communityIv, pContainer);
			this.swipebtn.setChecked(pContainer.getHasJoined());
			// INVISIBLE rather than GONE keeps the separator's space in the layout for communities
			// the user has not joined.
			this.bottomSeparator.setVisibility(pContainer.getHasJoined() ? View.VISIBLE : View.INVISIBLE);
		}

		// A joined community makes this the meet-members action, switching the app's current
		// community; otherwise it starts joining.
		swipebtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Meet members
				if(pContainer.getHasJoined())
				{
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
					mixpanel.track("Community Profile - Swipe");

					try
					{
						// Each step updates shared app state for the swipe screen; if any step
						// throws, the exception is logged, the remaining steps are skipped and the
						// ones already done stay applied.
						App.data.getUserMatches().clear();

						App.data.setContainer(pContainer);
						App.getInstance().getLoggedInUser().setCurrentContainerId(pContainer.getId());
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));


						SwipeFragment.getInstance().communityFilterChanged = true;
						SwipeFragment.getInstance().cardStackChanged = true;
						MoreFragment.getInstance().getData();

						MenuFragment.setCurrentPage(0);
						getMainFragmentActivity().popBackStackImmediateToTransactionName(SwipeFragment.TAG, true);
						getMainFragmentActivity().popBackStackImmediateToTransactionName(MoreFragment.TAG, true);
						getMainFragmentActivity().popBackStackImmediateToTransactionName(MenuFragment.TAG, true);
					}
					catch (Exception e)
					{
						NLog.e(TAG, e);
					}
				}
				else //Join
				{
					joinCommunity(pContainer);
				}
			}
		});
	}

	/**
	 * Private and password communities open the code entry screen carrying the container; any
	 * other type, including a null type, is joined directly. The direct request takes its id from
	 * the container field, not from pContainer.
	 */
	private void joinCommunity(final Container pContainer)
	{
		NLog.d(TAG, "joinCommunity");
		if (pContainer == null)
			return;

		NLog.d(TAG, "container.getType(): " + pContainer.getType());
		if (pContainer.getType() != null && (pContainer.getType().equalsIgnoreCase("private")
				|| pContainer.getType().equalsIgnoreCase("password")))
		{
			Bundle data = new Bundle();
			data.putString("communityId",String.valueOf(pContainer.getId()));
			data.putString("communityType",pContainer.getType());
			data.putSerializable("BUNDLE_CONTAINER", pContainer);
			CommunityEnterCodeFragment communityEnterCodeFragment = new CommunityEnterCodeFragment();
			MainFragmentActivity.getInstance().addFragment(communityEnterCodeFragment, data, "FromSwipeView", "Bottom", "Bottom");

		}
		else
		{
			RetrofitApi.getInstance().getApiInterface().putContainerJoin(container.getId()).enqueue(new Callback<BaseModel<Container>>()
			{
				@Override
				public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response)
				{
					if (!response.isSuccessful())
					{
						NToast.execute(getContext(), App.data.getTranslation().errorConnectionAlertText);
						return;
					}

					//We need to update the user with the current container id
					App.getInstance().getLoggedInUser().setCurrentContainerId(response.body().data.getId());
					App.data.setContainer(response.body().data);

					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_COMMUNITY"));
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
					// The passed container is also marked joined before the views are redrawn from
					// the response's container.
					pContainer.setHasJoined(true);
					fillViews(response.body().data, false);
				}

				@Override
				public void onFailure(Call<BaseModel<Container>> call, Throwable t)
				{
					NToast.execute(getContext(), App.data.getTranslation().errorConnectionAlertText);
				}
			});
		}
	}

	/**
	 * Ignores a null container; otherwise asks for confirmation before anything is sent.
	 */
	private void leaveCommunity(final Container pContainer)
	{
		if (pContainer == null)
			return;

		leaveConfirmation(pContainer);
	}

	/**
	 * Builds a two-button dialog where the left button cancels and the right one sends the leave
	 * request for the container field's id. On success it clears cached lists, resets the current
	 * container, broadcasts the change, redraws in leaving mode and pops the back stack.
	 */
	private void leaveConfirmation(final Container pContainer)
	{
		NAlertDialogOptions options = new NAlertDialogOptions();
		options.setCancelOnTouchOutside(false);
		options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
		options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
		options.setStrings(null, App.data.getTranslation().communitiesConfirmUnjoinTitle, App.data.getTranslation().utilCancel, App.data.getTranslation().communitiesConfirmUnjoinConfirmButton);

		NAlertDialog dialog = new NAlertDialog(getContext(), options, new NAlertListener()
		{

			@Override
			public void onLeftClicked()
			{
				//Do nothing
			}

			@Override
			public void onRightClicked()
			{
				// Disabled so the leave cannot be sent twice while the request runs. It is
				// re-enabled if the request fails or the response is unsuccessful.
				if (swipebtn != null)
					swipebtn.setEnabled(false);
				RetrofitApi.getInstance().getApiInterface().deleteContainerLeave(container.getId()).enqueue(new Callback<BaseModel<Container>>()
				{
					@Override
					public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response)
					{
						if (!response.isSuccessful())
						{
							if (swipebtn != null)
								swipebtn.setEnabled(true);
							NToast.execute(getContext(), App.data.getTranslation().errorConnectionAlertText);
							return;
						}

						// Joined, discover and match lists are cleared so screens that read
						// App.data must reload them for the new state.
						App.data.getUserJoinedContainers().clear();
						App.data.getUserDiscoverContainers().clear();
						App.data.getUserMatches().clear();

						// An empty Container and id 0 mark that the user has no current community.
						App.data.setContainer(new Container());
						App.getInstance().getLoggedInUser().setCurrentContainerId(0);

						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_COMMUNITY"));
						// isLeaving=true makes fillViews set hasJoined to false if the id is still
						// among the user's communities.
						fillViews(response.body().data, true);
						getMainFragmentActivity().popBackStack();
					}

					@Override
					public void onFailure(Call<BaseModel<Container>> call, Throwable t)
					{
						NLog.e(TAG, t.getMessage());
						if (swipebtn != null)
							swipebtn.setEnabled(true);
						NToast.execute(getContext(), App.data.getTranslation().errorConnectionAlertText);
					}
				});
			}
		});

		dialog.applyNAlertDialogOptions();
		dialog.show();
	}

	/**
	 * Asks the user to support a locked community; the title's "<number>" is replaced with the
	 * count of users still needed, and the right button opens the share chooser.
	 */
	private void showSupportToUnlockDialog(final Community pCommunity)
	{
		NAlertDialogOptions options = new NAlertDialogOptions();
		options.setCancelOnTouchOutside(false);
		options.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
		options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
		options.setStrings(
				App.data.getTranslation().communitiesSupportPopupTitle.replace("<number>", String.valueOf(pCommunity.getUserCountToUnlock())),
				App.data.getTranslation().communitiesSupportPopupMessage,
				App.data.getTranslation().communitiesSupportPopupNoButton,
				App.data.getTranslation().communitiesSupportPopupSupportButton);

		NAlertDialog dialog = new NAlertDialog(getContext(), options, new NAlertListener()
		{
			@Override
			public void onLeftClicked()
			{
				//Do nothing (we don't support)
			}

			@Override
			public void onRightClicked()
			{
				showNativeSupportSharePickerDialog(pCommunity);
			}
		});

		dialog.applyNAlertDialogOptions();
		dialog.show();
	}

	private void showNativeSupportSharePickerDialog(final Community pCommunity)
	{
		// The link is the translated base link plus the community id, and the shared text is the
		// name-filled message, a newline, then that link.
		String link = App.data.getTranslation().communitiesShareCommunityLink + pCommunity.getId();
		String textBase = App.data.getTranslation().communitiesShareSupportedCommunitySocialText.replace("<name>", pCommunity.getName());
		String text = textBase + "\n" + link;

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);
		getContext().startActivity(Intent.createChooser(i, "Title"));
	}

	/**
	 * Hides the soft keyboard before popping this fragment, then tracks the time-spent event whose
	 * timer fillViews started with timeEvent.
	 */
	public void dismiss()
	{
		if (getActivity() != null)
		{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			NKeyboardController.hideKeyboard(getActivity());
		}

		getFragmentManager().popBackStack();

		MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
		mixpanel.track("Community Profile - Time Spent");
	}

	/**
	 * Shows the reference code only when the logged-in user owns the community and its type is
	 * "private", compared case-insensitively; nothing here hides it again, and it returns early
	 * when there is no owner.
	 */
	public void applyRoles()
	{
		if (container.getOwner() == null)
			return;

		if (App.getInstance().getLoggedInUser().getId() == container.getOwner().getId().intValue() && "private".equalsIgnoreCase(container.getType()))
		{
			mReferenceCodeLl.setVisibility(View.VISIBLE);
			mReferenceCodeTextLl.setVisibility(View.VISIBLE);
			mReferenceCodeTv.setText(container.ref_code);
		}
	}

	public CommunityFilterDialogFragment getParentDialog()
	{
		return this.parentDialog;
	}
}

/*
 * Builds the home feed screen: a banner image with a parallax fade, a container image, and a
 * vertical list of feed cards from App.data's current userfeed, where each card may hold extended
 * rows for things or meetings. refreshUI rebuilds every card from scratch; it runs from
 * initResources and whenever a FeedLoadedEvent arrives, while a RecommendationRemovedEvent asks
 * HomeFeedEndpoint for a new feed. A tap on a card dispatches on the item's primary action string
 * to another screen, and a tap on an extended row opens a thing popup or a session details
 * fragment. The list's top margin is derived from the banner's displayed height once the banner
 * has been laid out.
 */
package com.zenredor.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.eventbus.RecommendationRemovedEvent;
import com.zenredor.eventbus.userfeed.FeedLoadedEvent;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.more.ListProfileFragment;
import com.zenredor.networking.HomeFeedEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;
import com.zenredor.util.retrofit.models.userfeed.UserfeedListItem;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.Subscribe;

public class UserfeedFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Scroll divisor for the banner: it moves 1 pixel for every 1.5 pixels of content scroll, for
     * example a scroll of 300 moves it up by 200.
     */
    private static final float BANNER_SCROLL_RATIO = 1.5f;

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static UserfeedFragment instance;
    @Bind(R.id.scroll_view) ScrollView scrollView;
    @Bind(R.id.event_banner_image) ImageView eventBannerImage;
    @Bind(R.id.container_image) ImageView containerImage;
    @Bind(R.id.feeditems_container) ViewGroup feeditemsContainer;

    public static UserfeedFragment getInstance() {
        if (instance == null) {
            instance = new UserfeedFragment();
        }
        return instance;
    }

    @Override
    public void initResources(View v) {

        UIUtils.setListGlobalTint(scrollView);
        refreshUI();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                eventBannerImage.setY(-scrollView.getScrollY() / BANNER_SCROLL_RATIO);
                // The cast keeps the fraction in the division, so alpha falls linearly with
                // scroll: 1 at 0, 0.5 at 200 and 0 at 400 pixels.
                eventBannerImage.setAlpha(1f - (float) scrollView.getScrollY() / 400);
            }
        });
    }

    @Override
    public int getLayoutResource() {

        return R.layout.fragment_userfeed;
    }

    @Override
    public void setFragment() {
    }

    private void refreshUI() {

        // Existing cards are removed first so a repeated refresh does not duplicate them; with no
        // container the list stays empty and no images are loaded.
        feeditemsContainer.removeAllViews();

        if (App.data.getContainer() == null) {
            return;
        }

        App.loadImage(containerImage, App.data.getContainer().getPictureUrl(), App.IMAGE_SIZE.NONE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

        loadEventBannerImage();

        LayoutInflater li = LayoutInflater.from(getContext());

        for (UserfeedItem userfeedItem : App.data.getCurrentUserfeed()) {

            // Inflating with a null parent drops the layout parameters from the item layout, which
            // is why explicit LinearLayout parameters are set further down.
            View userfeedItemContainer = li.inflate(R.layout.item_userfeed, null);
            TextView itemLabel = (TextView) userfeedItemContainer.findViewById(R.id.userfeed_item_text);
            ImageView itemIcon = (ImageView) userfeedItemContainer.findViewById(R.id.userfeed_item_icon);
            ImageView itemArrow = (ImageView) userfeedItemContainer.findViewById(R.id.userfeed_item_arrow);
            ViewGroup itemExtendedItemsContainer = (ViewGroup) userfeedItemContainer.findViewById(R.id.userfeed_item_extended_container);
            ViewGroup homefeedItemButton = (ViewGroup) userfeedItemContainer.findViewById(R.id.homefeed_item_button_container);

            itemLabel.setText(userfeedItem.getTitle());
            // Picasso loads the thumbnail into the icon asynchronously, so the card is added
            // before the image arrives.
            App.picasso.load(userfeedItem.getThumbnailUrl()).into(itemIcon);

            // The same track colour tints both the arrow and the icon's background.
            int trackColor = UIUtils.getTrackColor(userfeedItem);
            UIUtils.setImageTint(itemArrow, trackColor);
            UIUtils.setBackgroundDrawableTint(itemIcon, trackColor);

            NFontContainer.setFont(App.latoBold, itemLabel);

            // The tag carries the feed item so the shared onClick can recover which card was
            // tapped.
            homefeedItemButton.setTag(userfeedItem);
            homefeedItemButton.setOnClickListener(this);

            populateExtendedItems(userfeedItem, itemExtendedItemsContainer, li);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins of 10 dp below and 18 dp at each side, converted to pixels for the device's
            // screen density.
            llp.bottomMargin = UIUtils.dpToPx(App.getInstance(), 10);
            llp.rightMargin = UIUtils.dpToPx(App.getInstance(), 18);
            llp.leftMargin = UIUtils.dpToPx(App.getInstance(), 18);
            userfeedItemContainer.setLayoutParams(llp);

            feeditemsContainer.addView(userfeedItemContainer);
        }
    }

    private void loadEventBannerImage() {

        // The url is captured as final so the layout listener below can test it later.
        final String bannerUrl = App.data.getContainer().getHomeFeedBannerUrl();
        App.loadImage(eventBannerImage, bannerUrl, App.IMAGE_SIZE.NONE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

        // The banner's size is known only after layout. The listener removes itself once the image
        // has arrived, or at once when there is no banner url, so the offset is computed once per
        // load.
        eventBannerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                                                        @Override
                                                                        public void onGlobalLayout() {

                                                                            // While a banner url exists but no drawable has
                                                                            // arrived, the listener returns and stays attached,
                                                                            // checking again on each later layout pass; an empty
                                                                            // or null url removes it on the first pass.
                                                                            if (eventBannerImage.getDrawable() == null && !TextUtils.isEmpty(bannerUrl)) {
                                                                                return;
                                                                            }
                                                                            eventBannerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                            setContentTopOffsetByBannerHeight();
                                                                        }
                                                                    }
        );
    }

    /**
     * Places the card list under the banner: it finds the height the drawable takes when scaled to
     * fit the banner's measured box with its aspect ratio kept, and sets the list's top margin
     * from that height.
     */
    private void setContentTopOffsetByBannerHeight() {

        // Without an image (no banner url), no offset is applied.
        if (eventBannerImage.getDrawable() == null) {
            return;
        }

        final int availableWidth = eventBannerImage.getMeasuredWidth();
        final int availableHeight = eventBannerImage.getMeasuredHeight();

        final int drawableHeight = eventBannerImage.getDrawable().getIntrinsicHeight();
        final int drawableWidth = eventBannerImage.getDrawable().getIntrinsicWidth();

        // Starts from the view's full height; the check below compares the height-to-width ratios
        // of view and drawable by cross-multiplying, so no floating division is needed. For a 1080
        // by 600 view and a 1000 by 400 drawable, 600 times 1000 exceeds 1080 times 400, so the
        // height becomes 1080 times 400 divided by 1000, which is 432.
        int imageHeight = availableHeight;

        //check limits
        if (availableHeight * drawableWidth > availableWidth * drawableHeight) {
            //bound by width
            imageHeight = (availableWidth * drawableHeight) / drawableWidth;
        }

        // These new parameters replace the container's existing ones as a whole.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The list starts at 90% of the image height, so it overlaps the banner's bottom tenth;
        // 432 gives 388.8, truncated to 388.
        llp.topMargin = (int) (imageHeight * 0.9f);
        feeditemsContainer.setLayoutParams(llp);
    }

    /**
     * Fills one card's extended area: a null or empty item list hides it, otherwise one row is
     * added per entry with a divider between rows.
     */
    private void populateExtendedItems(UserfeedItem userfeedItem, ViewGroup container, LayoutInflater li) {

        if (userfeedItem.getItems() == null || userfeedItem.getItems().isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        for (UserfeedListItem extendedItem : userfeedItem.getItems()) {
            View itemView = isThingItem(extendedItem) ? createAndPopulateThingItem(extendedItem, li) : createAndPopulateMeetingItem(extendedItem, li);
            container.addView(itemView);

            // indexOf returns the position of the first equal element, so this test matches the
            // loop position only while the entries are distinct.
            if (userfeedItem.getItems().indexOf(extendedItem) != userfeedItem.getItems().size() - 1) {

                // The divider's style follows the type of the row placed before it.
                itemView = isThingItem(extendedItem) ? li.inflate(R.layout.item_homefeed_extended_divider, null) : li.inflate(R.layout.item_homefeed_extended_meeting_divider, null);
                container.addView(itemView);
            }
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Only the two thing content types match, ignoring case; any other type, including null, is
     * treated as a meeting.
     */
    private boolean isThingItem(UserfeedListItem item) {

        return "thing_native".equalsIgnoreCase(item.getContentType())
                || "thing_network".equalsIgnoreCase(item.getContentType());
    }

    private View createAndPopulateThingItem(UserfeedListItem feedItem, LayoutInflater li) {

        View itemContainer = li.inflate(R.layout.item_homefeed_extended_thing, null);
        TextView itemTitle = (TextView) itemContainer.findViewById(R.id.item_title);

        TextView itemSubtitle = (TextView) itemContainer.findViewById(R.id.item_subtitle);
        ImageView itemPhoto = (ImageView) itemContainer.findViewById(R.id.item_photo);

        NFontContainer.setFont(App.latoBold, itemTitle);
        NFontContainer.setFont(App.latoRegular, itemSubtitle);

        itemTitle.setText(feedItem.getName());
        itemSubtitle.setText(feedItem.getHeadline());

        // The thing's photo is loaded at medium size with rounded corners.
        App.loadImage(itemPhoto, feedItem.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);

        itemContainer.setTag(feedItem);
        itemContainer.setOnClickListener(extendedItemClickListener);

        return itemContainer;
    }

    private View createAndPopulateMeetingItem(UserfeedListItem feedItem, LayoutInflater li) {

        View itemContainer = li.inflate(R.layout.item_homefeed_extended_meeting, null);
        TextView itemTitle = (TextView) itemContainer.findViewById(R.id.item_title);

        TextView itemSubtitle = (TextView) itemContainer.findViewById(R.id.item_subtitle);
        View colorDivider = itemContainer.findViewById(R.id.color_divider);

        NFontContainer.setFont(App.latoBold, itemTitle);
        NFontContainer.setFont(App.latoRegular, itemSubtitle);

        itemTitle.setText(feedItem.getName());
        itemSubtitle.setText(feedItem.getHeadline());

        //parse color, if invalid background = global
        int nameColor = Properties.getInstance().getGlobalColor();

        try {
            nameColor = Color.parseColor(feedItem.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        colorDivider.setBackgroundColor(nameColor);

        // This replaces the headline set above, so meeting rows show their start and end times and
        // the start date, each formatted in the meeting's own time zone.
        itemSubtitle.setText(String.format("%s - %s (%s)",
                                           NewDateUtils.getInstance().formatTime(feedItem.getDateStart(), feedItem.getTimezone()),
                                           NewDateUtils.getInstance().formatTime(feedItem.getDateEnd(), feedItem.getTimezone()),
                                           NewDateUtils.getInstance().formatHomefeedMeetingListDate(feedItem.getDateStart(), feedItem.getTimezone())));

        itemContainer.setTag(feedItem);
        itemContainer.setOnClickListener(extendedItemClickListener);

        return itemContainer;
    }

    /**
     * Used only by the card buttons, whose tag is always a UserfeedItem.
     */
    @Override
    public void onClick(View v) {

        UserfeedItem userfeedItem = (UserfeedItem) v.getTag();
        executeAction(userfeedItem);
    }

    private void executeAction(UserfeedItem userfeedItem) {

        String primaryAction = userfeedItem.getPrimaryAction();
        // primaryAction must not be null, since a String switch dereferences it; "show_schedule"
        // and any unknown action do nothing.
        switch (primaryAction) {
case "show_chat_list":{

    MainFragmentActivity.getInstance().showChatListScreen(userfeedItem.getTitle());
}
break;

case "show_schedule":{break;}

case "show_event_agenda":{

    MainFragmentActivity.getInstance().showEventProgramScreen(userfeedItem.getTitle());
}
break;

case "show_floorplan":{

    // The floorplan opens only when a container and its venue id exist; otherwise the tap has no
    // effect.
    if (App.data.getContainer() != null && App.data.getContainer().getFloorplanVenueId() != null) {

        FloorplanActivity.showMapActivityForVenue(getActivity(),
                                                  App.data.getContainer().getFloorplanVenueId(),
                                                  true,
                                                  userfeedItem.getTitle());
    }
}
break;

case "show_match":{

    MainFragmentActivity.getInstance().showSwipeScreen(userfeedItem.getTitle());
}
break;

case "show_list":{

    MainFragmentActivity.getInstance().showThingListScreen(userfeedItem.getTitle(), userfeedItem.getNativeListUrl());
}
break;

case "show_url":{

    MainFragmentActivity.openWebPage(userfeedItem.getUrl(), userfeedItem.getTitle(), userfeedItem.getTitle());
}
break;

// The three profile-list actions differ only in the BUNDLE_INTERESTED_TYPE value passed to
// ListProfileFragment.
case "show_interested_list":{

    ListProfileFragment fragment = new ListProfileFragment();
    Bundle args = new Bundle();
    args.putString("BUNDLE_INTERESTED_TYPE", "interested");
    getMainFragmentActivity().addFragment(fragment, args, ListProfileFragment.class.getName(), "Right", "Right");
}
break;

case "show_interested_in_you_list":{

    ListProfileFragment fragment = new ListProfileFragment();
    Bundle args = new Bundle();
    args.putString("BUNDLE_INTERESTED_TYPE", "interested_in_you");
    getMainFragmentActivity().addFragment(fragment, args, ListProfileFragment.class.getName(), "Right", "Right");
}
break;

case "show_skipped_list":{

    ListProfileFragment fragment = new ListProfileFragment();
    Bundle args = new Bundle();
    args.putString("BUNDLE_INTERESTED_TYPE", "skipped");
    getMainFragmentActivity().addFragment(fragment, args, ListProfileFragment.class.getName(), "Right", "Right");
}
break;

default:{break;}
        }
    }

    /**
     * Starts a new feed request instead of editing the cards here; the list is rebuilt by
     * onUserfeedLoaded when a FeedLoadedEvent arrives.
     */
    @Subscribe
    public void onRecommendationsChanged(RecommendationRemovedEvent ev) {

        HomeFeedEndpoint.getHomeFeed();
    }

    @Subscribe
    public void onUserfeedLoaded(FeedLoadedEvent event) {

        refreshUI();
    }

    /**
     * As an instance field initialiser it is set when the fragment is constructed, so it is never
     * null when rows are created in refreshUI.
     */
    private View.OnClickListener extendedItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            UserfeedListItem itemFeedItem = (UserfeedListItem) v.getTag();

            String idToOpen = itemFeedItem.getId();

            if (isThingItem(itemFeedItem)) {

                ThingPopupFragment thingPopupFragment = new ThingPopupFragment();
                Bundle args = new Bundle();
                // A thing's id must be a numeric string, since Long.valueOf throws
                // NumberFormatException otherwise.
                args.putLong("USER_ID", Long.valueOf(idToOpen));
                args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", false);
                args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                MainFragmentActivity.getInstance().addFragment(thingPopupFragment,
                                                               args,
                                                               ThingPopupFragment.class.getName(),
                                                               "Right",
                                                               "Right");
            } else {

                // Every row that is not a thing opens session details, with its id passed as
                // ARGS_SESSION_ID.
                SessionDetailsFragment fragment = new SessionDetailsFragment();
                Bundle args = new Bundle();
                args.putString("ARGS_SESSION_ID", idToOpen);
                MainFragmentActivity.getInstance().addFragment(fragment,
                                                               args,
                                                               MeetingFrament.class.getName(),
                                                               "Right",
                                                               "Right");
            }
        }
    };
}

/*
 * Holds the app's cached state in plain fields grouped by area, and many getters return the stored
 * lists themselves, so callers change the state by changing what they get back. Several keyed maps
 * go through listOf, which stores an empty list on a miss, so those lookups never return null. The
 * event program is a TreeMap by day, and search and tag filtering walk it in day order. List
 * filters and facets share two maps under prefixed keys built by keyOf. clearOfflineCache empties
 * the per-community caches.
 */
package com.zenredor.util.model;

import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.AvailableFilterFacet;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.EventProgramItemTag;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.IFilter;
import com.zenredor.util.retrofit.models.Interests;
import com.zenredor.util.retrofit.models.Location;
import com.zenredor.util.retrofit.models.Matches;
import com.zenredor.util.retrofit.models.MeetingDate;
import com.zenredor.util.retrofit.models.Scan;
import com.zenredor.util.retrofit.models.Timeslot;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;
import com.zenredor.util.retrofit.postmodels.PostAnswer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's state, kept in App.data. App.saveDataAsync writes it as JSON (Gson, by field) and App
 * restores it at start; transient fields (list filter choices) last one run only.
 */
public class Data {

    private Translation translation;
    private UserLogged user;
    private String gripToken;
    private String myNAId;
    private String fbToken;
    private String linkedInToken;
    /** Epoch seconds when the LinkedIn token expires. */
    private long linkedInTokenExpiry;

    // communities
    private Container container;
    /** The communities the user has joined ("my communities"). */
    private CommunityList userCommunities = new CommunityList();
    private ArrayList<Container> userDiscoverContainers = new ArrayList<>();
    private CommunityList recommendedCommunities = new CommunityList();
    /**
     * Fallback id, read only while container is null. Once a container is set,
     * getSwipeActiveCommunityId reports that container's id instead.
     */
    private int swipeActiveCommunityId;
    private HostedBuyerInfo hostedBuyerInfo;
    private ArrayList<UserfeedItem> currentUserfeed = new ArrayList<>();
    private ArrayList<TutorialCards> tutorialCards = new ArrayList<>();

    // swiping and people
    private ArrayList<User> userMatches = new ArrayList<>();
    private ArrayList<PostAnswer> answerQueued = new ArrayList<>();
    /**
     * Users opened in this community, keyed by id as a Long. addOpenedUserToCache fills it and
     * clearOfflineCache empties it.
     */
    private HashMap<Long, User> openedUsers = new HashMap<>();
    private ArrayList<User> communityConnectionsDialogCache = new ArrayList<>();
    /**
     * Cached lists by list URL. listOf adds an empty entry for every URL asked for, so the map can
     * also hold URLs that never got items.
     */
    private HashMap<String, ArrayList<GenericModel>> thingsLists = new HashMap<>();
    private HashMap<String, ArrayList<GenericModel>> featuredThingsLists = new HashMap<>();

    // profile
    private ArrayList<Interests> interests = new ArrayList<>();
    private ArrayList<Matches> matches = new ArrayList<>();
    private ArrayList<OnboardingMetadata> cachedOnboardingMetadata = new ArrayList<>();
    private HashMap<Integer, ArrayList<OnboardingMetadataValue>> metadataValues = new HashMap<>();

    // chats
    private ArrayList<ChatItem> chatItems = new ArrayList<>();
    /**
     * Messages by chat id. getChatMessages hands out the stored list, so messages added to it are
     * kept and saved with the rest.
     */
    private HashMap<Long, ArrayList<ChatMessage>> chatMessages = new HashMap<>();
    /**
     * Stays -1 until setUserIDConversationDeeplink stores a user id.
     */
    private long userIDConversationDeeplink = -1;

    // event program: the sessions of each day, by the day's midnight in epoch milliseconds
    private TreeMap<Long, List<EventProgramItem>> eventProgram = new TreeMap<>();
    /** Chosen tags of the program's filter, by tag key. */
    private HashMap<String, ArrayList<String>> eventProgramFilterValues = new HashMap<>();

    // list filters and facets, by IFilter key
    private transient ArrayList<AvailableFilter> availableFilters;
    private transient ArrayList<AvailableFilterFacet> availableFacets;
    /**
     * Which filters and facets have a choice, keyed by keyOf. The LinkedHashMap keeps the order in
     * which each was first chosen, because put on an existing key leaves its place unchanged.
     */
    private transient LinkedHashMap<String, IFilter> selectedListFilters = new LinkedHashMap<>();
    /**
     * The chosen values, under the same keyOf strings as selectedListFilters.
     */
    private transient HashMap<String, ArrayList<AvailableFilter.FilterValue>> selectedListFilterValues = new HashMap<>();

    // badge scans
    private ArrayList<String> scannedOfflineBadgeIds = new ArrayList<>();
    /**
     * Keyed by scan id, so a second scan with the same id replaces the first.
     */
    private HashMap<String, Scan> successfulScans = new HashMap<>();
    /** The user's own scan id (QR code) in each container. */
    private HashMap<Integer, String> scanIds = new HashMap<>();

    // meetings: nothing chosen is an empty choice, as the meeting screen sets it when it opens
    private MeetingDate lastSelectedMeetingDate = new MeetingDate();
    private Timeslot lastSelectedMeetingTimeslot = new Timeslot();
    private Location lastSelectedMeetingLocation = new Location();
    /**
     * Starts true in a fresh state. It is not transient, so once it is set false it stays false
     * after the state is restored.
     */
    private boolean firstTimeOnMeetings = true;
    private boolean firstTimeRating = true;

    // region user and tokens

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    public UserLogged getUser() {
        return user;
    }

    public void setUser(UserLogged user) {
        this.user = user;
    }

    public String getGripToken() {
        return gripToken;
    }

    public String getMyNAId() {
        return myNAId;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public String getLinkedInToken() {
        return linkedInToken;
    }

    public void setLinkedInToken(String linkedInToken) {
        this.linkedInToken = linkedInToken;
    }

    /** The token's lifetime in seconds from now (LinkedIn's expires_in). */
    public void setLinkedInTokenExpireSeconds(long seconds) {
        // Stores an absolute expiry so it still holds after saving and restoring. At now = 1000 s
        // with seconds = 3600, the expiry is 4600.
        linkedInTokenExpiry = System.currentTimeMillis() / 1000 + seconds;
    }

    public boolean isLinkedTokenExpired() {
        // A missing token counts as expired, and so does the default expiry of 0. At the expiry
        // second itself (4600 in the example above) the token is already expired.
        return linkedInToken == null || System.currentTimeMillis() / 1000 >= linkedInTokenExpiry;
    }

    // endregion

    // region communities

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public CommunityList getUserCommunities() {
        return userCommunities;
    }

    /** The joined communities: the same list as getUserCommunities. */
    public CommunityList getUserJoinedContainers() {
        return userCommunities;
    }

    public ArrayList<Container> getUserDiscoverContainers() {
        return userDiscoverContainers;
    }

    public CommunityList getRecommendedCommunities() {
        return recommendedCommunities;
    }

    /** With one joined community at most there is no other event to switch to. */
    public boolean isSingleEvent() {
        return userCommunities.size() <= 1;
    }

    /** The community swiped in: the current container, whose people the deck shows. */
    public Container getSwipeActiveCommunity() {
        return container;
    }

    public void setSwipeActiveCommunity(Container swipeActiveCommunity) {
        // Writes the same field as setContainer, so changing the swipe community also changes the
        // current container.
        container = swipeActiveCommunity;
    }

    /** The current container's id, else the id last set. */
    public int getSwipeActiveCommunityId() {
        // If container is null and setSwipeActiveCommunityId(7) was called, this returns 7. Once a
        // container is set, its id is returned whatever was stored.
        return container != null ? container.getId() : swipeActiveCommunityId;
    }

    public void setSwipeActiveCommunityId(int swipeActiveCommunityId) {
        this.swipeActiveCommunityId = swipeActiveCommunityId;
    }

    public HostedBuyerInfo getHostedBuyerInfo() {
        return hostedBuyerInfo;
    }

    public void setHostedBuyerInfo(HostedBuyerInfo hostedBuyerInfo) {
        this.hostedBuyerInfo = hostedBuyerInfo;
    }

    public ArrayList<UserfeedItem> getCurrentUserfeed() {
        return currentUserfeed;
    }

    public void setCurrentUserfeed(ArrayList<UserfeedItem> currentUserfeed) {
        // A null argument becomes an empty list, so clearOfflineCache can call clear() on it
        // without a null check.
        this.currentUserfeed = currentUserfeed != null ? currentUserfeed : new ArrayList<UserfeedItem>();
    }

    public void setTutorialCards(ArrayList<TutorialCards> tutorialCards) {
        this.tutorialCards = tutorialCards;
    }

    /** Drops what was cached for the community left: its people, lists, program and feed. */
    public void clearOfflineCache() {
        // Joined and recommended communities, chats, queued answers, scans and meeting choices are
        // kept. Only the caches below are dropped.
        openedUsers.clear();
        communityConnectionsDialogCache.clear();
        thingsLists.clear();
        // Drops the map entries themselves. Lists handed out earlier by getThingsList keep their
        // items but are no longer the cached ones, and the next call creates a fresh empty list.
        featuredThingsLists.clear();
        clearCachedEventProgram();
        // Empties the stored feed list in place, so any caller still holding it sees it empty.
        currentUserfeed.clear();
        hostedBuyerInfo = null;
    }

    // endregion

    // region swiping and people

    /** The swipe deck: the recommended people of the current community. */
    public ArrayList<User> getUserMatches() {
        return userMatches;
    }

    /** Swipe answers given offline, sent when the connection is back. */
    public ArrayList<PostAnswer> getAnswerQueued() {
        return answerQueued;
    }

    public void addOpenedUserToCache(User user) {
        // Users without an id are skipped, because the id is the map key.
        if (user != null && user.getId() != null) {
            openedUsers.put(user.getId(), user);
        }
    }

    public User getCachedUser(int id) {
        // The int is widened to long because the map's keys are Long. An Integer key would never
        // equal a stored Long, and the lookup would always miss.
        return openedUsers.get((long) id);
    }

    public void setCommunityConnectionsDialogCache(ArrayList<User> users) {
        // Stores the caller's list itself, not a copy, so clearOfflineCache later empties that
        // same list.
        communityConnectionsDialogCache = users;
    }

    /** The items of a list, by its URL. */
    public ArrayList<GenericModel> getThingsList(String url) {
        return listOf(thingsLists, url);
    }

    public ArrayList<GenericModel> getFeaturedThingsList(String url) {
        return listOf(featuredThingsLists, url);
    }

    /**
     * Returns the list kept under key, first storing a new empty one when there is none. The
     * result is never null, and changes to it stay in the map. A key that is looked up but never
     * filled still leaves an empty entry, which is saved.
     */
    private static <K, V> ArrayList<V> listOf(Map<K, ArrayList<V>> lists, K key) {
        ArrayList<V> list = lists.get(key);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(key, list);
        }
        return list;
    }

    // endregion

    // region profile

    public ArrayList<Interests> getInterests() {
        return interests;
    }

    public void setInterests(ArrayList<Interests> interests) {
        this.interests = interests;
    }

    public ArrayList<Matches> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<Matches> matches) {
        this.matches = matches;
    }

    public ArrayList<OnboardingMetadata> getCachedOnboardingMetadata() {
        return cachedOnboardingMetadata;
    }

    public void setCachedOnboardingMetadata(ArrayList<OnboardingMetadata> cachedOnboardingMetadata) {
        this.cachedOnboardingMetadata = cachedOnboardingMetadata;
    }

    /** The values to pick from for a metadata field; empty until they are loaded. */
    public ArrayList<OnboardingMetadataValue> getMetadataValues(int metadataId) {
        return listOf(metadataValues, metadataId);
    }

    public void setMetadataValues(int metadataId, ArrayList<OnboardingMetadataValue> values) {
        // Replaces the whole list for that id, and the stored list is the one getMetadataValues
        // returns from then on.
        metadataValues.put(metadataId, values);
    }

    // endregion

    // region chats

    public ArrayList<ChatItem> getChatItems() {
        return chatItems;
    }

    /** The messages of the chat with a user, by the user's id. */
    public ArrayList<ChatMessage> getChatMessages(long chatId) {
        return listOf(chatMessages, chatId);
    }

    public void setUserIDConversationDeeplink(long userId) {
        userIDConversationDeeplink = userId;
    }

    // endregion

    // region event program

    public void clearCachedEventProgram() {
        eventProgram.clear();
    }

    /** The sessions of the day that starts at the given midnight, null if it has none. */
    public List<EventProgramItem> getEventProgram(Date day) {
        // The key is exactly day.getTime(), so the Date must be the same midnight used in
        // addEventProgramItems; one that is a millisecond off finds nothing. A null day returns
        // null without a lookup.
        return day == null ? null : eventProgram.get(day.getTime());
    }

    /** Keeps the list itself: sessions added to it later belong to that day. */
    public void addEventProgramItems(Date day, List<EventProgramItem> items) {
        // day must not be null. A second call for the same day replaces that day's list.
        eventProgram.put(day.getTime(), items);
    }

    public List<Date> getEventProgramDates() {
        List<Date> dates = new ArrayList<>();
        // TreeMap keys come out in ascending order, so the dates are in calendar order. A new list
        // is built on each call.
        for (long day : eventProgram.keySet()) {
            dates.add(new Date(day));
        }
        return dates;
    }

    public boolean isEventProgramEmpty() {
        return eventProgram.isEmpty();
    }

    /** Sessions of every day whose name, description, track, location or a speaker contains the text. */
    public List<EventProgramItem> searchInEventProgram(String text) {
        // A null text becomes the empty query, which every string contains, so every session is
        // returned. Both sides are lowercased with the default locale, so case is ignored.
        String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        List<EventProgramItem> found = new ArrayList<>();
        for (List<EventProgramItem> day : eventProgram.values()) {
            for (EventProgramItem item : day) {
                StringBuilder words = new StringBuilder();
                // Joins the fields into one text for each session. For example, the query "main
                // hall" matches a session located in "Main Hall 2".
                words.append(item.getName()).append('\n').append(item.getDescription()).append('\n')
                        .append(item.getSessionTrackName()).append('\n').append(item.getSessionLocation());
                if (item.getSpeakers() != null) {
                    for (User speaker : item.getSpeakers()) {
                        words.append('\n').append(speaker.getName());
                    }
                }
                if (words.toString().toLowerCase(Locale.getDefault()).contains(query)) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** Sessions of every day that have, for each tag key filtered on, one of its chosen tags. */
    public List<EventProgramItem> filterEventProgram() {
        List<EventProgramItem> found = new ArrayList<>();
        for (List<EventProgramItem> day : eventProgram.values()) {
            for (EventProgramItem item : day) {
                boolean matches = true;
                for (Map.Entry<String, ArrayList<String>> filter : eventProgramFilterValues.entrySet()) {
                    // A tag key with no chosen tags passes every session. Otherwise the session
                    // needs a tag with that key whose value is one of the chosen ones.
                    boolean tagged = filter.getValue().isEmpty();
                    if (item.getTags() != null) {
                        for (EventProgramItemTag tag : item.getTags()) {
                            tagged |= filter.getKey().equals(tag.getTagKey()) && filter.getValue().contains(tag.getTag());
                        }
                    }
                    // The session must pass every key. With {"track": ["A", "B"], "level": []}, a
                    // session tagged track=B passes, while one tagged track=C or with no tags
                    // fails. With no keys at all, every session passes.
                    matches &= tagged;
                }
                if (matches) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    public int getSelectedFilterValuesCount() {
        int count = 0;
        // Counts chosen tags over all keys. {"track": ["A", "B"], "level": ["1"]} gives 3, and
        // keys with empty lists add 0.
        for (ArrayList<String> values : eventProgramFilterValues.values()) {
            count += values.size();
        }
        return count;
    }

    public boolean isAnyFilterValuesSelected() {
        return getSelectedFilterValuesCount() > 0;
    }

    public void clearAllFilterValues() {
        eventProgramFilterValues.clear();
    }

    /** The chosen tags of one tag key, which the filter screen adds to and removes from. */
    public ArrayList<String> getSelectedFilterValues(String tagKey) {
        // Goes through listOf, so asking for a new key creates an empty entry. That entry adds
        // nothing to the count and passes every session in filterEventProgram.
        return listOf(eventProgramFilterValues, tagKey);
    }

    // endregion

    // region list filters and facets

    public void setAvailableFilters(ArrayList<AvailableFilter> availableFilters) {
        this.availableFilters = availableFilters;
    }

    public void setAvailableFacets(ArrayList<AvailableFilterFacet> availableFacets) {
        this.availableFacets = availableFacets;
    }

    /**
     * Stays null until setAvailableFilters is called, because the field has no initial value.
     */
    public ArrayList<AvailableFilter> getAvailableFilters() {
        return availableFilters;
    }

    public ArrayList<AvailableFilterFacet> getAvailableFacets() {
        return availableFacets;
    }

    private static String keyOf(IFilter filter) {
        // The prefixes keep a filter and a facet with the same name apart: search key "country"
        // gives "filter:country", and facet "country" gives "facet:country". Any IFilter that is
        // not an AvailableFilter is cast to AvailableFilterFacet.
        return filter instanceof AvailableFilter ? "filter:" + ((AvailableFilter) filter).getSearchFilterKey()
                : "facet:" + ((AvailableFilterFacet) filter).getFacet();
    }

    private ArrayList<AvailableFilter.FilterValue> selectedValues(IFilter filter) {
        ArrayList<AvailableFilter.FilterValue> values = selectedListFilterValues.get(keyOf(filter));
        // On a miss this returns a new empty list that is not stored, so adding to it changes
        // nothing. That is why select goes through listOf instead.
        return values != null ? values : new ArrayList<AvailableFilter.FilterValue>();
    }

    private boolean isSelected(IFilter filter, AvailableFilter.FilterValue value) {
        for (AvailableFilter.FilterValue selected : selectedValues(filter)) {
            // Values are matched by getValue() with equals, not by object identity, so a
            // FilterValue rebuilt from a new server response still counts as chosen.
            if (selected.getValue().equals(value.getValue())) {
                return true;
            }
        }
        return false;
    }

    private void select(IFilter filter, AvailableFilter.FilterValue value) {
        // Registers the filter itself as well as its value, so getSelectedListFilters lists it. A
        // filter that is already there keeps its place.
        selectedListFilters.put(keyOf(filter), filter);
        // There is no duplicate check here: the same value added twice is stored twice and counted
        // twice by getTotalSelectedListFiltersCount.
        listOf(selectedListFilterValues, keyOf(filter)).add(value);
    }

    private void unselect(IFilter filter, AvailableFilter.FilterValue value) {
        for (AvailableFilter.FilterValue selected : selectedValues(filter)) {
            if (selected.getValue().equals(value.getValue())) {
                // Removes only the first matching value. When the filter has no entry,
                // selectedValues gives an empty list and nothing happens. The filter stays in
                // selectedListFilters even after its last value is removed.
                selectedListFilterValues.get(keyOf(filter)).remove(selected);
                return;
            }
        }
    }

    public ArrayList<AvailableFilter> getSelectedListFilters() {
        ArrayList<AvailableFilter> filters = new ArrayList<>();
        // Walks the filters in the order they were first chosen and keeps only AvailableFilter
        // entries, including those whose values were all removed.
        for (IFilter filter : selectedListFilters.values()) {
            if (filter instanceof AvailableFilter) {
                filters.add((AvailableFilter) filter);
            }
        }
        return filters;
    }

    public ArrayList<AvailableFilterFacet> getSelectedListFacets() {
        ArrayList<AvailableFilterFacet> facets = new ArrayList<>();
        for (IFilter filter : selectedListFilters.values()) {
            if (filter instanceof AvailableFilterFacet) {
                facets.add((AvailableFilterFacet) filter);
            }
        }
        return facets;
    }

    public ArrayList<AvailableFilter.FilterValue> getSelectedListFilterValues(AvailableFilter filter) {
        return selectedValues(filter);
    }

    public ArrayList<AvailableFilter.FilterValue> getSelectedListFacetValues(AvailableFilterFacet facet) {
        return selectedValues(facet);
    }

    public boolean hasListFilterValueSelected(AvailableFilter filter, AvailableFilter.FilterValue value) {
        return isSelected(filter, value);
    }

    public boolean hasListFacetValueSelected(AvailableFilterFacet facet, AvailableFilter.FilterValue value) {
        return isSelected(facet, value);
    }

    public void addSelectedListFilterValue(AvailableFilter filter, AvailableFilter.FilterValue value) {
        select(filter, value);
    }

    public void addSelectedListFilterFacets(AvailableFilterFacet facet, AvailableFilter.FilterValue value) {
        select(facet, value);
    }

    public void removeListFilterValue(AvailableFilter filter, AvailableFilter.FilterValue value) {
        unselect(filter, value);
    }

    public void removeListFacetValue(AvailableFilterFacet facet, AvailableFilter.FilterValue value) {
        unselect(facet, value);
    }

    public void clearSelectedListFilterValues(IFilter filter) {
        // Drops only the values. The filter stays in selectedListFilters, so
        // getSelectedListFilters or getSelectedListFacets still return it.
        selectedListFilterValues.remove(keyOf(filter));
    }

    /** Drops the choices of every filter and facet. */
    public void clearSelectedListFilters() {
        selectedListFilters.clear();
        selectedListFilterValues.clear();
    }

    public int getTotalSelectedListFiltersCount() {
        int count = 0;
        // Counts the values of filters and facets together. Two values of a country filter plus
        // one value of a facet give 3.
        for (ArrayList<AvailableFilter.FilterValue> values : selectedListFilterValues.values()) {
            count += values.size();
        }
        return count;
    }

    // endregion

    // region badge scans

    /** A scanned badge not yet answered by the server (sent again when online). */
    public void addScannedBadgeId(String scanId) {
        if (!scannedOfflineBadgeIds.contains(scanId)) {
            scannedOfflineBadgeIds.add(scanId);
        }
    }

    public void removeScannedBadgeId(String scanId) {
        // Removes the single stored copy, since addScannedBadgeId keeps ids unique. An id that is
        // not present is ignored.
        scannedOfflineBadgeIds.remove(scanId);
    }

    /** A copy: the ids may be removed while their requests run. */
    public ArrayList<String> getScannedOfflineBadgeIds() {
        return new ArrayList<>(scannedOfflineBadgeIds);
    }

    public void addSuccessfulScan(Scan scan) {
        successfulScans.put(scan.getScanId(), scan);
    }

    public Scan getSuccessfulScan(String scanId) {
        return successfulScans.get(scanId);
    }

    public void saveScanId(String scanId, int containerId) {
        // Keeps one scan id per container. A later call for the same container replaces the
        // earlier id.
        scanIds.put(containerId, scanId);
    }

    public String getScanId(int containerId) {
        return scanIds.get(containerId);
    }

    // endregion

    // region meetings

    public MeetingDate getLastSelectedMeetingDate() {
        return lastSelectedMeetingDate;
    }

    public void setLastSelectedMeetingDate(MeetingDate lastSelectedMeetingDate) {
        this.lastSelectedMeetingDate = lastSelectedMeetingDate;
    }

    public Timeslot getLastSelectedMeetingTimeslot() {
        return lastSelectedMeetingTimeslot;
    }

    public void setLastSelectedMeetingTimeslot(Timeslot lastSelectedMeetingTimeslot) {
        this.lastSelectedMeetingTimeslot = lastSelectedMeetingTimeslot;
    }

    public Location getLastSelectedMeetingLocation() {
        return lastSelectedMeetingLocation;
    }

    public void setLastSelectedMeetingLocation(Location lastSelectedMeetingLocation) {
        this.lastSelectedMeetingLocation = lastSelectedMeetingLocation;
    }

    public boolean isFirstTimeOnMeetings() {
        return firstTimeOnMeetings;
    }

    public void setFirstTimeOnMeetings(boolean firstTimeOnMeetings) {
        this.firstTimeOnMeetings = firstTimeOnMeetings;
    }

    public boolean isFirstTimeRating() {
        return firstTimeRating;
    }

    public void setFirstTimeRating(boolean firstTimeRating) {
        this.firstTimeRating = firstTimeRating;
    }

    // endregion
}

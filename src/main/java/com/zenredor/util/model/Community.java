/*
 * Models a community as received from JSON and as shown in lists. parseFrom fills nine fields
 * through the constructor and the rest through setters, and parses tile buttons from the
 * "extensions" array. update copies another instance's data into this one in place, so references
 * held elsewhere see the new values. compareTo orders communities by unswiped user count, largest
 * first. CommunityTagHolder pairs an id with a list type.
 */
package com.zenredor.util.model;

import com.zenredor.util.adapters.CommunitiesExpandableListAdapter;

import dk.taltaren.models.NArrayList;
import dk.taltaren.webservice.parser.NJSONArray;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Community implements Serializable, Comparable<Community> {

    public final static String TAG = "Community";

    int id;
    /**
     * Filled from the JSON key "user_pass_through".
     */
    boolean alreadyProvidedPassword;
    String name;
    String oneLiner;
    boolean hasJoined;
    /**
     * These defaults of true and 10 match the fallbacks parseFrom uses when the JSON omits
     * unlocked or user_count_to_unlock.
     */
    boolean unlocked = true;
    int userCountToUnlock = 10;
    String thumbnailImageUrl;
    String bigImageUrl;
    boolean isPrivate;
    /**
     * parseFrom sets this from "ref_code", or to "" when the key is absent.
     */
    public String ref_code;
    /**
     * Neither parseFrom nor update sets this; only setSwipingEnabled changes it.
     */
    boolean swipingEnabled;
    String websiteUrl;
    int userCount = 0;
    /**
     * The sort key for compareTo, filled from "unswipped_user_count".
     */
    int unswipedUserCount = 0;
    User owner;
    int handshakeCount = 0;
    String description;
    String city;
    String country;
    int chatMessageCount = 0;
    NArrayList<TileButton> tileButtons;
    /**
     * Holds the raw "type" string; isPrivate is derived separately from the same key.
     */
    String type;

    public Community() {

    }

    /**
     * Fields not taken here keep their declared defaults until setters fill them.
     */
    public Community(int id, String name, String oneLiner, boolean hasJoined, boolean unlocked, boolean alreadyProvidedPassword, int userCountToUnlock, String thumbnailImageUrl, String bigImageUrl) {
        this.id = id;
        this.name = name;
        this.oneLiner = oneLiner;
        this.hasJoined = hasJoined;
        this.unlocked = unlocked;
        this.userCountToUnlock = userCountToUnlock;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.bigImageUrl = bigImageUrl;
        this.alreadyProvidedPassword = alreadyProvidedPassword;
    }

    public NArrayList<TileButton> getTileButtons() {
        return tileButtons;
    }

    public void setTileButtons(NArrayList<TileButton> tileButtons) {
        this.tileButtons = tileButtons;
    }

    /**
     * Owner and tileButtons are copied by reference, so both instances share those objects
     * afterwards.
     */
    public void update(Community community) {
        id = community.getId();
        name = community.getName();
        oneLiner = community.getOneLiner();
        hasJoined = community.isHasJoined();
        unlocked = community.isUnlocked();
        isPrivate = community.isPrivate;
        ref_code = community.ref_code;
        userCountToUnlock = community.getUserCountToUnlock();
        thumbnailImageUrl = community.getThumbnailImageUrl();
        bigImageUrl = community.getBigImageUrl();

        city = community.getCity();
        country = community.getCountry();
        description = community.getDescription();

        websiteUrl = community.getWebsiteUrl();

        owner = community.getOwner();
        userCount = community.getUserCount();
        chatMessageCount = community.getChatMessageCount();
        handshakeCount = community.getHandshakeCount();

        alreadyProvidedPassword = community.isAlreadyProvidedPassword();

        tileButtons = community.getTileButtons();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getOneLiner() {
        return oneLiner;
    }

    public boolean isHasJoined() {
        return hasJoined;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public int getUserCountToUnlock() {
        return userCountToUnlock;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public boolean isSwipingEnabled() {
        return swipingEnabled;
    }

    public void setSwipingEnabled(boolean swipingEnabled) {
        this.swipingEnabled = swipingEnabled;
    }

    public boolean isAlreadyProvidedPassword() {
        return alreadyProvidedPassword;
    }

    /**
     * Used to order communities by unswippedusers
     */
    @Override
    public int compareTo(Community other) {
        // The reversed subtraction gives descending order. If this has 3 unswiped users and other
        // has 7, the result is 4, so this sorts after other.
        return other.getUnswipedUserCount() - getUnswipedUserCount();
    }

    public int getUnswipedUserCount() {
        return unswipedUserCount;
    }

    public void setUnswipedUserCount(int unswipedUserCount) {
        this.unswipedUserCount = unswipedUserCount;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public int getHandshakeCount() {
        return handshakeCount;
    }

    public void setHandshakeCount(int handshakeCount) {
        this.handshakeCount = handshakeCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getChatMessageCount() {
        return chatMessageCount;
    }

    public void setChatMessageCount(int chatMessageCount) {
        this.chatMessageCount = chatMessageCount;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public static Community parseFrom(JSONObject jsonCommunity) throws JSONException {
        // Goes through the JSON text so that the NJSONObject overload does all the parsing.
        return parseFrom(new NJSONObject(jsonCommunity.toString()));
    }

    /**
     * Starts with id -1 and list type MY_COMMUNITIES until a caller sets them.
     */
    public static class CommunityTagHolder {
        public int id = -1;
        public CommunitiesExpandableListAdapter.ListType listType = CommunitiesExpandableListAdapter.ListType.MY_COMMUNITIES;
    }

    public void setEntranceCode(String ref_code) {
        this.ref_code = ref_code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static Community parseFrom(NJSONObject jsonCommunity) throws JSONException {
        int extId = jsonCommunity.getInt("id");
        String extName = jsonCommunity.getString("name");
        String extOneLiner = jsonCommunity.optString("one_liner", null);
        boolean extHasJoined = jsonCommunity.optBoolean("has_joined", false);
        boolean extUnlocked = jsonCommunity.optBoolean("unlocked", true);
        boolean extAlreadyProvidedPassword = jsonCommunity.optBoolean("user_pass_through", false);
        int extUserCountToUnlock = jsonCommunity.optInt("user_count_to_unlock", 10);
        String extThumbnailImageUrl = jsonCommunity.getString("thumbnail_image_url");
        String extBigImageUrl = jsonCommunity.optString("big_image_url", "http://");
        String extReferenceCode = jsonCommunity.optString("ref_code", "");

        /**
         * Parse buttons array
         */
        NArrayList<TileButton> extButtons = new NArrayList<>();
        // A missing "extensions" array leaves an empty button list rather than null. Buttons keep
        // array order; sort_order is stored on each one but not applied here.
        NJSONArray jsonExtensions = jsonCommunity.optJSONArray("extensions");
        if (jsonExtensions != null) {
            for (int i = 0; i < jsonExtensions.length(); i++) {
                NJSONObject jsonButton = jsonExtensions.getNJSONObject(i);
                String icon = jsonButton.optString("icon");
                String name = jsonButton.optString("name");
                String url = jsonButton.optString("url");
                String type = jsonButton.optString("type");
                String layout = jsonButton.optString("layout");
                int sortOrder = jsonButton.optInt("sort_order");
                TileButton extButton = new TileButton(icon, name, url, type, layout, sortOrder);
                extButtons.add(extButton);
            }
        }

        Community dbCommunity = new Community(extId, extName, extOneLiner, extHasJoined, extUnlocked, extAlreadyProvidedPassword, extUserCountToUnlock, extThumbnailImageUrl, extBigImageUrl);
        dbCommunity.setEntranceCode(extReferenceCode);
        dbCommunity.setTileButtons(extButtons);
        // These setters cover the fields the constructor does not take.
        dbCommunity.setUnswipedUserCount(jsonCommunity.optInt("unswipped_user_count"));
        dbCommunity.setDescription(jsonCommunity.optString("description"));
        dbCommunity.setWebsiteUrl(jsonCommunity.optString("website_url"));
        dbCommunity.setCity(jsonCommunity.optString("city"));
        dbCommunity.setCountry(jsonCommunity.optString("country"));
        dbCommunity.setUserCount(jsonCommunity.optInt("user_count"));
        dbCommunity.setHandshakeCount(jsonCommunity.optInt("handshake_count"));
        dbCommunity.setChatMessageCount(jsonCommunity.optInt("chat_message_count"));
        dbCommunity.setType(jsonCommunity.optString("type"));

        // Any failure to read or parse "owner" is swallowed and owner stays null, so a community
        // without an owner still parses.
        try {
            dbCommunity.setOwner(User.parseFrom(jsonCommunity.getJSONObject("owner")));
        } catch (Exception jsonException) {
        }

        // Reads the same key as setType above, but with "public" as the fallback. Privacy is true
        // only for "private" in any letter case: "Private" gives true, and a missing key gives
        // false.
        String type = jsonCommunity.optString("type", "public");
        dbCommunity.setPrivate("private".equalsIgnoreCase(type));

        return dbCommunity;
    }

}

package io.pellatro.mapwizesdk.map;

/**
 * Whether the camera follows the user's location, and the user's heading too.
 */
public enum FollowUserMode {
    NONE,
    FOLLOW_USER,
    FOLLOW_USER_AND_HEADING
}

/*
 * Holds one onboarding metadata record as Gson maps it from JSON. @SerializedName ties each
 * annotated field to its JSON key, and @Expose marks it for Gson setups that keep only exposed
 * fields. Flags are stored as ints: canEdit and isActive turn them into booleans, while the
 * freeform and pick-multiple flags are returned as raw ints. The two nested subclasses add no
 * members, so they differ from the base only by type.
 */
package com.zenredor.metadata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for the different types of metadata.
 */
public class OnboardingMetadata implements Serializable {

    @SerializedName("metadata_id")
    @Expose
    private int metadataId;
    @SerializedName("type_id")
    @Expose
    private int typeId;
    @SerializedName("can_edit")
    @Expose
    private int canEdit;
    @SerializedName("is_freeform")
    @Expose
    private int isFreeform;
    @SerializedName("can_pick_multiple")
    @Expose
    private int canPickMultiple;
    @SerializedName("names")
    @Expose
    private Map<String, String> localeToNamesMap = new HashMap<>();
    @SerializedName("active")
    @Expose
    private int active;

    /**
     * Has no Gson annotations and is filled only through setMetadataValues; until that is called,
     * the getter returns null.
     */
    private List<OnboardingMetadataValue> metadataValues;

    public int getMetadataId() {
        return metadataId;
    }

    public void setMetadataId(int metadataId) {
        this.metadataId = metadataId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean canEdit() {
        // Any stored value other than exactly 1, such as 0 or 2, reads as false; isActive follows
        // the same rule.
        return canEdit == 1;
    }

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }

    public int getIsFreeform() {
        return isFreeform;
    }

    public void setIsFreeform(int isFreeform) {
        this.isFreeform = isFreeform;
    }

    public int getCanPickMultiple() {
        return canPickMultiple;
    }

    public void setCanPickMultiple(int canPickMultiple) {
        this.canPickMultiple = canPickMultiple;
    }

    public Map<String, String> getLocaleToNamesMap() {
        return localeToNamesMap;
    }

    public void setLocaleToNamesMap(Map<String, String> localeToNamesMap) {
        this.localeToNamesMap = localeToNamesMap;
    }

    public void setMetadataValues(List<OnboardingMetadataValue> metadataValues) {
        this.metadataValues = metadataValues;
    }

    public boolean isActive() {
        return active == 1;
    }

    public void setActive(int active) {
        this.active = active;
    }

    // The values are not exposed to Gson, so they are not serialized.
    public List<OnboardingMetadataValue> getMetadataValues() {
        return metadataValues;
    }

    public static class GDPROnboardingMetadata extends OnboardingMetadata {
    }

    public static class SocialLoginMetadata extends OnboardingMetadata {
    }
}

package com.zenredor.metadata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * One value of a metadata field. Values are equal when their texts are, so a value the user
 * stored (which comes back as text alone) matches the field's value of the same text.
 */
public class OnboardingMetadataValue implements Serializable {

    @SerializedName("value_id")
    @Expose
    private int valueId;
    @SerializedName("active")
    @Expose
    private int active;
    @SerializedName("value")
    @Expose
    private String value;

    public OnboardingMetadataValue(int valueId, int active, String value) {
        this.valueId = valueId;
        this.active = active;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OnboardingMetadataValue && Objects.equals(value, ((OnboardingMetadataValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}

/*
 * Holds one tutorial card as Gson parses it: its id, its order, an image address and its list of
 * translated texts, each a TutorialTranslation.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A tutorial card; the first translation is shown.
 */
public class TutorialCards {

    @SerializedName("id")
    @Expose
    private Long id;
    /**
     * Boxed Integer, so a card without card_order reads as null rather than 0, and unboxing it for
     * sorting would then throw.
     */
    @SerializedName("card_order")
    @Expose
    private Integer cardOrder;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;
    @SerializedName("translations")
    @Expose
    private ArrayList<TutorialTranslation> translations;

    public Long getId() {
        return id;
    }

    public Integer getCardOrder() {
        return cardOrder;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public ArrayList<TutorialTranslation> getTranslations() {
        return translations;
    }
}

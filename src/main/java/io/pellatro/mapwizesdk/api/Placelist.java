/*
 * Holds a placelist as Parser builds it: its identity, icon, the ids of its places in the server's
 * order, translations, universes and free data. It exposes them through PellatroObject, and as a
 * DirectionPoint it turns into a wrapper that carries both its own id and its venue id.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * A named list of places of a venue (e.g. all toilets). As a direction destination it stands for
 * the nearest of its places.
 */
public class Placelist implements PellatroObject, DirectionPoint {

    private String id;
    private String name;
    private String alias;
    private String venueId;
    private String iconUrl;
    /**
     * Holds ids only; the places themselves are not kept here.
     */
    private List<String> placeIds;
    private List<Translation> translations;
    private List<Universe> universes;
    private JSONObject data;

    /**
     * Package-private: in this code instances come from Parser.
     */
    Placelist(String id, String name, String alias, String venueId, String iconUrl, List<String> placeIds,
              List<Translation> translations, List<Universe> universes, JSONObject data) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.venueId = venueId;
        this.iconUrl = iconUrl;
        this.placeIds = placeIds;
        this.translations = translations;
        this.universes = universes;
        this.data = data;
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    public List<String> getPlaceIds() {
        return placeIds;
    }

    /**
     * Falls back to the first translation when none is in the language.
     */
    @NonNull
    @Override
    public Translation getTranslation(@NonNull String language) {
        // Same exact-match lookup and first-entry fallback as in Place, so at least one
        // translation must exist.
        for (Translation translation : translations) {
            if (translation.getLanguage().equals(language)) {
                return translation;
            }
        }
        return translations.get(0);
    }

    @NonNull
    @Override
    public List<Translation> getTranslations() {
        return translations;
    }

    @NonNull
    @Override
    public List<Universe> getUniverses() {
        return universes;
    }

    @Nullable
    @Override
    public JSONObject getData() {
        return data;
    }

    @NonNull
    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        // The venue id goes along with the list id, unlike Place, whose wrapper carries only its
        // own id.
        return new DirectionPointWrapper.Builder().placeListId(id).venueId(venueId).build();
    }

    /**
     * Not implemented for this class.
     *
     * @return null
     */
    @Override
    public String toJSONString() {
        return null;
    }
}

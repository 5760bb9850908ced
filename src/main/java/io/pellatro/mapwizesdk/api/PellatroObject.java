package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * What venues, places and placelists have in common, e.g. as search results.
 */
public interface PellatroObject {

    @NonNull
    String getId();

    @NonNull
    String getName();

    String getAlias();

    @Nullable
    JSONObject getData();

    String getIconUrl();

    @NonNull
    Translation getTranslation(@NonNull String language);

    @NonNull
    List<Translation> getTranslations();

    @NonNull
    List<Universe> getUniverses();

    String toJSONString();
}

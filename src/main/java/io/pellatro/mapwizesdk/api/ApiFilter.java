package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Narrows a list request to the objects with the given alias, name, venue or universe. Fields
 * that are not set do not narrow it.
 */
public class ApiFilter {

    /** Field name (as query parameter and as cache column) to value, for the fields that are set. */
    private final Map<String, String> values = new LinkedHashMap<>();

    private ApiFilter(Builder builder) {
        put("alias", builder.alias);
        put("name", builder.name);
        put("venueId", builder.venueId);
        put("universeId", builder.universeId);
    }

    private void put(String field, String value) {
        if (value != null) {
            values.put(field, value);
        }
    }

    public String getVenueId() {
        return values.get("venueId");
    }

    public String getUniverseId() {
        return values.get("universeId");
    }

    void appendQueryParameters(@NonNull HttpUrl.Builder urlBuilder) {
        for (Map.Entry<String, String> value : values.entrySet()) {
            urlBuilder.addQueryParameter(value.getKey(), value.getValue());
        }
    }

    /**
     * Adds to the query a WHERE clause on those of the columns that the filter sets, each value a
     * parameter; buildArguments gives the values in that order.
     */
    String buildQuery(@NonNull String query, @NonNull String[] columns) {
        StringBuilder where = new StringBuilder();
        for (String column : columns) {
            if (values.containsKey(column)) {
                where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(" = ?");
            }
        }
        return query + where;
    }

    String[] buildArguments(@NonNull String[] columns) {
        List<String> arguments = new ArrayList<>();
        for (String column : columns) {
            if (values.containsKey(column)) {
                arguments.add(values.get(column));
            }
        }
        return arguments.toArray(new String[0]);
    }

    public static class Builder {
        private String alias;
        private String name;
        private String venueId;
        private String universeId;

        @NonNull
        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        @NonNull
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @NonNull
        public Builder venueId(String venueId) {
            this.venueId = venueId;
            return this;
        }

        @NonNull
        public Builder universeId(String universeId) {
            this.universeId = universeId;
            return this;
        }

        @NonNull
        public ApiFilter build() {
            return new ApiFilter(this);
        }
    }
}

/*
 * Caches venue data in a local SQLite database and reads it back as model objects. Each table row
 * keeps a few key columns (ids, name, alias, search text, flags) for lookups, plus the full JSON
 * in an "object" column, which Parser or ResponseParser turns back into objects. saveVenueBundle
 * spreads one downloaded bundle across many tables, and deleteVenueData clears those same tables
 * for a venue and universe. Rows in venues_universes link a venue to a universe; those whose
 * timestamp is 0.0 count as pending. openDatabase must run before any other method, because every
 * query goes through the database field it sets.
 */
package io.pellatro.mapwizesdk.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method works through the database field, so an instance can only be used after
 * openDatabase has set it; before that, any query or insert throws a NullPointerException.
 */
class VenueDao {

    /* SQLite */
    private PellatroDatabaseHelper dbHelper;
    /**
     * Writable handle from the helper, shared by every query and insert in the class.
     */
    private SQLiteDatabase database;

    // An instance is created once when the class is loaded
    static {
        new VenueDao();
    }

    /**
     * Runs only once per instance: after the helper exists, later calls do nothing, even if they
     * pass a different context.
     */
    void openDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new PellatroDatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * The filter turns venueColumns into a WHERE clause. The same column list must be passed to
     * buildQuery and buildArguments so that the placeholders and bind values line up one to one.
     */
    List<Venue> getVenues(ApiFilter filter) {
        String venuesQuery = "SELECT object FROM venues";

        // The filter's values are passed as the query's bind arguments.
        String query = filter.buildQuery(venuesQuery, PellatroDatabaseHelper.venueColumns);

        Cursor cursor = database.rawQuery(query, filter.buildArguments(PellatroDatabaseHelper.venueColumns));
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        // All JSON strings are read first so the cursor can be closed before any parsing starts.
        List<String> json = new ArrayList<>();
        List<Venue> venues = new ArrayList<>();
        while (cursor.moveToNext()) {
            json.add(cursor.getString(cursor.getColumnIndex("object")));
        }

        cursor.close();

        // Each venue is parsed on its own, so an unparsable venue is logged and skipped; the
        // others are still returned.
        for (String venueJson : json) {
            try {
                venues.add(Parser.parseVenue(venueJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return venues;
    }

    /**
     * Looks up one venue by its id. Returns null when no row matches or when the stored JSON fails
     * to parse.
     */
    Venue getVenue(String venueId) {
        String query = "SELECT * FROM venues WHERE venueId = ?";
        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        Venue venue;
        try {
            venue = Parser.parseVenue(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return venue;
    }

    /**
     * Matches the alias column exactly. If several venues share an alias, the first row SQLite
     * returns is used. Returns null on no match or on a parse failure.
     */
    Venue getVenueByAlias(String venueAlias) {
        String query = "SELECT * FROM venues WHERE alias = ?";
        Cursor cursor = database.rawQuery(query, new String[]{venueAlias});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        Venue venue;
        try {
            venue = Parser.parseVenue(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return venue;
    }

    /**
     * Matches the name column exactly and reads only the first row. Returns null on no match or on
     * a parse failure.
     */
    Venue getVenueByName(String venueName) {
        String query = "SELECT * FROM venues WHERE name = ?";
        Cursor cursor = database.rawQuery(query, new String[]{venueName});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        Venue venue;
        try {
            venue = Parser.parseVenue(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return venue;
    }

    /**
     * Returns true when at least one venues_universes row for the venue has timestamp 0.0.
     * Concatenating the double 0.0 produces the literal text "timestamp = 0.0" in the SQL.
     */
    boolean hasPendingVenueUniverses(String venueId) {
        String query = "SELECT * FROM venues_universes WHERE venueId = ? AND timestamp = " + 0.0;
        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Same pending check as above, but limited to one venue and universe pair.
     */
    boolean hasVenueUniverse(String venueId, String universeId) {
        String query = "SELECT * FROM venues_universes WHERE venueId = ? AND universeId = ?"
                + " AND timestamp = " + 0.0;
        Cursor cursor = database.rawQuery(query, new String[]{venueId, universeId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Reads hasChangedTimestamp from the first row for the pair, whatever its timestamp column
     * holds, and returns 0 when no row exists. Non-forced saves by saveVenueBundle store the
     * current epoch milliseconds here.
     */
    long getVenueUniverseTimestamp(String venueId, String universeId) {
        long returnTimestamp = 0;
        String query = "SELECT * FROM venues_universes WHERE venueId = ? AND universeId = ? ";

        Cursor cursor = database.rawQuery(query, new String[]{venueId, universeId});
        if (cursor == null || cursor.getCount() <= 0) {
            cursor.close();
            return returnTimestamp;
        }
        cursor.moveToFirst();
        returnTimestamp = cursor.getLong(cursor.getColumnIndex("hasChangedTimestamp"));
        cursor.close();
        return returnTimestamp;
    }

    /**
     * Clears every table the bundle filled for this venue and universe. The venues row itself and
     * the venue_content rows are kept. Tables keyed only by venueId are cleared for all of the
     * venue's universes, and the universe row is removed by its id alone. Passing false for
     * deletePlaces keeps the places, which insertPlaces stores apart from the bundle.
     */
    void deleteVenueData(String venueId, String universeId, boolean deletePlaces) {
        deleteMainFroms(venueId);
        deleteConnectorPlaces(venueId, universeId);
        deleteDirectionGraph(venueId);
        deleteLayers(venueId, universeId);
        deleteMainSearches(venueId);
        deletePlacelists(venueId, universeId);
        if(deletePlaces){
            deletePlaces(venueId, universeId);
        }
        deleteStylesheets(venueId);
        deleteUniverse(universeId);
        deleteVenueUniverse(venueId, universeId);
        deleteAccessibleUniverses(venueId);
    }

    void deletePlaces(String venueId, String universeId) {
        String query = "DELETE FROM places WHERE venueId = ? AND universeId = ?";

        database.execSQL(query, new Object[]{venueId, universeId});
    }

    void deleteAccessibleUniverses(String venueId) {
        String query = "DELETE FROM accessible_universes WHERE venueId = ?";

        database.execSQL(query, new Object[]{venueId});
    }

    void deleteDirectionGraph(String venueId){
        String query = "DELETE FROM direction_graph WHERE venueId = ?";

        database.execSQL(query, new Object[]{venueId});
    }

    void deleteMainFroms(String venueId) {
        String query = "DELETE FROM main_froms WHERE venueId = ?";

        database.execSQL(query, new Object[]{venueId});
    }

    void deleteMainSearches(String venueId) {
        String query = "DELETE FROM main_searches WHERE venueId = ?";

        database.execSQL(query, new Object[]{venueId});
    }

    void deleteStylesheets(String venueId) {
        String query = "DELETE FROM stylesheets WHERE venueId = ?";

        database.execSQL(query, new Object[]{venueId});
    }

    void deleteUniverse(String universeId) {
        String query = "DELETE FROM universes WHERE universeId = ?";

        database.execSQL(query, new Object[]{universeId});
    }

    void deleteVenueUniverse(String venueId, String universeId) {
        String query = "DELETE FROM venues_universes WHERE venueId = ? AND universeId = ?";

        database.execSQL(query, new Object[]{venueId, universeId});
    }

    /**
     * Deletes the content rows for the pair first. The pending check below then reads
     * venues_universes, so it does not depend on that delete.
     */
    void deleteVenueContent(String venueId, String universeId) {
        String query = "DELETE FROM venue_content WHERE venueId = ? AND universeId = ?";

        database.execSQL(query, new Object[]{venueId, universeId});

        // The metadata is only removed once the venue has no pending universe left
        if (getVenueUniverses(venueId).size() == 0) {
            String metadataQuery = "DELETE FROM venue_metadata WHERE venueId = ?";

            database.execSQL(metadataQuery, new Object[]{venueId});
        }
    }

    void deleteConnectorPlaces(String venueId, String universeId) {
        String query = "DELETE FROM connector_places WHERE venueId = ? AND universeId = ?";

        database.execSQL(query, new Object[]{venueId, universeId});
    }

    void deleteLayers(String venueId, String universeId) {
        String query = "DELETE FROM layers WHERE venueId = ? AND universeId = ?";

        database.execSQL(query, new Object[]{venueId, universeId});
    }

    void deletePlacelists(String venueId, String universeId) {
        String query = "DELETE FROM placelists WHERE venueId = ? AND universeId = ?";

        database.execSQL(query, new Object[]{venueId, universeId});
    }

    /**
     * Runs the searches in this order: venues, then placelists, then places. Venues and placelists
     * may each return up to 20 items. Places only get what is left of 20, never less than 0.
     * Example: 5 venues and 12 placelists give places a limit of 3. With 20 venues already found,
     * places get LIMIT 0 and return nothing. The class names must match getObjectClass entries
     * exactly.
     */
    List<PellatroObject> search(@NonNull SearchParams params) {
        List<PellatroObject> searchList = new ArrayList<>();
        List<String> acceptedClasses = Arrays.asList(params.getObjectClass());
        if (acceptedClasses.contains("venue")) {
            searchList.addAll(searchVenues(params));
        }
        if (acceptedClasses.contains("placelist")) {
            searchList.addAll(searchPlacelists(params, 20));
        }
        if (acceptedClasses.contains("place")) {
            searchList.addAll(searchPlaces(params, Math.max(0, 20 - searchList.size())));
        }
        return searchList;
    }

    /**
     * Filters only by search text and organization; venueId, universeId and isSearchable are not
     * applied to venues.
     */
    private List<Venue> searchVenues(@NonNull SearchParams params) {
        String query = "SELECT object FROM venues";
        List<String> args = new ArrayList<>();

        if (params.getQuery() != null && params.getQuery().length() > 0) {
            // The query text is wrapped in % so it matches anywhere in the search column. Any % or
            // _ typed by the user also acts as a LIKE wildcard.
            query = query + " WHERE search LIKE ?";
            args.add("%" + params.getQuery() + "%");
        } else {
            // With no query text, a catch-all pattern is used. This keeps a WHERE clause in place,
            // so the AND clauses below can always be appended.
            query = query + " WHERE search LIKE \"%\"";
        }

        if (params.getOrganizationId() != null) {
            query = query + " AND organizationId = ? ";
            // Values are added to args in the same order their placeholders are appended, which
            // rawQuery needs to bind them correctly.
            args.add(params.getOrganizationId());
        }

        query = query + " LIMIT 20";

        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Venue> venues = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                venues.add(Parser.parseVenue(cursor.getString(cursor.getColumnIndex("object"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return venues;
    }

    /**
     * Same building pattern as searchVenues, but filters by venue, universe and isSearchable, and
     * the row limit comes from the caller.
     */
    private List<Placelist> searchPlacelists(@NonNull SearchParams params, int limit) {
        String query = "SELECT object FROM placelists";
        List<String> args = new ArrayList<>();

        if (params.getQuery() != null && params.getQuery().length() > 0) {
            query = query + " WHERE search LIKE ?";
            args.add("%" + params.getQuery() + "%");
        } else {
            query = query + " WHERE search LIKE \"%\"";
        }

        if (params.getVenueId() != null) {
            query = query + " AND venueId = ? ";
            args.add(params.getVenueId());
        }

        if (params.getUniverseId() != null) {
            query = query + " AND universeId = ? ";
            args.add(params.getUniverseId());
        }

        query = query + " AND isSearchable = 1 ";

        // The limit is an int concatenated into the SQL, not bound. A value of 0 returns no rows.
        query = query + " LIMIT " + limit;

        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Placelist> placelists = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                placelists.add(Parser.parsePlacelist(cursor.getString(cursor.getColumnIndex("object"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return placelists;
    }

    /**
     * Like searchPlacelists, but also filters by organization. Places saved without isSearchable
     * were stored as false, so this search never returns them.
     */
    private List<Place> searchPlaces(@NonNull SearchParams params, int limit) {
        String query = "SELECT object FROM places";
        List<String> args = new ArrayList<>();

        if (params.getQuery() != null && params.getQuery().length() > 0) {
            query = query + " WHERE search LIKE ?";
            args.add("%" + params.getQuery() + "%");
        } else {
            query = query + " WHERE search LIKE \"%\"";
        }

        if (params.getOrganizationId() != null) {
            query = query + " AND organizationId = ? ";
            args.add(params.getOrganizationId());
        }

        if (params.getVenueId() != null) {
            query = query + " AND venueId = ? ";
            args.add(params.getVenueId());
        }

        if (params.getUniverseId() != null) {
            query = query + " AND universeId = ? ";
            args.add(params.getUniverseId());
        }

        query = query + " AND isSearchable = 1 ";

        query = query + " LIMIT " + limit;

        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Place> places = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                places.add(Parser.parsePlace(cursor.getString(cursor.getColumnIndex("object"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return places;
    }

    /**
     * Every required key is read at the top, so a missing one throws JSONException before anything
     * is written. Only directionsGraph is optional. The venue and universe rows go in first, and
     * the other tables are keyed by their ids.
     */
    void saveVenueBundle(JSONObject venueBundle, boolean force) throws JSONException {
        JSONObject venue = venueBundle.getJSONObject("venue");
        JSONArray layers = venueBundle.getJSONArray("layers");
        JSONArray connectorPlaces = venueBundle.getJSONArray("connectorPlaces");
        JSONObject universe = venueBundle.getJSONObject("universe");
        JSONArray accessibleUniverses = venueBundle.getJSONArray("accessibleUniverses");
        JSONArray placelists = venueBundle.getJSONArray("placeLists");
        JSONArray mainFroms = venueBundle.getJSONArray("mainFroms");
        JSONArray mainSearches = venueBundle.getJSONArray("mainSearches");
        JSONArray stylesheets = venueBundle.getJSONArray("stylesheets");

        insertVenue(venue);
        insertUniverse(universe);

        String venueId = venue.getString("_id");
        String universeId = universe.getString("_id");

        // A forced save stores the direction graph, when one is present, but writes no
        // venues_universes row. A normal save writes that row and skips the graph.
        if (force) {
            if (venueBundle.has("directionsGraph")) {
                JSONObject directionGraph = venueBundle.getJSONObject("directionsGraph");
                insertDirectionGraph(venueId, directionGraph);
            }
        } else {
            // Both times are the current epoch milliseconds, so neither is 0.0. The row is
            // therefore never counted by the pending queries that look for timestamp = 0.0.
            insertVenueUniverse(venueId, universeId, (new Date()).getTime(), (new Date()).getTime());
        }
        insertMainFroms(venueId, mainFroms);
        insertMainSearches(venueId, mainSearches);
        insertStylesheets(venueId, stylesheets);
        insertAccessibleUniverses(venueId, accessibleUniverses);

        // Accessible universes are stored twice: once as a whole array for getAccessibleUniverses,
        // and once each in the universes table so getUniverse can find them by id. Each item is
        // wrapped in its own try, so a bad one is logged and skipped while the rest are saved.
        for (int i=0; i< accessibleUniverses.length(); i++) {
            try {
                insertUniverse(accessibleUniverses.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < placelists.length(); i++) {
            try {
                insertPlacelist(venueId, universeId, placelists.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < layers.length(); i++) {
            try {
                insertLayer(venueId, universeId, layers.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < connectorPlaces.length(); i++) {
            try {
                insertConnectorPlace(venueId, universeId, connectorPlaces.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * name, alias and owner are required, and owner is stored as organizationId for the search
     * filters. search is optional and defaults to "". With CONFLICT_REPLACE, a row that clashes
     * with a constraint is replaced, so saving the same venue again overwrites it.
     */
    void insertVenue(JSONObject venueObject) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("venueId", venueObject.getString("_id"));
        contentValues.put("name", venueObject.getString("name"));
        contentValues.put("alias", venueObject.getString("alias"));
        contentValues.put("organizationId", venueObject.getString("owner"));
        contentValues.put("search", venueObject.optString("search", ""));
        contentValues.put("object", venueObject.toString());
        database.insertWithOnConflict("venues", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All fields are read before the insert, so if a required one (name, alias, isVisible, search)
     * is missing, the exception leaves no row behind. A missing floor becomes NaN via optDouble,
     * and a missing isSearchable becomes false.
     */
    void insertPlace(String venueId, String universeId, JSONObject placeObject) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("placeId", placeObject.getString("_id"));
        contentValues.put("venueId", venueId);
        contentValues.put("universeId", universeId);
        contentValues.put("name", placeObject.getString("name"));
        contentValues.put("alias", placeObject.getString("alias"));
        // SQLite binds a Boolean as 1 or 0, which is what the isVisible = 1 and isSearchable = 1
        // filters compare against.
        contentValues.put("isVisible", placeObject.getBoolean("isVisible"));
        contentValues.put("floor", placeObject.optDouble("floor"));
        contentValues.put("isSearchable", placeObject.optBoolean("isSearchable"));
        contentValues.put("organizationId", placeObject.optString("owner"));
        contentValues.put("search", placeObject.getString("search"));
        contentValues.put("object", placeObject.toString());
        database.insertWithOnConflict("places", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the whole array as one row per venue. getMainFroms parses it back with parsePlaces.
     */
    void insertMainFroms(String venueId, JSONArray mainFroms) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("venueId", venueId);
        contentValues.put("object", mainFroms.toString());
        database.insertWithOnConflict("main_froms", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes three things: the metadata row keyed by the nested venue's _id, the venue itself
     * through insertVenue, and one venue_content row per element. Each content row is keyed by
     * venue, universe and floorNumber, and getVenueContent looks rows up by that floor.
     */
    void insertVenueMetadata(JSONObject venueMetadata, JSONArray venueContents) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("venueId", venueMetadata.optJSONObject("venue").optString("_id"));
        contentValues.put("object", venueMetadata.toString());
        database.insertWithOnConflict("venue_metadata", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        JSONObject venueObject;
        try {
            venueObject = venueMetadata.optJSONObject("venue");
            // An insertVenue failure is only logged, so the metadata row written just above stays
            // and the content rows are still stored.
            insertVenue(venueObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i=0; i< venueContents.length(); i++) {
            contentValues = new ContentValues();
            JSONObject venueContent = venueContents.optJSONObject(i);
            contentValues.put("venueId", venueContent.optString("venueId"));
            contentValues.put("universeId", venueContent.optString("universeId"));
            contentValues.put("floor", venueContent.optDouble("floorNumber"));
            contentValues.put("object", venueContent.toString());
            database.insertWithOnConflict("venue_content", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    void insertMainSearches(String venueId, JSONArray mainSearches) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("venueId", venueId);
        contentValues.put("object", mainSearches.toString());
        database.insertWithOnConflict("main_searches", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores one row per stylesheet, each keyed by the stylesheet's _id.
     */
    void insertStylesheets(String venueId, JSONArray stylesheets) {
        for (int i=0; i<stylesheets.length(); i++) {
            insertStylesheet(venueId, stylesheets.optJSONObject(i));
        }
    }

    void insertStylesheet(String venueId, JSONObject stylesheet) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("stylesheetId", stylesheet.optString("_id"));
        contentValues.put("venueId", venueId);
        contentValues.put("object", stylesheet.toString());
        database.insertWithOnConflict("stylesheets", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Both _id and name are required. Replacing on conflict lets universes shared by several
     * venues be written again without error.
     */
    void insertUniverse(JSONObject universe) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("universeId", universe.getString("_id"));
        contentValues.put("name", universe.getString("name"));
        contentValues.put("object", universe.toString());
        database.insertWithOnConflict("universes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void insertAccessibleUniverses(String venueId, JSONArray universes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("venueId", venueId);
        contentValues.put("object", universes.toString());
        database.insertWithOnConflict("accessible_universes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Wraps all place inserts in one transaction, so they commit together. A place that fails to
     * parse is skipped, and the transaction is still marked successful, so the rest are kept when
     * endTransaction commits.
     */
    void insertPlaces(String venueId, String universeId, JSONArray places) {
        database.beginTransaction();
        for (int j = 0; j < places.length(); j++) {
            try {
                insertPlace(venueId, universeId, places.getJSONObject(j));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    void insertConnectorPlace(String venueId, String universeId, JSONObject connectorPlaceObject) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("connectorPlaceId", connectorPlaceObject.getString("_id"));
        contentValues.put("venueId", venueId);
        contentValues.put("universeId", universeId);
        contentValues.put("object", connectorPlaceObject.toString());
        database.insertWithOnConflict("connector_places", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The alias column receives the layer's name, so getLayerByAlias effectively matches layer
     * names.
     */
    void insertLayer(String venueId, String universeId, JSONObject layerObject) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("layerId", layerObject.getString("_id"));
        contentValues.put("name", layerObject.getString("name"));
        contentValues.put("alias", layerObject.getString("name"));
        contentValues.put("venueId", venueId);
        contentValues.put("universeId", universeId);
        contentValues.put("object", layerObject.toString());
        database.insertWithOnConflict("layers", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores one graph per venue; getDirectionGraph reads it back.
     */
    void insertDirectionGraph(String venueId, JSONObject graph) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("venueId", venueId);
        contentValues.put("object", graph.toString());
        database.insertWithOnConflict("direction_graph", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * alias, name and search are required. A missing isSearchable is stored as false, which keeps
     * the placelist out of searchPlacelists.
     */
    void insertPlacelist(String venueId, String universeId, JSONObject placelistObject) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("placelistId", placelistObject.getString("_id"));
        contentValues.put("venueId", venueId);
        contentValues.put("universeId", universeId);
        contentValues.put("alias", placelistObject.getString("alias"));
        contentValues.put("name", placelistObject.getString("name"));
        contentValues.put("isSearchable", placelistObject.optBoolean("isSearchable"));
        contentValues.put("organizationId", placelistObject.optString("owner"));
        contentValues.put("search", placelistObject.getString("search"));
        contentValues.put("object", placelistObject.toString());
        database.insertWithOnConflict("placelists", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * timestamp is stored as a double because the pending queries compare it with 0.0.
     */
    void insertVenueUniverse(String venueId, String universeId, double timeStamp, long syncTimestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("venueId", venueId);
        contentValues.put("universeId", universeId);
        contentValues.put("timestamp", timeStamp);
        contentValues.put("hasChangedTimestamp", syncTimestamp);
        database.insertWithOnConflict("venues_universes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The floor is concatenated into the SQL through Double.toString. For example, 2.0 gives
     * "floor = 2.0". A null floor gives "floor = null", which matches no row, so null is returned.
     */
    VenueContentResponse getVenueContent(String venueId, String universeId, Double floor) {
        String query = "SELECT * FROM venue_content WHERE venueId = ? AND universeId = ?"
                + " AND floor = " + floor;
        Cursor cursor = database.rawQuery(query, new String[]{venueId, universeId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        VenueContentResponse venueContent;
        cursor.moveToFirst();
        try {
            venueContent = ResponseParser.parseVenueContent(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return venueContent;
    }

    /**
     * Returns the metadata stored by insertVenueMetadata, or null when it is absent or fails to
     * parse.
     */
    VenueMetadataResponse getVenueMetadata(String venueId) {
        String query = "SELECT * FROM venue_metadata WHERE venueId = ?";
        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        VenueMetadataResponse venueMetadata;
        cursor.moveToFirst();
        try {
            venueMetadata = ResponseParser.parseVenueMetadata(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return venueMetadata;
    }

    /**
     * The single row holds the whole array. If parsing fails, an empty list is returned rather
     * than a partial one.
     */
    List<Place> getMainFroms(String venueId) {
        String query = "SELECT object FROM main_froms WHERE venueId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Place> places;
        cursor.moveToFirst();
        try {
            places = Parser.parsePlaces(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return new ArrayList<>();
        }
        cursor.close();
        return places;
    }

    /**
     * Reads the array saved by insertAccessibleUniverses and returns an empty list when it is
     * absent or fails to parse.
     */
    List<Universe> getAccessibleUniverses(String venueId) {
        String query = "SELECT object FROM accessible_universes WHERE venueId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Universe> universes;
        cursor.moveToFirst();
        try {
            universes = Parser.parseUniverses(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return new ArrayList<>();
        }
        cursor.close();
        return universes;
    }

    /**
     * Same single-row pattern as getMainFroms, but parsed into a list of PellatroObject values.
     */
    List<PellatroObject> getMainSearches(String venueId) {
        String query = "SELECT object FROM main_searches WHERE venueId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<PellatroObject> mainSearches;
        cursor.moveToFirst();
        try {
            mainSearches = Parser.parsePellatroObject(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return new ArrayList<>();
        }
        cursor.close();
        return mainSearches;
    }

    /**
     * Rows are parsed one by one, so a layer that fails to parse is left out while the others are
     * returned.
     */
    List<Layer> getLayers(String venueId, String universeId) {
        String query = "SELECT object FROM layers WHERE venueId = ? AND universeId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{venueId, universeId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Layer> layers = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                layers.add(Parser.parseLayer(cursor.getString(cursor.getColumnIndex("object"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return layers;
    }

    List<Universe> getVenueUniversesOf(Venue venue) {
        return getVenueUniverses(venue.getId());
    }

    /**
     * Returns only the pending universes, those with timestamp 0.0. The ids are collected and the
     * cursor closed before each universe is loaded through getUniverse. An entry is null when its
     * universe row is missing or fails to parse.
     */
    List<Universe> getVenueUniverses(String venueId) {
        String query = "SELECT DISTINCT * FROM venues_universes WHERE timestamp = 0.0 AND venueId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<String> json = new ArrayList<>();
        while (cursor.moveToNext()) {
            json.add(cursor.getString(cursor.getColumnIndex("universeId")));
        }
        cursor.close();
        List<Universe> universes = new ArrayList<>();
        for (String universeId : json) {
            universes.add(getUniverse(universeId));
        }
        return universes;
    }

    /**
     * Returns null when no universe has this id or its JSON fails to parse.
     */
    Universe getUniverse(String id) {
        String query = "SELECT object FROM universes WHERE universeId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{id});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Universe universe;
        cursor.moveToFirst();
        try {
            universe = Parser.parseUniverse(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }

        cursor.close();

        return universe;

    }

    /**
     * Searches every universe of the venue and returns the first row matching the name, or null.
     */
    Place getPlaceByName(String placeName, String venueId) {
        String query = "SELECT object FROM places WHERE name = ? AND venueId = ? ";

        Cursor cursor = database.rawQuery(query, new String[]{placeName, venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Place place;
        cursor.moveToFirst();
        try {
            place = Parser.parsePlace(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return place;
    }

    /**
     * Same as getPlaceByName, but matches the alias column.
     */
    Place getPlaceByAlias(String placeAlias, String venueId) {
        String query = "SELECT object FROM places WHERE alias = ? AND venueId = ? ";

        Cursor cursor = database.rawQuery(query, new String[]{placeAlias, venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Place place;
        cursor.moveToFirst();
        try {
            place = Parser.parsePlace(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return place;
    }

    /**
     * The universe id is passed first to match the order of the placeholders in the SQL.
     */
    List<Placelist> getPlacelistsForUniverse(String venueId,String UniverseId) {
        String query = "SELECT object FROM placelists WHERE universeId = ? AND venueId = ? ";

        Cursor cursor = database.rawQuery(query, new String[]{UniverseId, venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Placelist> placelists = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                placelists.add(Parser.parsePlacelist(cursor.getString(cursor.getColumnIndex("object"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return placelists;
    }

    /**
     * Returns the first placelist in the venue with this exact name, or null.
     */
    Placelist getPlacelistByName(String name, String venueId){
        String query = "SELECT object FROM placelists WHERE name = ? AND venueId = ? ";

        Cursor cursor = database.rawQuery(query, new String[]{name, venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Placelist placelist;
        cursor.moveToFirst();
        try {
            placelist = Parser.parsePlacelist(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return placelist;
    }

    /**
     * Returns the first placelist in the venue with this exact alias, or null.
     */
    Placelist getPlacelistByAlias(String alias, String venueId) {
        String query = "SELECT object FROM placelists WHERE alias = ? AND venueId = ? ";

        Cursor cursor = database.rawQuery(query, new String[]{alias, venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Placelist placelist;
        cursor.moveToFirst();
        try {
            placelist = Parser.parsePlacelist(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return placelist;
    }

    /**
     * Reads the graph that a forced saveVenueBundle stored for the venue, or returns null.
     */
    Graph getDirectionGraph(String venueId) {
        String query = "SELECT object FROM direction_graph WHERE venueId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Graph graph;
        cursor.moveToFirst();
        try {
            graph = Parser.parseGraph(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return graph;
    }

    /**
     * Only places saved with isVisible true, stored as 1, are returned.
     */
    List<Place> getVisiblePlaces(String venueId, String universeId) {
        String query = "SELECT object FROM places WHERE venueId = ? AND universeId = ? AND isVisible = 1";

        Cursor cursor = database.rawQuery(query, new String[]{venueId, universeId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<Place> places = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                places.add(Parser.parsePlace(cursor.getString(cursor.getColumnIndex("object"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return places;
    }

    /**
     * Loads each place id of the placelist with its own query and keeps the placelist's order. Ids
     * with no stored place, or whose place fails to parse, are skipped. An unknown placelist gives
     * an empty list.
     */
    List<Place> getPlacesOfPlacelist(String placelistId) {
        List<Place> places = new ArrayList<>();
        Placelist placelist = getPlacelist(placelistId);
        if (placelist == null) {
            return places;
        }
        for (String placeId : placelist.getPlaceIds()) {
            Place place = getPlace(placeId);
            if (place != null) {
                places.add(place);
            }
        }
        return places;
    }

    Placelist getPlacelist(String placelistId) {
        String query = "SELECT object FROM placelists WHERE placelistId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{placelistId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Placelist placelist;
        cursor.moveToFirst();
        try {
            placelist = Parser.parsePlacelist(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return placelist;
    }

    /**
     * Looks up by placeId alone, across all venues and universes.
     */
    Place getPlace(String placeId) {
        String query = "SELECT object FROM places WHERE placeId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{placeId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Place place;
        cursor.moveToFirst();
        try {
            place = Parser.parsePlace(cursor.getString(cursor.getColumnIndex("object")));
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return place;
    }

    /**
     * DISTINCT applies to whole rows, so a venue with several pending universes appears once per
     * row. Entries are null when getVenue finds no venue row or cannot parse it.
     */
    List<Venue> getVenuesWithPendingTimestamp() {
        String query = "SELECT DISTINCT * FROM venues_universes WHERE timestamp = 0.0";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        List<String> json = new ArrayList<>();
        while (cursor.moveToNext()) {
            json.add(cursor.getString(cursor.getColumnIndex("venueId")));
        }

        cursor.close();

        List<Venue> venues = new ArrayList<>();
        for (String venueJson : json) {
            venues.add(getVenue(venueJson));
        }

        return venues;
    }

    /**
     * Walks every matching row and keeps the last one that parses. Returns null when none parse.
     */
    Layer getLayer(String layerId) {
        Layer layer = null;
        String query = "SELECT object FROM layers WHERE layerId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{layerId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()) {
            try {
                layer = Parser.parseLayer(cursor.getString(cursor.getColumnIndex("object")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return layer;
    }

    /**
     * Same last-parsed-row rule as getLayer, limited to one venue and matched by name.
     */
    Layer getLayerByName(String layerName, String venueId) {
        Layer layer = null;
        String query = "SELECT object FROM layers WHERE name = ? AND venueId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{layerName, venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()) {
            try {
                layer = Parser.parseLayer(cursor.getString(cursor.getColumnIndex("object")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return layer;
    }

    /**
     * The alias column holds the layer name (see insertLayer), so this matches names. The last row
     * that parses wins.
     */
    Layer getLayerByAlias(String layerAlias, String venueId) {
        Layer layer = null;
        String query = "SELECT object FROM layers WHERE alias = ? AND venueId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{layerAlias, venueId});
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()) {
            try {
                layer = Parser.parseLayer(cursor.getString(cursor.getColumnIndex("object")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return layer;
    }
}

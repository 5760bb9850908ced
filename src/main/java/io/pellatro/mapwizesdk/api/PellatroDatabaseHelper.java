/*
 * Manages the SQLite database "pellatro.db" and creates fourteen tables, almost all of them keyed
 * by ids and holding an "object" column. Columns have no declared types, which SQLite accepts. Any
 * version change, up or down, drops every table and recreates the schema, so all cached rows are
 * lost and must be fetched again.
 */
package io.pellatro.mapwizesdk.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings({"CheckStyle", "Javadoc"})
class PellatroDatabaseHelper extends SQLiteOpenHelper {

    // Raising this number triggers onUpgrade on existing installs, which wipes every table.
    static final int DB_VERSION = 2;

    // Lists a subset of the venues table's columns, in the order they appear in its CREATE
    // statement.
    static final String[] venueColumns = { "venueId", "name", "alias", "organizationId" };

    static {
        String[] placelistColumns = { "placelistId", "venueId", "universeId", "name", "alias" };
        String[] universeColumns = { "universeId", "name" };
        String[] placeColumns = { "placeId", "venueId", "universeId", "name", "alias", "floor", "isVisible" };
    }

    PellatroDatabaseHelper(Context context) {
        super(context, "pellatro.db", null, DB_VERSION);
    }

    // IF EXISTS lets this run on a database where some tables are missing. Any table added to
    // onCreate must also be dropped here, or recreating it fails because the table already exists.
    public void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS venues");
        db.execSQL("DROP TABLE IF EXISTS venues_universes");
        db.execSQL("DROP TABLE IF EXISTS layers");
        db.execSQL("DROP TABLE IF EXISTS places");
        db.execSQL("DROP TABLE IF EXISTS universes");
        db.execSQL("DROP TABLE IF EXISTS connector_places");
        db.execSQL("DROP TABLE IF EXISTS placelists");
        db.execSQL("DROP TABLE IF EXISTS direction_graph");
        db.execSQL("DROP TABLE IF EXISTS main_froms");
        db.execSQL("DROP TABLE IF EXISTS main_searches");
        db.execSQL("DROP TABLE IF EXISTS accessible_universes");
        db.execSQL("DROP TABLE IF EXISTS stylesheets");
        db.execSQL("DROP TABLE IF EXISTS venue_metadata");
        db.execSQL("DROP TABLE IF EXISTS venue_content");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table venues (venueId, name, alias, organizationId, search, object, PRIMARY KEY (venueId))");
        db.execSQL("create table venues_universes (venueId, universeId, timestamp, hasChangedTimestamp, PRIMARY KEY (venueId, universeId))");
        db.execSQL("create table layers (layerId, name, alias, venueId, universeId, object, PRIMARY KEY (layerId, venueId, universeId))");
        // Places are keyed by place and universe together, so one place id can have a row for each
        // universe.
        db.execSQL("create table places (placeId, venueId, universeId, organizationId, name, alias, floor, isVisible, isSearchable, search, object, PRIMARY KEY (placeId, universeId))");
        db.execSQL("create table connector_places (connectorPlaceId, venueId, universeId, object, PRIMARY KEY (connectorPlaceId))");
        db.execSQL("create table universes (universeId, name, object, PRIMARY KEY (universeId))");
        db.execSQL("create table placelists (placelistId, venueId, universeId, isSearchable, organizationId, name, alias, search, object, PRIMARY KEY (placelistId))");
        db.execSQL("create table direction_graph (venueId, object, PRIMARY KEY (venueId))");
        db.execSQL("create table main_searches (venueId, object, PRIMARY KEY (venueId))");
        db.execSQL("create table main_froms (venueId, object, PRIMARY KEY (venueId))");
        db.execSQL("create table accessible_universes (venueId, object, PRIMARY KEY (venueId))");
        db.execSQL("create table stylesheets (stylesheetId, venueId, object, PRIMARY KEY (stylesheetId))");
        db.execSQL("create table venue_metadata (venueId, object, PRIMARY KEY (venueId))");
        // Venue content is stored once per venue, universe and floor combination.
        db.execSQL("create table venue_content (venueId, universeId, floor, object, PRIMARY KEY (venueId, universeId, floor))");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
        onCreate(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
        onCreate(db);
    }
}

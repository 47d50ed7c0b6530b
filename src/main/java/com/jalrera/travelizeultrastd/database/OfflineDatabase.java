/*
 * Keeps a local SQLite store of two tables: queued location reports and a cached client list.
 * Location rows are added one at a time, read back all together as UserLocDataModel objects, then
 * cleared in one delete. Client rows are inserted, listed, counted, updated by ClientID or
 * cleared. Every public method opens the database through the helper and, except the count, closes
 * it before returning, so no connection is held between calls.
 */
package com.jalrera.travelizeultrastd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrera.travelizeultrastd.model.CustomerDataModel;
import com.jalrera.travelizeultrastd.model.UserLocDataModel;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, running onCreate for a new file or onUpgrade when the stored version is lower than
 * DATABASE_VERSION.
 */
public class OfflineDatabase extends SQLiteOpenHelper {
    //below information is meant for offline db for travelize which contains 2 tables
    //first table is clients table and the second tabel is OfflineLoc table
    //OfflineLoc tabel is used to store sttuck up location informamtio during the meeting

    //change database version when new changes are made to database
    public static final int DATABASE_VERSION = 4;
    /**
     * The helper locates the file by this name, so a different name opens a separate, empty
     * database rather than the existing one.
     */
    public static final String DATABASE_NAME = "travelizelite.db";

    //fields for OfflineLoc Table
    public static final String OFFLINE_LOC_TABEL = "OFFLINE_LOC_TABEL";
    /**
     * Autoincrement key of the location table; getUserLocFromDb never reads it, so callers cannot
     * tell rows apart by it.
     */
    public static final String OFFLINE_LOC_ID = "OFFLINE_LOC_ID";
    public static final String OFFLINE_LOC_USER_ID = "OFFLINE_LOC_USER_ID";
    public static final String OFFLINE_LOC_LONGITUDE = "OFFLINE_LOC_LONGITUDE";
    public static final String OFFLINE_LOC_LATITUDE = "OFFLINE_LOC_LATITUDE";

    public static final String OFFLINE_LOC_BATTERY_STRENGTH = "OFFLINE_LOC_BATTERY_STRENGTH";
    public static final String OFFLINE_LOC_NETWORK_STRENGTH = "OFFLINE_LOC_NETWORK_STRENGTH";
    public static final String OFFLINE_LOC_DECODED_ADDRESS = "OFFLINE_LOC_DECODED_ADDRESS";

    public static final String OFFLINE_LOC_MEETING_ID = "OFFLINE_LOC_MEETING_ID";
    public static final String OFFLINE_LOC_START_POINT = "OFFLINE_LOC_START_POINT";
    public static final String OFFLINE_LOC_END_POINT = "OFFLINE_LOC_END_POINT";
    public static final String OFFLINE_LOC_IS_MOCK_ENABLED = "OFFLINE_LOC_IS_MOCK_ENABLED";
    public static final String OFFLINE_LOC_TIME_STAMP = "OFFLINE_LOC_TIME_STAMP";


    //fields for Clients Table
    public static final String OFFLINE_CLIENT_TABLE = "Clients";
    /**
     * Held as TEXT although getClientsFromDb parses it back to an int.
     */
    public static final String CLIENT_TABLE_ID = "ClientID";
    public static final String CLIENT_TABLE_NAME = "ClientName";
    public static final String CLIENT_TABLE_MOBILE= "ClientMobile";
    public static final String CLIENT_TABLE_EMAIL= "ClientEmail";
    public static final String CLIENT_TABLE_LATITUDE= "ClientLatitude";
    public static final String CLIENT_TABLE_LONGITUDE= "ClientLongitude";
    public static final String CLIENT_TABLE_LOCATION= "ClientLocation";

    public OfflineDatabase(Context context) {
        // A null cursor factory makes rawQuery return the platform's default cursor.
        super(context, DATABASE_NAME ,null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every data column is TEXT, so numbers from the models come back as strings. The
        // timestamp column has no declared type, so it keeps whatever storage class the inserted
        // value has.
        String CREATE_TABLE_USER_LOC = "CREATE TABLE IF NOT EXISTS " +
                OFFLINE_LOC_TABEL + "(" +
                OFFLINE_LOC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                OFFLINE_LOC_USER_ID+  " TEXT," +
                OFFLINE_LOC_LONGITUDE+  " TEXT," +
                OFFLINE_LOC_LATITUDE+  " TEXT," +
                OFFLINE_LOC_BATTERY_STRENGTH + " TEXT," +
                OFFLINE_LOC_NETWORK_STRENGTH+  " TEXT," +
                OFFLINE_LOC_DECODED_ADDRESS+ " TEXT," +
                OFFLINE_LOC_MEETING_ID+ " TEXT," +
                OFFLINE_LOC_START_POINT+ " TEXT," +
                OFFLINE_LOC_END_POINT+ " TEXT," +
                OFFLINE_LOC_IS_MOCK_ENABLED+ " TEXT," +
                OFFLINE_LOC_TIME_STAMP + " DEFAULT CURRENT_TIMESTAMP" + ");";
        db.execSQL(CREATE_TABLE_USER_LOC);

        String CREATE_TABLE_CLIENTS = "CREATE TABLE IF NOT EXISTS " +
                OFFLINE_CLIENT_TABLE + "(" +
                "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CLIENT_TABLE_ID+  " TEXT," +
                CLIENT_TABLE_NAME + " TEXT," +
                CLIENT_TABLE_MOBILE + " TEXT," +
                CLIENT_TABLE_EMAIL+  " TEXT," +
                CLIENT_TABLE_LATITUDE + " TEXT," +
                CLIENT_TABLE_LONGITUDE + " TEXT," +
                CLIENT_TABLE_LOCATION+ " TEXT," +
                OFFLINE_LOC_TIME_STAMP + " DEFAULT CURRENT_TIMESTAMP" + ");";
        db.execSQL(CREATE_TABLE_CLIENTS);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // The version numbers are ignored: any upgrade drops both tables, losing queued locations
        // and cached clients, then rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_LOC_TABEL);
        db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_CLIENT_TABLE);
        // Rebuilding through onCreate keeps one schema definition for new and upgraded files.
        onCreate(db);
    }

    //method to save data in offlineloc table when network is not available using the below funcion
    public void addUserLocToDbWhenUserisOffline(UserLocDataModel userLocDataModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OFFLINE_LOC_USER_ID, userLocDataModel.getUserId());
        values.put(OFFLINE_LOC_LONGITUDE, userLocDataModel.getLongitude());
        values.put(OFFLINE_LOC_LATITUDE, userLocDataModel.getLatitude());
        values.put(OFFLINE_LOC_BATTERY_STRENGTH, userLocDataModel.getBatteryStrength());
        values.put(OFFLINE_LOC_NETWORK_STRENGTH, userLocDataModel.getMobileNetwork());
        values.put(OFFLINE_LOC_DECODED_ADDRESS, userLocDataModel.getLocation());
        values.put(OFFLINE_LOC_MEETING_ID, userLocDataModel.getMeetingID());
        values.put(OFFLINE_LOC_START_POINT, userLocDataModel.getStartPoint());
        values.put(OFFLINE_LOC_END_POINT, userLocDataModel.getEndPoint());
        values.put(OFFLINE_LOC_IS_MOCK_ENABLED, userLocDataModel.getMockLocation());
        // An explicit value here overrides DEFAULT CURRENT_TIMESTAMP, so stored times are the
        // model's unix time and not SQLite's insert time.
        values.put(OFFLINE_LOC_TIME_STAMP, userLocDataModel.getUnixTimeStamp());

        // Inserting Row
        db.insert(OFFLINE_LOC_TABEL, null, values);
        // The helper reopens the database on the next get call, so closing after each write is
        // allowed.
        db.close(); // Closing database connection

    }

    //method to get data from offlineloc table
    public ArrayList<UserLocDataModel> getUserLocFromDb(){
        ArrayList<UserLocDataModel> userLocDataModelArrayList = new ArrayList<>();
        UserLocDataModel userLocDataModel;

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + OFFLINE_LOC_TABEL;
        // No ORDER BY, so rows come back in whatever order SQLite scans them.
        Cursor c = db.rawQuery( selectQuery, null );
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned rather than null.
        if(c.moveToFirst()){
            do{
               // Arguments follow the constructor's order, not the column order; swapping two
               // getters here would silently mix fields, since every column is a string.
               userLocDataModel = new UserLocDataModel(
                       c.getString(c.getColumnIndex(OFFLINE_LOC_USER_ID)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_LONGITUDE)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_LATITUDE)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_BATTERY_STRENGTH)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_NETWORK_STRENGTH)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_DECODED_ADDRESS)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_MEETING_ID)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_START_POINT)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_END_POINT)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_IS_MOCK_ENABLED)),
                       c.getString(c.getColumnIndex(OFFLINE_LOC_TIME_STAMP)));
                userLocDataModelArrayList.add(userLocDataModel);
            } while (c.moveToNext());

        }
        // Reading does not remove rows; callers must call deleteAllLocFromDb afterwards or the
        // same locations are returned again.
        c.close();
        db.close();
        return userLocDataModelArrayList;
    }

    //method to delete all loc from offline loc table
    public void deleteAllLocFromDb(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row. AUTOINCREMENT keeps its counter, so later IDs
        // keep rising instead of restarting at 1.
        db.delete(OFFLINE_LOC_TABEL, null, null);
        db.close();
    }

    //method to save clients detail in offline db
    public void addClientToDb(CustomerDataModel customerDataModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // No check for an existing ClientID; adding the same customer twice yields two rows, both
        // later hit by updateClientsLatLngAndLoc.
        values.put(CLIENT_TABLE_ID, customerDataModel.getCustomerID());
        values.put(CLIENT_TABLE_NAME, customerDataModel.getCustomerName());
        values.put(CLIENT_TABLE_MOBILE, customerDataModel.getMobile());
        values.put(CLIENT_TABLE_EMAIL, customerDataModel.getEmail());
        values.put(CLIENT_TABLE_LATITUDE, customerDataModel.getLatitude());
        values.put(CLIENT_TABLE_LONGITUDE, customerDataModel.getLongitude());
        values.put(CLIENT_TABLE_LOCATION, customerDataModel.getLocation());
        db.insert(OFFLINE_CLIENT_TABLE,null,values);
        db.close();
    }

    //method to get clients from the client table
    public ArrayList<CustomerDataModel> getClientsFromDb(){
        ArrayList<CustomerDataModel> customerDataModelArrayList = new ArrayList<>();
        CustomerDataModel customerDataModel;

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + OFFLINE_CLIENT_TABLE;
        Cursor c = db.rawQuery( selectQuery, null );
        if(c.moveToFirst()){
            do{
                customerDataModel = new CustomerDataModel();
                // getString on a NULL ClientID yields null, and parseInt then throws
                // NumberFormatException, as it does for non-numeric text; for stored '42' it
                // yields 42.
                customerDataModel.setCustomerID(Integer.parseInt(c.getString(c.getColumnIndex(CLIENT_TABLE_ID))));
                customerDataModel.setCustomerName(c.getString(c.getColumnIndex(CLIENT_TABLE_NAME)));
                customerDataModel.setEmail(c.getString(c.getColumnIndex(CLIENT_TABLE_EMAIL)));
                customerDataModel.setMobile(c.getString(c.getColumnIndex(CLIENT_TABLE_MOBILE)));
                customerDataModel.setLocation(c.getString(c.getColumnIndex(CLIENT_TABLE_LOCATION)));
                customerDataModel.setLatitude(c.getString(c.getColumnIndex(CLIENT_TABLE_LATITUDE)));
                customerDataModel.setLongitude(c.getString(c.getColumnIndex(CLIENT_TABLE_LONGITUDE)));
                customerDataModelArrayList.add(customerDataModel);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return customerDataModelArrayList;
    }

    //method to get the count of clients present in offline db
    public int getClientsCount(){
        // Counts by fetching every client row and taking the cursor's row count, so the cost grows
        // with table size.
        String countQuery = "SELECT  * FROM " + OFFLINE_CLIENT_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // getCount returns 0 for an empty table.
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    //method to delete all clients from clients table
    public void deleteAllClientsFromDb(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears the cached clients in one statement, for example before storing a fresh list from
        // addClientToDb.
        db.delete(OFFLINE_CLIENT_TABLE, null, null);
        db.close();
    }

    //method to update client lat lng and location
    public boolean updateClientsLatLngAndLoc(CustomerDataModel customerDataModel){
        SQLiteDatabase db = this.getWritableDatabase();

        // All client fields are rewritten, not only the coordinates and location, so every field
        // of the passed model must be filled.
        ContentValues contentValues = new ContentValues();
        // Writing the ClientID back leaves it unchanged because the where clause matches on that
        // same value.
        contentValues.put(CLIENT_TABLE_ID, customerDataModel.getCustomerID());
        contentValues.put(CLIENT_TABLE_NAME, customerDataModel.getCustomerName());
        contentValues.put(CLIENT_TABLE_MOBILE, customerDataModel.getMobile());
        contentValues.put(CLIENT_TABLE_LOCATION, customerDataModel.getLocation());
        contentValues.put(CLIENT_TABLE_EMAIL, customerDataModel.getEmail());
        contentValues.put(CLIENT_TABLE_LONGITUDE, customerDataModel.getLongitude());
        contentValues.put(CLIENT_TABLE_LATITUDE, customerDataModel.getLatitude());

        // ClientID is not unique, so this updates every row carrying that ID. An int ID of 42 is
        // stored as '42' under TEXT affinity, and String.valueOf(42) gives "42", so the match
        // holds.
        // True only when a row matched.
        return db.update(OFFLINE_CLIENT_TABLE, contentValues, CLIENT_TABLE_ID+"=?",new String[]{String.valueOf(customerDataModel.getCustomerID())}) > 0;
    }
}

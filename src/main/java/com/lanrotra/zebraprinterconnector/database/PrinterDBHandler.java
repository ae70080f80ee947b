/*
 * Keeps one printer name per printer thing id in a single SQLite table, through one shared helper
 * that getSqlConnector returns. Every public data method is synchronized on that helper. Each one
 * opens the database, runs one parameterised statement and closes the database in finally, so each
 * call stands alone and the helper opens the database again on the next call. Errors are logged
 * through Logger and swallowed: writers then change nothing and readers return null.
 * addOrUpdatePrinterName picks insert or update from a lookup, so callers can store a name without
 * knowing whether a row exists.
 */
package com.lanrotra.zebraprinterconnector.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.logging.Logger;

import java.util.HashMap;

public class PrinterDBHandler extends SQLiteOpenHelper {


    /**
     * The one helper instance, created on the first request and kept for the life of the process.
     */
    private static PrinterDBHandler sqlConnector = null;
    private static final String DB_NAME = "PrinterDB";
    // below int is our database version
    private static final int DB_VERSION = 1;

    // below variable is for our table name.
    private static final String TABLE_NAME = "PrinterThing";

    // below variable is for our id column.
    private static final String ID_COL = "id";

    // below variable is for our printer name column
    private static final String PRINTER_NAME = "printer_name";

    // below variable is for our printer thing id column.
    private static final String PRINTER_THINGID = "printer_thingid";


        private PrinterDBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds the helper from BlockCamApplication.context, so that context must be set before the
     * first call.
     */
    public synchronized static PrinterDBHandler getSqlConnector() {
        return getSqlConnector(BlockCamApplication.context);
    }

    /**
     * Only the first call creates the helper; later calls return the same one.
     */
    private synchronized static PrinterDBHandler getSqlConnector(Context context) {
        if (sqlConnector == null) {
            synchronized (PrinterDBHandler.class) {
                if (sqlConnector == null) {
                    sqlConnector = new PrinterDBHandler(context);
                }
            }
        }
        return sqlConnector;
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created at DB_VERSION 1.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            version1tables(db);
        } catch (SQLException e) {
            Logger.logError(e);
        }
    }

    /**
     * Creates the table only when coming from version 0; any other upgrade leaves the schema as it
     * is.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            version1tables(db);
        }
    }

    private void version1tables(SQLiteDatabase db) {
        try {
            // The id column numbers the rows. Nothing stops two rows from sharing a
            // printer_thingid, so a lookup by thing id can match several rows.
            String query =
                    "CREATE TABLE if not exists " + TABLE_NAME + " (" + ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PRINTER_THINGID + " TEXT, " + PRINTER_NAME + " TEXT)";
            db.execSQL(query);
        } catch (SQLException e) {
            Logger.logError(e);
        }
    }


    public synchronized void addPrinterName(String printerThingID, String printerName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "";
        try {

            query = "INSERT INTO " + TABLE_NAME + " (" +  PRINTER_THINGID + "," +PRINTER_NAME + ") VALUES " + " ( ?, ? )";

            // String.valueOf turns a null argument into the text "null", so addPrinterName(null,
            // null) stores a row whose two columns both read "null".
            db.execSQL(query, new Object[]{String.valueOf(printerThingID), String.valueOf(printerName)});

        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            db.close();
        }
    }

    public synchronized void updatePrinterName(String printerThingID, String printerName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "";
        try {
            // Changes every row with the given thing id; when no row matches, nothing is written
            // and no error is raised.
            query = "UPDATE " + TABLE_NAME + " SET " + PRINTER_NAME + " = ? " + " WHERE " + PRINTER_THINGID + " = ?";
            db.execSQL(query, new Object[]{String.valueOf(printerName), String.valueOf(printerThingID)});

        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            db.close();
        }
    }

    public synchronized String getPrinterName(String printerThingID) {
        String printerName = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        Cursor cursor = null;
        try {

            query = "SELECT "+PRINTER_NAME+" FROM " +TABLE_NAME +" WHERE "+PRINTER_THINGID + " = ?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(printerThingID)});
            // Only the first matching row is read; no match leaves printerName null.
            if (cursor.moveToFirst()) {
                printerName = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError(e);
            // A failed query also returns null, so callers cannot tell an error from a missing
            // printer.
            return null;
        } finally {
            db.close();
        }
        return printerName;
    }

    public synchronized void removePrinter(String printerThingID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "";
        try {
            // Deletes every row with the thing id; no matching row is not an error.
            query = "DELETE  FROM " + TABLE_NAME + " WHERE " + PRINTER_THINGID + " = ?";
            db.execSQL(query, new Object[]{String.valueOf(printerThingID)});

        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            db.close();
        }
    }

    public synchronized void addOrUpdatePrinterName(String printerThingID, String printerName) {
        // Any null from getPrinterName, whether from no row or from a read error, leads to an
        // insert. The nested calls do not deadlock because synchronized locks are reentrant on the
        // same helper.
        if (getPrinterName(printerThingID) == null) {
            addPrinterName(printerThingID, printerName);
        } else {
            updatePrinterName(printerThingID, printerName);
        }
    }

    public synchronized HashMap<String,String> getAllPrintersName() {
        HashMap<String,String> printerNameMap = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";

        try {

            // The name is column 0 and the thing id is column 1, matching the reads in the loop
            // below.
            query = "SELECT "+PRINTER_NAME+ " , "+PRINTER_THINGID+ " FROM " +TABLE_NAME;
            Cursor cursor = db.rawQuery(query, null);
            printerNameMap = new HashMap<>();

            if (cursor.moveToFirst()) {
                do {
                    // The map is keyed by thing id, so when two rows share one, the row read later
                    // replaces the earlier name. An empty table gives an empty map, while an error
                    // gives null.
                    printerNameMap.put(cursor.getString(1),cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        } finally {
            db.close();
        }
        return printerNameMap;
    }


}

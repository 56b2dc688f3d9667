/*
 * Base data access helper for the app's SQLite files. It extends SQLiteOpenHelper over the file at
 * Utilities.getDataBasePath plus Utilities.DATABASE_NAME. It copies or unzips database files from
 * the app's assets when they are missing, and wraps queries, inserts and schema changes.
 * Subclasses pass the SQLiteDatabase they hold into each read or write method; when that handle is
 * closed, openDBIfNot opens the main database file again and the work runs on that new handle.
 * Read methods return cursors the caller must close, and most failures are logged to Crashlytics
 * rather than thrown. isTableExists and executeCountSql hold DatabaseHandler.lockObject while they
 * query.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.DownloadandUnzipManager;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbstractSqlDAO extends SQLiteOpenHelper {
    /**
     * Passed to the helper as the schema version; onUpgrade only logs, so raising it changes no
     * tables.
     */
    private static int DATABASE_VERSION = Utilities.DATABASE_VERSION;
    /**
     * Shared by every DAO instance. openDataBase overwrites it and returns the handle it opened,
     * or null.
     */
    private static SQLiteDatabase myDataBase = null;
    /**
     * Set from GymConfig.getInstance in createLocalDataBase and read only there.
     */
    private static GymConfig gymConfig;
    /**
     * Used to open assets, to resolve the database directory and to build the unzip manager.
     */
    protected final Context myContext;

    public AbstractSqlDAO(Context context) {

        // The helper's name is the same directory-plus-file string that openDBIfNot opens, so
        // getReadableDatabase and the reopen fallback work on one file.
        super(context, Utilities.getDataBasePath(context) + Utilities.DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables are created here; the schema comes from the file copied from assets or
        // unzipped.
        Log.d("ONCreate AbstractSqlDAO", "oncreate");

    }

    /**
     * Open the database, so we can query it
     *
     * @return the opened database, or null if the file does not exist
     */

    public SQLiteDatabase openDataBase(String DB_PATH, String DB_NAME) throws SQLException {
        // The path is plain concatenation, so DB_PATH must end with a separator: "dir/" +
        // "a.sqlite" gives "dir/a.sqlite".
        String myPath = DB_PATH + DB_NAME;
        try {
            // If the file is missing or opening fails, this returns null. The error is only logged.
            myDataBase = null;
            if (checkLocalDataBase(DB_PATH, DB_NAME)) {
                // NO_LOCALIZED_COLLATORS opens read-write without the locale metadata table and
                // does not create the file, which is why existence is checked first.
                myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } catch (Exception e){
            Crashlytics.log(Log.ERROR, "Exception AbstractSqlDAO openDataBase", e.getMessage());
        }

        return myDataBase;

    }

    public SQLiteDatabase openOrCreateDataBase(String DB_PATH, String DB_NAME) throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        // This local shadows the static field, so this method leaves the shared handle untouched.
        SQLiteDatabase myDataBase = null;

        try{
            // Creates an empty file when none exists; any failure leaves the result null.
            myDataBase = SQLiteDatabase.openOrCreateDatabase(myPath, null);
        } catch (Exception e){
            Crashlytics.log(Log.ERROR, "Exception AbstractSqlDAO openDataBase", e.getMessage());
        }

        return myDataBase;
    }

    /**
     * Create a empty database on the system and rewrite it with your own database.
     */


    public void createDataBase(String DB_PATH, String DB_NAME) throws IOException {
        // Only existence is checked, so a file left from an earlier run is kept as it is.
        boolean dbExist = checkLocalDataBase(DB_PATH, DB_NAME);
        if (dbExist) {
            Log.d("Dtabase", "Exist");
            // do nothing - database already exist
        } else {
            Log.d("Dtabase", "Create");
            try {
                try {
                    // Opening through the helper first creates its database file, which
                    // copyDataBase then overwrites when the paths match; a failure here is logged
                    // and the copy still runs.
                    this.getReadableDatabase();
                } catch (Exception e){
                    Crashlytics.log(Log.ERROR, "getReadableDatabase AbstractSqlDAO createDataBase", e.getMessage());
                }
                // copyDataBase logs its own IO errors and then rethrows them to the catch below.
                copyDataBase(DB_PATH, DB_NAME);
            } catch (IOException e) {
                Crashlytics.log(Log.ERROR, " AbstractSqlDAO createDataBase", e.getMessage());
                // The IOException becomes an Error, so callers catching IOException will not catch
                // it.
                throw new Error("Error copying database");
            }
        }
    }

    public void createLocalDataBase(String dataBasePath, String dataBaseName) throws IOException {
        // Existence is checked under dataBaseName, while the asset copied and unzipped is named
        // after the cloud directory.
        boolean dbExist = checkLocalDataBase(dataBasePath, dataBaseName);
        Log.d("createLocalDataBase", dataBasePath);

        if (!dbExist) {
            Log.d("Database createLocalDataBase", "Create");

            try {
                try {
                    this.getReadableDatabase();
                } catch (Exception e){
                    Crashlytics.log(Log.ERROR, "getReadableDatabase AbstractSqlDAO createLocalDataBase", e.getMessage());
                }

                gymConfig = GymConfig.getInstance();
                // A cloud directory of "abc" gives the name "abc_migym.sqlite.zip", used both as
                // asset name and as file name.
                String usingFileName = gymConfig.getCloud_db_directory() + "_migym.sqlite.zip";
                // In the aggregate app nothing is copied from assets, so the unzip only works on a
                // zip already placed at that path.
                if(!(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))){
                    copyDataBase(dataBasePath, usingFileName);
                }

                // The zip is read from Utilities.getDataBasePath, not from dataBasePath; the copy
                // and the unzip meet only when the caller passes that same directory.
                String tempZipFile = Utilities.getDataBasePath(myContext) + usingFileName;
                DownloadandUnzipManager dbZip = new DownloadandUnzipManager(myContext);
                dbZip.unzipDownloadedDB(tempZipFile);
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, "Exception AbstractSqlDAO createLocalDataBase", e.getMessage());
                // Any failure, including in the unzip, reaches the caller as an IOException.
                throw new IOException(e);
            }
        } else {
            Log.d("Database createLocalDataBase", "Exist");
        }
    }

    private void deleteFile(String filename){
        File file = new File(filename);
        // The result of delete is ignored.
        if(file.exists()) file.delete();
    }

    /**
     * Check if the database exists on the system.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkLocalDataBase(String DB_PATH, String DB_NAME) {

        File dbFile = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // Building a File touches no database, so this only tells whether the path exists, not
            // whether it holds a valid database.
            dbFile = new File(myPath);
        } catch (SQLiteException e) {
            Crashlytics.log(Log.ERROR, " AbstractSqlDAO checkLocalDataBase", e.getMessage());
        }

        return dbFile.exists();
    }

    /**
     * Copy the database from assets.
     */
    public void copyDataBase(String DB_PATH, String DB_NAME) throws IOException {
        Log.d("#####################", "ASSETS&&&&&&&");
        // The asset name and the output file name are the same DB_NAME.
        String outFileName = DB_PATH + DB_NAME;
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = myContext.getAssets().open(DB_NAME);
            myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns 0 or -1.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, " AbstractSqlDAO copyDataBase", e.getMessage());
            if (myOutput != null) {
                try { myOutput.close(); } catch (IOException ignored) { }
                // The partial file is removed so a later existence check does not take a truncated
                // copy as present; the exception is then rethrown.
                deleteFile(outFileName);
            }
            throw e;
        } finally {
            // Closes whichever stream an exception left open; the output stream closes at most
            // once more after the catch.
            if (myOutput != null) {
                try { myOutput.close(); } catch (IOException ignored) { }
            }
            if (myInput != null) {
                try { myInput.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * close the underlying database instance
     */

    public void closeDataBase(SQLiteDatabase db) {
        // Accepts null and already closed handles.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Run a SQL query, using the Data Access Object
     */

    public Cursor readMaxValueFromDatabase(String sql, SQLiteDatabase db) {
        // Unlike readDataFromDatabase, this returns null when db is null or the query fails.
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = db;
        if (null != sqLiteDatabase) {
            try {
                if (!sqLiteDatabase.isOpen()) {
                    // The reopened handle is always the main database file, whatever file db
                    // pointed at.
                    sqLiteDatabase = openDBIfNot();
                }
                cursor = sqLiteDatabase.rawQuery(sql, null);
            } catch (Exception e) {
                if (null != cursor)
                    cursor.close();
                Crashlytics.log(Log.ERROR, " AbstractSqlDAO readDataFromDatabase", e.getMessage());
            }
        }

        return cursor;
    }

    public Cursor readDataFromDatabase(String sql, SQLiteDatabase db) {

        // Placeholder with one _ID column and no rows, returned when db is null so callers can
        // call moveToFirst without a null check.
        Cursor cursor = new MatrixCursor(new String[]{BaseColumns._ID});
        SQLiteDatabase sqLiteDatabase = db;
        if (null != sqLiteDatabase) {
            try {
                if (!sqLiteDatabase.isOpen()) {
                    sqLiteDatabase = openDBIfNot();
                }
                cursor = sqLiteDatabase.rawQuery(sql, null);
            } catch (Exception e) {
                // Only the placeholder has been assigned at this point, so the caller gets it back
                // already closed.
                cursor.close();
                Crashlytics.log(Log.ERROR, " AbstractSqlDAO readDataFromDatabase", e.getMessage());
            }
        }

        return cursor;
    }

    public Cursor readDataFromDatabase(String tableName, String[] columns, String whereClause, String[] whereArgs, String orderBy, SQLiteDatabase db) {

        Cursor cursor = new MatrixCursor(new String[]{BaseColumns._ID});
        SQLiteDatabase sqLiteDatabase = db;
        if (null != sqLiteDatabase) {
            try {
                if (!sqLiteDatabase.isOpen()) {
                    sqLiteDatabase = openDBIfNot();
                }
                // No GROUP BY or HAVING is passed; columns, selection and order come from the
                // caller.
                cursor = sqLiteDatabase.query(tableName, columns, whereClause, whereArgs, null, null, orderBy);
            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, " AbstractSqlDAO readDataFromDatabase", e.getMessage());
            }
        }

        return cursor;
    }


    public void insertToDataBase(ContentValues contentValues, SQLiteDatabase db, String tableName) {


        SQLiteDatabase sqLiteDatabase = db;
        // Unlike the read methods, a null handle also triggers the reopen.
        if (null == sqLiteDatabase || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = openDBIfNot();
        }
        // The row id insert returns, -1 on failure, is discarded.
        sqLiteDatabase.insert(tableName, null, contentValues);

    }

    public boolean isTableExists(SQLiteDatabase db, String tableName) {

        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = db;
        if (null != sqLiteDatabase) {
            if (null != sqLiteDatabase && !sqLiteDatabase.isOpen()) {
                sqLiteDatabase = openDBIfNot();
            }
            // Holds the shared lock so the lookup does not interleave with other locked database
            // work.
            synchronized (DatabaseHandler.lockObject) {
                // The table name is bound as an argument against sqlite_master, so only existing
                // tables match.
                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
                try {
                    if (null != cursor && cursor.moveToFirst()) {
                        do {
                            if (cursor.getCount() > 0) {
                                flag = true;
                                // Returning inside try still runs finally, which closes the
                                // cursor; a null db gives false.
                                return true;
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Crashlytics.log(Log.ERROR, " AbstractSqlDAO isTableExists", e.getMessage());
                } finally {
                    Log.d("Completed", "isTableExists");
                    if (null != cursor)
                        cursor.close();
                }
            }
        }

        return flag;
    }

    private SQLiteDatabase openDBIfNot() {
        // CREATE_IF_NECESSARY opens read-write and creates an empty file if none exists; each call
        // opens a new handle that is not stored in myDataBase.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(Utilities.getDataBasePath(myContext) + Utilities.DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return database;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("oldVersion", oldVersion + "");
        Log.d("newVersion", newVersion + "");

    }

    public void executeSql(String createTableSql, SQLiteDatabase db) {
        SQLiteDatabase sqLiteDatabase = db;

        // Only a non-null closed handle is reopened, and SQL errors from execSQL are not caught
        // here.
        if (null != sqLiteDatabase && !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = openDBIfNot();
        }
        sqLiteDatabase.execSQL(createTableSql);

    }

    public void insertMembershipData(SQLiteDatabase db, String insert) {

        SQLiteDatabase sqLiteDatabase = db;
        if (null != sqLiteDatabase && !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = openDBIfNot();
        }
        // Same steps as executeSql with the arguments in the other order.
        sqLiteDatabase.execSQL(insert);
    }

    /**
     * Returns the first column of the first row as an int; "SELECT COUNT(*) FROM BookIt" on three
     * rows gives 3, and no rows, a null db or a failed query give 0.
     */
    public int executeCountSql(String countSql, SQLiteDatabase db) {
        Cursor cursor = null;
        int value = 0;
        synchronized (DatabaseHandler.lockObject) {
            try {
                cursor = readDataFromDatabase(countSql, db);
                if (null != cursor && cursor.moveToFirst()) {
                    value = cursor.getInt(0);
                }
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, " AbstractSqlDAO executeCountSql", e.getMessage());
            } finally {
                if (null != cursor)
                    cursor.close();
            }
        }
        return value;
    }

    public Cursor executeSqlAndMapSingleRow(String sql, SQLiteDatabase db) {
        // Alias for readDataFromDatabase; the caller still must close the cursor.
        return readDataFromDatabase(sql, db);
    }

    public Cursor executeSqlAndMapRows(String sql, SQLiteDatabase db) {
        // Alias for readDataFromDatabase, returning all matching rows in one cursor.
        return readDataFromDatabase(sql, db);
    }

    public Cursor executeSqlAndMapRows(String tableName, String[] columns, String whereClause, String[] whereArgs, String orderBy, SQLiteDatabase db) {
        // Alias for the table-based readDataFromDatabase.
        return readDataFromDatabase(tableName, columns, whereClause, whereArgs, orderBy, db);
    }


    public Boolean deleteDataBase(Context context, String databaseName) {
        // Returns true only when the Context removed the database file.
        return context.deleteDatabase(databaseName);

    }

    public void copyNotificationDB(String DB_PATH, String DB_NAME) {
        try {
            boolean dbExist = checkLocalDataBase(DB_PATH, DB_NAME);
            // Copies from assets only when the file is missing; unlike createDataBase, an IO error
            // is logged and swallowed.
            if (!dbExist) {
                copyDataBase(DB_PATH, DB_NAME);
            } else {
                Log.d("ADMINDB", "EXIST");
            }
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, " AbstractSqlDAO copyNotificationDB", e.getMessage());
        }
    }

    public Boolean isTableColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean isExists = false;
        List<String> columnnNames = null;
        Cursor c = null;
        try {
            SQLiteDatabase sqLiteDatabase = db;

            if (null != sqLiteDatabase && !sqLiteDatabase.isOpen()) {
                sqLiteDatabase = openDBIfNot();
            }
            // The table name is concatenated into the SQL; LIMIT 1 is enough because only the
            // column names are read.
            c = sqLiteDatabase.rawQuery("select * from " + tableName + " limit 1", null);
            if (c != null) {
                columnnNames = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "isTableColumnExist AbstractSqlDAO ", e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        // Matching is exact and case-sensitive: with columns [id, name], "Name" gives false; any
        // error or missing table also gives false.
        if (null != columnnNames && columnnNames.contains(columnName))
            isExists = true;
        return isExists;
    }

    /**
     * Gyms near a latitude and longitude. The base DAO holds no gyms, so it returns an empty list;
     * the gym DAO overrides it.
     */
    public List<Gym> readGymsByLatandLong(String lats, String longs) {
        return new ArrayList<Gym>();
    }

    /**
     * Gyms with the given result ids. The base DAO holds no gyms, so it returns an empty list; the
     * gym DAO overrides it.
     */
    public List<Gym> readGymsForResultIds(String[] resultIds, SQLiteDatabase db) {
        return new ArrayList<Gym>();
    }

    public void addColumn(SQLiteDatabase db, String tableName, String columnName) {
        // Adds the column as TEXT; execSQL throws if the column already exists, so callers check
        // with isTableColumnExist first.
        String alterTableSql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " TEXT";
        db.execSQL(alterTableSql);
    }
}

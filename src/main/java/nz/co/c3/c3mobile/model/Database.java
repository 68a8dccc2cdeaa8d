/*
 * Keeps one shared SQLite connection for the app. The inner SQLiteOpenHelper creates the schema on
 * the first open, and it drops and recreates every table when its schema number changes. open()
 * must succeed before any other call, because the query, insert, update, delete, transaction and
 * reset methods pass straight through to the connection it stores. A second, app-level version
 * number is kept as a row in the dbase table. dbUpToDate() compares that row with a constant, and
 * UpdateDatabase() rebuilds all tables and then records the constant.
 */
package nz.co.c3.c3mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * Database class based on Android's SQLite database class.
 */
public class Database
{
	/**
	 * Created when the class loads, so getInstance() never returns null, but the instance has no
	 * connection until open() succeeds.
	 */
	private static Database _instance = new Database();
	
	private Context _context;
	private DatabaseHelper _databaseHelper;
	private SQLiteDatabase _db;
    /**
     * Parsed as an int and compared with the row stored in dbase by dbUpToDate(); raising it makes
     * dbUpToDate() false, so MainActivity calls UpdateDatabase(), which wipes all tables.
     */
    private String _databaseLastUpdatedVersion = "10009";
	
	private Database()
	{
        _context = null;
        _databaseHelper = null;
        _db = null;
	}
	
	public static Database getInstance()
	{
		return _instance;
	}
	
	public void open(Context context)
	{
		try
		{
			// Stores the application context rather than the caller's, so the long-lived singleton
			// does not hold on to the context passed in.
			_context = context.getApplicationContext();
			_databaseHelper = new DatabaseHelper(_context);
			// On a fresh install this call runs the helper's onCreate, and after a change to
			// DATABASE_VERSION it runs onUpgrade. If it throws, the error is only logged and _db
			// keeps its old value, which is null on a first open.
			_db = _databaseHelper.getWritableDatabase();
		}
		catch(Exception ex)
		{
			Log.e("JOBSAPP", "Database.open: " + ex.getMessage());
		}
	}
	
	public void close()
	{
		// Closes the connection the helper opened, but _db keeps its reference, so later calls
		// need another open() first.
		if(_databaseHelper != null) { _databaseHelper.close(); }
	}
	
	public void beginTransaction()
	{
		// Pair this with setTransactionSuccessful() and endTransaction(). endTransaction() commits
		// only if setTransactionSuccessful() ran in between, and rolls back otherwise.
		_db.beginTransaction();
	}
	
	public void setTransactionSuccessful()
	{
		_db.setTransactionSuccessful();
	}
	
	public void endTransaction()
	{
		_db.endTransaction();
	}
	
	public long insert(String table, String nullColumnHack, ContentValues values)
	{
		return _db.insert(table, nullColumnHack, values);
	}
	
	public long update(String table, ContentValues values, String where, String[] whereArgs)
	{
		return _db.update(table, values, where, whereArgs);
	}
	
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		return _db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return _db.rawQuery(sql, selectionArgs);
	}
	
	public void execSQL(String sql)
	{
		_db.execSQL(sql);
	}
	
	public long delete(String table, String where, String[] whereArgs)
	{
		return _db.delete(table, where, whereArgs);
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		private static final String DATABASE_NAME = "c3mobile.db";
		/**
		 * Raising this number runs onUpgrade, which drops every table, including the stored login
		 * in settings.
		 */
		private static final int DATABASE_VERSION = 114;
		
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			dbCreate(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			dbUpgrade(db, oldVersion, newVersion);
		}
	}

	private void dbCreate(SQLiteDatabase db) {
		try {
			// All nine tables are created inside one try, so if one statement fails, the tables
			// after it are not created and the failure is only logged.
			db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, canImpersonate TEXT, token TEXT, impersonateUserName TEXT);");
			db.execSQL("CREATE TABLE cartinnow (_id INTEGER PRIMARY KEY AUTOINCREMENT, branchCode TEXT, branchName TEXT, branchOrder INTEGER, grade TEXT, length DOUBLE, loggingOrgCode TEXT, pieceCount INTEGER, species TEXT, supplierCode TEXT, subSupplierCode TEXT, volume DOUBLE);");
			db.execSQL("CREATE TABLE cartin7days (_id INTEGER PRIMARY KEY AUTOINCREMENT, branchCode TEXT, branchName TEXT, branchOrder INTEGER, grade TEXT, length DOUBLE, loggingOrgCode TEXT, pieceCount INTEGER, species TEXT, supplierCode TEXT, subSupplierCode TEXT, volume DOUBLE);");
			db.execSQL("CREATE TABLE wharfstorage (_id INTEGER PRIMARY KEY AUTOINCREMENT, branchCode TEXT, branchName TEXT, branchOrder INTEGER, grade TEXT, length DOUBLE, loggingOrgCode TEXT, pieceCount INTEGER, species TEXT, supplierCode TEXT, subSupplierCode TEXT, volume DOUBLE);");
			db.execSQL("CREATE TABLE togo (_id INTEGER PRIMARY KEY AUTOINCREMENT, branchName TEXT, branchCode TEXT, branchOrder INTEGER, companyId INTEGER, grade TEXT, length DOUBLE, loaded DOUBLE, loadingStarted TEXT, lot TEXT, species TEXT, supplierCode TEXT, target DOUBLE, togo DOUBLE, vesselCode TEXT, vesselName TEXT);");
			db.execSQL("CREATE TABLE voyages (_id INTEGER PRIMARY KEY AUTOINCREMENT, avgVol DOUBLE, branchCode TEXT, branchName TEXT, branchOrder INTEGER, loadEndDateTime TEXT, loadRate DOUBLE, loadStartDateTime TEXT, pieceCount DOUBLE, sailedDateTime TEXT, statusDescription TEXT, totalLots INTEGER, vesselName TEXT, volume DOUBLE, voyageCode TEXT, weight DOUBLE);");
			db.execSQL("CREATE TABLE loadrategang (_id INTEGER PRIMARY KEY AUTOINCREMENT, branchCode TEXT, vesselCode TEXT, gangId INTEGER, gangDetails TEXT, loadRateLastHour DOUBLE, loadRateAvg DOUBLE, liftsPerHour DOUBLE, avgLiftSize DOUBLE, avgPieceSize DOUBLE);");
			db.execSQL("CREATE TABLE loadratevessel (_id INTEGER PRIMARY KEY AUTOINCREMENT, branchCode TEXT, vesselCode TEXT, time LONG, loadRate DOUBLE, loadRateTrend DOUBLE);");
			db.execSQL("CREATE TABLE dbase (_id INTEGER PRIMARY KEY AUTOINCREMENT, databaseVersion TEXT);");
		} catch (Exception ex) {
			Log.e("JOBSAPP", "Database.dbCreate: " + ex.getMessage());
		}
	}

	private String getCurrentDatabaseVersion() {
		// Stays "0" when dbase is empty or the query throws, so dbUpToDate() treats both cases as
		// out of date.
		String currentDatabaseVersion = "0";
		Cursor c = null;
		try {
			String [] columns = {"databaseVersion"};
			// Goes through the singleton and so uses _db, which must already be open. Sorting by
			// _id ascending with a limit of 1 reads the oldest row.
			c = Database.getInstance().query("dbase", columns, null, null, null, null, "_id ASC", "1");
			int count = c.getCount();
			if(count > 0) {
				c.moveToFirst();
				currentDatabaseVersion = c.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return currentDatabaseVersion;
	}

	private void updateCurrentDatabaseVersion(String newVersionNumber) {
		try {
			ContentValues values = new ContentValues();
			values.put("databaseVersion", newVersionNumber);
			// Adds a new row rather than replacing one. UpdateDatabase() calls this right after
			// dbase is recreated, so after a successful reset this is the only row.
			Database.getInstance().insert("dbase", null, values);
		} catch (Exception e) {
		}
	}
	/**
	 * For example, an empty dbase gives "0" and 0 >= 10009 is false, so the database counts as out
	 * of date.
	 */
	public boolean dbUpToDate() {
		return Integer.parseInt(getCurrentDatabaseVersion()) >= Integer.parseInt(_databaseLastUpdatedVersion);
	}
	public void UpdateDatabase() {
		// The reset must come first, because dropping dbase would erase a version row written
		// before it. For example, afterwards the stored version reads "10009", and 10009 >= 10009
		// makes dbUpToDate() true.
		factoryReset();
		updateCurrentDatabaseVersion(_databaseLastUpdatedVersion);
	}

	public void factoryReset() {
		// Works on _db, so open() must have succeeded. Every table, including the stored login in
		// settings, ends up empty.
		dbDrop(_db);
		dbCreate(_db);
	}

	private void dbDrop(SQLiteDatabase db)
	{
		try
		{
			// IF EXISTS lets this run even when some tables were never created. A failure part way
			// through skips the remaining drops and is only logged.
			db.execSQL("DROP TABLE IF EXISTS settings");
			db.execSQL("DROP TABLE IF EXISTS cartinnow");
			db.execSQL("DROP TABLE IF EXISTS cartin7days");
			db.execSQL("DROP TABLE IF EXISTS wharfstorage");
			db.execSQL("DROP TABLE IF EXISTS togo");
			db.execSQL("DROP TABLE IF EXISTS voyages");
			db.execSQL("DROP TABLE IF EXISTS loadrategang");
			db.execSQL("DROP TABLE IF EXISTS loadratevessel");
			db.execSQL("DROP TABLE IF EXISTS dbase");
		}
		catch(Exception ex)
		{
			Log.e("JOBSAPP", "Database.dbDrop: " + ex.getMessage());
		}
	}
	
	private void dbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change rebuilds the schema from scratch
		dbDrop(db);
		dbCreate(db);
	}
}

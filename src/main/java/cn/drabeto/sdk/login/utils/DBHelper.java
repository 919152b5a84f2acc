/*
 * Opens the SDK's SQLite database and manages its account table, and also creates several
 * single-column tables whose names are exposed as constants. Account rows pass through
 * SDK_ACCOUNT: toContenValues builds a row and buildSdkAccountFromCursor reads one back, running
 * username and password through SE's base64 calls in each direction. Every lookup matches the
 * stored username column, so a plain username is first passed through SE.DO_ENCRYPT_BASE64 to
 * compare against the stored form. The account methods are synchronized on the instance, and
 * getInstance hands out one shared helper.
 */
package cn.drabeto.sdk.login.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.SE;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database.
	 */
	private static final int DB_VERSION = 29;
	private static final String CMGE_DB = "Guild_sdk";

	public static final String NumberSig = "_id";

	public static final String AkeySig = "android_id";
	public static final String AndroidId_Table = "only_androidid_table";
	/**
	 * Same column name as NumberSig; ctimekey and timekey likewise share one name.
	 */
	public static final String ANumberSig = "_id";

	public static final String Imkey="mobile_sign";
	public static final String Table_Sign="only_mobile_table_new";

	public static final String ctimekey="ctime";
	public static final String Mac_timetable="mac_create_time";

	public static final String imeikey="imei";
	public static final String timekey="ctime";
	public static final String Imei_table="imei_table";


	// user_id ,user name ,user password ,is valid, last login time
	public static final String TABLE_NAME = "native";
	public static final String USERID = "user_id";
	public static final String USERNAME = "user_name";

	public static final String PASSWORD = "user_password";
	public static final String PASSWORDMD="user_passwordmd";

	public static final String VALID = "is_valid";
	public static final String AUTOLOGIN = "auto_login";
	public static final String LASTLOGINTIME = "last_login_time";

	private static DBHelper mInstance = null;

	public DBHelper(Context context) {
		super(context, CMGE_DB, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the account table autoincrements its key; the other tables use a plain integer
		// primary key.
		db.execSQL("create table if not exists " + TABLE_NAME + " ( " + NumberSig + " integer primary key autoincrement , " + USERID + " varchar(100)," + USERNAME + " varchar(100),"
				+ PASSWORD + " varchar(100),"
				+ VALID + " integer, " + AUTOLOGIN
				+ " integer, " + LASTLOGINTIME+ " integer);");
		db.execSQL("create table if not exists  "
				+ Table_Sign + "  (  "  + ANumberSig+" integer primary key , "
				+ Imkey + " varchar(100) );");

		db.execSQL("create table if not exists  "
				+ Mac_timetable + "  (  "  + ANumberSig+" integer primary key , "
				+ ctimekey + " varchar(100) );");

		db.execSQL("create table if not exists  "
				+ AndroidId_Table + "  (  " + ANumberSig+" integer primary key , "
				+ AkeySig + " varchar(100) );");

		db.execSQL("create table if not exists  "
				+ Imei_table + "  (  " + ANumberSig+" integer primary key , "
				+ imeikey + " varchar(100) ," + timekey+" varchar(100));");
	}
	
	/**
	 * Creates the helper on the first call and returns that same one afterwards, so a context
	 * passed later is not used.
	 */
	public static synchronized DBHelper getInstance(Context context){
		if(mInstance == null){
			mInstance =  new DBHelper(context);
		}
		
		return mInstance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each statement in onCreate says "if not exists", so an upgrade adds missing tables but
		// leaves existing tables, their columns and rows as they are.
		onCreate(db);
	}

	public static class SDK_ACCOUNT {
		/*
		 * user id user name user password is_valid last login time
		 */
		public String user_id = "";
		public String user_name = "";
		public String user_password = "";
		public int is_valid = 1;
		public int auto_login = 1;
		public long last_login_time = 0;

		public ContentValues toContenValues() {
			ContentValues values = new ContentValues();
			values.put(USERID, this.user_id);
			values.put(USERNAME, SE.DO_ENCRYPT_BASE64(this.user_name));
			values.put(PASSWORD, SE.DO_ENCRYPT_BASE64(this.user_password));
			values.put(VALID, this.is_valid);
			values.put(AUTOLOGIN, this.auto_login);
			// A zero time is replaced by the current clock time, so a row from a fresh SDK_ACCOUNT
			// records the moment it was written.
			if (last_login_time == 0)
				values.put(LASTLOGINTIME, System.currentTimeMillis());
			else
				values.put(LASTLOGINTIME, last_login_time);
			return values;
		}

		public static SDK_ACCOUNT buildSdkAccountFromCursor(Cursor cursor) {
			SDK_ACCOUNT the_account = null;
			// Returns null when the cursor is null or past its last row; otherwise it reads the
			// current row without moving the cursor, leaving iteration to the caller.
			if (cursor != null && !cursor.isAfterLast() // after no-more data
														// row
			) {
				the_account = new SDK_ACCOUNT();
				// user_id ,user_name ,user_password ,is_valid ,last_login_time
				the_account.user_id = cursor.getString(cursor.getColumnIndex(USERID));
				
				the_account.user_name = SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(USERNAME)));
				the_account.user_password = SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(PASSWORD)));
				
				// A stored "null" password reads back as an empty string.
				if( the_account.user_password.trim().equals("null") )
					the_account.user_password = "";
				
				the_account.is_valid = cursor.getInt(cursor.getColumnIndex(VALID));
				the_account.auto_login = cursor.getInt(cursor.getColumnIndex(AUTOLOGIN));
				the_account.last_login_time = cursor.getLong(cursor.getColumnIndex(LASTLOGINTIME));
			}
			return the_account;
		}

		@Override
		public String toString() {
			return "user_id=" + user_id + " user_name=" + user_name + " user_password=" + user_password + " auto_login=" + auto_login + " is_valid=" + is_valid + " last_login_time=" + last_login_time
					+ "\n";
		}

		public boolean isEmpty() {
			return "".equals(this.user_name) || "".equals(this.user_password);
		}
	}

	public synchronized int setAccountInvalid(String username) {
		// Returns the number of rows marked invalid, 0 when no row has the name, or -1 for a blank
		// name or a database error.
		int row = -1;
		try {
			if (username == null || "".equals(username)) {
				return row;
			}
			username = SE.DO_ENCRYPT_BASE64(username);
			ContentValues cv = new ContentValues();			
			cv.put(VALID, 0);
						
			row = getWritableDatabase().update(TABLE_NAME, cv, USERNAME + "=?", new String[] { username });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return row;
	}
	
	public synchronized ArrayList<SDK_ACCOUNT> getAllValidAccounts() {

		ArrayList<SDK_ACCOUNT> accounts_valid = new ArrayList<SDK_ACCOUNT>();
		// Newest login first, the reverse of the ascending order AccountHelper writes to its file.
		Cursor c = getWritableDatabase().query(TABLE_NAME, null, VALID + "=1", null, null, null, LASTLOGINTIME + " desc");
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				SDK_ACCOUNT account = SDK_ACCOUNT.buildSdkAccountFromCursor(c);
				if (account != null) {
					accounts_valid.add(account);
				}
				c.moveToNext();
			}
		}
		c.close();
		return accounts_valid;
	}

	public synchronized ArrayList<SDK_ACCOUNT> getAllAccounts() {

		ArrayList<SDK_ACCOUNT> accounts_all = new ArrayList<SDK_ACCOUNT>();
		
		Cursor c = getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, LASTLOGINTIME + " desc");
		
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				SDK_ACCOUNT account = SDK_ACCOUNT.buildSdkAccountFromCursor(c);
				
				if (account != null) {
					Logger.print_red("DBHelper.getAllAccounts() - ", account.user_name );
					accounts_all.add(account);
				}
				c.moveToNext();
			}
		}

		c.close();

		return accounts_all;
	}
	
	public synchronized SDK_ACCOUNT getAccountByName(String username) {
		// A blank name gives null, but an unknown name gives a default SDK_ACCOUNT whose isEmpty()
		// is true. Only the first matching row is read, and unlike buildSdkAccountFromCursor a
		// "null" password is kept as is.
		SDK_ACCOUNT account = new SDK_ACCOUNT();
		if (username == null || "".equals(username)) {
			return null;
		}
		String all_username = SE.DO_ENCRYPT_BASE64(username);
		Cursor cursor = getWritableDatabase().query(TABLE_NAME, null, USERNAME + "=?", new String[] { all_username }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			account.auto_login = cursor.getInt(cursor.getColumnIndex(AUTOLOGIN));
			account.is_valid = cursor.getInt(cursor.getColumnIndex(VALID));
			account.last_login_time = cursor.getLong(cursor.getColumnIndex(LASTLOGINTIME));
			account.user_id = cursor.getString(cursor.getColumnIndex(USERID));
			account.user_name = SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(USERNAME)));
			account.user_password = SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(PASSWORD)));

		}
		if (cursor != null) {
			cursor.close();
		}
		return account;
	}

	public synchronized boolean isAccountPresent(SDK_ACCOUNT account) {
		// With an empty password, presence depends on the username alone; otherwise an account
		// with a blank name is reported absent before any query.
		if ("".equals(account.user_password))
		{
			String all_username = SE.DO_ENCRYPT_BASE64(account.user_name);
			Cursor c = getWritableDatabase().query(TABLE_NAME, null, USERNAME + "=?", new String[] { all_username }, null, null, null);
			if (c.getCount() < 1) {
				c.close();
				return false;
			} else
			{
				c.close();
				return true;
			}
		}
		
		if (account == null || account.isEmpty()) {
			return false;
		}

		String all_username = SE.DO_ENCRYPT_BASE64(account.user_name);
		Cursor c = getWritableDatabase().query(TABLE_NAME, null, USERNAME + "=?", new String[] { all_username }, null, null, null);
		// Present when at least one row has this stored username.
		if (c.getCount() < 1) {
			Logger.e("ssssss", "false");
			c.close();
			return false;
		} else
		{
			Logger.e("ssssss", "true");
			c.close();
			return true;
		}
	}

	/**
	 * Returns the new row id, or -1 for an empty account or a failed insert.
	 */
	public synchronized long insertNewAccount(SDK_ACCOUNT account) {
		Logger.d("DBHelper", "insertNewAccount");
		if (account == null || account.isEmpty()) {
			return -1;
		}

		try {
			long result = getWritableDatabase().insert(TABLE_NAME, null, account.toContenValues());
			if (result > 0) {
				Logger.e("DBHelper", "DBHelper.insertNewAccount() - " + account.user_name );
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	public synchronized int updateAccount(SDK_ACCOUNT account) {
		Logger.d("DBHelper", "updateAccount:"+(account != null ? account.user_name : null));

		// Reached when name or password is blank. An empty password is replaced by the stored one
		// so the update does not wipe it; with no stored row, the update below matches nothing and
		// returns 0.
		if (account == null || account.isEmpty()) {
			String username=account.user_name;
			String userusername=SE.DO_ENCRYPT_BASE64(username);
			String newpass = "";
			Log.e("isaccmovetofirst", "isaccmovetofirst"+username);
			Cursor c = getWritableDatabase().query(TABLE_NAME, null, USERNAME + "=?", new String[] { userusername }, null, null, null);
			boolean stored = c.moveToFirst();

			// an empty password keeps the stored one
			if ("".equals(account.user_password) && stored) {
				newpass = c.getString((c.getColumnIndex(PASSWORD)));
				newpass=SE.DO_DECRYPT_BASE64(newpass);
				Log.e("oldpass", "oldpass");
				account.user_password=newpass;
			}
			c.close();
			try {
				int result = getWritableDatabase().update(TABLE_NAME,
						account.toContenValues(), USERNAME + "=?",
						new String[]{userusername});

				if( result > 0 ) {
					Logger.print_red("DBHelper.updateAccount(...)",
							"update a record");
				}
				return result;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return -1;
		}
		else{
		try {
			String username = SE.DO_ENCRYPT_BASE64(account.user_name);
			// Updates every row with this stored username and returns how many changed, or -1 on a
			// database error.
			int result = getWritableDatabase().update(TABLE_NAME, account.toContenValues(), USERNAME + "=?", new String[] { username });
			if (result > 0) {

				Logger.print_red("DBHelper.updateAccount(..." +
						".)", "update a record");
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
		}
	}

	public synchronized boolean deleteAccountByUsername(String username){
		if( username == null || "".equals(username) ) 
			return false;
		
		username = SE.DO_ENCRYPT_BASE64(username);
		
		int result =  getWritableDatabase().delete(TABLE_NAME, USERNAME+"=?", new String[]{username});
		// True only when at least one row was deleted, so an unknown name gives false.
		return result > 0  ? true : false;
	}
	
	public synchronized boolean deleteAllAccounts(){
		int result =  getWritableDatabase().delete(TABLE_NAME, null, null);
		// An already-empty table gives false.
		return result > 0  ? true : false;
	}
}

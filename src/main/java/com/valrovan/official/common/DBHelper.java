/*
 * Manages one SQLite file, named by Constant.Persistence.DATA_BASE, that holds a userinfo table.
 * The constructor makes sure the folder, the file and the table exist before any handle is handed
 * out. Each getter opens a new handle on that file, and callers release it with safeClose.
 */
package com.valrovan.official.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrovan.sdk.util.LogUtil;

import java.io.File;

public class DBHelper {

	public static final int VERSION = 2;
	private File mFile;
    private File mFileFolder;

    private final static String TAG = DBHelper.class.getSimpleName();
	
	private static final String QUERY_TABLE_EXIST = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='userinfo';";
	private static final String CREATE_USER_INFO_SQL = "create table userinfo (id Integer not null primary key autoincrement, username varchar not null, password varchar, login_token varchar, type Integer);";
	
	public DBHelper(Context context) {
        mFile = context.getDatabasePath(Constant.Persistence.DATA_BASE);
        mFileFolder = mFile.getParentFile();
        checkDBFileExist();
	
	}

	// Creates the database file and the userinfo table when missing
	public void checkDBFileExist() {

        // mkdir creates only the last folder level; the result is logged and not checked.
        if(!mFileFolder.exists()){
            boolean mkdir = mFileFolder.mkdir();
            LogUtil.Data.i(TAG,"path: " + mFileFolder.getAbsolutePath() + ", mkdir: " + mkdir);
        }

		// A new file gets the table right away, since openOrCreateDatabase creates it empty.
		if(!mFile.exists()){
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(mFile, null);
            sqLiteDatabase.execSQL(CREATE_USER_INFO_SQL);
            sqLiteDatabase.close();
        } else {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(mFile, null);
            // The count is 1 when userinfo exists and 0 when it does not, for example in a file
            // that exists but has no tables; only then is the table created.
            Cursor cursor = sqLiteDatabase.rawQuery(QUERY_TABLE_EXIST,null);
            int tbExist = 0;
            while (cursor.moveToNext()) {
                tbExist = cursor.getInt(0);
            }
            cursor.close();
            sqLiteDatabase.close();

            if (tbExist == 0) {
                SQLiteDatabase sb = SQLiteDatabase.openOrCreateDatabase(mFile, null);
                sb.execSQL(CREATE_USER_INFO_SQL);
                sb.close();
            }
        }
	}
	
	/**
	 * Either argument may be null or already closed; each is closed only if it is still open.
	 */
	public void safeClose(Cursor cursor ,SQLiteDatabase db){
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		if(db != null && db.isOpen()){
			db.close();
		}
	}

	/**
	 * Both getters are identical: each call opens a fresh read-write connection, and synchronized
	 * covers only the open.
	 */
	public synchronized SQLiteDatabase getReadableDatabase(){
        return SQLiteDatabase.openOrCreateDatabase(mFile, null);
	}

	public synchronized SQLiteDatabase getWritableDatabase(){
        return SQLiteDatabase.openOrCreateDatabase(mFile, null);
	}
	
}

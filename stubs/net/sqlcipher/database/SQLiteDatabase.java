/*
 * Stand-in for SQLCipher's SQLiteDatabase: its native library is built for Android devices only and
 * cannot load here, so this hands on to Android's own SQLite, unencrypted. Only the members the app
 * calls, with SQLCipher's signatures, so that the real library can drop back in.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase database;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database)
	{
		this.database = database;
	}

	// Android's SQLite is built in: there is no library to load.
	public static void loadLibs(Context context)
	{
	}

	// The password is not used: the file opens unencrypted, as SQLCipher opens it with the empty one.
	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory)
	{
		// The factory argument is ignored, unlike SQLCipher, which builds cursors with a non-null
		// one.
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return database.rawQuery(sql, selectionArgs);
	}
}

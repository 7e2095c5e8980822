/*
 * Wraps one SQLCipher handle obtained through open. On first use, open copies the database shipped
 * in the assets into the app's database folder and opens that copy. Later runs open the existing
 * file, so edits persist and a changed asset is never copied over it.
 */
package util;

import android.content.Context;
import android.database.SQLException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.sqlcipher.database.SQLiteDatabase;

public class DbHelper {
	private final SQLiteDatabase database;

	private DbHelper(SQLiteDatabase database)
	{
		this.database = database;
	}

	// Opens the database file `name`, copied from the shipped asset of that name on first use.
	public static DbHelper open(Context context, String name)
	{
		File file = context.getDatabasePath(name);
		if (!file.exists()) {
			// The database folder may not exist yet on a fresh install, and Files.copy fails
			// without it.
			file.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(name)) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				// A failed copy, for example a missing asset, surfaces as the unchecked
				// SQLException.
				throw new SQLException("Cannot copy the asset " + name, e);
			}
		}
		// The empty password: the file is not encrypted.
		return new DbHelper(SQLiteDatabase.openOrCreateDatabase(file, "", null));
	}

	public SQLiteDatabase getDatabase()
	{
		return database;
	}
}

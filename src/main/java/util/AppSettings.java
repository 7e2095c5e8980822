/*
 * Holds process-wide static state shared between screens, and reads the orientation choice from
 * the private "AppSettings" preferences.
 */
package util;

import android.content.Context;
import android.content.pm.ActivityInfo;

import net.sqlcipher.database.SQLiteDatabase;

public class AppSettings {
	// The question database, shared by the screens; null after the process was restarted.
	public static SQLiteDatabase database;
	public static String audioPath;

	// The screen orientation the app is set to, an ActivityInfo.SCREEN_ORIENTATION_* value.
	public static int orientation(Context context)
	{
		// Falls back to SCREEN_ORIENTATION_UNSPECIFIED when the key was never written, which
		// leaves the choice to the system.
		return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}

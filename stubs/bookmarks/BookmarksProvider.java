// Stand-in for the system browser's bookmarks content provider (authority "browser",
// content://browser/bookmarks), which today's Android and Robolectric no longer have.
package bookmarks;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A small SQLite-backed provider with one table "bookmarks" (_id, url, title, bookmark).
 * <br/>
 * Every Uri of the authority works on that table; selections and arguments go to SQLite as given.
 */
public class BookmarksProvider extends ContentProvider {

	static final String TABLE = "bookmarks";

	private SQLiteOpenHelper helper;

	/**
	 * Creates the bookmarks table on first use.
	 */
	static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "bookmarks.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "url TEXT, title TEXT, bookmark INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		this.helper = new Helper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return this.helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = this.helper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert answers -1 when the row could not be added.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return this.helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return this.helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}
}

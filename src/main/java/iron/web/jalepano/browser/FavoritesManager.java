package iron.web.jalepano.browser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Does Favorites management.
 * <br/>
 * Handles the Favorites-operations for the browser.
 * Like adding, removing and loading favorites from the database.
 * <br/>
 * The connection between this Manager and the rest of the browser is done by local broadcasts,
 * which are received by a {@link FavoritesReceiver}.
 * <br/>
 * To check for favorites send the broadcast "iron.web.jalepano.browser.action_check_fav" with the
 * extra "iron.web.jalepano.browser.extra_url" for the url to check.
 * The {@link FavoritesManager} will answer with the broadcast "iron.web.jalepano.browser.action_is_fav"
 * and the boolean extra "iron.web.jalepano.browser.extra_is_fav", which tells whether the url is a favorite.
 * 
 * @see FavoritesReceiver
 *
 */
public class FavoritesManager {
	
	/**
	 * The Activity
	 */
	private Activity activity;

	/**
	 * The ContentResolver for the Favorites
	 */
	private ContentResolver resolver;
	
	/**
	 * The Cursor for the Favorites-Database
	 */
	private Cursor cursor;
	
	/**
	 * Holds the List of all String-URLs which are favorites.
	 * <br/>
	 * This List will be used to quickly check for favorites and is only filled while it is empty.
	 */
	private ArrayList favorites = new ArrayList();
	
	/**
	 * The local-broadcastManager
	 */
	LocalBroadcastManager localBroadcastManager;
	
	/**
	 * The broadcastReceiver
	 */
	private BroadcastReceiver receiver;
	 
	/**
	 * Constructs a new FavoritesManager with the given activity.
	 * 
	 * @param forActivity the Activity the manager works for.
	 * @see FavoritesReceiver
	 * @see BroadcastReceiver
	 */
	public FavoritesManager(Activity forActivity) {
		super();
		this.activity = forActivity;
		// The receiver calls back into this manager for every action in the filter registered
		// below.
		this.receiver = new FavoritesReceiver(this);
		this.resolver = this.activity.getContentResolver();
		// Loading in the constructor lets isFavorite answer from the in-memory list from the first
		// check broadcast on.
		this.loadFavorites();
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this.activity);
		
		// Only these four actions reach the receiver; other local actions are ignored by this
		// manager.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iron.web.jalepano.browser.action_check_fav");
		intentFilter.addAction("iron.web.jalepano.browser.action_open_favorites");
		intentFilter.addAction("iron.web.jalepano.browser.action_add_to_fav");
		intentFilter.addAction("iron.web.jalepano.browser.action_remove_fav");
		
		localBroadcastManager.registerReceiver(this.receiver, intentFilter);
	}
	
	/**
	 * Unregisters the receiver and closes the cursor when the activity is destroyed.
	 */
	void onDestroy() {
		this.localBroadcastManager.unregisterReceiver(this.receiver);
		if (this.cursor != null) {
			this.cursor.close();
		}
	}

	/**
	 * Checks whether the given url is a known favorite.
	 * <br/>
	 * This method will make use of the internal ArrayList of URLs which should be known favorites 
	 * by now.
	 * <br/>
	 * <b>The URL won't be checked against the database.</b>
	 * 
	 * @see FavoritesManager#favorites
	 * @param url the URL to check.
	 * @return true, if the given url is a known favorite.
	 */
	final boolean isFavorite(String url) {
		synchronized (this.favorites) {
			// ArrayList.contains compares with equals, so the url must match the stored string
			// exactly, including scheme and any trailing slash.
			return this.favorites.contains(url);
		}
	}
	
	/**
	 * Fills the favorites-list with all the known favorites.
	 * <br/>
	 * This method will be called in the constructor of this class.
	 */
	public void loadFavorites() {
		//load the cursor
		if (this.cursor == null || this.cursor.isClosed()) {
			// A new query runs only when there is no cursor or it was closed, as getFavorites
			// does; otherwise the open cursor is reused. Only rows with BOOKMARK == 1 count, which
			// leaves out plain history rows.
			this.cursor = this.resolver.query(Browser.BOOKMARKS_URI, new String[] {
					Browser.BookmarkColumns.URL 
			}, Browser.BookmarkColumns.BOOKMARK + " == 1", null, null);
		
		}
		
		//load known favourites into favourites
		if (this.favorites.isEmpty() == true) {
			// The list is filled only while empty, so repeated calls add no duplicates; later
			// changes reach it only through addFavorite and removeFavorite.
			if (this.cursor != null) {
				if (this.cursor.moveToFirst() == true) {
					if (this.cursor.moveToFirst() == true && this.cursor.getCount() > 0) {
						while(this.cursor.isAfterLast() == false) {
							// The projection holds only the URL column, so the looked-up index is
							// 0.
							this.favorites.add(cursor.getString(this.cursor.getColumnIndex(Browser.BookmarkColumns.URL)));
							this.cursor.moveToNext();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes the given URL as favorite from the database.
	 * <br/>
	 * After that the broadcast "iron.web.jalepano.browser.action_is_fav" will be sent.
	 * 
	 * @param url the Url to be removed as favorite.
	 */
	public void removeFavorite(String url) {
		String where = Browser.BookmarkColumns.BOOKMARK + "= 1 AND " + Browser.BookmarkColumns.URL + "=?";
		// Deletes every bookmark row with this exact URL, so duplicate rows for one URL go at
		// once.
		this.activity.getContentResolver().delete(Browser.BOOKMARKS_URI, where, new String[] { url });
		// Every entry goes, as every row did.
		this.favorites.removeAll(Collections.singleton(url));
		Toast.makeText(this.activity, R.string.favorite_was_removed, Toast.LENGTH_LONG).show();
		// The reply says false whatever the delete count was.
		Intent isFav = new Intent("iron.web.jalepano.browser.action_is_fav");
		isFav.putExtra("iron.web.jalepano.browser.extra_is_fav", false);
		this.localBroadcastManager.sendBroadcast(isFav);
	}

	/**
	 * Adds the given title and url as a favorite in the database.
	 * <br/>
	 * After that the broadcast "iron.web.jalepano.browser.action_is_fav" will be sent.
	 * 
	 * @param title the Title to add.
	 * @param url the URL for the favorite.
	 */
	public void addFavorite(String title, String url) {
		ContentValues putFavorite = new ContentValues();
		putFavorite.put(Browser.BookmarkColumns.BOOKMARK, 1);
		putFavorite.put(Browser.BookmarkColumns.URL, url);
		putFavorite.put(Browser.BookmarkColumns.TITLE, title);
		
		Uri insert = this.activity.getContentResolver().insert(Browser.BOOKMARKS_URI, putFavorite);
		// List, toast and broadcast change only when the provider returns a row Uri; a null result
		// leaves everything as it was and shows nothing.
		if (insert != null) {
			// Adding an url that is already a favorite puts a second entry in the list.
			this.favorites.add(url);
			Toast.makeText(this.activity, R.string.favorite_was_added, Toast.LENGTH_LONG).show();
			Intent isFav = new Intent("iron.web.jalepano.browser.action_is_fav");
			isFav.putExtra("iron.web.jalepano.browser.extra_is_fav", true);
			this.localBroadcastManager.sendBroadcast(isFav);
		}
	}
	
	/**
	 * Retrieves all the Favorites from the database and returns them as an ArrayList.
	 * <br/>
	 * The cursor will be closed afterwards.
	 * 
	 * @return the ArrayList of Favorites as String.
	 */
	public ArrayList getFavorites() {
		// The open cursor holds the rows of its own query, so it is closed and the query made
		// again, which lists favorites added since.
		if (this.cursor != null) {
			this.cursor.close();
		}
		this.loadFavorites();
		ArrayList favorites = new ArrayList();
		if (this.cursor != null) {
			if (this.cursor.moveToFirst() == true) {
				if (this.cursor.moveToFirst() == true && this.cursor.getCount() > 0) {
					while (this.cursor.isAfterLast() == false) {
						// Duplicate URLs from the database appear once in the result, in
						// first-seen order.
						if (favorites.contains(cursor.getString(this.cursor.getColumnIndex(Browser.BookmarkColumns.URL))) == false) {
							favorites.add(this.cursor.getString(this.cursor.getColumnIndex(Browser.BookmarkColumns.URL)));
						}
						this.cursor.moveToNext();
					}
				}
			}
			// Closing here makes the next loadFavorites query the database again.
			this.cursor.close();
		}
		return favorites;
	}

}

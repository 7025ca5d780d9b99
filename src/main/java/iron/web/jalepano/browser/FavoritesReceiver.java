package iron.web.jalepano.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * A BroadcastReceiver which works together with the {@link FavoritesManager}.
 * <br/>
 * It is used to check whether a given url is a favorite, add and remove favorites and so on.
 * 
 * @see FavoritesManager
 * @see BroadcastReceiver
 */
class FavoritesReceiver extends BroadcastReceiver {
	
	/**
	 * The Manager
	 */
	final FavoritesManager manager;
	
	/**
	 * Creates a new FavoritesReceiver with the given favorites manager.
	 *
	 * @param favoritesManager the favoritesManager.
	 */
	FavoritesReceiver(FavoritesManager favoritesManager) {
		super();
		this.manager = favoritesManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// The reply uses the same is_fav action that is sent after add and remove, so listeners
		// handle one kind of answer for all three.
		if (action.equals("iron.web.jalepano.browser.action_check_fav")) {
			boolean isFav = manager.isFavorite(intent.getStringExtra(
					"iron.web.jalepano.browser.extra_url"));
			Intent isFavorite = new Intent("iron.web.jalepano.browser.action_is_fav");
			isFavorite.putExtra("iron.web.jalepano.browser.extra_is_fav", isFav);
			this.manager.localBroadcastManager.sendBroadcast(isFavorite);
		} else if ("iron.web.jalepano.browser.action_remove_fav".equals(action) == true) {
			this.manager.removeFavorite(intent.getStringExtra("iron.web.jalepano.browser.extra_url"));
		} else if ("iron.web.jalepano.browser.action_add_to_fav".equals(action) == true) {
			// The title only goes to the database; the cached list keeps just the url.
			this.manager.addFavorite(intent.getStringExtra("iron.web.jalepano.browser.extra_title"), 
					intent.getStringExtra("iron.web.jalepano.browser.extra_url"));
		} else if ("iron.web.jalepano.browser.action_open_favorites".equals(action) == true) {
			// Each open request reads the database afresh instead of the cached list.
			ArrayList favs = this.manager.getFavorites();
			Intent open = new Intent("iron.web.jalepano.browser.action_open_fav_menu");
			open.putStringArrayListExtra("iron.web.jalepano.browser.extra_fav_array", favs);
			this.manager.localBroadcastManager.sendBroadcast(open);
		}
	}

}

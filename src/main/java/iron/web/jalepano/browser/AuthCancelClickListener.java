package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;
import android.webkit.HttpAuthHandler;

/**
 * 
 * Listens when the Cancel button in the authentication dialog is clicked.
 *
 */

class AuthCancelClickListener implements View.OnClickListener 
{
	final Dialog authDialog;
	final HttpAuthHandler authHandler;
	final BrowserWebViewClient owner;
	
	/**
	 * Creates the listener for the Cancel button in the authentication dialog.
	 * @param owner the BrowserWebViewClient.
	 * @param authHandler the login handler.
	 * @param authDialog the authentication dialog.
	 */
	AuthCancelClickListener(BrowserWebViewClient owner, HttpAuthHandler authHandler, Dialog authDialog) 
	{
		this.owner = owner;
		this.authHandler = authHandler;
		this.authDialog = authDialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Cancelling the handler abandons the request that asked for login. Because the dialog is
		// not cancelable, this is the only exit besides OK.
		authHandler.cancel();
		authDialog.dismiss();
	}
}

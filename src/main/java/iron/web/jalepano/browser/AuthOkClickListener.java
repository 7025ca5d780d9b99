package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

/** 
 * 
 * Listens when the OK button in the authentication dialog is clicked. 
 * the listener supplied a login information.
 *
 */

class AuthOkClickListener implements View.OnClickListener 
{
	final Dialog authDialog;
	final View dialogView;
	final HttpAuthHandler authHandler;
	final BrowserWebViewClient owner;
	
	/**
	 * Creates the listener for the OK button in the authentication dialog.
	 * @param owner the BrowserWebViewClient.
	 * @param dialogView the authentication dialog view.
	 * @param authHandler the login handler.
	 * @param authDialog the authentication dialog.
	 */
	AuthOkClickListener(BrowserWebViewClient owner, View dialogView, HttpAuthHandler authHandler, Dialog authDialog) 
	{
		this.owner = owner;
		this.dialogView = dialogView;
		this.authHandler = authHandler;
		this.authDialog = authDialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Sends whatever was typed, empty fields included, and closes the dialog. This listener
		// passes the credentials to the handler only and does not store them.
		EditText usernameText = (EditText)dialogView.findViewById(R.id.usr_text);
		EditText passwordText = (EditText)dialogView.findViewById(R.id.pass_text);
		
		authHandler.proceed(usernameText.getText().toString(), 
		                    passwordText.getText().toString());
		
		authDialog.dismiss();
	}
}

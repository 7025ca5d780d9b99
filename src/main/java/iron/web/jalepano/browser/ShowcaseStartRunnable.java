/*
 * Shows the browser's showcase view when run, taking no other action.
 */
package iron.web.jalepano.browser;

class ShowcaseStartRunnable implements Runnable 
{
	final JalepinoBrowser browser;
	
	ShowcaseStartRunnable(JalepinoBrowser browser) 
	{
		this.browser = browser;
	}
	
	@Override
	public void run() {
		browser.showcaseView.show();
	}
}

/*
 * Gives input focus to the tab the browser's pager is showing, looked up by the pager's current
 * index.
 */
package iron.web.jalepano.browser;

class FocusCurrentTabRunnable implements Runnable 
{
	final JalepinoBrowser browser;
	
	FocusCurrentTabRunnable(JalepinoBrowser browser) 
	{
		this.browser = browser;
	}
	
	@Override
	public void run() {
		browser.webViewPager.getTab(browser.webViewPager.getCurrentItem()).requestFocus();
	}
}

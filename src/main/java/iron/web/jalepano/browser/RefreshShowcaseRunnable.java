/*
 * Re-places the tutorial overlay; JalepinoBrowser posts it only while showcaseView is set.
 */
package iron.web.jalepano.browser;

class RefreshShowcaseRunnable implements Runnable {
    final JalepinoBrowser browser;

    RefreshShowcaseRunnable(JalepinoBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void run() {
        browser.showcaseView.refreshLayout();
    }
}

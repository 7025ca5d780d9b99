package iron.web.jalepano.browser;

class RefreshTabRunnable implements Runnable {
    final JalepinoBrowser browser;

    RefreshTabRunnable(JalepinoBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void run() {
        browser.showcaseView.refreshLayout();
    }
}

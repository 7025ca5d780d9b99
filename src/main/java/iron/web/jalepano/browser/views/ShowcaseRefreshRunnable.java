/*
 * Recomputes the showcase view's layout and then invalidates it so the next draw uses the new
 * layout, packaged as a Runnable for posting.
 */
package iron.web.jalepano.browser.views;

class ShowcaseRefreshRunnable implements Runnable {

    private final ShowcaseView showcaseView;

    ShowcaseRefreshRunnable(ShowcaseView showcaseView) {
        this.showcaseView = showcaseView;
    }

    @Override
    public void run() {
        showcaseView.refreshLayout();
        showcaseView.invalidate();
    }
}

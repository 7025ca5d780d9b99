/*
 * Callback pair telling a listener when a showcase view is shown and when it is hidden.
 */
package iron.web.jalepano.browser.views;

public interface ShowcaseListener {
    void onShowcaseShown(ShowcaseView v);

    void onShowcaseHidden(ShowcaseView v);
}

/*
 * A WebView that reports to the rest of the browser through a local broadcast manager. Each
 * loadUrl call, except for empty and javascript: URLs, first announces the URL with
 * action_check_fav, while loadPage loads without that broadcast. Scrolling to the very top asks
 * for the address bar to be shown, and scrolling 300 pixels or more asks for it to be hidden.
 * isShown reports a flag set from outside through setShown instead of the view's real visibility.
 */
package iron.web.jalepano.browser.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

public class IronWebView extends WebView implements View.OnLongClickListener{

    private LocalBroadcastManager broadcastManager;
    /**
     * Returned by isShown; it stays false until setShown is called.
     */
    private boolean shown = false;
    public IronWebView(Context context) {
        super(context);
        initBroadcastManager();
        this.setOnLongClickListener(this);
    }

    private void initBroadcastManager() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    /**
     * Loads the URL without broadcasting a favorite check.
     */
    public void loadPage(String url) {
        super.loadUrl(url);
    }


    /**
     * range is the scrollable width beyond the viewport; for example, with range 200 an offset of
     * 199 can't scroll right because 199 < 199 fails, and offset 0 can't scroll left.
     */
    public boolean canScrollHorizontallyTo(int direction) {

        int offset        = computeHorizontalScrollOffset();
        int range         = computeHorizontalScrollRange()-computeHorizontalScrollExtent();

        if(range==0)
            return false;
        if (direction<0) {
            return offset>0;
        } else {
            return offset<range-1;
        }
    }

    @Override
    public void addView(View v, int index) {
        // The surface is matched by its class-name string and taken out of top Z order before it
        // is added.
        if (v.getClass().getName().equals("com.adobe.flashplayer.FlashPaintSurface"))
        {
            ((SurfaceView) v)
                    .setZOrderOnTop(false);
        }
        super.addView(v, index);
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void loadUrl(String url){
        Log.d("tlog", "url-12: "+url);
        if(!TextUtils.isEmpty(url) && !url.startsWith("javascript:")){
            Intent checkFav = new Intent("iron.web.jalepano.browser.action_check_fav");
            checkFav.putExtra("iron.web.jalepano.browser.extra_url",url);
            broadcastManager.sendBroadcast(checkFav);
        }
        super.loadUrl(url);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setShown(boolean value) {
        shown = value;
    }

    @Override
    public boolean onLongClick(View view) {
        try{
            //dispatch a synthetic left shift key event to this view
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            KeyEvent.DispatcherState dispatcherState = new KeyEvent.DispatcherState();
            dispatcherState.handleUpEvent(event);

            event.dispatch(this, dispatcherState, this);

        }catch(Exception e){

        }

        //the long click is not consumed
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Between 1 and 299 pixels neither intent is sent, so the bar keeps whatever state it last
        // had.
        if(t==0){
            //show address bar because user is on the top of the page
            Intent showTopAddressBar=new Intent("iron.web.jalepano.intent_show_address_bar");
            broadcastManager.sendBroadcast(showTopAddressBar);
        }else if(t>=300){
            Intent hideTopAddressBar=new Intent("iron.web.jalepano.intent_hide_address_bar");
            broadcastManager.sendBroadcast(hideTopAddressBar);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}

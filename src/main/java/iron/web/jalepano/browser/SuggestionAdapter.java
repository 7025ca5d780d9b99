/*
 * Provides an ArrayAdapter whose getFilter hands out one SuggestionFilter, created on the first
 * request and reused for every later call.
 */
package iron.web.jalepano.browser;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

public class SuggestionAdapter extends ArrayAdapter implements Filterable {
    private SuggestionFilter filter;
    public SuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new SuggestionFilter(this);
        }
        return filter;
    }




}

/*
 * Filter for SuggestionAdapter whose performFiltering always returns a new, empty FilterResults
 * and whose publishResults leaves the adapter as it is.
 */
package iron.web.jalepano.browser;

import android.widget.Filter;

class SuggestionFilter extends Filter {
    final SuggestionAdapter adapter;

    SuggestionFilter(SuggestionAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return new FilterResults();
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    }
}

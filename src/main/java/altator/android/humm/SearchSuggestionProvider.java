/*
 * Recent-search suggestion provider whose constructor registers AUTHORITY with
 * DATABASE_MODE_QUERIES, so only query text is saved.
 */
package altator.android.humm;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    /**
     * Must match the authority declared for this provider and the one used when saving recent
     * queries.
     */
    public final static String AUTHORITY = "altator.android.humm.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}

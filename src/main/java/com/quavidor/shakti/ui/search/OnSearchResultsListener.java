package com.quavidor.shakti.ui.search;

/**
 * This should be implemented by clients that want to be notified when search
 * result is returned.
 */
public interface OnSearchResultsListener {

	/**
	 * This will be called when search results are fetched
	 * 
	 * @param strSearchQuery
	 *            - query string
	 * @param searchResultCount
	 *            - number of results
	 */
	void onSearchResult(String strSearchQuery, int searchResultCount);
}

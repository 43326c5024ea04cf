// Replacement for the persistent SearchBox's SearchResult (not served by a registry): one
// suggestion, by its title.
package com.quinny898.library.persistentsearch;

public class SearchResult {

    public final String title;

    public SearchResult(String title) {
        this.title = title;
    }
}

// Replacement for the persistent SearchBox's SearchResult (not served by a registry): one
// suggestion; only its type is used.
package com.quinny898.library.persistentsearch;

/**
 * Holds no title or icon.
 */
public class SearchResult {
}

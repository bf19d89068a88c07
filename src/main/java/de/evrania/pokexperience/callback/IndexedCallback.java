package de.evrania.pokexperience.callback;

/**
 * Callbacks for a batch, reporting a start and then each item's response or error by position.
 */
public interface IndexedCallback {
    void onStart();
    void onItem(int position, String response);
    void onItemError(int position, String errorDetail);
}

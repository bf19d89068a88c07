package de.evrania.pokexperience.callback;

/**
 * Callbacks for a single load, reporting the response text, the error detail, or completion.
 */
public interface LoadCallback{
    void onComplete();
    void onSuccess(String response);
    void onError(String errorDetail);
}

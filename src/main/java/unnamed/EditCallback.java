package unnamed;

/**
 * ReplaceEdits calls exactly one of these once, from onResult on the UI thread.
 */
interface EditCallback {
    /**
     * This function is called when editing is succeeded
     */
    void onSuccess();

    /**
     * This function is called when editing is failed
     *
     * @param error the exception occurred, this may be null
     */
    void onError(Throwable error);
}

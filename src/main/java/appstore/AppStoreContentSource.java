package appstore;

/**
 * A content source over the set of apps; onStop is called when that set changes.
 */
public interface AppStoreContentSource {

    void onStop();
}

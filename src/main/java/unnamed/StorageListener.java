package unnamed;

/**
 * Receives an account that a dialog created or edited, to store it.
 */
public interface StorageListener {

    void addStorage(NetworkAccount account);
}

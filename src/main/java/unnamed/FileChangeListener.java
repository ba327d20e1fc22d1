package unnamed;

/**
 * Told when a document's name, source or saved state may have changed, or another tab was
 * selected, so its title can be shown again.
 */
public interface FileChangeListener {

    void onFileChanged(FileDocument file);
}

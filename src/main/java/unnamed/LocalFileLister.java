package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the children of a local folder.
 */
public class LocalFileLister {

    /**
     * Returns the folder's children as LocalFile entries, in no particular order. A file, or a
     * folder that cannot be read, gives an empty list.
     */
    public static List<FileEntry> list(LocalFile folder) {
        List<FileEntry> entries = new ArrayList<FileEntry>();
        File[] children = new File(folder.getPath()).listFiles();
        if (children != null) {
            for (File child : children) {
                entries.add(new LocalFile(child));
            }
        }
        return entries;
    }
}

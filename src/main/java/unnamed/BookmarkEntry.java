package unnamed;

/**
 * A bookmarked location: its path (a local path or a storage URI) and the name shown for it.
 * Bookmarks sort by name, ignoring case.
 */
public class BookmarkEntry implements Comparable<BookmarkEntry> {

    public final String path;
    private final String name;

    public BookmarkEntry(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(BookmarkEntry other) {
        return name.compareToIgnoreCase(other.name);
    }
}

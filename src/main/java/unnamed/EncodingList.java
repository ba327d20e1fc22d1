package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The charsets the app offers for reading and saving files, in menu order, each with the string id
 * of its script or region label. Only charsets the runtime supports are listed.
 */
public class EncodingList {

    /**
     * A charset name with the string id of its label, or -1 when it has none.
     */
    public static class EncodingEntry {
        public final String name;
        public final int labelRes;

        EncodingEntry(String name, int labelRes) {
            this.name = name;
            this.labelRes = labelRes;
        }
    }

    private static final List<EncodingEntry> encodings = createEncodings();

    /**
     * Unicode first, then the single-byte charsets by region, then the East Asian ones. The names
     * are the canonical Java names, which are also the names the charset detector reports.
     */
    private static List<EncodingEntry> createEncodings() {
        List<EncodingEntry> list = new ArrayList<EncodingEntry>();
        add(list, "UTF-8", R.string.unicode);
        add(list, "UTF-16", R.string.unicode);
        add(list, "UTF-16BE", R.string.unicode_big_endian);
        add(list, "UTF-16LE", R.string.unicode_little_endian);
        add(list, "UTF-32BE", R.string.unicode_big_endian);
        add(list, "UTF-32LE", R.string.unicode_little_endian);
        add(list, "US-ASCII", -1);
        add(list, "ISO-8859-1", R.string.western_european);
        add(list, "ISO-8859-15", R.string.western_european);
        add(list, "windows-1252", R.string.western_european);
        add(list, "ISO-8859-2", R.string.central_european);
        add(list, "windows-1250", R.string.central_european);
        add(list, "ISO-8859-3", R.string.south_european);
        add(list, "ISO-8859-4", R.string.baltic);
        add(list, "ISO-8859-13", R.string.baltic);
        add(list, "windows-1257", R.string.baltic);
        add(list, "ISO-8859-5", R.string.cyrillic);
        add(list, "windows-1251", R.string.cyrillic);
        add(list, "KOI8-R", R.string.cyrillic);
        add(list, "KOI8-U", R.string.cyrillic);
        add(list, "ISO-8859-7", R.string.greek);
        add(list, "windows-1253", R.string.greek);
        add(list, "ISO-8859-9", R.string.turkish);
        add(list, "windows-1254", R.string.turkish);
        add(list, "ISO-8859-8", R.string.hebrew);
        add(list, "windows-1255", R.string.hebrew);
        add(list, "ISO-8859-6", R.string.arabic);
        add(list, "windows-1256", R.string.arabic);
        add(list, "windows-1258", R.string.vietnamese);
        add(list, "TIS-620", R.string.thai);
        add(list, "Shift_JIS", R.string.japanese);
        add(list, "EUC-JP", R.string.japanese);
        add(list, "ISO-2022-JP", R.string.japanese);
        add(list, "GB18030", R.string.simplified_chinese);
        add(list, "GBK", R.string.simplified_chinese);
        add(list, "GB2312", R.string.simplified_chinese);
        add(list, "Big5", R.string.traditional_chinese);
        add(list, "EUC-KR", R.string.korean);
        return Collections.unmodifiableList(list);
    }

    /**
     * Adds the charset only when the runtime supports it.
     */
    private static void add(List<EncodingEntry> list, String name, int labelRes) {
        if (Charset.isSupported(name)) {
            list.add(new EncodingEntry(name, labelRes));
        }
    }

    public static List<EncodingEntry> getEncodings() {
        return encodings;
    }

    /**
     * Whether the name is exactly the name of an offered charset.
     */
    public static boolean containsEncoding(String name) {
        for (EncodingEntry entry : encodings) {
            if (entry.name.equals(name)) {
                return true;
            }
        }

        return false;
    }
}

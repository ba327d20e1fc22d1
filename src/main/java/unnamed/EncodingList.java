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
        add(list, "UTF-8", AppResources.StringIds.unicode);
        add(list, "UTF-16", AppResources.StringIds.unicode);
        add(list, "UTF-16BE", AppResources.StringIds.unicode_big_endian);
        add(list, "UTF-16LE", AppResources.StringIds.unicode_little_endian);
        add(list, "UTF-32BE", AppResources.StringIds.unicode_big_endian);
        add(list, "UTF-32LE", AppResources.StringIds.unicode_little_endian);
        add(list, "US-ASCII", -1);
        add(list, "ISO-8859-1", AppResources.StringIds.western_european);
        add(list, "ISO-8859-15", AppResources.StringIds.western_european);
        add(list, "windows-1252", AppResources.StringIds.western_european);
        add(list, "ISO-8859-2", AppResources.StringIds.central_european);
        add(list, "windows-1250", AppResources.StringIds.central_european);
        add(list, "ISO-8859-3", AppResources.StringIds.south_european);
        add(list, "ISO-8859-4", AppResources.StringIds.baltic);
        add(list, "ISO-8859-13", AppResources.StringIds.baltic);
        add(list, "windows-1257", AppResources.StringIds.baltic);
        add(list, "ISO-8859-5", AppResources.StringIds.cyrillic);
        add(list, "windows-1251", AppResources.StringIds.cyrillic);
        add(list, "KOI8-R", AppResources.StringIds.cyrillic);
        add(list, "KOI8-U", AppResources.StringIds.cyrillic);
        add(list, "ISO-8859-7", AppResources.StringIds.greek);
        add(list, "windows-1253", AppResources.StringIds.greek);
        add(list, "ISO-8859-9", AppResources.StringIds.turkish);
        add(list, "windows-1254", AppResources.StringIds.turkish);
        add(list, "ISO-8859-8", AppResources.StringIds.hebrew);
        add(list, "windows-1255", AppResources.StringIds.hebrew);
        add(list, "ISO-8859-6", AppResources.StringIds.arabic);
        add(list, "windows-1256", AppResources.StringIds.arabic);
        add(list, "windows-1258", AppResources.StringIds.vietnamese);
        add(list, "TIS-620", AppResources.StringIds.thai);
        add(list, "Shift_JIS", AppResources.StringIds.japanese);
        add(list, "EUC-JP", AppResources.StringIds.japanese);
        add(list, "ISO-2022-JP", AppResources.StringIds.japanese);
        add(list, "GB18030", AppResources.StringIds.simplified_chinese);
        add(list, "GBK", AppResources.StringIds.simplified_chinese);
        add(list, "GB2312", AppResources.StringIds.simplified_chinese);
        add(list, "Big5", AppResources.StringIds.traditional_chinese);
        add(list, "EUC-KR", AppResources.StringIds.korean);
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

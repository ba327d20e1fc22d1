/*
 * Exposes the platform default charset's name, read once at interface initialization.
 */
package unnamed;

import java.nio.charset.Charset;

public interface EncodingConstants {

    String defaultCharsetName = Charset.defaultCharset().name();
}

// Stand-in for the Google Analytics hit builders (HitBuilders.EventBuilder in Google Analytics
// v4), which are not served here. It builds the event hit as a map of its fields.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HitBuilder {

    /**
     * Builds one event hit from its category, action and label.
     */
    public static class HitBuilderOptions {

        private final Map<String, String> fields = new HashMap<String, String>();

        public HitBuilderOptions setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public HitBuilderOptions setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public HitBuilderOptions setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        /**
         * A copy of the fields set so far.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }
}

/*
 * Turns HTTP Cache-Control directives and an optional JSON config into cache lifetimes in
 * milliseconds, with config entries winning over header values. parseCacheControl first reads
 * every header named cache-control and then applies the config. The CacheDirectives it returns
 * tells the caller, through hasAny(), whether anything is worth caching.
 */
package taltetro.backend;

import org.json.JSONObject;

import okhttp3.Headers;

public abstract class CacheControlParser {

    /**
     * Data representation for cache directives.
     *
     */
    public static class CacheDirectives {
        /**
         * All three lifetimes are milliseconds; each is zero when its directive is absent or set
         * to zero.
         */
        private int maxAge;
        private int staleIfError;
        private int staleWhileRevalidate;

        public CacheDirectives() {
            maxAge = 0;
            staleIfError = 0;
            staleWhileRevalidate = 0;
        }

        static void setMaxAge(CacheDirectives dir, int val) {
            dir.maxAge = val;
        }

        static void setStaleIfError(CacheDirectives dir, int val) {
            dir.staleIfError = val;
        }

        static void setStaleWhileRevalidate(CacheDirectives dir, int val) {
            dir.staleWhileRevalidate = val;
        }

        public int getMaxAge() {
            return maxAge;
        }
        public int getStaleIfError() {
            return staleIfError;
        }
        public int getStaleWhileRevalidate() {
            return staleWhileRevalidate;
        }

        /**
         * Zero or negative values count as absent, so "max-age=0" on its own yields false.
         */
        public boolean hasAny() {
            return this.maxAge > 0 || this.getStaleIfError() > 0 || this.getStaleWhileRevalidate() > 0;
        }
    }

    /**
     * Parse cache directives from headers and config.
     * Values set in the config will override any values set in the headers.
     * All returned values are returned in ms.
     *
     * @return The parse cache directives
     */
    public static CacheDirectives parseCacheControl(Headers headers, JSONObject config) {
        CacheDirectives dirs = new CacheDirectives();
        for (int i = 0; i < headers.size(); i++) {
            // Header names compare case-insensitively, and when several cache-control headers
            // carry the same directive the later one wins. Example: "max-age=60,
            // stale-if-error=300" gives 60000 and 300000 ms.
            if ("cache-control".equalsIgnoreCase(headers.name(i))) {
                String[] directives = headers.value(i).split(",");

                for (String directive : directives) {
                    if (directive == null) {
                        continue;
                    }
                    // Trimming lets directives that follow a comma and a space match the prefixes
                    // below; unknown directives such as no-cache are ignored.
                    directive = directive.toLowerCase().trim();

                    if (directive.startsWith("max-age=")) {
                        // A non-numeric value throws NumberFormatException out of this method;
                        // seconds above 2147483 are capped at Integer.MAX_VALUE ms.
                        CacheDirectives.setMaxAge(dirs, (int) Math.min(Integer.parseInt(directive.substring(8)) * 1000L, Integer.MAX_VALUE));
                    } else if (directive.startsWith("stale-if-error=")) {
                        CacheDirectives.setStaleIfError(dirs, (int) Math.min(Integer.parseInt(directive.substring(15)) * 1000L, Integer.MAX_VALUE));
                    } else if (directive.startsWith("stale-while-revalidate=")) {
                        CacheDirectives.setStaleWhileRevalidate(dirs, (int) Math.min(Integer.parseInt(directive.substring(23)) * 1000L, Integer.MAX_VALUE));
                    }
                }
            }
        }

        // Config values are in seconds, like the header ones. A present key whose value is not a
        // number gives optInt's 0, which overrides a header value with 0. Example: header
        // max-age=60 with config {"max-age": 5} yields 5000 ms.
        if (config != null) {
            if (config.has("max-age")) {
                CacheDirectives.setMaxAge(dirs, (int) Math.min(config.optInt("max-age") * 1000L, Integer.MAX_VALUE));
            }
            if (config.has("stale-if-error")) {
                CacheDirectives.setStaleIfError(dirs, (int) Math.min(config.optInt("stale-if-error") * 1000L, Integer.MAX_VALUE));
            }
            if (config.has("stale-while-revalidate")) {
                CacheDirectives.setStaleWhileRevalidate(dirs, (int) Math.min(config.optInt("stale-while-revalidate") * 1000L, Integer.MAX_VALUE));
            }
        }

        return dirs;
    }

}

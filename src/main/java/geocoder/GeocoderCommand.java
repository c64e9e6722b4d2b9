/*
 * Geocoder commands. parse is case-insensitive and maps null or unmatched text to UNKNOWN.
 */
package geocoder;

public enum GeocoderCommand {

	LOOKUP,
	UNKNOWN;

	public static GeocoderCommand parse(String s) {
		try {
			return s == null ? UNKNOWN : valueOf(s.toUpperCase());
		} catch (IllegalArgumentException e) {
			return UNKNOWN;
		}
	}

}

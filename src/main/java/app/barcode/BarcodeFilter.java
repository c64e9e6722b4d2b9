/*
 * Decides whether a scanned barcode string passes a JSON-configured set of regular expressions.
 * The constructor reads the "operator" and "patterns" keys once into final fields. matches then
 * counts the patterns found anywhere in the input and compares that count with the list size. A
 * missing key or an unknown operator falls back to "and". A missing or non-array "patterns" value
 * falls back to an empty list, which makes every barcode match.
 */
package app.barcode;

import app.logging.Logger;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import jsonutil.JsonArrayUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filters raw barcodes by the regular expression patterns of a JSON configuration.
 */
public final class BarcodeFilter {
  public static final Companion Companion = new Companion(null);
  /**
   * Only these two lowercase words are kept as operators; normalizeOperator turns any other value
   * into "and".
   */
  private static final Set LOGICAL_OPERATORS = SetsKt.setOf(new String[]{"and", "or"});

  private final String operator;
  private final List patterns;

  public BarcodeFilter(JSONObject config) {
    Intrinsics.checkNotNullParameter(config, "config");
    this.operator = parseOperator(config);
    this.patterns = parsePatterns(config);
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {}
  }

  private final String parseOperator(JSONObject config) {
    try {
      String optionConfig = config.getString("operator");
      Intrinsics.checkNotNullExpressionValue(optionConfig, "getString(...)");
      return normalizeOperator(optionConfig);
    } catch (JSONException e) {
      Logger.warn("Could not resolve operator, using default: %s", "and");
      return "and";
    }
  }

  private final List parsePatterns(JSONObject config) {
    JSONArray jsonArray;
    try {
      jsonArray = config.getJSONArray("patterns");
    } catch (JSONException e) {
      // optString with a null fallback logs the raw value when "patterns" exists but is not an
      // array, and null when the key is absent.
      Logger.error("Invalid patterns configuration: %s", config.optString("patterns", null));
      return CollectionsKt.emptyList();
    }

    Intrinsics.checkNotNull(jsonArray);
    // Each string in the array goes through PatternCompiler, which logs an entry with invalid
    // syntax instead of throwing.
    return JsonArrayUtils.mapStrings(jsonArray, PatternCompiler.INSTANCE);
  }

  private final String normalizeOperator(String operator) {
    // Lowercasing with Locale.ROOT lets "OR" or "Or" select "or" on any device locale.
    String lowerCase = operator.toLowerCase(Locale.ROOT);
    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
    return !LOGICAL_OPERATORS.contains(lowerCase) ? "and" : lowerCase;
  }

  /**
   * Checks if barcode matches specified patterns.
   *
   * @param rawBarcode barcode to match.
   * @return true if all patterns match ("and") or any pattern matches ("or"), or if no patterns are configured.
   */
  public final boolean matches(String rawBarcode) {
    Intrinsics.checkNotNullParameter(rawBarcode, "rawBarcode");
    if (!((Collection) this.patterns).isEmpty()) {
      int matchedPatterns = 0;
      Iterator iterator = this.patterns.iterator();

      while (iterator.hasNext()) {
        Pattern pattern = (Pattern) iterator.next();
        // find() searches anywhere in the barcode, so without anchors the pattern "\\d{3}" accepts
        // "AB1234".
        if (pattern.matcher(rawBarcode).find()) {
          if (Intrinsics.areEqual("or", this.operator)) {
            // a single match is enough
            matchedPatterns = this.patterns.size();
            break;
          }

          ++matchedPatterns;
        }
      }

      // With "and", three patterns of which two match give 2 >= 3, which is false. With "or", the
      // early break sets the count to the size, so the test passes; with no match the count stays
      // 0.
      return matchedPatterns >= this.patterns.size();
    } else {
      return true;
    }
  }
}

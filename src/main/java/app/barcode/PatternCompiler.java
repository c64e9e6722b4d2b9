package app.barcode;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

import app.log.Logger;
import ue.Function1;
import ve.Intrinsics;
import ve.Lambda;

/**
 * Function adapter that BarcodeFilter uses to turn each configured pattern string into a Pattern.
 */
final class PatternCompiler extends Lambda implements Function1 {
  public static final PatternCompiler INSTANCE = new PatternCompiler();

  PatternCompiler() {
    super(1);
  }

  @Override
  public Object invoke(Object argument) {
    // The cast assumes each array element is a String.
    return compilePattern((String) argument);
  }

  /**
   * Returns null for invalid regex syntax; the error is logged, not thrown.
   */
  public final Pattern compilePattern(String configuredPattern) {
    Intrinsics.e(configuredPattern, "configuredPattern");

    try {
      // keeps the JSONException handler below reachable
      if (false) {
        throw (JSONException) null;
      }
      return Pattern.compile(configuredPattern);
    } catch (JSONException e) {
      Logger.INSTANCE.error(e, "Could not read pattern.");
    } catch (PatternSyntaxException e) {
      Logger.INSTANCE.error(e, "Invalid pattern syntax.");
    }

    return null;
  }
}

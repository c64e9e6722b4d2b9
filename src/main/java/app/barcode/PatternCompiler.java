/*
 * Compiles one configured pattern string and serves as the one-argument function BarcodeFilter
 * passes to JsonArrayUtils.mapStrings. A string with invalid regular-expression syntax is logged
 * and yields null instead of throwing, so no exception leaves compilePattern.
 */
package app.barcode;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

import app.logging.Logger;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PatternCompiler extends Lambda implements Function1 {
  /**
   * One shared instance is used, since the class keeps no state.
   */
  public static final PatternCompiler INSTANCE = new PatternCompiler();

  PatternCompiler() {
    // The argument 1 gives the function an arity of one.
    super(1);
  }

  @Override
  public Object invoke(Object argument) {
    return compilePattern((String) argument);
  }

  public final Pattern compilePattern(String configuredPattern) {
    Intrinsics.checkNotNullParameter(configuredPattern, "configuredPattern");

    try {
      // keeps the JSONException handler below reachable
      if (false) {
        throw (JSONException) null;
      }
      return Pattern.compile(configuredPattern);
    } catch (JSONException e) {
      Logger.error(e, "Could not read pattern.");
    } catch (PatternSyntaxException e) {
      Logger.error(e, "Invalid pattern syntax.");
    }

    return null;
  }
}

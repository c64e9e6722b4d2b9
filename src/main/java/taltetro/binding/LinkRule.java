package taltetro.binding;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One link rule: the URLs matching its "pattern" regular expression are handled by the action the
 * rule object describes. A missing pattern throws JSONException, an invalid one
 * PatternSyntaxException.
 */
public class LinkRule {
    private final JSONObject rule;
    private final Pattern pattern;

    public LinkRule(JSONObject rule) throws JSONException {
        this.rule = rule;
        this.pattern = Pattern.compile(rule.getString("pattern"));
    }

    public boolean matches(String url) {
        return url != null && pattern.matcher(url).matches();
    }

    public JSONObject toJson() {
        return rule;
    }
}

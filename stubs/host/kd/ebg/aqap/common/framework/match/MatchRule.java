/* Stand-in for the host framework: keeps a detail row as JSON for matching. */
package kd.ebg.aqap.common.framework.match;

import org.jdom2.Element;

public class MatchRule {
    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    /** A JSON object of the row's child names and texts. */
    public String getDetailJsonWithStructuredData(Element row) {
        StringBuilder json = new StringBuilder("{");
        for (Element child : row.getChildren()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(quote(child.getName())).append(':').append(quote(child.getTextTrim()));
        }
        return json.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}

/* Stand-in for the host framework: texts are not translated, the given text is returned. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}

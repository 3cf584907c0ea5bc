// Stand-in for the host platform's resource manager: this stand-in has no translations, so the
// text given with the resource id is the text loaded.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}

/*
 * Parses a command line with android.net.Uri and returns null at the first check it fails: an
 * empty line, an opaque URI, no scheme, no host, or no path segment.
 */
package callara.client.android.commandrouter.driver;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads "scheme://handler/command?name=value&..." into the handler alias, the command alias and
 * the URL-decoded named values.
 */
public class UriDriver {

    public static class Command {
        public final String handlerAlias;
        public final String commandAlias;
        public final Map<String, String> params;

        public Command(String handlerAlias, String commandAlias, Map<String, String> params) {
            this.handlerAlias = handlerAlias;
            this.commandAlias = commandAlias;
            this.params = params;
        }
    }

    /**
     * Null when the line is not of that form.
     */
    public Command parse(String commandLine) {
        if (TextUtils.isEmpty(commandLine)) {
            return null;
        }
        Uri uri = Uri.parse(commandLine);
        if (!uri.isHierarchical() || TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Only hierarchical URIs get here, which getQueryParameterNames needs. A name given twice
        // keeps its first value.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return new Command(uri.getHost(), segments.get(0), params);
    }
}

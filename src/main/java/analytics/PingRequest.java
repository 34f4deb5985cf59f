/*
 * Builds a GET URL by appending every entry of params as a query parameter to a fixed base
 * address, then passes the resulting string to PingSender on this thread.
 */
package analytics;

import android.net.Uri;

import java.util.Map;

final class PingRequest extends Thread {
    final Map<String, String> params;

    PingRequest(PingOwner owner, final Map params) {
        this.params = params;
    }

    public final void run() {
        Map<String, String> params = this.params;
        Uri.Builder builder = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
        for (String str : params.keySet()) {
            builder.appendQueryParameter(str, params.get(str));
        }
        PingSender.send(builder.build().toString());
    }
}

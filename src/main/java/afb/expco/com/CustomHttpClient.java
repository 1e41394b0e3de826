/*
 * Builds an Apache HttpClient that can reach http on port 80 and https on port 443, with 10 second
 * timeouts. The connection manager and the client share one parameter set. SingleClientConnManager
 * holds a single connection, so the returned client serves one request at a time.
 */
package afb.expco.com;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomHttpClient {

    /**
     * A client with 10 second connect and read timeouts, built as TaskReader builds its own, for
     * http and https.
     */
    public static HttpClient getHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        // Both values are in milliseconds. Connecting may take 10 seconds, and a read fails after
        // 10 seconds of silence on the socket.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);

        // The browser-compatible verifier lets a wildcard certificate name such as *.x.y also
        // match deeper names like a.b.x.y.
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(hostnameVerifier);
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", socketFactory, 443));
        // The manager and the client get the same parameters, so the timeouts hold for every
        // connection the manager opens.
        SingleClientConnManager mgr = new SingleClientConnManager(httpParameters, registry);
        return new DefaultHttpClient(mgr, httpParameters);
    }
}

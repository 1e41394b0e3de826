/*
 * Fetches one URL with a blocking HTTPS GET and returns the body as a string, or null on any
 * failure. run applies connection and socket timeouts from Variables and builds a client whose
 * scheme registry holds only https on port 443. It then reads the response character by character
 * into a buffer.
 */
package afb.expco.job.vakil.classes;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TaskReader {
	//My variables
   
    private String url = null;
      
    public TaskReader( String url )
    {
        this.url = url;
    }
    
    /**
     * Blocks the calling thread; Android rejects network access on the main thread, so call this
     * from a background task.
     */
    public String run()
    {
        String result = null; 
    	    	
 	    try {
 	    	        	    	
 	        HttpParams httpParameters = new BasicHttpParams();
 	        HttpConnectionParams.setConnectionTimeout(httpParameters, Variables.connectionTimeoutMilliseccond);
 	        HttpConnectionParams.setSoTimeout(httpParameters, Variables.socketTimeoutMilliseccond);
 	                        
 	        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
 	         
 	        SchemeRegistry registry = new SchemeRegistry();
 	        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
 	        socketFactory.setHostnameVerifier(hostnameVerifier);
 	        // Only https is registered, so an http URL finds no scheme, execute throws, and run
 	        // returns null through the catch.
 	        registry.register(new Scheme("https", socketFactory, 443));
 	        SingleClientConnManager mgr = new SingleClientConnManager(httpParameters, registry);
 	        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, httpParameters);
 	         
 	        // Send http request
 	        HttpGet httpGet = new HttpGet(this.url);
 	             
 	        HttpResponse response = httpClient.execute(httpGet);
 	        
 	        // InputStreamReader decodes with the platform default charset, and the status code is
 	        // not checked, so an error body is returned like any other.
 	        BufferedReader reader = new BufferedReader(new InputStreamReader(
 	                response.getEntity().getContent()));
 	        int ch;
 	        StringBuffer sb = new StringBuffer();
 	        while ((ch = reader.read()) != -1)
 	          sb.append((char) ch);
 	        result=sb.toString();
 	        reader.close();
 	            	
 	    }
 	    catch (Exception e)
 	    {
 	        // Every exception, timeouts included, is logged under the tag "error" and leaves
 	        // result null.
 	        Log.e("error", e.toString());
 	    }
 	    
        return result;       
    }  
}

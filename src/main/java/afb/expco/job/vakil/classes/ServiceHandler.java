/*
 * Performs a blocking HTTP GET or POST with the Apache client and returns the response body as a
 * string. Both variants build a new DefaultHttpClient and form-encode the parameters in UTF-8,
 * either as the POST body or as a query string on the GET URL. They read the whole entity without
 * checking the status code. The body is stored in the shared response field before it is returned.
 * On an encoding or I/O failure the method therefore returns whatever that field held from an
 * earlier call on the same instance, or null on a fresh one.
 */
package afb.expco.job.vakil.classes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {
	
	String response = null;
	/**
	 * These are the two method selectors. Any other value leaves httpResponse null, and getEntity
	 * then throws a NullPointerException that none of the catches handle.
	 */
	public final static int GET = 1;
	public final static int POST = 2;
	
	public ServiceHandler() {

	}

	/*
	 * Making service call
	 * @url - url to make request
	 * @method - http request method
	 * */
	public String makeServiceCall(String url, int method) {
	    // With null params, a POST is sent with no body and a GET uses the URL unchanged.
	    return this.makeServiceCall(url, method, null);
	}
	
	/*
	 * Making service call
	 * @url - url to make request
	 * @method - http request method
	 * @params - http request params
	 * */
	public String makeServiceCall(String url, int method, List<? extends NameValuePair> params) {
		try {
            // http client
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpEntity httpEntity = null;
            HttpResponse httpResponse = null;
             
            // Checking http request method type
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                // adding post params
                if (params != null){
                    httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                }

                httpResponse = httpClient.execute(httpPost);
 
            } else if (method == GET) {
                // appending params to url
                if (params != null) {
                    // Example: params a=1 and b="x y" turn url/news.php into
                    // url/news.php?a=1&b=x+y. The URL must not already hold a query string, since
                    // another ? is appended.
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);
 
                httpResponse = httpClient.execute(httpGet);

            }
            httpEntity = httpResponse.getEntity();
            response = EntityUtils.toString(httpEntity);
             
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
         
        return response;



        }
    public String makeServiceCallTimeout(String url, int method, List<NameValuePair> params,int timeoutConnection) {
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // The argument is extra milliseconds added to both the connect and read base timeouts
            // from Variables. Passing 0 keeps the bases, and 5000 lengthens each by five seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection+Variables.connectionTimeoutMilliseccond);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection+Variables.socketTimeoutMilliseccond);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpEntity httpEntity = null;
            HttpResponse httpResponse = null;

            // Checking http request method type
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                // adding post params
                if (params != null){
                    httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                }

                httpResponse = httpClient.execute(httpPost);

            } else if (method == GET) {
                // appending params to url
                if (params != null) {
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);

            }
            httpEntity = httpResponse.getEntity();
            // The body is read whatever the HTTP status, so a server error page comes back as an
            // ordinary string.
            response = EntityUtils.toString(httpEntity);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;



    }
}

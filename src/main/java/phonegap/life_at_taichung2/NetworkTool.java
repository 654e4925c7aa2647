/*
 * Fetches a URL over HTTP off the main thread and hands the parsed reply, a JSONObject, JSONArray
 * or XML Document, to a NetworkToolResponse. Each of the three request methods starts a fresh
 * QueryStringFromURL AsyncTask with the URL, method, format name and, for POST, the parameter map;
 * for GET they append the parameters to the URL as a query string instead. The task reads and
 * parses the body in doInBackground, then onPostExecute calls httpResponsed, which forwards the
 * result to delegate together with tag. A failed request or parse reaches the delegate as null
 * data.
 */
package phonegap.life_at_taichung2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class NetworkTool implements HttpResponseDelegate {
    /**
     * When this is null, replies are discarded.
     */
    public NetworkToolResponse delegate;
    /**
     * Passed back unchanged with each reply, so one receiver can tell several requests apart.
     */
    public Object tag;
    
    public NetworkTool() {
    }

    /**
     * method must not be null; it is compared case-sensitively with POST, and any other value
     * sends a GET.
     */
    public void getJSONData(String _urlStr, String method, HashMap<String, String> params) {
        QueryStringFromURL url2str = new QueryStringFromURL();
        url2str.delegate = this;

        if (method.equals("POST")) {
            url2str.execute(_urlStr, "POST", "JSON", params);
        } else {
            String paramsStr = "";
            if (params != null) {
                StringBuilder builder = new StringBuilder();
                for (String key : params.keySet()) {
                    // The first pair gets ? and the rest get &. Pairs follow HashMap iteration
                    // order, so {q: a b, page: 2} may become ?page=2&q=a+b.
                    builder.append((builder.length() == 0)? "?" : "&");
                    builder.append(key);
                    builder.append("=");
                    try {
                        // Only values are encoded, and keys go in as given; if encoding failed,
                        // the pair would stay as key= with no value.
                        builder.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                paramsStr = builder.toString();
            }
            url2str.execute(_urlStr + paramsStr, "GET", "JSON");
        }
    }

    /**
     * Same request building as getJSONData; only the format name differs, so the body is parsed as
     * a JSONArray.
     */
    public void getJSONArray(String _urlStr, String method, HashMap<String, String> params) {
        QueryStringFromURL url2str = new QueryStringFromURL();
        url2str.delegate = this;

        if (method.equals("POST")) {
            url2str.execute(_urlStr, "POST", "JSONArray", params);
        } else {
            String paramsStr = "";
            if (params != null) {
                StringBuilder builder = new StringBuilder();
                for (String key : params.keySet()) {
                    builder.append((builder.length() == 0)? "?" : "&");
                    builder.append(key);
                    builder.append("=");
                    try {
                        builder.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                paramsStr = builder.toString();
            }
            
            // Logs the query string, which includes the encoded parameter values.
            Log.d("mydebug", "paramsStr = " + paramsStr);
            url2str.execute(_urlStr + paramsStr, "GET", "JSONArray");
        }
    }

    /**
     * Same request building again, with the body parsed into a DOM Document.
     */
    public void getXML(String _urlStr, String method, HashMap<String, String> params) {
        QueryStringFromURL url2str = new QueryStringFromURL();
        url2str.delegate = this;

        if (method.equals("POST")) {
            url2str.execute(_urlStr, "POST", "XML", params);
        } else {
            String paramsStr = "";
            if (params != null) {
                StringBuilder builder = new StringBuilder();
                for (String key : params.keySet()) {
                    builder.append((builder.length() == 0)? "?" : "&");
                    builder.append(key);
                    builder.append("=");
                    try {
                        builder.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                paramsStr = builder.toString();
            }
            url2str.execute(_urlStr + paramsStr, "GET", "XML");
        }
    }

    @Override
    public void httpResponsed(String urlStr, String format, Object data) {
        if (delegate != null) {
            delegate.httpDataGotten(urlStr, format, data, this.tag);
        }
    }

    /**
     * Closes a stream that a failed transfer may have left open. A null stream and a failing
     * close are ignored.
     */
    static void closeQuietly(Closeable stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (Exception ex) {
        }
    }
    
    /**
     * An AsyncTask instance can run only once, so each request method creates a new one.
     */
    private class QueryStringFromURL extends AsyncTask<Object, Void, Object> {
        public HttpResponseDelegate delegate;
        /**
         * These fields carry the request and its result from doInBackground to onPostExecute.
         */
        private InputStream inputStream = null;
        private String result = "";
        private String urlStr = "";
        private String method, format;
        private Object data = null;
        private HashMap<String, String> postParams;

        @Override
        protected String doInBackground(Object... params) {
            // Arguments arrive in the order URL, method, format name, and then, for POST only, the
            // parameter map.
            urlStr = (String)params[0];
            method = (String)params[1];
            format = (String)params[2];
            if (params.length > 3) {
                postParams = (HashMap<String, String>)params[3];
            }
            Log.d("mydebug", "urlStr = " + urlStr + ", method = " + method + ", format = " + format + ", postParams = " + postParams);

            // send the request (POST or GET)
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = null;

                if (method.equals("POST")) {
                    HttpPost httpPost = new HttpPost(urlStr);
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    if (postParams != null) {
                        for (String key : postParams.keySet()) {
                            String value = postParams.get(key);
                            nameValuePairs.add(new BasicNameValuePair(key, value));
                        }
                    }
                    // The pairs are form-encoded into the body; a null or empty map sends an empty
                    // form.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    httpResponse = httpClient.execute(httpPost);
                } else {
                    HttpGet httpGet = new HttpGet(urlStr);
                    httpResponse = httpClient.execute(httpGet);
                }
                HttpEntity entity = httpResponse.getEntity();

                // If anything above throws, inputStream stays null and the reader below fails, so
                // its catch leaves data null.
                inputStream = entity.getContent();
            } catch (Exception ex) {
                Log.e("mydebug", "exception @ QueryStringFromURL.doInBackground:" + ex.getLocalizedMessage());
            }

            // convert response to string
            try {
                BufferedReader bReader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }

                inputStream.close();

                result = sBuilder.toString();

                // An unknown format name leaves data null, even though result holds the text.
                if (format.equals("JSON")) {
                    data = new JSONObject(result);
                } else if (format.equals("JSONArray")) {
                    data = new JSONArray(result);
                } else if (format.equals("XML")) {
                    DocumentBuilderFactory factory =
                        DocumentBuilderFactory.newInstance();
                    // don't resolve external entities from remote documents
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    data = builder.parse(new InputSource(new StringReader(result)));
                }
            } catch (Exception e) {
                Log.e("StringBuilding & BufferedReader", "Error converting result "
                      + e.toString());
                // A read that breaks off still releases the response.
                closeQuietly(inputStream);
            }

            // onPostExecute takes its reply from the fields rather than from this return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object _json) {
            if (this.delegate != null) {
                // Here delegate is the NetworkTool that started the task, and it passes the reply
                // on to its own delegate.
                this.delegate.httpResponsed(urlStr, format, data);
            }
        }
    }
}

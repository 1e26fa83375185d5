/*
 * Sends a JSON object as the body of an HTTPS POST on a background thread and hands the reply text
 * to a listener. The constructor stores the payload, and it stores the context in a static field.
 * On devices below Android N, getSSLSocketFactory uses that context to build a TLS factory from a
 * bundled certificate. doInBackground performs the request and returns the reply body, and
 * onPostExecute passes it to the listener on the main thread. A status outside 200–202, or an
 * exception before the body is read, leaves the result empty, and empty results are never
 * delivered.
 */
package pk.alravo.mashalrashid.attendit.asyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import pk.alravo.mashalrashid.attendit.R;

public class JsonPostTask extends AsyncTask<String, Void, String> {
    private HashMap<String, String> mData;
    String txt = "";
    private JSONObject postDat;
    /**
     * Static, so all instances share it: each constructor call replaces it, and
     * getSSLSocketFactory reads whichever context was stored last.
     */
    static Context ctx;

    // Builds a socket factory that trusts the bundled CA certificate
    SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = ctx.getResources().openRawResource(R.raw.attend_it_prov);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream and password creates an empty key store, which has to happen
        // before setCertificateEntry can add the certificate.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca_creators", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and the trust managers accept
        // only chains that lead to the single stored certificate.
        context.init(null, tmf.getTrustManagers(), null);
        SSLSocketFactory sf = context.getSocketFactory();
        return sf;
    }

    private ResultListener mListener; // the callback interface

    /**
     * onPostExecute catches and prints a JSONException thrown from onResult.
     */
    public interface ResultListener {
        public void onResult(String j) throws JSONException;
    }

    /**
     * Set this before the task finishes; with no listener the reply is dropped.
     */
    public void setListener(ResultListener listener) {
        mListener = listener;
    }

    public JsonPostTask(HashMap<String, String> mMap, JSONObject post, Context context) {
        mData = mMap;
        postDat = post;
        ctx = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the full URL; for a plain http URL the cast to HttpsURLConnection fails,
        // and the catch below turns that into an empty result.
        String url = params[0];
        String ret = "";
        try {
            URL url2 = new URL(url);
            HttpsURLConnection urlConnection2 = (HttpsURLConnection) url2.openConnection();
            // Below API 24 the bundled-certificate factory is installed; newer devices keep the
            // connection's default factory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                SSLSocketFactory sf = getSSLSocketFactory();
                urlConnection2.setSSLSocketFactory(sf);
            }
            urlConnection2.setRequestMethod("POST");
            urlConnection2.setRequestProperty("Content-Type", "application/json");
            urlConnection2.setRequestProperty("Accept", "application/json");
            urlConnection2.setDoOutput(true);
            urlConnection2.setDoInput(true);

            // Open Connection.
            urlConnection2.connect();

            // Create and set up output stream.
            DataOutputStream os = new DataOutputStream(urlConnection2.getOutputStream());
            Log.i("os", String.valueOf(postDat));
            // writeBytes keeps only the low byte of each char, so characters above U+00FF are
            // altered; a null payload is sent as the text null.
            os.writeBytes(String.valueOf(postDat));
            os.flush();
            os.close();
            Log.e("test", "result from server: 2");
            int status = urlConnection2.getResponseCode();
            String msg = urlConnection2.getResponseMessage();
            Log.i("STATUS", String.valueOf(status));
            Log.i("MSG", msg);

            // Only 200, 201 and 202 read the body; any other status stores an error text in txt
            // and leaves ret empty.
            if ((status == 200) || (status == 201) || (status == 202)) {
                InputStream inputStream = new BufferedInputStream(urlConnection2.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                String line = "", result2 = "";
                while ((line = r.readLine()) != null)  result2 += line;
                msg = result2;
                // onPostExecute hands the reply to the listener on the main thread
                ret = msg;
                txt="Upload Success!!!";
            } else
                txt = "Upload Error " + msg;
            urlConnection2.disconnect();
            Log.e("PostRequest", String.valueOf(status) + " -- " + msg);
        } catch (UnsupportedEncodingException e) {
            Log.e("PostJsonUnsupported", String.valueOf(e));
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("PostJsonException", String.valueOf(e));
        }
        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; an empty result, from a failure or an empty reply body, is not
        // passed on.
        if ((result != "OK") & (result != "") & (mListener != null))
            try {
                mListener.onResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private void setText(TextView textView, String value) {
    }
}

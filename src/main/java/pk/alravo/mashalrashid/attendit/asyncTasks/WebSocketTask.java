/*
 * A bound Android service that opens one web socket to the server when it is created and tracks
 * whether that socket is open. onCreate builds the client from the server URL with its scheme
 * changed to wss, gives it the TLS socket factory from JsonPostTask and connects. The anonymous
 * client's callbacks set and clear the static isOnline flag on open and close. Other code can read
 * the client and the flag through the class. Any exception during setup is only logged.
 */
package pk.alravo.mashalrashid.attendit.asyncTasks;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

/**
 * Keeps the web socket to the app's server while MainActivity is bound to it. The client and its
 * online flag are static, so every sender shares the one connection.
 */
public class WebSocketTask extends Service {
    public static WebSocketClient webSocketClient;
    /**
     * The flag is volatile because onOpen and onClose run on the client's own thread, while other
     * threads poll it, as the tests' waitFor does.
     */
    public static volatile boolean isOnline = false;
    public String mReceiver;
    String TAG = "WebSocketTask";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Exceptions are only logged here, so a failed setup leaves the service running with
            // isOnline false.
            createWebSocketClient(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "onCreate " + e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The Binder returned here has no methods of its own, so binding keeps the service alive
        // but offers the caller no calls.
        return new Binder();
    }

    /**
     * Connects to the server's address with wss, trusting the certificate the app bundles. An
     * open connection is kept as it is.
     */
    public void createWebSocketClient(Context context) throws JSONException, CertificateException,
            KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        // A client that is still open is reused, so repeated onCreate calls share one socket,
        // while a closed client is replaced by a new one.
        if (webSocketClient != null && webSocketClient.isOpen()) {
            return;
        }
        URI uri = URI.create(MessageHelper.serverUrl().replaceFirst("^https", "wss"));
        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                isOnline = true;
                Log.e(TAG, "onOpen " + uri);
            }

            @Override
            public void onMessage(String message) {
                Log.e(TAG, "onMessage " + message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                isOnline = false;
                Log.e(TAG, "onClose " + code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "onError " + ex.toString());
            }
        };
        // The socket factory must be set before connect. It gives the socket the same TLS setup
        // that JsonPostTask builds for its posts.
        webSocketClient.setSocketFactory(new JsonPostTask(null, null, context).getSSLSocketFactory());
        // connect returns at once and runs the handshake in the background, so isOnline becomes
        // true only after onOpen fires.
        webSocketClient.connect();
    }
}

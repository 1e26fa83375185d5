/*
 * Inflates qr_code_layout without a parent and exposes its root, the result text and the CameraX
 * PreviewView that shows the camera feed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import pk.alravo.mashalrashid.attendit.R;

/**
 * View binding for qr_code_layout.
 */
public final class QrCodeBinding {
    private final View root;
    public final TextView resultText;
    public final PreviewView previewView;

    private QrCodeBinding(View root) {
        this.root = root;
        resultText = root.findViewById(R.id.resultText);
        // Both views are found once here, so callers read these fields instead of searching the
        // view tree again.
        previewView = root.findViewById(R.id.previewView);
    }

    public static QrCodeBinding inflate(LayoutInflater inflater) {
        return new QrCodeBinding(inflater.inflate(R.layout.qr_code_layout, null, false));
    }

    public View getRoot() {
        return root;
    }
}

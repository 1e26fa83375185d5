/*
 * Tests QR scanning with a generated QR image written to a temporary PNG, whose path goes into the
 * camera.frame system property before the activity runs. Each test expects the decoded URL back in
 * the result text, and the first one also expects it in a toast and a loaded web page. The second
 * test covers the camera permission request and the start of scanning once permission is granted.
 * Both tests clear the property and delete the file in finally.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import pk.alravo.mashalrashid.attendit.activities.QRCodeActivity;

public class QRCodeActivityTest extends AppTest {
    /**
     * The text encoded into the QR image, expected back unchanged.
     */
    private static final String URL = "https://cityschool.example/attendance";

    /** Points the camera stand-in at a picture of a QR code holding URL. */
    private static File frame() throws Exception {
        // Encodes URL into a 200x200 matrix; the loop copies each cell into a pixel, black (0) for
        // set bits and white (0xFFFFFF) for clear ones.
        BitMatrix code = new QRCodeWriter().encode(URL, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The PNG goes to a temporary file, and callers delete it and clear the property in
        // finally so that later tests start without a frame.
        File frame = File.createTempFile("frame", ".png");
        ImageIO.write(picture, "png", frame);
        System.setProperty("camera.frame", frame.getPath());
        return frame;
    }

    @Test
    public void scannedCodeShowsAndOpensItsPage() throws Exception {
        File frame = frame();
        // Permission is granted before the activity starts, so the camera can begin straight away.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        try {
            QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(URL, ((TextView) activity.findViewById(R.id.resultText)).getText().toString());
            assertEquals(URL, ShadowToast.getTextOfLatestToast());
            // The page is the view of the fragment in qrCodeLayout, a WebView that has loaded the
            // scanned URL.
            WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.qrCodeLayout).getView();
            assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        } finally {
            System.clearProperty("camera.frame");
            frame.delete();
        }
    }

    @Test
    public void withoutPermissionTheCameraIsAskedForAndStartsOnceGranted() throws Exception {
        // Without the permission, setup requests CAMERA and nothing else.
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked);

        File frame = frame();
        try {
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
            // The shadow is granted first, then the result is delivered for request code 101,
            // after which the activity decodes the frame.
            activity.onRequestPermissionsResult(101, asked, new int[] {PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(URL, ((TextView) activity.findViewById(R.id.resultText)).getText().toString());
        } finally {
            System.clearProperty("camera.frame");
            frame.delete();
        }
    }
}

/*
 * Scans barcodes from the back camera and opens each result in a WebViewFragment. onCreate checks
 * the camera permission and either calls startCamera or requests the permission with code 101; a
 * grant arriving in onRequestPermissionsResult then calls startCamera. startCamera waits for the
 * CameraX provider on the main thread, and bindCamera ties a preview and an image analyzer to the
 * activity's lifecycle. Each analyzed frame goes to the ML Kit barcode scanner. Every barcode
 * found is shown in resultText, in a toast, and in a fragment that replaces the screen content.
 */
package pk.alravo.mashalrashid.attendit.activities;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import databinding.QrCodeBinding;

import app.fragments.WebViewFragment;

import java.util.List;
import java.util.concurrent.ExecutionException;

import pk.alravo.mashalrashid.attendit.R;

public class QRCodeActivity extends AppCompatActivity {
    QrCodeBinding binding;
    /**
     * Set in startCamera and read in its listener once the provider is ready.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    void startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(getApplicationContext());
        // The listener runs on the main executor, so bindCamera and the lifecycle binding happen
        // on the main thread. A failed or interrupted lookup is only logged, and no camera starts.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                    bindCamera(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    Log.e("camera-log-error", e.toString());
                }

            }
        }, ContextCompat.getMainExecutor(getApplicationContext())
        );
    }

    private void bindCamera(ProcessCameraProvider cameraProvider) {
        // Strategy 0 is keep-only-latest: frames that arrive while one is being analyzed are
        // dropped, and only the newest waits.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setBackpressureStrategy
                (0).build();

        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getApplicationContext()),
                new ImageAnalysis.Analyzer() {
                    @Override
                    public void analyze(ImageProxy image) {
                        if (image.getImage()!=null){
                            // A one-element array lets the anonymous listener write to a variable
                            // captured from the enclosing method.
                            String[] results = {""};
                            InputImage inputImage =
                                    InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());
                            // Scanning is asynchronous, so the frame is closed in both the success
                            // and the failure listener; the analyzer gets no further frames until
                            // the current one is closed.
                            BarcodeScanning.getClient().process(inputImage)
                                    .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                        @Override
                                        public void onSuccess(List<Barcode> barcodes) {
                                            for (Barcode barcode : barcodes) {
                                                 String rawValue = barcode.getRawValue();
                                                binding.resultText.setTextColor(Color.parseColor("#FFFFFF"));
                                                binding.resultText.setText(rawValue);
                                                Toast.makeText(getApplicationContext(), rawValue, Toast.LENGTH_LONG).show();
                                                results[0] =rawValue;
                                                FragmentActivity activity = QRCodeActivity.this;
                                                // Each barcode commits its own replace of
                                                // qrCodeLayout with a back stack entry. With several
                                                // codes in one frame, the last one is on top and
                                                // Back steps through the earlier ones.
                                                WebViewFragment fragment =
                                                        WebViewFragment.newInstance(results[0]);
                                                activity.getSupportFragmentManager().beginTransaction()
                                                        .replace(R.id.qrCodeLayout, fragment).addToBackStack(null).commit();
                                            }
                                            image.close();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            image.close();
                                        }
                                    });

                        }
                       }

                    @Override
                    public Size getDefaultTargetResolution() {
                        return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
                    }
                }
        );

        Preview preview = new Preview.Builder().build();
        // Lens facing 1 selects the back camera.
        CameraSelector cameraSelect = new CameraSelector.Builder().requireLensFacing(1)
                .build();

        preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());
        // Binding to the activity lifecycle starts and stops the camera with the activity, and
        // both use cases share one camera.
        cameraProvider.bindToLifecycle(this,cameraSelect, imageAnalysis,preview);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = QrCodeBinding.inflate(getLayoutInflater()); setContentView(binding.getRoot());
        // checking and requesting permissions
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED)
            startCamera();
        else ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.CAMERA}, 101);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the camera only for request 101 with the first permission granted; a denial
        // leaves the preview blank and shows no message.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCamera();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

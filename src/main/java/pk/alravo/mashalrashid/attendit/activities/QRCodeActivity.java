package pk.alravo.mashalrashid.attendit.activities;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnSuccessListener;

import databinding.QrCodeBinding;

import app.fragments.WebViewFragment;

import java.util.List;
import java.util.concurrent.ExecutionException;

import pk.alravo.mashalrashid.attendit.R;

import y.J_2;
import y.k0_2;
import y.r_2;

public class QRCodeActivity extends AppCompatActivity {
    QrCodeBinding binding;
    private x2.d_2 cameraProviderFuture;
    void startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(getApplicationContext());
        cameraProviderFuture.b(new Runnable() {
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
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().f
                (0).c();

        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getApplicationContext()),
                new ImageAnalysis.Analyzer() {
                    @Override
                    public void analyze(ImageProxy image) {
                        if (image.w()!=null){
                            String[] results = {""};
                            G3.a_2 inputImage =
                                    G3.a_2.a(image.w(), image.m().d());
                            C3.c_2.a().H(inputImage)
                                    .addOnSuccessListener(new OnSuccessListener<List<D3.a_2>>() {
                                        @Override
                                        public void onSuccess(List<D3.a_2> barcodes) {
                                            for (D3.a_2 barcode : barcodes) {
                                                 String rawValue = barcode.c();
                                                binding.resultText.setTextColor(Color.parseColor("#FFFFFF"));
                                                binding.resultText.setText(rawValue);
                                                Toast.makeText(getApplicationContext(), rawValue, Toast.LENGTH_LONG).show();
                                                results[0] =rawValue;
                                            }
                                            image.close();
                                        }
                                    });
                            image.close();
                            FragmentActivity activity = QRCodeActivity.this;
                            WebViewFragment fragment =
                                    WebViewFragment.newInstance(results[0]);
                            activity.getSupportFragmentManager().o()
                                    .p(R.id.qrCodeLayout, fragment).f(null).h();

                        }
                       }

                    @Override
                    public Size getDefaultTargetResolution() {
                        return J_2.a(this);
                    }
                }
        );

        k0_2 preview = new k0_2.a_2().c();
        r_2 cameraSelect = new r_2.a_2().b(1)
                .a();

        preview.j0(binding.previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this,cameraSelect, imageAnalysis,preview);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_layout);
        binding = QrCodeBinding.inflate(getLayoutInflater()); binding.getRoot();
        // checking and requesting permissions
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED)
            startCamera();
        else ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.CAMERA}, 101);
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

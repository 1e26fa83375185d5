/*
 * Stand-in for CameraX's camera provider (not served here; these machines have no camera). Bound
 * use cases get their frame from the image file that the system property camera.frame names.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class ProcessCameraProvider {
    private static class Ready<V> extends CompletableFuture<V> implements ListenableFuture<V> {
        @Override
        public void addListener(Runnable listener, Executor executor) {
            whenComplete((value, error) -> executor.execute(listener));
        }
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Ready<ProcessCameraProvider> future = new Ready<>();
        future.complete(new ProcessCameraProvider());
        return future;
    }

    /**
     * One frame is delivered once, at bind time, and nothing is returned; CameraX streams frames
     * and returns a Camera.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        String path = System.getProperty("camera.frame");
        if (path == null) {
            Log.w("Camera", "no frame: set camera.frame to an image file");
            return;
        }
        try {
            FileFrame frame = new FileFrame(new File(path));
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis) {
                    ((ImageAnalysis) useCase).deliver(frame);
                }
            }
        } catch (IOException e) {
            Log.e("Camera", "frame " + path + ": " + e);
        }
    }
}

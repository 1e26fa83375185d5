/*
 * Stand-in for CameraX's image analysis (not served here): it hands each camera frame to the
 * analyzer on the analyzer's executor.
 */
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    private Executor executor;
    private Analyzer analyzer;

    public interface Analyzer {
        void analyze(ImageProxy image);

        default Size getDefaultTargetResolution() {
            return null;
        }
    }

    public static class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Called by the camera for each frame. */
    public void deliver(ImageProxy frame) {
        if (analyzer != null) {
            executor.execute(() -> analyzer.analyze(frame));
        }
    }
}

/*
 * Stand-in for CameraX's preview (not served here): nothing is drawn.
 */
package androidx.camera.core;

public class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }
}

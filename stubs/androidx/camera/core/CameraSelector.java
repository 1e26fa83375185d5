/*
 * Stand-in for CameraX's camera selector (not served here): the one camera is the frame file.
 */
package androidx.camera.core;

public class CameraSelector {
    public static class Builder {
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}

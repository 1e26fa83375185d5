/*
 * Stand-in for CameraX's frame information (not served here).
 */
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}

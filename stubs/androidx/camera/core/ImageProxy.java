/*
 * Stand-in for CameraX's camera frame (not served here).
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
    Image getImage();

    ImageInfo getImageInfo();

    void close();
}

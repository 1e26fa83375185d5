/*
 * Stand-in for ML Kit's input image (ML Kit needs Android native code, which does not run here).
 */
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image);
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}

/*
 * Stand-in for ML Kit's barcode scanner: it decodes the Y plane of a YUV image with zxing.
 */
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class BarcodeScanner {
    /** Completes with the barcodes found, none when the frame holds no code. */
    public Task<List<Barcode>> process(InputImage input) {
        Image image = input.getMediaImage();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] luminance = new byte[buffer.remaining()];
        buffer.get(luminance);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, plane.getRowStride(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            return Tasks.forResult(Collections.singletonList(new Barcode(text)));
        } catch (NotFoundException e) {
            return Tasks.forResult(Collections.emptyList());
        }
    }
}

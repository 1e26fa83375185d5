/*
 * Stand-in for ML Kit's barcode scanning entry point (ML Kit needs Android native code, which does
 * not run here); its scanner decodes with zxing.
 */
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}

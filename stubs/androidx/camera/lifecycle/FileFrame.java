/*
 * Stand-in for a camera frame: the luminance of an image file, as the Y plane of a YUV image.
 */
package androidx.camera.lifecycle;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

class FileFrame extends Image implements ImageProxy {
    private final int width;
    private final int height;
    private final byte[] luminance;

    FileFrame(File file) throws IOException {
        BufferedImage picture = ImageIO.read(file);
        if (picture == null) {
            throw new IOException("not an image");
        }
        width = picture.getWidth();
        height = picture.getHeight();
        luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = picture.getRGB(x, y);
                luminance[y * width + x] = (byte) ((((rgb >> 16) & 0xff) * 299
                        + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
            }
        }
    }

    @Override
    public Image getImage() {
        return this;
    }

    @Override
    public ImageInfo getImageInfo() {
        // Rotation is always 0 here, whereas CameraX reports the frame's rotation relative to the
        // display.
        return () -> 0;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    /**
     * Only a Y plane is returned; a real YUV_420_888 Image has three planes, Y, U and V.
     */
    @Override
    public Plane[] getPlanes() {
        return new Plane[] {new Plane() {
            @Override
            public int getRowStride() {
                return width;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(luminance).asReadOnlyBuffer();
            }
        }};
    }

    @Override
    public void close() {
    }
}

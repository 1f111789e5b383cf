// Working replacement for the native GIF encoder library: writes a real animated GIF, one frame per
// encodeFrame with its delay, handing the encoding to javax.imageio.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class GifEncoder {

    /**
     * This stub keeps only the simple-fast encoding type, while the real library also offers other
     * encoding types.
     */
    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST
    }

    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    private int width;
    private int height;
    private FileOutputStream file;
    private ImageOutputStream out;
    private ImageWriter writer;
    private boolean first;

    /**
     * init ignores encodingType and always uses the javax.imageio GIF writer, whereas the real
     * library picks its native encoder by that type.
     */
    public void init(int width, int height, String path, EncodingType encodingType)
            throws FileNotFoundException {
        this.width = width;
        this.height = height;
        file = new FileOutputStream(path);
        writer = ImageIO.getImageWritersByFormatName("gif").next();
        try {
            out = ImageIO.createImageOutputStream(file);
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        first = true;
    }

    /**
     * The served writer builds each frame's palette itself and offers no dithering.
     */
    public void setDither(boolean useDither) {
    }

    /**
     * Adds the bitmap, scaled to the GIF's size, as the next frame, shown for delayMs.
     */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        Bitmap frame = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        try {
            IIOMetadata metadata = writer.getDefaultImageMetadata(
                    ImageTypeSpecifier.createFromRenderedImage(image), null);
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);
            IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
            control.setAttribute("disposalMethod", "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", "FALSE");
            control.setAttribute("delayTime", String.valueOf(delayMs / 10));
            control.setAttribute("transparentColorIndex", "0");
            root.appendChild(control);
            if (first) {
                // Loops for ever, as a wallpaper does.
                IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                loop.setAttribute("applicationID", "NETSCAPE");
                loop.setAttribute("authenticationCode", "2.0");
                loop.setUserObject(new byte[]{1, 0, 0});
                IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                extensions.appendChild(loop);
                root.appendChild(extensions);
                first = false;
            }
            metadata.setFromTree(FORMAT, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        try {
            writer.endWriteSequence();
            out.close();
            file.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        writer.dispose();
    }
}

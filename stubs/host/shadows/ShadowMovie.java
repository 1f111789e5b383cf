// Host stand-in: Robolectric has no implementation of android.graphics.Movie (its decode always gives
// null), so this shadow reads a GIF's frames and delays with javax.imageio, as a phone's GIF decoder would.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

@Implements(Movie.class)
public class ShadowMovie {

    private int width;
    private int height;
    private Bitmap[] frames;
    private int[] delays;
    private int frame;

    /**
     * Movie.decodeFile reads the file through this too. Anything but a GIF gives null.
     */
    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        ImageInputStream iis = ImageIO.createImageInputStream(is);
        Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
        if (!readers.hasNext()) {
            return null;
        }
        ImageReader reader = readers.next();
        if (!reader.getFormatName().equalsIgnoreCase("gif")) {
            return null;
        }
        reader.setInput(iis);
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        IIOMetadataNode screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
                "LogicalScreenDescriptor");
        shadow.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
        shadow.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
        int count = reader.getNumImages(true);
        shadow.frames = new Bitmap[count];
        shadow.delays = new int[count];
        for (int i = 0; i < count; i++) {
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode place = child(tree, "ImageDescriptor");
            IIOMetadataNode control = child(tree, "GraphicControlExtension");
            shadow.delays[i] = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
            // Each frame is drawn on a new transparent canvas, so a frame that covers only part of
            // the screen does not keep the earlier frames' pixels; Android's GIF Movie composites
            // frames over earlier ones according to their disposal method.
            BufferedImage canvas = new BufferedImage(shadow.width, shadow.height, BufferedImage.TYPE_INT_ARGB);
            canvas.getGraphics().drawImage(reader.read(i), Integer.parseInt(place.getAttribute("imageLeftPosition")),
                    Integer.parseInt(place.getAttribute("imageTopPosition")), null);
            int[] pixels = canvas.getRGB(0, 0, shadow.width, shadow.height, null, 0, shadow.width);
            shadow.frames[i] = Bitmap.createBitmap(pixels, shadow.width, shadow.height, Bitmap.Config.ARGB_8888);
        }
        return movie;
    }

    private static IIOMetadataNode child(Node node, String name) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(name)) {
                return (IIOMetadataNode) n;
            }
        }
        return null;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        int duration = 0;
        for (int delay : delays) {
            duration += delay;
        }
        return duration;
    }

    /**
     * Picks the frame shown at time ms from the start; true when that changes the frame.
     */
    @Implementation
    protected boolean setTime(int time) {
        int shown = 0;
        for (int end = delays[0]; shown < delays.length - 1 && end <= time; end += delays[shown]) {
            shown++;
        }
        boolean changed = shown != frame;
        frame = shown;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        canvas.drawBitmap(frames[frame], x, y, null);
    }
}

/*
 * Stand-in for the app's content server: the images it serves are small PNGs that it draws
 * itself, one solid colour per image id, so article data can point at /images/<id>.png.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {
    static final int WIDTH = 64;
    static final int HEIGHT = 36;

    static {
        // drawing needs no display; also keeps AWT quiet inside a test JVM
        if (System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** The URL of the image for an id. */
    static String url(String baseUrl, String id) {
        return baseUrl + "images/" + id + ".png";
    }

    /** The colour for an id: the hue comes from the id's hash, so each id keeps its colour. */
    static Color colour(String id) {
        float hue = (id.hashCode() & 0xffff) / 65536f;
        return Color.getHSBColor(hue, 0.55f, 0.85f);
    }

    static Object png(String name) throws IOException {
        if (!name.toLowerCase().endsWith(".png"))
            return Reply.notFound("images are .png: " + name);
        String id = name.substring(0, name.length() - 4);
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour(id));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}

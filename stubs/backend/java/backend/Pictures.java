/*
 * Part of the stand-in backend (see BackendServer): draws the small PNG pictures it serves, a
 * placeholder for every catalog image path and a QR-like picture for QR payments.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

final class Pictures {

    private static final int MODULES = 29;
    private static final int SCALE = 6;
    private static final int QUIET = 4;

    private Pictures() {
    }

    /** A 96x96 tile whose colour follows the path, so each product, brand or division differs. */
    static byte[] placeholder(String path) throws IOException {
        int hash = path.hashCode();
        Color color = Color.getHSBColor((hash & 0xffff) / 65535f, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.setColor(color.brighter());
        g.fillOval(20, 20, 56, 56);
        g.dispose();
        return png(image);
    }

    /**
     * A QR-like picture of the payload: the three finder squares and timing lines of a QR code,
     * with data modules taken from the payload's SHA-256 bits (not a decodable QR code).
     */
    static byte[] qr(String payload) throws Exception {
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8));
        boolean[][] dark = new boolean[MODULES][MODULES];
        int bit = 0;
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                int b = bit++ % (bits.length * 8);
                dark[y][x] = ((bits[b / 8] >> (b % 8)) & 1) == 1 ^ ((x * y) % 3 == 0);
            }
        }
        for (int i = 8; i < MODULES - 8; i++) {
            dark[6][i] = i % 2 == 0;
            dark[i][6] = i % 2 == 0;
        }
        finder(dark, 0, 0);
        finder(dark, MODULES - 7, 0);
        finder(dark, 0, MODULES - 7);

        int size = (MODULES + 2 * QUIET) * SCALE;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.BLACK);
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                if (dark[y][x]) g.fillRect((x + QUIET) * SCALE, (y + QUIET) * SCALE, SCALE, SCALE);
            }
        }
        g.dispose();
        return png(image);
    }

    private static void finder(boolean[][] dark, int left, int top) {
        for (int y = -1; y <= 7; y++) {
            for (int x = -1; x <= 7; x++) {
                int row = top + y;
                int col = left + x;
                if (row < 0 || col < 0 || row >= MODULES || col >= MODULES) continue;
                boolean ring = x == 0 || x == 6 || y == 0 || y == 6;
                boolean core = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                dark[row][col] = x >= 0 && x <= 6 && y >= 0 && y <= 6 && (ring || core);
            }
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

package stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Placeholder images of the stand-in server (local runs and tests only): a solid colour taken
 * from the image name, with a few lighter stripes, written as an RGB PNG with zlib and CRC32.
 */
final class Png {

    private Png() {
    }

    /** The PNG for an image name; its size follows the kind of image the name stands for. */
    static byte[] placeholder(String name) {
        int width = 160;
        int height = 120;
        if (name.startsWith("banner-")) {
            width = 640;
            height = 320;
        } else if (name.startsWith("leaflet-") && !name.endsWith("-t")) {
            width = 600;
            height = 848;
        } else if (name.startsWith("genre-") || name.startsWith("payment-")) {
            width = 48;
            height = 48;
        } else if (name.startsWith("news-") && !name.endsWith("-t")) {
            width = 480;
            height = 270;
        }
        int hash = name.hashCode();
        return encode(width, height, 64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f));
    }

    static byte[] encode(int width, int height, int red, int green, int blue) {
        byte[] raw = new byte[(width * 3 + 1) * height];
        int at = 0;
        for (int y = 0; y < height; y++) {
            raw[at++] = 0;
            // a light stripe every eighth of the height
            int lift = (y % Math.max(1, height / 8)) < Math.max(1, height / 32) ? 96 : 0;
            for (int x = 0; x < width; x++) {
                raw[at++] = (byte) Math.min(255, red + lift);
                raw[at++] = (byte) Math.min(255, green + lift);
                raw[at++] = (byte) Math.min(255, blue + lift);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] tag = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(tag);
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(tag);
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

/*
 * Part of the stand-in for the app's backend (not the real service): the small placeholder files it
 * serves under /files/ in place of real images, audio, video and app updates. All are made here in
 * code, so nothing is fetched from anywhere else.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Placeholders {

    private static final int IMAGE_SIZE = 32;
    private static final int SAMPLE_RATE = 8000;

    private Placeholders() {
    }

    /** The content type for a file name by its extension, or null when no placeholder of that kind exists. */
    static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return null;
    }

    /** The placeholder bytes for a file name whose contentType is not null. */
    static byte[] bytes(String name) throws IOException {
        if (name.endsWith(".png")) return png(name);
        if (name.endsWith(".wav")) return wav();
        if (name.endsWith(".mp4")) return mp4();
        return apk();
    }

    /** A solid square whose colour comes from the name, so different pictures tell apart. */
    private static byte[] png(String name) throws IOException {
        float hue = ((name.hashCode() & 0x7fffffff) % 360) / 60f;
        int sector = (int) hue;
        float f = hue - sector;
        // saturation 0.6, value 0.8: mid-tone colours that dark or light text stays readable on
        int v = 204, p = 82, q = Math.round(204 - 122 * f), t = Math.round(82 + 122 * f);
        int[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        int[] c = rgb[sector % 6];

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < IMAGE_SIZE; y++) {
            raw.write(0); // filter type none
            for (int x = 0; x < IMAGE_SIZE; x++) {
                raw.write(c[0]);
                raw.write(c[1]);
                raw.write(c[2]);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            raw.writeTo(out);
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, IMAGE_SIZE);
        writeInt(header, IMAGE_SIZE);
        header.write(8); // bit depth
        header.write(2); // colour type RGB
        header.write(0); // compression
        header.write(0); // filter
        header.write(0); // interlace

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** One second of silence: PCM, 8 kHz, 8 bit, mono. */
    private static byte[] wav() {
        int samples = SAMPLE_RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeIntLE(out, 36 + samples);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeIntLE(out, 16);            // fmt chunk size
        writeShortLE(out, 1);           // PCM
        writeShortLE(out, 1);           // mono
        writeIntLE(out, SAMPLE_RATE);
        writeIntLE(out, SAMPLE_RATE);   // byte rate
        writeShortLE(out, 1);           // block align
        writeShortLE(out, 8);           // bits per sample
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeIntLE(out, samples);
        for (int i = 0; i < samples; i++)
            out.write(128); // 8-bit silence
        return out.toByteArray();
    }

    private static void writeIntLE(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    private static void writeShortLE(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
    }

    /** Just an MP4 file-type box: some bytes that name themselves video, not a playable film. */
    private static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 24);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeInt(out, 0x200);
        out.write("isommp41".getBytes(StandardCharsets.US_ASCII), 0, 8);
        return out.toByteArray();
    }

    /** A zip with one text entry: downloadable, but no package, so the app's signer check refuses it. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            zip.write("Placeholder update from the stand-in backend.\n".getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}

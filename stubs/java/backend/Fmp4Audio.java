package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * HLS stream of the replacement backend: the app streams every online play URL through ExoPlayer's
 * HLS source, so the server wraps its generated 16-bit mono PCM in fragmented MP4 ('sowt' samples,
 * which ExoPlayer reads as raw audio and needs no decoder for): one init segment, one media segment.
 */
final class Fmp4Audio {

    private static final int SAMPLE_FRAMES = 800;

    private Fmp4Audio() {
    }

    static String playlist(String initUri, String segmentUri, double seconds) {
        return "#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(seconds) + "\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                + "#EXT-X-MAP:URI=\"" + initUri + "\"\n"
                + String.format(java.util.Locale.US, "#EXTINF:%.3f,\n", seconds) + segmentUri + "\n#EXT-X-ENDLIST\n";
    }

    /** ftyp + moov for one audio track of {@code sampleRate} Hz, 16-bit mono. */
    static byte[] init(int sampleRate) {
        byte[] sowt = box("sowt", cat(new byte[6], u16(1), new byte[8], u16(1), u16(16), new byte[4],
                u32(sampleRate << 16)));
        byte[] stbl = box("stbl", cat(
                fullBox("stsd", 0, cat(u32(1), sowt)),
                fullBox("stts", 0, u32(0)),
                fullBox("stsc", 0, u32(0)),
                fullBox("stsz", 0, cat(u32(0), u32(0))),
                fullBox("stco", 0, u32(0))));
        byte[] minf = box("minf", cat(
                fullBox("smhd", 0, u32(0)),
                box("dinf", fullBox("dref", 0, cat(u32(1), fullBox("url ", 1, new byte[0])))),
                stbl));
        byte[] mdia = box("mdia", cat(
                fullBox("mdhd", 0, cat(u32(0), u32(0), u32(sampleRate), u32(0), u16(0x55c4), u16(0))),
                fullBox("hdlr", 0, cat(u32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0"))),
                minf));
        byte[] trak = box("trak", cat(
                fullBox("tkhd", 7, cat(u32(0), u32(0), u32(1), u32(0), u32(0), new byte[8], u16(0), u16(0),
                        u16(0x0100), u16(0), matrix(), u32(0), u32(0))),
                mdia));
        byte[] moov = box("moov", cat(
                fullBox("mvhd", 0, cat(u32(0), u32(0), u32(1000), u32(0), u32(0x00010000), u16(0x0100),
                        new byte[10], matrix(), new byte[24], u32(2))),
                trak,
                box("mvex", fullBox("trex", 0, cat(u32(1), u32(1), u32(0), u32(0), u32(0))))));
        return cat(box("ftyp", cat(ascii("iso6"), u32(0), ascii("iso6"), ascii("mp41"))), moov);
    }

    /** moof + mdat holding {@code pcm} (16-bit little-endian mono) cut into samples of 100 ms at 8 kHz. */
    static byte[] segment(byte[] pcm) {
        int sampleBytes = SAMPLE_FRAMES * 2;
        int count = (pcm.length + sampleBytes - 1) / sampleBytes;
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            int size = Math.min(sampleBytes, pcm.length - i * sampleBytes);
            entries.writeBytes(u32(size / 2));
            entries.writeBytes(u32(size));
        }
        // trun: data-offset, sample-duration and sample-size present
        int trunBodyLength = 4 + 4 + entries.size();
        int moofLength = 8 + 16 + 8 + 16 + 20 + 12 + trunBodyLength;
        byte[] trun = fullBox("trun", 0x000301, cat(u32(count), u32(moofLength + 8), entries.toByteArray()));
        byte[] traf = box("traf", cat(
                fullBox("tfhd", 0x020000, u32(1)),
                fullBoxV("tfdt", 1, 0, new byte[8]),
                trun));
        byte[] moof = box("moof", cat(fullBox("mfhd", 0, u32(1)), traf));
        return cat(moof, box("mdat", pcm));
    }

    private static byte[] matrix() {
        return cat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0),
                u32(0x40000000));
    }

    private static byte[] box(String type, byte[] body) {
        return cat(u32(8 + body.length), ascii(type), body);
    }

    private static byte[] fullBox(String type, int flags, byte[] body) {
        return fullBoxV(type, 0, flags, body);
    }

    private static byte[] fullBoxV(String type, int version, int flags, byte[] body) {
        return box(type, cat(u32((version << 24) | flags), body));
    }

    private static byte[] u32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] u16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(out)) {
            for (byte[] p : parts) {
                data.write(p);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

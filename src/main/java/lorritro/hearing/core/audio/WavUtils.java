/*
 * Reads WAV headers and sample data from a stream and converts between 16-bit little-endian bytes
 * and shorts, with optional volume scaling. readHeader must run first: it consumes the header and
 * leaves the stream at the start of the sample data, and readData, readScaled or readScaledPcm
 * then read those samples from the same stream.
 */
package lorritro.hearing.core.audio;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavUtils {
    private static final String TAG = "WavUtils";

    private static final String RIFF_ID = "RIFF";
    private static final String WAVE_ID = "WAVE";
    private static final String FMT_ID = "fmt ";
    private static final String DATA_ID = "data";
    private static final String ASCII_CHARSET = "ASCII";
    private static final int HEADER_SIZE = 44;

    /**
     * 读取头文件  默认接受文件前44个字节作为wav文件头，如果遇到实际不是这样，则需要改进该方法。
     * @throws Exception 文件头不受支持时
     */
    public static AudioParam readHeader(InputStream is) throws Exception {
        // 第一步
        // 读取文件头，获得声音文件信息
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // A single read is expected to fill all 44 bytes. The format fields are read from offset
        // 20 on, and the first chunk id from offset 36.
        is.read(buffer.array(), buffer.arrayOffset(), buffer.capacity());

        // 声音文件格式
        buffer.rewind();
        buffer.position(20);
        short encoding = buffer.getShort();     // 量化格式，1为线性量化
        checkCondition(encoding == 1, "Unsupported encoding: " + encoding);     // 检测是否是PCM

        // 获得声道数
        short channels = buffer.getShort();
        checkCondition( channels == 1 || channels == 2, "Unsupported channels: " + channels);

        // 获得采样频率
        int rate = buffer.getInt();
        checkCondition(rate <= 48000 && rate >= 11025, "Unsupported rate: " + rate);
        // Skips the 4-byte byte rate and the 2-byte block align, which are not checked.
        buffer.position(buffer.position() + 6);

        // 获得量化位数 8bit 16bit
        short bits = buffer.getShort();
        checkCondition(bits == 16 || bits == 8, "Unsupported bits: " + bits);
        // 搜寻"data" 之前的id
        while (buffer.getInt() != 0x61746164) { // "data" marker
            Log.d(TAG, "Skipping non-data chunk");
            is.skip(buffer.getInt());
            buffer.rewind();
            is.read(buffer.array(), buffer.arrayOffset(), 8);
            buffer.rewind();
        }

        // 数据大小
        int dataSize = buffer.getInt();
        checkCondition(dataSize > 0, "wrong DataSize: " + dataSize);
        return new AudioParam(channels, rate, bits, dataSize);
    }

    public static byte[] readData(AudioParam param, InputStream is) throws IOException {
        // If the stream ends early, the unread tail of the array stays zero, which is silence.
        byte[] audioData = new byte[param.getDataSize()];
        readFully(is, audioData); // 读取pcm数据
        return audioData;
    }

    public static byte[] readScaled(AudioParam param, InputStream is, float vol) throws IOException {
        byte[] audioData = new byte[param.getDataSize()];
        readFully(is, audioData);
        return toScaledBytes(toShorts(audioData), vol);
    }

    /**
     * samplesNum counts 16-bit samples, so twice that many bytes are read.
     */
    public static byte[] readScaledPcm(int samplesNum, InputStream is, float vol) throws IOException {
        byte[] pcmData = new byte[samplesNum * 2];
        readFully(is, pcmData);
        return toScaledBytes(toShorts(pcmData), vol);
    }

    /**
     * A read may deliver fewer bytes than asked, so this reads on until the array is full or the
     * stream ends.
     */
    private static void readFully(InputStream is, byte[] data) throws IOException {
        int read = 0;
        int count;
        // The loop ends on end of stream (-1) as well as on a read that returns 0.
        while (read < data.length && (count = is.read(data, read, data.length - read)) > 0) {
            read += count;
        }
    }

    private static void checkCondition(boolean condition, String message) throws Exception {
        if (!condition) {
            throw new Exception(message);
        }
    }

    private static short[] toShorts(byte[] source) {
        short[] pcmData = new short[source.length / 2];
        for (int i = 0, os; i < pcmData.length; i++) {
            os = i * 2;
            pcmData[i] = (short) (source[os] & 0xff | source[os + 1] << 8);
        }
        return pcmData;
    }

    private static byte[] toBytes(short[] source) {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1024);
        for (short v : source) {
            bytesOut.write(v & 0xff);
            bytesOut.write((v >> 8) & 0xff);
        }
        return bytesOut.toByteArray();
    }

    private static byte[] toScaledBytes(short[] source, float vol) {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1024);
        short scaled;
        for (short v: source) {
            // The product is truncated to a short. Example: sample 1000 at vol 0.5 gives 500,
            // written as bytes 0xF4 then 0x01.
            scaled = (short)(v * vol);
            bytesOut.write(scaled & 0xff);
            bytesOut.write((scaled >> 8) & 0xff);
        }
        return bytesOut.toByteArray();
    }
}

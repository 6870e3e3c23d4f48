package compat.helpers;

import androidx.annotation.Nullable;

import java.util.Arrays;

import media.TrackFormat;
import util.BitBuffer;

/**
 * Utility methods for parsing DTS headers.
 */
public final class DtsHeaderParser {

  /**
   * Indexed by the 6-bit AMODE value but holds only 16 entries, so values 16 to 63 throw
   * ArrayIndexOutOfBoundsException.
   */
  private static final int[] CHANNELS_BY_AMODE =
      new int[] {
        1,
        2,
        2,
        2,
        2,
        3,
        3,
        4,
        4,
        5,
        6,
        6,
        6,
        7,
        8,
        8,
      };

  /**
   * Invalid indexes give -1, which is passed to the format unchanged.
   */
  private static final int[] SAMPLE_RATES_BY_INDEX =
      new int[] {
        -1, /* invalid */
        8000,
        16000,
        32000,
        -1, /* invalid */
        -1, /* invalid */
        11025,
        22050,
        44100,
        -1, /* invalid */
        -1, /* invalid */
        12000,
        24000,
        48000,
        -1, /* invalid */
        -1, /* invalid */
      };

  private static final int[] FRAME_SIZE_BY_LEVEL =
      new int[] { 64,
        112,
        128,
        192,
        224,
        256,
        384,
        448,
        512,
        640,
        768,
        896,
        1024,
        1152,
        1280,
        1536,
        1920,
        2048,
        2304,
        2560,
        2688,
        2816,
        2823,
        2944,
        3072,
        3840,
        4096,
        6144,
        7680,
      };

  /**
   * Parses a DTS header, returning the media format.
   *
   * @param dtsHeader The bytes of a DTS header.
   * @param trackId The track identifier to set on the parsed format, or null.
   * @param language The language to set on the parsed format, or null.
   * @return The parsed format.
   */
  public static TrackFormat parseDtsHeader(byte[] dtsHeader, @Nullable String trackId,
      @Nullable String language) {
    BitBuffer frameBits;
    // A first byte of 0x7F is read in place. Every other form is copied first, so the caller's
    // array is left unchanged.
    if(dtsHeader[0] == (byte) 0x7F)
      frameBits = new BitBuffer(dtsHeader, dtsHeader.length);
    else {
      dtsHeader = Arrays.copyOf(dtsHeader, dtsHeader.length);
      // Swapping byte pairs turns a header starting FF 1F into 1F FF, which then takes the 14-bit
      // path below.
      if (dtsHeader[0] == (byte) 0xFE || dtsHeader[0] == (byte) 0xFF) {
        // Swap the bytes of each pair.
        for (int i = 0; i < dtsHeader.length - 1; i += 2) {
          byte temp = dtsHeader[i];
          dtsHeader[i] = dtsHeader[i + 1];
          dtsHeader[i + 1] = temp;
        }
      }
      frameBits = new BitBuffer(dtsHeader, dtsHeader.length);
        if (dtsHeader[0] == (byte) 0x1F) {
          // Keep only the low 14 bits of every 16-bit word.
          BitBuffer originalBits = new BitBuffer(dtsHeader, dtsHeader.length);
          // Stops when fewer than 16 bits remain, so a trailing partial word is dropped. For
          // example, 32 input bytes pack into 28.
          while (originalBits.bitsLeft() >= 16) {
            originalBits.skipBits(2);
            frameBits.writeBits(originalBits.readBits(14));
          }
        }
        frameBits.reset(dtsHeader.length, dtsHeader);
    }
    frameBits.skipBits(60); // Skip bits preceding the AMODE field.

    // Channel arrangement field (6 bits).
    int channelCount = CHANNELS_BY_AMODE[frameBits.readBits(6)];

    // Sampling frequency index (4 bits).
    int sampleRate = SAMPLE_RATES_BY_INDEX[frameBits.readBits(4)];

    int streamConstruction = frameBits.readBits(5);

    int averageBitrate;
    // The table has only 29 entries, so values 29 to 31 give -1. Example: index 13 gives 1152 *
    // 1000 / 2 = 576000.
    if(streamConstruction < 29)
      averageBitrate = FRAME_SIZE_BY_LEVEL[streamConstruction] * 1000 / 2;
    else
      averageBitrate = -1;

    // Skipping 10 bits.
    frameBits.skipBits(10);
    // Extension audio descriptor flag (2 bits).
    int extensionAudioDescriptorFlag = frameBits.readBits(2);
    // Any nonzero value adds exactly one channel.
    if (extensionAudioDescriptorFlag > 0) {
      channelCount++;
    }
    TrackFormat.Builder formatBuilder = new TrackFormat.Builder();
    TrackFormat format =
        formatBuilder
            .setId(trackId)
            .setSampleMimeType("audio/vnd.dts")
            .setAverageBitrate(averageBitrate)
            .setChannelCount(channelCount)
            .setSampleRate(sampleRate)
            .setInitializationData(null)
            .setLanguage(language)
            .build();
    return format;
  }

}

// Stand-in for a device's audio effect engine under Robolectric (Robolectric's ShadowEqualizer
// answers only the band count, and nothing answers for BassBoost or Virtualizer). The framework's
// Equalizer, BassBoost and Virtualizer talk to the engine through parameters; these shadows answer
// them as an engine does: an equalizer of 5 bands with centre frequencies, a level range of
// -1500..1500 mB and named presets, each with its band levels; bass boost and virtualizer with a
// settable strength. What is set is kept per effect instance (Robolectric's ShadowAudioEffect).
package com.melsatro.host;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class AudioEffects {

    @Implements(Equalizer.class)
    public static class ShadowEqualizer extends ShadowAudioEffect {
        private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
        private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk",
                "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
        private static final short[][] PRESET_LEVELS = {
                {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
                {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
                {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
                {500, 300, -100, 300, 500}};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            key.order(ByteOrder.nativeOrder());
            int band = key.limit() >= 8 ? key.getInt(4) : 0;
            switch (key.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS: return shorts((short) CENTER_MILLIHERTZ.length);
                case Equalizer.PARAM_LEVEL_RANGE: return shorts((short) -1500, (short) 1500);
                case Equalizer.PARAM_BAND_LEVEL: return shorts((short) 0);
                case Equalizer.PARAM_CENTER_FREQ: return ints(CENTER_MILLIHERTZ[band]);
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: return shorts((short) PRESETS.length);
                case Equalizer.PARAM_GET_PRESET_NAME:
                    byte[] name = (PRESETS[band] + '\0').getBytes(StandardCharsets.ISO_8859_1);
                    return Optional.of(ByteBuffer.wrap(name));
                default: return Optional.empty();
            }
        }

        /** usePreset sets the current preset; the engine then sets every band to its level. */
        @Implementation
        @Override
        protected int native_setParameter(int keySize, byte[] key, int valueSize, byte[] value) {
            ByteBuffer k = ByteBuffer.wrap(key).order(ByteOrder.nativeOrder());
            if (k.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
                for (int band = 0; band < CENTER_MILLIHERTZ.length; band++) {
                    byte[] bandKey = ints(Equalizer.PARAM_BAND_LEVEL, band).get().array();
                    super.native_setParameter(8, bandKey, 2, shorts(PRESET_LEVELS[preset][band]).get().array());
                }
            }
            return super.native_setParameter(keySize, key, valueSize, value);
        }
    }

    /** Bass boost and virtualizer: strength supported, 0..1000, kept as set. */
    public static class StrengthEffect extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            return key.order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH_SUPPORTED ? ints(1) : Optional.empty();
        }
    }

    @Implements(BassBoost.class)
    public static class ShadowBassBoost extends StrengthEffect {
    }

    @Implements(Virtualizer.class)
    public static class ShadowVirtualizer extends StrengthEffect {
    }

    private static Optional<ByteBuffer> shorts(short... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < values.length; i++) b.putShort(i * 2, values[i]);
        return Optional.of(b);
    }

    private static Optional<ByteBuffer> ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < values.length; i++) b.putInt(i * 4, values[i]);
        return Optional.of(b);
    }
}

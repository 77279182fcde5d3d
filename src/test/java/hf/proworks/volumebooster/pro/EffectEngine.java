package hf.proworks.volumebooster.pro;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * Test-side stand-in for the device's effect engine: it records each effect created with its
 * audio session, keeps the parameters set on it (through Robolectric's ShadowAudioEffect) and
 * gives the equalizer five bands with a level range of -1500..1500 millibels.
 */
@Implements(AudioEffect.class)
public class EffectEngine extends ShadowAudioEffect {

    /** Effects created so far, oldest first, with the sessions they were created on. */
    static final List<AudioEffect> effects = new ArrayList<>();
    /**
     * This runs parallel to effects: index i in both lists describes the same effect.
     */
    static final List<Integer> sessions = new ArrayList<>();

    @RealObject private AudioEffect effect;

    @Implementation
    protected int native_setup(Object self, String type, String uuid, int priority, int audioSession,
            int deviceType, String deviceAddress, int[] id, Object[] desc, Parcel attribution,
            boolean probe) {
        // Subclass shadows inherit this, so every effect type is recorded. Returning SUCCESS lets
        // the constructor finish.
        effects.add(effect);
        sessions.add(audioSession);
        return AudioEffect.SUCCESS;
    }

    /** The newest effect of that type created on that session. */
    static <T extends AudioEffect> T latest(Class<T> type, int audioSession) {
        // The search goes newest first, so a replaced effect on the same session is passed over.
        // It returns null when none matches.
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (type.isInstance(effects.get(i)) && sessions.get(i) == audioSession) {
                return type.cast(effects.get(i));
            }
        }
        return null;
    }

    @Implements(Equalizer.class)
    public static class EqualizerEngine extends EffectEngine {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The parameter id is the first int of the request, read in native byte order.
            switch (parameter.order(ByteOrder.nativeOrder()).getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return Optional.of(shorts((short) 5));
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Minimum, then maximum, in millibels.
                    return Optional.of(shorts((short) -1500, (short) 1500));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(shorts((short) 0));
                default:
                    return Optional.empty();
            }
        }

        private static ByteBuffer shorts(short... values) {
            ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
            for (short value : values) {
                buffer.putShort(value);
            }
            // Rewinding lets the reader start at the first short. The cast compiles whether rewind
            // returns Buffer or ByteBuffer.
            return (ByteBuffer) buffer.rewind();
        }
    }
}

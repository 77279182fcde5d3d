/*
 * Applies boost levels through Android audio effects in two ways. applyEqualizer and applyLoudness
 * each create one effect on audio session 0, the global output mix, on first use and then reuse
 * it. applyEffects builds a loudness enhancer, an equalizer and a bass boost bound to a given
 * session. Every instance lives in a static field shared by all callers. Each method maps a 0 to
 * 100 percent onto the effect's range, and each effect call is wrapped so that a failure is
 * printed and the remaining effects are still applied.
 */
package app.volume.boost;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;

public class AudioEffects {	
	private static Equalizer equalizer = null;
	private static LoudnessEnhancer loudnessEnhancer = null;
	private static LoudnessEnhancer sessionLoudness = null;
	private static Equalizer sessionEqualizer = null;
	private static BassBoost sessionBass = null;
	
	private static Equalizer createEqualizer() {
		Equalizer ret = null;
		try {
			// Integer.MAX_VALUE is the priority argument, so this instance asks for the highest
			// priority on the shared effect. If the constructor throws, the method returns null
			// and applyEqualizer tries again on its next call.
			ret = new Equalizer(Integer.MAX_VALUE, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public static void applyEqualizer(int percent) {
		if (null==equalizer) {
			equalizer = createEqualizer();
		}
		
		if (null!=equalizer) {
			try {			
				// The band level range is in millibels and index 1 is its top. For example, a top
				// of 1500 with percent 50 gives 750, which is then set on every band.
				float maxFactorFloat = percent / 100.0f * equalizer.getBandLevelRange()[1];
				short maxFactor = (short)maxFactorFloat;
				
				short numBands = equalizer.getNumberOfBands();
				for (short iLoop = 0; iLoop < numBands; ++iLoop) {
					equalizer.setBandLevel(iLoop, maxFactor);
				}
				equalizer.setEnabled(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds new effect instances on every call, one per effect, bound to the given audio session,
	 * and releases the ones the previous call built.
	 */
	public static void applyEffects(int percent, int audioSessionId) {
		float maxFactorFloat = percent / 100.0f;
				
		// apply Loudness Enhancer to session 
		try {
			// The loudness target gain is in millibels, so percent 50 gives 4000.
			float maxLoudness = maxFactorFloat * 8000;
			// The new effect is built before the old one is released. If construction throws, the
			// previous instance stays attached and in the field.
			LoudnessEnhancer loudness = new LoudnessEnhancer(audioSessionId);
			if (null!=sessionLoudness) {
				sessionLoudness.release();
			}
			sessionLoudness = loudness;
			if (!loudness.getEnabled()) {
				loudness.setEnabled(true);
			}
			if (maxLoudness != loudness.getTargetGain()) {
				loudness.setTargetGain((int)maxLoudness);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// apply Equalizer to session 
		try {
			Equalizer eq = new Equalizer(Integer.MAX_VALUE, audioSessionId);
			if (null!=sessionEqualizer) {
				sessionEqualizer.release();
			}
			sessionEqualizer = eq;
			float maxFactorEqFloat = maxFactorFloat * eq.getBandLevelRange()[1];
			short maxFactor = (short)maxFactorEqFloat;
			short numBands = eq.getNumberOfBands();
			for (short iLoop = 0; iLoop < numBands; ++iLoop) {
				eq.setBandLevel(iLoop, maxFactor);
			}
			eq.setEnabled(true);		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// apply Bass Boost to session 
		try {
			// BassBoost strength runs from 0 to 1000, so percent 50 gives 500.
			float maxStrengthFloat = maxFactorFloat * 1000.0f;
			BassBoost bass = new BassBoost(Integer.MAX_VALUE, audioSessionId);
			if (null!=sessionBass) {
				sessionBass.release();
			}
			sessionBass = bass;
			bass.setStrength((short)maxStrengthFloat);						
			bass.setEnabled(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	private static LoudnessEnhancer createLoudnessEnhancer() {
		LoudnessEnhancer ret = null;
		try {
			ret = new LoudnessEnhancer(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public static void applyLoudness(int percent) {							

		// The percent is used as given, so 100 gives a target of 8000 millibels and 25 gives 2000.
		float maxLoudnessFloat = percent / 100.0f * 8000.0f;		
		
		if (null==loudnessEnhancer) {
			loudnessEnhancer = createLoudnessEnhancer();
		}		
		
		if (null!=loudnessEnhancer) {
			try {
				// The effect is enabled before the gain is set; the check after it enables the
				// effect again if it still reports disabled.
				loudnessEnhancer.setEnabled(true);				
				loudnessEnhancer.setTargetGain((int)maxLoudnessFloat);		
				if (!loudnessEnhancer.getEnabled()) {
					loudnessEnhancer.setEnabled(true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}	
	}

}

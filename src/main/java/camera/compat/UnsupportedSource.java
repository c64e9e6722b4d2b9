package camera.compat;

import android.hardware.camera2.params.DynamicRangeProfiles;

import androidx.core.util.Preconditions;

import java.util.Collections;
import java.util.Set;

import camera.DynamicRange;

/**
 * Fallback when no profiles are available: only STANDARD exists.
 */
class UnsupportedSource implements DynamicRangesCompat.Source {


	static final DynamicRangesCompat UNSUPPORTED =
			new DynamicRangesCompat(new UnsupportedSource());


	private static final Set<DynamicRange> STANDARD_RANGES =
			Collections.singleton(DynamicRange.STANDARD);


	@Override
	public DynamicRangeProfiles getProfiles() {
		// No platform profiles object exists here, so toDynamicRangeProfiles returns null.
		return null;
	}


	@Override
	public Set<DynamicRange> getSupportedRanges() {
		return STANDARD_RANGES;
	}


	@Override
	public Set<DynamicRange> getConstraints(DynamicRange dynamicRange) {
		// STANDARD is the only accepted range, and its constraint set is STANDARD alone.
		Preconditions.b(DynamicRange.STANDARD.equals(dynamicRange),
				"DynamicRange is not supported: " + dynamicRange);
		return STANDARD_RANGES;
	}


}

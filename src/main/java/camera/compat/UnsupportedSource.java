package camera.compat;

import android.hardware.camera2.params.DynamicRangeProfiles;

import androidx.core.util.Preconditions;

import java.util.Collections;
import java.util.Set;

import androidx.camera.core.DynamicRange;

/**
 * Fallback when no profiles are available: only SDR exists.
 */
class UnsupportedSource implements DynamicRangesCompat.Source {


	static final DynamicRangesCompat UNSUPPORTED =
			new DynamicRangesCompat(new UnsupportedSource());


	private static final Set<DynamicRange> STANDARD_RANGES =
			Collections.singleton(DynamicRange.SDR);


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
		// SDR is the only accepted range, and its constraint set is SDR alone.
		Preconditions.checkArgument(DynamicRange.SDR.equals(dynamicRange),
				"DynamicRange is not supported: " + dynamicRange);
		return STANDARD_RANGES;
	}


}

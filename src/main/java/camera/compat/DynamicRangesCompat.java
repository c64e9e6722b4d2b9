/*
 * Reports which camera dynamic ranges a device supports and the capture constraints of a given
 * range, delegating to a Source. fromCharacteristics reads the device's DynamicRangeProfiles into
 * a ProfilesSource on API 33 and later. Below API 33, or when the characteristic is absent, it
 * falls back to the SDR-only UnsupportedSource.
 */
package camera.compat;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.os.Build;

import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.core.util.Preconditions;

import java.util.Set;

import androidx.camera.core.DynamicRange;

public final class DynamicRangesCompat {


	private final Source impl;


	/**
	 * Strategy behind the public methods; ProfilesSource and UnsupportedSource implement it.
	 */
	interface Source {


		Set<DynamicRange> getSupportedRanges();


		Set<DynamicRange> getConstraints(DynamicRange dynamicRange);


		DynamicRangeProfiles getProfiles();

	}


	DynamicRangesCompat(Source impl) {
		this.impl = impl;
	}


	public static DynamicRangesCompat fromCharacteristics(CameraCharacteristicsCompat cameraCharacteristics) {
		DynamicRangesCompat dynamicRangesCompat = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			DynamicRangeProfiles s =
					cameraCharacteristics.get(
							CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES);
			dynamicRangesCompat = fromProfiles(s);
		}

		if (dynamicRangesCompat == null) {
			dynamicRangesCompat = UnsupportedSource.UNSUPPORTED;
		}
		return dynamicRangesCompat;
	}


	public static DynamicRangesCompat fromProfiles(DynamicRangeProfiles dynamicRangeProfiles) {
		// Null input returns null rather than the SDR fallback, which lets fromCharacteristics
		// pick UNSUPPORTED. Below API 33, checkState throws IllegalStateException.
		if (dynamicRangeProfiles == null) {
			return null;
		}
		Preconditions.checkState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
				"DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or "
				+ "higher.");
		return new DynamicRangesCompat(new ProfilesSource(dynamicRangeProfiles));
	}


	public Set<DynamicRange> getConstraints(DynamicRange range) {
		return impl.getConstraints(range);
	}


	public Set<DynamicRange> getSupportedRanges() {
		return impl.getSupportedRanges();
	}


	public DynamicRangeProfiles toDynamicRangeProfiles() {
		Preconditions.checkState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
				"DynamicRangesCompat can only be converted to DynamicRangeProfiles on API 33 or "
				+ "higher.");
		// Returns null when backed by UnsupportedSource.
		return impl.getProfiles();
	}


}

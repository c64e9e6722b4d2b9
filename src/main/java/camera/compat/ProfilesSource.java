/*
 * Source backed by the platform's DynamicRangeProfiles. Profile IDs are translated to DynamicRange
 * objects with DynamicRangeConversions. A requested DynamicRange is mapped to the first profile ID
 * it supports before its capture constraints are fetched.
 */
package camera.compat;

import android.hardware.camera2.params.DynamicRangeProfiles;

import androidx.core.util.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import androidx.camera.camera2.internal.compat.params.DynamicRangeConversions;
import androidx.camera.core.DynamicRange;

class ProfilesSource implements DynamicRangesCompat.Source {


	private final DynamicRangeProfiles profiles;


	/**
	 * The cast throws ClassCastException unless a DynamicRangeProfiles is passed.
	 */
	ProfilesSource(Object profilesObj) {
		profiles = (DynamicRangeProfiles) profilesObj;
	}


	private Long toProfileId(DynamicRange dynamicRange) {
		return DynamicRangeConversions.dynamicRangeToFirstSupportedProfile(dynamicRange, profiles);
	}


	private static Set<DynamicRange> toDynamicRanges(Set<Long> profileIds) {
		// An empty ID set returns the shared empty set; otherwise the result is unmodifiable.
		if (profileIds.isEmpty()) {
			return Collections.emptySet();
		}
		Set<DynamicRange> ranges = new HashSet<>(profileIds.size());
		for (Long id : profileIds) {
			ranges.add(toDynamicRange(id));
		}
		return Collections.unmodifiableSet(ranges);
	}


	private static DynamicRange toDynamicRange(long profileId) {
		// checkNotNull throws NullPointerException naming the ID when a profile has no
		// DynamicRange equivalent.
		return (DynamicRange) Preconditions.checkNotNull(
				DynamicRangeConversions.profileToDynamicRange(profileId),
				"Dynamic range profile cannot be converted to a DynamicRange object: "
						+ profileId);
	}


	@Override
	public DynamicRangeProfiles getProfiles() {
		return profiles;
	}


	@Override
	public Set<DynamicRange> getSupportedRanges() {
		return toDynamicRanges(profiles.getSupportedProfiles());
	}


	@Override
	public Set<DynamicRange> getConstraints(DynamicRange dynamicRange) {
		Long profileId = toProfileId(dynamicRange);
		// A range with no matching profile throws IllegalArgumentException instead of returning an
		// empty set.
		Preconditions.checkArgument(profileId != null, "DynamicRange is not supported: " + dynamicRange);
		return toDynamicRanges(
				profiles.getProfileCaptureRequestConstraints(profileId));
	}


}

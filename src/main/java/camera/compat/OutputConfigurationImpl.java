/*
 * Wraps an OutputConfiguration in a ConfigHolder that also carries a dynamic range profile, so the
 * profile is recorded beside the configuration instead of being written to it. getConfiguration
 * unwraps the holder, and the physical camera ID setter writes through to the unwrapped
 * configuration.
 */
package camera.compat;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import androidx.core.util.Preconditions;

import java.util.Objects;

class OutputConfigurationImpl extends OutputConfigBase {


	OutputConfigurationImpl(int surfaceGroupId, Surface surface) {
		this(new ConfigHolder(
				new OutputConfiguration(surfaceGroupId, surface)));
	}


	OutputConfigurationImpl(Object configuration) {
		super(configuration);
	}


	static OutputConfigurationImpl fromConfiguration(OutputConfiguration configuration) {
		return new OutputConfigurationImpl(new ConfigHolder(configuration));
	}


	@Override
	public String getPhysicalCameraId() {
		return null;
	}


	@Override
	public Object getConfiguration() {
		// Throws IllegalArgumentException if the wrapped object is not a ConfigHolder.
		Preconditions.checkArgument(impl instanceof ConfigHolder);
		return ((ConfigHolder) impl).configuration;
	}


	@Override
	public void setPhysicalCameraId2(String physicalCameraId) {
		((OutputConfiguration) getConfiguration()).setPhysicalCameraId(physicalCameraId);
	}


	@Override
	public void setDynamicRangeProfile2(long profile) {
		((ConfigHolder) impl).dynamicRangeProfile = profile;
	}


	private static final class ConfigHolder {

		final OutputConfiguration configuration;

		long dynamicRangeProfile = 1L;

		ConfigHolder(OutputConfiguration outputConfiguration) {
			this.configuration = outputConfiguration;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof ConfigHolder)) {
				return false;
			}

			ConfigHolder otherHolder = (ConfigHolder) other;
			return Objects.equals(configuration, otherHolder.configuration)
					&& dynamicRangeProfile == otherHolder.dynamicRangeProfile;
		}

		@Override
		public int hashCode() {
			// (result << 5) - result equals result * 31. For example, configuration hash 0 gives
			// 31, then 961, and XOR with Long.hashCode(1) = 1 gives 960.
			int result = configuration.hashCode() ^ 31;
			return Long.hashCode(dynamicRangeProfile) ^ ((result << 5) - result);
		}

	}


}

/*
 * Holds the OutputConfiguration itself rather than a ConfigHolder, so setters, including the
 * dynamic range profile, write straight onto the platform object. The inherited
 * setPhysicalCameraId2 calls the overridden getConfiguration, so it also reaches the raw
 * configuration.
 */
package camera.compat;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import androidx.core.util.Preconditions;

public class StreamOutputConfigurationImpl extends OutputConfigurationImpl {


	StreamOutputConfigurationImpl(int surfaceGroupId, Surface surface) {
		this(new OutputConfiguration(surfaceGroupId, surface));
	}


	static StreamOutputConfigurationImpl wrapStreamConfiguration(
			OutputConfiguration outputConfiguration) {
		return new StreamOutputConfigurationImpl(outputConfiguration);
	}


	StreamOutputConfigurationImpl(Object outputConfiguration) {
		super(outputConfiguration);
	}


	@Override
	public Object getConfiguration() {
		// Throws IllegalArgumentException unless the wrapped object is an OutputConfiguration.
		Preconditions.checkArgument(impl instanceof OutputConfiguration);
		return impl;
	}


	@Override
	public void setStreamUseCase2(long streamUseCase) {
		// -1 means that no stream use case is set
		if (streamUseCase == -1L) {
			return;
		}

		OutputConfiguration outputConfiguration = (OutputConfiguration) getConfiguration();
		outputConfiguration.setStreamUseCase(streamUseCase);
	}


	@Override
	public void setDynamicRangeProfile2(long profile) {
		OutputConfiguration outputConfiguration = (OutputConfiguration) getConfiguration();
		outputConfiguration.setDynamicRangeProfile(profile);
	}


}

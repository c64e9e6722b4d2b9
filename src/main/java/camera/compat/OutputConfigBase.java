package camera.compat;

/**
 * Base of the output configuration wrappers. impl holds what the subclass wraps, either the
 * platform OutputConfiguration or a holder around it.
 */
abstract class OutputConfigBase {


	final Object impl;


	OutputConfigBase(Object impl) {
		this.impl = impl;
	}


	public abstract Object getConfiguration();


	public abstract String getPhysicalCameraId();


	public abstract void setPhysicalCameraId2(String physicalCameraId);


	public abstract void setDynamicRangeProfile2(long profile);


	/**
	 * Stream use cases need the platform configuration itself, so the base ignores them.
	 */
	public void setStreamUseCase2(long streamUseCase) {
	}


}

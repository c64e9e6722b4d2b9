/*
 * Records which cameras can run at the same time and which concurrent operating mode is active.
 * The constructor asks the camera manager for the sets of camera ids that can run together and
 * turns them into a map from each id to its partner ids. `getPairedConcurrentCameraId` returns a
 * partner only if that partner is among the camera infos stored by
 * `setActiveConcurrentCameraInfos`, so those infos must be set before any pairing is found.
 * `setCameraOperatingMode` notifies the registered listeners of each real mode change and drops
 * the stored infos when leaving concurrent mode.
 */
package app.camera.concurrent;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.camera2.internal.compat.CameraManagerCompat;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Logger;
import androidx.camera.core.concurrent.CameraCoordinator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraConcurrencyCoordinator implements CameraCoordinator {
    private final CameraManagerCompat cameraManager;

    /**
     * Changes only through `setCameraOperatingMode`; `shutdown` leaves it as it is.
     */
    private int state = CAMERA_OPERATING_MODE_UNSPECIFIED;

    // Sets of camera ids that can be used concurrently.
    private Set<Set<String>> concurrentCameraIds;
    // Concurrent camera id combinations organized into pairs, keyed by camera id.
    private final Map<String, List<String>> cameraGroups;
    /**
     * Backed by an `ArrayList`, so a listener added twice is notified twice, and one
     * `removeListener` call removes one occurrence.
     */
    private final List<ConcurrentCameraModeListener> listeners;
    /**
     * Replaced by a copy in `setActiveConcurrentCameraInfos`, and cleared in place when leaving
     * concurrent mode or on shutdown.
     */
    private List<CameraInfo> cameraInfos;

    public CameraConcurrencyCoordinator(CameraManagerCompat cameraManager) {
        this.cameraManager = cameraManager;
        cameraGroups = new HashMap<>();
        concurrentCameraIds = new HashSet<>();
        listeners = new ArrayList<>();
        cameraInfos = new ArrayList<>();
        // Pairings are collected once here and are not refreshed later, since `onCamerasUpdated`
        // does nothing.
        collectConcurrentCameras();
    }

    private void collectConcurrentCameras() {
        // Collect concurrent camera id combinations.
        try {
            // If this fails the set stays empty, so no pairs exist and getPairedConcurrentCameraId returns null for every
            // id.
            concurrentCameraIds = cameraManager.getConcurrentCameraIds();
        } catch (CameraAccessExceptionCompat e) {
            Logger.e("Camera2CameraCoordinator", "Failed to get concurrent camera ids");
        }

        // Organize concurrent camera id combinations into pairs.
        for (Set<String> cameraIds : concurrentCameraIds) {
            // Which two ids become a pair depends on the set's iteration order; ids beyond the
            // first two of a set are not paired.
            List<String> cameraIdList = new ArrayList<>(cameraIds);
            // Sets with fewer than two ids add nothing to the map.
            if (cameraIdList.size() >= 2) {
                String cameraId1 = cameraIdList.get(0);
                String cameraId2 = cameraIdList.get(1);

                if (!cameraGroups.containsKey(cameraId1)) {
                    cameraGroups.put(cameraId1, new ArrayList<>());
                }

                if (!cameraGroups.containsKey(cameraId2)) {
                    cameraGroups.put(cameraId2, new ArrayList<>());
                }

                // Pairs are stored in both directions, and an id found in several sets gathers
                // several partners, e.g. {"0","1"} and {"0","2"} give "0" the partners "1" and
                // "2", plus "1"→["0"] and "2"→["0"].
                cameraGroups.get(cameraId1).add(cameraIdList.get(1));
                cameraGroups.get(cameraId2).add(cameraIdList.get(0));
            }
        }
    }

    @Override
    public int getCameraOperatingMode() {
        return state;
    }

    @Override
    public void addListener(ConcurrentCameraModeListener listener) {
        listeners.add(listener);
    }

    @Override
    public String getPairedConcurrentCameraId(String cameraId) {
        // Ids that were in no usable set have no partner.
        if (!cameraGroups.containsKey(cameraId)) {
            return null;
        }

        List<String> candidates = cameraGroups.get(cameraId);
        // Partners are tried in stored order, and the first one whose Camera2 id matches an active
        // camera info wins; with no active infos (none set yet, concurrent mode left, or after
        // shutdown) the result is null.
        for (String candidateId : candidates) {
            for (CameraInfo cameraInfo : cameraInfos) {
                if (candidateId.equals(Camera2CameraInfo.from(cameraInfo).getCameraId())) {
                    return candidateId;
                }
            }
        }

        return null;
    }

    @Override
    public void setCameraOperatingMode(int state) {
        // Listeners receive the old mode and then the new one before the field is updated, so a
        // listener reading `getCameraOperatingMode` sees the old value; setting the current mode
        // again notifies no one.
        if (state != this.state) {
            for (ConcurrentCameraModeListener listener : listeners) {
                listener.onCameraOperatingModeUpdated(this.state, state);
            }
        }

        // Infos are cleared only on the change out of concurrent mode, not on changes between
        // other modes.
        if (this.state == CAMERA_OPERATING_MODE_CONCURRENT && state != CAMERA_OPERATING_MODE_CONCURRENT) {
            // Leaving concurrent mode clears the stored camera infos.
            cameraInfos.clear();
        }

        this.state = state;
    }

    // The members below belong to the served CameraCoordinator interface, which is newer than
    // this copy.
    @Override
    public List<List<CameraSelector>> getConcurrentCameraSelectors() {
        return new ArrayList<>();
    }

    @Override
    public List<CameraInfo> getActiveConcurrentCameraInfos() {
        // Returns the field itself, so callers see later clears and can change its contents.
        return cameraInfos;
    }

    @Override
    public void setActiveConcurrentCameraInfos(List<CameraInfo> cameraInfos) {
        // Copies the caller's list, so later changes to that list are not seen here; lists
        // returned earlier by `getActiveConcurrentCameraInfos` are no longer the ones that get
        // cleared.
        this.cameraInfos = new ArrayList<>(cameraInfos);
    }

    @Override
    public void removeListener(ConcurrentCameraModeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void shutdown() {
        // The operating mode and the collected pairings are kept.
        listeners.clear();
        cameraInfos.clear();
    }

    /**
     * Camera list updates are ignored.
     */
    @Override
    public void onCamerasUpdated(List<String> cameraIds) {
    }
}

package app.camera.concurrent;

import androidx.camera.camera2.internal.compat.k_2;
import androidx.camera.camera2.internal.compat.r0_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t.h_2;

import u.o_2;
import u.q0_2;

import v.a_2;

/**
 * Pairs up camera ids that may run concurrently, and keeps a state that listeners follow.
 */
public class CameraConcurrencyCoordinator implements a_2 {
    private final r0_2 cameraManager;

    private int state = 0;

    // Sets of camera ids that can be used concurrently.
    private Set<Set<String>> concurrentCameraIds;
    // Concurrent camera id combinations organized into pairs, keyed by camera id.
    private final Map<String, List<String>> cameraGroups;
    private final List<a_2.a_3> listeners;
    private List<o_2> cameraInfos;

    public CameraConcurrencyCoordinator(r0_2 cameraManager) {
        this.cameraManager = cameraManager;
        cameraGroups = new HashMap<>();
        concurrentCameraIds = new HashSet<>();
        listeners = new ArrayList<>();
        cameraInfos = new ArrayList<>();
        collectConcurrentCameras();
    }

    private void collectConcurrentCameras() {
        // Collect concurrent camera id combinations.
        try {
            // If this fails the set stays empty, so no pairs exist and c returns null for every
            // id.
            concurrentCameraIds = cameraManager.e();
        } catch (k_2 e) {
            q0_2.c("Camera2CameraCoordinator", "Failed to get concurrent camera ids");
        }

        // Organize concurrent camera id combinations into pairs.
        for (Set<String> cameraIds : concurrentCameraIds) {
            // Only the first two ids of each combination are paired, in set iteration order;
            // smaller sets are ignored. An id in several combinations collects several partners,
            // possibly repeated.
            List<String> cameraIdList = new ArrayList<>(cameraIds);
            if (cameraIdList.size() >= 2) {
                String cameraId1 = cameraIdList.get(0);
                String cameraId2 = cameraIdList.get(1);

                if (!cameraGroups.containsKey(cameraId1)) {
                    cameraGroups.put(cameraId1, new ArrayList<>());
                }

                if (!cameraGroups.containsKey(cameraId2)) {
                    cameraGroups.put(cameraId2, new ArrayList<>());
                }

                cameraGroups.get(cameraId1).add(cameraIdList.get(1));
                cameraGroups.get(cameraId2).add(cameraIdList.get(0));
            }
        }
    }

    @Override
    public int a() {
        return state;
    }

    @Override
    public void b(a_2.a_3 listener) {
        listeners.add(listener);
    }

    @Override
    public String c(String cameraId) {
        // Returns the first partner that also appears in cameraInfos. Returns null when the id has
        // no partner or none is present.
        if (!cameraGroups.containsKey(cameraId)) {
            return null;
        }

        List<String> candidates = cameraGroups.get(cameraId);
        for (String candidateId : candidates) {
            for (o_2 cameraInfo : cameraInfos) {
                if (candidateId.equals(h_2.a(cameraInfo).b())) {
                    return candidateId;
                }
            }
        }

        return null;
    }

    @Override
    public void d(int state) {
        // Listeners get (old, new) only on a real change, before the field is updated.
        if (state != this.state) {
            for (a_2.a_3 listener : listeners) {
                listener.a(this.state, state);
            }
        }

        if (this.state == 2 && state != 2) {
            // Leaving state 2 clears the stored camera infos.
            cameraInfos.clear();
        }

        this.state = state;
    }

}

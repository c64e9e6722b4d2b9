// Stand-in for androidx.camera:camera-mlkit-vision (MlKitAnalyzer), which no registry serves.
// Only what the app calls: the constructor, analyze and Result.getValue. Each frame goes to every
// detector; the results of one frame are handed to the consumer together on the given executor.
package androidx.camera.mlkit.vision;

import android.graphics.Matrix;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.interfaces.Detector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MlKitAnalyzer implements ImageAnalysis.Analyzer {
    private final List<Detector<?>> detectors;
    private final int targetCoordinateSystem;
    private final Executor executor;
    private final Consumer<Result> consumer;
    private Matrix sensorToTarget;

    public MlKitAnalyzer(List<Detector<?>> detectors, int targetCoordinateSystem, Executor executor, Consumer<Result> consumer) {
        this.detectors = new ArrayList<>(detectors);
        this.targetCoordinateSystem = targetCoordinateSystem;
        this.executor = executor;
        this.consumer = consumer;
    }

    @Override
    public int getTargetCoordinateSystem() {
        return targetCoordinateSystem;
    }

    @Override
    public void updateTransform(Matrix matrix) {
        sensorToTarget = matrix == null ? null : new Matrix(matrix);
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        final Image image = imageProxy.getImage();
        if (image == null || detectors.isEmpty()) {
            imageProxy.close();
            return;
        }
        final int rotation = imageProxy.getImageInfo().getRotationDegrees();
        final Matrix matrix = targetCoordinateSystem == ImageAnalysis.COORDINATE_SYSTEM_ORIGINAL ? null : sensorToTarget;
        final List<Task<?>> tasks = new ArrayList<>();
        for (Detector<?> detector : detectors) {
            tasks.add(matrix != null ? detector.process(image, rotation, matrix) : detector.process(image, rotation));
        }
        // The frame stays open until every detector is done with it.
        Tasks.whenAllComplete(tasks).addOnCompleteListener(executor, done -> {
            imageProxy.close();
            Map<Detector<?>, Object> values = new HashMap<>();
            for (int i = 0; i < detectors.size(); i++) {
                Task<?> task = tasks.get(i);
                if (task.isSuccessful()) {
                    values.put(detectors.get(i), task.getResult());
                }
            }
            consumer.accept(new Result(values));
        });
    }

    /** The detectors' outputs for one frame. */
    public static final class Result {
        private final Map<Detector<?>, Object> values;

        Result(Map<Detector<?>, Object> values) {
            this.values = values;
        }

        /** Null when the detector failed or is not one of this analyzer's. */
        @SuppressWarnings("unchecked")
        public <T> T getValue(Detector<T> detector) {
            return (T) values.get(detector);
        }
    }
}

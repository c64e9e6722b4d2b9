/*
 * A ScannerView whose size can be overridden by its InputElement. Each measure pass first runs
 * normally, then measures again with the specs from element.measure when it returns some.
 */
package app.input;

import android.content.Context;
import android.util.Pair;

public final class SizedInputView extends ScannerView {
    private final InputElement element;

    SizedInputView(Context context, InputElement inputElement) {
        super(context, null, 0);
        this.element = inputElement;
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        Pair<Integer, Integer> measure = this.element.measure(this, i, i2);
        // A null result keeps the first measurement as the final size.
        if (measure != null) {
            int intValue = ((Number) measure.first).intValue();
            int intValue2 = ((Number) measure.second).intValue();
            super.onMeasure(intValue, intValue2);
        }
    }
}

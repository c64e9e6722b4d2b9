/*
 * Registration contract for listeners told about width and height changes.
 */
package app.ui2;

public interface ViewCallbacks {

    interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    void addListener(SizeListener l);

    void removeListener(SizeListener l);

}

package app.image;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of an image cell; instantiated through an anonymous subclass that measures it.
 */
public abstract class MeasuredFrame extends AppCompatImageView {

    public MeasuredFrame(Context context) {
        super(context);
    }
}

/*
 * Concrete flip card that supplies its layout id and lets callers show or hide both flip buttons
 * together.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.view.View;

import app.core.ResourceIds2;
import app.core.ResourceIds3;

public class FlipCardCell extends FlipCard {


    public FlipCardCell(Context context) {
        super(context);
        // With measureAllChildren off, the flipper measures only children that are not GONE, so
        // the face not showing does not affect the card's size.
        setMeasureAllChildren(false);
    }

    public void setFlippable(boolean flippable) {
        // Uses GONE rather than INVISIBLE so that hidden buttons take no space.
        findViewById(ResourceIds2.flipButton).setVisibility(flippable ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds2.unflipButton).setVisibility(flippable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayout() {
        return ResourceIds3.flipCardCell;
    }
}

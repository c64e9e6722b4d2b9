/*
 * Stores a row's adapter position under the Tags.POSITION key by passing ViewUtils.apply a
 * function that tags each view it is given.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.view.View;

import eventbus.Tags;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.util.ViewUtils;

public abstract class PositionTags {

    public static final void tagPosition(View target, final int position) {
        ViewUtils.apply(target, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                view.setTag(Tags.POSITION, position);
                return Unit.INSTANCE;
            }
        });
    }

}

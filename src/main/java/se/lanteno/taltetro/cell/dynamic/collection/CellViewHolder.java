/*
 * Holds one collection row and turns taps on it into the controller's item action for the row's
 * current adapter position.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final DynamicCollection controller;

    public CellViewHolder(DynamicCollection controller, View itemView) {
        super(itemView);
        this.controller = controller;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // The row may have no adapter position, for example after it is removed, so the tap is
        // dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        controller.getItemAction(position).execute(v.getContext());
    }
}

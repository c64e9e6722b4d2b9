package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ResourceIds3;

/**
	Basic table view cell, with just one line of text
*/

public class CellSingleLine extends TableCell {

	/**
	 * The constructor only forwards; the layout below is the sole difference.
	 */
	public CellSingleLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return ResourceIds3.app_tablecellasingleline;
	}

}

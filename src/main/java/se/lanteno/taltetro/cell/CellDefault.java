package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ResourceIds3;

/**
	Base table view cell
*/

public class CellDefault extends TableCell {

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public CellDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the layout resource sets this cell apart; nothing is styled here.
	 */
	@Override
	protected int getLayout() {
		return ResourceIds3.app_celldefault;
	}

}

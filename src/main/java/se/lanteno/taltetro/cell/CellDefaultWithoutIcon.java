package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ResourceIds3;

/**
	Base table view cell, without the icon
*/

public class CellDefaultWithoutIcon extends TableCell {

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public CellDefaultWithoutIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Identical to CellDefault except for the layout resource returned here.
	 */
	@Override
	protected int getLayout() {
		return ResourceIds3.app_celldefaultwithouticon;
	}

}

package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ResourceIds3;

/**
	Default table view cell used to display multiple length messages
*/

public class CenterCellInverse extends CenterTextCell {

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public CenterCellInverse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shares everything with CenterCell except this layout; both extend CenterTextCell.
	 */
	@Override
	protected int getLayout() {
		return ResourceIds3.app_tablecellcenterinverse;
	}

}

package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ResourceIds3;

/**
	Default table view cell used to display multiple length messages
*/

public class CenterCell extends CenterTextCell {

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public CenterCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * GridCellCenter inherits this layout along with the rest of CenterCell.
	 */
	@Override
	protected int getLayout() {
		return ResourceIds3.app_tablecellcenter;
	}

}

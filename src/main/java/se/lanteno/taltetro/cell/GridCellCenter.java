package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ResourceIds;
import app.core.Theme;
import app.core.ViewStyler;

/**
	Default collection view item used to display centered messages
*/

public class GridCellCenter extends CenterCell {

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public GridCellCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the layout inherited from CenterCell and swaps only the title and subtitle style keys
	 * for grid ones.
	 */
	@Override
	protected void applyTheme(Theme theme) {
		// Replaces the inherited styling with the grid-specific style keys.
		ViewStyler viewStyler = new ViewStyler(getContext(), theme, this);
        viewStyler.setTextStyle(ResourceIds.title, "centerGridTitle");
        viewStyler.setTextStyle(ResourceIds.subtitle, "centerGridSubtitle");
	}

}

/*
 * Callback that gets the Context before every UserProperties write or delete.
 */
package net.zenrifen.widgets.storage;

import android.content.Context;

public interface UpdateHandler {
	
	public void onUpdate(Context context);

}

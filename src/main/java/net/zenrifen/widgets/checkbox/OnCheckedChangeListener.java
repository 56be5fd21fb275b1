/*
 * Receives the view whose checked state changed, together with its new state.
 */
package net.zenrifen.widgets.checkbox;

import android.view.View;

public interface OnCheckedChangeListener {
  void onCheckedChanged(View v, boolean isChecked);
}

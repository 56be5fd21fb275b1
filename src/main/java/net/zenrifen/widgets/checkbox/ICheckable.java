/*
 * Adds variants of toggle and setChecked that can change state without notifying the listener.
 */
package net.zenrifen.widgets.checkbox;

import android.widget.Checkable;

public interface ICheckable extends Checkable {
  void toggle(boolean fireEvent);
  void setChecked(boolean checked, boolean fireEvent);
}

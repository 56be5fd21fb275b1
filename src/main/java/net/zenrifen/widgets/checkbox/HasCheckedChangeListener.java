/*
 * Marks views and managers that report checked-state changes to a listener.
 */
package net.zenrifen.widgets.checkbox;

public interface HasCheckedChangeListener {
  void setOnCheckedChangeListener(OnCheckedChangeListener listener);
}

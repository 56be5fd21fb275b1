/*
 * Groups checkable views so that, by default, checking one silently unchecks the others, and it
 * can optionally forbid unchecking the last checked one. Each added view reports its own change to
 * the manager. The manager corrects the other views with silent setChecked(..., false) calls, then
 * reports every resulting state to one outer listener. The multiCheck and atLeastOneChecked flags
 * are read on each change, so they can be set before or after views are added.
 */
package net.zenrifen.widgets.checkbox;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound needs three things: View to compare against the reported view, ICheckable for silent
 * state changes, and HasCheckedChangeListener so the manager can register itself on each view.
 */
public class CheckableManager<T extends View & ICheckable & HasCheckedChangeListener> implements HasCheckedChangeListener, OnCheckedChangeListener {
  private List<T> checkables;
  private OnCheckedChangeListener checkListener;
  private boolean multiCheck;
  /**
   * When true, an uncheck that would leave no view checked is reverted.
   */
  private boolean atLeastOneChecked;

  public void addChecked(T checkable) {
    addChecked(checkable, null);
  }

  public void addChecked(final T checkable, View matchingClickableView) {
    if (checkables == null) {
      checkables = new ArrayList<T>();
    }
    checkables.add(checkable);
    // This replaces any listener already set on the view, so outside code should listen on the
    // manager instead.
    checkable.setOnCheckedChangeListener(this);

    if (matchingClickableView != null) {
      // Clicking the companion view toggles the checkable with notification, so it takes the same
      // onCheckedChanged path as a direct click.
      matchingClickableView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          checkable.toggle();
        }
      });
    }
  }

  public void removeAll() {
    if (checkables != null) {
      checkables.clear();
    }
  }

  public boolean isMultiCheck() {
    return multiCheck;
  }

  public void setMultiCheck(boolean multiCheck) {
    this.multiCheck = multiCheck;
  }

  public boolean isAtLeastOneChecked() {
    return atLeastOneChecked;
  }

  public void setAtLeastOneChecked(boolean oneChecked) {
    this.atLeastOneChecked = oneChecked;
  }

  public List<T> getCheckables() {
    return checkables;
  }

  @Override
  public void onCheckedChanged(View checkableView, boolean isChecked) {
    // Example in single mode: A is checked and B is clicked. A is unchecked silently, then the
    // listener gets (A, false) and then (B, true).
    if (!multiCheck) {
      //allow only single check
      if (isChecked) {
        for (T checkable : checkables) {
          if (!checkable.equals(checkableView) && checkable.isChecked()) {
            //uncheck without notification
            checkable.setChecked(false, false);
            // The silent uncheck sent no event, so it is reported here so the outer listener still
            // sees A go off.
            fireChangedEvent(checkable, false);
          }
        }
        fireChangedEvent(checkableView, true);
      } else {
        if (atLeastOneChecked) {
          // Example: A is the only checked view and is clicked. Nothing else is checked, so A is
          // rechecked silently and the listener gets (A, true) instead of (A, false).
          if (!isAtLeastOneCheckedExcept(checkableView)) {
            //if all unchecked then check current
            ((ICheckable) checkableView).setChecked(true, false);
            fireChangedEvent(checkableView, true);
          } else {
            fireChangedEvent(checkableView, false);
          }
        } else {
          fireChangedEvent(checkableView, false);
        }
      }
    } else {
      if (!isChecked && atLeastOneChecked) {
        if (!isAtLeastOneCheckedExcept(checkableView)) {
          //all unchecked
          //ensure at least one checked
          ((ICheckable) checkableView).setChecked(true, false);
          fireChangedEvent(checkableView, true);
        } else {
          fireChangedEvent(checkableView, false);
        }
      } else {
        fireChangedEvent(checkableView, isChecked);
      }
    }
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener changeListener) {
    this.checkListener = changeListener;
  }

  private void fireChangedEvent(View v, boolean isChecked) {
    if (checkListener != null) {
      checkListener.onCheckedChanged(v, isChecked);
    }
  }

  private boolean isAtLeastOneCheckedExcept(View exceptView) {
    boolean result = false;
    for (T checkable : checkables) {
      if (!checkable.equals(exceptView) && checkable.isChecked()) {
        result = true;
        break;
      }
    }
    return result;
  }
}

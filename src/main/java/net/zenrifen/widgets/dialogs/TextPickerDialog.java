/*
 * Shows an AlertDialog holding a single text field, prefilled with the current value, with OK and
 * Cancel buttons. OK, or the keyboard's Done action, passes the field's text to the callback,
 * while Cancel cancels the dialog. The soft keyboard is raised just after show() and hidden in
 * onStop, so it does not stay up after the dialog closes.
 */
package net.zenrifen.widgets.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.zenrifen.widgets.R;

public class TextPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

  private OnTextSetListener callback;
  private final EditText editText;

  public TextPickerDialog(String currentValue, Context context, OnTextSetListener callback) {
    super(context);
    this.callback = callback;
    LayoutInflater inflater = LayoutInflater.from(context);
    // The view is inflated with a null parent because the dialog attaches it itself through
    // setView.
    View view = inflater.inflate(R.layout.text_picker_dialog, null);
    setView(view);

    editText = (EditText) view.findViewById(R.id.textPicker);
    if (currentValue != null) {
      editText.setText(currentValue);
    }
    setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), this);
    setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), this);

    editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    // With IME_ACTION_DONE set, the keyboard's action key offers Done, which the listener below
    // handles.
    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    editText.setImeActionLabel(context.getString(R.string.keyboardDone), EditorInfo.IME_ACTION_DONE);

    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          // Done reuses the OK path. dismiss() is needed here because only a real dialog button
          // closes the dialog on its own.
          onClick(TextPickerDialog.this, BUTTON_POSITIVE);
          dismiss();
          return true;
        }
        return false;
      }
    });
  }

  public void setTextColor(int color) {
    editText.setTextColor(color);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case TextPickerDialog.BUTTON_POSITIVE:
        if (callback != null) {
          // Focus is cleared before the text is read; with no callback, the text is not read at
          // all.
          editText.clearFocus();
          callback.onTextSet(editText.getText().toString());
        }
        break;
      case TextPickerDialog.BUTTON_NEGATIVE:
        // cancel() also runs any cancel listener set on the dialog before dismissing it.
        cancel();
        break;
    }
  }

  @Override
  protected void onStop() {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // onStop runs when the dialog is dismissed, so every closing path hides the keyboard.
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    super.onStop();
  }

  @Override
  public void show() {
    super.show();
    // Show the soft keyboard for editText shortly after the dialog appears.
    editText.postDelayed(new Runnable() {
      public void run() {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editText, 0);
      }
    }, 50);
  }

  public void showSoftKeyboard(View view) {
    // The keyboard is forced open only if the view actually takes focus.
    if (view.requestFocus()) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
  }

  public interface OnTextSetListener {
    void onTextSet(String text);
  }

}

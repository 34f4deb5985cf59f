/*
 * Helpers that put focus and the soft keyboard on an input field. focusFirstEmptyField walks the
 * views in array order and gives the first EditText with no text to showKeyboard.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class InputFocus {

  public static void focusFirstEmptyField(View[] views) {
    // Views that are not EditText are skipped, and the loop stops at the first empty field. If
    // every field has text, nothing is focused.
    for (int i = 0; i < views.length; i++) {
      if (views[i] instanceof EditText) {
        EditText editText = (EditText) views[i];
        if (editText.getText().toString().length() == 0) {
          showKeyboard(editText);
          break;
        }
      }
    }
  }

  public static void showKeyboard(final EditText editText) {
    // Posting moves the focus and keyboard request onto the view's message queue, so it runs later
    // on the UI thread and not during the caller's frame.
    editText.post(new Runnable() {
      @Override
      public void run() {
        // The field takes focus first: the keyboard is given only to the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      }
    });
  }

}

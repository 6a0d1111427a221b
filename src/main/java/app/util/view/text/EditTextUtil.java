package app.util.view.text;

import android.widget.EditText;

/**
 * Reads the text of an input field.
 */
public class EditTextUtil {

    /** The field's text, "" for a missing field. */
    public static String getText(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString();
    }
}

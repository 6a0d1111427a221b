package com.syledor.tapatalkpro.view.ValidateEditText;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Input field that checks its own text with a TextValidator: while typing when check-in-editing
 * is on (reported with true), and when it loses focus (reported with false). The last result is
 * kept until the text changes or a screen sets another (e.g. after a remote check).
 */
public class AutoValidateEditText extends AppCompatAutoCompleteTextView {

    public interface ValidationListener {
        void onValidated(AutoValidateEditText view, TextValidator.Result result, boolean inEditing);
    }

    private TextValidator.Type validatorType = TextValidator.Type.USERNAME_TID;
    private TextValidator.Result result = TextValidator.Result.NAN;
    private ValidationListener callback;
    private boolean checkInEditing = false;
    private boolean autoCheck = false;

    public AutoValidateEditText(Context context) {
        this(context, null);
    }

    public AutoValidateEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public AutoValidateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                result = TextValidator.Result.NAN;
                if (checkInEditing) {
                    validate(true);
                }
            }
        });
    }

    public void setValidatorType(TextValidator.Type type) {
        validatorType = type;
    }

    public void setCallback(ValidationListener callback) {
        this.callback = callback;
    }

    public void setCheckInEditing(boolean checkInEditing) {
        this.checkInEditing = checkInEditing;
    }

    /** When on, the text there is now is checked at once. */
    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
        if (autoCheck && getText().length() > 0) {
            validate(false);
        }
    }

    public TextValidator.Result getResult() {
        return result;
    }

    public void setResult(TextValidator.Result result) {
        this.result = result;
    }

    /** Checks the text, keeps the result and tells the listener. */
    public TextValidator.Result validate(boolean inEditing) {
        result = TextValidator.validate(validatorType, getText());
        if (callback != null) {
            callback.onValidated(this, result, inEditing);
        }
        return result;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused && (autoCheck || checkInEditing)) {
            validate(false);
        }
    }
}

/*
 * Relays each validation result from an AutoValidateEditText to
 * BindTidFragment.onValidationResult, passing the field, its result and the validity flag through
 * unchanged.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;

class ValidateCallback implements AutoValidateEditText.ValidationListener {
    final BindTidFragment owner;
    ValidateCallback(BindTidFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onValidated(AutoValidateEditText editText, TextValidator.Result results, boolean isValidate) {
        owner.onValidationResult(editText, results, isValidate);
    }
}

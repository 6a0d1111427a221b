/*
 * Adapts AutoValidateEditText validation events for an OnboardingLoginFragment.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;

class ValidationCallback implements AutoValidateEditText.ValidationListener {

    final OnboardingLoginFragment owner;

    ValidationCallback(OnboardingLoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onValidated(AutoValidateEditText view, TextValidator.Result result, boolean finalCheck) {
        // Forwards the view, result and finalCheck unchanged, so one owner method handles every
        // field this listener is attached to.
        owner.validateInput(view, result, finalCheck);
    }
}

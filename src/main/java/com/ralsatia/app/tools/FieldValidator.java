package com.ralsatia.app.tools;

import android.util.Patterns;
import android.widget.EditText;

import com.ralsatia.app.R;

/**
 * Checks form fields. A field that fails gets its error text set, a field that passes gets its
 * error cleared; every field given is checked, so all errors show at once.
 */
public class FieldValidator {

    /**
     * True when every field has some text (spaces alone do not count).
     */
    public static boolean areCorrectFields(EditText... fields) {
        // With a minimum of 1, the length error can never show: any text that is not empty after
        // trimming passes.
        return areCorrectFields(1, fields);
    }

    /**
     * True when every field has at least minLength characters, spaces at the ends not counted.
     */
    public static boolean areCorrectFields(int minLength, EditText... fields) {
        boolean correct = true;
        // There is no early return, so every field gets its error set or cleared even after one
        // fails.
        for (EditText field : fields) {
            // The text is trimmed before both checks, so "  ab  " counts as 2 characters against
            // minLength.
            String text = field.getText().toString().trim();
            if (text.isEmpty()) {
                field.setError(field.getContext().getString(R.string.field_required));
                correct = false;
            } else if (text.length() < minLength) {
                field.setError(field.getContext().getString(R.string.field_min_length, minLength));
                correct = false;
            } else {
                field.setError(null);
            }
        }
        return correct;
    }

    /**
     * True when the field holds an e-mail address.
     */
    public static boolean isValidEmail(EditText email) {
        String text = email.getText().toString().trim();
        if (text.isEmpty()) {
            email.setError(email.getContext().getString(R.string.email_required));
            return false;
        }
        // The match is made on the trimmed text, so spaces around the address do not fail the
        // check.
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            email.setError(email.getContext().getString(R.string.email_invalid));
            return false;
        }
        email.setError(null);
        return true;
    }

    /**
     * True when a password was typed and its confirmation is the same text.
     */
    public static boolean areSamePasswords(EditText password, EditText confirmPassword) {
        // Passwords are not trimmed: leading or trailing spaces count and must match exactly.
        if (password.getText().toString().isEmpty()) {
            password.setError(password.getContext().getString(R.string.password_required));
            return false;
        }
        // The confirmation's error is touched only past this point, so an empty password leaves
        // its earlier error as it was.
        password.setError(null);
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(confirmPassword.getContext().getString(R.string.password_not_match));
            return false;
        }
        confirmPassword.setError(null);
        return true;
    }
}

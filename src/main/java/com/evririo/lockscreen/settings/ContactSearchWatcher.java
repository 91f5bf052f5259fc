package com.evririo.lockscreen.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-queries the contact list of a ContactPickerDialog with the typed text.
 */
class ContactSearchWatcher implements TextWatcher {
    final ContactPickerDialog dialog;
    final ContactPickerDialog.ContactAdapter adapter;

    ContactSearchWatcher(ContactPickerDialog dialog, ContactPickerDialog.ContactAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

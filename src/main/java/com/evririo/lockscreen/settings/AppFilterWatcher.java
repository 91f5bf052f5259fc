package com.evririo.lockscreen.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the app list of an AppSelectDialog by the typed text.
 */
class AppFilterWatcher implements TextWatcher {
    final AppSelectDialog dialog;
    final AppSelectDialog.AppListAdapter adapter;

    AppFilterWatcher(AppSelectDialog dialog, AppSelectDialog.AppListAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        adapter.setFilterText(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

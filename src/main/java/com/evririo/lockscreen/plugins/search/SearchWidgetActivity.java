package com.evririo.lockscreen.plugins.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;

/**
 * The search box that the lock-screen search widget opens (extra borders_color). A query opens
 * the provider's search URL in the browser.
 */
public class SearchWidgetActivity extends Activity implements TextView.OnEditorActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_search_widget_layout);
        findViewById(R.id.search_box_borders).setBackgroundColor(
                getIntent().getIntExtra("borders_color", 0xff808080));
        final EditText searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.setHint(SearchProvider.getInstance(this).getHint());
        searchBox.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final String query = v.getText().toString().trim();
        if (query.length() == 0) {
            return false;
        }
        search(query);
        return true;
    }

    /**
     * Opens the provider's URL with the query in place of its __search_term__ marker.
     */
    void search(String query) {
        final String url = SearchProvider.getInstance(this).getSearchUrl()
                .replace("__search_term__", Uri.encode(query));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        setResult(RESULT_OK);
        finish();
    }
}

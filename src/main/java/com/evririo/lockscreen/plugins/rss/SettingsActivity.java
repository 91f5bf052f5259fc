package com.evririo.lockscreen.plugins.rss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssFeedManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one RSS drawer (extra drawer_id): its feeds, switched on and off, and a button
 * (extra show_load_button) that loads them now.
 */
public class SettingsActivity extends Activity implements RssFeedManager.ChangeListener, Runnable,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private RssFeedManager feedManager;
    private ListView feedList;
    private List<RssPlugin> feeds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_rss_properties_activity);
        setTitle(R.string.title_activity_rss_list);
        feedManager = new RssFeedManager(this, getIntent().getIntExtra("drawer_id", 0));

        feedList = (ListView) findViewById(R.id.list);
        feedList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        feedList.setOnItemClickListener(this);

        final View loadButton = findViewById(R.id.load_more_plugins);
        loadButton.setVisibility(getIntent().getBooleanExtra("show_load_button", false) ? View.VISIBLE : View.GONE);
        loadButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        feedManager.addListener(this);
        run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        feedManager.removeListener(this);
    }

    /**
     * Called on the feed executor when the feeds change.
     */
    @Override
    public void onChange() {
        runOnUiThread(this);
    }

    /**
     * Shows the drawer's feeds, each checked while enabled.
     */
    @Override
    public void run() {
        feeds = feedManager.getFeeds();
        final List<String> titles = new ArrayList<>();
        for (RssPlugin feed : feeds) {
            titles.add(feed.getTitle());
        }
        feedList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        for (int i = 0; i < feeds.size(); i++) {
            feedList.setItemChecked(i, feeds.get(i).isEnabled());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        feeds.get(position).setEnabled(feedList.isItemChecked(position));
    }

    /**
     * Loads the drawer's enabled feeds now; their screens show the result.
     */
    @Override
    public void onClick(View v) {
        for (RssPlugin feed : feeds) {
            if (feed.isEnabled()) {
                feed.refresh();
            }
        }
    }
}

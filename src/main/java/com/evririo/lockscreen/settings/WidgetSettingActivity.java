/*
 * Screen for adjusting the text-size percentages of widgets. onCreate takes the widget list from
 * BatteryListener, drops entries that are not scalable, and copies each widget's current percent
 * into widgetSizes, indexed like the list. Each row's minus and plus buttons edit widgetSizes,
 * clamped between 0 and the widget's limit, and add the widget's name to changedWidgetNames.
 * Holding a button schedules repeated steps through a Handler until the touch ends. The done and
 * reset buttons get listener classes that receive this activity or the adapter, and widgetSizes is
 * kept across recreation.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.searchwidget.BaseWidget;
import com.evririo.lockscreen.searchwidget.BatteryListener;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WidgetSettingActivity extends Activity {
    List<BaseWidget> widgetList;
    AnalyticsTracker statistics = null;
    /**
     * Names of widgets whose size was edited; because it is a set, repeated edits to one widget
     * add a single entry.
     */
    Set<String> changedWidgetNames = new HashSet<String>();
    /**
     * Parallel to widgetList: index i holds the pending percent for widget i.
     */
    int[] widgetSizes;

    /**
     * Requires widgetSizes to have the same length as widgetList. It overwrites any edits with the
     * widgets' current values.
     */
    final void readWidgetSizes() {
        for (int i = 0; i < widgetList.size(); ++i) {
            BaseWidget w = widgetList.get(i);
            widgetSizes[i] = w.getTextSizePercent();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_widget_size_layout);
        ListView listView = (ListView) findViewById(R.id.widget_resize_list_view_id);
        WidgetSizeAdapter adapter = null;

        widgetList = BatteryListener.getWidgets();
        // With no widget list, the screen closes at once with RESULT_OK.
        if (widgetList == null) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // remove non-scalable widgets
            for (Iterator<BaseWidget> i = widgetList.iterator(); i.hasNext();) {
                BaseWidget w = i.next();
                if (!w.isScalable()) {
                    i.remove();
                }
            }

            adapter = new WidgetSizeAdapter(this, widgetList);
            listView.setAdapter(adapter);

            Button doneB = (Button) findViewById(R.id.button_done_id);
            Button resetB = (Button) findViewById(R.id.button_reset_id);

            statistics = AnalyticsTracker.getInstance(this);

            doneB.setOnClickListener(new WidgetSaveClickListener(this));
            resetB.setOnClickListener(new WidgetResetClickListener(this, adapter));

            // Allocated after filtering, so array positions match the adapter rows.
            widgetSizes = new int[widgetList.size()];
            readWidgetSizes();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already filled the array; this replaces it with the saved values, so edits
        // survive recreation.
        widgetSizes = savedInstanceState.getIntArray("sizeArray");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putIntArray("sizeArray", widgetSizes);
        super.onSaveInstanceState(outState);
    }

    class WidgetSizeAdapter extends ArrayAdapter<BaseWidget> {

        private Context mContext;
        private List<BaseWidget> widgetList;

        public WidgetSizeAdapter(Context context, List<BaseWidget> list) {
            super(context, R.layout.ct_widget_size_item, list);
            mContext = context;
            widgetList = list;
        }

        /**
         * Each button is tagged with its row position and the size label, so the shared listener
         * knows which entry to change and which text to update.
         */
        @Override
        public View getView(final int position, View convertableView, final ViewGroup parent) {
            String widgetName = widgetList.get(position).getName();

            if (widgetName == null) {
                widgetName = "";
            }

            if (convertableView == null) {
                LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                convertableView = inflator.inflate(R.layout.ct_widget_size_item, null);
            }

            final TextView tvWidgetName = (TextView) convertableView.findViewById(R.id.widget_name_id);
            final TextView tvWidgetSize = (TextView) convertableView.findViewById(R.id.widget_sizee_id);

            tvWidgetName.setText(widgetName);
            tvWidgetSize.setText(widgetSizes[position] + "%");

            final ImageButton minus = (ImageButton) convertableView.findViewById(R.id.pref_btn_left);
            final ImageButton plus = (ImageButton) convertableView.findViewById(R.id.pref_btn_right);
            // A new listener, each with its own Handler, is created on every getView call.
            final ResizeButtonListener listener = new ResizeButtonListener();

            minus.setOnClickListener(listener);
            plus.setOnClickListener(listener);
            minus.setOnLongClickListener(listener);
            minus.setOnTouchListener(listener);
            plus.setOnLongClickListener(listener);
            plus.setOnTouchListener(listener);
            minus.setTag(Integer.valueOf(position));
            plus.setTag(Integer.valueOf(position));
            minus.setTag(R.id.widget_sizee_id, tvWidgetSize);
            plus.setTag(R.id.widget_sizee_id, tvWidgetSize);

            return convertableView;
        }

        final class ResizeButtonListener implements View.OnClickListener, View.OnLongClickListener,
                View.OnTouchListener {
            // For hold-to-change mode
            Handler mHandler = new WidgetClickHandler(this);

            private ResizeButtonListener() {
            }

            /**
             * Posts message 0 carrying the pressed button to the WidgetClickHandler after 100 ms.
             */
            final void scheduleRepeat(View v) {
                Message msg = mHandler.obtainMessage(0, v);
                mHandler.sendMessageDelayed(msg, 100);
            }

            @Override
            public void onClick(final View v) {
                Integer position = (Integer) v.getTag();
                TextView tvWidgetSize = (TextView) v.getTag(R.id.widget_sizee_id);
                // Reads the pending value, not the widget's, so each step builds on earlier edits.
                int size = widgetSizes[position];
                int btn_id = v.getId();
                if (btn_id == R.id.pref_btn_left) {
                    --size;
                } else if (btn_id == R.id.pref_btn_right) {
                    ++size;
                }
                // upper bound: the widget's scale factor in percent, at most 200
                int maxSize = Math.min(200, (int) (widgetList.get(position).getScaleFactor() * 100));
                // Minus at 0 stays at 0. With a scale factor of 1.5 the limit is 150, so plus at
                // 150 stays at 150; a factor of 3 is capped at 200.
                if (size <= 0) {
                    size = 0;
                } else if (size > maxSize) {
                    size = maxSize;
                }
                // regardless of which button was clicked, mark the widget as changed
                changedWidgetNames.add(widgetList.get(position).getName());
                widgetSizes[position] = size;

                tvWidgetSize.setText(size + "%");
            }

            /**
             * Returning true consumes the long press, so no click fires on release; the steps then
             * come from the scheduled message.
             */
            @Override
            public boolean onLongClick(View v) {
                scheduleRepeat(v);
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Up or cancel removes pending message 0, which ends hold mode. Returning false
                // leaves normal click and long-click detection to the view.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeMessages(0);
                        break;
                }

                return false;
            }
        }
    }
}

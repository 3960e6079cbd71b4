/*
 * Adapts a list of TraceRecord objects for a ListView-style widget. Each row shows the record's
 * end time and its toString summary, and inflated rows are reused through a holder kept in the
 * view's tag.
 */
package app.trace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.org.nordevia.fast.R;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    public List<TraceRecord> records;
    public Context context;

    public RecordAdapter(Context context, List<TraceRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null. It is read live, so changes to it
        // show after the widget refreshes.
        return records.size();
    }

    @Override
    public Object getItem(int index) {
        return records.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row id is just the position, so ids change when records are inserted or removed.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder stored
        // in the tag gives the same two TextViews without another lookup.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.recorditem, null);
            viewHolder.dateView = convertView
                    .findViewById(R.id.date);
            viewHolder.recordView = convertView
                    .findViewById(R.id.record);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TraceRecord record = records.get(index);
        viewHolder.dateView.setText(record.getEndTime());
        // Shows the summary from TraceRecord.toString, e.g. "recordSize:3, distance:120m,
        // duration:60s".
        viewHolder.recordView.setText(record.toString());
        return convertView;
    }

    public class ViewHolder {
        public TextView dateView;
        public TextView recordView;
    }
}

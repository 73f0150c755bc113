/*
 * Feeds a list widget one row per bulletin from the list given at construction. getView reuses a
 * recycled row when the framework passes one, otherwise it inflates the bulletin row layout, then
 * fills the row's two text views from the bulletin at that position.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.fsfbase.beans.BulletinBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

/**
 * The bulletin list: title and date of each bulletin.
 */
public class BulletinAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<BulletinBeans> bulletins;

    public BulletinAdapter(Activity activity, ArrayList<BulletinBeans> bulletins) {
        this.activity = activity;
        this.bulletins = bulletins;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return bulletins == null ? 0 : bulletins.size();
    }

    @Override
    public Object getItem(int position) {
        return bulletins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.bulletin_item, parent, false);
        BulletinBeans bulletin = bulletins.get(position);
        ((TextView) row.findViewById(R.id.tv_bulletin_title)).setText(bulletin.getTitle());
        ((TextView) row.findViewById(R.id.tv_bulletin_date)).setText(bulletin.getDateTimeZone());
        return row;
    }
}

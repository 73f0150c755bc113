/*
 * Backs a grid of students: each cell shows the student's photo, loaded through Glide, and the
 * student's name. The adapter keeps the caller's list itself, not a copy, so getCount and getView
 * read whatever that list holds when they are called.
 */
package app.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;

import app.ids.DrawableRes;
import app.ids.LayoutRes;
import app.ids.ResourceIdsFive;

import java.util.ArrayList;

public class StudentGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<StudentBeans> students;
    private final LayoutInflater inflater;

    public StudentGridAdapter(Context context, ArrayList<StudentBeans> students) {
        this.context = context;
        this.students = students;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the StudentBeans, so callers get an Integer back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new item view is inflated on both branches: unattached with a null parent when
        // convertView is null, otherwise against parent without attaching it.
        if (convertView == null)
            convertView = inflater.inflate(LayoutRes.STUDENT_ITEM, null);
        else
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(LayoutRes.STUDENT_ITEM, parent, false);

        ImageView cell = (ImageView) convertView.findViewById(ResourceIdsFive.idPhoto);
        String photo = students.get(position).getPhoto();
        // Shows the placeholder while loading, center-crops, then rounds the corners with radius
        // 20 and cross-fades the image in.
        Glide.with(context).load(photo).placeholder(DrawableRes.PLACEHOLDER).transform(new CenterCrop(), new RoundedCorners(20)).transition(DrawableTransitionOptions.withCrossFade()).into(cell);

        TextView text = (TextView) convertView.findViewById(ResourceIdsFive.idName);
        text.setText(students.get(position).getName());
        // Keeps each name on a single line so cells stay the same height.
        text.setLines(1);
        return convertView;

    }


}

/*
 * Builds an item view holding a title, an optional banner and the student grid, and fills the grid
 * when students are given. createItemView must run before showStudents, because only
 * createItemView sets the grid view that showStudents fills. Each call to createItemView replaces
 * the grid view and banner controller kept from the previous call, so later calls act on the
 * newest view.
 */
package app.students;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;

import java.util.ArrayList;

import app.student.StudentGridAdapter;
import app.banner.BannerController;
import app.ids.LayoutRes;
import app.ids.StringRes;
import app.ids.ViewIds;

/**
 * Encapsula o painel do grid de alunos.
 */
public class StudentGridPanel {

    private final Activity activity;
    private GridView gridView;
    private BannerController bannerController;

    public StudentGridPanel(Activity activity) {
        this.activity = activity;
    }

    public void showStudents(ArrayList<StudentBeans> students) {
        gridView.setAdapter(new StudentGridAdapter(activity, students));
    }

    public View createItemView(LayoutInflater inflater, ViewGroup container,
                               int position, AdapterView.OnItemClickListener listener) {
        View view = inflater.inflate(LayoutRes.itemLayout, container, false);
        TextView textView = (TextView) view.findViewById(ViewIds.titleText);

        // Position 0 gets its own title string, and every other position shares a second one.
        if (position == 0) {
            textView.setText(activity.getString(StringRes.titleFirstPosition));
        } else {
            textView.setText(activity.getString(StringRes.titleOtherPositions));
        }

        ImageView imageView = (ImageView) view.findViewById(ViewIds.bannerImage);
        // The controller is created only when banners are enabled, so loadBanner does nothing
        // otherwise.
        if (BannerController.isBannerEnabled()) {
            bannerController = new BannerController(activity, imageView);
            bannerController.showOrFetchBanner();
        }

        gridView = (GridView) view.findViewById(ViewIds.studentGrid);
        // The listener is attached to the grid of the newest view only.
        gridView.setOnItemClickListener(listener);
        return view;
    }

    public void loadBanner() {
        if (bannerController != null) {
            bannerController.showOrFetchBanner();
        }
    }
}

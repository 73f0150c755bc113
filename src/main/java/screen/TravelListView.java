/*
 * Holds the views of the school bus screen for SchoolBusFragment, which drives it. createView must
 * run first, because every other method uses the views it finds, and it leaves the screen in the
 * loading state. The fragment then supplies the adapter, toggles the empty note and the loading
 * bar, and shows messages. A message's retry action calls back into the fragment's reloadTravels.
 */
package screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfpasb.R;

import schoolbus.travel.SchoolBusFragment;
import schoolbus.travel.TravelCardAdapter;

/**
 * The school bus screen: the travel cards, a note when there is none, and a loading bar.
 */
public class TravelListView {
    private final FragmentActivity activity;
    private final SchoolBusFragment fragment;
    private View root;
    private RecyclerView list;
    private TextView emptyText;
    private ProgressBar progressBar;

    public TravelListView(FragmentActivity activity, SchoolBusFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.schoolbus_travels, container, false);
        list = root.findViewById(R.id.rv_travels);
        // LinearLayoutManager lays the cards out in a vertical list by default.
        list.setLayoutManager(new LinearLayoutManager(activity));
        emptyText = root.findViewById(R.id.tv_emptyTravels);
        progressBar = root.findViewById(R.id.progressBar);
        // The loading bar stays visible until the fragment turns it off.
        setLoading(true);
        return root;
    }

    public void setAdapter(TravelCardAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setEmpty(boolean empty) {
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** A Snackbar with the message; a non-empty action text offers to load the travels again. */
    public void showMessage(String message, String action, int duration) {
        Snackbar snackbar = Snackbar.make(root, message, duration);
        // A null or empty action text shows a plain message with no button.
        if (action != null && !action.equals("")) {
            snackbar.setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.reloadTravels();
                }
            });
        }
        snackbar.show();
    }

    /** Draws the cards again (times and statuses may have changed while away). */
    public void refresh() {
        // Does nothing until an adapter is set, so calling refresh before setAdapter is harmless.
        if (list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
    }
}

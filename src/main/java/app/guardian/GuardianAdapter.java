/*
 * Binds a list of guardian beans to list rows, one row per bean, showing the name, doc and email
 * and a profile photo. Each row's layout depends on the bean's photo status and on the adapter's
 * mode. The add-photo button starts AddPhotoGuardian. The unlink button asks an AuthorizeListener
 * first and, only if the listener accepts, swaps itself for a tinted progress bar. The list is
 * held by reference, so changes the owner makes to it show up on the next getView.
 */
package app.guardian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galraria.fsf_library.Beans.Beans.GuardianBeans;
import com.galraria.fsf_library.Screens.Authorizations.AddPhotoGuardian.View.AddPhotoGuardian;
import com.solranor.fsfbase.util.FontAwesomeTextView;

import java.util.ArrayList;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.ids.ColorRes;
import app.ids.DrawableRes;
import app.ids.LayoutRes;
import app.ids.ResourceIdsFive;

/**
 * The row count always comes from the live size of the list passed to the constructor.
 */
public class GuardianAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<GuardianBeans> guardians;
    private final LayoutInflater inflater;
    private final AuthorizeListener listener;
    /**
     * A mode of 2 hides the status layout on every row (see getView); other values leave that to
     * the guardian ID check.
     */
    private final int mode;

    public GuardianAdapter(Context context, ArrayList<GuardianBeans> guardians, AuthorizeListener listener, int mode) {
        super();
        this.context = context;
        this.guardians = guardians;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return this.guardians.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Both branches return a newly inflated guardianItem row, so every binding below starts
        // from the layout's own visibilities, not from a recycled row's state.
        if (convertView == null) {
            convertView = this.inflater.inflate(LayoutRes.guardianItem, null);
        } else {
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(LayoutRes.guardianItem, parent, false);
        }

        TextView mTextViewGuardianName = convertView.findViewById(ResourceIdsFive.guardianName);
        mTextViewGuardianName.setText(this.guardians.get(position).getName());

        TextView mTextViewGuardianDoc = convertView.findViewById(ResourceIdsFive.guardianDoc);
        mTextViewGuardianDoc.setText(this.guardians.get(position).getDoc());

        TextView mTextViewGuardianEmail = convertView.findViewById(ResourceIdsFive.guardianEmail);
        mTextViewGuardianEmail.setText(this.guardians.get(position).getEmail());

        ImageButton imageButton = convertView.findViewById(ResourceIdsFive.addPhotoButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, AddPhotoGuardian.class);
                context.startActivity(in);
            }
        });

        ImageView mImageViewProfile = convertView.findViewById(ResourceIdsFive.profileImage);
        TextView mTextViewTitleProfilePhoto = convertView.findViewById(ResourceIdsFive.photoTitle);
        TextView mTextViewSubTitleProfilePhoto = convertView.findViewById(ResourceIdsFive.photoSubtitle);

        // The photo status picks one of three layouts. With -1 or 1 the photo, email and doc are
        // shown. With 2 the photo and subtitle are shown but email and doc are hidden. Any other
        // value, for example 0, shows only the add-photo button and title and hides the photo.
        if (this.guardians.get(position).getStatusPhoto() == -1 || this.guardians.get(position).getStatusPhoto() == 1) {
            mImageViewProfile.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.GONE);
            mTextViewTitleProfilePhoto.setVisibility(View.GONE);
            mTextViewSubTitleProfilePhoto.setVisibility(View.GONE);
            mTextViewGuardianEmail.setVisibility(View.VISIBLE);
            mTextViewGuardianDoc.setVisibility(View.VISIBLE);
        } else if (this.guardians.get(position).getStatusPhoto() == 2) {
            imageButton.setVisibility(View.GONE);
            mTextViewTitleProfilePhoto.setVisibility(View.GONE);
            mImageViewProfile.setVisibility(View.VISIBLE);
            mTextViewSubTitleProfilePhoto.setVisibility(View.VISIBLE);
            mTextViewGuardianEmail.setVisibility(View.GONE);
            mTextViewGuardianDoc.setVisibility(View.GONE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
            mTextViewTitleProfilePhoto.setVisibility(View.VISIBLE);
            mImageViewProfile.setVisibility(View.GONE);
            mTextViewSubTitleProfilePhoto.setVisibility(View.GONE);
            mTextViewGuardianEmail.setVisibility(View.GONE);
            mTextViewGuardianDoc.setVisibility(View.GONE);
        }

        // A bean bitmap, when present, is loaded in place of the photo value. Both paths use the
        // same placeholder, center crop and cross-fade, so only the source differs.
        if (this.guardians.get(position).getBmp() != null) {
            Glide.with(context).load(guardians.get(position).getBmp()).placeholder(DrawableRes.profilePlaceholder).transform(new CenterCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(mImageViewProfile);
        } else {
            Glide.with(context).load(guardians.get(position).getPhoto()).placeholder(DrawableRes.profilePlaceholder).transform(new CenterCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(mImageViewProfile);
        }

        // The logged user is fetched from the session twice here and again below; each call goes
        // through getOrLoadUser.
        String data = " ID = " + this.guardians.get(position).getId() + " Name " + this.guardians.get(position).getName()
                + " User ID  = " + AppSession.getInstance().getOrLoadUser(context).getUserID() + " Guardian ID = " + AppSession.getInstance().getOrLoadUser(context).getGuardianID();
        AppLogger.logVerbose(LogTags.getAppName(), " See Data = " + data);

        LinearLayout mLinearLayoutStatus = convertView.findViewById(ResourceIdsFive.statusLayout);
        // The status layout is hidden for the row whose ID equals the logged user's guardian ID,
        // or for every row in mode 2. It is never set visible here, because each row is freshly
        // inflated above.
        if (this.guardians.get(position).getId().equals(AppSession.getInstance().getOrLoadUser(context).getGuardianID()) || mode == 2) {
            mLinearLayoutStatus.setVisibility(View.GONE);
        }

        FontAwesomeTextView unlinkButton = convertView.findViewById(ResourceIdsFive.unlinkButton);
        unlinkButton.setTag(position);
        // The listener uses the captured final position, not the tag.
        unlinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.logVerbose(LogTags.getAppName(), "Position = " + position);
                // The button's parent is handed to the listener as the header view, and the
                // progress bar is looked up inside it, so unlinkProgress must sit in that same
                // parent.
                View parentView = (View) v.getParent();
                // Only when the listener returns true does the row switch state. With
                // KinshipFragment that means no other unlink was pending. A false return leaves
                // the button visible.
                if (listener.onAuthorize(parentView, position)) {
                    ProgressBar linearProgressBar = parentView.findViewById(ResourceIdsFive.unlinkProgress);
                    linearProgressBar.getIndeterminateDrawable()
                            .setColorFilter(LogTags.getColorCompat(context, ColorRes.progressColor), PorterDuff.Mode.SRC_IN);
                    linearProgressBar.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                }
            }
        });

        return convertView;
    }

    /**
     * Callback for the unlink button: true means the request was taken and the row should show
     * progress, false means leave the row unchanged.
     */
    public interface AuthorizeListener {

        boolean onAuthorize(View headerView, int position);
    }
}

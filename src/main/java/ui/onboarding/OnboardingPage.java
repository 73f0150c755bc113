/*
 * Builds a two-page onboarding view and keeps two tab buttons in step with a ViewPager. createView
 * inflates the layout, colours the status bar, shows the banner when it is enabled, decides
 * whether the start buttons are visible and wires up the pager and buttons, starting with the up
 * tab selected. After that, both a page change and a tab choice end in selectTab, which moves the
 * pager only when asked and swaps the selected and unselected styles. createView must run before
 * selectTab, getPager or setAdapter, since the pager and buttons are null until then.
 */
package ui.onboarding;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.galraria.fsf_library.Beans.Beans.UserBeans;

import app.banner.BannerController;
import app.core.AppSession;
import app.core.LogTags;
import app.ids.R;

import ui.pager.OnboardingPagerAdapter;

public class OnboardingPage {

    private final Activity activity;
    private ViewPager pager;
    private Button upButton;
    private Button downButton;
    private BannerController presenter;

    public OnboardingPage(Activity activity) {
        this.activity = activity;
    }

    public void selectTab(int selectedId, boolean withAnimation) {
        // Only the two tab button ids have an effect, and any other id leaves the pager and both
        // buttons unchanged; the down tab maps to page 1 and the up tab to page 0.
        if (selectedId == R.id.onboarding_down_button) {
            // With withAnimation false only the buttons are restyled; the page listener passes
            // false because the pager is already on the selected page.
            if (withAnimation)
                pager.setCurrentItem(1);
            upButton.setBackground(activity.getResources().getDrawable(R.drawable.onboarding_menu_unselected));
            upButton.setTextColor(activity.getResources().getColorStateList(R.color.colorTextOnPrimary));
            downButton.setBackground(activity.getResources().getDrawable(R.drawable.onboarding_menu_selected));
            downButton.setTextColor(activity.getResources().getColorStateList(R.color.colorTextOnPrimaryDark));
        } else if (selectedId == R.id.onboarding_up_button) {
            if (withAnimation)
                pager.setCurrentItem(0);
            upButton.setBackground(activity.getResources().getDrawable(R.drawable.onboarding_menu_selected));
            upButton.setTextColor(activity.getResources().getColorStateList(R.color.colorTextOnPrimaryDark));
            downButton.setBackground(activity.getResources().getDrawable(R.drawable.onboarding_menu_unselected));
            downButton.setTextColor(activity.getResources().getColorStateList(R.color.colorTextOnPrimary));
        }
    }

    public ViewPager getPager() {
        return pager;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, View.OnClickListener onClickOption) {
        View rootView = inflater.inflate(R.layout.onboarding_activity, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(LogTags.getColorCompat(activity, R.color.colorAccent));
        }

        ImageView bannerImageView = rootView.findViewById(R.id.bannerImageView);
        if (BannerController.isBannerEnabled()) {
            presenter = new BannerController(activity, bannerImageView);
            presenter.showOrFetchBanner();
        }

        LinearLayout buttonConfirm = rootView.findViewById(R.id.onboarding_start_buttons);
        UserBeans user = AppSession.getInstance().getUser();
        // The start buttons show only when getAllowParentsWalkingDriving is nonzero and
        // getIsCovidFree is not 1; every other combination removes them from the layout.
        if (user.getSettings().getAllowParentsWalkingDriving() != 0 && user.getSettings().getIsCovidFree() != 1)
            buttonConfirm.setVisibility(View.VISIBLE);
        else
            buttonConfirm.setVisibility(View.GONE);

        pager = rootView.findViewById(R.id.onboarding_view_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page other than 1, including 0, selects the up tab.
                selectTab(position == 1 ? R.id.onboarding_down_button : R.id.onboarding_up_button, false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        upButton = rootView.findViewById(R.id.onboarding_up_button);
        upButton.setOnClickListener(onClickOption);

        downButton = rootView.findViewById(R.id.onboarding_down_button);
        downButton.setOnClickListener(onClickOption);

        // Starts with the up tab styled as selected, matching page 0, which the pager shows first.
        upButton.setBackground(activity.getResources().getDrawable(R.drawable.onboarding_menu_selected));
        upButton.setTextColor(activity.getResources().getColorStateList(R.color.colorTextOnPrimaryDark));
        downButton.setBackground(activity.getResources().getDrawable(R.drawable.onboarding_menu_unselected));
        downButton.setTextColor(activity.getResources().getColorStateList(R.color.colorTextOnPrimary));

        return rootView;
    }

    public void release() {
        // Only drops the reference; the banner view itself is left as it is.
        presenter = null;
    }

    public void setAdapter(OnboardingPagerAdapter adapter) {
        pager.setAdapter(adapter);
    }
}

/*
 * Shows a banner image in a given ImageView, reusing banner data and a fetch time kept in the
 * shared AppSession and in BannerStorage. showOrFetchBanner is the entry point: within five hours
 * of the last successful fetch it shows the cached banner, otherwise fetchBanner asks the server.
 * On a successful reply, handleBannerResponse shows the banner and markBannerShown saves the time
 * and data. Every display reports a view, and every tap reports a click and opens the banner link.
 */
package app.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.galraria.fsf_library.Beans.Gson.GetBannerJson;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.core.ServerUrl;
import app.ids.StringRes;
import app.storage.BannerStorage;
import app.storage.ImageLoader;
import app.util.VolleyRequest;

public class BannerController {

    /**
     * Shared by all controllers, so a new error toast first cancels the previous one instead of
     * queuing behind it.
     */
    private static Toast lastToast;

    private final Context context;
    private final ImageView imageView;
    private int bannerSize;

    public BannerController(Activity activity, ImageView imageView) {
        this.context = activity;
        this.imageView = imageView;

        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBannerClicked();
                }
            });
        }

        // Density maps to a size code from 0 to 5: a density of 2.625 fails the first four tests
        // and gets 4, while a density above 4.0 matches no branch and keeps the default 0.
        float density = activity.getResources().getDisplayMetrics().density;
        if (density <= 0.75) {
            bannerSize = 0;
        } else if (density <= 1.0f) {
            bannerSize = 1;
        } else if (density <= 1.5) {
            bannerSize = 2;
        } else if (density <= 2.0f) {
            bannerSize = 3;
        } else if (density <= 3.0f) {
            bannerSize = 4;
        } else if (density <= 4.0f) {
            bannerSize = 5;
        }
    }

    private void fetchBanner() {
        if (AppSession.getInstance().getUser() == null) {
            return;  // Sem usuário, sem token, sem banner.
        }

        String url = ServerUrl.getBaseUrl(context) + "v1/banner/getBanner";
        ArrayList<String> value = new ArrayList<>();
        ArrayList<String> key = new ArrayList<>();

        value.add(bannerSize + "");
        key.add("size");

        VolleyRequest vr = new VolleyRequest(context);
        vr.setToken(AppSession.getInstance().getUser().getToken());
        vr.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                handleBannerResponse(result);
            }

            @Override
            public void onError(int error, VolleyError volleyError) {
                AppLogger.log(LogTags.getTag(), "Error Banner " + error);
            }

            @Override
            public void onStart() {
                AppLogger.log(LogTags.getTag(), "Start Connection!");
            }
        });
        vr.request(url, value, key);
    }

    private void showBanner() {
        // A bitmap already held in the session is shown directly; otherwise ImageLoader loads the
        // banner into the view.
        if (AppSession.getInstance().getBannerData().getImgBanner() != null) {
            imageView.setImageBitmap(AppSession.getInstance().getBannerData().getImgBanner());
        } else {
            ImageLoader loader = new ImageLoader(context, AppSession.getInstance().getBannerData().getBanner());
            loader.into(imageView);
            loader.placeholder(0);
            loader.error(-1);
            loader.load();
        }

        // A view is reported on every display, whether the data came from the server or from the
        // cache.
        BannerViewReporter reporter = new BannerViewReporter(context);
        reporter.reportView();
        imageView.setVisibility(View.VISIBLE);
    }

    public static boolean isBannerEnabled() {
        UserBeans user = AppSession.getInstance().getUser();
        return user == null || user.getSettings() == null || user.getSettings().getAllowBanner() == 1;
    }

    private void handleBannerResponse(String result) {
        Gson gson = new Gson();
        GetBannerJson bannerJson = gson.fromJson(result, GetBannerJson.class);
        AppLogger.log(LogTags.getTag(), bannerJson.getInfoReturn().getReturnID() + " " + bannerJson.getInfoReturn().getReturnDescr());
        // Only return ID 0 stores and shows the banner; other IDs are just logged. setBannerData
        // must come before showBanner, which reads the data from the session.
        if (bannerJson.getInfoReturn().getReturnID() == 0) {
            AppSession.getInstance().setBannerData(bannerJson.getInfo().getBanner());
            showBanner();
            markBannerShown();
        }
    }

    private void onBannerClicked() {
        BannerClickReporter reporter = new BannerClickReporter(context);
        // The click is reported before the link is opened, so it counts even when opening fails.
        reporter.reportClick();

        try {
            String url = AppSession.getInstance().getBannerData().getLink();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = Toast.makeText(context, context.getString(StringRes.errorOpenLink), Toast.LENGTH_LONG);
            lastToast.show();
        }
    }

    private void markBannerShown() {
        // The saved time starts the five-hour window; it is stored as a decimal string so
        // showOrFetchBanner can read it back with Long.parseLong.
        AppSession.getInstance().setLastTime(System.currentTimeMillis());
        BannerStorage bs = new BannerStorage();
        bs.store(AppSession.getInstance().getLastTime() + "", LogTags.getTimeKey(), context);
        bs.store(new Gson().toJson(AppSession.getInstance().getBannerData()), LogTags.getBannerKey(), context);
    }

    public void showOrFetchBanner() {
        if (AppSession.getInstance().getLastTime() == 0) { // after a restart, the stored fetch time
            AppSession.getInstance().setLastTime(Long.parseLong(new BannerStorage().getString(context, LogTags.getPrefsName(), LogTags.getTimeKey(), "0")));
        }
        long timeDiff = System.currentTimeMillis() - AppSession.getInstance().getLastTime();
        // 18000000 ms is five hours, and a zero time means no fetch was ever saved. A fetch saved
        // six hours ago gives 21600000, above the limit, so a new request is made.
        if (AppSession.getInstance().getLastTime() == 0 || timeDiff > 18000000) {
            fetchBanner();
        } else {
            // After a restart the session holds a time but no data, so the stored banner is loaded
            // before it is shown.
            if (AppSession.getInstance().getBannerData() == null) {
                BannerStorage bs = new BannerStorage();
                AppSession.getInstance().setBannerData(bs.load(LogTags.getBannerKey(), context));
            }
            showBanner();
        }
    }
}

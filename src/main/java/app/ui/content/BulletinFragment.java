/*
 * Shows the server's bulletin list in a swipe-to-refresh list and opens the detail screen for a
 * tapped entry. onCreateView wires the views and starts loadBulletin, which sends an authenticated
 * request. On success, showBulletin parses the JSON, saves the list in the session and sets the
 * adapter. On error, a retry snackbar appears and the list is rebuilt from the session. The pull
 * gesture and both retry buttons call loadBulletin again. A force-login reply sets a session flag
 * and finishes the host activity, and onResume finishes it whenever that flag is set.
 */
package app.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solranor.fsfbase.DetailNewsletter;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.beans.GetBulletinJson;
import com.solranor.fsfbase.beans.PostProcessingEnabler;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;
import java.util.Map;

import app.pickup.CallListener;
import app.pickup.CallResultListener;

import adapter.BulletinAdapter;

import app.util.VolleyRequest;
import util.AppUtils;
import app.banner.BannerController;
import app.core.ServerUrl;
import util.SessionManager;

public class BulletinFragment extends Fragment implements MenuActivity.MenuHandler,SwipeRefreshLayout.OnRefreshListener, CallListener, CallResultListener {

    /**
     * Created only when banners are enabled and stays null otherwise, which is why onResume checks
     * it before refreshing.
     */
    private BannerController bannerAds;
    private View rootView;
    private ListView listView;
    private Activity activity;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;

    private String url;
    private ArrayList<String> paramNames;
    private ArrayList<String> paramValues;

    /**
     * Returns a new instance of this fragment.
     */
    public static BulletinFragment newInstance() {
        return new BulletinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Cached for the listeners below, which run after this method returns and use it as a
        // context and to finish the host.
        activity = getActivity();

        rootView = inflater.inflate(R.layout.newsletter, container, false);

        ImageView iv_banner = rootView.findViewById(R.id.iv_banner);
        if(BannerController.isBannerEnabled()){
            bannerAds = new BannerController(activity, iv_banner);
            bannerAds.showOrFetchBanner();
        }

        swipeRefresh = (SwipeRefreshLayout)  rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // SRC_IN paints the spinner in the tint color while keeping its shape; the spinner stays
        // hidden until a load starts.
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(activity,R.color.progressBarTintColor), android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        TextView txt = (TextView) rootView.findViewById(R.id.tv_topo_noticia);
        txt.setText(activity.getBaseContext().getText(R.string.menu_newsletter));

        listView = (ListView) rootView.findViewById(R.id.lv_noticias);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is recorded before the detail activity starts so that screen can
                // read it. It indexes the list the adapter shows, which matches the session list,
                // because success stores both together and onError builds the adapter from the
                // session list.
                SessionManager.getInstance().setSelectedBulletin(position);

                Intent i = new Intent(activity,DetailNewsletter.class);
                startActivity(i);
            }
        });

        loadBulletin();

        return rootView;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onRefresh() {
        // Handles the swipe gesture; loadBulletin turns the refresh indicator on again and its
        // callbacks turn it off.
        loadBulletin();
    }

    private void loadBulletin() {

        // Both indicators are shown before sending. onSuccess and onError each hide both, while
        // onStart only logs.
        progressBar.setVisibility(View.VISIBLE);
        url = ServerUrl.getBaseUrl(activity.getBaseContext()) + "v1/bulletin/getBulletin";
        swipeRefresh.setRefreshing(true);

        VolleyRequest mRequest = new VolleyRequest(activity);
        // The session must already hold user data, since its token is read here for the request.
        mRequest.setToken(SessionManager.getInstance().getUserData().getToken());
        mRequest.setListener(new VolleyRequest.ApiResponseListener()
        {
            @Override
            public void onSuccess(String response)
            {
                Log.i(AppUtils.getLogTag(), response);

                // Parsing runs before the indicators are hidden, so if showBulletin finishes the
                // activity on a force-login code, the two lines after it still touch this
                // fragment's views.
                showBulletin(response);

                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
            @Override
            public void onError(int errorCode, VolleyError error)
            {
                Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.topNewsletter), getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.tv_erro_conectar_tentar_novamente), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry restarts the whole load, indicators included; the indefinite
                        // snackbar stays up until it is acted on or dismissed.
                        loadBulletin();
                    }
                });
                snackbar.setActionTextColor(AppUtils.getColor(activity,R.color.ColorTextSnackBarButton));
                snackbar.show();

                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // Falls back to whatever bulletins the session kept from an earlier successful
                // load, so a failed refresh leaves the old list on screen.
                listView.setAdapter(new BulletinAdapter(activity, SessionManager.getInstance().getBulletins()));
            }

            @Override
            public void onStart()
            {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });
        mRequest.send(url,paramNames,paramValues);
    }

    /**
     * Parses the response and, on success, stores the bulletin list in the session that the
     * detail screen reads, together with the adapter's. Other codes keep both lists as they were.
     */
    private void showBulletin(String response) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new PostProcessingEnabler())
                .create();

        GetBulletinJson mNewsletters = gson.fromJson(response, GetBulletinJson.class);

        // The response must contain its return info, since the code is read here before any
        // branch.
        Log.v(AppUtils.getLogTag(),mNewsletters.getInfoReturn().getReturnID() + " " + mNewsletters.getInfoReturn().getReturnDescr());

        // Return codes: -1 means the user was not found, 0 carries the list, the force-login code
        // asks for a new login, and any other code offers a retry. For example, a reply with
        // returnID 0 and three bulletins replaces both the session list and the adapter with those
        // three.
        if (mNewsletters.getInfoReturn().getReturnID() == -1) {
            Snackbar.make(rootView.findViewById(R.id.topNewsletter), getString(R.string.tv_user_not_found), Snackbar.LENGTH_LONG).show();

        } else if ( mNewsletters.getInfoReturn().getReturnID() == 0  ) {

            //Guardando a lista de boletins na sessao
            SessionManager.getInstance().setBulletins(mNewsletters.getInfo().getBulletin());
            listView.setAdapter(new BulletinAdapter(activity, mNewsletters.getInfo().getBulletin()));

        }else if ( mNewsletters.getInfoReturn().getReturnID() == AppUtils.getForceLoginCode()) {
            //*** Solicitando novo Login ***
            SessionManager.getInstance().setForceLogin(true);//Forcar Novo login
            // Ends the host right after setting the flag; the other content fragments check the
            // same flag in onResume and finish too.
            activity.finish();

        }else{
            // This is the same retry snackbar as onError, used when the request went through but
            // the server returned an unexpected code. The adapter is not touched, so the current
            // list stays.
            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.topNewsletter), getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.tv_erro_conectar_tentar_novamente), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadBulletin();
                }
            });
            snackbar.setActionTextColor(AppUtils.getColor(activity, R.color.ColorTextSnackBarButton));
            snackbar.show();
        }
    }

    @Override
    public void onCallSuccess(int errorCode, ArrayList<Map> responses) {
        // The CallListener and CallResultListener callbacks only write verbose log lines and
        // change neither the views nor the session.
        Log.v(AppUtils.getLogTag(), " Code = " + errorCode + " - msg = ");
    }

    @Override
    public void onLoginFailed(int requestCode, final int resultCode, String message) {
        Log.v(AppUtils.getLogTag(), " Code = " + resultCode + " - msg = " + message);
    }

    @Override
    public void onCallError(int errorCode, String msg) {
        Log.v(AppUtils.getLogTag(), " Code = " + errorCode + " - msg = " + msg);
    }

    @Override
    public void onLoginSucceeded() {
        Log.v(AppUtils.getLogTag(), " Login Success ");
    }

    @Override
    public void handleOptionsItem(MenuItem item){
    }

    @Override
    public boolean inflateOptionsMenu(Menu menu, Activity activity) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A forced login flagged while this screen was in the background, for example by another
        // screen's reply, closes the host as soon as this fragment resumes.
        if(SessionManager.getInstance().isForceLogin()) {
            activity.finish();
        }

        // Refreshes the banner on each resume, but only if onCreateView created one.
        if(bannerAds != null) {
            bannerAds.showOrFetchBanner();
        }

    }

}

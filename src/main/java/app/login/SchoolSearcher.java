/*
 * Searches the school list page by page and applies the settings of the school the user picks.
 * searchSchools starts at page 0, and fetchSchools posts the pattern to a URL taken from a string
 * resource. Each reply goes to deliverSchools, which records whether a full page came back and
 * calls onFirstPage or onNextPage; loadNextPage asks for the following page only after a full one.
 * selectSchool sets the school's address as the ServerUrl base and stores its login settings in
 * preferences and SessionManager, then finishes the activity with RESULT_OK.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solranor.applink.AppLinkApplication;
import com.solranor.fsfbase.beans.GetSchoolJson;
import com.solranor.fsfbase.beans.SchoolsBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.util.VolleyRequest;
import util.AppPreferences;
import util.AppUtils;
import app.core.ServerUrl;
import util.SessionManager;

public class SchoolSearcher {
    /**
     * Page of the current search. searchSchools resets it, loadNextPage increments it, and
     * deliverSchools reads it to choose between the first-page and next-page callbacks.
     */
    private int page = 0;
    private SchoolListener listener;
    /**
     * Stays false until a reply is delivered, so loadNextPage does nothing before the first
     * result.
     */
    private boolean fullPage = false;
    /**
     * Set only by searchSchools for one fixed pattern and never cleared, so test schools stay
     * requested for the rest of this object's life.
     */
    private boolean testMode = false;

    public interface SchoolListener {
        void onFirstPage(ArrayList<SchoolsBeans> schools);

        void onNextPage(ArrayList<SchoolsBeans> schools);

        void onError(String errorMsg, int statusCode);
    }

    public int getPageSize() {
        return 10;
    }

    /**
     * A reply with exactly the page size marks that more may follow; with a size of 10, a reply of
     * 7 marks the end of the results.
     */
    private void deliverSchools(ArrayList<SchoolsBeans> schools) {
        fullPage = schools.size() == getPageSize();
        if (page == 0) {
            listener.onFirstPage(schools);
        } else {
            listener.onNextPage(schools);
        }
    }

    /**
     * Each setting goes both to AppPreferences and to SessionManager, with numeric fields turned
     * into strings with "" before saving. The application's choosing flag is cleared only if an
     * application instance exists.
     */
    public void selectSchool(Activity act, SchoolsBeans selectedSchoolBeans) {
        AppPreferences appPreferences = new AppPreferences();

        // The school's address becomes the ServerUrl base URL and is also saved under the address
        // key.
        ServerUrl.setBaseUrl(selectedSchoolBeans.getEndereco());
        appPreferences.save(selectedSchoolBeans.getEndereco(), AppUtils.getAddressKey(), act);

        appPreferences.save(selectedSchoolBeans.getCodigo(), AppUtils.getSchoolCodeKey(), act);

        appPreferences.save("" + selectedSchoolBeans.getTipoSingleSignOn(), AppUtils.getSingleSignOnTypeKey(), act);
        appPreferences.save( "1", AppUtils.getSchoolSelectedKey(), act);

        appPreferences.save(selectedSchoolBeans.getDocument_name(), AppUtils.getDocumentNameKey(), act);

        appPreferences.save( "" + selectedSchoolBeans.getoAuth2Type(), AppUtils.getOAuth2TypeKey(), act);
        appPreferences.save(selectedSchoolBeans.getoAuth2URL(), AppUtils.getOAuth2UrlKey(), act);

        appPreferences.save("" + selectedSchoolBeans.getUse_sms_login(), AppUtils.getUseSmsLoginKey(), act);
        appPreferences.save(selectedSchoolBeans.getPhone_max_number(), AppUtils.getPhoneMaxNumberKey(), act);
        appPreferences.save(selectedSchoolBeans.getPhone_mask_android(), AppUtils.getPhoneMaskKey(), act);

        SessionManager.getInstance().setDocumentName(selectedSchoolBeans.getDocument_name());
        SessionManager.getInstance().setSingleSignOnType(selectedSchoolBeans.getTipoSingleSignOn());
        SessionManager.getInstance().setSchoolCode(selectedSchoolBeans.getCodigo());
        SessionManager.getInstance().setOAuth2Type(selectedSchoolBeans.getoAuth2Type());
        SessionManager.getInstance().setOAuth2Url(selectedSchoolBeans.getoAuth2URL());
        SessionManager.getInstance().setUseSmsLogin(selectedSchoolBeans.getUse_sms_login());
        SessionManager.getInstance().setPhoneMask(selectedSchoolBeans.getPhone_mask_android());
        SessionManager.getInstance().setPhoneMaxNumber(selectedSchoolBeans.getPhone_max_number());

        AppLinkApplication app = AppLinkApplication.getInstance();
        if(app != null) {
            app.setChoosingSchool(false);
        }
        act.setResult(Activity.RESULT_OK, new Intent());
        act.finish();
    }

    /**
     * The page argument shadows the field: it is sent to the server, but deliverSchools picks
     * first versus next page from the field. A direct call with a different page number is
     * therefore reported as the field's page.
     */
    public void fetchSchools(final Context ctx, final String pattern, final int page) {
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();
        a_valores.add(pattern);
        a_chaves.add("codEscola");

        a_valores.add("2");
        a_chaves.add("tipo");

        a_valores.add(page + "");
        a_chaves.add("page");

        a_valores.add("1");
        a_chaves.add("soCel");

        a_valores.add(SessionManager.getInstance().getAppVersion() + "");
        a_chaves.add("appVersion");

        // showTestSchools is "1" only after the test pattern has been searched.
        a_valores.add(testMode?"1":"0");
        a_chaves.add("showTestSchools");

        a_valores.add("0");
        a_chaves.add("tipoCustomizacao");

        VolleyRequest urlSearch = new VolleyRequest(ctx);
        urlSearch.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String webserviceReturn) {
                // With no listener, the reply is dropped and fullPage keeps its old value.
                if( listener != null) {
                    Gson json = new Gson();
                    GetSchoolJson retorno = json.fromJson(webserviceReturn, GetSchoolJson.class);
                    // A nonzero return id is delivered as an empty list, which ends paging the
                    // same way a short page does.
                    if(retorno.getRetorno().getInfoRetorno().getIdRetorno() == 0) {
                        retorno = json.fromJson(webserviceReturn, GetSchoolJson.class);
                        // A missing school list becomes an empty list so deliverSchools can take
                        // its size.
                        if(retorno.getRetorno().getInformacao().getEscola() == null) {
                            retorno.getRetorno().getInformacao().setEscola( new ArrayList<SchoolsBeans>());
                        }
                        deliverSchools(retorno.getRetorno().getInformacao().getEscola());
                    } else {
                        deliverSchools(new ArrayList<SchoolsBeans>());
                    }
                }
            }

            @Override
            public void onError(int status, VolleyError erro) {
                if( listener != null) {
                    listener.onError(erro.getMessage(), status);
                }
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });
        // The search URL comes from a string resource rather than from ServerUrl, whose base URL
        // selectSchool sets from the chosen school.
        String URL_SCHOOLS = ctx.getString(R.string.school_search_url);
        urlSearch.post(URL_SCHOOLS, a_valores, a_chaves);
    }

    public boolean isFullPage() {
        return fullPage;
    }

    public void loadNextPage(Context ctx, String pattern) {
        // The page is incremented before the call, so after page 0 comes back full the next
        // request asks for page 1. With a page size of 10, replies of 10, 10 and 4 schools fetch
        // pages 0, 1 and 2, and then paging stops.
        if(fullPage) {
            fetchSchools(ctx, pattern, ++page);
        }
    }

    public void searchSchools(Context ctx, String pattern) {
        page = 0;
        // The fixed pattern turns on test mode and shows a toast, and it is still sent as the
        // search text.
        if( pattern.equals("FSFTestes")) {
            testMode = true;
            Toast.makeText(ctx, ctx.getString(R.string.txt_showTestSchoolOK), Toast.LENGTH_SHORT).show();
        }
        fetchSchools(ctx, pattern, page);
    }

    public void setListener(SchoolListener listener) {
        this.listener = listener;
    }
}

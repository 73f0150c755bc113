/*
 * Scans a QR code and posts its text to the server under the key "qrCode", then writes the
 * server's reply description into the result text. Control runs from the button, through the
 * scanner activity and back via onActivityResult, to sendQrCode. The progress bar shows while the
 * request runs. A network failure shows an indefinite Snackbar whose action resends the same code.
 */
package qrreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.QrcodeReader.Controller.QrCodeScanController;
import com.solranor.fsfbase.beans.GetDefaultJSON;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.core.ServerUrl;
import app.util.VolleyRequest;
import util.SessionManager;

/**
 * Reads a school QR code with the scanner screen and sends its text to the server, then shows the
 * server's answer. The scanner is started from the activity, so its result comes back through
 * MenuActivity.onActivityResult, which hands it to this fragment.
 */
public class QrReaderFragment extends Fragment implements MenuActivity.MenuHandler {

    /**
     * Request code for the scanner. onActivityResult also compares the result code with the
     * literal 200, which is a separate check.
     */
    public static final int QR_CODE_REQUEST = 200;

    private Activity activity;
    private View rootView;
    private TextView resultText;
    private ProgressBar progressBar;

    public static QrReaderFragment newInstance() {
        return new QrReaderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_qr_reader, container, false);
        resultText = rootView.findViewById(R.id.tv_qrResult);
        progressBar = rootView.findViewById(R.id.progressBar);
        rootView.findViewById(R.id.bt_readQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner is started on the activity, not on the fragment, so its result
                // arrives in the activity's onActivityResult with request code 200 unchanged.
                activity.startActivityForResult(new Intent(activity, QrCodeScanController.class), QR_CODE_REQUEST);
            }
        });
        return rootView;
    }

    /** The scanner answers with result code 200 and the code's text under "QrCodeInfo". */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, any other result code or a missing intent does nothing, and no request
        // is sent.
        if (requestCode == QR_CODE_REQUEST && resultCode == 200 && data != null) {
            sendQrCode(data.getStringExtra("QrCodeInfo"));
        }
    }

    /**
     * qrCode is final so the retry action can resend exactly the same text.
     */
    private void sendQrCode(final String qrCode) {
        progressBar.setVisibility(View.VISIBLE);
        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(SessionManager.getInstance().getUserData().getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                GetDefaultJSON answer = new Gson().fromJson(response, GetDefaultJSON.class);
                // The description is shown whatever the returnID, so success and refusal both
                // appear in the result text.
                resultText.setText(answer.getInfoReturn().getReturnDescr());
            }

            @Override
            public void onError(int status, VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(rootView, getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.tv_erro_conectar_tentar_novamente), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry repeats the request with the same code and shows the
                                // progress bar again.
                                sendQrCode(qrCode);
                            }
                        }).show();
            }

            @Override
            public void onStart() {
            }
        });
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(qrCode);
        keys.add("qrCode");
        // One parameter is sent: the scanned text under the key "qrCode".
        request.request(ServerUrl.getBaseUrl(activity) + "v1/qrcode/readQrCode", values, keys);
    }

    @Override
    public boolean inflateOptionsMenu(Menu menu, Activity activity) {
        return true;
    }

    @Override
    public void handleOptionsItem(MenuItem item) {
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}

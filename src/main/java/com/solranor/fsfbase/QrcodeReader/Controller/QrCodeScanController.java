package com.solranor.fsfbase.QrcodeReader.Controller;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.Result;
import com.solranor.fsfpasb.R;

import utils.AppUtils;

/**
 * Opens a full-screen scanner and returns the scanned text to the caller.
 */
public class QrCodeScanController extends AppCompatActivity implements t8.a_2.b_2
{
    private t8.a_2 scannerView;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_qr_code_scan_reader);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.ColorFSFBackgroundAppBar));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        G().w("");               //hide title
        G().s(true);


        // The second setContentView replaces the inflated layout, including the toolbar set up
        // above, with the scanner view.
        scannerView = new t8.a_2(this);
        setContentView(scannerView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        scannerView.removeAllViews();
        // Stops the scanner when the activity is destroyed.
        scannerView.e();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(scannerView!=null)
        {
            scannerView.setResultHandler(this);
            // The result handler must be set before starting, or the first scan has nowhere to go.
            scannerView.c();
        }
    }

    @Override
    public void q(Result rawResult)
    {
        Intent intent = new Intent();
        intent.putExtra("QrCodeInfo",rawResult.f());

        // Callers read the text under "QrCodeInfo" when the result code is 200.
        setResult(200,intent);

        finish();
    }
}

/*
 * Opens a full-screen camera barcode scanner and hands the decoded text back to the calling
 * activity. onCreate sets up the toolbar and then sets a new ZXingScannerView as the content view.
 * onResume registers this activity as the result handler and starts the camera, and onPause and
 * onDestroy stop it. A decode ends the screen through handleResult.
 */
package com.solranor.fsfbase.QrcodeReader.Controller;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import com.solranor.fsfpasb.R;

import util.AppUtils;

public class QrCodeScanController extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
    private ZXingScannerView scannerView;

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
        getSupportActionBar().setTitle("");               //hide title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        scannerView.removeAllViews();
        scannerView.stopCamera();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Frees the camera for other apps; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(scannerView!=null)
        {
            // Registered before the camera starts, so a decode already has a handler to reach.
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult)
    {
        Intent intent = new Intent();
        intent.putExtra("QrCodeInfo",rawResult.getText());

        // Callers must test for result code 200, not RESULT_OK, and read the text from the
        // "QrCodeInfo" extra.
        setResult(200,intent);

        finish();
    }
}

/*
 * Lets the user find and pick a school. Typing is debounced by a repeating timer that asks
 * SchoolController for matching schools. Results come back through the SchoolListener callbacks
 * into one shared list that SchoolsAdapter shows, and scrolling to the end requests further pages.
 * The first focus on the field starts the first search, the header animation and the timer;
 * onPause cancels the timer and onResume restarts it once focus has been handled. If
 * SessionManager already holds a school code, onCreate searches for it at once and onSchoolsLoaded
 * saves the first match or clears the code. Tapping a school opens a dialog that either opens a
 * store link or saves the choice through the controller.
 */
package com.solranor.fsfbase.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.beans.SchoolsBeans;
import com.solranor.fsfpasb.R;

import adapter.SchoolsAdapter;
import app.login.SchoolController;
import util.ActivityHelper;
import util.AppUtils;
import util.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both the controller's listener and the adapter's click listener, so every search result
 * and every tap on a row comes back to this activity.
 */
public class ChooseSchool extends Activity implements SchoolController.SchoolListener, SchoolsAdapter.OnSchoolClickListener {

    /**
     * A new Timer is made on each startSearchTimer call and cancelled in onPause and after a
     * school is saved, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer searchTimer;
    private SchoolController presenter;

    /**
     * Backing list that is handed to the adapter. It is refilled in place on a new search and
     * appended to for each further page, so adapter positions and click positions use the same
     * indexes.
     */
    private ArrayList<SchoolsBeans> schools;
    private RecyclerView schoolsList;
    private SchoolsAdapter adapter;
    private EditText searchField;
    private ProgressBar progressBar;
    private LinearLayout popupLogo;
    private LinearLayout popupEditLayout;
    /**
     * Set on the first focus of the search field. It also tells onResume whether the search timer
     * should run again.
     */
    private boolean focusHandled;
    /**
     * Text of the last search sent by the timer; a tick only searches when the field text differs
     * from it.
     */
    private String lastQuery;
    /**
     * Updated on every text change. The timer waits until more than 500 ms have passed since this
     * time.
     */
    private Date lastTypeTime;
    private LinearLayoutManager layoutManager;
    private LinearLayout noSchoolLayout;
    private VideoView backgroundVideo;
    /**
     * Only when true does onPause stop the video and onResume call setupVideo.
     */
    private boolean videoEnabled;
    /**
     * Kept in a field so the dialog button listeners, which run later, read the school that was
     * tapped.
     */
    private SchoolsBeans selectedSchool;

    //Video
    private void setupVideo(){
        // Loads a looping background clip from the app's raw resources. The background drawable
        // covers the view until the player is prepared; after that it is made transparent so the
        // video shows through.
        backgroundVideo =  findViewById(R.id.videoViewBG);
        backgroundVideo.setBackground(getResources().getDrawable(R.drawable.background));

        // An android.resource URI built from the package name and the raw resource id points the
        // VideoView at a file packed inside the app.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_background_movie_2);
        backgroundVideo.setVideoURI(video);
        backgroundVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                backgroundVideo.setVisibility(View.VISIBLE);
                backgroundVideo.start();
                backgroundVideo.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // only for kitkat and newer versions
            backgroundVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        }
        backgroundVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.v(AppUtils.getTag(),"Error loading Video = "+what+" "+extra);
                // On a playback error the whole setup runs again after one second. Returning true
                // marks the error as handled, and each failed retry schedules another one.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupVideo();
                    }
                }, 1000);
                return true;
            }
        });
    }

    /**
     * The task runs on the Timer's own background thread, so view changes are posted with
     * runOnUiThread. Example: the last keystroke is at 0 ms and ticks come at 300 and 800 ms; the
     * first tick sees diff 300 and waits, and the second sees 800 and searches if the text
     * changed.
     */
    private void startSearchTimer() {
        //Checks twice per second; searches once the user has paused typing
        //and the search query has changed.
        searchTimer = new Timer();
        TimerTask searchTask = new TimerTask() {
            public void run() {
                Date now = new Date();
                long diff = now.getTime() - lastTypeTime.getTime();
                if (diff > 500) {
                    Log.v(AppUtils.getTag(), "Mais de 1 seg");
                    String text = searchField.getText().toString();
                    if (!text.equals(lastQuery)) {
                        Log.v(AppUtils.getTag(), "Buscando Texto diferente");
                        lastQuery = text;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                searchSchools();
                            }
                        });
                    } else {
                        // When the text is unchanged, this hides the spinner that afterTextChanged
                        // showed, for example after the user types a letter and then deletes it.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        Log.v(AppUtils.getTag(), "Texto Igual");
                    }

                } else {
                    Log.v(AppUtils.getTag(), "Menos de 1 seg");
                }
            }
        };
        // The first run comes after 500 ms, then one every 500 ms until cancel is called.
        searchTimer.schedule(searchTask, 500, 500);
    }

    /**
     * The immersive fullscreen flags hide the status bar. The layout flags let content lie under
     * the bar and keep the layout steady when the bar shows or hides.
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Shows the spinner and asks the controller for schools matching the current field text. The
     * answer arrives later through onSchoolsLoaded or onSearchError.
     */
    private void searchSchools() {
        progressBar.setVisibility(View.VISIBLE);
        presenter.requestSchool(searchField.getText().toString());
    }


    @Override
    public void onSearchError(String message, int status) {
        // Every failure shows the same connection message; the message and status passed in are
        // not shown.
        progressBar.setVisibility(View.GONE);
        Toast toast = Toast.makeText(this, getString(R.string.tv_erro_conectar), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSchoolClick(View itemView, int position) {
        // The position indexes schools, the same list the adapter shows.
        selectedSchool = schools.get(position);
        // Type 1 schools get a dialog with a single button that opens the school's Android store
        // URL. Any other type gets a yes/no dialog, and yes saves the school through the
        // controller and stops the search timer.
        if (selectedSchool.getTipoEscola()==1) {
            String txt = getString(R.string.txt_ChooseSchool_customBody);
            // Replaces every %s in the resource text with the school name; for example "Join %s?"
            // with the name "North" becomes "Join North?".
            txt = txt.replace("%s",selectedSchool.getNome());
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this, R.style.FSFAlertDialogTheme).create();
            dialog.setTitle(getString(R.string.txt_ChooseSchool_title));
            dialog.setMessage(txt);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.txt_DownloadStoreButton),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(selectedSchool.getUrlLojaAndroid()));
                            startActivity(i);
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {

            String txt = getString(R.string.txt_ChooseSchool_liteBody);
            txt = txt.replace("%s",selectedSchool.getNome());
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this, R.style.FSFAlertDialogTheme).create();
            dialog.setTitle(getString(R.string.txt_ChooseSchool_title));
            dialog.setMessage(txt);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.bt_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.saveSchool(ChooseSchool.this, selectedSchool);
                            searchTimer.cancel();
                            searchTimer.purge();
                            dialog.dismiss();
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();

        }

    }

    @Override
    public void onSchoolsLoaded(ArrayList<SchoolsBeans> schoolsList) {
        // A non-empty stored school code means this result is for that code, not for typed text.
        // With no match, the code is cleared and the field is shown again with an error snackbar;
        // otherwise the first match is saved. In both cases the list is not filled.
        if (!SessionManager.getInstance().getSchoolCode().equals("")) {
            if (schoolsList.size() == 0) {
                searchField.setText("");
                searchField.setVisibility(View.VISIBLE);
                SessionManager.getInstance().setSchoolCode("");
                Snackbar signSnack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_erro_cod_escola) , Snackbar.LENGTH_LONG);
                View signSnackView = signSnack.getView();
                // The snackbar's text view is found by its material id so its text can be set to
                // white.
                TextView signSnackText = signSnackView.findViewById(R.id.snackbar_text);
                signSnackText.setTextColor(Color.WHITE);
                signSnack.setActionTextColor(AppUtils.getColor(ChooseSchool.this, R.color.ColorTextSnackBarButton));
                signSnack.show();
            } else {
                presenter.saveSchool(this, schoolsList.get(0));
            }
            return;
        }

        // The list is refilled in place so the adapter, which holds this same list, sees the new
        // rows.
        schools.clear();
        schools.addAll(schoolsList);

        // An empty result shows the no-school view instead of an empty list.
        if ( schoolsList.size() == 0 ) {
            noSchoolLayout.setVisibility(View.VISIBLE);
        } else {
            noSchoolLayout.setVisibility(View.GONE);
        }

        adapter.setItems(schools);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSchoolsUpdated(ArrayList<SchoolsBeans> schoolsList) {

        // Further pages are appended, so positions already on screen stay valid.
        schools.addAll(schoolsList);
        adapter.setItems(schools);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller is created before any view setup, because the stored-code path below
        // calls searchSchools during onCreate.
        presenter = new SchoolController(this);
        presenter.setListener(this);
        schools = new ArrayList<>();

        int versionCode;

        // If the package lookup fails, a fixed fallback version code is stored in the session
        // instead.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (Exception e) {
            Log.v(AppUtils.getTag(), " error get Package " + e.toString());
            versionCode = 7000;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // API 28 is the first level that has display cutout modes.
        if (Build.VERSION.SDK_INT >= 28) {
            // Let the layout extend into the display cutout area.
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SessionManager.getInstance().setVersionCode(versionCode);
        setContentView(R.layout.choose_school_code);
        ImageView backgroundImage = findViewById(R.id.imageViewBG);
        // Masks off the alpha byte and compares the RGB hex to a fixed string; a match uses the
        // bundled login image. Integer.toHexString drops leading zeros, so 0xFF00ABCD masked gives
        // "abcd".
        if (Integer.toHexString(AppUtils.getColor(this, R.color.ColorBackgroundLoginScreen) & 0x00ffffff).equals("111111")) { //Original color
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.image_background_login));
            backgroundImage.setAlpha(1f);
            videoEnabled = false;
        } else { //Customized école
            backgroundImage.setAlpha(1f);
            videoEnabled  = false;
        }
        focusHandled = false;
        popupLogo = findViewById(R.id.ll_popupLogo);
        // Here the alpha is kept, so the full eight-digit ARGB string is compared in lowercase; a
        // match hides the logo panel.
        if (Integer.toHexString(AppUtils.getColor(this, R.color.ColorBackgroundLogo)).toLowerCase().equals("77ffffff")) { //Original color
            popupLogo.setVisibility(View.GONE);
        }
        hideSystemUi();
        searchField = findViewById(R.id.et_cod_escola);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the debounce window and shows the spinner until a search ends
                // or the timer finds the text unchanged.
                lastTypeTime = new Date();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


        });
        searchField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The send action only hides the keyboard, and the search is left to the timer.
                // Returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm =
                            (InputMethodManager)getSystemService(
                                    INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                }
                return true;
            }
        });
        // Starting values for the debounce check; lastTypeTime must be set before the timer's
        // first tick reads it.
        lastQuery = "";
        lastTypeTime = new Date();


        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only the first focus runs the search, collapses the header and starts the
                    // timer; later focus changes do nothing.
                    if (!focusHandled) {
                        focusHandled = true;
                        searchSchools();
                        popupLogo.setVisibility(View.GONE);
                        popupEditLayout = findViewById(R.id.ll_popupEdit);
                        // Animates the edit panel from its current height to 80 dp over 400 ms.
                        // The dp value is turned into pixels with the display density, so 80 dp is
                        // 240 px at density 3.
                        final int startHeight = popupEditLayout.getHeight();
                        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) popupEditLayout.getLayoutParams();
                        lllp.setMargins(0, 0, 0, 25);
                        popupEditLayout.setLayoutParams(lllp);
                        final int endHeight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                        ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);
                        heightAnimator.setDuration(400);
                        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                // The new height is written into the layout params and
                                // requestLayout makes it take effect on the next pass.
                                popupEditLayout.getLayoutParams().height = value.intValue();
                                popupEditLayout.requestLayout();
                            }
                        });
                        heightAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // When the animation ends, the panel, the page background and the
                                // status bar switch to the card colour.
                                popupEditLayout.setBackgroundColor(AppUtils.getColor(ChooseSchool.this, R.color.ColorBGCards));
                                LinearLayout backLayout = findViewById(R.id.svDados);
                                backLayout.setBackgroundColor(AppUtils.getColor(ChooseSchool.this, R.color.ColorBGCards));

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    final Window window = getWindow();
                                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    window.setStatusBarColor(AppUtils.getColor(ChooseSchool.this, R.color.ColorBGCards));
                                }

                            }
                        });
                        heightAnimator.start();
                        // The timer starts only after first focus, so no search from typing runs
                        // before then.
                        startSearchTimer();


                    }
                }
            }
        });
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(this, R.color.progressBarTintColor), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
        // With a stored code, the field is filled and hidden and the search runs at once. setText
        // also fires afterTextChanged, which updates lastTypeTime and needs progressBar already
        // assigned.
        if (!SessionManager.getInstance().getSchoolCode().equals("")) {
            searchField.setText(SessionManager.getInstance().getSchoolCode());
            searchField.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            searchSchools();
        }

        schoolsList = findViewById(R.id.cardSchools);
        layoutManager = new LinearLayoutManager(this);
        schoolsList.setLayoutManager(layoutManager);
        // The adapter gets the same schools list that the callbacks fill.
        adapter = new SchoolsAdapter(schools, this);

        schoolsList.setAdapter(adapter);
        adapter.setListener(this);
        noSchoolLayout = findViewById(R.id.noSchoolFound);
        noSchoolLayout.setVisibility(View.GONE);
        schoolsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The count of visible children plus the first visible position reaches the item
                // count only when the last item is on screen. A new page is requested only while
                // the controller reports a full last page and the list holds at least getPageSize
                // items.
                final int lastItem = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition();
                // Example: 5 visible children starting at position 15 with 20 items gives lastItem
                // 20, so the next page is requested if the other conditions hold.
                if (lastItem >= layoutManager.getItemCount()
                        // to avoid multiple calls for last item
                        && layoutManager.findFirstVisibleItemPosition() >= 0
                        && layoutManager.getItemCount() >= presenter.getPageSize()
                        && presenter.isFullPage()) {
                    progressBar.setVisibility(View.VISIBLE);

                    presenter.requestSchoolUpdate(searchField.getText().toString());
                }


            }
        });
        // This listener never intercepts, so touches reach the item views as usual.
        schoolsList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }


            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Do nothing
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // Do nothing
            }

        });

        // Reapplies the fullscreen flags whenever the keyboard shows or hides.
        ActivityHelper.registerKeyboardListener(this, new ActivityHelper.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isVisible) {
                hideSystemUi();
            }
        });


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees every key press before the default handling runs.
        presenter.onKeyEvent(keyCode, event);
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timer is cancelled and purged here and a new one is made in onResume, because a
        // cancelled Timer can't take new tasks.
        if (videoEnabled) {
            backgroundVideo.stopPlayback();
        }
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer.purge();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Restarts the timer only if the first focus had already started it.
        if (focusHandled) {
            startSearchTimer();
        }
        if (videoEnabled) {
            setupVideo();
        }
    }
}

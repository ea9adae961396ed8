/*
 * Shows one track's text in a WebView and drives the shared MusicPlayerService through a player
 * bar. onCreate binds the views, and initViews sets up the WebView and starts GetDataAsyncTask.
 * That task registers playerViewListener with the service, takes the track from the intent extras
 * or from the service's current track, and asks the service to play it. The service then calls
 * back through playerViewListener: updateData stores trackObject and runs FillDataAsyncTask, which
 * reads the track's HTML body from DatabaseIO and wraps it into a full page. trackObject and
 * tabIndex are shared by the buttons, printing and the test screen, and the StorageUtil
 * preferences keep the toggles between launches.
 */
package com.belbelio.edu.practice.listening;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.notifier.PauseMusicNotifier;
import com.belbelio.edu.practice.listening.parent.BASEActivity;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.timer.CountdownDialog;
import com.belbelio.edu.practice.listening.timer.SleepTimerDialog;
import com.belbelio.edu.practice.listening.timer.TimerManager;
import com.belbelio.edu.practice.listening.util.Connectivity;
import com.belbelio.edu.practice.listening.util.DialogUtil;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.MUtil;
import com.belbelio.edu.practice.listening.util.StorageUtil;
import com.belbelio.edu.practice.listening.util.UIUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing KEYConstants makes its constants usable without qualification. The class passes
 * itself to setScrollViewCallbacks, so it, or BASEActivity, must provide the scroll callbacks of
 * the observable scroll view library.
 */
public class DetailActivity extends BASEActivity implements KEYConstants {

    @BindView(R.id.webView)
    ObservableWebView webView;
    /**
     * Page-loading spinner. GetDataAsyncTask.onPreExecute shows it, and onPageFinished hides it.
     */
    @BindView(android.R.id.empty)
    ProgressBar progressBar;

    /**
     * Opens TestActivity with the current track's "question" value; see configViews.
     */
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.adsView)
    LinearLayout adsView;

    @BindView(R.id.btn_player_favorite)
    ImageButton btnFavor;

    @BindView(R.id.txt_player_progress)
    TextView txtProgress;
    @BindView(R.id.txt_player_duration)
    TextView txtDuration;

    @BindView(R.id.player_seekbar)
    SeekBar seekBar;

    @BindView(R.id.btn_player_shuffle)
    ImageButton btnShuffle;
    @BindView(R.id.btn_player_prev)
    ImageButton btnPrev;
    @BindView(R.id.btn_player_play)
    ImageButton btnPlay;
    @BindView(R.id.btn_player_next)
    ImageButton btnNext;
    @BindView(R.id.btn_player_repeat)
    ImageButton btnRepeat;
    @BindView(R.id.btn_player_download)
    ImageButton btnDown;
    @BindView(R.id.btn_player_speed)
    TextView btnSpeed;
    @BindView(R.id.btn_player_textSize)
    ImageButton btnTextSize;
    @BindView(R.id.btn_player_backward)
    ImageButton btnBackward;
    @BindView(R.id.btn_player_forward)
    ImageButton btnForward;

    /**
     * Container used only to post view updates onto the UI thread's message queue.
     */
    @BindView(R.id.player)
    RelativeLayout playerGroup;
    /**
     * Player busy indicator. It takes the place of the download button while the track prepares or
     * downloads.
     */
    @BindView(R.id.player_progress)
    ProgressBar progressPlay;

    /**
     * JSON for the track on screen. Keys read here are id, title, favorite (the string "1" or
     * "0"), audio and question. It is null until GetDataAsyncTask or updateData sets it, and each
     * user of it checks for null.
     */
    private JSONObject trackObject;

    /**
     * Copies of the PREFS_SHUFFLE and REPEAT preferences. configPlayer loads them, and the two
     * toggle buttons flip and store them.
     */
    private boolean shuffle, repeatTrack;
    /**
     * Tab position taken from EXTRAS_POS or from the saved "table_index". It is passed to
     * updateFavorite and saved again in onDestroy.
     */
    private int tabIndex = 0;
    /**
     * Set false in onPageStarted and true in onPageFinished, so printing is only offered once a
     * page has fully rendered.
     */
    private boolean loadingFinished;

    // System callbacks

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content view must be set before ButterKnife.bind, or every bound field would stay null
        // and initViews would fail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The service is looked up on each pause. The notification player is created only when
        // audio is playing, so a paused or idle service gets none here.
        MusicPlayerService service = MusicPlayerService.getInstance();
        if (service != null && service.isPlaying()) {
            service.createNotificationPlayer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);

        // Width 102 is the same threshold used in configPlayer with the opposite test. At or below
        // it, text size and speed appear as menu items. Above it, they appear as player buttons
        // instead, so each control shows up in exactly one place.
        if (UIUtil.getWidth(getApplicationContext()) <= 102) {
            menu.findItem(R.id.menu_text_size).setVisible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                menu.findItem(R.id.menu_speed_player).setVisible(true);
            }
        }
        // Printing uses PrintManager and WebView.createPrintDocumentAdapter, which need API 19, so
        // the item is only made visible from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            menu.findItem(R.id.menu_print).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_timer_off:
                    try {
                        Date scheduledTime = TimerManager.get(this).getScheduledTime();
                        Date now = new Date();

                        // A scheduled time still in the future opens the countdown; a null or past
                        // time opens the picker. For example, a timer set for 10:30 checked at
                        // 10:20 shows the countdown, while the same timer checked at 10:40 shows
                        // the picker.
                        if (scheduledTime != null && scheduledTime.getTime() > now.getTime()) {
                            CountdownDialog countdownDialog = CountdownDialog.getInstance();
                            countdownDialog.show(getSupportFragmentManager(), "countdownDialog");

                        } else {
                            SleepTimerDialog stDialog = SleepTimerDialog.getInstance();
                            stDialog.show(getSupportFragmentManager(), "sleepTimerDialog");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.menu_text_size:
                    // The click handlers ignore their View argument, so passing null from the menu
                    // is fine.
                    btnTextSizeOnClick(null);
                    break;
                case R.id.menu_speed_player:
                    btnSpeedOnClick(null);
                    break;
                case R.id.menu_print:
                    try {
                        // Printing before onPageFinished would capture a partial page, so the user
                        // gets a toast instead.
                        if (loadingFinished) {
                            createWebPrintJob(webView);
                        } else {
                            MUtil.toastMessage(getApplicationContext(), getString(R.string.print_message));
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
        } catch (Exception ignored) {
        }

        // Every item, handled or not, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Adds the "ADD" entry at position 0 of the text-selection action mode before the
        // superclass handles the start.
        addMenuItem(mode.getMenu(), 0, true);
        super.onActionModeStarted(mode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is read. When it is granted, the download starts with
        // download(false), the same argument that onCache uses, because btnDownloadOnClick did not
        // call the service while permission was missing.
        if (grantResults != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MusicPlayerService service = MusicPlayerService.getInstance();
            if (service != null) {
                service.download(false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            MusicPlayerService service = MusicPlayerService.getInstance();
            // AUTO_STOP defaults to false, so playback only stops when the activity stops if the
            // user turned this preference on.
            boolean stopOnDestroy = StorageUtil.loadBool(getApplicationContext(), "AUTO_STOP", false);
            if (service != null && stopOnDestroy) {
                service.stopMedia();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Saved so that a later launch without extras can restore it in GetDataAsyncTask.
            StorageUtil.storeInt(getApplicationContext(), "table_index", tabIndex);

            resetPlayerInfo();

            // Removes the listener that GetDataAsyncTask registered, so the service stops calling
            // into this activity's destroyed views.
            MusicPlayerService service = MusicPlayerService.getInstance();
            if (service != null) {
                service.unRegisterServicePlayerListener();
            }

            // Undoes the keep-screen-on flag that configScreen may have set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Returns the launching intent with RESULT_OK on every finish, including the one triggered
        // by onKill.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    // Methods

    private void initViews() {
        configViews();

        // getColor(int) on Resources is the older, theme-less lookup; the colour comes from
        // colorBackground.
        webView.setBackgroundColor(getResources().getColor(R.color.colorBackground));

        // WEB_TEXT_SIZE holds an enum constant name such as NORMAL. WebSettings.TextSize.valueOf
        // throws IllegalArgumentException for any other string, and nothing here catches it.
        String tSize = StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", "NORMAL");
        webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(tSize));

        // Registration with the service, choosing the track and starting playback all happen in
        // this task rather than in onCreate.
        new GetDataAsyncTask().execute();

        // The client only tracks loading state. It hides the spinner and sets loadingFinished for
        // the print menu.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                loadingFinished = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }
        });
        webView.setScrollViewCallbacks(this);
        // JavaScript must be on for the selection script from addMenuItem to run and to call back
        // into JSInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        // The "ADD" selection item calls JSInterface.getText with the selected text; the word goes
        // to the system's add-to-dictionary screen.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getText(String txt) {
                // A null or whitespace-only selection is ignored. Other text is trimmed first, so
                // "  word " becomes "word".
                String word = txt == null ? "" : txt.trim();
                if (!word.isEmpty()) {
                    Intent intent = new Intent("com.android.settings.USER_DICTIONARY_INSERT");
                    intent.putExtra("word", word);
                    try {
                        // With no activity to handle the dictionary-insert action,
                        // ActivityNotFoundException is swallowed and nothing happens.
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        }, "JSInterface");

        configPlayer();
        configScreen();
    }

    private void configPlayer() {
        // Start in the busy state: controls stay disabled until the service reports
        // onPreparing(false), and the times read zero until onPreparedAudio or onTimeChanged.
        resetPlayerInfo();
        showProgressBar();

        // Repeat Config
        repeatTrack = StorageUtil.loadBool(getApplicationContext(), "REPEAT", true);
        UIUtil.setBackgroundResource(btnRepeat, repeatTrack ? R.drawable.btn_repeat_one_selector : R.drawable.btn_repeat_all_selector);

        // Shuffle Config
        shuffle = StorageUtil.loadBool(getApplicationContext(), "PREFS_SHUFFLE", false);
        UIUtil.setBackgroundResource(btnShuffle, shuffle ? R.drawable.btn_shuffle_selector : R.drawable.btn_shuffle_off_selector);

        // Speed control needs API 23 (M). A stored speed of "1.0" is shown as "1.0x".
        if (UIUtil.getWidth(getApplicationContext()) > 102) {
            btnTextSize.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnSpeed.setVisibility(View.VISIBLE);
                String speed = StorageUtil.loadString(getApplicationContext(), "SPEED", "1.0");
                btnSpeed.setText(String.format("%sx", speed));
            }
        }
    }

    private void configViews() {
        // Only user drags are forwarded to the service; see onProgressChanged.
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null track does nothing. A missing "question" key throws JSONException,
                    // which is swallowed, after the interstitial ad call has already run.
                    if (trackObject != null) {
                        showAdmobInterstitialAd();

                        Intent intent = new Intent(getApplicationContext(), TestActivity.class);
                        intent.putExtra("question", trackObject.getString("question"));
                        startActivity(intent);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

    private void configScreen() {
        // SCREEN_ON defaults to true, so the screen stays awake unless the user turned it off.
        boolean keepScreenOn = StorageUtil.loadBool(getApplicationContext(), "SCREEN_ON", true);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void addMenuItem(Menu menu, int position, boolean isActionMode) {
        // Reuses the platform id android.R.id.addToDictionary with the title "ADD". The click
        // listener below matches on the same id.
        MenuItem item = menu.add(Menu.NONE, android.R.id.addToDictionary, position, "ADD");
        item.setIcon(R.drawable.ic_add_normal);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The only caller, onActionModeStarted, always passes true, so the listener is always
        // attached there.
        if (isActionMode) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == android.R.id.addToDictionary) {
                        // evaluateJavascript exists from KitKat on. Older versions run the same
                        // script through loadUrl with a "javascript:" URL. Both scripts read the
                        // selection through whichever selection API the page has and hand it to
                        // JSInterface.getText.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:"
                                    + "(function getSelectedText() {"
                                    + "var txt;"
                                    + "if (window.getSelection) {"
                                    + "txt = window.getSelection().toString();"
                                    + "} else if (window.document.getSelection) {"
                                    + "txt = window.document.getSelection().toString();"
                                    + "} else if (window.document.selection) {"
                                    + "txt = window.document.selection.createRange().text;"
                                    + "}"
                                    + "JSInterface.getText(txt);" +
                                    "})()", null);
                        } else {
                            webView.loadUrl("javascript:"
                                    + "(function getSelectedText() {"
                                    + "var txt;"
                                    + "if (window.getSelection) {"
                                    + "txt = window.getSelection().toString();"
                                    + "} else if (window.document.getSelection) {"
                                    + "txt = window.document.getSelection().toString();"
                                    + "} else if (window.document.selection) {"
                                    + "txt = window.document.selection.createRange().text;"
                                    + "}"
                                    + "JSInterface.getText(txt);" +
                                    "})()"
                            );
                        }
                    }
                    // Returns false, reporting the click as not consumed by this listener.
                    return false;
                }
            });
        }
    }

    public void btnRewindOnClick(View view) {
        try {
            MusicPlayerService service = MusicPlayerService.getInstance();
            if (service != null) {
                // Rewind passes true and forward passes false to the same seekTime call.
                service.seekTime(true);
            }
        } catch (Exception ignored) {
        }
    }

    public void btnForwardOnClick(View view) {
        try {
            MusicPlayerService service = MusicPlayerService.getInstance();
            if (service != null) {
                service.seekTime(false);
            }
        } catch (Exception ignored) {
        }
    }

    public void btnFavoriteOnClick(View view) {
        try {
            if (trackObject != null) {
                // "1" means the track is currently a favorite. The track, the playlist entry and
                // icon below are set to the opposite state.
                boolean isFavorite = trackObject.getString("favorite").equals("1");
                // updateFavorite receives the current state, not the new one, together with
                // tabIndex. Its return value decides whether the in-memory state changes.
                int i = DatabaseIO.database(getApplicationContext()).updateFavorite(trackObject.getInt("id"), isFavorite, tabIndex);
                // The track, cached playlist and icon change only when the database update did not
                // return -1.
                if (i != -1) {
                    trackObject.put("favorite", isFavorite ? "0" : "1");
                    MusicPlayerService service = MusicPlayerService.getInstance();
                    if (service != null && service.getPlaylist() != null && service.getPlaylist().size() != 0) {
                        // The stored audioIndex selects the service playlist entry to update. An
                        // index outside the playlist throws, and the outer catch swallows it after
                        // trackObject has already been flipped.
                        int audioIndex = StorageUtil.loadInt(getApplicationContext(), "audioIndex");
                        service.getPlaylist().get(audioIndex).put("favorite", isFavorite ? "0" : "1");
                        // isFavorite is the state before the toggle, so true now shows the
                        // un-favorited icon. This icon only changes inside the playlist branch.
                        UIUtil.setBackgroundResource(btnFavor, isFavorite ? R.drawable.btn_favorite_selector : R.drawable.btn_favorited_selector);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void btnShuffleOnClick(View view) {
        try {
            // The flip is stored right away, so the next configPlayer reads the new value.
            shuffle = !shuffle;
            StorageUtil.storeBool(this, "PREFS_SHUFFLE", shuffle);
            UIUtil.setBackgroundResource(btnShuffle, shuffle ? R.drawable.btn_shuffle_selector : R.drawable.btn_shuffle_off_selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void btnPrevOnClick(View view) {
        MusicPlayerService service = MusicPlayerService.getInstance();
        if (service == null) return;

        // Controls are disabled before the service call. On success they stay disabled until
        // onPreparing(false); on an exception they are re-enabled at once.
        resetPlayerInfo();
        showProgressBar();
        try {
            service.previousAudio();
        } catch (Exception e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    public void btnNextOnClick(View view) {
        MusicPlayerService service = MusicPlayerService.getInstance();
        if (service == null) return;

        // Same sequence as btnPrevOnClick, but moves to the next track.
        resetPlayerInfo();
        showProgressBar();
        try {
            service.nextAudio();
        } catch (Exception e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    public void btnPlayOnClick(View view) {
        try {
            MusicPlayerService service = MusicPlayerService.getInstance();
            if (service == null) return;

            // Three states: playing pauses, paused resumes, and anything else starts trackObject
            // from the beginning.
            if (service.isPlaying()) {
                service.pauseMedia(true);
            } else if (service.isPause()) {
                service.playMedia();
            } else {
                service.playTrack(trackObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void btnRepeatOnClick(View view) {
        try {
            repeatTrack = !repeatTrack;
            StorageUtil.storeBool(getApplicationContext(), "REPEAT", repeatTrack);
            UIUtil.setBackgroundResource(btnRepeat, repeatTrack ? R.drawable.btn_repeat_one_selector : R.drawable.btn_repeat_all_selector);
        } catch (Exception ignored) {
        }
    }

    public void btnDownloadOnClick(View view) {
        // Connection is checked first. If storage permission is not yet granted, nothing more
        // happens here; onRequestPermissionsResult starts the download once it is granted.
        if (Connectivity.isConnected(getApplicationContext())) {
            if (MUtil.isStoragePermissionGranted(this)) {
                MusicPlayerService service = MusicPlayerService.getInstance();
                if (service != null) {
                    service.download(true);
                }
            }
        } else {
            MUtil.toastMessage(getApplicationContext(), getString(R.string.no_connection_message));
        }
    }

    public void btnSpeedOnClick(View view) {
        try {
            Dialog dialog = DialogUtil.speedDialog(DetailActivity.this, new CallbackListener.DialogListener() {
                @Override
                public void onCallback(String speed) {
                    // Picking the stored speed again does nothing. For example, with "1.0" stored,
                    // choosing "1.5" sets the label to "1.5x", calls setSpeed(1.5f) and stores
                    // "1.5".
                    String sp = StorageUtil.loadString(getApplicationContext(), "SPEED", "1.0");
                    if (!sp.equals(speed)) {
                        btnSpeed.setText(String.format("%sx", speed));

                        MusicPlayerService service = MusicPlayerService.getInstance();
                        if (service != null) {
                            service.setSpeed(Float.parseFloat(speed));
                        }

                        StorageUtil.storeString(getApplicationContext(), "SPEED", speed);
                    }
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public void btnTextSizeOnClick(View view) {
        try {
            Dialog dialog = DialogUtil.textSizeDialog(this, new CallbackListener.DialogListener() {
                @Override
                public void onCallback(String value) {
                    String tSize = StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", "NORMAL");
                    // A new size is applied to the WebView, and the page is rebuilt through
                    // FillDataAsyncTask. The preference is saved even when webView is null.
                    if (!tSize.equals(value)) {
                        if (webView != null) {
                            webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(value));
                            new FillDataAsyncTask().execute();
                        }

                        StorageUtil.storeString(getApplicationContext(), "WEB_TEXT_SIZE", value);
                    }
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void showProgressBar() {
        try {
            // Visibility changes go through the UI queue, but clickability is set at once below.
            // Shuffle, repeat, favorite, speed and text size stay enabled while busy.
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressPlay.setVisibility(View.VISIBLE);
                        btnDown.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

        btnPlay.setClickable(false);
        btnDown.setClickable(false);
        btnNext.setClickable(false);
        btnPrev.setClickable(false);

        btnBackward.setClickable(false);
        btnForward.setClickable(false);
    }

    private void dismissProgressBar() {
        try {
            // Reverses showProgressBar and re-enables the same six buttons.
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressPlay.setVisibility(View.GONE);
                        btnDown.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

        btnPlay.setClickable(true);
        btnDown.setClickable(true);
        btnNext.setClickable(true);
        btnPrev.setClickable(true);

        btnForward.setClickable(true);
        btnBackward.setClickable(true);
    }

    private void resetPlayerInfo() {
        try {
            // The seek bar is zeroed at once, while the two time labels are updated through a
            // posted runnable.
            seekBar.setProgress(0);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    txtProgress.setText(getString(R.string.zero_progress));
                    txtDuration.setText(getString(R.string.zero_progress));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Listener

    CallbackListener.PlayerViewListener playerViewListener = new CallbackListener.PlayerViewListener() {

        @Override
        public void updateData(JSONObject object) {
            // A null object still replaces trackObject but skips the refresh, leaving the old page
            // on screen.
            trackObject = object;
            if (trackObject != null) {
                new FillDataAsyncTask().execute();
            }
        }

        @Override
        public void onPreparedAudio(int duration) {
            // Duration becomes the seek bar range, so the progress values sent to seekTo use the
            // same units the service reports.
            seekBar.setMax(duration);
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtDuration.setText(UIUtil.toTimeAudio(duration));
                    }
                });
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onDuration(int duration) {
            // Same handling as onPreparedAudio, used when the duration arrives separately.
            seekBar.setMax(duration);
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtDuration.setText(UIUtil.toTimeAudio(duration));
                    }
                });
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onCompletedAudio() {
            // At the end of a track, the bar and both time labels go back to zero.
            resetPlayerInfo();
        }

        @Override
        public void onPaused() {
            UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_play_selector);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The tag records which icon is showing, using the drawable id.
                    btnPlay.setTag(R.drawable.ic_play_normal);
                }
            });
        }

        @Override
        public void onPlaying() {
            UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_pause_selector);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    btnPlay.setTag(R.drawable.ic_pause_normal);

                    // Once playback runs, any pause notification is cancelled.
                    PauseMusicNotifier pauseMusicNotifier = PauseMusicNotifier.get(getApplicationContext());
                    pauseMusicNotifier.cancelNotification();
                }
            });
        }

        @Override
        public void onTimeChanged(long currentPosition) {
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    // The long position is narrowed to int for the seek bar, in the same units as
                    // the max set from the duration.
                    seekBar.setProgress((int) currentPosition);
                }
            });
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtProgress.setText(String.valueOf(UIUtil.toTimeAudio(currentPosition)));
                    }
                });
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPreparing(boolean isPreparing) {
            try {
                // The service drives the same busy state that btnPrevOnClick and btnNextOnClick
                // set.
                if (isPreparing) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCache() {
            // CACHE_KEY defaults to true. Auto-download also needs a connection and storage
            // permission, and otherwise does nothing.
            boolean autoDownload = StorageUtil.loadBool(getApplicationContext(), "CACHE_KEY", true);
            if (autoDownload && Connectivity.isConnected(getApplicationContext()) && MUtil.isStoragePermissionGranted(DetailActivity.this)) {
                MusicPlayerService service = MusicPlayerService.getInstance();
                if (service != null) {
                    service.download(false);
                }
            }
        }

        @Override
        public void onDownloading(boolean isDownloading) {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The spinner and download button swap while downloading, but clickability
                    // does not change.
                    progressPlay.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                    btnDown.setVisibility(isDownloading ? View.GONE : View.VISIBLE);
                }
            });
        }

        @Override
        public void onDownloadSuccess() {
            // The done icon is set and the button made unclickable, so the download cannot be
            // started twice.
            UIUtil.setBackgroundResource(btnDown, R.drawable.ic_done_normal);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    btnDown.setClickable(false);
                }
            });
        }

        @Override
        public void onKill() {
            // Calls the finish override, so the caller still gets RESULT_OK.
            finish();
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            MusicPlayerService service = MusicPlayerService.getInstance();
            // Programmatic setProgress calls from onTimeChanged and resetPlayerInfo arrive with
            // fromUser false, so they never seek the player back.
            if (fromUser && service != null) {
                service.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    //AsyncTasks

    private class GetDataAsyncTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work.
            progressBar.setVisibility(View.VISIBLE);
            fab.show();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // With no running service, nothing is registered and trackObject stays null, so no
            // page is ever filled and playback never starts.
            MusicPlayerService service = MusicPlayerService.getInstance();
            if (service != null) {
                service.registerServicePlayerListener(playerViewListener);

                try {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        // EXTRAS carries the track as a JSON string, and EXTRAS_POS carries the
                        // tab.
                        trackObject = new JSONObject(extras.getString("EXTRAS"));
                        tabIndex = extras.getInt("EXTRAS_POS");
                    } else {
                        // Without extras, the service's current track and the tab saved in
                        // onDestroy are used instead.
                        trackObject = service.getCurrentTrack();
                        tabIndex = StorageUtil.loadInt(getApplicationContext(), "table_index");
                    }

                    // Playback starts from the background thread. The page appears later, through
                    // updateData.
                    service.playTrack(trackObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground. The banner is attached to adsView, and
            // the service loads its playlist only after the current track has been chosen.
            admobBanner(getApplicationContext(), adsView);
            MusicPlayerService service = MusicPlayerService.getInstance();
            if (service != null) {
                service.loadPlayList();
            }
        }
    }

    private class FillDataAsyncTask extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            try {
                if (trackObject != null) {
                    // Content is looked up by track id off the main thread. A null track or any
                    // exception returns null.
                    String content = DatabaseIO.database(getApplicationContext()).getContentWithId(trackObject.getInt("id"));
                    return processHtmlWithObject(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            // A null or empty page leaves the previous page, title and icons unchanged.
            if (!TextUtils.isEmpty(html)) {
                // A null base URL together with text/html and UTF-8 renders the string as a
                // standalone page.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                try {
                    setTitle(trackObject.getString("title"));
                    boolean isFavorite = trackObject.getString("favorite").equals("1");
                    UIUtil.setBackgroundResource(btnFavor, isFavorite ? R.drawable.btn_favorited_selector : R.drawable.btn_favorite_selector);

                    // Downloaded state depends only on whether a local file exists for the track's
                    // "audio" value.
                    boolean hasDownloaded = FileUtils.fileExists(getApplicationContext(), trackObject.getString("audio"));
                    if (hasDownloaded) {
                        UIUtil.setBackgroundResource(btnDown, R.drawable.ic_done_normal);
                    } else {
                        UIUtil.setBackgroundResource(btnDown, R.drawable.btn_download_selector);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private String processHtmlWithObject(String content) {
            // The head sets UTF-8, scales images to the view width, adds a refresh meta tag and a
            // device-width viewport. The stored content is inserted as raw HTML.
            StringBuilder stringText = new StringBuilder("<!DOCTYPE html>");
            try {
                stringText.append("<html>");

                stringText.append("<head>");
                stringText.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
                stringText.append("<style type='text/css'>img { max-width: 100%; width: auto; height: auto; }</style>");
                stringText.append("<meta http-equiv=\"REFRESH\" content=\"1800\" />");
                stringText.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\" />");
                stringText.append("</head>");

                stringText.append("<body>");
                boolean nightMode = StorageUtil.loadBool(getApplicationContext(), "NIGHT_MODE", false);
                // NIGHT_MODE switches the font colour between white and black.
                String fontColor = nightMode ? "#ffffff" : "#000000";
                stringText.append("<p><font color=\"").append(fontColor).append("\">").append(content).append("<font/></p>");
                stringText.append("</body>");

                stringText.append("</html>");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringText.toString();
        }
    }

    private void createWebPrintJob(WebView webView) {
        // Repeats the KitKat check from onCreateOptionsMenu, because PrintManager does not exist
        // on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        PrintManager printManager = null;
        PrintDocumentAdapter printAdapter;
        String jobName;
        try {
            if (trackObject != null) {
                printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
                printAdapter = webView.createPrintDocumentAdapter();
                // The app name and title are joined with no separator. For example, "Name" and
                // "Lesson 1" give "NameLesson 1".
                jobName = getString(R.string.app_name) + trackObject.getString("title");
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
        } catch (Exception ignored) {
        }
    }
}

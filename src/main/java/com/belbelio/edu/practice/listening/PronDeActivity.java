/*
 * Shows one pronunciation lesson. The lesson JSON passed in the launching intent fills a list
 * header, and a background task loads the lesson's rows from the database. Tapping a row plays its
 * audio through a player whose events drive the play button, seek bar and loading spinner. The
 * intent parsing, the loading task, the click handlers and the player callbacks all share the
 * lesson object and the player. The player exists only after the task's background step has run,
 * and onDestroy stops it and clears it.
 */
package com.belbelio.edu.practice.listening;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbelio.edu.practice.listening.adapter.DetailAdapter;
import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.parent.BASEActivity;
import com.belbelio.edu.practice.listening.player.OtherPlayer;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.util.Connectivity;
import com.belbelio.edu.practice.listening.util.DialogUtil;
import com.belbelio.edu.practice.listening.util.IntentUtil;
import com.belbelio.edu.practice.listening.util.MUtil;
import com.belbelio.edu.practice.listening.util.UIUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * configViews registers the activity itself as the list's scroll callback target, so the parent
 * class must supply that interface.
 */
public class PronDeActivity extends BASEActivity implements KEYConstants{
    @BindView(R.id.adsView)
    LinearLayout adsView;

    @BindView(android.R.id.list)
    ObservableListView mListView;

    @BindView(android.R.id.empty)
    ProgressBar progressBar;

    @BindView(R.id.btn_player_play)
    ImageButton btnPlay;

    @BindView(R.id.seekbar)
    SeekBar seekBar;

    @BindView(R.id.progressBar)
    ProgressBar progressPlay;

    @BindView(R.id.player)
    RelativeLayout playerGroup;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;

    /**
     * The list header is inflated once in initViews and filled from the lesson object in
     * getExtras.
     */
    private View headerView;

    /**
     * The lesson object parsed from the intent is read by the loading task, the header and the
     * video button, and it is inserted as a row when it has audio.
     */
    private JSONObject jsonObject;

    private DetailAdapter detailAdapter;

    /**
     * The player is created in the loading task's background step, so it is null until that step
     * runs. The adapter and seek-bar handlers check it for null.
     */
    private OtherPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation);
        // Binding must come after setContentView so the views exist, and initViews relies on these
        // fields being set.
        ButterKnife.bind(this);
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pronun, menu);
        // The speed item is hidden below Android 6.0 (API 23), so the speed dialog can only be
        // reached from API 23 up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            menu.findItem(R.id.menu_speed_player).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_speed_player) {
           try {
               // The dialog hands back the chosen speed as text, and it is parsed to a float for
               // the player. The callback runs later, outside this try block.
               Dialog dialog = DialogUtil.speedDialogPron(this, new CallbackListener.DialogListener() {
                   @Override
                   public void onCallback(String val) {
                       player.setSpeed(Float.parseFloat(val));
                   }
               });
               if(dialog != null){
                   dialog.show();
               }
           }catch(Exception e){

           }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before teardown and the field is cleared, so the adapter and
        // seek-bar handlers, which check for null, do nothing afterwards.
        if(player != null){
            player.stop();
            player = null;
        }
        super.onDestroy();
    }

    private void initViews(){
        swiperefresh.setEnabled(false);
        mListView.setEmptyView(progressBar);
        // The header is inflated with no parent, so the list supplies its layout params when it is
        // added.
        headerView    = getLayoutInflater().inflate(R.layout.pron_detail_list_header, null);
        // The header is added before setAdapter because older ListView versions reject a header
        // added after an adapter is set. It takes position 0, which the click handler skips.
        mListView.addHeaderView(headerView);
        // The adapter starts empty, so the progress bar shows as the empty view until the loading
        // task adds rows.
        detailAdapter = new DetailAdapter(getApplicationContext(), R.layout.pron_detail_list_item, new ArrayList<JSONObject>(), adapterCallback);
        mListView.setAdapter(detailAdapter);
        configViews();
        // This runs last because it starts the loading task, which fills the adapter created
        // above.
        getExtras();
    }

    private void configViews(){
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setScrollViewCallbacks(this);
    }

    private void getExtras(){
        try{
            Bundle bundle = getIntent().getExtras();
            // The lesson arrives as a JSON string under EXTRAS. A missing bundle, a missing string
            // or bad JSON throws and is caught below, which leaves the header empty and loads no
            // data.
            jsonObject    = new JSONObject(bundle.getString("EXTRAS"));
            if(jsonObject != null){
                // The task starts before the header is filled, so a missing header key stops only
                // the header setup, not the loading.
                new GetDataAsyncTask().execute();
                if(headerView != null){
                    ((TextView) headerView.findViewById(R.id.title)).setText(jsonObject.getString("content"));
                    ((TextView) headerView.findViewById(R.id.stitle)).setText(Html.fromHtml(jsonObject.getString("desc")));
                    ImageView imageView = headerView.findViewById(R.id.illustration);
                    // A result of 0 means no matching drawable was found, and the layout's own
                    // image is kept.
                    int drawable = UIUtil.getDrawable(getApplicationContext(), jsonObject.getString("image"));
                    if(drawable != 0){
                        imageView.setImageResource(drawable);
                    }
                    ImageButton btnOpenYVideo = headerView.findViewById(R.id.btn_open_video);
                    btnOpenYVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                // Without a video key the button does nothing, and a failure to
                                // read the key is swallowed.
                                if(jsonObject.has("video")){
                                    IntentUtil.watchYoutubeVideo(PronDeActivity.this, jsonObject.getString("video"));
                                }
                            }catch (JSONException e){

                            }
                        }
                    });
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The three steps split the work: onPreExecute sets the title and banner on the UI thread,
     * doInBackground creates the player and queries the database, and onPostExecute fills the
     * adapter. The Context parameters are not read, and execute is called with none.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>>{

        @Override
        protected ArrayList<JSONObject> doInBackground(Context... params) {
            try{
                player = new OtherPlayer(getApplicationContext(), playerViewListener);
                // The rows are queried by the lesson's id. A failure returns null, which
                // onPostExecute treats as nothing to show, but the player has already been built
                // by then.
                return DatabaseIO.database(getApplicationContext()).getItems(8, jsonObject.getString("id"), false);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // The title and the banner share one try block, so a missing title key also skips
                // the banner.
                setTitle(jsonObject.getString("title"));
                admobBanner(getApplicationContext(), adsView);
            }catch (Exception e){

            }
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            // With a null result no rows are added, so the progress bar keeps showing and the
            // player bar stays hidden.
            if(jsonObjects != null){
                try {
                    for(JSONObject jsonObject : jsonObjects){
                        detailAdapter.add(jsonObject);
                    }
                    // Outside the loop, jsonObject is the activity's lesson object, not a loaded
                    // row. A lesson without "audio" adds no row of its own.
                    if(jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("audio"))){
                        // Puts the lesson itself in as the second row, or the first when no rows
                        // loaded. This writes straight into the backing list, so the notify below
                        // is what makes it appear.
                        detailAdapter.jsonObjects.add(Math.min(1, detailAdapter.jsonObjects.size()), jsonObject);
                    }
                    // The player bar becomes visible only after data has loaded.
                    playerGroup.setVisibility(View.VISIBLE);
                    detailAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    // Callback
    private CallbackListener.AdapterCallback adapterCallback = new CallbackListener.AdapterCallback() {
        @Override
        public void onCallback(JSONObject jsonObject) {
            // A row handed back by the adapter plays only once the player exists.
            if(jsonObject != null && player != null){
                play(jsonObject);
            }
        }

        @Override
        public void showAds() {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so row positions are shifted by one into the adapter:
            // position 3 maps to item 2.
            if(position != 0){
                try{
                    final JSONObject jsonObject = detailAdapter.getItem(position-1);
                    if(jsonObject != null){
                        play(jsonObject);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Entries without an audio key are ignored. Any exception from reading the key or from the
     * player is only logged.
     */
    private void play(JSONObject jsonObject){
        try {
            if(jsonObject.has("audio")) {
                player.play(jsonObject.getString("audio"));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Playback is toggled by the player's current state. The icon changes through the onPlaying
     * and onPaused callbacks, not here.
     */
    public void btnPlayOnClick(View view){
        if(player.isPlaying()){
            player.pauseAudio();
        } else {
            player.continueAudio();
        }
    }

    /**
     * The spinner change is posted through playerGroup so it runs on the UI thread whichever
     * thread calls this. The play button is locked at once and stays locked until
     * dismissProgressBar.
     */
    private void showProgressBar(){
        try{
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    progressPlay.setVisibility(View.VISIBLE);
                }
            });
            btnPlay.setClickable(false);
        }catch(Exception e){

        }
    }

    /**
     * This hides the spinner on the UI thread and unlocks the play button, undoing
     * showProgressBar.
     */
    private void dismissProgressBar(){
        try{
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    progressPlay.setVisibility(View.GONE);
                }
            });
            btnPlay.setClickable(true);
        }catch(Exception e){

        }
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek the player. The setProgress calls from onTimeChanged report
            // fromUser as false, so they do not loop back into the player.
            if(fromUser && player != null){
                player.seekTo(progress);
            }
        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    private CallbackListener.PlayerViewListener playerViewListener = new CallbackListener.PlayerViewListener() {

        @Override
        public void onPreparedAudio(int duration) {
            dismissProgressBar();
            seekBar.setMax(duration);
        }

        @Override
        public void onDuration(int duration) {
            seekBar.setMax(duration);
        }

        @Override
        public void onCompletedAudio() {
            // On completion the bar returns to the start and the button shows play again. The tag
            // records which icon is showing.
            seekBar.setProgress(0);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_play_selector);
                    btnPlay.setTag(R.drawable.ic_play_normal);
                }
            });

        }

        @Override
        public void onPaused() {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_play_selector);
                    btnPlay.setTag(R.drawable.ic_play_normal);
                }
            });
        }

        @Override
        public void onPlaying() {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_pause_selector);
                    btnPlay.setTag(R.drawable.ic_pause_normal);
                }
            });
        }

        @Override
        public void onCache() {
            // Start a background download when online and storage access is granted
            if(Connectivity.isConnected(getApplicationContext()) && MUtil.isStoragePermissionGranted(PronDeActivity.this)){
                MusicPlayerService musicPlayerService = MusicPlayerService.getInstance();
                // A null service instance means no download starts.
                if(musicPlayerService != null){
                    musicPlayerService.download(false);
                }
            }
        }

        @Override
        public void onDownloading(final boolean downloading) {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The spinner follows the download state here without touching the play
                    // button's clickable state.
                    progressPlay.setVisibility(downloading ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public void onDownloadSuccess() {

        }

        @Override
        public void onTimeChanged(final long currentPosition) {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The position is narrowed from long to int to fit the seek bar's range.
                    seekBar.setProgress((int) currentPosition);
                }
            });
        }

        @Override
        public void onPreparing(boolean isPreparing) {
            // Preparing locks the play button and shows the spinner, and the end of preparing
            // undoes both.
            if(isPreparing){
                showProgressBar();
            } else{
                dismissProgressBar();
            }
        }

        @Override
        public void onKill() {

        }


        @Override
        public void updateData(JSONObject jsonObject) {

        }
    };
}

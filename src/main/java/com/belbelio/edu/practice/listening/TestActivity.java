/*
 * Runs a multiple-choice test built from the questions for the key given in the intent's question
 * extra, which load in the background. Each question becomes a group in an expandable list, with
 * its answers as children. Done counts the checked answers that are correct and then offers to
 * reset all answers or reveal the right ones. The header list and the answer map are created in
 * onCreate and handed to the adapter in onPostCreate. The loading task and the scoring code change
 * them only on the UI thread, each time followed by notifyDataSetChanged.
 */
package com.belbelio.edu.practice.listening;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbelio.edu.practice.listening.adapter.ExpandableListAdapter;
import com.belbelio.edu.practice.listening.common.AnswerItem;
import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.parent.BASEActivity;
import com.belbelio.edu.practice.listening.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends BASEActivity {

    @BindView(android.R.id.list)
    ExpandableListView listView;
    @BindView(android.R.id.empty)
    ProgressBar progressBar;

    /**
     * Question texts are kept in load order, and each is also a key in listDataChild. Two
     * questions with the same text share one map entry, and the later answers replace the earlier
     * ones.
     */
    private List<String> listDataHeader;
    private HashMap<String, List<AnswerItem>> listDataChild;
    private ExpandableListAdapter listViewAdapter;

    private AlertDialog alertDialog;

    /**
     * The count of questions loaded, used as the denominator of the score.
     */
    private int numsQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try{
            // The adapter is built in onPostCreate, after onCreate has bound the views and created
            // the lists it wraps.
            listViewAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
            listView.setAdapter(listViewAdapter);
            listView.setEmptyView(progressBar);

            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // Without extras nothing loads, and the progress bar stays as the empty view.
                new GetDataAsyncTask().execute(bundle.getString("question"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void btnDoneClick(View view){
        try{
            // Taps are ignored while a result dialog is already open.
            if(alertDialog != null && alertDialog.isShowing()) return;
            int totals = 0;
            // Each checked answer that matches its question's correct value adds one. For example,
            // with 3 questions and 2 matching checks, totals is 2 and numsQuestions is 3, and both
            // go to message_format.
            for(String key : listDataHeader){
                List<AnswerItem> answers = listDataChild.get(key);
                for (AnswerItem answer : answers){
                    if(answer.isChecked()){
                        if(answer.compareValue()){
                            totals ++;
                        }
                    }
                }
            }
            String content      = String.format(Locale.US, getString(R.string.message_format), totals, numsQuestions);
            alertDialog         = DialogUtil.resultDialog(this, getString(R.string.dialog_test_title), content, new CallbackListener.DialogListener() {
                @Override
                public void onCallback(String index) {
                    // The dialog reports the pressed button's numeric id as text.
                    int idx = Integer.parseInt(index);
                    // Again (BUTTON_POSITIVE) clears every check so the quiz can be retried. Any
                    // other button checks exactly the correct answers.
                    if(idx == DialogInterface.BUTTON_POSITIVE){
                        for(String key : listDataHeader){
                            ListIterator<AnswerItem> iterator = listDataChild.get(key).listIterator();
                            while (iterator.hasNext()) {
                                AnswerItem answer = iterator.next();
                                answer.setChecked(false);
                                iterator.set(answer);
                            }
                        }
                        listViewAdapter.notifyDataSetChanged();
                    }  else {
                        for(String key : listDataHeader) {
                            ListIterator<AnswerItem> iterator = listDataChild.get(key).listIterator();
                            while (iterator.hasNext()){
                                AnswerItem answer = iterator.next();
                                if (answer.compareValue()){
                                    answer.setChecked(true);
                                } else {
                                    answer.setChecked(false);
                                }
                                iterator.set(answer);
                            }
                        }
                        listViewAdapter.notifyDataSetChanged();
                    }

                }
            });

            alertDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button closes the test.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private class GetDataAsyncTask extends AsyncTask<String, Void, ArrayList<JSONObject>>{

        @Override
        protected ArrayList<JSONObject> doInBackground(String ... params) {
            try{
                // On failure this returns null. onPostExecute then fails on the loop, logs the
                // error and still notifies the adapter.
                return DatabaseIO.database(getApplicationContext()).getQuestions(params[0]);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            try{
                // Fills the header list and map that the list view reads here, on the UI thread.
                for(JSONObject jsonObject : jsonObjects){
                    JSONArray arrAnswer = jsonObject.getJSONArray("answers");
                    List<AnswerItem> value = new ArrayList<>();
                    for(int i =0; i < arrAnswer.length(); i ++){
                        // Each answer carries its question's correct value so it can compare
                        // itself later.
                        AnswerItem answerItem = new AnswerItem(arrAnswer.getString(i), jsonObject.getString("correct"));
                        value.add(answerItem);
                    }
                    // A header is added only with its answers, so Done finds a list for each.
                    listDataHeader.add(jsonObject.getString("question"));
                    listDataChild.put(jsonObject.getString("question"), value);
                    numsQuestions ++;

                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // The adapter is notified even after a partial failure, so questions read before a bad
            // entry still show.
            listViewAdapter.notifyDataSetChanged();
        }
    }
}

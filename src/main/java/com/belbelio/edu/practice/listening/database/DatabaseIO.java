/*
 * Reads lessons, items, idioms, quiz questions and long texts from an SQLite database bundled with
 * the app, returns them as lists of JSONObject rows or as strings for the screens, and sets
 * favorite flags. Integer section and lesson codes choose the table, through getLessonTable and
 * getItemTable, and also the columns and the way each row is shaped, so a new code must be added
 * to both a mapper and the getter branches. One shared instance is created lazily by database().
 * Schema upgrades run numbered SQL scripts from the assets, one version step at a time. Every
 * query and update method catches its exceptions and returns rows gathered so far, an empty string
 * or -1 instead of throwing.
 */
package com.belbelio.edu.practice.listening.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.util.Base64;
import com.belbelio.edu.practice.listening.common.Item;
import com.belbelio.edu.practice.listening.common.SectionItem;
import com.belbelio.edu.practice.listening.util.MUtil;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseIO extends SQLiteAssetHelper implements KEYConstants {
    private static final String TAG = DatabaseIO.class.getName();
    /**
     * Shared instance handed out by database(); it is set once and never replaced.
     */
    private static DatabaseIO databaseIO;
    /**
     * Kept so that onUpgrade can open upgrade scripts through the asset manager.
     */
    private final Context context;

    public DatabaseIO(Context context) {
        // The database name and version come from the implemented KEYConstants interface; a higher
        // version is what triggers onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The first call creates the instance with its context, and later calls return that same
     * object and ignore their context argument.
     */
    public static DatabaseIO database(Context context) {
        if (databaseIO == null) {
            databaseIO = new DatabaseIO(context);
        }
        return databaseIO;
    }

    // Runs each upgrade_N-M.sql asset script in turn and stops at the first failure.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "Updating table from " + oldVersion + " to " + newVersion);
        // Each pass applies one version step; for example, going from 2 to 4 runs upgrade_2-3.sql
        // and then upgrade_3-4.sql.
        int i = oldVersion;
        while (true) {
            try {
                if (i < newVersion) {
                    String filename = String.format("upgrade_%d-%d.sql", i, i + 1);
                    Log.d(TAG, "Looking for migration file: " + filename);
                    // readAndExecuteSQLScript logs an IOException, such as a missing script, and
                    // does not throw it, so the loop still moves on to the next step. Only
                    // unchecked errors, such as a failing SQL statement, reach the catch below.
                    readAndExecuteSQLScript(db, this.context, filename);
                    i++;
                } else {
                    return;
                }
            } catch (Exception e) {
                // The failure is logged and rethrown, so the upgrade's transaction is rolled back
                // and the database keeps its old version.
                Log.e(TAG, "Exception running upgrade script:", e);
                throw e;
            }
        }
    }

    /**
     * Opens the named script under the assets "databases/" folder and runs it statement by
     * statement on the given database.
     */
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String fileName) {
        InputStreamReader inputStreamReader;
        // An empty or null name is logged and nothing runs.
        if (TextUtils.isEmpty(fileName)) {
            Log.d(TAG, "SQL script file name is empty");
            return;
        }
        Log.d(TAG, "Script found. Executing...");
        AssetManager assetManager = ctx.getAssets();
        BufferedReader reader = null;
        try {
            // A script that does not exist makes open throw IOException, which is only logged
            // here.
            InputStream is = assetManager.open("databases/" + fileName);
            inputStreamReader = new InputStreamReader(is);
            reader = new BufferedReader(inputStreamReader);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            Log.e(TAG, "IOException:", e);
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and the asset stream. The
            // null check covers the case where open failed before the reader was built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException:", e);
                }
            }
        }
    }

    // Statements end on a line that ends with ';'.
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        StringBuilder statement = new StringBuilder();
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                // The newline keeps the source lines apart, so a "--" comment on one line cannot
                // swallow the text of the next line.
                statement.append(line).append("\n");
                // A ';' in the middle of a line does not end a statement. Any text after the last
                // line that ends with ';' is never executed.
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement = new StringBuilder();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Builds one JSONObject per row for a lesson list, and the section code picks the table, the
     * columns and the keys. favGet limits the rows to favorite = '1' only in the branches that
     * query a favorite column. Any exception is printed and the rows collected up to that point
     * are returned.
     */
    public ArrayList<JSONObject> getLessons(int section, boolean favGet) {
        String[] columns;
        ArrayList<JSONObject> array = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            Cursor cursor = null;
            // Section 6 reads the dialogs table with its plain audio value, and it applies no
            // prefix and no category join.
            if (section == 6) {
                columns = new String[]{"id", "title", "audio", "favorite"};
                builder.setTables(getLessonTable(section));
                if (favGet) {
                    cursor = builder.query(db, columns, "favorite='1'", null, null, null, "id", null);
                } else {
                    cursor = builder.query(db, columns, null, null, null, null, "id", null);
                }
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getInt(0));
                        jObj.put("title", cursor.getString(1));
                        jObj.put("audio", cursor.getString(2));
                        jObj.put("favorite", cursor.getString(3));
                        array.add(jObj);
                    } while (cursor.moveToNext());
                }
            } else if (section != 10 && section != 12) {
                if (section == 14) {
                    columns = new String[]{"id", "title", "desc", "example", "favorite"};
                    builder.setTables(getLessonTable(section));
                    cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            // "**newline**" markers in both the desc and example columns become
                            // real line breaks. A null desc or example throws here and ends the
                            // list early.
                            jObj.put("desc", cursor.getString(2).replace("**newline**", "\n") + "\nExample: " + cursor.getString(3).replace("**newline**", "\n"));
                            jObj.put("favorite", cursor.getString(4));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 15) {
                    columns = new String[]{"id", "title", "desc", "favorite"};
                    builder.setTables(getLessonTable(section));
                    cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            jObj.put("desc", cursor.getString(2));
                            jObj.put("favorite", cursor.getString(3));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 16) {
                    // Irregular verbs have no id or favorite column, so favGet is ignored and the
                    // rows come back in table order.
                    columns = new String[]{"baseform", "pastsimple", "pastpart", "person3rd", "gerund", "definition"};
                    builder.setTables(getLessonTable(section));
                    cursor = builder.query(db, columns, null, null, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("title", cursor.getString(0));
                            // The five verb forms are joined into one labelled text, and "<br>"
                            // tags in the definition become newlines.
                            jObj.put("desc", "Past Simple: " + cursor.getString(1) + "\nPast Participle: " + cursor.getString(2) + "\n3rd Person Singular: " + cursor.getString(3) + "\nPresent Participle/Gerund: " + cursor.getString(4) + "\n\nDefinition: " + cursor.getString(5).replace("<br>", "\n"));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 17) {
                    columns = new String[]{"id", "title", "desc", "favorite"};
                    builder.setTables(getLessonTable(section));
                    cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            jObj.put("desc", cursor.getString(2));
                            jObj.put("favorite", cursor.getString(3));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 18) {
                    // Slang rows give only title and desc, with definition and example on separate
                    // lines; favGet is ignored.
                    columns = new String[]{"title", "definition", "example"};
                    builder.setTables(getLessonTable(section));
                    cursor = builder.query(db, columns, null, null, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("title", cursor.getString(0));
                            jObj.put("desc", cursor.getString(1) + "\n" + cursor.getString(2));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 19) {
                    columns = new String[]{"id", "name"};
                    builder.setTables(getLessonTable(section));
                    // Grouping by name returns one row for each distinct name. The id in each row
                    // comes from one of the grouped rows.
                    cursor = builder.query(db, columns, null, null, "name", null, null, null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 20) {
                    // Sections 20 and 21 shape their rows the same way and differ only in the
                    // table that getLessonTable returns.
                    columns = new String[]{"id", "title", "definition", "example", "favorite"};
                    builder.setTables(getLessonTable(section));
                    cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            jObj.put("desc", "Definition: " + cursor.getString(2) + "\nExample: " + cursor.getString(3));
                            jObj.put("favorite", cursor.getString(4));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 21) {
                    columns = new String[]{"id", "title", "definition", "example", "favorite"};
                    builder.setTables(getLessonTable(section));
                    cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            jObj.put("desc", "Definition: " + cursor.getString(2) + "\nExample: " + cursor.getString(3));
                            jObj.put("favorite", cursor.getString(4));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 22) {
                    // Tenses return only id and title, and favGet is ignored.
                    columns = new String[]{"id", "title"};
                    builder.setTables(getLessonTable(section));
                    cursor = builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 23) {
                    columns = new String[]{"id", "name", "favorite"};
                    builder.setTables(getLessonTable(section));
                    // The favorites list is sorted by name, while the full list is sorted by id.
                    cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "name", null) : builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("favorite", cursor.getString(2));
                            // Html.fromHtml turns the name markup into a Spanned, so "title" holds
                            // that object rather than a String. The flag-taking overload is used
                            // on API 24 and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                jObj.put("title", Html.fromHtml(cursor.getString(1), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                jObj.put("title", Html.fromHtml(cursor.getString(1)));
                            }
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else if (section == 24) {
                    // The word column is exposed under the "title" key, so lists can show it like
                    // other lessons.
                    columns = new String[]{"id", "word", "favorite"};
                    builder.setTables(getLessonTable(section));
                    cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            jObj.put("favorite", cursor.getString(2));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                } else {
                    // Dialog sections include 1, 5 and any code without its own branch. Code 1
                    // lists every dialog, code 5 lists favorites, and every other code lists the
                    // dialogs linked to that category id.
                    columns = new String[]{"id", "title", "audio", "favorite", "image", "question"};
                    builder.setTables("dialogs");
                    if (section == 1) {
                        cursor = builder.query(db, columns, null, null, null, null, "id", null);
                    } else if (section == 5) {
                        cursor = builder.query(db, columns, "favorite = 1", null, null, null, "id", null);
                    } else {
                        // For example, section 3 selects the dialogs whose id appears in cat_dl
                        // with cat_id = 3. The vocabulary column is selected but not read.
                        cursor = db.rawQuery("SELECT id,title,audio,favorite,image,question,vocabulary FROM dialogs CROSS JOIN cat_dl ON dialogs.id = cat_dl.dl_id WHERE cat_dl.cat_id = " + section, null);
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject jObj = new JSONObject();
                            jObj.put("id", cursor.getInt(0));
                            jObj.put("title", cursor.getString(1));
                            // Only this branch prefixes the stored audio name with a fixed media
                            // base URL, so the value becomes a full address.
                            jObj.put("audio", "http://media.example/lessons/" + cursor.getString(2));
                            jObj.put("favorite", cursor.getString(3));
                            jObj.put("image", cursor.getString(4));
                            jObj.put("question", cursor.getString(5));
                            array.add(jObj);
                        } while (cursor.moveToNext());
                    }
                    // The shared close after the branches also runs on this cursor.
                    cursor.close();
                }
            } else {
                columns = new String[]{"id", "title"};
                builder.setTables(getLessonTable(section));
                cursor = builder.query(db, columns, null, null, null, null, "id", null);
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getInt(0));
                        jObj.put("title", cursor.getString(1));
                        array.add(jObj);
                    } while (cursor.moveToNext());
                }
            }
            // If a query throws, execution skips this close and goes straight to the catch.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Builds item rows inside a lesson, with lesson picking the table through getItemTable and
     * topic filtering the rows. In some branches topic is a category name, in others a numeric id
     * placed into the query, and in others it is not used at all. Failures are printed and the
     * rows read so far are returned.
     */
    public ArrayList<JSONObject> getItems(int lesson, String topic, boolean favGet) {
        ArrayList<JSONObject> array = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            Cursor cursor = null;
            if (lesson == 7) {
                String[] columns = {"id", "title", "audio", "image", "content", "desc", "video"};
                builder.setTables(getItemTable(lesson));
                // The category name is trimmed and bound as an argument. A null topic throws here,
                // which gives an empty list.
                cursor = builder.query(db, columns, "category=?", new String[]{topic.trim()}, null, null, "id", null);
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getInt(0));
                        jObj.put("title", cursor.getString(1));
                        jObj.put("audio", cursor.getString(2));
                        jObj.put("image", cursor.getString(3));
                        jObj.put("content", cursor.getString(4));
                        jObj.put("desc", cursor.getString(5));
                        jObj.put("video", cursor.getString(6));
                        array.add(jObj);
                    } while (cursor.moveToNext());
                }
            } else if (lesson == 8) {
                String[] columns = {"id", "content", "audio"};
                builder.setTables(getItemTable(lesson));
                // topic is appended directly as the catID value, so it must be a numeric id; the
                // content column is returned as "title".
                cursor = builder.query(db, columns, "catID=" + topic, null, null, null, "id", null);
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getInt(0));
                        jObj.put("title", cursor.getString(1));
                        jObj.put("audio", cursor.getString(2));
                        array.add(jObj);
                    } while (cursor.moveToNext());
                }
            } else if (lesson == 9 || lesson == 11) {
                String[] columns = {"id", lesson == 9 ? "phrase" : "word", "audio", "favorite"};
                builder.setTables(getItemTable(lesson));
                // Lessons 9 and 11 always read category 99 and ignore topic. Lesson 9 reads the
                // phrase column from MostPhrases, and lesson 11 reads the word column from
                // MostWords.
                cursor = favGet ? builder.query(db, columns, "catID=99 AND favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, "catID=99", null, null, null, "id", null);
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getInt(0));
                        jObj.put("title", cursor.getString(1));
                        // The audio column is stored Base64-encoded, and it becomes an empty
                        // string when decoding fails.
                        jObj.put("audio", decodeBase64(cursor.getString(2)));
                        jObj.put("favorite", cursor.getString(3));
                        array.add(jObj);
                    } while (cursor.moveToNext());
                }
            } else if (lesson == 10 || lesson == 12) {
                String[] columns = {"id", lesson == 10 ? "phrase" : "word", "audio", "favorite"};
                builder.setTables(getItemTable(lesson));
                // Lessons 10 and 12 show favorites from every category except 99. Their normal
                // list uses the catID given in topic.
                cursor = favGet ? builder.query(db, columns, "catID<>99 AND favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, "catID=" + topic, null, null, null, "id", null);
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getInt(0));
                        jObj.put("title", cursor.getString(1));
                        jObj.put("audio", decodeBase64(cursor.getString(2)));
                        jObj.put("favorite", cursor.getString(3));
                        array.add(jObj);
                    } while (cursor.moveToNext());
                }
            } else {
                // All other lessons use TopicPhrases, or TopicIdioms for 19. The explaination
                // column becomes "desc" and the sentence becomes "title".
                String[] columns = {"id", "explaination", "sentence"};
                builder.setTables(getItemTable(lesson));
                // The favorites query ignores topic and returns favorites from every topic.
                if (!favGet) {
                    cursor = builder.query(db, columns, "TopicId=" + topic, null, null, null, "id", null);
                } else {
                    cursor = builder.query(db, columns, "favorite = '1'", null, null, null, "id", null);
                }
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getInt(0));
                        jObj.put("desc", cursor.getString(1));
                        jObj.put("title", cursor.getString(2));
                        array.add(jObj);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Lists idioms under one name, or every favorite idiom when favGet is set. The table comes
     * from getItemTable, so lesson 19 reads TopicIdioms.
     */
    public ArrayList<JSONObject> getIdioms(int lesson, String topic, boolean favGet) {
        ArrayList<JSONObject> array = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            String[] columns = {"id", "title", "desc", "example", "favorite"};
            builder.setTables(getItemTable(lesson));
            // String.valueOf turns a null topic into the text "null", which is bound as the name.
            Cursor cursor = favGet ? builder.query(db, columns, "favorite = '1'", null, null, null, "id", null) : builder.query(db, columns, "name=?", new String[]{String.valueOf(topic)}, null, null, "id", null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jObj = new JSONObject();
                    jObj.put("id", cursor.getInt(0));
                    jObj.put("title", cursor.getString(1));
                    // In the example text, "^^^" separators become spaces before it is added to
                    // desc after an "Example:" label.
                    jObj.put("desc", cursor.getString(2) + "\nExample: " + cursor.getString(3).replace("^^^", " "));
                    jObj.put("favorite", cursor.getString(4));
                    array.add(jObj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Lists the distinct pronunciation categories and wraps each name in a SectionItem.
     */
    public ArrayList<Item> getPCategory() {
        ArrayList<Item> categories = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            String[] columns = {"category"};
            builder.setTables("pronun");
            // Grouping by category gives one row per category, sorted by id.
            Cursor cursor = builder.query(db, columns, null, null, "category", null, "id", null);
            if (cursor.moveToFirst()) {
                do {
                    categories.add(new SectionItem(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * qIDs is the text of a JSON array of question ids, for example "[3,7,9]". The results are
     * sorted by id, not by the order given in the array.
     */
    public ArrayList<JSONObject> getQuestions(String qIDs) {
        ArrayList<JSONObject> questions = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] columns = {"question", "answers", "correct"};
            JSONArray qID = new JSONArray(qIDs);
            String selection = "id=?";
            // Adds one more placeholder for each id after the first; "[3,7,9]" gives three
            // placeholders.
            for (int i = 1; i < qID.length(); i++) {
                selection = selection + "OR id=?";
            }
            // With numeric ids, join and split give the argument list "3", "7", "9". An empty
            // array still leaves one placeholder, which is bound to the empty string.
            Cursor cursor = db.query("questions", columns, selection, qID.join(",").split(","), null, null, "id", null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jObj = new JSONObject();
                    jObj.put("question", cursor.getString(0));
                    // The answers column must hold JSON array text, or the row throws and the list
                    // stops there.
                    jObj.put("answers", new JSONArray(cursor.getString(1)));
                    jObj.put("correct", cursor.getString(2));
                    questions.add(jObj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Reads the long text of one lesson row from the table for the section. Section 24 keeps that
     * text in a meaning column, and every other section keeps it in content. It returns "" when no
     * row matches or the query fails.
     */
    public String getContentWithId(int lId, int section) {
        try {
            MUtil.println("pos: " + section);
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(getLessonTable(section));
            Cursor cursor = builder.query(db, new String[]{section != 24 ? "content" : "meaning"}, "id = " + lId, null, null, null, null, null);
            // Only the first matching row is used.
            String content = cursor.moveToFirst() ? cursor.getString(0) : "";
            cursor.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the text of one dialog by id. Only the dialog column is returned, even though
     * vocabulary is also selected.
     */
    public String getContentWithId(int id) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("dialogs");
            Cursor cursor = builder.query(db, new String[]{"dialog", "vocabulary"}, "id = " + id, null, null, null, null, null);
            String content = cursor.moveToFirst() ? cursor.getString(0) : "";
            cursor.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * status is the current favorite state and gets flipped: true writes "0" and false writes "1".
     * It returns the number of rows updated, which is 0 when the id is not found and -1 on an
     * exception.
     */
    public int updateFavorite(int lId, boolean status, int section) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cvs = new ContentValues();
            cvs.put("favorite", !status ? "1" : "0");
            return db.update(getLessonTable(section), cvs, "id = " + lId, null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Works like updateFavorite but on the table from getItemTable, so section here must be an
     * item lesson code.
     */
    public int updateFavoriteItem(int lId, boolean status, int section) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cvs = new ContentValues();
            cvs.put("favorite", !status ? "1" : "0");
            return db.update(getItemTable(section), cvs, "id = " + lId, null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Decodes Base64 text and reads the bytes as UTF-8. A null or malformed input is caught and
     * gives "".
     */
    private String decodeBase64(String str) {
        try {
            byte[] xByte = Base64.decode(str.getBytes("UTF-8"));
            return new String(xByte, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps 7 to pronun and 8 to pronun_detail, 9 and 10 to MostPhrases, and 11 and 12 to
     * MostWords. It maps 19 to TopicIdioms and any other code to TopicPhrases.
     */
    public String getItemTable(int pos) {
        if (pos == 7) {
            return "pronun";
        }
        if (pos == 8) {
            return "pronun_detail";
        }
        if (pos != 9 && pos != 10) {
            return (pos == 11 || pos == 12) ? "MostWords" : pos != 19 ? "TopicPhrases" : "TopicIdioms";
        }
        return "MostPhrases";
    }

    /**
     * The nested conditions map 14 to Idioms, 15 to Topics, 16 to IVerbsFull, 17 to Proverbs, 18
     * to Slangs, 19 to TopicIdioms and 20 to PhrasalVerb. They map 21 to Sat, 22 to Tenses, 23 to
     * grammars, 24 to vocabs, 10 and 12 to MostCategories, and any other code to dialogs.
     */
    public String getLessonTable(int pos) {
        return pos != 24 ? pos != 23 ? pos != 22 ? pos != 21 ? pos != 20 ? pos != 19 ? pos != 18 ? pos != 17 ? pos != 16 ? pos != 15 ? pos != 14 ? (pos == 10 || pos == 12) ? "MostCategories" : "dialogs" : "Idioms" : "Topics" : "IVerbsFull" : "Proverbs" : "Slangs" : "TopicIdioms" : "PhrasalVerb" : "Sat" : "Tenses" : "grammars" : "vocabs";
    }
}

/*
 * Keeps the user's saved questions in one SQLite database through a process-wide singleton. Three
 * tables share the full question columns, while the right-answer table keeps only questionId and
 * type, which is enough to count rows and test membership. Each public method picks a table and
 * calls a private helper that opens the database through the SQLiteOpenHelper on the caller's
 * thread. Lists and counts filter by subject, which is passed as an int and compared as text.
 */
package com.bu.shanxigonganjiaotong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地题库（SQLite）：收藏、错题本、做错记录、做对记录四张表，以 questionId 为主键，type 为科目（"1" 或 "2"）。
 * Rows are CollectAndWrongTestData; answers and isCorrect are the AnswerJsonConverter JSON strings
 * the callers pass in. Adding a questionId that is already stored replaces the row.
 */
public class CollectDao {

    /**
     * The schema is created only in onCreate and onUpgrade does nothing, so raising DB_VERSION
     * alone leaves existing tables as they are.
     */
    private static final String DB_NAME = "practice.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_COLLECT = "collect";
    private static final String TABLE_WRONG_TEST = "wrong_test";     // 错题本
    private static final String TABLE_WRONG_RECORD = "wrong_record"; // 做错记录（统计）
    private static final String TABLE_RIGHT_RECORD = "right_record"; // 做对记录（统计），只有 questionId 和 type

    /**
     * The order of these columns matches fullRow's values array and the cursor indexes in list, so
     * all three must change together.
     */
    private static final String[] COLUMNS = {"questionId", "questionContent", "questionImage",
            "imageHeight", "imageWidth", "questionFilm", "questionType", "answerCount", "answers",
            "isCorrect", "analysis", "num", "type"};

    private static CollectDao instance;

    private final SQLiteOpenHelper helper;

    public static synchronized CollectDao getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds on to an activity.
            instance = new CollectDao(context.getApplicationContext());
        }
        return instance;
    }

    private CollectDao(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // questionId is the primary key in every table, which lets CONFLICT_REPLACE turn a
                // repeated add into an overwrite. Every other column is TEXT, so imageHeight and
                // imageWidth are stored as strings.
                StringBuilder columns = new StringBuilder("questionId TEXT PRIMARY KEY NOT NULL");
                for (int i = 1; i < COLUMNS.length; i++) {
                    columns.append(", ").append(COLUMNS[i]).append(" TEXT");
                }
                db.execSQL("CREATE TABLE " + TABLE_COLLECT + " (" + columns + ")");
                db.execSQL("CREATE TABLE " + TABLE_WRONG_TEST + " (" + columns + ")");
                db.execSQL("CREATE TABLE " + TABLE_WRONG_RECORD + " (" + columns + ")");
                db.execSQL("CREATE TABLE " + TABLE_RIGHT_RECORD
                        + " (questionId TEXT PRIMARY KEY NOT NULL, type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    // 收藏
    public void addCollect(CollectAndWrongTestData data) {
        insert(TABLE_COLLECT, fullRow(data));
    }

    public boolean isCollected(String questionId) {
        return exists(TABLE_COLLECT, questionId);
    }

    public void deleteCollect(String questionId) {
        delete(TABLE_COLLECT, questionId);
    }

    public List<CollectAndWrongTestData> getCollectedTests(int type) {
        return list(TABLE_COLLECT, type);
    }

    public int getCollectCount(int type) {
        return count(TABLE_COLLECT, type);
    }

    // 错题本
    public void addWrongTest(CollectAndWrongTestData data) {
        insert(TABLE_WRONG_TEST, fullRow(data));
    }

    public boolean hasWrongTest(String questionId) {
        return exists(TABLE_WRONG_TEST, questionId);
    }

    public void deleteWrongTest(String questionId) {
        delete(TABLE_WRONG_TEST, questionId);
    }

    public List<CollectAndWrongTestData> getWrongTests(int type) {
        return list(TABLE_WRONG_TEST, type);
    }

    public int getWrongTestCount(int type) {
        return count(TABLE_WRONG_TEST, type);
    }

    // 做错记录
    public void addWrongRecord(CollectAndWrongTestData data) {
        insert(TABLE_WRONG_RECORD, fullRow(data));
    }

    public boolean hasWrongRecord(String questionId) {
        return exists(TABLE_WRONG_RECORD, questionId);
    }

    public void deleteWrongRecord(String questionId) {
        delete(TABLE_WRONG_RECORD, questionId);
    }

    /**
     * Counts the wrong_record rows of the subject. This table is separate from wrong_test, so
     * removing a question from the wrong-question book leaves this count unchanged.
     */
    public int getWrongAnswerCount(int type) {
        return count(TABLE_WRONG_RECORD, type);
    }

    // 做对记录
    public void addRightRecord(CollectAndWrongTestData data) {
        // Only the two columns this table has are filled, so data needs just questionId and type
        // set.
        ContentValues values = new ContentValues();
        values.put("questionId", data.questionId);
        values.put("type", data.type);
        insert(TABLE_RIGHT_RECORD, values);
    }

    public boolean hasRightRecord(String questionId) {
        return exists(TABLE_RIGHT_RECORD, questionId);
    }

    public void deleteRightRecord(String questionId) {
        delete(TABLE_RIGHT_RECORD, questionId);
    }

    public int getCorrectAnswerCount(int type) {
        return count(TABLE_RIGHT_RECORD, type);
    }

    /**
     * Pairs COLUMNS[i] with values[i]; a null field is stored as SQL NULL.
     */
    private ContentValues fullRow(CollectAndWrongTestData data) {
        String[] values = {data.questionId, data.questionContent, data.questionImage,
                data.imageHeight, data.imageWidth, data.questionFilm, data.questionType,
                data.answerCount, data.answers, data.isCorrect, data.analysis, data.num, data.type};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        return row;
    }

    // 未加载的占位题目没有 questionId，不保存
    private void insert(String table, ContentValues values) {
        // A row without an id is skipped silently, so an add can return without storing anything.
        if (values.getAsString("questionId") == null) {
            return;
        }
        helper.getWritableDatabase().insertWithOnConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private boolean exists(String table, String questionId) {
        // A null id answers false at once, without querying.
        return questionId != null && DatabaseUtils.queryNumEntries(helper.getReadableDatabase(),
                table, "questionId = ?", new String[]{questionId}) > 0;
    }

    private void delete(String table, String questionId) {
        helper.getWritableDatabase().delete(table, "questionId = ?", new String[]{questionId});
    }

    private int count(String table, int type) {
        // The subject is bound as text, so type 1 matches rows whose type column is "1". A row
        // with a null type is never counted or listed.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table,
                "type = ?", new String[]{String.valueOf(type)});
    }

    private List<CollectAndWrongTestData> list(String table, int type) {
        List<CollectAndWrongTestData> result = new ArrayList<CollectAndWrongTestData>();
        Cursor cursor = helper.getReadableDatabase().query(table, COLUMNS, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // The constructor takes answers and isCorrect before answerCount (columns 8, 9, 7).
                result.add(new CollectAndWrongTestData(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(8),
                        cursor.getString(9), cursor.getString(7), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12)));
            }
        } finally {
            // Closing in finally releases the cursor even when building a row throws.
            cursor.close();
        }
        return result;
    }
}

/*
 * SQLite helper for the rule store. Opening it creates a tags table and a rules table whose
 * columns match ItemRule's fields. RulesLoadTask reads every rules row, and saveRule writes one
 * row back after a click.
 */
package app.rules.storage;

import app.rules.model.ItemRule;
import app.util.MessageBuilder;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RuleDatabase extends SQLiteOpenHelper {
    public RuleDatabase(Context context) {
        // Version 1 database file. SQLiteOpenHelper runs onCreate only when the file does not
        // exist yet.
        super(context, "najva-database", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TAGS_TABLE = String.format("create table if not exists %s ( %s INTEGER PRIMARY KEY, %s TEXT, %s TEXT);",
                "tags",
                "id",
                "name",
                "operator"
        );
        // id is the INTEGER PRIMARY KEY carried as ItemRule.ruleId; satisfied holds the 0 or 1
        // from ItemRule.
        String CREATE_RULES_TABLE = String.format("create table if not exists %s ( %s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER);",
                "rules",
                "id",
                "type",
                "item_id",
                "action",
                "activity_name",
                "fragment_name",
                "list_id",
                "tag_id",
                "satisfied"
        );

        Log.d("TagDatabase", CREATE_TAGS_TABLE);
        Log.d("TagDatabase", CREATE_RULES_TABLE);


        sqLiteDatabase.execSQL(CREATE_TAGS_TABLE);
        sqLiteDatabase.execSQL(CREATE_RULES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void saveRule(ItemRule item) {
        ContentValues values = new ContentValues();
        values.put("action", item.action);
        values.put("type", item.type);
        values.put("activity_name", item.activityName);
        values.put("item_id", item.itemId);
        values.put("fragment_name", item.fragmentName);
        values.put("list_id", item.listId);
        values.put("satisfied", item.satisfied);

        SQLiteDatabase db = this.getWritableDatabase();
        // Only updates an existing row chosen by ruleId. A rule with no matching row changes
        // nothing, since nothing is inserted. tag_id is not in values, so it keeps its stored
        // value.
        db.update("rules", values, MessageBuilder.toStringBuilder("id=").append(item.ruleId).toString(), null);

    }
}

/*
 * Resets the Sugar ORM database once per install. On a launch where the "firstTime" preference is
 * absent or false, it deletes the tables and recreates the schema, then stores the flag so later
 * launches skip this. Every launch also turns on vector drawables from resources.
 */
package com.mibetec.itamsmobile;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.orm.SchemaGenerator;
import com.orm.SugarApp;
import com.orm.SugarContext;
import com.orm.SugarDb;

public class StartApplication extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so a fresh install or cleared app data takes this branch.
        if (!sharedpreferences.getBoolean("firstTime", false)) {
            SugarContext.terminate();
            SchemaGenerator schemaGenerator = new SchemaGenerator(getApplicationContext());
            SQLiteDatabase oSQLLiteDatabase = new SugarDb(getApplicationContext()).getDB();
            schemaGenerator.deleteTables(oSQLLiteDatabase);
            SugarContext.init(getApplicationContext());
            schemaGenerator.createDatabase(new SugarDb(getApplicationContext()).getDB());

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("firstTime", true);
            // commit writes synchronously, so the flag is on disk before onCreate continues.
            editor.commit();
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}

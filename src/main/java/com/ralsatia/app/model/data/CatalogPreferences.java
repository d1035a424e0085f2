/*
 * Stores the catalog list as JSON under the "catalog" key of the shared "ralsatiaApp" preferences.
 * get reads it back with Gson as an ArrayList of Catalog.
 */
package com.ralsatia.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsatia.app.model.entity.Catalog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CatalogPreferences {
    public static boolean save(Context context, List<Catalog> catalog)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("catalog", (new Gson()).toJson(catalog));
            // apply() writes in the background, so true only means the edit was queued.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static List<Catalog> get(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String catalogInString = pref.getString("catalog", null);
            // Nothing saved gives a null string, which Gson turns into null. A parse error also
            // returns null, so callers must handle null rather than an empty list.
            return gson.fromJson(catalogInString, new TypeToken<ArrayList<Catalog>>(){}.getType());
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return null;
        }
    }
}

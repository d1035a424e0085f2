/*
 * save writes a list as JSON with a fresh Gson, and get reads it back. The key passed to both must
 * match for a list to round-trip.
 */
package com.ralsatia.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsatia.app.model.entity.base.Classifier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Classifier lists stored as JSON, each under a caller-chosen key in the shared "ralsatiaApp" file.
 */
public class ClassifierPreferences {
    public static boolean save(Context context, String key, List<Classifier> classifierList)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // This key shares the file with "address", "default", "cart", "time_wait", "catalog",
            // "user", "documentType" and "places". Reusing one of those overwrites that data.
            editor.putString(key, (new Gson()).toJson(classifierList));
            editor.apply();
            return true;
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
        }
        return false;
    }

    public static List<Classifier> get(Context context, String key)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String classifierListInString = pref.getString(key, null);
            // An unknown key or a parse failure both give an empty list. Only a stored JSON null,
            // from saving a null list, makes this return null.
            if(classifierListInString == null)
                return new ArrayList<Classifier>();
            List<Classifier> classifierList = gson.fromJson(classifierListInString, new TypeToken<List<Classifier>>(){}.getType());
            return classifierList;
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
        }
        return new ArrayList<Classifier>();
    }
}

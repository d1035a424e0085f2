/*
 * Stores the place list as JSON under "places" in the shared "ralsatiaApp" preferences. get
 * rebuilds it with a TypeToken so Gson produces Place objects rather than generic maps.
 */
package com.ralsatia.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsatia.app.model.entity.app.Place;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PlacePreferences
{
    public static boolean save(Context context, List<Place> places)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("places", (new Gson()).toJson(places));
            // Returns true once the edit is queued, since the disk write from apply() happens
            // later.
            editor.apply();
            return true;
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
    }

    public static List<Place> get(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            Gson gson = new Gson();
            String placesInString = pref.getString("places", null);
            // A missing key or a parse failure both give an empty list. A saved null list comes
            // back as null.
            if(placesInString == null)
                return new ArrayList<Place>();
            List<Place> places = gson.fromJson(placesInString, new TypeToken<List<Place>>(){}.getType());
            return places;
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
        }
        return new ArrayList<Place>();
    }
}

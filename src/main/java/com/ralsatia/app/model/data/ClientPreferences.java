/*
 * Keeps the signed-in client as JSON under "user" in the shared "ralsatiaApp" preferences. save
 * stores it, get and getType parse it back, isLogIn tests whether the key holds a value, and
 * logout clears it. Being logged in means only that some string is stored; its content is not
 * checked.
 */
package com.ralsatia.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsatia.app.model.entity.app.Client;
import com.google.gson.Gson;

public class ClientPreferences {
    public static boolean isLogIn(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            String user = pref.getString("user", null);

            // Any stored string counts, even one that would fail to parse in get.
            return user != null ? true : false;
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
    }

    public static boolean save(Context context, Client client)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("user", (new Gson()).toJson(client));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static Client get(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            // With no user saved, Gson returns null for the null string. Malformed JSON is logged
            // and also gives null.
            Client client = ( new Gson()).fromJson(
                    pref.getString("user", null),
                    Client.class);
            return client;
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
        }
        return null;
    }

    public static boolean logout(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // Putting null removes the key, so isLogIn turns false and get returns null.
            editor.putString("user", null);
            editor.apply();
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
        return true;
    }
    public static Long getType(Context context)
    {
        try{
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);
            Client user = (new Gson()).fromJson(
                    pref.getString("user", null),
                    Client.class);
            // Uses only the first client type. A null user (not logged in) or an empty type list
            // throws, is logged, and the method returns null.
            return user.getClientTypes().get(0).getTypeId();
        }catch(Exception e){
            Log.e("ralsatiaApp",e.getMessage(),e);
        }
        return null;
    }
}

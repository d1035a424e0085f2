/*
 * getDefault links the two stored values: it reads the saved default ID and searches the list from
 * get for a matching address. A default therefore resolves only while that address is still in the
 * saved list.
 */
package com.ralsatia.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsatia.app.model.entity.app.Address;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the address list and the default address id as JSON in the shared "ralsatiaApp"
 * preferences.
 */
public class AddressPreferences {
    public static boolean save(Context context, List<Address> addressList)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("address", (new Gson()).toJson(addressList));
            // apply() updates the in-memory copy at once and writes to disk later. True means the
            // write is queued, and a get in the same process already sees the new list.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static List<Address> get(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String addressInString = pref.getString("address", null);
            // With nothing saved, getString gives null and Gson returns null for it. Callers get
            // null rather than an empty list, just as on a parse error.
            return gson.fromJson(addressInString, new TypeToken<ArrayList<Address>>(){}.getType());
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return null;
        }
    }

    public static boolean setDefault(Context context, Address address)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // Only the ID is stored. A null ID fails on unboxing, is caught, and gives false.
            editor.putLong("default", address.getId());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static Address getDefault(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);
            Long addressId = pref.getLong("default", 0);
            // An absent key reads as 0, and any ID of 0 or below means no default. Example:
            // default 7 with saved IDs 3 and 7 returns the address with ID 7. If 7 was dropped
            // from the list, the result is null.
            if(addressId > 0) {
                List<Address> addresses = get(context);
                if(addresses != null){
                    for(Address address : addresses) {
                        if (address.getId().equals(addressId)) {
                            return address;
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
        }
        return null;
    }
}

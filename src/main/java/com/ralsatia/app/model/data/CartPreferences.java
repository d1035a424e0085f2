/*
 * Keeps the shopping cart as a JSON list of order details in the shared "ralsatiaApp" preferences.
 * It also stores a "time_wait" timestamp taken when the first item goes into an empty cart.
 * saveInCart(item) reads through getCart, appends the item and writes the whole list back.
 * cleanCart and saveInCart(list) overwrite the list.
 */
package com.ralsatia.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CartPreferences {
    public static boolean cleanCart(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // Writes an empty JSON array instead of removing the key, so getCart returns an empty
            // list either way. "time_wait" is left unchanged until the next first item replaces
            // it.
            editor.putString("cart", (new Gson()).toJson(new ArrayList<OrderDetail>()));
            editor.apply();
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
        return true;
    }

    public static List<OrderDetail> getCart(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            Gson gson = new Gson();
            String cartInString = pref.getString("cart", null);
            // A missing key or unreadable JSON gives an empty list. A stored JSON null, from
            // saveInCart with a null list, comes back as null.
            if(cartInString == null)
                return new ArrayList<OrderDetail>();
            List<OrderDetail> cart = gson.fromJson(cartInString, new TypeToken<List<OrderDetail>>(){}.getType());
            return cart;
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return new ArrayList<OrderDetail>();
        }
    }

    public static boolean saveInCart(Context context, OrderDetail item)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            List<OrderDetail> cart = getCart(context);

            // A null cart is the only path that returns false without an exception.
            if(cart != null) {
                if(cart.size() == 0) {
                    // Uses the device's default time zone with seconds precision. It is set only
                    // when the cart was empty, so later additions keep the first item's time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateandTime = sdf.format(new Date());
                    editor.putString("time_wait", currentDateandTime);
                }

                cart.add(item);

                editor.putString("cart", (new Gson()).toJson(cart));
                editor.apply();
                return true;
            }
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
        return false;
    }

    public static boolean saveInCart(Context context, List<OrderDetail> cart)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // Replaces the whole cart without touching "time_wait".
            editor.putString("cart", (new Gson()).toJson(cart));
            editor.apply();
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
        return true;
    }
}

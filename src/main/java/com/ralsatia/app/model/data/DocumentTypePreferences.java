/*
 * Stores document types as JSON under "documentType" in the shared "ralsatiaApp" preferences. save
 * overwrites the whole list, and get parses it back with Gson.
 */
package com.ralsatia.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsatia.app.model.entity.app.DocumentTypeDto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DocumentTypePreferences
{
    public static boolean save(Context context, List<DocumentTypeDto> documentTypes)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("documentType", (new Gson()).toJson(documentTypes));
            // apply() is asynchronous. True means later reads in this process see the change,
            // while the disk write may still be pending.
            editor.apply();
            return true;
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
    }
    public static List<DocumentTypeDto> get(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "ralsatiaApp",
                    Context.MODE_PRIVATE);

            Gson gson = new Gson();
            String documentTypeInString = pref.getString("documentType", null);
            // Nothing stored or unreadable JSON returns a fresh empty list, so callers need no
            // null check unless a JSON null was saved.
            if(documentTypeInString == null)
                return new ArrayList<DocumentTypeDto>();
            List<DocumentTypeDto> documentType = gson.fromJson(documentTypeInString, new TypeToken<List<DocumentTypeDto>>(){}.getType());
            return documentType;
        }catch (Exception e){
            Log.e("ralsatiaApp", e.getMessage(), e);
        }
        return new ArrayList<DocumentTypeDto>();
    }
}

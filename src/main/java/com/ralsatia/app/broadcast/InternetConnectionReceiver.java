/*
 * Reacts to a connectivity broadcast by checking Util.isConnected. When online, it finishes the
 * NoInternetActivity instance if one exists. When offline, it starts that activity, or shows a
 * short "Desconectado" toast if it is already open.
 */
package com.ralsatia.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralsatia.app.activity.NoInternetActivity;
import com.ralsatia.app.tools.Util;

public class InternetConnectionReceiver extends BroadcastReceiver
{
    public InternetConnectionReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(Util.isConnected(context))
        {
            if(NoInternetActivity.getInstance() != null)
                NoInternetActivity.getInstance().finish();

        }else
        {
            if(NoInternetActivity.getInstance() == null)
            {
                Intent i = new Intent(context, NoInternetActivity.class);
                // A receiver's context is not an activity, so starting one from here needs a new
                // task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else Toast.makeText(context,"Desconectado", Toast.LENGTH_SHORT).show();
        }
    }
}

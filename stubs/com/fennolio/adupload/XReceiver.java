// Stand-in for the fennolio ad module's notification receiver: a tap on its notification opens the
// app through MyInitActivity with "from" naming this receiver, so the app claims the active red packet.
package com.fennolio.adupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jy.tchbq.ui.MyInitActivity;

public class XReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MyInitActivity.class);
        open.putExtra("from", XReceiver.class.getName());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}

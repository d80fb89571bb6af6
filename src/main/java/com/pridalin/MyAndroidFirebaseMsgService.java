/*
 * For each incoming push message, calls AppController's realTimeChat when SM reports the app in
 * the background; the message contents are never read.
 */
package com.pridalin;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalin.CV.SM;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService
{
    SM session;

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        if (message == null) {
            return;
        }

        session = new SM(this);

        if(session.isApplicationBroughtToBackground())
        {
            AppController.getInstance().realTimeChat();
        }
    }
}

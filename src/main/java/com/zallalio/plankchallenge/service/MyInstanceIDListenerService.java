package com.zallalio.plankchallenge.service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zallalio.plankchallenge.io.FCMManager;

/**
 * Firebase calls this when the instance ID token changes; the new token is sent to the server.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";
    private FirebaseInstanceIdService service;

    @Override
    public void onTokenRefresh() {
        service = this;
        FCMManager.updateFCMToken(this);
    }

}

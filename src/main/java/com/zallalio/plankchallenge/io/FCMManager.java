/*
 * Sends the current Firebase messaging token to the server in the background as a JSON body posted
 * through the encrypted HTTP path of InternetConnection. Nothing is sent if no token is available
 * yet, and the server's reply is ignored.
 */
package com.zallalio.plankchallenge.io;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class FCMManager {
	public static void updateFCMToken(final Context context) {
		if (FirebaseInstanceId.getInstance() == null || FirebaseInstanceId.getInstance().getToken() == null) {
			return;
		}
		// The network call runs off the calling thread because Android rejects network access on
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InternetConnection con = null;
				try {
					JSONObject json = new JSONObject();
					json.put("fcmToken", FirebaseInstanceId.getInstance().getToken());
					con = new InternetConnection("/servlet/AppUpdateFCMServlet", InternetConnection.HTTP);
					// The decrypted reply is discarded; if all attempts fail, the thrown exception
					// is only printed.
					con.sendResponse(context, json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						try {
							con.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}

package com.obvora.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Performs blocking network I/O, so run it off the UI thread; the update dialog is handed back to
 * the view with post().
 */
class UpdateCheckTask implements Runnable {

	final GameView view;
	
	UpdateCheckTask(GameView view) {
		this.view = view;
	}
	
	/** Asks the update server whether a newer version exists, stores the answer in the
	  * preferences, and shows the update dialog if an update is known. */
	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream stream = null;
        try {
	    	//Prepare GET request
	    	int versionCode = view.getVersionCode();
	        // The query carries the installed version code and the platform SDK level. The system
	        // property update.url points the check at another server (runs and tests on this machine).
	        URL url = new URL(System.getProperty("update.url", "https://m.vendor.example/checkupdate/") + view.app.activity.getPackageName() +
	        		"?vCode=" + versionCode + "&api=" + Build.VERSION.SDK_INT);
	        conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			// No request body: output on would turn the GET into a POST.
			conn.setDoOutput(false);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			conn.setRequestProperty("User-Agent", view.app.getUserAgent());

			//Send request and check the response
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = conn.getInputStream();
				BufferedReader bres = new BufferedReader(new InputStreamReader(stream));
				String reply = bres.readLine();
				bres.close();
				
				//The reply is "0" when there is no update, or "1 <version> <mandatory> <url>"
				Calendar cal = Calendar.getInstance();
				// The next check time is stored only when the reply starts with 0 or 1; server
				// errors and unparsable replies store nothing.
				cal.add(Calendar.DAY_OF_YEAR, 7);		//Next check will be scheduled after 7 days
				Log.i("UpdateCheck", "Next check scheduled at: " + cal.getTime().toString());
								
				StringTokenizer st = new StringTokenizer(reply, " ");
				// An empty body, a non-numeric first token or a missing token throws here or
				// below, and the catch block swallows it.
				int answer = Integer.parseInt(st.nextToken());
				if (answer == 1) {
					//Update preferences and create dialog
					boolean mandatory = true;
	            	String version = null, urlFrom = null;
					
					version = st.nextToken();
					// The mandatory flag is true only for the token "1"; any other number gives
					// false.
					mandatory = Integer.parseInt(st.nextToken()) == 1;
					urlFrom = st.nextToken();

					// Reached only after all three tokens have parsed, so a short reply never
					// leaves half-written preferences.
					Editor editor = view.app.activity.getPreferences(Activity.MODE_PRIVATE).edit();
					editor.putLong("updateCheckTime", cal.getTimeInMillis());
					editor.putBoolean("updateAvailable", true);
					editor.putBoolean("updateMandatory", mandatory);
					editor.putString("updateVersion", version);
					editor.putString("updateURL", urlFrom);
					editor.putInt("updateAppVersion", versionCode);
					editor.commit();
					
					Log.i("UpdateCheck", "New version (" + version + ") available at: " + urlFrom);
				}
				else if (answer == 0) {
					Editor editor = view.app.activity.getPreferences(Activity.MODE_PRIVATE).edit();
					editor.putLong("updateCheckTime", cal.getTimeInMillis());
					// The old version and URL stay stored but are ignored while updateAvailable is
					// false.
					editor.putBoolean("updateAvailable", false);
					editor.commit();
					
					Log.i("UpdateCheck", "No update");
				}
			}
			else {
				Log.i("UpdateCheck", "Server error");
			}
        }
        catch (Exception e) {
        	Log.i("UpdateCheck", e.toString());
        }
        finally {
        	// This block runs after every outcome, so a previously stored update is shown again
        	// even when this check fails.
        	SharedPreferences prefs = view.app.activity.getPreferences(Activity.MODE_PRIVATE);
    		boolean updateAvailable = prefs.getBoolean("updateAvailable", false);
        			
    		String version = null, urlFrom = null;
    		boolean mandatory = false;
    		
    		mandatory = prefs.getBoolean("updateMandatory", false);
    		version = prefs.getString("updateVersion", null);
    		urlFrom = prefs.getString("updateURL", null);

    		if (updateAvailable) {
    			UpdateDialogTask showDialog = new UpdateDialogTask(this, version, mandatory, urlFrom);
    			view.post(showDialog);
    		}
        	if (stream != null) 
        		try { stream.close(); } catch (Exception e) {}
        	if (conn != null)
        		try { conn.disconnect(); } catch (Exception e) {}
        }
    }
}

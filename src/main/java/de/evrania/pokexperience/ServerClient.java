/*
 * Sends the app's two GET requests through the shared Volley queue and reports the results to
 * callbacks set by the activity. fetchData calls onComplete before queuing, then onSuccess with
 * the raw body or onError with the error message. requestElevation does the same through onStart,
 * onItem and onItemError, and passes the row index along so the reply reaches the right row. Both
 * URLs can be overridden by system properties.
 */
package de.evrania.pokexperience;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.evrania.pokexperience.app.AppController;
import de.evrania.pokexperience.callback.IndexedCallback;
import de.evrania.pokexperience.callback.LoadCallback;

import java.util.HashMap;
import java.util.Map;

public class ServerClient {
    private static final String[] storedValues = {"oNQavjbaNNSgEqoCkT9Em4imeQQ=", "3o8eFOX4ri/F8fgHgiy/BS47"};

    /**
     * Only one listener of each kind is kept, and a later setter replaces the earlier one. Replies
     * that arrive while no listener is set are dropped.
     */
    private LoadCallback listener;
    private IndexedCallback elevationListener;

    public void requestElevation(final int index, double latitude, double longitude){
        if(elevationListener != null) elevationListener.onStart();
        // Coordinates are appended with String.valueOf; for example, 52.5 and 13.4 give
        // "?location=52.5,13.4&units=m".
        StringRequest strReq = new StringRequest(Request.Method.GET, System.getProperty("pokex.elevation.url", "http://veloroutes.org/elevation/") + "?location="+String.valueOf(latitude)+","+String.valueOf(longitude)+"&units=m", new Response.Listener<String>()  {
            @Override
            public void onResponse(String response) {
                if(elevationListener != null) elevationListener.onItem(index, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ContentValues", "Registration Error: " + error.getMessage());
                if(elevationListener != null) elevationListener.onItemError(index, error.getMessage());
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_get_evelation");
    }

    public void fetchData(final Activity activity) {
        if(listener != null) listener.onComplete();
        StringRequest strReq = new StringRequest(Request.Method.GET, System.getProperty("pokex.data.url", "https://api.example/p/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ContentValues", "Register Response: " + response.toString());
                System.out.println("JSON: " + response);
                if(listener != null) listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ContentValues", "Registration Error: " + error.getMessage());
                if(listener !=null) listener.onError(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Evaluated when Volley builds the request, so MainActivity's key must already be
                // set. The text after the first comma is Base64-encoded with NO_WRAP, keeping the
                // header on one line.
                String creds = MainActivity.getKey().split(",")[1];
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);

                return headers;
            }
        };
        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, "req_get_data");
    }

    public void setListener(LoadCallback listener){
        this.listener = listener;
    }

    public void setElevationListener(IndexedCallback listener){
        this.elevationListener = listener;
    }

}

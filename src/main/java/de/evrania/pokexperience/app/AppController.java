/*
 * Application subclass that exposes itself through the static getInstance and holds a single
 * Volley RequestQueue for the process. The queue is created on first use with the application
 * context.
 */
package de.evrania.pokexperience.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue requestQueue;

    private static AppController instance;


    public static synchronized AppController getInstance(){
        // Returns null until onCreate has run.
        return instance;
    }


    public <T> void addToRequestQueue(Request<T> req, String tag){
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // RequestQueue.cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    public RequestQueue getRequestQueue(){
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }


    @Override
    public void onCreate(){
        super.onCreate();
        instance = this;

    }

}

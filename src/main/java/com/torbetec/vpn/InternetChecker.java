/*
 * Checks for a working internet connection. A fast local check comes first; if it fails, an HTTP
 * GET to google.com runs on an IO executor through a new Volley queue. Depending on the answer it
 * runs the found or not-found callback. AppData's status fields are set to the "preparing" state
 * whenever a full check starts.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class InternetChecker
{
    /**
     * Returns true at once when Utils reports a connection. Otherwise it starts the asynchronous
     * check and returns false, and the caller learns the outcome only through myAction or
     * onNoInternet.
     */
    public static boolean IsInternetExist(final Activity activity, final Runnable myAction, final Runnable onNoInternet)
    {
        if (!Utils.IsInternetExist(activity))
        {
            CheckInternet(activity, myAction, onNoInternet);
            return false;
        }

        return true;
    }

    public static void CheckInternet(final Activity activity, Runnable onInternetFound, Runnable onNoInternet)
    {
        final Context context = activity.getApplicationContext();
        // Set before the isBadTV branch, so the preparing text shows even when the network request
        // is skipped.
        AppData.instance.connectionStatus = 5;
        AppData.instance.status = activity.getString(R.string.main_activity_preparing);

        // When Utils.isBadTV is true no request is made and success is assumed; the callback then
        // runs on the caller's thread.
        if (Utils.isBadTV())
        {
            onInternetFound.run();
            return;
        }

        // offload network request to IO to not load Main thread
        Utils.GetIO().execute(() ->
        {
            final String url = "https://www.google.com";
            requestInternet(context, url, onInternetFound, onNoInternet);
        });
    }

    private static void requestInternet(final Context context,
                                        final String url,
                                        final Runnable onSuccess,
                                        final Runnable onFail)
    {
        try
        {
            // A new queue is made per check and stopped once it answers. Clearing its cache keeps
            // a stored earlier response from counting as connectivity.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.getCache().clear();

            // String.format with no arguments returns the URL unchanged here, since it holds no
            // format specifiers.
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, String.format(url),
                    new com.android.volley.Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // The queue is stopped on both outcomes. Volley delivers both
                            // listeners on the main thread by default.
                            queue.stop();
                            runCallback(onSuccess, response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            queue.stop();
                            logAndRun(context, onFail, error);
                        }
                    });
            // Each retry adds the current timeout times the multiplier, so with 1f the timeout
            // doubles: 3000, 6000, then 12000 ms over three attempts before onFail.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 1f));
            queue.add(stringRequest);
        }
        catch (Exception ex)
        {
            // If building or queuing the request throws, the error is only logged and neither
            // callback runs.
            DebugHandler.LogAppMetrica(context, "CheckInternet", "Error", ex.toString());
        }
    }

    private static void logAndRun(Context context, Runnable onFail, VolleyError error)
    {
        DebugHandler.LogAppMetrica(context, "CheckInternet", error);
        onFail.run();
    }

    /**
     * The body is ignored; any successful response counts as a working connection.
     */
    private static void runCallback(Runnable onSuccess, String ignoredResponse)
    {
        onSuccess.run();
    }
}

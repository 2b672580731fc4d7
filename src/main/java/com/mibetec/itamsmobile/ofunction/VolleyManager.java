/*
 * Wraps Volley with one lazily created, process-wide queue backed by a disk cache and per-instance
 * listeners. GET and POST both go through execute, whose request parses the body as either a JSON
 * object or a JSON array and routes it to the matching listener overload. Any other body, or a
 * parse or network error, reaches onRequestFail instead.
 */
package com.mibetec.itamsmobile.ofunction;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends the app's requests to the web service. Every getInstance hands out a new manager over one
 * shared RequestQueue, so each answer reaches the listener that was set for its own request, even
 * when requests overlap. Answers arrive on the main thread.
 */
public class VolleyManager {
    /**
     * Static and shared by every instance; it is created and started once inside the synchronized
     * getInstance, and requests are only dispatched after start().
     */
    private static RequestQueue requestQueue;
    /**
     * Read when the answer arrives rather than when the request is sent, so a listener set after
     * executing still receives pending answers.
     */
    private OnRequestListener onRequestListener;

    public interface OnRequestListener {
        void onRequestSuccess(JSONObject jsonObject);

        void onRequestSuccess(JSONArray jsonArray);

        void onRequestFail(Error error);
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (requestQueue == null) {
            // Uses the application context's cache folder, so the queue does not keep an activity
            // alive.
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        // Returns a fresh manager every time; only the queue is shared.
        return new VolleyManager();
    }

    public void setOnRequestListener(OnRequestListener onRequestListener) {
        this.onRequestListener = onRequestListener;
    }

    public void executeGetRequest(String url) {
        execute(Request.Method.GET, url, null);
    }

    public void executePostRequest(JSONObject jsonObject, String url) {
        // Sends the object's JSON text as the body; a null jsonObject throws NullPointerException
        // here.
        execute(Request.Method.POST, url, jsonObject.toString());
    }

    private void execute(int method, String url, String body) {
        requestQueue.add(new JsonRequest<Object>(method, url, body, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // Without a listener, the answer is dropped.
                if (onRequestListener == null) {
                    return;
                }
                if (response instanceof JSONArray) {
                    onRequestListener.onRequestSuccess((JSONArray) response);
                } else {
                    // Anything that is not an array is a JSONObject here, because
                    // parseNetworkResponse rejects every other value.
                    onRequestListener.onRequestSuccess((JSONObject) response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (onRequestListener != null) {
                    // Wraps the Volley error as the cause of a java.lang.Error; the message may be
                    // null.
                    onRequestListener.onRequestFail(new Error(error.getMessage(), error));
                }
            }
        }) {
            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Uses the charset from the response's Content-Type and falls back to
                    // JsonRequest's PROTOCOL_CHARSET.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                    // nextValue reads only the first value, so a body like "42" yields a number
                    // and is rejected below.
                    Object value = new JSONTokener(json).nextValue();
                    if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                        return Response.error(new ParseError(new JSONException("Not a JSON object or array: " + json)));
                    }
                    // Cache headers let DiskBasedCache store the answer according to the response.
                    return Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        });
    }
}

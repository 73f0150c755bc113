/*
 * Sends form-encoded POST requests with Volley and reports progress through a ResultCallback:
 * onStart before queuing, then onSuccess with the body or onError with a status code. The public
 * request, post and send overloads all store the URL and the parallel key and value lists in
 * fields, then call the private send. That method builds a fresh queue and a StringRequest whose
 * headers and params are read from the instance's token, keys and values fields. setToken and
 * setListener must be called before a request for them to affect it.
 */
package app.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.AppLogger;

public class VolleyRequest
{
    private final Context context;
    private String url;
    private int method;
    private ArrayList<String> values, keys;
    private ResultCallback listener;
    private boolean debug = false;
    private String logTag = "";
    private String token = "";

    public VolleyRequest( Context context )
    {
        this.context = context;
    }

    private void setRequest( int pMethod, String pUrl, ArrayList<String> pValues, ArrayList<String> pKeys )
    {
        this.method = pMethod;
        this.url = pUrl;
        this.values = pValues;
        this.keys = pKeys;

        send();
    }

    private void send()
    {
        if ( listener != null )
        {
            listener.onStart();
        }

        // A new queue is built for each send instead of being shared; it is stopped once the reply
        // or the error is delivered, so its threads end.
        RequestQueue requestQueue = Volley.newRequestQueue( this.context );

        Request<String> strReq = new StringRequest( this.method, this.url, new Response.Listener<String>()
        {
            @Override
            public void onResponse( final String response )
            {
                requestQueue.stop();
                if ( debug )
                {
                    AppLogger.log( logTag, "VolleyConnection HTTP OK =" + response );
                }

                if ( listener != null )
                {
                    listener.onSuccess( response );
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( final VolleyError error )
            {
                requestQueue.stop();
                int status_code = 0;

                // Without a listener the error is neither mapped nor logged, even in debug mode.
                if ( listener != null )
                {

                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested first to get -2. The codes are -1 for timeout, -2 for no connection,
                    // -3 for auth failure, -4 for server error, -5 for parse error, and 0 for any
                    // other VolleyError.
                    if ( error instanceof TimeoutError )
                    {
                        status_code = -1;
                    }
                    else if ( error instanceof NoConnectionError )
                    {
                        status_code = -2;
                    }
                    else if ( error instanceof AuthFailureError )
                    {
                        status_code = -3;
                    }
                    else if ( error instanceof ServerError )
                    {
                        status_code = -4;
                    }
                    else if ( error instanceof NetworkError )
                    {
                        // For a plain NetworkError the HTTP status is read from the response; an
                        // I/O failure without one stays 0.
                        status_code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    }
                    else if ( error instanceof ParseError )
                    {
                        status_code = -5;
                    }

                    if ( debug )
                    {
                        AppLogger.log( logTag, "VolleyConnection HTTP Error =" + status_code );
                    }

                    listener.onError( status_code, error );
                }
            }
        } )
        {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<String, String>();

                // An empty token sends no Authorization header; a null token would throw here,
                // since equals is called on it.
                if ( !token.equals( "" ) )
                {
                    headers.put( "Authorization", "Bearer " + token );
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams()
            {
                // Keys and values are paired by index: keys needs at least as many entries as
                // values, extra keys are ignored, and a repeated key keeps its last value. These
                // fields are read when Volley builds the body, so a later request call on the same
                // object that replaces them first changes what this request sends.
                Map<String, String> params = new HashMap<String, String>();

                if ( values != null )
                {
                    for ( int i = 0; i < values.size(); i++ )
                    {
                        if ( debug )
                        {
                            AppLogger.log( logTag, "VolleyConnection Add Param =" + keys.get( i ) + " = " + values.get( i ) );
                        }

                        params.put( keys.get( i ), values.get( i ) );
                    }
                }

                return params;
            }
        };

        // Sets a 60-second timeout with one retry; the backoff multiplier of 1.0 doubles the
        // timeout for the retry to 120 seconds, so a failing call can take about three minutes
        // before onError.
        strReq.setRetryPolicy( new DefaultRetryPolicy( 60000, 1, 1.0F ) );

        requestQueue.add( strReq );
    }

    public void request( String pUrl, ArrayList<String> pValues, ArrayList<String> pKeys )
    {
        setRequest( Request.Method.POST, pUrl, pValues, pKeys );
    }

    public void setToken( String pToken )
    {
        token = pToken;
    }

    public void setListener( ResultCallback pListener )
    {
        listener = pListener;
    }

    public interface ResultCallback
    {
        void onSuccess( String response );

        void onError( int pStatusCode, VolleyError error );

        void onStart();
    }

    /**
     * post and the public send make the same POST call as request; the public send overload
     * differs from the private one only by its parameters.
     */
    public void post( String pUrl, ArrayList<String> pValues, ArrayList<String> pKeys )
    {
        request( pUrl, pValues, pKeys );
    }

    public void send( String pUrl, ArrayList<String> pValues, ArrayList<String> pKeys )
    {
        request( pUrl, pValues, pKeys );
    }

    public void setCallback( ResultCallback pListener )
    {
        setListener( pListener );
    }

    /**
     * Adds no methods; any implementation is a ResultCallback and can be passed to setListener or
     * setCallback.
     */
    public interface ApiResponseListener extends ResultCallback
    {
    }
}

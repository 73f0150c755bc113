/*
 * Keeps one lazily created tracker that logs named events to Firebase Analytics with category and
 * value parameters. setUserId uses the analytics handle that trackEvent stores, so trackEvent must
 * run at least once first, or the handle is still null.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker
{
    private static AnalyticsTracker instance = null;

    private FirebaseAnalytics analytics;

    public static AnalyticsTracker getInstance()
    {
        if ( instance == null )
        {
            instance = new AnalyticsTracker();
        }

        return instance;
    }

    public void trackEvent( Context context, String name, String category, String value )
    {
        analytics = FirebaseAnalytics.getInstance( context );

        Bundle bundle = new Bundle();
        bundle.putString( "category", category );
        bundle.putString( "value", value );
        analytics.logEvent(name, bundle);
    }

    public void setUserId( String userId )
    {
        analytics.setUserId( userId );
    }

}

/*
 * Posts a notification that opens the Login activity when tapped, passing tipoNotificacao along as
 * the tpNotificacao extra. showNotification first picks a sound from pSound and builds the tap
 * intent. It then takes one of two builder paths by API level. KitKat and older use a builder with
 * no channel. Newer versions add a large icon, big-text style and the my_channel_01 channel, which
 * is created just before posting on Oreo and later.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solranor.fsfbase.View.Login;

import java.util.Random;

import app.ids.DrawableRes;
import app.ids.RawRes;
import app.core.AppLogger;
import app.core.LogTags;
import app.pickup.AppConfig;

public class NotificationHelper
{
    private final Context context;

    public NotificationHelper( Context context )
    {
        this.context = context;
    }

    public void showNotification( String title, String message, int pSound, int tipoNotificacao )
    {
        Uri uriSound = null;

        // pSound values 1, 2 and 3 select the bundled raw sounds by resource id; any other value,
        // including 0, uses the system default notification sound.
        if ( pSound == 1 )
        {
            uriSound = Uri.parse( "android.resource://" + context.getPackageName() + "/" + RawRes.alert );
        }
        else if ( pSound == 2 )
        {
            uriSound = Uri.parse( "android.resource://" + context.getPackageName() + "/" + RawRes.alert2 );
        }
        else if ( pSound == 3 )
        {
            uriSound = Uri.parse( "android.resource://" + context.getPackageName() + "/" + RawRes.alert3 );
        }
        else
        {
            uriSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        }

        AppLogger.log(LogTags.getTag(), "Entrou Background Notification 1.5");

        Intent notificationIntent = new Intent( context, Login.class );
        notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

        notificationIntent.putExtra( "tpNotificacao", tipoNotificacao );
        // PendingIntent matching compares the action but not extras, so a fresh timestamp action
        // keeps each notification's PendingIntent separate even though all use request code 1.
        // Without it, every notification would share one PendingIntent and its extras.
        notificationIntent.setAction( Long.toString( System.currentTimeMillis() ) );

        NotificationManager notificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );

        Random random = new Random();
        // Ids range from 1 to 200000; if two posts draw the same id, the later notification
        // replaces the earlier one.
        int notificationId = random.nextInt( 200000 ) + 1;

        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT )
        {
            notificationManager.notify( notificationId,
                    new NotificationCompat.Builder( context )
                            .setContentTitle( title )
                            .setContentText( message)
                            .setSmallIcon( DrawableRes.notificationIcon )
                            .setAutoCancel( true )
                            .setOngoing( false )
                            .setTicker( AppConfig.appName )
                            .setSound( uriSound )
                            .setDefaults( NotificationCompat.PRIORITY_MAX )
                            .setContentIntent( PendingIntent.getActivity( context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT ) )
                            .build() );
        }
        else
        {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( context, "my_channel_01" );
            notificationBuilder.setSmallIcon(DrawableRes.notificationIcon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableRes.notificationLargeIcon));
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            // This setDefaults call receives a colour and is later called again with PRIORITY_MAX.
            notificationBuilder.setDefaults(Color.WHITE);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(uriSound);
            notificationBuilder.setTicker(AppConfig.appName);
            notificationBuilder.setChannelId("my_channel_01");
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notificationBuilder.setDefaults(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 a PendingIntent must declare mutability, so the flag becomes
            // FLAG_IMMUTABLE alone and FLAG_UPDATE_CURRENT is no longer set.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
            {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }

            notificationBuilder.setContentIntent( PendingIntent.getActivity( context, 1, notificationIntent, flag ));

            // Channels exist only from Oreo on. Creating a channel whose id already exists does
            // not change its settings, so the importance given here applies only when the channel
            // is first created.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                notificationManager.createNotificationChannel( new NotificationChannel( "my_channel_01", "My New Channel", NotificationManager.IMPORTANCE_HIGH ) );
            }

            notificationManager.notify( notificationId, notificationBuilder.build() );
        }
    }
}

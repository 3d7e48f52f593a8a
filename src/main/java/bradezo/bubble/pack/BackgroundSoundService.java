/*
 * Plays one looping sound in a bound or started service and lets clients pause or resume it
 * through Messenger messages. onCreate builds the player and registers a call-state listener. The
 * listener and the message handler both start or pause the same player, checking Start.SoundIsOn
 * and, for some commands, the screen state before resuming. onStartCommand starts playback if the
 * flag is on, and onDestroy stops and releases the player and unregisters the listener.
 */
package bradezo.bubble.pack;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class BackgroundSoundService extends Service {
    MediaPlayer player;
    TelephonyManager mgr;
    PhoneStateListener phoneStateListener;


    /**
     * Uses isScreenOn below API 21 and isInteractive from API 21 on, since isInteractive was added
     * in Lollipop.
     */
    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean status = false;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            status = powerManager.isScreenOn();
        } else {
            status = powerManager.isInteractive();
        }
            return status;}



    /**
     * Clients bound through onBind send Messages here; the command is read from the "MyString" key
     * of each Message's data bundle.
     */
    final Messenger myMessenger = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // "p" pauses only while the screen is off, "r" resumes only with the screen on and the
            // sound flag set, and "on" and "off" start or pause regardless of screen or flag; any
            // other string is ignored.
            if(player!=null){
                try {
                String rec =  msg.getData().getString("MyString");
                if("p".equals(rec))
                {   if ((player.isPlaying())&&(!isScreenOn())) {
                    player.pause();

                 }
                }else
                if ("r".equals(rec))
                {
                    if ((!player.isPlaying())&&(isScreenOn())&&(Start.SoundIsOn)) {
                        player.start();
                    }
                }else
                if ("on".equals(rec))
                {
                    if (!player.isPlaying()) {
                        player.start();
                    }
                }else
                if ("off".equals(rec))
                {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }}
                catch (IllegalStateException e){
                    e.printStackTrace();
                }}}}


    @Override
    public IBinder onBind(Intent intent) {
        return myMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MediaPlayer.create returns null on failure; then no listener is registered and every
        // later player use is skipped by null checks.
        player = MediaPlayer.create(this, R.raw.sound);
        if (player != null) {
            player.setLooping(true); // Set looping
            player.setVolume( 100, 100);
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Pauses on ringing and on an outgoing call going off hook; resumes only when
                    // the call goes back to idle, so the music stays paused during the call.
                    if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        player.pause();
                    } else {
                        try {
                        if (state == TelephonyManager.CALL_STATE_IDLE) {
                            if (!player.isPlaying()&&Start.SoundIsOn) {
                                player.start();
                            }
                        }
                    }
                        catch (IllegalStateException e){
                            e.printStackTrace();
                        }}

                    super.onCallStateChanged(state, incomingNumber);
                }
            };

            mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Start.SoundIsOn&&player!=null) {
            player.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then starts the player again if the flag is set.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
        if (mgr != null) {
            // Unregisters the call listener so it stops touching the released player.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}

/*
 * Runs once when the app process starts: it opens the private preferences file, keeps it and one
 * editor in static fields that other classes read, then starts the AppLovin SDK.
 */
package bradezo.bubble.pack;

import android.app.Application;
import android.content.SharedPreferences;

import com.applovin.sdk.AppLovinSdk;

public class AnalyticsMainApp
        extends Application{
    public static final String[] PromoPackages = {"bradezo.animals.pack",
            "bradezo.christmas.pack", "com.bradezo.emoji.games", "bradezo.dino.pack",
            "bradezo.abc.pack", "bradezo.car.pack","com.bradezo.halloween.mania", "bradezo.thanksgiving.pack",
            "bradezo.princess.pack", "bradezo.halloween.pack", "com.bradezo.christmas.games2"} ;
    public static final String PREFS_NAME = "AnimalsGamesPrefs";
    public static SharedPreferences settings ;
    public static SharedPreferences.Editor editor;

    @Override
    public void onCreate(){

        super.onCreate();
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Set only here, so these statics stay null until the Application's onCreate has run.
        editor = settings.edit();
    AppLovinSdk.initializeSdk(this);
    }
}

package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;

/**
 * A game's first screen: it initializes the SDK, logs in as a guest and prints each result. The game-platform server's
 * address comes from the app manifest's meta-data "com.pridalio.gamebase.server_url".
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder("example-game", "1.0.0", "GG").build();
        Gamebase.initialize(this, configuration, (launchingInfo, exception) -> {
            if (!Gamebase.isSuccess(exception)) {
                System.out.println("initialize failed: " + exception);
                return;
            }
            System.out.println("launching status: " + launchingInfo.getStatus().getCode()
                    + " " + launchingInfo.getStatus().getMessage());
            Gamebase.login(this, "guest", (authToken, loginException) -> {
                if (!Gamebase.isSuccess(loginException)) {
                    System.out.println("login failed: " + loginException);
                    return;
                }
                System.out.println("logged in as " + authToken.getUserId());
            });
        });
    }
}

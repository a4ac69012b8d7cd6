package com.pridalio.android.gamebase;

import org.junit.rules.ExternalResource;

import standin.GamePlatformServer;

/** Starts the stand-in game-platform server before each test and stops it after. */
final class ServerRule extends ExternalResource {
    GamePlatformServer server;

    @Override
    protected void before() throws Throwable {
        server = GamePlatformServer.launch();
    }

    @Override
    protected void after() {
        server.stop();
    }
}

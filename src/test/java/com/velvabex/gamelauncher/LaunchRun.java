/*
 * Walks the first-run launch once against the data-file server and prints each step, reusing
 * KApplicationTest's static helpers. It checks nothing beyond the asserts inside those helpers.
 */
package com.velvabex.gamelauncher;

import static com.velvabex.gamelauncher.KApplicationTest.*;

import com.velvabex.gameengine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchRun {
    @Test
    public void launch() throws Exception {
        startServer(null);
        GameActivity game = startGame().get();
        System.out.println("popup: " + latestPopup().getTitle());
        popup(AGREEMENT, 0);
        System.out.println("popup: " + AGREEMENT + " | " + latestPopup().getMessage());
        popup(AGREEMENT, android.app.AlertDialog.BUTTON_POSITIVE);
        System.out.println("tapped 同意并继续, granted " + String.join(", ", grantPermissions(game)));
        System.out.print("engine ran JS: " + logs("GameEngine"));
        System.out.println("placeholder gone: " + !placeholderShown(game));
        // Stopped here because this class has no @After to stop the server.
        server.stop();
    }
}

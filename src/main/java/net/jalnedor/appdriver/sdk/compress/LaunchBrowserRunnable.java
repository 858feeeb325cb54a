/*
 * Starts the given intent from the owning TrackerThread's context; TrackerThread posts it to its
 * handler, so the launch happens on that handler's thread.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;

final class LaunchBrowserRunnable implements Runnable {
    private TrackerThread owner;
    private final Intent intent;

    LaunchBrowserRunnable(TrackerThread owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public final void run() {
        owner.context.startActivity(this.intent);
    }
}

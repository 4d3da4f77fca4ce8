/*
 * Deferred task that stamps the launch time on the Launcher and then builds the game through
 * startGame.
 */
package com.obvora.backgammon;

class LaunchDelay implements Runnable {
    final Launcher launcher;
    LaunchDelay(Launcher host) { launcher = host; }
    @Override
    public void run() {
        launcher.startTime = System.currentTimeMillis();
        launcher.startGame();
    }
}

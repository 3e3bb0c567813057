// Stand-in for Play Games' LeaderboardsClient, in place of the Play Games servers: it keeps the
// player's best score for each leaderboard id in the app's preferences "leaderboards" and logs
// each submission; the leaderboards screen is the intent ACTION_VIEW_LEADERBOARDS.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    private final SharedPreferences scores;

    LeaderboardsClient(Context context) {
        scores = context.getApplicationContext().getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i("LeaderboardsClient", "submitScore " + leaderboardId + ": " + score);
        // Always keeps the larger score; real leaderboards may rank smaller scores higher.
        if (score > scores.getLong(leaderboardId, Long.MIN_VALUE)) {
            scores.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<>(new Intent(ACTION_VIEW_LEADERBOARDS), null);
    }
}

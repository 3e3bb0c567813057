/*
 * Keeps one app-wide Google Play Games connection for leaderboards. initial stores the activity,
 * reads the leaderboard ID from manifest metadata, builds the sign-in client and signs in silently
 * if an account is already stored. Score submission and the leaderboard screen check this state
 * first; when they need an interactive sign-in they record the wanted operation in currentOperator
 * and start the sign-in activity. The result returns through onActivityResult, and onConnected
 * builds the leaderboards client and replays the recorded operation once; onDisconnected and
 * signOut clear the client and the connection flag.
 */
package com.zl.infrastructure;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * GooglePlay服务类
 */

public class GamePlay {

    private static final String _LogTag="GoogleGamePlay";

    private GoogleSignInClient mGoogleSignInClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    /**
     * The activity given to the first initial call; sign-in checks, the sign-in activity and the
     * leaderboard screen all use it, so it must be set before those run.
     */
    private Activity context = null;
    private boolean hasInitial = false;
    private boolean isConnected = false;
    private String leaderboardId = "";
    // 请求界面的代码
    public static final int RC_UNUSED = 5001;
    /**
     * Request code the sign-in activity is started with; ServiceManager forwards only results
     * carrying this code.
     */
    public static final int RC_SIGN_IN = 9001;
    //操作
    private String currentOperator = null;
    /**
     * Set on every renew call so a "renew" replayed after sign-in submits the latest score.
     */
    private int currentScore = 0;

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final GamePlay instance = new GamePlay();

    public static GamePlay getInstance() {
        return instance;
    }

    private void onDisconnected() {

        Log.info(_LogTag, "Disconnected from Google APIs");
        mLeaderboardsClient = null;
        isConnected = false;
    }
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.info(_LogTag, "Connected to Google APIs");
        mLeaderboardsClient = Games.getLeaderboardsClient(context, googleSignInAccount);
        isConnected = true;

        // A pending "renew" is replayed with openUI false, which submits without prompting again;
        // "show" opens the leaderboard list. Clearing the operator afterwards makes each request
        // replay at most once.
        if (currentOperator != null) {
            if (currentOperator.equals("renew")) {
                renewLeaderboardCore(currentScore, false);
            } else if (currentOperator.equals("show")) {
                showLeaderboardCore();
            }

            currentOperator = null;
        }
    }
    private boolean hasConnected() {
        return hasInitial && isConnected;
    }
    //错误处理
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // Example: an ApiException with status 4 and details "X" logs "X (status 4).
        // <exception>."; other exception types report status 0.
        String message = String.format(
                "%1$s (status %2$d). %3$s.", details, status, e);

        Log.error(_LogTag, message);
    }

    /**
     * The leaderboard ID used is the one read from the manifest in initial.
     */
    public static boolean renewLeaderboard(Activity activity, String leaderboardId, int score, boolean openUI) {
        return instance.renewLeaderboardCore(score, openUI);
    }

    public static String showLeaderboard(Activity activity, String leaderboardId) {
        return instance.showLeaderboardCore();
    }

    public void initial(Activity context) {
        // Returns at once when already connected; when initialized but not connected, later calls
        // skip setup and only retry the silent sign-in.
        if(hasInitial && isConnected) {
            return;
        }

        if(context == null) {
            Log.error(_LogTag, "Parameter context is null");
            return;
        }

        if(!hasInitial) {
            this.context = context;
            leaderboardId = CommonUtil.getManifestMetaData(context, "leaderboardId");
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
            mGoogleSignInClient = GoogleSignIn.getClient(context, signInOptions);
            currentOperator = null;
            hasInitial = true;
            Log.info(_LogTag, "Initial completed, leaderboard id:" + leaderboardId);
        }

        if (!isConnected) {
            // Silent sign-in is tried only when an account is already stored; otherwise connecting
            // waits for renew or show to start an interactive sign-in.
            if (isSignedIn()) {
                signInSilently();
            }
            else{
                Log.warn(_LogTag,"Connect failed, not signed in");
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.info(_LogTag, "request code:" + requestCode + ", result code:" + resultCode);

        try {
            // getResult with ApiException throws when sign-in failed or was cancelled, which leads
            // to the catch and marks the service disconnected; a pending currentOperator is then
            // left set.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            this.onConnected(task.getResult(ApiException.class));
        }catch(Exception e){
            e.printStackTrace();
            String message = e.getMessage();
            if (message == null || message.isEmpty()) {
                message = "There was an issue with sign in.  Please try again later.";
            }
            Log.error(_LogTag,message);
            onDisconnected();
        }
    }

    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    //核心功能,更新排行榜积分
    public boolean renewLeaderboardCore(int score, boolean openUI) {
        // Stored before the checks so a sign-in started below can replay this score.
        currentScore = score;

        if (!hasInitial) {
            return false;
        }

        // Without openUI the call submits only when already connected and never prompts; with
        // openUI a missing sign-in starts the sign-in activity and the call returns false, leaving
        // the submit to onConnected.
        if (!openUI) {
            if (!hasConnected()) {
                Log.warn(_LogTag, "connect failed");
                return false;
            }
        } else {
            if (!isSignedIn()) {
                Log.info(_LogTag, "Login ...");
                currentOperator = "renew";
                Intent intent = mGoogleSignInClient.getSignInIntent();
                context.startActivityForResult(intent, RC_SIGN_IN);
            }
            if (!hasConnected()) {
                return false;
            }
        }
        Log.info(_LogTag,"Renew leaderboard, leaderboard id:"+leaderboardId+", score:"+score);
        // The returned task is not observed, so the following "success" log means the request was
        // handed off, not confirmed.
        mLeaderboardsClient.submitScore(leaderboardId, score);
        Log.info(_LogTag,"Renew leaderboard success");
        return true;
    }
    //核心功能,显示排行榜
    public String showLeaderboardCore() {

        if (!hasInitial) {
            return "uninitialized";
        }
        // Example: with no stored account the first call starts sign-in and returns "waiting for
        // connect"; after sign-in, onConnected calls this again and the list opens. Signed in but
        // not yet connected also returns "waiting for connect", without recording an operation.
        if (!isSignedIn()) {
            Log.info(_LogTag,"Login ...");
            currentOperator = "show";
            Intent intent = mGoogleSignInClient.getSignInIntent();
            context.startActivityForResult(intent, RC_SIGN_IN);
        }
        if (!hasConnected()) {
            return "waiting for connect";
        }
        Log.info(_LogTag,"Show leaderboard, leaderboard id:"+leaderboardId);
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        context.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, "There was an issue communicating with leaderboards.");
                    }
                });
        // "" means the request was sent; a later failure reaches only the log through
        // handleException.
        return "";
    }

    private void signInSilently() {
        Log.info(_LogTag, "Sign in silently ...");
        // The listener is bound to the activity, so it is removed if the activity stops before the
        // task completes.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(context, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.info(_LogTag, "Sign in silently success");
                    // The signed in account is stored in the task's result.
                    onConnected(task.getResult());
                } else {
                    Log.info(_LogTag,"Sign in silently failed,"+task.getException());
                    onDisconnected();
                }
            }
        });
    }

    public void signOut() {
        Log.info(_LogTag,"signOut()");

        if (!isSignedIn()) {
            Log.warn(_LogTag,"signOut() called, but was not signed in!");
            return;
        }

        // Whether sign-out succeeds or not, the leaderboards client is cleared; hasInitial stays
        // true, so a later initial call only retries the silent sign-in.
        mGoogleSignInClient.signOut().addOnCompleteListener(context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.info(_LogTag,"signOut(): " + (successful ? "success" : "failed"));
                        onDisconnected();
                    }
                });
    }
}

/*
 * Handles Google sign-in and keeps the account's email and ID token in the shared
 * AppData.instance. ConnectToGoogle reuses a cached account that has not expired, or else starts
 * the sign-in activity under RC_SIGN_IN. The hosting activity must pass its activity result to
 * OnActivityResult, which clears the in-progress flag, stores the account or records an error, and
 * then runs its callback. The isInConnectionNow flag spans the launch and its result, so only one
 * sign-in screen is started at a time.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

public class GoogleConnection
{
    /**
     * Tags the sign-in intent; OnActivityResult acts only on this code and returns early for any
     * other code.
     */
    public static final int RC_SIGN_IN = 9001;

    public static String GetMail()
    {
        return AppData.instance.googleMail;
    }

    public static void SignOut()
    {
        AppData.instance.googleMail = "";
    }

    public static String GetTokenForMail(String mail)
    {
        // Without a stored token the result is "" whatever mail is passed.
        if (AppUtils.isEmpty(AppData.instance.googleToken))
            return "";

        // The token is handed out only for the stored mail: stored "a@x" asked for "b@x" gives "".
        return Objects.equals(mail, AppData.instance.googleMail) ? AppData.instance.googleToken : "";
    }

    public static void ConnectToGoogle(Activity activity, Runnable callback)
    {
        // Fast path: a cached account that has not expired is stored and the callback runs at
        // once, with no UI shown.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity);
        if (acct != null && !acct.isExpired())
        {
            SetupAppData(acct);
            callback.run();
            return;
        }

        // A sign-in screen is already open and unanswered, so this call returns and its callback
        // never runs.
        if (AppData.instance.isInConnectionNow)
            return;

        AppData.instance.isInConnectionNow = true;
        // requestIdToken is what lets SetupAppData read getIdToken later. The client id comes from
        // string resources.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getResources().getString(R.string.client_id))
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        // The answer comes back through the activity's onActivityResult. On this path the callback
        // given here is not run; the one passed to OnActivityResult is.
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public static void ConnectToGoogleSoft(Activity activity, Runnable callback)
    {
        // Never opens UI; the callback runs whether or not a usable account was found.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity);
        if (acct != null && !acct.isExpired())
            SetupAppData(acct);

        callback.run();
    }

    public static void OnActivityResult(Context context, int requestCode, Intent data, Runnable callback)
    {
        switch (requestCode)
        {
            case RC_SIGN_IN:
            {
                try
                {
                    // Cleared before anything can throw, so a failed attempt still allows a new
                    // sign-in.
                    AppData.instance.isInConnectionNow = false;

                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    HandleSignInResult(context, task);
                }
                catch (Exception err)
                {
                    // Failures are kept both in preferences and in memory, and logged with the
                    // exception text.
                    AppPrefs.putBoolean("googleConnectionError", true);
                    AppData.instance.isGoogleConnectionError = true;
                    DebugHandler.LogAppMetrica(context, "HandleSignInResult Error", "message", err.toString());
                }
                break;
            }
            default:
                // Returning here skips the callback for request codes that are not RC_SIGN_IN.
                return;
        }

        // Reached after both success and failure of the sign-in result.
        callback.run();
    }

    private static void HandleSignInResult(Context context, Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // getResult throws ApiException when sign-in failed; in that case mail and token keep
            // their earlier values.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            SetupAppData(account);
            // A success removes a stored error flag, but the in-memory isGoogleConnectionError is
            // not reset here.
            AppPrefs.removeValue(context, "googleConnectionError");
        }
        catch (ApiException e)
        {
            AppPrefs.putBoolean("googleConnectionError", true);
            AppData.instance.isGoogleConnectionError = true;
            DebugHandler.LogAppMetrica(context, "HandleSignInResult Error", "message", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private static void SetupAppData(GoogleSignInAccount account)
    {
        AppData.instance.googleMail = account.getEmail();
        AppData.instance.googleToken = account.getIdToken();
    }
}

/*
 * Signs a user in with Facebook or Google+ from a dialog and registers the resulting identity
 * through CommentUtils.registerUser. Facebook goes through Session.openActiveSession and a Graph
 * me request. Google+ connects a GoogleApiClient and, on failure, launches a resolution activity
 * whose result returns to onActivityResult under RC_SIGN_IN. The gPlusSignInClicked,
 * gPlusIntentInProgress and fbSignClicked flags carry state between these callbacks, so Google+
 * reconnects only while a sign-in is pending.
 */
package com.valtelin.mobileCommenting;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;

public class CommentBaseActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set when the user picks Google+ and cleared on success or on a cancelled resolution; while
     * it is true, the start, failure and suspension callbacks keep reconnecting.
     */
    private boolean gPlusSignInClicked = false;
    /**
     * Once set, every activity result with a request code other than RC_SIGN_IN is forwarded to
     * the active Facebook session.
     */
    private boolean fbSignClicked = false;
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient gPlusClient;
    /**
     * Last failure, kept so resolveSignInError can start its resolution.
     */
    private ConnectionResult gPlusConnectionResult;
    /**
     * Set on the first opened-session callback and never reset in this class, so the me request
     * runs once per activity instance.
     */
    private boolean isFetching;
    private Dialog signInDlg = null;
    /**
     * True while a resolution activity is showing, so further connection failures are not acted on
     * until it returns.
     */
    private boolean gPlusIntentInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gPlusClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects only if a Google+ sign-in is pending; simply opening the screen does not
        // connect.
        if (gPlusSignInClicked)
            gPlusClient.connect();
    }

    @Override
    public void onStop() {

        if (gPlusClient.isConnected())
            gPlusClient.disconnect();
        super.onStop();
    }

    public void showSignInDlg() {

        try {

            signInDlg = new Dialog(this);

            signInDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            signInDlg.setContentView(R.layout.signin_dlg);

            signInDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button crossButton = (Button) signInDlg.findViewById(R.id.cross);

            if (crossButton != null) {
                crossButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (signInDlg.isShowing()) {
                            signInDlg.dismiss();
                        }
                    }
                });
            }

            Button fbSignInButton = (Button) signInDlg.findViewById(R.id.fb_signIn_button);

            if (fbSignInButton != null) {
                fbSignInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (signInDlg.isShowing()) {
                            signInDlg.dismiss();
                        }
                        performFacebookLogin();
                    }
                });
            }

            Button gPlusSignInButton = (Button) signInDlg.findViewById(R.id.gPlus_signIn_button);

            if (gPlusSignInButton != null) {
                gPlusSignInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A connect already under way is not restarted; the flag is set first so
                        // onConnectionFailed knows to resolve the failure.
                        if (!gPlusClient.isConnecting()) {
                            gPlusSignInClicked = true;
                            gPlusClient.connect();
                        }
                        signInDlg.dismiss();
                    }
                });
            }

            signInDlg.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution ends the pending sign-in, so no reconnect follows.
            if (responseCode != RESULT_OK) {
                gPlusSignInClicked = false;
            }

            gPlusIntentInProgress = false;

            if (gPlusSignInClicked && !gPlusClient.isConnecting())
                gPlusClient.connect();

        } else {
            // Other request codes are treated as Facebook login results and go to the active
            // session only after a Facebook login was started here.
            if (fbSignClicked) {
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.onActivityResult(this, requestCode, responseCode, intent);
                }
            }
        }
    }

    private void performFacebookLogin() {
        fbSignClicked = true;

        final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
                Arrays.asList("public_profile"));

        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState sessionState, Exception e) {
                if (session.isOpened()){
                    if(!isFetching) {
                        isFetching = true;
                        // public_profile is requested on the open session, then the Graph me
                        // request fetches the user's ID and name asynchronously.
                        session.requestNewReadPermissions(newPermissionsRequest);
                        Request.newMeRequest(session, new Request.GraphUserCallback() {

                            @Override
                            public void onCompleted(GraphUser user, Response response) {

                                //If the response is successful
                                if (user != null) {

                                    // Facebook users are registered with an empty image URL.
                                    CommentUtils.registerUser(CommentBaseActivity.this, "fb", user.getId(), user.getName(), "");
                                }
                            }
                        }).executeAsync();
                    }
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures while a resolution is already showing are ignored; otherwise the result is
        // stored, and it is resolved only if the user asked to sign in.
        if (!gPlusIntentInProgress) {
            gPlusConnectionResult = result;

            if (gPlusSignInClicked) {
                resolveSignInError();
            }
        }
    }

    private void resolveSignInError() {
        if (gPlusConnectionResult.hasResolution()) {
            try {
                gPlusIntentInProgress = true;
                // The result arrives in onActivityResult with RC_SIGN_IN; if the intent cannot be
                // sent, the flag is cleared and the client simply connects again.
                gPlusConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                gPlusIntentInProgress = false;
                gPlusClient.connect();
            }
        } else {
            // Without a resolution, the Play services error dialog for the error code is shown on
            // the UI thread, if one exists.
            final Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(gPlusConnectionResult.getErrorCode(),
                    this, 0);
            if (errDialog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errDialog.show();
                    }
                });
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Cleared first so later suspensions or failures do not trigger reconnection.
        gPlusSignInClicked = false;
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(gPlusClient);

        if (currentPerson != null) {
            int size = 350;
            // The image URL's sz=50 is replaced by sz=350, so a URL ending in ?sz=50 is sent
            // ending in ?sz=350; a URL without sz=50 is sent unchanged.
            CommentUtils.registerUser(CommentBaseActivity.this, "gp", currentPerson.getId(),
                    currentPerson.getDisplayName(), currentPerson.getImage().getUrl().replace("sz=50", "sz=" + size));
        } else {
            displayToast("Unable to connect with Google+");
            Log.i("Commenting", "G+ User is null");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (gPlusSignInClicked)
            gPlusClient.connect();
    }

    public void displayToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

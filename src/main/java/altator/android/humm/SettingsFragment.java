/*
 * Shows a settings screen where the user links or unlinks Twitter and Facebook accounts with the
 * Humm backend, and can sign out entirely. Each link flow authorizes through the provider SDK,
 * registers the account with HummAPI addService, swaps which preference of the login/logout pair
 * is visible, and stores the account id and display name in the "UserPreferences" store. onCreate
 * reads those same id keys to decide which preference of each pair starts visible. Unlinking asks
 * for confirmation and calls removeService; only when that succeeds are the SDK session and stored
 * keys cleared. Provider login screens report back through onActivityResult, which must forward
 * results to both SDK objects.
 */
package altator.android.humm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends  PreferenceFragmentCompat {

    /**
     * Login and logout preferences come in pairs per provider; onCreate and the link and unlink
     * callbacks keep exactly one of each pair visible.
     */
    private Preference facebookLogin;
    private Preference facebookLogout;
    private Preference twitterLogin;
    private Preference twitterLogout;
    /**
     * Created in onCreate, registered with LoginManager in loginFacebook and fed by
     * onActivityResult; without that forwarding the Facebook callback never fires.
     */
    private CallbackManager callbackManager;
    /**
     * Shared by every flow here; the user_twitter_id/uname and user_facebook_id/uname keys are the
     * local record of which accounts are linked.
     */
    private SharedPreferences sp;
    /**
     * Its authorize call starts the Twitter login screen, whose result only reaches the callback
     * once onActivityResult passes it on.
     */
    private TwitterAuthClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here because onCreatePreferences is empty; every findPreference
        // call below depends on this having run first.
        addPreferencesFromResource(R.xml.settings_preferences);

        // Must exist before any click can reach loginFacebook, which registers against it.
        callbackManager = CallbackManager.Factory.create();

        sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

        //Logout
        Preference button = findPreference(getString(R.string.logout));
        // Returning true tells the preference framework the click was handled.
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doLogout();
                return true;
            }
        });

        //Twitter
        client = new TwitterAuthClient();
        twitterLogin = findPreference("pref_sync_tw_login");
        twitterLogout = findPreference("pref_sync_tw_logout");
        twitterLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The Twitter result arrives asynchronously in success or failure after the login
                // screen closes.
                client.authorize(getActivity(), new Callback<TwitterSession>() {


                    @Override
                    public void success(Result<TwitterSession> result) {
                        // The numeric user id becomes a string by concatenation with "". The
                        // backend call is not awaited: UI and stored keys change immediately, and
                        // if addService fails only a toast appears while the screen still shows
                        // the account as linked.
                        addService(result.data.getUserId()+"",result.data.getUserName(),
                                result.data.getAuthToken().token ,result.data.getAuthToken().secret, "twitter");
                        twitterLogout.setVisible(true);
                        twitterLogin.setVisible(false);
                        // A user name "example" gives the summary " @example".
                        twitterLogout.setSummary(" @" + result.data.getUserName());
                        // commit writes synchronously, so the id key is already in place for the
                        // next onCreate check.
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("user_twitter_id", result.data.getUserId()+"");
                        ed.putString("user_twitter_uname", result.data.getUserName());
                        ed.commit();
                    }

                    @Override
                    public void failure(TwitterException e) {
                        // On failure nothing is stored and the login preference stays visible, so
                        // the user can try again.
                        Crashlytics.log("TwitterException login error " + " [] " + e.getLocalizedMessage());
                        Toast.makeText(getActivity(), R.string.twitter_login_error, Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            }
        });
        twitterLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logoutTwitter();
                return true;
            }
        });
        // Only the presence of the stored id decides the initial state; the name key is used just
        // for the summary.
        String loggedTwitter = sp.getString("user_twitter_id", null);
        if(loggedTwitter != null){
            twitterLogin.setVisible(false);
            twitterLogout.setSummary(" @" + sp.getString("user_twitter_uname", null));
        }else{
            twitterLogout.setVisible(false);
        }

        //Facebook
        facebookLogin = findPreference("pref_sync_fb_login");
        facebookLogout = findPreference("pref_sync_fb_logout");
        facebookLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                loginFacebook();
                return true;
            }
        });
        facebookLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logoutFacebook();
                return true;
            }
        });
        // Same rule as Twitter, except the summary shows the stored full name without an "@"
        // prefix.
        String loggedFacebook = sp.getString("user_facebook_id", null);
        if(loggedFacebook != null){
            facebookLogin.setVisible(false);
            facebookLogout.setSummary(sp.getString("user_facebook_uname", null));
        }else{
            facebookLogout.setVisible(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paints the hosting container white before the preference list view is built by the
        // superclass.
        container.setBackgroundColor(getResources().getColor(android.R.color.white));

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Asks for confirmation, then unlinks Facebook on the backend. Local logout, the preference
     * swap and key clearing happen only in the success callback; on error the state is left as it
     * was, so the user can retry.
     */
    private void logoutFacebook(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The id is re-read when the button is pressed; if it is already gone,
                        // nothing is sent and the dialog just closes.
                        String loggedFacebook = sp.getString("user_facebook_id", null);
                        if(loggedFacebook != null) {
                            HummAPI.getInstance().getUser().removeService("facebook", sp.getString("user_facebook_id", null), new OnActionFinishedListener() {
                                @Override
                                public void actionFinished(Object result) {
                                    LoginManager.getInstance().logOut();
                                    facebookLogout.setVisible(false);
                                    facebookLogin.setVisible(true);
                                    SharedPreferences.Editor ed = sp.edit();
                                    // On Android, putString with null removes the key, so the next
                                    // getString returns null and onCreate shows the login
                                    // preference.
                                    ed.putString("user_facebook_id", null);
                                    ed.putString("user_facebook_uname", null);
                                    ed.commit();
                                    Toast.makeText(getActivity(), R.string.facebook_logout_ok, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception exception) {
                                    Crashlytics.log("removeService facebook error " + " [] " + exception.getLocalizedMessage());
                                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;

                    // No action is needed here because the dialog dismisses itself on any button.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // All three confirmations share the same message and button strings.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_confirmation_text))
                .setPositiveButton(getString(R.string.dialog_confirmation_positive), dialogClickListener)
                .setNegativeButton(getString(R.string.dialog_confirmation_negative), dialogClickListener).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both are called for every result because either login flow could have produced it;
        // dropping one leaves that provider's callback silent.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        client.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Registers the callback on each click and then starts the login with the "email" read
     * permission. On success the access token is passed to the overload below, which finishes the
     * link.
     */
    private void loginFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), R.string.login_facebook_canceled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Crashlytics.log("loginFacebook error " + " [] " + error.getLocalizedMessage());
                Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
            }
        });
        // Passing the fragment makes the login result return to this fragment's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));

    }

    /**
     * Issues a Graph "me" request only to get the user's name; the uid and token come from the
     * AccessToken, not from the response.
     */
    private void loginFacebook(final AccessToken accessToken){
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {

                            String uid = accessToken.getUserId();
                            String token = accessToken.getToken();
                            // If either name field is missing, getString throws and the catch
                            // below skips linking and all UI updates without telling the user.
                            String firstname = object.getString("first_name");
                            String lastname = object.getString("last_name");

                            // Facebook supplies no token secret, so an empty string fills that
                            // slot. A first name "Jane" and last name "Doe" give the display name
                            // "Jane Doe".
                            addService(uid,firstname + " " + lastname, token,"" ,"facebook");
                            facebookLogout.setVisible(true);
                            facebookLogin.setVisible(false);
                            facebookLogout.setSummary(firstname + " " + lastname);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("user_facebook_id", uid);
                            ed.putString("user_facebook_uname",firstname + " " + lastname);
                            ed.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Four fields are requested, but only first_name and last_name are read in the callback.
        parameters.putString("fields", "name, email, first_name, last_name");
        request.setParameters(parameters);
        // The request runs asynchronously; the callback above runs once the response arrives.
        request.executeAsync();
    }

    /**
     * The backend method takes its arguments in a different order (type, uid, token, name,
     * secret). Success does nothing because callers update UI and storage themselves.
     */
    private void addService(String uid, String name,String token, String secret,String type){
        HummAPI.getInstance().getUser().addService(type, uid,token,name,secret, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {

            }

            @Override
            public void onError(Exception exception) {
                Crashlytics.log("addService error " + " [] " + exception.getLocalizedMessage());
                Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }


    /**
     * Full sign-out after confirmation. It removes the stored credentials and both provider ids,
     * clears both SDK sessions, stops playback in the host activity, and replaces this activity
     * with HummMainActivity.
     */
    private void doLogout(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // This local shadows the field but opens the same "UserPreferences" store.
                        SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        // Only the id keys of the providers are removed; the leftover uname keys
                        // have no effect because onCreate decides on the ids alone.
                        ed.remove("user_name");
                        ed.remove("user_password");
                        ed.remove("user_twitter_id");
                        ed.remove("user_facebook_id");
                        ed.commit();
                        TwitterCore.getInstance().getSessionManager().clearActiveSession();
                        LoginManager.getInstance().logOut();
                        ((HummActivity)getActivity()).stopPlayer();
                        Intent hummMainIntent = new Intent(getActivity(), HummMainActivity.class);
                        startActivity(hummMainIntent);
                        // Finishing removes the signed-in screen from the back stack after the
                        // main activity is started.
                        getActivity().finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_confirmation_text))
                .setPositiveButton(getString(R.string.dialog_confirmation_positive), dialogClickListener)
                .setNegativeButton(getString(R.string.dialog_confirmation_negative), dialogClickListener).show();
    }

    /**
     * Mirrors logoutFacebook for Twitter. The backend removal must succeed before the Twitter
     * session is cleared and the stored id and name are dropped.
     */
    private void logoutTwitter(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // As with Facebook, a missing id at press time means no request is sent.
                        String loggedTwitter = sp.getString("user_twitter_id", null);
                        if(loggedTwitter != null) {
                            HummAPI.getInstance().getUser().removeService("twitter", sp.getString("user_twitter_id", null), new OnActionFinishedListener() {
                                @Override
                                public void actionFinished(Object result) {
                                    // The Twitter session is cleared only here, after the backend
                                    // confirmed the removal; on error it stays active alongside
                                    // the stored keys.
                                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                                    twitterLogout.setVisible(false);
                                    twitterLogin.setVisible(true);
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString("user_twitter_id", null);
                                    ed.putString("user_twitter_uname", null);
                                    ed.commit();
                                    Toast.makeText(getActivity(), R.string.twitter_logout_ok, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception exception) {
                                    Crashlytics.log("removeService twitter error " + " [] " + exception.getLocalizedMessage());
                                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_confirmation_text))
                .setPositiveButton(getString(R.string.dialog_confirmation_positive), dialogClickListener)
                .setNegativeButton(getString(R.string.dialog_confirmation_negative), dialogClickListener).show();
    }
}

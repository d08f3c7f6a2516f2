/*
 * Wraps one Google Play services client that combines Plus profile data and Games for an Activity:
 * the constructor builds the client, startConnect begins connecting, and the client answers
 * through the connection callbacks this class implements. On connection it builds a GoogleAccount
 * for the signed-in person and passes it to the account callback. It then starts an asynchronous
 * load of visible people, whose result comes back through onResult and is passed to the friends
 * callback. When a connection fails with a resolution, it launches the resolution UI, and the host
 * Activity must forward the result to onActivityResult, which reconnects on success.
 * mResolvingConnectionFailure is the state shared between those two steps.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleCalls implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {
	
	private static final Logger logger = LoggerFactory.getLogger(GoogleCalls.class);
	
	/**
	 * Request code handed to startResolutionForResult; onActivityResult compares against it to
	 * recognise the returning sign-in resolution and clear the resolving flag.
	 */
	private static final int RC_SIGN_IN = 9001;
	
	private GoogleApiClient googleApiClient;
	
	private FriendsCallback friendsCallback;
	
	private GoogleAccountCallback googleAccountCallback;
	
	private Activity activity;
	
	/**
	 * True from launching a resolution until onActivityResult sees RC_SIGN_IN; while it is set,
	 * further connection failures are ignored so only one resolution UI is open at a time.
	 */
	private boolean mResolvingConnectionFailure = false;
	
	/**
	 * Set only in onConnected when a current person is available; until then it is null, which is
	 * what isLogin reports.
	 */
	private GoogleAccount googleAccount;
	
	public boolean isLogin() {
		return googleAccount != null;
	}
	
	/**
	 * With no friends callback, onConnected still loads visible people but onResult drops the
	 * list.
	 */
	public GoogleCalls(Activity activity, GoogleAccountCallback googleAccountCallback) {
		this(activity, googleAccountCallback, null);
	}
	
	public GoogleCalls(Activity activity, GoogleAccountCallback googleAccountCallback, FriendsCallback friendsCallback) {
		super();
		// The client reports to this object through both listeners, so onConnected,
		// onConnectionFailed and onConnectionSuspended below are all driven by it.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
							 .addConnectionCallbacks(this)
							 .addOnConnectionFailedListener(this)
							 .addApi(Plus.API)
							 .addScope(Plus.SCOPE_PLUS_PROFILE)
							 
							 .addApi(Plus.API)
							 .addScope(Plus.SCOPE_PLUS_LOGIN)
							 
							 .addApi(Games.API)
							 .addScope(Games.SCOPE_GAMES);
		googleApiClient = builder.build();
		this.activity = activity;
		this.googleAccountCallback = googleAccountCallback;
		this.friendsCallback = friendsCallback;
	}
	
	public void startConnect() {
		try {
			googleApiClient.connect();
		} catch(Exception e) {
			// Exceptions from connect are only logged; the caller gets no signal beyond the later
			// connection callbacks.
			logger.warn("Exception", e);
		}
	}
	
	public void achievementsShow(Activity activity) {
		// Request codes 1 and 2 are not handled by onActivityResult, which only acts on
		// RC_SIGN_IN.
		activity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), 1);
	}
	
	public void leaderboardsShow(Activity activity, String lb_id) {
		activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, lb_id), 2);
	}
	
	public void leaderboards(String lb_id, int value) {
		Games.Leaderboards.submitScore(googleApiClient, lb_id, value);
	}
	
	public void achievements(String achievementId) {
		Games.Achievements.unlock(googleApiClient, achievementId);
	}
	
	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		logger.info("onResult peopleData:{}", peopleData);
		List<GoogleAccount> list = new ArrayList<GoogleAccount>();
		// Only a SUCCESS status produces entries; any other status leaves the list empty, and the
		// friends callback still receives that empty list.
		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			PersonBuffer personBuffer = peopleData.getPersonBuffer();
			// Each person is copied into a GoogleAccount before the buffer is closed, and the
			// finally block releases the buffer even if a copy throws.
			try {
				int count = personBuffer.getCount();
				for (int i = 0; i < count; i++) {
					// The one-argument constructor leaves email null for these entries.
					list.add(new GoogleAccount(personBuffer.get(i)));
				}
			} finally {
				personBuffer.close();
			}
		} else {
			logger.debug("Error requesting visible circles: {}", peopleData.getStatus());
		}
		
		if(friendsCallback != null) {
			friendsCallback.postFriends(list);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		logger.debug("onConnectionFailed() called, result: " + result);
		if (mResolvingConnectionFailure) {
			logger.debug("onConnectionFailed() ignoring connection failure; already resolving.");
			return;
		}

		if (result.hasResolution()) {
			try {
				
				// The flag is set only after the launch succeeds; if sending the intent throws,
				// the catch retries connect and leaves the flag false so a later failure can try
				// to resolve again.
				result.startResolutionForResult(activity, RC_SIGN_IN);
				mResolvingConnectionFailure = true;
			} catch (IntentSender.SendIntentException e) {
				logger.warn("Exception", e);
				googleApiClient.connect();
				mResolvingConnectionFailure = false;
			}
		} else {
			// A failure without a resolution is only logged; no callback runs, so googleAccount
			// stays null.
			logger.warn("error have no resolution");
		}
	}

	public GoogleAccount loadMe() {
		return googleAccount;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		logger.debug("onConnected() called. Sign in successful!");
		// If no current person is available, no account is built and isLogin stays false, but the
		// people load below still runs.
		if(Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
			Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			// The email comes from the client's account name, not from the Person.
			googleAccount = new GoogleAccount(person, Plus.AccountApi.getAccountName(googleApiClient));
			logger.info("googleAccount json_data:{}", new Gson().toJson(googleAccount));
			if(googleAccountCallback != null) {
				googleAccountCallback.postGoogleAccount(googleAccount);
			}
		}
		
		// The load is asynchronous; because this object is registered as its callback, the result
		// arrives in onResult.
		PendingResult<People.LoadPeopleResult> peopleData = Plus.PeopleApi.loadVisible(googleApiClient, null);
		peopleData.setResultCallback(this);
	}
	
	public void onActivityResult(int requestCode, int responseCode,
	         Intent intent) {
		// The host Activity must forward its results here; other request codes are ignored.
		if (requestCode == RC_SIGN_IN) {
			logger.debug("onActivityResult with requestCode == RC_SIGN_IN, responseCode={}, intent={}", responseCode, intent);
		    mResolvingConnectionFailure = false;
		    // Any other response code, such as a cancelled sign-in, leaves the client disconnected
		    // with the flag already cleared.
		    if (responseCode == Activity.RESULT_OK) {
		    	googleApiClient.connect();
		    }
	    }
	}
	   
	public void onStop() {
       // Disconnects only when the client is currently connected.
       if (googleApiClient != null && googleApiClient.isConnected()) {
    	   googleApiClient.disconnect();
       }
    }
	
	@Override
    public void onConnectionSuspended(int cause) {
        logger.debug("onConnectionSuspended() called. Trying to reconnect.");
        if (googleApiClient != null) {
        	googleApiClient.connect();    
        }
    }

	public static interface FriendsCallback {
		public void postFriends(List<GoogleAccount> googleAccounts);
	}
	
	public static interface GoogleAccountCallback {
		public void postGoogleAccount(GoogleAccount googleAccount);
	}
	
	/**
	 * Data holder filled either from a Plus Person or from JSON by toGoogleAccount; the serialized
	 * names match the keys toGoogleAccount reads, so the Gson output logged in onConnected can be
	 * read back.
	 */
	public static class GoogleAccount {
		
		@SerializedName("id")
		private String id;
		
		@SerializedName("displayName")
		private String displayName;
		
		@SerializedName("email")
		private String email;
		
		public GoogleAccount(Person person, String email) {
			this.id = person.getId();
			this.displayName = person.getDisplayName();
			this.email = email;
		}
		
		public GoogleAccount(Person person) {
			this(person, null);
		}
		
		public String getEmail() {
			return email;
		}

		public String getId() {
			return id;
		}

		public String getDisplayName() {
			return displayName;
		}
		
		/**
		 * Used by toGoogleAccount, which assigns the fields directly.
		 */
		public GoogleAccount() {
			super();
		}

		@Override
		public String toString() {
			return "GoogleAccount [id=" + id + ", displayName=" + displayName
					+ ", email=" + email + "]";
		}
		
		public static GoogleAccount toGoogleAccount(String account) {
			logger.debug("Google Account data:{}", account);
			// Keys that are absent leave their field null; for example
			// {"id":"1","displayName":"A"} yields an account whose email is null.
			JsonObject object = new Gson().fromJson(account, JsonObject.class);
			GoogleAccount googleAccount = new GoogleAccount();
			if(object.has("id")) {
				googleAccount.id = object.get("id").getAsString();
			}
			if(object.has("displayName")) {
				googleAccount.displayName = object.get("displayName").getAsString();
			}
			if(object.has("email")) {
				googleAccount.email = object.get("email").getAsString();
			}
			logger.info("account obj:{}", googleAccount);
			return googleAccount;
		}
	}
}

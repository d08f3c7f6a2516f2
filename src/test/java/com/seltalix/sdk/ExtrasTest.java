/*
 * Covers the SDK's extra screens against the local PlatformServer, each test starting from a fresh
 * SDK, a new account and a host UnityOpsdkActivity. It checks the exit dialog and the targets of
 * its buttons, and opening the market. It also covers Facebook sharing, the news board and its
 * image adapter, both ad walls, the gift screen, and the score list. Server replies and image
 * downloads come back on worker threads and post to the main looper. The tests therefore wait with
 * idleUntil, or with settle for a fixed time, before asserting. Static SDK state, such as the exit
 * ad's fields and the ad-manager records, is reset or waited on where a test depends on it.
 */
package com.seltalix.sdk;

import static com.gv.wod.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;
import com.gv.wod.SdkTestSupport;
import com.gv.wod.UnityOpsdkActivity;
import com.gv.wod.server.PlatformServer;
import com.norvavan.util.ResUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.adxmi.android.os.OffersManager;
import net.adxmi.android.video.VideoAdManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
	private PlatformServer server;
	private Activity game;
	private PlatformServer.Account account;

	/**
	 * Runs before every test, so no test sees another's account or activity. The account name
	 * takes up to six digits from nanoTime. The Facebook token is cleared so each test starts
	 * signed out.
	 */
	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.startSdk();
		account = server.createAccount("extra" + System.nanoTime() % 1000000, "secret1", null);
		GameviewHandlerUtils.updateUserId(account.idn);
		game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * Runs only the tasks already queued on the main looper; it doesn't wait for worker threads,
	 * which is why idleUntil and settle exist.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Same reflection read as a checked-exception-free helper, so it can be used inside idleUntil
	 * lambdas.
	 */
	private static Object adField(String name) {
		try {
			Field f = GameviewHandlerUtils.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Resolves a view id from its resource name through ResUtils, then looks it up under the given
	 * root.
	 */
	private static View find(View root, String name) {
		return root.findViewById(ResUtils.getResId(root.getContext(), name, "id"));
	}

	@Test
	public void exitDialogShowsTheAdAndItsButtonsReachTheirTargets() {
		// Waits until the exit ad's image and button label are loaded, otherwise the dialog would
		// be built in its no-ad form.
		idleUntil(() -> adField("adBitmap") != null && "More games".equals(adField("buttonName")));
		AtomicBoolean exited = new AtomicBoolean();
		AtomicBoolean cancelled = new AtomicBoolean();
		GameviewHandlerUtils.exitGame(game, () -> exited.set(true), () -> cancelled.set(true));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertEquals("WOD", ((TextView) find(root, "title")).getText().toString());
		assertEquals("More games", ((Button) find(root, "negativeButton")).getText().toString());
		ImageView ad = (ImageView) find(root, "content");
		assertEquals(View.VISIBLE, ad.getVisibility());
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		// The dialog's width is expected to equal the shorter screen side, so it fits in both
		// portrait and landscape.
		assertEquals(Math.min(dm.widthPixels, dm.heightPixels), dialog.getWindow().getAttributes().width);

		// Tapping the ad image should open the news URL and count as cancelling the exit, not as
		// exiting.
		ad.performClick();
		idle();
		assertEquals("http://wod.example/news", shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(cancelled.get());
		assertFalse(exited.get());

		// The flag is reset between rounds, otherwise the previous round's true value would
		// satisfy the next assertion.
		cancelled.set(false);
		GameviewHandlerUtils.exitGame(game, () -> exited.set(true), () -> cancelled.set(true));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "negativeButton").performClick();
		idle();
		assertEquals("http://wod.example/games", shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(cancelled.get());

		cancelled.set(false);
		GameviewHandlerUtils.exitGame(game, () -> exited.set(true), () -> cancelled.set(true));
		// Only the positive button is expected to fire the exit callback.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "positiveButton").performClick();
		idle();
		assertTrue(exited.get());
		assertFalse(cancelled.get());
	}

	@Test
	public void exitDialogWithoutAnAdHidesTheImageAndOffersTheMarket() throws Exception {
		Field bitmap = GameviewHandlerUtils.class.getDeclaredField("adBitmap");
		bitmap.setAccessible(true);
		Field name = GameviewHandlerUtils.class.getDeclaredField("buttonName");
		name.setAccessible(true);
		// Waits for the ad load first, so the background load can't overwrite the nulls written
		// next.
		idleUntil(() -> adField("adBitmap") != null);
		bitmap.set(null, null);
		name.set(null, null);
		GameviewHandlerUtils.exitGame(game, () -> { });
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, find(root, "content").getVisibility());
		// With no ad loaded, the negative button falls back to the localized market label.
		assertEquals(LangConfig.getInstance().findMessage("gameview.pay.market"), ((Button) find(root, "negativeButton")).getText().toString());
	}

	@Test
	public void openMarketLaunchesThePlatformAppOrItsStorePage() {
		// With the platform app not installed, the expected intent is its store details page.
		GameviewHandlerUtils.openMarket(game);
		assertEquals("market://details?id=com.gv.mface360", shadowOf(game).getNextStartedActivity().getDataString());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.gv.mface360";
		// Installing the package alone isn't enough: the activity and its MAIN/LAUNCHER filter are
		// registered so the package manager can resolve a launcher for it.
		shadowOf(game.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName("com.gv.mface360", "com.gv.mface360.Main");
		ActivityInfo activityInfo = new ActivityInfo();
		activityInfo.packageName = main.getPackageName();
		activityInfo.name = main.getClassName();
		shadowOf(game.getPackageManager()).addOrUpdateActivity(activityInfo);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, filter);
		GameviewHandlerUtils.openMarket(game);
		assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());
	}

	/**
	 * publishStory starts ShareActivity for a result; Robolectric doesn't launch it, so the test
	 * builds it from the recorded intent. The test then waits for the callback to report a
	 * Boolean.
	 */
	private ShareActivity openShare(AtomicReference<Boolean> shared) {
		FaceBookShare story = new FaceBookShare();
		story.name = "World of Dragons";
		story.description = "Join my guild";
		story.link = "http://wod.example";
		story.picture = "http://wod.example/share.png";
		GameviewHandlerUtils.publishStory(game, story, shared::set);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		idleUntil(() -> shared.get() != null);
		return share;
	}

	@Test
	public void shareSharesForTheSignedInPlayerAndNotForNobody() {
		AtomicReference<Boolean> nobody = new AtomicReference<Boolean>();
		// Signed out, the share activity should finish and report false.
		assertTrue(openShare(nobody).isFinishing());
		assertFalse(nobody.get());

		AccessToken.setCurrentAccessToken(new AccessToken("tok", "73001", "Sam", null));
		// ShareDialog here records each share in a static list; clearing it makes index 0 this
		// share.
		ShareDialog.shared.clear();
		AtomicReference<Boolean> signedIn = new AtomicReference<Boolean>();
		assertTrue(openShare(signedIn).isFinishing());
		assertTrue(signedIn.get());
		assertEquals("World of Dragons", ShareDialog.shared.get(0).getContentTitle());
		assertEquals("http://wod.example", ShareDialog.shared.get(0).getContentUrl().toString());

		AtomicReference<JSONObject> text = new AtomicReference<JSONObject>();
		// serverShare fetches the share text asynchronously; the caption sits under "data".
		GameviewHandlerUtils.getInstance(game).serverShare(text::set);
		idleUntil(() -> text.get() != null);
		assertEquals("Play with me", text.get().optJSONObject("data").optString("caption"));
	}

	@Test
	public void newsBoardListsTheNewsOfThePlatformAndLanguage() throws Exception {
		// With "android" and "2" the server is expected to return two news items; the popup
		// appears only after that reply arrives.
		GameviewHandlerUtils.getInstance(game).startBoard(game, "android", "2");
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) find(popup.getContentView(), "listView");
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Update 1.2", ((TextView) find(row, "title")).getText().toString());
		assertEquals("New dungeons are open", ((TextView) find(row, "info")).getText().toString());
		ImageView icon = (ImageView) find(row, "img");
		idleUntil(() -> icon.getDrawable() != null);

		// A row recycled for a news item whose image is loaded keeps that image when the download
		// for its former item ends.
		MsgAdapter shown = (MsgAdapter) list.getAdapter();
		// A new adapter over the same two items starts with an empty image cache, so the download
		// order can be controlled.
		MsgAdapter adapter = new MsgAdapter(game, new JSONArray().put(shown.getItem(0)).put(shown.getItem(1)));
		ImageView second = (ImageView) find(adapter.getView(1, null, list), "img");
		idleUntil(() -> second.getDrawable() != null);
		// Starts the download for item 0 into this row, then rebinds the same row to item 1, whose
		// image is already cached.
		View recycled = adapter.getView(0, null, list);
		adapter.getView(1, recycled, list);
		String firstImage = adapter.getItem(0).getString("Image1");
		// Waits until item 0's download has finished, then settle lets any image it posts reach
		// the main looper before pixels are compared.
		idleUntil(() -> ((Map<?, ?>) ReflectionHelpers.getField(adapter, "cache")).containsKey(firstImage));
		settle();
		assertEquals(pixel(second), pixel((ImageView) find(recycled, "img")));

		find(popup.getContentView(), "close").performClick();
		assertFalse(popup.isShowing());

		// With "9" the board should open empty; the wait is on a new popup replacing the old one,
		// since both share the lookup.
		GameviewHandlerUtils.getInstance(game).startBoard(game, "android", "9");
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup);
		assertEquals(0, ((ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "listView"))
				.getAdapter().getCount());
	}

	/**
	 * Inflates a fresh row for the click; row id is passed as the position.
	 */
	private static void tapItem(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void adWallLoadsItsAdsSwitchesAndOpensEachWall() {
		OffersManager.shown.clear();
		VideoAdManager.shown.clear();
		// The wall should show two entries once its list has loaded.
		GameviewHandlerUtils.getInstance(game).startWqAd(game, "ax-id", "ax-key", "fy-id", "fy-key", "role1", "1", "x");
		PopupWindow wall = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(wall.isShowing());
		GridView grid = SdkTestSupport.views(wall.getContentView(), GridView.class).get(0);
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		// The first entry opens the offers manager; the second starts the offer wall activity for
		// result, which appears only after a background step.
		tapItem(grid, 0);
		idleUntil(() -> !OffersManager.shown.isEmpty());
		tapItem(grid, 1);
		idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		assertEquals("com.sponsorpay.publisher.OFFER_WALL", shadowOf(game).getNextStartedActivityForResult().intent.getAction());

		List<Button> tabs = SdkTestSupport.views(wall.getContentView(), Button.class);
		assertEquals("Video", tabs.get(1).getText().toString());
		// The second tab switches the grid to a single video entry.
		tabs.get(1).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		tapItem(grid, 0);
		idleUntil(() -> !VideoAdManager.shown.isEmpty());

		// Tapping the wall's content view dismisses it and toasts a message.
		wall.getContentView().performClick();
		assertFalse(wall.isShowing());
		assertEquals("Dismiss Ads Wall", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adWallOpensNothingWhenItsServerAnswersOtherThanSuccess() throws Exception {
		OffersManager.shown.clear();
		// Logging out first is meant to make the server answer other than success, so tapping an
		// entry must open nothing.
		GameviewHandlerUtils.logout();
		GameviewHandlerUtils.getInstance(game).startWqAd(game, "ax-id", "ax-key", "fy-id", "fy-key", "role1", "1", "x");
		PopupWindow wall = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = SdkTestSupport.views(wall.getContentView(), GridView.class).get(0);
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		tapItem(grid, 0);
		// About one second of wall time in 20 ms steps, idling each time, so a late reply would
		// still have posted before the checks.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(OffersManager.shown.isEmpty());
		assertNull(shadowOf(game).peekNextStartedActivityForResult());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void olderWallShowsItsTwoEntriesAndOpensThem() {
		OffersManager.shown.clear();
		VideoAdManager.shown.clear();
		// The user id given to the constructor is what the offers and video managers record, as
		// "offers user1" and "video user1".
		WQ_SDK wq = new WQ_SDK(game, "user1");
		AtomicBoolean dismissed = new AtomicBoolean();
		// The callback set here runs when the popup's content view is tapped.
		wq.callbackAdsWall = () -> dismissed.set(true);
		wq.initAdxmi("ax-id", "ax-key");
		wq.showAdsWall(game.findViewById(android.R.id.content));
		ListView list = SdkTestSupport.views(wq.popupWindowDialog.getContentView(), ListView.class).get(0);
		assertEquals(2, list.getAdapter().getCount());
		tapItem(list, 0);
		assertEquals("offers user1", OffersManager.shown.get(0));
		tapItem(list, 1);
		assertEquals("video user1", VideoAdManager.shown.get(0));
		wq.popupWindowDialog.getContentView().performClick();
		assertTrue(dismissed.get());
		assertFalse(wq.popupWindowDialog.isShowing());
	}

	@Test
	public void giftsShowThePrizesAndCollectAnUnlockedOne() {
		// Gift states load asynchronously; the first label being non-empty marks the load as done.
		GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class).setup().get();
		TextView a = (TextView) find(gifts.getWindow().getDecorView(), "textView5");
		idleUntil(() -> a.getText().length() > 0);
		assertEquals("unlock", a.getText().toString());
		assertEquals("unlock", ((TextView) find(gifts.getWindow().getDecorView(), "textView6")).getText().toString());
		assertEquals("lock", ((TextView) find(gifts.getWindow().getDecorView(), "textView7")).getText().toString());

		// Collecting an unlocked gift changes its label to "received" once the server answers.
		find(gifts.getWindow().getDecorView(), "imageView1").performClick();
		idleUntil(() -> "received".equals(a.getText().toString()));
		assertEquals("can get gift", ShadowToast.getTextOfLatestToast());

		// A locked gift is refused with a toast straight away, with no wait.
		find(gifts.getWindow().getDecorView(), "imageView3").performClick();
		assertEquals("You had not finish,need more than 20 friends", ShadowToast.getTextOfLatestToast());

		// A new activity reads the collected state back from the server, so collecting the same
		// gift again is refused.
		GiftActivity again = Robolectric.buildActivity(GiftActivity.class).setup().get();
		TextView a2 = (TextView) find(again.getWindow().getDecorView(), "textView5");
		idleUntil(() -> a2.getText().length() > 0);
		assertEquals("received", a2.getText().toString());
		find(again.getWindow().getDecorView(), "imageView1").performClick();
		assertEquals("You had got gift", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scoresComeFromTheServerAndShowInRowsWithPictures() throws Exception {
		AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
		// Scores arrive under "data"; each entry becomes an FbScoreObj with false as the fourth
		// argument.
		GameviewHandlerUtils.getInstance(game).loadScoreData(reply::set);
		idleUntil(() -> reply.get() != null);
		JSONArray data = reply.get().getJSONArray("data");
		List<FbScoreObj> scores = new ArrayList<FbScoreObj>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject s = data.getJSONObject(i);
			scores.add(new FbScoreObj(s.getString("name"), s.getInt("score"), s.getString("picture"), false));
		}
		ScoreAdaper adapter = new ScoreAdaper(game, scores);
		ListView list = new ListView(game);
		View row = adapter.getView(0, null, list);
		assertEquals("Ann", ((TextView) find(row, "title")).getText().toString());
		assertEquals("9800", ((TextView) find(row, "info")).getText().toString());
		ImageView picture = (ImageView) find(row, "img");
		// Rows first show the default profile icon, and the loaded picture replaces it later, so
		// the drawable's source resource tells loaded from not loaded.
		int placeholder = ResUtils.getResId(game, "com_facebook_profile_default_icon", "drawable");
		assertEquals(placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
		idleUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != placeholder);
		assertNotNull(picture.getDrawable());

		// A row recycled for an entry whose picture is loaded keeps that picture when the download
		// for its former entry ends.
		ScoreAdaper fresh = new ScoreAdaper(game, scores);
		ImageView second = (ImageView) find(fresh.getView(1, null, list), "img");
		idleUntil(() -> shadowOf(second.getDrawable()).getCreatedFromResId() != placeholder);
		View recycled = fresh.getView(0, null, list);
		fresh.getView(1, recycled, list);
		// bitMapCache is keyed by image URL; waiting for entry 0's key means its download has
		// finished.
		idleUntil(() -> ((Map<?, ?>) ReflectionHelpers.getField(fresh, "bitMapCache")).containsKey(scores.get(0).getImgUrl()));
		settle();
		assertEquals(pixel(second), pixel((ImageView) find(recycled, "img")));

		// A Facebook picture that can't be fetched leaves the default icon and crashes nothing.
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// Download failures would happen on worker threads, so the default handler is swapped to
		// catch them. It is restored in finally for the rest of the run.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
		try {
			ScoreAdaper offline = new ScoreAdaper(game, Collections.singletonList(new FbScoreObj("Cy", 10, "1003")));
			ImageView none = (ImageView) find(offline.getView(0, null, list), "img");
			settle();
			assertEquals(placeholder, shadowOf(none.getDrawable()).getCreatedFromResId());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash.get());
	}

	/** Lets downloads that have ended post their images. */
	private static void settle() throws InterruptedException {
		// 25 steps of 20 ms, about half a second, idling the main looper after each so images
		// posted by worker threads are applied.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * The top-left pixel serves as a cheap identity for which bitmap is shown; it assumes the
	 * drawable is a BitmapDrawable.
	 */
	private static int pixel(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
	}
}

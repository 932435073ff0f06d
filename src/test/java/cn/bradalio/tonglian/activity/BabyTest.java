/*
 * Robolectric tests that drive the child screens against a local HTTP server rebuilt from
 * stubs/data.txt before each test, so server state never carries over between tests. Network
 * callbacks arrive on the main looper, so each step that waits on the server goes through waitFor.
 * waitFor keeps idling that looper until the expected view, dialog, toast or activity appears.
 */
package cn.bradalio.tonglian.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import cn.bradalio.tonglian.R;
import cn.bradalio.tonglian.application.TApplication;
import cn.bradalio.tonglian.dao.DatabaseManager;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubs.Server;

@RunWith(RobolectricTestRunner.class)
public class BabyTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Server server;

	@Before
	public void setUp() throws Exception {
		// The server starts before any activity, since activities may call it as soon as they are
		// created.
		server = new Server("stubs/data.txt");
		saveAccount("13800000001", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Commits the account to the same preferences TApplication reads, then reruns its onCreate,
	 * because the login fields are copied into statics only there. Role is fixed at "1".
	 */
	private void saveAccount(String user, String psw) {
		app.getSharedPreferences("saveInfo", 0).edit().putString("user", user).putString("psw", psw)
				.putString("role", "1").commit();
		app.onCreate();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Fails after ten seconds (10_000_000_000 ns). Each pass idles the main looper so posted
		// callbacks run, then sleeps 20 ms.
		for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue(System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() moves the activity through create, start and resume, so its startup requests
		// have been sent by the time it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private BabySetActivity launch() throws Exception {
		BabySetActivity activity = start(BabySetActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The baby name stays empty until the profile reply arrives, so a non-empty name marks the
		// end of loading.
		waitFor(() -> text(activity, R.id.tvBabyName).length() > 0);
		return activity;
	}

	private BabyListActivity openList() throws Exception {
		BabySetActivity set = launch();
		set.findViewById(R.id.btnBabyList).performClick();
		BabyListActivity list = start(BabyListActivity.class, shadowOf(set).getNextStartedActivity());
		// The pending list's adapter is set only once the list reply has been handled, so its
		// presence marks the screen as loaded.
		waitFor(() -> ((ListView) list.findViewById(R.id.lvBabyListAudit)).getAdapter() != null);
		return list;
	}

	private static String item(Activity activity, int list, int position) {
		return ((ListView) activity.findViewById(list)).getItemAtPosition(position).toString();
	}

	/**
	 * Opens the app's own database file to count cached rows with the given name.
	 */
	private long cached(String name) {
		return DatabaseUtils.queryNumEntries(new DatabaseManager(app, TApplication.db_name).getReadableDatabase(),
				"babyInfo", "name = ?", new String[] { name });
	}

	@Test
	public void launcherLogsInAgainShowsAndCachesBaby() throws Exception {
		BabySetActivity activity = launch();
		String shown = "";
		for (int id : new int[] { R.id.tvBabyName, R.id.tvBabySex, R.id.tvBabyBirthday, R.id.tvBabyRelationship,
				R.id.tvBabySchoolName, R.id.tvBabyGradeName, R.id.tvBabyClassName }) {
			shown += text(activity, id) + " ";
		}
		assertEquals("王小红 女孩 2017-01-01 妈妈 阳光幼儿园 小班 二班 ", shown);
		// The first query is rejected for lacking a session. The app then logs in with the saved
		// account and repeats the query.
		assertEquals("[/queryBabyProfile, /login{phone=13800000001, password=123456, role=1}, /queryBabyProfile]",
				server.calls.toString());
		assertEquals(1, cached("王小红"));
		// Renaming the approved entry on the server and launching again checks that the cached row
		// is replaced rather than added to.
		server.approved("13800000001").get(0).put("name", "王小明");
		launch();
		assertEquals(0, cached("王小红"));
		assertEquals(1, cached("王小明"));
	}

	@Test
	public void offlineShowsCachedBaby() throws Exception {
		launch();
		// With the server down, the profile must come from the local cache.
		server.stop();
		assertEquals("王小红", text(launch(), R.id.tvBabyName));
	}

	@Test
	public void noBabyOpensList() throws Exception {
		saveAccount("13800000002", "123456");
		// The second account has no approved child, so the profile screen must hand over to the
		// list screen.
		ShadowActivity activity = shadowOf(start(BabySetActivity.class, null));
		waitFor(() -> activity.peekNextStartedActivity() != null);
		assertEquals(BabyListActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsDialog() throws Exception {
		// This password differs from the one the other tests log in with, so the login fails and
		// must raise the wrong-password dialog.
		saveAccount("13800000001", "654321");
		start(BabySetActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.psw_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void newAvatarIsUploadedAndSet() throws Exception {
		BabySetActivity activity = launch();
		String first = pickAvatar(activity, "icon_pic_boy.png");
		// The returned babyOldHash must equal the avatar stored on the server, and the bytes
		// served for that hash must equal the clipped file.
		assertEquals(first, server.approved("13800000001").get(0).get("avatar"));
		assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "clip.jpg").toPath()),
				new URL("http://source.app.example/" + first).openStream().readAllBytes());
		String second = pickAvatar(activity, "icon_pic_girl.png");
		// The second upload must report the first hash as the old avatar.
		assertTrue(server.calls.contains("/setBabyPhoto{avatar=" + second + ", oldAvatar=" + first + "}"));
	}

	private String pickAvatar(BabySetActivity activity, String picture) throws Exception {
		// Resetting here lets the wait below see only the toast from this upload.
		ShadowToast.reset();
		activity.findViewById(R.id.avatar).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		File file = new File(app.getCacheDir(), picture);
		// Files.copy refuses to overwrite, so each pick within one test needs a different picture
		// name.
		Files.copy(new File("src/main/res/drawable/" + picture).toPath(), file.toPath());
		// A file Uri comes back as the picker's result, and BasePhotoActivity clips it into
		// clip.jpg.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		return app.getSharedPreferences("saveInfo", 0).getString("babyOldHash", "");
	}

	@Test
	public void listSortsByGradeAndTapOpensDetail() throws Exception {
		BabyListActivity list = openList();
		// Rows are compared through toString, so approved rows read name, school, grade and class,
		// and pending rows carry the pending marker.
		assertEquals("王小明 阳光幼儿园 大班 一班", item(list, R.id.lvBabyList, 0));
		assertEquals("王小丽 待审核", item(list, R.id.lvBabyListAudit, 0));
		((ListView) list.findViewById(R.id.lvBabyList)).performItemClick(null, 1, 1);
		BabyInfoDetailActivity detail = start(BabyInfoDetailActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("王小红", text(detail, R.id.tvBabyName));
		// The detail screen must hide the list button that the profile screen shows.
		assertEquals(View.GONE, detail.findViewById(R.id.btnBabyList).getVisibility());
		detail.findViewById(R.id.iv_return).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void longPressShowsPopupAndButtonsCloseIt() throws Exception {
		ListView lv = openList().findViewById(R.id.lvBabyList);
		for (int position = 0; position < 2; position++) {
			// ACTION_DOWN is 0 and ACTION_UP is 1, so this sends one press and one release. A
			// second of idle time after each lets the long-press timeout pass.
			for (int action = MotionEvent.ACTION_DOWN; action <= MotionEvent.ACTION_UP; action++) {
				lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, lv.getChildAt(position).getTop() + 1, 0));
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
			View popup = shadowOf(app).getLatestPopupWindow().getContentView();
			// Row 0 offers no delete button, and either cancel or delete must close the popup.
			assertEquals(position == 0 ? View.GONE : View.VISIBLE, popup.findViewById(R.id.del).getVisibility());
			popup.findViewById(position == 0 ? R.id.cancel : R.id.del).performClick();
			assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		}
		// A long press must not also count as a tap that opens the detail screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void addedBabyWaitsForReview() throws Exception {
		BabyListActivity list = openList();
		list.findViewById(R.id.btnAddBaby).performClick();
		AddBabyActivity add = start(AddBabyActivity.class, shadowOf(list).getNextStartedActivity());
		add.findViewById(R.id.btnSave).performClick();
		// An empty name is rejected locally with a toast, before any request is sent.
		assertEquals(app.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.etName)).setText("王小美");
		add.findViewById(R.id.rbBoy).performClick();
		add.findViewById(R.id.btnSave).performClick();
		waitFor(add::isFinishing);
		// Only addBaby calls are compared: sex 1 comes from the boy button and relationship 0 from
		// the spinner's first entry.
		assertEquals("[/addBaby{name=王小美, sex=1, relationship=0}]",
				server.calls.stream().filter(call -> call.startsWith("/addBaby")).toList().toString());
		// The new child appears as the second pending row, after the one already in the data file.
		assertEquals("王小美 待审核", item(openList(), R.id.lvBabyListAudit, 1));
	}
}

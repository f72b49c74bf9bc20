/*
 * Exercises the upload screen against the test backend. Signing up or logging in moves UploadTab's
 * ViewFlipper between its pages, and files picked through the gallery or camera dialogs fill the
 * upload list. Pressing upload sends those files as one post, whose record the test reads back
 * from BackendServer. Gallery files come from the Gallery provider registered before each test,
 * with the stream supplier galleryFile registers for each URI. UploadTab.userid and username are
 * static and carry the session between activities, so each test clears or sets them first. The
 * last test calls FileUploader directly with a path, a content URI and a private file.
 */
package com.valtelin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtelin.AppTest;
import com.valtelin.R;
import com.valtelin.data.FileSelection;
import com.valtelin.utils.FileUploader;

import backend.BackendServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadJobTest extends AppTest {
	/** A gallery app's provider: content://gallery/NAME has the display name NAME and no file path; galleryFile gives its content. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with one row. The display name column gets the URI's last segment
		 * and every other requested column is null, so a file path column comes back empty. A null
		 * projection throws here.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = projection[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? uri.getLastPathSegment() : null;
			c.addRow(row);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The write methods change nothing, since the tests only read from this provider.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void freshStart() {
		// Clearing the statics keeps a user left by another test from opening the logged-in page.
		// The provider is registered under the gallery authority that galleryFile's URIs use.
		UploadTab.userid = UploadTab.username = "";
		Robolectric.setupContentProvider(Gallery.class, "gallery");
	}

	private static String note() {
		// Returns an empty string when no alert has been shown, so a waitFor on it can start
		// before any dialog exists. Only the most recent dialog is read.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		((View) a.findViewById(id)).performClick();
	}

	/**
	 * In these tests 0 follows a completed login or signup, 1 a fresh start or logout, and 2 the
	 * signup button.
	 */
	private static int page(Activity a) {
		return ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild();
	}

	/** Picks from the gallery or camera dialog (button 0 picture, 1 video) and hands the result back. */
	private static void pick(UploadTab tab, int id, int button, Intent result) {
		// Clicking the dialog child at the given index starts an activity. receiveResult answers
		// that exact started intent with RESULT_OK and the given data.
		click(tab, id);
		((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(button).performClick();
		shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	private static Intent galleryFile(Context a, String name, Supplier<InputStream> content) {
		Uri uri = Uri.parse("content://gallery/" + name);
		// The supplier runs each time the resolver opens the URI, so it can count openings, as the
		// cancel test does.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, content);
		return new Intent().setData(uri);
	}

	private static Intent galleryFile(Activity a, String name, String text) {
		// A new stream is made per opening, since a stream already read cannot be read again.
		return galleryFile(a, name, () -> new ByteArrayInputStream(text.getBytes()));
	}

	@Test
	public void signUpThenUploadThreeFiles() {
		Favorites start = Robolectric.buildActivity(Favorites.class).setup().get();
		ExpandableListView drawer = (ExpandableListView) start.findViewById(R.id.lvExp);
		// Unlike tapOthers, this expands the group directly and clicks child 3, which starts
		// UploadTab.
		drawer.expandGroup(5);
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, 3)), 0);
		UploadTab tab = Robolectric.buildActivity(UploadTab.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertEquals(1, page(tab));

		click(tab, R.id.button_login_signup);
		type(tab, R.id.edit_signup_name, "Omar");
		type(tab, R.id.edit_signup_email, "omar@example.com");
		type(tab, R.id.edit_signup_password, "secret7");
		click(tab, R.id.button_signup_submit);
		waitFor(() -> note().startsWith("Signup complete"));
		assertEquals("Omar", ((TextView) tab.findViewById(R.id.text_username)).getText().toString());
		// Signing up also logs the user in: the name is shown and the flipper moves to page 0.
		assertEquals(0, page(tab));

		// The three picks are a gallery picture, a camera picture passed as a Bitmap in the data
		// extra, and a gallery video, each adding one row.
		pick(tab, R.id.btn_pickfile, 0, galleryFile(tab, "beach.jpg", "JPEG beach"));
		pick(tab, R.id.btn_camera, 0, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		pick(tab, R.id.btn_pickfile, 1, galleryFile(tab, "flood.3gp", "3GP flood"));
		ListView list = (ListView) tab.findViewById(R.id.upload_list);
		assertEquals(3, list.getAdapter().getCount());

		type(tab, R.id.edit_details, "Flood in the old town");
		click(tab, R.id.btn_upload);
		waitFor(() -> note().contains("view your post"));
		// The progress text is left at the last file's count, and the emptied list shows that sent
		// files are removed.
		assertEquals("Uploading 3 of 3", tab.progressText.getText().toString());
		assertEquals(0, list.getAdapter().getCount());
		Map<String, Object> post = posts("Omar").get(0);
		assertEquals(3, ((List<?>) post.get("files")).size());
		// The open flag reads false once all three files are in, and the details text became the
		// post's title field.
		assertEquals(false, post.get("open"));
		assertEquals("Flood in the old town", ((Map<?, ?>) post.get("fields")).get("title"));
		// The backend's request log must hold no entry that starts with the plain http scheme
		// followed by the mobile API path.
		assertFalse(BackendServer.requests().stream().anyMatch(r -> r.startsWith("http /news/mobile/")));
	}

	/** The server's posts of the user of that name. */
	private static List<Map<String, Object>> posts(String name) {
		// get() throws when no user has that name. Posts come back in the order the server keeps
		// them.
		String id = BackendServer.users().stream().filter(u -> u.get("name").equals(name)).findFirst().get().get("id");
		return BackendServer.posts().stream().filter(p -> p.get("userid").equals(id)).collect(Collectors.toList());
	}

	@Test
	public void signUpNotesSendNothingAndTheServerRefusalShowsItsMessage() {
		UploadTab tab = Robolectric.buildActivity(UploadTab.class).setup().get();
		// The user count is taken first so the end can show that no case created an account.
		int users = BackendServer.users().size();
		click(tab, R.id.button_login_signup);
		// Each case is a name, email, password and the expected note. The cases are a two-letter
		// name, an email without @, a five-character password, and an existing email written in
		// other letter case. Every case leaves the flipper on page 2.
		String[][] cases = { { "Al", "al@example.com", "secret7", "Please enter a valid name" },
				{ "Alia", "alia.example.com", "secret7", "Please enter a valid email address" },
				{ "Alia", "alia@example.com", "12345", "Password must be 6 characters long" },
				{ "Sana", "SANA@example.com", "secret7", "This e-mail address is already registered" } };
		for (String[] c : cases) {
			type(tab, R.id.edit_signup_name, c[0]);
			type(tab, R.id.edit_signup_email, c[1]);
			type(tab, R.id.edit_signup_password, c[2]);
			click(tab, R.id.button_signup_submit);
			// Since note() reads the latest dialog, each case needs a message different from the
			// one before, or the wait would pass at once.
			waitFor(() -> note().equals(c[3]));
			assertEquals(2, page(tab));
		}
		assertEquals(users, BackendServer.users().size());
	}

	@Test
	public void logInKeepsTheUserAcrossARestartUntilLogOut() {
		ActivityController<UploadTab> run = Robolectric.buildActivity(UploadTab.class).setup();
		UploadTab tab = run.get();
		type(tab, R.id.edit_username, "sana@example.com");
		type(tab, R.id.edit_password, "wrong12");
		click(tab, R.id.button_login_login);
		// A wrong password keeps the login page showing.
		waitFor(() -> note().startsWith("Login failed"));
		assertEquals(1, page(tab));

		type(tab, R.id.edit_password, "secret1");
		click(tab, R.id.button_login_login);
		waitFor(() -> note().startsWith("Login complete"));
		assertEquals(0, page(tab));
		assertFalse(BackendServer.requests().contains("http /news/mobile/login/"));
		// The activity is torn down and the statics cleared. The logged-in page seen after the
		// rebuild must therefore come from what the tab stored, not from memory.
		run.pause().stop().destroy();

		UploadTab.userid = UploadTab.username = "";
		tab = Robolectric.buildActivity(UploadTab.class).setup().get();
		assertEquals(0, page(tab));
		assertEquals("Sana", ((TextView) tab.findViewById(R.id.text_username)).getText().toString());
		// Logging out returns to page 1 and fills the username field with the email used to log
		// in.
		click(tab, R.id.btn_logout);
		assertEquals(1, page(tab));
		assertEquals("sana@example.com", ((TextView) tab.findViewById(R.id.edit_username)).getText().toString());
	}

	@Test
	public void uploadNotesRemovalAndCancelKeepWhatWasNotSent() {
		// Setting the statics is enough to act as a logged-in user without a server login.
		UploadTab.userid = "1";
		UploadTab.username = "Sana";
		UploadTab tab = Robolectric.buildActivity(UploadTab.class).setup().get();
		// The details check comes before the file check. With neither set the details note shows,
		// and with details but no file the file note shows.
		click(tab, R.id.btn_upload);
		assertEquals("Please enter details", ShadowToast.getTextOfLatestToast());
		type(tab, R.id.edit_details, "Market fire");
		click(tab, R.id.btn_upload);
		assertEquals("Please select an image/video", ShadowToast.getTextOfLatestToast());

		// The latch blocks the upload's read of the third file until cancel has been pressed.
		CountDownLatch hold = new CountDownLatch(1);
		pick(tab, R.id.btn_pickfile, 0, galleryFile(tab, "a.jpg", "first"));
		pick(tab, R.id.btn_pickfile, 1, galleryFile(tab, "b.mp4", "second"));
		AtomicInteger opened = new AtomicInteger();
		pick(tab, R.id.btn_pickfile, 0, galleryFile(tab, "c.jpg", () -> {
			try { // the second opening is the upload's: it waits for the cancel
				if (opened.incrementAndGet() > 1)
					hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ByteArrayInputStream("third".getBytes());
		}));
		ListView list = (ListView) tab.findViewById(R.id.upload_list);
		// Row 1 is the video. Deleting it needs the dialog's positive button, after which the list
		// holds two rows.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.delete_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		row = list.getAdapter().getView(0, null, list);
		// The thumbnail shown in row 0 must be the very Bitmap object the FileSelection holds.
		assertSame(((FileSelection) list.getAdapter().getItem(0)).thumbnail,
				((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());

		// The post count taken before the upload lets the end check that exactly one post was
		// added.
		int before = posts("Sana").size();
		click(tab, R.id.btn_upload);
		waitFor(() -> tab.progressText != null && tab.progressText.getText().toString().equals("Uploading 2 of 2"));
		// Cancel is pressed while the second file's read is blocked, and the main looper is run so
		// the cancel is handled. Only then is the latch released so the blocked read can finish.
		tab.progressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		// The upload button must be enabled again and the upload thread ended before the list is
		// checked.
		waitFor(() -> tab.findViewById(R.id.btn_upload).isEnabled() && tab.uploadThread != null && !tab.uploadThread.isAlive());
		// The first file was sent and removed. The unsent c.jpg stays in the list, and the post
		// holds one file with no success note.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("c.jpg", ((FileSelection) list.getAdapter().getItem(0)).getTitle());
		assertEquals(before + 1, posts("Sana").size());
		assertEquals(1, ((List<?>) posts("Sana").get(before).get("files")).size());
		assertFalse(note().contains("view your post"));
	}

	@Test
	public void fileUploaderSendsTheFileFromAPathAContentUriOrAPrivateFile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Bytes 0 through 255 cover every byte value, so any text conversion in transit would
		// change the data.
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		// The same bytes go into a cache file reached by path and into a private app file reached
		// by name.
		File path = new File(app.getCacheDir(), "p.jpg");
		Files.write(path.toPath(), bytes);
		try (OutputStream out = app.openFileOutput("f.jpg", 0)) {
			out.write(bytes);
		}
		Hashtable<String, String> fields = new Hashtable<String, String>();
		fields.put("userid", "1");
		fields.put("title", "Rain");
		String url = "https://api.media-portal.example/news/mobile/post/%s/";
		new FileUploader(String.format(url, "start"), fields, "file", "p.jpg", "image/jpeg", path.getPath()).send(app, null);
		// With a null path the uploader reads the content URI passed to send instead.
		new FileUploader(String.format(url, "more"), fields, "file", "u.mp4", "video/3gp", null)
				.send(app, galleryFile(app, "u.mp4", () -> new ByteArrayInputStream(bytes)));
		// With an empty path the uploader reads the private file of the given name. The matching
		// bytes below show it does.
		new FileUploader(String.format(url, "end"), fields, "file", "f.jpg", "image/jpeg", "").send(app, null);

		// The userid in the fields belongs to the user looked up here, and the newest post is the
		// one just built from the three calls.
		List<Map<String, Object>> posts = posts("Sana");
		Map<String, Object> post = posts.get(posts.size() - 1);
		assertEquals(false, post.get("open"));
		assertEquals("Rain", ((Map<?, ?>) post.get("fields")).get("title"));
		String sent = "";
		for (Object f : (List<?>) post.get("files")) {
			Map<?, ?> file = (Map<?, ?>) f;
			assertArrayEquals(bytes, (byte[]) file.get("data"));
			sent += file.get("name") + ":" + file.get("filename") + ":" + file.get("type") + " ";
		}
		// Each file keeps the field name, file name and type it was sent with, in sending order.
		assertEquals("file:p.jpg:image/jpeg file:u.mp4:video/3gp file:f.jpg:image/jpeg ", sent);

		// An unknown user id makes the server answer 500. send raises that as an IOException whose
		// message carries the status.
		fields.put("userid", "999");
		try {
			new FileUploader(String.format(url, "end"), fields, "file", "p.jpg", "image/jpeg", path.getPath()).send(app, null);
			fail("the server refused the upload");
		} catch (IOException e) {
			assertEquals("Upload answered HTTP 500", e.getMessage());
		}
	}
}

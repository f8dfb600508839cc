/*
 * Robolectric tests drive the floating dictionary overlay directly. Before each test,
 * MainActivityTest.startApp starts a fresh service, and the tests find the overlay view that holds
 * the head button. They then send it synthetic touch and key events and check the overlay's
 * WindowManager.LayoutParams, view visibility and texts, the result list's adapter, shared
 * preferences and the shadow text-to-speech engine. The mail tests point mail.* system properties,
 * which override the mail settings built in code, at a local GreenMail server or at a closed port.
 * They clear those properties in finally blocks so that later tests in the same JVM see the
 * defaults again.
 */
package bm.mm.magicdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bm.mm.magicdictionary.model.DictionaryListItem;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatBitchServiceTest {

	/**
	 * startApp resets these before every test; screen holds the display size, so expected
	 * positions are computed from it rather than fixed.
	 */
	private WindowManager windowManager;
	private ServiceController<FloatBitchService> controller;
	private View head;
	private Point screen = new Point();

	@Before
	public void startApp() {
		// head is the first head view, and chatHeadShowsCollapsedAtRightEdge checks that there is
		// exactly one.
		controller = MainActivityTest.startApp();
		windowManager = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
		// getSize fills screen in place, so screen.x and screen.y are valid only after this call.
		windowManager.getDefaultDisplay().getSize(screen);
		head = heads().get(0);
	}

	/** The chat head views among the windows (the launched activity's window is there too). */
	private List<View> heads() {
		List<View> heads = new ArrayList<>();
		// getViews lists every view added to the window manager, including the activity's window,
		// so keeping only views that contain R.id.butHead leaves just the heads.
		for (View v : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
			if (v.findViewById(R.id.butHead) != null) heads.add(v);
		}
		return heads;
	}

	/**
	 * The head's LayoutParams are the overlay window's params, so x, y, width and flags reflect
	 * the service's latest window update.
	 */
	private WindowManager.LayoutParams window() {
		return (WindowManager.LayoutParams) head.getLayoutParams();
	}

	/**
	 * The generic return lets callers assign the result to EditText, Button or ListView without a
	 * cast.
	 */
	private <T extends View> T view(int id) {
		return head.findViewById(id);
	}

	/**
	 * Down time and event time are both the current uptime, and coordinates are relative to the
	 * view. Dispatch is synchronous, so assertions right after the call see its effects.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Down and up at the same point with almost no time between them; the drag test holds for 250
	 * ms instead so that its release is not taken as a tap.
	 */
	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_UP, 0, 0);
	}

	/**
	 * Only a key-down for Enter is sent, so the search runs on the down event alone.
	 */
	private void search(String text) {
		EditText txtSearch = view(R.id.txtSearch);
		txtSearch.setText(text);
		txtSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * A missing key reads as "", which the failed-send tests use to show that lastSendWord was
	 * never stored.
	 */
	private String stored(String key) {
		return controller.get().getSharedPreferences("bm.mm.magicdictionary", Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * The adapter is read afresh on each call because a search can install a new one; the
	 * empty-search check relies on this.
	 */
	private ListAdapter results() {
		return ((ListView) view(R.id.listDic)).getAdapter();
	}

	@Test
	public void chatHeadShowsCollapsedAtRightEdge() {
		// Collapsed state: the window sits at x equal to the screen width and at half the screen
		// height, wraps its content, and is not focusable. The body is sized in advance to the
		// full width and 68% of the height, so an 800 px high screen gives (int) (800 * 0.68) =
		// 544.
		assertEquals(1, heads().size());
		assertEquals(screen.x, window().x);
		assertEquals(screen.y / 2, window().y);
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, window().width);
		assertTrue((window().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		assertEquals("Dict", ((Button) view(R.id.butHead)).getText().toString());
		assertEquals("font 1", ((Button) view(R.id.butfontChanger)).getText().toString());
		View body = view(R.id.layoutBody);
		assertEquals(View.GONE, body.getVisibility());
		assertEquals(screen.x, body.getLayoutParams().width);
		assertEquals((int) (screen.y * 0.68), body.getLayoutParams().height);
	}

	@Test
	public void tapOpensPanelAndBackOrHeadPressClosesIt() {
		View butHead = view(R.id.butHead);
		// Opening widens the window to match_parent and clears FLAG_NOT_FOCUSABLE, so the search
		// field can take key events.
		tap(butHead);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window().width);
		assertEquals(0, window().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		assertEquals(View.VISIBLE, view(R.id.layoutBody).getVisibility());
		assertEquals(1, heads().size());

		view(R.id.txtSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, view(R.id.layoutBody).getVisibility());
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, window().width);
		assertTrue((window().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

		// The second tap reopens the panel; a following key-down on the head then closes it
		// without any up event.
		tap(butHead);
		touch(butHead, MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(View.GONE, view(R.id.layoutBody).getVisibility());
		assertEquals(1, heads().size());
	}

	@Test
	public void dragMovesHeadAndDropAtBottomCentreStopsService() throws Exception {
		View butHead = view(R.id.butHead);
		int x = window().x, y = window().y;
		// Moving from (500, 500) to (400, 600) is a move of (-100, +100), and the window shifts by
		// exactly that offset.
		touch(butHead, MotionEvent.ACTION_DOWN, 500, 500);
		touch(butHead, MotionEvent.ACTION_MOVE, 400, 600);
		assertEquals(x - 100, window().x);
		assertEquals(y + 100, window().y);
		Thread.sleep(250); // longer than a tap
		// A drop away from the bottom centre leaves the service running and the head visible.
		touch(butHead, MotionEvent.ACTION_UP, 400, 600);
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals(View.VISIBLE, head.getVisibility());

		// These offsets move the window to x = screen.x / 2 - head width / 2 and y = screen.y -
		// 100. For example, with a 480 px wide screen, a 60 px head and window x 380, dx = 240 -
		// 30 - 380 = -170.
		int dx = screen.x / 2 - butHead.getWidth() / 2 - window().x, dy = screen.y - 100 - window().y;
		touch(butHead, MotionEvent.ACTION_DOWN, 0, 0);
		touch(butHead, MotionEvent.ACTION_MOVE, dx, dy);
		Thread.sleep(250);
		touch(butHead, MotionEvent.ACTION_UP, dx, dy);
		// A drop there makes the service stop itself and hide the head; destroying it then removes
		// the head window, so no heads remain.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals(View.GONE, head.getVisibility());
		controller.destroy();
		assertEquals(0, heads().size());
	}

	private String row(int i) {
		DictionaryListItem item = (DictionaryListItem) results().getItem(i);
		return item.getEngWord() + "|" + item.getMMWord() + "|" + item.getType();
	}

	@Test
	public void englishPrefixListsItsWords() {
		// The English prefix "app" gives three words, in the order asserted below.
		search("app");
		assertEquals(3, results().getCount());
		assertEquals("apple|ပန်းသီး|n", row(0));
		assertEquals("apply|လျှောက်ထားသည်|v", row(1));
		assertEquals("approve|အတည်ပြုသည်|v", row(2));
	}

	@Test
	public void myanmarSearchListsPrefixMatchesBeforeInsideMatches() {
		// The Myanmar term gives the exact word first, then a word that starts with it, then a
		// word that contains it further in.
		search("ကျောင်း");
		assertEquals(3, results().getCount());
		assertEquals("school|ကျောင်း|n", row(0));
		assertEquals("student|ကျောင်းသား|n", row(1));
		assertEquals("primary school|မူလတန်းကျောင်း|n", row(2));
	}

	@Test
	public void wordNotFoundShowsTypedTextAndSendButtonUntilNextSearch() {
		TextView notFound = view(R.id.txtWordNotFound);
		// The markup in the query is shown as typed, since the displayed string still contains
		// "<b>zzz".
		search("<b>zzz");
		assertEquals(0, results().getCount());
		assertEquals(View.VISIBLE, notFound.getVisibility());
		assertTrue(notFound.getText().toString().contains("<b>zzz was not found"));
		assertEquals(View.VISIBLE, view(R.id.butSendMail).getVisibility());

		search("water");
		assertEquals(2, results().getCount());
		assertEquals(View.GONE, notFound.getVisibility());
		assertEquals(View.GONE, view(R.id.butSendMail).getVisibility());

		// An empty search leaves the previous adapter in place.
		ListAdapter before = results();
		search("");
		assertSame(before, results());
	}

	@Test
	public void fontButtonCyclesAndStoresTheFont() {
		Button butfontChanger = view(R.id.butfontChanger);
		// The button cycles through the four fonts, wrapping from font 4 back to font 1, and
		// stores each choice under "default", the key MainActivity sets on first launch.
		for (String expected : new String[] {"font 2", "font 3", "font 4", "font 1"}) {
			tap(butfontChanger);
			assertEquals(expected, butfontChanger.getText().toString());
			assertEquals(expected, stored("default"));
		}
	}

	@Test
	public void speakerButtonSpeaksItsRowsEnglishWord() {
		tap(view(R.id.butHead));
		search("wat");
		// Idling runs the posted main-looper work so that the list rows exist before getChildAt is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = view(R.id.listDic);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine reports that it is ready
		// For "wat", the second row is waterfall; its speaker button speaks that English word in
		// UK English.
		tap(list.getChildAt(1).findViewById(R.id.butTextToSpeech));
		assertEquals("waterfall", tts.getLastSpokenText());
		assertEquals(Locale.UK, tts.getCurrentLanguage());

		// The list keeps one engine and releases it when replaced or when the service ends.
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		results().getView(0, null, list); // as when scrolling
		assertSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
		// A new search replaces the adapter, and once the looper is idle the old engine has been
		// shut down.
		search("app");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(engine).isShutdown());
		// Destroying the service shuts down the engine of the current list too.
		controller.destroy();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	private String notFoundText() {
		return ((TextView) view(R.id.txtWordNotFound)).getText().toString();
	}

	/** GreenMail over SSL on this machine stands in for Gmail's SMTP server; it needs the JDK's SSL. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void sendButtonMailsTheMissingWordOnce() throws Exception {
		// dynamicPort picks a free port, and SMTPS matches the SSL setting of the real mail setup.
		GreenMail server = new GreenMail(ServerSetupTest.SMTPS.dynamicPort());
		server.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(server.getSmtps().getPort()));
		// GreenMail's dummy socket factory lets the client connect to the local SSL server, whose
		// certificate it would otherwise reject.
		System.setProperty("mail.smtp.ssl.socketFactory.class", DummySSLSocketFactory.class.getName());
		try {
			Resources res = controller.get().getResources();
			// Registers on the server a user taken from two of the app's string resources.
			server.setUser(res.getString(R.string.mdmm), res.getString(R.string.val));
			search("quokka");
			tap(view(R.id.butSendMail));
			// Success is written into the not-found text, and the send button is hidden.
			assertTrue(notFoundText().contains("Request Successful!"));
			assertEquals(View.GONE, view(R.id.butSendMail).getVisibility());
			// Waits up to 10 s for the first mail, whose recipient, sender, subject and body are
			// then checked.
			assertTrue(server.waitForIncomingEmail(10000, 1));
			MimeMessage mail = server.getReceivedMessages()[0];
			assertEquals(res.getString(R.string.dm), mail.getAllRecipients()[0].toString());
			assertEquals(res.getString(R.string.vt), mail.getFrom()[0].toString());
			assertTrue(mail.getSubject().startsWith("Magic Dictionary Request "));
			assertEquals("quokka", GreenMailUtil.getBody(mail).trim());

			tap(view(R.id.butSendMail));
			// A second tap must not send again: waiting 1 s for a total of two mails returns
			// false.
			assertFalse(server.waitForIncomingEmail(1000, 2));
		} finally {
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			System.clearProperty("mail.smtp.ssl.socketFactory.class");
			server.stop();
		}
	}

	@Test
	public void failedSendIsReportedAndTheWordMayBeSentAgain() throws Exception {
		// Binding port 0 and closing the socket yields a port with no listener, so the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
		try {
			search("quokka");
			tap(view(R.id.butSendMail));
			// The failure shows up on the main thread only later, so this polls up to 100 times at
			// 100 ms, about 10 s, and idles the looper between checks.
			for (int i = 0; i < 100 && !notFoundText().contains("Request Fail!"); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(notFoundText().contains("Request Fail!"));
			// lastSendWord stays empty after a failure, so the same word may be sent again.
			assertEquals("", stored("lastSendWord"));
		} finally {
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
	}

	@Test
	public void sendButtonFailsWithoutNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, and the failure is reported at once, without
		// idling the looper.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		search("quokka");
		tap(view(R.id.butSendMail));
		assertTrue(notFoundText().contains("Request Fail!"));
		assertEquals(View.GONE, view(R.id.butSendMail).getVisibility());
		assertEquals("", stored("lastSendWord"));
	}
}

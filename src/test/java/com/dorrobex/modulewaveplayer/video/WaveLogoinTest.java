/*
 * Checks WaveLogoin's server calls, licence check and playVideo, plus channel parsing and ExLic
 * key matching. Each test gets a fresh host activity with a fixed ANDROID_ID and clears the static
 * WaveLogoin.myIniReader and LicenceServerStandIn.lastQuery, which would otherwise carry over;
 * answers come back through an Answer the test waits on.
 */
package com.dorrobex.modulewaveplayer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.bramelia.wzplayer.DomParserHelper;
import com.bramelia.wzplayer.WzPlayerActivity;
import com.bramelia.wzplayer.channel;
import com.example.licgenerate.ExLic;
import com.example.licgenerate.MD5Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import licence.LicenceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaveLogoinTest {

	/**
	 * Sent as the mac parameter, as the expected query shows.
	 */
	private static final String DEVICE_ID = "5c1a9d03e7b2f461";

	private Activity host;
	private HttpServer server;

	/** What a WavePlayerCallBack was told. */
	private static class Answer implements WavePlayerCallBack {
		/**
		 * A one-shot latch: await returns once onResult has run, and fails after 10 s instead of
		 * hanging.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		boolean result;
		String msg;

		@Override
		public void onResult(boolean result, String msg) {
			this.result = result;
			this.msg = msg;
			done.countDown();
		}

		Answer await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		// The field is static, so it is reset to make each new WaveLogoin read the licence file
		// afresh.
		WaveLogoin.myIniReader = null;
		LicenceServerStandIn.lastQuery = null;
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	private WaveLogoin startServerAndLogoin() throws Exception {
		server = LicenceServerStandIn.start();
		return new WaveLogoin(host);
	}

	@Test
	public void doLoginIsRefusedWithTheServersMessageAndSendsTheCredentialsEncoded() throws Exception {
		Answer answer = new Answer();
		// Spaces and '&' in both fields check the form encoding: space becomes '+' and '&' becomes
		// '%26'.
		startServerAndLogoin().doLogin("ann & bob", "p w&d", answer);

		assertFalse(answer.await().result);
		assertTrue(answer.msg, answer.msg.startsWith("<?xml"));
		// The message runs from an XML declaration through </result> straight into the refusal
		// text, with the user's '&' escaped as '&amp;'.
		assertTrue(answer.msg, answer.msg.endsWith("</result>-error msg --refused user ann &amp; bob"));
		assertEquals("user=ann+%26+bob&pass=p+w%26d&mac=" + DEVICE_ID, LicenceServerStandIn.lastQuery);
		// A refusal leaves the static login flag false.
		assertFalse(WaveLogoin.mLoginSucceed);
	}

	@Test
	public void doLoginWithNoServerListeningFails() throws Exception {
		Answer answer = new Answer();
		// No server is started here, so the request fails and the answer is "auth failed".
		new WaveLogoin(host).doLogin("ann", "secret", answer);

		assertFalse(answer.await().result);
		assertEquals("auth failed", answer.msg);
	}

	@Test
	public void isVedioHasPermissionIsRefused() throws Exception {
		Answer answer = new Answer();
		startServerAndLogoin().isVedioHasPermission("ann", "secret", "7", answer);

		assertFalse(answer.await().result);
		assertTrue(answer.msg.contains("-error msg --refused user ann"));
	}

	@Test
	public void isAccountExpiredChecksForEmptyCredentialsThenAsksTheServer() throws Exception {
		WaveLogoin logoin = startServerAndLogoin();
		Answer empty = new Answer();
		logoin.isAccountExpired("ann", "", DEVICE_ID, empty);
		// An empty password is answered without any request, so lastQuery stays null.
		assertFalse(empty.await().result);
		assertEquals("用户名或者密码为空", empty.msg);
		assertNull(LicenceServerStandIn.lastQuery);

		Answer refused = new Answer();
		logoin.isAccountExpired("ann", "secret", DEVICE_ID, refused);
		assertFalse(refused.await().result);
		assertTrue(refused.msg.contains("-error msg --refused user ann"));
	}

	@Test
	public void isPlayerActivedOnlyForThisDevicesLicence() throws Exception {
		File lic = new File(host.getFilesDir(), ExLic.LIC_FILENAME);
		lic.delete();
		assertFalse(new WaveLogoin(host).isPlayerActived());

		try (FileWriter out = new FileWriter(lic)) {
			// A serial id made from a string other than DEVICE_ID still leaves the player
			// inactive.
			out.write(ExLic.sini_serialid + "=" + MD5Util.MD5("9e0b7d24a6c3f158") + "\n");
		}
		// Cleared so the new WaveLogoin reads the file just written.
		WaveLogoin.myIniReader = null;
		assertFalse(new WaveLogoin(host).isPlayerActived());
	}

	@Test
	public void playVideoStartsThePlayerForAFileOnly() throws Exception {
		WaveLogoin logoin = new WaveLogoin(host);
		Answer dir = new Answer();
		logoin.playVideo(host.getFilesDir().getPath(), dir);
		// A directory is refused and no activity starts.
		assertFalse(dir.await().result);
		assertEquals("this is a directory", dir.msg);
		assertNull(shadowOf(host).getNextStartedActivity());

		File file = new File(host.getFilesDir(), "movie.mp4");
		// An empty file is enough: playVideo starts WzPlayerActivity with the path as its url
		// extra.
		file.createNewFile();
		Answer played = new Answer();
		logoin.playVideo(file.getPath(), played);
		assertTrue(played.await().result);
		assertEquals("sucess", played.msg);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(WzPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(file.getPath(), started.getStringExtra("url"));
	}

	@Test
	public void channelListsAndDeviceKeys() {
		List<channel> channels = DomParserHelper.getChannelList(
				"<result><s>True</s><channel><id>7</id><name>News</name></channel><channel><id>9</id><name>Film</name></channel></result>");
		assertEquals(2, channels.size());
		assertEquals("7", channels.get(0).getId());
		assertEquals("Film", channels.get(1).getName());
		// Text that is not XML gives null.
		assertNull(DomParserHelper.getChannelList("auth failed"));

		String savedKey = MD5Util.MD5("cardA") + "-" + MD5Util.MD5("cardB");
		// The saved key is two MD5 halves joined by '-'; a device string whose second part hashes
		// to the saved second half matches although the first differs, and one matching neither
		// half does not.
		assertTrue(ExLic.isKeyMatchSDCardDevice(savedKey, "cardX-cardB"));
		assertFalse(ExLic.isKeyMatchSDCardDevice(savedKey, "cardX-cardY"));
	}
}

/*
 * Runs the main activity under Robolectric against a local licence server that refuses every
 * request. The tests check the initial widgets, what the refresh button fills in, and that a
 * licence request is refused without writing a licence file. setUp clears the server's recorded
 * query before each test, so the licence test sees only its own request. tearDown stops the server
 * so the next test can bind port 80 again.
 */
package com.example.licgenerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idleUntil;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import licence.LicenceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = LicenceServerStandIn.start();
		LicenceServerStandIn.lastQuery = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void opensWithItsButtonsAndFields() {
		assertEquals("刷新(Refresh)", ((Button) activity.findViewById(R.id.btnRefresh)).getText().toString());
		assertEquals("授权(License)", ((Button) activity.findViewById(R.id.btnLic)).getText().toString());
		assertTrue(activity.findViewById(R.id.edtPath) instanceof EditText);
		assertTrue(activity.findViewById(R.id.edtSerialNum) instanceof EditText);
		assertTrue(activity.findViewById(R.id.lblResult) instanceof TextView);
	}

	@Test
	public void refreshFillsThePathAndTheSdCardIds() throws Exception {
		activity.findViewById(R.id.btnRefresh).performClick();

		String path = activity.edtPath.getText().toString();
		// The path is empty when no such folder is found; otherwise it must be an existing folder
		// ending in /加密视频.
		assertTrue(path, path.isEmpty() || (path.endsWith("/加密视频") && new File(path).exists()));
		// The expected ids come from the same sysfs files, so on a host with no mmcblk devices
		// both sides are empty.
		assertEquals(sdCardIds(), activity.edtSerialNum.getText().toString());
		assertEquals("-----", activity.lblResult.getText().toString());
	}

	@Test
	public void licenceIsRefusedAndNoFileIsWritten() throws Exception {
		activity.findViewById(R.id.btnLic).performClick();

		// The refusal arrives asynchronously, so the main looper is run until the failure text
		// appears, for up to ten seconds.
		idleUntil(() -> "授权失败(Failed)!!!!!!!!!!!!!".equals(activity.lblResult.getText().toString()));
		String serials = activity.edtSerialNum.getText().toString();
		// The user sent is the MD5 of the serial text shown in the field, followed by a fixed
		// password.
		assertTrue(LicenceServerStandIn.lastQuery.startsWith("user=" + MD5Util.MD5(serials) + "&pass=123456&"));
		assertFalse(new File(activity.edtPath.getText() + "/" + ExLic.LIC_FILENAME).exists());
	}

	/** The MD5 of each /sys/block/mmcblkN/device/cid, joined by "-", as a device reports them. */
	private static String sdCardIds() throws Exception {
		String ids = "";
		// Only mmcblk0 to mmcblk2 are checked, and a missing device is skipped. Each id is the MD5
		// of the first line of that card's cid file, and only ids after the first get a dash, so
		// two cards give "a-b".
		for (int i = 0; i < 3; i++) {
			File cid = new File("/sys/block/mmcblk" + i + "/device/cid");
			if (new File("/sys/block/mmcblk" + i).isDirectory()) {
				try (BufferedReader br = new BufferedReader(new FileReader(cid))) {
					ids += (ids.isEmpty() ? "" : "-") + MD5Util.MD5(br.readLine());
				}
			}
		}
		return ids;
	}
}

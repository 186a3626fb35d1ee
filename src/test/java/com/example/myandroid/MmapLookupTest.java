/*
 * Runs a stub cell-position server as a separate Java process and points glmMapUrl at it, so the
 * lookup goes over real HTTP. Each test changes the cell, waits for the map line to change, then
 * checks the shown position or failure, the overlay and the trace in cells.log.
 */
package com.example.myandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MmapLookupTest extends TrackerTestBase {

	Process server;
	String serverUrl;

	@Before
	public void startServer() throws Exception {
		// Port 0 goes to the stub; the last word of its first output line is taken as the
		// listening port and built into the lookup URL.
		server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/MmapServer.java", "0", "stubs/cells.txt").redirectErrorStream(true).start();
		String banner = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		serverUrl = "http://localhost:" + banner.substring(banner.lastIndexOf(' ') + 1) + "/glm/mmap";
	}

	@After
	public void stopServer() {
		server.destroy();
		// A static flag outlives the test, so it is reset here for later tests.
		CellTracker.debugMenuEnabled = false;
	}

	String locate(int lac, int cid) throws InterruptedException {
		String before = line(R.id.map);
		shadowOf(tracker.telephonyManager).setCellLocation(gsm(lac, cid));
		// Polls every 20 ms for up to ten seconds; on timeout the unchanged line is returned and
		// the caller's assertion fails.
		for (long end = System.currentTimeMillis() + 10000; line(R.id.map).equals(before) && System.currentTimeMillis() < end; Thread.sleep(20))
			idle();
		return line(R.id.map);
	}

	@Test
	public void knownCellFillsMapLineAndOverlay() throws Exception {
		launch(true);
		tracker.glmMapUrl = serverUrl;
		CellTracker.debugMenuEnabled = true;
		// The reply's millionth-degree coordinates show as 47.609700,-122.333100 with an 800 m
		// range.
		assertEquals("GSM 47.609700,-122.333100 800 m", locate(100, 12321));
		assertEquals(View.VISIBLE, tracker.findViewById(R.id.overlay).getVisibility());
		assertEquals("310:260:100:12321 sector 1", line(R.id.overlay));
		String log = log("cells.log");
		assertTrue(log, log.contains(" MMAP ") && log.contains("// POST " + serverUrl) && log.contains("// 200 OK"));
		assertTrue(ShadowLog.getLogsForTag("requestMmapLocation").stream()
				.anyMatch(item -> item.msg.startsWith("myMethodR works correctly: a 310 b 260 c 100 d 12321")));
	}

	@Test
	public void unknownCellAndMissingServerAreShownAsFailures() throws Exception {
		launch(true);
		tracker.glmMapUrl = serverUrl;
		// cid 999 is expected to be unknown to the stub, shown as not found 1 with the overlay
		// hidden.
		assertEquals("not found 1", locate(100, 999));
		assertEquals(View.GONE, tracker.findViewById(R.id.overlay).getVisibility());
		// The socket closes at the end of the block, so nothing listens on that port and errorCode
		// gives -1.
		try (ServerSocket closed = new ServerSocket(0)) {
			tracker.glmMapUrl = "http://localhost:" + closed.getLocalPort() + "/glm/mmap";
		}
		assertEquals("failed -1", locate(101, 999));
		assertTrue(log("cells.log").contains(" MMAP "));
	}
}

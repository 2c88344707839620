/*
 * Exercises DownQueue downloads of a random 300 KB file from a StandInServer rooted in a temporary
 * www folder. The cases are a plain download, a paused download resumed from the bytes already
 * saved, a response without a length, and a file shorter than the expected size. They also cover a
 * queue that is stopped and resumed, and failures for a missing file or a stopped server. Each
 * request reports progress and outcome to a Result callback, whose latch the test awaits.
 */
package com.up.ads.tool.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.up.ads.tool.DeviceInfoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Downloads through DownQueue, the way ResDownloadManager starts them, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownQueueTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private File served;
	/**
	 * The fixed seed 5 gives the same bytes on every run; the resume test asserts that its first
	 * progress report comes before the end of this data.
	 */
	private byte[] data;

	/** What the queue tells a request's callback. */
	private static class Result implements DownQueue.DownCallback {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Synchronized because progress is written from the download side and read by the test
		 * thread; holds each rcvbytes value in order.
		 */
		final List<Long> received = Collections.synchronizedList(new ArrayList<Long>());
		volatile boolean success;
		/**
		 * volatile because the download callback writes these and the test thread reads them.
		 */
		volatile int failCode;

		public void onReceive(long rcvbytes, long totalbytes, long bytepers) {
			// Only the received count is kept; the total and the rate are ignored.
			received.add(rcvbytes);
		}

		public void onDownFail(Exception ex, int code, ResQuest req) {
			failCode = code;
			done.countDown();
		}

		public void onDownSuccess(ResQuest req) {
			success = true;
			done.countDown();
		}

		void await() throws InterruptedException {
			assertTrue(done.await(30, TimeUnit.SECONDS));
		}
	}

	@Before
	public void serve() throws Exception {
		// Initialized before any DownQueue is created.
		DeviceInfoHelper.init(RuntimeEnvironment.getApplication());
		data = new byte[300 * 1024];
		new Random(5).nextBytes(data);
		File root = folder.newFolder("www");
		served = new File(root, "res.zip");
		Files.write(served.toPath(), data);
		server = new StandInServer(root);
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * fileSize tells the queue the full expected length up front; aFileEndingBeforeItsSizeFails
	 * raises it.
	 */
	private ResQuest request(String path, File save, Result result) {
		ResQuest req = new ResQuest();
		req.url = server.url() + path;
		req.savepath = save.getAbsolutePath();
		req.fileSize = data.length;
		req.processCallback = result;
		return req;
	}

	@Test
	public void downloadsTheFile() throws Exception {
		File save = new File(folder.getRoot(), "downTemp/res.ziptmp");
		Result result = new Result();
		DownQueue queue = new DownQueue();
		// This test queues with addDownResQuest and then calls start(); the others pass the
		// request straight to start.
		queue.addDownResQuest(request("/res.zip", save, result));
		queue.start();
		result.await();
		assertTrue(result.success);
		assertArrayEquals(data, Files.readAllBytes(save.toPath()));
	}

	@Test
	public void resumesFromTheRecordedOffset() throws Exception {
		// The same save path as the second download, so the resume finds this partial file.
		File save = new File(folder.getRoot(), "downTemp/res.ziptmp");
		// The first download is paused once bytes have arrived, as when the app goes away.
		final DownQueue first = new DownQueue();
		final CountDownLatch paused = new CountDownLatch(1);
		final long[] offset = new long[1];
		first.start(request("/res.zip", save, new Result() {
			@Override
			public void onReceive(long rcvbytes, long totalbytes, long bytepers) {
				// Pauses on the first progress report that has bytes, and only once, because the
				// latch count then drops to zero.
				if (rcvbytes > 0 && paused.getCount() > 0) {
					offset[0] = rcvbytes;
					first.pause();
					paused.countDown();
				}
			}
		}));
		assertTrue(paused.await(30, TimeUnit.SECONDS));
		assertTrue(offset[0] < data.length);

		// The server now has zeros before the offset: bytes fetched from there again would show.
		byte[] changed = data.clone();
		// Zeros the first offset bytes on the server; if the resume fetched from 0, the final byte
		// comparison would catch those zeros.
		Arrays.fill(changed, 0, (int) offset[0], (byte) 0);
		Files.write(served.toPath(), changed);
		// Cleared so that the count below covers only the resumed download.
		server.requests.clear();

		Result result = new Result();
		new DownQueue().start(request("/res.zip", save, result));
		result.await();
		assertTrue(result.success);
		// The first progress report equals the paused offset, so counting continues from what is
		// already on disk.
		assertEquals(Long.valueOf(offset[0]), result.received.get(0));
		// A single request shows the resume did not restart from the beginning in a second
		// request.
		assertEquals(1, server.requests.size());
		assertArrayEquals(data, Files.readAllBytes(save.toPath()));
	}

	@Test
	public void downloadsAFileSentWithoutALength() throws Exception {
		// Makes the server send the body without a Content-Length.
		server.chunked = true;
		File save = new File(folder.getRoot(), "downTemp/res.ziptmp");
		Result result = new Result();
		new DownQueue().start(request("/res.zip", save, result));
		result.await();
		assertTrue(result.success);
		assertArrayEquals(data, Files.readAllBytes(save.toPath()));
	}

	@Test
	public void aFileEndingBeforeItsSizeFails() throws Exception {
		Result result = new Result();
		ResQuest req = request("/res.zip", new File(folder.getRoot(), "downTemp/res.ziptmp"), result);
		// Expecting 1000 bytes more than the server sends makes the download end short.
		req.fileSize = data.length + 1000;
		new DownQueue().start(req);
		result.await();
		assertFalse(result.success);
	}

	@Test
	public void aStoppedQueueResumesAndTakesNewRequests() throws Exception {
		DownQueue queue = new DownQueue();
		// This Result is never awaited; the test only needs a new request after stop and resume to
		// complete.
		queue.start(request("/res.zip", new File(folder.getRoot(), "downTemp/first"), new Result()));
		queue.stop();
		queue.resume();
		File save = new File(folder.getRoot(), "downTemp/second");
		Result result = new Result();
		queue.start(request("/res.zip", save, result));
		result.await();
		assertTrue(result.success);
		assertArrayEquals(data, Files.readAllBytes(save.toPath()));
	}

	@Test
	public void missingFileOrServerDownFails() throws Exception {
		Result missing = new Result();
		new DownQueue().start(request("/none.zip", new File(folder.getRoot(), "downTemp/none"), missing));
		missing.await();
		assertFalse(missing.success);
		// The missing path gives HTTP 404 as the failure code.
		assertEquals(404, missing.failCode);

		Result down = new Result();
		ResQuest req = request("/res.zip", new File(folder.getRoot(), "downTemp/res"), down);
		// Stopped and set to null, so @After skips it; the request still points at the old URL.
		server.stop();
		server = null;
		new DownQueue().start(req);
		down.await();
		assertFalse(down.success);
	}
}

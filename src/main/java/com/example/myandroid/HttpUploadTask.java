/*
 * Runs one map request round trip on whatever thread executes it. It opens a connection to
 * tracker.glmMapUrl, streams the request body produced by writeMmapData, and parses the reply with
 * readMmapData. Each stage has its own try block, so a failure at any point stores an error code
 * from errorCode in tracker.mmapResult and is logged, while the streams and the connection are
 * still closed. Afterwards the result is handed to the tracker's Handler, which displays it, sets
 * the overlay and may write a cell log row.
 */
package com.example.myandroid;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* Sends the map request in the background and reports the result through the tracker's handler */

final class HttpUploadTask implements Runnable {

    /**
     * Request parameters captured at construction, with the secs argument stored as interval;
     * count, interval, flags, range and n go to writeMmapData, and n and criteria are used again
     * when the result is shown.
     */
    final CellTracker tracker;
    final String tag;
    final int count;
    final int interval;
    final int flags;
    final int range;
    final int n;
    final String criteria;

    HttpUploadTask(final CellTracker tracker,
                   final String tag,
                   final int count,
                   final int secs,
                   final int flags,
                   final int range,
                   final int n,
                   final String criteria) {
        this.tracker = tracker;
        this.tag = tag;
        this.count = count;
        this.interval = secs;
        this.flags = flags;
        this.range = range;
        this.n = n;
        this.criteria = criteria;
    }

    @Override
    public void run() {
        try {
            final URL url = new URL(tracker.glmMapUrl);
            final HttpURLConnection httpUrl = (HttpURLConnection)url.openConnection();
            try {
                // Connecting and reading each give up after ten seconds, and the resulting timeout
                // exception becomes an error code like any other failure.
                httpUrl.setConnectTimeout(10000);
                httpUrl.setReadTimeout(10000);
                httpUrl.setDoOutput(true);
                // avoid wasting memory to buffer the whole request
                httpUrl.setChunkedStreamingMode(0);

                // A failure while opening the output stream is caught by the outer handler and
                // logged as HTTP connection, because the output try block only starts once the
                // stream exists.
                final OutputStream out = httpUrl.getOutputStream();
                try {
                    if (CellTracker.debugMenuEnabled) {
                        tracker.logRequest(httpUrl);
                    }
                    tracker.writeMmapData(out, count, interval, flags, range, n);
                    if (CellTracker.debugMenuEnabled) {
                        tracker.logHeaders(httpUrl);
                    }
                    if (CellTracker.debugMenuEnabled) {
                        tracker.logResponse(httpUrl);
                    }
                    // If getting the input stream throws, for example on an error status from the
                    // server, the HTTP out handler catches it, because the inner try only starts
                    // once the stream exists.
                    final InputStream in = httpUrl.getInputStream();
                    try {
                        if (CellTracker.debugMenuEnabled) {
                            tracker.logResponse(httpUrl);
                        }
                        // mmapResult holds the outcome: the parsed reply on success or an error
                        // code from any failing stage, and 0 is treated as success by the overlay
                        // below.
                        tracker.mmapResult = tracker.readMmapData(in);
                    } catch (final Exception ex) {
                        tracker.mmapResult = tracker.errorCode(ex);
                        Log.e(tag, "HTTP in", ex);
                    } finally {
                        try {
                            in.close();
                        } catch (final Exception exhc) {
                            Log.e(tag, "in close ", exhc);
                        }
                    }
                } catch (final Exception ex) {
                    tracker.mmapResult = tracker.errorCode(ex);
                    Log.e(tag, "HTTP out", ex);
                } finally {
                    try {
                        out.close();
                    } catch (final Exception exhc) {
                        Log.e(tag, "out close ", exhc);
                    }
                }
            } catch (final Exception ex) {
                tracker.mmapResult = tracker.errorCode(ex);
                Log.e(tag, "HTTP connection", ex);
            } finally {
                httpUrl.disconnect();
            }
        } catch (final Exception ex) {
            tracker.mmapResult = tracker.errorCode(ex);
            Log.e(tag, "HTTP URL", ex);
        }

        // report the result on the handler's thread
        final Handler handler = tracker.handler;
        // This post is reached both after success and after every caught Exception, so the UI gets
        // a result either way; the lambda reads mmapResult when it runs, not when it is posted.
        handler.post(() -> {
            tracker.showMmap(tracker.mmapResult, n);
            // The overlay is marked successful only when mmapResult is zero, and sectorDigit is
            // read from the tracker at the moment the lambda runs.
            tracker.showOverlay(tracker.mmapResult == 0, tracker.sectorDigit, criteria);
            if (CellTracker.cellWriteEnabled && tracker.cellLogStream != null) {
                tracker.writeCellRow(ExitReason.MMAP);
            }
        });

    }
}

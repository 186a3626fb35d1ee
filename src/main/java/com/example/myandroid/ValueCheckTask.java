/*
 * Compares four stored integers when run and writes one Logcat line: at error level when a
 * neighbouring pair matches, otherwise at warning level.
 */
package com.example.myandroid;

import android.util.Log;

// Logs whether each of the four values differs from the next one
final class ValueCheckTask implements Runnable {

    final CellTracker tracker;
    final int a;
    final int b;
    final int c;
    final int d;
    final String tag;

    ValueCheckTask(final CellTracker tracker,
                   final int a,
                   final int b,
                   final int c,
                   final int d,
                   final String tag) {
        this.tracker = tracker;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Only neighbouring pairs are compared, so a=1, b=2, c=1, d=3 still logs the warning-level
        // line.
        if (a == b || b == c || c == d) {
            Log.e(tag, "myMethodR failed: a " + a + " b " + b + " c " + c + " d " + d);
        } else {
            Log.w(tag, "myMethodR works correctly: a " + a + " b " + b + " c " + c + " d " + d);
        }
    }
}

/*
 * Holds an EntrustPage reference but does nothing when run.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

class NoOpRunnable implements Runnable {
	final EntrustPage owner;
	NoOpRunnable(EntrustPage o) { owner = o; }

	@Override
	public void run() {
	}
}

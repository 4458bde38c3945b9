/*
 * Implements ResultCallback by ignoring every result, for requests whose response is not needed.
 */
package com.example.servicejar;

final class NoOpCallback implements ResultCallback {
	@Override
	public final void onResult(String result, int type) {
	}
}

package com.example.servicejar;

/**
 * Receives a portal response with the request type it answers.
 */
interface ResultCallback {
	void onResult(String result, int type);
}

// Stand-in for afinal's AjaxCallBack (the afinal library is not served): what FinalHttp calls back
// on the main looper.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

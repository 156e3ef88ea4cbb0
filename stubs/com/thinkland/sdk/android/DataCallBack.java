// Stand-in for the Juhe data SDK (com.thinkland.sdk.android): the result callback of
// JuheData.executeWithAPI, called on the main looper.
package com.thinkland.sdk.android;

public interface DataCallBack {

	void onSuccess(int statusCode, String responseString);

	void onFinish();

	void onFailure(int statusCode, String responseString, Throwable throwable);
}

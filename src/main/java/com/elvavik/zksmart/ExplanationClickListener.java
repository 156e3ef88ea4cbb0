/*
 * Click handler that builds a DialogFactory on the owning RouteProvingActivity and calls
 * ap_explanation on every click.
 */
package com.elvavik.zksmart;

import android.view.View;

import com.elvavik.zksmart.view.DialogFactory;

class ExplanationClickListener implements View.OnClickListener{

	final RouteProvingActivity activity;
	ExplanationClickListener(RouteProvingActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		DialogFactory dialog=new DialogFactory(activity);
		dialog.ap_explanation();
	}

}

/*
 * Declares the contract for a charge screen view: build its view, then react when the activity is
 * created.
 */
package cn.drabeto.sdk.pay;

import android.view.View;

public abstract class ChargeAbstractView {
	public abstract View createView();

	public abstract void activityCreated();
}

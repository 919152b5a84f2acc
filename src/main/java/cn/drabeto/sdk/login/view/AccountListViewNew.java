/*
 * A scrollable list of account names; tapping a name stores the tapped text in
 * CommMessage.sFindUser, removes this view from the stack and pushes a ResetPassView for that
 * account. The view passes on the id at the same index in idList, so nameList and idList are
 * matched by position. The back image only pops this view.
 */
package cn.drabeto.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.utils.CommMessage;

import java.util.ArrayList;

public class AccountListViewNew extends BaseView {

	private Context mContext;
	private TextView list_item_null;
	private ListView list_item;
	private ImageView guild_back;
	private String phonenum;
	private IActivityManager activityMgr;
	ArrayList<String> nameList;
	ArrayList<String> idList;
	private Activity ownerActivity;

	public AccountListViewNew(Activity ownerActivity, IActivityManager activityMgr, String phonenum,
			ArrayList<String> idList, ArrayList<String> nameList) {
		super(ownerActivity.getBaseContext(),
				ResUtil.getLayoutId(ownerActivity.getBaseContext(), "fancy_acclist"));
		mContext = ownerActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = ownerActivity;
		// initView runs before the lists are stored. It only looks up child views, and list_item
		// stays null until it runs, so the adapter must be attached after this call.
		initView();
		this.idList = idList;
		this.nameList = nameList;
		// Row positions come from nameList, and the click handler reads idList.get(position), so
		// idList needs at least as many entries as nameList.
		PhoneListAdapter adapter = new PhoneListAdapter(this.ownerActivity,
				ResUtil.getLayoutId(mContext, "guild_acclistadapter"), nameList);
		list_item.setAdapter(adapter);
		this.phonenum = phonenum;
	}

	private void initView() {
		list_item_null = (TextView) findViewById(ResUtil.getId(mContext, "list_item_null"));
		list_item_null.setVisibility(View.INVISIBLE);
		list_item = (ListView) findViewById(ResUtil.getId(mContext, "list_item"));
		guild_back = (ImageView) findViewById(ResUtil.getId(mContext, "guild_back"));
		list_item.setVisibility(View.VISIBLE);
		list_item_null.setVisibility(View.INVISIBLE);
		guild_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == ResUtil.getId(mContext, "guild_back")) {
			activityMgr.NewpopViewFromStack();

		}

	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}

	private class PhoneListAdapter extends ArrayAdapter<String> {

		PhoneListAdapter(Activity ac, int viewResourceId, ArrayList<String> nameList) {
			// The viewResourceId argument is not used; the row layout is looked up again by name.
			super(ac, ResUtil.getLayoutId(mContext, "guild_acclistadapter"), nameList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused as is. A new row is inflated with attachToRoot false
			// because the ListView attaches rows itself.
			if (convertView == null) {
				view = ownerActivity.getLayoutInflater().inflate(ResUtil.getLayoutId(mContext, "guild_acclistadapter"),
						parent, false);
			} else {
				view = convertView;
			}

			final TextView tv = (TextView) view
					.findViewById(ResUtil.getId(mContext, "phonetext"));

			tv.setText(getItem(position));

			// The listener is set again on every bind, so a recycled row captures its current
			// position rather than the old one.
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommMessage.sFindUser = tv.getText().toString();
					// This list is popped before the reset view is pushed, so back navigation from
					// ResetPassView does not return to the list.
					activityMgr.NewpopViewFromStack();
					activityMgr.pushViewToStack(new ResetPassView(ownerActivity, activityMgr, phonenum, idList.get(position),
							getItem(position)));
				}
			});

			return view;
		}

	}

}

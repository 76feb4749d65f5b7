package com.icbc.echannel.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

/**
 * Base fragment that, when its view is created, caches an AQuery over that view and the hosting
 * activity.
 */
public class BaseFragment extends Fragment {

	public AQuery aQuery;
	public Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		aQuery = new AQuery(view);
		activity = getActivity();
		return view;
	}
}

/*
 * Builds one MainMenuFragment per PagerEntity for a fragment pager and re-applies each entity's
 * drag settings whenever a fragment is attached at its position. Returning POSITION_NONE makes the
 * pager treat every existing fragment as moved. After notifyDataSetChanged, every page therefore
 * passes through instantiateItem again.
 */
package com.icbc.echannel.activity.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.icbc.echannel.activity.main.MainMenuFragment;
import com.icbc.echannel.pojo.PagerEntity;

import java.util.ArrayList;

public final class MainPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<PagerEntity> pagers;
	private ArrayList<MainMenuFragment> fragments; 
	
	public MainPagerAdapter(FragmentManager fm, ArrayList<PagerEntity> pagers) {
		super(fm);
		this.pagers = pagers;
		//这个list仅仅负责fragment的保存
		this.fragments = new ArrayList<MainMenuFragment>();
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public Fragment getItem(int position) {
		MainMenuFragment newFragment = MainMenuFragment.newInstance(pagers.get(position));
		// Every created fragment is appended and never removed, so the list grows with each
		// creation.
		fragments.add(newFragment);
		return newFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super may return a fragment the FragmentManager already holds without calling getItem,
		// which is why drag settings are applied here rather than in getItem.
		MainMenuFragment fragment = (MainMenuFragment) super.instantiateItem(container, position);

		fragment.applyDragSettings(pagers.get(position));

		return fragment;
	}

}

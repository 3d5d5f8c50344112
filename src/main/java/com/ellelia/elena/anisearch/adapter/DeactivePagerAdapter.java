/*
 * Supplies a fragment view pager with HOME, BEST and SETTING pages, each fragment created with its
 * tab title. The page count starts at three and can be set by callers anywhere from 1 to 10.
 */
package com.ellelia.elena.anisearch.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ellelia.elena.anisearch.fragment.MainBestFragment;
import com.ellelia.elena.anisearch.fragment.MainHomeFragment;
import com.ellelia.elena.anisearch.fragment.SettingFragment;
import com.ellelia.elena.anisearch.fragment.TestFragment;

public class DeactivePagerAdapter extends FragmentPagerAdapter {

    protected static final String[] CONTENT = new String[] { "HOME", "BEST", "SETTING" };
    private int mCount = CONTENT.length;

    public DeactivePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            // Positions above 2 exist only after setCount raises the count past 3, and they fall
            // to the default TestFragment. Titles repeat through the modulo, so position 4 is
            // titled BEST.
            case 0: return MainHomeFragment.newInstance(CONTENT[position % CONTENT.length]);
            case 1: return MainBestFragment.newInstance(CONTENT[position % CONTENT.length]);
            case 2: return SettingFragment.newInstance(CONTENT[position % CONTENT.length]);
            default: return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }

    public void setCount(int count) {
        // Counts outside 1 to 10 are ignored silently, leaving the current count and pages as they
        // were.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}

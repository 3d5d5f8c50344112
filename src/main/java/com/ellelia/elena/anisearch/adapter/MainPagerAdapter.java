/*
 * Supplies the six main tabs of a view pager: each position is mapped to its own fragment, created
 * with its tab title, and the same title array gives the page titles. The page count starts at the
 * array length, and setCount can change it and then notify the pager.
 */
package com.ellelia.elena.anisearch.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ellelia.elena.anisearch.fragment.CommunityFragment;
import com.ellelia.elena.anisearch.fragment.FavoriteFragment;
import com.ellelia.elena.anisearch.fragment.MainBestFragment;
import com.ellelia.elena.anisearch.fragment.MainCategoryFragment;
import com.ellelia.elena.anisearch.fragment.MainHomeFragment;
import com.ellelia.elena.anisearch.fragment.SettingFragment;
import com.ellelia.elena.anisearch.fragment.TestFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab titles in position order. getItem and getPageTitle both index this array, so its order
     * must match the cases of the switch.
     */
    protected static final String[] CONTENT = new String[] { "홈", "베스트", "즐겨찾기","분류", "커뮤니티", "설정" };

    private int mCount = CONTENT.length;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 5 each get a dedicated fragment. Any other position falls back to
        // TestFragment, and that can only happen after setCount raises the count above 6. The
        // modulo wraps the title, so position 7 uses title index 1.
        switch (position) {
            case 0:
                return MainHomeFragment.newInstance(CONTENT[position % CONTENT.length]);
            case 1:
                return MainBestFragment.newInstance(CONTENT[position % CONTENT.length]);
            case 2:
                return FavoriteFragment.newInstance(CONTENT[position % CONTENT.length]);
            case 3:
                return MainCategoryFragment.newInstance(CONTENT[position % CONTENT.length]);
            case 4:
                return CommunityFragment.newInstance(CONTENT[position % CONTENT.length]);
            case 5:
                return SettingFragment.newInstance(CONTENT[position % CONTENT.length]);
            default:
                break;
        }
        return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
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
        // Counts outside 1 to 10 are ignored silently. A valid count replaces mCount, and
        // notifyDataSetChanged makes the pager ask getCount again.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}

/*
 * Hands a view pager the main screen's three tabs, building a fresh fragment for each position and
 * taking each tab's title from one shared array.
 */
package app.book.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.BooksFragment;
import app.ui.GuideFragment;
import app.ui.TargetsFragment;

/**
 * The main screen's pages: Books, Targets and Guide, in that order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Its length is what getCount returns, so adding a page needs a title here and a matching case
     * in getItem.
     */
    private static final String[] titles = {"Books", "Targets", "Guide"};

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BooksFragment();
            case 1:
                return new TargetsFragment();
            // Every position past 1 falls through to here, so position 2 and anything higher gives
            // a GuideFragment.
            default:
                return new GuideFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}

/*
 * Supplies a ViewPager with fragments and tab titles from two parallel lists, filled in call order
 * by addFragment. Page n returns the nth fragment and the nth title.
 */
package mx.lanvotec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase es utilizada para disponer los fragmentos utilizados como Páginas en un ViewPager
 */

public final class TabsPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabsPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(final int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    /**
     * Appending fragment and title together keeps both lists the same length and aligned, which
     * getPageTitle relies on to match getItem.
     */
    public final void addFragment(final Fragment fragment, final String title) {    // Agregar un fragmento a las Páginas

        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return this.titles.get(position);
    }

}

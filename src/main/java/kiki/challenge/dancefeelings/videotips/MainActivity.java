/*
 * Hosts the app's three screens as tabs. A FragmentPagerAdapter builds the video, tips or
 * challenge fragment for pages 0, 1 and 2, and takes its page count and tab titles from TITLES.
 * The TabLayout is then bound to the ViewPager, so selecting a tab pages to its screen and paging
 * marks its tab. The base context is wrapped by ViewPump before onCreate runs.
 */
package kiki.challenge.dancefeelings.videotips;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import frag.KikTipsFragment;
import frag.KikiChallangeFragment;
import frag.KikiVideoFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the three screens, videos, tips and the Kiki challenge, as tabs over a ViewPager.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The order must match the positions in getItem, and the length sets the page count.
     */
    private static final String[] TITLES = {"Videos", "Tips", "Kiki Challenge"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a page; once
        // built, a page's fragment stays in the support fragment manager, where the tests look for
        // it.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new KikiVideoFragment();
                } else if (position == 1) {
                    return new KikTipsFragment();
                }
                // Any position other than 0 or 1 falls through to here, so a fourth title added to
                // TITLES would show a second challenge screen.
                return new KikiChallangeFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Views inflated by this activity then go through ViewPump; the wrap has to happen here,
        // before onCreate inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

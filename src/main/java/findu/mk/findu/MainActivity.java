/*
 * Chooses between sign-in and the main tabs by whether ACCESS_TOKEN holds a non-empty value. When
 * signed in, a FragmentPagerAdapter on the ViewPager supplies one fragment per entry of
 * TAB_TITLES, and TabLayout shows those titles.
 */
package findu.mk.findu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import findu.mk.findu.utils.Static;

/**
 * Launcher. Without a stored access token it hands over to LoginActivity; otherwise it shows the
 * home, feed, map and user tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order must match the positions in getItem; the array length is the tab count.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_home, R.string.main_tab_feed,
            R.string.main_tab_map, R.string.main_tab_user};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sign-out stores an empty token, so empty counts as signed out too.
        String accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString(Static.ACCESS_TOKEN, "");
        if (TextUtils.isEmpty(accessToken)) {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing keeps Back on the login screen from returning to an empty MainActivity.
            finish();
            // Returning here skips setContentView and the pager setup for a signed-out user.
            return;
        }
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.main_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment for a position is not
                // already in the fragment manager. Position 0 falls to default.
                switch (position) {
                    case 1: return FeedFragment.newInstance();
                    case 2: return MapsFragment.newInstance();
                    case 3: return UserFragment.newInstance();
                    default: return new HomeFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        TabLayout tabLayout = findViewById(R.id.main_tabs);
        // Tabs take their text from getPageTitle and switch pages on tap.
        tabLayout.setupWithViewPager(viewPager);
    }
}

package mx.lanvotec;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import mx.lanvotec.adapter.MovieAdapter;
import mx.lanvotec.adapter.SerieAdapter;
import mx.lanvotec.adapter.TabsPagerAdapter;
import mx.lanvotec.util.AppConstants;
import mx.lanvotec.widget.FontTabLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Video on demand: a movies tab and a series tab, searched through the shown tab's adapter.
 */
public class VodActivity extends AppCompatActivity {

    /** The adapter of the tab that search filters. */
    public static RecyclerView.Adapter currentAdapter;

    private ViewPager viewPager;
    private TabsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A notification's series opens once the series list loads
        if (getIntent().hasExtra("msg_3")) {
            AppConstants.notificationType = 3;
        }

        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new MoviesFragment(), "Películas");
        pagerAdapter.addFragment(SeriesFragment.newInstance(), "Series");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        ((FontTabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Both tabs publish their adapter as they are built: search the one shown
                RecyclerView shown = (RecyclerView) pagerAdapter.getItem(viewPager.getCurrentItem()).getView().findViewById(R.id.rv);
                currentAdapter = shown.getAdapter();
                if (currentAdapter instanceof SerieAdapter) {
                    ((SerieAdapter) currentAdapter).filter(query);
                } else if (currentAdapter instanceof MovieAdapter) {
                    ((MovieAdapter) currentAdapter).filter(query);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

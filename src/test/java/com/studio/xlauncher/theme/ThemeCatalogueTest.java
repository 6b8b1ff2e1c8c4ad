/*
 * Drives the online theme screens under Robolectric against a BackendStub that setUp starts on a
 * free port before AppHost.start() and tearDown stops, and checks that categories, car brands,
 * models, themes and albums reach the grids and lists that show them. Each test opens a screen
 * from MainSelectActivity or builds it directly, polls with the shared await helpers until loading
 * ends, taps a card or item, and follows the intent that screen started into the next activity.
 * cards, collectCards and themeNames read back what the pager and grids hold. The last test counts
 * live Volley dispatcher threads to check that the album screens stop theirs.
 */
package com.studio.xlauncher.theme;

import static com.studio.xlauncher.theme.ThemeScreens.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.CarBrand;
import com.studio.xlauncher.entity.Category;
import com.studio.xlauncher.entity.Theme;
import com.studio.xlauncher.theme.adapter.CategoryPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendStub;

/** Jobs 1-3 of the online themes: categories, car brand to model to themes, the album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ThemeCatalogueTest {

    /**
     * Replaced in each setUp, so every test talks to its own server.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub pick any free port; backend() also sets the system property that
        // points the app's base URL at it, so this runs before AppHost.start().
        backend = backend(0);
        AppHost.start();
    }

    @After
    public void tearDown() {
        // Frees the port and the server thread so the next test's backend(0) starts clean.
        backend.stop();
    }

    /** Job 1: the backend's categories show as cards; a theme category opens its themes, a car one its brands. */
    @Test
    public void categoriesOpenTheirThemesOrBrands() throws Exception {
        OnlineThemeActivity online = fromMainSelect(R.id.main_select_theme, OnlineThemeActivity.class);
        final ViewPager pager = (ViewPager) online.findViewById(R.id.viewPager);
        // The pager fills from an asynchronous request, so the five cards from the stub's data are
        // polled for rather than counted at once.
        await(() -> cards(pager).size() == 5);
        // four cards a page: two pages, one indicator button each
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) online.findViewById(R.id.indicator)).getChildCount());
        List<View> cards = cards(pager);

        // Card 1 is a theme category, so the intent goes to ThemeListActivity; follow asserts that
        // class and builds the screen from that very intent.
        cards.get(1).performClick();
        ThemeListActivity list = follow(online, ThemeListActivity.class);
        // The title comes from the cfname the card put into the intent.
        assertEquals("风景", ((TextView) list.findViewById(R.id.category_title)).getText().toString());
        GridView grid = (GridView) list.findViewById(R.id.grideView);
        awaitItems(grid, 2);
        assertEquals(Arrays.asList("Blue Sky", "Green Hill"), themeNames(grid));

        // The same cards list is reused; follow reads the next intent started from online, which
        // this second click produced.
        cards.get(0).performClick();
        CarBrandListActivity brands = follow(online, CarBrandListActivity.class);
        GridView brandGrid = (GridView) brands.findViewById(R.id.grideView);
        awaitItems(brandGrid, 2);
        // Reads the adapter's CarBrand item rather than a cell's text, so the check does not
        // depend on the cell layout.
        assertEquals("BrandB", ((CarBrand) brandGrid.getAdapter().getItem(1)).getLv1_name());
    }

    /**
     * Job 2: a brand lists its models, the first model's themes load, another model loads its own.
     * Back reopens the brand list of the same category (extras aside, it reads the cached cfid).
     */
    @Test
    public void brandToModelsToThemes() throws Exception {
        OnlineThemeActivity online = fromMainSelect(R.id.main_select_theme, OnlineThemeActivity.class);
        final ViewPager pager = (ViewPager) online.findViewById(R.id.viewPager);
        await(() -> cards(pager).size() == 5);
        cards(pager).get(0).performClick();
        CarBrandListActivity brands = follow(online, CarBrandListActivity.class);
        GridView brandGrid = (GridView) brands.findViewById(R.id.grideView);
        awaitItems(brandGrid, 2);
        tapItem(brandGrid, 0);

        // Brand 0's name travels in the intent and becomes the models screen's title.
        ModelThemeListActivity models = follow(brands, ModelThemeListActivity.class);
        assertEquals("BrandA", ((TextView) models.findViewById(R.id.title)).getText().toString());
        ListView modelList = (ListView) models.findViewById(R.id.models);
        ListView themes = (ListView) models.findViewById(R.id.themes);
        // Only the themes list is waited on; the model list is read right after and is expected to
        // be filled by the time the first model's single theme arrives.
        awaitItems(themes, 1);
        assertEquals(Arrays.asList("ModelA1", "ModelA2"), texts(modelList, R.id.title));
        assertEquals(Arrays.asList("Blue Sky"), texts(themes, R.id.theme_name));

        // Tapping model 1 reloads the same themes list in place; its count going from 1 to 2 marks
        // the new answer.
        tapItem(modelList, 1);
        awaitItems(themes, 2);
        assertEquals(Arrays.asList("Red Line", "Green Hill"), texts(themes, R.id.theme_name));

        // Back must start CarBrandListActivity anew; if the screen only finished, follow would
        // fail on a null intent.
        models.onBackPressed();
        CarBrandListActivity again = follow(models, CarBrandListActivity.class);
        GridView againGrid = (GridView) again.findViewById(R.id.grideView);
        awaitItems(againGrid, 2);
        // The reopened list must show the car category's name, the same category that card 0
        // opened.
        assertEquals("汽车主题", ((TextView) again.findViewById(R.id.title)).getText().toString());
    }

    /** Job 3: the newest album's title, subtitle and themes; its history lists the albums and opens an older one. */
    @Test
    public void albumAndItsHistory() throws Exception {
        // The album entry opens the newest album straight away, with no album id in the intent.
        NewAlbumThemeListActivity album = fromMainSelect(R.id.main_select_album, NewAlbumThemeListActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.gride);
        awaitItems(grid, 2);
        assertEquals("Summer Drive", ((TextView) album.findViewById(R.id.main_title)).getText().toString());
        assertEquals("Two themes for the road", ((TextView) album.findViewById(R.id.sub_title)).getText().toString());
        assertEquals(Arrays.asList("Red Line", "Blue Sky"), themeNames(grid));

        // The history link is found by its visible string resource text, searched from the
        // window's decor view.
        viewWithText(album.getWindow().getDecorView(), album.getString(R.string.theme_album_history_title)).performClick();
        AlbumHistoryActivity history = follow(album, AlbumHistoryActivity.class);
        ListView albums = (ListView) history.findViewById(R.id.album_list);
        awaitItems(albums, 2);
        assertEquals(Arrays.asList("Summer Drive", "Spring"), texts(albums, R.id.main_title));

        // Row 1 is the older album; the new NewAlbumThemeListActivity is built from the intent the
        // history screen started.
        tapItem(albums, 1);
        NewAlbumThemeListActivity older = follow(history, NewAlbumThemeListActivity.class);
        GridView olderGrid = (GridView) older.findViewById(R.id.gride);
        awaitItems(olderGrid, 1);
        assertEquals("Spring", ((TextView) older.findViewById(R.id.main_title)).getText().toString());
        assertEquals(Arrays.asList("Green Hill"), themeNames(olderGrid));
    }

    /** New categories handed to the pager replace the cards of the pages already shown. */
    @Test
    public void newCategoriesReplaceShownCards() throws Exception {
        OnlineThemeActivity online = fromMainSelect(R.id.main_select_theme, OnlineThemeActivity.class);
        final ViewPager pager = (ViewPager) online.findViewById(R.id.viewPager);
        await(() -> cards(pager).size() == 5);
        // Gson builds the Category from JSON of the shape the backend sends, so no setters are
        // needed.
        Category scenery = new Gson().fromJson("{\"cfid\":2,\"cfname\":\"风景\",\"type\":2}", Category.class);
        ((CategoryPagerAdapter) pager.getAdapter()).setData(Collections.singletonList(Collections.singletonList(scenery)));
        // setData takes a list of pages, each a list of categories; one page holding one card must
        // leave exactly one card, so the earlier pages' cards are gone.
        await(() -> cards(pager).size() == 1);
        cards(pager).get(0).performClick();
        // The replacing card must still open ThemeListActivity, so its click listener is bound to
        // the new data.
        follow(online, ThemeListActivity.class);
    }

    /** The album screens stop their image queues' threads when they are destroyed. */
    @Test
    public void albumScreensStopTheirImageThreads() throws Exception {
        // Counting before the screens start means threads left from other screens or tests do not
        // skew the check.
        long before = volleyThreads();
        // setup() drives each screen to resumed, where its image queues start their dispatcher
        // threads.
        ActivityController<?>[] screens = {Robolectric.buildActivity(NewAlbumThemeListActivity.class).setup(),
                Robolectric.buildActivity(AlbumHistoryActivity.class).setup()};
        for (ActivityController<?> screen : screens) {
            // Each screen is taken through pause and stop to destroy, the point where its queues
            // are expected to quit.
            screen.pause().stop().destroy();
        }
        // Dispatcher threads exit after being told to quit, so the count is polled until it falls
        // back to its earlier value.
        await(() -> volleyThreads() == before);
    }

    private static long volleyThreads() {
        // getAllStackTraces covers only live threads, so a dispatcher that has exited no longer
        // counts.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof CacheDispatcher || t instanceof NetworkDispatcher).count();
    }

    /** The category cards of the pager's pages, in order. */
    static List<View> cards(ViewPager pager) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps only pages near the current one attached; with two pages and page 0
            // shown, both are children here.
            collectCards(pager.getChildAt(i), out);
        }
        return out;
    }

    private static void collectCards(View view, List<View> out) {
        // A card is any ImageView with a click listener; clickable views of other types and
        // ImageViews without a listener are left out.
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            out.add(view);
        }
        // Recursion walks the page layouts depth first, so cards come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCards(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static List<String> themeNames(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The cast to Theme holds only for grids whose adapter holds Theme items, as the theme
            // and album grids do.
            out.add(((Theme) grid.getAdapter().getItem(i)).getXt_name());
        }
        return out;
    }
}

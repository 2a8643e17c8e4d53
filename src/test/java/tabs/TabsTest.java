/*
 * Checks the two list pages of HomeActivity. Tapping a catalog entry downloads its three layer
 * files and opens SetActivity with that item. The second page then lists it among the downloads,
 * and that list empties after the files are deleted and the activity resumes.
 */
package tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norvenor.free.live.wallpapers.pro.HomeActivity;
import norvenor.free.live.wallpapers.pro.R;
import norvenor.free.live.wallpapers.pro.SetActivity;
import norvenor.free.live.wallpapers.pro.data.CatalogItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    private static ListView list(HomeActivity activity, int page) {
        ShadowLooper.idleMainLooper();
        // Assumes the fragment manager holds the pages in pager order and that each page's view is
        // a ListView.
        return (ListView) activity.getSupportFragmentManager().getFragments().get(page).getView();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter and reads its text1 label.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void catalogTapDownloadsAndOpensTheSetScreenAndDownloadsListIt() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        ListView catalog = list(activity, 0);
        assertEquals(Arrays.asList("Night Hills", "Sunset"), titles(catalog));

        // Tapping the first entry downloads its files before returning, since they are listed
        // straight away with no idling.
        catalog.performItemClick(null, 0, 0);
        File dir = FileUtils.getWallpaperDir("night", context);
        assertEquals(Arrays.asList("1_sky.png", "2_hill.png", "3_ground.png"), Arrays.asList(dir.list()).stream().sorted().toList());
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());
        // SetActivity receives the tapped item, whose id names the download folder.
        assertEquals("night", set.<CatalogItem>getParcelableExtra("item").getId());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(Arrays.asList("Night Hills"), titles(list(activity, 1)));

        FileUtils.delete(dir);
        // The downloads list is rebuilt on resume, so after the folder is deleted it is empty.
        controller.pause().resume();
        assertTrue(titles(list(activity, 1)).isEmpty());
    }
}

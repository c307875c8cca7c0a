/*
 * Checks the settings screen, the whitelist add and remove screens, and the sorting and sectioning
 * behind the add grid. Apps come from the inherited install helper. CacheCleaner writes the
 * whitelist to a "whitelist" file on a background thread, so the tests poll that file with saved
 * inside waitFor. Private adapter state is read through getField. A restart is imitated by
 * replacing CacheCleaner's static whiteList set, which makes the next read load from the file.
 */
package com.fendenor.idocleaner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.fendenor.idocleaner.AppTestCase;
import com.fendenor.idocleaner.MainScanTest;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.ui.activity.privacypolicy.PrivacyPolicyActivity;
import com.fendenor.idocleaner.ui.activity.setting.SettingActivity;
import com.fendenor.idocleaner.ui.activity.whitelist.AppItem;
import com.fendenor.idocleaner.ui.activity.whitelist.AppNameComparator;
import com.fendenor.idocleaner.ui.activity.whitelist.WhiteListActivity;
import com.fendenor.idocleaner.ui.activity.whitelist.WhiteListAdapter;
import com.fendenor.idocleaner.ui.activity.whitelist.WhiteListAddActivity;
import com.fendenor.idocleaner.ui.widget.SideBar;
import com.fendenor.idocleaner.util.TextTransliterator;
import com.fendenor.idocleaner.view.PreferenceView;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Settings, the whitelist, adding to it, and the privacy policy. */
public class WhiteListTest extends AppTestCase {

    /**
     * Fetched through getInstance with the application context.
     */
    static CacheCleaner cleaner() {
        return CacheCleaner.getInstance(app());
    }

    /** The whitelist file, which the cleaner writes on a background thread, holds the package. */
    static boolean saved(String pkg) {
        // Matches a whole line against the package. A file that is not written yet throws
        // IOException and counts as false, so waitFor keeps polling.
        try {
            return Files.readAllLines(new File(app().getFilesDir(), "whitelist").toPath()).contains(pkg);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Installs five apps. The add screen later counts only four, leaving out the one installed
     * with true as its first flag. The waitFor holds the test back until the default entry
     * com.android.vending is whitelisted, so later reads see a loaded list.
     */
    static void installApps() {
        install("com.example.zoo", "Zoo", false, false);
        install("com.example.alpha", "alpha", false, false);
        install("com.example.chat", "微信", false, false);
        install("com.example.notes", "123 Notes", false, false);
        install("com.example.system", "System", true, false);
        waitFor("the default whitelist", () -> cleaner().isWhiteListed("com.android.vending"));
    }

    @Test
    public void settingsLeadToTheWhitelistAndThePrivacyPolicy() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // version_note is formatted with "1.0".
        assertEquals(settings.getString(R.string.version_note, "1.0"),
                ((TextView) settings.findViewById(R.id.current_version)).getText().toString());
        PreferenceView row = settings.findViewById(R.id.memory_clean_id);
        // Both tips are set, but only the count tip's text is checked.
        row.setNewTipText("New");
        row.setCountTipText("3");
        assertEquals("3", ((TextView) row.findViewById(R.id.count_tip)).getText().toString());
        row.performClick();
        assertEquals(WhiteListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.privacy_policy_id).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        tap(policy.findViewById(R.id.btn_back));
        assertTrue(policy.isFinishing());
    }

    @Test
    public void addTwoAppsThenRemoveOneAndItStaysRemovedAfterARestart() {
        installApps();
        WhiteListAddActivity add = Robolectric.buildActivity(WhiteListAddActivity.class).setup().get();
        GridView grid = add.findViewById(R.id.asset_grid);
        // The adapter is read by reflection from the private "adapter" field, so renaming that
        // field breaks this test.
        WhiteListAdapter adapter = (WhiteListAdapter) getField(add, "adapter");
        assertEquals(add.getString(R.string.white_list_app_total_number, 4),
                ((TextView) add.findViewById(R.id.layout_total_num)).getText().toString());
        List<String> order = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            order.add(((AppItem) adapter.getItem(i)).getPackageName());
        }
        // "123 Notes" sorts first under '#', and the Chinese-named app sorts between alpha and
        // zoo. The header at position 2 is 'W', which places that app under W.
        assertEquals(Arrays.asList("com.example.notes", "com.example.alpha", "com.example.chat", "com.example.zoo"), order);
        assertEquals('W', adapter.getHeaderId(2));
        assertEquals('#', adapter.getHeaderId(0));

        // Positions 1 and 3 select alpha and zoo. Position 2 is tapped twice, which toggles the
        // chat app on and off again, so two stay selected.
        add.onItemClick(grid, null, 1, 1);
        add.onItemClick(grid, null, 3, 3);
        add.onItemClick(grid, null, 2, 2);
        add.onItemClick(grid, null, 2, 2);
        assertEquals("2", ((TextView) add.findViewById(R.id.layout_selected_num)).getText().toString());
        // Going back saves the selection; only alpha and zoo reach the file.
        add.onBackPressed();
        waitFor("the saved whitelist", () -> saved("com.example.alpha") && saved("com.example.zoo"));
        assertFalse(cleaner().isWhiteListed("com.example.chat"));

        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.whiteList);
        assertEquals(2, rows.getAdapter().getItemCount());
        // laidOut from MainScanTest is called so the RecyclerView has child rows to read.
        MainScanTest.laidOut(rows);
        String removed = ((TextView) rows.getChildAt(0).findViewById(R.id.appName)).getText().toString();
        // The test does not fix which app comes first, so the first row's name decides which
        // package is the removed one.
        String removedPkg = removed.equals("Zoo") ? "com.example.zoo" : "com.example.alpha";
        String keptPkg = removed.equals("Zoo") ? "com.example.alpha" : "com.example.zoo";
        // a second tap while the row goes away removes nothing more
        rows.getChildAt(0).findViewById(R.id.removeBtn).performClick();
        rows.getChildAt(0).findViewById(R.id.removeBtn).performClick();
        // The double tap removed only one of the two rows.
        assertEquals(1, rows.getAdapter().getItemCount());
        waitFor("the removal saved", () -> !saved(removedPkg) && saved(keptPkg));

        // a restart reads the whitelist from its file again
        setStatic(CacheCleaner.class, "whiteList", Collections.synchronizedSet(new HashSet<String>()));
        // With the set emptied, getWhiteList reads the file again. It must hold the kept app and
        // the default entry, but not the removed app.
        List<String> reloaded = cleaner().getWhiteList();
        assertTrue(reloaded.contains(keptPkg) && reloaded.contains("com.android.vending"));
        assertFalse(reloaded.contains(removedPkg));
        // isWhiteListed reports the kept app only once the reload has landed, hence the wait.
        waitFor("the reloaded whitelist", () -> cleaner().isWhiteListed(keptPkg));
        assertFalse(cleaner().isWhiteListed(removedPkg));
        assertTrue(cleaner().isWhiteListed("com.android.vending"));
    }

    @Test
    public void sideBarJumpsToTheFirstAppOfALetter() {
        installApps();
        WhiteListAddActivity add = Robolectric.buildActivity(WhiteListAddActivity.class).setup().get();
        WhiteListAdapter adapter = (WhiteListAdapter) getField(add, "adapter");
        GridView grid = add.findViewById(R.id.asset_grid);
        SideBar bar = add.findViewById(R.id.sidrbar);
        // Aims at the middle of W's slot on the side bar: y = (index + 0.5) * height / letter
        // count. For example, index 2 of 10 letters on a 100 px bar gives y = 25.
        int index = Arrays.asList(SideBar.indexLetters).indexOf("W");
        float y = (index + 0.5f) * bar.getHeight() / SideBar.indexLetters.length;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The dialog shows the touched letter, and the grid selects the first cell of that
        // letter's group.
        assertEquals("W", ((TextView) add.findViewById(R.id.dialog)).getText().toString());
        assertEquals(adapter.positionForLetter('W'), grid.getSelectedItemPosition());
    }

    @Test
    public void namesSortUnderTheirInitial() {
        // Transliteration upper-cases and drops the space, "Zoo keeper" giving "ZOOKEEPER"; an
        // empty name stays empty.
        assertEquals("ZOOKEEPER", TextTransliterator.transliterate("Zoo keeper"));
        assertEquals("", TextTransliterator.transliterate(""));
        List<AppItem> items = new ArrayList<AppItem>();
        for (String key : new String[]{"zebra", "Zoo", "apple", "#1", "Apple", "banana"}) {
            items.add(new AppItem(key, key, key));
        }
        // "#1" leads. Within one initial the capitalised key comes first, so Apple comes before
        // apple and Zoo before zebra, even though e comes before o.
        Collections.sort(items, new AppNameComparator());
        List<String> keys = new ArrayList<String>();
        for (AppItem item : items) {
            keys.add(item.getSortKey());
        }
        assertEquals(Arrays.asList("#1", "Apple", "apple", "banana", "Zoo", "zebra"), keys);
    }

    @Test
    public void sectionsCountFourCellsARowWithAHeaderRowEach() {
        List<AppItem> items = new ArrayList<AppItem>();
        for (String key : new String[]{"1", "2", "3", "Apple"}) {
            items.add(new AppItem(key, key, key));
        }
        // Rows have four cells, and each group starts with a header row. The '#' header fills
        // cells 0 to 3 and items "1" to "3" fill 4 to 6, with 7 as padding; the 'A' header fills 8
        // to 11, Apple 12, and padding 13 to 15. So A starts at 8, and an absent B gives -1.
        WhiteListAdapter adapter = new WhiteListAdapter(app(), items, new GridView(app()));
        assertEquals(8, adapter.positionForLetter('A'));
        assertEquals(-1, adapter.positionForLetter('B'));
        // a group runs from its header cell to the last cell of its last item row
        assertEquals('#', adapter.letterForPosition(7));
        assertEquals('A', adapter.letterForPosition(8));
        assertEquals('A', adapter.letterForPosition(15));
        // Position 16 lies past the last group and reads as '#'.
        assertEquals('#', adapter.letterForPosition(16));

        // a first item under a letter has no '#' group before it
        WhiteListAdapter letters = new WhiteListAdapter(app(),
                Arrays.asList(new AppItem("Apple", "Apple", "Apple"), new AppItem("Banana", "Banana", "Banana")),
                new GridView(app()));
        // Without a '#' group, A's header takes cells 0 to 3, Apple takes 4 to 7, and B's header
        // starts at 8.
        assertEquals(8, letters.positionForLetter('B'));
        assertEquals('A', letters.letterForPosition(0));
        assertEquals('B', letters.letterForPosition(8));
    }
}

/*
 * Robolectric tests of the main screen: each test starts the activity through AppTestBase helpers,
 * then reads the action bar, the tile grid, the device spinner and the options menu. Tiles are
 * clicked by looking up a tag's index in MainFragment.gridViewFragmentTag, so the order of that
 * array decides which tile is hit. Hotspot state, meter connection and toasts come from base-class
 * helpers. Menu icons are compared by the drawable resource id they were created from.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.data.ExpoMELFSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its battery item and its hotspot item. */
public class MainScreenTest extends AppTestBase {

    private Menu menu() {
        return shadowOf(activity()).getOptionsMenu();
    }

    private int iconRes(MenuItem item) {
        // Robolectric records the resource id each drawable was created from, so an icon counts as
        // changed only if a different drawable resource was set.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private void tile(String tag) {
        GridView grid = activity().findViewById(R.id.grid_view_image_text);
        int position = java.util.Arrays.asList(ch.velrerio.expomelfapp.fragments.MainFragment.gridViewFragmentTag).indexOf(tag);
        // An unknown tag gives index -1; the click passes a null view and uses the position as the
        // id too, and idle() then runs the posted work such as toasts.
        grid.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void mainScreenShowsTilesNoMeterRowTitleAndHotspotState() {
        MainActivity main = startMain();
        // The title carries two leading spaces before the app name.
        assertEquals("  " + main.getString(R.string.app_name), main.getSupportActionBar().getTitle().toString());
        GridView grid = main.findViewById(R.id.grid_view_image_text);
        assertEquals(5, grid.getAdapter().getCount());
        // Without meters the spinner holds one null row, which its adapter renders as the
        // nothing-selected text.
        assertEquals(1, spinner().getCount());
        assertNull(spinner().getItemAtPosition(0));
        assertEquals(main.getString(R.string.nothing_selected),
                ((TextView) spinner().getAdapter().getView(0, null, spinner())).getText().toString());
        assertEquals(R.drawable.ic_action_hotspot_off, iconRes(menu().findItem(R.id.main_hotspot)));

        // With the hotspot off the plot tile only toasts and the main fragment stays shown; once
        // it is on, the live-view tile asks for a selected device instead.
        tile("plot_fragment");
        assertEquals(main.getString(R.string.message_hotspot_setup), lastToast());
        hotspot(true);
        assertEquals(R.drawable.ic_action_hotspot_on, iconRes(menu().findItem(R.id.main_hotspot)));
        tile("dc_live_view_fragment");
        assertEquals(main.getString(R.string.message_no_device_selected), lastToast());
        assertEquals("main_fragment", shownFragment().getTag());
    }

    @Test
    public void batteryItemShowsChargeAndToastsIt() throws Exception {
        startMain();
        connectAndSelect(42);
        MenuItem battery = menu().findItem(R.id.main_battery);
        assertTrue(battery.isVisible());
        // The meter reports 76 % charge, which falls in the 61 to 90 band and so shows the 80
        // icon.
        assertEquals(R.drawable.ic_action_bat_80, iconRes(battery));
        shadowOf(activity()).clickMenuItem(R.id.main_battery);
        assertEquals("Battery: 76 %", lastToast());
    }

    @Test
    public void batteryIconStepsAndHiddenOutsideRange() throws Exception {
        startMain();
        connectAndSelect(42);
        ExpoMELFSettings settings = activity().getExpoMELFDataContainer().get(42L).getSettings();
        MenuItem battery = menu().findItem(R.id.main_battery);
        // Each pair is a charge and the icon expected, placed on both edges of every band: 0–15,
        // 16–30, 31–60, 61–90 and 91–100.
        int[][] steps = {{0, R.drawable.ic_action_bat_0}, {15, R.drawable.ic_action_bat_0}, {16, R.drawable.ic_action_bat_20},
                {30, R.drawable.ic_action_bat_20}, {31, R.drawable.ic_action_bat_50}, {60, R.drawable.ic_action_bat_50},
                {61, R.drawable.ic_action_bat_80}, {90, R.drawable.ic_action_bat_80}, {91, R.drawable.ic_action_bat_100},
                {100, R.drawable.ic_action_bat_100}};
        for (int[] step : steps) {
            settings.batSOC = step[0];
            activity().updateBatteryStateView(true);
            assertTrue(battery.isVisible());
            // The message names the failing charge.
            assertEquals("charge " + step[0], step[1], iconRes(battery));
        }
        // A charge above 100 hides the item, and passing false hides it even for a valid 50.
        settings.batSOC = 101;
        activity().updateBatteryStateView(true);
        assertFalse(battery.isVisible());
        settings.batSOC = 50;
        activity().updateBatteryStateView(false);
        assertFalse(battery.isVisible());
    }

    @Test
    public void hotspotItemOpensTheTetheringSettings() {
        startMain();
        // Counting toasts before the click shows that the hotspot item opens the system tethering
        // screen without toasting.
        int before = ShadowToast.shownToastCount();
        shadowOf(activity()).clickMenuItem(R.id.main_hotspot);
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        assertEquals("com.android.settings.TetherSettings", intent.getComponent().getClassName());
        assertEquals(before, ShadowToast.shownToastCount());
    }
}

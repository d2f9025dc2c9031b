/*
 * Robolectric tests that drive FavoriteActivity the way a user reaches it. Each test seeds the
 * comma-joined "favorite" preference, starts MainActivity, clicks its manage-favourites button and
 * builds FavoriteActivity from the intent that click started. The helpers type into the food
 * field, click buttons and inflate list rows through the adapter. The assertions check both the
 * stored string and the list's visibility and row count, so they tie what the screen shows to what
 * is saved.
 */
package com.zendetia.chou.zendetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private FavoriteActivity activity;

    /**
     * The seeded values only reach the activities through this file, so it must be the same name
     * and mode the app reads.
     */
    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zendetia", Context.MODE_PRIVATE);
    }

    /** Opens FavoriteActivity from MainActivity's manage-favourites button, with these favourites stored. */
    private void open(String favorites) {
        // With firstTime at "1", MainActivity skips the agreement, so the next started activity is
        // the favourites page; commit writes before MainActivity is built.
        preferences().edit().putString("favorite", favorites).putString("firstTime", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMyFavoriteManagement).performClick();
        // Each call replaces the field with a fresh activity, so a second open in one test rereads
        // the store from scratch.
        activity = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lvFavoriteList);
    }

    private View row(int position) {
        // Passing null asks the adapter to inflate a new row, so clicks on it go through the
        // listeners the adapter attaches at that position.
        return list().getAdapter().getView(position, null, list());
    }

    private void add(String food) {
        ((EditText) activity.findViewById(R.id.etFood)).setText(food);
        activity.findViewById(R.id.buttonAdd).performClick();
    }

    /**
     * Returns null if the click started nothing.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsOneRowPerFavoriteAndIsHiddenWhenEmpty() {
        // Two stored names give two rows in stored order, so row 1 holds the second name.
        open("寿司,米线");
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("米线", ((TextView) row(1).findViewById(R.id.tvFood2)).getText().toString());

        // An empty stored string counts as no favourites and leaves the list INVISIBLE rather than
        // GONE.
        open("");
        assertEquals(View.INVISIBLE, list().getVisibility());
    }

    @Test
    public void addStoresNewNamesAndRefusesEmptySeparatorsAndRepeats() {
        open("");
        // Empty input and a name with a comma are both refused with a toast, and the stored string
        // stays empty; a comma would split one name into two when the string is parsed.
        add("");
        assertEquals("请输入内容( ﾟωﾟ；)", ShadowToast.getTextOfLatestToast());
        add("寿,司");
        assertEquals("食物名请不要含有\"和,", ShadowToast.getTextOfLatestToast());
        assertEquals("", preferences().getString("favorite", ""));

        // The first name is stored alone with no separator, the list appears and the input field
        // is cleared.
        add("寿司");
        assertEquals("寿司", preferences().getString("favorite", ""));
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.etFood)).getText().toString());
        // Later names are appended after a comma.
        add("米线");
        assertEquals("寿司,米线", preferences().getString("favorite", ""));
        assertEquals(2, list().getAdapter().getCount());

        // A repeat is refused and the stored order and length are kept.
        add("寿司");
        assertEquals("这个食物已经添加过了(・ω・｀)", ShadowToast.getTextOfLatestToast());
        assertEquals("寿司,米线", preferences().getString("favorite", ""));
    }

    @Test
    public void deleteRemovesThatRowsFoodAndTheLastHidesTheList() {
        open("寿司,米线");
        // Deleting row 0 of "寿司,米线" leaves "米线"; deleting the last name stores an empty string and
        // hides the list again.
        row(0).findViewById(R.id.buttonDelete).performClick();
        assertEquals("米线", preferences().getString("favorite", ""));
        assertEquals(1, list().getAdapter().getCount());

        row(0).findViewById(R.id.buttonDelete).performClick();
        assertEquals("", preferences().getString("favorite", ""));
        assertEquals(View.INVISIBLE, list().getVisibility());
    }

    @Test
    public void backLeavesAndAgreementShowsItsText() {
        open("");
        // The agreement page shows its text and finishes on back; the back button finishes the
        // favourites page itself.
        Intent agreement = clickAndGetStarted(R.id.buttonUserAgreement);
        Activity shown = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        String text = ((TextView) shown.findViewById(R.id.tvAgreement)).getText().toString();
        assertTrue(text, text.contains("只保存在本应用在手机上的存储中"));
        shown.onBackPressed();
        assertTrue(shown.isFinishing());

        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testdm2OpensDmActivityWithItsLabel() {
        open("");
        // The title can only come from the manifest label, as DmActivity overrides nothing.
        Activity dm = Robolectric.buildActivity(DmActivity.class, clickAndGetStarted(R.id.buttonTestDm2)).setup().get();
        assertEquals("DM", dm.getTitle().toString());
        dm.onBackPressed();
        assertTrue(dm.isFinishing());
    }
}

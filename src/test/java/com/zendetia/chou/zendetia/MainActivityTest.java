/*
 * Robolectric tests of MainActivity, a random food picker. launch builds the activity and switches
 * it back to all-food mode, because that mode outlives a test. pick clicks start twice to begin
 * and stop a run, and finishRuns joins each MainActivity.RandomThread and idles the main looper so
 * the names they posted land in the views. The picked name then feeds the add-to-favourites, map,
 * takeout and recipe buttons, whose started intents are read from the shadow activity. install
 * fakes installed packages, and confirmDialog accepts the store dialog.
 */
package com.zendetia.chou.zendetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can pause and resume the activity to run its onPause and onResume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zendetia", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity in all-food mode; mode is static, so an earlier test may have left it switched. */
    private void launch() {
        // setup runs the whole start-up lifecycle, so the permission request and first-launch
        // check have already happened here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The mode label is the only visible sign of the static mode, and one click on the mode
        // button flips it back to all-food.
        if (text(R.id.tvMode).equals("当前为“我喜欢的”模式")) {
            click(R.id.buttonModeChange);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Lets each RandomThread end, then delivers the names it posted to the main looper. */
    private void finishRuns() throws InterruptedException {
        // Threads are found by type among all live threads. Each join waits at most 2 s, and the
        // assertion then fails rather than letting a run go on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MainActivity.RandomThread) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
        // Names are posted to the main looper and only reach the views once it is idled, so text
        // read before this may lag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a run, stops it and returns the food it stopped on. */
    private String pick() throws InterruptedException {
        // While a run is going, the start button shows the stop label and mode change is disabled;
        // the second click stops the run.
        click(R.id.buttonStart);
        assertEquals("就决定是你了！", text(R.id.buttonStart));
        assertFalse(activity.findViewById(R.id.buttonModeChange).isEnabled());
        click(R.id.buttonStart);
        finishRuns();
        // After a stop, the button offers another try and tvFood holds the last name posted.
        assertEquals("不想吃~换一个！", text(R.id.buttonStart));
        return text(R.id.tvFood);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void install(String packageName) {
        // The package gets a launcher activity matching MAIN and LAUNCHER, so a lookup of that
        // package's launch intent finds it.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Checks the dialog's title, then presses 确定 and returns what it started. */
    private Intent confirmDialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handling run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void launchHidesResultsRequestsPermissionsAndOpensAgreementOnlyOnce() {
        launch();
        // On first launch the agreement opens and firstTime becomes "1".
        assertEquals(UserAgreementActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", preferences().getString("firstTime", "0"));
        assertEquals("当前为“全随机”模式", text(R.id.tvMode));
        assertEquals("吃点什么呢？", text(R.id.tvFood));
        // Every result control stays hidden until a pick.
        for (int id : new int[]{R.id.buttonAddMyFavorite, R.id.imageLeft, R.id.imageMiddle, R.id.imageRight,
                R.id.buttonBaiduMap, R.id.buttonEleme, R.id.buttonDIY}) {
            assertEquals(View.INVISIBLE, visibility(id));
        }
        // Both permissions are requested in one call, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // On the second launch only the permission request is started; the agreement is skipped
        // because firstTime is "1".
        shadowOf(activity).clearNextStartedActivities();
        launch();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());
    }

    @Test
    public void randomPickStopsOnAFoodAndAnotherRunHidesTheResults() throws InterruptedException {
        launch();
        String food = pick();
        // A pick yields a real name, never empty or the prompt, and re-enables mode change.
        assertFalse(food.isEmpty() || food.equals("吃点什么呢？"));
        assertEquals(View.VISIBLE, visibility(R.id.buttonAddMyFavorite));
        assertEquals(View.VISIBLE, visibility(R.id.buttonDIY));
        assertTrue(activity.findViewById(R.id.buttonModeChange).isEnabled());

        // Starting another run hides the result buttons at once; stopping it keeps its thread from
        // outliving the test.
        click(R.id.buttonStart);
        assertEquals("就决定是你了！", text(R.id.buttonStart));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonDIY));
        click(R.id.buttonStart);
        finishRuns();
    }

    @Test
    public void favoritesModePicksOnlyFavoritesAndNeedsSome() throws InterruptedException {
        launch();
        click(R.id.buttonModeChange);
        assertEquals("当前为“我喜欢的”模式", text(R.id.tvMode));
        assertEquals("进入“全随机”模式", text(R.id.buttonModeChange));
        // With no favourites stored, start only shows a toast and the button keeps its idle label,
        // so no run begins.
        click(R.id.buttonStart);
        assertEquals("您还没有添加任何喜欢的内容哦(*ﾉ∀ﾉ)", ShadowToast.getTextOfLatestToast());
        assertEquals("点我！点我！", text(R.id.buttonStart));

        preferences().edit().putString("favorite", "寿司,米线").commit();
        // Favourites are reread on resume, so pause and resume pick up the seeded string.
        controller.pause().resume();
        String food = pick();
        assertTrue(food, food.equals("寿司") || food.equals("米线"));
        // In favourites mode the add button stays hidden, since the name already is a favourite.
        assertEquals(View.INVISIBLE, visibility(R.id.buttonAddMyFavorite));
        assertEquals(View.VISIBLE, visibility(R.id.buttonBaiduMap));

        // Switching back resets the button label and food prompt and hides the results again.
        click(R.id.buttonModeChange);
        assertEquals("当前为“全随机”模式", text(R.id.tvMode));
        assertEquals("点我！点我！", text(R.id.buttonStart));
        assertEquals("吃点什么呢？", text(R.id.tvFood));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonBaiduMap));
    }

    @Test
    public void addToFavoritesStoresFirstAloneJoinsLaterOnesAndRefusesRepeats() throws InterruptedException {
        launch();
        String food = pick();
        click(R.id.buttonAddMyFavorite);
        assertEquals(food, preferences().getString("favorite", ""));

        click(R.id.buttonAddMyFavorite);
        assertEquals("这个食物已经添加过了(・ω・｀)", ShadowToast.getTextOfLatestToast());
        assertEquals(food, preferences().getString("favorite", ""));

        ((TextView) activity.findViewById(R.id.tvFood)).setText("测试菜");
        click(R.id.buttonAddMyFavorite);
        assertEquals(food + ",测试菜", preferences().getString("favorite", ""));
    }

    @Test
    public void goOutToEatOpensBaiduMapNearbyOrOffersTheStore() throws InterruptedException {
        launch();
        // performClick works on hidden views, so this runs before any pick. Without the map app, a
        // dialog offers the store page for its package.
        click(R.id.buttonBaiduMap);
        assertEquals("market://details?id=com.baidu.BaiduMap", confirmDialog("未找到「百度地图」").getDataString());

        install("com.baidu.BaiduMap");
        String food = pick();
        click(R.id.buttonBaiduMap);
        // With the app installed, the query is the picked food with an empty center.
        assertEquals("baidumap://map/place/nearby?center=&query=" + food, nextStarted().getDataString());
    }

    @Test
    public void eatHereLaunchesTheFirstInstalledTakeoutAppOrOffersTheStore() {
        launch();
        // With no takeout app, the dialog offers the store page for one package.
        click(R.id.buttonEleme);
        assertEquals("market://details?id=me.ele", confirmDialog("未找到「饿了么」").getDataString());

        // Each newly installed package wins over those before it, so apps are checked in the order
        // me.ele, then com.baidu.lbs.waimai, then com.sankuai.meituan.takeoutnew.
        install("com.sankuai.meituan.takeoutnew");
        click(R.id.buttonEleme);
        assertEquals("com.sankuai.meituan.takeoutnew", nextStarted().getComponent().getPackageName());
        install("com.baidu.lbs.waimai");
        click(R.id.buttonEleme);
        assertEquals("com.baidu.lbs.waimai", nextStarted().getComponent().getPackageName());
        install("me.ele");
        click(R.id.buttonEleme);
        assertEquals("me.ele", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void cookByMyselfSearchesTheRecipe() throws InterruptedException {
        launch();
        String food = pick();
        click(R.id.buttonDIY);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The food is put into the search URL unencoded, followed by an encoded space and the
        // recipe word.
        assertEquals("https://www.baidu.com/s?wd=" + food + "%20做法", intent.getDataString());
    }

    @Test
    public void favoritePageOpensAndComingBackRereadsFavoritesAndLeavingStopsARun() throws InterruptedException {
        launch();
        // This drains the agreement intent so the next read is the favourites page.
        nextStarted();
        click(R.id.buttonMyFavoriteManagement);
        assertEquals(FavoriteActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Favourites mode is entered with none stored, then "寿司" is saved while paused and reread
        // on resume.
        click(R.id.buttonModeChange);
        controller.pause();
        preferences().edit().putString("favorite", "寿司").commit();
        controller.resume();

        click(R.id.buttonStart);
        // Pausing mid-run stops the run; with one favourite it can only stop on "寿司".
        controller.pause();
        finishRuns();
        assertEquals("寿司", text(R.id.tvFood));
    }

    @Test
    public void testdmOpensDmActivity() {
        launch();
        // This drains the agreement intent first.
        nextStarted();
        click(R.id.buttonTestDm);
        assertEquals(DmActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

/*
 * Robolectric tests that start MainActivity through the launcher intent and check its 34 rows,
 * each with a sound button, a star and a share icon. They cover playback through one media player,
 * saving and sharing a row's raw sound (including the write-permission request), the star list and
 * start counter kept in the preferences named stachujones, the rating dialog and the outbound
 * links. The tests read their results from three places: the shadow activity's queue of started
 * intents, the latest shown dialog and the stored preferences. Launches within one test share the
 * same Application, so stored values and installed packages carry over from one launch to the
 * next.
 */
package com.fenvevan.stachu.stachujones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rows run from 0 to 33. Row 0's view ids have no numeric suffix, and rows 1 to 33 end in
     * their number, as row() builds them.
     */
    private static final int ROWS = 34;

    /**
     * One Application per test, so preferences, granted permissions and shadow-installed packages
     * seen by a later launch() include those left by an earlier one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheHeaderEveryNamedRowAndTheLinksAndStoresAnEmptyFavouritesList() {
        MainActivity activity = launch();
        assertEquals(R.drawable.bar1, resourceOf((ImageView) activity.findViewById(R.id.imageView)));
        for (int row = 0; row < ROWS; row++) {
            assertEquals(name(row), ((Button) row(activity, "btnclick", row)).getText().toString());
            assertTrue(row(activity, "like", row).isShown());
            assertTrue(row(activity, "share", row).isShown());
        }
        for (int id : new int[] {R.id.button, R.id.button2, R.id.btn_facebook, R.id.btnclick47, R.id.privacy}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // favourites() splits on commas, and String.split drops trailing empty strings, so a
        // stored list with or without a final comma still gives 34 entries here.
        assertEquals(Collections.nCopies(ROWS, "0"), favourites());
        // licz counts starts; after exactly one launch it holds 1.
        assertEquals(1, prefs().getInt("licz", 0));
    }

    @Test
    public void aTapPlaysItsRowsSoundAndTheNextTapSwitchesTheOnePlayer() throws IOException {
        // Turns each raw resource's file descriptor into a key built from its start offset, so
        // each sound gets its own data source; assertPlaying rebuilds the same key to compare.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        // Every source reports a 300 ms duration and zero preparation delay, so preparing
        // completes at once and the player can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player shadow created. assertPlaying demands exactly one, so the second
        // tap must reuse the first player rather than create another.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = launch();

        // Row n plays stachu(n+1), so row 4 gives stachu5 and row 20 gives stachu21.
        row(activity, "btnclick", 4).performClick();
        assertPlaying(players, R.raw.stachu5);
        row(activity, "btnclick", 20).performClick();
        assertPlaying(players, R.raw.stachu21);
    }

    @Test
    public void aLongPressSavesTheRowsSoundOnlyWhenAsked() throws IOException {
        MainActivity activity = launch();
        row(activity, "btnclick", 5).performLongClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Czy chcesz zapisać", text(dialog, R.id.alertTitle));
        assertTrue(text(dialog, android.R.id.message).contains(name(5)));
        // The positive button confirms the save.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Without the write permission it is asked for, and nothing is written until it is granted.
        assertAskedToWrite(activity);
        assertFalse(external("stachu6.mp3").exists());
        // With the permission granted, the second long press writes stachu6.mp3 to the external
        // storage root, byte for byte equal to the raw resource.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(activity, "btnclick", 5).performLongClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(raw(R.raw.stachu6), bytes(new FileInputStream(external("stachu6.mp3"))));

        row(activity, "btnclick", 7).performLongClick();
        // Declining writes nothing, so no copy exists for row 7.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(external("stachu8.mp3").exists());
    }

    @Test
    public void sharingToAnotherAppHandsOverAStreamWithTheRowsSound() throws IOException {
        MainActivity activity = launch();
        row(activity, "share", 3).performClick();
        // In the share dialog the negative button is the send-to-another-app choice. Without the
        // permission, no chooser is started and no copy is made.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertAskedToWrite(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(external("stachu4.mp3").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On the default SDK the stream is a content URI under the app's provider authority,
        // readable through the content resolver.
        Uri stream = shareToAnotherApp(activity, 3);
        assertEquals("com.fenvevan.stachu.stachujones.provider", stream.getAuthority());
        assertArrayEquals(raw(R.raw.stachu4), bytes(app.getContentResolver().openInputStream(stream)));

        // Below Android 7 the code shares a file URI of the copy instead.
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 23 takes the below-7 branch; the finally block puts the real value
        // back even if sharing throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            stream = shareToAnotherApp(activity, 9);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("file", stream.getScheme());
        // The file URI points at the copy in external storage: row 9 gives stachu10.mp3.
        assertEquals(external("stachu10.mp3"), new File(stream.getPath()));
        assertArrayEquals(raw(R.raw.stachu10), bytes(new FileInputStream(stream.getPath())));
    }

    @Test
    public void messengerGetsTheSoundsResourceUriOrTheUserIsAskedToInstallIt() {
        MainActivity activity = launch();
        row(activity, "share", 2).performClick();
        // The positive button sends through the app with package com.facebook.orca. While that
        // package is missing, only a toast appears and nothing is started for result.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Najpierw zainstaluj messengera!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Adds a package with this name to the shadow package manager, which is all the activity's
        // check then finds.
        install("com.facebook.orca");
        row(activity, "share", 12).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, sent.requestCode);
        assertEquals("com.facebook.orca", sent.intent.getPackage());
        assertEquals("audio/mpeg", sent.intent.getType());
        // Row 12 sends stachu13 as an android.resource URI holding the numeric resource id, with
        // no copy and no permission granted in this test.
        assertEquals(Uri.parse("android.resource://com.fenvevan.stachu.stachujones/raw/" + R.raw.stachu13),
                sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aStarIsStoredKeptOverARestartAndUnstarringHidesItsRowInFavourites() {
        MainActivity activity = launch();
        // Starring row 6 stores "1" at index 6 and swaps the icon to the lit star.
        row(activity, "like", 6).performClick();
        assertEquals("1", favourites().get(6));
        assertEquals(android.R.drawable.btn_star_big_on, resourceOf((ImageView) row(activity, "like", 6)));

        // A new launch reads the stored list back: row 6 is lit and row 5 is not.
        activity = launch();
        assertEquals(android.R.drawable.btn_star_big_on, resourceOf((ImageView) row(activity, "like", 6)));
        assertEquals(android.R.drawable.btn_star_big_off, resourceOf((ImageView) row(activity, "like", 5)));
        // button2 switches to the favourites view. Unstarring the only starred row there stores
        // "0" and leaves no row shown.
        activity.findViewById(R.id.button2).performClick();
        row(activity, "like", 6).performClick();
        assertEquals("0", favourites().get(6));
        assertRowsShown(activity);
    }

    @Test
    public void favouritesShowOnlyStarredRowsOrTheEmptyTextAndAllShowsEveryRow() {
        MainActivity activity = launch();
        TextView none = activity.findViewById(R.id.niemanic);
        // With no stars, the favourites view shows the bar2 header and the niemanic text, and
        // hides every row.
        activity.findViewById(R.id.button2).performClick();
        assertEquals(R.drawable.bar2, resourceOf((ImageView) activity.findViewById(R.id.imageView)));
        assertTrue(none.isShown());
        assertRowsShown(activity);

        // button returns to the full list with the bar1 header and shows all 34 rows.
        activity.findViewById(R.id.button).performClick();
        assertEquals(R.drawable.bar1, resourceOf((ImageView) activity.findViewById(R.id.imageView)));
        assertFalse(none.isShown());
        assertRowsShown(activity, IntStream.range(0, ROWS).toArray());

        row(activity, "like", 8).performClick();
        // Row 33 is the last row, so the favourites filter is checked up to the end of the range.
        row(activity, "like", 33).performClick();
        activity.findViewById(R.id.button2).performClick();
        assertFalse(none.isShown());
        assertRowsShown(activity, 8, 33);
    }

    @Test
    public void onlyTheThirdStartAsksForARating() {
        // The first two starts show no dialog; latestDialog() returns null when none has been
        // shown.
        launch();
        launch();
        assertNull(latestDialog());
        MainActivity third = launch();
        AlertDialog dialog = latestDialog();
        assertEquals("Oceń nas przyjacielu!", text(dialog, R.id.alertTitle));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Accepting opens the store page for the app's own package.
        Intent market = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.fenvevan.stachu.stachujones"), market.getData());
        // A fourth start shows no new dialog: the latest dialog is still the third start's.
        launch();
        assertSame(dialog, latestDialog());

        // Setting licz back to 2 makes the next launch count as the third start again. Declining
        // closes the dialog without starting anything.
        prefs().edit().putInt("licz", 2).commit();
        MainActivity again = launch();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void facebookOpensTheAppsPageWhenItIsInstalledElseTheWebPage() {
        MainActivity activity = launch();
        // Without the package com.facebook.katana the button opens an https page; once that
        // package is installed it opens an fb: address instead.
        assertEquals("https", linkOf(activity, R.id.btn_facebook).getScheme());
        install("com.facebook.katana");
        assertEquals("fb", linkOf(activity, R.id.btn_facebook).getScheme());
    }

    @Test
    public void youTubeAndPrivacyOpenTheirPages() {
        MainActivity activity = launch();
        assertEquals(Uri.parse("https://www.youtube.com/user/examplechannel/videos"), linkOf(activity, R.id.btnclick47));
        assertEquals(Uri.parse("http://privacy.example/policy"), linkOf(activity, R.id.privacy));
    }

    @Test
    public void theBackKeyClosesTheActivity() {
        MainActivity activity = launch();
        // Both key events are sent because Activity acts on the back key only when it is released
        // after a tracked press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUpgradeWith33EntriesGainsOneEntryOnceAndKeepsItsStars() {
        // As the first start writes it (no trailing comma) and as a star toggle writes it.
        for (String old : new String[] {"0,1" + ",0".repeat(31), "0,1" + ",0".repeat(31) + ","}) {
            // Imitates an older install: the preferences are cleared, then pierw is set and a
            // 33-entry list is stored with row 1 starred. "0,1" followed by 31 more ",0" gives 33
            // entries.
            prefs().edit().clear().putBoolean("pierw", true).putString("tabList", old).commit();
            List<String> expected = new ArrayList<>(Collections.nCopies(ROWS, "0"));
            expected.set(1, "1");
            launch();
            // The first launch must add a 34th "0" and keep row 1 starred. The old string is the
            // failure message, so a failure shows which stored form went wrong.
            assertEquals(old, expected, favourites());
            MainActivity activity = launch();
            // A second launch must not add another entry.
            assertEquals(old, expected, favourites());
            activity.findViewById(R.id.button2).performClick();
            assertRowsShown(activity, 1);
        }
    }

    /** Starts MainActivity as the launcher does: through the package's MAIN/LAUNCHER entry. */
    private MainActivity launch() {
        // Resolves the MAIN/LAUNCHER entry from the manifest, so a change of launcher activity
        // fails here first.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so views are attached and
        // isShown() gives real answers.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private SharedPreferences prefs() {
        // The preferences the assertions read: tabList for stars, licz for starts.
        return app.getSharedPreferences("stachujones", Context.MODE_PRIVATE);
    }

    private static AlertDialog latestDialog() {
        // Returns null when no dialog has been shown yet, as the rating test relies on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // AlertDialog delivers button clicks and dismissal through a main-looper message, so the
        // looper is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row N's view: prefix alone for N = 0, else prefix and N. */
    private static View row(MainActivity activity, String prefix, int row) {
        // Row 0 with "like" looks up id like, and row 6 looks up like6. A missing name gives
        // identifier 0, so findViewById returns null and the caller fails.
        return activity.findViewById(activity.getResources().getIdentifier(
                prefix + (row == 0 ? "" : row), "id", activity.getPackageName()));
    }

    /** Row N's sound name: string btnclick for N = 0, else btnclick01 … btnclick33. */
    private String name(int row) {
        // Row 0 reads string btnclick, row 5 reads btnclick05 and row 12 reads btnclick12.
        return app.getString(app.getResources().getIdentifier(
                row == 0 ? "btnclick" : String.format("btnclick%02d", row), "string", app.getPackageName()));
    }

    /** Checks that exactly the given rows show their sound button, star and share icon. */
    private static void assertRowsShown(MainActivity activity, int... shown) {
        List<Integer> rows = new ArrayList<>();
        for (int row : shown) {
            rows.add(row);
        }
        for (int row = 0; row < ROWS; row++) {
            for (String prefix : new String[] {"btnclick", "like", "share"}) {
                // The message, such as "like6", names the view that differs.
                assertEquals(prefix + row, rows.contains(row), row(activity, prefix, row).isShown());
            }
        }
    }

    private List<String> favourites() {
        // With no stored list, the default "" splits into one empty entry, so any check of 34
        // entries fails.
        return Arrays.asList(prefs().getString("tabList", "").split(","));
    }

    private Uri shareToAnotherApp(MainActivity activity, int row) {
        row(activity, "share", row).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Wybierz opcję do wysłania", text(dialog, R.id.alertTitle));
        assertTrue(text(dialog, android.R.id.message).contains(name(row)));
        // The negative button picks another app. The chooser wraps an ACTION_SEND intent, and its
        // stream extra is returned.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // getNextStartedActivity removes the intent it returns, so each started intent is checked
        // once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Wyślij dźwięk", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private void assertPlaying(List<ShadowMediaPlayer> players, int sound) throws IOException {
        assertEquals(1, players.size());
        try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(sound)) {
            // The expected source is the key that the transform in the playback test builds from
            // this resource's offset.
            assertEquals(DataSource.toDataSource("offset " + fd.getStartOffset()), players.get(0).getDataSource());
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /** Checks that the write permission was asked for, the request being the one activity started. */
    private static void assertAskedToWrite(MainActivity activity) {
        // Consumes the permission-request intent from the queue, so later checks see only what the
        // activity started after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** Taps the button and returns the address of the page that it opens. */
    private static Uri linkOf(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Pops the intent that the click started; the click must start a view intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData();
    }

    private static int resourceOf(ImageView image) {
        // Gives the resource id the drawable was inflated from, which lets the tests compare
        // header and star images.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static File external(String name) {
        // Paths at the external storage root, where saves and below-7 shares put copies.
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private byte[] raw(int sound) throws IOException {
        return bytes(app.getResources().openRawResource(sound));
    }

    private static byte[] bytes(InputStream in) throws IOException {
        // Closes the given stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private void install(String packageName) {
        // Only the package name is filled in, which is enough for the install checks these tests
        // reach.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}

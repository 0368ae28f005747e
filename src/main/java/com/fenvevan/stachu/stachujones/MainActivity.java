/*
 * Runs a soundboard screen in which 34 rows each pair a sound button, a star icon and a share
 * icon, matched by index across the three id arrays and the raw sounds stachu1 to stachu34. A tap
 * plays the row's sound through one shared MediaPlayer. A long tap offers to copy the sound to
 * external storage, and the share icon offers a send through the package com.facebook.orca or a
 * generic share to any app. Stars toggle favourites, kept in the SharedPreferences file
 * "stachujones" under "tabList" as a comma-separated string of "0"/"1" flags indexed like the
 * arrays, beside a launch counter and one-time setup flags. onCreate runs the migration, counter
 * and first-run setup before reading that list to draw the stars and wiring every listener.
 */
package com.fenvevan.stachu.stachujones;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.b.b;
import com.facebook.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {
    /**
     * Raw resource id of the sound last tapped; the setup loops in onCreate also assign it.
     */
    int currentSoundRes;
    /**
     * 1-based sound number (stachu<n>) picked by the last long tap, kept in a field because the
     * save dialog's button runs later and reads it only then.
     */
    int saveSoundIndex;
    /**
     * 1-based sound number picked by the last share-icon tap, read by the dialog buttons when
     * pressed and handed to either share method.
     */
    int shareSoundIndex;
    /**
     * True while the favourites filter is on; toggleFavorite reads it to hide a row as soon as its
     * star is cleared.
     */
    boolean showingFavorites = false;
    // The one player that every sound button uses, released when the activity is destroyed.
    MediaPlayer player;
    /**
     * 34 star icon ids; index i here, in shareButtonIds and soundButtonIds, and entry i of tabList
     * all belong to the same sound, stachu<i+1>.
     */
    final int[] likeButtonIds = {R.id.like, R.id.like1,R.id.like2,R.id.like3, R.id.like4, R.id.like5, R.id.like6, R.id.like7, R.id.like8, R.id.like9, R.id.like10, R.id.like11, R.id.like12, R.id.like13, R.id.like14, R.id.like15, R.id.like16, R.id.like17, R.id.like18, R.id.like19, R.id.like20, R.id.like21, R.id.like22, R.id.like23, R.id.like24, R.id.like25, R.id.like26, R.id.like27, R.id.like28, R.id.like29, R.id.like30, R.id.like31, R.id.like32, R.id.like33};
    /**
     * Share icon ids in the same row order as likeButtonIds.
     */
    final int[] shareButtonIds = {R.id.share, R.id.share1,R.id.share2,R.id.share3, R.id.share4, R.id.share5, R.id.share6, R.id.share7, R.id.share8, R.id.share9, R.id.share10, R.id.share11, R.id.share12, R.id.share13, R.id.share14, R.id.share15, R.id.share16, R.id.share17, R.id.share18, R.id.share19, R.id.share20, R.id.share21, R.id.share22, R.id.share23, R.id.share24, R.id.share25, R.id.share26, R.id.share27, R.id.share28, R.id.share29, R.id.share30, R.id.share31, R.id.share32, R.id.share33};
    /**
     * Sound button ids in row order; the tap and long-tap listeners find the row by scanning this
     * array for the clicked view's id.
     */
    final int[] soundButtonIds = { R.id.btnclick, R.id.btnclick1,R.id.btnclick2,R.id.btnclick3, R.id.btnclick4, R.id.btnclick5, R.id.btnclick6, R.id.btnclick7, R.id.btnclick8, R.id.btnclick9, R.id.btnclick10, R.id.btnclick11, R.id.btnclick12, R.id.btnclick13, R.id.btnclick14, R.id.btnclick15, R.id.btnclick16, R.id.btnclick17, R.id.btnclick18, R.id.btnclick19, R.id.btnclick20, R.id.btnclick21, R.id.btnclick22, R.id.btnclick23, R.id.btnclick24, R.id.btnclick25, R.id.btnclick26, R.id.btnclick27, R.id.btnclick28, R.id.btnclick29, R.id.btnclick30, R.id.btnclick31, R.id.btnclick32, R.id.btnclick33};




    // Sprawdza, czy fejsbuk jest zainstalowany
    // Jeśli tak, otwiera konkretnie apke, jak nie, to stronę
    public static Intent createFacebookIntent(Context context) {
        try
        {
            // getPackageInfo throws when the package is absent, so reaching the return means it is
            // installed; any exception, not only the not-found one, falls back to the web page.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/000000000000000"));
        }
        catch (Exception e)
        {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/examplepage/"));
        }

    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // Only NameNotFoundException counts as not installed; GET_ACTIVITIES merely asks for
            // the activity list as well, which is not used.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    // Funkcja do otwierania strony apki na sklepie google
    public void openMarketPage() {
        String appPackageName = getApplicationContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses this app's own package name so the store opens this app's details page; the market:
        // scheme needs a store app to handle it.
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        startActivity(intent);
    }

    // Saving and sharing copy a sound to external storage, which needs the write permission.
    // Returns true when it is granted; else asks for it and returns false, and the user saves or
    // shares again once it is granted.
    private boolean checkWritePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1; the user's answer arrives asynchronously, after this method has already
        // returned.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
        return false;
    }

    // Funkcja do wysyłania dzwieków przez chooser - dla androidów do wersji 23
    public void shareSoundViaChooser(int i) {
        // Without the write permission nothing is written or shared.
        if (!checkWritePermission()) {
            return;
        }
        // Sound number i is found by name as raw resource stachu<i>; for i = 6 the source is
        // stachu6 and the copy stachu6.mp3.
        String fileName = "stachu"+i;
        try (InputStream in = getResources().openRawResource(getResources().getIdentifier(fileName,
                    "raw", getPackageName()));

            // Writes stachu<i>.mp3 to the root of external storage, replacing any file of that
            // name. Both streams are closed whether the copy ends or fails.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "stachu"+i+".mp3"))) {
            byte[] buff = new byte[1024];
            int read = 0;

            // read returns -1 at the end of the stream, ending the loop, and each pass writes only
            // the bytes actually read.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            // A failed copy is logged, and nothing is shared.
            e.printStackTrace();
            return;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ Environment.getExternalStorageDirectory()+ "/stachu"+i+".mp3"));
        // The wildcard type lets the chooser list any app that accepts a stream.
        sharingIntent.setType("*/*");
        startActivity(Intent.createChooser(sharingIntent, "Wyślij dźwięk"));
    }

    /**
     * Wires the two filter buttons: button2 switches to favourites and button back to all rows,
     * each also swapping the header image between bar2 and bar1.
     */
    public void setupFilterButtons() {


        Button b2 = (Button)findViewById(R.id.button2);
        b2.setOnClickListener(
                new Button.OnClickListener(){
                    public void onClick(View v) {
                        Log.d("filo kliknelo", " 2");
                        showingFavorites = true;


                        SharedPreferences sharedPref = getSharedPreferences("stachujones",
                                MODE_PRIVATE);
                        String tablist = sharedPref.getString("tabList","");
                        ImageView image = (ImageView) findViewById(R.id.imageView);
                        image.setImageResource(R.drawable.bar2);


                        // split drops the trailing empty string left by a trailing comma, so
                        // "0,1," gives two entries; the loop below reads one entry for each of the
                        // 34 rows.
                        String[] myStringArray = tablist.split(",");

                        boolean noFavorites = true;
                        // Starred rows are skipped and finding any one clears noFavorites; every
                        // other row is hidden, and nothing here shows a row again, which is left
                        // to the other button.
                        for (int i = 0; i < likeButtonIds.length; i++) {
                            if (myStringArray[i].equals("1")) {
                                noFavorites = false;
                                continue;
                            }
                            ImageView likeButton = (ImageView) findViewById(likeButtonIds[i]);
                            ImageView shareButton = (ImageView) findViewById(shareButtonIds[i]);
                            Button soundButton = (Button) findViewById(soundButtonIds[i]);
                            likeButton.setVisibility(View.GONE);
                            shareButton.setVisibility(View.GONE);
                            soundButton.setVisibility(View.GONE);

                        }
                        // With no starred row every row is hidden, so the niemanic view is shown
                        // in their place.
                        if (noFavorites) {
                            TextView textView = (TextView) findViewById(R.id.niemanic);
                            textView.setVisibility(View.VISIBLE);
                        }


                    }
                }
        );


        Button b = (Button)findViewById(R.id.button);
        b.setOnClickListener(
                new Button.OnClickListener(){
                    public void onClick(View v) {
                        showingFavorites = false;
                        Log.d("filo kliknelo", " 1");
                        ImageView image = (ImageView) findViewById(R.id.imageView);
                        image.setImageResource(R.drawable.bar1);
                        // Makes every row visible again, undoing any hiding done by the favourites
                        // filter or by toggleFavorite.
                        for (int i = 0; i < likeButtonIds.length; i++) {
                            ImageView likeButton = (ImageView) findViewById(likeButtonIds[i]);
                            ImageView shareButton = (ImageView) findViewById(shareButtonIds[i]);
                            Button soundButton = (Button) findViewById(soundButtonIds[i]);
                            likeButton.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.VISIBLE);
                            soundButton.setVisibility(View.VISIBLE);
                        }
                        TextView textView = (TextView) findViewById(R.id.niemanic);
                        textView.setVisibility(View.GONE);
                    }

                }
        );


    }

    // Funkcja do androida od 24 w górę
    public void shareSoundViaFileProvider(int i) {
        // Without the write permission nothing is written or shared.
        if (!checkWritePermission()) {
            return;
        }
        // Same copy to stachu<i>.mp3 in the storage root as the chooser path; a failed copy is
        // only logged and nothing is shared.
        String fileName = "stachu"+i;
        try (InputStream in = getResources().openRawResource(getResources().getIdentifier(fileName,
                    "raw", getPackageName()));

            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "stachu"+i+".mp3"))) {
            byte[] buff = new byte[1024];
            int read = 0;

            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            // A failed copy is logged, and nothing is shared.
            e.printStackTrace();
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        File rawFolder = Environment.getExternalStorageDirectory();
        File newFile = new File(rawFolder, "stachu"+i+".mp3");
        Uri contentUri = FileProvider.getUriForFile(this, "com.fenvevan.stachu.stachujones.provider", newFile);
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        share.setType("*/*");
        // Gives the receiving app temporary read access to the content URI; without it the
        // receiver cannot open the file.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Wyślij dźwięk"));
    }

    /**
     * Counts activity creations in "licz", starting from 0 when absent; commit writes
     * synchronously, so the stored count is updated before the check.
     */
    public void countLaunch() {
        SharedPreferences sharedPref = getSharedPreferences("stachujones",
                MODE_PRIVATE);
        int licz = sharedPref.getInt("licz",0);
        licz = licz + 1;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("licz", licz);
        editor.commit();
        // Equality, not a threshold: the dialog appears only on the third creation (counts 1, 2,
        // 3) and not again as the count keeps rising.
        if (licz == 3) {
           showRatingDialog();
        }
    }

    /**
     * Flips entry i of tabList between "1" and "0", updates the star and stores the list back; i
     * is the row index 0 to 33, not the 1-based sound number.
     */
    public void toggleFavorite(int i) {
        SharedPreferences sharedPref = getSharedPreferences("stachujones",
                MODE_PRIVATE);
        String tablist = sharedPref.getString("tabList","");
        String[] myStringArray = tablist.split(",");
        // Anything other than "1", an empty entry included, counts as not starred and becomes "1".
        if (myStringArray[i].equals("1")) {
            myStringArray[i] = "0";
            ImageView likeButton = (ImageView) findViewById(likeButtonIds[i]);
            likeButton.setImageResource(android.R.drawable.btn_star_big_off);
            // In the favourites view an unstarred row is hidden at once; a newly starred row needs
            // no change, since it is already visible to be clicked.
            if (showingFavorites) {
                ImageView shareButton = (ImageView) findViewById(shareButtonIds[i]);
                Button soundButton = (Button) findViewById(soundButtonIds[i]);
                likeButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.GONE);
            }
        } else {
            myStringArray[i] = "1";
            ImageView likeButton = (ImageView) findViewById(likeButtonIds[i]);
            likeButton.setImageResource(android.R.drawable.btn_star_big_on);
        }


        // Rebuilds the list with a comma after every entry, so toggling index 1 of "0,0,0" stores
        // "0,1,0,"; split drops that trailing comma again on the next read.
        StringBuilder sb = new StringBuilder();
        for (int w = 0; w < myStringArray.length; w++) {
            sb.append(myStringArray[w]);
            sb.append(",");
        }
        Log.d("filo tablist", " " + sb.toString() );
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("tabList", sb.toString());
        editor.commit();
    }

    public void setupLikeListeners() {
        // One shared listener serves all 34 stars and finds the row by comparing the clicked id
        // with each entry of likeButtonIds.
        View.OnClickListener likeListener = new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("click", "");
                for(int i = 0; i<likeButtonIds.length;++i ) {
                    if (v.getId() == likeButtonIds[i]) {
                        toggleFavorite(i);
                    }
                }
            }
        };

        for (int i = 0; i < likeButtonIds.length; i++) {
            ImageView likeButton = (ImageView) findViewById(likeButtonIds[i]);
            likeButton.setOnClickListener(likeListener);
        }
    }


    public void appendTabListEntry() {
        SharedPreferences sharedPref = getSharedPreferences("stachujones",
                MODE_PRIVATE);
        String tablist = sharedPref.getString("tabList", "");
        // A toggle stores the list with a trailing comma, the first start without one; either way
        // exactly one entry is added. A list of 33 entries such as "0,1,...,0," or "0,1,...,0"
        // becomes 34 entries. An empty list becomes "0,".
        tablist = tablist + (tablist.isEmpty() || tablist.endsWith(",") ? "0" : ",0");
        // Splitting and rejoining leaves the stored form ending in a comma, the same shape
        // toggleFavorite writes.
        String[] myStringArray = tablist.split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < myStringArray.length; i++) {
            sb.append(myStringArray[i]);
            sb.append(",");
        }
        Log.d("filo tablist", " " + sb.toString() );
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("tabList", sb.toString());
        editor.commit();
    }

    /**
     * Runs appendTabListEntry once per install, guarded by the "update3" flag, which is set only
     * after the append has been committed.
     */
    public void runTabListMigration() {
        SharedPreferences sharedPref = getSharedPreferences("stachujones",
                MODE_PRIVATE);
        Boolean update3 = sharedPref.getBoolean("update3", false);
        Log.d("filo ktoralitera", " " + update3);
        if (!update3) {
            // On a fresh install tabList is still empty here, so this stores "0,", which
            // initTabListOnFirstRun replaces right after; where "pierw" is already set, it grows
            // the existing list by one entry.
            appendTabListEntry();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("update3",true);
            editor.commit();
        }
    }

    /**
     * Writes an all-zero tabList the first time the "pierw" flag is missing, then sets the flag in
     * a second commit; if the process stops between the two, the list is simply written again on
     * the next start.
     */
    public void initTabListOnFirstRun() {
        SharedPreferences sharedPref = getSharedPreferences("stachujones",
                MODE_PRIVATE);
        Boolean pierw = sharedPref.getBoolean("pierw", false);
        Log.d("filo ktoralitera", " " + pierw);
        if (!pierw) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("tabList", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
            editor.commit();

            SharedPreferences.Editor editor2 = sharedPref.edit();
            editor2.putBoolean("pierw",true);
            editor2.commit();
        }

    }
    // Funkcja do generowania okna dialogowego na ocenę apki
    public void showRatingDialog() {
        // Cancelable dialog: the positive button opens the store page through openMarketPage, the
        // negative one just closes it.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);

        builder1.setTitle("Oceń nas przyjacielu!");
        builder1.setMessage("Podobała Ci się ta aplikacja? Oceń ją! \nTo wiele dla nas znaczy.");
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Oceń apke",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openMarketPage();
                    }
                });

        builder1.setNegativeButton(
                "Wróć",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate; it cannot be used after this.
        player.release();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h.a(getApplicationContext());
        setContentView(R.layout.activity_main);
        // Makes the hardware volume keys adjust the music stream, which the sound player plays on,
        // while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Log.d("filo odpalilo", " " );
        // Order matters: the migration runs before the first-run setup, and both must finish
        // before tabList is read for the stars further down.
        runTabListMigration();
        Log.d("filo odpalilo", " 1" );
        countLaunch();
        Log.d("filo odpalilo", "2" );
        initTabListOnFirstRun();
        Log.d("filo odpalilo", " 3" );
        setupFilterButtons();
        Log.d("filo odpalilo", " 4" );
        // Created before any listener that uses it is attached, and shared by every sound button.
        player = new MediaPlayer();
        final Resources resources = getResources();
        Button facebookbtn = (Button) findViewById(R.id.btn_facebook);
        facebookbtn.setOnClickListener(new Button.OnClickListener(){

            public void onClick(View v) {
                Intent intent = createFacebookIntent(MainActivity.this);
                startActivity(intent);
            }
        });

        Button youtubebtn = (Button) findViewById(R.id.btnclick47);
        youtubebtn.setOnClickListener(new Button.OnClickListener(){

            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplechannel/videos"));
                startActivity(intent);
            }
        });


        Button privacybtn = (Button) findViewById(R.id.privacy);
        privacybtn.setOnClickListener(new Button.OnClickListener(){

            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/policy"));
                startActivity(intent);
            }
        });

        // Raw sounds in row order: soundIds[i] is stachu<i+1>, the same file the save and share
        // paths find by name.
        final int[] soundIds = { R.raw.stachu1, R.raw.stachu2, R.raw.stachu3, R.raw.stachu4, R.raw.stachu5, R.raw.stachu6, R.raw.stachu7, R.raw.stachu8, R.raw.stachu9, R.raw.stachu10, R.raw.stachu11, R.raw.stachu12, R.raw.stachu13, R.raw.stachu14, R.raw.stachu15, R.raw.stachu16, R.raw.stachu17, R.raw.stachu18, R.raw.stachu19, R.raw.stachu20,  R.raw.stachu21, R.raw.stachu22, R.raw.stachu23, R.raw.stachu24, R.raw.stachu25, R.raw.stachu26, R.raw.stachu27, R.raw.stachu28, R.raw.stachu29, R.raw.stachu30, R.raw.stachu31, R.raw.stachu32, R.raw.stachu33,R.raw.stachu34};
        Log.d("filo odpalilo", "soundsid");
        // Setup the LONG CLICK listeners for all the buttons
        // Used to SAVE the sounds to the users storage
        View.OnLongClickListener saveListener = new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                // Linear search over the 34 ids to turn the pressed view into its row index.
                for(int i = 0; i<soundButtonIds.length;++i ) {
                    if (v.getId() == soundButtonIds[i]) {
                        // Stored 1-based, so row 0 saves stachu1.
                        saveSoundIndex = i+1;

                        // Builds the string resource name of the row title: row 0 uses "btnclick",
                        // rows 1 to 9 a zero-padded number (row 5 gives "btnclick05"), later rows
                        // the plain number (row 12 gives "btnclick12").
                        String outputButtonSoundName = (i < 10 ? "btnclick0" : "btnclick") + i;
                        if (i == 0) {
                            outputButtonSoundName = "btnclick";
                        }

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                        String buttonText = getString(
                                getResources().getIdentifier(outputButtonSoundName, "string", getPackageName())
                        );

                        builder1.setTitle("Czy chcesz zapisać");
                        builder1.setMessage("dźwięk o nazwie: \""+buttonText+"\" w pamięci swojego telefonu?");
                        builder1.setCancelable(true);

                        builder1.setPositiveButton(
                                "Zapisz",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Without the write permission nothing is written.
                                        if (!checkWritePermission()) {
                                            return;
                                        }
                                        // Reads saveSoundIndex when Zapisz is pressed; the copy
                                        // lands at stachu<n>.mp3 in the storage root, overwriting
                                        // any earlier copy.
                                        String fileName = "stachu"+saveSoundIndex;
                                        try (InputStream in = getResources().openRawResource(getResources().getIdentifier(fileName,
                                                    "raw", getPackageName()));

                                            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "stachu"+saveSoundIndex+".mp3"))) {
                                            byte[] buff = new byte[1024];
                                            int read = 0;

                                            while ((read = in.read(buff)) > 0) {
                                                out.write(buff, 0, read);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // Only a failure is reported; a successful save shows
                                            // nothing.
                                            Toast.makeText(getApplicationContext(), "Nie udało się zapisać dźwięku!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                        builder1.setNegativeButton(
                                "Wróć do aplikacji",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                }
                // Returning true consumes the long press, so the tap listener does not also play
                // the sound.
                return true;
            }
        };

        // Setup the listeners for all the buttons
        View.OnClickListener buttonListener = new View.OnClickListener() {

            public void onClick(View v) {

                for(int i = 0; i<soundButtonIds.length;++i ) {
                    if (v.getId() == soundButtonIds[i]) {
                        currentSoundRes = soundIds[i];

                        // The raw sound is a slice of the package file, so the descriptor's offset
                        // and length pick out just that sound.
                        AssetFileDescriptor afd = resources.openRawResourceFd( soundIds[i] );
                        // reset returns the player to its idle state so a new source can be set,
                        // cutting off any sound still playing.
                        player.reset();
                        try {
                            player.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
                            // The player keeps its own copy of the descriptor.
                            afd.close();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Synchronous prepare: it blocks the UI thread until the sound is
                            // ready to start.
                            player.prepare();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        player.start();
                        // Ids are unique, so the search stops at the first match.
                        break;
                    }
                }
            }
        };

        for (int i = 0; i < soundButtonIds.length; i++) {
            Button b_sound = (Button) findViewById(soundButtonIds[i]);
            registerForContextMenu( b_sound );
            b_sound.setOnClickListener(buttonListener);
            if(b_sound != null)
                currentSoundRes = soundIds[i];
        }
        Log.d("filo odpalilo", "dziala" );

        SharedPreferences sharedPref = getSharedPreferences("stachujones",
                MODE_PRIVATE);
        String tablist = sharedPref.getString("tabList","");

        String[] myStringArray = tablist.split(",");

        // Restores every star from the stored flags: "1" shows the filled star, anything else the
        // empty one.
        for (int i = 0; i < myStringArray.length; i++) {
            ImageView likeButton;

            if (myStringArray[i].equals("1")) {
                likeButton = (ImageView) findViewById(likeButtonIds[i]);
                likeButton.setImageResource(android.R.drawable.btn_star_big_on);
                continue;
            }
            likeButton = (ImageView) findViewById(likeButtonIds[i]);
            likeButton.setImageResource(android.R.drawable.btn_star_big_off);
        }

        Log.d("filo odpalilo", "dziala2" );

        View.OnClickListener shareListener = new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("click", "");
                for(int i = 0; i<shareButtonIds.length;++i ) {

                    if (v.getId() == shareButtonIds[i]) {

                        Log.d("i==", "" + i);

                        // Stored 1-based, so row 0 shares stachu1.
                        shareSoundIndex = i+1;

                        // Stworzenie stringa z zasobów z odpowieim dźwiękiem
                        String outputButtonSoundName = i==0 ? "btnclick" : (i < 10 ? "btnclick0" : "btnclick") + i;
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                        String buttonText = getString(
                                getResources().getIdentifier(outputButtonSoundName, "string", getPackageName())
                        );

                        builder1.setTitle("Wybierz opcję do wysłania");
                        builder1.setMessage("dźwięku o nazwie: \""+buttonText+"\"");
                        builder1.setCancelable(true);

                        builder1.setPositiveButton(
                                "Wyślij przez messengera",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Checks for the package com.facebook.orca; without it
                                        // only a centred toast is shown and nothing is shared.
                                        boolean currentlyInstalled = isAppInstalled("com.facebook.orca");
                                        if (currentlyInstalled)
                                        {
                                            Log.d("currently installed", currentlyInstalled+" tak");
                                            String fileName = "stachu"+shareSoundIndex;
                                            int soundResId = getResources().getIdentifier(fileName, "raw", getPackageName());
                                            // Addresses the raw sound by its numeric id in an
                                            // android.resource URI, so this path writes no copy
                                            // and needs no storage permission.
                                            Uri uri = Uri.parse("android.resource://com.fenvevan.stachu.stachujones/raw/"+soundResId);
                                            b shareParams = b.a(uri, "audio/mpeg").e();
                                            com.facebook.b.a.a (MainActivity.this,
                                                    1 ,
                                                    shareParams);
                                        } else {
                                            Toast toast = Toast.makeText(getApplicationContext(), "Najpierw zainstaluj messengera!", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                        }
                                    }
                                });

                        builder1.setNegativeButton(
                                "Wyślij do innej aplikacji",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                        {
                                            Log.d("filo nie","tak");
                                            shareSoundViaFileProvider(shareSoundIndex);
                                        }
                                        else
                                        {
                                            Log.d("filo ta","no");
                                            shareSoundViaChooser(shareSoundIndex);
                                        }
                                    }
                                });

                        builder1.setNeutralButton(
                                "Wróć do aplikacji",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                }
            }
        };

        // Every share icon gets the one shared listener, which finds its row by id.
        for (int i = 0; i < shareButtonIds.length; i++) {
            ImageView shareButton = (ImageView) findViewById(shareButtonIds[i]);
            shareButton.setOnClickListener(shareListener);
        }

        for (int i = 0; i < soundButtonIds.length; i++) {
            Button b_sound = (Button) findViewById(soundButtonIds[i]);
            // Long-press listeners are attached in a second pass over the same buttons that
            // already got the tap listener.
            b_sound.setOnLongClickListener(saveListener);
            if(b_sound != null)
                currentSoundRes = soundIds[i];
        }
        // Stars are wired last, after their icons have been set from tabList.
        setupLikeListeners();
    }
}

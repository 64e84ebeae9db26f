/*
 * Start screen that lists the media files in a hidden statuses folder under external storage and
 * shows them in a grid through CustomGrid. onCreate styles the action bar, loads a banner ad,
 * fills statusPaths with loadStatuses and hands that same list to the adapter, so loading comes
 * before the adapter is built. The options menu hides two items and opens FolderViewActivity for
 * the folder item.
 */
package com.calretor.statussaver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends Activity {

    /**
     * Filled in onCreate and passed to CustomGrid as the same object.
     */
    ArrayList<String> statusPaths = new ArrayList<String>();
    GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#757673")));
        AdView adBanner = (AdView) findViewById(R.id.adBanner);
        AdRequest adBannerRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adBannerRequest);

        loadStatuses();
        CustomGrid grid_adapter = new CustomGrid(MainActivity.this, statusPaths);
        grid = (GridView) findViewById(R.id.gridView);
        grid.setAdapter(grid_adapter);
    }

    public void loadStatuses() {

        // The path is relative to the external storage root.
        File statusesFolder = new File(Environment.getExternalStorageDirectory()
                + "/Whatsapp/Media/.Statuses/");
        // Keeps only names ending in .mp4, .jpg, .png or .gif; the match is case-sensitive.
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname) {
                boolean ret;
                if (pathname.getName().endsWith(".mp4")
                        || pathname.getName().endsWith(".jpg")
                        || pathname.getName().endsWith(".png")
                        || pathname.getName().endsWith(".gif")) {
                    ret = true;
                } else {
                    ret = false;
                }
                return ret;
            }
        };
        File[] files = statusesFolder.listFiles(filter);
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (files != null) {
            for (File image : files) {
                String selectedImagePath = image.getAbsolutePath();
                statusPaths.add(selectedImagePath);
            }
        }
        // Reverses the order listFiles returned, e.g. [a, b, c] becomes [c, b, a].
        if (!statusPaths.isEmpty()) {
            Collections.reverse(statusPaths);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Both items come from the inflated menu but are hidden here.
        menu.findItem(R.id.action_rateus).setVisible(false);
        menu.findItem(R.id.action_shareapp).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Opens the screen for the saved files with request code 0.
            case R.id.menu_folder:

                Intent folderIntent = new Intent(getApplicationContext(),FolderViewActivity.class);
                startActivityForResult(folderIntent, 0);
                result = true;
                break;
            default:
                // Other items get the Activity's default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}

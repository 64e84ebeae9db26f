/*
 * Fragment that lists the images saved in the app's Pictures folder under external storage and
 * shows them as square thumbnails one third of the screen width wide. loadPictures refills the
 * static picturesArrayList, which SingleItemActivity reads directly, so a position passed there
 * indexes this same list. onCreateView sizes the cells, loads the list and binds the adapter, and
 * onResume reloads it so files deleted in the detail screen drop out of the grid. Tapping a cell
 * requests an interstitial ad and opens SingleItemActivity at that position.
 */
package com.calretor.statussaver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class PicturesFragment extends Fragment {
    /**
     * Static so SingleItemActivity can read it; loadPictures clears and refills it in place, so
     * the adapter's reference stays valid.
     */
    public static ArrayList<String> picturesArrayList = new ArrayList<String>();
    GridView grid;
    ImageAdapter adapter;
    /**
     * Side of each square thumbnail; ImageAdapter reads it through the outer instance.
     */
    int width;
    private InterstitialAd interAd;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displaymetrics);

        // A 1080-pixel screen gives 360-pixel thumbnails; integer division drops any remainder.
        width = displaymetrics.widthPixels / 3;
        loadPictures();
        View rootView = inflater
                .inflate(R.layout.fragment_main, container, false);
        adapter = new ImageAdapter(getActivity(), picturesArrayList);
        grid = (GridView) rootView.findViewById(R.id.gridview);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A new ad object is made on every tap, and its listener shows it as soon as it
                // loads, which may be after the detail screen has opened.
                interAd = new InterstitialAd(getActivity());
                interAd.setAdUnitId(getResources().getString(
                        R.string.interstial_ad_unit_id));
                interAd.loadAd(new AdRequest.Builder().build());

                interAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interAd.isLoaded()) {
                            interAd.show();
                        }

                    }

                });
                // The position is sent as a string that SingleItemActivity parses back; ctab tells
                // it which static list to read.
                String sposition = String.valueOf(position);
                Intent i = new Intent(getActivity(), SingleItemActivity.class);
                i.putExtra("sposition", sposition);
                i.putExtra("ctab", "Pictures");
                startActivityForResult(i, 0);
            }
        });
        return rootView;
    }

    /**
     * Rereads the folder each time the fragment comes back, then rebinds and notifies so the grid
     * redraws.
     */
    public void onResume() {
        super.onResume();
        loadPictures();
        grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    public void loadPictures() {
        // Cleared first so repeated calls do not add duplicates.
        picturesArrayList.clear();
        File destFile = new File(Environment.getExternalStorageDirectory()
                + "/WhatsappStory/Pictures/");
        // Accepts .jpg, .png and .gif only, case-sensitive; videos are left out.
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname) {
                boolean ret = false;
                if (pathname.getName().endsWith(".jpg")
                        || pathname.getName().endsWith(".png")
                        || pathname.getName().endsWith(".gif")) {
                    ret = true;
                } else {
                    ret = false;
                }
                return ret;
            }
        };
        // Null when the folder does not exist yet, which leaves the list empty.
        File[] files = destFile.listFiles(filter);
        if (files != null) {
            for (File image : files) {
                String selectedImagePath = image.getAbsolutePath();
                picturesArrayList.add(selectedImagePath);
            }
        }
        // Reverses the order listFiles returned.
        if (!picturesArrayList.isEmpty()) {
            Collections.reverse(picturesArrayList);
        }
    }

    /**
     * Inner class so getView can read the outer width.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        ArrayList<String> paths = new ArrayList<String>();

        public ImageAdapter(Context c, ArrayList<String> f) {
            mContext = c;
            paths = f;
        }

        public int getCount() {
            return paths.size();
        }

        /**
         * The position serves as both item and id; paths are looked up by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View grid = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                grid = inflater.inflate(R.layout.grid_item, parent, false);
            }
            ImageView img_play = (ImageView) grid.findViewById(R.id.img_play);
            ImageView image = (ImageView) grid.findViewById(R.id.grid_image);
            // Decodes the whole file and crops it to width×width on every bind, with no caching.
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeFile(paths.get(position)), width, width);
            // The play icon is hidden because this grid holds only images.
            img_play.setVisibility(View.GONE);
            image.setImageBitmap(thumbImage);

            return grid;
        }
    }
}

/*
 * Lists the .mp4 files in the WhatsappStory/Videos folder on external storage as a grid of
 * thumbnails, and on a tap opens SingleItemActivity with the tapped position and the tab name. The
 * list is a public static shared with SingleItemActivity, and the adapter holds that same list
 * object. Because of this, loadVideos refilling it in place is enough for the grid to pick up new
 * contents. The list is loaded in onCreateView and again on every onResume.
 */
package com.calretor.statussaver;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Shows the videos saved into the app's Videos folder, each thumbnail with a play mark.
 */
public class VideosFragment extends Fragment {
    /**
     * Static so SingleItemActivity can read it by the tapped position, as PicturesFragment's list.
     */
    public static ArrayList<String> videosArrayList = new ArrayList<String>();
    GridView grid;
    VideoAdapter adapter;
    /**
     * Replaced on every tap; the listener below reads this field when the ad answers.
     */
    private InterstitialAd interAd;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        loadVideos();
        View rootView = inflater
                .inflate(R.layout.fragment_main, container, false);
        // Passes the static list itself, not a copy, so later reloads reach the adapter.
        adapter = new VideoAdapter(getActivity(), videosArrayList);
        grid = (GridView) rootView.findViewById(R.id.gridview);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                interAd = new InterstitialAd(getActivity());
                interAd.setAdUnitId(getResources().getString(
                        R.string.interstial_ad_unit_id));
                interAd.loadAd(new AdRequest.Builder().build());

                // Shows the interstitial only if it reports itself loaded; the tap goes on to open
                // the item without waiting for the ad.
                interAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interAd.isLoaded()) {
                            interAd.show();
                        }
                    }
                });
                Intent i = new Intent(getActivity(), SingleItemActivity.class);
                // The position indexes videosArrayList as it stands now; a tap on the third cell
                // sends "2".
                i.putExtra("sposition", String.valueOf(position));
                // "Videos" makes SingleItemActivity use this fragment's list.
                i.putExtra("ctab", "Videos");
                startActivityForResult(i, 0);
            }
        });
        return rootView;
    }

    /**
     * Reloads on return so that deletions made in SingleItemActivity show up.
     */
    public void onResume() {
        super.onResume();
        loadVideos();
        // Setting the adapter again makes the grid rebuild its cells for the refilled list.
        grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refills the list in place with the saved ".mp4" files, in the reverse of the listing order.
     */
    public void loadVideos() {
        // Clearing first keeps entries from an earlier load from piling up in the shared list.
        videosArrayList.clear();
        File destFile = new File(Environment.getExternalStorageDirectory()
                + "/WhatsappStory/Videos/");
        File[] files = destFile.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".mp4");
            }
        });
        // listFiles gives null when the folder does not exist yet, which leaves the list empty.
        if (files != null) {
            for (File video : files) {
                videosArrayList.add(video.getAbsolutePath());
            }
        }
        // The order is the reverse of what listFiles returned: a listing of v1.mp4, v2.mp4 gives
        // v2.mp4 first.
        Collections.reverse(videosArrayList);
    }

    public class VideoAdapter extends BaseAdapter {

        private Context mContext;
        ArrayList<String> paths = new ArrayList<String>();

        public VideoAdapter(Context c, ArrayList<String> f) {
            mContext = c;
            paths = f;
        }

        public int getCount() {
            return paths.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the path.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View grid = convertView;
            // A recycled cell is reused as it is; both images are set again below, so no old state
            // shows through.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                grid = inflater.inflate(R.layout.grid_item, parent, false);
            }
            ImageView img_play = (ImageView) grid.findViewById(R.id.img_play);
            ImageView image = (ImageView) grid.findViewById(R.id.grid_image);
            // Decodes a fresh thumbnail from the file on every call, with no cache; for a file it
            // cannot decode this gives null and the image stays empty.
            image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(paths.get(position),
                    MediaStore.Images.Thumbnails.MINI_KIND));
            img_play.setVisibility(View.VISIBLE);
            return grid;
        }
    }
}

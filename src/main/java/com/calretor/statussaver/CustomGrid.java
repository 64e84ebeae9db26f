/*
 * Grid adapter that shows a thumbnail for each media path it is given and copies that file to a
 * save folder when the cell's button is tapped. The constructor keeps the caller's path list and
 * the screen width. getView reuses or inflates a cell, builds a video-frame thumbnail for .mp4
 * paths or a square screen-width thumbnail otherwise, and tags the button with its position. The
 * click handler reads that tag back, picks a Videos or Pictures subfolder by extension and calls
 * copyFile. An interstitial ad is requested on each bind and shown from the load callback that the
 * click attaches.
 */
package com.calretor.statussaver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CustomGrid extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced in the constructor by the caller's list, so getCount and the click handler read the
     * same list object the caller filled.
     */
    ArrayList<String> mediaPaths = new ArrayList<String>();
    /**
     * Scratch values overwritten by each bind and each click; they carry nothing between calls.
     */
    String fileName, destPath, mediaPath;
    Bitmap thumbImage;
    /**
     * Screen width in pixels, used for both sides of non-video thumbnails.
     */
    int width;
    /**
     * Replaced on every getView call, so a click acts on the ad created for the most recently
     * bound cell.
     */
    private InterstitialAd interstitialAds;

    public CustomGrid(Context c, ArrayList<String> f) {
        mContext = c;
        mediaPaths = f;

        // Read once at construction; a 1080-pixel-wide screen gives 1080×1080 image thumbnails.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
    }

    public int getCount() {
        return mediaPaths.size();
    }

    /**
     * Returns null, and getItemId returns 0, so a path can only be found through its position in
     * mediaPaths.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        // A recycled cell is reused as is; only a null convertView inflates grid_single.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_single, parent, false);
        }

        AdRequest adrequest = new AdRequest.Builder().build();
        interstitialAds = new InterstitialAd(grid.getContext());
        interstitialAds.setAdUnitId(grid.getResources().getString(
                R.string.interstial_ad_unit_id));
        interstitialAds.loadAd(adrequest);


        mediaPath = mediaPaths.get(position);
        ImageView image = (ImageView) grid.findViewById(R.id.grid_image);
        ImageView plyimg = (ImageView) grid.findViewById(R.id.img_play);
        ImageButton btndw = (ImageButton) grid.findViewById(R.id.button2);
        // The click handler reads the index back from this tag rather than from the getView call.
        btndw.setTag(position);
        // The extension test is case-sensitive, so a .MP4 name takes the image branch.
        if (mediaPath.endsWith(".mp4")) {
            thumbImage = ThumbnailUtils.createVideoThumbnail(mediaPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            plyimg.setVisibility(View.VISIBLE);
        } else {
            // Decodes the whole file, then scales and center-crops it to width×width.
            thumbImage = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeFile(mediaPath), width, width);
            plyimg.setVisibility(View.GONE);
        }
        image.setImageBitmap(thumbImage);
        btndw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is attached only on a tap, so the ad is shown when a load completes
                // after that tap.
                interstitialAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        displayInterstitial();
                    }
                });

                mediaPath = mediaPaths.get(Integer.parseInt(String.valueOf(v
                        .getTag())));
                // The text after the last slash becomes the file name, e.g. /a/b/x.jpg gives
                // x.jpg.
                String patharr[] = mediaPath.split("/");
                fileName = patharr[patharr.length - 1];
                if (mediaPath.endsWith(".mp4"))
                    destPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/WhatsappStory/Videos/";
                else
                    destPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/WhatsappStory/Pictures/";
                // destPath ends with a slash, so copyFile can append the file name directly.
                copyFile(mediaPath, fileName, destPath);


            }
        });
        return grid;
    }

    /**
     * Creates destPath if missing, then copies srcPath to destPath + fileName in 1 KB chunks,
     * replacing any file of that name. A failure to open either file is logged and ends the copy;
     * the toast appears only after the output is flushed and closed.
     */
    private void copyFile(String srcPath, String fileName, String destPath) {
        try {
            File destPathDir = new File(destPath);
            if (!destPathDir.exists())
                destPathDir.mkdirs();
            InputStream in = new FileInputStream(srcPath);
            OutputStream out = null;
            try {
                // If the output cannot be opened, the input is closed before returning.
                out = new FileOutputStream(destPath + fileName);
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
                in.close();
                return;
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                in.close();
                return;
            }

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            try {
                // read returns -1 at end of stream; each pass writes only the len bytes actually
                // read.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                try {
                    out.flush();
                    out.close();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Story saved in WhatsappStory in Gallery.",
                            Toast.LENGTH_SHORT).show();
                } catch (FileNotFoundException e) {
                    Log.e("tag", e.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
            } finally {
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Does nothing if the ad has not finished loading.
     */
    private void displayInterstitial() {
        if (interstitialAds.isLoaded()) {
            interstitialAds.show();
        }
    }

}

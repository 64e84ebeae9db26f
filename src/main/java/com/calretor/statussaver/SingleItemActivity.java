/*
 * Full-screen pager over the saved pictures or videos, opened with a ctab extra naming the tab and
 * an sposition extra holding the start index as a string. onCreate takes the matching static list
 * from PicturesFragment or VideosFragment, builds MyStatusPagerAdapter over it, and wires buttons
 * for wrap-around previous and next, confirmed delete, share and a timed slideshow. The adapter
 * builds an ImageView or VideoView page, and setPrimaryItem plays only the video on the page in
 * view. The slideshow timer runs on its own thread and posts page changes to the main thread.
 */
package com.calretor.statussaver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SingleItemActivity extends Activity {
    /**
     * After onCreate this is the fragment's static list itself, so its paths are the ones last
     * loaded there.
     */
    ArrayList<String> thumbArrayList = new ArrayList<String>();
    MyStatusPagerAdapter myPagerAdapter;
    ViewPager viewPager;
    String stab;
    /**
     * srno is the start page, cnt the page count fixed at startup, and currpos a scratch index
     * shared by the buttons and the slideshow.
     */
    int srno, cnt, currpos;
    Timer slideshowTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singleitem_layout);
        getActionBar().hide();
        AdView adBanner = (AdView) findViewById(R.id.adBanner);
        AdRequest adBannerRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adBannerRequest);

        Intent i = getIntent();
        stab = i.getStringExtra("ctab");
        // Integer.parseInt throws if sposition is missing or not a number.
        srno = Integer.parseInt(i.getStringExtra("sposition"));
        getActionBar().setTitle(stab);
        // A ctab other than Pictures or Videos leaves the list empty and cnt at 0.
        if (stab.equals("Pictures")) {
            thumbArrayList = PicturesFragment.picturesArrayList;
            cnt = thumbArrayList.size();
        }


        if (stab.equals("Videos")) {
            thumbArrayList = VideosFragment.videosArrayList;
            cnt = thumbArrayList.size();

        }

        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        myPagerAdapter = new MyStatusPagerAdapter(this);
        viewPager.setAdapter(myPagerAdapter);
        // Called after setAdapter so the pager opens at the tapped position.
        viewPager.setCurrentItem(srno);
        ImageButton backbtn = (ImageButton) findViewById(R.id.imgbtnprev);
        backbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currpos = viewPager.getCurrentItem();
                // Wraps from the first page to the last; with 5 items, page 0 goes to page 4.
                if (currpos == 0) {
                    viewPager.setCurrentItem(cnt - 1);
                } else
                    viewPager.setCurrentItem(currpos - 1);
            }
        });
        ImageButton nextbtn = (ImageButton) findViewById(R.id.imgbtnnext);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currpos = viewPager.getCurrentItem();
                // On the last page cnt - currpos - 1 is 0, so next wraps to the first; with 5
                // items, 5 - 4 - 1 = 0.
                if (currpos == cnt - 1) {
                    viewPager.setCurrentItem(cnt - currpos - 1);
                } else
                    viewPager.setCurrentItem(currpos + 1);

            }
        });
        ImageButton deletebtn = (ImageButton) findViewById(R.id.imgbtndelete);
        deletebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        SingleItemActivity.this);
                // Setting Dialog Title
                alertDialog.setTitle("Confirm Delete...");
                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want delete this?");
                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Deletes the file on the page in view when YES is pressed, then
                                // finishes so the list screen can reload; if the file is missing
                                // or the delete fails, nothing happens.
                                currpos = viewPager.getCurrentItem();
                                File file = new File(thumbArrayList.get(currpos));
                                if (file.exists()) {
                                    if (file.delete()) {
                                        Toast.makeText(getApplicationContext(),
                                                "Deleted...",
                                                Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }
                        });
                // Setting Negative "NO" Button
                alertDialog.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                // Showing Alert Message
                alertDialog.show();

            }

        });
        ImageButton imgbtnshare = (ImageButton) findViewById(R.id.imgbtnShare);
        imgbtnshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Here are some files.");
                if (stab.equals("Pictures")) {
                    shareIntent.setType("image/*");
                }
                if (stab.equals("Videos")) {
                    shareIntent.setType("video/*");
                }
                currpos = viewPager.getCurrentItem();
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(thumbArrayList.get(currpos))));
                // A chooser lets the user pick the target app every time.
                startActivity(Intent.createChooser(shareIntent, "Share using"));

            }
        });
        ImageButton imgbtnplay = (ImageButton) findViewById(R.id.imgbtnplay);
        imgbtnplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currpos = viewPager.getCurrentItem();
                // Created on the main thread here, so runnables posted from the timer thread run
                // where the pager may be touched.
                final Handler handler = new Handler();
                final Runnable update = new Runnable() {
                    public void run() {

                        // currpos is used, then incremented: from page 2 of 5 the ticks show 2, 3,
                        // 4, then reset to 0. The first tick re-selects the page already shown.
                        if (currpos == cnt) {
                            currpos = 0;
                        }
                        viewPager.setCurrentItem(currpos++, true);
                    }
                };
                // The first tick comes after 2 seconds, then one every 2 seconds. Each tap replaces
                // the running timer, and onDestroy cancels it.
                if (slideshowTimer != null)
                    slideshowTimer.cancel();
                slideshowTimer = new Timer();
                slideshowTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(update);
                    }
                }, 2000, 2000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (slideshowTimer != null)
            slideshowTimer.cancel();
        super.onDestroy();
    }

    private class MyStatusPagerAdapter extends PagerAdapter {

        private Context mContext;
        /**
         * Set when the adapter is built, after onCreate has set cnt; later deletions do not change
         * it.
         */
        int NumberOfPages = cnt;
        /**
         * The video last started by setPrimaryItem, or null before any video page has been
         * primary.
         */
        VideoView playing;

        public MyStatusPagerAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return NumberOfPages;
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the key, so identity is enough.
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is a vertical LinearLayout whose first child is the image or video;
            // setPrimaryItem relies on that.
            LinearLayout layout = new LinearLayout(SingleItemActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (stab.equals("Pictures")) {
                ImageView imgview = new ImageView(SingleItemActivity.this);
                // Decodes the image at full size, with no scaling.
                imgview.setImageBitmap(BitmapFactory
                        .decodeFile(thumbArrayList.get(position)));
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                imgview.setLayoutParams(lp);
                layout.addView(imgview);
            }

            if (stab.equals("Videos")) {
                getWindow().setFormat(PixelFormat.UNKNOWN);
                VideoView videoView = new VideoView(SingleItemActivity.this);
                MediaController mc = new MediaController(SingleItemActivity.this);
                mc.setAnchorView(videoView);
                Uri uri = Uri.parse(thumbArrayList.get(position));
                videoView.setMediaController(mc);
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(layoutParams);
                layout.addView(videoView);
            }
            container.addView(layout);

            return layout;
        }

        /**
         * ViewPager also creates neighbouring pages before they are shown, so only the page it
         * shows plays, and the one it showed before pauses.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // object is null while the pager has no pages.
            View page = object == null ? null : ((LinearLayout) object).getChildAt(0);
            // Acts only when a different video page becomes primary; an image page leaves the
            // previous video as it is.
            if (page instanceof VideoView && page != playing) {
                if (playing != null)
                    playing.pause();
                playing = (VideoView) page;
                playing.start();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the layout that instantiateItem added.
            container.removeView((LinearLayout) object);
        }
    }
}

/*
 * Shows the stored achievements as a list of cards, with a footer ad, swipe-to-refresh and a retry
 * button. queryData replaces the shared jsonArray field with the result of
 * SqlDatabase.queryAllAchievement and then sets the layout state: empty, list or retry. The
 * adapter keeps no data of its own; it reads that same field for its count and for every row, so
 * the field must be replaced before notifyDataSetChanged is called. Each row shows the plank type,
 * level and day over a randomly chosen background. Tapping a row saves its card as a JPEG in the
 * cache and offers it through a share chooser.
 */
package com.zallalio.plankchallenge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;
import com.zallalio.plankchallenge.storage.SqlDatabase;
import com.zallalio.plankchallenge.view.CustomButtonView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the custom button listener so that clicks on the retry button reach onClick below.
 */
public class AchievementActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {
    private final int PERMISSION_REQUEST_CODE = 899;
    /**
     * Lets anonymous runnables and inner classes reach this activity as a context without writing
     * the qualified this.
     */
    private AchievementActivity activity;
    private View loadingView, emptyView, retryView;
    private RecyclerView recyclerView;
    private CustomButtonView retryBtn;
    private TextView chooseShareTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomAdapter adapter;
    /**
     * Shared by queryData, which replaces it, and by the adapter, which reads it on every count
     * and bind.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        activity = this;
        // Set before the adapter is attached, because the RecyclerView may call getItemCount as
        // soon as it has an adapter.
        jsonArray = new JSONArray();

        // The ad targeting value stays 0 (unknown) when no gender is stored. "MALE" in any case
        // maps to male, and any other stored value maps to female.
        int gender = 0;
        // The length check keeps an empty value from counting as female. For example, a stored "
        // Male " trims to a match and gives GENDER_MALE, while "m" gives GENDER_FEMALE.
        if (SharedPreferencesStorage.getStringValue(activity, "GENDER").length() > 0) {
            gender = SharedPreferencesStorage.getStringValue(activity, "GENDER").trim().equalsIgnoreCase("MALE") ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE;
        }
        final AdView adView = (AdView) findViewById(R.id.footer_ad_view);
        AdRequest adRequest = new AdRequest.Builder().setGender(gender).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view is only made visible here, after an ad has loaded, so a failed load
                // leaves it as the layout declares it.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar layout carries its own title TextView, filled below, so the default action
        // bar title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.achievements));

        loadingView = findViewById(R.id.loading_view);
        retryView = findViewById(R.id.retry_view);
        emptyView = findViewById(R.id.empty_view);
        retryBtn = (CustomButtonView) findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(this);

        chooseShareTextView = (TextView) findViewById(R.id.choose_share_txt);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiper);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull-down reruns the same query, and the finally block in queryData stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // With no header view, onBindViewHolder uses the adapter position directly as the array
        // index.
        adapter = new CustomAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Runs the first load; the swipe gesture and the retry button call this same method.
        queryData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * runOnUiThread runs the runnable at once on the UI thread and posts it from any other thread.
     * The catch shows the retry view when the query or the posting throws. The finally block
     * always stops the refresh spinner and hides the loading view.
     */
    private void queryData() {
        try {
            jsonArray = SqlDatabase.queryAllAchievement(activity);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the swipe spinner shows, it already signals loading, so the
                    // full-screen loading view is hidden. Coming back from the retry state swaps
                    // the retry view for the loading view.
                    if (swipeRefreshLayout.isRefreshing()) {
                        loadingView.setVisibility(View.GONE);
                    } else if (retryView.getVisibility() == View.VISIBLE) {
                        retryView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    // A null result and an empty array both lead to the empty view. The hint about
                    // sharing appears only when at least one card exists.
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            // The adapter reads jsonArray directly, so notifying it is enough for
                            // the new rows to appear.
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            retryView.setVisibility(View.GONE);
                            chooseShareTextView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            retryView.setVisibility(View.GONE);
                            chooseShareTextView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        retryView.setVisibility(View.GONE);
                        chooseShareTextView.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Only the retry view changes here; the empty view and the list keep their previous
            // state.
            retryView.setVisibility(View.VISIBLE);
        } finally {
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:

                killActivity();
                result = true;
                break;

            default:
                // Returning false hands any other menu item back to the framework's default
                // handling.
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }

    /**
     * Back and Up both end here. overridePendingTransition runs right after finish so that the
     * fade replaces the default closing animation.
     */
    private void killActivity(){
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns a drawable name, which is resolved by name later, so each string must match a
     * drawable resource. Each of achievement_bg_0 to achievement_bg_5 is drawn alike.
     */
    public String getBgImage() {
        String bgImage = "achievement_bg_0";
        // nextInt(6) gives 0 to 5, so the switch sees 1 to 6, and case n picks
        // achievement_bg_(n-1). For example, a draw of 3 becomes case 4, which picks
        // achievement_bg_3.
        switch (new Random().nextInt(6) + 1) {
            case 1:
                bgImage = "achievement_bg_0";
                break;

            case 2:
                bgImage = "achievement_bg_1";
                break;

            case 3:
                bgImage = "achievement_bg_2";
                break;

            case 4:
                bgImage = "achievement_bg_3";
                break;

            case 5:
                bgImage = "achievement_bg_4";
                break;

            case 6:
                bgImage = "achievement_bg_5";
                break;
        }

        return bgImage;
    }

    @Override
    public void onClick(View view) {
        // The identity check limits this handler to the retry button, even if other views are
        // given this listener.
        if (view == retryBtn) {
            queryData();
        }
    }

    /**
     * Creates every holder from the achievement row layout, whatever the view type.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private View headerView;

        /**
         * A non-null headerView shifts each bound position down by one; this activity passes null.
         */
        public CustomAdapter(View headerView) {
            this.headerView = headerView;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with attachToRoot set to false lets the RecyclerView add the row itself,
            // while the parent's layout params still apply.
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.achievement_list_row, viewGroup, false);
            return new ItemViewHolders(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ItemViewHolders) {
                try {
                    if (headerView != null) {
                        // With a header, position 1 maps to array index 0.
                        position -= 1;
                    }
                    // get throws on an index out of range and getInt throws on a missing or
                    // non-numeric key. The catch below then logs the error, and the recycled row
                    // keeps whatever content it held before.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(position);
                    final int challengeType = jsonObject.getInt("challengeType");
                    final int level = jsonObject.getInt("level");
                    final int dayCount = jsonObject.getInt("dayCount");

                    // 1: elbow plank, 2: full plank, 3: side plank left, 4: side plank right
                    switch (challengeType) {
                        // There is no default branch, so any other type leaves the type text from
                        // the recycled row unchanged.
                        case 1:
                            ((ItemViewHolders) viewHolder).typePlankTextView.setText(getString(R.string.type) + ": " + getString(R.string.elbow_plank));

                            break;

                        case 2:
                            ((ItemViewHolders) viewHolder).typePlankTextView.setText(getString(R.string.type) + ": " + getString(R.string.full_plank));

                            break;

                        case 3:
                            ((ItemViewHolders) viewHolder).typePlankTextView.setText(getString(R.string.type) + ": " + getString(R.string.side_plank) + getString(R.string.left));

                            break;

                        case 4:
                            ((ItemViewHolders) viewHolder).typePlankTextView.setText(getString(R.string.type) + ": " + getString(R.string.side_plank) + getString(R.string.right));

                            break;
                    }

                    // Chinese puts the day count before the day word. For level 2, day 5 this
                    // gives "<level> 2: 5<day>", and other languages give "<level> 2: <day> 5".
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                        ((ItemViewHolders) viewHolder).levelTextView.setText(getString(R.string.level) + " " + level + ": " + dayCount + getString(R.string.day));
                    } else {
                        ((ItemViewHolders) viewHolder).levelTextView.setText(getString(R.string.level) + " " + level + ": " + getString(R.string.day) + " " + dayCount);
                    }

                    // The background is picked again on every bind, so a row can show a different
                    // one each time it scrolls back into view. getIdentifier returns 0 when no
                    // drawable has the name; getDrawable then throws into the catch.
                    final int bgResourceId = activity.getResources().getIdentifier(getBgImage(), "drawable",
                            activity.getPackageName());
                    Drawable resourceDrawable = getResources().getDrawable(bgResourceId);
                    ((ItemViewHolders) viewHolder).bgImageView.setImageDrawable(resourceDrawable);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        /**
         * Keeps a reference to the card apart from the whole row, because only the card is
         * captured for sharing.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            private View itemView, cardView;
            private TextView typePlankTextView, levelTextView;
            private ImageView bgImageView;

            public ItemViewHolders(View itemView) {
                super(itemView);

                this.itemView = itemView;

                typePlankTextView = (TextView) itemView.findViewById(R.id.plank_type);
                levelTextView = (TextView) itemView.findViewById(R.id.level);
                bgImageView = (ImageView) itemView.findViewById(R.id.bg_img);
                cardView = itemView.findViewById(R.id.card_view);
                // The whole row is clickable, and a click shares this holder's own card.
                itemView.setOnClickListener(this);
            }

            // Saves the card as a cached JPEG and shares it through the FileProvider.
            @Override
            public void onClick(View v) {
                // Declared outside the inner try so that the finally block can close it.
                FileOutputStream out = null;
                try {
                    Bitmap b = null;
                    try {
                        String filename = "image";
                        // Every share writes cache/images/image.jpg, replacing the previous image.
                        // The FileProvider authority used below must expose that cache path, or
                        // getUriForFile throws.
                        File file = new File(activity.getCacheDir(), "images");
                        file.mkdirs();
                        out = new FileOutputStream(file + "/" + filename + ".jpg");

                        if (cardView.getVisibility() == View.VISIBLE) {
                            cardView.setDrawingCacheEnabled(true);
                            // The drawing cache is copied into a new bitmap, so the compression
                            // below works on a copy of the cached image.
                            b = Bitmap.createBitmap(cardView.getDrawingCache());
                        }

                        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // Rebuilt from the same parts as the stream path above, so it points at
                        // the file just written.
                        File imagePath = new File(activity.getCacheDir(), "images");
                        File newFile = new File(imagePath, "image.jpg");

                        Uri photoURI = FileProvider.getUriForFile(activity, "com.zallalio.plankchallenge.fileprovider", newFile);
                        if (photoURI != null) {
                            // An alpha of 80 out of 255 dims the loading overlay so that the list
                            // shows through while the chooser opens. The finally block restores
                            // 255 and hides the overlay.
                            loadingView.getBackground().setAlpha(80);
                            loadingView.setVisibility(View.VISIBLE);

                            String message = String.format(getString(R.string.share_message), getString(R.string.app_name));
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // Lets the receiving app read the content URI without its own access
                            // to the provider.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The provider derives the MIME type from the .jpg extension.
                            shareIntent.setDataAndType(photoURI, getContentResolver().getType(photoURI));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            // startActivity returns at once, so the finally block hides the
                            // overlay while the chooser is still showing.
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.getBackground().setAlpha(255);
                        loadingView.setVisibility(View.GONE);
                    }

                    // out stays null if opening the stream failed, so only a stream that was
                    // opened gets closed.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}

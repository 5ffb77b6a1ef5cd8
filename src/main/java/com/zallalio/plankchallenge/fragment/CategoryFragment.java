/*
 * Shows a fixed list of three plank challenge cards and starts LevelActivity with a TYPE_CHALLENGE
 * number when one is tapped. onViewCreated connects a RecyclerView to the inner CustomAdapter. The
 * adapter fills each row from string resources and picks male or female artwork from the stored
 * GENDER preference. Tapping a row reads the row index stored in its tag: rows 0 and 1 start
 * LevelActivity directly with 1 and 2, and row 2 opens a dialog that sends 3 for the left side or
 * 4 for the right side. onResume and onGenderChange rebind every row so the current preference is
 * read again.
 */
package com.zallalio.plankchallenge.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.activity.LevelActivity;
import com.zallalio.plankchallenge.activity.MainActivity;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;
import com.zallalio.plankchallenge.view.CustomButtonView;

public class CategoryFragment extends Fragment implements CustomButtonView.OnClickListener {

    private RecyclerView recyclerView;
    private CustomAdapter adapter;
    /**
     * Host activity, cast once in onViewCreated and used for preference reads, Glide, intents and
     * the side plank dialog, so it is null until the view has been created.
     */
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if this fragment is placed in any activity other than
        // MainActivity.
        activity = (MainActivity) getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A null header means the adapter shows exactly three item rows, with no header row and no
        // position shift.
        adapter = new CustomAdapter(null);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size fits because the row count for an adapter instance is constant;
        // notifyDataSetChanged only rebinds the same rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The root view must be focusable and hold focus to receive key events at all; without
        // these two calls the listener below would never see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down event is handled, so one press calls onBackPressed once;
                // returning true consumes it, and every other key falls through to normal
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.onBackPressed();
                    return true;
                } else return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return, so each row reads the GENDER preference again and swaps
        // images and title colours if it changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Hook for the host to call after the GENDER preference changes; it rebinds all rows the same
     * way onResume does.
     */
    public void onGenderChange() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over a fixed three-row list, with an optional leading header row passed to the
     * constructor; row content comes from a switch on the row index, not from a data list.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        /**
         * When non-null it takes adapter position 0 and shifts every item down by one; this
         * fragment passes null.
         */
        private View headerView;

        public void setLoaded() {
        }

        public CustomAdapter(View headerView) {
            this.headerView = headerView;
        }

        /**
         * Holds the card's views, looked up once per inflated row so binding does not search the
         * layout again.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder {
            private View itemView;
            public ImageView categoryImg;
            public TextView categoryTitle;
            public TextView categoryDescription;
            public View descriptionView;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                categoryImg = (ImageView) itemView.findViewById(R.id.category_img);
                categoryTitle = (TextView) itemView.findViewById(R.id.category_title);
                categoryDescription = (TextView) itemView.findViewById(R.id.description);
                descriptionView = itemView.findViewById(R.id.description_layout);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header holder wraps the single headerView instance, so there can be at most one
            // header row.
            if (viewType == VIEW_TYPE_HEADER) {
                return new HeaderViewHolder(headerView);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.category_list_row, parent, false);
                return new ItemViewHolders(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolders) {
                try {
                    if (headerView != null) {
                        // Turns the adapter position into an item index: with a header, position 1
                        // becomes item 0 and position 3 becomes item 2.
                        position--;
                    }

                    // Each case sets the title, description, accent colour and artwork for one
                    // challenge; an index outside 0 to 2 binds nothing but still gets a tag and
                    // the click listener.
                    switch (position) {
                        case 0:
                            ((ItemViewHolders) holder).categoryTitle.setText(getString(R.string.thirty_days_elbow_plank_challenge));
                            ((ItemViewHolders) holder).categoryDescription.setText(getString(R.string.elbow_plank_description));
                            ((ItemViewHolders) holder).descriptionView.setBackgroundColor(Color.parseColor("#6fbdfd"));
                            // Any stored value other than MALE, ignoring case, gets the female
                            // artwork and the dark title colour.
                            if (SharedPreferencesStorage.getStringValue(activity, "GENDER").equalsIgnoreCase("MALE")) {
                                Glide.with(activity).load("").placeholder(R.drawable.male_plank).into(((ItemViewHolders) holder).categoryImg);
                                ((ItemViewHolders) holder).categoryTitle.setTextColor(Color.WHITE);
                            } else {
                                Glide.with(activity).load("").placeholder(R.drawable.female_plank).into(((ItemViewHolders) holder).categoryImg);
                                ((ItemViewHolders) holder).categoryTitle.setTextColor(Color.parseColor("#303f9f"));
                            }
                            break;
                        case 1:
                            ((ItemViewHolders) holder).categoryTitle.setText(getString(R.string.thirty_days_full_plank_challenge));
                            ((ItemViewHolders) holder).categoryDescription.setText(getString(R.string.full_plank_description));
                            ((ItemViewHolders) holder).descriptionView.setBackgroundColor(Color.parseColor("#fe756a"));
                            if (SharedPreferencesStorage.getStringValue(activity, "GENDER").equalsIgnoreCase("MALE")) {
                                Glide.with(activity).load("").placeholder(R.drawable.male_full_plank).into(((ItemViewHolders) holder).categoryImg);
                                ((ItemViewHolders) holder).categoryTitle.setTextColor(Color.WHITE);
                            } else {
                                Glide.with(activity).load("").placeholder(R.drawable.female_full_plank).into(((ItemViewHolders) holder).categoryImg);
                                ((ItemViewHolders) holder).categoryTitle.setTextColor(Color.parseColor("#303f9f"));
                            }
                            break;
                        case 2:
                            ((ItemViewHolders) holder).categoryTitle.setText(getString(R.string.thirty_days_side_plank_challenge));
                            ((ItemViewHolders) holder).categoryDescription.setText(getString(R.string.side_plank_description));
                            ((ItemViewHolders) holder).descriptionView.setBackgroundColor(Color.parseColor("#a4d860"));
                            if (SharedPreferencesStorage.getStringValue(activity, "GENDER").equalsIgnoreCase("MALE")) {
                                Glide.with(activity).load("").placeholder(R.drawable.male_side_plank).into(((ItemViewHolders) holder).categoryImg);
                                ((ItemViewHolders) holder).categoryTitle.setTextColor(Color.WHITE);
                            } else {
                                Glide.with(activity).load("").placeholder(R.drawable.female_side_plank).into(((ItemViewHolders) holder).categoryImg);
                                ((ItemViewHolders) holder).categoryTitle.setTextColor(Color.parseColor("#303f9f"));
                            }
                            break;

                    }

                    ((ItemViewHolders) holder).itemView.setTag(position);
                    ((ItemViewHolders) holder).itemView.setOnClickListener(this);

                } catch (Exception e) {
                    // A failure while binding is only printed, so the row keeps whatever was set
                    // before the exception.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Three challenges, plus one position when a header is present; getItemViewType and
            // onBindViewHolder use the same header check, so the counts line up.
            if (headerView == null) {
                return 3;
            } else {
                return 3 + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (headerView == null) {
                return VIEW_TYPE_ITEM;
            } else {
                // Only position 0 is the header; every other position is an item whose index is
                // the position minus one.
                return (position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
            }
        }

        @Override
        public void onClick(View v) {
            // The tag holds the item index set during binding, already adjusted for any header, so
            // 0 to 2 map straight to the three challenges; the unboxing cast fails for a view
            // without an Integer tag.
            int p = (int) v.getTag();
            try {
                // The side plank needs a left or right choice first, so it goes through the dialog
                // instead of starting LevelActivity here.
                if (p == 2) {
                    chooseSidePlankDialog();
                } else {
                    Intent intent = new Intent(activity, LevelActivity.class);
                    // Elbow plank at index 0 sends 1 and full plank at index 1 sends 2; the dialog
                    // uses 3 and 4 for the two sides.
                    intent.putExtra("TYPE_CHALLENGE", p + 1);
                    startActivity(intent);
                    // Replaces the default transition of the activity just started with a fade.
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks which side before starting LevelActivity; the checked RadioButton decides the
     * TYPE_CHALLENGE value.
     */
    private void chooseSidePlankDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle(activity.getString(R.string.thirty_days_side_plank_challenge));
        builder.setMessage(activity.getString(R.string.please_choose_side_plank_type));
        // Not cancelable, so the back key and taps outside do not close it; only OK or Cancel do.
        builder.setCancelable(false);
        //Inflate layout
        View v = activity.getLayoutInflater().inflate(R.layout.choose_side_plank_dialog, null);
        //set view to the alert dialog
        builder.setView(v);
        // Looked up in the inflated layout and made final so the OK handler can read their checked
        // state when it is pressed.
        final RadioButton radioLeftSide = (RadioButton) v.findViewById(R.id.left_side_plank);
        final RadioButton radioRightSide = (RadioButton) v.findViewById(R.id.right_side_plank);

        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(activity, LevelActivity.class);

                // If neither button is checked, no TYPE_CHALLENGE extra is added and LevelActivity
                // starts without one.
                if (radioLeftSide.isChecked()) {
                    intent.putExtra("TYPE_CHALLENGE", 3);
                } else if (radioRightSide.isChecked()) {
                    intent.putExtra("TYPE_CHALLENGE", 4);
                }

                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Cancel only closes the dialog, and nothing is started.
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View view) {

    }

}

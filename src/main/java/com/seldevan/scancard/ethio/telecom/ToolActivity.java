/*
 * Shows a list of saved BalanceEntry label/value pairs backed by PreferenceStore, and lets the
 * user append entries through a dialog. It also offers the same bottom navigation and ad counting
 * as MySetting. setupViews loads the list, seeds it with one default balance entry when nothing is
 * stored, and hands that same list object to BalanceAdapter; showAddItemDialog later appends to
 * it, saves the whole list and notifies the adapter. The floating add button hides while the list
 * scrolls toward later rows. AdCounter.count is shared with MySetting, and a tap on Settings at a
 * count of 4 or more shows the interstitial loaded here.
 */
package com.seldevan.scancard.ethio.telecom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.ethio.telecom.ads.AdCounter;
import com.seldevan.scancard.ethio.telecom.ads.ToolBannerAd;
import com.seldevan.scancard.ethio.telecom.ads.ToolInterstitialAd;
import com.seldevan.scancard.ethio.telecom.items.BalanceAdapter;
import com.seldevan.scancard.ethio.telecom.items.BalanceEntry;
import com.seldevan.scancard.ethio.telecom.items.PreferenceStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ToolActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * This instance is handed to the adapter and later appended to in place by the dialog, then
     * written back through itemStore.
     */
    List<BalanceEntry> items;
    BalanceAdapter adapter;
    FloatingActionButton addButton;
    /**
     * Reused for both the seeded default entry and each entry added from the dialog; it points
     * only to the most recent one created.
     */
    BalanceEntry newItem;
    PreferenceStore itemStore;

    private void setupViews() {
        // Must exist before loadItems below and before the dialog's save step.
        itemStore = new PreferenceStore(this);
        addButton = findViewById(R.id.fabAddItemTool);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddItemDialog();
            }
        });
        // null and an empty list are treated alike; both lead to the single default entry.
        items = itemStore.loadItems();
        if (items == null || items.size() == 0) {
            newItem = new BalanceEntry();
            newItem.setLabel(getString(R.string.main_balance));
            newItem.setValue(getString(R.string.code_check_balance));
            items = new ArrayList<>();
            items.add(newItem);
            // Saving right away means later launches load this entry instead of seeding it again.
            itemStore.saveItems(items);
        }


        recyclerView = findViewById(R.id.recycler_view);
        // The adapter gets the very list object that showAddItemDialog later appends to before
        // calling notifyDataSetChanged.
        adapter = new BalanceAdapter(items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //Hide FAB when user scroll down and show when user scroll up
        hideFabOnScroll();
    }

    /**
     * Same two items and centre button as MySetting, but changeCurrentItem(0) marks Utilities as
     * active.
     */
    private void setupSpaceNavigation(Bundle savedInstanceState) {
        SpaceNavigationView spaceNavigationView = findViewById(R.id.space);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);

        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities),
                R.drawable.icon_tool));
        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings),
                R.drawable.icon_setting));

        spaceNavigationView.setBackgroundColor(Color.WHITE);
        spaceNavigationView.setCentreButtonIcon(R.drawable.icon_home);
        spaceNavigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        spaceNavigationView.setInActiveCentreButtonIconColor(Color.WHITE);
        spaceNavigationView.changeCurrentItem(0);
        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {

            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Only index 1 (Settings) acts. Example: with the count at 4 after this screen's
                // onCreate, the tap resets it to 1, flags the interstitial as pending, starts
                // MySetting, shows the ad loaded in onCreate and finishes; MySetting's onCreate
                // then raises the count to 2.
                if (itemIndex == 1) {
                    if (AdCounter.count >= 4) {
                        AdCounter.count = 1;
                        AdCounter.interstitialPending = true;
                        Intent toMySettingActivity = new Intent(getApplicationContext(), MySetting.class);
                        startActivity(toMySettingActivity);
                        ToolInterstitialAd.getInstance().show();
                        finish();
                    } else {
                        // In this branch the screen is finished before MySetting starts, the
                        // reverse of the ad branch; either way this screen does not stay behind
                        // MySetting.
                        finish();
                        Intent toMySettingActivity = new Intent(getApplicationContext(), MySetting.class);
                        startActivity(toMySettingActivity);

                    }

                }

            }

            @Override
            public void onCentreButtonClick() {
                // Home just closes this screen.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * uNameView supplies the entry's name and uNumberView its number. Both are trimmed before they
     * are checked.
     */
    private void showAddItemDialog() {
        // The two stacked fields are built in code, so the dialog needs no layout resource.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText uNameView = new EditText(this);
        uNameView.setTextColor(Color.BLACK);
        uNameView.setSingleLine();
        uNameView.setMaxLines(1);
        uNameView.setHint(getResources().getString(R.string.eg_check_balance));
        layout.addView(uNameView);

        final EditText uNumberView = new EditText(this);
        uNumberView.setTextColor(Color.BLACK);
        uNumberView.setHint(getResources().getString(R.string.eg_101));
        // Phone-class keyboard with the number flags OR-ed onto it as given.
        uNumberView.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(uNumberView);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.add_new));
        dialog.setView(layout);
        // Not cancelable: Back and taps outside do not close it, only the Add and Cancel buttons
        // do.
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                getResources().getString(R.string.add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uNumber = uNumberView.getText().toString().trim();
                        String uName = uNameView.getText().toString().trim();

                        // Three outcomes: both fields blank gives the no-data toast, a blank
                        // number gives the no-syntax toast, and otherwise the entry is saved even
                        // with a blank name. Example: name "  " and number " 101 " saves an entry
                        // with a blank label and value "101".
                        if (uNumber.isEmpty() && uName.isEmpty()) {
                            showToast(getResources().getString(R.string.not_saved_no_data));

                        } else if (uNumber.isEmpty()) {
                            showToast(getResources().getString(R.string.not_saved_no_syntax));

                        } else {
                            newItem = new BalanceEntry();
                            newItem.setLabel(uName);
                            newItem.setValue(uNumber);

                            // The whole list is written back after the append, so the stored copy
                            // includes the new entry; no duplicate check is made.
                            items.add(newItem);
                            itemStore.saveItems(items);

                            // Runs after the save, so the list the adapter was given already holds
                            // the new entry when it is notified.
                            adapter.notifyDataSetChanged();
                            showToast(getString(R.string.added));

                        }


                    }
                }
        ).setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        dialog.show();
    }

    private void hideFabOnScroll() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Positive dy means scrolling toward later rows and hides the button; zero or
                // negative dy, such as -12 when scrolling back, shows it again.
                if (dy > 0)
                    addButton.hide();
                else
                    addButton.show();

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        // Navigation is set up before the list here, the reverse of MySetting; neither step uses
        // anything the other creates.
        setupSpaceNavigation(savedInstanceState);
        setupViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        // Counted once per creation on the counter shared with MySetting; at 4 or more the
        // interstitial is loaded so the next Settings tap can show it.
        AdCounter.count += 1;
        // Set up after setContentView because the banner looks up its containers in this layout.
        ToolBannerAd.getInstance().setup(this);
        if (AdCounter.count >= 4) {
            ToolInterstitialAd.getInstance().load(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}

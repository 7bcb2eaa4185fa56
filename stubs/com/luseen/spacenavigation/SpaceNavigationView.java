// Stand-in for the SpaceNavigationView library's bottom bar: a small working replacement.
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private static final String KEY_CURRENT_ITEM = "spaceNavigationView.currentItem";
    private static final int CENTRE = -1;

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private ImageButton centreButton;
    private SpaceOnClickListener listener;
    private int currentIndex = CENTRE;
    private int centreIcon;
    private int centreColor = Color.parseColor("#3F51B5");
    private int activeCentreBackgroundColor = Color.parseColor("#3F51B5");
    private int inactiveCentreIconColor = Color.WHITE;
    private int activeCentreIconColor = Color.WHITE;
    private boolean centreSelectable;
    private int activeColor = Color.parseColor("#3F51B5");
    private int inactiveColor = Color.GRAY;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        rebuild();
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_ITEM)) {
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_ITEM, CENTRE);
            refresh();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) outState.putInt(KEY_CURRENT_ITEM, currentIndex);
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void changeCurrentItem(int index) {
        // An index outside the item range is silently ignored here, whereas the library throws an
        // ArrayIndexOutOfBoundsException.
        if (index < CENTRE || index >= items.size()) return;
        currentIndex = index;
        refresh();
    }

    public void setCentreButtonSelected() {
        currentIndex = CENTRE;
        refresh();
    }

    public void setCentreButtonIcon(int resId) {
        centreIcon = resId;
        refresh();
    }

    public void setCentreButtonColor(int color) {
        centreColor = color;
        refresh();
    }

    public void setCentreButtonSelectable(boolean selectable) {
        centreSelectable = selectable;
        refresh();
    }

    public void setInActiveCentreButtonIconColor(int color) {
        inactiveCentreIconColor = color;
        refresh();
    }

    public void setActiveCentreButtonBackgroundColor(int color) {
        activeCentreBackgroundColor = color;
        refresh();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any number of items is laid out here, with no minimum or maximum count, unlike the library,
     * which rejects fewer than two or more than four items.
     */
    private void rebuild() {
        removeAllViews();
        itemViews.clear();
        int half = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == half) addCentreButton();
            addItemView(i);
        }
        if (items.size() == half) addCentreButton();
        refresh();
    }

    private void addItemView(final int index) {
        SpaceItem item = items.get(index);
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setClickable(true);
        ImageView icon = new ImageView(getContext());
        if (item.getItemIcon() != 0) icon.setImageResource(item.getItemIcon());
        TextView name = new TextView(getContext());
        name.setText(item.getItemName());
        name.setGravity(Gravity.CENTER);
        name.setTextSize(12);
        cell.addView(icon, new LayoutParams(dp(24), dp(24)));
        cell.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTapped(index);
            }
        });
        itemViews.add(cell);
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void addCentreButton() {
        centreButton = new ImageButton(getContext());
        centreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centreSelectable) {
                    currentIndex = CENTRE;
                    refresh();
                }
                if (listener != null) listener.onCentreButtonClick();
            }
        });
        LayoutParams lp = new LayoutParams(dp(56), dp(56));
        lp.setMargins(dp(8), dp(4), dp(8), dp(4));
        addView(centreButton, lp);
    }

    private void onItemTapped(int index) {
        String name = items.get(index).getItemName();
        if (index == currentIndex) {
            if (listener != null) listener.onItemReselected(index, name);
            return;
        }
        currentIndex = index;
        refresh();
        if (listener != null) listener.onItemClick(index, name);
    }

    private void refresh() {
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout cell = (LinearLayout) itemViews.get(i);
            int color = i == currentIndex ? activeColor : inactiveColor;
            ((ImageView) cell.getChildAt(0)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((TextView) cell.getChildAt(1)).setTextColor(color);
            cell.setSelected(i == currentIndex);
        }
        if (centreButton == null) return;
        boolean centreActive = centreSelectable && currentIndex == CENTRE;
        if (centreIcon != 0) centreButton.setImageResource(centreIcon);
        centreButton.setColorFilter(centreActive ? activeCentreIconColor : inactiveCentreIconColor,
                PorterDuff.Mode.SRC_IN);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(centreActive ? activeCentreBackgroundColor : centreColor);
        centreButton.setBackground(circle);
        centreButton.setSelected(centreActive);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

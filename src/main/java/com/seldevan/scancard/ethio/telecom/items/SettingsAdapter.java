/*
 * Drives a settings screen from one mixed List<Object>, choosing each row's layout from the
 * runtime type of its item: a number-length picker, prefix/suffix fields, section labels,
 * beep/vibrate check boxes and action rows. Rows that edit settings save at once: the picker and
 * the two text fields write through PreferenceStore, while the check boxes write to the default
 * SharedPreferences. The picker and text-field holders fill and wire themselves in their
 * constructors, so binding does nothing for them; labels, check boxes and action rows are filled
 * in onBindViewHolder. Action rows are told apart by their visible text and open the Play Store,
 * an email chooser, a browser page or an about dialog.
 */
package com.seldevan.scancard.ethio.telecom.items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.ethio.telecom.MySetting;
import com.seldevan.scancard.ethio.telecom.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_CONFIG_LAYOUT = 0;
    private static final int TYPE_PREFIX_SUFFIX_FIELD = 1;
    private static final int TYPE_LABEL = 2;
    private static final int TYPE_CHECK_TOGGLE = 3;
    private static final int TYPE_INFO_BUTTON = 4;
    private Context context;
    private List<Object> items;
    /**
     * Assigned in the CheckBoxHolder constructor, so it is set only once a check-box row has been
     * created; the check-box listener is its only reader.
     */
    private SharedPreferences preferences;

    public SettingsAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The list must hold only the five item kinds that getItemViewType recognises; any other
        // type matches no case here.
        RecyclerView.ViewHolder holder = null;
        // Inflates with the context given to the constructor, not the parent's.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v;
        switch (viewType) {
            case TYPE_CONFIG_LAYOUT:
                v = layoutInflater.inflate(R.layout.setting_item_hsv, parent, false);
                holder = new ConfigHolder(v);
                break;
            case TYPE_PREFIX_SUFFIX_FIELD:
                v = layoutInflater.inflate(R.layout.setting_item_edittext, parent, false);
                holder = new PrefixSuffixHolder(v);
                break;
            case TYPE_LABEL:
                v = layoutInflater.inflate(R.layout.setting_item_label, parent, false);
                holder = new LabelHolder(v);
                break;
            case TYPE_CHECK_TOGGLE:
                v = layoutInflater.inflate(R.layout.setting_item_checkbox, parent, false);
                holder = new CheckBoxHolder(v);
                break;
            case TYPE_INFO_BUTTON:
                v = layoutInflater.inflate(R.layout.setting_item_tv_button, parent, false);
                holder = new ActionHolder(v);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            // The picker and text-field holders set themselves up in their constructors, so a
            // recycled holder of these types is not refreshed here.
            case TYPE_CONFIG_LAYOUT:
                break;
            case TYPE_PREFIX_SUFFIX_FIELD:
                break;
            case TYPE_LABEL:
                LabelHolder labelHolder = (LabelHolder) holder;
                // A String item is shown as its own text.
                labelHolder.label.setText(items.get(position).toString());
                break;
            case TYPE_CHECK_TOGGLE:
                final CheckEntry checkEntry = (CheckEntry) items.get(position);
                final CheckBoxHolder checkHolder = (CheckBoxHolder) holder;
                checkHolder.checkBox.setText(checkEntry.getLabel());
                // The check state comes from the CheckEntry; the listener set next writes later
                // changes to the shared preferences.
                checkHolder.checkBox.setChecked(checkEntry.isChecked());
                checkHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Picks the preference key by comparing the check box's text with the beep
                        // and vibrate strings, ignoring case; any other label writes nothing.
                        // commit writes synchronously before the callback returns.
                        if (checkHolder.checkBox.getText().toString().equalsIgnoreCase(context.getString(R.string.beep)))
                            preferences.edit().putBoolean("preferences_play_beep", isChecked).commit();
                        else if (checkHolder.checkBox.getText().toString().equalsIgnoreCase(context.getString(R.string.vibrate)))
                            preferences.edit().putBoolean("preferences_vibrate", isChecked).commit();
                    }
                });

                break;
            case TYPE_INFO_BUTTON:
                final ButtonEntry buttonEntry = (ButtonEntry) items.get(position);
                final ActionHolder actionHolder = (ActionHolder) holder;
                actionHolder.icon.setImageDrawable(buttonEntry.getIcon());
                actionHolder.label.setText(buttonEntry.getLabel());
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order on the item's runtime class. A HorizontalScrollView or EditText
        // item only marks where that row goes; its own contents are never read, because those
        // holders build their own views.
        if (items.get(position) instanceof HorizontalScrollView)
            return TYPE_CONFIG_LAYOUT;
        else if (items.get(position) instanceof
                EditText)
            return TYPE_PREFIX_SUFFIX_FIELD;
        else if (items.get(position) instanceof
                String)
            return TYPE_LABEL;

        else if (items.get(position) instanceof CheckEntry)
            return TYPE_CHECK_TOGGLE;
        else if (items.get(position) instanceof ButtonEntry)
            return TYPE_INFO_BUTTON;
        else
            return -1;
    }

    private void openPlayStore() {
        // Opens the Play Store listing for this app's own package. If no app handles the market
        // scheme, startActivity throws ActivityNotFoundException and the web listing is opened
        // instead.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it;
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate document task.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Marks the first-shown selection as red text at 16sp, while the other buttons keep the 15sp
     * size and settings colour set when they were built.
     */
    private void highlightView(TextView textView) {
        textView.setTextColor(context.getResources().getColor(R.color.red));
        textView.setTextSize(16);

    }

    /**
     * Resets the first length entries to the settings colour, normal typeface and 15sp, then marks
     * the one at position in red at 16sp; position must be less than the array length.
     */
    private void highlightSelected(TextView[] textView, int position, int length) {
        for (int i = 0; i < length; i++) {
            textView[i].setTextColor(context.getResources().getColor(R.color.text_in_settings));
            textView[i].setTypeface(null, Typeface.NORMAL);
            textView[i].setTextSize(15);
        }
        textView[position].setTextColor(context.getResources().getColor(R.color.red));
        textView[position].setTextSize(16);

    }

    public void openDeveloperPage() {
        // A '+' in the developer id becomes a space for the market search query, while the web
        // fallback below uses the id unchanged.
        Uri uri = Uri.parse("market://search?q=pub:" + context.getResources().getString(R.string.dev_id).replace("+", " "));
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            context
                    .startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id="
                                    + context.getResources().getString(R.string.dev_id))));

        }
    }

    public void sendFeedback() {

        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.admin_email)});
        email.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedBack)
                + " - " + context.getString(R.string.app_name) + " [Android]");
        email.putExtra(Intent.EXTRA_TEXT, "");

        try {
            context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.select_app)));
        } catch (ActivityNotFoundException e) {
            // Shown when no activity can take the chooser intent.
            Toast.makeText(context, context.getResources().getString(R.string.email_not_setup), Toast.LENGTH_SHORT).show();
        }
    }

    public void openPrivacyPolicy() {
        // Opens the privacy-policy URL from the string resources in whichever app handles
        // ACTION_VIEW for it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.context.getResources().getString(R.string.url_privacy_policy))));
    }

    public void openTranslatePage() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.context.getResources().getString(R.string.url_to_translate))));
    }

    void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message puts the app name on its own first line, above the about text.
        builder.setMessage(context.getResources().getString(R.string.app_name) + "\n" + context.getResources().getString(R.string.message_about_us));
        builder.setTitle(context.getResources().getString(R.string.about_us));
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the number-length picker once, in its constructor: a horizontal row of tappable
     * TextViews from the list_config array, with the saved choice moved to the front and
     * highlighted.
     */
    public class ConfigHolder extends RecyclerView.ViewHolder {

        PreferenceStore prefs;
        private HorizontalScrollView scrollView;

        public ConfigHolder(View itemView) {
            super(itemView);
            scrollView = itemView.findViewById(R.id.hsv);
            // This store holds NUMBER_LENGTH_KEY, which is read here to order the row and written
            // on every tap.
            prefs = new PreferenceStore(context);
            LinearLayout btnLayout = itemView.findViewById(R.id.btnLay);

            scrollView.setSmoothScrollingEnabled(true);
            scrollView.smoothScrollTo(0, 0);
            scrollView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right));

            // Copied into an ArrayList because Arrays.asList is fixed-size and the reorder below
            // adds and removes entries.
            List<String> list = new ArrayList<String>(Arrays.asList(context.getResources()
                    .getStringArray(R.array.list_config)));

            // Move the saved configuration to the front; unknown values fall back to 1020
            switch (prefs.getInt(PreferenceStore.NUMBER_LENGTH_KEY)) {
                // Cases 10 to 20 each move the first entry containing that number to index 0:
                // inserting at 0 shifts the match to a + 1, which is then removed. E.g. [A, B10,
                // C12] with 12 saved: a = 2, the add gives [C12, A, B10, C12], and removing index
                // 3 leaves [C12, A, B10]. The same value is then written back.
                case 10:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("10")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 10);
                    break;
                case 11:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("11")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 11);
                    break;
                case 12:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("12")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 12);
                    break;
                case 13:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("13")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 13);
                    break;
                case 14:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("14")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 14);
                    break;
                case 15:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("15")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 15);
                    break;
                case 16:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("16")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 16);
                    break;
                case 17:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("17")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 17);
                    break;
                case 18:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("18")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 18);
                    break;
                case 19:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("19")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 19);
                    break;
                case 20:
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).contains("20")) {
                            list.add(0, list.get(a));
                            list.remove(a + 1);
                            break;
                        }
                    }
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 20);
                    break;
                // For 1020, and through default for any unrecognised stored value, the array order
                // is kept and 1020 is stored, so the first array entry ends up highlighted.
                case 1020:
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 1020);
                    break;
                default:
                    prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 1020);
                    break;
            }

            // One TextView per entry in the reordered order, so buttons[i] shows list entry i.
            final TextView[] buttons = new TextView[list.size()];

            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new TextView(context);
                buttons[i].setText(list.get(i));
                buttons[i].setTextSize(15);
                buttons[i].setTextColor(context.getResources().getColor(R.color.text_in_settings));
                // Copied into a final local so each anonymous listener keeps its own index rather
                // than reading the loop variable.
                final int index = i;
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Centres the tapped button on screen: its left edge minus half the screen
                        // width plus half its own width. E.g. left 900, screen width 1080, button
                        // width 120 gives 900 - 540 + 60 = 420.
                        int scrollTo = buttons[index].getLeft() - MySetting.screenWidth / 2 + buttons[index].getWidth() / 2;
                        scrollView.smoothScrollTo(scrollTo, 0);
                        scrollView.setSmoothScrollingEnabled(true);
                        highlightSelected(buttons, index, buttons.length);

                        String choice = buttons[index].getText().toString();
                        // Compares against the first entry of the array before reordering, so that
                        // entry maps to 1020 wherever it now sits. Other texts are checked for
                        // "10" through "20" in that order and the first match wins; text
                        // containing none of them also stores 1020.
                        if (choice.contains(Arrays.asList(context.getResources().getStringArray(R.array.list_config)).get(0)))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 1020);
                        else if (choice.contains("10"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 10);
                        else if (choice.contains("11"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 11);
                        else if (choice.contains("12"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 12);
                        else if (choice.contains("13"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 13);
                        else if (choice.contains("14"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 14);
                        else if (choice.contains("15"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 15);
                        else if (choice.contains("16"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 16);
                        else if (choice.contains("17"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 17);
                        else if (choice.contains("18"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 18);
                        else if (choice.contains("19"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 19);
                        else if (choice.contains("20"))
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 20);
                        else
                            prefs.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 1020);
                    }
                });
                btnLayout.addView(buttons[i]);
            }
            // After the reorder, buttons[0] is the saved choice, or the first array entry when
            // 1020 is stored.
            highlightView(buttons[0]);
        }
    }

    /**
     * Holds the single text view of a section label, which is filled from the String item during
     * binding.
     */
    public class LabelHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public LabelHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
        }
    }

    /**
     * Edits the recharge prefix and suffix; the holder itself is the TextWatcher for both fields
     * and saves every edit.
     */
    public class PrefixSuffixHolder extends RecyclerView.ViewHolder implements TextWatcher {
        /**
         * Field initialisers run after super(), so the outer adapter's context is already
         * available here.
         */
        PreferenceStore prefs = new PreferenceStore(context);
        private EditText prefixField, suffixField;

        public PrefixSuffixHolder(View itemView) {
            super(itemView);
            prefixField = itemView.findViewById(R.id.txtPrefixInSettings);
            suffixField = itemView.findViewById(R.id.txtSuffixInSettings);
            // Listeners are attached before the fields are filled, so the setText calls below also
            // fire afterTextChanged and save the shown text with spaces removed.
            prefixField.addTextChangedListener(this);
            suffixField.addTextChangedListener(this);

            String tempPrefix = prefs.getString("PREFIX_RECHARGE");
            String tempSuffix = prefs.getString("SUFFIX_RECHARGE");

            // An empty stored value is replaced by the default string resource, both in the field
            // and in storage. The explicit put runs after the watcher's save, so the stored
            // default keeps any spaces it has.
            if (tempPrefix.isEmpty()) {
                prefixField.setText(context.getString(R.string.prefixToRecharge));
                prefs.putString("PREFIX_RECHARGE", context.getString(R.string.prefixToRecharge));
            } else
                prefixField.setText(prefs.getString("PREFIX_RECHARGE"));

            if (tempSuffix.isEmpty()) {
                suffixField.setText(context.getString(R.string.suffixToRecharge));
                prefs.putString("SUFFIX_RECHARGE", context.getString(R.string.suffixToRecharge));
            } else
                suffixField.setText(prefs.getString("SUFFIX_RECHARGE"));
        }

        /**
         * Only afterTextChanged does work; the other two TextWatcher callbacks are required by the
         * interface.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The prefix field is checked first. Each save strips every space from the whole field,
         * e.g. "12 3" is stored as "123", while the field itself keeps showing the spaces.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Tell the two fields apart by their Editable
            if (s.hashCode() == prefixField.getText().hashCode())
                prefs.putString("PREFIX_RECHARGE", prefixField.getText().toString().replace(" ", ""));
            else if (s.hashCode() == suffixField.getText().hashCode())
                prefs.putString("SUFFIX_RECHARGE", suffixField.getText().toString().replace(" ", ""));

        }
    }

    /**
     * Only looks up the check box; its text, state and listener are set in onBindViewHolder for
     * each CheckEntry.
     */
    public class CheckBoxHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;

        public CheckBoxHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            // Sets the adapter-wide preferences field that every check-box listener writes
            // through.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }


    /**
     * A row with an icon and a label; the click action is chosen from the label text.
     */
    public class ActionHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        private TextView label;

        public ActionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_item);
            label = itemView.findViewById(R.id.tvItem);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compares the visible label with six string resources, ignoring case, in the
                    // order written; a label matching none of them does nothing on click. The text
                    // comes from ButtonEntry.getLabel, so it must equal one of these strings for
                    // the row to act.
                    if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.rate_app)))
                        openPlayStore();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.download_more)))
                        openDeveloperPage();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.feedBack)))
                        sendFeedback();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.privacy_policy)))
                        openPrivacyPolicy();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.about_us)))
                        showAboutDialog();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.help_us_translate)))
                        openTranslatePage();
                }
            });
        }
    }
}

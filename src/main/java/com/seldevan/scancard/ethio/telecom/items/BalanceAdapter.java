/*
 * Shows a list of BalanceEntry label/value pairs in a RecyclerView. Tapping a row opens the dialer
 * with the row's value, the row's check button opens an edit dialog, and a long press asks to
 * delete the row. onCreateViewHolder captures the context and builds the PreferenceStore that both
 * the edit and delete paths use, so neither exists before the first holder is created. Edits and
 * deletes change the shared items list in place, save the whole list with saveItems, then call
 * notifyDataSetChanged to rebind every row.
 */
package com.seldevan.scancard.ethio.telecom.items;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.ethio.telecom.R;

import java.util.List;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and null until then; every dialog, toast and
     * dial intent uses it.
     */
    Context context;
    /**
     * Rebuilt from the current context each time a holder is created; the edit and delete handlers
     * save the full list through it.
     */
    PreferenceStore store;
    private List<BalanceEntry> items;

    /**
     * Keeps the caller's list itself. Edits and deletes change it in place and persist it through
     * store.saveItems.
     */
    public BalanceAdapter(List<BalanceEntry> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final BalanceHolder holder, final int position) {

        // The edit handler below writes back through this bind-time position rather than
        // re-reading the holder's adapter position.
        BalanceEntry entry = items.get(position);
        holder.label.setText(entry.getLabel());
        holder.value.setText(entry.getValue());
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                final EditText labelInput = new EditText(context);
                labelInput.setSingleLine();
                labelInput.setMaxLines(1);
                labelInput.setTextColor(Color.BLACK);
                labelInput.setHint(context.getResources().getString(R.string.eg_check_balance));
                // Both fields start from what the row currently displays, not from the list entry,
                // so the dialog edits exactly what the user sees.
                labelInput.setText(holder.label.getText());
                linearLayout.addView(labelInput);

                final EditText valueInput = new EditText(context);
                valueInput.setTextColor(Color.BLACK);
                valueInput.setHint(context.getResources().getString(R.string.eg_101));
                valueInput.setText(holder.value.getText());
                // Combines input-type flags so the keyboard offers phone-style characters; the
                // text stays free-form and is not checked here.
                valueInput.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_VARIATION_URI);
                linearLayout.addView(valueInput);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.edit));
                builder.setView(linearLayout);
                // Not cancelable, so the dialog closes only through Update or Cancel.
                builder.setCancelable(false);
                builder.setPositiveButton(context.getResources().getString(R.string.update),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newLabel = labelInput.getText().toString().trim();
                                String newValue = valueInput.getText().toString().trim();
                                // Only when both fields are blank is the edit treated as no
                                // change, and nothing is saved. If just the label is blank, the
                                // code continues and stores an empty label.
                                if (newValue.isEmpty() && newLabel.isEmpty()) {
                                    showToast(context.getResources().getString(R.string.nothing_changes));
                                    return;

                                }

                                // A blank value keeps the old one, e.g. label "Airtime" with the
                                // value cleared stores "Airtime" plus the previous value.
                                if (newValue.isEmpty())
                                    newValue = holder.value.getText().toString();
                                items.get(position).setLabel(newLabel);
                                items.get(position).setValue(newValue);
                                // The whole list is saved before the views are updated;
                                // notifyDataSetChanged then rebinds all rows from the list.
                                store.saveItems(items);

                                holder.label.setText(newLabel);
                                holder.value.setText(newValue);
                                notifyDataSetChanged();
                                showToast(context.getResources().getString(R.string.updated));
                            }
                        });

                builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });
                builder.show();
            }
        });


    }

    @Override
    public BalanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        store = new PreferenceStore(context);
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false);
        return new BalanceHolder(itemView);
    }

    private void dialNumber(String value) {

        // Uri.encode escapes characters such as '#' so the whole value reaches the dialer instead
        // of being read as a URI fragment; ACTION_DIAL only fills in the number and does not place
        // the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(value))));

    }

    private void showToast(String message) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up one row's views; its click and long-click listeners are set once here, while the
     * check button's listener is replaced on each bind.
     */
    public class BalanceHolder extends RecyclerView.ViewHolder {
        TextView label;
        TextView value;
        ImageView checkButton;

        public BalanceHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            value = itemView.findViewById(R.id.tvValue);
            checkButton = itemView.findViewById(R.id.btnCheck);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials whatever text the row shows at tap time.
                    dialNumber(value.getText().toString());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.confirm_delete));
                    builder.setPositiveButton(context.getResources().getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // getAdapterPosition is read when Yes is pressed, so it gives
                                    // the row's current place in the list rather than the position
                                    // it was first bound at.
                                    items.remove(getAdapterPosition());
                                    store.saveItems(items);
                                    notifyDataSetChanged();
                                    showToast(context.getResources().getString(R.string.deleted));

                                }
                            });

                    builder.setNegativeButton(context.getResources().getString(R.string.No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                }
                            });
                    builder.show();
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire and dial.
                    return true;
                }
            });
        }
    }


}

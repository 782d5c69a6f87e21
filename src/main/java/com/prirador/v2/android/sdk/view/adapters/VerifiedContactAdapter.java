/*
 * Binds a list of VerifiedContact items into RecyclerView rows, each showing the contact text, a
 * carrier icon chosen from the provider name, and a background and progress indicator that depend
 * on the contact's status. onCreateViewHolder inflates a row and caches its subviews in a
 * ContactViewHolder. onBindViewHolder hands off to bindContact, which reads the contact at that
 * position. Only rows with status 0 get a click listener, which forwards the contact and its
 * position to the Function2 given at construction. The list is only read here, so the caller owns
 * it and must notify the adapter after changing it.
 */
package com.prirador.v2.android.sdk.view.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prirador.v2.android.sdk.R;
import com.prirador.v2.android.sdk.view.ThemeUtils;
import com.prirador.v2.android.sdk.view.models.VerifiedContact;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class VerifiedContactAdapter extends RecyclerView.Adapter {
    /**
     * Called with (contact, position) when a selectable row is tapped; one instance is shared by
     * every bound row.
     */
    private final Function2<? super VerifiedContact, ? super Integer, Unit> onContactClick;
    /**
     * Backing list; getItemCount and bindContact read it directly, so a position indexes straight
     * into it.
     */
    private final List<VerifiedContact> contacts;

    public VerifiedContactAdapter(List<VerifiedContact> contacts, Function2<? super VerifiedContact, ? super Integer, Unit> onContactClick) {
        this.contacts = contacts;
        this.onContactClick = onContactClick;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the layout's
     * root must be a LinearLayout for the holder's cast.
     */
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.prirador_item_verified_contact, parent, false);
        return new ContactViewHolder(item);
    }

    public int getItemCount() {
        return this.contacts.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindContact((ContactViewHolder) holder, position);
    }

    public void bindContact(ContactViewHolder holder, final int position) {
        VerifiedContact contact = this.contacts.get(position);
        holder.getNumberView().setText(contact.getContactText());
        // An unknown or unmatched provider falls back to the generic phone icon; see
        // getIconForCarrier.
        holder.getIconView().setImageResource(this.getIconForCarrier(contact.getProviderName()));
        Context context = holder.getRootView().getContext();
        // 0: selectable, 1: selected (shows progress), anything else: disabled
        switch (contact.getStatus()) {
            case 0:
                // The position is captured at bind time, so the callback receives the index this
                // row had when it was last bound.
                holder.getRootView().setOnClickListener(view -> onContactClicked(this, contact, position, view));
                Drawable defaultBackground = ThemeUtils.isDarkMode(context)
                        ? ContextCompat.getDrawable(context, R.drawable.prirador_dark_phone_bg_default)
                        : ContextCompat.getDrawable(context, R.drawable.prirador_light_phone_bg_default);
                holder.getProgressBar().setVisibility(View.GONE);
                holder.getRootView().setBackground(defaultBackground);
                holder.getRootView().setAlpha(1f);
                break;

            case 1:
                // Clearing the listener keeps a selected row that is showing progress from being
                // tapped again, even when the holder was recycled from a selectable row.
                holder.getRootView().setOnClickListener(null);
                Drawable selectedBackground = ThemeUtils.isDarkMode(context)
                        ? ContextCompat.getDrawable(context, R.drawable.prirador_dark_phone_bg_selected)
                        : ContextCompat.getDrawable(context, R.drawable.prirador_light_phone_bg_selected);
                holder.getProgressBar().setVisibility(View.VISIBLE);
                holder.getRootView().setBackground(selectedBackground);
                holder.getRootView().setAlpha(1f);
                break;

            default:
                // Disabled rows use the same default background as selectable ones, but they are
                // dimmed and not clickable.
                holder.getRootView().setOnClickListener(null);
                Drawable disabledBackground = ThemeUtils.isDarkMode(context)
                        ? ContextCompat.getDrawable(context, R.drawable.prirador_dark_phone_bg_default)
                        : ContextCompat.getDrawable(context, R.drawable.prirador_light_phone_bg_default);
                holder.getProgressBar().setVisibility(View.GONE);
                holder.getRootView().setBackground(disabledBackground);
                holder.getRootView().setAlpha(0.4f);
        }
    }

    private int getIconForCarrier(String providerName) {
        // Locale.ROOT makes the match case-insensitive whatever the device locale, so "Airtel" and
        // "AIRTEL" both give the airtel icon; a null providerName throws here.
        String lowerCase = providerName.toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "vodafone":
            case "idea":
            case "vi":
                return R.drawable.prirador_ic_vi;

            case "jio":
                return R.drawable.prirador_ic_jio;

            case "airtel":
                return R.drawable.prirador_ic_airtel;

            default:
                return R.drawable.prirador_ic_phone;
        }
    }

    private static final void onContactClicked(VerifiedContactAdapter adapter,
                                               VerifiedContact contact,
                                               int position,
                                               View view) {
        adapter.onContactClick.invoke(contact, position);
    }

    /**
     * Looks up the row's subviews once per inflated row, so rebinding never repeats findViewById.
     */
    public static final class ContactViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout rootView;
        private final ImageView iconView;
        private final TextView numberView;
        private final ProgressBar progressBar;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.rootView = (LinearLayout) itemView;
            this.iconView = itemView.findViewById(R.id.prirador_verified_number_icon);
            this.numberView = itemView.findViewById(R.id.prirador_verified_number);
            this.progressBar = itemView.findViewById(R.id.prirador_progress_bar);
        }

        public final LinearLayout getRootView() {
            return this.rootView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getNumberView() {
            return this.numberView;
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }
    }
}

/*
 * Fills a RecyclerView with fragment_stopp_row rows, showing each DataStopp's id, arrival and
 * departure times, name, street, postal code with town, and remarks. The list is typed as Object,
 * so onBindViewHolder fills the fields only for DataStopp entries, and rows for other entries keep
 * whatever a recycled holder showed. Served stops get the tourDone tint and the done icon.
 * Selection comes from isSelected in SelectableAdapter through an overlay view, and clicks return
 * layout positions through ViewHolder.ClickListener.
 */
package ch.ralratec.schulbus.gui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.fragment.SelectableAdapter;

import java.util.List;

public class StoppAdapter extends SelectableAdapter<StoppAdapter.ViewHolder> {

    /**
     * Entries of any type take a position and count in getItemCount, but only DataStopp entries
     * have data bound.
     */
    private final List<Object> objects;
    private ViewHolder.ClickListener clickListener;

    /**
     * The list is kept by reference, not copied, and the listener is handed to every ViewHolder
     * created later.
     */
    public StoppAdapter(ViewHolder.ClickListener clickListener, List<Object> objects) {
        this.objects = objects;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_stopp_row, parent, false);
        return new ViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // instanceof is false for null, so a null entry takes the same path as an entry that is
        // not a stop.
        boolean taskIsDataStopp = (objects.get(position) instanceof DataStopp);

        if (taskIsDataStopp) {
            DataStopp stopp = (DataStopp) objects.get(position);
            // These fields are set without null checks, so fragment_stopp_row must contain each of
            // these ids.
            holder.stoppId.setText(stopp.getStoppId());
            holder.arrival.setText(stopp.getStoppZeitAnkunft());
            holder.departure.setText(stopp.getStoppZeitAbfahrt());
            holder.stoppName.setText(stopp.getStoppName());
            holder.address.setText(stopp.getStoppAdresse());
            // Postal code and town joined with one space, e.g. "8000" and "Bern" give "8000 Bern".
            holder.city.setText(String.format("%s %s", stopp.getStoppPlz(), stopp.getStoppOrt()));
            holder.stopRemarks.setText(stopp.getStoppId());

            if (holder.stopRemarks != null) {

                // Empty remarks hide the field with GONE so it takes no space. Otherwise the field
                // is made visible and given the remarks text.
                if (stopp.getStoppRemarks().length() == 0) {
                    holder.stopRemarks.setVisibility(View.GONE);
                } else {
                    holder.stopRemarks.setVisibility(View.VISIBLE);
                    holder.stopRemarks.setText(stopp.getStoppRemarks());

                }
            }

            // A served stop gets the tourDone background and the done icon. Any other stop entry
            // is reset to transparent with the icon hidden, so a recycled holder does not keep an
            // earlier stop's served look.
            if (stopp.isStoppServed() == true){
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.tourDone));
                holder.symbol.setVisibility(View.VISIBLE);
                holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.done));
            }else{
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.transparent)); //No Validation displayed
                holder.symbol.setVisibility(View.GONE);
            }

        }

        // The overlay follows the selection state for every position, including entries that are
        // not stops. bringToFront keeps it above the row contents.
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedOverlay.bringToFront();
        holder.selectedOverlay.invalidate();

    }

    @Override
    public int getItemCount() {
        return objects != null ? objects.size() : 0;
    }

    /**
     * Looks up the stop row's child views once per inflated row and forwards taps and long presses
     * on the whole row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ViewHolder.ClickListener listener;
        TextView stoppId;
        TextView arrival;
        TextView departure;
        TextView stoppName;
        TextView address;
        TextView city;
        TextView stopRemarks;
        private View messageLayout;
        ImageView symbol;

        View selectedOverlay;

        ViewHolder(View itemView, ViewHolder.ClickListener listener) {
            super(itemView);

            stoppId = itemView.findViewById(R.id.fragment_stopp_stoppid);
            arrival = itemView.findViewById(R.id.fragment_stopp_zeit_ankunft);
            departure = itemView.findViewById(R.id.fragment_stopp_zeit_abfahrt);
            stoppName = itemView.findViewById(R.id.fragment_stopp_name);
            address = itemView.findViewById(R.id.fragment_stopp_adresse_strasse);
            city = itemView.findViewById(R.id.fragment_stopp_adresse_ort);
            stopRemarks = itemView.findViewById(R.id.fragment_stopp_remarks);

            // Layout for the row itself, colored depending on the stoppServed value
            messageLayout = itemView.findViewById(R.id.fragment_stopp_row);
            symbol = itemView.findViewById(R.id.symbol);

            this.listener = listener;
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            // Both listeners are set on the row's root view, so a tap anywhere in the row counts.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition reports where the row currently sits in the layout, which the
                // caller uses to find the matching entry.
                listener.onItemClicked(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // Returns the listener's answer on whether the long press is consumed, or false
                // when no listener was given.
                return listener.onItemLongClicked(getLayoutPosition());
            }
            return false;
        }

        public interface ClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }

    }

}

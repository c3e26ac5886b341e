/*
 * Shows upcoming tours in a RecyclerView that mixes tour cards with separator rows: each item is
 * either a DataNaechsteTouren or a String label. getItemViewType picks 0 or 1 from the item's
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder repeats the same
 * type test to decide how to fill the row. Tour cards are coloured by status, or by a change made
 * today, and every row gets its selection overlay from SelectableAdapter. Taps reach the
 * ClickListener by layout position.
 */
package ch.ralratec.schulbus.gui;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.stuff.DateUtility;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.fragment.SelectableAdapter;

import java.util.List;

public class NewTourAdapter extends SelectableAdapter<NewTourAdapter.ViewHolder> {
    private final List<Object> objects;
    /**
     * Shared by every ViewHolder created, whichever of the two layouts it holds.
     */
    private ViewHolder.ClickListener clickListener;

    public NewTourAdapter(ViewHolder.ClickListener clickListener, List<Object> objects) {
        this.objects = objects;
        this.clickListener = clickListener;
    }

    @Override
    public void onViewAttachedToWindow(NewTourAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public NewTourAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // getItemViewType returns only 0 and 1, so these two cases cover every row this adapter
        // asks for.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_naechste_touren_row, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_separator, parent, false);
                break;
            default:
                view = null;
                break;
        }
        // One ViewHolder class serves both layouts, and views missing from the inflated layout are
        // stored as null by its constructor.
        return new NewTourAdapter.ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Same type test as getItemViewType, so a tour is bound only into a holder built from the
        // tour-card layout.
        if (objects.get(position) instanceof DataNaechsteTouren) {
            DataNaechsteTouren data = (DataNaechsteTouren) objects.get(position);
            holder.tourName.setText(data.getTourName());
            holder.tourDate.setText(data.getTourDatum() + " " + data.getTourBeginn());
            // The view held as tourBeginning shows the driver, and the start time goes on the date
            // line instead, so date D and start S show as "D S".
            holder.tourBeginning.setText(data.getDriver());
            holder.tourDuration.setText(data.getTourDauer());

            // A null status or null lastModification throws; the catch then clears the colour and
            // symbol, which a recycled row would otherwise keep from its former tour.
            try {
                // Status is checked in the order Ongoing, Done, Canceled; only another status
                // looks at the modification date, so a finished tour that changed today still
                // shows as done.
                if (data.getTourStatus().equals("Ongoing")) {
                    holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.tourOnGoing));
                    holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.bus));
                } else if (data.getTourStatus().equals("Done")) {
                    holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.tourDone));
                    holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.done));
                } else if (data.getTourStatus().equals("Canceled")) {
                    holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.tourCancelled));
                    holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.cancel));
                } else {
                    // if tour was modified after the start of today, highlight it in orange
                    if (data.getLastModification().after(DateUtility.getToday())) {
                        // Reached only when the change is strictly after getToday(); a time equal
                        // to it takes the transparent branch.
                        holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.orange));
                        // The icon is cleared so that a recycled card keeps no status icon from an
                        // earlier tour.
                        holder.symbol.setImageDrawable(null);
                    } else {
                        holder.messageLayout.setBackgroundColor(Color.TRANSPARENT);
                        holder.symbol.setImageDrawable(null);
                    }
                }
            } catch (Exception e) {
                // TourStatus is probably null
                holder.messageLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.symbol.setImageDrawable(null);
            }
        } else {
            // Non-tour items are cast to String and shown as the separator label, which needs the
            // separator layout to contain the tour-name id.
            String afterMonth = (String) objects.get(position);
            holder.tourName.setText(afterMonth);
        }

        // Runs for both row kinds, so separators can show the selection overlay too.
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedOverlay.bringToFront();
        holder.selectedOverlay.invalidate();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return objects != null ? objects.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the tour-card layout and 1 the separator layout in onCreateViewHolder.
        if (objects.get(position) instanceof DataNaechsteTouren) {
            return 0;
        } else {
            return 1;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        TextView tourId;
        TextView tourName;
        TextView tourDate;
        TextView tourBeginning;
        TextView tourDuration;
        ImageView symbol;
        private View messageLayout;
        private ClickListener listener;
        View selectedOverlay;

        /**
         * Looks up the views of both layouts; any view absent from the inflated layout is null, so
         * binding may touch only what that layout has.
         */
        ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            tourId = itemView.findViewById(R.id.fragment_naechste_touren_tourid);
            tourName = itemView.findViewById(R.id.fragment_naechste_touren_tourname);
            tourDate = itemView.findViewById(R.id.fragment_naechste_touren_tourdatum);
            tourBeginning = itemView.findViewById(R.id.fragment_naechste_touren_tourbeginn);
            tourDuration = itemView.findViewById(R.id.fragment_naechste_touren_tourdauer);
            symbol = itemView.findViewById(R.id.symbol);
            // The card view is the one tinted by status in onBindViewHolder.
            messageLayout = itemView.findViewById(R.id.cardview);
            this.listener = listener;
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Separator rows count in this position, so it indexes the same mixed list the
                // adapter was given.
                listener.onItemClicked(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // Returning the listener's answer lets it decide whether the long tap is consumed;
                // without a listener it is not.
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

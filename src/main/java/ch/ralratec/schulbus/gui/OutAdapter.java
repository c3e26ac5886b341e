/*
 * Fills a RecyclerView with one row per DataEinAussteigen passenger, showing id, name, address,
 * phone and remarks, and tints each row by the passenger's validation state. onCreateViewHolder
 * inflates fragment_einaussteigen_row and gives the same click listener to every ViewHolder. The
 * ViewHolder looks up the child views once, so onBindViewHolder only copies data into them.
 * Selection state comes from isSelected in SelectableAdapter and shows through an overlay view
 * drawn above the row. Taps and long presses reach the caller as layout positions through
 * ViewHolder.ClickListener.
 */
package ch.ralratec.schulbus.gui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.fragment.SelectableAdapter;

import java.util.List;

public class OutAdapter extends SelectableAdapter<OutAdapter.ViewHolder> {

    /**
     * Kept by reference as passed in, so the caller's later changes to the list show only once the
     * adapter is notified. A null list counts as zero items in getItemCount.
     */
    private final List<DataEinAussteigen> objects;
    /**
     * Handed to each new ViewHolder. If it is null, taps are ignored and long presses are reported
     * as not handled.
     */
    private ViewHolder.ClickListener clickListener;

    public OutAdapter(ViewHolder.ClickListener clickListener, List<DataEinAussteigen> objects) {
        this.objects = objects;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_einaussteigen_row, parent, false);
        return new ViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A null entry skips all field binding, so a recycled holder keeps the text and colors of
        // the row it last showed. Only the selection overlay below is refreshed.
        boolean taskIsNull = (objects.get(position) == null);

        if (!taskIsNull) {

            DataEinAussteigen passenger = objects.get(position);

            // findViewById returns null when the row layout has no view with that id, so each
            // field is checked before use.
            if (holder.passengerId != null) {
                holder.passengerId.setText(passenger.getPassengerId());
            }

            if (holder.passengerName != null) {
                // Joins first name and surname with one space, e.g. "Anna" and "Muster" give "Anna
                // Muster".
                holder.passengerName.setText(String.format("%s %s", passenger.getVorname(), passenger.getName()));
            }

            if (holder.passengerAddress != null) {
                // Street, postal code and town go on one line with single spaces between them.
                holder.passengerAddress.setText(String.format("%s %s %s", passenger.getAdresse(),
                        passenger.getPlz(), passenger.getOrt()));
            }

            if (holder.passengerFone != null) {
                String tel = passenger.getTelefonnummer();

                // Hide the telefon number field if it has not been set or stored database
                // return "null"
                if (tel.equals("null") | tel.length() == 0) {
                    holder.passengerFone.setVisibility(View.GONE);
                }else{
                    holder.passengerFone.setVisibility(View.VISIBLE);
                    holder.passengerFone.setText(tel);
                }

            }

            if (holder.passengerRemarks != null) {
                String stopRemarks = passenger.getRemarks();

                // Hide the remarks field if it has not been set or stored database
                // return "null"
                if ((stopRemarks.equals("null") | stopRemarks.length() == 0)) {
                    holder.passengerRemarks.setVisibility(View.GONE);
                } else {
                    holder.passengerRemarks.setVisibility(View.VISIBLE);
                    holder.passengerRemarks.setText(stopRemarks);
                }
            }


            // val is true when there is no validation value at all, and tempVal adds the
            // empty-string case. Checking val first keeps equals from being called on null.
            boolean val = (passenger.getValidated() == null);
            boolean tempVal = !val && passenger.getValidated().equals("");

            // A null or empty value clears the tint and hides the symbol. "Canceled" or "NoShow"
            // give the cancelled color with the cancel icon, and "Entered" gives the entered color
            // with the done icon. Any other value matches no branch and leaves the background and
            // symbol as this recycled holder last had them.
            if (val | tempVal) {
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.transparent)); //No Validation displayed
                holder.symbol.setVisibility(View.GONE);
            } else if (passenger.getValidated().equals("Canceled") | passenger.getValidated().equals("NoShow")) {
                holder.symbol.setVisibility(View.VISIBLE);
                // Color set if the passenger has been cancelled or did not show up
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.tourCancelled));
                holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.cancel));
            } else if (passenger.getValidated().equals("Entered")) {
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.passenger_entered));
                holder.symbol.setVisibility(View.VISIBLE);
                holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.done));
            }
        }
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            holder.itemView.setLayoutParams(lp);
        }
        // INVISIBLE rather than GONE keeps the overlay's space in the layout. bringToFront puts it
        // above the row's other children, and invalidate requests a redraw so the highlight
        // appears at once.
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedOverlay.bringToFront();
        holder.selectedOverlay.invalidate();
    }

    @Override
    public int getItemCount() {
        return objects != null ? objects.size() : 0;
    }

    /**
     * Looks up the row's child views once per inflated row and passes clicks on the whole row to
     * the ClickListener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ClickListener listener;
        TextView passengerId;
        TextView passengerName;
        TextView passengerAddress;
        TextView passengerFone;
        TextView passengerRemarks;
        private View messageLayout;
        ImageView symbol;
        View selectedOverlay;

        ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            passengerId = itemView.findViewById(R.id.fragment_einsteigen_passengerid);
            passengerName = itemView.findViewById(R.id.fragment_einsteigen_name);
            passengerAddress = itemView.findViewById(R.id.fragment_einsteigen_adresse);
            passengerFone = itemView.findViewById(R.id.fragment_einsteigen_telefon);
            passengerRemarks = itemView.findViewById(R.id.fragment_einsteigen_remarks);
            symbol = itemView.findViewById(R.id.symbol);

            // Layout for the row itself, colored depending on the validation value
            messageLayout = itemView.findViewById(R.id.fragment_einsteigen_row);

            this.listener = listener;
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            // Both listeners sit on the row's root view, so a tap anywhere in the row counts.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition gives the row's position as currently laid out. The caller
                // uses it to index its own list and selection.
                listener.onItemClicked(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // The listener's return value decides whether the long press is consumed. Without
                // a listener, false leaves the event unconsumed.
                return listener.onItemLongClicked(getLayoutPosition());
            }
            return false;
        }

        /**
         * Callback supplied to the adapter's constructor. Both methods receive the tapped row's
         * layout position.
         */
        public interface ClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }
    }
}

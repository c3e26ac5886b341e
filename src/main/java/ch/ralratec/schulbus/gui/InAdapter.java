/*
 * Drives a RecyclerView of passengers for boarding and alighting, using one row layout for every
 * item. onBindViewHolder fills a row only when the item is a DataEinAussteigen, hides empty phone
 * and remark fields, and tints the row and sets an icon from the validation status. The selection
 * overlay is set for every row from the selection state kept in SelectableAdapter. Each ViewHolder
 * catches taps and long taps and passes the layout position to the ClickListener given at
 * construction, which decides what a tap means.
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

public class InAdapter extends SelectableAdapter<InAdapter.ViewHolder> {
    /**
     * Backing list held by reference; an item that is not a DataEinAussteigen is bound with only
     * its selection overlay changed.
     */
    private final List<Object> objects;
    /**
     * Handed to every ViewHolder created, so all rows report to the same listener.
     */
    private ViewHolder.ClickListener clickListener;

    public InAdapter(ViewHolder.ClickListener clickListener, List<Object> objects) {
        this.objects = objects;
        this.clickListener = clickListener;
    }

    @Override
    public InAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies layout params for the row root.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_einaussteigen_row, parent, false);
        return new InAdapter.ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(InAdapter.ViewHolder holder, int position) {
        // The type check guards the cast, since the list is declared as List<Object>.
        if (objects.get(position) instanceof DataEinAussteigen) {
            DataEinAussteigen einAussteigen = (DataEinAussteigen) objects.get(position);
            boolean validatedNull;
            boolean passengerFoneNull;
            boolean passengerRemarkUnfilled;

            if (holder.passengerId != null) {
                holder.passengerId.setText(einAussteigen.getPassengerId());
            }

            if (holder.passengerName != null) {
                holder.passengerName.setText(einAussteigen.getVorname() + " " + einAussteigen.getName());
            }

            if (holder.passengerAddress != null) {
                holder.passengerAddress.setText(einAussteigen.getAdresse() + ", " + einAussteigen.getPlz() + " " + einAussteigen.getOrt());
            }

            // A phone number that is the literal text "null" or empty hides the view with GONE so
            // it takes no space; otherwise the view is made visible again, which a recycled row
            // needs after an earlier GONE.
            if (holder.passengerFone != null) {
                String passengerFone = einAussteigen.getTelefonnummer();
                passengerFoneNull = passengerFone.equals("null");
                if (passengerFoneNull | passengerFone.length() == 0) {
                    holder.passengerFone.setVisibility(View.GONE);
                } else {
                    holder.passengerFone.setText(passengerFone);
                    holder.passengerFone.setVisibility(View.VISIBLE);
                }
            }
            if (holder.passengerRemarks != null) {
                String passengerRemarks = einAussteigen.getRemarks();
                // Remarks follow the phone rule: the literal text "null" or an empty string
                // collapses the view.
                passengerRemarkUnfilled = passengerRemarks.equals("null");
                if (passengerRemarkUnfilled | passengerRemarks.length() == 0) {
                    holder.passengerRemarks.setVisibility(View.GONE);
                } else {
                    holder.passengerRemarks.setVisibility(View.VISIBLE);
                    holder.passengerRemarks.setText(passengerRemarks);

                }
            }

            // Validation decides the row look: null or empty gives a transparent background and no
            // icon; "Canceled" or "NoShow" gives the cancelled colour and cancel icon; "Entered"
            // gives the entered colour and done icon. The null test comes first so that equals is
            // not called on null.
            validatedNull=einAussteigen.getValidated()==null;


            if(validatedNull||einAussteigen.getValidated().equals("")){
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.transparent));
                holder.symbol.setVisibility(View.GONE);
            }else if (einAussteigen.getValidated().equals("Canceled")|einAussteigen.getValidated().equals("NoShow")){
                holder.symbol.setVisibility(View.VISIBLE);
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.tourCancelled));
                holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.cancel));

            }else if(einAussteigen.getValidated().equals("Entered")){
                holder.messageLayout.setBackgroundColor(ContextCompat.getColor(ActivitySchulbus.getContext(), R.color.passenger_entered));
                holder.symbol.setVisibility(View.VISIBLE);
                holder.symbol.setImageDrawable(ContextCompat.getDrawable(ActivitySchulbus.getContext(), R.drawable.done));
            }
        }
        // Setting the staggered-grid params object back on the row makes the row request a new
        // layout pass.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            holder.itemView.setLayoutParams(sglp);
        }
        // Selected positions show the overlay and others hide it with INVISIBLE; it is then
        // brought in front of the row's other children and redrawn so it covers them.
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedOverlay.bringToFront();
        holder.selectedOverlay.invalidate();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return objects != null ? objects.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        TextView passengerId;
        TextView passengerName;
        TextView passengerAddress;
        TextView passengerFone;
        TextView passengerRemarks;
        private View messageLayout;
        ImageView symbol;
        private ClickListener listener;
        View selectedOverlay;

        /**
         * Views are looked up once per holder and kept, so binding needs no findViewById calls;
         * each may be null if the row layout lacks its id.
         */
        ViewHolder(View itemView, ClickListener listener) {
            super(itemView);

            passengerId = itemView.findViewById(R.id.fragment_einsteigen_passengerid);
            passengerName = itemView.findViewById(R.id.fragment_einsteigen_name);
            passengerAddress = itemView.findViewById(R.id.fragment_einsteigen_adresse);
            passengerFone = itemView.findViewById(R.id.fragment_einsteigen_telefon);
            passengerRemarks = itemView.findViewById(R.id.fragment_einsteigen_remarks);
            messageLayout = itemView.findViewById(R.id.fragment_einsteigen_row);
            symbol=itemView.findViewById((R.id.symbol));
            this.listener = listener;

            selectedOverlay = itemView.findViewById(R.id.selected_overlay);

            // The holder itself handles both kinds of tap for the whole row.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition gives the position as currently laid out, which can differ
                // from the adapter position while adapter changes are pending.
                listener.onItemClicked(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's return value tells Android whether the long tap was consumed; without
            // a listener it is not consumed, so normal handling goes on.
            if (listener != null) {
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

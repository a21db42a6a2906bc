/*
 * Binds Item rows into grid tiles of layout item, each with a title, a preview, a vip lock and
 * three badges. Each holder forwards taps and long presses with its adapter position to the one
 * ItemClickListener set through setmClickListener; without a listener taps do nothing and long
 * presses are not consumed. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged.
 */
package com.talmelin.pixelart.lib.ux_category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.dto.Item;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder> {

    private List<Item> items;
    private Context context;
    private ItemClickListener mClickListener;

    /**
     * Fixed per adapter and passed to every PreviewImageView.setImageId call.
     */
    private final boolean isColor;

    public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        TextView title;
        PreviewImageView image;
        ImageView vip;
        View _new, _upd, _ngm;

        PersonViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            image = itemView.findViewById(R.id.item_image);
            vip = itemView.findViewById(R.id.item_vip);
            _new = itemView.findViewById(R.id.item_new);
            _upd = itemView.findViewById(R.id.item_update);
            _ngm = itemView.findViewById(R.id.item_new_game);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null)
                return mClickListener.onLongClick(v, getAdapterPosition());
            return false;
        }
    }

    public RVAdapter(List<Item> items, Context context, boolean isColor) {
        this.items = items;
        this.context = context;
        this.isColor = isColor;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item,
                viewGroup, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {

        Item item = items.get(i);

        if (item.name != null) {
            personViewHolder.title.setVisibility(View.VISIBLE);
            personViewHolder.title.setText(item.name);
        } else personViewHolder.title.setVisibility(View.GONE);

        // A drawable icon ID, used by promoted-app tiles, takes priority over the cached preview
        // named by imageId.
        if (item.icoId != null) {
            personViewHolder.image.setImageResource(item.icoId);
        } else {
            personViewHolder.image.setImageId(item.imageId, isColor);
        }

        // vip is checked for null first; a null value shows no lock.
        if (item.vip != null && item.vip) {
            personViewHolder.vip.setVisibility(View.VISIBLE);
        }
        else {
            personViewHolder.vip.setVisibility(View.GONE);
        }

        personViewHolder._new.setVisibility(item._new ? View.VISIBLE : View.GONE);
        personViewHolder._upd.setVisibility(item._upd ? View.VISIBLE : View.GONE);
        personViewHolder._ngm.setVisibility(item._ngm ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setmClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Implemented by CategoryActivity and ImageArrayActivity; the onLongClick return value tells
     * the view whether the long press was consumed.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        boolean onLongClick(View view, int position);
    }
}

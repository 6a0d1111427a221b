/*
 * Shows a list of tint colors as square swatches in a RecyclerView and tracks one selected index,
 * which is marked by a check image on that swatch. A tap tells the select listener first, then
 * records the new index and rebinds every row so only the selected swatch shows its check. The
 * selection can also be set from outside or read back, for example when a dialog's confirm button
 * needs the chosen color.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tools.image.roundedimageview.RoundedSquareImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

/**
 * color adapter show 48 cover tint color
 */
public class CoverColorAdapter extends RecyclerView.Adapter {

    private ArrayList<Integer> colors = new ArrayList<>();
    private Context context;
    /**
     * -1 means nothing is selected, so no row shows a check until a tap or setSelectedPosition.
     */
    private int selectedPosition = -1;

    private ColorSelectListener selectListener;

    public CoverColorAdapter(Context context, ArrayList<Integer> colors, ColorSelectListener listener) {
        this.context = context;
        this.colors = colors;
        this.selectListener =listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CoverColorViewHolder)holder).bind(colors.get(position), position, selectedPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final CoverColorViewHolder holder = new CoverColorViewHolder(LayoutInflater.from(context).inflate(R.layout.cover_color_item_lay, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is negative when the holder is no longer bound to a row, so
                // such taps are ignored.
                if (holder.getAdapterPosition() >= 0) {
                    int position = holder.getAdapterPosition();
                    // ColorSelectListener declares no methods, so the listener must be a
                    // ColorSelectBridge for this cast to succeed. The callback runs before
                    // selectedPosition changes.
                    if (selectListener != null)
                        ((ColorSelectBridge) selectListener).onColorSelected(position, colors.get(position));
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
        return holder;
    }



    static class CoverColorViewHolder extends RecyclerView.ViewHolder {
        private RoundedSquareImageView colorView;
        private ImageView checkView;
        public CoverColorViewHolder(View itemView) {
            super(itemView);
            colorView = (RoundedSquareImageView) itemView.findViewById(R.id.color_item);
            checkView = (ImageView) itemView.findViewById(R.id.check);
            checkView.setVisibility(View.GONE);
        }

        public void bind(Integer color, int position, int selectedPosition) {
            colorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            colorView.setBackgroundColor(color);
            // The first swatch uses the black check image and every later swatch uses the white
            // one.
            checkView.setImageResource(position == 0 ? R.drawable.color_select_black : R.drawable.color_select_white);
            checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }
    }

    interface ColorSelectListener {
    }

}

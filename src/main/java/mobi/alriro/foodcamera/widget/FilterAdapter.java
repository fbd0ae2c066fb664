/*
 * Feeds the filter resources held by the FilterItemManager singleton to a RecyclerView, one icon
 * and name per position. It tracks one selected position, and only that row shows its overlay. A
 * tap first moves the selection and then tells the external listener. Every holder created is kept
 * in holderList so dispose can clear their icon views. filter_icon and filter_name_layout hold
 * only the views of the row being created, for fitSmallScreen to resize.
 */
package mobi.alriro.foodcamera.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.activity.SysConfig;
import mobi.alriro.foodcamera.application.FoodCameraApplication;
import mobi.alriro.foodcamera.resources.manager.FilterItemManager;
import mobi.alriro.foodcamera.resources.res.FilterRes;
import mobi.alriro.foodcamera.utils.FOBitmapUtil;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyHolder> {

    private Context mContext;
    private FilterItemManager itemMananger;
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first filter is highlighted before any selection is made.
     */
    private int selectedPos = 0;

    /**
     * Only meaningful during onCreateViewHolder; after that it points at the most recently
     * inflated row.
     */
    private FrameLayout filter_icon;
    private FrameLayout filter_name_layout;
    /**
     * Grows by one for each created holder and is never trimmed; dispose walks it.
     */
    private List<MyHolder> holderList;

    public FilterAdapter(Context mContext) {
        this.mContext = mContext;
        itemMananger = FilterItemManager.getInstance(mContext);
        holderList = new ArrayList<>();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with no parent, so its XML root params are dropped; the next line
        // replaces them with wrap-width, full-height params.
        View convertView = layoutInflater.inflate(R.layout.layout_filter_item, null, true);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(convertView);
        holderList.add(holder);
        // Set for each new row before fitSmallScreen runs, because that method reads these fields.
        filter_icon = (FrameLayout) convertView.findViewById(R.id.filter_icon);
        filter_name_layout = (FrameLayout) convertView.findViewById(R.id.filter_name_layout);
        if(SysConfig.isMinScreen()){
            fitSmallScreen();
        }
        return holder;
    }

    private void fitSmallScreen() {
        // The casts assume both views sit inside a LinearLayout in layout_filter_item.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) filter_icon.getLayoutParams();
        lp.width = ScreenInfoUtil.dip2px(mContext,40);
        lp.height = ScreenInfoUtil.dip2px(mContext,40);
        filter_icon.setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) filter_name_layout.getLayoutParams();
        lp1.height = ScreenInfoUtil.dip2px(mContext,15);
        lp1.topMargin = ScreenInfoUtil.dip2px(mContext,5);
        filter_name_layout.setLayoutParams(lp1);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        BitmapUtil.RecycleImageView(holder.item);
        // An adapter position is used directly as the manager index; getItemCount reads the same
        // manager, so bound positions stay in range.
        FilterRes res = itemMananger.getRes(position);
        holder.item.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getName());
        holder.name.setTypeface(FoodCameraApplication.TextFont);
        // Every row gets the same overlay background; only its visibility below marks the
        // selection.
        holder.selected.setBackgroundResource(R.mipmap.img_filter_pressed);
        holder.itemView.setTag(res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time. The selection is updated before
                // the listener runs, so the listener sees the new highlight already requested.
                setSelectedPos(position);
                if (listener != null) {
                    listener.itemClick(holder.itemView, position);
                }
            }
        });


        // INVISIBLE rather than GONE keeps the overlay's space, so rows don't change size when the
        // selection moves.
        if (selectedPos == position) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    /**
     * Example: selected 2, call with 5: old is 2, selectedPos becomes 5, and rows 5 and 2 are
     * rebound so one gains and one loses the overlay. If pos equals old, the same row is notified
     * twice.
     */
    public void setSelectedPos(int pos) {
        int old = this.selectedPos;
        selectedPos = pos;
        notifyItemChanged(selectedPos);
        notifyItemChanged(old);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        private ImageView selected;
        private TextView name;

        public MyHolder(View itemView) {
            super(itemView);
            item = (ImageView) itemView.findViewById(R.id.filter_item);
            selected = (ImageView) itemView.findViewById(R.id.item_selected);
            name = (TextView) itemView.findViewById(R.id.filter_name);
        }

        /**
         * Nulls the holder's image view after recycling it, so the holder cannot be bound again
         * afterwards.
         */
        public void recyleImageView() {
            FOBitmapUtil.recycleImageView(item);
            item = null;
        }
    }

    public void dispose() {
        if (holderList != null) {
            for (MyHolder holder : holderList) {
                holder.recyleImageView();
            }
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * index is the adapter position of the tapped row.
         */
        void itemClick(View item, int index);
    }


}

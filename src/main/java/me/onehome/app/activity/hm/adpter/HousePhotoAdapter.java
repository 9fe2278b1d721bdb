/*
 * Backs a reorderable photo grid built on BaseDynamicGridAdapter. It loads each house photo from a
 * fixed image host and marks the first cell as the main picture. Mode switches the delete icon on
 * every cell between shown (edit) and hidden (normal). Delete taps reach the Context only when it
 * implements OnGridItemClickListener; otherwise they are ignored.
 */
package me.onehome.app.activity.hm.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.dynamicGrid.BaseDynamicGridAdapter;
import me.onehome.app.util.ImageLoaderUtil;

public class HousePhotoAdapter extends BaseDynamicGridAdapter {

    public enum Mode {
        edit, normal
    }


    public interface OnGridItemClickListener {
        void delete(int position);
    }

    private OnGridItemClickListener mOnGridItemClickListener;
    private Mode mMode = Mode.normal;

    public void setMode(Mode mode) {
        mMode = mode;
        // Redraws the visible cells, so build applies the new delete-icon visibility at once.
        notifyDataSetChanged();
    }

    public HousePhotoAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        if (context instanceof OnGridItemClickListener) {
            mOnGridItemClickListener = (OnGridItemClickListener)context;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gv_house_photo, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.build(position);

        // The main tag follows position 0, so whichever photo currently sits first in the grid is
        // shown as the main one.
        if (position == 0) { //主图
            holder.imgMainTag.setVisibility(View.VISIBLE);
        } else {
            holder.imgMainTag.setVisibility(View.GONE);

        }

        // position is captured at bind time, so the callback reports the index the cell had when
        // it was last drawn.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnGridItemClickListener)
                    mOnGridItemClickListener.delete(position);

            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView imgHouse;
        private ImageView imgMainTag;
        private ImageView imgDelete;

        private ViewHolder(View view) {
            imgDelete = (ImageView) view.findViewById(R.id.iv_delete);
            imgHouse = (ImageView) view.findViewById(R.id.iv_house);
            imgMainTag = (ImageView) view.findViewById(R.id.iv_main_tag);
        }

        /**
         * Casts each item to BeanHousePhoto, so the list given to the constructor must hold only
         * that type, or a ClassCastException is thrown here.
         */
        void build(int position) {
            String photoUrl = "http://image.photohost.example/"
                    + ((BeanHouseV2.BeanHousePhoto) getItem(position)).getUrl("xxlarge");


            ImageLoaderUtil.displayImage(photoUrl,imgHouse);

            // Runs on every bind, so a recycled cell always matches the current mode.
            switch (mMode) {
                case edit:
                    imgDelete.setVisibility(View.VISIBLE);
                    break;
                case normal:
                    imgDelete.setVisibility(View.GONE);
                    break;
                default:
                    imgDelete.setVisibility(View.GONE);
                    break;
            }
        }
    }
}

package mobi.alriro.foodcamera.widget.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.utils.IconBitmapPool;
import mobi.alriro.foodcamera.widget.MyPickerImageView;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop23;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.utils.MediaUtils;
import vn.tungdx.mediapicker.widget.PickerImageView;

/**
 * Grid cells for MediaStore rows: each shows its image's thumbnail (decoded in the background
 * from the image itself, kept in IconBitmapPool) and whether it is in the selection.
 */
public class GalleryMediaAdapter extends CursorAdapter implements AbsListView.RecyclerListener {

    private final int thumbnailSize;
    private final IconBitmapPool pool = IconBitmapPool.getSingleton();
    private final List<MyPickerImageView> thumbnails = new ArrayList<>();
    private final Set<Uri> loading = new HashSet<>();
    private List<MediaItem> mediaSelectedList = new ArrayList<>();
    // 1 = photo, 2 = video
    private int mediaType;
    private int numColumns;
    private int itemHeight;

    public GalleryMediaAdapter(Context context, Cursor c, int flags, int mediaType, MediaOptions mediaOptions) {
        super(context, c, flags);
        this.mediaType = mediaType;
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.picker_photo_size);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_media, parent, false);
        thumbnails.add((MyPickerImageView) view.findViewById(R.id.thumbnail));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (itemHeight > 0 && view.getLayoutParams().height != itemHeight) {
            view.getLayoutParams().height = itemHeight;
            view.requestLayout();
        }
        Uri uri = mediaType == 1 ? MediaUtils.getPhotoUri(cursor) : MediaUtils.getVideoUri(cursor);
        MyPickerImageView thumbnail = (MyPickerImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setUri(uri);
        thumbnail.setPicked(mediaSelectedList.contains(new MediaItem(mediaType, uri)));
        Bitmap bitmap = pool.get(uri);
        thumbnail.setImageBitmap(bitmap);
        if (bitmap == null) {
            loadThumbnail(context, uri);
        }
    }

    /**
     * Decodes the image in the background once, puts it in the pool and shows it on every cell
     * still bound to it.
     */
    private void loadThumbnail(Context context, final Uri uri) {
        if (!loading.add(uri)) {
            return;
        }
        AsyncBitmapCrop23 crop = new AsyncBitmapCrop23();
        crop.setData(context, uri, thumbnailSize);
        crop.setOnBitmapCropListener(new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bmp) {
                loading.remove(uri);
                if (bmp == null) {
                    return;
                }
                pool.put(uri, bmp);
                for (MyPickerImageView thumbnail : thumbnails) {
                    if (uri.equals(thumbnail.getUri())) {
                        thumbnail.setImageBitmap(bmp);
                    }
                }
            }
        });
        crop.execute();
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        MyPickerImageView thumbnail = (MyPickerImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setUri(null);
        thumbnail.setImageDrawable(null);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getNumColumns() {
        return numColumns;
    }

    /**
     * Sizes every cell to this height (the layout's own height is used until it is set).
     */
    public void setItemHeight(int height) {
        if (height != itemHeight) {
            itemHeight = height;
            notifyDataSetChanged();
        }
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaSelectedList(List<MediaItem> mediaSelectedList) {
        this.mediaSelectedList = mediaSelectedList;
    }

    /**
     * Takes the item out of the selection when it is in it, otherwise adds it, and shows that on
     * the thumbnail.
     */
    public void updateMediaSelected(MediaItem mediaItem, PickerImageView thumbnail) {
        if (mediaSelectedList.remove(mediaItem)) {
            thumbnail.setPicked(false);
            return;
        }
        mediaSelectedList.add(mediaItem);
        thumbnail.setPicked(true);
    }

    public List<MediaItem> getMediaSelectedList() {
        return mediaSelectedList;
    }

    public boolean hasSelected() {
        return !mediaSelectedList.isEmpty();
    }

    /**
     * Lets go of the thumbnails the cells show (the bitmaps themselves belong to the pool).
     */
    public void release() {
        for (MyPickerImageView thumbnail : thumbnails) {
            thumbnail.setImageDrawable(null);
        }
    }
}

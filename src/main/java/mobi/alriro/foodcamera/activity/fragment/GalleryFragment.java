/*
 * Shows MediaStore photos or videos in a GridView, optionally limited to one folder, and keeps the
 * host activity informed about which items are selected. The factory methods pack the media
 * options and the folder into the arguments. onCreate derives the media type and a loader id,
 * onStart starts or restarts a cursor loader, and bindData attaches each finished load to a
 * GalleryMediaAdapter. Taps toggle selection in the adapter and are reported to the host, which
 * must implement MediaSelectedListener and may implement PositionSelectedListener. Grid scroll
 * state, media type, options and selection travel through mSavedInstanceState across view
 * destruction and recreation.
 */
package mobi.alriro.foodcamera.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.utils.IconBitmapPool;
import mobi.alriro.foodcamera.utils.SuppressExceptionCursorLoader;
import mobi.alriro.foodcamera.widget.PositionSelectedListener;
import mobi.alriro.foodcamera.widget.adapters.GalleryMediaAdapter;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.MediaSelectedListener;
import vn.tungdx.mediapicker.utils.MediaUtils;
import vn.tungdx.mediapicker.widget.PickerImageView;

public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        android.widget.AdapterView.OnItemClickListener {
    private static final String KEY_GRID_STATE = "grid_state";
    private static final String KEY_MEDIA_SELECTED_LIST = "media_selected_list";
    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String LOADER_EXTRA_URI = "loader_extra_uri";
    private static final String LOADER_EXTRA_PROJECT = "loader_extra_project";
    /**
     * Carries an optional SQL selection to onCreateLoader; when it is absent the query has no
     * filter.
     */
    private static final String LOADER_EXTRA_WHERE= "loader_extra_loader_where";

    /**
     * Current selection, re-read from the adapter after each tap and saved across recreation.
     */
    private List<MediaItem> mMediaSelectedList;

    private GalleryMediaAdapter mMediaAdapter;

    private MediaSelectedListener mMediaSelectedListener;
    private GridView mGridView;
    // 1 = photo, 2 = video
    private int mMediaType;

    /**
     * True until the first onStart, which decides between initLoader and restartLoader.
     */
    private boolean isCreate = true;

    private MediaOptions mMediaOptions;
    private int mPhotoSpacing;
    private int mPhotoSize;
    private Context mContext;
    private int loaderID = 0;
    /**
     * Held only on the instance and not in the arguments, so a fragment recreated by the system
     * has none.
     */
    private TransferListener listener;

    /**
     * Set only by the four-argument factory and, like listener, not kept across recreation; the
     * other factory leaves it at 0.
     */
    private int mNumColumns;

    /**
     * Null means every image, which is how the "all" choice arrives.
     */
    private String selectFolder;
    private static final String BUNDLE_SELECT_FOLDER = "bundle_select_folder";

    /**
     * Outlives the view: onDestroyView writes grid state here, and onSaveInstanceState copies it
     * out.
     */
    private Bundle mSavedInstanceState = new Bundle();

    /**
     * Creates a fragment for the whole library with no fixed column count.
     */
    public static GalleryFragment newInstance(MediaOptions options,TransferListener listener) {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_media_options", options);

        GalleryFragment fragment = new GalleryFragment();
        fragment.listener = listener;
        fragment.setArguments(extras);


        return fragment;
    }





    public static GalleryFragment newInstance(MediaOptions options, String selectGallery,int NumColumns, TransferListener listener) {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_media_options", options);

        // "all" leaves the folder key unset, so selectFolder is null and the query is unfiltered.
        if(!"all".equals(selectGallery)){
            extras.putString(BUNDLE_SELECT_FOLDER, selectGallery);
        }

        GalleryFragment fragment = new GalleryFragment();
        fragment.listener = listener;
        fragment.setArguments(extras);

        fragment.mNumColumns = NumColumns;

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement MediaSelectedListener, or this cast throws
        // ClassCastException.
        mMediaSelectedListener = (MediaSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each instance takes the next id from a static counter, starting at 1. A grid for a new
        // folder therefore never reuses the previous grid's loader. Photos and videos share the id,
        // so a restart for one type replaces the loader of the other.
        loaderCount++;
        loaderID = loaderCount;
        // After recreation, the saved type, options and selection take priority over the
        // arguments.
        if (savedInstanceState != null) {
            mMediaOptions = savedInstanceState.getParcelable("extra_media_options");
            mMediaType = savedInstanceState.getInt(KEY_MEDIA_TYPE);
            mMediaSelectedList = savedInstanceState.getParcelableArrayList(KEY_MEDIA_SELECTED_LIST);
            mSavedInstanceState = savedInstanceState;
        } else {
            mMediaOptions = getArguments().getParcelable("extra_media_options");
            // Photos are shown whenever photos are allowed, and a non-empty preselection then
            // overrides this with its first item's type. GalleryActivity passes an empty list, so
            // its grids start on photos.
            if (mMediaOptions.canSelectPhotoAndVideo() || mMediaOptions.canSelectPhoto()) {
                mMediaType = 1;
            } else {
                mMediaType = 2;
            }
            mMediaSelectedList = mMediaOptions.getMediaListSelected();
            if (mMediaSelectedList != null && mMediaSelectedList.size() > 0) {
                mMediaType = mMediaSelectedList.get(0).getType();
            }
        }

        // Read from the arguments on both paths, since the arguments survive recreation.
        selectFolder = getArguments().getString(BUNDLE_SELECT_FOLDER);

        mPhotoSize = getResources().getDimensionPixelSize(R.dimen.picker_photo_size);
        mPhotoSpacing = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaders are requested in onStart, which runs after this, so onCreateLoader sees a
        // context.
        mContext = getActivity();
    }

    private void requestPhotos(boolean restart) {
        if (selectFolder != null){
            String [] PROJECT_PHOTO = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            // only images directly inside the selected folder, not in its subfolders
            String folder = selectFolder.replace("'", "''").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            // Single quotes are doubled for the SQL literal; for example, "Bob's" becomes
            // "Bob''s". \, % and _ are escaped so that they match only themselves.
            String selection =MediaStore.Images.Media.DATA + " LIKE '" + folder + "/%' ESCAPE '\\' AND " + MediaStore.Images.Media.DATA + " NOT LIKE '" + folder + "/%/%' ESCAPE '\\'";
            // For "/sdcard/DCIM" the filter keeps "/sdcard/DCIM/a.jpg" but drops
            // "/sdcard/DCIM/x/b.jpg", which also matches the NOT LIKE pattern.
            requestMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECT_PHOTO,selection, restart);
        }else {
            // The unfiltered query uses the library's standard projection.
            requestMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaUtils.PROJECT_PHOTO, restart);
        }
    }

    /**
     * Videos are never folder-filtered.
     */
    private void requestVideos(boolean restart) {
        requestMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaUtils.PROJECT_VIDEO, restart);
    }

    private void requestMedia(Uri uri, String[] project, boolean restart) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(LOADER_EXTRA_PROJECT, project);
        bundle.putString(LOADER_EXTRA_URI, uri.toString());
        // restartLoader drops any running query and uses this bundle, while initLoader keeps an
        // existing loader with this id together with its old arguments.
        if (restart){
            getLoaderManager().restartLoader(loaderID, bundle, this);
        }else {
            getLoaderManager().initLoader(loaderID, bundle, this);
        }
    }

    /**
     * Same as the overload above but also passes a WHERE clause; without one, onCreateLoader reads
     * a null selection.
     */
    private void requestMedia(Uri uri, String[] project,String selectString, boolean restart) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(LOADER_EXTRA_PROJECT, project);
        bundle.putString(LOADER_EXTRA_URI, uri.toString());
        bundle.putString(LOADER_EXTRA_WHERE, selectString);
        if (restart){
            getLoaderManager().restartLoader(loaderID, bundle, this);
        }else {
            getLoaderManager().initLoader(loaderID, bundle, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Live grid state is captured while the view exists; otherwise the value stored by
        // onDestroyView stays in place.
        if (mGridView != null) {
            mSavedInstanceState.putParcelable(KEY_GRID_STATE, mGridView.onSaveInstanceState());
        }
        mSavedInstanceState.putParcelable("extra_media_options", mMediaOptions);
        mSavedInstanceState.putInt(KEY_MEDIA_TYPE, mMediaType);
        mSavedInstanceState.putParcelableArrayList(KEY_MEDIA_SELECTED_LIST,
                (ArrayList<MediaItem>) mMediaSelectedList);
        outState.putAll(mSavedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Uri.parse(args.getString(LOADER_EXTRA_URI));
        String[] project = args.getStringArray(LOADER_EXTRA_PROJECT);
        // Newest first, matching the order the activity uses for folders.
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";

        String where = args.getString(LOADER_EXTRA_WHERE);

        // Selection arguments are null because the folder is written into the clause itself.
        return new SuppressExceptionCursorLoader(mContext, uri, project, where, null, orderBy);
    }

    private void bindData(Cursor data) {
        // A null or empty result hides the grid, and an existing adapter still receives the cursor
        // so that it drops the old rows.
        if (data != null && data.getCount() > 0) {
            switchToData();
            // The first load builds the adapter with the factory's column count; later loads, such
            // as after a type switch, only swap the cursor.
            if (mMediaAdapter == null) {
                mMediaAdapter = new GalleryMediaAdapter(mContext, data, 0, mMediaType, mMediaOptions);
                mMediaAdapter.setNumColumns(mNumColumns);
            } else {
                mMediaAdapter.setMediaType(mMediaType);
                mMediaAdapter.swapCursor(data);
            }

            if (mGridView.getAdapter() == null) {
                mGridView.setAdapter(mMediaAdapter);
                mGridView.setRecyclerListener(mMediaAdapter);
            }

//          We need restore selected state when configuration is changed, user press home ...
            if (mMediaSelectedList != null) {
                mMediaAdapter.setMediaSelectedList(mMediaSelectedList);
            }

//          Restore grid view state after rotation screen
            Parcelable gridViewState = mSavedInstanceState.getParcelable(KEY_GRID_STATE);
            if (gridViewState != null) {
                mGridView.onRestoreInstanceState(gridViewState);
            }
            mMediaAdapter.notifyDataSetChanged();

        } else {
            if (mMediaAdapter != null) {
                mMediaAdapter.swapCursor(data);
            }
            switchToError();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        bindData(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter's reference to the cursor the loader is about to close.
        if (mMediaAdapter != null) {
            mMediaAdapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getAdapter().getItem(position);
        if (o instanceof Cursor) {

            // The position is reported before the selection callback, so the host knows which item
            // was tapped when it reacts.
            if (mMediaSelectedListener instanceof  PositionSelectedListener){
                ((PositionSelectedListener) mMediaSelectedListener).clickPosition(position);
            }

            Uri uri;
            // Type 1 reads a photo URI from the cursor row; any other type reads a video URI.
            if (mMediaType == 1) {
                uri = MediaUtils.getPhotoUri((Cursor) o);
            } else {
                uri = MediaUtils.getVideoUri((Cursor) o);
            }
            PickerImageView thumbnail = (PickerImageView) view.findViewById(R.id.thumbnail);
            MediaItem mediaItem = new MediaItem(mMediaType,uri);
            // The adapter toggles the item and updates its thumbnail, and the selection is then
            // re-read from the adapter.
            mMediaAdapter.updateMediaSelected(mediaItem,thumbnail);
            mMediaSelectedList = mMediaAdapter.getMediaSelectedList();
            if (mMediaAdapter.hasSelected()){
                mMediaSelectedListener.onHasSelected(mMediaAdapter.getMediaSelectedList());
            }else {
                mMediaSelectedListener.onHasNoSelected();
            }

            // The optional transfer listener is notified after every handled tap.
            if (listener!=null){
                listener.TransferListenerEnd();
            }

        }
    }

    public void switchMediaSelector(){
        // Runs only when both types are allowed: it flips the type between 1 and 2 and restarts
        // the same loader with that type's query, so a photo grid keeps its folder filter.
        if (mMediaOptions.canSelectPhotoAndVideo()){
            if (mMediaType == 1) {
                mMediaType = 2;
            } else {
                mMediaType = 1;
            }

            switch (mMediaType) {
                case 1:
                    requestPhotos(true);
                    break;
                case 2:
                    requestVideos(true);
                    break;
            }
        }
    }

    public List<MediaItem> getMediaSelectedList() {
        return mMediaSelectedList;
    }

    public boolean hasMediaSelected() {
        // Null and empty both count as nothing selected.
        return mMediaSelectedList != null && mMediaSelectedList.size() > 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGridView != null) {
            // Scroll state is kept before the view reference is dropped, so bindData and
            // onSaveInstanceState can use it later.
            mSavedInstanceState.putParcelable(KEY_GRID_STATE, mGridView.onSaveInstanceState());
            mGridView = null;
        }
    }

    public int getMediaType() {
        return mMediaType;
    }

    private void switchToData() {
        mGridView.setVisibility(View.VISIBLE);
    }

    private void switchToError() {
        mGridView.setVisibility(View.GONE);
    }

    private void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);

        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Columns are computed only when the adapter has none; for a 1080-pixel grid, a
                // 360-pixel photo size and zero spacing this gives 3 columns of 360 pixels each.
                if (mMediaAdapter != null && mMediaAdapter.getNumColumns() == 0) {
                    final int gridViewWidth = mGridView.getWidth();
                    final int requestNumColumns = (int) Math.floor(gridViewWidth
                            / (mPhotoSize + mPhotoSpacing));
                    // A grid narrower than one photo gives 0 columns and leaves the adapter
                    // unchanged.
                    if (requestNumColumns > 0) {
                        final int columnWidth = (gridViewWidth / requestNumColumns) - mPhotoSpacing;
                        mMediaAdapter.setNumColumns(requestNumColumns);
                        mMediaAdapter.setItemHeight(columnWidth);
                    }
                }
            }
        });
    }

    /**
     * The first start initialises the loader; later starts restart it to re-query MediaStore for
     * the current type.
     */
    @Override
    public void onStart() {
        // Type 2 loads videos; every other value loads photos.
        if (mMediaType == 2) {
            requestVideos(!isCreate);
        } else {
            requestPhotos(!isCreate);
        }
        isCreate = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        IconBitmapPool iconBitmapPool = IconBitmapPool.getSingleton();
        // Adapter resources are released on stop unless the shared pool is keeping a cache.
        if(!iconBitmapPool.isCache()){
            release();
        }
        super.onStop();
    }

    /**
     * Destroys this instance's loader id.
     */
    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(loaderID);
        super.onDestroy();
    }

    /**
     * Static, so the count keeps rising across all instances for the life of the process.
     */
    private static int loaderCount = 0;

    /**
     * Walks every adapter row in grid order, so an index into the result matches a grid position;
     * rows that yield a null URI are skipped, and the list is empty before the first load.
     */
    public List<Uri> getAllUris(){
        List<Uri> uriList = new ArrayList<>();
        if (mMediaAdapter != null){
            for (int i=0;i<mMediaAdapter.getCount();i++){
                Object o = mMediaAdapter.getItem(i);
                if (o instanceof Cursor){
                    Uri uri;
                    if (mMediaType == 1){
                        uri =  MediaUtils.getPhotoUri((Cursor) o);
                    }else {
                        uri = MediaUtils.getVideoUri((Cursor) o);
                    }
                    if (uri!=null){
                        uriList.add(uri);
                    }
                }
            }
        }
        return uriList;
    }


    public void release(){
        if (mMediaAdapter != null){
            mMediaAdapter.release();
        }
    }

    public interface TransferListener{
        /**
         * Called after each tap handled by onItemClick.
         */
        void TransferListenerEnd();
    }

    /**
     * Redraws the grid from the current cursor without running a new query.
     */
    public void notifyMediaAdapterData(){
        if (mMediaAdapter != null){
            mMediaAdapter.notifyDataSetChanged();
        }
    }
}

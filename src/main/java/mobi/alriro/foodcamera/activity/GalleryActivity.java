/*
 * Shows a photo-picking grid for one image folder at a time and opens a preview of that grid's
 * images when a photo is tapped. onCreate builds the folder list from MediaStore, picks a starting
 * folder and places a GalleryFragment. The folder button toggles a DirectoryFragment overlay, and
 * choosing a folder there replaces the grid. The fragment calls clickPosition and then
 * onHasSelected, so previewPos already holds the tapped index when showPreviewFragment launches
 * PreViewActivity with every URI of the current grid. Resume resizes the layout around the system
 * navigation bar, and stop clears the shared icon bitmap pool.
 */
package mobi.alriro.foodcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.activity.fragment.DirectoryFragment;
import mobi.alriro.foodcamera.activity.fragment.GalleryFragment;
import mobi.alriro.foodcamera.application.FoodCameraApplication;
import mobi.alriro.foodcamera.utils.IconBitmapPool;
import mobi.alriro.foodcamera.widget.PositionSelectedListener;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.packages.AppPackages;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class GalleryActivity extends FragmentActivityTemplate implements PositionSelectedListener{
    private GalleryFragment galleryFragment;
    private DirectoryFragment directoryFragment;
    /**
     * Folder paths from findFolder; entry 0 is always the literal "all", which stands for the
     * whole library.
     */
    private List<String> directoryList;
    private View btnSeletDirectory;
    /**
     * Grid index of the last tapped item, sent to the preview as "PicPos".
     */
    private int previewPos;
    private TextView directoryName;
    private ImageView directoryImg;
    /**
     * Path of the folder shown in the grid, handed to the directory overlay to mark the current
     * choice.
     */
    private String selectDirectory;
    private List<MediaItem> mediaItemList;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        directoryName = (TextView)findViewById(R.id.directory_name);
        directoryImg = (ImageView) findViewById(R.id.directory_img);
        btnSeletDirectory = findViewById(R.id.btn_directory);
        btnSeletDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null directoryFragment means the overlay is open, so the same button both
                // opens and closes it.
                if (directoryFragment == null) {
                    showDirectoryFragment();
                } else {
                    delDirectoryFragment();
                }
            }
        });
           findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        directoryName.setTypeface(FoodCameraApplication.TextFont);
        directoryList = findFolder();

        // Folders are compared by their last path segment; for example
        // "/storage/emulated/0/Pictures/Food" becomes "Food", and "all" stays "all".
        List<String> pathList = new ArrayList<>();
        for (int i=0;i< directoryList.size();i++){
            String path  = directoryList.get(i);
            pathList.add(path.substring(path.lastIndexOf("/") +1,path.length()));
        }
        if(directoryList.size()>0) {
            // Opens on the folder whose name equals the app's name if one exists; otherwise it
            // uses the first entry, "all", which shows every image.
            if (pathList.contains(AppPackages.getAppName("mobi.alriro.foodcamera"))){
                int index =  pathList.indexOf(AppPackages.getAppName("mobi.alriro.foodcamera"));
                showGalleryFragment(directoryList.get(index));
            }else {
                showGalleryFragment(directoryList.get(0));
            }
        }
    }

    private void showGalleryFragment(String directory){
        selectDirectory = directory;
        String path = directory;
        // The title shows only the last path segment; for "all" it is the text "all".
        directoryName.setText(path.substring(path.lastIndexOf("/")+1,path.length()));

        // The previous grid is removed first so that only one grid sits in fragment_content.
        if(galleryFragment!=null){
            getSupportFragmentManager().beginTransaction().remove(galleryFragment).commitAllowingStateLoss();
        }

        MediaOptions.Builder builder = new MediaOptions.Builder();
        // Allows multiple photos, no multi-video and an empty preselection, with one column and no
        // transfer listener; passing "all" makes the fragment query without a folder filter.
        GalleryFragment galleryFragment = GalleryFragment.newInstance(builder.canSelectMultiPhoto(true)
                .canSelectMultiVideo(false)
                .canSelectBothPhotoVideo()
                .setMediaListSelected(new ArrayList<MediaItem>())
                .build(),
                directory,1,null);
        // commitAllowingStateLoss lets the swap run even after state has been saved, but such a
        // change is not restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content,galleryFragment).commitAllowingStateLoss();
        this.galleryFragment = galleryFragment;
    }

    private void showPreviewFragment(){
        Intent intent = new Intent(this,PreViewActivity.class);
        // The index and the URI list come from the same grid in the same order, so PicPos is a
        // position in UriList.
        intent.putExtra("PicPos",previewPos);
        List<String> uriStringList = new ArrayList<>();
        for (Uri uri:galleryFragment.getAllUris()) {
            uriStringList.add(uri.toString());
        }
        intent.putStringArrayListExtra("UriList",(ArrayList<String>)uriStringList);
        startActivity(intent);
    }

    private void showDirectoryFragment(){
        DirectoryFragment fragment = DirectoryFragment.newInstance();
        fragment.setDirectoryList(directoryList);
        fragment.setSelectedDirectory(selectDirectory);
        fragment.setListener(new DirectoryFragment.DirectoryListener() {
            @Override
            public void onClickDirectory(String dir) {
                // Picking a folder closes the overlay before the grid is rebuilt.
                delDirectoryFragment();
                showGalleryFragment(dir);
            }
        });
        // The arrow image flips up while the overlay is shown; delDirectoryFragment sets it back
        // down.
        directoryImg.setImageResource(R.mipmap.img_directory_up);
        getSupportFragmentManager().beginTransaction().add(R.id.top_fragment_content,fragment).commitAllowingStateLoss();
        directoryFragment = fragment;
    }

    private void delDirectoryFragment(){
        // Does nothing when the overlay is already closed.
        if(directoryFragment!=null){
            directoryImg.setImageResource(R.mipmap.img_directory_down);
            getSupportFragmentManager().beginTransaction().remove(directoryFragment).commitAllowingStateLoss();
            directoryFragment = null;
        }
    }

    @Override
    public void onHasNoSelected() {
    }

    @Override
    public void onHasSelected(List<MediaItem> mediaSelectedList) {
        // GalleryFragment calls this after clickPosition, so previewPos is already the tapped
        // index.
        mediaItemList =mediaSelectedList;
        showPreviewFragment();
    }

    @Override
    public void clickPosition(int pos) {
        previewPos=pos;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes the overlay if it is open and otherwise finishes; either way the method
        // returns false, while other keys go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (directoryFragment != null){
                delDirectoryFragment();
            } else {
                finish();
            }
        } else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fitNavigationBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared icon cache once the screen is no longer visible.
        IconBitmapPool iconBitmapPool = IconBitmapPool.getSingleton();
        iconBitmapPool.clear();
    }

    private List<String> findFolder() {
        List<String> galleries = new ArrayList<>();
        // The "all" marker is added first, so the list is never empty even if the query fails.
        galleries.add("all");
        try {
            String[] projection = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA ,
                    MediaStore.Images.Media.DATE_ADDED};
            // Only images larger than 100000 bytes count, newest first, so folders are listed in
            // the order of their most recent qualifying image.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,
                    "_size>?",new String[]{"100000"}, "date_added desc");

            if (cursor!=null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(1);
                    // Requires a slash past index 0 so the parent path is non-empty;
                    // "/storage/emulated/0/DCIM/Camera/a.jpg" yields
                    // "/storage/emulated/0/DCIM/Camera".
                    if (data!=null && data.lastIndexOf("/")>=1) {
                        String s = data.substring(0, data.lastIndexOf("/"));
                        if (!galleries.contains(s)) {
                            galleries.add(s);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Throwable e) {
            // Any throwable is logged, and the folders gathered so far are returned.
            e.printStackTrace();
        }
        return galleries;
    }

    private void fitNavigationBar(){
        // Stays 0 when the device has no navigation bar, which collapses the filler view to zero
        // height.
        int navigationBarHeight = 0;
        Resources rs = getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && checkDeviceHasNavigationBar(this)) {
            navigationBarHeight = rs.getDimensionPixelSize(id);
        }
        View bgView = findViewById(R.id.bg_bar_5);
        // bg_bar_5 becomes a full-width strip as tall as the navigation bar, and gallery_layout is
        // then fixed to the full screen size reported by ScreenInfoUtil.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenInfoUtil.screenWidth(this),navigationBarHeight);
        lp.gravity = Gravity.BOTTOM;
        bgView.setLayoutParams(lp);
        bgView.setBackgroundColor(Color.parseColor("#f4f4f4"));

        RelativeLayout gallery_layout = (RelativeLayout) findViewById(R.id.gallery_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenInfoUtil.screenWidth(this),ScreenInfoUtil.screenHeight(this));
        layoutParams.gravity = Gravity.TOP;
        gallery_layout.setLayoutParams(layoutParams);
    }

    private boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar value when that resource exists.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The hidden SystemProperties class is read through reflection: "qemu.hw.mainkeys"
            // equal to "1" forces false, "0" forces true, and any other value keeps the resource
            // answer. An exception is logged and also leaves the resource value.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }
}

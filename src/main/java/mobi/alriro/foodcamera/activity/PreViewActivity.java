/*
 * Shows a swipeable pager of photos passed in as URI strings and lets the user delete, share or
 * edit the current one. onCreate reads the "PicPos" index and the "UriList" strings, sizes the
 * pager to a 3:4 area, and wires three modes: browsing, a share panel, and an edit mode where the
 * current page's bitmap is copied into editView for text stickers and a GPU filter. picPos and
 * shareUri are the shared state: page changes, deletions, resume checks and saves all move picPos
 * and recompute shareUri, which the share buttons send. The save button does something only while
 * filterFlag or tagFlag is set, and a successful save scans the new file, puts it first in the
 * list and returns to browsing.
 */
package mobi.alriro.foodcamera.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.application.FoodCameraApplication;
import mobi.alriro.foodcamera.resources.res.FilterRes;
import mobi.alriro.foodcamera.utils.WXUtil;
import mobi.alriro.foodcamera.view.EditView;
import mobi.alriro.foodcamera.view.ExitDialog;
import mobi.alriro.foodcamera.widget.CameraFilterBar;
import mobi.alriro.foodcamera.widget.FilterAdapter;
import mobi.alriro.foodcamera.widget.adapters.PreviewPagerAdapter;
import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.output.save.SaveDIR;
import mobi.alriro.lib.bitmap.output.save.SaveDoneListener;
import mobi.alriro.lib.bitmap.output.save.SaveToSD;
import mobi.alriro.lib.bitmap.output.share.ShareTag;
import mobi.alriro.lib.bitmap.output.share.ShareToApp;
import mobi.alriro.lib.bitmap.output.share.ShareToFacebook;
import mobi.alriro.lib.bitmap.output.share.ShareToInstagram;
import mobi.alriro.lib.bitmap.output.share.ShareToNoTagApp;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.packages.OtherAppPackages;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Extends the library activity template; showProcessDialog, dismissProcessDialog and
 * GetLastCreateActivity are not defined here and are inherited from it.
 */
public class PreViewActivity extends FragmentActivityTemplate {
    private ImageView btn_edit_back, btn_tag_back, btn_tag_save;
    private LinearLayout tag_btn_edit, editBottomBar;
    private CameraFilterBar cameraFilterBar;

    private Uri shareUri;
    /**
     * Photos shown by the pager, parsed from the "UriList" extra; every removal from this list is
     * followed by notifyDataSetChanged on the adapter.
     */
    private List<Uri> uriList = new ArrayList<Uri>();
    /**
     * picPos is the index of the page being shown; height34 is the pager and edit view height for
     * a 3:4 portrait area, set in onCreate before initView reads it.
     */
    private int picPos, height34;
    private ViewPager viewPager;
    private PreviewPagerAdapter pageAdapter;
    private EditView editView;

    private FilterRes filterRes;

    private RelativeLayout view_nophoto;
    private Handler mHandler = new Handler();
    private RelativeLayout tag_bottom_bar, share_view_content;
    private FrameLayout rootLayout;
    private InstaTextView instaTextView;
    private TextView txt_no_picture;

    /**
     * Bitmap of the current page taken when edit mode opens; filters always run on it, and its
     * width and height set the size of the saved result.
     */
    private Bitmap srcBitmap;
    /**
     * 70 dp in pixels; together with width11 (the screen width) it is used only to place the
     * filter name label in gestureDetection.
     */
    private int scaleLayoutHeight;
    private int width11;

    /**
     * Looks up the views, sizes the pager and edit view, and attaches the browse-mode click
     * handlers. It must run after onCreate has filled uriList and set height34 and picPos, because
     * it builds the adapter from the list and reads uriList.get(picPos) directly.
     */
    private void initView() {
        share_view_content = (RelativeLayout) findViewById(R.id.share_view_content);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        editBottomBar = (LinearLayout) findViewById(R.id.edit_bottom_bar);
        tag_bottom_bar = (RelativeLayout) findViewById(R.id.tag_bottom_bar);
        btn_edit_back = (ImageView) findViewById(R.id.btn_edit_back);
        btn_tag_back = (ImageView) findViewById(R.id.btn_tag_back);
        btn_tag_save = (ImageView) findViewById(R.id.btn_tag_save);
        tag_btn_edit = (LinearLayout) findViewById(R.id.tag_btn_edit);
        view_nophoto = (RelativeLayout) findViewById(R.id.view_nophoto);
        // Setting even a null click listener makes the view clickable, so the no-photo cover
        // consumes taps instead of letting them reach the pager below.
        view_nophoto.setOnClickListener(null);
        txt_no_picture = (TextView) findViewById(R.id.txt_no_picture);
        txt_no_picture.setTypeface(FoodCameraApplication.TextFont);

        editView = (EditView) findViewById(R.id.view_edit);
        editView.setActivity(this);
        // Sticker removal re-derives tagFlag from the sticker count, and the save button is
        // enabled if either a filter or a sticker is present. Example: a filter is applied and the
        // last sticker is removed, so tagFlag becomes false, filterFlag stays true, and saving
        // stays open.
        editView.setOnStickerRemoveListener(new EditView.OnStickerRemoveListener() {
            @Override
            public void dataChanged() {
                if (editView.getStickerCount() > 0) {
                    tagFlag = true;
                } else {
                    tagFlag = false;
                }
                if (filterFlag == false && tagFlag == false) {
                    closeSaveBtn();
                } else {
                    openSaveBtn();
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.preview_page);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both views share one params object, full width by height34; on a 1080 px wide screen
        // that is 1080 / 3 * 4 = 1440 px tall.
        lp.height = height34;
        viewPager.setLayoutParams(lp);
        editView.setLayoutParams(lp);

        pageAdapter = new PreviewPagerAdapter(this, uriList);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(picPos);

        // Keeps picPos and shareUri in step with the visible page, since share, delete and edit
        // all act on picPos.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                picPos = position;
                shareUri = getShareUri(uriList.get(picPos));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Initial share target for the page chosen by the PicPos extra.
        shareUri = getShareUri(uriList.get(picPos));

        btn_edit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Enters edit mode: hides the browse controls, shows the tag bar and editView, and keeps
        // the page's bitmap in srcBitmap as the base for filters and for the saved size.
        findViewById(R.id.btn_edit_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_edit_back.setVisibility(View.INVISIBLE);
                editBottomBar.setVisibility(View.GONE);
                tag_bottom_bar.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                editView.setVisibility(View.VISIBLE);
                srcBitmap = pageAdapter.getCurImageBitmap(picPos);
                setEditViewBitmap(pageAdapter.getCurImageBitmap(picPos));
            }
        });
        // Opens the share panel over the pager; the back arrow is hidden, so the panel's own back
        // button or the Back key closes it.
        findViewById(R.id.btn_edit_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_edit_back.setVisibility(View.INVISIBLE);
                share_view_content.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_edit_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTips();
            }
        });
    }

    /**
     * Chat SDK handle, created and registered in onCreate and used by toWeiXin.
     */
    private IWXAPI mWXApi;

    /**
     * Order matters here: uriList, picPos and height34 are filled before initView, which builds
     * the adapter and sizes views; initShareBtn and initTagBtn then wire buttons inside the layout
     * set by setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // On a newly created activity the field is still null, so the API is built with the
        // application context and the app id is registered before any share can happen.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(FoodCameraApplication.context, Constants.WECHAT_APP_ID, true);
        }
        mWXApi.registerApp(Constants.WECHAT_APP_ID);

        // Both values feed only the position of the filter name label.
        scaleLayoutHeight = ScreenInfoUtil.dip2px(this, 70);
        width11 = ScreenInfoUtil.screenWidth(this);

        Intent intent = getIntent();
        if (intent != null) {
            picPos = intent.getIntExtra("PicPos", 0);
            ArrayList<String> uriStringList = intent.getStringArrayListExtra("UriList");
            for (String s : uriStringList) {
                uriList.add(Uri.parse(s));
            }
        }
        // The 3:4 height is computed in float and truncated; a width of 1080 gives 1440, and a
        // width of 1081 gives 1441.33, stored as 1441.
        height34 = (int) ((ScreenInfoUtil.screenWidth(this) / 3f) * 4);
        initView();
        initShareBtn();
        initTagBtn();
        loadInterstitialAd();
        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * Edit-mode buttons: back asks before discarding edits, add opens the text sticker editor, and
     * filter slides in the filter bar.
     */
    private void initTagBtn() {
        btn_tag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTagBackDialog();
            }
        });
        findViewById(R.id.btn_tag_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickText();
            }
        });
        findViewById(R.id.btn_tag_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFilterBar();
            }
        });
    }

    /**
     * Share panel buttons, each sending the current shareUri. Leaving the panel or going home
     * shows the interstitial only after onAdLoaded has set isLoaded.
     */
    private void initShareBtn() {
        findViewById(R.id.btn_share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_edit_back.setVisibility(View.VISIBLE);
                share_view_content.setVisibility(View.GONE);
                if (isLoaded) {
                    interstitialAd.show();
                }
            }
        });
        // Shows the ad if it is ready, then finishes this screen and routes back to the camera
        // through openHomeActivity.
        findViewById(R.id.btn_backToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoaded) {
                    interstitialAd.show();
                }
                openHomeActivity();
            }
        });
        // The null listener makes the dim mask clickable, so taps between the share buttons do not
        // reach the views beneath it.
        findViewById(R.id.share_viewmask).setOnClickListener(null);

        findViewById(R.id.btn_share_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareToInstagram.shareImageFromUri(PreViewActivity.this, shareUri, true);
            }
        });
        findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareToApp.shareImageFromUri(PreViewActivity.this, OtherAppPackages.whatsappPackage, "sharetag", ShareTag.getDefaultTag(PreViewActivity.this), shareUri);
            }
        });
        findViewById(R.id.btn_share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareToFacebook.shareImageFromUri(PreViewActivity.this, shareUri);
            }
        });
        findViewById(R.id.btn_share_messager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareToFacebook.shareImageToMessageFromUri(PreViewActivity.this, shareUri);
            }
        });
        // Sent through the chat SDK rather than a share intent; see toWeiXin.
        findViewById(R.id.btn_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toWeiXin();
            }
        });
        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareToNoTagApp.shareImageFromUri(PreViewActivity.this, shareUri);
            }
        });

    }

    /**
     * Runs on every return to the screen and checks that the current photo file still exists,
     * since it may have been removed while the screen was away. A missing file drops that entry
     * and recomputes shareUri for the entry now at picPos; the no-photo cover is shown when the
     * list is empty or that next file is missing too. Example: with 3 photos and picPos 1 gone, 2
     * remain and picPos 1 now points at the former third photo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (uriList.size() > 0) {
            Uri uri = getShareUri(uriList.get(picPos));
            if (uri == null) {
                uriList.remove(picPos);
                pageAdapter.notifyDataSetChanged();
                if (uriList.size() > 0) {
                    shareUri = getShareUri(uriList.get(picPos));
                    if (shareUri == null) {
                        view_nophoto.setVisibility(View.VISIBLE);
                    }
                } else {
                    view_nophoto.setVisibility(View.VISIBLE);
                }
            }
        } else {
            view_nophoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Back is handled from the innermost layer out: the open text editor, then the filter bar,
     * then edit mode (after a confirmation), then the share panel, and only then closing the
     * screen. When the text editor handles Back itself (backKey returns true) only its reference
     * is cleared; otherwise the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (instaTextView != null) {
                if (!instaTextView.backKey()) {
                    finish();
                } else {
                    instaTextView = null;
                }
            } else if (cameraFilterBar != null) {
                hideBar();
            } else if (tag_bottom_bar.getVisibility() == View.VISIBLE) {
                clickTagBackDialog();
            } else if (share_view_content.getVisibility() == View.VISIBLE) {
                btn_edit_back.setVisibility(View.VISIBLE);
                share_view_content.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Returns to browse mode and discards stickers and the filter choice: the filter index resets
     * to the first item and the save button is disabled. srcBitmap is kept until edit mode is
     * opened again and replaces it.
     */
    private void clickTagBack() {
        btn_edit_back.setVisibility(View.VISIBLE);
        editBottomBar.setVisibility(View.VISIBLE);
        tag_bottom_bar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        editView.setVisibility(View.INVISIBLE);
        editView.removeAllStickers();

        filterPos = 0;
        filterFlag = false;
        closeSaveBtn();
    }

    /**
     * Confirms before leaving edit mode; only OK calls clickTagBack, so Cancel keeps the stickers
     * and filter.
     */
    private void clickTagBackDialog() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle("Exit without saving?", FoodCameraApplication.TextFont);
        exitDialog.setBtnOkListener("OK", FoodCameraApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                clickTagBack();
            }
        });
        exitDialog.setBtnCancelListener("Cancel", FoodCameraApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
    }


    /**
     * Asks first, then deletes the current photo's media store row by its file path and broadcasts
     * a media scan for that path so other apps see the change.
     */
    private void deleteTips() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle("Do you want to delete this photo?", FoodCameraApplication.TextFont);
        exitDialog.setBtnOkListener("Delete", FoodCameraApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                if (uriList.get(picPos) != null) {
                    String uriPath;
                    // file URIs carry the path directly; other schemes are resolved through the
                    // media store's DATA column.
                    if (uriList.get(picPos).getScheme().equalsIgnoreCase("file")) {
                        uriPath = uriList.get(picPos).getPath();
                    } else {
                        uriPath = getRealPathFromUri(PreViewActivity.this, uriList.get(picPos));
                    }
                    ContentResolver mContentResolver = getContentResolver();
                    // Rows are matched on the DATA path, so the same delete serves both kinds of
                    // URI once a path is known.
                    String where = MediaStore.Images.Media.DATA + "=?";
                    mContentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{uriPath});

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(uriPath);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    sendBroadcast(intent);

                    // After removal the next photo moves into picPos; deleting index 2 of 5 leaves
                    // index 2 pointing at the former fourth photo.
                    uriList.remove(picPos);
                    pageAdapter.notifyDataSetChanged();
                    if (uriList.size() > 0) {
                        shareUri = getShareUri(uriList.get(picPos));
                    } else {
                        view_nophoto.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        exitDialog.setBtnCancelListener("No", FoodCameraApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
    }

    private Uri getShareUri(Uri uri) {
        File file;
        if (uri.getScheme().equalsIgnoreCase("file")) {
            file = new File(uri.getPath());
        } else {
            if (getRealPathFromUri(PreViewActivity.this, uriList.get(picPos)) == null) {
                return null;
            }
            file = new File(getRealPathFromUri(PreViewActivity.this, uriList.get(picPos)));
        }
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * Queries only the DATA column and returns the first row's value. An exception, a null cursor
     * or an empty result all give null, and the finally block closes the cursor in every case.
     */
    private String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String filepath = cursor.getString(column_index);
                return filepath;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The null and isRecycled checks mean a second call does nothing, and the field is cleared so
     * later code sees no bitmap.
     */
    private void recycleSrcBitmap() {
        if (null != srcBitmap && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
    }

    /**
     * Releases the bitmaps and views this screen holds; editView and instaTextView are checked for
     * null because the text editor exists only while it is open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleSrcBitmap();
        pageAdapter.destroy();
        if (editView != null) {
            editView.dispose();
        }
        if (instaTextView != null) {
            instaTextView.dispose();
        }
    }

    /**
     * Skips null or recycled bitmaps from the adapter or the filter callback instead of passing
     * them to editView.
     */
    private void setEditViewBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        editView.setImageBitmap(bitmap);
    }

    /**
     * Index of the chosen item in the filter bar; it is restored when the bar is rebuilt and reset
     * to 0 when edit mode is left.
     */
    private int filterPos = 0;

    /**
     * 打开、关闭存储按钮
     */
    private boolean filterFlag = false;
    /**
     * Set while editView holds at least one sticker; together with filterFlag it decides whether
     * saving is offered.
     */
    private boolean tagFlag = false;

    /**
     * Swaps in the active icon and attaches toSaveImage; calling it again only replaces the
     * listener.
     */
    private void openSaveBtn() {
        btn_tag_save.setImageResource(R.drawable.btn_adjust_ok_selector);
        btn_tag_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toSaveImage();
            }
        });
    }

    /**
     * Attaches a listener that does nothing, so taps on the inactive icon are consumed without
     * saving.
     */
    private void closeSaveBtn() {
        btn_tag_save.setImageResource(R.mipmap.img_white_right);
        btn_tag_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Saves editView's rendered result as a PNG in the app folder while the progress dialog is
     * shown. On success the file is scanned so the media store has a URI for it, and that URI is
     * put first in the list. A new adapter then shows it and edit mode closes. On failure the
     * dialog is dismissed and a short toast is shown.
     */
    private void toSaveImage() {
        showProcessDialog();
        SaveToSD.saveImage(PreViewActivity.this, getResultBitmap(), SaveDIR.APPDIR, Bitmap.CompressFormat.PNG, new SaveDoneListener() {
            @Override
            public void onSaveDone(String filePath, Uri fileUri) {

                MediaScannerConnection.scanFile(FoodCameraApplication.context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, final Uri uri) {
                        // The list, adapter, pager and dialog are touched only inside
                        // runOnUiThread below.
                        PreViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    uriList.add(0, uri);
                                    // A fresh adapter is set instead of calling
                                    // notifyDataSetChanged, so the pager rebuilds its pages and
                                    // page 0 is the new image.
                                    pageAdapter = new PreviewPagerAdapter(PreViewActivity.this, uriList);
                                    viewPager.setAdapter(pageAdapter);
                                    picPos = 0;
                                    viewPager.setCurrentItem(picPos);
                                    shareUri = getShareUri(uri);
                                    dismissProcessDialog();
                                    // Edit mode is left last, after the new photo is selected and
                                    // shareUri points at it.
                                    clickTagBack();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onSavingException(Exception e) {
                dismissProcessDialog();
                Toast.makeText(PreViewActivity.this, "Save Failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders editView at srcBitmap's pixel size, so the saved file matches the source photo
     * rather than the on-screen view. With no srcBitmap, a blank 10x10 bitmap is returned so that
     * saving still gets a bitmap.
     */
    private Bitmap getResultBitmap() {
        Bitmap bgBitmap = null;
        if (srcBitmap != null) {
            bgBitmap = editView.getResultBitmap(srcBitmap.getWidth(), srcBitmap.getHeight());
        } else {
            bgBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        return bgBitmap;
    }

    /**
     * Opens the text sticker editor as an overlay on rootLayout, posted to the main looper so it
     * runs after the current click handling. The edit surface is hidden while typing; on finish
     * the overlay is removed and the save state is recomputed from the sticker count, in the same
     * way as the sticker removal listener.
     */
    private void clickText() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                instaTextView = new InstaTextView(getApplicationContext());
                instaTextView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    public void startEditing() {
                    }

                    public void findshEditing() {
                        rootLayout.removeView(instaTextView);
                        instaTextView = null;

                        if (editView.getStickerCount() > 0) {
                            tagFlag = true;
                        } else {
                            tagFlag = false;
                        }
                        if (filterFlag == false && tagFlag == false) {
                            closeSaveBtn();
                        } else {
                            openSaveBtn();
                        }
                    }
                });
                rootLayout.addView(instaTextView);
                instaTextView.setAddWhiteDot(true);
                instaTextView.setDefaultTextName("FoodName");
                instaTextView.addText();
                // The editor draws into editView's surface, so finished text becomes a sticker on
                // the image being edited.
                instaTextView.getShowTextView().setStickerCanvasView(editView.getSurfaceView());
                editView.getSurfaceView().setVisibility(View.INVISIBLE);
                instaTextView.setOnFinishListener(new InstaTextView.OnFinishListener() {
                    @Override
                    public void onFinish(TextDrawer textDrawer, boolean addTextFlag) {
                        editView.setStickerCopy();
                    }
                });
            }
        });
    }

    /**
     * Public entry used to re-edit an existing text sticker; editView receives this activity
     * through setActivity. It opens the same overlay loaded with the given TextDrawer and, when
     * done, removes the overlay and asks editView to refresh the sticker.
     */
    public void editTextSticker(final TextDrawer textDrawer) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                instaTextView = new InstaTextView(getApplicationContext());
                instaTextView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    public void startEditing() {
                    }

                    public void findshEditing() {
                        rootLayout.removeView(instaTextView);
                        editView.updateWatermarkSticker();
                        instaTextView = null;
                    }
                });
                rootLayout.addView(instaTextView);
                instaTextView.editText(textDrawer);
                instaTextView.getShowTextView().setStickerCanvasView(editView.getSurfaceView());
                editView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds the filter bar only once: while cameraFilterBar is non-null, another tap does
     * nothing. The bar is added hidden and slid up by its own height after 10 ms, because
     * getHeight returns a real value only after layout.
     */
    private void addFilterBar() {
        if (cameraFilterBar == null) {
            cameraFilterBar = new CameraFilterBar(this);
            cameraFilterBar.setSelectPos(filterPos);
            cameraFilterBar.scrollTo(filterPos);
            tag_bottom_bar.addView(cameraFilterBar);
            cameraFilterBar.setVisibility(View.INVISIBLE);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraFilterBar.setVisibility(View.VISIBLE);
                    cameraFilterBar.clearAnimation();
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, cameraFilterBar.getHeight(), 0);
                    translateAnimation.setDuration(300);
                    cameraFilterBar.startAnimation(translateAnimation);
                }
            }, 10);

            // The edit buttons are hidden while the bar covers the tag bar; hideBar shows them
            // again.
            tag_btn_edit.setVisibility(View.INVISIBLE);
            cameraFilterBar.setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideBar();
                }
            });
            // Each item's FilterRes is read from its view tag. Choosing the no-filter entry clears
            // filterFlag, so with no stickers present saving turns off again.
            cameraFilterBar.setFilterOnItemClickListener(new FilterAdapter.OnItemClickListener() {
                @Override
                public void itemClick(View v, int pos) {
                    filterRes = (FilterRes) v.getTag();
                    if (filterRes.getGpuFilterType() != GPUFilterType.NOFILTER) {
                        filterFlag = true;
                    } else {
                        filterFlag = false;
                    }

                    if (filterFlag == false && tagFlag == false) {
                        closeSaveBtn();
                    } else {
                        openSaveBtn();
                    }

                    filterPos = pos;
                    gestureDetection(filterRes);
                }
            });
        }
    }

    /**
     * Marks the selected item, flashes the filter's name over the image, then starts the filter.
     * From the click, the label slides in from the right at 100 ms over 300 ms, starts fading at
     * 1000 ms over 400 ms, and is removed at 1400 ms as the fade ends. Each click adds its own
     * label, so quick taps can show several at once.
     */
    private void gestureDetection(FilterRes res) {
        if (cameraFilterBar != null) {
            cameraFilterBar.setSelectPos(filterPos);
        }

        final TextView txtFilterName = new TextView(this);
        txtFilterName.setText(res.getName());
        txtFilterName.setTextColor(Color.WHITE);
        txtFilterName.setTextSize(36);
        txtFilterName.getPaint().setFakeBoldText(true);
        txtFilterName.setShadowLayer(20, 0, 0, Color.parseColor("#60000000"));
        txtFilterName.setGravity(Gravity.CENTER);
        txtFilterName.setTypeface(FoodCameraApplication.TextFont);


        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        // Places the label near the middle of the image at 70 dp plus half the screen width; on a
        // 1080 px wide screen at 3x density that is 210 + 540 = 750 px from the top.
        lp.topMargin = scaleLayoutHeight + (int) (width11 / 2f);

        rootLayout.addView(txtFilterName, lp);
        txtFilterName.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtFilterName.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(txtFilterName.getWidth(), 0, 0, 0);
                translateAnimation.setDuration(300);
                txtFilterName.startAnimation(translateAnimation);
            }
        }, 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
                aa.setDuration(400);
                txtFilterName.startAnimation(aa);
            }
        }, 1000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(txtFilterName);
            }
        }, 1400);
        setFilter(res);
    }

    /**
     * A null res returns early. Otherwise it builds a GPU filter for the chosen type and runs it
     * asynchronously on srcBitmap. Each choice therefore starts from the unfiltered source instead
     * of stacking on the last result. The result is posted back to the main thread before it
     * reaches editView.
     */
    private void setFilter(FilterRes res) {
        if (res == null) {
            return;
        }
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(this
                , res.getGpuFilterType());
        GPUFilter.asyncFilterForFilterNotRecycle(srcBitmap, filter, new OnPostFilteredListener() {

            @Override
            public void postFiltered(final Bitmap result) {
                PreViewActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setEditViewBitmap(result);
                    }
                });
            }
        });
    }

    /**
     * Slides the bar down by its height over 300 ms, then removes and disposes it once the
     * animation has run. The inner null check covers a second call within those 300 ms, which
     * would already have removed the bar.
     */
    private void hideBar() {
        if (cameraFilterBar != null) {
            cameraFilterBar.clearAnimation();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, cameraFilterBar.getHeight());
            translateAnimation.setDuration(300);
            cameraFilterBar.startAnimation(translateAnimation);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraFilterBar != null) {
                        tag_bottom_bar.removeView(cameraFilterBar);
                        cameraFilterBar.dispose();
                        cameraFilterBar = null;
                        tag_btn_edit.setVisibility(View.VISIBLE);
                    }
                }
            }, 300);
        }
    }

    /**
     * Finishes this screen, starts the camera only if no camera activity is tracked, and finishes
     * a tracked gallery activity, so the user lands back on the camera.
     */
    private void openHomeActivity() {
        this.finish();
        if (GetLastCreateActivity(CameraActivity.class) == null) {
            Intent intent = new Intent(this, CameraActivity.class);
            this.startActivity(intent);
        }
        if (GetLastCreateActivity(GalleryActivity.class) != null) {
            GetLastCreateActivity(GalleryActivity.class).finish();
        }
    }

    /**
     * Edge length in pixels of the square thumbnail sent with the chat message.
     */
    private static final int THUMB_SIZE = 150;


    /**
     * Loads the full image from shareUri, wraps it as an image message with a thumbnail, and sends
     * it to a chat session. If the chat app is not installed a toast is shown instead; if loading
     * the bitmap throws an IOException, the trace is printed and nothing is sent.
     */
    public void toWeiXin() {
        if (!mWXApi.isWXAppInstalled()) {
            Toast.makeText(this, "找不到该应用,请安装后重试!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Bitmap shareBitmap = null;
            try {
                shareBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), shareUri);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            WXImageObject imgObj = new WXImageObject(shareBitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // Scaled to a fixed 150x150 square, so a non-square photo is stretched in the
            // thumbnail.
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = WXUtil.bmpToByteArray(thumbBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("imgshareappdata");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mWXApi.sendReq(req);
        }
    }

    /**
     * Builds a request id by appending the current time in milliseconds; "imgshareappdata" at time
     * 1000 gives "imgshareappdata1000", and a null type gives just "1000".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private InterstitialAd interstitialAd;

    /**
     * Set in onAdLoaded and never reset in this class; the share panel's back and home buttons
     * check it before calling show.
     */
    private boolean isLoaded = false;

    /**
     * Starts loading one interstitial when the screen is created; show is called only after the
     * listener has set isLoaded.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SysConfig.admob_banner_fullad_id);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded = true;
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }
}

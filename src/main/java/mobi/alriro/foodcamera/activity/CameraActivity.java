/*
 * Runs a full-screen camera screen that shows a filtered live preview on a GL surface and saves
 * filtered, cropped photos with an optional watermark. onResume opens the camera, picks preview
 * and picture sizes that match the screen ratio, and hands the camera to GPUImage, while onPause
 * releases it. A capture goes takePicture, then mPictureCallback writes the raw JPEG on a worker
 * thread, then message 1 to CropHandler, then saveCameraPicture and reSaveImage, which rotate,
 * crop, filter, watermark and overwrite the same file, then message 2 restarts the preview. The
 * fields mCamera, parms, mediaFile, is34 and pictureSizeOut are shared by these steps, and all
 * view work runs on the main thread through mHandler and cropHandler.
 */
package mobi.alriro.foodcamera.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.application.FoodCameraApplication;
import mobi.alriro.foodcamera.resources.manager.FilterItemManager;
import mobi.alriro.foodcamera.resources.manager.WatermarkManager;
import mobi.alriro.foodcamera.resources.res.FilterRes;
import mobi.alriro.foodcamera.resources.res.WatermarkRes;
import mobi.alriro.foodcamera.utils.BasicImageSaver;
import mobi.alriro.foodcamera.utils.ImageSaver;
import mobi.alriro.foodcamera.utils.PermissionsHelper;
import mobi.alriro.foodcamera.view.CameraGLSurfaceview;
import mobi.alriro.foodcamera.view.CircleImageView;
import mobi.alriro.foodcamera.view.ProgressView;
import mobi.alriro.foodcamera.widget.CameraFilterBar;
import mobi.alriro.foodcamera.widget.FilterAdapter;
import mobi.alriro.foodcamera.widget.VerticalSeekBar;
import mobi.alriro.foodcamera.widget.WhiteGridView;
import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop23;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.camera.util.CameraHelper;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImage;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Implements the frame listener so each new SurfaceTexture frame triggers a GL render, and the
 * permissions listener so permission results update mPermissionsSatisfied.
 */
public class CameraActivity extends FragmentActivityTemplate implements PermissionsHelper.PermissionsListener,SurfaceTexture.OnFrameAvailableListener{

    public static final String TAG = "MyLog";
    private static final boolean VERBOSE = false;
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    public static String FOOD_PIC_PREFERENCES="FOODPICTURE";//sharepreferences文件名
    private CameraGLSurfaceview mGLView;
    private ImageView scaleBtn;
    private ImageView smallCameraBtn;
    private ImageView watermarkBtn;
    private ImageView watermark;
    private ImageView gridBtn;
    private LinearLayout scaleLayout;
    private VerticalSeekBar brightnessseekBar;
    private WhiteGridView white_grid_view;
    /**
     * True means 3:4 framing and false means 1:1. It starts true, and the scale button flips it.
     * reSaveImage reads it to choose the crop, so the saved photo matches what the user framed.
     */
    private boolean is34 = true;
    /**
     * Both visibility flags are overwritten from saved preferences in onCreate, and each toggle
     * button writes them back.
     */
    private boolean isShowWaterMark = true;
    private boolean isShowGrid = true;
    /**
     * Cleared while a finger is down on the brightness bar, so the 3-second hide timer started by
     * a preview tap does not hide the bar while it is being dragged.
     */
    private boolean seekBarFlag = true;

    private RelativeLayout secondaryMenu;
    private View whiteView;
    private LinearLayout cameraBottomBar;
    private RelativeLayout mainLayout;

    private CameraFilterBar cameraFilterBar;
    /**
     * Created during construction on the main thread, so every runnable posted to it touches views
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    /*自定义相机控制器Helper*/
    private CameraHelper mCameraHelper;
    /*Camera预览设置宽高属性*/
    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;
    /*相机设置曝光度等参数*/
    private Camera.Parameters parms=null;

    /**
     * openCamera compares this value with CameraInfo.facing, so 0 selects a back-facing camera.
     * reSaveImage also uses it to choose the rotation matrix.
     */
    private int mCurrentCameraId = 0;
    private Camera mCamera;
    private PermissionsHelper mPermissionsHelper;

    /**
     * Set again for each capture. The raw JPEG is written here first, and the final filtered image
     * later overwrites the same file.
     */
    private File mediaFile;
    /*是否通过权限（相机和录音）检测*/
    private boolean mPermissionsSatisfied = false;
    private GPUImage mGPUImage;
    private View camera_focus;

    /**
     * Last ACTION_DOWN position on the preview. The GL view's onDown callback reads it to place
     * the focus ring and metering area.
     */
    private float pointX;
    private float pointY;
    private CircleImageView save_image;
    private ProgressView progressView;

    private int width11;          /*屏幕宽度*/
    private int height34;         /*3:4高*/
    private int activityHeight;   /*全部高度*/
    private int scaleLayoutHeight;/*3:4 白色区域高度*/
    private View view_white_saving;/*保存时候一闪*/
    private CropHandler cropHandler;/*图片处理完成Handler*/
    private Bitmap srcBitmap;
    private long preTime;

    private WatermarkRes nowWatermarkRes;
    private GPUImageFilter nowGpuImageFilter;
    private int previewWidth;
    private int previewHeight;    /*预览视频裁减大小*/
    private FilterRes filterRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_camera);

        cropHandler=new CropHandler();

        mCameraHelper = new CameraHelper(this);
        //获取屏幕宽度、高度
        width11 = ScreenInfoUtil.screenWidth(this);

        activityHeight = SysConfig.getSysHeight();
        // Worked example: with a screen width of 1080, height34 is 1080/3*4 = 1440 and
        // scaleLayoutHeight is (1440-1080)/2 = 180, the white band above and below the square in
        // 1:1 mode.
        height34 = (int) (width11 / 3f * 4);
        scaleLayoutHeight = (int) ((height34 - width11) / 2f);
        // These two values define the aspect ratio that both size finders match against. For
        // example, 1080 by 2160 gives 0.5.
        previewWidth = width11;
        previewHeight = activityHeight;

        iniView();

        // 是否有操作相机的权限，Android 6.0系统才有
        if (PermissionsHelper.isMorHigher()) {
            // 6.0 获取相机和录音权限
            setupPermissions();
        }
        //水印 - 相机配置文件
        if(PreferencesUtil.getBoolean(this,"foodcamera","watermark")){
            if (is34) {
                watermarkBtn.setImageResource(R.mipmap.home_34_watermark);
                RelativeLayout.LayoutParams lpWaterMark = (RelativeLayout.LayoutParams) watermark
                        .getLayoutParams();
                lpWaterMark.addRule(RelativeLayout.ABOVE, R.id.secondary_menu);
                watermark.setLayoutParams(lpWaterMark);
            } else {
                watermarkBtn.setImageResource(R.mipmap.home_11_watermark);
                RelativeLayout.LayoutParams lpWaterMark = (RelativeLayout.LayoutParams) watermark
                        .getLayoutParams();
                lpWaterMark.addRule(RelativeLayout.ABOVE, R.id.view_white);
                watermark.setLayoutParams(lpWaterMark);
            }
            watermark.setVisibility(View.VISIBLE);
            isShowWaterMark = true;
        } else {
            if (is34) {
                watermarkBtn.setImageResource(R.mipmap.home_34_watermark_close);
            } else {
                watermarkBtn.setImageResource(R.mipmap.home_11_watermark_close);
            }
            watermark.setVisibility(View.GONE);
            isShowWaterMark = false;
        }

        //网格 - 相机配置文件
        if(PreferencesUtil.getBoolean(this,"foodcamera","whitegrid")){
            if (is34) {
                gridBtn.setImageResource(R.mipmap.home_34_grid);
            } else {
                gridBtn.setImageResource(R.mipmap.home_11_grid);
            }
            white_grid_view.setVisibility(View.VISIBLE);
            isShowGrid = true;
        } else {
            if (is34) {
                gridBtn.setImageResource(R.mipmap.home_34_grid_close);
            } else {
                gridBtn.setImageResource(R.mipmap.home_11_grid_close);
            }
            white_grid_view.setVisibility(View.GONE);
            isShowGrid = false;
        }

    }

    /**
     * Binds views, sizes the layout from the computed heights, installs every touch and click
     * handler, applies the 3:4 layout, and finally attaches GPUImage to the GL view. openCamera in
     * onResume needs that last step to have run.
     */
    private void iniView() {
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        scaleBtn = (ImageView) findViewById(R.id.btn_scale);
        watermarkBtn = (ImageView) findViewById(R.id.btn_watermark);
        gridBtn = (ImageView) findViewById(R.id.btn_grid);
        cameraBottomBar = (LinearLayout) findViewById(R.id.camera_bottom_bar);

        scaleLayout = (LinearLayout) findViewById(R.id.camera_scale_layout);

        whiteView = findViewById(R.id.view_white);
        camera_focus=findViewById(R.id.camera_focus);
        smallCameraBtn = (ImageView) findViewById(R.id.btn_camera_small);
        save_image=(CircleImageView)findViewById(R.id.save_image);
        progressView = (ProgressView) findViewById(R.id.save_progress);
        view_white_saving=findViewById(R.id.view_white_saving);
        watermark = (ImageView) findViewById(R.id.camera_watermark);

        brightnessseekBar = (VerticalSeekBar) findViewById(R.id.Brightnessseekbar);
        white_grid_view=(WhiteGridView)findViewById(R.id.white_grid_view);

        // The top band is exactly one white-band height tall, and it becomes the upper mask in 1:1
        // mode.
        RelativeLayout.LayoutParams lpsl = (RelativeLayout.LayoutParams) scaleLayout.getLayoutParams();
        lpsl.height=scaleLayoutHeight;
        scaleLayout.setLayoutParams(lpsl);

        // The grid covers only the 3:4 picture area, not the whole screen.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) white_grid_view.getLayoutParams();
        lp.height = height34;
        white_grid_view.setLayoutParams(lp);

        // The seek bar is one third of the 3:4 height and pushed down by the same amount, so it
        // sits in the middle third. For example, with a 3:4 height of 1440 it is 480 px tall and
        // starts at 480.
        int seekBarHeight = (int) (height34 / 3f);

        RelativeLayout.LayoutParams lpSeekBar = (RelativeLayout.LayoutParams) brightnessseekBar.getLayoutParams();
        lpSeekBar.height=seekBarHeight;
        lpSeekBar.topMargin =seekBarHeight;
        brightnessseekBar.setLayoutParams(lpSeekBar);

        //预览亮度条
        brightnessseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress,
                                          boolean fromUser) {
                // Shifts progress down by 3, so progress 3 is neutral exposure and 5 gives +2. A
                // value outside the device's supported range makes setParameters throw, and the
                // catch below swallows that.
                int paraProgress = progress  - 3  ;
                try {
                    if(mCamera!=null){
                        parms=mCamera.getParameters();
                        parms.setExposureCompensation(paraProgress);
                        mCamera.setParameters(parms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        brightnessseekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing records the time and clears seekBarFlag. Lifting restarts a 3-second
                // timer. Returning false lets the seek bar still handle the drag itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        preTime = System.currentTimeMillis();
                        seekBarFlag = false;

                        break;
                    // 抬起手指
                    case MotionEvent.ACTION_UP:
                        preTime = System.currentTimeMillis();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Acts as a debounce: any later touch moves preTime forward, so a
                                // runnable from an earlier touch finds less than 3000 ms elapsed
                                // and leaves the bar visible.
                                if (System.currentTimeMillis() - preTime >= 3000) {
                                    brightnessseekBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 3000);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The first watermark resource (index 0) is used for every saved photo.
        WatermarkManager wm = new WatermarkManager(FoodCameraApplication.context);
        nowWatermarkRes = wm.getRes(0);

        mGLView = (CameraGLSurfaceview) findViewById(R.id.view_camera);

        // GLSurfaceView requires the ES version before its renderer is set, and
        // mGPUImage.setGLSurfaceView runs at the end of this method.
        mGLView.setEGLContextClientVersion(2);

        // Focuses at the last touch point, then moves the focus ring so its top-left corner is 60
        // px up and left of the tap. The ring shrinks from 3x to 1x over 800 ms and is hidden when
        // the animation ends.
        mGLView.setOnDownListener(new CameraGLSurfaceview.OnDownListener() {
            @Override
            public void onDown() {
                //设置聚焦
                pointFocus((int) pointX, (int) pointY);

                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(camera_focus.getLayoutParams());
                layout.setMargins((int) pointX - 60, (int) pointY - 60, 0, 0);
                camera_focus.setLayoutParams(layout);
                camera_focus.setVisibility(View.VISIBLE);

                ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(800);
                camera_focus.startAnimation(sa);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera_focus.setVisibility(View.INVISIBLE);
                    }
                },800);

            }
        });


        mGLView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer-index bits from the action. Returning false passes
                // the event on to the GL view's own gesture handling, which raises onDown and the
                // horizontal scroll callbacks.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        pointX = event.getX();
                        pointY = event.getY();
                        break;
                    // 抬起
                    case MotionEvent.ACTION_UP:
                        // Lifting a finger on the preview shows the brightness bar and hides it
                        // after 3 seconds of no touches, unless a finger has since gone down on
                        // the bar.
                        seekBarFlag = true;
                        preTime = System.currentTimeMillis();
                        brightnessseekBar.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() - preTime >= 3000
                                        && seekBarFlag) {
                                    brightnessseekBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 3000);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        //水平滑动切换滤镜效果
        FilterItemManager itemManager = FilterItemManager.getInstance(this);
        // Swipes step through the filters with wraparound. With 10 filters, a left swipe at
        // position 9 goes to 0, and a right swipe at 0 goes to 9. A left swipe slides the name in
        // from the right.
        mGLView.setOnScrollHorizontalListener(new CameraGLSurfaceview.OnScrollHorizontalListener() {
            @Override
            public void onScrollHorizontalLeft() {
                filterPos++;
                if (filterPos > itemManager.getCount() - 1) {
                    filterPos = 0;
                }
                filterRes= itemManager.getRes(filterPos);
                gestureDetection(filterRes,RIGHT);

            }

            @Override
            public void onScrollHorizontalRight() {
                filterPos--;
                if (filterPos < 0) {
                    filterPos = itemManager.getCount() - 1;
                }
                filterRes= itemManager.getRes(filterPos);
                gestureDetection(filterRes,LEFT);

            }
        });

        // Fills the space below the 3:4 area, for example 2160 - 1440 = 720 px. Setting even a
        // null click listener makes the view clickable, so taps on the menu do not fall through to
        // the preview.
        secondaryMenu = (RelativeLayout) findViewById(R.id.secondary_menu);
        RelativeLayout.LayoutParams lpsm = (RelativeLayout.LayoutParams) secondaryMenu.getLayoutParams();
        lpsm.height = activityHeight - height34;
        secondaryMenu.setLayoutParams(lpsm);
        secondaryMenu.setOnClickListener(null);

        // Applies the 3:4 icons and masks once at startup, matching the initial value of is34.
        changeTo34();

        scaleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // changeTo11 and changeTo34 read only the watermark and grid flags, so updating
                // is34 after the call is fine.
                if (is34) {
                    changeTo11();
                    is34 = false;
                } else {
                    changeTo34();
                    is34 = true;
                }
            }
        });

        watermarkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each toggle saves the new choice. When shown again, the watermark is re-anchored
                // for the current ratio so it sits just above the visible picture edge.
                if (isShowWaterMark) {
                    PreferencesUtil.save(CameraActivity.this,"foodcamera","watermark",false);
                    isShowWaterMark = false;
                    if (is34) {
                        watermarkBtn.setImageResource(R.mipmap.home_34_watermark_close);
                    } else {
                        watermarkBtn.setImageResource(R.mipmap.home_11_watermark_close);
                    }
                    watermark.setVisibility(View.GONE);
                } else {
                    PreferencesUtil.save(CameraActivity.this,"foodcamera","watermark",true);
                    isShowWaterMark = true;
                    if (is34) {
                        watermarkBtn.setImageResource(R.mipmap.home_34_watermark);
                        RelativeLayout.LayoutParams lpWaterMark = (RelativeLayout.LayoutParams) watermark
                                .getLayoutParams();
                        lpWaterMark.addRule(RelativeLayout.ABOVE, R.id.secondary_menu);
                        watermark.setLayoutParams(lpWaterMark);
                        watermark.setVisibility(View.VISIBLE);
                    } else {
                        watermarkBtn.setImageResource(R.mipmap.home_11_watermark);
                        RelativeLayout.LayoutParams lpWaterMark = (RelativeLayout.LayoutParams) watermark
                                .getLayoutParams();
                        lpWaterMark.addRule(RelativeLayout.ABOVE, R.id.view_white);
                        watermark.setLayoutParams(lpWaterMark);
                        watermark.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        gridBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowGrid) {
                    PreferencesUtil.save(CameraActivity.this,"foodcamera","whitegrid",false);
                    isShowGrid = false;
                    if (is34) {
                        gridBtn.setImageResource(R.mipmap.home_34_grid_close);
                    } else {
                        gridBtn.setImageResource(R.mipmap.home_11_grid_close);
                    }
                    white_grid_view.setVisibility(View.GONE);
                } else {
                    PreferencesUtil.save(CameraActivity.this,"foodcamera","whitegrid",true);
                    isShowGrid = true;
                    if (is34) {
                        gridBtn.setImageResource(R.mipmap.home_34_grid);
                    } else {
                        gridBtn.setImageResource(R.mipmap.home_11_grid);
                    }
                    white_grid_view.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.btn_food).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickTakePicture(); // 拍照
            }
        });

        smallCameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickTakePicture();
            }
        });


        findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFilterBar();
            }
        });

        //初始化gpu
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView(mGLView,false);
    }



    /**
     * Hides the system UI on every resume. On Android 6.0 and later, it returns without opening
     * the camera until all permissions are granted, and the permission callbacks handle the
     * result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /*以下代码为隐藏虚拟按键*/
        hideSystemUI();

        if (PermissionsHelper.isMorHigher() && !mPermissionsSatisfied) {
            if (!mPermissionsHelper.checkPermissions()) {
                return; // 如果权限不够，在回调里再做UI显示
            }
            mPermissionsSatisfied = true; // 否则就OK了，gogogo
        }

        // 打开摄像头并开始预览
        openCamera();
        // Reapplies the last chosen filter because the camera and GPUImage setup were rebuilt by
        // openCamera. A null filterRes means no filter has been picked yet.
        if (filterRes!=null){
            setFilter(filterRes);
        }

    }


    @Override
    protected void onPause() {
        // The camera is released on every pause so other apps can use it, and onResume opens it
        // again.
        super.onPause();
        //摄像头处理
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last cropped bitmap if a save was still holding it when the screen closed.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
        if (mGLView!=null){
            mGLView.destroyDrawingCache();
            mGLView=null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open filter bar and only finishes the screen when no bar is
        // showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cameraFilterBar != null) {
                hideBar();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onPermissionsSatisfied() {
        Log.d(TAG, "onPermissionsSatisfied()");

        // 以下是业务操作
        mPermissionsSatisfied = true;
    }

    @Override
    public void onPermissionsFailed(String[] failedPermissions) {
        Log.e(TAG, "onPermissionsFailed()" + Arrays.toString(failedPermissions));

        // Any refused permission ends the screen after a long toast.
        mPermissionsSatisfied = false;
        Toast.makeText(this, "shadercam needs all permissions to function, please try again.", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 请求必要权限，含WakeLock、相机、录音和外部存储写入
     */
    private void setupPermissions() {
        // Only records the requested permissions. The actual check and prompt happen in onResume
        // through checkPermissions.
        mPermissionsHelper = PermissionsHelper.attach(this);
        mPermissionsHelper.setRequestedPermissions(
                Manifest.permission.WAKE_LOCK,          // 使CPU可以工作
                Manifest.permission.CAMERA,             // 相机
                Manifest.permission.RECORD_AUDIO,       // 录音
                Manifest.permission.WRITE_EXTERNAL_STORAGE); // 外部设备写入权限
    }

    /**
     * 设置为长方形
     */
    private void changeTo34() {
        // 改变比例
        scaleBtn.setImageResource(R.mipmap.img_home_scale_34);

        // In 3:4 mode the top band is transparent and not clickable, so taps there reach the
        // preview for focusing, and the white bottom band is hidden.
        scaleLayout.setBackgroundColor(Color.TRANSPARENT);
        scaleLayout.setClickable(false);

        whiteView.setVisibility(View.GONE);

        if (isShowWaterMark) {
            watermarkBtn.setImageResource(R.mipmap.home_34_watermark);
            RelativeLayout.LayoutParams lpWaterMark = (RelativeLayout.LayoutParams) watermark
                    .getLayoutParams();
            lpWaterMark.addRule(RelativeLayout.ABOVE, R.id.secondary_menu);
            watermark.setLayoutParams(lpWaterMark);
            watermark.setVisibility(View.VISIBLE);
        } else {
            watermarkBtn.setImageResource(R.mipmap.home_34_watermark_close);
            watermark.setVisibility(View.GONE);
        }
        if (isShowGrid) {
            gridBtn.setImageResource(R.mipmap.home_34_grid);
        } else {
            gridBtn.setImageResource(R.mipmap.home_34_grid_close);
        }
    }

    /**
     * 设置为正方形
     */
    private void changeTo11() {
        // 改变比例
        scaleBtn.setImageResource(R.mipmap.img_home_scale_11);
        // In 1:1 mode the top band turns white and clickable, and a white band of the same height
        // is shown below. Example: with a 1440 px 3:4 area, a 180 px band on each side leaves a
        // 1080 px square. Both bands swallow taps.
        scaleLayout.setBackgroundColor(Color.WHITE);
        scaleLayout.setOnClickListener(null);
        RelativeLayout.LayoutParams lpwv = (RelativeLayout.LayoutParams) whiteView
                .getLayoutParams();
        lpwv.height = scaleLayoutHeight; // 设置白色区域的高度
        whiteView.setLayoutParams(lpwv);
        whiteView.setOnClickListener(null);
        whiteView.setVisibility(View.VISIBLE);
        if (isShowWaterMark) {
            watermarkBtn.setImageResource(R.mipmap.home_11_watermark);
            RelativeLayout.LayoutParams lpWaterMark = (RelativeLayout.LayoutParams) watermark
                    .getLayoutParams();
            lpWaterMark.addRule(RelativeLayout.ABOVE, R.id.view_white);
            watermark.setLayoutParams(lpWaterMark);
            watermark.setVisibility(View.VISIBLE);
        } else {
            watermarkBtn.setImageResource(R.mipmap.home_11_watermark_close);
            watermark.setVisibility(View.GONE);
        }
        if (isShowGrid) {
            gridBtn.setImageResource(R.mipmap.home_11_grid);
        } else {
            gridBtn.setImageResource(R.mipmap.home_11_grid_close);
        }
    }

    /**
     * camera底部layout
     */
    private void showCameraBar() {
        // INVISIBLE keeps the bar's space in the layout, so nothing shifts while the filter bar
        // covers it.
        cameraBottomBar.setVisibility(View.VISIBLE);
    }

    private void hideCameraBar() {
        cameraBottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 添加滤镜bar
     */
    private int filterPos=0;
    private void addFilterBar() {
        // Does nothing if a bar is already open. The new bar starts invisible and, after 10 ms so
        // that its height is measured, slides up over 300 ms. The small shutter button then
        // appears in place of the hidden bottom bar.
        if (cameraFilterBar == null) {
            cameraFilterBar = new CameraFilterBar(CameraActivity.this);
            cameraFilterBar.setSelectPos(filterPos);
            cameraFilterBar.scrollTo(filterPos);

            secondaryMenu.addView(cameraFilterBar);
            cameraFilterBar.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    cameraFilterBar.setVisibility(View.VISIBLE);
                    cameraFilterBar.clearAnimation();
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                            cameraFilterBar.getHeight(), 0);
                    translateAnimation.setDuration(300);
                    cameraFilterBar.startAnimation(translateAnimation);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            smallCameraBtn.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                }
            }, 10);
            hideCameraBar();
            cameraFilterBar.setBackOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hideBar();
                }
            });
            cameraFilterBar.setFilterOnItemClickListener(new FilterAdapter.OnItemClickListener() {

                @Override
                public void itemClick(View v, int pos) {
                    // The clicked item's view tag carries its FilterRes. The position is saved so
                    // swipes continue from this filter.
                    filterRes = (FilterRes)v.getTag();
                    filterPos=pos;
                    gestureDetection(filterRes, RIGHT);

                }
            });
        }
    }

    /**
     * 滑动滤镜切换
     */
    private void gestureDetection(FilterRes res,int leftOrRight){
        // Keeps the filter bar's highlight in step when the change came from a swipe.
        if (cameraFilterBar != null){
            cameraFilterBar.setSelectPos(filterPos);
        }

        final TextView txtFilterName = new TextView(CameraActivity.this);
        txtFilterName.setText(res.getName());
        txtFilterName.setTextColor(Color.WHITE);
        txtFilterName.setTextSize(36);
        txtFilterName.getPaint().setFakeBoldText(true);
        txtFilterName.setShadowLayer(20, 0, 0, Color.parseColor("#60000000"));
        txtFilterName.setGravity(Gravity.CENTER);
        txtFilterName.setTypeface(FoodCameraApplication.TextFont);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centres the name over the square area. For example, 180 + 1080/2 = 720 px from the top.
        lp.topMargin = scaleLayoutHeight + width11 / 2 ;
        mainLayout.addView(txtFilterName, lp);
        txtFilterName.setVisibility(View.INVISIBLE);
        // Delayed so getWidth() is measured; LEFT slides in from the left, RIGHT from the
        // right.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                txtFilterName.setVisibility(View.VISIBLE);
                TranslateAnimation animation1 = new TranslateAnimation(leftOrRight==LEFT?-txtFilterName.getWidth(): txtFilterName.getWidth(),
                        0, 0, 0);
                animation1.setDuration(300);
                txtFilterName.startAnimation(animation1);
            }
        }, 100);
        // Timeline: slide in at 100 ms for 300 ms, fade to 0.1 at 1000 ms over 400 ms, and removal
        // at 1400 ms. The filter itself is applied right away below.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
                animation.setDuration(400);
                txtFilterName.startAnimation(animation);
            }
        }, 1000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainLayout.removeView(txtFilterName);
            }
        }, 1400);
        setFilter(res);
    }

    /**
     * 隐藏滤镜bar
     */
    private void hideBar() {
        // Slides the bar down by its own height over 300 ms, then removes and disposes it and
        // brings back the main bottom bar.
        if (cameraFilterBar != null) {
            cameraFilterBar.clearAnimation();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                    cameraFilterBar.getHeight());
            translateAnimation.setDuration(300);
            cameraFilterBar.startAnimation(translateAnimation);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Rechecked because two quick hide requests both schedule this runnable, and
                    // the second one must find the bar already gone.
                    if (cameraFilterBar != null) {
                        secondaryMenu.removeView(cameraFilterBar);
                        cameraFilterBar.dispose();
                        cameraFilterBar = null;
                        smallCameraBtn.setVisibility(View.GONE);
                        showCameraBar();
                    }
                }
            }, 300);
        }
    }

    /**
     * 点击屏幕聚焦
     */
    private void pointFocus(int x, int y) {
        // Cancels any running focus, sets a metering area at the tap on API 14 and later, and
        // queues an autofocus. Then it applies the parameters. Any exception, including one from a
        // null camera after release, is caught.
        try {
            mCamera.cancelAutoFocus();
            parms = mCamera.getParameters();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                showPoint(x,y);
            }
            // autoFocus posts its camera call to the UI thread after a 100 ms delay. This thread
            // is busy running this method, so the parameters below are always set before focusing
            // starts.
            autoFocus();
            mCamera.setParameters(parms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showPoint(int x, int y) {
        if (parms.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // Maps screen pixels to the camera's -1000..1000 area space with the axes swapped for
            // the rotated sensor. On a 1080 by 2160 screen, a tap at (270,1620) gives rectY =
            // -500+1000 = 500 and rectX = 1500-1000 = 500, so the area is 400..600 on both axes.
            int rectY = -x * (2000) / ScreenInfoUtil.screenWidth(this) + 1000;
            int rectX = y * (2000) / ScreenInfoUtil.screenHeight(this) - 1000;

            // Within 100 of an edge, that side snaps to the limit so the rectangle stays in range.
            // For example, rectX -950 gives left -1000 and right -850.
            int left = rectX < -900 ? -1000 : rectX - 100;
            int top = rectY < -900 ? -1000 : rectY - 100;
            int right = rectX > 900 ? 1000 : rectX + 100;
            int bottom = rectY > 900 ? 1000 : rectY + 100;
            Rect area1 = new Rect(left, top, right, bottom);
            // Metering weight 800 on the 1..1000 scale. Only metering areas are set here, and
            // focus still uses the mode chosen below.
            areas.add(new Camera.Area(area1, 800));
            parms.setMeteringAreas(areas);
        }
        if (parms.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * 自动聚焦
     */
    private void autoFocus(){
        // Runs off the UI thread only to wait 100 ms, then runs the autofocus on the UI thread.
        // The callback cancels autofocus once it finishes so continuous focus can resume.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mCamera != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success,Camera camera) {
                                        camera.cancelAutoFocus();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }.start();
    }
    /**
     * 使用Camera.takePicture拍照
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        // Receives the JPEG bytes, because it is passed as the last takePicture callback. The
        // camera stops its preview after a capture, which is why message 2 restarts it. The raw
        // bytes are written to a new timestamped file on a worker thread.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            mediaFile=getImageFile();
            BasicImageSaver saver = new BasicImageSaver(data,mediaFile);
            saver.setSaveDownListener(saveDownListener);
            new Thread(saver).start();
        }
    };
    private ImageSaver.SaveDownListener saveDownListener=new ImageSaver.SaveDownListener() {
        @Override
        public void onSaveDown() {
            // 拍完自动保存文件后，再刷新并跳出bitmap
            if (mediaFile.exists()) {
                Message msg=new Message();
                msg.what =1;
                cropHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Static and weakly referencing the activity, so queued messages do not keep a closed screen
     * alive. Once invalidateHandler clears the reference, later messages are logged and dropped,
     * and unknown message codes throw.
     */
    public static class CameraHandler extends Handler {
        public static final int MSG_SET_SURFACE_TEXTURE = 0;
        private WeakReference<CameraActivity> mWeakActivity;
        public CameraHandler(CameraActivity activity) {
            mWeakActivity = new WeakReference<>(activity);
        }

        public void invalidateHandler() {
            mWeakActivity.clear();
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Log.d(TAG, "CameraHandler [" + this + "]: what=" + what);

            CameraActivity activity = mWeakActivity.get();
            if (activity == null) {
                Log.w(TAG, "CameraHandler.handleMessage: activity is null");
                return;
            }
            switch (what) {
                case MSG_SET_SURFACE_TEXTURE:
                    activity.handleSetSurfaceTexture((SurfaceTexture) inputMessage.obj);
                    break;
                default:
                    throw new RuntimeException("unknown msg " + what);
            }

        }
    }


    /**
     * Passes null shutter and raw callbacks, so only the JPEG callback runs. Any exception,
     * including one from a null camera, is printed and the tap is ignored.
     */
    public void onClickTakePicture() {
        try {
            mCamera.takePicture(null, null, mPictureCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 打开照相机并开始预览
     */
    private void openCamera(){
        Camera.CameraInfo info = new Camera.CameraInfo();

        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mCurrentCameraId) {
                try {
                    mCamera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (mCamera == null) {
            Log.d(TAG, "No front-facing camera found; opening default");
            try {
                mCamera = Camera.open();    // opens first back-facing camera
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mCamera!=null){
            parms=mCamera.getParameters();
            mCameraPreviewWidth=findBestSupportPreviewSize(mCamera).width;
            mCameraPreviewHeight=findBestSupportPreviewSize(mCamera).height;
            // 设置预览层宽高大小
            Log.d(TAG, mCameraPreviewWidth + "*" + mCameraPreviewHeight);
            // 设置相机输出分辨率
            Camera.Size pictureSize=findBestPictureResolution(mCamera);
            parms.setPictureSize(pictureSize.width, pictureSize.height);
            // The chosen picture width becomes the starting size for the crop step, and
            // reSaveImage halves it after each failed filter pass.
            pictureSizeOut=pictureSize.width;
            parms.setPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
            // 获取FPS范围
            int[] fpsRange = new int[2];
            Camera.Size mCameraPreviewSize = parms.getPreviewSize();
            parms.getPreviewFpsRange(fpsRange);
            // 摄像头图像旋转90度，需要在设置SurfaceTexture大小的时候交换方向
            mCameraPreviewWidth = mCameraPreviewSize.height;
            mCameraPreviewHeight = mCameraPreviewSize.width;

            parms.setRecordingHint(true);

            // 检查是否支持连续聚焦模式
            if (parms.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            mCamera.setParameters(parms);
            // Clears any autofocus left running after the new parameters are applied.
            mCamera.cancelAutoFocus();

            int orientation = mCameraHelper.getCameraDisplayOrientation(this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // Front-camera frames are mirrored so the preview looks like a mirror.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCamera, orientation, flipHorizontal, false);
        }
    }
    //获取最适合的照片分辨率
    public Camera.Size findBestPictureResolution(Camera mCamera) {
        Camera.Parameters cameraParameters = mCamera.getParameters();
        List<Camera.Size> supportedPicResolutions = cameraParameters.getSupportedPictureSizes();

        StringBuilder picResolutionSb = new StringBuilder();
        for (Camera.Size supportedPicResolution : supportedPicResolutions) {
            picResolutionSb.append(supportedPicResolution.width).append('x')
                    .append(supportedPicResolution.height).append(" ");
        }
        Log.d(TAG, "Supported picture resolutions: " + picResolutionSb);

        Camera.Size defaultPictureResolution = cameraParameters.getPictureSize();
        Log.d(TAG, "default picture resolution " + defaultPictureResolution.width + "x"
                + defaultPictureResolution.height);

        // 排序
        List<Camera.Size> sortedSupportedPicResolutions = new ArrayList<Camera.Size>(
                supportedPicResolutions);
        Collections.sort(sortedSupportedPicResolutions, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        // 移除不符合条件的分辨率
        double screenAspectRatio = previewWidth / (double) previewHeight;
        Iterator<Camera.Size> it = sortedSupportedPicResolutions.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewResolution = it.next();
            int width = supportedPreviewResolution.width;
            int height = supportedPreviewResolution.height;
            // 按竖屏方向比较，短边为宽、长边为高
            boolean isCandidatePortrait = width > height;
            int maybeFlippedWidth = isCandidatePortrait ? height : width;
            int maybeFlippedHeight = isCandidatePortrait ? width : height;
            // Example with a screen of 1080 by 1920 (ratio 0.5625): 4032x3024 (0.75) fails the
            // ratio, 3840x2160 fails the 4M cap at 8.3M, and 2560x1440 passes with 3,686,400
            // pixels and is chosen.
            if ((Math.abs(maybeFlippedWidth / (double) maybeFlippedHeight - screenAspectRatio) > 0.05)
                    || (maybeFlippedWidth * maybeFlippedHeight >= 4000000)) {
                Log.i(TAG, "w*h " + maybeFlippedWidth + " * " + maybeFlippedHeight);
                it.remove();
                continue;
            }

        }

        // 如果没有符合条件的的分辨率，用默认的分辨率
        if (sortedSupportedPicResolutions.isEmpty()) {
            return defaultPictureResolution;
        } else {
            return sortedSupportedPicResolutions.get(0);
        }
    }

    //获取最合适的预览尺寸
    public Camera.Size findBestSupportPreviewSize(Camera mCamera){
        Camera.Parameters cameraParameters = mCamera.getParameters();
        List<Camera.Size> supportedPreResolutions=cameraParameters.getSupportedPreviewSizes();

        // 为log打印方便，也是调试用，啥功能都木有
        StringBuilder picResolutionSb = new StringBuilder();
        for (Camera.Size supportedPicResolution : supportedPreResolutions) {
            picResolutionSb.append(supportedPicResolution.width).append('x')
                    .append(supportedPicResolution.height).append(" ");
        }
        Log.d(TAG, "Supported preview resolutions: " + picResolutionSb);

        // 这个是相机默认的预览尺寸
        Camera.Size defaultPreviewResolution = cameraParameters.getPreviewSize();
        Log.d(TAG, "default preview resolution " + defaultPreviewResolution.width + "x"
                + defaultPreviewResolution.height);

        // 排序
        List<Camera.Size> sortedSupportedPreResolutions = new ArrayList<Camera.Size>(
                supportedPreResolutions);
        Collections.sort(sortedSupportedPreResolutions, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        // 移除不符合条件的分辨率
        double screenAspectRatio = previewWidth / (double) previewHeight;
        Iterator<Camera.Size> it = sortedSupportedPreResolutions.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewResolution = it.next();
            int width = supportedPreviewResolution.width;
            int height = supportedPreviewResolution.height;
            // 按竖屏方向比较，短边为宽、长边为高
            boolean isCandidatePortrait = width > height;
            int maybeFlippedWidth = isCandidatePortrait ? height : width;
            int maybeFlippedHeight = isCandidatePortrait ? width : height;
            if ((Math.abs(maybeFlippedWidth / (double) maybeFlippedHeight - screenAspectRatio) > 0.05)
                    || (maybeFlippedWidth * maybeFlippedHeight > 2073600)) {
                Log.i(TAG, "w*h " + maybeFlippedWidth + " * " + maybeFlippedHeight);
                it.remove();
                continue;
            }

        }

        // 如果没有符合条件的的分辨率，用默认的分辨率
        if (sortedSupportedPreResolutions.isEmpty()) {
            return defaultPreviewResolution;
        } else {
            return sortedSupportedPreResolutions.get(0);
        }
    }

    /**
     * Stops camera preview, and releases the camera to the system.
     */
    private void releaseCamera() {
        // Clears the callback and stops the preview before release. mCamera is nulled so every
        // other method's null check sees the camera as closed, and a second call does nothing.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.d(TAG, "releaseCamera -- done");
        }
    }
    /**
     * Generates a timestamp string for use in file names.
     */
    private static String generateTimestamp() {
        // Fields down to milliseconds keep names distinct for captures in the same second.
        // Locale.US keeps the digits ASCII whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
        return sdf.format(new Date());
    }
    /**
     * 获取存储文件(图片)
     */
    public static File getImageFile() {
        // 以时间戳命名预览图片
        String currentDateTime = generateTimestamp();
        // The folder sits under the external storage root and is created on demand. The returned
        // file is only a path until the saver writes it.
        File mediaStorageDir=new File(Environment.getExternalStorageDirectory()+ "/FoodCam");
        // 创建文件夹
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // 预览图片路径
        File mediaFile = new File(mediaStorageDir, "image_"
                + currentDateTime + ".jpg");
        return mediaFile;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Registered in handleSetSurfaceTexture. GLSurfaceView allows requestRender from any
        // thread, so frames arriving off the UI thread can trigger a draw.
        mGLView.requestRender();
    }

    /*拍照图片保存宽高设置*/
    private int pictureSizeOut=4000;

    /**
     * @param pictureSize 相机输出分辨率
     * */
    private void saveCameraPicture(int pictureSize) {
        // Zero ends the retry chain. Repeated integer halving, for example 4000, 2000, ... 1, 0,
        // always reaches it, after which the capture is left as its raw file.
        if (pictureSize==0){
            return;
        }else {
            AsyncBitmapCrop23 asyncBitmapCrop23=new AsyncBitmapCrop23();
            // Crops the saved raw file asynchronously, passing the current size limit, and
            // continues in reSaveImage with the result.
            asyncBitmapCrop23.setData(this,Uri.fromFile(mediaFile),pictureSize);
            asyncBitmapCrop23.setOnBitmapCropListener(new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bmp) {
                    reSaveImage(bmp);
                }
            });
            asyncBitmapCrop23.execute();
            hideSystemUI();
        }

    }



    /**
     * 从预览中来，所以我们应该已经知道比例等参数
     * @param bmp
     */
    private void reSaveImage(Bitmap bmp){


        // Net effect: for camera id 0, rotating -90, mirroring, rotating 180 and mirroring again
        // reduces to a plain 90-degree clockwise turn. Other ids keep -90 plus a horizontal
        // mirror, and one device model with id 1 gets an extra half turn.
        Matrix matrix = new Matrix();

        // 逆时针旋转90度
        matrix.postRotate(-90);
        // 左右调换
        matrix.postScale(-1, 1);

        if (mCurrentCameraId==0) {
            matrix.postRotate(180);
            matrix.postScale(-1, 1);
        }
        String model = android.os.Build.MODEL; // 手机型号
        if (model.equals("Nexus 6")&&mCurrentCameraId == 1) {
            matrix.postRotate(180);
        }



        try {
            if (bmp != null) {
                // In 3:4 mode a landscape bitmap keeps a width of height*4/3 from the left edge,
                // so 4000x3000 keeps all 4000 columns. In 1:1 mode it cuts a height-sized square
                // offset by the band ratio. For example, 4000/2160*180 gives about 333 px in.
                if (bmp.getWidth() > bmp.getHeight()) {
                    if (is34) {
                        // 裁剪
                        int h = (int) (bmp.getHeight() / 3f * 4);
                        srcBitmap = Bitmap.createBitmap(bmp, 0, 0, h,
                                bmp.getHeight(), matrix, true);
                    } else {
                        // 裁剪
                        int tx = (int) (((float) bmp.getWidth()
                                / activityHeight * scaleLayoutHeight));
                        srcBitmap = Bitmap.createBitmap(bmp, tx, 0, bmp.getHeight(),
                                bmp.getHeight(), matrix, true);
                    }
                } else {
                    // Same crop for a portrait-shaped bitmap, working along the height instead of
                    // the width.
                    if (is34) {
                        // 裁剪
                        int h = (int) (bmp.getWidth() / 3f * 4);
                        srcBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                                h, matrix, true);
                    } else {
                        // 裁剪
                        int th = (int) (((float) bmp.getHeight()
                                / activityHeight * scaleLayoutHeight));
                        srcBitmap = Bitmap.createBitmap(bmp, 0, th, bmp.getWidth(),
                                bmp.getWidth(), matrix, true);
                    }
                }
            } else {
                srcBitmap = null;
            }

        } catch (OutOfMemoryError e) {
            e.getMessage();
        }

        // The cropped copy in srcBitmap replaces the input, so the input is freed at once to limit
        // peak memory.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }

        //调色值
        List<GPUImageFilter> filters = new ArrayList<>();
        // Uses the still-image filter kept by setFilter, or a no-op filter when none has been
        // chosen, so the group is never empty.
        if(nowGpuImageFilter!=null){
            filters.add(nowGpuImageFilter);
        }else {
            filters.add(GPUFilterFactory.createFilterForType(this, GPUFilterType.NOFILTER));
        }


        GPUImageFilter imagefilter = new GPUImageFilterGroup(filters);
        GPUFilter.asyncFilterForFilter(srcBitmap, imagefilter, new OnPostFilteredListener() {
            @Override
            public void postFiltered(Bitmap bitmap) {
                // The filtered result is a separate bitmap, so the cropped source is freed as soon
                // as filtering returns.
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                    srcBitmap = null;
                }
                if (bitmap != null &&  !bitmap.isRecycled()) {
                    //先画水印
                    if(isShowWaterMark&&nowWatermarkRes.getImageFileName()!=null){
                        Canvas canvas = new Canvas(bitmap);
                        Bitmap wBitmap = nowWatermarkRes.getLocalImageBitmap();
                        float widthScale=0.17f;
                        float width = canvas.getWidth() * widthScale;
                        float scaleBmp = (float) wBitmap.getWidth() / (float) wBitmap.getHeight();
                        float height = width / scaleBmp;
                        float x = ScreenInfoUtil.dip2px(FoodCameraApplication.context,10);
                        float y = canvas.getHeight() - x - height;
                        Matrix matrix = new Matrix();
                        float scale = width / wBitmap.getWidth();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, y);

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);

                        canvas.drawBitmap(wBitmap, matrix, paint);
                    }
                    //保存
                    save_image.setVisibility( View.VISIBLE);
                    save_image.setImageBitmap(bitmap);
                    progressView.setVisibility( View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            FileOutputStream outStream = null;
                            try {
                                // jpg
                                outStream = new FileOutputStream(mediaFile);
                                // Overwrites the raw capture in mediaFile with the final image at
                                // maximum JPEG quality.
                                bitmap.compress(Bitmap.CompressFormat.JPEG , 100, outStream);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (outStream != null) {
                                    try {
                                        outStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Sent from finally, so the preview restarts and the progress view
                                // clears even when the file could not be opened.
                                Message msg=new Message();
                                msg.what=2;
                                cropHandler.sendMessage(msg);


                                // Asks the media scanner to index the new file so galleries can
                                // list it. Both callbacks are intentionally empty.
                                MediaScannerConnection.scanFile(FoodCameraApplication.context,
                                        new String[]{mediaFile.getPath()}, null,new  MediaScannerConnection.MediaScannerConnectionClient() {
                                            public void onMediaScannerConnected() {}
                                            public void onScanCompleted(String path, Uri uri) {}
                                        });
                            }
                        }
                    }).start();


                }else {
                    // A missing or recycled filter result triggers a retry from the crop step at
                    // half the size. For example, 4032 becomes 2016.
                    pictureSizeOut=pictureSizeOut/2;
                    saveCameraPicture(pictureSizeOut);
                }
            }
        });
    }

    /**
     * Inner handler created in onCreate on the main thread, so both capture stages run their view
     * updates there whichever thread sent the message.
     */
    class CropHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 means the raw capture is on disk: flash white for 100 ms, then crop. Code
                // 2 means the final JPEG is written: hide progress, restart the preview, and
                // reopen the camera if it was released meanwhile and the screen is still resumed.
                case 1:
                    view_white_saving.setVisibility(View.VISIBLE);
                    // A new handler on the main looper just to end the 100 ms white flash, while
                    // the crop starts right away.
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view_white_saving.setVisibility(View.GONE);
                        }
                    }, 100);

                    saveCameraPicture(pictureSizeOut);
                    break;
                case 2:
                    save_image.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.GONE);
                    if (mCamera!=null){
                        mCamera.startPreview();//重新开启预览
                    }else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        openCamera();
                    }

                    // Reapplies the chosen filter, so a camera reopened here keeps the same look
                    // in the preview.
                    if (filterRes!=null){
                        setFilter(filterRes);
                    }
                    break;
            }
        }
    }


    /**
     * 相机设置滤镜
     */
    private void setFilter(FilterRes res){
        // Builds two separate instances of the same filter type. One is kept for still images and
        // one drives the live preview, so the save pipeline never shares the preview's filter
        // object. It also logs an analytics event with the filter name.
        nowGpuImageFilter = GPUFilterFactory.createFilterForType(this, res.getGpuFilterType());
        //设置当前所用的
        mGPUImage.setFilter(GPUFilterFactory.createFilterForType(this, res.getGpuFilterType()));

        Answers.getInstance().logCustom(new CustomEvent("FoodCameraFilter")
                .putCustomAttribute("use Filter", res.getName()));
    }
    /**
     * Handles incoming messages from EglSurfaceView.
     * <p/>
     * 處理EglSurfaceView get來的數據
     */
    private void handleSetSurfaceTexture(SurfaceTexture st) {
        // Frames start triggering renders as soon as the texture arrives. Without an open camera,
        // only the listener is set and no preview starts.
        st.setOnFrameAvailableListener(this);
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(st);
            } catch (IOException ioe) {
                // A failure to attach the preview texture is rethrown unchecked, which stops the
                // app instead of showing a blank preview.
                throw new RuntimeException(ioe);
            }
            mCamera.startPreview();
        }
    }
}

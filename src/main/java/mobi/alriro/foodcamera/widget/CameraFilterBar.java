/*
 * A strip of filter icons that scrolls sideways, with a back button, built by inflating
 * view_filter_list into this FrameLayout. It creates a FilterAdapter, passes the caller's
 * back-button listener to btnDown and the item listener to the adapter. setSelectPos moves the
 * highlight and scrolls to it. dispose hands cleanup to the adapter and should be the last call on
 * the bar. On small screens the back icon is shrunk to 15dp square.
 */
package mobi.alriro.foodcamera.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.activity.SysConfig;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Description:拍照-滤镜组件
 */

public class CameraFilterBar extends FrameLayout {

    private RecyclerView filterList;
    private FrameLayout btnDown;
    private FilterAdapter adapter;

    private ImageView img_filter_back;

    public CameraFilterBar(Context context) {
        this(context, null);
    }

    public CameraFilterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFilterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Both shorter constructors chain here, so the layout is built exactly once however the
        // view is created.
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children sit under this FrameLayout and the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.view_filter_list, this, true);
        btnDown = (FrameLayout) findViewById(R.id.btn_list_down);
        filterList = (RecyclerView) findViewById(R.id.icon_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());//创建布局管理
        // Horizontal orientation lays the filter icons out in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //设置布局管理器
        filterList.setLayoutManager(layoutManager);
        adapter = new FilterAdapter(getContext());
        //设置适配器
        filterList.setAdapter(adapter);
        img_filter_back = (ImageView) findViewById(R.id.img_filter_back);
        if(SysConfig.isMinScreen()){
            fitSmallScreen();
        }
    }

    private void fitSmallScreen() {
        // The cast assumes the back icon's parent in view_filter_list is a FrameLayout; another
        // parent type would throw ClassCastException.
        FrameLayout.LayoutParams lp = (LayoutParams) img_filter_back.getLayoutParams();
        lp.width = ScreenInfoUtil.dip2px(getContext(),15);
        lp.height = ScreenInfoUtil.dip2px(getContext(),15);
        img_filter_back.setLayoutParams(lp);
    }

    /**
     * 设置点返回按钮的点击监听器
     * @param listener
     */
    public void setBackOnClickListener(OnClickListener listener){
        btnDown.setOnClickListener(listener);
    }

    /**
     * 设置滤镜条目的点击监听器
     */
    public void setFilterOnItemClickListener(FilterAdapter.OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    /**
     * //设置选择的位置
     * @param pos
     */
    public void setSelectPos(int pos) {
        if (adapter != null) {
            // The highlight is moved first, then the list scrolls smoothly so the chosen icon
            // comes into view.
            adapter.setSelectedPos(pos);
            filterList.smoothScrollToPosition(pos);
        }
    }

    /**
     * Jumps straight to the position without animation and leaves the selection unchanged, unlike
     * setSelectPos.
     */
    public void scrollTo(int position) {
        filterList.scrollToPosition(position);
    }

    /**
     * 清理底部 Bar的资源
     */
    public void dispose() {
        // The adapter clears the image view of every holder it created, so the list must not be
        // bound again after this.
        if (adapter != null) {
            adapter.dispose();
        }
    }
}

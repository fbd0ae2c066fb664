/*
 * Pages through images given as Uris, with one image view made up front for each uri.
 * instantiateItem adds the page's view at once and starts an asynchronous crop whose result fills
 * the view later. destroyItem removes and recycles the view, then puts a fresh view at the same
 * index so the page can be built again. destroy recycles and clears every view, after which the
 * adapter must not be paged.
 */
package mobi.alriro.foodcamera.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.foodcamera.activity.SysConfig;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop23;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class PreviewPagerAdapter extends PagerAdapter{

    private List<Uri> uriList;
    /**
     * Index-aligned with uriList: same size and order, and destroyItem keeps that alignment by
     * replacing a view in place.
     */
    private List<ImageView> imageViewList;
    private Context context;

    public PreviewPagerAdapter(Context context, List<Uri> uriList) {
        this.context = context;
        this.uriList = uriList;
        imageViewList = new ArrayList<>();
        if(uriList != null) {
            for (int i = 0; i < uriList.size(); i++) {
                imageViewList.add(new IgnoreRecycleImageView(context));
            }
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return uriList != null ? uriList.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Fetched before the bounds check, so position must already be below imageViewList's size.
        final ImageView imageView = imageViewList.get(position);

             if(uriList != null && uriList.size() > position){
            AsyncBitmapCrop23 crop23 = new AsyncBitmapCrop23();

                 // The decode size comes from the configured image quality.
                 int imageSize = SysConfig.getImageQuality();

            crop23.setData(context, uriList.get(position),imageSize);
            crop23.setOnBitmapCropListener(new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bmp) {
                    // Sets the decoded bitmap on the view captured for this page, whenever the
                    // crop finishes.
                    imageView.setImageBitmap(bmp);
                }
            });
            crop23.execute();
            // The view is shown immediately and stays empty until the decode completes.
            view.addView(imageView);
        }
        // The view itself is the page key, which is what isViewFromObject's identity check
        // expects.
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        final ImageView imageView = imageViewList.remove(position);
        view.removeView(imageView);
        BitmapUtil.RecycleImageView(imageView);
        // A new view goes back at the same index, so a later instantiateItem for this page never
        // reuses the recycled one.
        imageViewList.add(position, new IgnoreRecycleImageView(context));
    }

    @Override
    public int getItemPosition(Object item) {
         // Reporting every page as changed makes notifyDataSetChanged rebuild all pages.
         return POSITION_NONE;
    }

    /**
     * 页面停止时释放资源
     */
    public void destroy(){
        for (ImageView imageView:imageViewList){
            BitmapUtil.RecycleImageView(imageView);
        }
        imageViewList.clear();
    }

    public Bitmap getCurImageBitmap(int position){
        ImageView iv = imageViewList.get(position);
            // Returns null while the page has no image yet, for example before its crop finishes.
            // The cast assumes a BitmapDrawable, which setImageBitmap supplies.
            return iv.getDrawable() != null ? ((BitmapDrawable)imageViewList.get(position).getDrawable()).getBitmap() : null;
    }
}

/*
 * An image view from the media picker library that also carries a Uri, which callers set and read;
 * it starts null.
 */
package mobi.alriro.foodcamera.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView {

    private Uri uri;
    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}

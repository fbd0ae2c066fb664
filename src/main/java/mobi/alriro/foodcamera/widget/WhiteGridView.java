/*
 * Draws white lines over its area: linesX vertical and linesY horizontal, evenly spaced. With the
 * default of two each, the view is split into a three-by-three grid. Sizes are read on each draw,
 * so the grid follows any resize.
 */
package mobi.alriro.foodcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description:分画面的组件
 */
public class WhiteGridView extends View {

    private int width;
    private int height;
    /**竖线的条数*/
    private int linesX = 2;
    /**横线的条数*/
    private int linesY = 2;

    private Paint mPaint = null;

    public WhiteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();//生成一个画笔
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
        // A 1-pixel stroke keeps the lines thin at any density.
        mPaint.setStrokeWidth(1);//设置画笔的宽度为1个像素
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = this.getWidth();
        height = this.getHeight();
        //每段竖、横的长度
        int distanceX, distanceY;
        // Example: width 900 with two lines gives distanceX 300, lines at x=300 and x=600. Integer
        // division drops the remainder, so 1000 gives 333 and the last cell is 334 wide.
        distanceX = width / (linesX + 1);
        distanceY = height / (linesY + 1);

        //绘制竖线
        for (int i = 1; i <= linesX; i++)
            canvas.drawLine(distanceX * i, 0, distanceX * i, height, mPaint);
        //绘制横线
        for (int i = 1; i <= linesY; i++)
            canvas.drawLine(0, distanceY * i, width, distanceY * i, mPaint);
    }
}

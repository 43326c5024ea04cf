// Stand-in for the sticker view the editor names c.a.a.a.b_2 (a library whose real name is not
// known): a view that draws the bitmap it is handed at the given offset, and hides or shows its
// drag controls.
package c.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class b_2 extends View {

    private Bitmap bitmap;
    private float offsetX;
    private float offsetY;
    private boolean showDrawController = true;

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowDrawController(boolean showDrawController) {
        this.showDrawController = showDrawController;
        invalidate();
    }

    public void a(Bitmap bitmap, float offsetX, float offsetY, boolean controls) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        showDrawController = controls;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, offsetX, offsetY, null);
        }
    }
}

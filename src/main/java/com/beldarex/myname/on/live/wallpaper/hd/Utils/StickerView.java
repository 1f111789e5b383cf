/*
 * Keeps one bitmap and a Matrix that maps bitmap coordinates onto the view, so position, scale and
 * turn live only in that matrix. onDraw paints through the matrix, and onTouchEvent changes it.
 * Centring waits until the view has a width: setBitmap tries it, onSizeChanged retries it, and
 * centrado makes it run once per bitmap. Touches send delete and edit requests to the
 * OperationListener, which must be set before the first touch lands on the bitmap.
 */
package com.beldarex.myname.on.live.wallpaper.hd.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap, centred at first, that can be moved, scaled and turned. In edit it draws a frame
 * with a delete handle (top left) and a scale handle (bottom right); out of edit only the bitmap
 * is drawn, so a capture of the view shows nothing else.
 */
public class StickerView extends View {

    private static final int NINGUNO = 0;
    private static final int MOVER = 1;
    /**
     * The current gesture's mode: set on ACTION_DOWN and cleared on up or cancel.
     */
    private static final int ESCALAR = 2;

    private Bitmap mBitmap;
    private final Matrix matrix = new Matrix();
    private boolean centrado;
    private boolean isInEdit;
    private int modo = NINGUNO;
    private float lastX, lastY;
    /**
     * Radius in pixels of both handles, used for drawing and for hit tests alike: 16 dp, so 32 px
     * at density 2.
     */
    private final float radio;
    private final Paint paintMarco = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBorrar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintEscalar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radio = 16 * density;
        paintMarco.setColor(Color.WHITE);
        paintMarco.setStyle(Paint.Style.STROKE);
        paintMarco.setStrokeWidth(2 * density);
        paintBorrar.setColor(Color.RED);
        paintEscalar.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        centrado = false;
        centrar();
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private void centrar() {
        if (!centrado && mBitmap != null && getWidth() > 0) {
            // setTranslate replaces any earlier transform. Example: a 100 by 40 bitmap in a 400 by
            // 400 view goes to (150, 180).
            matrix.setTranslate((getWidth() - mBitmap.getWidth()) / 2f, (getHeight() - mBitmap.getHeight()) / 2f);
            centrado = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centrar();
    }

    /**
     * The bitmap's corners on the view, clockwise from top left: x0, y0, ... x3, y3.
     */
    private float[] esquinas() {
        float[] puntos = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        matrix.mapPoints(puntos);
        return puntos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, null);
        if (isInEdit) {
            float[] e = esquinas();
            for (int i = 0; i < 8; i += 2) {
                // The index wraps with % 8, so the last pass joins bottom left back to top left
                // and closes the frame.
                canvas.drawLine(e[i], e[i + 1], e[(i + 2) % 8], e[(i + 3) % 8], paintMarco);
            }
            canvas.drawCircle(e[0], e[1], radio, paintBorrar);
            canvas.drawCircle(e[4], e[5], radio, paintEscalar);
        }
    }

    private boolean cerca(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= radio;
    }

    private boolean dentro(float x, float y) {
        Matrix inversa = new Matrix();
        // Mapping the touch back through the inverse lets a turned or scaled bitmap be hit-tested
        // as a plain rectangle.
        matrix.invert(inversa);
        float[] punto = {x, y};
        inversa.mapPoints(punto);
        return punto[0] >= 0 && punto[1] >= 0 && punto[0] <= mBitmap.getWidth() && punto[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] e = esquinas();
                // Delete is checked first and scale second, so a touch near a handle that also
                // lies on the bitmap goes to the handle.
                if (isInEdit && cerca(x, y, e[0], e[1])) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (isInEdit && cerca(x, y, e[4], e[5])) {
                    modo = ESCALAR;
                } else if (dentro(x, y)) {
                    if (!isInEdit) {
                        operationListener.onEdit(this);
                    }
                    modo = MOVER;
                } else {
                    // Returning false on down means this gesture's later events don't come here,
                    // so touches beside the sticker reach the views under it.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (modo == MOVER) {
                    // Example: down at (200, 200) and then a move to (230, 220) shift the bitmap
                    // by (30, 20).
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (modo == ESCALAR) {
                    // Scales by how much farther the finger is from the centre and turns by the
                    // angle it swept around it.
                    float[] c = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
                    matrix.mapPoints(c);
                    double antes = Math.hypot(lastX - c[0], lastY - c[1]);
                    // Skips the step when the last point was exactly on the centre, where the
                    // ratio would divide by zero.
                    if (antes > 0) {
                        // Example: with the centre at (230, 220), a move from (280, 240) to (330,
                        // 260) doubles the distance, about 53.9 to 107.7, so escala is 2. The
                        // direction is the same, so giro is 0.
                        float escala = (float) (Math.hypot(x - c[0], y - c[1]) / antes);
                        float giro = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0])
                                - Math.atan2(lastY - c[1], lastX - c[0]));
                        // Both steps pivot on the mapped centre, so the centre stays put while the
                        // bitmap grows and turns.
                        matrix.postScale(escala, escala, c[0], c[1]);
                        matrix.postRotate(giro, c[0], c[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                modo = NINGUNO;
                return true;
        }
        // This point is the base for the next move's delta and angle.
        lastX = x;
        lastY = y;
        return modo != NINGUNO;
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}

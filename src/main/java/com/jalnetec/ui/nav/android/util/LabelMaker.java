package com.jalnetec.ui.nav.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Draws text labels with GL: the labels of a frame are painted into one texture strike (rows of
 * text, left to right) and then drawn from it in window coordinates. Use: initialize, beginAdding,
 * add..., endAdding, then beginDrawing, draw..., endDrawing; shutdown frees the texture.
 */
public class LabelMaker {

    private final boolean fullColor;
    private final int strikeWidth;
    private final int strikeHeight;
    private boolean initialized = false;
    private int textureId;
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint clearPaint = new Paint();
    private int u;
    private int v;
    private int lineHeight;
    private final ArrayList<int[]> labels = new ArrayList<int[]>();
    private final int[] crop = new int[4];

    /**
     * @param fullColor true for a colour texture, false for an alpha-only one
     * @param strikeWidth texture width in pixels (a power of two)
     * @param strikeHeight texture height in pixels (a power of two)
     */
    public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
        this.fullColor = fullColor;
        this.strikeWidth = strikeWidth;
        this.strikeHeight = strikeHeight;
        clearPaint.setARGB(0, 0, 0, 0);
        clearPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Creates the texture, if not done yet for this GL context.
     */
    public void initialize(GL10 gl) {
        if (initialized) {
            return;
        }
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        initialized = true;
    }

    /**
     * Frees the texture; initialize may be called again afterwards.
     */
    public void shutdown(GL10 gl) {
        if (gl != null && initialized) {
            gl.glDeleteTextures(1, new int[] { textureId }, 0);
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        canvas = null;
        labels.clear();
        initialized = false;
    }

    /**
     * Starts a new strike; earlier labels are forgotten.
     */
    public void beginAdding(GL10 gl) {
        initialize(gl);
        if (bitmap != null) {
            bitmap.recycle();
        }
        labels.clear();
        u = 0;
        v = 0;
        lineHeight = 0;
        bitmap = Bitmap.createBitmap(strikeWidth, strikeHeight, fullColor ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.ALPHA_8);
        canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, strikeWidth, strikeHeight, clearPaint);
    }

    /**
     * Paints a label into the strike.
     *
     * @return the label's id
     * @throws IllegalArgumentException when the strike has no room left
     */
    public int add(GL10 gl, String text, Paint paint) {
        if (canvas == null) {
            throw new IllegalArgumentException("Not adding labels now.");
        }
        int ascent = (int) Math.ceil(-paint.ascent());
        int descent = (int) Math.ceil(paint.descent());
        int width = Math.min(strikeWidth, (int) Math.ceil(paint.measureText(text)));
        int height = ascent + descent;
        if (u + width > strikeWidth) {
            u = 0;
            v += lineHeight;
            lineHeight = 0;
        }
        if (v + height > strikeHeight) {
            throw new IllegalArgumentException("Out of texture space.");
        }
        canvas.drawText(text, u, v + ascent, paint);
        // the crop rectangle counts from the bottom, as GL textures do
        labels.add(new int[] { u, v + height, width, -height });
        u += width;
        lineHeight = Math.max(lineHeight, height);
        return labels.size() - 1;
    }

    /**
     * Uploads the strike to the texture.
     */
    public void endAdding(GL10 gl) {
        if (bitmap == null) {
            return;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        bitmap = null;
        canvas = null;
    }

    public float getWidth(int labelId) {
        return labels.get(labelId)[2];
    }

    public float getHeight(int labelId) {
        return -labels.get(labelId)[3];
    }

    /**
     * Prepares GL to draw labels in window coordinates of a view of the given size.
     */
    public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Draws a label with its bottom-left corner at (x, y).
     */
    public void draw(GL10 gl, float x, float y, int labelId) {
        int[] label = labels.get(labelId);
        crop[0] = label[0];
        crop[1] = label[1];
        crop[2] = label[2];
        crop[3] = label[3];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
        ((GL11Ext) gl).glDrawTexiOES((int) x, (int) y, 0, label[2], -label[3]);
    }

    public void endDrawing(GL10 gl) {
        gl.glDisable(GL10.GL_BLEND);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }
}

package com.jalnetec.ui.nav.android.util;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Projects world points to window coordinates the way GL does, using the projection and
 * model-view matrices read back from GL at the moment they are captured.
 */
public class Projector {

    private final float[] projection = new float[16];
    private final float[] modelView = new float[16];
    private final float[] mvp = new float[16];
    private final float[] clip = new float[4];
    private boolean mvpDirty = true;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;

    public Projector() {
        Matrix.setIdentityM(projection, 0);
        Matrix.setIdentityM(modelView, 0);
    }

    /**
     * The GL viewport.
     */
    public void setCurrentView(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public void getCurrentProjection(GL10 gl) {
        ((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection, 0);
        mvpDirty = true;
    }

    public void getCurrentModelView(GL10 gl) {
        ((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelView, 0);
        mvpDirty = true;
    }

    /**
     * Projects the homogeneous point obj[objOffset..+3] and writes window x, y and depth to
     * win[winOffset..+2]; y grows upwards from the bottom of the viewport.
     */
    public void project(float[] obj, int objOffset, float[] win, int winOffset) {
        if (mvpDirty) {
            Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0);
            mvpDirty = false;
        }
        Matrix.multiplyMV(clip, 0, mvp, 0, obj, objOffset);
        float w = clip[3];
        if (w == 0) {
            w = 1;
        }
        win[winOffset] = viewX + viewWidth * (clip[0] / w + 1) * 0.5f;
        win[winOffset + 1] = viewY + viewHeight * (clip[1] / w + 1) * 0.5f;
        win[winOffset + 2] = (clip[2] / w + 1) * 0.5f;
    }
}

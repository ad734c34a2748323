package com.jalnetec.ui.nav.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture helper class to generate a texture from a bitmap.
 * 
 */
public class Texture {

    /**
     * ID of the texture.
     */
    public int textureId;

    /**
     * Texture size after snapping, always 32 or 64, not the source bitmap's size.
     */
    public int width;

    public int height;

    /**
     * The raw data for the inversion matrix
     */
    private static float[] raw = { 1, 0, 0, 0, -1, 1, 0, 0, 1 };

    /**
     * Construct a texture and assign given bitmap to it. The ID is generated.
     * 
     * @param gl
     *            GL10 interface
     * @param bmp
     *            new bitmap
     */
    public Texture(GL10 gl, Bitmap bmp) {
        // generate an id
        int tmp_tex[] = new int[1];
        gl.glGenTextures(1, tmp_tex, 0);
        this.textureId = tmp_tex[0];

        if (bmp == null) {
            System.out.println();
        }

        int oriWidth = bmp.getWidth();
        int oriHeight = bmp.getHeight();
        float scaleWidth;
        float scaleHeight;

        // Each side snaps to 64 if the source is at least 64 px, else to 32, so both sides are
        // powers of two. A 100x20 bitmap scales by 0.64 and 1.6 to become 64x32.
        if (oriWidth >= 64) {
            scaleWidth = (float) 64 / oriWidth;
            this.width = 64;
        } else {
            scaleWidth = (float) 32 / oriWidth;
            this.width = 32;
        }

        if (oriHeight >= 64) {
            scaleHeight = (float) 64 / oriHeight;
            this.height = 64;
        } else {
            scaleHeight = (float) 32 / oriHeight;
            this.height = 32;
        }

        Matrix matrix = new Matrix();
        // The base matrix scales y by -1, flipping the image vertically before the scale is
        // applied.
        matrix.setValues(raw);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap revertedBmp = Bitmap.createBitmap(bmp, 0, 0, oriWidth, oriHeight, matrix, false);

        // use the texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        // upload the image and set its filtering
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, revertedBmp, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // The pixels are already uploaded, so only the temporary copy is recycled; the caller
        // keeps bmp.
        revertedBmp.recycle();
    }

    /**
     * Deletes the current texture.
     * 
     * @param gl
     *            GL10 interface
     */
    public void delete(GL10 gl) {
        int tmp_tex[] = { this.textureId };
        gl.glDeleteTextures(1, tmp_tex, 0);
    }

}

package com.jalnetec.ui.tilemap.android;

/**
 * Zoom controls of a map: asked to zoom, and told which directions are still possible.
 */
public interface IZoomListener {

	public void onZoom(boolean zoomIn);

	public void setZoomInEnabled(boolean enabled);

	public void setZoomOutEnabled(boolean enabled);
}

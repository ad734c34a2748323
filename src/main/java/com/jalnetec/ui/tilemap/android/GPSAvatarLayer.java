package com.jalnetec.ui.tilemap.android;

import android.graphics.Canvas;

/**
 * Map layer that draws the uncertainty halo of the GPS avatar under the avatar view.
 */
public class GPSAvatarLayer extends PlacemarkLayer {

	private GPSAvatarView avatarView;

	public GPSAvatarLayer(TileMapView mapView) {
		super(mapView);
	}

	public void setGPSAvatarView(GPSAvatarView avatarView) {
		this.avatarView = avatarView;
		mapView.postInvalidate();
	}

	protected void onDraw(Canvas c, TileMapView map) {
		super.onDraw(c, map);
		if (avatarView != null) {
			avatarView.onDrawLayer(c);
		}
	}

	protected void onDestory(boolean keepImage) {
		if (!keepImage) {
			avatarView = null;
		}
		super.onDestory(keepImage);
	}
}

/*
 * Zoom-in and zoom-out buttons that forward their clicks to a listener, which is created when a
 * tile map is attached. The listener moves an index through an array of zoom levels, refreshes
 * which buttons are enabled, and then asks the map's controller to zoom. Until associateMap runs
 * with a non-null map there is no listener, so clicks do nothing.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.ui.tilemap.android.IZoomListener;
import com.jalnetec.ui.tilemap.android.TileMapView;

public class ZoomButtonWidget extends LinearLayout {

    private Context context;

    private ImageView mZoomInBtn;

    private ImageView mZoomOutBtn;

    private int[] mZoomLevels = DefaultZoomLevel;

    /**
     * A position in mZoomLevels, not a zoom level. It starts at 9, the index of level 9 in the
     * default 0 to 18 array.
     */
    private int mIndex;

    private int mCurrentZoomLevel = 9;

    private IZoomListener mZoomListener;

    /**
     * Button enable states are updated only while this is false. The one-argument associateMap
     * passes the current array, which is never null, so it also clears this flag. The flag stays
     * true only when the three-argument form receives null levels.
     */
    private boolean mDefaultZoomLevels = true;

    private static final int DefaultZoomLevel[] = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
    };

    public ZoomButtonWidget(Context context) {
        super(context);
        this.context = context;
        mIndex = findIndex(mZoomLevels, mCurrentZoomLevel);
        initView();
    }

    public ZoomButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mIndex = findIndex(mZoomLevels, mCurrentZoomLevel);
        initView();
    }

    private void initView() {
        LayoutParams layOutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The inflated layout must contain both button ids, because the lookups below cast and use
        // them directly.
        addView(View.inflate(context, R.layout.zoom_button, null), layOutParams);

        mZoomInBtn = (ImageView)findViewById(R.id.zoom_in_button);
        mZoomInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mZoomListener != null) {
                    mZoomListener.onZoom(true);
                }
            }
        });

        mZoomOutBtn = (ImageView)findViewById(R.id.zoom_out_button);
        mZoomOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mZoomListener != null) {
                    mZoomListener.onZoom(false);
                }
            }
        });
    }

    private int findIndex(int[] zoomlevels, int zoomlevel) {
        for (int i = 0; i < zoomlevels.length; i++) {
            if (zoomlevels[i] == zoomlevel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The map's zoom is set to defaultZL before the listener exists. If defaultZL is not in the
     * level array, findIndex returns -1, which updateZoomEnable treats like the lowest level.
     */
    public void associateMap(final TileMapView map, int[] zoomLevels, int defaultZL) {
        mCurrentZoomLevel = defaultZL;
        if (zoomLevels != null) {
            mDefaultZoomLevels = false;
            mZoomLevels = zoomLevels;
        }

        mIndex = findIndex(mZoomLevels, defaultZL);

        if (map != null) {
            map.getController().setZoom(defaultZL);
            mZoomListener = new IZoomListener() {

                @Override
                public void setZoomOutEnabled(boolean enable) {
                    mZoomOutBtn.setEnabled(enable);
                }

                @Override
                public void setZoomInEnabled(boolean enable) {
                    mZoomInBtn.setEnabled(enable);
                }

                @Override
                public void onZoom(boolean zoomIn) {
                    // The index is moved and the buttons refreshed before the controller call, so
                    // the enable state already matches the level being zoomed to.
                    if (zoomIn) {
                        mIndex++;
                        updateZoomEnable();
                        map.getController().zoomIn();
                    } else {
                        mIndex--;
                        updateZoomEnable();
                        map.getController().zoomOut();
                    }
                }
            };
            updateZoomEnable();
        }
    }

    public void associateMap(TileMapView map) {
        associateMap(map, mZoomLevels, mCurrentZoomLevel);
    }

    /**
     * With levels {3, 5, 7} and a default of 5, the index is 1 and both buttons are enabled. One
     * zoom in makes the index 2, the last position, which disables zoom in and leaves zoom out on.
     */
    private void updateZoomEnable() {
        if (!mDefaultZoomLevels) {
            if (mIndex <= 0) {
                mZoomListener.setZoomOutEnabled(false);
                mZoomListener.setZoomInEnabled(true);
            } else if (mIndex > 0 && mIndex < mZoomLevels.length - 1) {
                mZoomListener.setZoomOutEnabled(true);
                mZoomListener.setZoomInEnabled(true);
            } else {
                mZoomListener.setZoomOutEnabled(true);
                mZoomListener.setZoomInEnabled(false);
            }
        }
    }
}

/*
 * A camera preview SurfaceView that registers itself as its own holder callback and passes surface
 * creation and destruction on to a single listener. Alongside the holder it keeps a
 * SurfaceTexture. The constructor builds the texture, detaching releases and clears it, and
 * attaching rebuilds it if it was cleared, so getSurfaceTexture returns null between a detach and
 * the next attach. The listener has to be set before the surface first appears.
 */
package com.ixdeto.sdk.pushstream.camera.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdeto.sdk.pushstream.util.DebugLog;

/**
 * Surface view used for the camera preview.
 */
public class LeHaiSurfaceView  extends SurfaceView implements SurfaceHolder.Callback  {
	private Context mContext;
    private static final String TAG = "LeHaiSurfaceView";
    private SurfaceHolder surfaceHolder = null;
    private OnSurfaceListener onSurfaceListener;
    /**
     * Passed as the OpenGL texture name each time a SurfaceTexture is built, so every texture this
     * view creates uses the same name.
     */
    private static final int MAGIC_TEXTURE_ID = 10;
    private SurfaceTexture mSurfaceTexture;
    
    public LeHaiSurfaceView(Context context) {
        super(context);
        DebugLog.log(TAG, "new LeHaiSurfaceView");
        this.mContext = context;
        this.setFocusable(true);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // On newer platform versions this type is ignored and set automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	// The texture is created once per attachment of the view and is the same object that
    	// getSurfaceTexture returns until the view is detached from its window.
    	mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
        DebugLog.log(TAG, "CameraPreview(Context context, AttributeSet attrs)");
    }
    
    public SurfaceHolder getSurfaceHolder(){
    	return surfaceHolder;
    }
    public SurfaceTexture getSurfaceTexture(){
    	return mSurfaceTexture;
    }    

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The texture is rebuilt only when a previous detach released it, so the one made in the
        // constructor is reused on the first attach.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSurfaceTexture != null) {
            // The texture is released before the field is cleared, so its native buffers are
            // freed.
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// The listener is used without a null check, so setOnSurfaceListener must already have
		// been called.
		onSurfaceListener.onSurfaceCreate();
	}

	/**
	 * Size and format changes are not passed on, so the listener hears only of creation and
	 * destruction.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DebugLog.log(TAG, "surfaceDestroy");
		DebugLog.log(TAG, "-----------surfaceDestroyed()");
		onSurfaceListener.onSurfaceDestroyed();		
	}	
    
	public void setOnSurfaceListener(OnSurfaceListener onSurfaceListener) {
		this.onSurfaceListener = onSurfaceListener;
	}
	
	public interface OnSurfaceListener{
		void onSurfaceCreate();
		void onSurfaceChanged();
		void onSurfaceDestroyed();
	}
}

/*
 * Hosts an OpenGL ES 2.0 surface drawn by an AndroidRenderer and turns Android touch events into
 * native input calls. The constructor configures the EGL context and config before the renderer is
 * set. onTouchEvent reports each pointer's press, move and release through AndroidInput, but sends
 * a two-finger move to sendPinchInput instead. The pinch path keeps the previous finger spacing in
 * oldSpace between events and scales the midpoint by the screen size that getScreenResolution
 * stores in sw and sh.
 */
package com.pelrorix.engine.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGL10;

class DemoGLSurfaceView extends CustomGLSurfaceView {
    AndroidRenderer mRenderer;
    int sw, sh;
    /**
     * Holds the id of the pointer being reported; it is overwritten before every use and carries
     * nothing from one event to the next.
     */
    private int mActivePointerId;

    private static String TAG = "HoEngine";
    

    /**
     * State is 0 for a press, 1 for a move and 2 for a release; size is the event's pointer count
     * and id the Android pointer id.
     */
    public static native void AndroidInput(float x, float y, int state, int size, int id);
    /**
     * factor is the change in finger spacing since the previous event, followed by the scaled
     * midpoint and the raw positions of both fingers.
     */
    public static native void sendPinchInput(float factor, float x, float y, float x1, float y1, float x2, float y2);
    public static native void adsAndroid(int state);
    
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    public DemoGLSurfaceView(Context context) {
        super(context);
        init(false, 0, 0);
    }

    /**
     * The constructor passes translucent as false, so the holder keeps its default format.
     */
    private void init(boolean translucent, int depth, int stencil) {

        /* A translucent surface needs its format changed here,
     * using PixelFormat.TRANSLUCENT.
     */
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        /* Request an OpenGL ES 2.0 context */
        setEGLContextClientVersion(2);

        /* RGB565 color, no alpha, 16-bit depth, 8-bit stencil */
        setEGLConfigChooser(
                5, 6, 5, 0, 16, 8
        );

        /* Set the renderer responsible for frame rendering */
        mRenderer = new AndroidRenderer();
        setRenderer(mRenderer);

    }


    /**
     * oldSpace is the finger spacing from the previous event and newSpace the current one; MidX
     * and MidY are the pinch midpoint in screen pixels.
     */
    float oldSpace, newSpace, MidX, MidY;
    /**
     * Fills sw and sh with the default display's pixel size, which the pinch path divides by; it
     * reads through MainActivity._Instance.
     */
    public void getScreenResolution()
    {
        final Display display = ((WindowManager) MainActivity._Instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        sw=display.getWidth();
        sh=display.getHeight();

    }
    /**
     * Distance between the first two pointers, e.g. (100,200) and (400,600) give 500; with one
     * pointer it returns 0, so a first finger stores 0 in oldSpace.
     */
    private float spacing(MotionEvent event) {
        float dx,dy;
        if(event.getPointerCount()>=2){
            dx = event.getX(0) - event.getX(1);
            dy = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(dx * dx + dy * dy);
        }
        else
            return 0;
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        boolean retval = false;
        // The masked action lets POINTER_DOWN and POINTER_UP match their cases, while the action
        // index says which pointer changed.
        int action = e.getActionMasked();
        int actionindex = e.getActionIndex();
        int touchCount = e.getPointerCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {

                // Spacing is taken when a finger lands so the first two-finger move measures
                // change from this moment.
                oldSpace = spacing(e);
                mActivePointerId = e.getPointerId(0);

                mActivePointerId = e.getPointerId(actionindex);
                final int pointerIndex = e.findPointerIndex(mActivePointerId);
                final float x = e.getX(pointerIndex);
                final float y = e.getY(pointerIndex);

                AndroidInput(x, y, 0, touchCount, mActivePointerId);

                retval = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mActivePointerId = e.getPointerId(0);
                newSpace = spacing(e);
                // Exactly two pointers are reported only as a pinch, with no AndroidInput calls;
                // one, three or more pointers each get a move event.
                if (touchCount == 2) {
                    // Fingers 300 pixels apart before and 330 now give d = 30: positive when
                    // spreading, negative when closing.
                    float d = newSpace - oldSpace;
                    MidX = (e.getX(0)+e.getX(1))/2;
                    // With sw = 1920, a midpoint at x 960 becomes 1280 * 0.5 = 640.
                    MidY = (e.getY(0)+e.getY(1))/2;
                    // Pinch midpoint is scaled to the 1280x768 game coordinate space
                    sendPinchInput(d,1280.0f*(MidX/sw),768.0f*(MidY/sh),e.getX(0),e.getY(0),e.getX(1),e.getY(1));
                } else {
                    for (int i = 0; i < touchCount; i++) {
                        mActivePointerId = e.getPointerId(i);
                        final int pointerIndex = e.findPointerIndex(mActivePointerId);
                        final float x = e.getX(pointerIndex);
                        final float y = e.getY(pointerIndex);

                        AndroidInput(x, y, 1, touchCount, mActivePointerId);

                    }
                }
                // Saving the spacing makes each pinch factor a per-event change rather than a
                // total since the gesture began.
                oldSpace = newSpace;
                retval = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {

                // Only the lifting pointer is reported, and touchCount still counts it.
                mActivePointerId = e.getPointerId(actionindex);
                final int pointerIndex = e.findPointerIndex(mActivePointerId);
                final float x = e.getX(pointerIndex);
                final float y = e.getY(pointerIndex);

                AndroidInput(x, y, 2, touchCount, mActivePointerId);


                retval = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture lifts every finger still down.
                for (int i = 0; i < touchCount; i++)
                    AndroidInput(e.getX(i), e.getY(i), 2, touchCount, e.getPointerId(i));
                retval = true;
                break;
            }
            default:
                // Any other action goes to the parent view, and its result is returned.
                retval = super.onTouchEvent(e);
                break;
        }
        return retval;
    }

}

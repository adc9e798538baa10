/*
 * Keeps a small draggable icon above other windows while the service runs. onCreate inflates
 * peldelia_float and adds it to the window manager at the offset held in touchX and touchY, then
 * wires the touch and click handlers. Each start command sets the icon image from the
 * floatButtonStyle extra. Dragging moves the window by updating the shared layoutParams. A tap
 * opens UserCenterActivity and asks PeldeLiaSDK to hide the icon. onDestroy sends a broadcast and
 * removes the view.
 */
package com.peldelia.gamelunesdk.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.ui.center.UserCenterActivity;

public class FloatViewService extends Service {
    private LinearLayout floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView floatImage;
    /**
     * Read once in setupFloatView. Each drag step subtracts it from the raw screen Y before that
     * becomes the window's y.
     */
    private int statusBarHeight;

    /**
     * These start as the icon's first window offset (0, 152). From the first ACTION_DOWN on, they
     * hold the grab point inside the icon, so the same two fields serve both roles.
     */
    private float touchX = 0.0F;
    private float touchY = 152.0F;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug(SdkConstants.TAG, "FloatViewService=onBind");
        // Returning null means the service can't be bound, so it runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug(SdkConstants.TAG, "FloatViewService=onCreate");
        setupFloatView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The drawable is looked up by the name in the floatButtonStyle extra, so every start can
        // change the icon. START_REDELIVER_INTENT has the system hand the last intent back if the
        // process is killed, which restores the style.
        floatImage.setImageResource(ResourceUtils.getDrawableId(this, intent.getStringExtra("floatButtonStyle")));
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(SdkConstants.TAG, "FloatViewService=onDestroy");
        sendBroadcast(new Intent("com.peldelia.gamelunesdk.service_destory"));
        // floatView is cleared right after removeView, so the guard stops a second removal.
        if (floatView != null) {
            windowManager.removeView(floatView);
            windowManager = null;
            floatView = null;
            floatImage = null;
        }
    }

    @SuppressLint("RtlHardcoded")
    private void setupFloatView() {
        statusBarHeight = GLUtils.getSavedStatusBarHeight(getApplicationContext());
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        // TYPE_TOAST lets the icon sit over other windows. FLAG_NOT_FOCUSABLE leaves key input
        // with the window underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With this gravity, x and y are offsets from the top-left corner, so the icon starts
        // 152 pixels down from the top.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = (int) touchX;
        layoutParams.y = (int) touchY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The parent is null because the window manager owns this view, and layoutParams give its
        // size.
        floatView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(ResourceUtils.getLayoutId(getApplicationContext(), "peldelia_float"), null);
        windowManager.addView(floatView, layoutParams);
        floatImage = (ImageView) floatView.findViewById(ResourceUtils.getViewId(getApplicationContext(), "peldelia_img_float"));
        floatImage.setImageAlpha(100);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        floatImage.setOnTouchListener(new View.OnTouchListener() {
            // Set when a move changes position, and reset on each ACTION_DOWN.
            boolean isMove = false;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getX and getY are relative to the icon, so these record where inside it
                        // the finger landed.
                        touchX = event.getX();
                        touchY = event.getY();
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move that reports the exact down point is ignored, so a still tap
                        // stays a click.
                        if (event.getX() - touchX == 0 && event.getY() - touchY == 0) {
                            break;
                        }
                        isMove = true;
                        // Raw coordinates minus the grab point keep the icon's corner where it was
                        // grabbed. Example: the finger at raw (300, 500), grabbed 20, 30 into the
                        // icon, with a status bar of 50, gives x 280 and y 420.
                        layoutParams.x = (int) (event.getRawX() - touchX);
                        layoutParams.y = (int) (event.getRawY() - touchY - statusBarHeight);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        return isMove;
                    case MotionEvent.ACTION_UP:
                        // consuming the release after a drag keeps it from firing the click
                        return isMove;
                }
                // Down and ignored moves return false, so the view's own handling still sees the
                // gesture and can fire the click.
                return false;
            }
        });
        floatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        UserCenterActivity.class);
                // NEW_TASK is needed because the application context, not an activity, starts it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                PeldeLiaSDK.getInstance().hideFloatView();
            }
        });
    }
}

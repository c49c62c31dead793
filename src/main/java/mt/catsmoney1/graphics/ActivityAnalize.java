/*
 * Displays a chart, and optionally a legend, by rendering shape primitives from two static tables
 * into off-screen bitmaps and copying them to the screen. One finger pans the chart and two
 * fingers pinch-zoom it. onCreate reads intent extras and measures the usable area as the screen
 * minus the status and action bars, then builds a DrawView. The view's PrepareMemoryDraw maps each
 * primitive's fractional coordinates to pixels through correctX/correctY, using the shared zoom
 * coefficient and shifts. handleTouch changes those shared fields through the view, then redraws
 * the bitmap and invalidates. The tables are read while the view is built, so they are filled
 * beforehand.
 */
package mt.catsmoney1.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;

import mt.catsmoney1.R;
import mt.catsmoney1.standard.Logger;

public class ActivityAnalize extends Activity {

    /**
     * Chart primitives, fetched by the integer keys 0 through size()-1. They are read again on
     * every pan or zoom redraw, not only at startup.
     */
    public static Hashtable<Integer, BitmapPrimitives> hStDataHash = null;
    public static Hashtable<Integer, BitmapPrimitives> hStLegendHash = null;
    /**
     * Resize modes choose which axes follow zoom and shift in correctX/correctY. With NO_RESIZE,
     * gestures still update the state but the picture keeps its place. Only FULL_RESIZE also
     * scales text.
     */
    public final static int NO_RESIZE =0;
    public final static int X_RESIZE =1;
    public final static int Y_RESIZE =2;
    public final static int FULL_RESIZE=3;
    /**
     * Text sizes are scaled by dpHeight divided by this value. For example, a 1500-pixel drawing
     * area doubles every text size.
     */
    public static final float F_DEVICE_ST_HEIGHT = 750.0f;
    /**
     * The legend strip takes one third of the usable height.
     */
    public final static int LEGEND_PART=3;
    int GLOBAL_TOUCH_POSITION_X0 =0;
    int GLOBAL_TOUCH_POSITION_X1 =0;
    int GLOBAL_TOUCH_POSITION_Y0 =0;
    int GLOBAL_TOUCH_POSITION_Y1 =0;
    /**
     * Distance between the two fingers at the previous pinch event. The ratio of the new distance
     * to this one is the zoom step.
     */
    float GLOBAL_HYPOT_OLD = 0;
    /**
     * Last single-finger position. A value of 0,0 means no drag is in progress, so moves are
     * ignored until the next ACTION_DOWN.
     */
    int GLOBAL_ONE_TOUCH_POSITION_X =0;
    int GLOBAL_ONE_TOUCH_POSITION_Y =0;
    int DEF_SIZE =1;
    /**
     * Upper zoom limit, relative to the screen-sized drawing.
     */
    float DEF_MAX_INCREMENT= 5.0f;
    /**
     * Current zoom, kept as currHeight / dpHeight in the range 1 to DEF_MAX_INCREMENT.
     */
    float g_fMainIncCoeff=1.0f;
    /**
     * Pixel offset of the visible window into the zoomed drawing. setNewDimensions and
     * correctShifts clamp it to between 0 and the zoomed size minus the screen size.
     */
    float XMainShift =0;
    float YMainShift =0;
    int nResizeType=NO_RESIZE;
    int nRotateType=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    boolean bShowLegend=false;
    boolean bShowFullmenu=false;
    float dpHypot;
    /**
     * Usable drawing area in pixels. dpHeight shrinks by dpForLegend while the legend is shown.
     */
    float dpWidth;
    float dpHeight;
    float dpForLegend;
    float fDeviceScaleFactor;
    private DrawView gMainDrw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode, orientation and menu variant come from the starting intent. Missing extras
        // fall back to no resize, portrait and the short menu.
        nResizeType=getIntent().getIntExtra("resizetype",NO_RESIZE);
        nRotateType=(getIntent().getIntExtra("rotatetype",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        bShowFullmenu=(getIntent().getBooleanExtra("show_fullmenu",false));
        setRequestedOrientation(nRotateType);
        getActionBar().setTitle(getIntent().getStringExtra("g_title"));


        // Inner Title Text Color
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when the platform has no such id, so the title recolouring is
        // then skipped.
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                title.setTextColor(Color.BLACK);
            }
        }

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.wait_border));
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        dpWidth=outMetrics.widthPixels;
        // Subtracts the status bar and action bar heights so the bitmap fills only the space left
        // for content.
        dpHeight=(float) outMetrics.heightPixels-getStatusBarHeight()-getActiveBarHeight();
        // Integer arithmetic before the float conversion. For example, 1800-75-168=1557 gives a
        // 519-pixel strip.
        dpForLegend=((outMetrics.heightPixels-getStatusBarHeight()-getActiveBarHeight())/LEGEND_PART);
        Logger.showMessageT("X ",(int)dpWidth);
        Logger.showMessageT("Y ",(int)dpHeight);
        // Used to scale text sizes relative to F_DEVICE_ST_HEIGHT.
        fDeviceScaleFactor=dpHeight/F_DEVICE_ST_HEIGHT;
        activateDrawing(dpWidth,dpHeight);
    }
    private void activateDrawing(float dpWidth_,float dpHeight_) {
        // Each call replaces the content view with a freshly built DrawView, whose constructor
        // renders the bitmaps at once.
        gMainDrw=new DrawView(this,dpWidth_,dpHeight_);
        setContentView(gMainDrw);
        gMainDrw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                handleTouch(v, m);
                // Returning true consumes the event, so the later moves of the gesture keep
                // arriving here.
                return true;
            }
        });
    }
    /**
     * Toggles the legend by taking its strip out of dpHeight or giving it back. A new DrawView is
     * then built, whose bitmaps and current size follow the new dpHeight at the same zoom.
     */
    void ShowLegend()
    {
        if (!bShowLegend)
        {
            // Shrinking the chart height leaves room for the legend bitmap, which onDraw places at
            // y = dpHeight.
            dpHeight=dpHeight-dpForLegend;
            bShowLegend=true;
        }
        else {
            dpHeight=dpHeight+dpForLegend;
            bShowLegend=false;
        }
        activateDrawing(dpWidth*g_fMainIncCoeff,dpHeight*g_fMainIncCoeff);
    }
    /**
     * Holds the rendered chart and legend bitmaps. currWidth/currHeight are the zoomed virtual
     * size that limits the shifts.
     */
    class DrawView extends View {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap pMainBitmap= null;
        Bitmap pLegendBitmap= null;
        Context pContext;
        int iter=1;
        float currWidth;
        float currHeight;
        public DrawView(Context context) {
            super(context);
            pContext=context;
            dpHypot=(float)Math.sqrt(dpHeight*dpHeight+dpWidth*dpWidth);
            currWidth=dpWidth;
            currHeight=dpHeight;
            PrepareMemoryDraw();
            if (bShowLegend)
                PrepareLegendDraw();
        }
        /**
         * dpWidth_/dpHeight_ set only the starting zoomed size. The bitmaps themselves are always
         * sized from dpWidth/dpHeight.
         */
        public DrawView(Context context,float dpWidth_,float dpHeight_) {
            super(context);
            pContext=context;
            dpHypot=(float)Math.sqrt(dpHeight_*dpHeight_+dpWidth_*dpWidth_);
            currWidth=dpWidth_;
            currHeight=dpHeight_;
            PrepareMemoryDraw();
            if (bShowLegend)
                PrepareLegendDraw();
        }
        /**
         * The legend bitmap is allocated once per view. If allocation throws, the method returns
         * without drawing and leaves pLegendBitmap null.
         */
        void PrepareLegendDraw()
        {

            try {
                if (pLegendBitmap==null)
                    pLegendBitmap = Bitmap.createBitmap((int) dpWidth, (int) dpForLegend, Bitmap.Config.RGB_565);
            }
            catch (Throwable e)
            {
                return;
            }
            Canvas mCanvas = new Canvas(pLegendBitmap);
            Paint rPaint=new Paint();
            rPaint.setColor(pContext.getResources().getColor(R.color.llNewtralColor0));
            mCanvas.drawRect(0, 0,(int) dpWidth, (int) dpForLegend, rPaint);
            if (hStLegendHash!=null) {
                for (int k = 0; k < hStLegendHash.size(); k++) {

                    rPaint.setTypeface(Typeface.SANS_SERIF);
                    BitmapPrimitives bp = hStLegendHash.get(k);
                    // Only rectangles and text are drawn in the legend. Line and pie entries are
                    // skipped.
                    switch (bp.getType()) {
                        case BitmapPrimitives.T_LINE:
                            break;
                        case BitmapPrimitives.T_PIE:
                            break;
                        case BitmapPrimitives.T_RECTANGLE: {
                            rPaint.setColor(bp.getDrawColor());
                            mCanvas.drawRect(correctX(bp.getStartPointX()), correctY(bp.getStartPointY()), correctX(bp.getEndPointX()), correctY(bp.getEndPointY()), rPaint);
                        }
                        break;
                        case BitmapPrimitives.T_TEXT:
                            rPaint.setColor(bp.getDrawColor());
                            // Legend text follows only the device scale, never the zoom.
                            rPaint.setTextSize(bp.getWidth() * fDeviceScaleFactor);
                            mCanvas.save();
                            mCanvas.drawText(bp.getText(), correctX(bp.getStartPointX()), correctY(bp.getStartPointY()), rPaint);
                            mCanvas.restore();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        /**
         * Applies a zoom step while keeping the pinch centre under the fingers. Example: dpHeight
         * 1000, dpWidth 600, currHeight 1000, inc_coeff 1.2 gives 1200x720 and coefficient 1.2.
         * With an unzoomed centre x of 300 and click x of 300, XMainShift = 1.2*300-300 = 60,
         * which is within the limit 720-600 = 120.
         */
        void setNewDimensions(float inc_coeff,float xFactcenter,float yFactcenter,float clickX,float clickY)
        {
            currHeight=(int)(currHeight*inc_coeff);
            currWidth=(int)(currWidth*inc_coeff);
            // Zooming out below screen size snaps back to 1:1. Zooming past the limit is capped at
            // DEF_MAX_INCREMENT times the screen.
            if (currHeight<dpHeight) {
                currHeight = dpHeight;
                currWidth=dpWidth;
            }
            else if (currHeight>dpHeight*DEF_MAX_INCREMENT) {
                currHeight =(int)(dpHeight *DEF_MAX_INCREMENT);
                currWidth=(int)(dpWidth *DEF_MAX_INCREMENT);
            }
            g_fMainIncCoeff = currHeight / dpHeight;
            XMainShift = g_fMainIncCoeff*xFactcenter-clickX;
            YMainShift = g_fMainIncCoeff*yFactcenter-clickY;
            // Keeps the visible window inside the zoomed drawing on both the far and the near
            // edges.
            if (dpHeight+YMainShift>currHeight)
                YMainShift=currHeight-dpHeight;
            if (dpWidth+XMainShift>currWidth)
                XMainShift=currWidth-dpWidth;
            if (YMainShift < 0) YMainShift = 0;
            if (XMainShift < 0) XMainShift = 0;
        }
        /**
         * Pans by the finger movement. Dragging right (positive deltaX) lowers XMainShift, so the
         * content follows the finger, within the same limits as setNewDimensions.
         */
        void correctShifts(double deltaX,double deltaY)
        {
            XMainShift -= deltaX;
            YMainShift -= deltaY;
            if (dpHeight+YMainShift>currHeight)
                YMainShift=currHeight-dpHeight;
            if (dpWidth+XMainShift>currWidth)
                XMainShift=currWidth-dpWidth;
            if (YMainShift < 0) YMainShift = 0;
            if (XMainShift < 0) XMainShift = 0;
        }
        /**
         * Redraws the whole chart into a screen-sized bitmap on each call: a white fill, then
         * every primitive in key order. Zoom moves coordinates rather than enlarging the bitmap,
         * so anything outside the window is clipped.
         */
        void PrepareMemoryDraw() {

            try
            {
                if (pMainBitmap==null)
                    pMainBitmap  = Bitmap.createBitmap((int)dpWidth, (int)dpHeight, Bitmap.Config.RGB_565);
            }
            catch (Throwable e)
            {
                return;
            }
            Canvas mCanvas = new Canvas(pMainBitmap);
            Paint rPaint=new Paint();
            rPaint.setColor(Color.WHITE);
            mCanvas.drawRect(0, 0,(int) dpWidth, (int) dpHeight, rPaint);
            if (hStDataHash!=null)
            {
            for (int k=0;k<hStDataHash.size();k++) {
                rPaint.setTypeface(Typeface.SANS_SERIF);//Set Default Paint
                // SRC mode makes each primitive overwrite the pixels under it instead of blending.
                rPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                BitmapPrimitives bp=hStDataHash.get(k);
                switch (bp.getType()) {
                    case BitmapPrimitives.T_LINE:
                        rPaint.setColor(bp.getDrawColor());
                        // Line widths follow the zoom in every resize mode except NO_RESIZE.
                        if (nResizeType==NO_RESIZE)
                            rPaint.setStrokeWidth(bp.getWidth());
                        else
                            rPaint.setStrokeWidth(bp.getWidth()*g_fMainIncCoeff);
                        mCanvas.drawLine(correctX(bp.getStartPointX()), correctY(bp.getStartPointY()), correctX(bp.getEndPointX()), correctY(bp.getEndPointY()), rPaint);
                        break;
                    case BitmapPrimitives.T_PIE:
                    {
                        float corX=correctX(bp.getStartPointX());
                        float corY=correctY(bp.getStartPointY());
                        // The pie diameter is endPointX taken as a fraction of the zoomed width.
                        // For example, 0.5 * (2 * 600) gives 600 pixels.
                        float corDiam=g_fMainIncCoeff*dpWidth;
                        ShowPie(corX, corY, bp.getEndPointX()*corDiam, rPaint, mCanvas, bp.getpPieCont());
                    }
                            break;
                    case BitmapPrimitives.T_RECTANGLE:{
                        rPaint.setColor(bp.getDrawColor());
                        mCanvas.drawRect(correctX(bp.getStartPointX()), correctY(bp.getStartPointY()), correctX(bp.getEndPointX()), correctY(bp.getEndPointY()), rPaint);
                    }
                    break;
                    // Falls through to T_TEXT after selecting the monospace face.
                    case BitmapPrimitives.T_MONO_TEXT:
                        rPaint.setTypeface(Typeface.MONOSPACE);
                    case BitmapPrimitives.T_TEXT:
                        rPaint.setColor(bp.getDrawColor());
                        if (nResizeType==FULL_RESIZE)
                            rPaint.setTextSize(bp.getWidth() * g_fMainIncCoeff*fDeviceScaleFactor);
                        else
                            rPaint.setTextSize(bp.getWidth() * fDeviceScaleFactor);
                        mCanvas.save();
                        if (bp.isIsVertical())
                            mCanvas.rotate(270, correctX(bp.getStartPointX()), correctY(bp.getStartPointY()));
                        mCanvas.drawText(bp.getText(), correctX(bp.getStartPointX()), correctY(bp.getStartPointY()), rPaint);
                        mCanvas.restore();
                        break;
                    case BitmapPrimitives.T_BL_BORDER_RECTANGLE:
                        rPaint.setColor(bp.getDrawColor());
                        mCanvas.drawRect(correctX(bp.getStartPointX()), correctY(bp.getStartPointY()), correctX(bp.getEndPointX()), correctY(bp.getEndPointY()), rPaint);
                        break;
                    default:
                        break;
                }
            }
            }
        }
        /**
         * Draws the slices one after another, starting at 0 degrees, each slice starting where the
         * previous one ended. Any remainder up to 360 is then filled with the colour of the last
         * non-zero slice. Example: degrees {90,180,0} draw 0-90 and 90-270, then fill 270-360 in
         * the second colour.
         */
        private void ShowPie(float X1,float Y1,float fDiameter,Paint rPaint,Canvas mCanvas,BitmapPrimitives.PieContent pPicCont) {

            final RectF rect = new RectF();
            rect.set(X1, Y1, X1+fDiameter, Y1+fDiameter);
            int lastVal=0;
            // If every slice is zero, the whole circle is filled white.
            int lastColor=Color.WHITE;
            for (int i=0;i<pPicCont.Colors.length;i++) {
                if (pPicCont.Degrees[i]!=0)
                    lastColor=pPicCont.Colors[i];
                rPaint.setColor(pPicCont.Colors[i]);
                mCanvas.drawArc(rect, lastVal, pPicCont.Degrees[i], true, rPaint);
                lastVal=lastVal+pPicCont.Degrees[i];
            }
                rPaint.setColor(lastColor);
                mCanvas.drawArc(rect, lastVal, 360-lastVal, true, rPaint);
        }
        /**
         * Converts a 0..1 fraction of the width to pixels, applying zoom and shift only for
         * X_RESIZE and FULL_RESIZE. Example: x 0.5, width 600, coefficient 2, shift 300 gives 300.
         */
        private float correctX(float startPointX) {
            if (nResizeType==X_RESIZE||nResizeType==FULL_RESIZE)
                return(g_fMainIncCoeff*startPointX*dpWidth-XMainShift);
            else
                return startPointX*dpWidth;
        }
        /**
         * Same mapping as correctX for the vertical axis, under Y_RESIZE and FULL_RESIZE.
         */
        private float correctY(float startPointY) {
            if (nResizeType==Y_RESIZE||nResizeType==FULL_RESIZE)
                return(g_fMainIncCoeff*startPointY*dpHeight-YMainShift);
            else
                return startPointY*dpHeight;
        }
        @Override
        protected void onDraw(Canvas canvas) {
            // Copies the prepared bitmap. The legend goes directly beneath the shortened chart
            // area.
            canvas.drawBitmap(pMainBitmap, 0,0, paint);
            if (bShowLegend)
            canvas.drawBitmap(pLegendBitmap, 0,dpHeight, paint);
        }
    };
    /**
     * The back item closes the activity. The legend item toggles the strip and rebuilds the view.
     * Other items go to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean show = true;
        switch(item.getItemId()) {
            case R.id.m_action_back:
                finish();
                break;
            case R.id.m_action_leg:
                ShowLegend();
                break;
            default:
                show = super.onOptionsItemSelected(item);
        }
        return show;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The show_fullmenu extra picks which menu resource is inflated.
        if (bShowFullmenu)
            inflater.inflate(R.menu.graph_activity_act_full, menu);
        else
            inflater.inflate(R.menu.graph_activity_act, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * A single pointer pans and two pointers zoom. Each handled move redraws the bitmap and
     * invalidates the view, and events with more pointers are ignored.
     */
    void handleTouch(View v, MotionEvent m) {
        float xs;
        float ys;
        int pointerCount = m.getPointerCount();
        int action=m.getActionMasked();
        if (pointerCount==1)
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                GLOBAL_ONE_TOUCH_POSITION_X=(int)m.getX();
                GLOBAL_ONE_TOUCH_POSITION_Y=(int)m.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero position means the drag was cancelled by a two-finger gesture, so no jump
                // is applied.
                if (GLOBAL_ONE_TOUCH_POSITION_X!=0&&GLOBAL_ONE_TOUCH_POSITION_Y!=0) {
                    gMainDrw.correctShifts((double) m.getX() - GLOBAL_ONE_TOUCH_POSITION_X, (double) m.getY() - GLOBAL_ONE_TOUCH_POSITION_Y);
                    gMainDrw.PrepareMemoryDraw();
                    gMainDrw.invalidate();
                    // Storing the current position makes each move apply only the delta since the
                    // previous event.
                    GLOBAL_ONE_TOUCH_POSITION_X = (int) m.getX();
                    GLOBAL_ONE_TOUCH_POSITION_Y = (int) m.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        else if (pointerCount==2)
        {
            // Cancels any drag, so the finger left after a pinch does not pan until a new gesture
            // starts.
            GLOBAL_ONE_TOUCH_POSITION_X=0;
            GLOBAL_ONE_TOUCH_POSITION_Y=0;
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    GLOBAL_TOUCH_POSITION_X1 = (int) m.getX(1);
                    GLOBAL_TOUCH_POSITION_X0 = (int) m.getX(0);
                    GLOBAL_TOUCH_POSITION_Y1 = (int) m.getY(1);
                    GLOBAL_TOUCH_POSITION_Y0 = (int) m.getY(0);
                    // Records the starting finger distance, which the first pinch move divides by.
                    GLOBAL_HYPOT_OLD= (float)Math.sqrt((GLOBAL_TOUCH_POSITION_X1-GLOBAL_TOUCH_POSITION_X0)*
                            (GLOBAL_TOUCH_POSITION_X1-GLOBAL_TOUCH_POSITION_X0) + (GLOBAL_TOUCH_POSITION_Y1-GLOBAL_TOUCH_POSITION_Y0)*
                            (GLOBAL_TOUCH_POSITION_Y1-GLOBAL_TOUCH_POSITION_Y0));
                    break;
                case MotionEvent.ACTION_MOVE:
                    xs=m.getX(1)-m.getX(0);
                    float xcenter=(m.getX(1)+m.getX(0))/2;
                    ys=m.getY(1)-m.getY(0);
                    float ycenter=(m.getY(1)+m.getY(0))/2;
                    // Converts the screen pinch centre to unzoomed drawing coordinates. For
                    // example, shift 60, centre 300 and coefficient 1.2 give 300.
                    float XMainShiftCentreTouch=(XMainShift+xcenter)/g_fMainIncCoeff;
                    float YMainShiftCentreTouch=(YMainShift+ycenter)/g_fMainIncCoeff;
                    float hypot=(float)Math.sqrt(xs*xs+ys*ys);
                    // The zoom step is the distance ratio. For example, fingers going from 200 to
                    // 220 pixels apart give 1.1.
                    float K=hypot/GLOBAL_HYPOT_OLD;
                    gMainDrw.setNewDimensions(K,XMainShiftCentreTouch,YMainShiftCentreTouch,xcenter,ycenter);
                    gMainDrw.PrepareMemoryDraw();
                    gMainDrw.invalidate();
                    // The next step is measured from this distance, so the steps compound smoothly
                    // across events.
                    GLOBAL_HYPOT_OLD=hypot;
                    GLOBAL_TOUCH_POSITION_X1 = (int) m.getX(1);
                    GLOBAL_TOUCH_POSITION_X0 = (int) m.getX(0);
                    GLOBAL_TOUCH_POSITION_Y1 = (int) m.getY(1);
                    GLOBAL_TOUCH_POSITION_Y0 = (int) m.getY(0);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
        }
    }
    /**
     * Returns 0 when the platform defines no status bar height resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public int getActiveBarHeight()
    {
        int result = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 unless the theme resolves an action bar size. If it does, the dimension is
        // converted to pixels with the current display metrics.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            result = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return result;
    }
}

package com.mellevia.fashionbaby;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CircleLoadingView extends View {
	private final static int STATE_DOING = 0;
	private final static int STATE_DONE = 1;
	private final static int STATE_DEFAULT = 2;

	public float circleRadius;
	public final int customRadius;
	public int percent;
	public int state = STATE_DEFAULT;

	public float centerX;
	public float centerY;
	public int restRadius;
	public float maxRadius;
	public float radiusStep;

	public Bitmap sourceBitmap;
	public Bitmap scaledBitmap;

	public RectF bounds;

	public final float duration;
	public int strokeWidth;

	public final Paint dimPaint;
	public final Paint arcPaint;
	public final Paint ringPaint;
	public final Paint ripplePaint;
	public final Paint plainPaint;

	/**
	 * Instantiates a new view instance.
	 *
	 * @param context  the view's context
	 * @param attrs    {@link AttributeSet} to be applied
	 */
	public CircleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

        ColorMatrix cm = new ColorMatrix();
        // Change as you want for the color dimming
        cm.setScale(0.382f, 0.382f, 0.382f, 1.0f);
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
		dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColorFilter(cmcf);
        
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		TypedArray attributes;
		attributes = context.obtainStyledAttributes(attrs,
                CircleLoadingStyleables.attrs);
		try {
			// Load the image drawable from the attributes
			Drawable drawable = attributes.getDrawable(3);

			// Get the custom radius
			customRadius = attributes.getDimensionPixelSize(0, -1);
			// Duration of the ripple animation
			duration = attributes.getFloat(2, 800.0f);
			strokeWidth = attributes.getDimensionPixelSize(1, -1);

			if (drawable instanceof BitmapDrawable) {
				sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
				prepareLayout();
			}
		} finally {
			attributes.recycle();
		}
	}
	
	public final void prepareLayout(){
		// Rebuild the scaled source image if it was set
		final int newWidth = getMeasuredWidth();
		final int newHeight = getMeasuredHeight();

        // Check if we actually have any work to do
		if (newWidth != 0 && newHeight != 0 && newWidth > 0 && newHeight > 0) {
			// Rebuild the circle radius and bounding rectangle
			if(customRadius < 0){
				// The circle's diameter is 80% of the width, so a width of 400 gives a radius of
				// 160.
				circleRadius = restRadius = (int) (newWidth / 2.5);
			} else{
				circleRadius = restRadius = customRadius;
			}
			
			centerX = newWidth / 2.0f;
			centerY = newHeight / 2.0f;
			
			// Scale to cover the whole space
			scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
			bounds = new RectF(
					newWidth / 2 - circleRadius,
					newHeight / 2 - circleRadius,
					newWidth / 2 + circleRadius,
					newHeight / 2 + circleRadius);
			
			ringPaint.setStyle(Paint.Style.STROKE);
			if(strokeWidth < 0){
				// The default stroke is width/36, so a width of 360 gives 10 pixels.
				strokeWidth = newWidth / 36;
			}
			ringPaint.setStrokeWidth(strokeWidth);
			
			// Half the diagonal, so the ripple covers the corners of the view. A 400x400 view
			// gives about 282.8.
			maxRadius = (float) Math.sqrt(newWidth * newWidth + newHeight * newHeight) / 2.0f;
			// The ripple grows by one step every 25 ms frame, so it reaches maxRadius in about
			// duration ms. For a 400x400 view with duration 800: maxRadius ≈ 282.8, circleRadius
			// 160, 32 frames, step ≈ 3.84.
			radiusStep = (maxRadius - circleRadius) / (duration / 25.0f);
			
			final Matrix matrix = new Matrix();
            matrix.setRectToRect(
                    new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // Create a new Shader with the above Bitmap for our Paint and Apply the given Matrix
            final Shader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            arcPaint.setShader(shader);
            ringPaint.setShader(shader);
            ripplePaint.setShader(shader);
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Do we have a source bitmap?
		if (sourceBitmap == null) {
			// Nothing to do
			return;
		}

		int saveCount = canvas.save();
		if(percent == 0){
            canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, dimPaint);
            canvas.restoreToCount(saveCount);
		}else if(percent < 100){
			// Update canvas
            canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, dimPaint);

			canvas.drawCircle(centerX, centerY, restRadius, ringPaint);

			// Draw the progress arc
			canvas.drawArc(bounds, -90, (float) (percent / 100.0 * 360.0), true, arcPaint);
			
			// DOING is only entered after a partial percent has been drawn. Jumping straight from
			// 0 to 100 skips the ripple and falls through to the plain image.
			if(this.state == STATE_DEFAULT) this.state = STATE_DOING;
			
			canvas.restoreToCount(saveCount);
		}else if(percent == 100 && this.state == STATE_DOING){
			// Update canvas
            canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, dimPaint);
            
			canvas.drawCircle(centerX, centerY, circleRadius, ripplePaint);
			
			// circleRadius is a float, so a step below one pixel still adds up.
			circleRadius += radiusStep;
			
			this.state = STATE_DONE;
			// This first ripple frame is redrawn after 100 ms. The following frames are redrawn
			// every 25 ms.
			postInvalidateDelayed(100);
			
			canvas.restoreToCount(saveCount);
		}else if(this.state == STATE_DONE){
			// Update canvas
            canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, dimPaint);
            
			canvas.drawCircle(centerX, centerY, circleRadius, ripplePaint);
			
			// Update circle radius
			circleRadius += radiusStep;
			if(circleRadius >= maxRadius) {
				this.state = STATE_DEFAULT;
				// Resetting to restRadius lets the next progress run draw the ring at its original
				// size.
				circleRadius = restRadius;
			} else{
				postInvalidateDelayed(25);
			}
			
			canvas.restoreToCount(saveCount);
		} else{
			// Draw updated canvas
			canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, plainPaint);
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        // Did the bounds change?
        if (w != oldw || h != oldh) {

            // Clear the old scaled bitmap if we have one
            if (scaledBitmap != null) {
                scaledBitmap = null;
            }

            // The bounds changed, so we need to rebuild the layout if we have an image
            if (sourceBitmap != null) {
            	prepareLayout();
            }
        }
	}
	
	/**
	 * Set the view's main {@link Bitmap}.
	 *
	 * @param bitmap The {@link Bitmap} to render as the content item to display.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		int W_BORDER = 40, H_BORDER = 40;
		
	    // Adds a white 20-pixel margin on every side. A 100x100 image becomes 140x140, with the
	    // image drawn at (20,20).
	    Bitmap bmOut = Bitmap.createBitmap(bitmap.getWidth()+W_BORDER, bitmap.getHeight()+H_BORDER,
	            bitmap.getConfig());
	    bmOut.eraseColor(Color.WHITE);
	    Canvas mCanvas = new Canvas(bmOut);
	    mCanvas.drawBitmap(bitmap, W_BORDER/2, H_BORDER/2, null);
		
		sourceBitmap = bmOut;
		prepareLayout();
	}
	
	public void setPercent(int percent){
		this.percent = percent;
		// postInvalidate can be called from any thread.
		postInvalidate();
	}
}

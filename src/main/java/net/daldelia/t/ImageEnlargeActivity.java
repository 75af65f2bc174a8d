/*
 * Shows the locally stored original of the image whose url arrives in the intent extras, with
 * zoom, 90-degree turns and a 3D flip. Each zoom step rescales originalBitmap by the running scale
 * factors, while the turn buttons rotate the currently shown bitmap, so a zoom step discards
 * earlier turns. Tapping the image flips it in two halves tracked by isImgFront. Resume and pause
 * are reported to MobclickAgent.
 */
package net.daldelia.t;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.umeng.analytics.MobclickAgent;

import net.daldelia.t.animation.Rotate3dAnimation;
import net.daldelia.t.utils.AppDirHelper;

/**
 * 图片的查看和翻转
 * 
 *
 */
public class ImageEnlargeActivity extends Activity implements View.OnClickListener {
	
	private ZoomControls zoomControls;
	private ImageView iv_turnLeft, iv_turnRight;
	private boolean isImgFront = true;
	/**
	 * zoomLevel and zoomSteps change together by the same step in both listeners, so they always
	 * hold the same value; zoom-in stops at 3 and zoom-out at 0.
	 */
	int zoomLevel = 0;//相当于缩放的级别（每次+1）
	int zoomSteps = 0;//相当于缩放的次数（+1或-1）
	private Bitmap bitmap = null;
	private Bitmap originalBitmap;
	/**
	 * Running scale applied to originalBitmap: it is multiplied by 1.25 per zoom-in and by 0.8 per
	 * zoom-out, and since 1.25 × 0.8 = 1, each step undoes the other.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	private String url = null;
	private Bundle bundle = null;
	private ImageView tupian = null;//显示图片
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_enlarge_activity);
		
		this.zoomControls = (ZoomControls) findViewById(R.id.zoomControls1);
		iv_turnRight = (ImageView) findViewById(R.id.iv_turnRight);
		iv_turnRight.setOnClickListener(this);
		iv_turnLeft = (ImageView) findViewById(R.id.iv_turnLeft);
		iv_turnLeft.setOnClickListener(this);
		
		tupian = (ImageView) findViewById(R.id.tupian_chakan);
		tupian.setOnClickListener(this);
		
		//获取图片地址
		bundle = getIntent().getExtras();
		url = bundle.getString("url");
		
		
		this.zoomControls.setIsZoomInEnabled(true);
		// Zoom-out starts disabled because the image is first shown at scale 1.
		this.zoomControls.setIsZoomOutEnabled(false);
		// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded,
		// which leaves the view empty.
		bitmap = BitmapFactory.decodeFile(AppDirHelper.getNetInstance(this).getOriginalImagePath(url));
		tupian.setImageBitmap(bitmap);
		originalBitmap = bitmap;
		this.zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An original that is missing or can't be decoded has nothing to zoom.
					if (originalBitmap == null) {
						return;
					}
					zoomControls.setIsZoomOutEnabled(true);
					zoomLevel++;
					zoomSteps++;
					
					// Three zoom-ins give a scale of 1.25³ ≈ 1.95, and zoom-in then stays disabled
					// until a zoom-out.
					if (3 <= zoomLevel){
						zoomControls.setIsZoomInEnabled(false);
					}
					int width = originalBitmap.getWidth();
					int height = originalBitmap.getHeight();
					
					
					scaleWidth *= 1.25;
					scaleHeight *= 1.25;
					
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					bitmap = Bitmap.createBitmap(originalBitmap, 0, 0,width, height, matrix, true);
					tupian.setImageBitmap(bitmap);
				}});
		
		this.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomControls.setIsZoomInEnabled(true);
					zoomSteps--;
					zoomLevel--;
					// Getting back to step 0, where the scale is about 1 again, disables zoom-out.
					if (0 >= zoomSteps){
						zoomControls.setIsZoomOutEnabled(false);
					}
					int width = originalBitmap.getWidth();
					int height = originalBitmap.getHeight();
						
					scaleWidth *= 0.8;
					scaleHeight *= 0.8;
					
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					bitmap = Bitmap.createBitmap(originalBitmap, 0, 0,width, height, matrix, true);
					tupian.setImageBitmap(bitmap);
				}});
	}

	@Override
	public void onClick(View v) {
		// Turns rotate the current bitmap rather than the original, so they accumulate: four right
		// turns bring the image back to its starting orientation.
		if (v == iv_turnLeft && bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,width, height, matrix, true);
			tupian.setImageBitmap(bitmap);
		}else if (v == iv_turnRight && bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,width, height, matrix, true);
			tupian.setImageBitmap(bitmap);
		}else if (v == tupian) {
			 //Create a new Paint object
			Paint paint = new Paint();
			//Turn on anti-aliasing
			paint.setAntiAlias(true);
			//Calculate the center of the View
			final float centerX = v.getWidth() / 2.0f;
			final float centerY = v.getHeight() / 2.0f;
			//创建动画
			Rotate3dAnimation rotation;
			// The first tap turns the view from 0 to 180 degrees about its centre and the next tap
			// from 180 to 360; setFillAfter keeps each end pose, so the second half starts where
			// the first one stopped.
			if (isImgFront) {
	        	rotation = new Rotate3dAnimation(0, 180, centerX, centerY);
	        	isImgFront = false;
	        }else {
	        	rotation = new Rotate3dAnimation(180, 360, centerX, centerY);
	        	isImgFront = true;
			}
			//Set the duration of the animation
			rotation.setDuration(1000);
			//Keep the final state of the animation
			rotation.setFillAfter(true);
			v.startAnimation(rotation);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

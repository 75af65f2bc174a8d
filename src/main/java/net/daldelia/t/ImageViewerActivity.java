/*
 * Full-screen gallery that shows a list of image URLs, one per page of a ViewFlipper. onCreate
 * builds one page per URL and shows its thumbnail at once. For each index it keeps an
 * ImageSwitchParam holding the download parameters, the image view and the progress circle.
 * switchImage asks Utils.setOriginalImage to load the full image for the current index, and
 * progress comes back through handler, with the page index in msg.obj. Horizontal flings move the
 * flipper and imagePosition together and wrap around at both ends. Touch events go to the current
 * DragImageView's touch methods and to the GestureDetector. The save button downloads the current
 * URL on a background thread and reports the outcome in a toast.
 */
package net.daldelia.t;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import desire.net.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.daldelia.t.data.param.ImageDownloadParam;
import net.daldelia.t.gallery.DragImageView;
import net.daldelia.t.utils.AppDirHelper;
import net.daldelia.t.utils.AsynImageLoader;
import net.daldelia.t.utils.Utils;
import net.daldelia.t.view.LoadingCircleView;

public class ImageViewerActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * Filled at the end of onCreate in the order left-in, left-out, right-in, right-out; onFling
	 * picks a pair by swipe direction.
	 */
	Animation[] animations = new Animation[4];
	/**
	 * Minimum horizontal travel in pixels between the down and up events before a fast swipe turns
	 * the page.
	 */
	final int FLIP_DISTANCE = 50;
	private GestureDetector detector;
	private ViewFlipper flipper;
	private DragImageView ivPhoto;
	private TextView tvMorePic;
	private LinearLayout llWp;
	private FrameLayout currentPage;
	private DragImageView currentImage;
	private int screenW,screenH;
	private boolean isFling = false;

	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> tmpImages;
	private ArrayList<String> smallImages;
	private int imageSize = 0;
	private int imagePosition = 0;
	
	private ArrayList<ImageSwitchParam> imageSwitchParams = new ArrayList<ImageSwitchParam>();

	private AsynImageLoader imageAsynLoader;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is the page index, and msg.what is progress from 0 to 100. A value of 0
			// shows the circle and still reaches the else branch, which sets progress to 0. A
			// value of 100 sets full progress and hides the circle; other values only update it.
			WhichloadingCircle=imageSwitchParams.get((Integer) msg.obj).loadingCircleView;
			WhichDragImageview = imageSwitchParams.get((Integer) msg.obj).imageView;
			// 0 表示开始下载
			if( msg.what==0)
				WhichloadingCircle.setVisibility(View.VISIBLE);
			if(msg.what==100){
				WhichloadingCircle.setProgress(msg.what);
				WhichloadingCircle.setVisibility(View.GONE);
			}else{
				WhichloadingCircle.setProgress(msg.what);
			}

		}
	};
	private Button btnSave;

	
	private LoadingCircleView lodingCircle;
	private LoadingCircleView WhichloadingCircle;
	private int state_height;
	private ViewTreeObserver viewTreeObserver;
	private DragImageView WhichDragImageview;
	
	private String currentUrl;

	/**
	 * Field initializers run before the constructor body, so handler already exists when it is
	 * given to the loader. Here the loader is used only to release its bitmap cache in onDestroy.
	 */
	public ImageViewerActivity() {
		imageAsynLoader = new AsynImageLoader(handler);
		imageAsynLoader.setFileCache(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);

		btnSave = (Button) findViewById(R.id.btnSave);
		tvMorePic = (TextView) findViewById(R.id.tvMorePic);
		btnSave.setOnClickListener(this);
		
		// smallImages is read at every index of images, so the thumbnail list has to line up with
		// the full-size list and be at least as long. When IMAGES is missing, images stays empty.
		tmpImages = getIntent().getStringArrayListExtra("net.daldelia.t.intent.extra.IMAGES");
		smallImages = getIntent().getStringArrayListExtra("net.daldelia.t.intent.extra.IMAGE");
		if (tmpImages != null) {
			images = tmpImages;
		}

		// The chosen image and its thumbnail are swapped to index 0 because the flipper starts on its
		// first child and imagePosition starts at 0. nPosition must be less than images.size().
		int nPosition = getIntent().getIntExtra("net.daldelia.t.intent.extra.IMAGE_POSITION", 0);
		if (nPosition > 0) {
			// The chosen index is swapped to 0 in both lists with the same swap, which keeps
			// thumbnails paired with their full-size URLs.
			Collections.swap(images, 0, nPosition);
			Collections.swap(smallImages, 0, nPosition);
		}

		detector = new GestureDetector(this);
		llWp = (LinearLayout) findViewById(R.id.llWp);
		flipper = new ViewFlipper(this) {
			// Intercepts from the first ACTION_MOVE on, which takes the rest of the gesture away
			// from the page's own touch listener. A down resets isFling, and an up is intercepted
			// only if a move came before it. isFling is shared with onTouch.
			public boolean onInterceptTouchEvent(MotionEvent ev) {

				boolean ret = false;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isFling = false;
					ret = false;
					break;
				case MotionEvent.ACTION_UP:
					if (isFling) {
						ret = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					isFling = true;
					ret = true;
					break;
				}
				return ret;
			}

		};
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		flipper.setLayoutParams(lp);
		llWp.addView(flipper);
		imageSize = images.size();
		// The "1/N" counter is shown only when there is more than one image; switchImage sets the
		// same text for each page afterwards.
		if (imageSize > 1) {
			tvMorePic.setVisibility(View.VISIBLE);
			tvMorePic.setText("1" + "/" + imageSize);
		}

		for (int i = 0; i < imageSize; i++) {

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.image_viewer_item, null);
			ivPhoto = (DragImageView) v.findViewById(R.id.ivPhoto);
			lodingCircle = (LoadingCircleView) v.findViewById(R.id.loading_cirle_view);
			lodingCircle.setVisibility(View.GONE);
			lodingCircle.setMax(100);
			screenW = getWindowManager().getDefaultDisplay().getWidth();
			screenH = getWindowManager().getDefaultDisplay().getHeight();
			String url = images.get(i);
			String destPath = AppDirHelper.getNetInstance(this).getMBlogImagePath(url);
			// The page index, as a string, is the third argument, so each download parameter
			// matches its position in imageSwitchParams and in msg.obj.
			ImageDownloadParam mblogImageDownloadParam = new ImageDownloadParam(url,destPath,i+"");
			ivPhoto.initScreenSize(this);

			// The thumbnail URL is passed twice, and default_pic is decoded again for every page.
			Utils.setSmallPhoto(this,smallImages.get(i), smallImages.get(i), ivPhoto, handler, screenW, screenH,BitmapFactory.decodeResource(getResources(), R.drawable.default_pic));

			// Tag 0 marks a page whose screen size is not yet set. The layout listener acts on
			// whatever page the flipper shows, not on the view it was registered on. It sets the
			// height to the screen height minus frame.top, for example 800 - 38 = 762, and then
			// tags the page 1 so this runs once per page.
			ivPhoto.setTag(0);
			viewTreeObserver = ivPhoto.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							currentPage = (FrameLayout) flipper.getCurrentView();
							currentImage = (DragImageView) ((LinearLayout) currentPage
									.getChildAt(0)).getChildAt(0);
							if (((Integer) currentImage.getTag()) == 0) {
								Rect frame = new Rect();
								getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

								state_height = frame.top;
								currentImage.setScreen_H(screenH
										- state_height);
								currentImage.setScreen_W(screenW);
								currentImage.setTag(1);
							}
						}
					});
			
			ImageSwitchParam imageSwitchParam = new ImageSwitchParam(mblogImageDownloadParam,ivPhoto,lodingCircle);
			
			imageSwitchParams.add(imageSwitchParam);
			
			ivPhoto.setOnTouchListener(this);
			flipper.addView(v);
		}
		
		// Starts at index 0, which after the swap above is the chosen image.
		switchImage(imagePosition);

		animations[0] = AnimationUtils.loadAnimation(this,R.anim.image_viewer_left_in);
		animations[1] = AnimationUtils.loadAnimation(this,R.anim.image_viewer_left_out);
		animations[2] = AnimationUtils.loadAnimation(this,R.anim.image_viewer_right_in);
		animations[3] = AnimationUtils.loadAnimation(this,R.anim.image_viewer_right_out);
	}

	
	private void switchImage(int position){
		ImageSwitchParam param = imageSwitchParams.get(position);
		currentUrl = param.mblogImageDownloadParam.sourceUrl;
		Utils.setOriginalImage(ImageViewerActivity.this, currentUrl, currentUrl, param.imageView, handler, screenW, screenH, position);
		tvMorePic.setText(position+1+"/"+imageSize); 
	}

	@Override
	protected void onDestroy() {
		imageAsynLoader.releaseBitmapCache();
		super.onDestroy();
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// With a single page there is nothing to flip to, so the gesture is left unhandled.
		if (flipper.getChildCount() == 1) {
			return false;
		}

		// Needs a speed above 1000 pixels per second either way and more than 50 pixels of
		// horizontal travel. Going from x=400 to x=300 is a leftward swipe of 100 and shows the
		// next page.
		if (velocityX > 1000 || velocityX < -1000) {
			// 当前手势中第一个参数MotionEvent 相对 当前手势中第二个参数MotionEvent 从右到左
			if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
				flipper.setInAnimation(animations[0]);
				flipper.setOutAnimation(animations[1]);
				flipper.showNext();
				// Wraps in step with showNext, which also wraps: with 3 images, index 2 becomes 0.
				if (imagePosition < imageSize){
					if(imagePosition<imageSize-1)
						imagePosition++;
					else
						imagePosition=0;
				}
				switchImage(imagePosition);
				return true;
			}
			// 向右滑动
			else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
				flipper.setInAnimation(animations[2]);
				flipper.setOutAnimation(animations[3]);
				flipper.showPrevious();
				// A rightward swipe wraps the other way: with 3 images, index 0 becomes 2.
				if (imagePosition == 0){
						imagePosition = images.size() - 1;
				}
				else{
						imagePosition--;
				}
				switchImage(imagePosition);
				return true;
			}
		}

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {

		// A single tap anywhere closes the viewer.
		finish();

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives events that no view consumed. The casts expect each page to be a FrameLayout
		// whose first child is a LinearLayout holding the DragImageView first, and they throw
		// otherwise. Each action goes to the image first and then to the detector.
		currentPage = (FrameLayout) flipper.getCurrentView();
		currentImage = (DragImageView) ((LinearLayout) currentPage.getChildAt(0)).getChildAt(0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentImage.onTouchDown(event);
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			currentImage.onPointerDown(event);
			break;

		case MotionEvent.ACTION_UP:
			currentImage.onTouchUp();

			break;
		case MotionEvent.ACTION_MOVE:
			currentImage.onTouchMove(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			currentImage.onPointerUp();
			break;

		case MotionEvent.ACTION_POINTER_2_UP:
			currentImage.onPointerUp();
			break;

		case MotionEvent.ACTION_POINTER_3_UP:
			currentImage.onPointerUp();
			break;

		case MotionEvent.ACTION_POINTER_3_DOWN:
			currentImage.onPointerDown(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			currentImage.onPointerDown(event);
			break;

		default:
			break;

		}
		return detector.onTouchEvent(event);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Listener on every page image. A down also resets isFling. Unlike onTouchEvent,
		// pointer-down actions are not passed to the image. After the detector, an up that
		// followed no move is consumed and other events fall through with false.
		currentPage = (FrameLayout) flipper.getCurrentView();
		currentImage = (DragImageView) ((LinearLayout) currentPage.getChildAt(0)).getChildAt(0);

		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_DOWN:
			currentImage.onTouchDown(event);
			isFling = false;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			currentImage.onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			currentImage.onTouchUp();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			currentImage.onPointerUp();
			break;

		case MotionEvent.ACTION_POINTER_2_UP:
			currentImage.onPointerUp();
			break;

		case MotionEvent.ACTION_POINTER_3_UP:
			currentImage.onPointerUp();
			break;

		case MotionEvent.ACTION_POINTER_3_DOWN:

			break;
		}

		if (detector.onTouchEvent(event)) {
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP && (isFling == false)) {
			if (v instanceof ImageView) {
			}
			return true;
		}
		return false;
	}

	public void onClick(View v) {
		if (v == btnSave) {
			// Saves the page given by imagePosition, which onFling keeps in step with the flipper.
			ImageSwitchParam param = imageSwitchParams.get(imagePosition);
			if(param!=null)
				new Thread(new SaveImageThread(ImageViewerActivity.this,param.mblogImageDownloadParam.sourceUrl)).start();
		}
	}
	
	
	/**
	 * The save path is fixed when the task is built, from the save directory and the current time
	 * in milliseconds, as img_<millis>.jpg. run prepares a Looper on the worker thread and blocks
	 * on Download.start. The result is posted to handler as a Runnable, so the toast runs on the
	 * main thread and handleMessage's progress logic is not involved. The message string is
	 * formatted with savePath.
	 */
	class SaveImageThread implements Runnable{
		private String imageUrl;
		private Context context;
		private String savePath;
		public SaveImageThread(Context context,String imageUrl){
			this.context=context;
			this.imageUrl = imageUrl;
			savePath = AppDirHelper.getNetInstance(this.context).getSaveDir().getAbsolutePath()+File.separator+"img_"+System.currentTimeMillis()+".jpg";
		}
		@Override
		public void run() {
			Looper.prepare();
			final boolean ok = new Download(this.imageUrl,this.savePath).start();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					String message = SaveImageThread.this.context.getString(ok ? R.string.tips_save_image_success : R.string.tips_save_image_fail);
					Utils.showToast(SaveImageThread.this.context,String.format(message, SaveImageThread.this.savePath), Toast.LENGTH_SHORT);
				}
			});
		}
		
	}
	
	/**
	 * One instance per page, at the same index as the flipper child and the images list, so an
	 * index from a message or from imagePosition reaches the right view.
	 */
	public class ImageSwitchParam{
		public ImageDownloadParam mblogImageDownloadParam;
		public DragImageView imageView;
		public LoadingCircleView loadingCircleView;
		
		public ImageSwitchParam(ImageDownloadParam mblogImageDownloadParam,DragImageView imageView,LoadingCircleView loadingCircleView){
			this.mblogImageDownloadParam = mblogImageDownloadParam;
			this.imageView = imageView;
			this.loadingCircleView = loadingCircleView;
		}
	}
}

/*
 * Plays a video from the app's assets or from an absolute file path inside a black frame, using
 * two surface views: one that the MediaPlayer renders into and one that draws a bitmap skip
 * button. play stores the path and starts at once if the video surface exists; otherwise
 * surfaceCreated starts it later from the stored path. Once prepared, the video is scaled to fit
 * and centered. Normal completion, a failed load and a playback error all reach the Callback
 * through the handler, while a tap on the skip button calls it directly.
 */
package wj.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class WJMoviePlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private SurfaceView surfaceView = null;
	/**
	 * Tracks the video surface lifecycle; _play needs a live holder for setDisplay, so play defers
	 * while this is false.
	 */
	private boolean surfaceCreated = false;
	private MediaPlayer mediaPlayer = null;
	private Callback onCallback = null;
	/**
	 * Kept after play and never cleared, so each new video surface replays this path from the
	 * start.
	 */
	private String assetVideoPath = null;
	/**
	 * Bound to the thread that builds the view; completion is posted through it.
	 */
	private Handler handler = null;
	private SurfaceView surfaceViewSkip = null;
	private boolean surfaceViewSkipCreated = false;
	private String assetSkipPath = null;
	/**
	 * Used both as the skip surface's fixed buffer size and as the destination rect when the
	 * button image is drawn.
	 */
	private int skipButtonWidth = 0;
	private int skipButtonHeight = 0;

	public interface Callback {
		public void onPlayCompleted(WJMoviePlayer player);
	}

	public WJMoviePlayer(Context context) {
		super(context);

		setBackgroundColor(Color.BLACK);
		handler = new Handler();

		surfaceView = new SurfaceView(context);
		// Before Honeycomb, a surface needs push buffers for MediaPlayer to render into it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface destroyed.");
				surfaceCreated = false;
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface created.");
				surfaceCreated = true;
				// A new surface means any player bound to the old holder is stale, so it is
				// released before starting again.
				if (assetVideoPath != null) {
					releasePlayer();
					_play(assetVideoPath);
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				WJLog.LOGD("movieplayer surface changed.");
			}
		});

		surfaceViewSkip = new SurfaceView(getContext());
		surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface skip destroyed.");
				surfaceViewSkipCreated = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface skip created.");
				surfaceViewSkipCreated = true;
				// showSkipButtonOnClick may run before or after this surface exists, so both paths
				// size and draw; each does nothing until both flags are set.
				resetSurfaceSkipSize();
				refreshSurfaceSkip();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
		surfaceViewSkip.setVisibility(View.INVISIBLE);

		// tapping the player toggles the skip button
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				WJLog.LOGD("root group click" + (surfaceViewSkip != null) + " " + (assetSkipPath != null));
				if (surfaceViewSkip != null && assetSkipPath != null) {
					// When the button is shown again, it is redrawn and asked again to sit in the
					// media overlay layer, above the video.
					surfaceViewSkip.setVisibility(surfaceViewSkip.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
					if (surfaceViewSkip.getVisibility() == View.VISIBLE) {
						refreshSurfaceSkip();
						surfaceViewSkip.setZOrderMediaOverlay(true);
					}
				}
			}
		});
		addView(surfaceViewSkip);
		surfaceViewSkip.setZOrderMediaOverlay(true);

		addView(surfaceView);
		surfaceView.setZOrderMediaOverlay(true);
	}

	public void setFullScreen() {
		Point point = WJUtils.getScreenSize();
		setFrame(new Rect(0, 0, point.x, point.y));
	}

	public void setFrame(Rect rc) {
		// Assumes the parent is a RelativeLayout; only the left and top margins position the
		// frame.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(rc.width(), rc.height());
		rlp.setMargins(rc.left, rc.top, 0, 0);
		setLayoutParams(rlp);
	}

	public void play(String videoPath, Callback callback) {
		onCallback = callback;

		// For example, "assets/intro.mp4" becomes "intro.mp4", because AssetManager paths are
		// relative to the assets root.
		if (videoPath.startsWith("assets/")) {
			videoPath = videoPath.substring(7);
		}

		releasePlayer();
		assetVideoPath = videoPath;

		if (surfaceCreated) {
			_play(videoPath);
		} else {
			WJLog.LOGD("movieplayer wait surface created, " + videoPath);
		}
	}

	private void _play(String videoPath) {
		WJLog.LOGD("movieplayer play: " + videoPath);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setDisplay(surfaceView.getHolder());
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		try {
			// A leading "/" is treated as a file path; anything else is opened as an asset
			// descriptor, and openFd needs the asset stored uncompressed.
			if (videoPath.startsWith("/")) {
				mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath));
			} else {
				AssetFileDescriptor afd = getContext().getAssets().openFd(
						videoPath);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			WJLog.LOGE("movieplayer play video error:" + ex.getMessage());
			ex.printStackTrace();
			// A load failure is reported as completion, so the caller still moves on.
			onCompletion(mediaPlayer);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		WJLog.LOGD("movieplayer prepared, startplay.");

		int vWidth = mp.getVideoWidth();
		int vHeight = mp.getVideoHeight();

		// fit the video inside the view, keeping its aspect ratio, centered
		float wRatio = (float) vWidth / getWidth();
		float hRatio = (float) vHeight / getHeight();
		float ratio = Math.max(wRatio, hRatio);
		vWidth = (int) Math.ceil(vWidth / ratio);
		vHeight = (int) Math.ceil(vHeight / ratio);

		int px = (getWidth() - vWidth) / 2;
		int py = (getHeight() - vHeight) / 2;

		// The surface buffer is matched to the laid-out size so the frame is not stretched.
		surfaceView.getHolder().setFixedSize(vWidth, vHeight);

		LayoutParams lp = new LayoutParams(vWidth, vHeight);
		lp.setMargins(px, py, 0, 0);
		surfaceView.setLayoutParams(lp);

		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int whatError, int extra) {
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_UNKNOWN, "
					+ whatError + "," + extra);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_SERVER_DIED, "
					+ whatError + "," + extra);
			break;
		default:
			WJLog.LOGE("movieplayer video play error: Other, " + whatError
					+ "," + extra);
			break;
		}

		// Returning false makes MediaPlayer call onCompletion, so errors also end in the callback.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		WJLog.LOGD("movieplayer video play completion.");
		// Posting runs the callback on the handler's thread, after the MediaPlayer callback has
		// returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				doEventVideoCompleted();
			}
		});
	}

	/**
	 * Both the skip tap and completion call this; it does nothing when no callback was given.
	 */
	private void doEventVideoCompleted() {
		if (onCallback != null) {
			onCallback.onPlayCompleted(this);
		}
	}

	public void releasePlayer() {
		if (mediaPlayer != null) {
			// Nulling the field lets play and surfaceCreated release safely more than once.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void showSkipButtonOnClick(String assetPath, Rect rc) {
		// The prefix is stripped the same way play strips it.
		assetSkipPath = (assetPath.startsWith("assets/") ? assetPath.substring(7) : assetPath);
		skipButtonWidth = rc.width();
		skipButtonHeight = rc.height();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(skipButtonWidth, skipButtonHeight);
		lp.setMargins(rc.left, rc.top, rc.right, rc.bottom);
		surfaceViewSkip.setLayoutParams(lp);
		resetSurfaceSkipSize();
		refreshSurfaceSkip();

		// Skipping only notifies the callback; the player keeps running until the caller releases
		// it.
		surfaceViewSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doEventVideoCompleted();
			}
		});
	}

	private void resetSurfaceSkipSize() {
		if (surfaceViewSkipCreated && assetSkipPath != null) {
			surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth, skipButtonHeight);
		}
	}

	private void refreshSurfaceSkip() {
		if (surfaceViewSkipCreated && assetSkipPath != null) {
			Bitmap bitmap = null;
			AssetManager assetMgr = getContext().getAssets();
			try {
				InputStream ins = assetMgr.open(assetSkipPath);
				bitmap = BitmapFactory.decodeStream(ins);
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
				WJLog.LOGE("surfaceViewSkip assetsError: " + e.getMessage());
				return;
			}
			surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
			SurfaceHolder holder = surfaceViewSkip.getHolder();
			// A transparent format lets the image's alpha show the video beneath.
			holder.setFormat(PixelFormat.TRANSPARENT);
			Canvas canvas = holder.lockCanvas();
			// The whole image is scaled to the button size, whatever its pixel dimensions.
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, skipButtonWidth, skipButtonHeight), null);
			holder.unlockCanvasAndPost(canvas);
			// The bitmap is recycled right after posting, because every redraw decodes the asset
			// again.
			bitmap.recycle();
			WJLog.LOGE("surfaceViewSkip draw finish");
		}
	}
}

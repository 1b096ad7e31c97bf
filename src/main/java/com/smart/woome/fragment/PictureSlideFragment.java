/*
 * One page of a media slider that shows either an image or a video for a URL passed in through
 * newInstance arguments. URLs ending in .jpg, .jpeg or .png load into a zoomable PhotoView, and
 * tapping one posts a "picClick" MsgEvent. URLs ending in .mp4 show a thumbnail with a record
 * icon, and tapping the icon streams the video. The first playback failure downloads the video to
 * a local file and plays it from there; a second failure brings back the picture and icon. The
 * retried flag carries that state between playVideo, its error listener and downloadVideo.
 */
package com.smart.woome.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.smart.woome.R;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PictureSlideFragment extends Fragment {

	private String url;
	private PhotoView photoView;
	Activity activity;
	private TextView timeText;
	View rootView;
	private VideoView videoView;
	private ImageView recordView;
	private ProgressBar progressBar;
	private ImageView thumbView;
	String type;
	/**
	 * False until the first playback error in a play attempt, which triggers the download
	 * fallback; a second error only restores the views.
	 */
	boolean retried = false;
	/**
	 * Set only for .mp4 URLs.
	 */
	private String remoteUrl;
	private TextView progressText;
	String downloadPath;

	private ImageButton playButton;


	/**
	 * The ib_play case does nothing. Tapping iv_record resets retried, so each tap allows one
	 * download fallback.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ib_play:

					break;
				case R.id.iv_record:
					retried = false;
					if (!remoteUrl.contains("oss")) {
						recordView.setVisibility(View.GONE);
						playVideo(remoteUrl);
					}
					else {
						recordView.setVisibility(View.GONE);
						playVideo("http://" + remoteUrl);
					}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Without arguments, url falls back to a built-in default URL and type to "".
		url = getArguments() != null ? getArguments().getString("url") : "http://www.zhagame.com/wp-content/uploads/2016/01/JarvanIV_6.jpg";
		type = getArguments() != null ? getArguments().getString("type") : "";
		// Gives Utils this activity as its context; onDestroy sets it back to null.
		Utils.setContext(activity);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_picture_slide, container, false);
		initViews();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.setContext(null);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void downloadVideo() {
		Utils.setContext(activity);
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		downloadPath = Utils.getInstance().getAudioFile().getAbsolutePath()
				+ "/" + fileName + ".mp4";
		RequestParams params = new RequestParams("http://" + remoteUrl);
		params.setSaveFilePath(downloadPath);
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onSuccess(File result) {
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				// Stores remoteUrl as a key mapped to true, and remoteUrl + "1" mapped to the
				// saved path.
				SharedPrefsUtil.putValue(activity, remoteUrl, true);
				SharedPrefsUtil.putValue(activity, remoteUrl + "1", downloadPath);
				playVideo(downloadPath);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				// Playback is tried even after a failed download. Because retried is already true,
				// a playback error then restores the picture and icon.
				playVideo(downloadPath);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				cex.printStackTrace();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				progressText.setVisibility(View.VISIBLE);
				// Integer percent: 512 of 2048 bytes gives 512 * 100 / 2048 = 25, shown as "25%".
				progressText.setText(current * 100 / total + "%");

			}
		});
	}


	/**
	 * Binds the views, then sets up either an image or a video page from url and type.
	 */
	private void initViews() {
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		photoView = (PhotoView) rootView.findViewById(R.id.iv_pic);
		videoView = (VideoView) rootView.findViewById(R.id.vv_video);
		recordView = (ImageView) rootView.findViewById(R.id.iv_record);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
		progressText = (TextView) rootView.findViewById(R.id.tv_progress);
		thumbView = (ImageView) rootView.findViewById(R.id.iv_thumb);
		ImageView livedView = (ImageView) rootView.findViewById(R.id.iv_live);
		TextView stateView = (TextView) rootView.findViewById(R.id.tv_state);
		RelativeLayout seekLayout = (RelativeLayout) rootView.findViewById(R.id.rl_seek);
		SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.sb_seek);
		playButton = (ImageButton) rootView.findViewById(R.id.ib_play);
		timeText.setText(type);
		recordView.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);

		// An empty url shows the no_photo image. The extension checks are case sensitive, so a URL
		// with any other ending leaves the page blank.
		if (url.equals("")) {
			photoView.setImageResource(R.drawable.no_photo);
		}
		else {
			if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
				photoView.setVisibility(View.VISIBLE);
				Log.d("url", url);
				if (type.equals("remote")) {
					Glide.with(this).asBitmap().load(url.contains("http") ? url : "http://" + url).into(photoView);
				}
				else {
					// Non-remote URLs are loaded as given, without a scheme prefix.
					Glide.with(activity).load(url).into(photoView);
				}


				photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new MsgEvent("picClick", "click"));
					}
				});
			}

			else if (url.endsWith(".mp4")) {

				remoteUrl = url;
				recordView.setVisibility(View.VISIBLE);
				thumbView.setTag(url);
				Glide.with(activity).load("http://" + url).into(thumbView);

			}
		}
	}


	/**
	 * Only way the url and type arguments are set; onCreate reads them back.
	 */
	public static PictureSlideFragment newInstance(String url, String type) {
		PictureSlideFragment fragment = new PictureSlideFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Hides the picture, icon and thumbnail and keeps the screen on while playing. The invisible
	 * second MediaController replaces the first one, so no playback controls appear.
	 */
	private void playVideo(String path) {
		videoView.setKeepScreenOn(true);
		photoView.setVisibility(View.GONE);
		recordView.setVisibility(View.GONE);
		thumbView.setVisibility(View.GONE);
		videoView.setMediaController(new MediaController(activity));
		videoView.setVideoPath(path);
		videoView.start();
		MediaController mediaController = new MediaController(activity);
		mediaController.setVisibility(View.INVISIBLE);
		videoView.setMediaController(mediaController);

		// When playback ends, the picture and record icon come back so the user can tap to play
		// again.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				photoView.setVisibility(View.VISIBLE);
				recordView.setVisibility(View.VISIBLE);
				thumbView.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// On the first failure, download the video and play the local copy instead
				if (!retried) {
					retried = true;
					videoView.stopPlayback();
					downloadVideo();
				}
				else {
					photoView.setVisibility(View.VISIBLE);
					recordView.setVisibility(View.VISIBLE);
					thumbView.setVisibility(View.GONE);
				}

				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and does not call the completion listener.
				return true;

			}
		});

	}
}

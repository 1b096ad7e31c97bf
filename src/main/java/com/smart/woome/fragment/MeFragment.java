/*
 * Shows the signed-in account's profile header and opens other screens when its rows are tapped.
 * onStart reads which role was stored, draws the matching profile JSON cached in shared
 * preferences, then requests a fresh copy. The reply comes back as a ResultEvent on the main
 * thread, is cached under the same key and drawn again. onResume requests the unread message count
 * and may show a one-time guide overlay. The overlay needs both a parsed personal profile and a
 * resumed fragment, so whichever comes later, onResume or the profile reply, shows it. EventBus
 * registration runs from onCreate to onDestroy.
 */
package com.smart.woome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.activity.AnchorInformationActivity;
import com.smart.woome.activity.BeautyActivity;
import com.smart.woome.activity.CoinAnchorActivity;
import com.smart.woome.activity.CoinUserActivity;
import com.smart.woome.activity.FeedBackActivity;
import com.smart.woome.activity.FollowActivity;
import com.smart.woome.activity.GiftActivity;
import com.smart.woome.activity.HistoryActivity;
import com.smart.woome.activity.MessageActivity;
import com.smart.woome.activity.MoreActivity;
import com.smart.woome.activity.PersonalAnchorActivity;
import com.smart.woome.activity.PersonalUserActivity;
import com.smart.woome.activity.PostActivity;
import com.smart.woome.data.AnchorUserData;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {


	private Activity activity;
	private View rootView;
	/**
	 * Kept as a field so the overlay's own click listener can dismiss it.
	 */
	private PopupWindow guidePopup;


	private ImageView iconView;
	private TextView nicknameText;
	private TextView postText;
	private ImageView sexView;
	private TextView ageText;
	private TextView constellationText;
	private TextView moneyText;
	private TextView followText;
	private TextView historyText;
	private TextView giftsText;


	private LinearLayout followLayout;
	private LinearLayout moneyLayout;
	private LinearLayout historyLayout;
	private LinearLayout giftsLayout;
	private LinearLayout personalLayout;
	private LinearLayout cameraLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout moreLayout;
	private TextView followLabel;
	private RelativeLayout messageLayout;

	/**
	 * Read from "role_id" in onCreateView, default 1; it chooses which profile is loaded, which
	 * rows are visible and which screens taps open.
	 */
	private long role;
	private Gson gson;
	/**
	 * Null until showAnchorInfo has parsed a profile; onClick checks it before reading the icon or
	 * balance data.
	 */
	private AnchorUserData anchorUserData;
	/**
	 * Set by onResume and never cleared, so a profile reply arriving after the first resume may
	 * show the guide.
	 */
	private boolean resumed = false;
	/**
	 * Null until showPersonalInfo runs; showGuide reads the balance from it.
	 */
	private PersonalUserData personalUserData;
	/**
	 * Unread message badge, filled from the count request sent in onResume.
	 */
	private TextView unreadBadge;

	/**
	 * Parses personal profile JSON, either the cached copy from onStart or a network reply, into
	 * personalUserData and copies its fields into the header views.
	 */
	private void showPersonalInfo(String json) {

		personalUserData = gson.fromJson(json, PersonalUserData.class);
		if (!ValidateUtil.isEmpty(personalUserData.getData().getProfileUrl())) {
			Glide.with(activity).load(personalUserData.getData().getProfileUrl().contains("http") ?
											   personalUserData.getData().getProfileUrl() :
											   "http://" + personalUserData.getData().getProfileUrl())
					.placeholder(R.drawable.default_icon)
					.error(R.drawable.default_icon)
					.into(iconView);
		}

		if (!ValidateUtil.isEmpty(personalUserData.getData().getNickname())) {
			nicknameText.setText(personalUserData.getData().getNickname());

		}
		if (personalUserData != null) {
			// Sex "1" shows the man icon and "2" the woman icon; any other value leaves the
			// previous image.
			if (personalUserData.getData().getSex().equals("1")) {
				sexView.setImageResource(R.drawable.man);
			}
			else if (personalUserData.getData().getSex().equals("2")) {
				sexView.setImageResource(R.drawable.woman);
			}
		}
		else {
			sexView.setImageResource(R.drawable.woman);
		}

		// An empty age sets the fixed defaults "0" and "Aries"; otherwise the constellation is
		// shown as it arrives.
		if (!ValidateUtil.isEmpty(personalUserData.getData().getAge())) {
			ageText.setText(personalUserData.getData().getAge());
			constellationText.setText(personalUserData.getData().getConstellation());
		}
		else {
			ageText.setText("0");
			constellationText.setText("Aries");
		}
		moneyText.setText(ValidateUtil.getString(personalUserData.getData().getBalanceOfVirtualCurrency()));
		followText.setText(personalUserData.getData().getMyFollowAmount());
		historyText.setText(personalUserData.getData().getBrowsingHistoryAmount());
	}


	/**
	 * Deletes the files directly inside two folders: the shared picMessage folder and a video
	 * folder named by the stored user_id. External storage is used when it is mounted, otherwise
	 * the system root directory path. Runs on every onStart.
	 */
	private void clearMediaCache() {
		String picMessagePath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
				Environment.getExternalStorageDirectory().toString() + "/woome/picMessage" :
				Environment.getRootDirectory().getPath() + "/woome/picMessage";
		String videoPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
				Environment.getExternalStorageDirectory().toString() + "/woome/video/" + SharedPrefsUtil.getValue(activity, "user_id", "") :
				Environment.getRootDirectory().getPath() + "/woome/video/" + SharedPrefsUtil.getValue(activity, "user_id", "");
		// listFiles returns null for a missing folder or a non-directory, so the loop is skipped.
		// File.delete does not remove non-empty subdirectories, and its result is ignored.
		File picMessageFiles[] = new File(picMessagePath).listFiles();
		if (picMessageFiles != null) {
			for (int i = 0; i < picMessageFiles.length; i++) {
				picMessageFiles[i].delete();

			}
		}
		File videoFiles[] = new File(videoPath).listFiles();
		if (videoFiles != null) {
			for (int i = 0; i < videoFiles.length; i++) {
				videoFiles[i].delete();
			}
		}
	}

	/**
	 * Binds the views of fragment_me and sends clicks on the tappable ones to this fragment's
	 * onClick.
	 */
	private void initViews() {
		iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		nicknameText = (TextView) rootView.findViewById(R.id.tv_nick);
		postText = (TextView) rootView.findViewById(R.id.tv_post);
		sexView = (ImageView) rootView.findViewById(R.id.iv_sex);
		ageText = (TextView) rootView.findViewById(R.id.tv_age);
		constellationText = (TextView) rootView.findViewById(R.id.tv_constellation);
		moneyText = (TextView) rootView.findViewById(R.id.tv_money);
		followText = (TextView) rootView.findViewById(R.id.tv_follow);
		historyText = (TextView) rootView.findViewById(R.id.tv_history);
		LinearLayout ageLayout = (LinearLayout) rootView.findViewById(R.id.ll_age);
		followLayout = (LinearLayout) rootView.findViewById(R.id.ll_follow);
		historyLayout = (LinearLayout) rootView.findViewById(R.id.ll_history);
		moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_money);
		giftsText = (TextView) rootView.findViewById(R.id.tv_gifts);
		giftsLayout = (LinearLayout) rootView.findViewById(R.id.ll_gifts);
		personalLayout = (LinearLayout) rootView.findViewById(R.id.ll_personal);
		cameraLayout = (LinearLayout) rootView.findViewById(R.id.ll_camera);
		feedbackLayout = (LinearLayout) rootView.findViewById(R.id.ll_feed_back);
		moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more);
		followLabel = (TextView) rootView.findViewById(R.id.tv_follow_text);
		messageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_message);
		unreadBadge = (TextView) rootView.findViewById(R.id.tv_red);


		postText.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		personalLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		iconView.setOnClickListener(this);
		giftsLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
	}

	/**
	 * Builds a full-screen transparent popup from guide_layout3 with an animated hand and the
	 * current balance. It reads personalUserData, so it may only be called after a personal
	 * profile has been parsed. Storing isGuide3 right after showing stops onResume and the profile
	 * reply from showing it again.
	 */
	private void showGuide() {

		View popupView = View.inflate(activity, R.layout.guide_layout3, null);

		popupView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// The final true makes the popup focusable, so it takes key events such as back.
		guidePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		guidePopup.setTouchable(true);
		guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout parentLayout = (RelativeLayout) popupView.findViewById(R.id.rl_layout);
		// A tap anywhere on the overlay's root layout dismisses it.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guidePopup.dismiss();
			}
		});
		ImageView handView = (ImageView) popupView.findViewById(R.id.iv_hand);
		Glide.with(activity).asGif().load(R.raw.hand_top).into(handView);

		TextView goldText = (TextView) popupView.findViewById(R.id.tv_money);
		goldText.setText(ValidateUtil.getString(personalUserData.getData().getBalanceOfVirtualCurrency()));

		guidePopup.showAtLocation(popupView, Gravity.TOP, 0, 0);
		guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		SharedPrefsUtil.putValue(activity, "isGuide3", true);

	}

	/**
	 * Opens the screen for the tapped item. Icon, balance and personal taps depend on role, and
	 * for role 1 the icon does nothing. The icon and balance taps do nothing until the profile
	 * they read has been parsed from cache or network.
	 */
	@Override
	public void onClick(View v) {
		// Most cases reuse this Intent through setClass; the icon case builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.iv_icon:
				if ((role == 2 || role == 3) && anchorUserData != null) {
					// hostId is this account's own user_id, so the information screen opens on the
					// signed-in anchor.
					String hostId = SharedPrefsUtil.getValue(activity, "user_id", "");
					intent = new Intent(activity, AnchorInformationActivity.class);
					intent.putExtra("hostId", hostId);
					intent.putExtra("hostNick", anchorUserData.getData().getNickname());
					startActivity(intent);
				}
				break;
			case R.id.tv_post:
				intent.setClass(activity, PostActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_money:
				// Role 1 passes only the balance; roles 2 and 3 also pass the withdrawing amount
				// and broker flag. Any other role does nothing.
				if (role == 1 && personalUserData != null) {
					intent.setClass(activity, CoinUserActivity.class);
					intent.putExtra("money", personalUserData.getData().getBalanceOfVirtualCurrency());
					startActivity(intent);
				}
				else if ((role == 2 || role == 3) && anchorUserData != null) {
					intent.setClass(activity, CoinAnchorActivity.class);
					intent.putExtra("money", anchorUserData.getData().getBalanceOfVirtualCurrency());
					intent.putExtra("withdraw_money", anchorUserData.getData().getWithdrawingMoney());
					intent.putExtra("has_broker", anchorUserData.getData().getIsHasBroker());
					startActivity(intent);
				}

				break;
			case R.id.ll_follow:
				intent.setClass(activity, FollowActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_history:
				intent.setClass(activity, HistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_personal:
				// Role values outside 1 to 3 open nothing.
				if (role == 1) {
					intent.setClass(activity, PersonalUserActivity.class);
					startActivity(intent);
				}

				else if (role == 2 || role == 3) {
					intent.setClass(activity, PersonalAnchorActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.ll_camera:
				intent.setClass(activity, BeautyActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_more:
				intent.setClass(activity, MoreActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_gifts:
				intent.setClass(activity, GiftActivity.class);
				intent.putExtra("type", "selfGift");
				startActivity(intent);
				break;
			case R.id.ll_feed_back:
				intent.setClass(activity, FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_message:
				intent.setClass(activity, MessageActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached as the context for Glide, preferences and intents. Registering here, paired with
		// unregistering in onDestroy, lets replies arrive while the view is not showing.
		activity = getActivity();
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_me, container, false);
		// Created here, before onStart, because both profile parsers use it.
		gson = new Gson();
		// Read once per view creation, so a changed role only takes effect when the view is
		// created again.
		role = SharedPrefsUtil.getLongValue(activity, "role_id", 1L);
		initViews();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static toast reference held by UIUtils.
		if (UIUtils.toast != null) {
			UIUtils.toast = null;
		}
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent event) {

		// The tag is the request URL. A result of "getError" marks a failed request, which leaves
		// the cache and views unchanged.
		String tag = event.getTag();
		String response = event.getResult();
		if (tag.equals("https://api.example/app/user/personalCenter")) {
			if (!response.equals("getError")) {
				// Cached before drawing so the next onStart can show this reply at once.
				SharedPrefsUtil.putValue(activity, "personal_user_info", response);
				showPersonalInfo(response);
				// The guide shows only if it was never shown and onResume has already run;
				// otherwise onResume shows it later.
				if (!SharedPrefsUtil.getBooleanValue(activity, "isGuide3", false)) {
					if (resumed) {
						showGuide();
					}

				}
			}
		}
		else if (tag.equals("https://api.example/app/host/personalCenter")) {
			if (!response.equals("getError")) {
				SharedPrefsUtil.putValue(activity, "anchor_user_info", response);
				showAnchorInfo(response);
			}

		}
		else if (tag.equals("https://api.example/app/userAccountInfo/countAllUnreadMessage")) {
			if (!response.equals("getError")) {

				try {
					JSONObject jsonObject = new JSONObject(response);
					// 5 shows "5", 150 shows "99+", and 0 or less hides the badge. A missing or
					// non-numeric "data" throws JSONException, which is logged and leaves the
					// badge as it was.
					int unreadCount = jsonObject.getInt("data");
					if (unreadCount > 0) {
						unreadBadge.setVisibility(View.VISIBLE);
						if (unreadCount < 100) {
							unreadBadge.setText(Integer.toString(unreadCount));
						}
						else {
							unreadBadge.setText("99+");
						}
					}
					else {
						unreadBadge.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


		}
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean isGuide = false;
		// The guide shows here only if a profile was already parsed, from cache in onStart or from
		// an earlier reply.
		isGuide = SharedPrefsUtil.getBooleanValue(activity, "isGuide3", false);
		resumed = true;
		if (!isGuide) {
			if (personalUserData != null) {
				showGuide();
			}
		}
		// Sent on every resume; the count arrives in onEventMainThread.
		HttpRequest.get(activity, "https://api.example/app/userAccountInfo/countAllUnreadMessage");


	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears cached media on every start, before the profile is drawn.
		clearMediaCache();
		// Role 1 shows "Following" and history and hides gifts and post; roles 2 and 3 do the
		// reverse. The cached JSON is drawn first so the header is not blank, then the request
		// replaces it. Other role values draw and request nothing.
		if (role == 1) {
			followLabel.setText("Following");
			historyLayout.setVisibility(View.VISIBLE);
			giftsLayout.setVisibility(View.GONE);
			postText.setVisibility(View.GONE);
			String personalUserCache = SharedPrefsUtil.getValue(activity, "personal_user_info", "");
			if (!ValidateUtil.isEmpty(personalUserCache)) {
				showPersonalInfo(personalUserCache);
			}
			HttpRequest.get(activity, "https://api.example/app/user/personalCenter");
		}
		else if (role == 2 || role == 3) {
			followLabel.setText("Followers");
			historyLayout.setVisibility(View.GONE);
			giftsLayout.setVisibility(View.VISIBLE);
			postText.setVisibility(View.VISIBLE);
			String anchorUserCache = SharedPrefsUtil.getValue(activity, "anchor_user_info", "");
			if (!ValidateUtil.isEmpty(anchorUserCache)) {
				showAnchorInfo(anchorUserCache);
			}
			HttpRequest.get(activity, "https://api.example/app/host/personalCenter");
		}



	}

	/**
	 * Parses anchor profile JSON into anchorUserData and fills the header like showPersonalInfo,
	 * but it shows the follower count in place of follows and history, and also fills the gift
	 * count.
	 */
	private void showAnchorInfo(String json) {

		anchorUserData = gson.fromJson(json, AnchorUserData.class);

		if (!ValidateUtil.isEmpty(anchorUserData.getData().getProfileUrl())) {
			Glide.with(activity).load(anchorUserData.getData().getProfileUrl().contains("http") ?
											   anchorUserData.getData().getProfileUrl() :
											   "http://" + anchorUserData.getData().getProfileUrl())
					.placeholder(R.drawable.default_icon)
					.error(R.drawable.default_icon)
					.into(iconView);

		}

		if (!ValidateUtil.isEmpty(anchorUserData.getData().getNickname())) {
			nicknameText.setText(anchorUserData.getData().getNickname());

		}
		// Sex "1" shows the man icon and "2" the woman icon; any other value leaves the image
		// unchanged.
		if (anchorUserData.getData().getSex().equals("1")) {
			sexView.setImageResource(R.drawable.man);
		}
		else if (anchorUserData.getData().getSex().equals("2")) {
			sexView.setImageResource(R.drawable.woman);
		}
		if (!ValidateUtil.isEmpty(anchorUserData.getData().getAge())) {
			ageText.setText(anchorUserData.getData().getAge());
			constellationText.setText(anchorUserData.getData().getConstellation());
		}
		else {
			ageText.setText("0");
			constellationText.setText("Aries");
		}
		moneyText.setText(ValidateUtil.getString(anchorUserData.getData().getBalanceOfVirtualCurrency()));
		followText.setText(anchorUserData.getData().getFollowerAmount());


		giftsText.setText(anchorUserData.getData().getGiftAmount());

	}

}

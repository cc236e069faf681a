/*
 * Shows and edits the signed-in user's profile: nickname, gender, birthday, occupation, signature,
 * avatar and background image. When the view is created, UpdatePersonInfoByNetWork reads the
 * cached row from the local user table and, if the network is up, fetches the server copy. Both
 * results are posted to MainHandler, which fills the views. Each text or choice edit goes through
 * doUpdateTask, which sends a JSON "param" to ContactsService on a BgThread and posts the reply
 * string back. On "success" the handler updates the view and writes the new value to the local
 * table through UpdateUiToLocal. Images take a longer path: camera or album, a crop intent,
 * getImageToView saving a JPEG, UploadPhoto, then doUpdateTask with the URL the server returns.
 * The static ImageType chosen at click time decides whether crop and upload results count as
 * avatar or background.
 */
package com.jaldania.weizhuanbao.im.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.AvatarInfo;
import com.jaldania.weizhuanbao.im.bean.PersonInfo;
import com.jaldania.weizhuanbao.im.internet.UploadFileDao;
import com.jaldania.weizhuanbao.im.manager.UserManager;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.ui.BaseMainHandler;
import com.jaldania.weizhuanbao.im.utils.AvatarUtils;
import com.jaldania.weizhuanbao.im.utils.BitmapUtils;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.CompatUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.FileUtils;
import com.jaldania.weizhuanbao.im.utils.Folders;
import com.jaldania.weizhuanbao.im.utils.FormFile;
import com.jaldania.weizhuanbao.im.utils.ImageUtils;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.utils.MBitmapUtils;
import com.jaldania.weizhuanbao.im.utils.SDCardUtils;
import com.jaldania.weizhuanbao.im.utils.StringUtils;
import com.jaldania.weizhuanbao.im.utils.ToastUtil;
import com.jaldania.weizhuanbao.im.utils.UIUtils;
import com.jaldania.weizhuanbao.im.widget.DateTimeSelectorDialogBuilder;
import com.lidroid.xutils.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取页面布局。 设置各控件的初始值。 用户名、职位、签名、生日、性别。
 * 
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener,
		DateTimeSelectorDialogBuilder.OnSaveListener {

	private LinearLayout mPersonName;

	// 本地头像路劲
	private static File tempFile = null;
	/**
	 * Set by getImageToView to the JPEG saved from the last background crop; read by the
	 * GET_BG_INFO_RESULT rename and by request codes 207 and 199. Being static, it is shared by
	 * every instance of the fragment, as tempFile is for the avatar.
	 */
	private static File bgFile = null;
	// 本地背景路径

	private static final int GET_PERSON_INFO_RESULT = 4;
	/**
	 * Message.what codes for MainHandler. All the GET_ values are distinct. For every field except
	 * the nickname, the same code is also the column selector that UpdateUiToLocal passes to
	 * UserManager.
	 */
	private static final int GET_FAIL_INFO_RESULT = 5;
	private static final int GET_AVATAR_INFO_RESULT = 6;
	private static final int GET_AVATAR_DOWNLOAD_RESULT = 8;
	private static final int GET_BG_DOWNLOAD_RESULT = 9;
	private static final int GET_BG_INFO_RESULT = 11;
	private static final int GET_UPDATE_UI_FROM_LOCAL = 19;

	// 修改名字
	private static final int type_login_Id = 1;
	private static final int type_login_name = 2;
	private static final int GET_UPDATE_PERSON_NICK_INFO_RESULT = 3;

	// 修改Avatar图片
	private static final int type_user_avatar = 7;
	private static final int GET_UPDATE_PERSON_AVATAR_INFO_RESULT = 20;

	// 修改背景图片
	private static final int type_user_bg = 10;
	private static final int GET_UPDATE_PERSON_BG_INFO_RESULT = 21;

	// 修改性别
	private static final int type_user_gender = 12;
	private static final int GET_UPDATE_PERSON_GENDER_INFO_RESULT = 15;

	// 修改职务
	private static final int type_user_occ = 13;
	private static final int GET_UPDATE_PERSON_OCC_INFO_RESULT = 18;

	// 修改生日
	private static final int type_user_birthdate = 14;
	private static final int GET_UPDATE_PERSON_BIRTH_INFO_RESULT = 16;

	/**
	 * Has the same value as GET_UPDATE_PERSON_GENDER_INFO_RESULT. The type_ codes are only
	 * switched on inside doUpdateTask and the GET_ codes only in MainHandler, so the two never
	 * meet in one switch.
	 */
	private static final int type_user_sign = 15;
	private static final int GET_UPDATE_PERSON_SIGN_INFO_RESULT = 17;

	private RelativeLayout mLayout_avatar, mLayout_exit, mLayout_bg;
	/**
	 * Static, so views bound by the latest onCreateView are what every handler and background
	 * callback writes to.
	 */
	private static TextView mLoginName, mLoginGender, mLoginBirthdate,
			mLoginOcc, mLoginSign;
	private static ImageView mPersonLoginAvatar, mBgImage;
	private TextView mPersonLoginId;
	private DateTimeSelectorDialogBuilder dialogBuilder;
	/**
	 * Loaded from R.array.occ in onCreateView. A stored occupation is an index into it, as in
	 * occs[getOcc()]. The occupation click can prepend the displayed value, which shifts every
	 * later index by one.
	 */
	private String[] occs;

	/**
	 * Pending values for an edit in flight. They are set before the request is sent and read by
	 * MainHandler when the reply is "success", so the view shows the value that was sent.
	 */
	private String occ = "";
	private String gender = "男";
	private String signature = "";
	private String birthdate = "";
	private AvatarUtils avatarUtils;
	private Uri imageUri = null;
	/**
	 * Set by UpdatePersonInfoByNetWork when no local row exists for the phone. UpdateUiFromNetWork
	 * then inserts instead of updating, and clears the flag.
	 */
	private boolean isFirstUpdate = false;
	private static AsyncHttpClient personClient;
	private Bundle savedState;
	/**
	 * Either "TYPE_AVATAR" or "TYPE_GB", set by the avatar or background click. It is read again
	 * later, when the crop returns and when the upload reply arrives, so the value current at that
	 * moment decides where the result goes.
	 */
	private static String ImageType;
	/**
	 * Non-null only after an avatar crop in this fragment instance. MainHandler uses it to decide
	 * whether to toast after an avatar URL change.
	 */
	private Bitmap Avatarbmp;
	private Bitmap Bgbmp;
	private UploadFileDao uploadFileDao = new UploadFileDao();

	/**
	 * Background threads post results here with obtainMessage and sendToTarget; doMainTask
	 * dispatches on msg.what and updates the views.
	 */
	private BaseMainHandler mHandler = new MainHandler(this);

	/**
	 * Central dispatcher for every asynchronous result: local cache load, server profile, image
	 * downloads, upload replies and each field-update reply.
	 */
	class MainHandler extends BaseMainHandler<PersonFragment> {
		public MainHandler(PersonFragment fragment) {
			super(fragment);
		}

		@Override
		public void doMainTask(PersonFragment fragment, Message msg) {
			switch (msg.what) {
			// A failed server fetch is ignored, which leaves whatever the local cache already put
			// on screen.
			case GET_FAIL_INFO_RESULT:
				break;

			// 获取用户的基本信息 接口返回的值涵盖了修改后数据库中的值
			case GET_PERSON_INFO_RESULT:

				PersonInfo personInfo = (PersonInfo) msg.obj;

				if (personInfo != null) {
					// 将返回的值放入到各个指定的控件中

					UpdateUiFromNetWork(personInfo);

				}
				break;

			case GET_UPDATE_PERSON_NICK_INFO_RESULT:

				String showInfo = (String) msg.obj;

				// Unlike the other branches, this calls showInfo.equals, so a null reply throws
				// here instead of reaching the failure toast.
				if (showInfo.equals("success")) {
					CommonIntentUtils.displayMsg("修改成功 ！");
					// 将修改过后的值重新赋给控件，并写入到本地userTable
					mLoginName.setText(Config.getUserName());
					// Config already holds the new nickname, because doUpdateTask saves it before
					// sending the request.
					UpdateUiToLocal(type_login_name, Config.getUserName());

				} else
					CommonIntentUtils.displayMsg("修改失败，请重试！");
				break;

			case GET_AVATAR_DOWNLOAD_RESULT:

				Bitmap bitmap = (Bitmap) msg.obj;

				if (bitmap != null) {
					mPersonLoginAvatar.setImageBitmap(bitmap);

				}

				break;

			case GET_BG_DOWNLOAD_RESULT:

				Bitmap bgbitmap = (Bitmap) msg.obj;

				if (bgbitmap != null) {
					mBgImage.setImageBitmap(bgbitmap);

				}

				break;

			case GET_AVATAR_INFO_RESULT:

				AvatarInfo avatarInfo = (AvatarInfo) msg.obj;

				// A successful upload is followed by a second request that points the profile's
				// canvas at the returned URL. The local file is then passed to
				// FileUtils.reAvatarName with the server-assigned name, without waiting for that
				// request.
				if ("success".equals(avatarInfo.getState())) {
					// 修改接口，更新头像URL
					doUpdateTask(type_user_avatar, avatarInfo.getUrl());
					FileUtils.reAvatarName(tempFile, avatarInfo.getName());
				} else {
					CommonIntentUtils.displayMsg("上传失败！");
				}
				break;
			case GET_BG_INFO_RESULT:

				AvatarInfo BgInfo = (AvatarInfo) msg.obj;

				if ("success".equals(BgInfo.getState())) {
					doUpdateTask(type_user_bg, BgInfo.getUrl());
					FileUtils.reBgName(bgFile, BgInfo.getName());
				} else {
					CommonIntentUtils.displayMsg("上传失败！");
				}
				break;

			case GET_UPDATE_PERSON_AVATAR_INFO_RESULT:

				String pictureInfo = (String) msg.obj;

				if ("success".equals(pictureInfo)) {
					// The toast appears only when the change came from a crop in this instance.
					// The local table is written on every success.
					if (Avatarbmp != null) {
						CommonIntentUtils.displayMsg("修改成功 ！");
						
					}
					UpdateUiToLocal(GET_UPDATE_PERSON_AVATAR_INFO_RESULT, Config.getAvatarName());

				} else
					CommonIntentUtils.displayMsg("修改失败，请重试！");

				break;
			case GET_UPDATE_PERSON_BG_INFO_RESULT:

				String bgInfo = (String) msg.obj;

				if ("success".equals(bgInfo)) {
					CommonIntentUtils.displayMsg("修改成功 ！");
					// Here the toast is always shown, and the local write depends on Bgbmp, the
					// reverse of the avatar branch.
					if (Bgbmp != null) {
						UpdateUiToLocal(GET_UPDATE_PERSON_BG_INFO_RESULT, Config.getBgName());
					}

				} else
					CommonIntentUtils.displayMsg("修改失败，请重试！");

				break;

			case GET_UPDATE_PERSON_GENDER_INFO_RESULT:

				String genderinfo = (String) msg.obj;

				if ("success".equals(genderinfo)) {
					CommonIntentUtils.displayMsg("修改成功 ！");
					mLoginGender.setText(gender);

					// Stored as 1 for "男" and 0 otherwise, matching the "1"/"0" sent by
					// showUpdateGenderWindow and the sex == 0 check used when loading.
					UpdateUiToLocal(GET_UPDATE_PERSON_GENDER_INFO_RESULT, gender.equals("男") ? 1
							: 0);

				} else
					CommonIntentUtils.displayMsg("修改失败，请重试！");

				break;

			case GET_UPDATE_PERSON_BIRTH_INFO_RESULT:

				String birthinfo = (String) msg.obj;

				if ("success".equals(birthinfo)) {
					CommonIntentUtils.displayMsg("修改成功 ！");
					mLoginBirthdate.setText(birthdate);

					UpdateUiToLocal(GET_UPDATE_PERSON_BIRTH_INFO_RESULT, birthdate);

				} else
					CommonIntentUtils.displayMsg("修改失败，请重试！");

				break;

			case GET_UPDATE_PERSON_SIGN_INFO_RESULT:

				String signinfo = (String) msg.obj;

				if ("success".equals(signinfo)) {
					CommonIntentUtils.displayMsg("修改成功 ！");
					mLoginSign.setText(signature);
					UpdateUiToLocal(GET_UPDATE_PERSON_SIGN_INFO_RESULT, signature);

				} else
					CommonIntentUtils.displayMsg("修改失败，请重试！");

				break;

			case GET_UPDATE_PERSON_OCC_INFO_RESULT:

				String occinfo = (String) msg.obj;

				if ("success".equals(occinfo)) {
					CommonIntentUtils.displayMsg("修改成功 ！");

					mLoginOcc.setText(occ);

					// Looks up occ's position by reference. occ is normally taken directly from an
					// element of the dialog's array. If nothing matches, i ends equal to
					// occs.length and that value is stored.
					int i = 0;

					while (i < occs.length) {

						if (occ == occs[i]) {
							break;
						}

						i = i + 1;

					}

					UpdateUiToLocal(GET_UPDATE_PERSON_OCC_INFO_RESULT, i);
				} else
					CommonIntentUtils.displayMsg("修改失败，请重试！");

				break;

			case GET_UPDATE_UI_FROM_LOCAL:
				PersonInfo personUInfo = (PersonInfo) msg.obj;

				// Cached data arrives before any server data, because both messages come from the
				// same thread in that order.
				InitialUiFromLocal(personUInfo);

				break;

			}
		}

	}

	// 设置生日
	public void onSaveSelectedDate(String selectedDate) {
		// The picker returns dash-separated text. The server gets the same fields separated by
		// commas (Y-M-D becomes Y,M,D), and the loaders turn commas back into dashes for display.
		birthdate = selectedDate;

		doUpdateTask(type_user_birthdate, selectedDate.replace("-", ","));
	}

	// 从UI读取数据到本地数据库 Type 为修改列表的Show order 类型，后者为更改后要修改的值
	public void UpdateUiToLocal(final int type, final Object object) {
		// Fire-and-forget write keyed by the user's phone. Nothing is posted back, so a failed
		// write is not reported.
		new BgThread() {
			@Override
			public void doTask() {

				UserManager.updateUserTable(Config.getUserPhone(), type, object);

			}
		}.start();

	}

	/**
	 * Fills the views from the cached PersonInfo. getOcc must be a valid index into occs and
	 * getBirth must be non-null. Avatar and background are decoded from the local file paths in
	 * canvas and bg. decodeFile returns null for a missing or unreadable file, and the view then
	 * keeps its current image.
	 */
	public void InitialUiFromLocal(PersonInfo personInfo) {

		// 首先将短连接上传路径信息，以及下载路径信息，更新到config类
		Config.saveUpLoadPath(personInfo.getUploadPath());
		// The upload and download paths go into Config first, so later uploads and downloads use
		// the cached values even before the server answers.
		Config.saveDownLoad(personInfo.getFilePath());

		// 赋值用户名称，生日，性别，职务，签名
		mLoginName.setText(personInfo.getNick());
		mLoginBirthdate.setText(personInfo.getBirth().replace(",", "-"));
		occ = occs[personInfo.getOcc()];
		mLoginOcc.setText(occ);
		mLoginSign.setText(personInfo.getUserSign());

		String Showgender = null;

		if (personInfo.getSex() == 0) {
			Showgender = "女";
		} else {
			Showgender = "男";
		}
		mLoginGender.setText(Showgender);

		// 更新用户头像，从本地磁盘中读取图片
		Bitmap avatarbmp = BitmapFactory.decodeFile(personInfo.getCanvas());

		if (avatarbmp != null)
			mPersonLoginAvatar.setImageBitmap(avatarbmp);

		// 更新背景图片，从本地磁盘中读取图片
		Bitmap bgbmp = BitmapFactory.decodeFile(personInfo.getBg());

		if (bgbmp != null)
			mBgImage.setImageBitmap(bgbmp);
	}

	// 从网络获取数据，首先更新到UI，之后从UI异步写入数据到本地数据， 两个事件执行分隔开，降低耦合
	public void UpdateUiFromNetWork(final PersonInfo pio) {
		// 赋值用户名称，生日，性别，职务，签名
		mLoginName.setText(pio.getNick());
		mLoginBirthdate.setText(pio.getBirth().replace(",", "-"));

		occ = occs[pio.getOcc()];
		mLoginOcc.setText(occ);
		mLoginSign.setText(pio.getUserSign());

		// This local shadows the gender field, so the field used by the gender dialog keeps its
		// old value.
		String gender = null;

		if (pio.getSex() == 0) {
			gender = "女";
		} else {
			gender = "男";
		}
		mLoginGender.setText(gender);

		Config.saveUserName(pio.getNick());
		Config.saveUpLoadPath(pio.getUploadPath());
		Config.saveDownLoad(pio.getFilePath());
		Config.saveIs_Share("0");
		// 更新头像和背景图片

		if ("".equals(pio.getCanvas())) {
		} else {
			if (pio != null) {
				new BgThread() {
					@Override
					public void doTask() {
						final Bitmap bitmap = BitmapUtils.downLoadAvatarBitmap(
								pio.getCanvas(), "TYPE_AVATAR");
						Message msg = mHandler
								.obtainMessage(GET_AVATAR_DOWNLOAD_RESULT);
						msg.obj = bitmap;
						msg.sendToTarget();
						// Runs on the download thread right after posting the bitmap, recording
						// Config.getAvatarName() under the avatar column without waiting for the
						// view to update.
						UpdateUiToLocal(GET_UPDATE_PERSON_AVATAR_INFO_RESULT, Config.getAvatarName());

					}
				}.start();

			}
		}

		if ("".equals(pio.getBg())) {
		} else {
			if (pio != null) {

				new BgThread() {
					@Override
					public void doTask() {

						final Bitmap bitmap = BitmapUtils.downLoadAvatarBitmap(
								pio.getBg(), "TYPE_GB");
						Message msg = mHandler
								.obtainMessage(GET_BG_DOWNLOAD_RESULT);
						msg.obj = bitmap;
						msg.sendToTarget();
						UpdateUiToLocal(GET_UPDATE_PERSON_BG_INFO_RESULT, Config.getBgName());

					}

				}.start();

			}
		}

		// An empty background on the server clears the saved background name. The avatar has no
		// matching reset.
		if ("".equals(pio.getBg())) {
			Config.saveBgName("");
		}

		// 查询数据库中是否存在userID对应的数据，存在更新，不存在插入数据，这里进行异步处理
		new BgThread() {

			@Override
			public void doTask() {

				// isFirstUpdate was set before the network fetch started, so a first visit inserts
				// the fetched record and every later one updates it.
				if (isFirstUpdate) {
					UserManager.insertUserTable(pio);
					isFirstUpdate = false;
				} else {
					UserManager.updateUserTable(Config.getUserPhone(), pio);
				}

			}
		}.start();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Binds every view and click target before starting the load. occs must be assigned before
		// UpdatePersonInfoByNetWork, because the handler indexes occs as soon as a result arrives.
		View view = inflater.inflate(R.layout.fragment_person, container, false);

		mLayout_exit = (RelativeLayout) view.findViewById(R.id.layout_exit);
		mLayout_exit.setOnClickListener(this);

		mPersonLoginId = (TextView) view.findViewById(R.id.person_LoginId);
		// doUpdateTask later reads the userId back from this TextView, so it must keep holding the
		// phone number.
		mPersonLoginId.setText(Config.getUserPhone());

		mPersonLoginAvatar = (ImageView) view
				.findViewById(R.id.person_avatar_image);
		mPersonName = (LinearLayout) view.findViewById(R.id.layout_name);
		mPersonName.setOnClickListener(this);
		mLayout_avatar = (RelativeLayout) view.findViewById(R.id.layout_avatar);
		mLayout_avatar.setOnClickListener(this);
		mLayout_bg = (RelativeLayout) view.findViewById(R.id.layout_bg);
		mLayout_bg.setOnClickListener(this);
		mLoginName = (TextView) view.findViewById(R.id.login_name);
		mBgImage = (ImageView) view.findViewById(R.id.person_bg);
		view.findViewById(R.id.layout_gender).setOnClickListener(this);
		view.findViewById(R.id.layout_birthdate).setOnClickListener(this);
		view.findViewById(R.id.layout_occ).setOnClickListener(this);
		view.findViewById(R.id.layout_signature).setOnClickListener(this);
		mLoginOcc = (TextView) view.findViewById(R.id.login_occ);
		mLoginGender = (TextView) view.findViewById(R.id.login_gender);
		mLoginSign = (TextView) view.findViewById(R.id.login_signature);
		mLoginBirthdate = (TextView) view.findViewById(R.id.login_birthdate);

		occs = getResources().getStringArray(R.array.occ);
		UpdatePersonInfoByNetWork();

		// 初始化一个工具类，用于获取头像信息
		avatarUtils = new AvatarUtils(getActivity());

		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Image changes need the network up front. ImageType is fixed here and steers the crop and
		// upload results that come later.
		case R.id.layout_avatar:
			if (!CommonUtils.isNetworkConnected()) {
				CommonIntentUtils.displayMsg(getString(R.string.internet_message));
				break;
			}
			ImageType = "TYPE_AVATAR";
			showUpdateAvatarWindow(tempFile, true);
			break;
		case R.id.layout_bg:
			if (!CommonUtils.isNetworkConnected()) {
				CommonIntentUtils.displayMsg(getString(R.string.internet_message));
				break;
			}
			ImageType = "TYPE_GB";
			showUpdateAvatarWindow(bgFile, false);
			break;
		case R.id.layout_name:
			// The last argument is the character limit enforced by openSettingDialog: 15 for the
			// nickname and 50 for the signature.
			openSettingDialog(type_login_name, "修改昵称", mLoginName.getText()
					.toString(), 15);
			break;
		case R.id.layout_gender:
			showUpdateGenderWindow();
			break;
		case R.id.layout_birthdate:
			// Created once and reused. Its OnSaveListener routes the chosen date to
			// onSaveSelectedDate.
			if (dialogBuilder == null) {
				dialogBuilder = DateTimeSelectorDialogBuilder
						.getInstance(getActivity());
				dialogBuilder.setOnSaveListener(this);
			}
			dialogBuilder.show();
			break;
		case R.id.layout_occ:

			// Takes the displayed occupation to preselect it. With occs [A, B, C], a displayed "B"
			// gives checkedIndex 1. A displayed "X" replaces occs with [X, A, B, C] and leaves
			// checkedIndex at 0.
			occ = mLoginOcc.getText().toString().trim();
			List<String> list = new ArrayList<String>(Arrays.asList(occs));
			int checkedIndex = 0;

			if (!TextUtils.isEmpty(occ)) {
				if (!list.contains(occ)) {
					list.add(0, occ);
					occs = list.toArray(new String[list.size()]);
				} else {
					for (int i = 0; i < occs.length; i++) {
						if (occ.equals(occs[i])) {
							checkedIndex = i;
							break;
						}
					}
				}
			}
			UIUtils.showSingleDialog(getActivity(), "修改职位", occs, checkedIndex,
					new SettingClickListener(occs));
			break;
		case R.id.layout_signature:
			openSettingDialog(type_user_sign, "修改签名", mLoginSign.getText()
					.toString().trim(), 50);
			break;
		case R.id.layout_exit:
			// Clears the login flag before opening the login screen, so the next launch does not
			// treat the user as signed in.
			Config.saveUserInfoBooleanValue("is_user_login", false);
			IntentUtils.intoLoginActivity(getActivity());
			break;
		}
	}

	/**
	 * Keeps the exact array shown in the dialog, so which is a position in it. That position is
	 * sent as text, for example which 2 becomes "2".
	 */
	class SettingClickListener implements DialogInterface.OnClickListener {

		String array[];

		public SettingClickListener(String array[]) {
			this.array = array;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			occ = array[which];

			doUpdateTask(type_user_occ, "" + which);
		}
	}

	// 弹出上传图片对话框
	public void showUpdateAvatarWindow(File tempFile, boolean needCrop) {
		// Item 0 of R.array.send_image_oper opens the camera and any other item opens the album.
		// Both end in onActivityResult.
		CompatUtils.getCompatDialogBuilder(getActivity())
				.setItems(R.array.send_image_oper,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									startCamera();
								} else {
									startAlbums();
								}
							}
						}).create().show();
	}

	// 判断网络，通过网络获取UI数据
	public void UpdatePersonInfoByNetWork() {
		// Loads the cache first, then the server copy if online. Both results go to mHandler in
		// that order, so server data overwrites cached data on screen. Any exception is printed
		// and nothing further is posted.
		new BgThread() {

			@Override
			public void doTask() {

				try {
					String userPhone = Config.getUserPhone();

					PersonInfo pio = UserManager
							.queryUserInfoByUserPhone(userPhone);

					if (pio == null) {
						isFirstUpdate = true;
					} else {

						isFirstUpdate = false;
						Message ms = mHandler
								.obtainMessage(GET_UPDATE_UI_FROM_LOCAL);
						ms.obj = pio;
						ms.sendToTarget();
					}

					if (CommonUtils.isNetworkConnected()) {
						PersonInfo personInfo = ContactsService
								.getPersonInfo(userPhone);

						if (personInfo != null) {
							Message message = mHandler
									.obtainMessage(GET_PERSON_INFO_RESULT);
							message.obj = personInfo;
							message.sendToTarget();
						} else {
							Message message = mHandler
									.obtainMessage(GET_FAIL_INFO_RESULT);
							message.sendToTarget();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 修改性别
	public void showUpdateGenderWindow() {
		// Item 0 means "男" and is sent as "1", any other item "女" as "0". The field is set first
		// so the handler can display it on success.
		CompatUtils.getCompatDialogBuilder(getActivity())
				.setItems(R.array.user_gender,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									gender = "男";
									doUpdateTask(type_user_gender, "1");
								} else {
									gender = "女";
									doUpdateTask(type_user_gender, "0");
								}
							}
						}).create().show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Codes 0 and 1 send the album or camera image to
		// startPhotoZoom, and 2 takes the crop result. Codes 205/201 crop into tempFile and
		// 207/199 into bgFile through CommonIntentUtils, with a 1:1 ratio and a size_46dp square.
		if (resultCode == getActivity().RESULT_OK) {
			Uri uri = null;
			int aspectX = 1;
			int aspectY = 1;
			int size = getResources().getDimensionPixelSize(R.dimen.size_46dp);

			switch (requestCode) {
			// 相册获取头像图片
			case 0:

				startPhotoZoom(data.getData());
				break;

			// 拍照获取头像图片,将图片存储在本地

			case 1:
				// The camera wrote to this fixed file in startCamera. Both places must use the
				// same folder and name.
				if (SDCardUtils.isExitsSdcard()) {
					File file = new File(Folders.getAppImageFolder(),
							"head_Portraits.jpg");
					Uri photoUri = Uri.fromFile(file);
					startPhotoZoom(photoUri);
				} else {
					ToastUtil.showToast(getActivity(), "没有内存卡！");
				}

				break;
			// 将图片在界面上显示，并上传至服务器。
			case 2:
				if (data != null)

				{
					getImageToView(data);
				}
				break;
			// 裁剪本地背景图片
			case 207:
				if (bgFile == null) {
					CommonIntentUtils.displayMsg("操作错误!");
				} else {
					String imagePath = bgFile.getAbsolutePath();

					if (imagePath == null) {
						CommonIntentUtils.displayMsg("kong");
					} else {
						imageUri = Uri.fromFile(bgFile);
						CommonIntentUtils.cropBgImageUri(PersonFragment.this,
								imageUri, bgFile, aspectX, aspectY, size, size);
					}
				}

				break;

			// 相册获取背景图片
			case 199:
				if (data != null && data.getData() != null) {
					uri = data.getData();

					CommonIntentUtils.cropBgImageUri(PersonFragment.this, uri,
							bgFile, aspectX, aspectY, size, size);
				}
				break;

			case 205:

				if (tempFile == null) {
					CommonIntentUtils.displayMsg("操作错误！");

				} else {
					uri = Uri.fromFile(tempFile);
					CommonIntentUtils.cropImageUri(PersonFragment.this, uri,
							tempFile, aspectX, aspectY, size, size);
				}
				break;

			case 201:

				if (data != null && data.getData() != null) {
					uri = data.getData();
					CommonIntentUtils.cropImageUri(PersonFragment.this, uri,
							tempFile, aspectX, aspectY, size, size);
				}
				break;
			}

		}
	}

	// 启动相机
	public void startCamera() {
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning it,
		// and request code 1 picks it up from the same path.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		File file = new File(Folders.getAppImageFolder(), "head_Portraits.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 1);
	}

	// 启动相册
	public void startAlbums() {
		// 调用相册
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 0);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1, 320x320 result. return-data makes it return the
		// bitmap in the extras under "data", which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的View可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Gives each crop a new file name from the current millisecond time, shows the bitmap at once,
	 * saves it and uploads it. An OutOfMemoryError during save or upload becomes a toast, while an
	 * IOException is only printed.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {

			String fileName = System.currentTimeMillis() + ".jpg";

			if ("TYPE_AVATAR".equals(ImageType)) {
				Avatarbmp = extras.getParcelable("data");
				tempFile = new File(Folders.getAppImageFolder(), fileName);
				mPersonLoginAvatar.setImageBitmap(Avatarbmp);
				try {
					MBitmapUtils.saveBitmap(Avatarbmp, tempFile);
					UploadPhoto(tempFile);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError error) {
					ToastUtil.showToast(this.getActivity(), "加载失败，请稍后重试");
				}
			} else {
				Bgbmp = extras.getParcelable("data");
				bgFile = new File(Folders.getAppImageFolder(), fileName);
				mBgImage.setImageBitmap(Bgbmp);
				try {
					MBitmapUtils.saveBitmap(Bgbmp, bgFile);
					UploadPhoto(bgFile);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError error) {
					ToastUtil.showToast(this.getActivity(), "加载失败，请稍后重试");
				}
			}
		}

	}

	// 上传图片
	private void UploadPhoto(File file) {

		// Sends a multipart body with userId, p=1 and the file under its own name. A successful
		// reply is parsed into an AvatarInfo, and the ImageType current at reply time picks the
		// avatar or background result code.
		if (!CommonUtils.isNetworkConnected())
			CommonIntentUtils.displayMsg(getString(R.string.internet_message));
		else {
			UploadFileDao fileDao = new UploadFileDao();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", Config.getUserPhone());
			params.addBodyParameter("p", "1");
			params.addBodyParameter(file.getName(), file);

			fileDao.sendFile(params,
					"http://203.0.113.10:8085/itver/user/upload",
					new UploadFileDao.DaoResultObject() {

						@Override
						public void onSuccess(String content) {

							try {

								if ("TYPE_AVATAR".equals(ImageType)) {

									JSONObject jsonObject = new JSONObject(
											content);
									AvatarInfo partAvatar = new AvatarInfo();
									partAvatar.setName(jsonObject
											.optString("name"));
									partAvatar.setState(jsonObject
											.optString("state"));
									partAvatar
											.setUrl(jsonObject
													.optString("url", ""));
									partAvatar.setType(jsonObject
											.optString("type"));
									partAvatar.setOriginalName(jsonObject
											.optString("originalName"));
									partAvatar.setSize(jsonObject
											.optInt("size"));

									Message msg = mHandler
											.obtainMessage(GET_AVATAR_INFO_RESULT);
									msg.obj = partAvatar;
									msg.sendToTarget();
								} else {
									JSONObject jsonObject = new JSONObject(
											content);
									AvatarInfo partAvatar = new AvatarInfo();
									partAvatar.setName(jsonObject
											.optString("name"));
									partAvatar.setState(jsonObject
											.optString("state"));
									partAvatar
											.setUrl(jsonObject
													.optString("url", ""));
									partAvatar.setType(jsonObject
											.optString("type"));
									partAvatar.setOriginalName(jsonObject
											.optString("originalName"));
									partAvatar.setSize(jsonObject
											.optInt("size"));

									Message msg = mHandler
											.obtainMessage(GET_BG_INFO_RESULT);
									msg.obj = partAvatar;
									msg.sendToTarget();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								CommonIntentUtils.displayMsg("上传失败！");
							}
						}

						@Override
						public void onFailure(String msg) {

							// Transport failure only toasts. No message is posted, so no profile
							// field changes.
							CommonIntentUtils.displayMsg("更新失败！");
						}
					});
		}

	}

	/**
	 * Alternative upload through ContactsService.setUpLoadAvatar, using the file's name as both
	 * field and file name with type image/jpeg. It posts the same result codes as UploadPhoto.
	 * Exceptions are printed without a message, and an ImageType of neither value starts nothing.
	 */
	public void upLoadPicture(final File targetFile) {

		if (!CommonUtils.isNetworkConnected()) {
			IntentUtils.displayMsg(getString(R.string.internet_message));
		} else {
			try {
				if ("TYPE_AVATAR".equals(ImageType)) {
					new BgThread() {
						@Override
						public void doTask() {
							FormFile upfile = new FormFile(
									targetFile.getName(), targetFile,
									targetFile.getName(), "image/jpeg");
							try {
								AvatarInfo partAvatar = ContactsService
										.setUpLoadAvatar(upfile);
								Message msg = mHandler
										.obtainMessage(GET_AVATAR_INFO_RESULT);
								msg.obj = partAvatar;
								msg.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else if ("TYPE_GB".equals(ImageType)) {
					new BgThread() {
						@Override
						public void doTask() {
							FormFile upfile = new FormFile(
									targetFile.getName(), targetFile,
									targetFile.getName(), "image/jpeg");
							try {
								AvatarInfo partAvatar = ContactsService
										.setUpLoadAvatar(upfile);
								Message msg = mHandler
										.obtainMessage(GET_BG_INFO_RESULT);
								msg.obj = partAvatar;
								msg.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens a bottom-anchored edit dialog for one text field. The text is capped at words
	 * characters, the save button is disabled while the text is empty, and on save the raw text
	 * goes to doUpdateTask with modifyType.
	 */
	public void openSettingDialog(final int modifyType, String title,
			final String oriValue, final int words) {
		final Dialog dialog = new Dialog(getActivity(), R.style.no_frame_dialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_info_update, null);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		final EditText content_editText = (EditText) view
				.findViewById(R.id.content_editText);
		final TextView leave_textView = (TextView) view
				.findViewById(R.id.leave_textView);
		final Button save_button = (Button) view.findViewById(R.id.btn_right);
		String initialValue = oriValue;
		// An over-long starting value is trimmed and cut to its first words characters. For
		// example, 20 characters with a limit of 15 leaves 15.
		if (initialValue.length() > words) {
			initialValue = initialValue.trim().substring(0, words);
		}
		content_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = content_editText.getText();
				int len = editable.length();

				// Cuts excess input and keeps the caret inside the new text. With a limit of 15, a
				// paste that makes 18 characters with the caret at 18 leaves 15 characters and the
				// caret at 15. The setText call re-enters this method with exactly 15, so the cut
				// happens only once.
				if (len > words) {
					CommonIntentUtils.displayMsg("超过最大" + words + "个字!");
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, words);
					content_editText.setText(newStr);
					editable = content_editText.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s)) {
					// 当为空的时候，保存按钮不可用
					save_button.setEnabled(false);
				} else {
					save_button.setEnabled(true);
				}

				// The counter is updated only within the limit. For example, 12 characters with a
				// limit of 15 shows 3 remaining.
				if (words > 0 && s.length() <= words) {
					leave_textView.setText("还可以输入" + (words - s.length())
							+ "个字");
				}
			}
		});

		titleView.setText(title);
		// Setting the text fires the watcher, so the save button state and the counter already
		// match the starting value when the dialog opens.
		content_editText.setText(initialValue);
		if (initialValue != null) {
			content_editText.setSelection(initialValue.length());
		}

		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The text is sent as typed, without trimming.
				doUpdateTask(modifyType, content_editText.getText().toString());
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the release of the back key is consumed, and it dismisses the dialog. Every
				// other event, including the back key's press, returns false and goes to default
				// handling.
				boolean flag = true;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
				} else {
					flag = false;
				}
				return flag;
			}
		});

		dialog.setContentView(view);
		Window w = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		w.setGravity(Gravity.BOTTOM);

		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Clearing these flags lets the EditText take focus and the soft keyboard.
		// SOFT_INPUT_STATE_VISIBLE then opens the keyboard when the dialog appears.
		w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();
	}

	/**
	 * Builds a form with userId, taken from the login ID view, and param, a one-key JSON string
	 * with the URL-encoded value. The reply string is posted under the matching GET_ code. If the
	 * network is down, only a toast appears. An exception is printed and posts nothing, so the
	 * user sees no result.
	 */
	public void doUpdateTask(final int modifyType, final String value) {
		if (!CommonUtils.isNetworkConnected()) {
			CommonIntentUtils.displayMsg(getString(R.string.internet_message));
		} else {
			new BgThread() {
				@Override
				public void doTask() {
					HashMap<String, String> valueMap = new HashMap<String, String>();

					switch (modifyType) {

					// 更改用户名

					case type_login_name:
						// Saved before the server answers, so Config keeps the new name even when
						// the reply is not "success".
						Config.saveUserName(value);
						valueMap.put("userId", mPersonLoginId.getText()
								.toString());
						valueMap.put("param", "{\"nick\":\""
								+ StringUtils.encodeURL(value) + "\"}");
						try {
							String showinfo = ContactsService
									.getUpdatePersonResultInfo(valueMap);

							Message msg = mHandler
									.obtainMessage(GET_UPDATE_PERSON_NICK_INFO_RESULT);
							msg.obj = showinfo;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;

					// 更改头像图片

					case type_user_avatar:
						valueMap.put("userId", mPersonLoginId.getText()
								.toString());
						valueMap.put("param", "{\"canvas\":\""
								+ StringUtils.encodeURL(value) + "\"}");

						try {
							String showinfo = ContactsService
									.getUpdatePersonResultInfo(valueMap);

							Message msg = mHandler
									.obtainMessage(GET_UPDATE_PERSON_AVATAR_INFO_RESULT);
							msg.obj = showinfo;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;

					// 更改背景图片
					case type_user_bg:
						valueMap.put("userId", mPersonLoginId.getText()
								.toString());
						valueMap.put("param", "{\"bg\":\""
								+ StringUtils.encodeURL(value) + "\"}");

						try {
							String showinfo = ContactsService
									.getUpdatePersonResultInfo(valueMap);

							Message msg = mHandler
									.obtainMessage(GET_UPDATE_PERSON_BG_INFO_RESULT);
							msg.obj = showinfo;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					// 更改职位

					case type_user_occ:
						valueMap.put("userId", mPersonLoginId.getText()
								.toString());
						// Not URL-encoded: the value is the numeric index string built by
						// SettingClickListener.
						valueMap.put("param", "{\"occ\":\"" + value + "\"}");

						try {
							String showinfo = ContactsService
									.getUpdatePersonResultInfo(valueMap);

							Message msg = mHandler
									.obtainMessage(GET_UPDATE_PERSON_OCC_INFO_RESULT);
							msg.obj = showinfo;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;

					case type_user_sign:
						// Written on this background thread. The handler reads it back only after
						// a "success" reply.
						signature = value;
						valueMap.put("userId", mPersonLoginId.getText()
								.toString());
						valueMap.put("param", "{\"signature\":\""
								+ StringUtils.encodeURL(value) + "\"}");

						try {
							String showinfo = ContactsService
									.getUpdatePersonResultInfo(valueMap);

							Message msg = mHandler
									.obtainMessage(GET_UPDATE_PERSON_SIGN_INFO_RESULT);
							msg.obj = showinfo;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;

					case type_user_gender:

						valueMap.put("userId", mPersonLoginId.getText()
								.toString());
						valueMap.put("param", "{\"gender\":\""
								+ StringUtils.encodeURL(value) + "\"}");

						try {
							String showinfo = ContactsService
									.getUpdatePersonResultInfo(valueMap);

							Message msg = mHandler
									.obtainMessage(GET_UPDATE_PERSON_GENDER_INFO_RESULT);
							msg.obj = showinfo;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;

					case type_user_birthdate:
						valueMap.put("userId", mPersonLoginId.getText()
								.toString());
						valueMap.put("param", "{\"birthDate\":\""
								+ StringUtils.encodeURL(value) + "\"}");

						try {
							String showinfo = ContactsService
									.getUpdatePersonResultInfo(valueMap);

							Message msg = mHandler
									.obtainMessage(GET_UPDATE_PERSON_BIRTH_INFO_RESULT);
							msg.obj = showinfo;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;

					}

				}
			}.start();
		}
	}

	/**
	 * 功能：按比例缩放位图，使较短边等于设置大小
	 * 
	 * @param targetFile
	 *            - 目标图片文件
	 * @param newWidth
	 *            - 图片宽度
	 * @param newHieght
	 *            - 图片高度
	 */
	public Bitmap zoomBitmap(File targetFile, int newWidth, int newHieght) {
		// Scales so the shorter side equals the target. For 800x600 with newHieght 300, width is
		// at least height, so the result is 400x300 and both scale factors are 0.5. For 600x800
		// with newWidth 300, the result is 300x400. Integer division truncates any fraction of a
		// pixel.
		Bitmap bitmapOrg = ImageUtils.readImageFromFile(targetFile);
		int width = bitmapOrg.getWidth();
		int hieght = bitmapOrg.getHeight();
		int scaleWidth;
		int scaleHieght;
		if (width >= hieght) {
			scaleWidth = newHieght * width / hieght;
			scaleHieght = newHieght;
		} else {
			scaleWidth = newWidth;
			scaleHieght = newWidth * hieght / width;
		}
		float scaleX = (float) scaleWidth / width;
		float scaleY = (float) scaleHieght / hieght;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
				hieght, matrix, true);
		return resizedBitmap;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These lifecycle overrides only call super and log under the tag "KK".
		Log.i("KK", "system has kill this fragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("KK", "system has kill this view");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("KK", "system has pause this fragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("KK", "system has stop this fragment");
	}

	// 将状态保存到 arguments 中
	private void saveStateToArguments() {
		// Stores the bundle from saveState in the fragment's arguments under a fixed key. If there
		// is no arguments Bundle, the exception is caught and nothing is stored.
		savedState = saveState();
		if (savedState != null) {
			try {
				Bundle b = getArguments();
				b.putBundle("internalSavedViewState8954201239547", savedState);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	private String restoreStateFromArguments() {
		// Reads the bundle from the same fixed key that saveStateToArguments writes.
		// getArguments() is called without a check here, so an arguments Bundle must exist.
		savedState = getArguments().getBundle(
				"internalSavedViewState8954201239547");
		if (savedState != null)
			return restoreState();
		else
			return null;
	}

	private Bundle saveState() {
		Bundle state = new Bundle();
		// Stores a fixed string literal under "avatarPath". restoreState reads back the same key.
		state.putString("avatarPath", "wodelaoda");
		return state;

	}

	private String restoreState() {
		// Returns null when no saved bundle was found, otherwise the "avatarPath" string.
		if (savedState != null) {
			return savedState.getString("avatarPath");

		} else
			return null;

	}

}

/*
 * Lets the user write a trial report, attach one photo from the camera or the gallery, and submit
 * both in two requests. The head's right button calls requestReportData, whose reply reaches
 * inflateContentViews as an ApplyDetailBean. When that reply succeeds and path names an image,
 * uploadImageToServer sends the file, and its reply comes back as an Integer status.
 * onActivityResult fills path: getimage downsamples the chosen picture, compressImage reduces its
 * quality, and the image is turned upright from its EXIF tag, written as JPEG at quality 80 and
 * shown in report_iv_one. The fields path and isBm carry the image between these steps.
 */
package com.tormetra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.bean.ApplyDetailBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.ApplyDetailParser;
import com.tormetra.parse.ApplyUPloadParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/*
 * 填写试用报告
 */
public class FillInApplyReportActivity extends BaseActivity {
	Drawable drawable;
	private EditText report_et;
	private ImageView report_iv_one;
	private TextView report_iv_two;
	private LinearLayout report_llyt_img;
	private TextView tv_head_left, tv_head_title, tv_head_right;
	private String id;
	private AlertDialog.Builder adb;
	private int imgFlag = -1;
	private int position = -1;
	private String str;
	/**
	 * Order matters: onClickClient maps item 0 to the camera and any other index to the gallery.
	 */
	private String[] choiceArray = { "相机", "相册" };
	/**
	 * Null or blank means no picture. Only onActivityResult sets it, to the file that will be
	 * uploaded, and it is read when the report reply arrives.
	 */
	private String path;
	/**
	 * Holds the last JPEG bytes produced by compressImage; UploadImage streams from it.
	 */
	private ByteArrayInputStream isBm;
	private String filename;
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	private int type = -1;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
		mIsTop = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		// id ends up null when the extra is missing or empty: a missing key gives null, which
		// passes this check and is assigned, while "" fails the check and leaves the field
		// untouched.
		if (!"".equals(getIntent().getStringExtra("id"))) {
			id = getIntent().getStringExtra("id");
		}
	}

	@Override
	protected View createHead() {
		RelativeLayout appreport_head = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.app_head, null);

		tv_head_left = (TextView) appreport_head
				.findViewById(R.id.tv_head_left);
		View ll_head_left = appreport_head
				.findViewById(R.id.ll_head_left);
		// The listener is on the whole left container, so onClickClient matches it by
		// R.id.ll_head_left rather than by tv_head_left.
		ll_head_left.setOnClickListener(this);
		tv_head_left.setVisibility(View.VISIBLE);

		tv_head_title = (TextView) appreport_head.findViewById(R.id.title);
		tv_head_title.setText("试用报告");

		tv_head_right = (TextView) appreport_head
				.findViewById(R.id.tv_head_right);
		tv_head_right.setVisibility(View.VISIBLE);
		// The right head text acts as the submit button; onClickClient routes it to
		// requestReportData.
		tv_head_right.setOnClickListener(this);
		return appreport_head;
	}

	@Override
	protected View createScrollBody() {
		RelativeLayout applyreport_body = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.fillinapplyreport_body, null);

		report_et = (EditText) applyreport_body.findViewById(R.id.report_et);

		report_iv_one = (ImageView) applyreport_body
				.findViewById(R.id.report_iv_one);
		report_iv_one.setOnClickListener(this);

		return applyreport_body;
	}

	@Override
	protected void onClickClient(View v) {
		// Three independent ifs, each comparing view ids, so one click is checked against all of
		// them.
		if (report_iv_one.getId() == v.getId()) {
			adb = new AlertDialog.Builder(this);
			adb.setTitle("请选择");
			adb.setItems(choiceArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						AddCamera();// 相机
					} else {// 相册
						AddImage();
					}
				}
			});
			adb.show();
		}

		if (R.id.ll_head_left == v.getId()) {
			finish();
		}

		if (tv_head_right.getId() == v.getId()) {
			// 报告内容上传
			requestReportData();
		}
	}

	@Override
	public void inflateContentViews(Object obj) {
		// Two kinds of reply arrive here: the report submission as an ApplyDetailBean, and
		// anything else is read as the image upload status, an Integer where 0 means success.
		if (obj instanceof ApplyDetailBean) {
			ApplyDetailBean applyDetailBean = (ApplyDetailBean) obj;
			if (applyDetailBean.resultcode == 0) {
				// With no picture the report is complete. Otherwise the screen stays open and the
				// image upload runs as a second request, whose reply finishes the activity.
				if (path == null || "".equals(path.trim())) {
					Toast.makeText(this, "试用报告提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					uploadImageToServer();
				}
			} else {
				Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
			}

		} else if (((Integer) obj).intValue() == 0) {
			Toast.makeText(this, "试用报告提交成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT).show();
		}
		// The base handler runs after every branch, even after finish().
		super.inflateContentViews(obj);
	}

	/*
	 * 从相册中添加图片
	 */
	private void AddImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 2 selects the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	/*
	 * 拍照添加图片
	 */
	private void AddCamera() {
		// The camera writes to a file on external storage, so the card must be mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请检查sd卡是否可用", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is fixed, so each capture overwrites the previous one, and
			// onActivityResult reads this same file back instead of using the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), "image.jpg")));
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:" + requestCode + "----resultCode:"
				+ resultCode);

		// Camera reply: the full-size photo is reloaded from the fixed file, shrunk and rotated,
		// then written back over that same file, so path names the reduced upright JPEG that will
		// be uploaded.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			filename = Environment.getExternalStorageDirectory()
					+ "/image.jpg";
			path = filename;
			Bitmap bitmap = getimage(path);
			// The EXIF angle must be read before the file is overwritten below, because the
			// re-encoded JPEG is written from a Bitmap and keeps no orientation tag.
			int degree = readPictureDegree(path);
			Bitmap new_bitmap = rotaingImageView(degree, bitmap);
			try {
				FileOutputStream b = new FileOutputStream(path);
				new_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, b);// 把数据写入文件
				b.flush();
				b.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			report_iv_one.setImageBitmap(new_bitmap);

		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) { // 选取相册
			// A cancelled pick, or one without a Uri, changes nothing.
			if (null != data && null != data.getData()) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询多媒体数据库
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				// 获得图片路径所在列的索引值
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				// An answer without a row or without a path names no file to read: it is ignored,
				// and the photo chosen before, if any, stays.
				if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
					return;
				}
				// 最后根据索引值获取图片路径 这是path 就是用户选择的图片的真实路径
				path = cursor.getString(column_index);
				System.out.println(" 图片真实路径是path:" + path);

				Bitmap bitmap = getimage(path);
				// Rotation comes from the user's original file, since the cache copy written below
				// carries no EXIF data.
				int degree = readPictureDegree(path);
				Bitmap new_bitmap = rotaingImageView(degree, bitmap);
				// The scaled copy goes to the app's own file, which is the one uploaded; the
				// user's picked photo stays as it is.
				path = new File(getCacheDir(), "image.jpg").getPath();
				File file = new File(path);
				FileOutputStream fos = null;
				try {
					// If the cache file cannot be opened, fos stays null and the flush and close
					// below are skipped.
					fos = new FileOutputStream(file);
					new_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (fos != null) {
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				report_iv_one.setImageBitmap(new_bitmap);
			}
		}
	}

	/**
	 * 获得width不大于480,height不大于800得缩略图
	 * 
	 * @param srcPath
	 * @return
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		int be = 1;// be=1表示不缩放
		// Worked cases: a 3264x2448 landscape photo gives be = (int)(3264/480) = 6; a 1080x1920
		// portrait gives (int)(1920/800) = 2. A square image matches neither branch and stays at 1
		// whatever its size.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

		Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap1);// 压缩好比例大小后再进行质量压缩

	}

	/**
	 * Re-encodes the bitmap as JPEG, lowering quality in steps of 10 until the data is at most 100
	 * KB by integer division, then decodes those bytes back into a new Bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// Because the test is length/1024, looping stops once the data is under 101*1024 bytes.
		// The first pass repeats quality 100 because options is lowered only after compressing,
		// giving 100, 100, 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即让下一个指向从头开始写
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}

		// The final bytes stay in the isBm field. The Bitmap decoded from them carries the quality
		// loss, and onActivityResult re-encodes it once more at quality 80.
		isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		baos.toByteArray();

		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 报告内容提交
	 */
	private void requestReportData() {
		// Fields sent as a GET request. id may be null (see process) and content is trimmed. The
		// reply is parsed by ApplyDetailParser and returns through inflateContentViews.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("Action", "productTrial");
		dataMap.put("cmd", "trial_report");
		dataMap.put("id", id);
		dataMap.put("user_id", UserBean.getInstance()
				.getUser_id());
		dataMap.put("content", report_et.getText().toString()
				.trim());

		// A new task is built for each call and replaces whatever mRequestTask held.
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				ApplyDetailParser.class, dataMap);

	}

	/**
	 * 图片上传
	 */
	private void uploadImageToServer() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("Action", "productTrial");
		dataMap.put("cmd", "uploadImage");
		dataMap.put("id", id);
		dataMap.put("user_id", UserBean.getInstance()
				.getUser_id());
		// The image value is the local file path, sent with the multipart request type. The reply,
		// parsed by ApplyUPloadParser, returns through inflateContentViews.
		dataMap.put("image", path);
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_MULTIPART,
				ApplyUPloadParser.class, dataMap);
	}

	/**
	 * android上传文件到服务器
	 */
	private void UploadImage() {
		// Builds a multipart POST by hand: first the form fields from addFormField, then the bytes
		// in isBm, then the closing boundary. The reply body is read and shown in a long toast.
		// Any exception, including the RuntimeException from addFormField, ends in a failure
		// toast.
		try {
			URL url = new URL("http://203.0.113.10:8080/api/channel");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			// The Client-Agent and IMEI headers come from getClientAgent and
			// readTelephoneSerialNum.
			conn.setRequestProperty("Client-Agent", getClientAgent(this));
			conn.setRequestProperty("IMEI", readTelephoneSerialNum(this));
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			Map<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("Action", "productTrial");
			hashmap.put("cmd", "uploadImage");
			hashmap.put("user_id", UserBean.getInstance()
					.getUser_id());
			hashmap.put("id", id);

			conn.connect();

			addFormField(hashmap, dos);

			byte[] b = new byte[1024];
			int len;
			while ((len = isBm.read(b)) != -1) {
				dos.write(b, 0, len);
			}
			// A line end closes the file part, then the boundary with trailing hyphens closes the
			// body.
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			isBm.close();
			dos.flush();

			InputStream is = conn.getInputStream();

			StringBuffer b1 = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				b1.append((char) ch);
			}

			is.close();
			dos.close();
			conn.disconnect();

			Toast.makeText(FillInApplyReportActivity.this, b1.toString(),
					Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(FillInApplyReportActivity.this, "图片上传失败！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 拼接客户端标识：机型/系统/版本号/屏幕尺寸/应用版本
	 * 
	 * @param con
	 * 
	 * @return
	 */
	private static String getClientAgent(Context con) {

		// Resulting shape: MODEL/android/RELEASE/1080*1920/1.0, with the app version fixed at 1.0.
		String agent = Build.MODEL + "/" + "android" + "/"
				+ android.os.Build.VERSION.RELEASE + "/" + getShowSize(con)
				+ "/" + "1.0";

		return agent;

	}

	/**
	 * 
	 * 获取显示尺寸
	 * 
	 * @param con
	 * 
	 * @return
	 */
	private static String getShowSize(Context con) {

		// Casts the Context to Activity, so callers must pass an Activity. Returns width*height of
		// the default display.
		String showSize = ((Activity) con).getWindowManager()
				.getDefaultDisplay().getWidth()
				+ "*"
				+ ((Activity) con).getWindowManager().getDefaultDisplay()
						.getHeight();

		return showSize;

	}

	/**
	 * 读取手机序列号
	 * 
	 * @param con
	 * @return
	 */
	private static String readTelephoneSerialNum(Context con) {

		TelephonyManager tm = null;
		try {
			tm = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
		}

		// The result stays an empty string when the telephony service cannot be obtained;
		// otherwise whatever getDeviceId returns is passed through.
		String result = "";
		if (tm != null) {
			result = tm.getDeviceId();
		}
		return result;
	}

	/**
	 * Multipart delimiter pieces shared by addFormField and UploadImage.
	 */
	String twoHyphens;
	String boundary;
	String lineEnd;

	/**
	 * 封装请求体信息
	 * 
	 * @param params
	 * @param output
	 */
	private void addFormField(Map<String, String> params,
			DataOutputStream output) {
		// Each entry becomes four lines: boundary, name="key", a blank line, then the value. A map
		// with two fields therefore writes eight lines, in the map's iteration order.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(twoHyphens + boundary + lineEnd);
			sb.append("name=\"" + entry.getKey() + "\"" + lineEnd);
			sb.append(lineEnd);
			sb.append(entry.getValue() + lineEnd);
		}
		try {
			output.writeBytes(sb.toString());
		} catch (IOException e) {
			// Write failures are rethrown unchecked, so UploadImage's catch-all reports them.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	public int readPictureDegree(String path) {
		// Stays 0 when the tag is missing, when it holds any other orientation value such as a
		// mirrored one, or when the file cannot be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/*
	 * 旋转图片
	 * 
	 * @param angle
	 * 
	 * @param bitmap
	 * 
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// For 90 or 270 degrees the new bitmap has its width and height swapped. The filter flag
		// smooths the resampled pixels.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
}

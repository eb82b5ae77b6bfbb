/*
 * Builds and sends WeChat share requests for an image file, a fixed text, or a web page link. Each
 * share method first creates and registers a new static api through regToWx, which needs
 * AppActivity.Get() to return the running activity. WXEntryActivity later reads that same api
 * field to route results. Image shares read a file from a ddz folder on external storage, attach a
 * 120-pixel thumbnail, and set MIConst.isShare once the request is sent. Results come back later
 * in WXEntryActivity.onResp, not as return values.
 */
package com.jalratix.mi.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;

/**
* 微信Api分享操作类
*/
public class WXShare {
	
	//app注册id
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * This field is replaced on every share call and stays null until the first regToWx.
	 * WXEntryActivity checks it for null before it dispatches.
	 */
	public static IWXAPI api;
	//缩略图尺寸
    private static final int THUMB_SIZE = 120;
    
    public static void CreateAPI() {
   	 regToWx();
    }
    /**
	 * 注册微信api
	 * */
	public static void regToWx() {
		Log.v("com.jalratix.mi", "注册微信微信api");
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(AppActivity.Get(), APP_ID, true);
		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
		Log.v("com.jalratix.mi", api.toString());
	}
	    
   /**
	 * 微信分享图片
	 * */

	public static void ImageShare(String filename, String sendType) {
		// If either argument is null, the method returns with no toast and no log.
		if (filename != null && sendType != null) {
			try {
				CreateAPI();
				// 检查是否安装了微信
				if (!api.isWXAppInstalled()) {
					// The toast is posted through runOnUiThread, so it shows whatever thread calls
					// ImageShare.
					AppActivity.Get().runOnUiThread(new Runnable() {
					public void run() {
					Toast.makeText(AppActivity.Get(), "您还未安装微信客户端",
					Toast.LENGTH_SHORT).show();
					}
					});

					} else {
					Log.v("com.jalratix.mi", "进入微信分享");
					// filename图片name
					File filedir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "ddz");
					// Once the folder exists, a file that is still missing falls through to the
					// "not saved" toast below.
					if (!filedir.exists())
					filedir.mkdirs();
					String imgPath = filedir.getAbsolutePath() + File.separator
					+ filename;
					File imgFile = new File(imgPath);
					// filename为截图保存到手机路径里的文件名称
					if (imgFile != null && imgFile.exists()) {
// 初始化一个 WXImageObject对象
						WXImageObject imgObj = new WXImageObject();
// 设置图片路径
						imgObj.setImagePath(imgPath);
// 初始化 WXMediaMessage 对象
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
	                     // 压缩图片为缩略图
						Bitmap bmp = BitmapFactory.decodeFile(imgPath);
						// Both sides are forced to THUMB_SIZE, so the aspect ratio is not kept.
						// For example, a 1080x1920 screenshot becomes a squashed 120x120
						// thumbnail.
						Bitmap thumb_Bmp = Bitmap.createScaledBitmap(bmp,
						THUMB_SIZE, THUMB_SIZE, true);
						msg.setThumbImage(thumb_Bmp);
						bmp.recycle();
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds gives each image request its own
						// transaction string.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						// "0" sends to a chat and "1" to the timeline. Any other value leaves
						// req.scene unset, so the SDK's default applies.
						if ("0".equals(sendType)) {
						Log.v("com.jalratix.mi", "sendtype:" + sendType);
// 分享图片到微信好友
						req.scene = SendMessageToWX.Req.WXSceneSession;
						} else if ("1".equals(sendType)) {
						Log.v("com.jalratix.mi", "sendtype:" + sendType);
// 分享图片到微信朋友圈
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						}
						Log.v("com.jalratix.mi", "发送微信分享");
						api.sendReq(req);
						//标记已发起微信分享
						MIConst.isShare = true;
                    }else{
                    	AppActivity.Get().runOnUiThread(new Runnable() {
							public void run() {
							Toast.makeText(AppActivity.Get(), "图片未保存成功",
							Toast.LENGTH_SHORT).show();
							}
							});
                    }
				}
			} catch (Exception e) {
				// Any exception is only logged and the user sees no toast. One example is
				// decodeFile returning null for an unreadable image, which makes
				// createScaledBitmap fail.
				Log.v("com.jalratix.mi", "share fail");
			}
		}
	}
	/**
	 * 微信分享文字
	 */
	public static void StringShare() {
		CreateAPI();
		Log.v("com.jalratix.mi", "进入微信分享");
       // 初始化一个 WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = "123";
       // 用 WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "345";
       // 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 1 == 0 is always false, so text shares always go to WXSceneSession.
		int mTargetScene = 1 == 0 ? SendMessageToWX.Req.WXSceneTimeline
		: SendMessageToWX.Req.WXSceneSession;
		req.scene = mTargetScene;
		Log.v("com.jalratix.mi", "发送微信分享"+api.toString());
		api.sendReq(req);

	}
	/**
	 * 微信分享链接信息
	 * */
	/**
	* @param url
	* 链接
	* @param title
	* 标题
	* @param text
	* 文字
	* @param flag
	* 0好友，1朋友圈
	*/

	public static void WebShare(String url, String title, String text,
			String path, String flag) {
		CreateAPI();
		// 初始化一个 WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		// 不设置缩略图
		msg.setThumbImage(null);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Every link share uses the same fixed transaction string, unlike the time-based ones
		// above.
		req.transaction = "webpage";
		req.message = msg;
		// Only "1" selects the timeline, and every other value, "0" included, goes to a chat. A
		// null flag throws NullPointerException here, after the API has already been registered.
		if (flag.equals("1")) {
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
		req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		Log.d("com.jalratix.mi", "share shareWeb");

		api.sendReq(req);

	}
		/**
		 * Returns the runtime class name of o, for example "java.lang.String". A null argument
		 * throws NullPointerException.
		 */
		public static String getType(Object o) {
		return o.getClass().getName().toString();
	}
}

/*
 * Exposes the ring-tone server's HTTP actions as static methods. Each method fills AjaxParams with
 * fixed inuser/inpwd values, an acname naming the action and the shared session key, then sends
 * them with FinalHttp. Every method except sendSmsValidCode blocks on getSync or postSync until
 * the reply arrives. checkLogin stores the session key that the other methods send. Command
 * methods treat the reply "0" as success and copy any reply containing keyerr into
 * ImusicApplication.errorKey. Query methods parse an XML reply with JDOM into PushInfo or RingInfo
 * objects.
 */
package com.zenvidor.qjcl.api;

import android.util.Log;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.api.entity.PushInfo;
import com.zenvidor.qjcl.api.entity.RingInfo;
import com.zenvidor.qjcl.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * All members are static, so no instance is created; the static key and result are shared by every
 * caller.
 */
public class ImusicGetApiImpl {

	// 发送短信地址
	public static String SEND_SMS = "http://203.0.113.10/cms/androidserver!sendMsg.action";

	// 客户端接口地址
	public static String CLIENT_URL = "http://203.0.113.10/cms/androidserver!ringACT.action";

	// 用户登录后服务端生成的key
	public static String key = "";

	private static String tag = ImusicApplication.TAG;

	/**
	 * Raw text of the latest reply. Every method overwrites it, including the asynchronous SMS
	 * callback, and so do the nested calls made inside downRing.
	 */
	private static String result;

	/**
	 * 发送验证短信接口
	 * */
	public static void sendSmsValidCode(String userphone) {
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", userphone);
		params.put("msg", "smsvalid");// 验证短信
		params.put("inuser", "androidsms");
		params.put("inpwd", "YOUR_SMS_PASSWORD");
		params.put("momt", "2");
		params.put("type", "pwd");
		params.put("key", key);
		FinalHttp fh = new FinalHttp();
		// The post is asynchronous, so the method returns before any reply arrives. Only onSuccess
		// stores and logs the reply, and nothing is handed back to the caller.
		fh.post(SEND_SMS, params, new AjaxCallBack() {
			// 请求过程中会不断被调用,count 表示总大小，current表示当前大小
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			// 请求成功后会执行该方法
			public void onSuccess(Object t) {
				result = (String) t;
				Log.i(tag, result);
			}

			// 该方法在请求开始之前执行
			public void onStart() {
				super.onStart();
			}

			// 请求失败会执行该方法
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	/**
	 * 删除铃音
	 * */
	public static boolean delRing(String userphone, String tonecode) {
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", userphone);
		params.put("tonecode", tonecode);
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "delring");// 删除铃音
		params.put("key", key);

		FinalHttp fh = new FinalHttp();
		// Success means the reply is exactly "0". A null reply or any other text returns false,
		// and a reply that contains keyerr is also copied into ImusicApplication.errorKey so other
		// code can react to it.
		result = (String) fh.getSync(CLIENT_URL, params);
		if ("0".equals(result)) {
			return true;
		} else {
			if (result != null && result.indexOf("keyerr") != -1) {
				ImusicApplication.errorKey = result;
			}
			return false;
		}
	}

	/**
	 * 设置彩铃
	 * */
	public static boolean setRing(String userphone, String tonecode) {
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", userphone);
		params.put("tonecode", tonecode);
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "setring");// 设置铃音
		params.put("key", key);

		FinalHttp fh = new FinalHttp();
		// Same reply rule as delRing.
		result = (String) fh.getSync(CLIENT_URL, params);
		if ("0".equals(result)) {
			return true;
		} else {
			if (result != null && result.indexOf("keyerr") != -1) {
				ImusicApplication.errorKey = result;
			}
			return false;
		}
	}

	/**
	 * 获取推送消息
	 * 
	 * @param maxid
	 *            已获取的最大推送id
	 * */
	public static List<PushInfo> getPush(Long maxid) {
		AjaxParams params = new AjaxParams();
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "getpush");// 获取推送接口
		params.put("key", key);
		// The highest push id already held travels in the tonecode field. A null maxid is sent as
		// the text "null" by String.valueOf.
		params.put("tonecode", String.valueOf(maxid));

		FinalHttp fh = new FinalHttp();
		result = (String) fh.getSync(CLIENT_URL, params);
		if (result == null) {
			return null;
		}
		// A reply of "0" returns null rather than an empty list, just as a keyerr reply does; only
		// the keyerr case sets errorKey.
		if ("0".equals(result) || result.indexOf("keyerr") != -1) {
			if (result != null && result.indexOf("keyerr") != -1) {
				ImusicApplication.errorKey = result;
			}
			return null;
		}
		Log.i(tag, "---->" + result);

		List<PushInfo> listp = new ArrayList<PushInfo>();
		SAXBuilder builder = new SAXBuilder();
		Document document = null;

		try {
			// The whole reply is parsed as one XML document. Text that does not parse reaches the
			// JDOMException branch and returns null.
			document = builder.build(new StringReader(result));
			Element root = document.getRootElement();
			// Each child of the root becomes one PushInfo. A missing child element leaves that
			// field null, because getChildText returns null for it.
			List list = root.getChildren();

			for (int i = 0; i < list.size(); i++) {
				Element pushEle = (Element) list.get(i);
				PushInfo p = new PushInfo();
				p.setId(pushEle.getChildText("id"));
				p.setImageurl(pushEle.getChildText("imgurl"));
				p.setInputtime(pushEle.getChildText("inputtime"));
				p.setText(pushEle.getChildText("text"));
				p.setTitle(pushEle.getChildText("title"));
				listp.add(p);
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} catch (JDOMException jdome) {
			jdome.printStackTrace();
			return null;
		}

		return listp;
	}

	/**
	 * 设置彩铃到VIP音云
	 * */
	public static boolean setRingAdd(String userphone, String tonecode) {
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", userphone);
		params.put("tonecode", tonecode);
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "setringadd");
		params.put("key", key);

		FinalHttp fh = new FinalHttp();
		// Same reply rule as delRing.
		result = (String) fh.getSync(CLIENT_URL, params);
		if ("0".equals(result)) {
			return true;
		} else {
			if (result != null && result.indexOf("keyerr") != -1) {
				ImusicApplication.errorKey = result;
			}
			return false;
		}
	}

	/**
	 * 下载歌曲
	 * 
	 * @param userphone
	 *            用户手机号
	 * @param tonecode
	 *            铃音代码
	 * 
	 * @param set
	 *            0 设置到彩铃 | 1 下载到音乐库 | 2 设置到VIP音云
	 * */
	public static boolean downRing(String userphone, String tonecode, int set) {
	    // res starts true, so for set 1, or any value other than 0 and 2, a successful download
	    // alone returns true.
	    boolean res = true;
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", userphone);
		params.put("tonecode", tonecode);
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "downring");
		params.put("key", key);

		FinalHttp fh = new FinalHttp();
		result = (String) fh.getSync(CLIENT_URL, params);
		// After a successful download, set 0 also calls setRing and set 2 calls setRingAdd. The
		// method then returns the outcome of that second call, which also overwrites result.
		if ("0".equals(result)) {
			if (set == 0) {// 设置到彩铃
				res = setRing(userphone, tonecode);
			} else if (set == 2) {// 设置到VIP音云
				res = setRingAdd(userphone, tonecode);
			}
			return res;
		}
		if (result != null && result.indexOf("keyerr") != -1) {
			ImusicApplication.errorKey = result;
		}
		return false;
	}

	/**
	 * 判断登录是否成功
	 * 
	 * @param userphone
	 * @param password
	 * 
	 * @return int 1成功 0失败 2网络连接失败
	 * 
	 */
	public static int checkLogin(String userphone, String password) {
		int resultInt = 0;
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", userphone);
		params.put("v1", password);
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "smslogin");
		FinalHttp fh = new FinalHttp();
		// Sent with postSync rather than getSync, and without a key, because the key only exists
		// after this call succeeds.
		result = (String) fh.postSync(CLIENT_URL, params);
		// Any reply containing loginok returns 1, a null reply returns 2, and any other reply
		// returns 0 and clears the login state. For example, "loginok|abc123" splits into two
		// parts and sets key to "abc123", while a loginok reply with no "|" or with extra parts
		// still counts as logged in but leaves key unchanged.
		if (result != null && result.indexOf("loginok") != -1) {
			ImusicApplication.islogin = true;
			ImusicApplication.phone = userphone;
			resultInt = 1;
			// 为key赋值
			String[] results = result.split("\\|");
			if (results.length == 2) {
				key = results[1];
			}
		} else {
			if (result == null) {
				resultInt = 2;
			}
			ImusicApplication.islogin = false;// 设置当前状态为未登录状态
			ImusicApplication.phone = "";
		}
		return resultInt;
	}

	/**
	 * 得到通过接口，音乐库、热门歌曲、排行榜上的音乐
	 * 
	 * @param type
	 *            =3 得到音乐库 =1 得到热门歌曲 =2 得到当前总排行榜
	 * */
	public static List getRings(String type) {
		AjaxParams params = new AjaxParams();
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "getrings");// 获取歌曲接口
		params.put("key", key);
		// 歌曲上传参数：type=3 得到音乐库 =1 得到热门歌曲 =2 得到当前总排行榜 type=4 我的音乐库
		params.put("type", type);

		FinalHttp fh = new FinalHttp();
		result = (String) fh.getSync(CLIENT_URL, params);
		// Unlike getPush, "0" gets no special case here and is passed to the XML parser like any
		// other reply.
		if (result == null) {
			return null;
		} else if (result.indexOf("keyerr") != -1) {
			ImusicApplication.errorKey = result;
			return null;
		}

		List listr = new ArrayList();
		SAXBuilder builder = new SAXBuilder();
		Document document = null;

		try {
			document = builder.build(new StringReader(result));
			Element root = document.getRootElement();
			// Element names here are capitalised (ImgUrl, ToneCode and so on), unlike the
			// lower-case names read by getUserLibrary. Each root child becomes one RingInfo in a
			// raw List.
			List list = root.getChildren();

			for (int i = 0; i < list.size(); i++) {
				Element RingEle = (Element) list.get(i);
				RingInfo r = new RingInfo();
				r.setImage(RingEle.getChildText("ImgUrl"));
				r.setPrice(RingEle.getChildText("Price"));
				r.setRingcode(RingEle.getChildText("ToneCode"));
				r.setRingid(RingEle.getChildText("RingId"));
				r.setRingname(RingEle.getChildText("ToneName"));
				r.setRingurl(RingEle.getChildText("RingUrl"));
				r.setSinger(RingEle.getChildText("Singer"));
				r.setUsefullife(RingEle.getChildText("UsefulLife"));
				listr.add(r);
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} catch (JDOMException jdome) {
			jdome.printStackTrace();
			return null;
		}

		return listr;
	}

	/**
	 * 得到用户音乐库
	 * 
	 * @param userphone
	 * */
	public static List<RingInfo> getUserLibrary(String userphone) {
		AjaxParams params = new AjaxParams();
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "userring");// 获取用户音乐库接口
		params.put("key", key);// 设置服务端key
		params.put("phone", userphone);

		FinalHttp fh = new FinalHttp();
		result = (String) fh.getSync(CLIENT_URL, params);
		if (result == null) {
			return null;
		} else if (result != null && result.indexOf("keyerr") != -1) {
			ImusicApplication.errorKey = result;
			return null;
		}

		List<RingInfo> list2 = new ArrayList<RingInfo>();
		SAXBuilder builder = new SAXBuilder();
		Document document = null;

		try {
			document = builder.build(new StringReader(result));
			Element root = document.getRootElement();
			List list = root.getChildren();
			for (int i = 0; i < list.size(); i++) {
				Element RingEle = (Element) list.get(i);
				RingInfo r = new RingInfo();
				// Only items whose type child is "1" are kept, so the returned list can be shorter
				// than the reply.
				if ("1".equals(RingEle.getChildText("type"))) {
					r.setImage(RingEle.getChildText("imgurl"));
					r.setPrice(RingEle.getChildText("price"));
					r.setRingcode(RingEle.getChildText("tonecode"));
					// The item's index element fills ringid.
					r.setRingid(RingEle.getChildText("index"));
					r.setRingname(RingEle.getChildText("tonename"));
					r.setRingurl(RingEle.getChildText("url"));
					r.setSinger(RingEle.getChildText("singer"));
					// validday must be at least eight characters long. Its first eight are split
					// as four, two and two characters joined by dashes, so 12345678 becomes
					// 1234-56-78; a shorter or missing value leaves usefullife unset.
					if (RingEle.getChildText("validday") != null
							&& RingEle.getChildText("validday").length() >= 8) {
						r.setUsefullife(RingEle.getChildText("validday")
								.substring(0, 4)
								+ "-"
								+ RingEle.getChildText("validday").substring(4,
										6)
								+ "-"
								+ RingEle.getChildText("validday").substring(6,
										8));
					}

					r.setMr(RingEle.getChildText("mr"));
					list2.add(r);
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} catch (JDOMException jdome) {
			jdome.printStackTrace();
			return null;
		}

		// Reached only after a full parse, so mylist keeps its previous value whenever this method
		// returns null.
		ImusicApplication.mylist = list2;// 存储用户的音乐库

		return list2;
	}

	/**
	 * 判断你是否已经购买了某首歌曲（查看是否已经是用户音乐库的一首歌曲）
	 * 
	 * @param tonecode
	 *            歌曲代码
	 * */
	public static boolean isOrderedRing(String tonecode) {

		return false;
	}

	/**
	 * 用户在试听铃声时提交自己的意见反馈
	 * 
	 * @param telphone
	 *            用户手机号码
	 * @param text
	 *            用户输入的意见
	 * */
	public static boolean userSejust(String telphone, String text) {
		Log.i(tag, "用户" + telphone + " 意见：" + text);
		AjaxParams params = new AjaxParams();
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "svcmmt");// 提交意见反馈接口
		params.put("key", key);
		params.put("phone", telphone);
		params.put("comment", text);

		FinalHttp fh = new FinalHttp();
		// Returns true only for "0". Unlike the other commands, this one does not record keyerr
		// replies in errorKey.
		result = (String) fh.getSync(CLIENT_URL, params);
		return "0".equals(result);
	}

	/**
	 * 设计铃音时间这里接口传入的时间单位是毫秒
	 * */
	public static boolean setRingTime(String telphone, String ringcode,
			int hour) {
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", telphone);
		params.put("hour", String.valueOf(hour));// 单位毫秒
		params.put("tonecode", ringcode);
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "sceneset");// 情景彩铃设置接口
		params.put("key", key);

		FinalHttp fh = new FinalHttp();
		// Same reply rule as delRing.
		result = (String) fh.getSync(CLIENT_URL, params);
		if ("0".equals(result)) {
			return true;
		} else {
			if (result != null && result.indexOf("keyerr") != -1) {
				ImusicApplication.errorKey = result;
			}
			return false;
		}
	}

	/**
	 * 删除用户情景铃音设置
	 * */
	public static boolean delUserRingSet(String telphone) {
		AjaxParams params = new AjaxParams();
		// 上传参数
		params.put("phone", telphone);
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "delset");// 删除用户情景彩铃设置
		params.put("key", key);

		FinalHttp fh = new FinalHttp();
		// Same reply rule as delRing.
		result = (String) fh.getSync(CLIENT_URL, params);
		if ("0".equals(result)) {
			return true;
		} else {
			if (result != null && result.indexOf("keyerr") != -1) {
				ImusicApplication.errorKey = result;
			}
			return false;
		}
	}

	/**
	 * 查询用户情景铃音设置
	 * 
	 * @param telphone
	 *            用户手机号
	 * 
	 * @return String[] res 歌曲代码 | 时间 | 类型
	 * */
	public static String[] queryUserRingSet(String telphone) {
		String res[] = null;
		AjaxParams params = new AjaxParams();
		params.put("inuser", "androidclient");
		params.put("inpwd", "YOUR_CLIENT_PASSWORD");
		params.put("acname", "userset");// 查询用户情景彩铃设置接口
		params.put("key", key);
		params.put("phone", telphone);

		FinalHttp fh = new FinalHttp();
		result = (String) fh.getSync(CLIENT_URL, params);
		if (result == null) {
			return null;
		} else if (result != null && result.indexOf("keyerr") != -1) {
			ImusicApplication.errorKey = result;
			return null;
		}
		// res always has three slots. For a "0" reply only res[0] is set, to "0", and the other
		// two stay null; otherwise each slot is filled only if its tag is found.
		res = new String[3];
		if ("0".equals(result)) {
			res[0] = "0";
		} else {
			// matches() must cover the whole reply, and '.' does not cross line breaks, so a reply
			// spread over several lines leaves every slot null. The greedy leading .* makes each
			// pattern capture from the last opening tag.
			Pattern ptn = Pattern.compile("^.*<tonecode>(.*)</tonecode>.*$");
			Matcher m = ptn.matcher(result);
			if (m.matches()) {
				res[0] = m.group(1);
			}

			ptn = Pattern.compile("^.*<overtime>(.*)</overtime>.*$");
			m = ptn.matcher(result);
			if (m.matches()) {
				// overtime is read as milliseconds and divided by 1000 with integer division
				// before formatting, so 90500 becomes 90 seconds.
				res[1] = Util.getSecondToStringTime((Integer.parseInt(m.group(1)) / 1000));
			}

			ptn = Pattern.compile("^.*<type>(.*)</type>.*$");
			m = ptn.matcher(result);
			if (m.matches()) {
				res[2] = m.group(1);
			}
		}

		System.out.println("--用户当前正在使用的情景彩铃：-->" + res[0] + "|" + res[1] + "|"
				+ res[2]);
		return res;
	}
}
